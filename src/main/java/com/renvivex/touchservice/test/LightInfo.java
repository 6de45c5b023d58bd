/*
 * Decodes a touch frame's geometry header from fixed absolute offsets of a ByteBuffer. It then
 * derives the signal count that SignalAnalyzer uses to size its sample array.
 */
package com.renvivex.touchservice.test;

import java.nio.ByteBuffer;

public class LightInfo {
    public String touchName;
    public int touchSize;
    public int modelNumber;
    public int modelA;
    public int modelB;
    public int offsetX;
    public int offsetY;
    public int lightCountA;
    public int lightCountB;
    public int signalNumber;

    public void parse(ByteBuffer buf) {
        // Absolute gets leave the buffer position untouched. Bytes are signed, so any header byte
        // above 127 reads as negative.
        touchName = new String(new byte[] { buf.get(0x4), buf.get(0x5) });
        touchSize = buf.get(0x6);
        // Digits arrive as ASCII characters, so '4' becomes 4.
        modelNumber = buf.get(0x8) - '0';
        modelA = buf.get(0x9) - '0';
        modelB = buf.get(0xA) - '0';
        // 偏移量
        offsetX = buf.get(0xB);
        offsetY = buf.get(0xC);
        // AB型点个数
        for (int i = 0; i < modelA; i++)
            lightCountA += buf.get(0xD + i);
        for (int i = 0; i < modelB; i++)
            lightCountB += buf.get(0xD + modelA + i);
        // 信号线个数
        signalNumber = (lightCountA + lightCountB) * 3 + (offsetX + offsetY) * 2;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("============FCT LightInfo============\n");
        buf.append("touch name:").append(touchName).append("\n");
        buf.append("touch size:").append(touchSize).append("\n");
        buf.append("model number:").append(modelNumber).append("=");
        buf.append(modelA).append("+").append(modelB).append("\n");
        buf.append("offset:").append(offsetX).append(",").append(offsetY).append("\n");
        buf.append("light number:").append(lightCountA).append(",").append(lightCountB).append("\n");
        buf.append("signal number:").append(signalNumber).append("\n");
        buf.append("============END============");
        return buf.toString();
    }
}
