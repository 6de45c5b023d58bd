/*
 * Builds the packets of a transfer: a request carrying a packet count, data packets at an offset,
 * an end packet carrying a CRC, and a reset.
 */
package com.renvivex.touchservice.usb.command;

import java.nio.ByteBuffer;

public interface Command {

    ByteBuffer requestCommand(int packetCount);

    ByteBuffer dataCommand(int offset, byte[] content);

    ByteBuffer endCommand(int crc);

    ByteBuffer resetCommand();
}
