/*
 * Builds packets where the request comes from ByteUtils.buildResponse and ignores the packet
 * count, each data packet is the raw content with no offset header, and end and reset return null,
 * which callers must allow for.
 */
package com.renvivex.touchservice.usb.command;

import com.renvivex.touchservice.helper.ByteUtils;

import java.nio.ByteBuffer;

public class StandardCommand implements Command {

    @Override
    public ByteBuffer requestCommand(int packetCount) {
        return ByteUtils.buildResponse((byte) 3, (byte) 0);
    }

    /**
     * Content beyond 64 bytes overflows the buffer; the offset is not written.
     */
    @Override
    public ByteBuffer dataCommand(int offset, byte[] content) {
        return ByteBuffer.allocate(64)
                .put(content);
    }

    @Override
    public ByteBuffer endCommand(int crc) {
        return null;
    }

    @Override
    public ByteBuffer resetCommand() {
        return null;
    }
}
