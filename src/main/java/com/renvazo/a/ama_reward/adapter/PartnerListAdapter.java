/*
 * Shows one flat list that mixes section headers and partner rows. It uses two view types so the
 * ListView recycles each layout only into rows of the same kind. Callers build Row lists of Item
 * and Section objects, pass them to setRows, and append more with addRows. Headers show their text
 * in upper case, and items show their name.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;

import java.util.List;

public class PartnerListAdapter extends BaseAdapter {


    /**
     * Must be set before getCount runs. setRows and addRows do not notify observers, so the caller
     * must call notifyDataSetChanged.
     */
    private List<Row> rows;


    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public void addRows(List<Row> rows) {
        // Appends into the list given to setRows, so that list must accept additions.
        this.rows.addAll(rows);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any Row that is not a Section is treated as type 0 and cast to Item below.
        return (getItem(position) instanceof Section) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (getItemViewType(position) == 0) { // Item
            // A recycled convertView always has this row's layout, because the ListView hands back
            // views only of the matching view type.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = (LinearLayout) vi.inflate(R.layout.partner_row_item, parent, false);
            } else v = convertView;

            Item itm = (Item) getItem(position);
            TextView partner_nameTv = (TextView) v.findViewById(R.id.partner_name);
            partner_nameTv.setTypeface(BaseActivity.robotoRegular);
            partner_nameTv.setText(itm.text);

        } else { // Section

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = (LinearLayout) vi.inflate(R.layout.partner_row_section, parent, false);
            } else v = convertView;
            Section section = (Section) getItem(position);
            TextView sectionNameTv = (TextView) v.findViewById(R.id.section_name);
            // Uses the default locale for upper-casing.
            sectionNameTv.setText(section.text.toUpperCase());
            sectionNameTv.setTypeface(BaseActivity.robotoBold);
        }
        return v;
    }


    // rows for listview
    public static abstract class Row {
    }

    // partner row item
    public static final class Item extends Row {
        public final String text;
        /**
         * Not displayed. It is kept for callers that read the row through getItem.
         */
        public final String id;

        public Item(String text, String id) {
            this.text = text;
            this.id = id;
        }
    }

    // section header row
    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }
}
