/*
 * Lists a directory's entries on a background thread and reports them to a ScanListener. As a
 * DirectoryModel listener, each path change calls startScan, which cancels any running task and
 * starts a new one on the thread pool. The listener gets onScanStarted on the main thread before
 * the work and onScanFinished with the results after it.
 */
package com.renvivex.touchservice.filechoose.scan;

import android.content.Context;
import android.os.AsyncTask;

import com.renvivex.touchservice.filechoose.model.DirectoryModel;
import com.renvivex.touchservice.filechoose.model.FileItem;
import com.renvivex.touchservice.filechoose.util.FileUtils;
import com.renvivex.touchservice.filechoose.util.MimeTypeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner implements DirectoryModel.DirectoryListener {

	/**
	 * Serialises scanFiles across tasks, since each task clears and refills the one shared
	 * scannedFiles list.
	 */
	private Object lock = new Object();
	private Context context;
	private ScanListener listener;
	private List<FileItem> scannedFiles;
	private ScanTask currentTask;
	
	private class ScanTask extends AsyncTask<Void, Void, List<FileItem>> {
		DirectoryModel directory;
		
		public ScanTask(DirectoryModel directory) {
			this.directory = directory;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(listener != null)
				listener.onScanStarted();
		}
		
		@Override
		protected List<FileItem> doInBackground(Void... params) {
			return scanFiles(params);
		}
		
		/**
		 * Results are copied out before the lock is released, so the next scan clearing the shared
		 * list leaves the published list intact.
		 */
		protected List<FileItem> scanFiles(Void... params){
			synchronized (lock) {
				List<FileItem> results = new ArrayList<FileItem>();
				MimeTypeHelper.dumpMimeTypes(context);
				scannedFiles.clear();
				scanDirectory(directory.getPath());
				results.addAll(scannedFiles);
				return results;
			}
		}
		
		@Override
		protected void onPostExecute(List<FileItem> files) {
			publishResults(files);
		}
		
		protected void publishResults(List<FileItem> files) {
			if(listener != null)
				listener.onScanFinished(files);
			currentTask = null;
		}
	}
	
	public FileScanner(Context context, ScanListener listener) {
		this.context = context;
		this.listener = listener;
		this.scannedFiles = new ArrayList<FileItem>();
	}
	
	public void startScan(DirectoryModel directory) {
		if(this.currentTask != null) {
			// With cancel(false) the old scan still runs, but AsyncTask then calls onCancelled
			// instead of onPostExecute, so its results are never published.
			currentTask.cancel(false);
		}
		currentTask = new ScanTask(directory);
		currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onChanged(DirectoryModel directory) {
		this.startScan(directory);
	}

	/**
	 * Lists only direct children; a missing or unreadable directory adds nothing, giving an empty
	 * result.
	 */
	private void scanDirectory(String pathname) {
		File dir = new File(pathname);
		if(!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if(files == null)
			return;
		
		for(File file : files) {
			scannedFiles.add(FileUtils.fromFile(file));
		}
	}
	
}
