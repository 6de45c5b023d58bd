/*
 * Wraps one USB device for the I/O classes. open finds the HID interface and its two endpoints
 * through the shared UsbHelper, opens a connection and claims the interface. The read and write
 * methods then pass the stored connection and endpoints to UsbHelper. release gives the interface
 * back, closes the connection and clears the fields, so isConnected stays false until open runs
 * again.
 */
package com.renvivex.touchservice.usb2;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.renvivex.touchservice.helper.UsbHelper;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * USB通信会话类
 * 对外提供USB设备的读写
 */

public class UsbDeviceSession implements Closeable {

    private UsbHelper transport;
    private UsbDevice device;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbDeviceConnection connection;

    public UsbDeviceSession(UsbDevice device) {
        this.device = device;
        this.transport = UsbHelper.getInstance();
    }

    public boolean write(ByteBuffer data) {
        return transport.asyncWrite(connection, outEndpoint, data);
    }

    public int writeDefault(ByteBuffer data) {
        // Blocking bulk write with a timeout of 0; write uses asyncWrite instead and returns only
        // a success flag.
        return writeWithTimeout(data, 0);
    }

    public int writeWithTimeout(ByteBuffer data, int timeout) {
        return transport.bulkWrite(connection, outEndpoint, data, timeout);
    }

    public ByteBuffer read() {
        // Asks bulkRead for 64 bytes on the input endpoint.
        return transport.bulkRead(connection, inEndpoint, 64);
    }

    public int readInto(ByteBuffer data) {
        return transport.readIntoBuffer(connection, inEndpoint, data);
    }

    public boolean open() {
        usbInterface = transport.findHidInterface(device);
        outEndpoint = transport.findOutEndpoint(usbInterface);
        inEndpoint = transport.findInEndpoint(usbInterface);
        connection = transport.openConnection(device);
        transport.claimInterface(connection, usbInterface);
        // The result tells whether every step worked: true only when the device, interface, both
        // endpoints and connection are all non-null.
        return isConnected();
    }

    public void release() {
        transport.releaseInterface(connection, usbInterface);
        transport.closeConnection(connection);
        connection = null;
        usbInterface = null;
        inEndpoint = null;
        outEndpoint = null;
    }

    public boolean isConnected() {
        return device != null && usbInterface != null
                && outEndpoint != null && inEndpoint != null && connection != null;
    }

    @Override
    public void close() throws IOException {
        release();
    }
}
