/*
 * Unchecked exception with a fixed message, for when no USB device is found.
 */
package com.renvivex.touchservice.helper;

public class DeviceNotFoundException extends RuntimeException {

    public DeviceNotFoundException() {
        super("usb device not found!");
    }
}
