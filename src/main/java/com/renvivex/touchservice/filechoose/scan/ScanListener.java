/*
 * Receives FileScanner progress: a start notice, then the scanned directory's entries.
 */
package com.renvivex.touchservice.filechoose.scan;

import com.renvivex.touchservice.filechoose.model.FileItem;

import java.util.List;

public interface ScanListener {
	public void onScanStarted();

	public void onScanFinished(List<FileItem> results);
}
