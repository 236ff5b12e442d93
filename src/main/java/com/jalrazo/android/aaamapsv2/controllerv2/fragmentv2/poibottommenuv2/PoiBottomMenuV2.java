/*
 * Drives a bottom menu over the map with four buttons: directions, POI categories, POI list and
 * zoom to my location. setAAAMapsBaseActivity must run before onResume, because it sets the
 * location repository that onResume and onPause use to add and remove the location listener. Every
 * click handler runs only when the activity is set, its default categories are loaded and the
 * shared isUnLocked flag is true. tempLockClick clears that flag for a fixed delay, so quick
 * repeat taps on any button are ignored. The location listener swaps the zoom button's icon and
 * background, and re-enables the button that its click handler disabled.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poibottommenuv2;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.categoryv2.CategoryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.PoiTabListFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamapsv2.onboardingV2.OnboardingHelper;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PoiBottomMenuV2 extends Fragment {

    // Private Fragment variables
    private AAAMapsActivityV2 aaaMapsV2Activity;
    /**
     * Assigned only in setAAAMapsBaseActivity, so it stays null until the host calls that method.
     */
    private MyLocationRepoV2 myLocationRepoV2;

    // Private Fragment views
    private ImageView directionsButton;
    private ImageView poiCategoryButton;
    private ProgressBar poiCategoryWaitSpinner;
    private LinearLayout poiListButton;
    private ImageView poiListIcon;
    private TextView txtListView;
    private TextView txtDiscover;
    private ImageView zoomToMyLocationButton;
    private ImageView zoomToMyLocationBackGround;
    /**
     * One gate shared by all four click handlers, so locking after a tap on one button blocks the
     * others too.
     */
    boolean isUnLocked = true;

    // Listens for updates to the current location of the user
    private MyLocationRepoV2.MyLocationUpdateListener myLocationUpdateListener =
            new MyLocationRepoV2.MyLocationUpdateListener() {
                @Override
                public void onMyLocationUpdate(MyLocationRepoV2.MyLocationState myLocationState,
                                               LatLng currentLocation, boolean cameraChanged, float cameraBearing) {
                    // Only the two listed states change the views; any other state leaves the zoom
                    // button as it is. The views used here are assigned in onCreateView, which the
                    // fragment lifecycle runs before onResume registers this listener.
                    switch (myLocationState) {
                        case MAP_CENTERED_MY_LOCATION:
                        zoomToMyLocationBackGround.setVisibility(View.VISIBLE);
                            // A camera change while centered shows the bearing variant of the zoom
                            // icon, otherwise the plain one.
                            if (cameraChanged) {
                                ViewUtilsV2.setRippleImage(getContext(), zoomToMyLocationButton, R.drawable.zoom_icon_bearing_v2);
                            } else {
                                ViewUtilsV2.setRippleImage(getContext(), zoomToMyLocationButton, R.drawable.zoom_icon_v2);
                            }
                            // Re-enables the button that the zoom click handler disabled while it
                            // waited for this state update.
                            zoomToMyLocationButton.setEnabled(true);
                            break;
                        case MAP_NOT_CENTERED_MY_LOCATION:
                            // The background is shown only in the centered state.
                            zoomToMyLocationBackGround.setVisibility(View.GONE);
                            ViewUtilsV2.setRippleImage(getContext(), zoomToMyLocationButton, R.drawable.zoom_icon_off_v2);
                            zoomToMyLocationButton.setEnabled(true);
                            break;
                    }
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the listener only gets updates while the fragment
        // is resumed.
        myLocationRepoV2.addMyLocationUpdateListener(myLocationUpdateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        myLocationRepoV2.removeMyLocationUpdateListener(myLocationUpdateListener);
    }

    /**
     * Saves the calling activity
     *
     * @param aaaActivity A reference to the calling activity
     */
    public void setAAAMapsBaseActivity(AAAMapsActivityV2 aaaActivity) {
        aaaMapsV2Activity = aaaActivity;
        // Throws ClassCastException if the application context returns a repository of another
        // type.
        myLocationRepoV2 = (MyLocationRepoV2) aaaActivity.getAAAMapsApplicationContext().getMyLocationRepoV2();
    }

    /**
     * Clears the click gate and restores it after time milliseconds; with 1000, all buttons ignore
     * taps for one second. Handler() binds to the calling thread's looper, and the click handlers
     * run on the main thread, so the reset runs there too.
     */
    private void tempLockClick(int time) {
        isUnLocked = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isUnLocked = true;
            }
        }, time);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the fragment layout view
        final View view = inflater.inflate(R.layout.fragment_poi_bottom_menu_v2,
                container, false);

        // Initialize Typeface to Lato Regular
        Typeface tf = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        // Set the Tyepface for List View Text
        txtListView = view.findViewById(R.id.txtListView);
        // Both labels use the same Lato Regular typeface that was loaded once above.
        txtListView.setTypeface(tf);

        txtDiscover = view.findViewById(R.id.txtDiscover);
        txtDiscover.setTypeface(tf);

        // Initialize directionsButton and set onClickListener
        directionsButton = view.findViewById(R.id.directionsButton);
        ViewUtilsV2.setRippleImage(getContext(), directionsButton, R.drawable.directions_icon_v2);

        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only handle the click if the default categories have been loaded
                if (aaaMapsV2Activity != null && aaaMapsV2Activity.getAreDefaultCategoriesLoaded() && isUnLocked) {
                    // Logs the tap before the lock and the launch, so only taps that pass the gate
                    // are logged.
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                            "logTTPMapPageView", "TTPDirections");
                    // Locks right away so a second tap cannot launch directions twice.
                    tempLockClick(1000);
                    // Launch directions
                    aaaMapsV2Activity.launchDirections(true, true, false);
                    // The directions onboarding is shown after the launch, with the toolbar height
                    // passed in.
                    OnboardingHelper.showOnboard(aaaMapsV2Activity, "ONBOARD_DIRECTIONS_ITINERARY", aaaMapsV2Activity.getToolbarHeight());
                }
            }
        });

        // Initialize poiCategoryButton and set onClickListener
        poiCategoryWaitSpinner = view.findViewById(R.id.poiCategoryWaitSpinner);

        poiCategoryButton = view.findViewById(R.id.poiCategoryButton);
        ViewUtilsV2.setRippleImage(getContext(), poiCategoryButton, R.drawable.poi_menu_pin_v2);

        poiCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only handle the click if the default categories have been loaded
                if (aaaMapsV2Activity != null && aaaMapsV2Activity.getAreDefaultCategoriesLoaded() && isUnLocked) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                            "logTTPMapPageView", "TTPPOICategories");

                    // Taken synchronously before the async map snapshot, so the controls image
                    // matches the screen at tap time.
                    final Bitmap controlsBitmap = aaaMapsV2Activity.getMainScreenCapture();
                    // A spinner replaces the button while the snapshot is pending; INVISIBLE keeps
                    // the button's layout space, while the label is removed with GONE.
                    poiCategoryWaitSpinner.setVisibility(View.VISIBLE);
                    txtDiscover.setVisibility(View.GONE);
                    poiCategoryButton.setVisibility(View.INVISIBLE);

                    // Locks for two seconds, longer than the other buttons, to cover the wait for
                    // the snapshot.
                    tempLockClick(2000);
                    aaaMapsV2Activity.getMapScreenCapture(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            // The menu is restored whether or not a snapshot came; on a null
                            // snapshot nothing opens.
                            poiCategoryWaitSpinner.setVisibility(View.GONE);
                            poiCategoryButton.setVisibility(View.VISIBLE);
                            txtDiscover.setVisibility(View.VISIBLE);
                            // The activity is checked again because the callback arrives later and
                            // it may be null by then.
                            if (bitmap != null && aaaMapsV2Activity != null) {
                                // The category screen needs both images: the controls capture and
                                // the map snapshot.
                                if (controlsBitmap != null) {
                                    List<String> onCategories = aaaMapsV2Activity.getAaaMapsController()
                                            .getMapCategoriesRepo().getOnCategories();

                                    // A null list opens nothing; an empty list still opens the
                                    // screen with an empty array.
                                    if (onCategories != null) {
                                        // Converting onCategories list to String Array
                                        String[] categories = onCategories.toArray(new String[onCategories.size()]);

                                        // Get the tag to set for the CategoryFragment
                                        String tag = aaaMapsV2Activity.getFragmentTagName(
                                                CategoryFragmentV2.class);

                                        // The same tag is passed to the new fragment and to
                                        // addChildBackFragment.
                                        CategoryFragmentV2 categoryFragment =

                                                CategoryFragmentV2.newInstance(
                                                        tag,
                                                        controlsBitmap,
                                                        bitmap,
                                                        categories
                                                );

                                        // Launch CategoryFragmentV2
                                        aaaMapsV2Activity.addChildBackFragment(categoryFragment, tag);
                                    }
                                }
                            }
                        }
                    });
                          }
            }
        });

        // Initialize poiListButton and set onClickListener
        poiListIcon = view.findViewById(R.id.poiListIcon);
        // The ripple image goes on the inner icon, while the click listener goes on the enclosing
        // layout.
        ViewUtilsV2.setRippleImage(getContext(), poiListIcon, R.drawable.poi_list_icon_v2);

        poiListButton = view.findViewById(R.id.poiListButton);

        poiListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only handle the click if the default categories have been loaded
                if (aaaMapsV2Activity != null && aaaMapsV2Activity.getAreDefaultCategoriesLoaded() && isUnLocked) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                            "logTTPMapPageView", "TTPPOIList");
                    // Locks for one second so that repeat taps cannot add the list fragment twice.
                    tempLockClick(1000);
                    // Get the title for the back frame
                    String backTitle = getResources().getString(R.string.pois);

                    // Get the tag name to set for PoiTabListFragmentV2
                    String tag = aaaMapsV2Activity.getFragmentTagName(PoiTabListFragmentV2.class);

                    // Create instance of PoiTabListFragmentV2
                    PoiTabListFragmentV2 poiTabListFragment =
                            PoiTabListFragmentV2.newInstance(
                                    tag,
                                    aaaMapsV2Activity.getAaaMapsFragment().getCurrentLocation(),
                                    backTitle
                            );

                    // Launch the PoiTabListFragmentV2
                    aaaMapsV2Activity.addChildBackFragment(poiTabListFragment, tag);
                    // The list onboarding is shown only after the list fragment has been added.
                    OnboardingHelper.showOnboard(aaaMapsV2Activity, "ONBOARD_MAP_POI_LIST", aaaMapsV2Activity.getToolbarHeight());
                }
            }
        });

        // Initialize the zoomToMyLocationButton, set onClickListener, and set initial image
        zoomToMyLocationButton = view.findViewById(R.id.zoomToMyLocationButton);
        // Starts with the off icon until the first location update sets the real state.
        ViewUtilsV2.setRippleImage(getContext(), zoomToMyLocationButton, R.drawable.zoom_icon_off_v2);

        zoomToMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only handle the click if the default categories have been loaded
                if (aaaMapsV2Activity != null && aaaMapsV2Activity.getAreDefaultCategoriesLoaded() && isUnLocked) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                            "logTTPMapPageView", "TTPCurrentLocations");
                    // The lock and the disabled state below both stop repeat taps; the lock ends
                    // after one second, but the button stays disabled until the listener
                    // re-enables it.
                    tempLockClick(1000);
                    // On zoomToMyLocationButton clicked update location state
                    myLocationRepoV2.updateLocationState();

                    // Disable the zoom to my location button until location state is updated
                    zoomToMyLocationButton.setEnabled(false);
                }
            }
        });
        // Assigned last, but before onResume registers the listener that uses it.
        zoomToMyLocationBackGround = view.findViewById(R.id.zoomToMyLocationBackGround);

        // Return the inflated fragment view
        return view;
    }
}
