/*
 * Shows one category's filter screen and writes the chosen filters into the shared
 * SortSettingsStateRepo. newInstance packs the category code into the arguments, onCreate reads it
 * back, and onViewCreated checks the radio buttons from the repo's current values and wires the
 * apply button. On click the repo is updated, a local broadcast carrying the category code is
 * sent, and the screen pops itself off the back stack. The fuel section is shown and saved only
 * when the code matches the fuel category's code.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.filtersv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.model.FuelStationType;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.PoiCategoryListFragmentV2;

/**
 * The filter of one category's POI list: for fuel, the kind of station and the grade whose price
 * is shown; for every category, where distances are measured from. "Done" stores the choice and
 * tells the category's list to reload.
 */
public class PoiCategoryListFilterFragmentV2 extends ToolBarDialogFragment2 {

    private static final String ARG_CAT_CODE = "catCode";

    /**
     * Set in onCreate from the arguments. The apply listener reads it to decide whether fuel
     * filters are saved and to fill the reload broadcast's extra.
     */
    private String catCode;

    /**
     * The category code goes into the arguments, not only a field, because fragment arguments come
     * back after the system recreates the fragment. onCreate reads it again from there.
     */
    public static PoiCategoryListFilterFragmentV2 newInstance(String fragTag, String catCode, String title) {
        PoiCategoryListFilterFragmentV2 fragment = new PoiCategoryListFilterFragmentV2();
        fragment.setFragTag(fragTag);
        fragment.putArg(ARG_TITLE, title);
        fragment.putArg(ARG_SHOW_TOOLBAR, true);
        fragment.putArg(ARG_SHOW_BOTTOM_MENU, false);
        fragment.putArg(ARG_CAT_CODE, catCode);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catCode = getArguments().getString(ARG_CAT_CODE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SortSettingsStateRepo settings = getAAAaaMapsApplicationContext().getSortSettingsStateRepo();
        // The comparison is written as FUEL.code.equals(catCode), so a null code counts as not
        // fuel instead of throwing.
        final boolean isFuel = AAAMapsCategories.FUEL.code.equals(catCode);
        view.findViewById(R.id.fuelFilters).setVisibility(isFuel ? View.VISIBLE : View.GONE);

        final RadioButton allStations = (RadioButton) view.findViewById(R.id.filterAllStations);
        final RadioButton gasStations = (RadioButton) view.findViewById(R.id.filterGasStations);
        final RadioButton electricStations = (RadioButton) view.findViewById(R.id.filterElectricStations);
        // One radio button is checked from the stored type. A null stored type matches none of the
        // three comparisons, so all three stay unchecked.
        FuelStationType stationType = settings.getFuelStationType();
        allStations.setChecked(stationType == FuelStationType.ALL);
        gasStations.setChecked(stationType == FuelStationType.GAS);
        electricStations.setChecked(stationType == FuelStationType.ELECTRIC);

        // grades and gradeValues are parallel arrays: the button at index i stands for the value
        // at index i. Both arrays must keep the same order and length when a grade is added or
        // removed.
        final RadioButton[] grades = {
                (RadioButton) view.findViewById(R.id.filterRegular), (RadioButton) view.findViewById(R.id.filterMidGrade),
                (RadioButton) view.findViewById(R.id.filterPremium), (RadioButton) view.findViewById(R.id.filterDiesel),
                (RadioButton) view.findViewById(R.id.filterE85)
        };
        final PreferredGasGrade[] gradeValues = {
                PreferredGasGrade.REGULAR, PreferredGasGrade.MID_GRADE, PreferredGasGrade.PREMIUM,
                PreferredGasGrade.DIESEL, PreferredGasGrade.E85
        };
        PreferredGasGrade grade = settings.getPreferredGasGrade();
        for (int i = 0; i < grades.length; i++) {
            grades[i].setChecked(gradeValues[i] == grade);
        }

        final RadioButton fromCurrentLocation = (RadioButton) view.findViewById(R.id.filterFromCurrentLocation);
        final RadioButton fromSearchedLocation = (RadioButton) view.findViewById(R.id.filterFromSearchedLocation);
        // Any value other than SEARCHED_LOCATION, including null, is shown as measuring from the
        // current location.
        boolean fromSearched = settings.getDistanceMeasuredFrom() == SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION;
        fromCurrentLocation.setChecked(!fromSearched);
        fromSearchedLocation.setChecked(fromSearched);

        view.findViewById(R.id.btnApplyFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFuel) {
                    // Gas is tested before electric, so it wins if both read checked. With neither
                    // checked, the type saved is ALL.
                    settings.setPreferredFuelStationType(gasStations.isChecked() ? FuelStationType.GAS
                            : electricStations.isChecked() ? FuelStationType.ELECTRIC : FuelStationType.ALL);
                    // Only a checked grade is written. If no grade button is checked, the stored
                    // grade is left as it was.
                    for (int i = 0; i < grades.length; i++) {
                        if (grades[i].isChecked()) {
                            settings.setPreferredGasGrade(gradeValues[i]);
                        }
                    }
                }
                // This setting is saved for every category, fuel or not.
                settings.setDistanceMeasuredFrom(fromSearchedLocation.isChecked()
                        ? SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION
                        : SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION);

                // The category's list listens for this and reloads.
                Intent intent = new Intent(PoiCategoryListFragmentV2.ARG_CAT_CODE);
                // The extra carries the code so a receiver can tell which category changed. The
                // settings are written before the broadcast is sent, so a reload triggered by it
                // reads the new values.
                intent.putExtra(PoiCategoryListFragmentV2.ARG_CAT_CODE, catCode);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                // The broadcast is sent before the pop, while getContext() still returns the host.
                popMeOffBackStack();
            }
        });
    }

    @Override
    protected String getConcreteClassName() {
        return PoiCategoryListFilterFragmentV2.class.getSimpleName();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_poi_category_list_filter_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent) {
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum buttonEnum) {
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }
}
