/*
 * Keeps every BaseProtocol packet except the enabled-state and version requests, which become
 * zero-filled 64-byte buffers at position 0 with nothing written.
 */
package com.renvivex.touchservice.usb.protocol;

import java.nio.ByteBuffer;

public class LegacyProtocol extends BaseProtocol {

    @Override
    public ByteBuffer requestEnabledState() {
        return ByteBuffer.allocate(64)
                .put(new byte[]{});
    }

    @Override
    public ByteBuffer requestVersion() {
        return ByteBuffer.allocate(64)
                .put(new byte[]{});
    }

}
