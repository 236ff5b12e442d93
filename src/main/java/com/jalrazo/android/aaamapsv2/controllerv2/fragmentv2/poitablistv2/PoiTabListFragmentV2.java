/*
 * Shows points of interest as swipeable tabs, one tab for each map category the categories repo
 * reports as switched on, laid out in a fixed order. onViewCreated reads the on categories and the
 * last chosen category from the repo and turns them into OrderedCategory entries. It hands those
 * to the pager adapter, which builds one list fragment per tab, and then restores the chosen tab.
 * Each page change updates selectedCategoryTab, saves the choice back to the repo and logs a page
 * view. The toolbar's sort button opens a sort dialog that writes to the sort settings repo and
 * asks every list fragment the adapter holds to reload.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.filtersv2.PoiCategoryListFilterFragmentV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PoiTabListFragmentV2 extends ToolBarDialogFragment2 implements PoiTabListFragmentCallbackV2 {
    /**
     * Key under which newInstance stores the location and onCreate reads it back, so both sides
     * must keep using this same field.
     */
    private static String ARG_CURRENT_LAT_LNG = "currentLatLng";

    AAAViewPager poiListPager;
    PoiListPagerAdapter poiListPagerAdapter;
    IMapCategoriesRepo mapCategoriesRepo;
    LatLng currentLatLng;
    /**
     * Category code of the chosen tab: read from the repo during setup, then overwritten and saved
     * again on every page change.
     */
    String lastSelectedCategory;
    ArrayList<OrderedCategory> orderedCategories;
    /**
     * Stays null until onViewCreated selects a tab, which is why the sort button handler checks it
     * before use.
     */
    OrderedCategory selectedCategoryTab;

    /**
     * Packs the toolbar settings, the title and the location into the fragment arguments, so they
     * are restored along with the fragment and read in onCreate.
     */
    public static PoiTabListFragmentV2 newInstance(String fragTag, LatLng currentLatLng, String title){
        PoiTabListFragmentV2 poiTabListFragmentV2 = new PoiTabListFragmentV2();
        poiTabListFragmentV2.setFragTag(fragTag);
        poiTabListFragmentV2.putArg("show_bottom_menu_bar", false);
        poiTabListFragmentV2.putArg("show_toolbar", true);
        poiTabListFragmentV2.putArg(ARG_CURRENT_LAT_LNG, currentLatLng);
        poiTabListFragmentV2.putArg("title", title);
        return poiTabListFragmentV2;
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LatLng is Parcelable, so it comes back intact from the arguments; the adapter passes
        // this value to every category list fragment it creates.
        this.currentLatLng = this.getArguments().getParcelable(ARG_CURRENT_LAT_LNG);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception during setup prints the stack trace and pops this fragment off the back
        // stack. With no categories switched on, orderedCategories is empty and get(0) below
        // throws, so the screen closes instead of showing an empty tab bar.
        try {
            this.setNavigationIcon(R.drawable.x_icon_white);

            mapCategoriesRepo = this.getAAAaaMapsApplicationContext().getIMapCategoriesRepo();

            List<String> onCategories = mapCategoriesRepo.getOnCategories();
            lastSelectedCategory = mapCategoriesRepo.getLastSelectedCategory();
            // Tab order comes from getOrderedOnMenuCategory, not from the order of the repo's
            // list.
            orderedCategories = getOrderedOnMenuCategory(onCategories);

            TabLayout tabLayout = view.findViewById(R.id.tabLayout);
            poiListPagerAdapter = new PoiListPagerAdapter(getChildFragmentManager(), orderedCategories, tabLayout);
            poiListPager = view.findViewById(R.id.poiListPager);
            // A limit equal to the tab count keeps every category page alive, so switching tabs
            // does not rebuild lists and reloadListData can reach every page.
            poiListPager.setOffscreenPageLimit(orderedCategories.size());
            poiListPager.setAdapter(poiListPagerAdapter);
            // setupWithViewPager creates the tabs from the adapter, so setUpTabIcons has to run
            // after it: getTabAt returns null before the tabs exist.
            tabLayout.setupWithViewPager(poiListPager);
            poiListPagerAdapter.setUpTabIcons();

            // restore the previously selected tab, or default to the first one
            if(lastSelectedCategory == null) {
                poiListPager.setCurrentItem(0);
                selectedCategoryTab = orderedCategories.get(0);
                // The page-change listener is only added further down, so this first selection is
                // never reported through it and has to be logged here.
                logPoiCategorySelected(getCatCodeByIndex(0));
            }
            else{
                // A saved code that is no longer among the on categories falls back to index 0,
                // the first tab.
                int indexOfOnOrderedCategoryForCatCode = getIndexOfOnOrderedCategoryForCatCode(lastSelectedCategory);
                poiListPager.setCurrentItem(indexOfOnOrderedCategoryForCatCode);
                selectedCategoryTab = orderedCategories.get(indexOfOnOrderedCategoryForCatCode);
                logPoiCategorySelected(getCatCodeByIndex(indexOfOnOrderedCategoryForCatCode));
            }

            poiListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Saving the code to the repo lets the next opening of this screen come back
                    // to the same tab.
                    selectedCategoryTab = orderedCategories.get(position);
                    lastSelectedCategory = selectedCategoryTab.catCode;
                    logPoiCategorySelected(lastSelectedCategory);
                    mapCategoriesRepo.setLastSelectedCategory(lastSelectedCategory);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            this.setActionButtonNumberResourceIdText(ActionButtonEnum.RightMenuButton1, R.string.sort);

        }
        catch (Exception e){
            e.printStackTrace();
            this.popMeOffBackStack();
        }
    }

    /**
     * Linear search over the tab list. For tabs [LODGGING, FUEL] and code FUEL it returns 1; a
     * null or unknown code returns 0, the same as the first tab.
     */
    private int getIndexOfOnOrderedCategoryForCatCode(String catCode) {
        int index = 0;
        if(catCode != null) {
            for (OrderedCategory category : orderedCategories) {
                if (catCode.equals(category.getCatCode())) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * Returns null when the index is past the end; logPoiCategorySelected then matches no category
     * and logs nothing.
     */
    private String getCatCodeByIndex(int index) {
        if(orderedCategories.size() > index){
            return orderedCategories.get(index).getCatCode();
        }
        return null;
    }

    /**
     * Builds the tab list in a fixed order, adding a category only when it is in onCategories, so
     * onCategories [FUEL, LODGGING] gives tabs LODGGING then FUEL. The last constructor argument,
     * canFilter, is true only for fuel, events and auto repair, and it is passed on to each tab's
     * list fragment.
     */
    private ArrayList<OrderedCategory> getOrderedOnMenuCategory(List<String> onCategories) {
        ArrayList<OrderedCategory> orderedMenuOnCategories = new ArrayList<>();

        if(onCategories.contains(AAAMapsCategories.LODGGING.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.LODGGING.code,
                    R.drawable.hotel_list_view_nav_icon, this.getContext().getString(R.string.menu_hotels), false));

        if(onCategories.contains(AAAMapsCategories.DINNING.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.DINNING.code,
                    R.drawable.restaurant_list_view_nav_icon, this.getContext().getString(R.string.menu_restaurants), false));

        if(onCategories.contains(AAAMapsCategories.ATTRACTIONS.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.ATTRACTIONS.code,
                    R.drawable.attractions_list_view_nav_icon, this.getContext().getString(R.string.menu_attractions), false));

        if(onCategories.contains(AAAMapsCategories.FUEL.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.FUEL.code,
                    R.drawable.fuel_list_view_nav_icon, this.getContext().getString(R.string.menu_fuel), true));

        if(onCategories.contains(AAAMapsCategories.EVENTS.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.EVENTS.code,
                    R.drawable.events_list_view_nav_icon, this.getContext().getString(R.string.menu_events), true));

        if(onCategories.contains(AAAMapsCategories.CAMPGROUNDS.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.CAMPGROUNDS.code,
                    R.drawable.camping_list_view_nav_icon, this.getContext().getString(R.string.menu_camping), false));

        if(onCategories.contains(AAAMapsCategories.AAA_SAVINGS.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.AAA_SAVINGS.code,
                    R.drawable.savings_list_view_nav_icon, this.getContext().getString(R.string.menu_savings), false));

        if(onCategories.contains(AAAMapsCategories.AAR.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.AAR.code,
                    R.drawable.auto_repair_list_view_nav_icon, this.getContext().getString(R.string.menu_auto_repair), true));

        if(onCategories.contains(AAAMapsCategories.HERTZ_CAR.code))
            orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.HERTZ_CAR.code,
                    R.drawable.hertz_list_view_nav_icon_2, this.getContext().getString(R.string.menu_rental_car), false));

        // The offices tab has the same title either way; only its icon changes, depending on
        // GlobalUtilities.isAssociationCAA.
        if(onCategories.contains(AAAMapsCategories.AAA_OFFICES.code)){
            if(GlobalUtilities.isAssociationCAA(this.getApplicationContext()))
                orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.AAA_OFFICES.code,
                        R.drawable.caa_list_view_nav_icon, this.getContext().getString(R.string.offices), false ));
            else
                orderedMenuOnCategories.add(new OrderedCategory(AAAMapsCategories.AAA_OFFICES.code,
                        R.drawable.aaa_list_view_nav_icon, this.getContext().getString(R.string.offices), false));
        }

        return orderedMenuOnCategories;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_poi_tab_list_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View view) {
        return null;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum abe) {
        // Only the right menu button is handled here. The null check covers a setup that failed
        // before any tab was chosen.
        if(ActionButtonEnum.RightMenuButton1 == abe){
            if(selectedCategoryTab == null)
                return;

            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiListPageView", this.getCategoryStrTag2(selectedCategoryTab.getCatCode()), "TTPPOISort", null);

            // Fuel gets a three-option dialog that adds sorting by price; every other category
            // gets the two-option dialog.
            if(AAAMapsCategories.FUEL.code.equals(selectedCategoryTab.getCatCode()))
                showFuelSortDialog();
            else
                showCondensedSortDialog();
        }
    }

    @Override
    protected int getMenuPosition() {
        return 0;
    }


    /**
     * The callback's index follows the order of entries in R.array.sort_list_no_fuel_v2: 0 sorts
     * by name, 1 by distance. Either choice is saved to the sort settings repo, and then every
     * list fragment the adapter holds reloads, not only the visible one.
     */
    protected void showCondensedSortDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(R.string.sort_options)
                .items(R.array.sort_list_no_fuel_v2)
                .negativeText(R.string.close)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                        if (which == 0) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiListPageView", getCategoryStrTag2(selectedCategoryTab.getCatCode()), "TTPSortByName", null);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(SortSettingsStateRepo.SortListBy.NAME, true);
                            poiListPagerAdapter.reloadListData();
                        } else if (which == 1) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiListPageView", getCategoryStrTag2(selectedCategoryTab.getCatCode()), "TTPSortByDistance", null);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(SortSettingsStateRepo.SortListBy.DISTANCE, true);
                            poiListPagerAdapter.reloadListData();
                        }
                    }
                });

        builder.build().show();
    }

    /**
     * Indexes follow R.array.sort_list_fuel_v2. Options 0 and 1 set the list order and also put
     * the gas-station sort back to DEFAULT. Option 2 sets the gas-station sort to PRICE and leaves
     * the list-by setting as it was.
     */
    protected void showFuelSortDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(R.string.sort_options)
                .items(R.array.sort_list_fuel_v2)
                .negativeText(R.string.close)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                        if (which == 0){
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiListPageView", getCategoryStrTag2(selectedCategoryTab.getCatCode()), "TTPSortByName", null);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(SortSettingsStateRepo.SortListBy.NAME, true);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortGasStations(SortSettingsStateRepo.SortGasStations.DEFAULT);
                            poiListPagerAdapter.reloadListData();
                        }else if (which == 1){
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiListPageView", getCategoryStrTag2(selectedCategoryTab.getCatCode()), "TTPSortByDistance", null);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortListBy(SortSettingsStateRepo.SortListBy.DISTANCE, true);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortGasStations(SortSettingsStateRepo.SortGasStations.DEFAULT);
                            poiListPagerAdapter.reloadListData();
                        }else if (which == 2){
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiListPageView", getCategoryStrTag2(selectedCategoryTab.getCatCode()), "TTPSortByPrice", null);
                            getAAAaaMapsApplicationContext().getSortSettingsStateRepo().setSortGasStations(SortSettingsStateRepo.SortGasStations.PRICE);
                            poiListPagerAdapter.reloadListData();
                        }
                    }
                });

        builder.build().show();
    }

    @Override
    protected String getConcreteClassName() {
        return PoiTabListFragmentV2.class.getSimpleName();
    }

    @Override
    public void onLaunchFilter(String catCode, String title) {
        // Only fuel opens a filter screen; calls for any other category, including those built
        // with canFilter true, do nothing.
        if (AAAMapsCategories.FUEL.code.equals(catCode)) {
            String frag = this.getFragmentTagName(PoiCategoryListFilterFragmentV2.class);
            // The filter fragment is added as a child, tagged with a name derived from its class.
            this.addChildBackFragment(PoiCategoryListFilterFragmentV2.newInstance(frag, catCode, title), frag);
        }
    }

    /**
     * Keeps its own list of the list fragments it has handed out, so that a sort change can reach
     * every page through reloadListData.
     */
    public class PoiListPagerAdapter extends FragmentStatePagerAdapter {

        List<PoiCategoryListFragmentV2> poiCategoryListFragmentV2s = new LinkedList<>();
        ArrayList<OrderedCategory> orderedCategories;
        TabLayout tabLayout;

        public PoiListPagerAdapter(FragmentManager fm, ArrayList<OrderedCategory> orderedCategories, TabLayout tabLayout) {
            super(fm);
            this.orderedCategories = orderedCategories;
            this.tabLayout = tabLayout;
        }

        @Override
        public Fragment getItem(int position) {
            String catCode = orderedCategories.get(position).getCatCode();
            String title = orderedCategories.get(position).getTitle();
            boolean canFilter = orderedCategories.get(position).getCanFilter();
            // Each page is built from the OrderedCategory at its position plus the location this
            // fragment read in onCreate.
            PoiCategoryListFragmentV2 poiCategoryListFragmentV2 = PoiCategoryListFragmentV2.newInstance(catCode, title, BaseMapMarkerPoiItemsManager.class.getSimpleName(), currentLatLng, canFilter);
            poiCategoryListFragmentV2.setPoiTabListFragmentV2Callback(PoiTabListFragmentV2.this);
            // getItem runs inside super.instantiateItem, so the page is already in the list when
            // instantiateItem below checks it, and the contains test there stops it being added
            // twice.
            poiCategoryListFragmentV2s.add(poiCategoryListFragmentV2);
            return poiCategoryListFragmentV2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, super.instantiateItem can hand back a fragment rebuilt by the
            // FragmentManager without calling getItem. The callback is therefore set again here,
            // and the fragment is added to the list if it is not there yet.
            PoiCategoryListFragmentV2 poiCategoryListFragmentV2 = (PoiCategoryListFragmentV2) super.instantiateItem(container, position);
            poiCategoryListFragmentV2.setPoiTabListFragmentV2Callback(PoiTabListFragmentV2.this);
            if (!poiCategoryListFragmentV2s.contains(poiCategoryListFragmentV2))
                poiCategoryListFragmentV2s.add(poiCategoryListFragmentV2);
            return poiCategoryListFragmentV2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null title leaves the tabs without text; they show only the icons set by
            // setUpTabIcons.
            return null;
        }

        @Override
        public int getCount() {
            return orderedCategories.size();
        }

        public void setUpTabIcons(){
            if(tabLayout != null && orderedCategories != null){
                int count = 0;
                for(OrderedCategory category : orderedCategories){
                    // Tab i takes the icon of category i. This works because the tabs were created
                    // from this same list through getCount, so the two counts match.
                    tabLayout.getTabAt(count).setIcon(category.getTabResId());
                    count++;
                }
            }
        }

        public void reloadListData() {
            // Goes through every fragment held in the list, in the order the fragments were added,
            // asking each to reload with the sort settings now saved.
            for(PoiCategoryListFragmentV2 poiCategoryListFragmentV2 : poiCategoryListFragmentV2s){
                poiCategoryListFragmentV2.reloadData();
            }
        }
    }

    /**
     * Logs a page view with the tag for the given category; a null or unknown code matches no
     * branch and logs nothing.
     */
    private void logPoiCategorySelected(String catCode) {
        if (AAAMapsCategories.LODGGING.code.equals(catCode)) {
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPHotels");
        }else if(AAAMapsCategories.DINNING.code.equals(catCode)) {
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPRestaurants");
        }else if(AAAMapsCategories.ATTRACTIONS.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPAttractions");
        }else if(AAAMapsCategories.FUEL.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPFuel");
        }else if(AAAMapsCategories.EVENTS.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPEvents");
        }else if(AAAMapsCategories.CAMPGROUNDS.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPCamping");
        }else if(AAAMapsCategories.AAA_SAVINGS.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPSavings");
        }else if(AAAMapsCategories.AAR.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPAutoRepair");
        }else if(AAAMapsCategories.HERTZ_CAR.code.equals(catCode)){
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPCarRental");
        }else if (AAAMapsCategories.AAA_OFFICES.code.equals(catCode)){
           TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiListPageView", "TTPOffices");
        }
    }

    /**
     * Same category-to-tag mapping as logPoiCategorySelected, returned as a string for the sort
     * click logging. Returns null for a null or unknown code.
     */
    private String getCategoryStrTag2(String catCode){
        if(AAAMapsCategories.LODGGING.code.equals(catCode)){
            return "TTPHotels";
        }else if(AAAMapsCategories.DINNING.code.equals(catCode)){
            return "TTPRestaurants";
        }else if(AAAMapsCategories.ATTRACTIONS.code.equals(catCode)){
            return "TTPAttractions";
        }else if(AAAMapsCategories.FUEL.code.equals(catCode)){
            return "TTPFuel";
        }else if(AAAMapsCategories.EVENTS.code.equals(catCode)){
            return "TTPEvents";
        }else if(AAAMapsCategories.CAMPGROUNDS.code.equals(catCode)){
            return "TTPCamping";
        }else if(AAAMapsCategories.AAA_SAVINGS.code.equals(catCode)){
            return "TTPSavings";
        }else if(AAAMapsCategories.AAR.code.equals(catCode)){
            return "TTPAutoRepair";
        }else if(AAAMapsCategories.HERTZ_CAR.code.equals(catCode)){
            return "TTPCarRental";
        }else if (AAAMapsCategories.AAA_OFFICES.code.equals(catCode)){
            return "TTPOffices";
        }
        return null;
    }

    /**
     * Holds the data for one tab: the category code, the tab icon resource, the title passed to
     * its list fragment, and whether that list may be filtered. The -1 default for tabResId is
     * always overwritten by the constructor.
     */
    private class OrderedCategory{
        private String catCode;
        private int tabResId = -1;
        private String title;
        private boolean canFilter;

        public OrderedCategory(String catCode, int tabResId, String title, boolean canFilter) {
            this.catCode = catCode;
            this.tabResId = tabResId;
            this.title = title;
            this.canFilter = canFilter;
        }

        public String getCatCode() {
            return catCode;
        }

        public int getTabResId() {
            return tabResId;
        }

        public String getTitle(){
            return this.title;
        }

        public boolean getCanFilter(){
            return canFilter;
        }

    }
}
