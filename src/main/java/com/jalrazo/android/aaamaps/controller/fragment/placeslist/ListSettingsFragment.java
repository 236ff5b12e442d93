/*
 * Shows the list-sorting and display preferences as a sticky-header list of checkbox rows, grouped
 * under five headed categories, and writes each choice straight into the shared
 * SortSettingsStateRepo. The fragment builds a StickyListListAdapter when its view is created. The
 * adapter holds a fixed list of rows, and each row ties a display label to an enum constant name
 * and to a Category whose key picks the repo getter and setter. Each checkbox is drawn from the
 * repo's current value, so within a category the checked row is the one matching the stored
 * setting. When the fragment detaches it broadcasts SORT_SETTINGS_CHANGED to its parent container.
 */
package com.jalrazo.android.aaamaps.controller.fragment.placeslist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListSettingsFragment extends ToolBarDialogFragment implements ViewOnActionListener {

    /**
     * Action string sent on every detach, whether or not any setting was actually changed; the
     * bundle sent with it is empty.
     */
    public static final String SORT_SETTINGS_CHANGED = "SORT_SETTINGS_CHANGED";
    private StickyListHeadersListView stickyListHeadersListView;
    private StickyListListAdapter adapter;

    /**
     * Stores the title and toolbar flag as fragment arguments under the keys "title" and
     * "show_toolbar", plus the tag that identifies this fragment.
     */
    public static ListSettingsFragment newInstance(final String fragTag, final String title, final boolean showToolbar) {
        final ListSettingsFragment f = new ListSettingsFragment();
        f.setFragTag(fragTag);
        f.putArg("title", title);
        f.putArg("show_toolbar", showToolbar);
        return f;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_places_list_settings_list;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // The adapter is created and bound before super.onViewCreated runs, so the list already
        // has its rows when the superclass setup proceeds.
        stickyListHeadersListView = (StickyListHeadersListView) view.findViewById(R.id.stickyListView);
        adapter = new StickyListListAdapter(getAAAaaMapsApplicationContext());
        stickyListHeadersListView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // The broadcast follows super.onDetach and goes out on every detach, including when the
        // dialog is closed without changes; each checkbox tap has already written to the repo, so
        // nothing is saved here.
        super.onDetach();
        sendMessageBundleBroadcastToParentContainer(SORT_SETTINGS_CHANGED, new Bundle());
    }

    @Override
    public void onAction(ViewActionKey viewActionKey, Object o, String s, String s1) {

    }

    @Override
    protected String getConcreteClassName() {
        return ListSettingsFragment.class.getSimpleName();
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater layoutInflater, View view) {
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    /**
     * Inner, non-static adapter so it can reach the fragment's application context. It keeps no
     * selection state of its own: every checked flag is read from the SortSettingsStateRepo, and
     * every change is written to it.
     */
    public class StickyListListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Shared settings store; it is read when binding each row and written from the checkbox
         * listener.
         */
        SortSettingsStateRepo sortSettingsStateRepo;

        /**
         * Wrapper around the flat row list. Rows are kept in display order, with each category's
         * rows next to each other so they sit under one sticky header.
         */
        private class ListSettingsCategoryItems {
            private ArrayList<ListSettingsCategoryItem> listSettingsCategories = new ArrayList<>();

            public ArrayList<ListSettingsCategoryItem> getListSettingsCategories() {
                return listSettingsCategories;
            }
        }
        private ListSettingsCategoryItems listSettingsCategoryItems;

        /**
         * Builds the fixed 14 rows: 2 for list sort, 2 for gas-station sort, 6 gas grades, 2
         * distance origins and 2 units. Each row's enum name is the name() of a constant and is
         * later fed back through valueOf on the matching enum, so the pair must stay in step. The
         * Category object is shared by all rows in its group.
         */
        public StickyListListAdapter(AAAMapsApplicationContext aaaMapsApplicationContext) {
            this.context = aaaMapsApplicationContext.getApplicationContext();
            this.inflater = LayoutInflater.from(this.context);
            // Taken from the outer fragment's application context rather than from the constructor
            // argument.
            this.sortSettingsStateRepo = getAAAaaMapsApplicationContext().getSortSettingsStateRepo();
            listSettingsCategoryItems = new ListSettingsCategoryItems();

            Category category;
            // The third argument is the order id that getHeaderId returns. Ids 1 to 5 keep each
            // category's header distinct and match the order in which rows are added.
            category = new Category(SortSettingsStateRepo.Key_Sort_List_By, context.getString(R.string.sort_list_by), 1);
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(SortSettingsStateRepo.SortListBy.NAME.name(), category, context.getString(R.string.name), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(SortSettingsStateRepo.SortListBy.DISTANCE.name(), category, context.getString(R.string.distance), false));

            category = new Category(SortSettingsStateRepo.Key_Sort_Gas_Stations, context.getString(R.string.sort_gas_station), 2);
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(SortSettingsStateRepo.SortGasStations.PRICE.name(), category, context.getString(R.string.by_price), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(SortSettingsStateRepo.SortGasStations.DEFAULT.name(), category, context.getString(R.string.same_as_other_categories), false));

            category = new Category(SortSettingsStateRepo.Key_Preferred_Gas_Grade, context.getString(R.string.preferred_gas_grade), 3);
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(PreferredGasGrade.REGULAR.name(), category, context.getString(R.string.regular), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(PreferredGasGrade.MID_GRADE.name(), category, context.getString(R.string.mid_grade), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(PreferredGasGrade.PREMIUM.name(), category, context.getString(R.string.premium), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(PreferredGasGrade.DIESEL.name(), category, context.getString(R.string.diesel), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(PreferredGasGrade.BIO_DIESEL.name(), category, context.getString(R.string.bio_diesel), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(PreferredGasGrade.E85.name(), category, context.getString(R.string.e_85), false));

            category = new Category(SortSettingsStateRepo.Key_Distance_Measured_From, context.getString(R.string.distance_measured_from), 4);
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION.name(), category, context.getString(R.string.current_location_blue_dot), false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION.name(), category, context.getString(R.string.searched_location_blue_pin), false));

            category = new Category(SortSettingsStateRepo.Key_Distance_Units, context.getString(R.string.units), 5);
            // The units labels get a trailing colon appended; the other labels are used as the
            // string resource gives them.
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(DistanceUnits.MILES.name(), category, context.getString(R.string.miles) + ":", false));
            listSettingsCategoryItems.getListSettingsCategories().add(
                    new ListSettingsCategoryItem(DistanceUnits.KILOMETERS.name(), category, context.getString(R.string.kilometers) + ":", false));
        }

        @Override
        public int getCount() {
            return listSettingsCategoryItems.getListSettingsCategories().size();
        }

        @Override
        public Object getItem(int position) {
            return listSettingsCategoryItems.getListSettingsCategories().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows with a view holder, sets the label, then sets the checkbox from the repo
         * and attaches a listener that writes the choice back. A row is checked when the stored
         * setting's name() equals the row's enum name, so per category only the row matching the
         * repo value is checked.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListSettingsCategoryItem item = listSettingsCategoryItems.getListSettingsCategories().get(position);
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.poi_list_item_settings_row, parent, false);
                holder = new ItemHolder();
                holder.item = (TextView) convertView.findViewById(R.id.txtName);
                holder.itemChecked = (CheckBox) convertView.findViewById(R.id.itemChecked);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.item.setText(item.getName());
            // The listener must be cleared before setChecked. A recycled checkbox still carries
            // the previous row's listener and tag, so a programmatic check here would otherwise
            // write that previous row's value into the repo.
            holder.itemChecked.setOnCheckedChangeListener(null);
            if (item.getCategory().getKey().equals(SortSettingsStateRepo.Key_Sort_List_By)) {
                holder.itemChecked.setChecked(sortSettingsStateRepo.getSortListBy().name().equals(item.getEnumName()));
            } else if (item.getCategory().getKey().equals(SortSettingsStateRepo.Key_Sort_Gas_Stations)) {
                holder.itemChecked.setChecked(sortSettingsStateRepo.getSortGasStations().name().equals(item.getEnumName()));
            } else if (item.getCategory().getKey().equals(SortSettingsStateRepo.Key_Preferred_Gas_Grade)) {
                holder.itemChecked.setChecked(sortSettingsStateRepo.getPreferredGasGrade().name().equals(item.getEnumName()));
            } else if (item.getCategory().getKey().equals(SortSettingsStateRepo.Key_Distance_Measured_From)) {
                holder.itemChecked.setChecked(sortSettingsStateRepo.getDistanceMeasuredFrom().name().equals(item.getEnumName()));
            } else if (item.getCategory().getKey().equals(SortSettingsStateRepo.Key_Distance_Units)) {
                holder.itemChecked.setChecked(sortSettingsStateRepo.getDistanceUnits().name().equals(item.getEnumName()));
            }
            // The tag is how the listener finds its row, since the same listener logic is attached
            // to recycled checkboxes; it must be set before the listener is attached.
            holder.itemChecked.setTag(item);
            holder.itemChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Behaves like a radio group. Example: units are stored as MILES and the user
                    // checks the KILOMETERS row. Here b is true and the tag's key is
                    // Key_Distance_Units, so setDistanceUnits(KILOMETERS) runs. Then
                    // notifyDataSetChanged rebinds, and the MILES row is set unchecked with its
                    // listener detached.
                    if (b) {
                        ListSettingsCategoryItem lsci = (ListSettingsCategoryItem) compoundButton.getTag();
                        if (lsci.getCategory().getKey().equals(SortSettingsStateRepo.Key_Sort_List_By)) {
                            // Only this setter takes the extra true argument; the others take just
                            // the value.
                            sortSettingsStateRepo.setSortListBy(SortSettingsStateRepo.SortListBy.valueOf(lsci.getEnumName()), true);
                        } else if (lsci.getCategory().getKey().equals(SortSettingsStateRepo.Key_Sort_Gas_Stations)) {
                            sortSettingsStateRepo.setSortGasStations(SortSettingsStateRepo.SortGasStations.valueOf(lsci.getEnumName()));
                        } else if (lsci.getCategory().getKey().equals(SortSettingsStateRepo.Key_Preferred_Gas_Grade)) {
                            sortSettingsStateRepo.setPreferredGasGrade(PreferredGasGrade.valueOf(lsci.getEnumName()));
                        } else if (lsci.getCategory().getKey().equals(SortSettingsStateRepo.Key_Distance_Measured_From)) {
                            sortSettingsStateRepo.setDistanceMeasuredFrom(SortSettingsStateRepo.DistanceMeasuredFrom.valueOf(lsci.getEnumName()));
                        } else if (lsci.getCategory().getKey().equals(SortSettingsStateRepo.Key_Distance_Units)) {
                            sortSettingsStateRepo.setDistanceUnits(DistanceUnits.valueOf(lsci.getEnumName()));
                        }
                        // Rebinding is what unchecks the previously selected sibling; without it
                        // the old row stays visibly checked.
                        notifyDataSetChanged();
                    } else {
                        // Unchecking the selected row is undone, so a category never ends with no
                        // choice. This setChecked(true) re-enters the listener with b true and
                        // writes the same value again.
                        compoundButton.setChecked(true);
                    }
                }
            });
            // The holder is stored on every bind, including reused views, so the next getView for
            // this view finds it in convertView.getTag().
            convertView.setTag(holder);

            return convertView;
        }

        /**
         * The header text is the name of the row's category; the holder is cached in the tag the
         * same way as for rows.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.poi_list_item_settings_group_header, parent, false);
                holder.header = (TextView) convertView.findViewById(R.id.txtName);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            holder.header.setText(listSettingsCategoryItems.getListSettingsCategories().get(position).getCategory().getName());
            convertView.setTag(holder);

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Adjacent rows with equal order ids share one header, so this id, not the position,
            // defines the groups.
            return (long) (listSettingsCategoryItems.getListSettingsCategories().get(position).getCategory().getOrderId());
        }
    }

    /**
     * Cached header TextView, kept in the header view's tag.
     */
    private class HeaderHolder {
        TextView header;
    }

    /**
     * Cached label and checkbox, kept in the row view's tag so findViewById runs only when a new
     * row is inflated.
     */
    private class ItemHolder {
        TextView item;
        CheckBox itemChecked;
    }

    /**
     * The key selects which repo setting a row maps to, the name is the header text, and orderId
     * is the header id.
     */
    private class Category {
        private String key;
        private String name;
        private int orderId;

        public Category(String key, String name, int orderId) {
            setKey(key);
            setName(name);
            setOrderId(orderId);
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * One selectable row: enumName is the constant name compared with the repo value and stored in
     * it, name is the visible label, and category is its group.
     */
    private class ListSettingsCategoryItem {
        private String enumName;
        private boolean toggle;
        private String name;
        private Category category;

        public ListSettingsCategoryItem(String enumName, Category category, String name, boolean toggle) {
            setEnumName(enumName);
            setCategory(category);
            setName(name);
            setToggle(toggle);
        }

        public String getEnumName() {
            return enumName;
        }

        public void setEnumName(String enumName) {
            this.enumName = enumName;
        }

        public boolean isToggle() {
            return toggle;
        }

        public void setToggle(boolean toggle) {
            this.toggle = toggle;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }
    }
}
