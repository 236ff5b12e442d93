/*
 * Deprecated settings holder for a category bar: a display limit and a show/hide toggle flag, each
 * read and written through plain accessors.
 */
package com.jalrazo.android.aaamaps.view.builder;

@Deprecated
public class POICategoryBarViewBuilder {

    private int categoryDisplayLimit;
    boolean enableShowHideToggle;
    

    public int getCategoryDisplayLimit() {
		return categoryDisplayLimit;
	}

	public void setCategoryDisplayLimit(int categoryDisplayLimit) {
		this.categoryDisplayLimit = categoryDisplayLimit;
	}

	public boolean isEnableShowHideToggle() {
		return enableShowHideToggle;
	}

	public void setEnableShowHideToggle(boolean enableShowHideToggle) {
		this.enableShowHideToggle = enableShowHideToggle;
	}

	public void setAdapter() {
	}
}
