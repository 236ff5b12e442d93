/*
 * Deep copy of an Itinerary made by serializing it to JSON with Gson and parsing it back. Fields
 * Gson skips, such as transient ones, come back at their defaults. Returns null for null input or
 * a Gson error.
 */
package com.jalrazo.android.aaamaps.util;

import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class GsonUtils {

	public static Itinerary gsonItineraryCopy(Itinerary source){
		if(source != null) {
			try {
				Gson gson = new Gson();
				String json = gson.toJson(source);
				return gson.fromJson(json, Itinerary.class);
			} catch (JsonIOException | JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
