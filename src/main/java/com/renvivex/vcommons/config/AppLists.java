/*
 * Holds fixed lists shared across the program: a screen dimension that depends on the chip family,
 * the names of three features, the digit keys 1 to 8, and fully qualified activity class names
 * kept in two arrays with the same entries.
 */
package com.renvivex.vcommons.config;

import com.renvivex.vcommons.util.ChipUtils;

public final class AppLists {

    /**
     * Set once when the class loads, so the chip check runs only once: 4880 when the check returns
     * true, otherwise 4860.
     */
    public static final int screenDimension = ChipUtils.isRk3288OrRk3399() ? 4880 : 4860;

    public static final String[] featureNames = { "startOrExitFreezeScreen", "startOrExitEasiMark",
            "openOrExitNote" };

    /**
     * Holds the keys "1" through "8" as strings, in ascending order.
     */
    public static final String[] digitKeys = { "1", "2", "3", "4", "5", "6", "7", "8" };

    public static final String[] activityNames = {
        "com.renvivex.debugmenu.aging.AgingModeActivity",
        "com.renvivex.hidupgrade.HidCheckActivity",
        "com.renvivex.account.ui.show.ShowDefaultAccountActivity",
        "com.renvivex.account.ui.show.ShowAllAccountActivity",
        "com.renvivex.account.ui.login.LoginActivity",
        "com.renvivex.account.ui.add.admin.AddAdminActivity",
        "com.renvivex.systemguide.MainActivity",
        "com.renvivex.optomaoobe.MainActivity",
        "com.renvivex.infocusoobe.MainActivity"
    };

    public static final String[] activityNamesBackup = {
        "com.renvivex.debugmenu.aging.AgingModeActivity",
        "com.renvivex.hidupgrade.HidCheckActivity",
        "com.renvivex.account.ui.show.ShowDefaultAccountActivity",
        "com.renvivex.account.ui.show.ShowAllAccountActivity",
        "com.renvivex.account.ui.login.LoginActivity",
        "com.renvivex.account.ui.add.admin.AddAdminActivity",
        "com.renvivex.systemguide.MainActivity",
        "com.renvivex.optomaoobe.MainActivity",
        "com.renvivex.infocusoobe.MainActivity"
    };
}
