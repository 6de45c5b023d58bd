/*
 * Upgrade task that sends the firmware in fixed 64-byte packets, one per sendData call with its
 * index. The device's reply to each packet decides whether to go on, resend, stop with success or
 * stop with failure.
 */
package com.renvivex.touchservice.upgrade;

import android.util.Log;

import com.renvivex.touchservice.operator.DeviceManager;

import java.nio.ByteBuffer;

public class HxUpgradeTask extends BaseUpgradeTask {

    enum AckResult {
        NEXT,
        FINISH,
        NOACK,
        ERROR
    }

    public HxUpgradeTask(DeviceManager device, String filePath) {
        super(device, filePath);
    }

    protected void sendFirmware(byte[] fileData) {
        int pkgSize = 64;
        int totalPkgNum = (fileData.length + pkgSize - 1) / pkgSize;
        for (int currentPkg = 0; currentPkg < totalPkgNum; currentPkg++) {
            // Every packet is a full 64 bytes. A 150-byte file gives 3 packets, and the last holds
            // 22 bytes of data followed by zeros.
            byte[] pkgData = new byte[pkgSize];
            System.arraycopy(fileData, currentPkg * pkgSize, pkgData, 0, Math.min(pkgSize, fileData.length - currentPkg * pkgSize));
            AckResult ack = parseAck(device.sendData(currentPkg, pkgData));
            switch (ack) {
                case ERROR:
                    listener.onFinished(false);
                    return;
                case FINISH:
                    // A FINISH reply ends the transfer at whichever packet it comes, so progress
                    // is set to 100 regardless of the count.
                    listener.onProgress(100);
                    listener.onFinished(true);
                    return;
                case NEXT:
                    Log.d("HXUpgradeTouchTask", "upgrade progress:" + (currentPkg + 1) + "/" + totalPkgNum);
                    listener.onProgress((currentPkg + 1) * 100 /totalPkgNum);
                    break;
                case NOACK:
                    // resend the same packet
                    currentPkg--;
                    break;
            }
        }
    }

    private AckResult parseAck(ByteBuffer buff) {
        // A missing reply counts as an error; otherwise only the byte at index 1 decides the
        // result.
        if (buff == null) {
            return AckResult.ERROR;
        }
        switch (buff.get(1)) {
            case 0x04: return AckResult.NEXT;
            case 0x05: return AckResult.FINISH;
            case 0x02: return AckResult.NOACK;
            default: return AckResult.ERROR;
        }
    }
}
