/*
 * Abstract ViewBuilder base for project detail views. It holds the project description and
 * location, set through chained setters, and passes its one coordinate to the parent constructor
 * twice.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public abstract class DHIProjectDetailsViewBuilder extends ViewBuilder {

	protected View convertView;
	protected String dhiProjectDescription;
	protected String dhiProjectLocation;

	public DHIProjectDetailsViewBuilder(Context context, LatLng coordinate, String title) {
		super(context, coordinate, coordinate, title);
	}
	
	public DHIProjectDetailsViewBuilder setDhiProjectDescription(
			String dhiProjectDescription) {
		this.dhiProjectDescription = dhiProjectDescription;
		return this;
	}

	public DHIProjectDetailsViewBuilder setDhiProjectLocation(
			String dhiProjectLocation) {
		this.dhiProjectLocation = dhiProjectLocation;
		return this;
	}

	/**
	 * Holder kept in a view's tag so that a reused view skips the lookups of its three text views.
	 */
	protected class ViewHolder {
		TextView projectName, projectLocation, projectDescription;
	}
}
