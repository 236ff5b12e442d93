/*
 * Pages the offers of a SearchOffersBean through a pager on the host's home tile. It inflates one
 * slide per offer showing the partner name and image. A tap stores the offer in
 * BaseActivity.nearMeOfferItem and starts RewardActivity with the banner_click extra, so the
 * opened screen finds the chosen offer in that static field. Two flags gate taps: a page tap
 * clears both of them. The view-all flag is read and set from outside through its accessors.
 */
package com.renvazo.a.ama_reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.utils.DynamicTile;
import com.renvazo.a.ama_reward.utils.GlideUtil;

/**
 * Pages of the home tile, one nearby offer each. Tapping a page opens the rewards screen on that
 * offer's near-me details; after one page or "view all" has been tapped, further taps on this tile
 * are ignored, so the screen opens once.
 */
public class DynamicOfferAdapter extends PagerAdapter {

    private final Context context;
    private final Activity activity;
    private SearchOffersBean searchOffersBean;
    /**
     * Both flags start true so the first tap works. Only the setters turn them back on.
     */
    private boolean allowClick = true;
    private boolean allowViewAllClick = true;

    public DynamicOfferAdapter(Context context, Activity activity, DynamicTile tile) {
        this.context = context;
        this.activity = activity;
    }

    public void setSearchOffersBean(SearchOffersBean searchOffersBean) {
        this.searchOffersBean = searchOffersBean;
        // This makes the pager ask getCount again and rebuild its pages for the new offers.
        notifyDataSetChanged();
    }

    public void setAllowClick(boolean allowClick) {
        this.allowClick = allowClick;
    }

    public boolean isAllowViewAllClick() {
        return allowViewAllClick;
    }

    public void setAllowViewAllClick(boolean allowViewAllClick) {
        this.allowViewAllClick = allowViewAllClick;
    }

    @Override
    public int getCount() {
        // There are zero pages until a bean is set.
        return searchOffersBean == null ? 0 : searchOffersBean.getOffers().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, because instantiateItem returns the
        // inflated view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Declared final so that the click listener keeps the offer of this page, not the offer of
        // whichever page was built last.
        final SearchOffersBean.OffersBean offer = searchOffersBean.getOffers().get(position);
        // Inflated without attaching; the view is added to the container below, because a
        // PagerAdapter must add its own page view.
        View view = LayoutInflater.from(context).inflate(R.layout.rewards_dynamic_offer_slide, container, false);
        TextView partner = (TextView) view.findViewById(R.id.online_link);
        partner.setTypeface(BaseActivity.robotoMedium);
        partner.setText(offer.getPartner_name());
        GlideUtil.loadImage(context, offer.getPartner_image(), (ImageView) view.findViewById(R.id.online_image));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag belongs to the adapter, not to the page, so one tap on any page blocks
                // taps on every page.
                if (allowClick) {
                    allowClick = false;
                    allowViewAllClick = false;
                    BaseActivity.nearMeOfferItem = offer;
                    Intent intent = new Intent(activity, RewardActivity.class);
                    intent.putExtra("banner_click", true);
                    activity.startActivity(intent);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that the pager discards; PagerAdapter leaves this step to the
        // adapter.
        container.removeView((View) object);
    }
}
