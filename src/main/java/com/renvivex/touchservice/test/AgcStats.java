/*
 * Records one AGC value per sample key and checks every value against a lower and an upper bound.
 * Unlike AdcStats, it keeps no min/max history: a later addSamples call simply overwrites the
 * value stored for a key. describe marks out-of-range keys with "*" and toString lists the raw
 * values. An empty set passes isWithinRange and describes as an empty string.
 */
package com.renvivex.touchservice.test;

import android.util.SparseIntArray;

public class AgcStats {
    private SparseIntArray samples = new SparseIntArray();
    private int lowerBound;
    private int upperBound;
    private int channelIndex;

    public void setRange(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void addSamples(SparseIntArray array) {
        int count = array.size();
        for (int i = 0; i < count; i++) {
            int key = array.keyAt(i);
            int value = array.get(key);
            samples.put(key, value);
        }
    }

    public boolean isWithinRange() {
        boolean result = true;
        for (int i = 0, size = samples.size(); i < size; i++) {
            int key = samples.keyAt(i);
            int value = samples.get(key);
            // Both bounds are inclusive: with a range of 30 to 90, the values 30 and 90 pass,
            // while 29 and 91 fail.
            if (value < lowerBound || value > upperBound) {
                result = false;
                break;
            }
        }
        return result;
    }

    public String describe() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0, j = 0, size = samples.size(); i < size; i++) {
            int key = samples.keyAt(i);
            int value = samples.get(key);
            boolean difference = value < lowerBound || value > upperBound;
            if (j == 0) {
                // The title subtracts 6 from half the channel index, so channelIndex 13 prints as
                // "T0-1" and 12 as "T0-0".
                buf.append("AGC(T").append(channelIndex / 2 - 6).append("-").append(channelIndex % 2).append("):");
                buf.append("标准(下界:").append(lowerBound).append(",上界:").append(upperBound).append(")");
            }
            // Four entries go on each line, each zero-padded to three digits.
            buf.append(j % 4 == 0 ? "\n" : " | ").append(difference ? "*" : " ").append(String.format("%03d", key))
                    .append(" = ").append(String.format("%03d", value));
            j++;
        }
        if (buf.length() > 0) buf.append("\n");
        return buf.toString();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("AGC(T").append(channelIndex / 2 - 6).append("-").append(channelIndex % 2).append("):\n");
        for (int i = 0, size = samples.size(); i < size; i++) {
            int key = samples.keyAt(i);
            int value = samples.get(key);
            buf.append(key).append("=").append(value).append(",");
            if (i % 5 == 0) {
                buf.append("\n");
            }
        }
        return buf.toString();
    }
}
