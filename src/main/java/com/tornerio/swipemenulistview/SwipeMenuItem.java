/*
 * Holds one menu item's look as plain fields; SwipeMenuListView reads them once, when it builds a
 * row's menu.
 */
package com.tornerio.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a SwipeMenu: its title, width, background, title size and colour.
 */
public class SwipeMenuItem {
	private String title;
	private Drawable background;
	/**
	 * Used as the item's layout width in pixels; left at 0, the item gets no width.
	 */
	private int width;
	/**
	 * Passed to TextView.setTextSize, so it is in scaled pixels (sp).
	 */
	private int titleSize;
	/**
	 * An ARGB colour int; 0, the default, is fully transparent.
	 */
	private int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
