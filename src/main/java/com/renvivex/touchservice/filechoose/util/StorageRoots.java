/*
 * Builds the list of storage roots for the file chooser. Internal storage always comes first,
 * followed by every volume the VolumeManager reports, and each root is tagged with a status
 * drawable in its index field.
 */
package com.renvivex.touchservice.filechoose.util;

import android.os.Environment;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.TouchServiceApplication;
import com.renvivex.vcommons.storage.VolumeManager;
import com.renvivex.vcommons.storage.VolumeManager.StorageVolume;
import com.renvivex.vcommons.util.ChipUtils;

import java.util.ArrayList;
import java.util.List;

public class StorageRoots {

    public static List<StorageVolume> getStorageItems() {
        List<StorageVolume> result = new ArrayList<>();
        result.add(createSdcardItem());
        final List<StorageVolume> volumes = VolumeManager.getInstance(TouchServiceApplication.getInstance()).getVolumes();
        for (StorageVolume v : volumes) {
            // The index field carries the drawable resource id shown for the root: the USB icon
            // for reported volumes, and the sdcard icon for internal storage.
            v.index = R.drawable.file_browse_usb_status;
        }
        result.addAll(volumes);
        return result;
    }

    private static StorageVolume createSdcardItem() {
        StorageVolume sdcard = new StorageVolume(getSdcardPath(), "Storage");
        sdcard.index = R.drawable.file_browse_sdcard_status;
        return sdcard;
    }
    
    public static String getSdcardPath() {
        // On the chip that ChipUtils.isHisiV811 detects, a fixed path is used instead of the
        // Environment one.
        if (ChipUtils.isHisiV811()) {
            return "/sdcard";
        } else {
            return Environment.getExternalStorageDirectory().getPath();
        }
    }
}
