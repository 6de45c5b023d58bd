/*
 * Lazily builds one shared manager around the bootloader USB device, pairing a UsbIoScheduler that
 * has no data listener with a Command object that encodes request, data, end and reset commands.
 * Each send method encodes its command and sends it with transfer, returning the reply buffer,
 * except sendReset, which drops it. release clears the shared instance before closing, so the next
 * getInstance builds a fresh manager.
 */
package com.renvivex.touchservice.operator;

import android.hardware.usb.UsbDevice;

import com.renvivex.touchservice.usb2.UsbIoScheduler;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.usb.UsbFactory;
import com.renvivex.touchservice.usb.command.Command;

import java.nio.ByteBuffer;

public class DeviceManager {

    private static DeviceManager instance;

    private UsbIoScheduler connection;
    private Command commands;

    private DeviceManager() {
        UsbDevice device = UsbHelper.getInstance().findBootloaderDevice();
        connection = new UsbIoScheduler(device, null);

        commands = UsbFactory.createCommand(device);
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public boolean isConnected() {

        return connection.isOpen();
    }

    /**
     * The Command object is rebuilt for the new device before that device is opened, so every
     * later send is encoded for it.
     */
    public void switchDevice(UsbDevice device) {

        commands = UsbFactory.createCommand(device);
        connection.openDevice(device);
    }

    public void release() {
        instance = null;
        connection.close();
    }

    /**
     * send command immediately
     */

    public ByteBuffer sendRequest(int packetCount) {

        return connection.transfer(commands.requestCommand(packetCount));
    }

    public ByteBuffer sendData(int packet, byte[] payload) {

        return connection.transfer(commands.dataCommand(packet, payload));
    }

    public ByteBuffer sendEnd(int checkSum) {
        return connection.transfer(commands.endCommand(checkSum));
    }

    public void sendReset() {
        connection.transfer(commands.resetCommand());
    }
}
