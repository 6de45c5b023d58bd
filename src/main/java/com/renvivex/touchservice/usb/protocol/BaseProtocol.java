package com.renvivex.touchservice.usb.protocol;

import com.renvivex.touchservice.helper.ByteUtils;

import java.nio.ByteBuffer;

public abstract class BaseProtocol implements Protocol {

    @Override
    public ByteBuffer requestLightStart() {
        return ByteUtils.buildCommand(
                (byte) -93,
                (byte) 0);
    }

    @Override
    public ByteBuffer requestLightEnd() {
        return ByteUtils.buildCommand(
                (byte) -93,
                (byte) 1);
    }

    @Override
    public ByteBuffer requestAdcBound() {
        return ByteUtils.buildCommand(
                (byte) -93,
                (byte) 3);
    }

    @Override
    public ByteBuffer requestConfig() {
        return null;
    }

    @Override
    public ByteBuffer requestFirmwareInfo() {
        return ByteUtils.buildCommandWithPayload(
                (byte) 48,
                (byte) 4,
                new byte[0]);
    }

    @Override
    public ByteBuffer selectPage(int page) {
        return ByteUtils.buildCommandWithPayload(
                (byte) 48,
                (byte) 0,
                new byte[]{(byte) page});
    }

    @Override
    public ByteBuffer requestInfo() {
        return ByteUtils.buildCommand((byte) -86, (byte) 4);
    }

    @Override
    public ByteBuffer requestDeviceId() {
        return ByteUtils.buildCommand((byte) 1, (byte) 0);
    }

    @Override
    public ByteBuffer setLightLevel(int level) {
        return ByteUtils.buildCommand((byte) 1, (byte) level);
    }

    @Override
    public ByteBuffer startCalibration() {
        return ByteUtils.buildCommand(
                (byte) 1,
                (byte) 5);
    }

    @Override
    public ByteBuffer stopCalibration() {
        return ByteUtils.buildCommand(
                (byte) 1,
                (byte) 6);
    }

    @Override
    public ByteBuffer resetCalibration() {
        return ByteUtils.buildCommand(
                (byte) 1,
                (byte) -1);
    }

    @Override
    public ByteBuffer enableAutoGain() {
        return ByteUtils.buildCommandWithPayload(
                (byte) -94,
                (byte) 32,
                (byte) 1,
                (byte) 1);
    }

    @Override
    public ByteBuffer disableAutoGain() {
        return ByteUtils.buildCommandWithPayload(
                (byte) -94,
                (byte) 32,
                (byte) 0,
                (byte) 1);
    }

    @Override
    public ByteBuffer requestReport() {
        return ByteUtils.buildCommand(
                (byte) -94,
                (byte) 9);
    }

    @Override
    public ByteBuffer requestState() {
        return ByteUtils.buildCommandWithPayload(
                (byte) -94,
                (byte) 3,
                new byte[0]);
    }
}
