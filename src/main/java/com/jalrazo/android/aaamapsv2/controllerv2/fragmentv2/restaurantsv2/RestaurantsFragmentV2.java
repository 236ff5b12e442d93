/*
 * Hosts a list of dining points of interest near a given location inside a toolbar dialog, and
 * routes what that list reports. newInstance packs the title, category title, location and bar
 * flags into arguments; onCreate reads them back and picks a parent listener; onViewCreated adds
 * the list child or reuses one already present. onAttachFragment makes this fragment the list's
 * listener, so list actions reach onAction. onAction opens a details child for MORE_INFO and
 * passes every other key up to the parent. The toolbar's sort button opens a dialog that stores
 * the chosen order and reloads the list.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.restaurantsv2;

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
import com.jalrazo.android.aaamapsv2.repositoryv2.restaurantsv2.RestaurantsNearMeRepoV2;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

public class RestaurantsFragmentV2 extends ToolBarDialogFragment2 implements ViewOnActionListener {

    /**
     * Keys used both to store the category title and location in newInstance and to read them back
     * in onCreate.
     */
    private static String ARG_CAT_TITLE = "ARG_CAT_TITLE";
    private static String ARG_CURRENT_LAT_LNG = "currentLatLng";

    LatLng currentLatLng;
    private String categoryTitle;

    //Callback to the fragment or activity that started me. Passed through my children up to the parent.
    ViewOnActionListener parentViewOnActionListener;

    /**
     * Provider name given to the list child and to the details fragment, so both name the same
     * source; it is set in onViewCreated.
     */
    String poiProvider;

    /**
     * The list child, set in onViewCreated and used by the sort dialog to reload, so the dialog
     * depends on the view having been created first.
     */
    PoiCategoryListFragmentV2 poiCategoryListFragmentV2;
    /**
     * All inputs are stored as arguments rather than fields, so onCreate can read the location and
     * category title back; the toolbar flag is always true.
     */
    public static com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.restaurantsv2.RestaurantsFragmentV2 newInstance(String tag, String title, String categoryTitle,
                                                                                                                         LatLng currentLatLng,
                                                                                                                         boolean showBottomMenuBar) {
        com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.restaurantsv2.RestaurantsFragmentV2 instance = new com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.restaurantsv2.RestaurantsFragmentV2();

        instance.setFragTag(tag);
        instance.putArg("title", title);
        instance.putArg(ARG_CAT_TITLE, categoryTitle);
        instance.putArg("show_bottom_menu_bar", showBottomMenuBar);
        instance.putArg(ARG_CURRENT_LAT_LNG, currentLatLng);
        instance.putArg("show_toolbar", true);
        return instance;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_restaurants_v2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //if I wasn't passed a parentViewOnActionListener by the caller, try to get the Activity to be the parentViewOnActionListener.
        // This makes the Activity the parent of the first of my generation.
        if (parentViewOnActionListener == null && getActivity() instanceof ViewOnActionListener) {
            parentViewOnActionListener = (ViewOnActionListener) getActivity();
        }

        // These two values feed the list child that onViewCreated creates.
        currentLatLng = getArguments().getParcelable(ARG_CURRENT_LAT_LNG);
        categoryTitle = getArguments().getString(ARG_CAT_TITLE);
    }

    //2nd major lifecycle life
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationIcon(R.drawable.x_icon_white);


        // The repository's simple class name serves as the provider key passed on to both
        // children.
        poiProvider = RestaurantsNearMeRepoV2.class.getSimpleName();
        // An existing list child, such as one restored after a view re-creation, is reused; a new
        // child is added only when none is found.
        final String listTag = PoiCategoryListFragmentV2.class.getSimpleName();
        Fragment existingList = getChildFragmentManager().findFragmentByTag(listTag);
        if (existingList instanceof PoiCategoryListFragmentV2) {
            poiCategoryListFragmentV2 = (PoiCategoryListFragmentV2) existingList;
        } else {
            // The list is fixed to the dining category code; the title, provider name and location
            // come from this fragment's state, and the last flag is passed as false.
            poiCategoryListFragmentV2 = PoiCategoryListFragmentV2.newInstance(AAAMapsCategories.DINNING.code, this.categoryTitle, poiProvider, currentLatLng, false);
            // Adding the child under listTag is what lets findFragmentByTag find it again on a
            // later view creation.
            getChildFragmentManager().beginTransaction().add(R.id.restaurantsNearMeContainer, poiCategoryListFragmentV2, listTag).commit();
        }


        // Labels the first right toolbar button as Sort; actionButtonCallback opens the sort
        // dialog when that button is pressed.
        setActionButtonNumberResourceIdText(ToolBarDialogFragment2.ActionButtonEnum.RightMenuButton1, R.string.sort);


    }

    @Override
    protected String getConcreteClassName() {
        return null;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return 0;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum enumVal) {
        // Only the first right button is handled; any other toolbar button does nothing here.
        if(ActionButtonEnum.RightMenuButton1.equals(enumVal)){
            showCondensedSortDialog();
        }
    }

    /**
     * Only the first two list positions map to a sort order, name then distance; any other
     * position leaves the stored order and the list unchanged. Each choice is written to the
     * application's SortSettingsStateRepo before reloadData is called, so the stored order is
     * updated before the list reloads.
     */
    protected void showCondensedSortDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.sort_options)
                .items(R.array.sort_list_no_fuel_v2)
                .negativeText(R.string.close)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Example: tapping the second item gives position 1, which stores DISTANCE
                        // and then reloads the list.
                        if (position == 0) {
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo()
                                    .setSortListBy(SortSettingsStateRepo.SortListBy.NAME, true);
                            poiCategoryListFragmentV2.reloadData();
                        } else if (position == 1) {
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo()
                                    .setSortListBy(SortSettingsStateRepo.SortListBy.DISTANCE, true);
                            poiCategoryListFragmentV2.reloadData();
                        }

                    }
                });
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs for each child that attaches, including a list child restored by the framework, so
        // a reused list also gets this fragment as its listener; other children, such as the
        // details fragment, are not wired here.
        if(childFragment instanceof PoiCategoryListFragmentV2) {
            ((PoiCategoryListFragmentV2) childFragment).setViewOnActionListener(this);
        }
    }

    /**
     * A MORE_INFO value that is not a MarkerPoiItem is ignored rather than passed up.
     */
    @Override
    public void onAction(ViewActionKey key, Object viewActionVal, String arg1, String arg2) {
        switch (key) {
            case MORE_INFO:
                if (viewActionVal instanceof MarkerPoiItem) {
                    // One tag name labels the new details fragment and is also passed to
                    // addChildBackFragment.
                    final String moreInfoFragmentName = getFragmentTagName(AAAMoreInfoFragmentV2.class);
                    String fragTitle = getResources().getString(R.string.details);
                    MarkerPoiItem poiItem = (MarkerPoiItem) viewActionVal;
                    // The POI id and type pick the place to show, poiProvider names its source,
                    // and this class's simple name is passed as the last argument; the literal
                    // flags are passed as they stand.
                    addChildBackFragment(AAAMoreInfoFragmentV2.newInstance(
                            moreInfoFragmentName,
                            fragTitle,
                            poiItem.getPoi().getId(),
                            poiItem.getPoi().getType(),
                            true,
                            true,
                            false,
                            poiProvider,
                            false,
                            false,
                            null,
                            "TTPPOIList",
                            null, null,
                            RestaurantsFragmentV2.class.getSimpleName()
                    ), moreInfoFragmentName);
                }
                break;
            default:
                // Every other key goes to the parent with arg1 kept and arg2 replaced by null; the
                // parent is the one onCreate took from the Activity, unless the field was set some
                // other way.
                parentViewOnActionListener.onAction(key, viewActionVal, arg1, null /* no arg2 */);
                break;
        }
    }

    @Override
    protected void popMeOffBackStack() {
        // MyPlacesAPI is loaded only after the base pop has run.
        super.popMeOffBackStack();
        MyPlacesAPI.loadMyPlacesAPI(getContext());
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

}
