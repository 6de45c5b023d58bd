/*
 * Lists removable storage volumes with a scanning strategy chosen once from the chip type, and for
 * two chip types from the platform version, when the singleton is built. getVolumes hands off to
 * that strategy's scan, which returns new StorageVolume objects carrying a mount point, a display
 * name and a label. The base strategy walks a root directory and asks the mount service for
 * labels, falling back to numbered USB names. Subclasses change the root, the filter or the whole
 * scan, and one builds its list from paths saved as a JSON array. Volumes compare equal by mount
 * point alone.
 */
package com.renvivex.vcommons.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.vcommons.data.StoragePathStore;
import com.renvivex.vcommons.util.ChipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VolumeManager {

    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    /**
     * Holds the application context, so the long-lived singleton does not keep a short-lived
     * context such as an activity.
     */
    private Context context;

    /**
     * Set only in the constructor, so every getVolumes call uses the same strategy for the life of
     * the process.
     */
    private StorageStrategy strategy;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static VolumeManager instance;

    private VolumeManager(Context context) {
        this.context = context.getApplicationContext();
        initStrategy();
    }
    private void initStrategy() {
        ChipUtils.ChipType chip = ChipUtils.getChipType();
        switch (chip) {
            case MTK5508:
                strategy = new VoldStrategy();
                break;
            case RK3288:
                strategy = new UsbStorageStrategy();
                break;
            case HISI_V510:
            case HISI_V551:
                // API level 22 or lower uses the mount-service scan over /mnt; newer releases
                // match block-device entries under /storage.
                if (Build.VERSION.SDK_INT <= 22) {
                    strategy = new MountServiceStrategy();
                } else {
                    strategy = new BlockDeviceStrategy();
                }
                break;
            case HISI_V620:
                strategy = new MntSdStrategy();
                break;
            case HISI_V811:
                strategy = new SdStorageStrategy();
                break;
            case RK3399:
                strategy = new MediaRwStrategy();
                break;
            case MSD638:
            case MSD608:
            case MSD6369:
                strategy = new DefaultStrategy();
                break;
            case MSD8386:
                strategy = new UsbStrategy();
                break;
            default:
                // Any chip type not listed falls back to the saved-path strategy.
                strategy = new MediaRwStrategy();
        }
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static VolumeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VolumeManager.class) {
                if (instance == null) {
                    instance = new VolumeManager(context);
                }
            }
        }
        return instance;
    }

    public List<StorageVolume> getVolumes() {
        // Each call scans again, so the list reflects the storage state at call time and nothing
        // is cached.
        return strategy.scan();
    }

    /**
     * Plain data holder for one volume; none of the scans in this class sets index.
     */
    public static class StorageVolume {

        public String mountPoint;

        public String volumeLabel;

        public String displayName;

        public String devicePath;

        public int index;

        public StorageVolume() {
        }

        public StorageVolume(String mountPoint) {
            this.mountPoint = mountPoint;
        }

        public StorageVolume(String mountPoint, String displayName) {
            this.mountPoint = mountPoint;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            // Returns displayName, which stays null for volumes built with the no-argument or
            // one-argument constructor until a scan sets it.
            return displayName;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hashCode use mountPoint only, so two volumes at the same path with
            // different labels are equal; mountPoint must be non-null on the receiving side.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            return mountPoint.equals(((StorageVolume) o).mountPoint);
        }

        @Override
        public int hashCode() {
            return mountPoint.hashCode();
        }

    }

    /**
     * Base scan: lists the children of getRootPath, keeps those isValidVolume accepts, and names
     * them from readVolumeLabel. Subclasses override the root, the filter, the label lookup or the
     * whole scan.
     */
    private abstract class StorageStrategy {

        protected String getRootPath() {
            return "/mnt/usb";
        }

        /**
         * Returns the trimmed label, or null when the service has none or the remote call fails;
         * scans treat null as a cue to use a numbered name.
         */
        protected String readVolumeLabel(IMountService mountService, String mountPoint) {
            String volumeLabel = null;
            try {
                volumeLabel = mountService.getVolumeLabel(mountPoint);
            } catch (RemoteException e) {
                Log.e("Storage", "getVolumeLabel error", e);
            }
            if (volumeLabel != null) {
                volumeLabel = volumeLabel.trim();
            }
            return volumeLabel;
        }

        /**
         * Requires both a directory and read access; a missing path or a plain file gives false.
         */
        protected boolean isReadableDir(String path) {
            File file = new File(path);
            return file.isDirectory() && file.canRead();
        }

        protected boolean isValidVolume(String mountPoint) {
            return isReadableDir(mountPoint);
        }

        protected StorageVolume createVolume(String mountPoint) {
            StorageVolume volume = new StorageVolume();
            volume.mountPoint = mountPoint;
            return volume;
        }

        protected List<StorageVolume> scan() {
            IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();
            String mountPoint;
            File[] files;
            String rootPath = getRootPath();
            // A missing or unreadable root gives an empty list.
            if (isReadableDir(rootPath)) {
                files = new File(rootPath).listFiles();
                StorageVolume volume;
                // Counts only volumes without a label: if the first of three has one and the other
                // two don't, they are named by that label, USB1 and USB2.
                int defaultName = 0;
                for (File file : files) {
                    mountPoint = file.getAbsolutePath();
                    if (isValidVolume(mountPoint)) {
                        volume = createVolume(mountPoint);
                        // 优先获取自定义的卷标名
                        String name = readVolumeLabel(mountService, mountPoint);
                        if (name == null) {
                            defaultName++;
                            name = "USB" + defaultName;
                        }
                        volume.displayName = name;
                        volume.devicePath = mountPoint;
                        volume.volumeLabel = name;
                        volumes.add(volume);
                    }
                }
            }
            return volumes;
        }
    }

    /**
     * Keeps entries under /mnt/usb that match an existing block device and numbers them in listing
     * order, without asking the mount service for labels.
     */
    private class UsbStrategy extends StorageStrategy {

        @Override
        protected List<StorageVolume> scan() {
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();
            String rootPath = getRootPath();
            StorageVolume volume;
            File[] files = new File(rootPath).listFiles();
            // A missing root or a failed listing gives an empty list.
            if (files == null) {
                return volumes;
            }
            String name;
            int count = 0;
            for (File file : files) {
                if (isCandidate(file)) {
                    name = rootPath + File.separator + file.getName();
                    volume = new StorageVolume();
                    volume.mountPoint = name;
                    count++;
                    // The counter rises only for kept entries, so a listing of sda1, foo, sdb1
                    // gives USB1 and USB2.
                    volume.displayName = "USB" + count;
                    volume.devicePath = name;
                    volume.volumeLabel = volume.displayName;
                    volumes.add(volume);
                }
            }
            return volumes;
        }

        @Override
        protected String getRootPath() {
            return "/mnt/usb";
        }

        private boolean isCandidate(File file) {
            String name = file.getName();
            // For sd names only the first three characters name the disk, so sda1 checks
            // /dev/block/sda; other names are checked whole, so mmcblk0p1 checks
            // /dev/block/mmcblk0p1.
            String deviceName = name.startsWith("sd") ? name.substring(0, 3) : name;
            File device = new File("/dev/block/" + deviceName);
            // && binds tighter than ||, so each prefix branch needs its own device file to exist.
            return name.startsWith("sd") && device.exists()
                    || name.startsWith("mmcblk") && device.exists();
        }
    }

    /**
     * Builds volumes from the paths loadSavedPaths returns instead of reading the file system,
     * naming them USB1, USB2 and so on in saved order.
     */
    private class MediaRwStrategy extends StorageStrategy {

        @Override
        protected List<StorageVolume> scan() {
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();
            // An empty or unreadable store gives an empty list here.
            List<String> mountPoints = loadSavedPaths(context);
            StorageVolume volume;
            int count = 0;
            for (String point : mountPoints) {
                volume = new StorageVolume();
                volume.mountPoint = point;
                count++;
                volume.displayName = "USB" + count;
                volume.devicePath = point;
                volume.volumeLabel = volume.displayName;
                volumes.add(volume);
            }
            return volumes;
        }

        @Override
        protected String getRootPath() {
            return "/mnt/media_rw";
        }

    }

    /**
     * Takes sd entries from /dev/block/vold, asks for labels at /mnt/media_rw/<name>, but reports
     * each volume under /storage/<name>.
     */
    private class VoldStrategy extends StorageStrategy {

        @Override
        public String getRootPath() {
            return "/storage";
        }

        @Override
        protected List<StorageVolume> scan() {
            IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();

            StorageVolume volume;
            File vold = new File("/dev/block/vold");
            File[] files = vold.listFiles();
            // A missing vold directory gives an empty list.
            if (files == null) {
                return volumes;
            }
            String name;
            String rawPath;
            String mountPoint;
            int count = 0;

            String rootPath = getRootPath();
            for (File file : files) {
                name = file.getName();
                if (name.startsWith("sd")) {
                    rawPath = "/mnt/media_rw/" + name;
                    mountPoint = rootPath + "/" + name;
                    volume = new StorageVolume();
                    volume.mountPoint = mountPoint;
                    String volumeLabel = readVolumeLabel(mountService, rawPath);
                    // Only unlabeled volumes advance the counter, so numbered names skip nothing
                    // even when some volumes have labels.
                    if (volumeLabel == null) {
                        count++;
                        volumeLabel = "USB" + count;
                    }
                    volume.displayName = volumeLabel;
                    volume.devicePath = mountPoint;
                    volume.volumeLabel = volumeLabel;
                    volumes.add(volume);
                }
            }
            return volumes;
        }

    }

    /**
     * Runs the base scan unchanged except for reading /mnt/usb_storage.
     */
    private class UsbStorageStrategy extends StorageStrategy {

        @Override
        protected String getRootPath() {
            return "/mnt/usb_storage";
        }
    }

    /**
     * Runs the base scan over /mnt with a stricter filter and an added check that the matching
     * block device exists.
     */
    private class MountServiceStrategy extends StorageStrategy {

        @Override
        protected String getRootPath() {
            return "/mnt";
        }

        @Override
        protected boolean isValidVolume(String mountPoint) {
            String name = new File(mountPoint).getName();
            return !"sdcard".equals(name)
                    && (name.startsWith("sd") || name.startsWith("mmcblk"))
                    && isReadableDir(mountPoint);
        }

        @Override
        protected List<StorageVolume> scan() {
            IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();
            String mountPoint;
            File[] files;
            String rootPath = getRootPath();
            if (isReadableDir(rootPath)) {
                File root = new File(rootPath);
                files = root.listFiles();
                StorageVolume volume;
                int defaultName = 0;

                for (File file : files) {
                    mountPoint = file.getAbsolutePath();
                    String name = file.getName();
                    // Non-mmcblk names are cut to three characters, so /mnt/sdb4 checks
                    // /dev/block/sdb while mmcblk1p1 checks itself.
                    if (!name.startsWith("mmcblk")) {
                        name = name.substring(0, 3);
                    }
                    File device = new File("/dev/block/" + name);
                    // isValidVolume here rejects sdcard, requires an sd or mmcblk prefix and a
                    // readable directory; both tests must pass.
                    if (isValidVolume(mountPoint) && device.exists()) {
                        volume = createVolume(mountPoint);
                        // 优先获取自定义的卷标名
                        String volumeLabel = readVolumeLabel(mountService, mountPoint);
                        if (volumeLabel == null) {
                            defaultName++;
                            volumeLabel = "USB" + defaultName;
                        }
                        volume.displayName = volumeLabel;
                        volume.devicePath = mountPoint;
                        volume.volumeLabel = volumeLabel;
                        volumes.add(volume);
                    }
                }
            }
            return volumes;
        }

    }

    /**
     * Matches block-backed entries under /storage and numbers SD cards and USB drives separately:
     * a listing of mmcblk1, sda1, sdb1 gives SD1, USB1, USB2.
     */
    public class BlockDeviceStrategy extends StorageStrategy {

        public BlockDeviceStrategy() {
            super();
        }

        @Override
        protected String getRootPath() {
            return "/storage";
        }

        private boolean isCandidate(File file) {
            String name = file.getName();
            String deviceName = name.startsWith("sd") ? name.substring(0, 3) : name;
            File device = new File("/dev/block/" + deviceName);
            // Same device test as the USB strategy: sd names check their three-character disk and
            // mmcblk names check themselves.
            return (name.startsWith("sd") || name.startsWith("mmcblk")) && device.exists();
        }

        @Override
        protected List<StorageVolume> scan() {
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();
            String rootPath = getRootPath();
            StorageVolume volume;
            File[] files = new File(rootPath).listFiles();
            String name;
            String identifier;
            int count = 0;
            int count1 = 0;
            for (File file : files) {
                if (isCandidate(file)) {
                    name = rootPath + File.separator + file.getName();
                    volume = new StorageVolume();
                    volume.mountPoint = name;
                    // mmcblk entries count as SD cards; every other kept entry is sd-prefixed and
                    // counts as USB.
                    if (file.getName().startsWith("mmcblk")) {
                        count++;
                        identifier = "SD";
                        volume.displayName = identifier + count;
                    } else {
                        count1++;
                        identifier = "USB";
                        volume.displayName = identifier + count1;
                    }
                    volume.devicePath = name;
                    volume.volumeLabel = volume.displayName;
                    volumes.add(volume);
                }
            }
            return volumes;
        }

    }

    /**
     * Like the block-device strategy, but an sd entry also needs a matching folder under
     * /mnt/media_rw before it counts.
     */
    public class SdStorageStrategy extends StorageStrategy {

        public SdStorageStrategy() {
            super();
        }

        @Override
        protected String getRootPath() {
            return "/storage";
        }

        private boolean isCandidate(File file) {
            String name = file.getName();
            String deviceName = name.startsWith("sd") ? name.substring(0, 3) : name;
            File dm = new File("/mnt/media_rw/" + name);
            File device = new File("/dev/block/" + deviceName);
            // An mmcblk entry only needs its block device; an sd entry needs both the block device
            // and the /mnt/media_rw folder.
            return name.startsWith("sd") && device.exists() && dm.exists()
                    || name.startsWith("mmcblk") && device.exists();
        }

        @Override
        protected List<StorageVolume> scan() {
            List<StorageVolume> volumes = new ArrayList<StorageVolume>();
            String rootPath = getRootPath();
            StorageVolume volume;
            File[] files = new File(getRootPath()).listFiles();
            String name;
            String identifier;
            int count = 0;
            int count1 = 0;
            for (File file : files) {
                if (isCandidate(file)) {
                    name = rootPath + File.separator + file.getName();
                    volume = new StorageVolume();
                    volume.mountPoint = name;
                    if (file.getName().startsWith("mmcblk")) {
                        count++;
                        identifier = "SD";
                        volume.displayName = identifier + count;
                    } else {
                        count1++;
                        identifier = "USB";
                        volume.displayName = identifier + count1;
                    }
                    volume.devicePath = name;
                    volume.volumeLabel = volume.displayName;
                    volumes.add(volume);
                }
            }
            return volumes;
        }
    }

    /**
     * Runs the base scan over /mnt, keeping readable sd-prefixed folders other than sdcard.
     */
    private class MntSdStrategy extends StorageStrategy {

        @Override
        protected String getRootPath() {
            return "/mnt";
        }

        @Override
        protected boolean isValidVolume(String mountPoint) {
            String name = new File(mountPoint).getName();
            return !"sdcard".equals(name) && name.startsWith("sd") && isReadableDir(mountPoint);
        }

        @Override
        protected String readVolumeLabel(IMountService mountService, String mountPoint) {
            // Never returns a label, so every kept volume gets a numbered name: USB1, USB2 and so
            // on.
            return null;
        }
    }

    /**
     * Uses the base scan as is: readable folders under /mnt/usb, labelled through the mount
     * service.
     */
    private class DefaultStrategy extends StorageStrategy {}


    /**
     * Parses the stored text as a JSON array and returns each element's string form, so
     * ["/mnt/media_rw/sda1"] gives one path. Null or empty text gives an empty list, and text that
     * does not parse is logged and also gives an empty list.
     */
    public static List<String> loadSavedPaths(Context context) {
        List<String> result = new ArrayList<String>();
        try {
            String json = StoragePathStore.load(context);
            if(!TextUtils.isEmpty(json)){
                JSONArray array = new JSONArray(json);
                for(int i=0, len=array.length(); i< len; i++){
                    result.add(array.get(i).toString());
                }
            }
        } catch (JSONException e) {
            Log.e("Storage", "JSONException", e);
        }

        return result;
    }
}
