/*
 * Builds the map info window for a location marker on the offer details map. The marker title is
 * matched against each entry's address in OfferDetailsWithMapFragment.poi, and the matched entry
 * supplies the distance. The partner name and short description come from static fields on that
 * fragment, so they read the same for every location.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class POIDetailAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater listContainer;
    private Context context;

    public POIDetailAdapter(Context context) {
        listContainer = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Inflated on every call and returned even when no address matches, in which case the
        // window shows the layout's defaults.
        View v = listContainer.inflate(R.layout.poi_detail_adapter, null);
        String id = marker.getTitle();
        if (OfferDetailsWithMapFragment.poi != null) {
            for (int i = 0; i < OfferDetailsWithMapFragment.poi.size(); i++) {
                // Matching is by address string, so if two entries share an address, both match
                // and the later entry's distance is the one left in the view.
                if (id.equals(OfferDetailsWithMapFragment.poi.get(i).getAddress())) {
                    OfferDetailsBean.locations bean = OfferDetailsWithMapFragment.poi.get(i).getInfo();

                    TextView title = (TextView) ViewHolder.get(v, R.id.offer_title);
                    title.setTypeface(BaseActivity.robotoMedium);
                    TextView offerDesc = (TextView) ViewHolder.get(
                            v, R.id.offer_desc);
                    offerDesc.setTypeface(BaseActivity.robotoMedium);
                    TextView offerDistance = (TextView) ViewHolder.get(v,
                            R.id.offer_distance);
                    offerDistance.setTypeface(BaseActivity.robotoMedium);

                    TextView detailLink = (TextView) ViewHolder.get(
                            v, R.id.offer_detail_link);
                    detailLink.setTypeface(BaseActivity.robotoMedium);
                    detailLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof RewardActivity) {
                            }
                        }
                    });
                    ImageView fav_img = (ImageView) ViewHolder.get(
                            v, R.id.like);
                    // Tapping the heart closes this marker's info window.
                    fav_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            marker.hideInfoWindow();
                        }
                    });
                    title.setText(OfferDetailsWithMapFragment.partnerName);
                    offerDesc.setText(OfferDetailsWithMapFragment.partnerSD);
                    // The text is the bean's dist value followed directly by the R.string.km text,
                    // with no separator added here. For example, a dist of 2.4 gives "2.4" then
                    // the unit text.
                    offerDistance.setText(bean.getDist() + context.getString(R.string.km));
                }
            }
        }


        return v;
    }

    /**
     * Because getInfoWindow never returns null, the Maps API does not consult this method.
     */
    @Override
    public View getInfoContents(Marker marker) {

        return null;
    }

}
