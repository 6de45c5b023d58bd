/*
 * Runs the I/O for one USB device. The constructor opens a UsbDeviceSession, and start launches a
 * writer that drains dataQueue and a reader that hands packets to the DataListener. Commands go
 * either through enqueueWrite to the writer thread or through transfer, which writes and reads on
 * the caller's thread. close stops both threads before releasing the session, and the lock keeps
 * start and stopThreads from swapping the thread fields at the same time.
 */
package com.renvivex.touchservice.usb2;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.renvivex.touchservice.io.ReadThread;
import com.renvivex.touchservice.io.WriteThread;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * USB IO Scheduler
 * <ul>
 * <li>{@link UsbDeviceSession}: handle the read/write event</li>
 * <li>Thread: read/write thread</li>
 * <li>BlockQueue: the background data queue</li>
 * </ul>
 */

public class UsbIoScheduler {

    private final Object lock = new Object();
    private UsbDeviceSession usbSession;
    /**
     * Unbounded queue kept across restarts: each start hands the same queue to the new
     * WriteThread, so pending commands survive a restart.
     */
    private BlockingQueue<ByteBuffer> dataQueue = new LinkedBlockingDeque<>();
    private Thread readThread;
    private Thread writeThread;
    private UsbIoScheduler.DataListener listener;

    public UsbIoScheduler(UsbDevice device, UsbIoScheduler.DataListener listener) {
        this.listener = listener;
        openDevice(device);
    }

    public void openDevice(UsbDevice device) {
        usbSession = new UsbDeviceSession(device);
        usbSession.open();
    }

    public void close() {
        stopThreads();
        // Threads are stopped first so neither uses the connection after release clears it.
        usbSession.release();
    }

    public boolean isOpen() {
        return usbSession.isConnected();
    }

    /**
     * Does nothing unless the session is connected. Threads of an earlier start are stopped first.
     * WriteThread receives dataQueue, ReadThread receives the listener, and both get 50.
     */
    public void start() {
        if (usbSession.isConnected()) {
            synchronized (lock) {
                // stopThreads takes the same lock again; Java monitors are reentrant, so this does
                // not deadlock.
                stopThreads();
                writeThread = new WriteThread(usbSession, dataQueue, 50);
                readThread = new ReadThread(usbSession, listener, 50);
                writeThread.start();
                readThread.start();
                Log.d("IOScheduler", "start rw thread");
            }
        }
    }

    /**
     * Returns once both threads have ended, so no transfer still uses the session.
     */
    public void stopThreads() {
        synchronized (lock) {
            if (writeThread != null) {
                writeThread.interrupt();
                awaitEnd(writeThread);
                writeThread = null;
            }

            if (readThread != null) {
                readThread.interrupt();
                awaitEnd(readThread);
                readThread = null;
            }
            Log.d("IOScheduler", "stop rw thread");
        }
    }

    private static void awaitEnd(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the caller's interrupt status instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    public ByteBuffer transfer(ByteBuffer command) {
        ByteBuffer data = null;
        if (isOpen() && command != null) {
            // The result is what read returns after the write, or null when the session is closed
            // or the command is null.
            usbSession.writeDefault(command);
            data = usbSession.read();
        }
        return data;
    }

    public void enqueueWrite(ByteBuffer command) {
        if (isOpen() && command != null) {
            try {
                // put on this unbounded queue returns at once; commands sent while the session is
                // closed are dropped without notice.
                dataQueue.put(command);
            } catch (InterruptedException e) {
                Log.e("IOScheduler", "put data error!", e);
            }
        }
    }

    public interface DataListener {
        void onData(ByteBuffer data);
    }
}
