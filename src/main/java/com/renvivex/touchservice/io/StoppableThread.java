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
        super.interrupt();
        stopRequested = true;
    }
}
