package com.renvivex.touchservice.hardware;

public class HardwareStandard {
    public int lightStart;
    public int lightEnd;
    public int lightEndLow;
    public int adcHighBound;
    public int fluctuationHighBound;
    public int fluctuationHighBoundLow;
    public int agcHighBound;

    @Override
    public String toString() {
        return "HardwareStandard[" +
                "lightStart=" + lightStart +
                ",lightEnd=" + lightEnd +
                ",lightEndLow=" + lightEndLow +
                ",adcHighBound=" + adcHighBound +
                ",fluctuationHighBound=" + fluctuationHighBound +
                ",fluctuationHighBoundLow=" + fluctuationHighBoundLow +
                ",agcHighBound=" + agcHighBound + "]";
    }
}
