/*
 * Builds the category switcher from three arguments: two snapshot bitmaps shown as a backdrop and
 * the codes of the categories already on. onCreateView adds one CheckBox for each entry of
 * CATEGORIES, labels it through the activity's category repository, tags it with its code and
 * checks it when that code is in the on list. Each change logs a tag event and asks the map
 * controller to toggle that single category; the done button pops the screen. The host activity
 * must be an AAAMapsBaseActivityV2, since both the repository and the controller come from it.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.categoryv2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.AAAMapsControllerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsBaseActivityV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "Discover": the POI categories over a picture of the map, each switched on or off with a tap.
 * Each change turns the category on or off on the map, which then reloads its POIs.
 */
public class CategoryFragmentV2 extends ContainedFragment {

    /**
     * Argument keys; onCreateView reads each back under the same key.
     */
    private static final String ARG_CONTROLS_BITMAP = "controlsBitmap";
    private static final String ARG_MAP_BITMAP = "mapBitmap";
    private static final String ARG_ON_CATEGORIES = "onCategories";

    /** The categories a user can switch, in the order they are listed. */
    private static final String[] CATEGORIES = {
            AAAMapsCategories.LODGGING.code, AAAMapsCategories.DINNING.code, AAAMapsCategories.ATTRACTIONS.code,
            AAAMapsCategories.FUEL.code, AAAMapsCategories.CHARGING_STATION.code, AAAMapsCategories.EVENTS.code,
            AAAMapsCategories.CAMPGROUNDS.code, AAAMapsCategories.AAA_SAVINGS.code, AAAMapsCategories.AAR.code,
            AAAMapsCategories.HERTZ_CAR.code, AAAMapsCategories.AAA_OFFICES.code, AAAMapsCategories.REST_AREA.code
    };

    /**
     * The controls snapshot comes before the map snapshot here, and each goes to its own
     * ImageView.
     */
    public static CategoryFragmentV2 newInstance(String fragTag, Bitmap controlsBitmap, Bitmap mapBitmap, String[] onCategories) {
        CategoryFragmentV2 fragment = new CategoryFragmentV2();
        fragment.setFragTag(fragTag);
        fragment.putArg(ARG_CONTROLS_BITMAP, controlsBitmap);
        fragment.putArg(ARG_MAP_BITMAP, mapBitmap);
        fragment.putArg(ARG_ON_CATEGORIES, onCategories);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_v2, container, false);
        ((ImageView) view.findViewById(R.id.mapSnapshot)).setImageBitmap(getArguments().getParcelable(ARG_MAP_BITMAP));
        ((ImageView) view.findViewById(R.id.controlsSnapshot)).setImageBitmap(getArguments().getParcelable(ARG_CONTROLS_BITMAP));

        // A null array becomes an empty list, so every box starts unchecked.
        String[] onCategories = (String[]) getArguments().getSerializable(ARG_ON_CATEGORIES);
        List<String> on = onCategories != null ? Arrays.asList(onCategories) : Collections.<String>emptyList();
        IMapCategoriesRepo categoriesRepo = ((AAAMapsBaseActivityV2) getActivity()).getMapCategoriesRepo();
        LinearLayout categoryList = (LinearLayout) view.findViewById(R.id.categoryList);
        // Boxes follow the CATEGORIES order; a code that is on but missing from CATEGORIES gets no
        // box and is left as it is.
        for (final String category : CATEGORIES) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(categoriesRepo.getCategoryName(category));
            checkBox.setTag(category);
            // The checked state is set before the listener is attached, so building the list fires
            // no toggles.
            checkBox.setChecked(on.contains(category));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The controller is fetched at the time of each change rather than captured
                    // when the view is built.
                    AAAMapsControllerV2 controller = ((AAAMapsBaseActivityV2) getActivity()).getAaaMapsController();
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapPageView",
                            isChecked ? "TTPCategoryOn" : "TTPCategoryOff");
                    // The controller toggles rather than sets, so box and map stay in step only
                    // when the box started from the real on list.
                    controller.toggleCategories(Collections.singletonList(category));
                }
            });
            categoryList.addView(checkBox);
        }

        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving needs no separate apply step, since every change was already sent to the
                // controller.
                popMeOffBackStack();
            }
        });
        return view;
    }
}
