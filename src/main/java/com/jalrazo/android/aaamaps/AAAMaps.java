package com.jalrazo.android.aaamaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrazo.android.aaamaps.util.Globals;
import com.jalrazo.android.common.model.Club;
import com.google.android.gms.maps.model.LatLng;

/**
 * The maps SDK's entry for the host app: initialize it with the member's club, then set up a
 * launch with manager() and start it with open() (the home menu), spot() (the map on a place and
 * categories) or savedTrips(...) (the saved trips screen).
 */
public final class AAAMaps {

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_FR = "fr";

    private static Context applicationContext;
    private static AAAMapsManager manager;

    private AAAMaps() {
    }

    /** Keeps the app's context and stores the club the SDK's screens and services read. */
    public static void initialize(Context context, Club club) {
        // The application context keeps no activity alive in this static field. It is also why
        // start needs FLAG_ACTIVITY_NEW_TASK.
        applicationContext = context.getApplicationContext();
        club.persist(applicationContext);
    }

    public static AAAMapsManager manager() {
        // The manager needs the context to start screens, so it cannot exist before initialize.
        if (applicationContext == null) {
            throw new IllegalStateException("AAAMaps.initialize must be called first");
        }
        // One manager for the process: values set for one launch stay for the next unless
        // resetValues is called.
        if (manager == null) {
            manager = new AAAMapsManager();
        }
        return manager;
    }

    /**
     * The settings of the next launch, passed to the map screen as its initialization bundle.
     */
    public static final class AAAMapsManager {

        private Bundle values = new Bundle();

        private AAAMapsManager() {
        }

        public AAAMapsManager resetValues() {
            // Drops every earlier setting, including a mapping action that spot or savedTrips left
            // behind.
            values = new Bundle();
            return this;
        }

        public AAAMapsManager language(String languageCode) {
            values.putString(Globals.PARAMETER_LANGUAGE_CODE, languageCode);
            return this;
        }

        public AAAMapsManager selectedCategories(String[] categories) {
            values.putStringArray(Globals.PARAMETER_SELECTED_CATEGORIES, categories);
            return this;
        }

        public AAAMapsManager targetLocation(LatLng latLng) {
            values.putParcelable(Globals.PARAMETER_TARGET_LOCATION, latLng);
            return this;
        }

        /** A DistanceUnits name, e.g. "KILOMETERS". */
        public AAAMapsManager distanceUnits(String distanceUnits) {
            values.putString(Globals.PARAMETER_DISTANCE_UNITS, distanceUnits);
            return this;
        }

        public AAAMapsManager memberFeaturesOn(boolean memberFeaturesOn) {
            values.putBoolean(Globals.PARAMETER_MEMBER_FEATURES, memberFeaturesOn);
            return this;
        }

        public AAAMapsManager persistSelectedCategoryToggleState(boolean persist) {
            values.putBoolean(Globals.PARAMETER_PERSIST_SELECTED_CATEGORIES, persist);
            return this;
        }

        /** Opens the maps home menu over the map at the target location. */
        public void open() {
            // open sets no mapping action, so one left by spot or savedTrips goes along unless
            // resetValues ran first.
            Intent intent = new Intent(Globals.AAA_MAPS_INTENT);
            // The package limits the action to this app, so the SDK's screen inside it receives
            // the intent.
            intent.setPackage(applicationContext.getPackageName());
            start(intent);
        }

        /** Opens the map itself on the target location with the selected categories. */
        public void spot() {
            values.putString(Globals.PARAMETER_MAPPING_ACTION, Globals.PARAMETER_VALUE_MAP_IT);
            Intent intent = new Intent(Globals.AAA_MAPS_INTENT);
            intent.setPackage(applicationContext.getPackageName());
            start(intent);
        }

        /** Opens the saved trips in the given maps screen (a subclass of the SDK's main screen). */
        public void savedTrips(Class<? extends Activity> activityClass) {
            values.putString(Globals.PARAMETER_MAPPING_ACTION, Globals.PARAMETER_VALUE_SAVED_TRIPS);
            // An explicit class, so the given screen opens rather than the one registered for the
            // action.
            start(new Intent(applicationContext, activityClass));
        }

        private void start(Intent intent) {
            // The extras are copied into the intent here, so later changes to values do not reach
            // a launch already started.
            intent.putExtras(values);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }
}
