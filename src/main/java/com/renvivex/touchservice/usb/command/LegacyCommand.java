/*
 * Builds fixed 64-byte packets with ASCII tags and little-endian numbers; buffers are zero-filled
 * by allocate and returned unflipped, positioned just after the written bytes.
 */
package com.renvivex.touchservice.usb.command;

import android.util.Log;

import java.nio.ByteBuffer;

public class LegacyCommand implements Command {

    /**
     * A count of 300 (0x012C) is sent as bytes 0x2C, 0x01 after the four tag bytes; only the low
     * 16 bits are kept.
     */
    @Override
    public ByteBuffer requestCommand(int packetCount) {
        return ByteBuffer.allocate(64)
                .put("REQ.".getBytes())
                .put((byte) packetCount)
                .put((byte) (packetCount >> 8));
    }

    /**
     * Content longer than 61 bytes overflows the buffer, and its length is stored in a single
     * byte.
     */
    @Override
    public ByteBuffer dataCommand(int offset, byte[] content) {
        return ByteBuffer.allocate(64)
                .put((byte) offset)
                .put((byte) (offset >> 8))
                .put((byte) content.length)
                .put(content);
    }

    /**
     * All four CRC bytes go low byte first, so 0x12345678 becomes 78 56 34 12.
     */
    @Override
    public ByteBuffer endCommand(int crc) {
        Log.e("", String.valueOf(crc));
        return ByteBuffer.allocate(64)
                .put("END.".getBytes())
                .put((byte) crc)
                .put((byte) (crc >> 8))
                .put((byte) (crc >> 16))
                .put((byte) (crc >> 24));
    }

    @Override
    public ByteBuffer resetCommand() {
        return ByteBuffer.allocate(64)
                .put("RESET..".getBytes());
    }
}
