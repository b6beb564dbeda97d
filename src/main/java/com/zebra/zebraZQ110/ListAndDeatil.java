/*
 * Holds one settings row for ListAndDetailAdapter. Title and icon are fixed at construction, while
 * setDetail can replace the detail when the shown value changes.
 */
package com.zebra.zebraZQ110;

/**
 * One row of the settings list: a title, the current value as its detail, and an icon.
 */
public class ListAndDeatil {
	private final String mTitle;
	private String mDetail;
	private final int mIcon;

	public ListAndDeatil(String title, String detail, int icon) {
		mTitle = title;
		mDetail = detail;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDetail() {
		return mDetail;
	}

	public void setDetail(String detail) {
		mDetail = detail;
	}

	public int getIcon() {
		return mIcon;
	}
}
