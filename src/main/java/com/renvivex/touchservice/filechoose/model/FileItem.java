package com.renvivex.touchservice.filechoose.model;

/**
 * Name, path and directory flag for one file. Size and lastModified are stored but have no
 * getters.
 */
public class FileItem {
	private String name;
	private String path;
	@SuppressWarnings("unused")
	private long lastModified;
	@SuppressWarnings("unused")
	private long size;
	private boolean directory;

	
	public FileItem(String name, String path, long size, long lastModified,
            boolean directory) {
		super();
		this.name = name;
		this.setPath(path);
		this.size = size;
		this.lastModified = lastModified;
		this.setDirectory(directory);
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isDirectory() {
		return directory;
	}


	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	
}
