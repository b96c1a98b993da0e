package com.ab.backgrounderaser.source;

/**
 * Holds one text value, fixed at construction and never changed.
 */
public class PhotoItem {

	private String text;

	public PhotoItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
