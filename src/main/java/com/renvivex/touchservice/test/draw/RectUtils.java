/*
 * Computes integer bounding boxes for the dirty areas of stroke segments, and grows a rectangle by
 * a margin on every side.
 */
package com.renvivex.touchservice.test.draw;

import android.graphics.Rect;

public class RectUtils {
    /**
     * Overwrites dirtyRect instead of growing it: after each coordinate is cut to an int, it holds
     * the box of the three points. Points (10,20), (4,30) and (7,15) give left 4, top 15, right 10
     * and bottom 30.
     */
    static void expandRectFromPoints(Rect dirtyRect, float x0, float y0, float x1, float y1, float x2, float y2) {
        setRectFromPoints(dirtyRect, (int) x0, (int) y0, (int) x1, (int) y1, (int) x2, (int) y2);
    }

    private static void setRectFromPoints(Rect dirtyRect, int x0, int y0, int x1, int y1, int x2, int y2) {
        if (x0 <= x1) {
            dirtyRect.left = x0;
            dirtyRect.right = x1;
        } else {
            dirtyRect.left = x1;
            dirtyRect.right = x0;
        }
        if (x2 <= dirtyRect.left) {
            dirtyRect.left = x2;
        }
        if (x2 >= dirtyRect.right) {
            dirtyRect.right = x2;
        }
        if (y0 <= y1) {
            dirtyRect.top = y0;
            dirtyRect.bottom = y1;
        } else {
            dirtyRect.top = y1;
            dirtyRect.bottom = y0;
        }
        if (y2 <= dirtyRect.top) {
            dirtyRect.top = y2;
        }
        if (y2 >= dirtyRect.bottom) {
            dirtyRect.bottom = y2;
        }
    }

    /**
     * With size 5, the box above becomes (-1,10,15,35); edges may go negative.
     */
    static void inflateRect(Rect rect, int size) {
        rect.set(rect.left - size, rect.top - size, rect.right + size, rect.bottom + size);
    }
}
