/*
 * Polls a USB session for 64-byte input reports on its own thread and passes each successful read
 * to a data listener, pausing intervalMs after every attempt, successful or not. Stopping relies
 * on StoppableThread.interrupt setting the stop flag before interrupting, so an interrupted sleep
 * ends the loop instead of starting another read.
 */
package com.renvivex.touchservice.io;

import android.util.Log;

import com.renvivex.touchservice.usb2.UsbDeviceSession;
import com.renvivex.touchservice.usb2.UsbIoScheduler;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class ReadThread extends StoppableThread {

    private final UsbIoScheduler.DataListener callback;

    private final int intervalMs;

    private ByteBuffer buffer;

    public ReadThread(UsbDeviceSession channel,
                      UsbIoScheduler.DataListener callback, int intervalMs) {
        super("ReadThread", channel);
        this.callback = callback;
        this.intervalMs = intervalMs;
        buffer = ByteBuffer.allocate(64);
    }

    @Override
    public void run() {
        super.run();
        while (!stopRequested) {
            try {
                // A result of zero or less counts as a timeout, and the same buffer is reused for
                // the next try; with a null callback a successful read is simply dropped.
                if (channel.readInto(buffer) > 0) {
                    if(callback!=null) {
                        callback.onData(buffer);
                    }
                    // listeners may hand the report on to another thread, so each read gets its own
                    buffer = ByteBuffer.allocate(64);
                } else {
                    Log.e("ReadThread", "ReadThread read timeout");
                }
                TimeUnit.MILLISECONDS.sleep(intervalMs);
            } catch (InterruptedException e) {
                Log.d("ReadThread", "read error!", e);
            }
        }
    }
}
