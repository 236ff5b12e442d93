/*
 * Builds the reservation web address for a hotel from a provider code, property identifiers, a
 * check-in date, a night count and guest counts. getReservationUrl sends each provider code to one
 * of two private builders. Each builder works out the check-out date by adding the nights to the
 * check-in date with Calendar, and stamps the URL with the current time as HHmmss. The date
 * formats and calendars use the device's default locale and time zone.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HotelsLauncherHelper {

    /**
     * PCL format: refId comes from the caller's mobile source and hotelId from its vendor ID.
     * Dates go out as MM/dd/yyyy, and one room is always requested.
     */
    private static String getPCLReservationUrl(String refId, String hotelId, String refClickId, Date date, int nights, int adults, int children) {
        Uri.Builder builder = new Uri.Builder();
        {
            // The current wall-clock time, not the booking date.
            String timestamp = new SimpleDateFormat("HHmmss").format(new Date());

            SimpleDateFormat checkDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String checkIn = checkDateFormat.format(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.add rolls over month and year boundaries. A check-in on the 30th of a
            // 31-day month plus 3 nights lands on the 2nd of the next month.
            calendar.add(Calendar.DATE, nights);
            String checkOut = checkDateFormat.format(calendar.getTime());

            builder.scheme("http")
                    .authority("secure.rezserver.com")
                    .appendPath("hotels").appendPath("hotel")
                    .appendQueryParameter("refid", refId)
                    .appendQueryParameter("refclickid", refClickId)
                    .appendQueryParameter("web_app", "1")
                    .appendQueryParameter("hotel_id", hotelId)
                    .appendQueryParameter("num_rooms", "1")
                    .appendQueryParameter("num_adults", String.valueOf(adults))
                    .appendQueryParameter("num_children", String.valueOf(children))
                    .appendQueryParameter("check_in", checkIn)
                    .appendQueryParameter("check_out", checkOut)
                    .appendQueryParameter("timestamp", timestamp);
        }
        Uri uri = builder.build();

        return uri.toString();
    }

    /**
     * TST format: the host comes from the caller's domain, and only the month and day of each date
     * are sent, with no year.
     */
    private static String getTSTReservationUrl(String propID, String domain, String refClickId, Date date, int nights, int adults, int children){
        Uri.Builder builder = new Uri.Builder();
        {
            String timestamp = new SimpleDateFormat("HHmmss").format(new Date());

            Calendar checkInDate = Calendar.getInstance();
            checkInDate.setTime(date);

            Calendar checkoutDate = Calendar.getInstance();
            checkoutDate.setTime(date);
            checkoutDate.add(Calendar.DATE, nights);

            // Calendar.MONTH is zero-based, hence the +1: a January check-in sends checkinMonth=1.
            // Children are added into the adults count, so 2 adults and 1 child send adults=3.
            builder.scheme("https")
                    .authority(domain)
                    .appendPath("hotel").appendPath("TripTikSearch")
                    .appendQueryParameter("devicecd", "SP")
                    .appendQueryParameter("propID", propID)
                    .appendQueryParameter("checkinMonth", String.valueOf(checkInDate.get(Calendar.MONTH) + 1))
                    .appendQueryParameter("checkinDay", String.valueOf(checkInDate.get(Calendar.DATE)))
                    .appendQueryParameter("checkoutMonth", String.valueOf(checkoutDate.get(Calendar.MONTH) + 1))
                    .appendQueryParameter("checkoutDay", String.valueOf(checkoutDate.get(Calendar.DATE)))
                    .appendQueryParameter("adults", String.valueOf(adults + children))
                    .appendQueryParameter("aaaMobileWrapped", "true")
                    .appendQueryParameter("refclickid", refClickId)
                    .appendQueryParameter("timestamp", timestamp);
        }
        Uri uri = builder.build();

        return uri.toString();
    }

    /**
     * Builds the reservation URL for the "PCL" or "TST" booking provider.
     *
     * @param bookingProvider
     * @param bookingMobileSRC
     * @param bookingVendorId
     * @return the reservation URL, or null for any other provider
     */
    public static String getReservationUrl(String bookingProvider, String bookingMobileSRC, String bookingVendorId, String bookingDomain, String refClickId, Date date, int nights, int adults, int children) {
        // Matching ignores case, and a null provider falls through to the null return.
        // bookingDomain is used only for TST and bookingMobileSRC only for PCL, while
        // bookingVendorId feeds both.
        if (bookingProvider != null && bookingProvider.equalsIgnoreCase("PCL")) {
            return getPCLReservationUrl(bookingMobileSRC, bookingVendorId, refClickId, date, nights, adults, children);
        } else if (bookingProvider != null && bookingProvider.equalsIgnoreCase("TST")) {
            return getTSTReservationUrl(bookingVendorId, bookingDomain, refClickId, date, nights, adults, children);
        }
        return null;
    }
}
