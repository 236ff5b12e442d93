/*
 * Keeps the single current itinerary as JSON bytes under one fixed key in a FileManager that the
 * application context supplies. Each public method first refreshes the cache reference through
 * getItineraryFileCache, then reads, sizes, writes or deletes that key. The methods are
 * synchronized on the repo, so these steps do not interleave across threads.
 */
package com.jalrazo.android.aaamaps.repository.itinerary;

import android.content.Context;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.google.gson.Gson;

import java.io.IOException;

public class CurrentItineraryRepo
{
	private AAAMapsApplicationContext aaaMapsApplicationContext;
	private static String Key_Current_Itinerary = "CurrentItineraryRepo";
	private FileManager itineraryFileCache;

	public CurrentItineraryRepo(AAAMapsApplicationContext aaaMapsApplicationContext)
	{
		this.aaaMapsApplicationContext = aaaMapsApplicationContext;
	}

	public synchronized Itinerary getItinerary() throws IOException
	{
		itineraryFileCache = getItineraryFileCache();
		if(itineraryFileCache == null)
		{
			throw new IOException("itineraryFileCache is null");
		}

		byte[] fileData = itineraryFileCache.getData(Key_Current_Itinerary);
		Itinerary itinerary = null;

		// When nothing is stored, the method returns a null itinerary rather than throwing.
		if(fileData != null)
		{
			Gson gson = new Gson();
			// new String here and getBytes in setItinerary both use the platform default charset,
			// so data written on a device reads back the same way.
			itinerary = gson.fromJson(new String(fileData), Itinerary.class);
		}

		return itinerary;
	}

	public synchronized boolean hasItineraryFile()
	{
		itineraryFileCache = getItineraryFileCache();
		// Unlike the other methods, a missing cache gives false here instead of an IOException.
		return itineraryFileCache != null ? itineraryFileCache.getSize(Key_Current_Itinerary) > 0: false;
	}

	public synchronized void setItinerary(Context context, Itinerary itinerary) throws IOException
	{
		itineraryFileCache = getItineraryFileCache();
		if(itineraryFileCache == null)
		{
			throw new IOException("itineraryFileCache is null");
		}

		// A null itinerary or null context returns without writing, so any itinerary saved earlier
		// stays in place.
		if(itinerary != null && context != null)
		{
			itinerary.removeDuplicates();
			itinerary.removeEmptyLocations();

			Gson gson = new Gson();

			String itineraryString = gson.toJson(itinerary);
			itineraryFileCache.putFile(itineraryString.getBytes(), Key_Current_Itinerary);

		}
	}

	public synchronized void clearItinerary() throws IOException
	{
		itineraryFileCache = getItineraryFileCache();
		if(itineraryFileCache == null)
		{
			throw new IOException("itineraryFileCache is null");
		}

		itineraryFileCache.deleteFile(Key_Current_Itinerary);
	}

	private FileManager getItineraryFileCache()
	{
		// The field is reset first so that a null application context leaves it null, and callers
		// then raise the null-cache error.
		itineraryFileCache = null;

		if(aaaMapsApplicationContext != null)
		{
			itineraryFileCache = aaaMapsApplicationContext.getItineraryFileCache();
		}

		return itineraryFileCache;
	}
}
