/*
 * Keeps the BaseProtocol packets and adds a version request built with ByteUtils.buildResponse
 * rather than buildCommand, using 0xA3 with sub-code 5.
 */
package com.renvivex.touchservice.usb.protocol;

import com.renvivex.touchservice.helper.ByteUtils;

import java.nio.ByteBuffer;

public class NewProtocol extends BaseProtocol {

    @Override
    public ByteBuffer requestVersion() {
        return ByteUtils.buildResponse(
                (byte) 0xA3,
                (byte) 5);
    }

}
