// Stand-in for the touch panel (host device: the display's USB HID touch frame) and its
// bootloader, used by tests and the start. It registers itself with Robolectric's ShadowUsbManager
// and answers each report that ShadowPanelConnection and ShadowPanelRequest hand it; every reply
// is computed from the state below, which its caller sets, and from the request.
package com.renvivex.touchservice.stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.renvivex.touchservice.hardware.HardwareStandard;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class TouchPanel {

    public enum Type { HX, FCT }

    private static final int OFF = 0, TOUCH = 1, BOOT = 2;
    private static final Map<String, TouchPanel> panels = new ConcurrentHashMap<>();
    private static int address = 1;

    public final Type type;
    public final UsbDevice touchDevice;
    public final UsbDevice bootDevice;

    // A3 80: firmware info
    public int suffix, checkSum, prefix, pid, version;
    public long timestamp;
    // A3 81: the serial text
    public String serial;
    // A3 83: shown as "0X<driver>-<driverRevision>P"
    public int driver, driverRevision;
    // HX A3 85: shown as "0X<configVersion>", then "-0X<configVersion2>" when that is not 0
    public int configVersion, configVersion2;
    // FCT 55 C1: shown as "<major>.<minor>"
    public int major, minor;
    // 2 single touch, 3 multi touch
    public int mode = 3;
    // standards[i] is the app's standard for ADC channel i and AGC channel 12 + i, and the FCT
    // point triple (adcLowBound, adcHighBound, fluctuationHighBound, each one byte) of segment i
    public HardwareStandard[] standards = new HardwareStandard[6];
    // raw signal byte per HX channel (the app reads it x4) or per FCT light segment
    public int[] signals = new int[18];
    public boolean calibrationPassed = true;
    // calibration points the user touches; the panel stays silent after the last one
    public int touchedPoints = 5;
    public boolean drawingPassed = true;
    // FCT light layout, sent at the head of each light-test scan (see LightInfo)
    public String lightName = "IR";
    public int touchSize;
    public int[] lightsA = {}, lightsB = {};
    public int offsetX, offsetY;
    // HX bootloader: size of the image it expects
    public int imageSize;
    // packet bootloader: offset of an image byte stored with bit 0 flipped (END's sum then differs), -1 none
    public int damagedByte = -1;
    // every OUT report received, in order
    public final List<byte[]> reports = Collections.synchronizedList(new ArrayList<>());

    private Context context;
    private volatile int state = OFF;
    private int point = 1;
    private boolean resultPending;
    private final BlockingQueue<byte[]> touchReplies = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> bootReplies = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int packets, next, bootReports;

    public TouchPanel(Type type, int productId) {
        this.type = type;
        boolean hx = type == Type.HX;
        touchDevice = device(hx ? 8183 : 10465, productId, type + " touch panel");
        bootDevice = device(hx ? 8183 : 10465, hx ? 61694 : 57105, type + " bootloader");
        pid = productId;
        Arrays.fill(signals, 120);
    }

    public static TouchPanel hx() {
        TouchPanel panel = new TouchPanel(Type.HX, 0x0106);
        panel.prefix = 0x4858;
        panel.version = 0x0203;
        panel.checkSum = 0x5A3C0F21;
        panel.suffix = 0x010203;
        panel.timestamp = 0x200115103000L;
        panel.serial = "HX-86-A2001";
        panel.driver = 0x0312;
        panel.driverRevision = 1;
        panel.configVersion = 0x0105;
        for (int i = 0; i < panel.standards.length; i++) {
            panel.standards[i] = standard(0, 120, 200, 900, 40, 100, 800);
        }
        return panel;
    }

    public static TouchPanel fct() {
        TouchPanel panel = new TouchPanel(Type.FCT, 45312);
        panel.prefix = 0x4643;
        panel.version = 0x0110;
        panel.checkSum = 0x1B2D3F40;
        panel.suffix = 0x000105;
        panel.timestamp = 0x200320091500L;
        panel.serial = "FCT-75-B1001";
        panel.driver = 0x0208;
        panel.driverRevision = 2;
        panel.major = 2;
        panel.minor = 5;
        for (int i = 0; i < panel.standards.length; i++) {
            panel.standards[i] = standard(0, 0, 60, 200, 30, 0, 0);
        }
        panel.touchSize = 75;
        panel.lightsA = new int[]{20, 20};
        panel.lightsB = new int[]{15};
        panel.offsetX = 3;
        panel.offsetY = 2;
        return panel;
    }

    public static HardwareStandard standard(int lightStart, int lightEnd, int adcLowBound, int adcHighBound,
                                            int fluctuationHighBound, int agcLowBound, int agcHighBound) {
        HardwareStandard standard = new HardwareStandard();
        standard.lightStart = lightStart;
        standard.lightEnd = lightEnd;
        standard.adcLowBound = adcLowBound;
        standard.adcHighBound = adcHighBound;
        standard.fluctuationHighBound = fluctuationHighBound;
        standard.agcLowBound = agcLowBound;
        standard.agcHighBound = agcHighBound;
        return standard;
    }

    /**
     * Plugs the touch panel in: listed by UsbManager with permission, then the attach broadcast.
     */
    public TouchPanel attach(Context context) {
        this.context = context;
        state = TOUCH;
        plug(touchDevice);
        return this;
    }

    /**
     * Unplugs whichever of the touch panel and the bootloader is on the bus.
     */
    public void detach(Context context) {
        this.context = context;
        int was = state;
        state = OFF;
        if (was != OFF) {
            unplug(was == BOOT ? bootDevice : touchDevice);
        }
    }

    /**
     * The last OUT report with this command and sub-command (bytes 1 and 2), or null.
     */
    public byte[] last(int command, int sub) {
        synchronized (reports) {
            for (int i = reports.size() - 1; i >= 0; i--) {
                byte[] report = reports.get(i);
                if (report.length > 2 && report[1] == (byte) command && report[2] == (byte) sub) {
                    return report;
                }
            }
        }
        return null;
    }

    /**
     * The user touches one more calibration target: the point the panel stayed silent about is
     * reported now.
     */
    public synchronized void touch() {
        if (++touchedPoints == point && point <= 5) {
            touchReplies.add(reply(0x01, point));
            resultPending = point == 5;
        }
    }

    static TouchPanel of(UsbDevice device) {
        return device == null ? null : panels.get(device.getDeviceName());
    }

    /**
     * An OUT report; false when the device it was sent to is not on the bus.
     */
    synchronized boolean write(UsbDevice device, byte[] report) {
        boolean touch = state == TOUCH && touchDevice.equals(device);
        boolean boot = state == BOOT && bootDevice.equals(device);
        if (touch || boot) {
            reports.add(report);
            if (touch) {
                touch(Arrays.copyOf(report, 64));
            } else {
                boot(Arrays.copyOf(report, 64));
            }
        }
        return touch || boot;
    }

    /**
     * An IN read: the device's next reply, or -1 when none comes within the timeout.
     */
    int read(UsbDevice device, byte[] buffer, int length, int timeout) {
        // Queued replies are served even when the device is off the bus, where transfers to a
        // detached device fail.
        BlockingQueue<byte[]> replies = bootDevice.equals(device) ? bootReplies : touchReplies;
        try {
            byte[] reply = timeout > 0 ? replies.poll(timeout, TimeUnit.MILLISECONDS) : replies.take();
            if (reply == null) {
                return -1;
            }
            int count = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, 0, count);
            return count;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private void touch(byte[] q) {
        int sub = q[2] & 0xFF;
        byte[] r;
        switch ((q[1] & 0xFF) << 8 | sub) {
            case 0x0000:
                if (type == Type.FCT && Arrays.equals(q, new byte[64])) {
                    poll();
                }
                break;
            case 0xA300:
                r = reply(0xA3, 0x80);
                put(r, 5, suffix, 3);
                put(r, 8, checkSum, 4);
                put(r, 12, timestamp, 6);
                put(r, 18, prefix, 2);
                put(r, 20, pid, 2);
                put(r, 22, version, 2);
                touchReplies.add(r);
                break;
            case 0xA301:
                r = reply(0xA3, 0x81);
                byte[] text = serial.getBytes();
                r[3] = (byte) Math.min(text.length, 59);
                System.arraycopy(text, 0, r, 5, r[3]);
                touchReplies.add(r);
                break;
            case 0xA303:
                r = reply(0xA3, 0x83);
                int size = Math.max(1, (39 - Integer.numberOfLeadingZeros(driver)) / 8);
                r[3] = (byte) (size + 1);
                put(r, 5, driver, size);
                r[5 + size] = (byte) driverRevision;
                touchReplies.add(r);
                break;
            case 0xA305:
                r = reply(0xA3, 0x85);
                put(r, 11, configVersion, 2);
                if (configVersion2 != 0) {
                    r[4] = 1;
                    put(r, 28, configVersion2, 2);
                }
                touchReplies.add(r);
                break;
            case 0x3004:
                r = reply(0x30, 0x84);
                r[5] = (byte) mode;
                touchReplies.add(r);
                break;
            case 0x3000:
                mode = q[5];
                break;
            case 0x0100:
                touchReplies.add(reply(0x01, point));
                break;
            case 0x0101:
            case 0x0102:
            case 0x0103:
            case 0x0104:
                // the next point is reported once the user touches the current target
                point = sub + 1;
                if (point <= touchedPoints) {
                    touchReplies.add(reply(0x01, point));
                    resultPending = point == 5;
                }
                break;
            case 0x0105:
                // jump: the panel leaves the bus and comes back as its bootloader
                state = BOOT;
                image.reset();
                packets = next = bootReports = 0;
                later(() -> {
                    unplug(touchDevice);
                    plug(bootDevice);
                });
                break;
            case 0x0106:
            case 0x01FF:
                point = 1;
                break;
            case 0xAA04:
                touchReplies.add(result());
                break;
            case 0xA220:
                if (q[5] == 1) {
                    r = reply(0xFC, 0x01);
                    r[6] = (byte) (drawingPassed ? 0 : 1);
                    touchReplies.add(r);
                }
                break;
            case 0xA203:
                // reset: back to the power-on mode
                mode = 3;
                break;
            case 0xA806:
                int index = (2 - q[5]) * 2 + 1 - q[6];
                if (index >= 0 && index < standards.length) {
                    HardwareStandard standard = standards[index];
                    r = reply(0xA8, 0x86);
                    put(r, 5, standard.lightStart, 2);
                    put(r, 7, standard.lightEnd, 2);
                    put(r, 9, standard.adcHighBound, 2);
                    put(r, 11, standard.adcLowBound, 2);
                    r[13] = (byte) standard.fluctuationHighBound;
                    put(r, 23, standard.agcHighBound, 2);
                    put(r, 25, standard.agcLowBound, 2);
                    touchReplies.add(r);
                }
                break;
            case 0xA501:
                // channel at 5, first light key at 6-7, light count at 8
                int channel = q[5] & 0xFF;
                int count = Math.min(q[8] & 0xFF, 55);
                r = reply(0xA5, 0x81);
                System.arraycopy(q, 5, r, 5, 3);
                r[8] = (byte) count;
                Arrays.fill(r, 9, 9 + count, (byte) (channel < signals.length ? signals[channel] : 0));
                touchReplies.add(r);
                break;
            default:
                break;
        }
    }

    /**
     * An empty report polls the FCT panel: a light-test scan, the points, the version, then the
     * calibration result when one is waiting.
     */
    private void poll() {
        int a = 0, b = 0;
        for (int count : lightsA) a += count;
        for (int count : lightsB) b += count;
        int[] lengths = {b, b + offsetY, b + offsetY, a, a + offsetX, a + offsetX};
        byte[] scan = new byte[(a + b) * 3 + (offsetX + offsetY) * 2];
        for (int segment = 0, at = 0; segment < lengths.length; segment++) {
            for (int i = 0; i < lengths[segment]; i++) {
                scan[at++] = (byte) signals[segment];
            }
        }
        // chunk 0 holds 38 signals, the others 60; the last one keeps room past the scan's end
        int chunks = 1;
        while (38 + 60 * (chunks - 1) <= scan.length) {
            chunks++;
        }
        for (int k = 0, from = 0; k < chunks; k++) {
            byte[] r = reply(0x06, k);
            r[3] = (byte) chunks;
            int at = 4;
            if (k == 0) {
                System.arraycopy(lightName.getBytes(), 0, r, 4, 2);
                r[6] = (byte) touchSize;
                r[8] = (byte) ('0' + lightsA.length + lightsB.length);
                r[9] = (byte) ('0' + lightsA.length);
                r[10] = (byte) ('0' + lightsB.length);
                r[11] = (byte) offsetX;
                r[12] = (byte) offsetY;
                for (int i = 0; i < lightsA.length + lightsB.length; i++) {
                    r[13 + i] = (byte) (i < lightsA.length ? lightsA[i] : lightsB[i - lightsA.length]);
                }
                at = 26;
            }
            int count = Math.min(64 - at, scan.length - from);
            System.arraycopy(scan, from, r, at, count);
            from += count;
            touchReplies.add(r);
        }
        byte[] r = reply(0x55, 0x39);
        for (int i = 0; i < standards.length; i++) {
            r[4 + i * 3] = (byte) standards[i].adcLowBound;
            r[5 + i * 3] = (byte) standards[i].adcHighBound;
            r[6 + i * 3] = (byte) standards[i].fluctuationHighBound;
        }
        touchReplies.add(r);
        r = reply(0x55, 0xC1);
        r[40] = (byte) minor;
        r[41] = (byte) major;
        touchReplies.add(r);
        if (resultPending) {
            resultPending = false;
            touchReplies.add(result());
        }
    }

    /**
     * HX: every report is 64 bytes of image, answered 04 next, 05 finished after the last one of
     * imageSize, other values error. Packet: REQ., data (index, length, content), END., RESET..
     */
    private void boot(byte[] q) {
        byte[] r = new byte[64];
        if (type == Type.HX) {
            int total = (imageSize + 63) / 64;
            if (bootReports >= total) {
                r[1] = (byte) 0xEE;
            } else {
                image.write(q, 0, Math.min(64, imageSize - 64 * bootReports));
                r[1] = (byte) (++bootReports < total ? 0x04 : 0x05);
                if (bootReports == total) {
                    checkSum = sum(image.toByteArray());
                    restart();
                }
            }
            bootReplies.add(r);
            return;
        }
        String text = new String(q, 0, 7);
        System.arraycopy(q, 0, r, 0, 2);
        if (text.startsWith("REQ.")) {
            packets = (q[4] & 0xFF) | (q[5] & 0xFF) << 8;
            next = 0;
            image.reset();
            r[2] = (byte) (packets > 0 ? 'O' : 'E');
        } else if (text.startsWith("END.")) {
            int crc = (q[4] & 0xFF) | (q[5] & 0xFF) << 8 | (q[6] & 0xFF) << 16 | (q[7] & 0xFF) << 24;
            byte[] stored = image.toByteArray();
            if (damagedByte >= 0 && damagedByte < stored.length) {
                stored[damagedByte] ^= 1;
            }
            boolean match = next == packets && crc == sum(stored);
            if (match) {
                checkSum = crc;
            }
            r[2] = (byte) (match ? 'O' : 'E');
        } else if (text.startsWith("RESET..")) {
            r[2] = 'O';
            restart();
        } else {
            // data: the accepted packet's index at 2-3, FFFF when it is not the one expected
            int index = (q[0] & 0xFF) | (q[1] & 0xFF) << 8;
            int length = q[2] & 0xFF;
            boolean accepted = index == next && index < packets && length <= 61;
            if (accepted) {
                image.write(q, 3, length);
                next++;
            }
            put(r, 2, accepted ? index : 0xFFFF, 2);
        }
        bootReplies.add(r);
    }

    private byte[] result() {
        byte[] r = reply(0x01, 0xFF);
        r[3] = (byte) (calibrationPassed ? 0 : 1);
        return r;
    }

    /**
     * The bootloader leaves the bus and the panel comes back in touch mode.
     */
    private void restart() {
        state = TOUCH;
        point = 1;
        later(() -> {
            unplug(bootDevice);
            plug(touchDevice);
        });
    }

    private void plug(UsbDevice device) {
        (device == bootDevice ? bootReplies : touchReplies).clear();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        // Permission comes with the listing here and only a broadcast is sent; on a device
        // permission must be granted, and a matching activity may be started too.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private void unplug(UsbDevice device) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static byte[] reply(int command, int sub) {
        byte[] r = new byte[64];
        r[0] = (byte) 0xFE;
        r[1] = (byte) command;
        r[2] = (byte) sub;
        return r;
    }

    /**
     * Little-endian field of size bytes at offset.
     */
    private static void put(byte[] r, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            r[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Sum of the image's little-endian 32-bit words, the last one zero-padded.
     */
    private static int sum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += (data[i] & 0xFF) << (8 * (i % 4));
        }
        return sum;
    }

    private UsbDevice device(int vendorId, int productId, String product) {
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "HID", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{hid});
        String name;
        synchronized (TouchPanel.class) {
            name = String.format("/dev/bus/usb/001/%03d", ++address);
        }
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Touch", product, "1.00",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        panels.put(name, this);
        return device;
    }
}
