/*
 * Routes the app's screens, applies each club's theme and language, shows error dialogs, and
 * reacts when the app leaves or returns to the foreground. changeScreen maps an integer screen ID
 * to an activity class and records a screen name for logging. It passes string extras along, and
 * either reuses an activity held in the static screens table or starts a new one. Network actions
 * report failures through showErrorDialog, which stores the codes in fields and posts
 * SHOW_ERROR_DIALOG through HandlerHelper; onUiChangeFromHandle then builds the matching
 * MessageDialog. onStop and onResume share the static isforeground and run flags to revalidate the
 * member after a return from background, and onResume and onPause start and stop GPS updates.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.ChangeDevicePushStatusAction;
import a.renvazo.actions.SplashLaunchWithLoginedAction;
import a.renvazo.actions.ValidateByMemberShipNumber;
import a.renvazo.actions.ValidateByOAuthCDX;
import a.renvazo.bcaa.auto.AutoLanding;
import a.renvazo.bcaa.auto.BatteryResult;
import a.renvazo.bcaa.auto.BatteryVehicleSelect;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.insurance.InsuranceAttachedMedia;
import a.renvazo.bcaa.insurance.InsuranceClaim;
import a.renvazo.bcaa.insurance.InsuranceEnterPartyVehicleManually;
import a.renvazo.bcaa.insurance.InsuranceEnterVehicleManually;
import a.renvazo.bcaa.insurance.InsuranceIncidentDetails;
import a.renvazo.bcaa.insurance.InsuranceIncidentLocation;
import a.renvazo.bcaa.insurance.InsuranceInvolvedParty;
import a.renvazo.bcaa.insurance.InsuranceInvolvedVehicle;
import a.renvazo.bcaa.insurance.InsuranceLanding;
import a.renvazo.bcaa.insurance.InsurancePartyInsurance;
import a.renvazo.bcaa.insurance.InsurancePartyProfile;
import a.renvazo.bcaa.insurance.InsuranceProfile;
import a.renvazo.bcaa.insurance.InsuranceRecordAudio;
import a.renvazo.bcaa.insurance.InsuranceReviewClaim;
import a.renvazo.bcaa.insurance.InsuranceScannedVehicle;
import a.renvazo.bcaa.insurance.InsuranceSelectVehicleManually;
import a.renvazo.bcaa.insurance.InsuranceSubmitClaim;
import a.renvazo.bcaa.insurance.InsuranceSubmittedConfirmation;
import a.renvazo.bcaa.insurance.InsuranceWitness;
import a.renvazo.bcaa.insurance.ViewAddPolicy;
import a.renvazo.bcaa.insurance.ViewPolicy;
import a.renvazo.bcaa.insurance.ViewPolicyDetails;
import a.renvazo.bcaa.more.EnterNewVehicle;
import a.renvazo.bcaa.more.MyAgents;
import a.renvazo.bcaa.more.MyAgentsDetail;
import a.renvazo.bcaa.more.MyDynamicWeb;
import a.renvazo.bcaa.more.MyTrips;
import a.renvazo.bcaa.more.MyVehicles;
import a.renvazo.bcaa.more.MyVehiclesDetail;
import a.renvazo.bcaa.more.WebRSO;
import a.renvazo.bcaa.navigation.rewards.RewardsLanding;
import a.renvazo.bcaa.navigation.rewards.RewardsNavigation;
import a.renvazo.bcaa.navigation.triptik.TripTikNavigation;
import a.renvazo.bcaa.navigation.triptik.TriptikLanding;
import a.renvazo.bcaa.roadside.AutoRSOAddVehicleManually;
import a.renvazo.bcaa.roadside.AutoRSOLocation;
import a.renvazo.bcaa.roadside.AutoRSOLocation2;
import a.renvazo.bcaa.roadside.AutoRSORequest;
import a.renvazo.bcaa.roadside.AutoRSORequestConfirmation;
import a.renvazo.bcaa.roadside.AutoRSORequestStatus;
import a.renvazo.bcaa.roadside.AutoRSOServiceTracker;
import a.renvazo.bcaa.roadside.AutoRSOVehicleSelected;
import a.renvazo.bcaa.roadside.AutoRSOVinConfirm;
import a.renvazo.bcaa.roadside.AutoRsoProblem;
import a.renvazo.bcaa.roadside.AutoRsoTowInfo;
import a.renvazo.bcaa.settings.SettingAbout;
import a.renvazo.bcaa.settings.SettingFAQ;
import a.renvazo.bcaa.settings.SettingLanguage;
import a.renvazo.bcaa.settings.SettingMap;
import a.renvazo.bcaa.settings.SettingNotification;
import a.renvazo.bcaa.settings.SettingTerms;
import a.renvazo.bcaa.settings.Settings;
import a.renvazo.org.listener.OnDialogListener;
import a.renvazo.org.listener.OnLocationListener;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.FireBaseTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.renvazo.a.ama_reward.Interface.AppInterface;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegate;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.core.RewardActivity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Every instance registers itself in onCreate as the rewards library's app interface and log
 * delegate. It also listens for GPS fixes, dialog clicks and HandlerHelper UI events through the
 * interfaces it implements.
 */
public class ApplicationNavigationActivity extends BaseActivity implements OnLocationListener, OnDialogListener, OnUIChangeListener, AppInterface.RewardAppInterface, RewardsLogDelegate {

    /**
     * Screen IDs are grouped by feature into numeric ranges: launch and login 0 to 8, auto and
     * roadside from 101, TripTik and navigation from 201, rewards from 301, insurance from 401,
     * account and settings from 501, messages from 601. changeScreen switches on these values, and
     * ChangeInsuranceLanguageConfig relies on the insurance IDs forming one unbroken span.
     */
    public static final int		SCREEN_LAUNCH						= 0;
    public static final int		SCREEN_LANGUAGE						= 1;
    public static final int		SCREEN_MEMBER_DEFINE				= 2;
    public static final int		SCREEN_TERMS						= 3;
    public static final int		SCREEN_HOME							= 4;
    public static final int		SCREEN_MEMBER_CDX					= 5;
    public static final int		SCREEN_MEMBER_INFO					= 6;
    public static final int		SCREEN_OAUTH_LOGIN					= 7;
    public static final int		SCREEN_CARD							= 8;

