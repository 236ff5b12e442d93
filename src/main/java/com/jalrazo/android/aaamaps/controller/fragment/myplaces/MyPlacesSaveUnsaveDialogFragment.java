/*
 * A full-screen dialog that, as soon as its view is created, toggles one place in the user's My
 * Places. If the stored marker's POI is already a MyPlace it is deleted; otherwise it is added,
 * or, when the dialog was built from a geocoded search suggestion, that address is added. Which
 * path runs depends only on the arguments the two factory methods put in the bundle.
 * AddMyPlaceCallBack and DeleteMyPlaceCallBack receive the result: on success they swap the POI on
 * the shared markerPoiItem, send a local "MY_PLACES_CHANGED" broadcast and close; on failure they
 * switch from the loading section to the error section, where Retry reruns the request and Cancel
 * closes.
 */
package com.jalrazo.android.aaamaps.controller.fragment.myplaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.google.android.gms.maps.model.LatLng;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyPlacesSaveUnsaveDialogFragment extends FullScreenDialogFragment {
    private static final String ARG_SUGGESTION_ADDRESS = "ARG_SUGGESTION_ADDRESS";
    private static final String LOG_TAG = MyPlacesSaveUnsaveDialogFragment.class.getSimpleName();

    private static final String ARG_POI_ID = "poiId";
    private static final String ARG_POI_TYPE = "poiType";

    public static final String FRAGMENT_TAG = "saveUnsave_fragment";
    private static final String ARG_POIPORVIDERNAME = "poiProviderName";

    // buttons
    private TextView buttonLeftCancel;
    private TextView buttonRightRetry;

    // layouts
    private LinearLayout errorSectionLayout;
    private LinearLayout loadingSectionLayout;

    private TextView loadingTextView;
    private TextView errorMessageTextView;

    private AddMyPlaceCallBack addMyPlaceCallBack;
    private DeleteMyPlaceCallBack deleteMyPlaceCallBack;

    /**
     * Set only on the suggestion path; AddMyPlaceCallBack checks it to choose the address-style
     * broadcast.
     */
    private GeocodedLocation geocodedLocation;

    /**
     * The repository item whose POI the callbacks replace in place after a successful add or
     * delete.
     */
    private MarkerPoiItem markerPoiItem;

    /**
     * The saved place being deleted; its id, type and wrapped POI are read in
     * DeleteMyPlaceCallBack.
     */
    private MyPlace myPlacePoi;
    /**
     * The marker's POI on the repository path; it stays null on the suggestion path, where a local
     * variable of the same name is used instead.
     */
    private Poi poi;
    private User user;
    /**
     * Broadcasts go through the application context, which callbacks can still use once the
     * fragment has lost its activity.
     */
    private Context appContext;

    /**
     * Repository path: poiProviderName selects the repository, and poiId with poiType find the
     * marker in it.
     */
    public static MyPlacesSaveUnsaveDialogFragment newInstance(String poiId, String poiType,
                                                               String poiProviderName) {
        MyPlacesSaveUnsaveDialogFragment fragment = new MyPlacesSaveUnsaveDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POI_ID, poiId);
        args.putString(ARG_POI_TYPE, poiType);
        args.putString(ARG_POIPORVIDERNAME, poiProviderName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Suggestion path: it sets no poiId or poiType, so saveDeleteMyPlace falls through to the
     * parcelled address.
     */
    public static MyPlacesSaveUnsaveDialogFragment newInstance(GeocodedLocation geocodedLocation, String poiProviderName) {
        MyPlacesSaveUnsaveDialogFragment fragment = new MyPlacesSaveUnsaveDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUGGESTION_ADDRESS, geocodedLocation);
        args.putString(ARG_POIPORVIDERNAME, poiProviderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_save_unsave_myplaces;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View rootView) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user and the application context must be ready before saveDeleteMyPlace sends the
        // request.
        user = User.getInstance(getActivity());
        appContext = getActivity().getApplicationContext();
        // Must run before saveDeleteMyPlace, because showProgressActionDialog writes to the views
        // bound here.
        bindUIControls();

        // Created once and reused on every Retry of the repository path.
        addMyPlaceCallBack = new AddMyPlaceCallBack();
        deleteMyPlaceCallBack = new DeleteMyPlaceCallBack();
        saveDeleteMyPlace();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Chooses the request from the arguments. With both poiId and poiType it looks up the marker,
     * then deletes it if its POI is a MyPlace and otherwise adds it under a filtered category
     * name. Without them it adds the geocoded address. A missing marker or address logs, shows a
     * toast and closes. Retry calls this again, so the arguments are read again and the marker is
     * fetched again each time.
     */
    private void saveDeleteMyPlace() {
        Bundle args = getArguments();
        if (args != null) {
            String poiId = args.getString(ARG_POI_ID);
            String poiType = args.getString(ARG_POI_TYPE);

            String poiProviderName = args.getString(ARG_POIPORVIDERNAME);

            if (poiId != null && poiType != null) {
                MarkerPoiItemsRepo markerPoiItemsRepo = getAAAaaMapsApplicationContext()
                        .getMarkerPoiItemsRepo(poiProviderName);

                // A null repository leaves markerPoiItem as it was, which is null on the first
                // run, and leads to the error branch.
                if (markerPoiItemsRepo != null) {
                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiId, poiType);
                }

                if (markerPoiItem != null) {
                    poi = markerPoiItem.getPoi();
                    if (poi != null) {
                        // A POI that is already a MyPlace means the place is saved, so the request
                        // is a delete.
                        if (poi instanceof MyPlace) {
                            showProgressActionDialog(R.string.unsave_poi);
                            myPlacePoi = (MyPlace) poi;
                            MyPlacesAPI.deleteMyPlace(user.getCustKey(),
                                    myPlacePoi,
                                    deleteMyPlaceCallBack);
                        } else {
                            showProgressActionDialog(R.string.save_poi);

                            String poiCategory = getAAAaaMapsApplicationContext().
                                    getIMapCategoriesRepo().getFilteredCatName(poi.getCategories(),
                                            poi instanceof MyPlace);
                            MyPlacesAPI.addMyPlace(
                                    user.getCustKey(),
                                    poi,
                                    poiCategory,
                                    addMyPlaceCallBack);
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "No marker POI item was found in the persistent storage");
                    Toast.makeText(getActivity(), R.string.error_saving_unsaving_poi,
                            Toast.LENGTH_SHORT).show();
                    onCloseDialog();
                }
            } else { // did the user try to save a search suggestion?
                geocodedLocation = args.getParcelable(ARG_SUGGESTION_ADDRESS);
                if (geocodedLocation!= null) {
                    Poi poi = new Poi();
                    poi.setName(geocodedLocation.getSingleLineAddress());
                    // Double.parseDouble throws if the stored latitude or longitude is null or not
                    // numeric.
                    poi.setLat(Double.parseDouble(geocodedLocation.getLat()));
                    poi.setLong(Double.parseDouble(geocodedLocation.getLng()));
                    // The synthetic POI is typed with the ADDRESS category code.
                    poi.setType(AAAMapsCategories.ADDRESS.code);
                    MyPlacesAPI.addMyPlaceGeocoded(
                            user.getCustKey(),
                            poi,
                            new AddMyPlaceCallBack());
                } else {
                    Log.e(LOG_TAG, "No suggested address provided");
                    Toast.makeText(getActivity(), R.string.error_saving_unsaving_poi,
                            Toast.LENGTH_SHORT).show();
                    onCloseDialog();
                }
            }
        }
    }

    /**
     * Shows the loading section with the given message and hides any earlier error.
     */
    private void showProgressActionDialog(int messageId) {
        loadingTextView.setText(getText(messageId));
        loadingSectionLayout.setVisibility(View.VISIBLE);
        errorSectionLayout.setVisibility(View.GONE);
    }

    /**
     * Binds views and button actions; when getView() is null, nothing is bound.
     */
    private void bindUIControls() {
        View view = getView();
        if (view != null) {
            loadingSectionLayout = (LinearLayout) view.findViewById(R.id.loading_indicator_section_layout);
            errorSectionLayout = (LinearLayout) view.findViewById(R.id.error_section_layout);
            buttonLeftCancel = (TextView) view.findViewById(R.id.btnBottomLeft);
            buttonRightRetry = (TextView) view.findViewById(R.id.btnBottomRight);
            errorMessageTextView = (TextView) view.findViewById(R.id.errorMessageTextView);
            loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);

            buttonLeftCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseDialog();
                }
            });
            // Retry reruns the whole save or delete from the arguments, not just the failed call.
            buttonRightRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDeleteMyPlace();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A return code of 0 counts as a successful delete; any other code, or a transport failure,
     * shows the unsave error while the dialog is still on screen.
     */
    private class DeleteMyPlaceCallBack implements MyPlacesAPI.DeleteMyPlaceServiceCallback {
        public final String LOG_TAG = DeleteMyPlaceCallBack.class.getSimpleName();
        @Override
        public void success(MyPlace myPlace, Response response) {
            if (myPlace.getRetCode() == 0) {
                String myPlaceId = myPlacePoi.getId();
                String myPlaceTpe = myPlacePoi.getType();
                LatLng poiLatLong = poi.getLatLng();

                // This local variable holds the original POI wrapped inside the MyPlace. If one
                // exists it is put back on the marker; otherwise a plain Poi is built from the
                // MyPlace itself.
                Poi poi = myPlacePoi.getPoi();
                if (poi != null) {
                    markerPoiItem.setPoi(poi);
                    myPlacePoi = null;
                } else {
                    markerPoiItem.setPoi(new Poi(myPlacePoi));
                }

                // Listeners such as MyPlacesListFragment reload on this action and can read the
                // coordinates, id and type from the extras.
                Intent intent = new Intent("MY_PLACES_CHANGED");
                intent.putExtra("MY_PLACE_ACTION", MyPlaceAction.DELETED);
                intent.putExtra("POI_LAT_LONG", poiLatLong);
                intent.putExtra("MY_PLACE_ID", myPlaceId);
                intent.putExtra("MY_PLACE_TYPE", myPlaceTpe);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                // Closes unless the fragment is being removed while still attached and visible;
                // for example, a visible dialog not yet being removed closes here.
                if (!isRemoving() || isDetached() || !isVisible()) {
                    onCloseDialog();
                }

            } else {
                Log.d(LOG_TAG, "Delete MyPlace Error code:" + myPlace.getRetCode() +
                        " Error Description: " + myPlace.getRetDesc());
                // The error section is shown only while the dialog is attached, visible and not
                // being removed, so no view is written after teardown.
                if (!isRemoving() && !isDetached() && isVisible()) {
                    errorUnsavingPoi();
                }
            }
        }

        private void errorUnsavingPoi() {
            errorMessageTextView.setText(getText(R.string.error_unsaving_poi));
            loadingSectionLayout.setVisibility(View.GONE);
            errorSectionLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            if (!isRemoving() && !isDetached() && isVisible()) {
                errorUnsavingPoi();
            }
        }
    }

    /**
     * A return code of 0 or 1 counts as success; any other code, or a transport failure, leads to
     * errorSavingPoi.
     */
    private class AddMyPlaceCallBack implements MyPlacesAPI.AddMyPlaceServiceCallback {
        public final String LOG_TAG = AddMyPlaceCallBack.class.getSimpleName();
        @Override
        public void success(MyPlace myPlace, Response response) {
            if (myPlace.getRetCode() != 0 && myPlace.getRetCode() != 1) {
                Log.d(LOG_TAG, "Add MyPlace Error code:" + myPlace.getRetCode() +
                        " Error Description: " + myPlace.getRetDesc());
                if (!isRemoving() || isDetached() || !isVisible()) {
                    errorSavingPoi();
                }
            } else {
                // A non-null poi means the repository path. The new MyPlace wraps the original POI
                // and replaces it on the marker, so the next tap on this marker takes the delete
                // branch.
                if (poi != null) {
                    // we have marker POI object that we saved to
                    // My Places Repository

                    myPlace.setPoi(poi);
                    Log.d("MYPLACE",myPlace.getType());
                    markerPoiItem.setPoi(myPlace);

                    Intent intent = new Intent("MY_PLACES_CHANGED");
                    intent.putExtra("POI_LAT_LONG", myPlace.getLatLng());
                    intent.putExtra("MY_PLACE_ACTION", MyPlaceAction.ADDED);
                    intent.putExtra("MY_PLACE_ID", myPlace.getId());
                    intent.putExtra("MY_PLACE_TYPE", myPlace.getType());
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                    if (!isRemoving() || isDetached() || !isVisible()) {
                        onCloseDialog();
                    }
                } else if (geocodedLocation != null) {
                    // we have a geocoded location object
                    // MyPlacesAPI.addMyPlaceGeocoded() returned it
                    Intent intent = new Intent("MY_PLACES_CHANGED");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MY_PLACE_ADDRESS", myPlace);
                    bundle.putParcelable("POI_LAT_LONG", myPlace.getLatLng());
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }

                // Reached after either success branch, including when neither poi nor
                // geocodedLocation is set.
                if (!isRemoving() || isDetached() || !isVisible()) {
                    onCloseDialog();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            if (!isRemoving() || isDetached() || !isVisible()) {
                errorSavingPoi();
            }
        }

        /**
         * Checks getActivity() first, because getText needs the fragment to be attached to resolve
         * resources.
         */
        private void errorSavingPoi() {
            if (getActivity() != null) {
                errorMessageTextView.setText(getText(R.string.error_saving_poi));
                loadingSectionLayout.setVisibility(View.GONE);
                errorSectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
