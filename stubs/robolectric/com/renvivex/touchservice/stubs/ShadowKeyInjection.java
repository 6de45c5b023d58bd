// Stand-in for Android's input dispatch of injected events (host: the system's input manager,
// reached by Instrumentation.sendKeySync through InputManagerGlobal.injectInputEvent). Robolectric
// drops such events; this one hands each to the focused window on the main thread, the way
// Robolectric's UiAutomation delivers events. Register it with
// @Config(shadows = ShadowKeyInjection.class).
package com.renvivex.touchservice.stubs;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowKeyInjection extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        // Returns true at once whatever the mode; the system can wait until the event is handled.
        new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        return true;
    }
}