    // #201 - #300
    public static final int 	SCREEN_TRIPTIK_LANDING				= 201;
    public static final int 	SCREEN_TRIPTIK_NAVIGATION			= 202;
    public static final int		SCREEN_NAVIGATION_MAP				= 203;
    public static final int		SCREEN_NAVIGATION_SEARCH			= 204;
    public static final int		SCREEN_NAVIGATION_DETAILS			= 205;
    public static final int		SCREEN_NAVIGATION_LIST				= 206;
    public static final int		SCREEN_NAVIGATION_DIRECTIONS		= 207;
    public static final int		SCREEN_NAVIGATION_ROUTE				= 208;
    public static final int		SCREEN_NAVIGATION_TRIPS				= 209;
    public static final int		SCREEN_NAVIGATION_SAVE				= 210;
    public static final int		SCREEN_NAVIGATION_SLIDESHOW			= 211;
    public static final int		SCREEN_NAVIGATION_MORE				= 212;
    public static final int		SCREEN_NAVIGATION_EDIT				= 213;

    // #101 - #200
    public static final int 	SCREEN_AUTO_LANDING					= 101; // auto & driving landing
    public static final int 	SCREEN_RSO_REQUEST					= 105;
    public static final int 	SCREEN_RSO_LOCATION					= 106;
    public static final int 	SCREEN_RSO_LOCATION2				= 107;
    public static final int 	SCREEN_RSO_PROBLEM					= 108;
    public static final int 	SCREEN_RSO_TWOINFO					= 109;
    public static final int 	SCREEN_RSO_VEHICLE					= 110;
    public static final int 	SCREEN_RSO_ADD_VEHICLE				= 111;
    public static final int 	SCREEN_RSO_CONFIRMATION				= 112;
    public static final int 	SCREEN_RSO_REQUEST_STATUS			= 113;
    public static final int 	SCREEN_RSO_SERVICE_TRACKER			= 114;
    public static final int		SCREEN_RSO_VIN_CONFIRM				= 115;
    /**
     * The battery screens take 102 and 103 from the auto range, between SCREEN_AUTO_LANDING and
     * the roadside IDs starting at 105, so new auto IDs must avoid these two values.
     */
    public static final int 	BATTERY_VEHICLE_SELECT				= 102;
    public static final int 	BATTERY_RESULT						= 103;

    // ##301 - ##400
    public static final int     SCREEN_REWARDS_LANDING		        = 301;
    public static final int		SCREEN_REWARDS_NAVIGATION 			= 302;

    // #401 - #500
    public static final int		SCREEN_INSURANCE_LANDING				= 401;
    /**
     * ChangeInsuranceLanguageConfig treats 402 through 422 as insurance screens.
     * SCREEN_INSURANCE_LANDING at 401 lies below that span, so the landing screen follows the
     * ordinary language rule while every later insurance screen uses the insurance rule.
     */
    public static final int		SCREEN_INSURANCE_CLAIM				= 402;
    public static final int		SCREEN_INSURANCE_PROFILE				= 403;
    public static final int 	SCREEN_INSURANCE_INVOLVED_VEHICLE		= 404;
    public static final int		SCREEN_INSURANCE_SELECT_VEHICLE_MANUALLY	= 405;
    public static final int		SCREEN_INSURANCE_ENTER_VEHICLE_MANUALLY = 406;
    public static final int		SCREEN_INSURANCE_SCANNED_VEHICLE		= 407;
    public static final int		SCREEN_INSURANCE_INCIDENT_DETAILS		= 408;
    public static final int		SCREEN_INSURANCE_INCIDENT_LOCATION		= 409;
    public static final int 	SCREEN_INSURANCE_ATTACHED_MEDIA			= 410;
    public static final int 	SCREEN_INSURANCE_RECORD_AUDIO			= 411;
    public static final int 	SCREEN_INSURANCE_SUBMIT_CLAIM			= 412;
    public static final int 	SCREEN_INSURANCE_INVOLVED_PARTY			= 413;
    public static final int 	SCREEN_INSURANCE_PARTY_PROFILE			= 414;
    public static final int 	SCREEN_INSURANCE_PARTY_INSURANCE		= 415;
    public static final int 	SCREEN_INSURANCE_ENTER_PARTY_VEHICLE_MANUALLY = 416;
    public static final int 	SCREEN_INSURANCE_WITNESS				 = 417;
    public static final int 	SCREEN_INSURANCE_SUBMITTED_CONFIRMATION	 = 418;
    public static final int 	SCREEN_INSURANCE_REVIEW_CLAIM	     	 = 419;
    /**
     * An insurance screen added after 422 falls outside the range check in
     * ChangeInsuranceLanguageConfig unless its upper bound, SCREEN_INSURANCE_VIEW_POLICY_DETAILS,
     * is moved to the new last ID.
     */
    public static final int 	SCREEN_INSURANCE_ADD_POLICY              =420;
    public static final int     SCREEN_INSURANCE_VIEW_POLICY             =421;
    public static final int     SCREEN_INSURANCE_VIEW_POLICY_DETAILS     =422;


