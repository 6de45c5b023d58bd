/*
 * On a boot broadcast, opens the automatic touch upgrade screen, but only when
 * DeviceInfo.isI3Series() holds, the upgrade image file exists and UpgradeRecord.isUpgraded
 * returns false.
 */
package com.renvivex.touchservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvivex.touchservice.upgrade.AutoUpgradeActivity;
import com.renvivex.vcommons.device.DeviceInfo;

import java.io.File;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceInfo.isI3Series() && new File("system/etc/upgrade_touch.bin").exists()) {
            if (!com.renvivex.vcommons.data.UpgradeRecord.isUpgraded(context)) {
                Intent onBootCompleteIntent = new Intent(context, AutoUpgradeActivity.class);
                // The receiver's context is not an activity, so the new-task flag is required to
                // start one from here.
                onBootCompleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(onBootCompleteIntent);
            }
        }
    }
}
