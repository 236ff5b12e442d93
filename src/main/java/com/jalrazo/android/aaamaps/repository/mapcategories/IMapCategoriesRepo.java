/*
 * Declares the contract for point-of-interest categories on the map. It covers building map
 * markers and list bitmaps from a place's category codes and its on, off and selected flags. It
 * also covers tracking which categories are toggled on, and looking up each code's name, icon
 * resource id and display order.
 */
package com.jalrazo.android.aaamaps.repository.mapcategories;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;
import java.util.Map;

public interface IMapCategoriesRepo
{
	BitmapDescriptor getUnknownMapPoiIconBitmapDescriptor();
	BitmapDescriptor getMapBlankBitmapDescriptor();
	/**
	 * There are two routes to a marker: from raw codes and flags, or from a CategoryIcon such as
	 * one returned by getCategoryIcon.
	 */
	BitmapDescriptor getMapIcon(List<String> categories, String poiName, boolean isOn, boolean isOff, boolean isSelected, boolean includeShadow);
	BitmapDescriptor getMapIcon(CategoryIcon categoryIcon);
	CategoryIcon getCategoryIcon(List<String> categories, String poiName, boolean isOn, boolean isOff, boolean isSelected, boolean isVerticalBar, boolean isEvSearch);
	CategoryIcon getCategoryIcon(String catCode, String poiName);
	void addCategoryIcon(CategoryIcon categoryIcon);
	int getCatIconResId(String cat);
	int getCatIconOrder(String cat);
	String getCategoryName(String category);
	boolean areAllCategoriesOff();
	void toggleAllCategoriesOff();
	void setPersistCategoryToggleState(boolean persist);
	boolean toggleCategory(String cat);
	boolean getCategoryState(String cat);
	boolean isThisCategoryOn(String cat);
	Bitmap getListPoiIcon(List<String> categories, boolean isEvSearch, boolean isOn, boolean isOff, boolean isSelected);
	Bitmap getUnknownPoiListIconBitmap();
	BitmapDescriptor getBitmapDescriptorResource(int resId);
	Bitmap getBitmapResource(int resId);
	List<String> getOffCategories();
	List<String> getOnCategories();
	List<String> getOrderedCategoryList();
	Map<String, Drawable> getBarCategoryIcons();
	String getFilteredCatName(List<String> categories, boolean includeMyPlace);
	boolean doesHaveThisCategory(List<String> categories);
	/**
	 * The last selected category is stored and read back as a plain code string.
	 */
	void setLastSelectedCategory(String lastSelected);
	String getLastSelectedCategory();

}
