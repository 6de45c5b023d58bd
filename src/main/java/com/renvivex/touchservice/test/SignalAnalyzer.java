/*
 * Checks a full scan of touch-frame signals against per-segment hardware limits. The constructor
 * sizes one slot per signal from LightInfo.signalNumber, and feedData folds raw bytes into each
 * slot's min and max, cycling through the slots frame after frame. setStandards must be called
 * before check, because it stores the limits and builds the segment boundaries that check and
 * formatError use. check expects every slot to have been fed at least once and the standards to
 * cover all six segments. It appends failures to an error log that getReport returns and that
 * grows with every check call.
 */
package com.renvivex.touchservice.test;

import android.annotation.SuppressLint;
import android.util.Log;

import com.renvivex.touchservice.hardware.HardwareStandard;

public class SignalAnalyzer {
    private LightInfo info;
    private SampleRange[] samples;
    private int sampleCount;
    private int sampleIndex;
    private HardwareStandard[] standards;
    private StringBuilder errorLog = new StringBuilder();
    private int errorCount;
    private int[] boundaries;

    public SignalAnalyzer(LightInfo info) {
        this.info = info;
        this.sampleCount = info.signalNumber;
        this.samples = new SampleRange[sampleCount];
    }

    public void feedData(byte[] array) {
        Log.e("touchtest", "feed data length:" + array.length);
        for (byte b : array) {
            // Bytes are read as unsigned values, 0 to 255.
            int value = b & 0xFF;
            SampleRange range = this.samples[sampleIndex];
            if (range == null) {
                range = new SampleRange();
                samples[sampleIndex] = range;
            }
            if (value > range.maxValue) {
                range.maxValue = value;
            }
            if (value < range.minValue) {
                range.minValue = value;
            }
            sampleIndex++;
            // Once all slots are filled, the index resets and the rest of that array is dropped,
            // so the next frame starts at slot 0. Shorter arrays continue where the last call
            // stopped.
            if (sampleIndex >= sampleCount) {
                sampleIndex = 0;
                break;
            }
        }
    }

    public void setStandards(HardwareStandard[] standards) {
        this.standards = standards;
        // segment lengths, one per entry of the check result
        int[] lengths = { info.lightCountB, info.lightCountB + info.offsetY, info.lightCountB + info.offsetY,
                info.lightCountA, info.lightCountA + info.offsetX, info.lightCountA + info.offsetX };
        boundaries = new int[lengths.length + 1];
        boundaries[0] = 0;
        // With A=10, B=20, offsetX=2 and offsetY=3, the boundaries are 0, 20, 43, 66, 76, 88 and
        // 100.
        for (int i = 1; i < boundaries.length; i++) {
            boundaries[i] = boundaries[i - 1] + lengths[i - 1];
        }
    }

    public boolean[] check() {
        // Entry k covers segment k. It starts true and is cleared by any failing signal in that
        // segment.
        boolean[] result = new boolean[6];
        for (int i = 0; i < result.length; i++) {
            result[i] = true;
        }
        for (int i = 0; i < samples.length; i++) {
            int index = findSegment(i);
            HardwareStandard standard = standards[index];
            // To pass, a signal needs min ≥ adcLowBound, max ≤ adcHighBound and a spread ≤
            // fluctuationHighBound.
            if (samples[i].minValue < standard.adcLowBound || samples[i].maxValue > standard.adcHighBound
                    || samples[i].maxValue - samples[i].minValue > standard.fluctuationHighBound) {
                errorLog.append(formatError(samples[i], i, index));
                errorCount++;
                // The log holds three failures per line, separated by "  |  ".
                if (errorCount % 3 == 0) {
                    errorLog.append("\n");
                } else {
                    errorLog.append("  |  ");
                }
                result[index] = false;
            }
        }
        return result;
    }

    public String getReport() {
        StringBuilder buf = new StringBuilder();
        buf.append("Standard:\n");
        for (HardwareStandard standard : standards) {
            buf.append("low:").append(standard.adcLowBound).append(" ,high:");
            buf.append(standard.adcHighBound).append(" ,fluctuation:");
            buf.append(standard.fluctuationHighBound).append("\n");
        }
        buf.append("\n").append("Error Signal:\n");
        buf.append(errorLog.toString());
        return buf.toString();
    }

    private String formatError(SampleRange sample, int sampleIndex, int segment) {
        // Segments 0-2 use the B count and offsetY, and segments 3-5 use the A count and offsetX.
        // segmentIndex is the position within that group.
        int modelIndex = segment / 3;
        int segmentIndex = segment % 3;
        int numberStart = boundaries[segment];
        int sampleNumber = sampleIndex - numberStart;
        int offset = modelIndex == 0 ? info.offsetY : info.offsetX;
        int lightCount = modelIndex == 0 ? info.lightCountB : info.lightCountA;
        int i = 0;
        int j = 0;
        if (segmentIndex == 1 || segmentIndex == 2) {
            // For segment 1 with B=20 and offsetY=3, sample 1 gives 0->1, sample 10 gives 7->10
            // and sample 21 gives 18->20 before the swap below. They therefore print as
            // T0-1(001->000), (010->007) and (020->018), while segment 2 keeps the unswapped
            // order.
            if (sampleNumber < offset) { // offset sample
                i = 0;
                j = sampleNumber;
            } else if (sampleNumber > lightCount - 1) {
                i = sampleNumber - offset;
                j = lightCount;
            } else {
                i = sampleNumber - offset;
                j = sampleNumber;
            }
            if (segmentIndex != 2) {
                int temp = i;
                i = j;
                j = temp;
            }
        } else if (segmentIndex == 0) {
            i = j = sampleNumber;
        } else {
            i = j = 0;
        }
        return "T" + modelIndex + "-" + segmentIndex + "(" + String.format("%03d", i) + "->" + String.format("%03d", j) + "):"
                + sample;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < samples.length; i++) {
            SampleRange sample = samples[i];
            buf.append(i).append(":").append(sample).append(",");
            // Line breaks come after entries 0, 5, 10 and so on.
            if (i % 5 == 0) {
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    private int findSegment(int index) {
        for (int i = 1; i < boundaries.length; i++) {
            if (index >= boundaries[i - 1] && index < boundaries[i]) {
                return i - 1;
            }
        }
        // An index past the last boundary falls back to segment 0.
        return 0;
    }

    private static class SampleRange {
        private int minValue = Integer.MAX_VALUE;
        private int maxValue = Integer.MIN_VALUE;

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return "[" + String.format("%03d", minValue) + "," + String.format("%03d", maxValue) + "]";
        }
    }
}
