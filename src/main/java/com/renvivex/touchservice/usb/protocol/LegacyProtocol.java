package com.renvivex.touchservice.usb.protocol;

import java.nio.ByteBuffer;

public class LegacyProtocol extends BaseProtocol {

    @Override
    public ByteBuffer requestInfo() {
        return ByteBuffer.allocate(64)
                .put(new byte[]{});
    }

    @Override
    public ByteBuffer requestConfig() {
        return ByteBuffer.allocate(64)
                .put(new byte[]{});
    }

}
