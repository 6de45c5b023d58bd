/*
 * Draws multi-touch strokes into an off-screen bitmap and copies it to a translucent surface
 * stacked above the window. Touch handling on the UI thread draws each new stroke segment into the
 * bitmap and queues the area it covers. A drawing thread with its own looper receives redraw
 * messages, merges the queued areas and copies the bitmap through a canvas locked to that area.
 * Surface callbacks start and stop that thread, while clear and drawResult repaint the whole
 * surface directly.
 */
package com.renvivex.touchservice.test.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MultiDrawingView extends SurfaceView {

    /**
     * Keyed by pointer id; an entry is set to null when its pointer lifts, so later move events
     * skip it.
     */
    private SparseArray<Stroke> strokes;
    private Paint paint;
    /**
     * Created once, at the first measure, with the measured size; strokes and result marks build
     * up in it until cleared.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private SurfaceHolder holder;
    /**
     * Set by clear and consumed by redraw only when the surface canvas can be locked, so a failed
     * lock leaves the clear pending.
     */
    private boolean needsClear;

    /**
     * Assigned on the drawing thread when its looper starts; while it is null, invalidateRect
     * drops dirty areas.
     */
    private DrawHandler drawHandler;
    private DrawingThread drawingThread;
    /**
     * The UI thread adds areas to this queue and the drawing thread drains them.
     */
    private SyncQueue<Rect> dirtyRects;

    public MultiDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        strokes = new SparseArray<>();
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        setupSurface();
        dirtyRects = new SyncQueue<>();
    }

    protected void setupSurface() {
        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override public void surfaceCreated(SurfaceHolder holder) {
                startDrawingThread();
                redraw();
            }

            @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override public void surfaceDestroyed(SurfaceHolder holder) {
                stopDrawingThread();
            }
        });
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    private void startDrawingThread() {
        // A new thread starts only when there is none or the last one has ended, so repeated
        // surface creation does not stack threads.
        if (drawingThread == null || !drawingThread.isAlive()) {
            drawingThread = new DrawingThread();
            drawingThread.start();
        }
    }

    private void stopDrawingThread() {
        if (drawingThread != null) {
            drawingThread.stopLooper();
            drawingThread = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure allocates; later size changes keep the original bitmap.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            bitmap.eraseColor(Color.WHITE);
        }
    }

    protected void redraw() {
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                if (needsClear) {
                    needsClear = false;
                    bitmap.eraseColor(Color.WHITE);
                }
                canvas.drawBitmap(bitmap, 0, 0, null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        // Starts empty, and Rect.union on an empty rect takes the other rect's bounds, so the
        // first segment's box becomes the dirty area; down events leave it empty but still queue
        // it.
        final Rect dirty = new Rect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                Stroke stroke = new Stroke(pointerId, 5f);
                stroke.startStroke(event.getX(index), event.getY(index));
                strokes.put(pointerId, stroke);
                break;

            case MotionEvent.ACTION_MOVE:
                // A move event carries every active pointer at once, so each pointer with a live
                // stroke gets a new segment.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pId = event.getPointerId(i);
                    stroke = strokes.get(pId);
                    if (stroke != null) {
                        Rect drawBox = stroke.extendStroke(event.getX(i), event.getY(i));
                        dirty.union(drawBox);
                        stroke.draw(bitmapCanvas);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                stroke = strokes.get(pointerId);
                if (stroke != null) {
                    Rect drawBox = stroke.finishStroke(event.getX(index), event.getY(index));
                    dirty.union(drawBox);
                    stroke.draw(bitmapCanvas);
                }
                // Storing null instead of removing the key makes later get calls return null for
                // this pointer.
                strokes.put(pointerId, null);
                break;

            default:
                return false;
        }
        // dirty is a new object on each event, so the queued rect does not share the stroke's
        // reused rect.
        invalidateRect(dirty);
        return true;
    }

    /**
     * Drops all strokes, so pointers still down stop drawing until they lift and press again.
     */
    public void clear() {
        needsClear = true;
        strokes.clear();
        redraw();
    }

    /**
     * Draws in red onto the bitmap, so the mark survives later redraws until clear. On a 1000 by
     * 800 canvas the tick runs from (400,350) down to (500,500) and up to (700,200), and the cross
     * spans 150 pixels each way from (500,400).
     */
    public void drawResult(boolean isSuccessful) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            paint.setColor(Color.RED);
            int x0 = canvas.getWidth() / 2;
            int y0 = canvas.getHeight() / 2;
            if (isSuccessful) {
                Path path = new Path();
                path.moveTo(x0 - 100, y0 - 50);
                path.lineTo(x0, y0 + 100);
                path.lineTo(x0 + 200, y0 - 200);
                bitmapCanvas.drawPath(path, paint);
            } else {
                bitmapCanvas.drawLine(x0 - 150, y0 - 150, x0 + 150, y0 + 150, paint);
                bitmapCanvas.drawLine(x0 + 150, y0 - 150, x0 - 150, y0 + 150, paint);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * An area equal to one already queued is not added twice, yet every call posts a redraw
     * message; each message merges whatever is queued when it runs, so a later message may find
     * the queue empty.
     */
    public void invalidateRect(Rect dirtyRect) {
        if (drawHandler != null) {
            dirtyRects.addUnique(dirtyRect);
            Message.obtain(drawHandler, DrawHandler.MSG_REDRAW).sendToTarget();
        }
    }

    private class DrawingThread extends Thread implements DrawHandler.DrawCallback {

        private Looper looper;
        private Thread thread;
        private final Rect dirtyBounds = new Rect();
        private final ArrayList<Rect> dirtyList = new ArrayList<>();

        private DrawingThread() {
            super("DrawingThread");
        }

        @Override
        public void run() {
            // drawHandler and looper are set here before the loop starts; Looper.loop blocks until
            // the looper quits.
            thread = Thread.currentThread();
            Looper.prepare();
            drawHandler = new DrawHandler();
            drawHandler.setCallback(this);
            looper = Looper.myLooper();
            Looper.loop();
        }

        @Override
        public void onRedraw() {
            dirtyList.clear();
            dirtyRects.drainTo(dirtyList);
            mergeDirty(dirtyList);
            drawRect(dirtyBounds);
        }

        private void drawRect(Rect rect) {
            // Locking with a rect limits the update to that area, so copying the whole bitmap
            // changes only the dirty region on screen.
            Canvas canvas = getHolder().lockCanvas(rect);
            if (canvas == null) {
                // If the surface cannot be locked, a copy of the rect is queued again (the next
                // merge empties dirtyBounds) and another redraw message is posted.
                invalidateRect(new Rect(rect));
            } else {
                synchronized (bitmapCanvas) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            }
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onStrokesReady(List<Stroke> strokeList) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                for (Stroke stroke : strokeList) {
                    stroke.draw(bitmapCanvas);
                }
                canvas.drawBitmap(bitmap, 0, 0, null);
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * A null entry ends the merge early; an empty list leaves dirtyBounds empty.
         */
        private void mergeDirty(List<Rect> dirtyRects) {
            dirtyBounds.setEmpty();
            int count = dirtyRects.size();
            for (int i = 0; i < count; i++) {
                Rect rect = dirtyRects.get(i);
                if (rect == null) {
                    break;
                }
                dirtyBounds.union(rect);
            }
        }

        /**
         * Quitting the looper lets run return and the thread end; after that, messages sent to
         * drawHandler are no longer handled.
         */
        private void stopLooper() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
            if (thread != null) {
                thread.interrupt();
            }
        }
    }
}
