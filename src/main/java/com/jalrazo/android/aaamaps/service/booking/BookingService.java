/*
 * Finds out which booking provider a club uses and keeps the result in static state shared across
 * the app. refreshBookingProvider looks up the club code; register opens the "BookingService"
 * preferences and sends an asynchronous GET through a lazily built REST interface. On success, the
 * callback stores the provider, SRC and optional domain, then calls shouldBook to set bookingAgent
 * and bookingState. The getters return null until register has run once in the process, because
 * sharedPref is only assigned there.
 */
package com.jalrazo.android.aaamaps.service.booking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.common.model.Club;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class BookingService {
	// booking
	public enum BookingAgent {
		BookingAgentNone, BookingAgentPriceline, BookingAgentTST,
	}

	/**
	 * Only shouldBook sets this, and only for the PCL or TST provider; any other provider leaves
	 * it unchanged.
	 */
	public static BookingAgent bookingAgent;

	public enum BookingState {
		BookingStateUnknown, BookingStateBookable, BookingStateNotBookable,
	}

	public static BookingState bookingState;

	// This is the service we use to talk to the booking server
	private static BookingServiceInterface bookingServiceInterface;

	private static final String TDR_MASTER_SERVER = "https://booking.example";

	static SharedPreferences sharedPref;
	private static String Key_Provider = "provider";
	private static String Key_SRC = "SRC";
	private static String Key_Domain = "domain";

	public static class BookingServiceCallback implements Callback<List<String>> {
		@Override
		public void success(List<String> bookingResponse, Response response) {
			Log.d("BookingService", "bookingResponse is " + bookingResponse);

			// With fewer than three elements nothing is stored, and values saved by an earlier
			// call stay in place. shouldBook below still runs, so the state then reflects any
			// previously stored provider.
			if (bookingResponse.size() > 2) {
				// The first element	is the provider, the third is the SRC
				String provider = (bookingResponse.get(0)).toUpperCase();
				String src = bookingResponse.get(2);

				// Note that apply should be used here to be asynchronous 
				// while commit() is synchronous.  
				sharedPref.edit().putString(Key_Provider, provider).apply();
				sharedPref.edit().putString(Key_SRC, src).apply();
				
				// Certain providers will provide the domain for booking as well.
				if(bookingResponse.size() > 3){
					// Example: a four-element reply stores the fourth element as the domain; with
					// exactly three, a domain saved earlier is kept.
					String domain = bookingResponse.get(3);
					sharedPref.edit().putString(Key_Domain, domain).apply();
				}
			}

			// Called when the provider has been retrieved.
			shouldBook();
			Log.d("BookingService", "Provider is " + getProvider());
		}

		@Override
		public void failure(RetrofitError error) {
			Log.e("BookingService",
					"Something went wrong, error = " + error.toString());
		}
	}

	private BookingService() {
		this.bookingAgent = BookingAgent.BookingAgentNone;
		this.bookingState = BookingState.BookingStateUnknown;
		Log.d("BookingService", "default constructor");
	}

	public static void refreshBookingProvider(Context context){
		Club club = Club.getInstance(context);
		// No request is made when the club or its code is missing, so the stored values and the
		// state stay as they were.
		if(club != null && club.getClubcode() != null) {
			String clubCode = club.getClubcode();
			register(context,  clubCode, true, new BookingServiceCallback());
		}
	}
	
	// Loads the booking preferences and, when needed, asks the server
	// for the club's booking provider
	private static void register(Context context, String currentClubCode,
			boolean alwaysRegister, BookingServiceCallback callback) {
		Log.d("BookingService", "register 1");

		sharedPref = context.getSharedPreferences("BookingService",
				Context.MODE_PRIVATE);

		BookingServiceInterface bookingService = getBookingServiceInterface();

		// Do we know if the user is allowed to book?
		if (alwaysRegister || BookingService.bookingState == BookingState.BookingStateUnknown) {
			// Reached on every call from refreshBookingProvider, because it passes alwaysRegister
			// as true whatever the known state.
			Log.d("BookingService", "register make web call");

			// Register() is used to get the booking provider information
			bookingService.register(currentClubCode, callback);
		}
	}

	private static BookingServiceInterface getBookingServiceInterface()
	{
		Log.d("BookingService", "getBookingServiceInterface ");
		// Built once and cached. Building it resets bookingState to Unknown, which happens only on
		// the first register call.
		if (bookingServiceInterface == null)
		{
			Log.d("BookingService", "getBookingServiceInterface 0");

			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(TDR_MASTER_SERVER)
					.setConverter(new StringArrayConverter())
					.build();

			bookingServiceInterface = restAdapter.create(BookingServiceInterface.class );
			BookingService.bookingState = BookingState.BookingStateUnknown;
		}
		return bookingServiceInterface;
	}

	public static boolean shouldBook() {
		boolean isBookable = false;

		String provider = BookingService.getProvider();
		Log.d("BookingService", "shouldBook provider is " + provider);

		// A null provider leaves both static fields untouched and returns false. A code such as
		// "tst" matches ignoring case.
		if (provider != null) {
			if (provider.equalsIgnoreCase("PCL")) {
				BookingService.bookingAgent = BookingAgent.BookingAgentPriceline;
				BookingService.bookingState = BookingState.BookingStateBookable;
				isBookable = true;
			} else if (provider.equalsIgnoreCase("TST")) {
				BookingService.bookingAgent = BookingAgent.BookingAgentTST;
				BookingService.bookingState = BookingState.BookingStateBookable;
				isBookable = true;
			} else {
				BookingService.bookingState = BookingState.BookingStateNotBookable;
			}
		}

		return isBookable;
	}

	public static String getMobileSRC() {
		return sharedPref != null ? sharedPref.getString(Key_SRC, null) : null;
	}

	public static String getProvider() {
		return sharedPref != null ? sharedPref.getString(Key_Provider, null)
				: null;
	}

	public static String getDomain() {
		return sharedPref != null ? sharedPref.getString(Key_Domain, null)
				: null;
	}

	/**
	 * Picks the id format the provider expects: the POI's dedicated PCL id for PCL, its plain id
	 * for TST, and null for any other or missing provider.
	 */
	public static String getVendorId(Poi searchPoi) {
		String vendorId = null;
		String provider = BookingService.getProvider();

		if (provider != null) {
			if (provider.equalsIgnoreCase("PCL")) {
				vendorId = searchPoi.getPricelineID();
			} else if (provider.equalsIgnoreCase("TST")) {
				vendorId = searchPoi.getId();
			}
		}
		return vendorId;
	}

	private interface BookingServiceInterface {

		/**
		 * The club code goes out as the club query parameter next to the fixed parameter in the
		 * path; the reply reaches the callback as the list built by StringArrayConverter.
		 */
		@GET(BOOKING_END_POINT)
		void register(@Query("club") String clubCode, BookingServiceCallback callback);

		public final static String BOOKING_END_POINT = "/tdrl/getota.jsp?ident=TTPMOBILE";
	}
}
