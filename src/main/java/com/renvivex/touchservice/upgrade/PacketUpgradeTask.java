/*
 * Upgrade task with three stages. It first sends a request announcing the packet count, then the
 * firmware in packets of up to 57 bytes whose replies must echo each index, then an end message
 * carrying a checksum, followed by a reset. Any missing or unexpected reply stops the task with
 * failure.
 */
package com.renvivex.touchservice.upgrade;

import android.util.Log;

import com.renvivex.touchservice.helper.ByteUtils;
import com.renvivex.touchservice.operator.DeviceManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PacketUpgradeTask extends BaseUpgradeTask {
    public PacketUpgradeTask(DeviceManager device, String filePath) {
        super(device, filePath);
    }

    protected void sendFirmware(byte[] fileData) {
        int maxPkgSize = 57;
        int totalPkgNum = (fileData.length + maxPkgSize - 1) / maxPkgSize;
        Log.d("UpgradeTouchTask", "totalPkgNum:" + totalPkgNum);
        ByteBuffer ret = device.sendRequest(totalPkgNum);
        // The request's reply must carry 'O' at index 2 before any data is sent.
        if (ret == null || ret.get(2) != 'O') {
            listener.onFinished(false);
            return;
        }
        for (int currentPkg = 0; currentPkg < totalPkgNum; currentPkg++) {
            byte[] pkgData;
            // The last packet is not padded: 120 bytes give 3 packets of 57, 57 and 6 bytes.
            int pkgSize = Math.min(maxPkgSize, fileData.length - currentPkg * maxPkgSize);
            pkgData = new byte[pkgSize];
            System.arraycopy(fileData, currentPkg * maxPkgSize, pkgData, 0, pkgData.length);
            ret = device.sendData(currentPkg, pkgData);
            // Bytes 3 and 2 of the reply, passed in that order, must decode to the index just
            // sent.
            if (ret != null && ByteUtils.bytesToInt(new byte[]{ret.get(3), ret.get(2)}) == currentPkg) {
                Log.d("UpgradeTouchTask", "upgrade progress:" + (currentPkg + 1) + "/" + totalPkgNum);
                listener.onProgress((currentPkg + 1) * 100 /totalPkgNum);
            } else {
                listener.onFinished(false);
                return;
            }
        }
        // checksum over the firmware, taken 4 bytes at a time in reversed byte order, the last short word zero-padded
        int itemNum = (fileData.length + 3) / 4;
        // Six bytes give itemNum 2, so the copy grows to 8 bytes with two trailing zeros.
        fileData = Arrays.copyOf(fileData, itemNum * 4);
        byte[] bytes = new byte[4];
        int checkSum = 0;
        for (int i = 0; i < itemNum; i++) {
            bytes[0] = fileData[i * 4 + 3];
            bytes[1] = fileData[i * 4 + 2];
            bytes[2] = fileData[i * 4 + 1];
            bytes[3] = fileData[i * 4];
            // int addition wraps silently, so the sum is kept modulo 2^32.
            checkSum += ByteUtils.bytesToInt(bytes);
        }
        ret = device.sendEnd(checkSum);
        // The reset is sent whether or not the end reply was good.
        device.sendReset();
        if (ret == null || ret.get(2) != 'O') {
            listener.onFinished(false);
            return;
        }
        listener.onFinished(true);
    }
}
