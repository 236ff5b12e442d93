/*
 * Fills the rows of the partner location list shown with the offer details map, one POIDetail per
 * row. Each row shows the partner name, a comma-joined address and a distance line. It also has a
 * directions link that opens a Google Maps route from the device's current location to that row's
 * point. The fragment's isSinglePOI and postalCode fields choose the marker style and the distance
 * wording.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.CommonAdapter;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.model.POIDetail;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.utils.GPSTools;

public class POIListAdapter extends CommonAdapter<POIDetail> {

    private Context c;
    public OfferDetailsWithMapFragment fragment;

    public POIListAdapter(Context context, OfferDetailsWithMapFragment fragment) {
        super(context);
        this.c = context;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is supplied. Every text and image is set
        // again below, so a reused row shows the current item's data.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.offer_detail_poi_list_item, parent, false);
        }
        TextView poi_label = (TextView) ViewHolder.get(convertView, R.id.poi_label);
        ImageView map_poi = (ImageView) ViewHolder.get(convertView,
                R.id.map_poi);
        TextView partner_name = (TextView) ViewHolder.get(convertView,
                R.id.partner_name);
        TextView partner_address = (TextView) ViewHolder.get(convertView,
                R.id.partner_address);
        TextView partner_distance = (TextView) ViewHolder.get(convertView,
                R.id.partner_distance);
        partner_distance.setTypeface(BaseActivity.robotoRegular);
        TextView get_directions = (TextView) ViewHolder.get(convertView,
                R.id.partner_get_directions);
        get_directions.setTypeface(BaseActivity.robotoRegular);
        // The listener calls getItem(position) at click time, so it uses whatever item sits at
        // that position when the link is tapped.
        get_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double SourceLatitude = GPSTools.getLocation(c).latitude;
                Double SourceLongitude = GPSTools.getLocation(c).longitude;
                String source = "saddr=" + Double.toString(SourceLatitude)
                        + "," + Double.toString(SourceLongitude) + "&";
                String dest = "daddr="
                        + Double.toString(POIListAdapter.this.getItem(position).getLatitude())
                        + ","
                        + Double.toString(POIListAdapter.this.getItem(position).getLongitude());
                Intent callMap = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + source + dest));
                POIListAdapter.this.c.startActivity(callMap);
            }
        });
        // With a single location, the row uses the item's own icon and a blank label. With
        // several, it uses the generic map_eclipse marker plus the item's offer label, so each row
        // can be matched to its marker.
        if (fragment.isSinglePOI) {
            map_poi.setImageResource(getItem(position).getIconID());
            poi_label.setText("");
        } else {
            map_poi.setImageResource(R.mipmap.map_eclipse);
            poi_label.setText(getItem(position).getOfferLabel());
        }
        partner_name.setText(getItem(position).getPartnerName());
        partner_name.setTypeface(BaseActivity.robotoBold);
        // The address parts are joined with ", " in the order address, city, state, zip.
        partner_address.setText(getItem(position).getAddress() + ", "
                + getItem(position).getCity() + ", "
                + getItem(position).getState() + ", "
                + getItem(position).getZip());
        partner_address.setTypeface(BaseActivity.robotoRegular);

        // A non-empty postal code forces the line visible and gives, for example, "3.5 KM from "
        // followed by the postal code. Otherwise the line is just "3.5 KM" and its visibility is
        // left as it was.
        if (fragment.postalCode != null && !fragment.postalCode.equals("")) {
            partner_distance.setVisibility(View.VISIBLE);
            partner_distance.setText(getItem(position).getDist() + " KM from "
                    + fragment.postalCode);
        } else
            partner_distance.setText(getItem(position).getDist() + " KM");

        return convertView;
    }

}