    /* *** my CAA *** */
    // #501 - #600
    public static final int		SCREEN_MY_CAA					= 501;
    public static final int 	SCREEN_PERSONAL_INFO			= 504;
    public static final int		SCREEN_MY_VEHICLES				= 505;
    public static final int		SCREEN_ENTER_NEW_VEHICLE		= 506;
    public static final int		SCREEN_MY_AGENTS				= 507;
    public static final int		SCREEN_MY_AGENTS_DETAIL			= 508;
    public static final int		SCREEN_SETTINGS_MAP				= 509;
    public static final int		SCREEN_SETTINGS_LANGUAGE		= 510;
    public static final int		SCREEN_SETTINGS_FAQ				= 511;
    public static final int		SCREEN_SETTINGS_ABOUT			= 513;
    public static final int		SCREEN_MY_TRIPS					= 514;
    public static final int		SCREEN_SETTINGS_TERMS			= 515;
    public static final int		SCREEN_MY_VEHICLES_DETAIL		= 516;
    public static final int		SCREEN_MY_DYNAMIC_WEB			= 517;
    public static final int		SCREEN_MEMBER_LOGIN				= 518;
    public static final int		SCREEN_SETTINGS_NOTIFICATION	= 519;
    public static final int		SCREEN_WEB_RSO					= 520;
	
	/* *** MESSAGE CENTER *** */
    // #601 - #700
    public static final int 	SCREEN_MESSAGE					= 601;
    public static final int 	SCREEN_MESSAGE_DETAIL			= 602;

    // #701 - #800
    public static final int		SCREEN_SETTINGS					= 701;

    // #800 dynamic content
    public static final int		SIDE_MENU_CONTENT				= 800;


    // *** global vars ***
    public static boolean		isforeground					= false;
    /**
     * Holds the name chosen by the most recent changeScreen call from any instance. It is passed
     * to FireBaseTools.logScreenEvent and returned by getScreenName.
     */
    public static String 		screenName						= "";



    /**
     * Static guard against starting a second membership validation. onResume sets it to true just
     * before starting either validation action and skips validation while it is true; this class
     * never sets it back to false.
     */
    public static boolean 		run								= false;

    /**
     * Event code that showErrorDialog posts through HandlerHelper and that onUiChangeFromHandle
     * matches; any other event is ignored there and still returns true.
     */
    private final int			SHOW_ERROR_DIALOG 				= 10000000;
    /**
     * These three fields carry the latest error from showErrorDialog to onUiChangeFromHandle. A
     * second call made before the first event is handled overwrites them, so the dialog built
     * shows the later error's codes.
     */
    private String 				statusCode;
    private String 				eventCode;
    private String 				errorMessage;

    /**
     * The theme and locale are applied before super.onCreate because Android applies a theme only
     * to views inflated after setTheme. After that come the recovery check and the rewards
     * registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
         /* shared preference object */
        if (Globals.store == null) Globals.store = this.getSharedPreferences("BCAA", Context.MODE_PRIVATE);
        // Launch skips this step. For every other activity, club IDs 285, 286 and 288 each select
        // their own style, and any other club ID keeps the theme already assigned to the activity.
        if(getClass()!= Launch.class) {
            if (ProfileTools.getInstance().getClubID() == 285) {
                this.setTheme(R.style.Quebec);
            } else if (ProfileTools.getInstance().getClubID() == 286) {
                this.setTheme(R.style.Sask);
            } else if (ProfileTools.getInstance().getClubID() == 288){
                this.setTheme(R.style.Niagara);
            }
            // The locale is chosen from ClientState, which changeScreen assigns before calling
            // startActivity.
            ChangeInsuranceLanguageConfig();
        }
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated this activity from saved state. Instead of
        // restoring it, the app jumps to SCREEN_LAUNCH with finishSelf set, so the splash screen
        // starts and this instance closes.
        if (savedInstanceState != null) {
            Log.w("unclean start", "starting from saved activity");
            changeScreen(SCREEN_LAUNCH, R.anim.slide_in_right, R.anim.slide_out_left, null, true);
        }

