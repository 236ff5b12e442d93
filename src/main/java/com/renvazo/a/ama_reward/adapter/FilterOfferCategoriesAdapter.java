/*
 * Lists offer categories, each with a switch, and collects the codes of the switched-on
 * categories. Selected codes live in offerCategoriesIds without duplicates. isToggled keeps one
 * checked flag per row position and is what getView uses to draw the switches. The selection goes
 * in and out as a JSON array string through the param getter and setter. After changing the
 * selection, setToggleList must run before rows are drawn.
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
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.switchLibrary.SwitchButton;
import com.renvazo.a.ama_reward.utils.GlideUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterOfferCategoriesAdapter extends CommonAdapter<CategoryBean.CategoriesBean> {
    private String offerCategoriesParam;
    boolean isInstore;
    /**
     * Null until setToggleList runs. getView then draws every row unchecked, but a switch change
     * calls set on it directly.
     */
    public List<Boolean> isToggled;


    /**
     * Rebuilt from the codes on each call. For example, codes 2 and 5 give ["2","5"], and no codes
     * give "".
     */
    public String getOfferCategoriesParam() {
        if (offerCategoriesIds != null && offerCategoriesIds.size() > 0)
            offerCategoriesParam = (new JSONArray(offerCategoriesIds).toString());
        else
            offerCategoriesParam = "";
        return offerCategoriesParam;

    }

    /**
     * Clears only the codes. isToggled keeps its flags until setToggleList runs again.
     */
    public void reset() {
        offerCategoriesIds.clear();
    }

    /**
     * The old codes are cleared first, so unparsable input leaves no selection. Repeated codes are
     * kept once, e.g. ["2","2","5"] keeps 2 and 5.
     */
    public void setOfferCategoriesParam(String offerCategoriesParam) {
        this.offerCategoriesParam = offerCategoriesParam;
        offerCategoriesIds.clear();
        try {
            JSONArray jsonArray = new JSONArray(this.offerCategoriesParam);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!offerCategoriesIds.contains(jsonArray.getString(i)))
                    offerCategoriesIds.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    List<String> offerCategoriesIds = new ArrayList<>();

    public FilterOfferCategoriesAdapter(Context context, boolean isInstore) {
        super(context);
        this.isInstore = isInstore;
        getCount();
    }

    /**
     * The list is sized by noOfProducts and filled with false, then each row whose code is
     * selected is set true. The loop runs to getCount, so noOfProducts must be at least that.
     */
    public void setToggleList(int noOfProducts) {
        isToggled = new ArrayList<Boolean>(Arrays.asList(new Boolean[noOfProducts]));
        Collections.fill(isToggled, false);
        for (int i = 0; i < getCount(); i++) {
            if (offerCategoriesIds.contains(getItem(i).getCode())) {
                isToggled.set(i, true);
            }
        }
    }

    /**
     * Adds a code once. isToggled is not updated, so the switches reflect it only after
     * setToggleList.
     */
    public void addCodeToList(String code) {
        if (!offerCategoriesIds.contains(code))
            offerCategoriesIds.add(code);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_show_list_item, parent, false);
        }

        ImageView categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);

        TextView filterName = (TextView) convertView.findViewById(R.id.filter_name);
        filterName.setTypeface(BaseActivity.robotoRegular);

        final SwitchButton checkBox = convertView.findViewById(R.id.checkbox);
        checkBox.setText(null);
        // A change updates the row's flag and the code list. Switching off removes every copy of
        // the code.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isToggled.set(position, isChecked);
                if (isChecked) {
                    if (!offerCategoriesIds.contains(getItem(position).getCode()))
                        offerCategoriesIds.add(getItem(position).getCode());
                } else {
                    if (offerCategoriesIds != null && offerCategoriesIds.size() > 0)
                        offerCategoriesIds.removeAll(Collections.singleton(getItem(position).getCode()));
                }

            }
        });


        // A row is drawn checked only when flags exist and the flag at its position is true.
        if (isToggled != null && isToggled.size() > 0 && isToggled.get(position)) {
            checkBox.setCheckedImmediatelyNoEvent(true);
        } else {
            checkBox.setCheckedImmediatelyNoEvent(false);

        }
        filterName.setText(getItem(position).getName());


        // The category icon is loaded with no placeholder on every bind.
        GlideUtil.loadImageWithNoPlaceHolder(context, getItem(position).getIcon(), categoryIcon);
        return convertView;
    }


}
