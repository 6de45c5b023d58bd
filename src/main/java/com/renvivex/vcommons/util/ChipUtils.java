/*
 * Maps the chip identifier in a read-only system property to a ChipType constant on first use and
 * caches it in a static field, so later calls skip the property read. An unknown or missing value
 * maps to Other. The boolean helpers compare the cached constant by identity.
 */
package com.renvivex.vcommons.util;

import android.os.SystemProperties;

public class ChipUtils {
    /**
     * Null until the first getChipType call, then holds the result for the rest of the process.
     */
    private static ChipType chipType = null;

    public static ChipType getChipType() {
        if (null != chipType) {
            return chipType;
        }
        // An unset property reads as the empty string, which matches no branch and yields Other;
        // matching is exact and case-sensitive, and several constants are chosen by a bare number
        // string that differs from the constant name.
        String ic = SystemProperties.get("ro.cvte.ic", "");
        if (ic.equals("MSD638")) {
            chipType = ChipType.MSD638;
        } else if (ic.equals("MSD608")) {
            chipType = ChipType.MSD608;
        } else if (ic.equals("MSD6369")) {
            chipType = ChipType.MSD6369;
        } else if (ic.equals("MTK5508")) {
            chipType = ChipType.MTK5508;
        } else if (ic.equals("3288")) {
            chipType = ChipType.RK3288;
        } else if (ic.equals("510")) {
            chipType = ChipType.HISI_V510;
        } else if (ic.equals("3399")) {
            chipType = ChipType.RK3399;
        } else if (ic.equals("620")) {
            chipType = ChipType.HISI_V620;
        } else if (ic.equals("551")) {
            chipType = ChipType.HISI_V551;
        } else if (ic.equals("811")) {
            chipType = ChipType.HISI_V811;
        } else if (ic.equals("MSD8386")) {
            chipType = ChipType.MSD8386;
        } else {
            chipType = ChipType.Other;
        }
        return chipType;
    }

    public static boolean isRk3288() {
        return ChipType.RK3288 == getChipType();
    }

    public static boolean isHisiV811() {
        return ChipType.HISI_V811 == getChipType();
    }

    public static boolean isRk3399() {
        return ChipType.RK3399 == getChipType();
    }

    public static boolean isRk3288OrRk3399() {
        return isRk3288() || isRk3399();
    }

    public enum ChipType {
        MSD608,
        MSD6369,
        MSD638,
        MSD8386,
        MTK5508,
        RK3288,
        HISI_V510,
        HISI_V620,
        HISI_V551,
        HISI_V811,
        RK3399,
        Other
    }

}
