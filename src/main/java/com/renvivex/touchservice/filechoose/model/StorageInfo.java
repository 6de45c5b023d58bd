package com.renvivex.touchservice.filechoose.model;

import com.renvivex.touchservice.filechoose.util.MimeTypeHelper.Category;

/**
 * All fields start null. Only type and path can be read back.
 */
public class StorageInfo {
	private Category type;
	@SuppressWarnings("unused")
	private String label;
	private String path;
	@SuppressWarnings("unused")
	private String volumeId;

	public StorageInfo() {
	}

	public Category getType() {
		return type;
	}


	public void setType(Category type) {
		this.type = type;
	}


	public void setLabel(String label) {
		this.label = label;
	}

	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

}
