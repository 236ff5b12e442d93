package com.renvazo.a.ama_reward.Interface;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.widget.LinearLayout;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.utils.DynamicTile;
import com.renvazo.a.ama_reward.utils.Globals;

/**
 * The module's entry for the host app: the host registers itself (side menu, header colour),
 * builds the rewards tile on its home screen and passes on its location.
 */
public class AppInterface {

    /**
     * Static, so one host registration serves the whole module; registerApp replaces any earlier
     * one.
     */
    public static RewardAppInterface app;
    /**
     * Set by the host when it put its own menu into the rewards drawer.
     */
    public static boolean isLibraryDrawer;
    public static String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    public interface RewardAppInterface {
        void createDynamicMenu(int res, RewardActivity activity);

        int getHeaderColor();
    }

    public static void registerApp(RewardAppInterface rewardApp) {
        app = rewardApp;
    }

    /**
     * Takes over the member's club, number, tracking id, language (0 English, 1 French), postal
     * code and location, and puts a new tile into the given layout.
     */
    public static void createDynamicTile(Context context, Activity activity, LinearLayout layout, String clubCode,
                                         String memberShipNumber, String trackingId, int language,
                                         String postalCode, Location location) {
        Globals.ClubCode = clubCode;
        Globals.MemberShipNumber = memberShipNumber;
        Globals.TrackingID = trackingId;
        // Any value other than 1 selects English.
        Globals.Lang = language == 1 ? "fr" : "en";
        Globals.postalCode = postalCode;
        Globals.cAALocation = location;
        // Existing views are cleared first, so a repeated call replaces the tile instead of adding
        // a second one.
        layout.removeAllViews();
        layout.addView(new DynamicTile(context, activity, R.layout.rewards_dynamic_tile));
    }

    /**
     * The tile reads the location when its location check runs.
     */
    public static void setTileLocation(Location location) {
        // Only stores the location; nothing is refreshed here.
        Globals.cAALocation = location;
    }
}
