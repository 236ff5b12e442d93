package a.renvazo.org.tools;

import a.renvazo.actions.ValidateMembershipStatus;
import a.renvazo.bcaa.AAAMapsActivityV2HostToolbar;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.Message;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.data.DynamicMenuEntry;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.ui.DynamicButton;
import a.renvazo.org.ui.DynamicImageButton;
import a.renvazo.org.ui.DynamicMenuButtonNEW;
import a.renvazo.org.ui.DynamicMessageButton;
import a.renvazo.org.ui.DynamicRewardButton;
import a.renvazo.org.ui.DynamicTextOnlyButton;
import a.renvazo.org.ui.MessageDialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.AAAMaps;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.service.poi.SimplePOIWebservice;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DynamicButtonTools {

    public static String lastDynamicTime = "last";
    /**
     * Native action strings. actionNative compares the button's English or French action URL
     * against these constants to pick what to open. Names matched with endsWith there also match a
     * URL that has extra text in front.
     */
    public static final String NATIVE_HOME = "native://home";

    public static final String NATIVE_AUTO_LANDING = "native://autoLanding";
    public static final String NATIVE_BATTERY_QUOTE = "native://getBatteryQuote";

    public static final String NATIVE_TRIPTIK_LANDING = "native://tripTikLanding";
    public static final String NATIVE_TRIP_TIK = "native://enterTripTik";
    public static final String NATIVE_FIND_EV = "native://findEV";
    public static final String NATIVE_FIND_SHOPPING = "native://findShopping";

    public static final String NATIVE_SAVINGS_LANDING = "native://savingsLanding";
    public static final String NATIVE_SAVING_REWARDS = "native://enterSavings";
    public static final String NATIVE_FIND_NEAREST_GAS = "native://findGASStations";
    public static final String NATIVE_FIND_CHEAPEAST_GAS = "native://findCheapestGASStations";

    public static final String NATIVE_INSURANCE_LANDING = "native://insuranceLanding";
    public static final String NATIVE_AMA_CLAIM_REQUEST = "native://amaClaimRequest";
    public static final String NATIVE_AMA_VIEW_INSURANCE = "native://amaViewInsurance";
    public static final String NATIVE_CALL_INSURANCE_AGENT = "native://callInsuranceAgent";
    public static final String NATIVE_SAVE_INSURANCE_AGENT = "native://saveInsuranceAgent";

    public static final String NATIVE_MY_CAA = "native://myCAA";
    public static final String NATIVE_MY_VEHICLES = "native://myVehicleInfo";
    public static final String NATIVE_SAVE_VEHICLE = "native://savedVehicles";
    public static final String NATIVE_MY_PROFILE = "native://myProfile";
    public static final String NATIVE_SETTINGS = "native://settings";
    public static final String NATIVE_MY_TRIPS = "native://mySavedTrips";
    public static final String NATIVE_CALL_TRAVEL_AGENT = "native://callTravelAgent";
    public static final String NATIVE_MY_AGENTS = "native://myAgentInfo";
    public static final String NATIVE_SAVE_TRAVEL_AGENT = "native://saveTravelAgent";

    public static final String NATIVE_WEB_RSO = "native://webRoadsideServiceOnline";
    public static final String NATIVE_REQUEST_ROADSIDE = "native://requestRoadside";

    public static final String NATIVE_JOIN_CAA = "native://joinCAA";
    public static final String NATIVE_NOW_A_MEMBER = "native://nowamember";
    public static final String NATIVE_LOG_IN = "native://login";
    public static final String NATIVE_VIEW_MESSAGES = "native://viewMessages";

    public static final String NATIVE_FIND_AARS = "native://findAARS";

    /**
     * Values of a button's action-type column. native goes to actionNative. web goes to actionWeb.
     * tokenized also goes to actionWeb, but with isAuth set, so a valid stored access token is
     * required. Any other value makes the click do nothing beyond logging.
     */
    public static final String ACTION_NATIVE = "native";
    public static final String ACTION_WEB = "web";
    public static final String ACTION_TOKEN = "tokenized";

    public static final String NATIVE_CAA_REWARDS = "native://nativeRewards";

    /**
     * Column indexes into a button row, as held by DynamicButton.getActionInfo and passed to
     * createDynamicButton. Other columns are read by literal index: 0 is the order id, 1 the
     * button kind, 3 and 4 the English and French titles passed to the web screen, 9 the parameter
     * names and 10 the id sent with the click log.
     */
    public static final int ACTION_TYPE = 2;
    public static final int ACTION_URL_EN = 7;
    public static final int ACTION_URL_FR = 8;

    public static String lastDynamicMenuTime = "last";

    /**
     * Reads the stored dynamicTime string. Before setDynamicTime has ever run, the result is an
     * empty string.
     */
    public static String getDynamicTime(){
        return Globals.store.getString("dynamicTime", "");
    }

    /**
     * Same as getDynamicTime but for the dynamicMenuTime key. An unsaved value also comes back as
     * an empty string.
     */
    public static String getDynamicMenuTime(){
        return Globals.store.getString("dynamicMenuTime", "");
    }

    /**
     * Saves under the key that getDynamicTime reads, through edit() and commit() on Globals.store.
     */
    public static void setDynamicTime(String time){
        Globals.store.edit().putString("dynamicTime", time).commit();
    }

    public static void setDynamicMenuTime(String time){
        Globals.store.edit().putString("dynamicMenuTime", time).commit();
    }

    /**
     * Looks only at rows whose English action URL (column 7) is request-roadside or view-messages.
     * The first such row sets the reference order id in column 0, and any later such row with the
     * same id returns true. For example, rows (5, roadside), (3, other) and (5, messages) give
     * true. Two matching rows that share an id different from the first one's are not detected,
     * since each row is compared only with the first.
     */
    public static boolean hasSameOrderID(String[][] buttonList){
        String orderID = "";
        boolean isFirst = true;
        for (int i = 0; i < buttonList.length ; i++) {
            if(buttonList[i][7].equals(DynamicButtonTools.NATIVE_REQUEST_ROADSIDE) || buttonList[i][7].equals(DynamicButtonTools.NATIVE_VIEW_MESSAGES)){
                if(isFirst){
                    orderID = buttonList[i][0];
                    isFirst = false;
                }else if(buttonList[i][0].equals(orderID)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends one view per row to dynamicScreen, in row order. Column 1 picks the view class.
     * Thumbnail rows become a message button for the view-messages action, an image button with
     * its flag set to true for either gas search, or an image button with the flag false
     * otherwise. A rewards thumbnail is built only when its action is the rewards URL. Rows of any
     * other kind leave button null and are skipped. A null list adds nothing, and a null
     * dynamicScreen still builds the views but never attaches them.
     */
    public static void createDynamicButton(Context context, View.OnClickListener buttonClickListener, LinearLayout dynamicScreen, String orderId, String[][] buttonList, boolean isReward){

        if(buttonList != null){
            for (int i = 0 ; i < buttonList.length; i++) {

                DynamicButton button = null;

                final ApplicationNavigationActivity  activity= (ApplicationNavigationActivity) context;
                if(buttonList[i][1].equals("textOnlyButton")){
                    button = new DynamicTextOnlyButton(context, orderId, buttonList[i], buttonClickListener, isReward);

                }else if(buttonList[i][1].equals("largeThumbnailButton") || buttonList[i][1].equals("smallThumbnailButton")){
                    if(buttonList[i][7].equals(NATIVE_VIEW_MESSAGES)){
                        button = new DynamicMessageButton(context, orderId, buttonList[i], buttonClickListener);

                    }else if(buttonList[i][7].equals(NATIVE_FIND_NEAREST_GAS) || buttonList[i][7].equals(NATIVE_FIND_CHEAPEAST_GAS)){
                        button = new DynamicImageButton(context, orderId, buttonList[i], buttonClickListener, true);

                    }else{
                        button = new DynamicImageButton(context, orderId, buttonList[i], buttonClickListener, false);
                    }

                }else if(buttonList[i][1].equals("rewardsThumbnailButton")){
                    if(buttonList[i][7].equals(NATIVE_CAA_REWARDS)){
                        button = new DynamicRewardButton(context, orderId, buttonList[i], R.layout.dynamic_reward_button);
                    }
                }

                if(dynamicScreen != null && button != null){
                    dynamicScreen.addView(button);
                }
            }
        }
    }

    /**
     * Builds one DynamicMenuButtonNEW per entry and appends it to the side-menu layout. A grey
     * divider image goes between neighbouring entries. An empty or null list adds nothing.
     */
    public static void createDynamicMenuButton(Context context, View.OnClickListener buttonClickListener, LinearLayout dynamicSideMenuLayout, List<DynamicMenuEntry> buttonList){

        if(buttonList != null){
            for (int i = 0 ; i < buttonList.size(); i++) {
                DynamicMenuButtonNEW menuButton = new DynamicMenuButtonNEW(context, buttonList.get(i), buttonClickListener);
                if(dynamicSideMenuLayout != null){
                    dynamicSideMenuLayout.addView(menuButton);
                }
                ImageView line = new ImageView(context);
                line.setImageResource(R.drawable.divider_grey);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are given in dp and converted to pixels with the screen density. At
                // density 2.0 the divider gets 120 px on the left and 40 px on the right. The cast
                // truncates, so at 1.5 the right margin is exactly 30 px.
                int leftMargin = (int) (60 * context.getResources().getDisplayMetrics().density);
                int rightMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
                layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
                line.setLayoutParams(layoutParams);
                // divider between entries, not after the last one
                if(i != buttonList.size() - 1 && dynamicSideMenuLayout != null){
                    dynamicSideMenuLayout.addView(line);
                }
            }
        }
    }

    /**
     * Handles a side-menu tap in four steps: a server log, batching of the entry's order id, an
     * analytics event, and dispatch on the action type. When the language setting is 0 the English
     * URL is used, otherwise the French one. After any dispatch, cleanAllPrevWithHome resets the
     * screen history.
     */
    public static void actionDynamicMenuButton(final ApplicationNavigationActivity screen, DynamicMenuButtonNEW menuButton){
        DynamicMenuEntry entryMenuBtn = menuButton.getEntryMenuBtn();
        // The logged URL follows the language setting. The last-but-one flag asks for encryption
        // only when AppInfoTools.encrypt is "1", compared without regard to case.
        Logger.sendExtendedLogActivityWithEncryption(screen.getApplicationContext(), "800", "sideMenuClicked", entryMenuBtn.getActionType(), entryMenuBtn.getId(), SettingsTools.getInstance().getLanguage() == 0 ? entryMenuBtn.getActionUrlEnglish() : entryMenuBtn.getActionUrlFrench(), entryMenuBtn.getReqParamsList(), "",
                AppInfoTools.encrypt.equalsIgnoreCase("1"), "dynamicMenu");

        if(Globals.logMenuButtons == null){
            Globals.logMenuButtons = new ArrayList<>();
        }
        // Globals.logMenuButtons is a static list shared by every call, created on first use.
        // Repeated taps on the same entry add its order id again, so duplicates are kept.
        Globals.logMenuButtons.add(entryMenuBtn.getOrderID());

        // report clicked menu buttons in batches of five
        if(Globals.logMenuButtons.size() == 5){
            // The post runs on a new thread so the tap is not blocked by the network call. The
            // body is one form field, buttons, whose value is the order ids joined with commas
            // inside brackets, for example [3,7,7,1,12]. The shared list is replaced with an empty
            // one only after the post call returns.
            Thread thread = new Thread(new Runnable() {
                @Override public void run() {
                    ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                    nvp.add(new NameValuePair( "buttons", "["+ TextUtils.join(",", Globals.logMenuButtons)+"]"));

                    Hashtable<String, Object> _mh = new Hashtable<String, Object>();
                    _mh.put("type", "UrlEncodedFormEntity");
                    _mh.put("body", nvp);

                    JSONConnection.getJSONResultWithPost("https://member-portal.example/CAA-war/trackMenuButtonClicks", _mh, null, null);

                    Globals.logMenuButtons = new ArrayList<>();
                }
            });
            thread.start();
        }

        // The analytics event always carries the English image and English URL, whatever the
        // language setting.
        FireBaseTools.logDynamicEvent(screen.getScreenName(), entryMenuBtn.getEnglishImage(), entryMenuBtn.getActionUrlEnglish());

        // Exceptions thrown by actionNative are printed and swallowed, so a failing native action
        // still reaches cleanAllPrevWithHome below.
        if(entryMenuBtn.getActionType().equals(DynamicButtonTools.ACTION_NATIVE)){
            try {
                actionNative(screen, SettingsTools.getInstance().getLanguage() == 0 ? entryMenuBtn.getActionUrlEnglish() : entryMenuBtn.getActionUrlFrench());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(entryMenuBtn.getActionType().equals(DynamicButtonTools.ACTION_WEB)){
            actionWeb(screen, SettingsTools.getInstance().getLanguage() == 0 ? entryMenuBtn.getActionUrlEnglish() : entryMenuBtn.getActionUrlFrench(), "", entryMenuBtn.getReqParams(), false);
        }else if(entryMenuBtn.getActionType().equals(DynamicButtonTools.ACTION_TOKEN)){
            actionWeb(screen, SettingsTools.getInstance().getLanguage() == 0 ? entryMenuBtn.getActionUrlEnglish() : entryMenuBtn.getActionUrlFrench(), "", entryMenuBtn.getReqParams(), true);
        }
        if(screen != null){
            screen.cleanAllPrevWithHome();
        }
    }

    /**
     * Same flow as actionDynamicMenuButton, but for content buttons described by a string row and
     * without batching or the history reset. The log uses the screen id and the id in column 10.
     * Dispatch picks the English URL (column 7) when the language setting is 0, otherwise the
     * French one (column 8).
     */
    public static void actionDynamicButton(final ApplicationNavigationActivity parent, DynamicButton button){
        String[] popupInfo = button.getActionInfo();
        Logger.sendExtendedLogActivityWithEncryption(parent.getApplicationContext(), ""+parent.getScreenId(), "objectClicked", popupInfo[DynamicButtonTools.ACTION_TYPE], popupInfo[10], popupInfo[DynamicButtonTools.ACTION_URL_EN], button.getReqParamsList(), "",
                AppInfoTools.encrypt.equalsIgnoreCase("1"), "dynamicContent");

        // Column 3 and the English URL go to analytics whatever the language.
        FireBaseTools.logDynamicEvent(parent.getScreenName(), popupInfo[3], popupInfo[DynamicButtonTools.ACTION_URL_EN]);

        if(popupInfo[DynamicButtonTools.ACTION_TYPE].equals(DynamicButtonTools.ACTION_NATIVE)){
            try {
                actionNative(parent, SettingsTools.getInstance().getLanguage() == 0 ? popupInfo[DynamicButtonTools.ACTION_URL_EN] : popupInfo[DynamicButtonTools.ACTION_URL_FR]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(popupInfo[DynamicButtonTools.ACTION_TYPE].equals(DynamicButtonTools.ACTION_WEB)){
            // The web screen title is column 3 for English and column 4 otherwise. Column 9 holds
            // the pipe-separated parameter names that actionWeb expands.
            actionWeb(parent, SettingsTools.getInstance().getLanguage() == 0 ? popupInfo[DynamicButtonTools.ACTION_URL_EN] : popupInfo[DynamicButtonTools.ACTION_URL_FR],
                    SettingsTools.getInstance().getLanguage() == 0 ? popupInfo[3] : popupInfo[4], popupInfo[9], false);
        }else if(popupInfo[DynamicButtonTools.ACTION_TYPE].equals(DynamicButtonTools.ACTION_TOKEN)){
            actionWeb(parent, SettingsTools.getInstance().getLanguage() == 0 ? popupInfo[DynamicButtonTools.ACTION_URL_EN] : popupInfo[DynamicButtonTools.ACTION_URL_FR],
                    SettingsTools.getInstance().getLanguage() == 0 ? popupInfo[3] : popupInfo[4], popupInfo[9], true);
        }
    }
    /**
     * Resolves one parameter name from actionWeb into a value from the stored profile, location or
     * vehicle data. member_number is matched without regard to case, the others exactly. Unknown
     * names give an empty string.
     */
    private static String getParam(ApplicationNavigationActivity screen, String paramName){

        if(paramName.equalsIgnoreCase("member_number")){
            return ProfileTools.getInstance().getMemberNumber();
        }else if(paramName.equals("first_name")){
            return ProfileTools.getInstance().getFirstName();
        }else if(paramName.equals("last_name")){
            return ProfileTools.getInstance().getLastName();
        }else if(paramName.equals("postal_code")){
            return ProfileTools.getInstance().getPostalCode();
        }else if(paramName.equals("address")){
            // Produces "address, city, province" from three separate profile fields.
            return ProfileTools.getInstance().getAddress()+", "+ProfileTools.getInstance().getCity()+", "+ProfileTools.getInstance().getProvince();
        }else if(paramName.equals("gps")){
            // Without a last known location the value is empty, not the club fallback that
            // actionNative uses.
            if(GPSTools.locationLastKnow != null){
                return GPSTools.locationLastKnow.getLatitude()+", "+GPSTools.locationLastKnow.getLongitude();
            }else{
                return "";
            }
        }else if(paramName.equals("access_token")){
            return ProfileTools.getInstance().getAccessToken();
        }else if(paramName.equals("vehicle_info")){
            // The DTO is closed right after reading, before the array is used. Only the first
            // vehicle row counts, and its columns 2, 3 and 4 are joined by single spaces. With no
            // vehicles the name falls through to the empty-string return.
            VehicleDTO vDTO = new VehicleDTO(screen);
            String[][] vehicleList = vDTO.get();
            vDTO.close();
            if(vehicleList != null && vehicleList.length > 0 ){
                return vehicleList[0][2]+" "+vehicleList[0][3]+" "+vehicleList[0][4];
            }
        }
        return "";
    }

    /**
     * Opens url on the web screen (id 517), first checking the token when isAuth is set and
     * expanding paramNameList into query parameters. title may be empty, as it is for menu
     * entries.
     */
    private static void actionWeb(ApplicationNavigationActivity screen, String url, String title, String paramNameList, boolean isAuth){

        if(isAuth){

            // Elapsed seconds since the stored acquireTime are compared with the profile's expire
            // time. For example, with acquireTime 1000, now 4700 and expire "3600", 3700 > 3600,
            // so the token counts as expired. An acquireTime never saved defaults to 0, making the
            // elapsed time the whole epoch.
            String expire = ProfileTools.getInstance().getExpireTime();

            long nowTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            long eplapsedTime = (nowTime - Globals.store.getLong("acquireTime", 0));
            boolean isExpired = false;

            if(eplapsedTime > Long.parseLong(expire)){
                isExpired = true;
            }else{
                isExpired = false;
            }

            String token = ProfileTools.getInstance().getAccessToken();
            // A missing or expired token sends the user to screen 7 instead, and the web page is
            // not opened.
            if(token.equalsIgnoreCase("") || isExpired){
                screen.setScreen(7);
                return;
            }
        }

        if(paramNameList != null && !paramNameList.equals("")){

            String paramName = "";
            String paramList = "";

            String seperator = "|";
            int idx = 0;

            // Splits on "|" by repeatedly taking the text before the first separator and dropping
            // it with the separator. Whatever remains after the loop is the last name, handled
            // below. For "member_number|gps", the loop builds "member_number=123" and leaves
            // "gps", which the tail step turns into "member_number=123&gps=45.4, -75.7".
            while ((idx = paramNameList.indexOf(seperator)) != -1 ) {
                paramName = paramNameList.substring(0, idx);

                // access_token is never written into the URL, neither here nor for the last name.
                if(!paramName.equalsIgnoreCase("access_token")){
                    if(paramList.equals("")){
                        paramList = paramList + paramName + "=" + getParam(screen, paramName);
                    }else{
                        paramList = paramList + "&" + paramName + "=" + getParam(screen, paramName);
                    }
                }

                paramNameList = paramNameList.substring(idx+1, paramNameList.length());
            }

            if(!paramNameList.equalsIgnoreCase("access_token")){
                paramList = paramList+ "&"+paramNameList + "=" + getParam(screen, paramNameList);
            }

            if(!paramList.equalsIgnoreCase("")){

                String caaParm= "";
                String caaEncryptedParam = "";

                // With encryption on, the whole "encryptedParm=name=value&..." string is encrypted
                // with AppInfoTools.cipherKey and Base64-encoded. It is then URL-encoded and
                // appended as one bare query component with no name of its own.
                if(AppInfoTools.encrypt.equals("1")){
                    caaParm = "encryptedParm=" + paramList;
                    String cipherKey = AppInfoTools.cipherKey;
                    caaEncryptedParam = AESBase64EncryptionTools.encryptBase64Encode(cipherKey, caaParm);

                    // If URL encoding throws, the exception is dropped and the URL goes out
                    // without the parameters.
                    try {

                        // A "?" already in the URL means parameters are added with "&". Otherwise
                        // "?" starts the query.
                        if(url.indexOf('?')!= -1){
                            url = url + "&"+ URLEncoder.encode(caaEncryptedParam,"UTF-8");
                        }else{
                            url = url + "?" + URLEncoder.encode(caaEncryptedParam,"UTF-8");
                        }

                    } catch (Exception e) {
                    }

                }else{
                    // Plain mode appends the name=value pairs exactly as getParam returned them.
                    if(url.indexOf('?')!= -1){
                        url = url + "&"+paramList;
                    }else{
                        url = url + "?"+paramList;
                    }
                }
            }
        }

        // The web screen reads url and title from the table. The tokenized key is present only for
        // authenticated actions.
        Hashtable<String, String> _h = new Hashtable<String, String>();
        _h.put("url", url);
        _h.put("title", title);

        if(isAuth){
            _h.put("tokenized", "true");
        }
        screen.setScreen(517,_h);
    }

    private static void actionNative(ApplicationNavigationActivity screen, String url)
            throws Exception {

        LatLng latLng;

        // Without a GPS fix, the map is centred on a fixed point that RSOTools looks up from the
        // profile's club id.
        if(GPSTools.locationLastKnow == null){
            latLng = new LatLng(RSOTools.getLat(ProfileTools.getInstance().getClubID()),RSOTools.getLon(ProfileTools.getInstance().getClubID()));
        }else{
            latLng = new LatLng(GPSTools.locationLastKnow.getLatitude(), GPSTools.locationLastKnow.getLongitude());
        }

        String language;

        if (SettingsTools.getInstance().getLanguage() == 0) {
            language = "en";
        } else {
            language = "fr";
        }

        // A map-units setting of 0 means kilometres. Any other value means miles. The enum name is
        // what the map library receives.
        String units = (SettingsTools.getInstance().getMapUnits() == 0? DistanceUnits.KILOMETERS: DistanceUnits.MILES).name();

        // Before any map-library screen, the profile is copied into the library's Club and User
        // singletons, both are persisted, and the library is initialized. The manager() calls
        // below depend on this having run first.
        if(Globals.UseAAAMaps && (url.equals(DynamicButtonTools.NATIVE_SAVING_REWARDS)
                || url.equals(DynamicButtonTools.NATIVE_TRIP_TIK)
                || url.equals(DynamicButtonTools.NATIVE_MY_TRIPS)
                || url.equals(DynamicButtonTools.NATIVE_FIND_CHEAPEAST_GAS)
                || url.equals(DynamicButtonTools.NATIVE_FIND_NEAREST_GAS)
                || url.equals(DynamicButtonTools.NATIVE_FIND_AARS)
                || url.equals(DynamicButtonTools.NATIVE_FIND_EV)
                || url.equals(DynamicButtonTools.NATIVE_FIND_SHOPPING))){

            ProfileTools.getInstance().dlCustKey(screen.getApplicationContext());

            Club club = Club.getInstance(screen.getApplicationContext());
            club.setClubcode(String.valueOf(ProfileTools.getInstance().getClubID()));
            club.setPostalCode(ProfileTools.getInstance().getPostalCode());
            club.setAssociation("caa");
            club.persist(screen.getApplicationContext());

            User user = User.getInstance(screen.getApplicationContext());
            user.setMemberNumber(ProfileTools.getInstance().getMemberNumber());
            user.setIdent(ProfileTools.getInstance().getFirstName());
            user.setClub(club);

            // Login counts as completed only when both the customer key and the member number are
            // non-empty. The saved-trips branch checks this flag.
            if(user.getCustKey() != null && !user.getCustKey().equals("") && user.getMemberNumber() != null && !user.getMemberNumber().equals("")){
                user.setLogingCompleted(true);
            }
            user.persist(screen.getApplicationContext());

            AAAMaps.initialize(screen.getApplicationContext(), club);
        }

        // Each map branch calls resetValues first, so categories or targets from an earlier launch
        // do not carry over. Without the map library, each action sets its own mapType before
        // switching screens: trip 0, savings 1, cheapest gas 2, nearest gas 3, repair 4, EV 5,
        // shopping 6.
        if (url.equals(DynamicButtonTools.NATIVE_TRIP_TIK)) {
            if (Globals.UseAAAMaps) {
                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                mapManager.resetValues();
                String[] categories = new String[] { "CAT004", "CAT002", "CAT024", "CAT011" };
                mapManager
                        .language(language)
                        .selectedCategories(categories)
                        .targetLocation(latLng)
                        .distanceUnits(units)
                        .memberFeaturesOn(true)
                        .open();
            } else {
                TabController.mapType = 0;
                screen.setScreen(202);
            }
        }else if(url.equals(DynamicButtonTools.NATIVE_SAVING_REWARDS)){
            if (Globals.UseAAAMaps) {
                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                mapManager.resetValues();
                String[] categories = new String[] { "CAT004", "CAT002" };
                mapManager
                        .language(language)
                        .selectedCategories(categories)
                        .targetLocation(latLng)
                        .distanceUnits(units)
                        .memberFeaturesOn(true)
                        .persistSelectedCategoryToggleState(true).spot();
            } else {
                TabController.mapType = 1;
                screen.setScreen(302);
            }


        } else if (url.equals(DynamicButtonTools.NATIVE_BATTERY_QUOTE)) {
            // From here to the travel-agent call, actions map straight to screen ids. The
            // insurance-agent, my-agents and save-travel-agent actions all open screen 507.
            screen.setScreen(102);


        } else if (url.equals(DynamicButtonTools.NATIVE_MY_PROFILE)) {
            screen.setScreen(504);

        } else if (url.equals(DynamicButtonTools.NATIVE_MY_AGENTS)) {
            screen.setScreen(507);


        } else if (url.equals(DynamicButtonTools.NATIVE_SAVE_INSURANCE_AGENT)) {
            screen.setScreen(507);

        } else if (url.equals(DynamicButtonTools.NATIVE_MY_VEHICLES) || url.equals(DynamicButtonTools.NATIVE_SAVE_VEHICLE)) {
            screen.setScreen(505);

        } else if (url.equals(DynamicButtonTools.NATIVE_MY_TRIPS)) {

            // Saved trips with the map library require completed login. Otherwise a dialog with
            // fixed English text is shown, whatever the language setting.
            if(Globals.UseAAAMaps) {
                if(User.getInstance(screen).isLogingCompleted()) {
                    AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                    mapManager.resetValues();
                    mapManager.language(language)
                            .targetLocation(latLng)
                            .distanceUnits(units)
                            .memberFeaturesOn(true)
                            .persistSelectedCategoryToggleState(true)
                            .savedTrips(AAAMapsActivityV2HostToolbar.class);
                }else{
                    new MaterialDialog.Builder(screen)
                            .content("You Must Be Logged in to Launch Saved Places Mode")
                            .positiveText(R.string.ok)
                            .show();
                }
            }
             else {
                screen.setScreen(514);
            }

        } else if(url.equals(DynamicButtonTools.NATIVE_FIND_SHOPPING)){
            if (Globals.UseAAAMaps) {
                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                mapManager.resetValues();
                String[] categories = new String[] { "CAT027" };
                mapManager
                        .language(language)
                        .selectedCategories(categories)
                        .targetLocation(latLng)
                        .distanceUnits(units)
                        .memberFeaturesOn(true)
                        .persistSelectedCategoryToggleState(true)
                        .spot();
            } else {
                TabController.mapType = 6;
                screen.setScreen(302);
            }
        }else if(url.equals(DynamicButtonTools.NATIVE_FIND_CHEAPEAST_GAS)){
            // When MapCategoryTools.cheapeastGas holds a station, the map centres on it. Otherwise
            // it centres on the current or fallback location.
            if (Globals.UseAAAMaps) {
                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                if(MapCategoryTools.cheapeastGas == null){
                    mapManager.resetValues();
                    String[] categories = new String[] { "CAT024" };
                    mapManager
                            .language(language)
                            .selectedCategories(categories)
                            .targetLocation(latLng)
                            .distanceUnits(units)
                            .memberFeaturesOn(true)
                            .persistSelectedCategoryToggleState(true)
                            .spot();
                }else{
                    mapManager.resetValues();
                    String[] categories = new String[] { "CAT024" };
                    mapManager
                            .language(language)
                            .selectedCategories(categories)
                            .targetLocation(new LatLng(MapCategoryTools.cheapeastGas.getLatitude(), MapCategoryTools.cheapeastGas.getLongtitude()))
                            .distanceUnits(units)
                            .memberFeaturesOn(true)
                            .persistSelectedCategoryToggleState(true)
                            .spot();
                }
            } else {
                TabController.mapType = 2;
                screen.setScreen(202);
            }
        }else if(url.equals(DynamicButtonTools.NATIVE_FIND_EV)){
            if (Globals.UseAAAMaps) {
                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                mapManager.resetValues();
                String[] categories = new String[] { "CAT010" };
                mapManager
                        .language(language)
                        .selectedCategories(categories)
                        .targetLocation(latLng)
                        .distanceUnits(units)
                        .memberFeaturesOn(true)
                        .persistSelectedCategoryToggleState(true)
                        .spot();
            } else {
                TabController.mapType = 5;
                screen.setScreen(202);
            }
        }else if(url.equals(DynamicButtonTools.NATIVE_FIND_AARS)){
            // The map opens only after an asynchronous search for the category near latLng, with 5
            // passed as the search's numeric argument and "EN" as its language. On success the map
            // centres on the first point in the returned list. On failure it opens centred on
            // latLng instead.
            if (Globals.UseAAAMaps) {
                List<String> _poiCats = new ArrayList<String>();
                _poiCats.add("CAT017");

                final String language_ = language;
                SimplePOIWebservice simplePOIWebservice = new SimplePOIWebservice();
                // look up the nearest repair shop and centre the map on it
                simplePOIWebservice.searchAreaForPOIsInCategories(_poiCats,latLng, 5, "EN",
                        new SimplePOIWebservice.SimplePoiDataServiceResponseCallback() {
                            @Override
                            public void success(@NonNull List<Poi> list) {

                                Poi nearestStop = list.get(0);
                                if(nearestStop != null){
                                    AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                                    mapManager.resetValues();
                                    String[] categories = new String[]{"CAT017"};
                                    mapManager
                                            .language(language_)
                                            .selectedCategories(categories)
                                            .targetLocation(nearestStop.getLatLng())
                                            .distanceUnits(units)
                                            .memberFeaturesOn(true)
                                            .persistSelectedCategoryToggleState(true)
                                            .spot();
                                }
                            }

                            @Override
                            public void failure(@NonNull SimplePOIWebservice.ErrorResponseCode errorResponseCode, @Nullable String s) {
                                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                                mapManager.resetValues();
                                String[] categories = new String[] { "CAT017" };
                                mapManager
                                        .language(language_)
                                        .selectedCategories(categories)
                                        .targetLocation(latLng)
                                        .distanceUnits(units)
                                        .memberFeaturesOn(true)
                                        .persistSelectedCategoryToggleState(true)
                                        .spot();
                            }
                        });
            } else {
                TabController.mapType = 4;
                screen.setScreen(202);
            }
        }else if(url.equals(DynamicButtonTools.NATIVE_FIND_NEAREST_GAS)){
            if (Globals.UseAAAMaps) {
                AAAMaps.AAAMapsManager mapManager = AAAMaps.manager();
                // Same choice as the cheapest-gas branch, using the cached
                // MapCategoryTools.nearestGas.
                if(MapCategoryTools.nearestGas == null){
                    mapManager.resetValues();
                    String[] categories = new String[] { "CAT024" };
                    mapManager
                            .language(language)
                            .selectedCategories(categories)
                            .targetLocation(latLng)
                            .distanceUnits(units)
                            .memberFeaturesOn(true)
                            .persistSelectedCategoryToggleState(true)
                            .spot();
                }else{
                    mapManager.resetValues();
                    String[] categories = new String[] { "CAT024" };
                    mapManager
                            .language(language)
                            .selectedCategories(categories)
                            .targetLocation(new LatLng(MapCategoryTools.nearestGas.getLatitude(), MapCategoryTools.nearestGas.getLongtitude()))
                            .distanceUnits(units)
                            .memberFeaturesOn(true)
                            .persistSelectedCategoryToggleState(true)
                            .spot();
                }
            } else {
                TabController.mapType = 3;
                screen.setScreen(202);
            }
        } else if (url.equals(DynamicButtonTools.NATIVE_AMA_CLAIM_REQUEST)) {
            screen.setScreen(402);
        } else if (url.equals(DynamicButtonTools.NATIVE_AMA_VIEW_INSURANCE)) {
            // The insurance lookup needs the network. Without it, only a no-internet dialog is
            // shown.
            if (GlobalsConnection
                    .isNetworkAvailable(screen.getApplicationContext())) {
                BackgroundTaskViewInsurance task = new BackgroundTaskViewInsurance();
                // activity must be set before execute, because onPreExecute uses it straight away.
                task.activity = screen;
                task.execute();
            } else {
                String[] fields = {screen.getString(R.string.MSG_BTN_DISMISS)};
                MessageDialog dialog = new MessageDialog(screen, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, screen.getString(R.string.MSG_TTL_NO_INTERNET), screen.getString(R.string.MSG_TXT_NO_INTERNET), fields);
                dialog.show();
            }
        } else if (url.endsWith(DynamicButtonTools.NATIVE_CALL_TRAVEL_AGENT)) {
            String number = PhoneTools.getClubTravelNumber(ProfileTools
                    .getInstance().getClubID());
            PhoneTools.dial(screen, number);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_CALL_INSURANCE_AGENT)) {
            String number = PhoneTools.getInsuranceNumber(ProfileTools
                    .getInstance().getClubID());
            PhoneTools.dial(screen, number);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_SAVE_TRAVEL_AGENT)) {
            screen.setScreen(507);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_HOME)) {
            screen.setScreen(4);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_VIEW_MESSAGES)) {
            screen.setScreen(601);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_AUTO_LANDING)) {
            screen.setScreen(101);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_TRIPTIK_LANDING)) {
            screen.setScreen(201);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_SAVINGS_LANDING)) {
            screen.setScreen(301);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_INSURANCE_LANDING)) {
            screen.setScreen(401);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_MY_CAA)) {
            screen.setScreen(501);
        } else if (url.endsWith(DynamicButtonTools.NATIVE_SETTINGS)) {
            screen.setScreen(701);
        }else if (url.endsWith(DynamicButtonTools.NATIVE_WEB_RSO)) {
            // Roadside web access needs both a member number and a postal code. Otherwise a
            // members-only dialog is shown and the method returns.
            if(ProfileTools.getInstance().getMemberNumber() != null &&  !ProfileTools.getInstance().getMemberNumber().isEmpty()
                    && ProfileTools.getInstance().getPostalCode() != null &&  !ProfileTools.getInstance().getPostalCode().isEmpty()){
                String rraKey = null;

                try {
                    // The club's encryption_key app-info value is decrypted to get the key. If
                    // that fails, rraKey stays null and the error is only printed.
                    rraKey = AESEncryptorServer.decrypt("ENCRYPTION_PASSPHRASE_PLACEHOLDER", AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "encryption_key"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Builds "request_locale=en" or "request_locale=fr", then "&club=" with the club
                // id, then the member number and postal code, each encrypted with rraKey and
                // URL-encoded. If encryption throws, the parameters built so far are kept.
                String requestParam = (SettingsTools.getInstance().getLanguage() == 0)?"request_locale=en":"request_locale=fr";
                requestParam = requestParam + "&club="+ProfileTools.getInstance().getClubID();
                try {
                    requestParam =requestParam + "&mem=" + URLEncoder.encode(AESEncryptorServer.encrypt(rraKey, ProfileTools.getInstance().getMemberNumber()),"UTF-8");
                    requestParam =requestParam + "&post=" + URLEncoder.encode(AESEncryptorServer.encrypt(rraKey, ProfileTools.getInstance().getPostalCode()),"UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                url = "https://member-portal.example/CAA-console/AddSubmitRRA.action?"+requestParam;

                Hashtable<String, String> _h = new Hashtable<String, String>();
                _h.put("url", url);
                _h.put("title", screen.getString(R.string.TXT_TITLE_ROADSIDE_REQUEST));
                // The roadside page opens on screen 520, not the 517 web screen that actionWeb
                // uses.
                screen.setScreen(520,_h);

            }else{
                String[] fields = {screen.getString(R.string.MSG_BTN_DISMISS)};
                MessageDialog dialog = new MessageDialog(screen, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, "", screen.getString(R.string.TXT_LBL_RR_NON_MEMBER_ONLY), fields);
                dialog.show();
                return;
            }
        }else if (url.equals(DynamicButtonTools.NATIVE_REQUEST_ROADSIDE)) {

            // The progress bar is shown before the branch, so it is already visible whichever of
            // the two paths is taken.
            screen.showPriorityProcessBar();

            ProfileTools.getInstance().getMemberNumber();

            // An empty member number goes to screen 105. Otherwise a ValidateMembershipStatus task
            // is created with "200" and started.
            if(ProfileTools.getInstance().getMemberNumber().equalsIgnoreCase("")){

                    screen.setScreen(105);

            }else{
                ValidateMembershipStatus roadSideScreenTask = new ValidateMembershipStatus(screen, "200");
                roadSideScreenTask.start();
            }
        }else if (url.equals(DynamicButtonTools.NATIVE_JOIN_CAA)) {
            // The join action comes from club app info. A null value is treated as an empty
            // string.
            String action = AppInfoTools.getAppInfoByKey(
                    ProfileTools.getInstance().getClubID(),
                    "join_caa_action");
            if (action == null || action.equals(""))
                action = "";

            // Any value starting with "call" is dialed using the text from index 7 onward.
            if (action.startsWith("call")) {
                PhoneTools.dial(
                        screen,
                        action.substring(7, action.length()));
            } else {
                // Any other value, including an empty one, is opened as a web page titled with the
                // upper-cased join label.
                Hashtable<String, String> _h = new Hashtable<String, String>();
                _h.put("url", action);
                _h.put("title", screen.getString(R.string.TXT_BTN_JOIN_CAA)
                        .toUpperCase());
                screen.setScreen(517,_h);
            }
        }else if(url.equals(DynamicButtonTools.NATIVE_NOW_A_MEMBER)){

            // Stored messages are cleared before screen 518 opens.
            Message.messages.clear();

            screen.setScreen(518);
        }else if(url.equals(DynamicButtonTools.NATIVE_LOG_IN)){

            // Signs out locally by clearing the token, postal code and member numbers, resetting
            // the agree flag and stored messages, and calling setNoSignIn. It then clears the
            // screen history and starts screen 2 fresh.
            ProfileTools.getInstance().setAccessToken("");

            ProfileTools.getInstance().setPostalCode("");
            ProfileTools.getInstance().setNoSignIn();
            ProfileTools.getInstance().setAgree(false);
            ProfileTools.getInstance().setMemberNumber("");
            ProfileTools.getInstance().setMemberTempNumber("");
            Message.messages.clear();

            screen.cleanAllPrev();
            screen.startScreenWithClean(2);
        }
    }

    /**
     * Looks up whether the signed-in user has insurance and opens screen 420 or 421 accordingly.
     * The caller must set activity before execute. The request runs on a worker thread that
     * doInBackground waits on.
     */
    public static class BackgroundTaskViewInsurance extends
            AsyncTask<String, Integer, String> {
        private ApplicationNavigationActivity activity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // AsyncTask runs onPreExecute on the UI thread, so the progress bar can be shown
            // directly here.
            activity.showPriorityProcessBar();
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {
                // The request runs on a separate thread. Screen changes and the error dialog are
                // posted to the UI thread. The join keeps doInBackground waiting until it ends,
                // so onPostExecute runs only after the request is finished.
                Thread myt = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Looper.prepare attaches a message queue to this new worker thread. Each
                        // task creates its own thread, so it is prepared once.
                        Looper.prepare();
                        try {
                            String json = JSONConnection
                                    .getJSONResultOAuthGet(GlobalsConnection
                                                    .getPolicyURL("user_show"),
                                            ProfileTools.getInstance()
                                                    .getAccessToken());
                            // showProgress is cleared on both the success and the error path.
                            activity.showProgress = false;

                            if (json != null) {

                                JSONObject jObject = new JSONObject(json);
                                // A response without a user object leaves jUser null, so the next
                                // line throws. Control then lands in the catch and its error
                                // dialog.
                                JSONObject jUser = jObject.optJSONObject("user");

                                String user_id = jUser.optString("id");
                                boolean isMember = jUser.optBoolean("member");
                                String email = jUser.optString("email");
                                String type = jUser.optString("type");

                                JSONObject jUserProfileAttr = jUser
                                        .optJSONObject("profile_attributes");
                                String membership_number = jUserProfileAttr
                                        .optString("membership_number");
                                String postal_code = jUserProfileAttr
                                        .optString("postal_code");

                                JSONObject jUserVerification = jUser
                                        .optJSONObject("verification_attributes");
                                // Only the insurance value decides the screen. An absent
                                // verification object or an empty value gives 420, anything else
                                // 421. A null response changes no screen, and only onPostExecute
                                // closes the bar.
                                final String insurance = (jUserVerification != null) ? jUserVerification
                                        .optString("insurance")
                                        : "";

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (insurance.equalsIgnoreCase(""))
                                            activity.setScreen(420);
                                        else
                                            activity.setScreen(421);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            activity.showProgress = false;
                            ex.printStackTrace();
                            // On any failure, the bar is closed and an unknown-error dialog is
                            // shown on the UI thread. onPostExecute then closes the bar again.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.closeProcessBar();

                                    String[] fields = {activity.getString(R.string.MSG_BTN_DISMISS)};
                                    MessageDialog dialog = new MessageDialog(activity, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, activity.getString(R.string.MSG_TTL_UNKNOWN_ERROR), activity.getString(R.string.MSG_TXT_UNKNOWN_ERROR), fields);
                                    dialog.show();
                                }
                            });
                        }
                    }
                });

                myt.start();

                myt.join();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The returned string is not used by onPostExecute.
            return "DONE!";
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread once doInBackground returns, which is after the worker has
            // finished.
            activity.closeProcessBar();

        }
    }
}
