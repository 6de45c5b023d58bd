// Stand-in for the touch panel's asynchronous USB writes (host device: the touch panel behind a
// UsbRequest), used by tests and the start. Robolectric's own shadow reads as if every endpoint
// were IN; this one sends a queued OUT report through its connection to the TouchPanel.
package com.renvivex.touchservice.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(UsbRequest.class)
public class ShadowPanelRequest {

    private UsbDeviceConnection connection;
    private UsbEndpoint endpoint;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.connection = connection;
        this.endpoint = endpoint;
        return true;
    }

    /**
     * Sends length bytes from the start of the buffer, whatever its position.
     */
    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        // An IN endpoint gives false here, where the platform queues a read.
        if (connection == null || endpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
            return false;
        }
        byte[] report = new byte[length];
        for (int i = 0; i < length; i++) {
            report[i] = buffer.get(i);
        }
        // The platform completes writes later, through requestWait.
        return connection.bulkTransfer(endpoint, report, length, 0) == length;
    }
}
