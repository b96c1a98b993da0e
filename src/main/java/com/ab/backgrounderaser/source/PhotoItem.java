package com.ab.backgrounderaser.source;

/**
 * Holds the path of one album photo, fixed at construction and never changed.
 */
public class PhotoItem {

	private String path;

	public PhotoItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

}
