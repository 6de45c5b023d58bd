package com.renvivex.touchservice.usb.protocol;

import java.nio.ByteBuffer;

public interface Protocol {
    ByteBuffer requestConfig();

    ByteBuffer requestInfo();

    ByteBuffer selectPage(int page);

    ByteBuffer requestLightStart();

    ByteBuffer requestLightEnd();

    ByteBuffer requestAdcBound();


    ByteBuffer requestFirmwareInfo();

    ByteBuffer requestDeviceId();

    ByteBuffer setLightLevel(int level);

    ByteBuffer startCalibration();

    ByteBuffer stopCalibration();

    ByteBuffer resetCalibration();

    ByteBuffer enableAutoGain();

    ByteBuffer disableAutoGain();

    ByteBuffer requestReport();

    ByteBuffer requestState();
}