        //RewardsHandler
        AppInterface.registerApp(this);
        RewardsLogDelegateManager.getInstance().setOnRewardsLogDelegate(this);
    }


    /**
     * Forces the resource locale from the current screen and the language setting. Inside the
     * insurance span 402 to 422, a language value of 1 forces English and any other value leaves
     * the locale unchanged. Outside the span, 0 gives English and any other value gives French.
     * Example: ClientState 410 with language 1 gives "en", while ClientState 401 with language 1
     * gives "fr". updateConfiguration changes the shared Resources, so strings loaded afterwards
     * follow the new locale.
     */
    public   void ChangeInsuranceLanguageConfig() {
        if ((ClientState >= ApplicationNavigationActivity.SCREEN_INSURANCE_CLAIM)&&(ClientState <= ApplicationNavigationActivity.SCREEN_INSURANCE_VIEW_POLICY_DETAILS) ) {
            if(SettingsTools.getInstance().getLanguage() == 1){
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = new Locale("en");
                res.updateConfiguration(conf,dm);
            }

        }else{
            //Whatever was set by the language tools :
            if(SettingsTools.getInstance().getLanguage() == 0){
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = new Locale("en");
                res.updateConfiguration(conf,dm);
            }else{
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = new Locale("fr");
                res.updateConfiguration(conf,dm);
            }
        }
    }

    /**
     * onUiChangeFromHandle uses this to tell whether the map screen is showing when a point search
     * fails.
     */
    public int getScreenId() {
        return ClientState;
    }
    public String getScreenName(){
        return screenName;
    }

    /**
     * Finishes every activity held in the static screens table and removes its entry, leaving the
     * table empty. cleanAllPrevWithHome calls this before resetting the state list to Home.
     */
    public void cleanScreens() {
        Enumeration<String> e = ApplicationNavigationActivity.screens.keys();
        while (e.hasMoreElements()){
            String screenns = e.nextElement();
            // The stored activity is finished first and only then dropped from the table, keyed by
            // the same screen ID string.
            ApplicationNavigationActivity.screens.get(screenns).finish();
            ApplicationNavigationActivity.screens.remove(String.valueOf(screenns));

        }
    }

    /**
     * Navigates to screen id, reusing an activity held in the screens table when there is one.
     * When this activity stays open and the target differs, it is stored under its own ID so it
     * can be returned to. Example: going from Home (4) to Settings (701) with finishSelf false
     * stores Home under "4" and starts Settings. Going back to Home with finishSelf true finds
     * "4", removes it and starts nothing. Settings then closes, and the Home instance still in the
     * task shows again.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void changeScreen(final int id, int aniIn, int aniOut, Hashtable<String, String> data, boolean finishSelf) {
        // The inequality keeps an activity from being stored under the ID it is moving to; that
        // entry would otherwise be found and removed straight away below.
        if (!finishSelf && ClientState != id)
            ApplicationNavigationActivity.screens.put(String.valueOf(ClientState), this);

        Intent intent = new Intent();
        // ClientState has to take the new ID before the table lookup and the switch, because both
        // read the target from it.
        ClientState = id; // must do assign here

        // *** hashtable ***
        if (ApplicationNavigationActivity.screens.containsKey(String.valueOf(ClientState))) {
            ApplicationNavigationActivity.screens.remove(String.valueOf(ClientState));
        } else {
            switch (id) {
                case ApplicationNavigationActivity.SCREEN_LAUNCH:
                    screenName="Splash";
                    intent.setClass(this, Launch.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_MEMBER_LOGIN:
                    screenName="Login";
                    intent.setClass(this, MemberLogin.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_MEMBER_DEFINE:
                    screenName="Login";
                    intent.setClass(this, MemberDefine.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_MEMBER_CDX:
                    screenName="Login with membership number";
                    intent.setClass(this, MemberCDX.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_MEMBER_INFO:
                    screenName="Login as non member";
                    intent.setClass(this, MemberLoginInfo.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_OAUTH_LOGIN:
                    screenName="Login with oauth";
                    intent.setClass(this, OauthLogin.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_TERMS :
                    screenName="Terms & Conditions";
                    intent.setClass(this, LoginTerms.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_HOME:
                    screenName="Home";
                    intent.setClass(this, Home.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_CARD:
                    screenName="Membership Card";
                    intent.setClass(this, Card.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_TRIPTIK_LANDING:
                    screenName="TripTik Landing";
                    intent.setClass(this, TriptikLanding.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MESSAGE:
                    screenName="Message Centre";
                    intent.setClass(this, Message.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MESSAGE_DETAIL:
                    screenName="Message Detail";
                    intent.setClass(this, MessageDetail.class);
                    break;

                case SCREEN_RSO_REQUEST:
                    screenName="Roadside Landing";
                    intent.setClass(this, AutoRSORequest.class);
                    break;

                case SCREEN_AUTO_LANDING:
                    screenName="Auto & Driving Landing";
                    intent.setClass(this, AutoLanding.class);
                    break;

                case SCREEN_RSO_LOCATION:
                    screenName="Roadside Vehicle Location";
                    intent.setClass(this, AutoRSOLocation.class);
                    break;

                case SCREEN_RSO_LOCATION2:
                    screenName="Roadside Vehicle Location";
                    intent.setClass(this, AutoRSOLocation2.class);
                    break;

                case SCREEN_RSO_PROBLEM:
                    screenName="Roadside Select Problem";
                    intent.setClass(this, AutoRsoProblem.class);
                    break;

                case SCREEN_RSO_TWOINFO:
                    screenName="Roadside Tow Information";
                    intent.setClass(this, AutoRsoTowInfo.class);
                    break;

                case SCREEN_RSO_VEHICLE:
                    screenName="Roadside Problem Vehicle";
                    intent.setClass(this, AutoRSOVehicleSelected.class);
                    break;

                case SCREEN_RSO_ADD_VEHICLE:
                    screenName="Roadside Add Vehicle Manually";
                    intent.setClass(this, AutoRSOAddVehicleManually.class);
                    break;

                case SCREEN_RSO_CONFIRMATION:
                    screenName="Roadside Request Summary";
                    intent.setClass(this, AutoRSORequestConfirmation.class);
                    break;

                case SCREEN_RSO_REQUEST_STATUS:
                    screenName="Roadside Request Launch";
                    intent.setClass(this, AutoRSORequestStatus.class);
                    break;

                case SCREEN_RSO_SERVICE_TRACKER:
                    screenName="Roadside Service Tracker";
                    intent.setClass(this, AutoRSOServiceTracker.class);
                    break;

                case SCREEN_RSO_VIN_CONFIRM:
                    intent.setClass(this, AutoRSOVinConfirm.class);
                    break;

                case BATTERY_VEHICLE_SELECT:
                    screenName="Get Battery Quote";
                    intent.setClass(this, BatteryVehicleSelect.class);
                    break;

                case BATTERY_RESULT:
                    screenName="Battery Quote Summary";
                    intent.setClass(this, BatteryResult.class);
                    break;



                case ApplicationNavigationActivity.SCREEN_TRIPTIK_NAVIGATION:
                    // All three category selections are replaced with fresh nine-element arrays
                    // each time the TripTik map opens, which resets any earlier choice. Gas marks
                    // index 3, aars index 4 and ev index 7.
                    boolean gast[] = {false, false, false, true, false, false, false, false, false};
                    boolean aarst[] = {false, false, false, false, true, false, false, false, false};
                    boolean evt[] = {false, false, false, false, false, false ,false, true, false};
                    CategoryTabsTools.gasSelect = gast;
                    CategoryTabsTools.aarsSelect = aarst;
                    CategoryTabsTools.evSelect = evt;

                    screenName="TripTik Map";
                    intent.setClass(this, TripTikNavigation.class);
                    break;


                case ApplicationNavigationActivity.SCREEN_INSURANCE_LANDING:
                    screenName="Insurance Landing";
                    intent.setClass(this, InsuranceLanding.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_CLAIM:
                    screenName="Insurance Claim";
                    intent.setClass(this, InsuranceClaim.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_PROFILE:
                    screenName="Insurance Profile";
                    intent.setClass(this, InsuranceProfile.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_INVOLVED_VEHICLE:
                    screenName="Insurance Involved Vehicle";
                    intent.setClass(this, InsuranceInvolvedVehicle.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_SELECT_VEHICLE_MANUALLY:
                    screenName="Insurance Select Vehicle Manually";
                    intent.setClass(this, InsuranceSelectVehicleManually.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_ENTER_VEHICLE_MANUALLY:
                    screenName="Insurance Enter Vehicle Manually";
                    intent.setClass(this, InsuranceEnterVehicleManually.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_SCANNED_VEHICLE:
                    screenName="Insurance Scanned Vehicle";
                    intent.setClass(this, InsuranceScannedVehicle.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_INCIDENT_DETAILS:
                    screenName="Insurance Incident Details";
                    intent.setClass(this, InsuranceIncidentDetails.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_INCIDENT_LOCATION:
                    screenName="Insurance Incident Location";
                    intent.setClass(this, InsuranceIncidentLocation.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_ATTACHED_MEDIA:
                    screenName="Insurance Attached Media";
                    intent.setClass(this, InsuranceAttachedMedia.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_RECORD_AUDIO:
                    screenName="Insurance Record Audio";
                    intent.setClass(this, InsuranceRecordAudio.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_SUBMIT_CLAIM:
                    screenName="Insurance Submit Claim";
                    intent.setClass(this, InsuranceSubmitClaim.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_INVOLVED_PARTY:
                    screenName="Insurance Involved Party";
                    intent.setClass(this, InsuranceInvolvedParty.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_PARTY_PROFILE:
                    screenName="Insurance Party Profile";
                    intent.setClass(this, InsurancePartyProfile.class);
                    break;
                case  ApplicationNavigationActivity.SCREEN_INSURANCE_PARTY_INSURANCE:
                    screenName="Insurance Party Insurance";
                    intent.setClass(this, InsurancePartyInsurance.class);
                    break;
                case  ApplicationNavigationActivity.SCREEN_INSURANCE_ENTER_PARTY_VEHICLE_MANUALLY:
                    screenName="Insurance Enter Party Vehicle Manually";
                    intent.setClass(this, InsuranceEnterPartyVehicleManually.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_WITNESS:
                    screenName="Insurance Witness";
                    intent.setClass(this, InsuranceWitness.class);
                    break;
                case  ApplicationNavigationActivity.SCREEN_INSURANCE_SUBMITTED_CONFIRMATION:
                    screenName="Insurance Submitted Confirmation";
                    intent.setClass(this, InsuranceSubmittedConfirmation.class);
                    break;
                case   ApplicationNavigationActivity.SCREEN_INSURANCE_REVIEW_CLAIM:
                    screenName="Insurance Review Claim";
                    intent.setClass(this, InsuranceReviewClaim.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_ADD_POLICY:
                    screenName="Insurance Add Policy";
                    intent.setClass(this, ViewAddPolicy.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_VIEW_POLICY:
                    screenName="Insurance View Policy";
                    intent.setClass(this, ViewPolicy.class);
                    break;
                case ApplicationNavigationActivity.SCREEN_INSURANCE_VIEW_POLICY_DETAILS:
                    screenName="Insurance View Policy Details";
                    intent.setClass(this, ViewPolicyDetails.class);
                    break;


                case ApplicationNavigationActivity.SCREEN_MY_CAA:
                    screenName="My CAA";
                    intent.setClass(this, MyCAA.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MY_VEHICLES:
                    screenName="Vehicle Information";
                    intent.setClass(this, MyVehicles.class);
                    break;


                case ApplicationNavigationActivity.SCREEN_MY_VEHICLES_DETAIL:
                    screenName="Vehicle Detail";
                    intent.setClass(this, MyVehiclesDetail.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_ENTER_NEW_VEHICLE:
                    screenName="Enter New Vehicle";
                    intent.setClass(this, EnterNewVehicle.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_PERSONAL_INFO:
                    screenName="Personal Information";
                    intent.setClass(this, PersonalInfo.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS_TERMS:
                    screenName="Terms & Conditions";
                    intent.setClass(this, SettingTerms.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS_LANGUAGE:
                    screenName="Language Settings";
                    intent.setClass(this, SettingLanguage.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS_FAQ:
                    screenName="FAQs";
                    intent.setClass(this, SettingFAQ.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS_MAP:
                    screenName="Map & List Settings";
                    intent.setClass(this, SettingMap.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS_NOTIFICATION:
                    screenName="Notification Settings";
                    intent.setClass(this, SettingNotification.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS_ABOUT:
                    screenName="About this Ap";
                    intent.setClass(this, SettingAbout.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MY_AGENTS:
                    screenName="CAA Agent Information";
                    intent.setClass(this, MyAgents.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MY_AGENTS_DETAIL:
                    screenName="Add CAA Agent";
                    intent.setClass(this, MyAgentsDetail.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MY_TRIPS:
                    screenName="My Saved Trips";
                    intent.setClass(this, MyTrips.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_MY_DYNAMIC_WEB:
                    screenName="Dynamic Web Content";
                    intent.setClass(this, MyDynamicWeb.class);
                    break;

                case SCREEN_REWARDS_LANDING:
                    screenName="CAA Rewards Landing";
                    intent.setClass(this, RewardsLanding.class);
                    break;

                case SCREEN_REWARDS_NAVIGATION:
                    // The shopping selection is reset to an eight-element array with only index 0
                    // set each time the rewards map opens.
                    CategoryTabsTools.shoppingSelect = new boolean[]{true,false,false,false,false,false,false,false};
                    screenName="CAA Rewards Map";
                    intent.setClass(this, RewardsNavigation.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_SETTINGS:
                    screenName="Settings";
                    intent.setClass(this, Settings.class);
                    break;

                case ApplicationNavigationActivity.SCREEN_WEB_RSO:
                    screenName="WEB RSO";
                    intent.setClass(this, WebRSO.class);
                    break;

            }

            // Each extra is sent with toString, so the receiving activity reads every value as a
            // String. Hashtable rejects null values, so v is never null here.
            if (data != null) {
                Enumeration<String> e = data.keys();
                while (e.hasMoreElements()) {
                    String n = (String) e.nextElement();
                    Object v = data.get(n);
                    intent.putExtra(n, v.toString());
                }
            }

            // The activity log records the numeric ID, while the analytics event uses the
            // screenName set in the switch; both happen only when a new activity is started.
            Logger.sendLogActivity(getApplicationContext(), String.valueOf(id));
            FireBaseTools.logScreenEvent(screenName);
            startActivity(intent);
        }

        // close comes after startActivity, so the next screen is already launched when this one
        // goes away.
        if (finishSelf) this.close();

        // JumpFromMenuButton acts once: a menu jump uses no_slide for both directions and then
        // clears the flag, so the next navigation uses the caller's animations.
        if(!Globals.JumpFromMenuButton) {
            overridePendingTransition(aniIn, aniOut);
        }
        else{
            Globals.JumpFromMenuButton = false;
            overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        }
    }



    /**
     * Runs when HandlerHelper delivers an event and, for SHOW_ERROR_DIALOG, picks a dialog from
     * the stored fields. Connectivity is tested first, so any error raised while offline shows the
     * no-internet dialog whatever the event code. Otherwise the branch is chosen by eventCode,
     * with statusCode and the current screen refining some cases. Any exception while building or
     * showing the dialog is caught, and the method still returns true.
     */
    @Override
    public boolean onUiChangeFromHandle(int event) {

        if (event == SHOW_ERROR_DIALOG) {
            try {

                MessageDialog dlg;

                if (!GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
                    String dlgTitle = getString(R.string.MSG_TTL_NO_INTERNET),
                            dlgMessage = getString(R.string.MSG_TXT_NO_INTERNET),
                            dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};

                    dlg = new MessageDialog(ApplicationNavigationActivity.this, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);
                } else if (eventCode.equals("validate_membership")) {
                    // For membership validation the status decides the dialog. Status "1" gives a
                    // titled two-button dialog tagged eventCode plus "_0", and status "2" gives
                    // the same message with an empty title under the plain eventCode. Any other
                    // status gives a three-button dialog tagged eventCode plus "_1". Example:
                    // status "3" yields the tag "validate_membership_1" with try again, non-member
                    // and call buttons; the tag is what lets a click handler tell these cases
                    // apart.
                    if(statusCode.equals("1")){
                        String memberDlgTitle = getString(R.string.MSG_TTL_INVALID_MEMBERSHIP);
                        String memberDlgButtons[] = {getString(R.string.MSG_BTN_TRY_AGAIN), getString(R.string.MSG_BTN_CALL_CAA)};
                        String memberDlgMessage =  String.format("%s\n\n%s %s",getString(R.string.MSG_TXT_MEMBER_POSTAL_NO_MATCH),getString(R.string.MSG_LBL_QUEBEC_RESIDENTS),getString(R.string.MSG_LBL_QUEBEC_RESIDENTS_NUM));

                        dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode + "_0", MessageDialog.STYLE_HORIZONTAL_2, memberDlgTitle, memberDlgMessage, memberDlgButtons);

                    }else{
                        if(statusCode.equals("2")){

                            String memberDlgTitle = "";
                            String memberDlgButtons[] = {getString(R.string.MSG_BTN_TRY_AGAIN), getString(R.string.MSG_BTN_CALL_CAA)};
                            String memberDlgMessage =  String.format("%s\n\n%s %s",getString(R.string.MSG_TXT_MEMBER_POSTAL_NO_MATCH),getString(R.string.MSG_LBL_QUEBEC_RESIDENTS),getString(R.string.MSG_LBL_QUEBEC_RESIDENTS_NUM) );

                            dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_2, memberDlgTitle, memberDlgMessage, memberDlgButtons);
                        }else{
                            String memberDlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR);
                            String memberDlgButtons[] = {getString(R.string.MSG_BTN_TRY_AGAIN), getString(R.string.MSG_BTN_NON_MEMBER),getString(R.string.MSG_BTN_CALL_CAA)};
                            String memberDlgMessage =  String.format("%s",getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_CDX_ERROR));

                            dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode + "_1", MessageDialog.STYLE_HORIZONTAL_3, memberDlgTitle, memberDlgMessage, memberDlgButtons);
                        }
                    }
                } else if (eventCode.equals("get_battery_quote")) {
                    String batteryDlgTitle = getString(R.string.MSG_TTL_BATTERY_INFO_NO_AVAILABLE),
                            batteryDlgMessage = getString(R.string.MSG_TXT_BATTERY_INFO_NO_AVAILABLE),
                            batteryDlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};

                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, batteryDlgTitle, batteryDlgMessage, batteryDlgButtons);
                } else if(eventCode.equals("getOauthToken") || eventCode.equals("getOauthTokenNonMember")) {
                    String memberDlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR);
                    String memberDlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                    String memberDlgMessage =  String.format("%s",getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_OAUTH_TOKEN_ERROR));

                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, memberDlgTitle, memberDlgMessage, memberDlgButtons);

                }else if(eventCode.equals("validate_membership")){
                    String memberDlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            memberDlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_CDX_ERROR),
                            memberDlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, memberDlgTitle, memberDlgMessage, memberDlgButtons);
                } else if (eventCode.equals("get_address_by_postalcode")) {
                    // MemberDefine.isMember selects between two failure messages for the postal
                    // code lookup; both offer only a dismiss button.
                    if(MemberDefine.isMember) {
                        String memberDlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                                memberDlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_CODE_6),
                                memberDlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                         dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, memberDlgTitle, memberDlgMessage, memberDlgButtons);
                    } else {
                        String memberDlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                                memberDlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_CODE_5),
                                memberDlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                         dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, memberDlgTitle, memberDlgMessage, memberDlgButtons);

                    }
                } else if(eventCode.equals("poi_extent_search") || eventCode.equals("poi_expand_search")){
                    // The same search failure shows the API-failure text when the current screen
                    // is SCREEN_NAVIGATION_MAP, and the points-error text on any other screen.
                    if(ApplicationNavigationActivity.this.getScreenId() == ApplicationNavigationActivity.SCREEN_NAVIGATION_MAP) {
                        String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                                dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_TT_API_FAILS),
                                dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                        dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);
                    } else{
                        String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                                dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_TT_POINTS_ERROR),
                                dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                        dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);
                    }
                } else if(eventCode.equals("getNotificationCenter")){
                    String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_NOTI_API_FAILS),
                            dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);
                } else if(eventCode.equals("deleteNotificationCenterMessage")){
                    String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_NOTI_API_FAILS),
                            dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);

                } else if(eventCode.equals("getNotificationDetails")){
                    String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_NOTI_API_ERROR),
                            dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);

                } else if(eventCode.equals("cancel_roadside_request")){
                    String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_RRA_CANCEL_FAILS),
                            dlgButtons[] = {getString(R.string.MSG_BTN_TRY_AGAIN),getString(R.string.MSG_BTN_CALL_CAA),getString(R.string.MSG_BTN_DISMISS)};
                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_3, dlgTitle, dlgMessage, dlgButtons);

                } else if(eventCode.equals("updateLanguage")){
                    String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            dlgMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_LANG_PREF_FAILS),
                            dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};
                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);

                } else  {
                    String dlgTitle = getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                            dlgMessage = getString(R.string.MSG_TXT_UNKNOWN_ERROR),
                            dlgButtons[] = {getString(R.string.MSG_BTN_DISMISS)};

                    dlg = new MessageDialog(ApplicationNavigationActivity.this, eventCode, MessageDialog.STYLE_HORIZONTAL_1, dlgTitle, dlgMessage, dlgButtons);
                }

                // The listener is this activity, so clicks on any of these dialogs arrive in
                // onDialogClick with the tag chosen above.
                dlg.setOnDialogListener(this);
                dlg.show();
            } catch (Exception e) {

            }
        }

        return true;
    }

    @Override
    public void onDialogClick(String tag, int button, String value) {
        // Only a dialog tagged "99999999" acts here; every other tag, including the sign-out
        // dialog's "1000", is ignored by this method. With false, moveTaskToBack moves the task
        // only when this activity is the root of its task.
        if (tag.equals("99999999")) {
            moveTaskToBack(false);
        }

    }

    /**
     * Stores the error context and posts SHOW_ERROR_DIALOG instead of building the dialog
     * directly, so the dialog is created later in onUiChangeFromHandle. Any exception, such as a
     * null eventCode failing the comparisons, is caught and no event is posted.
     */
    public void showErrorDialog(String statusCode, String eventCode, String errorMessage) {
        try {

            this.statusCode = statusCode;
            this.eventCode = eventCode;
            this.errorMessage = errorMessage;

            if(!(this.eventCode.equals("getOauthToken") || this.eventCode.equals("getOauthValidateMember") || this.eventCode.equals("getOauthCDX") || this.eventCode.equals("getOauthTokenNonMember"))){
            }

            HandlerHelper.getInstance().sendOnUiChangeEvent(SHOW_ERROR_DIALOG, this);
        } catch (Exception e) {

        }
    }

    /**
     * Applies the stored language: 0 selects English and any other value selects French, updating
     * the shared Resources configuration. It then records the applied value in
     * SettingsTools.currentLang.
     */
    public void changeLanguage() {



        if(SettingsTools.getInstance().getLanguage() == 0){

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("en");
            res.updateConfiguration(conf,dm);

        }else{

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fr");
            res.updateConfiguration(conf,dm);

        }

        WebView refresh = new WebView(this);
        refresh.destroy();

        SettingsTools.currentLang = SettingsTools.getInstance().getLanguage();

    }



    /**
     * The flag is set only when Globals.isBackground reports the whole app in the background.
     * Stopping one screen because another opened leaves it unchanged, so that case does not
     * trigger revalidation.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if(Globals.isBackground(this)) {
            isforeground = true;
            onBackGround();
        }
    }

    /**
     * Runs on every resume. GPS starts only when both the GPS check and the location permission
     * check pass. The member and push checks run only when isforeground shows a return from
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GPSTools.checkGps(this) && GPSTools.checkLocationPermission(this)) {
            startLocationService(this);
        }
        if (isforeground) {
            // A non-empty access token selects OAuth validation, skipped for non-members, while
            // run is set, or on screen 6, which is SCREEN_MEMBER_INFO. It also needs both club
            // URLs to be non-empty, since either missing leaves the validation unstarted and run
            // still false.
            if (ProfileTools.getInstance().getAccessToken() != null &&
                    !ProfileTools.getInstance().getAccessToken().equals("")) {
                if (!OauthLogin.isNonMember  && !run && (ClientState != 6)) {
                    //Call validate member
                    final String strURL = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "member_validate_url");
                    final String strURLCDX = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "resource_url");

                    if (strURL != null && !strURL.equals("") && strURLCDX != null && !strURLCDX.equals("")) {
                        run = true;
                        ValidateByOAuthCDX memberValidate = new ValidateByOAuthCDX(this);
                        memberValidate.start();
                    }
                }
            } else {
                // Without a token, a stored membership number leads to number validation, under
                // the same run and screen 6 conditions. The postal code and member number are
                // first copied into the temporary profile fields, because the action is given only
                // this activity.
                if (ProfileTools.getInstance().getMemberNumber() != null &&
                        !ProfileTools.getInstance().getMemberNumber().equals("") &&
                        !run && (ClientState != 6)) {
                    ProfileTools.getInstance().setTempPostalCode(ProfileTools.getInstance().getPostalCode());
                    ProfileTools.getInstance().setMemberTempNumber(ProfileTools.getInstance().getMemberNumber());
                    run = true;
                    ValidateByMemberShipNumber mv = new ValidateByMemberShipNumber(this);
                    mv.start();
                }
            }

            // Push availability is read again from the system notification setting on each return.
            // The device push status is sent only when EMPPushID is non-empty.
            Globals.DevicePushEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if(Globals.EMPPushID != null && Globals.EMPPushID.equals("") == false){
                SettingsTools.getNotificationPrefs();
                ChangeDevicePushStatusAction cdps = new ChangeDevicePushStatusAction(null);
                cdps.start();
            }
        }
        // The flag is cleared after the checks, so a later resume without an intervening
        // background stop skips them. onForeground runs on every resume.
        isforeground = false;
        onForeground();

    }

    /**
     * After the base background handling, a splash-with-login action is started only when
     * Globals.TrackingID is null or empty.
     */
    @Override
    public void onBackGround(){
        super.onBackGround();
        //Call splashwithlogin so we get a new trakcingid
        if(Globals.TrackingID == null || Globals.TrackingID.equals("") == true){

            SplashLaunchWithLoginedAction splashlaunchwithlogin = new SplashLaunchWithLoginedAction(null);
            splashlaunchwithlogin.start();
        }
    }

    /**
     * Sign-out asks for confirmation with a yes/no dialog tagged "1000", with this activity as the
     * listener.
     */
    @Override
    protected void logOut() {
        String dlgButtons[] = {getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO)};
        MessageDialog dlg = new MessageDialog(ApplicationNavigationActivity.this, "1000", MessageDialog.STYLE_HORIZONTAL_2, getString(R.string.MSG_TTL_SIGNOUT_CONFIRMATION), getString(R.string.MSG_TXT_SIGNOUT_CONFIRMATION), dlgButtons);
        dlg.setOnDialogListener(this);
        dlg.show();
    }

    /**
     * Finishes every activity held in the screens table, then resets the inherited state list so
     * that it holds only SCREEN_HOME.
     */
    public void cleanAllPrevWithHome() {
        this.cleanScreens();
        this.state.removeAllElements();
        this.state.add(ApplicationNavigationActivity.SCREEN_HOME);
    }
    /*hide keyboard onTouch*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle; the strict comparisons make its edges count as outside. Example: a field at (100,
     * 200) sized 300 by 50 spans x 100 to 400 and y 200 to 250. A touch at (250, 225) keeps the
     * keyboard, while (250, 300) hides it. Any other focused view, or no focus, returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }else{
                return true;
            }
        }
        return false;
    }
    /**
     * hide keyboard
     * @param token window token of the focused view
     */
    private void hideSoftInput(IBinder token){
        // A null token is ignored. HIDE_NOT_ALWAYS asks the system not to hide a keyboard that the
        // user opened explicitly.
        if(token != null){
            InputMethodManager mgr =(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag keeps a destroyed instance from leaving a
        // return-from-background mark for the next activity's onResume.
        ApplicationNavigationActivity.isforeground = false;
    }

    public void openMenu() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so location updates run only while an activity of this
        // kind is in the foreground.
        stopLocationService(this);
    }

    // GPS services
    public void startLocationService(Context cc) {
        // This activity is passed as the listener, so fixes arrive in onLocation.
        GPSTools.getInstance(cc).start(this, cc);
    }

    public void stopLocationService(Context cc) {
        GPSTools.getInstance(cc).stop();
    }

    @Override
    public void onLocation(Location l) {

        // The fix is stored in the static GPSTools.locationLastKnow and updates stop at once, so
        // each resume yields at most one fix.
        GPSTools.locationLastKnow = l;
        GPSTools.getInstance(this).stop();
    }

    @Override
    public void onStatusChange(String provider, int status) {

    }

    //RewardsHandler Listeners
    @Override
    public void getRewardsLog(String code) {
        // The rewards library's screen codes go to the same activity log that changeScreen writes
        // to.
        Logger.sendLogActivity(this, code);
    }

    @Override
    public void getRewardsExtendedLog(String screen, String action, String category, String label, String params, String tid, String uid) {
        // Extended rewards events are forwarded with a null sixth argument. Encryption is
        // requested when AppInfoTools.encrypt equals "1", ignoring case.
        Logger.sendExtendedLogActivityWithEncryption(this, screen, action, category, label, params, null, tid, AppInfoTools.encrypt.equalsIgnoreCase("1"), uid);
    }

    @Override
    public void createDynamicMenu(int res, RewardActivity activity) {
        // Replaces the content of container res in the library's activity with the app's dynamic
        // menu fragment. It then sets AppInterface.isLibraryDrawer so the library knows the drawer
        // came from the app.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(res, new CAADynamicMenuFragment());
        transaction.commit();
        AppInterface.isLibraryDrawer = true;
    }

    @Override
    public int getHeaderColor() {
        // Uses the same three club IDs as the theme choice in onCreate; any other club gets the
        // default action bar colour. The two lists must change together for the header to match
        // the theme.
        if (ProfileTools.getInstance().getClubID() == 285) {
            return getResources().getColor(R.color.action_bar_background_quebec);
        } else if (ProfileTools.getInstance().getClubID() == 286) {
            return getResources().getColor(R.color.action_bar_background_sasktachewan);
        } else if (ProfileTools.getInstance().getClubID() == 288) {
            return getResources().getColor(R.color.action_bar_background_niagara);
        } else {
            return getResources().getColor(R.color.action_bar_background);
        }
    }
}
