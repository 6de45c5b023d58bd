/*
 * Fixed index orders held in public static arrays; the arrays are shared, so a write to any
 * element is seen by every reader.
 */
package com.renvivex.touchservice.helper;

public class TouchConstants {

    /*
     * 从大到小排序的索引，[2,1,0]
     */
    public static final int[] descendingIndices = new int[]{2, 1, 0};

    /*
     * 互换索引，[1, 0]
     */
    public static final int[] reverseTwoIndices = new int[]{1, 0};

    /*
     * 升序排列的索引
     */
    public static final int[] sequenceIndices = new int[]{0, 1, 2, 3, 4, 5};

    /*
     * 从12开始的连续索引
     */
    public static final int[] offsetIndices = new int[]{12, 13, 14, 15, 16, 17};

}
