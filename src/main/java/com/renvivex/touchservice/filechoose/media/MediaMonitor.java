/*
 * Relays media events across the process: the receiver calls a dispatch method and the monitor
 * forwards it to each registered listener in registration order. The single instance is created on
 * the first getInstance call.
 */
package com.renvivex.touchservice.filechoose.media;

import java.util.ArrayList;

public class MediaMonitor {
	private static MediaMonitor instance;
	/**
	 * Path of the scan in progress, set when a scan starts and cleared only after every listener
	 * has seen the scan finish.
	 */
	private static String currentPath;
	private ArrayList<MediaListener> listeners;
	
	private MediaMonitor() {
		this.listeners = new ArrayList<MediaListener>();
	}
	
	public static MediaMonitor getInstance() {
		if(MediaMonitor.instance == null) {
			MediaMonitor.instance = new MediaMonitor();
		}
		return MediaMonitor.instance;
	}
	
	public void addListener(MediaListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(MediaListener listener) {
		this.listeners.remove(listener);
	}
	
	public void dispatchMounted(String uri) {
		for(MediaListener listener : this.listeners) {
			listener.onMediaMounted(uri);
		}
	}
	
	public void dispatchRemoved(String uri) {
		for(MediaListener listener : this.listeners) {
			listener.onMediaRemoved(uri);
		}
	}
	
	public void dispatchScanStarted(String uri) {
		currentPath = uri;
		for(MediaListener listener : this.listeners) {
			listener.onMediaScanStarted(uri);
		}
	}
	
	public void dispatchScanFinished() {
		for(MediaListener listener : this.listeners) {
			listener.onMediaScanFinished();
		}
		currentPath = null;
	}
}
