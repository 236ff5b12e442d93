/*
 * Holds process-wide static state and helpers that are all public and static: device and analytics
 * identifiers, feature flags, chunked debug logging, distance, time and unit formatting, HMAC
 * hashing, image download and language switching. The tip-popup methods share one JSON string
 * saved under "remembered_popups" in the store preferences. That JSON is keyed by the member
 * number or postal code from ProfileTools. setRememberedTipsLast also writes a LastClose marker,
 * which resetTips requires before it clears anything. isHaveRoute reads the start and end set on
 * MapCategoryTools and checks them against saved trips.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.data.TripsDTO;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Globals {


    public static String Application = "BCAA";
    /**
     * Selects among the Application_ constants below; its default of 2 equals Application_BCAA.
     */
    public static int ApplicationGate = 2;
    public final static int Application_CAA = 0;
    public final static int Application_AMA = 1;
    public final static int Application_BCAA = 2;

    public final static String SharedPreferences = "BCAA";

    public static String DeviceType = "Android";

    public static String DevicePIN = null;

    public static String DeviceMake = Build.MANUFACTURER; //Google
    public static String DeviceModel = Build.MODEL; //Nexus 5
    public static String DeviceOS = "Android"; //Android
    public static String DeviceOSVersion = String.valueOf(Build.VERSION.SDK_INT);
    public static boolean DevicePushEnable = true;
    public static boolean InitializeGTM = true;
    public static String ApplicationID = "YOUR_APPLICATION_ID"; //Android Client
    public static final String UID = "1000652451"; //Default
    public static String EMPPushID = null;
    public static String TrackingID = null;
    public static String rememberPopups;
    public static int MessageCount = 0;
    /**
     * Preferences read and written by the tip-popup methods, which use it directly, so it must be
     * assigned before setRememberedTips, showRememberedTip or resetTips runs or they throw
     * NullPointerException.
     */
    public static SharedPreferences store;


    public static Date lastLogSent = new Date(0,0,0);


    /**
     * These log collections start as null and nothing in this class assigns them, so callers must
     * create them before adding entries.
     */
    public static HashMap<String, List<String>> logs;
    public static List<List<NameValuePair>> logExtended;
    public static List<String> logMenuButtons;

    /**
     * When false, Log drops every message.
     */
    public static boolean PrintLog = true;

    /**
     * Writes to the Android debug log with the tag Application, a space, then Tag, and drops null
     * messages. Text longer than 4000 characters is split: the first 4000 go out and the rest
     * recurses, so 9000 characters become entries of 4000, 4000 and 1000.
     */
    public static void Log(String Tag,String Message){
        if (PrintLog){

            if(Message == null){
                return;
            }
            if(Message.length() > 4000) {
                Log.d(Application + " " + Tag, Message.substring(0, 4000));
                Log(Tag,Message.substring(4000));

            } else {
                Log.d(Application + " " + Tag, Message);
            }

        }
    }

    // Measure distance between two points in meters...
    public static float getDistance(double lat1, double lng1, double lat2, double lng2) {

        // distanceBetween writes the distance in metres into results[0] and bearings only into
        // further slots, so a one-element array is enough.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1,
                lat2, lng2, results);

        return results[0];
    }
    /**
     * True only when this app's own process, matched by package name, has importance PERCEPTIBLE
     * or BACKGROUND. Any other importance, such as FOREGROUND or VISIBLE, gives false, and so does
     * not finding the process in the list.
     */
    public static boolean isBackground(Context context){

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {

            if (appProcess.processName.equals(context.getPackageName())) {

                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {

                    return true;
                }

                // The first matching process decides either way; the loop never looks past it.
                return false;
            }
        }

        return false;



    }

    public static final double TorontoLat = 43.653225;
    public static final double TorontoLon = -79.383184;
    public static String menuTile = "";

    /**
     * Pads to at least two integer digits and always six decimals: 5.1 becomes "05.100000", while
     * -79.383184 stays "-79.383184".
     */
    public static final NumberFormat geoFormatter = new DecimalFormat("#00.000000");
    public static boolean JumpFromMenuButton = false;
    public static boolean reload = false;
    public static boolean UseAAAMaps = true;

    public static String geoPointToString(double geoPoint) {
        return geoFormatter.format(geoPoint);
    }

    /**
     * Turns a count of seconds given as text into a label with the largest unit and, through
     * recursion on the remainder, the smaller ones. Null or empty text gives "", and so does text
     * Integer.parseInt rejects. Anything under 60 seconds returns the literal "1 min". Months are
     * fixed at 30 days.
     */
    public static String formatTime(String timeText, Context context){

        if(timeText == null || timeText.equalsIgnoreCase("")){
            return "";
        }

        String time = "";

        int seconds = 0;
        try {
            seconds = Integer.parseInt(timeText);
            if(seconds < 60){
                return "1 min";
            }
            // This branch overwrites seconds with minutes, which are always below 60, so none of
            // the later branches can also match.
            if(seconds >= 60 && seconds < 60*60){
                seconds /= 60;
                time = seconds + " " + context.getString(R.string.TXT_LBL_TT_MIN);
            }
            // Hours, e.g. 5400 gives 1 plus the hours label, then the 1800-second remainder
            // recurses to 30 plus the minutes label. A remainder under 60 seconds is dropped
            // instead of recursing.
            if(seconds >= 60*60 && seconds < 60*60*24){
                if(seconds/(60*60) == 1) {
                    time = seconds / (60 * 60) + " " + context.getString(R.string.TXT_LBL_TT_HOURS);
                } else {
                    time = seconds / (60 * 60) + " " + context.getString(R.string.TXT_LBL_TT_HOURS);
                }
                if(seconds % (60*60) >= 60){
                    time += " " + Globals.formatTime("" + seconds%(60*60), context);
                }
            }
            if(seconds >= 60*60*24 && seconds < 60*60*24*30){
                if(seconds/(60*60*24) == 1) {
                    time = seconds / (60 * 60 * 24) + " " + context.getString(R.string.TXT_LBL_TT_DAYS);
                } else {
                    time = seconds / (60 * 60 * 24) + " " + context.getString(R.string.TXT_LBL_TT_DAYS);
                }
                // The day part is extended only when at least an hour is left: 90000 gives 1 day,
                // then recursion on 3600 adds 1 hour, while 86520 gives just 1 day.
                if(seconds % (60*60*24) >= 60*60){
                    time += " " + Globals.formatTime("" + seconds%(60*60*24), context);
                }
            }
            if(seconds >= 60*60*24*30){
                if(seconds/(60*60*24*30) == 1) {
                    time = seconds / (60 * 60 * 24 * 30) + " " + context.getString(R.string.TXT_LBL_TT_MONTHS);
                } else {
                    time = seconds / (60 * 60 * 24 * 30) + " " + context.getString(R.string.TXT_LBL_TT_MONTHS);
                }
                // A remainder of a day or more recurses, which can chain down through days, hours
                // and minutes.
                if(seconds % (60*60*24*30) >= 60*60*24){
                    time += " " + Globals.formatTime("" + seconds%(60*60*24*30), context);
                }
            }
        } catch (Exception e){
            // Any failure, including a parse error, prints the stack trace and yields "" rather
            // than a partial label.
            e.printStackTrace();
            return "";
        }
        return time;
    }

    /**
     * Formats a distance given in kilometres. With KM, values under 1 are floored to hundredths
     * and shown in metres as the raw double, so 0.5 becomes "500.0 m", while 12.5 becomes "12.5
     * KM". With Miles the value is multiplied by 0.62137 and rounded to at most two decimals, so
     * 10 becomes "6.21 Miles", and the metre branch never applies.
     */
    public static String managedDistance(double distance, DistanceUnits distanceUnits)
    {
        DecimalFormat decimalFormat=new DecimalFormat("#.##");
        StringBuffer precessedDistance=new StringBuffer();
        StringBuffer distanceUnit=new StringBuffer();
        if(distanceUnits==DistanceUnits.KM)
        {
            if(distance < 1)
            {
                distance = Math.floor(distance * 100.0) / 100.0;
                distance *= 1000;
                precessedDistance.append(distance);
                distanceUnit.append(" m");
            }
            else
            {
                precessedDistance.append(decimalFormat.format(distance));
                distanceUnit.append(" KM");
            }
        }
        else
        {
            distance=distance*0.62137;
            precessedDistance.append(decimalFormat.format(distance));
            distanceUnit.append(" Miles");
        }
        precessedDistance.append(distanceUnit.toString());
        return precessedDistance.toString();
    }

    public enum DistanceUnits
    {
        KM,Miles
    }

    /**
     * Unit used when ordering by distance; defaults to KM.
     */
    public static DistanceUnits distanceUnitsSortBy=DistanceUnits.KM;

    public static boolean displayLocationWarning = true;
    public static boolean displayFrenchWarning = true;
    public static boolean EnterTestData = false;
    public static boolean DemonStration = false;

    public static boolean displayPopUps = true;

    /**
     * Reports whether the route in MapCategoryTools.start and end is already saved in the trip
     * store chosen by TabController.mapType (1 selects "Rewards", any other value "Triptik"). Each
     * array needs at least four elements, compared with columns 1–4 and 5–8 of each saved row.
     * With delete set, the first matching row is removed by its column 9 value under "time" before
     * true is returned. False when either endpoint is null or no row matches.
     */
    public static boolean isHaveRoute(Context context, boolean delete){
        if(MapCategoryTools.start != null && MapCategoryTools.end != null) {
            TripsDTO trips = null;
            if(TabController.mapType == 1){
                trips = new TripsDTO(context, "Rewards");
            } else {
                trips = new TripsDTO(context, "Triptik");
            }
            String[][] t = trips.get();
            // Without delete the store is closed right after reading and nulled, so the check at
            // the end skips it; with delete it stays open for the removal. Each path closes it
            // once.
            if (!delete) {
                trips.close();
                trips = null;
            }
            if (t != null) {
                for (int i = 0; i < t.length; i++) {
                    // equals is called on the start and end elements, so a null element throws
                    // NullPointerException, whereas a null cell in the row just fails the match.
                    if (MapCategoryTools.start[0].equals(t[i][1]) &&
                            MapCategoryTools.start[1].equals(t[i][2]) &&
                            MapCategoryTools.start[2].equals(t[i][3]) &&
                            MapCategoryTools.start[3].equals(t[i][4]) &&
                            MapCategoryTools.end[0].equals(t[i][5]) &&
                            MapCategoryTools.end[1].equals(t[i][6]) &&
                            MapCategoryTools.end[2].equals(t[i][7]) &&
                            MapCategoryTools.end[3].equals(t[i][8])) {
                        if (delete) {
                            trips.delete("time", t[i][9]);
                            trips.close();
                        }
                        return true;
                    }
                }
            }
            if(trips != null) {
                trips.close();
            }
        }
        return false;
    }

    /**
     * Computes an HMAC-SHA512 over data keyed by password, both encoded as UTF-8, and returns the
     * 64-byte tag. It is a keyed hash, so the result cannot be turned back into data. It throws if
     * the algorithm is unavailable or the key is rejected.
     */
    public static byte[] encryptHMAC(String data, String password) throws Exception{
        SecretKeySpec spec = new SecretKeySpec(password.getBytes("UTF-8"), "HmacSHA512");
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(spec);
        return mac.doFinal(data.getBytes("UTF-8"));
    }

    /**
     * Lowercases the whole string, capitalises the first character of each space-separated word
     * and rejoins them with single spaces. Runs of spaces collapse, so "hello   WORLD" becomes
     * "Hello World". A null str throws NullPointerException.
     */
    public static String convertToFirstLetterCapital(String str){
        StringBuffer buff = new StringBuffer();

        String[] instances = str.toLowerCase().split(" ");
        for(String instance : instances){
            char[] chars = instance.trim().toCharArray();
            if(chars.length == 0){
                continue;
            }
            chars[0] = Character.toUpperCase(chars[0]);
            buff.append(new String(chars));
            buff.append(" ");
        }

        return buff.toString().trim();
    }

    /**
     * Uses the given context's screen density and rounds to nearest via + 0.5: 10.3 dp at density
     * 2.0 is 20.6 + 0.5, truncated to 21.
     */
    public static int dpToPixel(Context context, double dp) {
    	Resources r = context.getResources();
    	DisplayMetrics metrics = r.getDisplayMetrics();
    	int px = (int) (dp * metrics.density + 0.5);
    	return px;
    }
    
    /**
     * Downloads and decodes an image over a blocking connection, so it has to run off the main
     * thread. There, Android raises NetworkOnMainThreadException, which the catch below turns into
     * null. Connect timeout is 5000 ms. Any exception gives null, and decodeStream itself returns
     * null for data it cannot decode.
     */
    public static Bitmap retrieveImageFromServer(String imageURL){
    	Bitmap bm = null;
    		try {
    			URL aURL = new URL(imageURL);
    			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
    			conn.setConnectTimeout(5000);
    			conn.setDoInput(true);
    			conn.connect();
    			bm = BitmapFactory.decodeStream(conn.getInputStream());
    		} catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}
        return bm;
    }

    /**
     * Picks the analytics kind, "GTM" or "GA", and its ID from the current club ID in
     * ProfileTools. A club ID without a case falls to default and yields a pair whose name and
     * value are both empty, never a null pair.
     */
    public static NameValuePair getGAorGTMwithID(){

        NameValuePair pair = null;
        String ua = "";
        String GTM_GA = "";
        switch (ProfileTools.getInstance().getClubID()){
            case 272:
                GTM_GA = "GTM";
                ua = "YOUR_GTM_ID_272";
                break;
            case 273:
                GTM_GA = "GA";
                ua = "YOUR_GA_ID_273";
                break;
            case 275:
                GTM_GA = "GTM";
                ua = "YOUR_GTM_ID_275";
                break;
            case 277:
                GTM_GA = "GA";
                ua = "YOUR_GA_ID_277";
                break;
            case 282:
                GTM_GA = "GTM";
                ua = "YOUR_GTM_ID_282";
                break;
            case 285:
                GTM_GA = "GTM";
                ua = "YOUR_GTM_ID_285";
                break;
            case 286:
                GTM_GA = "GA";
                ua = "YOUR_GA_ID_286";
                break;
            case 288:
                GTM_GA = "GA";
                ua = "YOUR_GA_ID_288";
                break;
            case 290:
                GTM_GA = "GA";
                ua = "YOUR_GA_ID_290";
                break;
            default:
                break;
        }
        pair = new NameValuePair(GTM_GA, ua);

        return pair;
    }


    /**
     * Uses the system display metrics rather than an app context, and truncates: 5 dp at density
     * 2.75 is 13.75, giving 13.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    /**
     * Truncates like dpToPx, so a round trip can lose a unit: 13 px at density 2.75 gives 4, not
     * 5.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / (displayMetrics.density));
        return dp;
    }

    /**
     * Reads the remembered_popups JSON and sets the current member number and postal code keys,
     * each only when non-empty, to "true" or "false" per use50. It then writes the JSON back with
     * a synchronous commit, keeping other users' keys. If the stored text isn't valid JSON, the
     * exception is printed and nothing is written.
     */
    public static void setRememberedTips(boolean use50){
        rememberPopups = store.getString("remembered_popups", "");
        JSONObject json;
        try {
            if(rememberPopups.equalsIgnoreCase("")){
                json = new JSONObject();
            } else {
                json = new JSONObject(rememberPopups);
            }
            if(!ProfileTools.getInstance().getMemberNumber().equals("")){ // use member number
                json.put(ProfileTools.getInstance().getMemberNumber(), use50 ? "true" : "false");
            }
            if(!ProfileTools.getInstance().getPostalCode().equals("")){ // use passive or Postal code
                json.put(ProfileTools.getInstance().getPostalCode(), use50 ? "true" : "false");
            }
            store.edit().putString("remembered_popups", json.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as setRememberedTips but also stores LastClose, the marker resetTips requires before it
     * will clear anything.
     */
    public static void setRememberedTipsLast(boolean use50){
        rememberPopups = store.getString("remembered_popups", "");
        JSONObject json;
        try {
            if(rememberPopups.equalsIgnoreCase("")){
                json = new JSONObject();
            } else {
                json = new JSONObject(rememberPopups);
            }
            if(!ProfileTools.getInstance().getMemberNumber().equals("")){ // use member number
                json.put(ProfileTools.getInstance().getMemberNumber(), use50 ? "true" : "false");
            }
            if(!ProfileTools.getInstance().getPostalCode().equals("")){ // use passive or Postal code
                json.put(ProfileTools.getInstance().getPostalCode(), use50 ? "true" : "false");
            }
            json.put("LastClose", "true");
            store.edit().putString("remembered_popups", json.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty member number is checked first and alone decides; the postal code is used only
     * when there is no member number. No saved JSON, unparsable JSON, a missing key or no profile
     * keys all give true. A saved value other than "true" (case-insensitive) gives false.
     */
    public static boolean showRememberedTip(){
        rememberPopups = store.getString("remembered_popups", "");
        JSONObject json;
        try {
            if(rememberPopups.equalsIgnoreCase("")){
                return true;
            } else {
                json = new JSONObject(rememberPopups);
            }

            if(!ProfileTools.getInstance().getMemberNumber().equals("")){ // use member number
                String show = json.optString(ProfileTools.getInstance().getMemberNumber());
                if(show.equalsIgnoreCase("")){
                    return true;
                }
                return show.equalsIgnoreCase("true");
            }
            if(!ProfileTools.getInstance().getPostalCode().equals("")){ // use passive or postal code
                String show = json.optString(ProfileTools.getInstance().getPostalCode());
                if(show.equalsIgnoreCase("")){
                    return true;
                }
                return show.equalsIgnoreCase("true");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Acts only after a close left the LastClose marker. It then clears saved choices that belong
     * to someone else: a 16-character key differing from the current member number, or a key
     * ValidateTools accepts as a postal code differing from the current one. In either case
     * show_popup_1 to 3 are set back to true and remembered_popups is emptied. Example: saved keys
     * LastClose and a 16-character number A with current member B leads to a reset. Nothing
     * happens when no JSON is saved.
     */
    public static void resetTips(){
        rememberPopups = store.getString("remembered_popups", "");
        JSONObject json;
        try {
            if(rememberPopups.equalsIgnoreCase("")){
                return;
            } else {
                json = new JSONObject(rememberPopups);
            }
            // isNull is also true when the key is absent, so without a LastClose entry nothing is
            // reset.
            if(!json.isNull("LastClose")){




                String memberNumber = ProfileTools.getInstance().getMemberNumber();
                if(!memberNumber.equals("")){
                    // Iterates the JSON parsed at the start, so emptying the preference mid-loop
                    // doesn't stop it, and each mismatching key commits the same reset again.
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // "LastClose" has 9 characters, so it is never taken for a member number
                        // here.
                        if(key.length() == 16){
                            if(!memberNumber.equals(key)){
                                SharedPreferences.Editor edit = store.edit();
                                edit.putBoolean("show_popup_1", true);
                                edit.putBoolean("show_popup_2", true);
                                edit.putBoolean("show_popup_3", true);
                                edit.putString("remembered_popups", "");
                                edit.commit();
                            }
                        }
                    }
                }
                String postal = ProfileTools.getInstance().getPostalCode();
                if(!postal.equals("")){
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if(ValidateTools.isPostalCodeValidCheck(key)){
                            if(!postal.equals(key)){
                                SharedPreferences.Editor edit = store.edit();

                                edit.putBoolean("show_popup_1", true);
                                edit.putBoolean("show_popup_2", true);
                                edit.putBoolean("show_popup_3", true);
                                edit.putString("remembered_popups", "");
                                edit.commit();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns a ContextWrapper whose resources use lang_code. If lang_code is empty or already the
     * current language, the given context is wrapped unchanged. Otherwise the JVM default Locale
     * is also changed, which affects the whole process.
     */
    public static ContextWrapper changeLang(Context context, String lang_code){
        Configuration config = context.getResources().getConfiguration();
        Locale current = config.locale;
        if((!lang_code.equals("")) && (!current.getLanguage().equals(lang_code))) {
            Locale locale = new Locale(lang_code);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            // From API 17 createConfigurationContext gives a new context carrying the locale;
            // older versions update the existing resources in place through updateConfiguration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config,
                        context.getResources().getDisplayMetrics());
            }
        }

        return new ContextWrapper(context);
    }
}
