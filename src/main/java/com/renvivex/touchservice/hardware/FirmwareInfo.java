/*
 * Plain holder of firmware identification values; toString prints prefix, PID, version, checksum
 * and suffix as hex through ByteUtils.intToHex, with the prefix unlabelled and the timestamp left
 * out.
 */
package com.renvivex.touchservice.hardware;

import com.renvivex.touchservice.helper.ByteUtils;

public class FirmwareInfo {
    public int prefix;
    public int suffix;
    public int pid;
    public int version;
    public int checkSum;
    public long timestamp;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("" + ByteUtils.intToHex(prefix));
        builder.append(",PID=" + ByteUtils.intToHex(pid));
        builder.append(",Version=" + ByteUtils.intToHex(version));
        builder.append(",CheckSum=" + ByteUtils.intToHex(checkSum));
        builder.append(",Suffix=" + ByteUtils.intToHex(suffix));
        builder.append("]");
        return builder.toString();
    }
}
