/*
 * Describes one settings list entry: its text, whether it is a title row and whether it shows a
 * drawable. All three are fixed by the constructor and can be changed through setters. It
 * implements AutoType so it can be held in a Group.
 */
package com.galvevio.mobile.bean;

public class Settings_Items implements AutoType {
	private static final long serialVersionUID = 1L;
	private String text;
	private boolean is_title;
	private boolean have_drawable;

	public Settings_Items(String text, boolean is_title, boolean have_drawable) {
		this.text = text;
		this.have_drawable = have_drawable;
		this.is_title = is_title;
	}

	public boolean Have_drawable() {
		return have_drawable;
	}

	public void setHave_drawable(boolean have_drawable) {
		this.have_drawable = have_drawable;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean Is_title() {
		return is_title;
	}

	public void setIs_title(boolean is_title) {
		this.is_title = is_title;
	}

}
