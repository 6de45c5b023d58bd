package com.renvivex.touchservice.usb.command;

import java.nio.ByteBuffer;

public interface Command {

    ByteBuffer requestCommand(int mDevicePid);

    ByteBuffer dataCommand(int offset, byte[] content);

    ByteBuffer endCommand(int crc);

    ByteBuffer resetCommand();
}
