/*
 * Picks the packet builders for a USB device by asking the UsbHelper singleton how the device is
 * identified; both methods are static and create a new object on every call.
 */
package com.renvivex.touchservice.usb;

import android.hardware.usb.UsbDevice;

import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.usb.command.Command;
import com.renvivex.touchservice.usb.command.LegacyCommand;
import com.renvivex.touchservice.usb.command.StandardCommand;
import com.renvivex.touchservice.usb.protocol.LegacyProtocol;
import com.renvivex.touchservice.usb.protocol.NewProtocol;
import com.renvivex.touchservice.usb.protocol.Protocol;

public class UsbFactory {

    /**
     * Devices in the touch range get NewProtocol; devices matching only the touch PID, and every
     * other device, get LegacyProtocol.
     */
    public static Protocol createProtocol(UsbDevice device) {
        UsbHelper usbHelper = UsbHelper.getInstance();
        if (usbHelper.isTouchDeviceRange(device))
            return new NewProtocol();
        if (usbHelper.isTouchDevicePid(device))
            return new LegacyProtocol();
        return new LegacyProtocol();
    }

    /**
     * Only devices that UsbHelper reports as bootloader devices get StandardCommand; all others
     * get LegacyCommand.
     */
    public static Command createCommand(UsbDevice device) {
        UsbHelper usbHelper = UsbHelper.getInstance();
        if (usbHelper.isBootloaderDevice(device))
            return new StandardCommand();
        if (usbHelper.isBootloaderDevicePid(device))
            return new LegacyCommand();
        return new LegacyCommand();
    }

}
