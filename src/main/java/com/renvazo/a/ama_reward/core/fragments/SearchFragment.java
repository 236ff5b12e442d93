/*
 * Reuses the InStoreFragment screen with the near-me sort options and a search radius taken from
 * SearchRadius. initData runs the parent's setup first, then replaces the sort spinner's options
 * and adapter and sets the default, requested and seek-bar radii, so these values override any the
 * parent assigned there.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;

public class SearchFragment extends InStoreFragment {

    /**
     * Static, so a single value is shared by every instance.
     */
    public static int SearchRadius = 5;

    @Override
    public void initData() {
        super.initData();
        options = getResources().getStringArray(R.array.nearMe_sort);

        ArrayAdapter<String> adapterSort = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, options) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(BaseActivity.robotoMedium);
                return v;
            }
        };
        adapterSort.setDropDownViewResource(R.layout.selected_spinner_item);

        sortSpinner.setAdapter(adapterSort);

        deFaultRadius = 5;

        requestRadius = SearchRadius;
        seekBarValue = SearchRadius;
    }
}
