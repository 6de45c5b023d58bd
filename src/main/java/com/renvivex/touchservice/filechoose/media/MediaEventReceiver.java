/*
 * Turns system media broadcasts into calls on the shared MediaMonitor: mount, scanner start or
 * single-file scan, scanner finish, and removal or unmount each map to one dispatch method, and
 * other actions are ignored. The path passed on comes from the intent's data URI.
 */
package com.renvivex.touchservice.filechoose.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaMonitor monitor = MediaMonitor.getInstance();
		String tag = intent.getAction();
		String path = intent.getData().getPath();
		Log.v("MediaReceiver", "tag---------" + intent.getAction() + " : " + path);
		if (tag.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			monitor.dispatchMounted(path);
		} else if (tag.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
				|| tag.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
			monitor.dispatchScanStarted(path);
		} else if (tag.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			monitor.dispatchScanFinished();
		}else if(tag.equals(Intent.ACTION_MEDIA_REMOVED) 
				|| tag.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			monitor.dispatchRemoved(path);
		}
	}
}
