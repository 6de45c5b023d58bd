/*
 * Callbacks MediaMonitor forwards media events to; all but scan finished receive the broadcast's
 * path.
 */
package com.renvivex.touchservice.filechoose.media;

public interface MediaListener {

	public abstract void onMediaMounted(String uri);

	public abstract void onMediaScanFinished();
	
	public abstract void onMediaRemoved(String uri);

	public abstract void onMediaScanStarted(String uri);

}
