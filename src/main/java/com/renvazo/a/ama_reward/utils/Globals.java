/*
 * Holds process-wide static state and helpers. GPSTools writes postalLat and postalLon from its
 * postal-code lookups and reads them back as the fallback location; setUserCountryName fills
 * UserCountry, which getISO2Code then turns into a code. The rest are standalone helpers: chunked
 * debug logging, distance and unit conversion, coordinate and distance formatting, HMAC-SHA512
 * signing, postal-code validation, phone-keypad conversion, a blocking image download and a
 * confirm-before-dial prompt. The public fields are plain mutable statics seen by every caller.
 */
package com.renvazo.a.ama_reward.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.listener.OnDialogListener;
import com.renvazo.a.ama_reward.ui.MessageDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Globals {

    /**
     * When false, Log prints nothing.
     */
    public static boolean PrintLog = true;
    public static boolean JumpFromMenuButton = false;
    public static Location cAALocation;
    public static boolean UseAAAMaps = true;
    public static String AppLanguage = "en";
    public static final double testLat = 45.416667;
    public static final double testLon = -75.700000;
    public static final double TorontoLat = 43.653225;
    public static final double TorontoLon = -79.383184;
    /**
     * Set by GPSTools after a postal lookup; 0.0 means no lookup yet, a failed lookup, or
     * resetStaticValues.
     */
    public static double postalLat = 0.0;
    public static double postalLon = 0.0;
    public static String Lang = null;
    /**
     * Pre-fills the postal-code popup in GPSTools.
     */
    public static String postalCode;
    public static final String SharedPreferences = "CAA";
    public static SharedPreferences store;
    public static String Application = "CAA";
    /**
     * Empty until setUserCountryName gets a geocoder result; read by getISO2Code.
     */
    public static String UserCountry = "";

    public static String MemberShipNumber;
    public static String ClubCode;
    public static String TrackingID;

    /**
     * Clears only the postal coordinates, so GPSTools.getLocation falls back to (0, 0) until a new
     * lookup or fix.
     */
    public static void resetStaticValues() {
        postalLat = 0;
        postalLon = 0;
    }


    public enum DistanceUnits {KM, Miles}

    /**
     * Prints 4000 characters per call and recurses on the rest, so a 9000-character message prints
     * as 4000, 4000 and 1000 under the same tag; null messages are dropped.
     */
    public static void Log(String tag, String message) {
        if (PrintLog && message != null) {
            if (message.length() > 4000) {
                Log.d(Application + " " + tag, message.substring(0, 4000));
                Log(tag, message.substring(4000));
            } else {
                Log.d(Application + " " + tag, message);
            }
        }
    }

    /**
     * Returns the distance in metres that Location.distanceBetween writes into the first slot of
     * results.
     */
    public static float getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {

        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);

        return results[0];
    }

    /**
     * Scales by the horizontal physical dpi over 160 rather than by the density bucket, so with
     * xdpi 320, 10 dp becomes 20 px.
     */
    public int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Inverse of the instance dpToPx, rounded: with xdpi 320, 21 px becomes round(10.5) = 11 dp.
     */
    public int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * True only when this app's process is found with PERCEPTIBLE or BACKGROUND importance; a
     * foreground or visible process, or no matching entry, gives false.
     */
    public static boolean isBackground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(ctx.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }
    public static final NumberFormat geoFormatter = new DecimalFormat("#00.000000");

    /**
     * 45.416667 gives "45.416667" and 5.5 gives "05.500000".
     */
    public static String geoPointToString(double geoPoint) {
        return geoFormatter.format(geoPoint);
    }

    /**
     * Distance is taken in kilometres. In KM mode a value under 1 is cut to two decimals and shown
     * in metres, so 0.5 gives "500.0 m"; otherwise it is rounded to two decimals, so 12.3456 gives
     * "12.35 KM". Miles mode multiplies by 0.62137, so 10 gives "6.21 Miles".
     */
    public static String managedDistance(double dista, DistanceUnits unit) {
        DecimalFormat df = new DecimalFormat("#.##");
        StringBuffer distance = new StringBuffer();
        StringBuffer distanceUnit = new StringBuffer();
        if (unit == DistanceUnits.KM) {
            if (dista < 1) {
                // this below is just to make it precise to 2 decimal places
                double distaInMeters = Math.floor(dista * 100) / 100;
                distaInMeters = distaInMeters * 1000;
                distance.append(distaInMeters);
                distanceUnit.append(" m");
            } else {
                distance.append(df.format(dista));
                distanceUnit.append(" KM");
            }
        } else {
            double distaInMiles = dista * 0.62137;
            distance.append(df.format(distaInMiles));
            distanceUnit.append(" Miles");
        }
        return distance.toString() + distanceUnit.toString();
    }
    /**
     * Returns the raw 64-byte HMAC-SHA512 of data, keyed with the UTF-8 bytes of key; it is not
     * hex or Base64, so callers must encode it themselves.
     */
    public static byte[] encryptHMAC(String data, String key) throws Exception {

        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKey signingKey = new SecretKeySpec(keyBytes, "HmacSHA512");

        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));


        return rawHmac;
    }

    /**
     * Lower-cases the text, splits on single spaces and upper-cases each word's first character;
     * empty pieces from repeated spaces keep their spaces, so "hELLO  wORLD" becomes "Hello
     * World", and only the ends are trimmed.
     */
    public static String convertToFirstLetterCapital(String text) {
        StringBuffer converedText = new StringBuffer();
        String[] s = text.toLowerCase().split(" ");
        for (String s1 : s) {
            char[] ch = s1.trim().toCharArray();
            if (ch.length > 0) {
                ch[0] = Character.toUpperCase(ch[0]);
            }
            converedText.append(new String(ch));
            converedText.append(" ");
        }
        return converedText.toString().trim();
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPixel(Context ctx, float dp) {

        float scale = ctx.getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }
    /**
     * Blocking download, so it cannot run on the main thread, where Android throws
     * NetworkOnMainThreadException. Returns null for a malformed URL or any connection or read
     * error, and decodeStream also yields null for data that is not an image; connecting gives up
     * after 5000 ms.
     */
    public static Bitmap retrieveImageFromServer(String url) {

        URL imageUrl;
        Bitmap image;

        try {
            imageUrl = new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            image = BitmapFactory.decodeStream(inputStream);

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return image;


    }
    /**
     * Uses the system display density and truncates, so 3 dp at 1.5 gives 4 px, one less than
     * dpToPixel.
     */
    public static  int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates as well: 5 px at density 1.5 gives 3 dp.
     */
    public static  int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Same rounding as dpToPixel.
     */
    public static int getPixelsFromDp(Context ctx, float dp){

        float scale = ctx.getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }

    /**
     * Reads the number left to right into a long, mapping upper-case letters to their keypad
     * digit, so "9AD" gives 923 and "0123" gives 123 since leading zeros vanish. Lower-case
     * letters are skipped silently, other non-digits print a message and are skipped, and more
     * than 18 digits can overflow the long without error.
     */
    public static long full_number(String phoneNumber){

        long phoneToLong = 0;

        int len = phoneNumber.length();
        for (int i = 0; i < len; i++)
        {
            char c = phoneNumber.charAt(i);

            if (  Character.isLetter( c ) ) {
                switch ( c ) {
                    case 'A':
                    case 'B':
                    case 'C': {

                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 2;
                    }
                    break;

                    case 'D':
                    case 'E':
                    case 'F': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 3;
                    }
                    break;


                    case 'G':
                    case 'H':
                    case 'I': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 4;
                    }
                    break;

                    case 'J':
                    case 'K':
                    case 'L': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 5;
                    }
                    break;


                    case 'M':
                    case 'N':
                    case 'O': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 6;
                    }
                    break;

                    case 'P':
                    case 'Q':
                    case 'R':
                    case 'S': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 7;
                    }
                    break;
                    case 'T':
                    case 'U':
                    case 'V': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 8;
                    }
                    break;
                    case 'W':
                    case 'X':
                    case 'Y':
                    case 'Z': {
                        phoneToLong = phoneToLong * 10;
                        phoneToLong = phoneToLong + 9;
                    }
                    break;
                }
            } else if(Character.isDigit(c)) {
                int inttemp = Character.getNumericValue(c);
                phoneToLong = phoneToLong * 10;
                phoneToLong += inttemp;
            } else
                System.out.println( "Invalid character!" );
        }

        return phoneToLong;
    }
    /**
     * Labels only the six standard buckets; any other densityDpi, such as an in-between value,
     * returns "Not found".
     */
    public static String getDeviceDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "0.75 ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "1.0 mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "1.5 hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "2.0 xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "3.0 xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "4.0 xxxhdpi";
        }

        return "Not found";
    }

    /**
     * Reverse-geocodes synchronously with the default locale and stores the country name of the
     * first result, in that locale's language; with no result or an IOException, UserCountry keeps
     * its previous value.
     */
    public static void setUserCountryName(Context context,double deviceLatitude,double deviceLongitude){
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(deviceLatitude,deviceLongitude, 1);
            if (addresses != null && !addresses.isEmpty())
                UserCountry = addresses.get(0).getCountryName();
        } catch (IOException e) {
        }
    }


    /**
     * Looks up UserCountry in CountryCodes, so the result depends on setUserCountryName having run
     * first.
     */
    public static String getISO2Code(){
        CountryCodes countryCodes = new CountryCodes();
        String country = countryCodes.getCode(UserCountry);
        return country;
    }



    /**
     * Changes the JVM default locale and this context's resource configuration, so later string
     * lookups through these resources use the new locale.
     */
    public static void setLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        Resources resources = context.getResources ();
        Configuration config = resources.getConfiguration ();
        config.setLocale(locale);
        context.getResources ().updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Asks for confirmation first; only a click reported as button 1 opens the dialer with
     * ACTION_DIAL, which fills in the number without placing the call. Any failure to start it,
     * such as no dialer app, is ignored.
     */
    public static void dial(final Context context, final String mobile){

        String[] buttons = new String[2];
        buttons[0] = context.getString(R.string.MSG_BTN_YES);
        buttons[1] = context.getString(R.string.MSG_BTN_NO);
        MessageDialog dialog = new MessageDialog(context, "88888888", MessageDialog.STYLE_HORIZONTAL_2, context.getString(R.string.MSG_TTL_CALL_CONFIRMATION), context.getString(R.string.MSG_TXT_CALL_CONFIRMATION), buttons);

        dialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public void onDialogClick(String body, int button, String message) {

                if (button == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + mobile));
                        context.startActivity(intent);
                    }catch (Exception e){}
                }
            }
        });
        dialog.show();
    }

    /**
     * Null and lengths other than 6 or 7 are rejected before the pattern is tried, so of its three
     * alternatives only the letter-digit-letter digit-letter-digit form, with or without one
     * space, can match; "K1A 0B1" and "k1a0b1" pass.
     */
    public static boolean isPostalCodeValidCheck(String postalCode)
    {
        // Restricted D, F, I, O, Q, U, W, Z
        if(postalCode == null || postalCode.length() < 6 || postalCode.length() > 7)
            return false;
        else
        {
            if(postalCode == null) return false;
            String regex = "([0-9]{4}[1-9])|([ABCEGHJ-NPRSTVXYabceghj-nprstvxy]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Zabceghj-nprstv-z]{1}[ ]?[0-9]{1}[ABCEGHJ-NPRSTV-Zabceghj-nprstv-z]{1}[0-9]{1})|([ABCEGHJ-NPRSTVXYabceghj-nprstvxy]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Zabceghj-nprstv-z]{1})";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(postalCode);

            return m.matches();
        }
    }

    /**
     * Radius 5 gives zoom 12, 6 to 15 gives 11, and every other value, including 1 to 4 and
     * anything above 15, gives 10.
     */
    public static float getZoomLevel(int radius) {
        float zoomLevel = 10;
        if (radius == 5) {
            zoomLevel = 12;
        } else if (radius > 5 && radius <= 15) {
            zoomLevel =  11;
        }
        return zoomLevel;
    }


}
