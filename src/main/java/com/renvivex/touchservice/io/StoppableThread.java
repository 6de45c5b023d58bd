package com.renvivex.touchservice.io;

import com.renvivex.touchservice.usb2.UsbDeviceSession;

public class StoppableThread extends Thread {
    protected volatile boolean stopRequested;

    protected final UsbDeviceSession channel;

    public StoppableThread(String name, UsbDeviceSession channel) {
        super(name);
        this.channel = channel;
    }

    @Override
    public void interrupt() {
        // set first, so a woken thread cannot loop once more and take the next report
        stopRequested = true;
        super.interrupt();
    }
}
