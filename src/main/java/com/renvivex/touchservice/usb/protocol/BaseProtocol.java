/*
 * Shared packet builders for Protocol; each call builds a new buffer through ByteUtils from a
 * command byte and a sub-code, grouped by the command bytes 0xA3, 0x30, 1, 0xAA and 0xA2.
 * Subclasses override requestVersion, which returns null here, and may override any other method.
 */
package com.renvivex.touchservice.usb.protocol;

import com.renvivex.touchservice.helper.ByteUtils;

import java.nio.ByteBuffer;

public abstract class BaseProtocol implements Protocol {

    @Override
    public ByteBuffer requestInfo() {
        return ByteUtils.buildCommand(
                (byte) 0xA3,
                (byte) 0);
    }

    @Override
    public ByteBuffer requestSerial() {
        return ByteUtils.buildCommand(
                (byte) 0xA3,
                (byte) 1);
    }

    @Override
    public ByteBuffer requestFirmware() {
        return ByteUtils.buildCommand(
                (byte) 0xA3,
                (byte) 3);
    }

    /**
     * Null here; NewProtocol and LegacyProtocol each supply a buffer.
     */
    @Override
    public ByteBuffer requestVersion() {
        return null;
    }

    @Override
    public ByteBuffer requestStatus() {
        return ByteUtils.buildCommandWithPayload(
                (byte) 0x30,
                (byte) 4,
                new byte[0]);
    }

    /**
     * The mode is cast to one byte, so 256 is sent as 0.
     */
    @Override
    public ByteBuffer setMode(int mode) {
        return ByteUtils.buildCommandWithPayload(
                (byte) 0x30,
                (byte) 0,
                new byte[]{(byte) mode});
    }

    @Override
    public ByteBuffer requestEnabledState() {
        return ByteUtils.buildCommand((byte) 0xAA, (byte) 4);
    }

    @Override
    public ByteBuffer requestTouchCount() {
        return ByteUtils.buildCommand((byte) 1, (byte) 0);
    }

    /**
     * The level fills the slot the other command-1 methods use for their sub-code, so level 6
     * passes the same arguments as enable() and level 0 the same as requestTouchCount().
     */
    @Override
    public ByteBuffer setLevel(int level) {
        return ByteUtils.buildCommand((byte) 1, (byte) level);
    }

    @Override
    public ByteBuffer startCalibration() {
        return ByteUtils.buildCommand(
                (byte) 1,
                (byte) 5);
    }

    @Override
    public ByteBuffer enable() {
        return ByteUtils.buildCommand(
                (byte) 1,
                (byte) 6);
    }

    @Override
    public ByteBuffer disable() {
        return ByteUtils.buildCommand(
                (byte) 1,
                (byte) 0xFF);
    }

    /**
     * Differs from beginScan only in the third byte, 1 here and 0 there.
     */
    @Override
    public ByteBuffer requestState() {
        return ByteUtils.buildCommandWithPayload(
                (byte) 0xA2,
                (byte) 0x20,
                (byte) 1,
                (byte) 1);
    }

    @Override
    public ByteBuffer beginScan() {
        return ByteUtils.buildCommandWithPayload(
                (byte) 0xA2,
                (byte) 0x20,
                (byte) 0,
                (byte) 1);
    }

    @Override
    public ByteBuffer endScan() {
        return ByteUtils.buildCommand(
                (byte) 0xA2,
                (byte) 9);
    }

    /**
     * Like requestStatus, sends an empty payload through buildCommandWithPayload rather than using
     * buildCommand.
     */
    @Override
    public ByteBuffer resetTouch() {
        return ByteUtils.buildCommandWithPayload(
                (byte) 0xA2,
                (byte) 3,
                new byte[0]);
    }
}
