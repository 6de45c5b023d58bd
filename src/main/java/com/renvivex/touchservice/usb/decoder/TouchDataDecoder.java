/*
 * Decodes the packets the USB read path delivers as ByteBuffers and turns each one into a callback
 * on a registered listener. onData picks a decoder by byte 1, and most decoders then check a
 * sub-command in byte 2 before reading fields at fixed offsets. Multi-byte fields are gathered
 * with the higher offset first before ByteUtils converts them. Each listener stays set until its
 * setListener overload replaces it, and a packet with no matching listener produces no callback.
 * The decoder itself never moves the buffer position, and callbacks run on whichever thread calls
 * onData.
 */
package com.renvivex.touchservice.usb.decoder;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renvivex.touchservice.helper.ByteUtils;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.touchservice.hardware.FirmwareInfo;
import com.renvivex.touchservice.hardware.HardwareStandard;
import com.renvivex.touchservice.usb2.UsbIoScheduler;

import java.nio.ByteBuffer;

public class TouchDataDecoder implements UsbIoScheduler.DataListener {

    /**
     * 回调接口
     */
    private TouchOperator.TouchInfoListener infoListener;
    /**
     * Each field holds at most one listener, replaced by the matching setListener overload. Every
     * decoder checks its listener for null, so passing null turns that callback off.
     */
    private TouchOperator.TextListener serialListener;
    private TouchOperator.NameListener firmwareListener;
    private TouchOperator.StringListener versionListener;
    private TouchOperator.CountListener touchCountListener;
    private TouchOperator.ToggleListener enabledListener;
    private TouchOperator.ValueListener statusListener;
    private TouchOperator.BooleanListener stateListener;
    private TouchOperator.TouchEventListener touchEventListener;
    private TouchOperator.BufferListener lightTestListener;
    private TouchOperator.TouchEventsListener pointsListener;
    /**
     * One listener per channel; setListener replaces any earlier one.
     */
    private SparseArray<TouchOperator.SparseArrayListener> lightListeners = new SparseArray<>();


