// Stand-in for the framework's mount service interface (android.os.storage.IMountService), which
// current Android no longer has. Only the members VolumeManager calls; labels are computed here.
package android.os.storage;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;

public interface IMountService {

    /**
     * The label of the volume mounted at mountPoint: its folder name, or null when no volume
     * (no directory) is there.
     */
    String getVolumeLabel(String mountPoint) throws RemoteException;

    abstract class Stub implements IMountService {

        /**
         * The binder from ServiceManager.getService("mount") is null or another service here, so
         * the labels are always read locally.
         */
        public static IMountService asInterface(IBinder obj) {
            // obj is ignored, so even a null binder yields an interface. A generated AIDL
            // asInterface returns null for null.
            return new Stub() {
                @Override
                public String getVolumeLabel(String mountPoint) {
                    File volume = new File(mountPoint);
                    return volume.isDirectory() && !volume.getName().isEmpty() ? volume.getName() : null;
                }
            };
        }
    }
}
