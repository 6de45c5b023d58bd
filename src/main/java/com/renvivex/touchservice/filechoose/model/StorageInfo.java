/*
 * Value holder describing a file type: category, mime type, extension and icon name, each filled
 * in through its own setter.
 */
package com.renvivex.touchservice.filechoose.model;

import com.renvivex.touchservice.filechoose.util.MimeTypeHelper.Category;

/**
 * All fields start null. Only the category and the mime type can be read back.
 */
public class StorageInfo {
	private Category category;
	@SuppressWarnings("unused")
	private String extension;
	private String mimeType;
	@SuppressWarnings("unused")
	private String icon;

	public StorageInfo() {
	}

	public Category getCategory() {
		return category;
	}


	public void setCategory(Category category) {
		this.category = category;
	}


	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getMimeType() {
		return mimeType;
	}


	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}


	public void setIcon(String icon) {
		this.icon = icon;
	}

}
