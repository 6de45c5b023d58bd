// Stand-in for the touch panel's USB link (host device: the touch panel behind a
// UsbDeviceConnection), used by tests and the start. Robolectric's own shadow only pipes written
// bytes, even on an IN endpoint; this one hands each OUT report to the TouchPanel that owns the
// device and answers each IN read with its next reply, or -1 after the timeout.
package com.renvivex.touchservice.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowPanelConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection realConnection;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        TouchPanel panel = TouchPanel.of(device);
        if (panel == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            // A length past the buffer is zero-padded here; the platform's bulkTransfer throws
            // IllegalArgumentException on out-of-bounds lengths.
            return panel.write(device, Arrays.copyOf(buffer, length)) ? length : -1;
        }
        return panel.read(device, buffer, length, timeout);
    }
}
