/*
 * Shows a list of nearby lodging places inside a toolbar dialog that has a sort button. onCreate
 * reads the location and category title from the arguments and takes the activity as the outer
 * action listener. onViewCreated reuses or adds a PoiCategoryListFragmentV2 child fed with those
 * values, and onAttachFragment makes this fragment the child's listener. Actions from the list
 * come back through onAction: MORE_INFO opens a details fragment here, and every other key goes to
 * the activity. The sort dialog writes the shared sort setting and reloads the same child list.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hotelsv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.PoiCategoryListFragmentV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.hotelsv2.HotelsNearMeRepoV2;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

public class HotelsFragmentV2 extends ToolBarDialogFragment2 implements ViewOnActionListener {
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static String ARG_CAT_TITLE = "ARG_CAT_TITLE";
    private static String ARG_CURRENT_LAT_LNG = "currentLatLng";

    LatLng currentLatLng;

    PoiCategoryListFragmentV2 poiCategoryListFragmentV2;

    /**
     * Stays null when the hosting activity does not implement ViewOnActionListener, yet onAction's
     * default branch calls it directly.
     */
    ViewOnActionListener parentViewOnActionListener;

    /**
     * Assigned in onViewCreated and passed to both the child list and each details fragment, so
     * both name their data source by the simple class name of HotelsNearMeRepoV2.
     */
    String poiProvider;

    private String categoryTitle;

    /**
     * The location goes in as a Parcelable argument under ARG_CURRENT_LAT_LNG, and onCreate reads
     * it back with getParcelable.
     */
    public static HotelsFragmentV2 newInstance(String fragTag, String title, String categoryTitle, LatLng currentLatLng, boolean showBotNavBar) {
        HotelsFragmentV2 fragment = new HotelsFragmentV2();
        fragment.setFragTag(fragTag);
        fragment.putArg("title", title);
        fragment.putArg(ARG_CAT_TITLE, categoryTitle);
        fragment.putArg("show_bottom_menu_bar", showBotNavBar);
        fragment.putArg(ARG_CURRENT_LAT_LNG, currentLatLng);
        fragment.putArg("show_toolbar", true);

        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_hotels_v2;
    }

    @Override
    protected int getMenuPosition() {
        return 0;
    }

    @Override
    protected String getConcreteClassName() {
        return null;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callback to main activity
        if (parentViewOnActionListener == null && getActivity() instanceof ViewOnActionListener) {
            parentViewOnActionListener = (ViewOnActionListener) getActivity();
        }

        // getArguments must be non-null here, which holds when the fragment is built through
        // newInstance.
        currentLatLng = getArguments().getParcelable(ARG_CURRENT_LAT_LNG);

        categoryTitle = getArguments().getString(ARG_CAT_TITLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationIcon(R.drawable.x_icon_white);

        poiProvider = HotelsNearMeRepoV2.class.getSimpleName();
        String listFragTag = PoiCategoryListFragmentV2.class.getSimpleName();
        // After a configuration change the child fragment manager restores the list under this
        // tag. Reusing it avoids stacking a second list in the same container.
        Fragment existingList = getChildFragmentManager().findFragmentByTag(listFragTag);
        if (existingList instanceof PoiCategoryListFragmentV2) {
            poiCategoryListFragmentV2 = (PoiCategoryListFragmentV2) existingList;
        } else {
            poiCategoryListFragmentV2 = PoiCategoryListFragmentV2.newInstance(AAAMapsCategories.LODGGING.code, categoryTitle, poiProvider, currentLatLng, false);

            // Add it as a child fragment
            getChildFragmentManager().beginTransaction().add(R.id.hotelsNearMeContainer, poiCategoryListFragmentV2, listFragTag).commit();
        }

        // Labels the first right-hand toolbar button. A tap on it arrives in actionButtonCallback
        // and opens the sort dialog.
        setActionButtonNumberResourceIdText(ActionButtonEnum.RightMenuButton1, R.string.sort);

    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum which) {
        if(ActionButtonEnum.RightMenuButton1 == which) {
            showCondensedSortDialog();
        }
    }

    /**
     * List positions map to sort orders: 0 sets NAME and 1 sets DISTANCE, and each is followed by
     * reloadData so the list redraws in the new order. Any other position changes nothing. The
     * method uses poiCategoryListFragmentV2, so onViewCreated must have run first.
     */
    protected void showCondensedSortDialog() {
        // Sort options without a fuel entry
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder
                .title(R.string.sort_options)
                .items(R.array.sort_list_no_fuel_v2)
                .negativeText(R.string.close)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                        if(which == 0) {
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(SortSettingsStateRepo.SortListBy.NAME, true);
                            poiCategoryListFragmentV2.reloadData();
                        } else if(which == 1) {
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(SortSettingsStateRepo.SortListBy.DISTANCE, true);
                            poiCategoryListFragmentV2.reloadData();
                        }
                    }
                });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Runs for every child attach, including a list restored by the fragment manager. This
     * reconnects the listener even when onViewCreated reuses an existing child instead of creating
     * one.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // Add this class as a listener to the child
        if(childFragment instanceof PoiCategoryListFragmentV2) {
            ((PoiCategoryListFragmentV2) childFragment).setViewOnActionListener(this);
        }
    }

    @Override
    public void onAction(ViewActionKey key, final Object object, String param1, String param2) {
        // A MORE_INFO action whose object is not a MarkerPoiItem is dropped. Other keys are
        // forwarded to the activity with param2 replaced by null.
        switch (key) {
            case MORE_INFO:
                if (object instanceof MarkerPoiItem) {
                    String moreInfoFragTag = getFragmentTagName(AAAMoreInfoFragmentV2.class);
                    String title = getResources().getString(R.string.details);

                    MarkerPoiItem markerItem = (MarkerPoiItem) object;

                    // Builds the details screen from the marker's POI id and type, the same
                    // provider name as the list, and this class's simple name.
                    AAAMoreInfoFragmentV2 fragment = AAAMoreInfoFragmentV2.newInstance(moreInfoFragTag, title, markerItem.getPoi().getId(), markerItem.getPoi().getType(), true, true, false, poiProvider, false, false,
                            null, "TTPPOIList", null, null, HotelsFragmentV2.class.getSimpleName());
                    addChildBackFragment(fragment, moreInfoFragTag);
                }
                break;
            default:
                parentViewOnActionListener.onAction(key, object, param1, null);
                break;
        }
    }

    @Override
    protected void popMeOffBackStack() {
        super.popMeOffBackStack();

        // After the base pop, reloads the My Places data through MyPlacesAPI using this fragment's
        // context.
        MyPlacesAPI.loadMyPlacesAPI(getContext());
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }
}
