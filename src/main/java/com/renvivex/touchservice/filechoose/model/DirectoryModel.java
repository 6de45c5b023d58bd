/*
 * Holds a current directory path and tells registered listeners when it changes; setPath and
 * notifyListeners call each listener synchronously on the calling thread.
 */
package com.renvivex.touchservice.filechoose.model;

import android.os.Handler;

import java.util.ArrayList;

public class DirectoryModel {
	private String path;
	private ArrayList<DirectoryListener> listeners;
	private Handler handler;


	public static interface DirectoryListener {
		public void onChanged(DirectoryModel directory);
	}


	public DirectoryModel(String path) {
		// Handler() binds to the creating thread's looper, so the model must be built on a thread
		// that has one, such as the main thread.
		this.handler = new Handler();
		this.path = path;
		this.listeners = new ArrayList<DirectoryListener>();
	}


	public void addListener(DirectoryListener listener) {
		this.listeners.add(listener);
	}


	public String getPath() {
		return this.path;
	}


	public void setPath(String path) {
		this.path = path;
		this.notifyListeners();
	}

	private Runnable pendingNotify =  new Runnable() {
		
		@Override
		public void run() {
			notifyListeners();
		}
	};
	
	public void notifyListeners() {
		// Drops any queued pendingNotify so listeners are not told twice about the same change.
		handler.removeCallbacks(pendingNotify);
		for (DirectoryListener listener : listeners) {
			listener.onChanged(this);
		}
	}

}
