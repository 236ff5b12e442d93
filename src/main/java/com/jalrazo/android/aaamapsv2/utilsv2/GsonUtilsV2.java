/*
 * Deep-copies an itinerary by writing it to JSON with Gson and reading it back, so only fields
 * Gson serializes carry over.
 */
package com.jalrazo.android.aaamapsv2.utilsv2;

import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class GsonUtilsV2 {
	/**
	 * Utility to do a deep copy of an Itinerary using GSON's de/serialization.
	 */
	public static ItineraryV2 gsonItineraryCopy(ItineraryV2 itineraryToCopy) {
		// Stays null for a null input, or when Gson throws either caught exception, which is only
		// printed.
		ItineraryV2 copyOfCurrentItinerary = null;
		
		try {
			if (itineraryToCopy != null) {
			Gson gson = new Gson();
			String json = gson.toJson(itineraryToCopy);
			copyOfCurrentItinerary = gson.fromJson(json, ItineraryV2.class);
			}
		}
		catch (JsonIOException e) {
			e.printStackTrace();
		}
		catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return copyOfCurrentItinerary;
	}
}