    public void setListener(TouchOperator.TouchInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setListener(TouchOperator.TextListener serialListener) {
        this.serialListener = serialListener;
    }

    public void setListener(TouchOperator.NameListener firmwareListener) {
        this.firmwareListener = firmwareListener;
    }

    public void setListener(TouchOperator.StringListener versionListener) {
        this.versionListener = versionListener;
    }

    public void setListener(TouchOperator.CountListener touchCountListener) {
        this.touchCountListener = touchCountListener;
    }

    public void setListener(TouchOperator.ToggleListener enabledListener) {
        this.enabledListener = enabledListener;
    }

    public void setListener(TouchOperator.ValueListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setListener(TouchOperator.BooleanListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setListener(TouchOperator.TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    public void setListener(int channel, TouchOperator.SparseArrayListener listener) {
        // Keyed by the channel number decodeLight reads from byte 5; a null stored here silences
        // that channel.
        lightListeners.put(channel, listener);
    }

    public void setListener(TouchOperator.BufferListener lightTestListener) {
        this.lightTestListener = lightTestListener;
    }

    public void setListener(TouchOperator.TouchEventsListener pointsListener) {
        this.pointsListener = pointsListener;
    }

    @Override
    public void onData(ByteBuffer data) {
        // Absolute get, so the buffer position is untouched.
        byte command = data.get(1);
        // Unknown command bytes fall to default and are ignored. Constants above 0x7F need (byte)
        // casts because get returns a signed byte.
        switch (command) {
            case 0x55:
                decodeTouchPoints(data);
                break;
            case (byte) 0xA3:
                decodeInfo(data);
                break;
            case (byte) 0xFC:
                decodeState(data);
                break;
            case 1:
                decodeCalibration(data);
                break;
            case 0x30:
                decodeStatus(data);
                break;
            case 6:
                decodeLightTest(data);
                break;
            case (byte) 0xA8:
                decodeTouchEvent(data);
                break;
            case (byte) 0xA5:
                decodeLight(data);
                break;
            default:
                break;
        }
    }

    private void decodeTouchEvent(ByteBuffer data) {
        byte subCommandBytes = data.get(2);
        // Only sub-command 0x86 is handled. Each two-byte bound comes from an offset pair taken in
        // reverse (6/5, 8/7, 10/9, 12/11, 24/23, 26/25), and each packet gets a new
        // HardwareStandard.
        if (subCommandBytes == (byte) 0x86 && touchEventListener != null) {

            HardwareStandard hardwareStandard = new HardwareStandard();
            byte[] startSig = new byte[2];
            startSig[0] = data.get(6);
            startSig[1] = data.get(5);
            byte[] endSig = new byte[2];
            endSig[0] = data.get(8);
            endSig[1] = data.get(7);
            byte[] adcHighBytes = new byte[2];
            adcHighBytes[0] = data.get(10);
            adcHighBytes[1] = data.get(9);
            byte[] adcLowBytes = new byte[2];
            adcLowBytes[0] = data.get(12);
            adcLowBytes[1] = data.get(11);

            // Unlike in decodeTouchPoints this byte is not masked, so values above 0x7F arrive
            // negative: 0xC8 becomes -56.
            byte fluctuation = data.get(13);
            byte[] agcHighBytes = new byte[2];
            agcHighBytes[0] = data.get(24);
            agcHighBytes[1] = data.get(23);
            byte[] agcLowBytes = new byte[2];
            agcLowBytes[0] = data.get(26);
            agcLowBytes[1] = data.get(25);
            hardwareStandard.lightStart = ByteUtils.bytesToInt(startSig);
            hardwareStandard.lightEnd = ByteUtils.bytesToInt(endSig);
            hardwareStandard.adcHighBound = ByteUtils.bytesToInt(adcHighBytes);
            hardwareStandard.adcLowBound = ByteUtils.bytesToInt(adcLowBytes);
            hardwareStandard.fluctuationHighBound = fluctuation;
            hardwareStandard.agcHighBound = ByteUtils.bytesToInt(agcHighBytes);
            hardwareStandard.agcLowBound = ByteUtils.bytesToInt(agcLowBytes);
            touchEventListener.onTouchEvent(hardwareStandard);
        }
    }

    private void decodeLight(ByteBuffer data) {
        byte subCommandBytes = data.get(2);
        if (subCommandBytes == (byte) 0x81 && lightListeners != null) {
            // Channel and count are signed bytes; a count byte of 0x80 or above is negative, so
            // the loop runs zero times and the listener gets an empty array.
            int channel = data.get(5);
            SparseIntArray values = new SparseIntArray();
            byte[] lightKeys = new byte[2];
            lightKeys[0] = data.get(7);
            lightKeys[1] = data.get(6);
            int lightKey = ByteUtils.bytesToInt(lightKeys);
            int lightCount = data.get(8);
            Log.v("TouchDataDecoder", "lightKey:" + lightKey + ",lightCount:" + lightCount);
            // consecutive keys starting at lightKey, each value scaled by 4
            for (int i = 0; i < lightCount; i++) {
                // Example: lightKey 100, count 2 and bytes 0x10 and 0xFF at offsets 9 and 10 give
                // {100: 64, 101: 1020}.
                values.append(lightKey++, (data.get(9 + i) & 0xFF) * 4);
            }
            // The listener is looked up only after the values are built, so a packet for a channel
            // with no listener is decoded and then discarded.
            TouchOperator.SparseArrayListener lightListener = lightListeners.get(channel);
            if (lightListener != null) {
                lightListener.onSparseArray(values);
            }
        }
    }

    private void decodeState(ByteBuffer data) {
        byte subCommandBytes = data.get(2);
        if (subCommandBytes == 1 && stateListener != null) {
            // True when byte 6 is zero, false for any other value.
            stateListener.onBoolean(data.get(6) == 0);
        }
    }

    private void decodeStatus(ByteBuffer data) {
        byte subCommandBytes = data.get(2);
        if (subCommandBytes == (byte) 0x84 && statusListener != null) {
            // Byte 5 is passed as a signed byte, so 0x90 reaches the listener as -112.
            statusListener.onValue(data.get(5));
        }
    }

    private void decodeCalibration(ByteBuffer data) {
        byte subCommandBytes = data.get(2);
        // Sub-command 0xFF reports the enabled state (true when byte 3 is 0). Any other sub-command
        // is passed as a signed count to touchCountListener.
        if (subCommandBytes == (byte) 0xFF) {
            if (enabledListener != null) {
                enabledListener.onToggle(data.get(3) == 0);
            }
        } else {
            if (touchCountListener != null) {
                // Example: sub-command 0x05 reports 5, while 0xF0 reports -16.
                touchCountListener.onCount(subCommandBytes);
            }
        }
    }

    private void decodeInfo(ByteBuffer data) {
        String info;
        // Byte 2 selects which info record follows; other values are ignored.
        switch (data.get(2)) {
            case (byte) 0x80: {
                FirmwareInfo firmwareInfo = new FirmwareInfo();

                // Suffix takes bytes 7, 6, 5; checksum takes 11 to 8; timestamp takes 17 to 12;
                // prefix, pid and version take 19/18, 21/20 and 23/22. Every field reads its
                // higher offset first.
                byte[] byteSuffix = new byte[3];
                byteSuffix[0] = data.get(7);
                byteSuffix[1] = data.get(6);
                byteSuffix[2] = data.get(5);
                firmwareInfo.suffix = ByteUtils.bytesToInt(byteSuffix);

                byte[] byteCheckSum = new byte[4];
                byteCheckSum[0] = data.get(11);
                byteCheckSum[1] = data.get(10);
                byteCheckSum[2] = data.get(9);
                byteCheckSum[3] = data.get(8);

                firmwareInfo.checkSum = ByteUtils.bytesToInt(byteCheckSum);
                firmwareInfo.timestamp = ByteUtils.bytesToLong(
                        data.get(17),
                        data.get(16),
                        data.get(15),
                        data.get(14),
                        data.get(13),
                        data.get(12));

                byte[] bytePrefix = new byte[2];
                bytePrefix[0] = data.get(19);
                bytePrefix[1] = data.get(18);
                firmwareInfo.prefix = ByteUtils.bytesToInt(bytePrefix);

                byte[] pidBytes = new byte[2];
                pidBytes[0] = data.get(21);
                pidBytes[1] = data.get(20);
                firmwareInfo.pid = ByteUtils.bytesToInt(pidBytes);

                byte[] versionBytes = new byte[2];
                versionBytes[0] = data.get(23);
                versionBytes[1] = data.get(22);
                firmwareInfo.version = ByteUtils.bytesToInt(versionBytes);
                if (infoListener != null) {
                    infoListener.onTouchInfo(firmwareInfo);
                }
            }
            break;
            case (byte) 0x81: {
                int length = data.get(3);
                // Reads straight from the backing array at index 5 with the platform default
                // charset, so the buffer must be array-backed with its data starting at array
                // index 0. The length is byte 3 as a signed value.
                info = new String(data.array(), 5, length);
                if (serialListener != null) {
                    serialListener.onText(info);
                }
            }
            break;
            case (byte) 0x83: {
                // Byte 3 counts the version bytes plus one trailing byte. Example: byte 3 = 4
                // gives size 3, the loop copies offsets 7, 6 and 5 (offset size + 4 - i), and byte
                // 8 supplies the number before P.
                int size = data.get(3) - 1;
                byte[] driver = new byte[size];
                for (int i = 0; i < driver.length; i++) {
                    driver[i] = data.get(size + 5 - i - 1);
                }
                int versionInt = ByteUtils.bytesToInt(driver);
                int versionChar = data.get(size + 5);
                // versionChar is an int, so it prints as a decimal number, not a character: a byte
                // of 2 ends the text with -2P.
                info = ByteUtils.intToHex(versionInt) + "-" + versionChar + "P";
                if (firmwareListener != null) {
                    firmwareListener.onName(info);
                }
            }
            break;
            case (byte) 0x85: {
                byte[] versionBytes = new byte[2];
                versionBytes[0] = data.get(12);
                versionBytes[1] = data.get(11);
                int version = ByteUtils.bytesToInt(versionBytes);
                String versionText = ByteUtils.intToHex(version);
                // The second version, from bytes 29-28, is appended after "-" only when byte 4 is
                // non-zero.
                if (data.get(4) != 0) {
                    byte[] version2Bytes = new byte[2];
                    version2Bytes[0] = data.get(29);
                    version2Bytes[1] = data.get(28);
                    int version2 = ByteUtils.bytesToInt(version2Bytes);
                    versionText += "-" + ByteUtils.intToHex(version2);
                }
                if (versionListener != null) {
                    versionListener.onString(versionText);
                }
            }
            break;
            default:
                break;
        }
    }

    private void decodeLightTest(ByteBuffer buffer) {
        // The listener receives the same buffer onData got, unchanged and with its header bytes.
        if (lightTestListener != null) {
            lightTestListener.onBuffer(buffer);
        }
    }

    private void decodeTouchPoints(ByteBuffer data) {
        // Byte 2 selects the record; each case needs its own listener, and other values are
        // ignored.
        byte index = data.get(2);
        switch (index) {
            case 0x39: {
                if (pointsListener != null) {
                    HardwareStandard[] standards = new HardwareStandard[6];
                    for (int i = 0; i < standards.length; i++) {
                        HardwareStandard standard = new HardwareStandard();
                        // Six records of three unsigned bytes start at offset 4, in the order low,
                        // high, fluctuation. Record i covers offsets 4 + 3i to 6 + 3i, so the last
                        // record ends at 21.
                        standard.adcLowBound = data.get(4 + i * 3) & 0xFF;
                        standard.adcHighBound = data.get(4 + i * 3 + 1) & 0xFF;
                        standard.fluctuationHighBound = data.get(4 + i * 3 + 2) & 0xFF;
                        standards[i] = standard;
                    }
                    pointsListener.onTouchEvents(standards);
                }
            }
            break;
            case (byte) 0xC1: {
                if (versionListener != null) {
                    byte high = data.get(40);
                    byte low = data.get(41);
                    // The signed bytes are joined low first: low 2 and high 10 give 2.10.
                    // versionListener is also fed by decodeInfo's 0x85 case, so both replies reach
                    // the same callback.
                    String hl = low + "." + high;
                    versionListener.onString(hl);
                }
            }
            break;
            default:
                break;
        }
    }

}
