/*
 * Wraps UsbManager for the touch device: finds a touch or bootloader device by vendor and product
 * ID, opens a connection, picks the first HID interface and its interrupt endpoints, and moves
 * data over them. A typical order is find the device, openConnection, findHidInterface,
 * claimInterface, findOutEndpoint and findInEndpoint, then writes and reads, then releaseInterface
 * and closeConnection. The lookup and claim steps accept null from the step before and return null
 * or false, and the transfers return -1, false or null for a missing endpoint. The single instance
 * is built lazily.
 */
package com.renvivex.touchservice.helper;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import com.renvivex.touchservice.TouchServiceApplication;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbHelper {

    private static UsbHelper instance;
    private UsbManager usbManager;

    /**
     * TouchServiceApplication.getInstance() returns null until the application's onCreate has run,
     * and this call would then throw.
     */
    private UsbHelper() {
        usbManager = (UsbManager) TouchServiceApplication.getInstance()
                .getSystemService(Context.USB_SERVICE);
    }

    public static UsbHelper getInstance() {
        if (instance == null) {
            instance = new UsbHelper();
        }
        return instance;
    }

    public List<UsbDevice> listDevices() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Log.v("UsbDeviceHelper", "count:" + deviceList.size());
        List<UsbDevice> usbDeviceList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            builder.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
            usbDeviceList.add(entry.getValue());
        }
        Log.v("UsbDeviceHelper", builder.toString());
        return usbDeviceList;
    }

    /**
     * Returns the first match, or null; the list follows HashMap order, so with several matching
     * devices the choice is not fixed.
     */
    public UsbDevice findTouchDevice() {
        List<UsbDevice> usbDevices = listDevices();
        for (UsbDevice usbDevice : usbDevices) {
            if (isTouchDeviceRange(usbDevice) || isTouchDevicePid(usbDevice)) {
                return usbDevice;
            }
        }
        return null;
    }

    public UsbDevice findBootloaderDevice() {
        List<UsbDevice> usbDevices = listDevices();
        for (UsbDevice usbDevice : usbDevices) {
            if (isBootloaderDevice(usbDevice) || isBootloaderDevicePid(usbDevice)) {
                return usbDevice;
            }
        }
        return null;
    }

    public UsbDeviceConnection openConnection(UsbDevice device) {
        // Without permission already granted it returns null; this method does not ask for
        // permission.
        if (device != null && usbManager.hasPermission(device)) {
            return usbManager.openDevice(device);
        }
        return null;
    }

    public void closeConnection(UsbDeviceConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }

    public UsbInterface findHidInterface(UsbDevice device) {
        if (device != null) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                // Only the first HID-class interface is used, even if the device has several.
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    return usbInterface;
                }
            }
        }
        return null;
    }

    public boolean claimInterface(UsbDeviceConnection connection, UsbInterface interface_) {
        if (connection != null && interface_ != null) {
            // force=true detaches any kernel driver bound to the interface so this app can claim
            // it.
            return connection.claimInterface(interface_, true);
        }
        return false;
    }

    public boolean releaseInterface(UsbDeviceConnection connection, UsbInterface interface_) {
        if (connection != null && interface_ != null) {
            return connection.releaseInterface(interface_);
        }
        return false;
    }

    public UsbEndpoint findInEndpoint(UsbInterface interface_) {
        return findEndpoint(interface_, UsbConstants.USB_DIR_IN);
    }

    public UsbEndpoint findOutEndpoint(UsbInterface interface_) {
        return findEndpoint(interface_, UsbConstants.USB_DIR_OUT);
    }

    private UsbEndpoint findEndpoint(UsbInterface interface_, int direction) {
        if (interface_ != null) {
            for (int i = 0; i < interface_.getEndpointCount(); i++) {
                UsbEndpoint point = interface_.getEndpoint(i);
                // Only interrupt-type endpoints qualify, and the first one in the requested
                // direction wins.
                if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                        && point.getDirection() == direction) {
                    return point;
                }
            }
        }
        return null;
    }

    /**
     * Returns the number of bytes sent or a negative value on failure, and -1 for a missing or
     * wrong-direction endpoint.
     */
    public int bulkWrite(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, ByteBuffer buffer, int timeout) {
        if (usbEndpoint == null || usbEndpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
            Log.e("UsbDeviceHelper", "out point error");
            return -1;
        }
        Log.v("UsbDeviceHelper", "send data:" + ByteUtils.bufferToHex(buffer));
        // Sends the whole backing array, not just up to the position, so packets from the builders
        // always go out as 64 bytes.
        byte[] bytes = buffer.array();
        return connection.bulkTransfer(usbEndpoint, bytes, bytes.length, timeout);
    }

    public boolean asyncWrite(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, ByteBuffer buffer) {
        if (usbEndpoint == null || usbEndpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
            Log.e("UsbDeviceHelper", "out point error");
            return false;
        }
        Log.v("UsbDeviceHelper", "async write data:" + ByteUtils.bufferToHex(buffer));
        final UsbRequest usbRequest = new UsbRequest();
        usbRequest.initialize(connection, usbEndpoint);
        // Queues the request without waiting for it to finish; true only means it was queued.
        return usbRequest.queue(buffer, buffer.capacity());
    }

    public ByteBuffer bulkRead(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, int size) {
        if (usbEndpoint == null || usbEndpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            Log.e("UsbDeviceHelper", "in point error");
            return null;
        }
        byte[] bytes = new byte[size];
        // Blocks for up to 3000 ms; the log below prints the array even when the transfer failed.
        int transfer = connection.bulkTransfer(usbEndpoint, bytes, bytes.length, 3000);
        Log.v("UsbDeviceHelper", "receive data:" + ByteUtils.bytesToHex(bytes));
        // The returned buffer's position is at its end, so callers read it with absolute offsets
        // such as ByteUtils.readBytes.
        return transfer < 0 ? null : ByteBuffer.allocate(size).put(bytes);
    }

    public int readIntoBuffer(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, ByteBuffer buffer) {
        if (usbEndpoint == null || usbEndpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            Log.e("UsbDeviceHelper", "in point error");
            return -1;
        }
        byte[] bytes = new byte[buffer.capacity()];
        int transfer = connection.bulkTransfer(usbEndpoint, bytes, bytes.length, 3000);
        Log.v("UsbDeviceHelper", "block receive data:" + ByteUtils.bytesToHex(bytes));
        // The buffer is overwritten with the read array even when transfer is negative, so callers
        // must check the returned count before relying on its contents.
        buffer.clear();
        buffer.put(bytes);
        return transfer;
    }

    public boolean isTouchDeviceRange(UsbDevice usbDevice) {
        // Vendor 8183 matches any product ID from 1 to 511 inclusive.
        return usbDevice != null && usbDevice.getVendorId() == 8183
                && (1 <= usbDevice.getProductId() && usbDevice.getProductId() <= 511);
    }

    public boolean isTouchDevicePid(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == 10465
                && usbDevice.getProductId() == 45312;
    }

    /**
     * The bootloader checks each pair a vendor with one fixed product ID, so findBootloaderDevice
     * accepts exactly two vendor-product pairs.
     */
    public boolean isBootloaderDevice(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == 8183 && usbDevice.getProductId() == 61694;
    }

    public boolean isBootloaderDevicePid(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == 10465
                && usbDevice.getProductId() == 57105;
    }

}
