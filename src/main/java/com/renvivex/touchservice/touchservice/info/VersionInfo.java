/*
 * Gathers touch panel details into bindable string fields. loadVersions subscribes to four
 * TouchOperator streams and fills the fields as values arrive, writing device-info numbers as hex.
 * Calibration values are read from a sysfs driver file. Each stream logs its own error, so one
 * failure leaves only the fields of that stream unchanged.
 */
package com.renvivex.touchservice.touchservice.info;

import android.databinding.ObservableField;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.touchservice.helper.ByteUtils;
import com.renvivex.touchservice.operator.TouchOperator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class VersionInfo {
    public ObservableField<String> firmwareVersion = new ObservableField<>();
    public ObservableField<String> hardwareVersion = new ObservableField<>();
    public ObservableField<String> serialNumber = new ObservableField<>();
    public ObservableField<String> batchNumber = new ObservableField<>();
    public ObservableField<String> productType = new ObservableField<>();
    public ObservableField<String> driveVersion = new ObservableField<>();
    public ObservableField<String> bootLoaderVersion = new ObservableField<>();
    /**
     * Holds EOX1, EOX2, EOY1 and EOY2 joined by commas, or null when the driver file does not
     * exist or cannot be read.
     */
    public ObservableField<String> calibrateData = new ObservableField<>();

    public void loadVersions(TouchOperator controller) {
        controller.observeInfo().subscribe(deviceInfo -> {
            firmwareVersion.set(ByteUtils.intToHex(deviceInfo.version));
            // Hex prefix and pid joined by a dash; the serial number below joins checksum and
            // suffix the same way.
            hardwareVersion.set(ByteUtils.intToHex(deviceInfo.prefix) + "-" + ByteUtils.intToHex(deviceInfo.pid));
            serialNumber.set(ByteUtils.intToHex(deviceInfo.checkSum) + "-" + ByteUtils.intToHex(deviceInfo.suffix));
            batchNumber.set(ByteUtils.longToHex(deviceInfo.timestamp));
        }, throwable -> Log.e("VersionInfo", "getFirmwareVersion error!", throwable));
        controller.observeSerial().subscribe(serial -> productType.set(serial), throwable -> Log.e("VersionInfo", "getTouchType error!", throwable));
        controller.observeFirmware().subscribe(firmware -> driveVersion.set(firmware), throwable -> Log.e("VersionInfo", "getDriveVersion error!", throwable));
        controller.observeVersion().subscribe(bootVersion -> bootLoaderVersion.set(bootVersion), throwable -> Log.e("VersionInfo", "getBootLoaderVersion error!", throwable));
        // The driver file is read at once on the calling thread, while the fields above are filled
        // whenever the operator's streams emit.
        calibrateData.set(readDriveInfo());
    }

    /**
     * 获取驱动信息
     */
    private String readDriveInfo() {
        File btpDriveFile = new File("/sys/bus/usb/drivers/renvivex-irtouch/drvinfo");
        String driveInfo = null;
        if (btpDriveFile.exists()) {
            LineNumberReader reader = null;
            try {
                reader = new LineNumberReader(new FileReader(btpDriveFile));
                Map<String, String> map = new HashMap<>();
                String readinfo;
                while ((readinfo = reader.readLine()) != null) {
                    if (!TextUtils.isEmpty(readinfo.trim())) {
                        // A line such as "EOX1:12" gives key EOX1 and value 12. A line with two
                        // colons splits into three parts and is skipped. Spaces around the colon
                        // are kept, so "EOX1 :12" stores the key "EOX1 ".
                        String[] infos = readinfo.trim().split(":");
                        if (infos.length == 2) {
                            map.put(infos[0], infos[1]);
                        }
                    }
                }
                // A key missing from the file appears as the text null: a file with only EOX1 and
                // EOX2 gives "12,34,null,null".
                driveInfo = map.get("EOX1") + "," + map.get("EOX2") + "," + map.get("EOY1") + "," + map.get("EOY2");

            } catch (FileNotFoundException e) {
                Log.e("VersionInfo", "drive info file not found", e);
            } catch (IOException e) {
                Log.e("VersionInfo", "io exception", e);
            } finally {
                // The close runs in finally, so the file handle is released both after a full read
                // and after a read error.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("VersionInfo", "io exception", e);
                    }
                }
            }

        }

        return driveInfo;
    }
}
