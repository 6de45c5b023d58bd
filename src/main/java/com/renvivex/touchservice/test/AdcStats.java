/*
 * Accumulates the lowest and highest ADC reading for each sample key across any number of
 * addSamples calls, then judges each key against a shared lower bound, upper bound and allowed
 * spread. isWithinRange gives the verdict, while describe and toString format the same per-key
 * bounds for display, with describe marking failing keys. The limits from setRange and
 * setFluctuation are read at check time, so they can be set before or after samples arrive. An
 * object with no samples passes.
 */
package com.renvivex.touchservice.test;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class AdcStats {
    private SparseArray<Bounds> samples = new SparseArray<Bounds>();
    private int lowerBound;
    private int upperBound;
    public int channelIndex;
    private int fluctuation;
    private int secondaryLow;
    private int secondaryHigh;

    public void setRange(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public void setSecondaryRange(int secondaryLow, int secondaryHigh) {
        this.secondaryLow = secondaryLow;
        this.secondaryHigh = secondaryHigh;
    }

    public void setFluctuation(int fluctuation) {
        this.fluctuation = fluctuation;
    }

    public void addSamples(SparseIntArray array) {
        int count = array.size();
        for (int i = 0; i < count; i++) {
            int key = array.keyAt(i);
            int value = array.get(key);
            Bounds bounds = samples.get(key);
            if (bounds == null) {
                // A fresh Bounds starts at MAX_VALUE and MIN_VALUE, so the first value for a key
                // sets both its min and its max.
                bounds = new Bounds();
                samples.put(key, bounds);
            }
            if (value > bounds.maxValue) {
                bounds.maxValue = value;
            }
            if (value < bounds.minValue) {
                bounds.minValue = value;
            }
        }
    }

    public boolean isWithinRange() {
        boolean result = true;
        for (int i = 0, size = samples.size(); i < size; i++) {
            int key = samples.keyAt(i);
            Bounds bounds = samples.get(key);
            // For example, with lower 50, upper 200 and fluctuation 10, a key with min 60 and max
            // 75 fails on its spread of 15, even though both ends are in range.
            if (bounds.minValue < lowerBound || bounds.maxValue > upperBound || bounds.maxValue - bounds.minValue > fluctuation) {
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
            Bounds bounds = samples.get(key);
            boolean difference = bounds.minValue < lowerBound || bounds.maxValue > upperBound || bounds.maxValue - bounds.minValue > fluctuation;
            // j rises with every entry, so the header is written once, before the first key. With
            // no samples the result is an empty string.
            if (j == 0) {
                // channelIndex 5 prints as "T2-1".
                buf.append("ADC(T").append(channelIndex / 2).append("-").append(channelIndex % 2).append("):");
                buf.append("标准(下界:").append(lowerBound).append(",上界:").append(upperBound).append(",波动值:").append(fluctuation).append(")");
            }
            // Four keys go on each line. "*" flags a failing key, and the key, min, max and spread
            // are zero-padded to three digits.
            buf.append(j % 4 == 0 ? "\n" : " | ").append(difference ? "*" : " ").append(String.format("%03d", key)).append(" = ")
                    .append(String.format("%03d", bounds.minValue)).append(",").append(String.format("%03d", bounds.maxValue)).append(",")
                    .append(String.format("%03d", (bounds.maxValue - bounds.minValue)));
            j++;
        }
        if (buf.length() > 0) buf.append("\n");
        return buf.toString();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("ADC(T").append(channelIndex / 2).append("-").append(channelIndex % 2).append("):\n");
        for (int i = 0, size = samples.size(); i < size; i++) {
            int key = samples.keyAt(i);
            Bounds bounds = samples.get(key);
            buf.append(key).append("=").append(bounds).append(",");
            // Breaks after entries 0, 5, 10 and so on, so the first line holds one entry and later
            // lines hold five.
            if (i % 5 == 0) {
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    class Bounds {
        private int minValue = Integer.MAX_VALUE;
        private int maxValue = Integer.MIN_VALUE;

        @Override
        public String toString() {
            return "[" + minValue + "," + maxValue + "]";
        }
    }
}
