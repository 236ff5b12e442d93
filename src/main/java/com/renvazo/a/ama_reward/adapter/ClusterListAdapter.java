/*
 * Fills each row of the cluster popup list from a POI. The title is the partner name and the
 * second line is the short description of the offer bean behind the POI, both set in the shared
 * Roboto typefaces. Rows are reused through the convertView that the list passes back, so on
 * scroll only the text is replaced.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.CommonAdapter;
import com.renvazo.a.ama_reward.model.POI;
import com.renvazo.a.ama_reward.ui.ViewHolder;

import java.util.ArrayList;

/**
 * Rows of the popup that lists the offers of a small cluster on the in-store map: partner and
 * short description.
 */
public class ClusterListAdapter extends CommonAdapter<POI> {

    public ClusterListAdapter(Context context, ArrayList<POI> cluster) {
        super(context);
        setList(cluster);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to the parent, because the list attaches the returned row
            // itself.
            convertView = mInflater.inflate(R.layout.rewards_cluster_list_item, parent, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.offer_title);
        title.setTypeface(BaseActivity.robotoMedium);
        TextView desc = ViewHolder.get(convertView, R.id.offer_desc);
        desc.setTypeface(BaseActivity.robotoRegular);
        title.setText(getItem(position).getPartnerName());
        // The description comes from the POI's offer bean, not from the POI itself.
        desc.setText(getItem(position).getSearchOffersBean().getOffer_short_description());
        return convertView;
    }
}
