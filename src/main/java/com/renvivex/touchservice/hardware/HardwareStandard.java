/*
 * Plain holder of seven integer bounds with public fields and no checks, so nothing keeps a low
 * bound below its high bound; toString lists every field in declaration order.
 */
package com.renvivex.touchservice.hardware;

public class HardwareStandard {
    public int lightStart;
    public int lightEnd;
    public int adcLowBound;
    public int adcHighBound;
    public int fluctuationHighBound;
    public int agcLowBound;
    public int agcHighBound;

    @Override
    public String toString() {
        return "HardwareStandard[" +
                "lightStart=" + lightStart +
                ",lightEnd=" + lightEnd +
                ",adcLowBound=" + adcLowBound +
                ",adcHighBound=" + adcHighBound +
                ",fluctuationHighBound=" + fluctuationHighBound +
                ",agcLowBound=" + agcLowBound +
                ",agcHighBound=" + agcHighBound + "]";
    }
}
