/*
 * Drains a queue of outgoing buffers on its own thread and writes each to the USB session, pausing
 * intervalMs before every take so consecutive writes are spaced at least that far apart.
 */
package com.renvivex.touchservice.io;

import android.util.Log;

import com.renvivex.touchservice.usb2.UsbDeviceSession;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class WriteThread extends StoppableThread {

    private final BlockingQueue<ByteBuffer> queue;

    private final int intervalMs;

    public WriteThread(UsbDeviceSession channel,
                       BlockingQueue<ByteBuffer> queue,
                       int intervalMs) {

        super("WriteThread", channel);
        this.queue = queue;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        super.run();

        while (!stopRequested) {
            try {
                ByteBuffer buffer = takeBuffer();
                if (buffer != null) {
                    channel.write(buffer);
                }
            } catch (InterruptedException e) {
                Log.d("WriteThread", "write error!", e);
            }
        }
    }

    /**
     * Sleeps first, then blocks in take until a buffer is queued; an interrupt during either wait
     * surfaces as InterruptedException, and the stop flag set by interrupt then ends the loop.
     */
    private ByteBuffer takeBuffer() throws InterruptedException {
        TimeUnit.MILLISECONDS.sleep(intervalMs);
        return queue.take();
    }
}
