/*
 * Builds a car-rental booking URL for a POI marker and picks one of two web endpoints by the
 * provider string. It only builds and returns the string; nothing is opened here. One path fills
 * query parameters from the current Club, with fallback codes for an empty club code or
 * association, and from the POI's id, name and type. The other path targets the given host, with
 * pickup one hour from now and dropoff one day after that.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2;

import android.app.Activity;
import android.net.Uri;

import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.Strings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class used to build a url for launching in a ChromeTab the HERTZ reservation app.
 */
public class HertzLaunchHelper {

	public static String launchHertzReservationChrometab(final Activity activity, final MarkerPoiItem item,
	                                              final String bookingSource,
	                                              final String provider,
	                                              final String tstHost) {
		// The match ignores case; any other provider, including null, goes to the second builder.
		if ("PCL".equalsIgnoreCase(provider)) {
			return getAAAReservationURL(activity, item, bookingSource);
		} else {
			return getTSTReservationUrl(item, tstHost);
		}
	}

	private static String getAAAReservationURL(final Activity activity, final MarkerPoiItem item,
	                                           final String bookingSource) {
		Uri.Builder bookingUrl = new Uri.Builder();
		// Club.getInstance(activity) supplies the club code, association and postal code. Only the
		// first two get defaults when empty; the postal code is passed through as it is.
		Club currentClub = Club.getInstance(activity);
		String clubCode = currentClub.getClubcode();
		String association = currentClub.getAssociation();
		String postalCode = currentClub.getPostalCode();
		clubCode = Strings.isEmpty(clubCode)
			? "014"
			: clubCode;
		association = Strings.isEmpty(association)
			? "AAA" : association;
		String locationId = item.getPoi().getId();
		String vendorCode = item.getPoi().getType();
		// A type of exactly CAR RENTAL maps to a fixed vendor code. A type such as CAR RENTAL_AB
		// gives AB once the prefix is removed, and any other type is used unchanged.
		vendorCode = "CAR RENTAL".equals(vendorCode)
			? "ZE" : vendorCode.replace("CAR RENTAL_", "");
		String locationName = item.getPoi().getName();

		// Uri.Builder encodes each query value, so a space in the location name becomes %20.
		bookingUrl.scheme("http")
			.authority("www.autoclub.example")
			.appendPath("travelinfo")
			.appendPath("carbooking")
			.appendPath("book")
			.appendQueryParameter("association", association)
			.appendQueryParameter("club", clubCode)
			.appendQueryParameter("postalcode", postalCode)
			.appendQueryParameter("id", locationId)
			.appendQueryParameter("appid", "YOUR_APP_ID")
			.appendQueryParameter("locationname", locationName)
			.appendQueryParameter("vendorcode", vendorCode)
			.appendQueryParameter("webapp", "1");
		return bookingUrl.build().toString();

	}

	private static String getTSTReservationUrl(final MarkerPoiItem item, final String tstHost) {
		Uri.Builder bookingUrl = new Uri.Builder();
		//Date preparation
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
		// All formatters use the US locale and the default time zone, so month names and the AM/PM
		// marker are English on every device; "h aa" gives values like "3 PM".
		SimpleDateFormat timeFormat = new SimpleDateFormat("h aa", Locale.US);
		// The calendar is moved forward in place: pickup is the current time plus one hour, and
		// dropoff is one day after pickup. For example, at 9:40 the pickup time formats as 10 AM
		// and the dropoff as 10 AM on the next day, because the h aa pattern drops the minutes.
		// Near midnight or the end of a month, the Calendar rolls over the day, month and year,
		// and each field is formatted separately.
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		today.add(Calendar.HOUR_OF_DAY, 1);
		Date pickupDate = today.getTime();
		today.add(Calendar.DAY_OF_MONTH, 1);
		Date dropoffDate = today.getTime();

		String pickupDay = dayFormat.format(pickupDate);
		String pickupMonth = monthFormat.format(pickupDate);
		String pickupYear = yearFormat.format(pickupDate);
		String pickupTime = timeFormat.format(pickupDate);
		String dropoffDay = dayFormat.format(dropoffDate);
		String dropoffMonth = monthFormat.format(dropoffDate);
		String dropoffYear = yearFormat.format(dropoffDate);
		String dropoffTime = timeFormat.format(dropoffDate);

		// Only the POI id comes from the item, sent as pickupCity; the other values are fixed or
		// come from the dates above.
		bookingUrl.scheme("https")
			.authority(tstHost)
			.appendPath("car")
			.appendPath("TripTikSearch")
			.appendQueryParameter("devicecd", "PC")
			.appendQueryParameter("advancedSearch", "NO")
			.appendQueryParameter("searchBy", "P")
			.appendQueryParameter("searchType", "CAR")
			.appendQueryParameter("referer", "localhost")
			.appendQueryParameter("pickupCity", item.getPoi().getId())
			.appendQueryParameter("pickupDay", pickupDay)
			.appendQueryParameter("pickupMonth", pickupMonth)
			.appendQueryParameter("pickupYear", pickupYear)
			.appendQueryParameter("pickupTime", pickupTime)
			.appendQueryParameter("dropoffDay", dropoffDay)
			.appendQueryParameter("dropoffMonth", dropoffMonth)
			.appendQueryParameter("dropoffYear", dropoffYear)
			.appendQueryParameter("dropoffTime", dropoffTime)
			.appendQueryParameter("refclickid", "TTP")
			.appendQueryParameter("aaaMobileWrapped", "true");
		return bookingUrl.build().toString();
	}


}
