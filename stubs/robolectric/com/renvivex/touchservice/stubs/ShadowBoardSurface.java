// Stand-in for the screen's compositor (host: the surface behind a SurfaceView). Robolectric's
// SurfaceView holder never reports its surface and hands out no canvas; this one reports the
// surface created and changed in the window's first traversal after the view is measured and laid
// out (as the host does), and destroyed when it is detached. Its canvases draw into one
// screen-sized bitmap, what the screen shows, which keeps what was posted; one canvas is out at a
// time, as with a real surface. Register it with @Config(shadows = ShadowBoardSurface.class).
package com.renvivex.touchservice.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class ShadowBoardSurface extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private final ReentrantLock lock = new ReentrantLock();
    // the screen's pixels; null while there is no surface
    private volatile Bitmap screen;

    /** What the screen shows. */
    public Bitmap getScreen() {
        return screen;
    }

    // the surface comes just before the first draw, once the view has a size
    private final ViewTreeObserver.OnPreDrawListener firstFrame = () -> {
        // Only the first frame creates the surface; later resizes or hiding the view send no
        // callbacks here, unlike SurfaceView.
        if (screen == null && view.getWidth() > 0 && view.getHeight() > 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            // Sized to the display, not the view; a real SurfaceView surface matches the view
            // unless setFixedSize is used.
            screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, holder.getRequestedFormat(), screen.getWidth(), screen.getHeight());
            }
        }
        return true;
    };

    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnPreDrawListener(firstFrame);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnPreDrawListener(firstFrame);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        screen = null;
        reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class Holder extends FakeSurfaceHolder {

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        /** A canvas over the screen, clipped to dirty; null when there is no surface. */
        @Override
        public Canvas lockCanvas(Rect dirty) {
            lock.lock();
            Bitmap bitmap = screen;
            if (bitmap == null) {
                lock.unlock();
                return null;
            }
            // Drawing reaches the screen bitmap at once, before unlockCanvasAndPost, which ignores
            // its canvas here.
            Canvas canvas = new Canvas(bitmap);
            if (dirty != null) {
                // dirty is never widened here, though the platform may expand it.
                canvas.clipRect(dirty);
            }
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
