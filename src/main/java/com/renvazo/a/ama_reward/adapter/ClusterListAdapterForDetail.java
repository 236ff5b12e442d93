/*
 * Lists the items of a map marker cluster in a popup on the offer details screen. The constructor
 * copies the cluster's items into a list. Each row shows the partner name above a line built from
 * the address, city and distance. It reuses the row layout of the in-store cluster list.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.CommonAdapter;
import com.renvazo.a.ama_reward.model.POIDetail;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;

/**
 * Rows of the popup that lists the locations of a small cluster on the offer details map: partner,
 * address and distance.
 */
public class ClusterListAdapterForDetail extends CommonAdapter<POIDetail> {

    public ClusterListAdapterForDetail(Context context, Cluster<POIDetail> cluster) {
        super(context);
        // The copy keeps the order in which the cluster's collection returns its items, and that
        // order becomes the row order.
        setList(new ArrayList<POIDetail>(cluster.getItems()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rewards_cluster_list_item, parent, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.offer_title);
        title.setTypeface(BaseActivity.robotoMedium);
        TextView desc = ViewHolder.get(convertView, R.id.offer_desc);
        desc.setTypeface(BaseActivity.robotoRegular);
        POIDetail item = getItem(position);
        title.setText(item.getPartnerName());
        // Example: address "10 Main St", city "Calgary" and distance 2.5 give "10 Main St, Calgary
        // - 2.5" followed by the localized km string. A null field is printed as "null".
        desc.setText(item.getAddress() + ", " + item.getCity() + " - " + item.getDist() + " " + context.getString(R.string.km));
        return convertView;
    }
}
