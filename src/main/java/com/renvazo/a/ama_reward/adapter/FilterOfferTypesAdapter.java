/*
 * Backs a list of offer types shown with on/off switches, and keeps the ids of the switched-on
 * types in offerTypeIds. Toggling a row's switch in getView adds or removes that row's id.
 * getOfferTypeParam turns the ids into a JSON array string, and setOfferTypeParam parses such a
 * string back, so a saved selection can be restored before the rows are drawn. addCodeToList,
 * removeCodeFromList and reset edit the same list directly.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.CommonAdapter;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.switchLibrary.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterOfferTypesAdapter extends CommonAdapter<OfferTypeBean.OfferTypesBean> {
    /**
     * Holds the selected ids without duplicates, because every path that adds an id checks
     * contains first.
     */
    List<Integer> offerTypeIds = new ArrayList<Integer>();
    private String offerTypeParam;

    public String getOfferTypeParam() {
        // Ids [2, 5] give "[2,5]". An empty list gives "" rather than "[]".
        if (offerTypeIds != null && offerTypeIds.size() > 0) {
            JSONArray jsStr = new JSONArray(offerTypeIds);
            offerTypeParam = jsStr.toString();
        } else
            offerTypeParam = "";
        return offerTypeParam;
    }

    public void setOfferTypeParam(String param) {
        this.offerTypeParam = param;
        // The list is cleared before parsing, so the restored selection replaces the old one. A
        // string that is not a JSON array of ints throws JSONException, which is only printed,
        // leaving just the ids read before the error.
        offerTypeIds.clear();
        try {
            JSONArray jsArray = new JSONArray(offerTypeParam);
            for (int i = 0; i < jsArray.length(); i++) {
                if (!offerTypeIds.contains(jsArray.getInt(i)))
                    offerTypeIds.add(jsArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        offerTypeIds.clear();
    }

    public FilterOfferTypesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.filter_show_list_item, parent,
                    false);
        ImageView catIcon = (ImageView) convertView
                .findViewById(R.id.category_icon);
        catIcon.setVisibility(View.GONE);
        TextView name = (TextView) convertView.findViewById(R.id.filter_name);
        name.setTypeface(BaseActivity.robotoRegular);
        SwitchButton checkbox = (SwitchButton) convertView
                .findViewById(R.id.checkbox);
        checkbox.setText(null);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    if (!offerTypeIds.contains(getItem(position).getId())) {
                        offerTypeIds.add(getItem(position).getId());
                    }
                } else {

                    if (null != offerTypeIds && offerTypeIds.size() > 0) {
                        // removeAll with a singleton removes the id by value. remove(int) would
                        // treat the id as an index instead.
                        offerTypeIds.removeAll(Collections.singleton(new Integer(
                                getItem(position).getId())));
                    }

                }
            }
        });
        // Recycled row views keep the previous row's switch state, so the switch is reset to off
        // first and then turned on only if this row's id is in the selection.
        checkbox.setCheckedImmediatelyNoEvent(false);
        if (null != offerTypeIds && offerTypeIds.size() > 0) {

            for (int id : offerTypeIds) {
                if (id == getItem(position).getId()) {
                    checkbox.setCheckedImmediatelyNoEvent(true);
                    break;
                }
            }
        }

        name.setText(getItem(position).getDescription());
        return convertView;
    }

    public void addCodeToList(int code) {
        if (!offerTypeIds.contains(code)) {
            offerTypeIds.add(code);
        }
    }

    public void removeCodeFromList(int code) {
        if (null != offerTypeIds && offerTypeIds.size() > 0) {
            // Collections.singleton(code) boxes the int, so the id is removed by value and not by
            // position.
            offerTypeIds.removeAll(Collections.singleton(code));
        }
    }
}
