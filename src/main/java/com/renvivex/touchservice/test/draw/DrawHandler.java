/*
 * Runs on the drawing thread's looper and turns messages into calls on a DrawCallback: a redraw
 * message asks for a repaint, and a flush message hands all queued strokes over in one batch.
 */
package com.renvivex.touchservice.test.draw;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class DrawHandler extends Handler {
    private SyncQueue<Stroke> queue;
    private ArrayList<Stroke> pending;
    private DrawCallback callback;
    public static final int MSG_REDRAW = 1;
    private static final int MSG_FLUSH_QUEUE = 2;

    public interface DrawCallback {
        void onRedraw();
        void onStrokesReady(List<Stroke> strokes);
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * created after Looper.prepare on the thread that handles the messages.
     */
    public DrawHandler() {
        pending = new ArrayList<>();
        queue = new SyncQueue<>();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REDRAW:
                callback.onRedraw();
                break;
            case MSG_FLUSH_QUEUE:
                flushQueue();
                break;
        }
    }

    private void flushQueue() {
        queue.drainTo(pending);
        // The list is cleared right after the callback, so the callback must not keep a reference
        // to it.
        if (!pending.isEmpty()) {
            callback.onStrokesReady(pending);
            pending.clear();
        }
    }

    void setCallback(DrawCallback callback) {
        this.callback = callback;
    }
}
