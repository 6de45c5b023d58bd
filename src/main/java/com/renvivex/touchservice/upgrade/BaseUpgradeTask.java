/*
 * Background thread that loads a whole firmware file into memory and passes it to the subclass's
 * sendFirmware, which talks to the device and reports through UpgradeListener. The listener must
 * be set before start, because run reports onUpgradeStart and any load failure through it. Every
 * other outcome is reported by sendFirmware itself.
 */
package com.renvivex.touchservice.upgrade;

import android.text.TextUtils;
import android.util.Log;

import com.renvivex.touchservice.operator.DeviceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BaseUpgradeTask extends Thread {
    protected DeviceManager device;
    private String filePath;
    private byte[] fileData;
    protected UpgradeListener listener;

    public BaseUpgradeTask(DeviceManager device, String filePath) {
        super();
        this.device = device;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        super.run();
        if (listener != null) {
            listener.onUpgradeStart();
        }
        // An empty path, a missing file or any read error counts as failure, and sendFirmware is
        // then skipped.
        boolean loadSuccess = loadFile(filePath);
        if (!loadSuccess) {
            listener.onFinished(false);
            return;
        }
        sendFirmware(fileData);
    }

    private boolean loadFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream is = null;
                try {
                    // A zero-length file gives an empty array and still counts as loaded.
                    fileData = new byte[(int) (file.length())];
                    is = new FileInputStream(file);
                    // the whole file, or the load fails
                    new DataInputStream(is).readFully(fileData);
                } catch (IOException e) {
                    Log.e("UpgradeTouchTask", "io exception", e);
                    return false;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // A close error is only logged; the data already read is kept and the
                            // load still succeeds.
                            Log.e("UpgradeTouchTask", "close error", e);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    protected abstract void sendFirmware(byte[] fileData);

    public interface UpgradeListener {
        void onUpgradeStart();
        void onProgress(int progress);
        void onFinished(boolean isSuccess);
    }
}
