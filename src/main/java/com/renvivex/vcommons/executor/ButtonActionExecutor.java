/*
 * Turns panel button presses into system actions: it sends broadcasts, starts an app, activity or
 * mark service, or injects a HOME key press. Most actions first pass through the static debounce
 * isTooFastExecuted, which stores its timestamp in the static lastClickTime shared by every
 * instance, so a press of one action can block a different action. The zoom methods and backToHome
 * skip the debounce. openOrExitNote screens out blocked top activities, then debounces, then picks
 * a per-device branch that either launches a note activity or goes home when that activity is
 * already on top.
 */
package com.renvivex.vcommons.executor;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.renvivex.vcommons.config.AppLists;
import com.renvivex.vcommons.data.DeviceFlags;
import com.renvivex.vcommons.device.DeviceInfo;
import com.renvivex.vcommons.util.ActivityUtils;
import com.renvivex.vcommons.util.ChipUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ButtonActionExecutor {
	
	/**
	 * Milliseconds given to isTooFastExecuted; page turns use this shorter window, so they can
	 * repeat faster than the actions using TIME_EXECUTE_DELAYED.
	 */
	public static final int TIME_PAGE_CHANGED_DLEAYED = 400;//翻页延时时间
	public static final int TIME_EXECUTE_DELAYED = 800; //执行延时时间

	private Context mContext;
	/**
	 * Timestamp of the last accepted press, shared across all instances and actions: pageUp at 0
	 * ms stores 0, and startOrExitFreezeScreen at 500 ms is then refused because 500 < 800.
	 */
	private static long lastClickTime = 0;
	public ButtonActionExecutor(Context context) {
		mContext = context;
	}
	
	/**
	 * 打开或者退出批注
	 */
	public void startOrExitEasiMark() {
		// The checks short-circuit left to right, so the debounce runs only when the note app is
		// not running, and it records the press even if the following pallet check then stops the
		// action.
		if (!ActivityUtils.isEasiNoteRunning(mContext) && !isTooFastExecuted(TIME_EXECUTE_DELAYED) && !ActivityUtils.isEasiPalletRunning(mContext)) {
			// When already in mark mode only the close broadcast is sent, and only if the device
			// flag allows it; otherwise mark mode is started by a chip-specific route.
			if(ActivityUtils.isFlagBitTwoSet(mContext)){//当前在批注界面的情况直接发广播关闭
				if(DeviceFlags.isCloseMarkEnabled())
					ActivityUtils.sendMarkCloseBroadcast(mContext);
			}else{
				if (ChipUtils.isRk3288()) {
					// On this chip the start broadcast is sent only when one of these two packages
					// is enabled; if neither is enabled the press does nothing.
					if (ActivityUtils.isAppEnabled(mContext, "com.renvivex.systemdock") || ActivityUtils.isAppEnabled(mContext, "com.renvivex.systemtoolbar")) {
						Intent intent =new Intent("com.cvte.action.set.status.to.mark");
						mContext.sendBroadcast(intent);
					}
				} else {
					Intent nIntent = new Intent();
					nIntent.putExtra("KEY_MARK_START_TYPE", 6);
					ActivityUtils.startMarkService(mContext,nIntent);
				}
			}
		}
	}
	
	/**
	 * 上一页
	 */
	public void pageUp() {
		if (!isTooFastExecuted(TIME_PAGE_CHANGED_DLEAYED)) {
			Intent intent = new Intent("com.cvte.renvivex.action.key_click");
			intent.putExtra("key_code", KeyEvent.KEYCODE_PAGE_UP);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 下一页
	 */
	public void pageDown() {
		if (!isTooFastExecuted(TIME_PAGE_CHANGED_DLEAYED)) {
			Intent intent = new Intent("com.cvte.renvivex.action.key_click");
			intent.putExtra("key_code", KeyEvent.KEYCODE_PAGE_DOWN);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 放大
	 */
	public void zoomIn() {
		Intent intent = new Intent("com.cvte.broadcast.freeze_screen.ZOOM_IN");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 缩小
	 */
	public void zoomOut() {
		Intent intent = new Intent("com.cvte.broadcast.freeze_screen.ZOOM_OUT");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 打开或退出笔记
	 */
	public void openOrExitNote() {
		// A new mutable list is built on each call because the list from Arrays.asList is
		// fixed-size, and add on it would throw.
		ArrayList<String> prohibitedViewList = new ArrayList<String>(Arrays.asList(AppLists.activityNames));
		prohibitedViewList.add("com.renvivex.systemguide.ui.activity.MainActivity");
		// This check comes before the debounce, so presses on blocked screens do not use up the
		// time window.
		if (prohibitedViewList.contains(ActivityUtils.getTopActivityName(mContext))){
			return ;
		}
		if (isTooFastExecuted(TIME_EXECUTE_DELAYED)) {
			return ;
		}
		
		// Device checks run in this order and the first match wins; unmatched devices use the
		// generic toggle.
		if (DeviceInfo.isBenq()) {
			execStartNoteForBenq();
		} else if (DeviceInfo.isViewSonic()) {
			execStartNoteForViewsonic();
		} else if (DeviceInfo.isI3Series()) {
			execStartNoteForI3();
		} else {
			execStartNoteForAll();
		}
	}
	
	/**
	 * 其他设备进入和退出笔记
	 */
	private void execStartNoteForAll() {
		if (!ActivityUtils.isEasiNoteRunning(mContext)) {
			ActivityUtils.startEasiNote(mContext);
		} else {
			backToHome();
		}	
	}

	/**
	 * I3进入和退出笔记
	 */
	private void execStartNoteForI3() {
		if (!ActivityUtils.isTopActivity(mContext, "be.appwise.i3notes.activities.BoardActivity")) {
			callI3Note(mContext);	
		} else {
			backToHome();
		}
	}

	/**
	 * Viewsonic进入和退出笔记
	 */
	private void execStartNoteForViewsonic() {
		// The note counts as open if either known activity is on top; callViewSonicNote then picks
		// which package to launch.
		if (!ActivityUtils.isTopActivity(mContext, "com.viewsonic.droid.MainActivity") &&
				!ActivityUtils.isTopActivity(mContext, "com.eshare.paint.activity.PaintActivity")) {
			callViewSonicNote(mContext);	
		} else {
			backToHome();
		}
	}

	/**
	 * BenQ进入和退出笔记
	 */
	private void execStartNoteForBenq() {
		if (!ActivityUtils.isTopActivity(mContext, "com.benq.ifp.ezwrite4.MainScreenActivity") 
				&& !ActivityUtils.isTopActivity(mContext, "com.benq.ifp.ezwrite3.EZWriteActivity")) {
			callBenqNote(mContext);	
		} else {
			backToHome();
		}
	}
	
	/**
	 * 启动或退出冻结
	 */
	public void startOrExitFreezeScreen() {
		if (!isTooFastExecuted(TIME_EXECUTE_DELAYED)) {
			Intent intent = new Intent("com.cvte.android.intent.action.ONEKEY_FREEZE_SCREEN");
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 启动或退出黑屏
	 */
	public void startOrExitBlackScreen() {
		if (!isTooFastExecuted(TIME_EXECUTE_DELAYED)) {
			Intent intent = new Intent("com.cvte.renvivex.action.key_click");
			intent.putExtra("key_code", 4301);
			mContext.sendBroadcast(intent);
		}
	}

	public void backToHome(){
		simulateKeystroke(KeyEvent.KEYCODE_HOME);
	}

	/**
	 * 在指定毫秒时间内不能进行第二次操作
	 */
	private static synchronized boolean isTooFastExecuted(long delayMills) {
		boolean isTooFastExceuted = false;
		long currentTime = System.currentTimeMillis();
		// If the clock has moved backwards, resetting to 0 makes the gap equal to currentTime, so
		// the next press is accepted instead of being blocked until the clock catches up.
		if (currentTime - lastClickTime < 0) {
			// 时间矫正
			lastClickTime = 0;
		}
		// Refused presses leave lastClickTime unchanged, so the window is not extended: with a 400
		// ms delay and a stamp at 1000, a press at 1300 is refused and one at 1450 is accepted and
		// stored.
		if (currentTime - lastClickTime < delayMills) {
			isTooFastExceuted = true;
		} else {
			lastClickTime = currentTime;
		}
		return isTooFastExceuted;
	}

	/**
	 * 模拟按键事件
	 */
	public static void simulateKeystroke(final int keyCode) {
		// Instrumentation's synchronous key injection blocks until the event is handled and
		// refuses to run on the main thread, so it runs on a new thread; failures are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					Log.e("ButtonActionExecutor", "simulateKey fail", e);
				}
			}
		}).start();
	}
	
	private static void callViewSonicNote (Context context) {
		// The first package is launched when it is enabled; otherwise the second one is launched
		// without any check.
		if (ActivityUtils.isAppEnabled(context, "com.viewsonic.droid")) {
			ActivityUtils.startActivityByName(context, "com.viewsonic.droid", "com.viewsonic.droid.MainActivity");
		} else {
			ActivityUtils.startActivityByName(context, "com.eshare.paint", "com.eshare.paint.activity.PaintActivity");
		}
	}
	
	private static void callBenqNote(Context context) {
		if (ActivityUtils.isAppEnabled(context, "com.benq.ifp.ezwrite4")) {
			ActivityUtils.startActivityByName(context, "com.benq.ifp.ezwrite4",
					"com.benq.ifp.ezwrite4.MainScreenActivity");
		} else {
			ActivityUtils.startActivityByName(context, "com.benq.ifp.ezwrite3", "com.benq.ifp.ezwrite3.EZWriteActivity");
		}
	}
	
	private static void callI3Note (Context context) {
		ActivityUtils.startActivityByName(context, "be.appwise.i3notes", "be.appwise.i3notes.activities.BoardActivity");
	}
}
