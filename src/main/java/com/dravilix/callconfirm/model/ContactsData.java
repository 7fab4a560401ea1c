package com.dravilix.callconfirm.model;

import android.graphics.Bitmap;

/**
 * Name and photo of a caller from the contact list.
 */
public class ContactsData {

	/**
	 * Both fields stay null until their setters are called.
	 */
	private String name;
	private Bitmap img;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}
}
