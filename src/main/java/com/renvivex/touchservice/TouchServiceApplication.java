/*
 * Keeps the application object in a static field during onCreate, so code with no Context of its
 * own, such as UsbHelper, can reach one.
 */
package com.renvivex.touchservice;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class TouchServiceApplication extends Application {
  @SuppressLint("StaticFieldLeak")
  private static Context instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  public static Context getInstance() {
    return instance;
  }
}
