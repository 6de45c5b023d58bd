/*
 * Builds the packet for each device query or setting as a ByteBuffer; implementations may return
 * null, as BaseProtocol does for requestVersion, so callers must check before use.
 */
package com.renvivex.touchservice.usb.protocol;

import java.nio.ByteBuffer;

public interface Protocol {
    ByteBuffer requestVersion();

    ByteBuffer requestEnabledState();

    ByteBuffer setMode(int mode);

    ByteBuffer requestInfo();

    ByteBuffer requestSerial();

    ByteBuffer requestFirmware();


    ByteBuffer requestStatus();

    ByteBuffer requestTouchCount();

    ByteBuffer setLevel(int level);

    ByteBuffer startCalibration();

    ByteBuffer enable();

    ByteBuffer disable();

    ByteBuffer requestState();

    ByteBuffer beginScan();

    ByteBuffer endScan();

    ByteBuffer resetTouch();
}
