/*
 * Binds spotlight items to slide views. Each row shows a heading, a summary and a banner image
 * loaded through GlideUtil, using the Roboto typefaces that BaseActivity holds in static fields.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.CommonAdapter;
import com.renvazo.a.ama_reward.core.bean.HomeScreenBean;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.utils.GlideUtil;

public class SpotlightsAdapter extends CommonAdapter<HomeScreenBean.SpotlightsBean> {
    public SpotlightsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Reuses a recycled view when the list passes one. Otherwise it inflates spot_light_slide
        // without attaching it, since the parent attaches the returned view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spot_light_slide, viewGroup, false);
        }
        TextView offerDesc = ViewHolder.get(convertView, R.id.offer_desc);
        offerDesc.setTypeface(BaseActivity.robotoMedium);
        TextView spotLightDesc = ViewHolder.get(convertView, R.id.spot_desc);
        spotLightDesc.setTypeface(BaseActivity.robotoRegular);
        ImageView imgResource = ViewHolder.get(convertView, R.id.banner_image);
        // The texts and the image all come from the same item at position i.
        offerDesc.setText(getItem(i).getHeading());
        spotLightDesc.setText(getItem(i).getSummary());
        GlideUtil.loadImage(context, getItem(i).getSpotlight_image(), imgResource);
        return convertView;
    }

}
