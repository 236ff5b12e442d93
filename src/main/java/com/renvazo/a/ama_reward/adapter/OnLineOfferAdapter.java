/*
 * Shows online offers as pages of a view pager, one inflated slide per offer with partner name,
 * short description and image. Tapping a slide turns that offer into a search-offer item in
 * BaseActivity.nearMeOfferItem and asks the hosting RewardActivity to change tab and screen.
 * Clicks therefore need the constructor's context to be a RewardActivity.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.HomeScreenBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.utils.GlideUtil;

import java.util.List;

public class OnLineOfferAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HomeScreenBean.OnlineOffersBean> onlineOffersBeanList;

    public List<HomeScreenBean.OnlineOffersBean> getOnlineOffersBeanList() {
        return onlineOffersBeanList;
    }

    /**
     * Setting any list, null or empty too, notifies, so the pager's page count never changes
     * without notice.
     */
    public void setOnlineOffersBeanList(List<HomeScreenBean.OnlineOffersBean> onlineOffersBeanList) {
        this.onlineOffersBeanList = onlineOffersBeanList;
        notifyDataSetChanged();
    }

    public OnLineOfferAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the slide view that instantiateItem returned as the page's key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (onlineOffersBeanList != null) {
            return onlineOffersBeanList.size();
        }
        return 0;
    }

    /**
     * No page state is saved and restoreState ignores its input, so slides are always rebuilt from
     * the current list.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout = inflater.inflate(R.layout.online_offer_slide, container, false);
        ImageView onlineImage = (ImageView) imageLayout.findViewById(R.id.online_image);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when the list is null or empty at the moment of the click.
                if (onlineOffersBeanList != null && onlineOffersBeanList.size() > 0) {
                    // The chosen offer is handed over through the static
                    // BaseActivity.nearMeOfferItem, set before the tab and screen change.
                    BaseActivity.nearMeOfferItem = new SearchOffersBean.OffersBean(onlineOffersBeanList.get(position));
                    ((RewardActivity) context).selectedTab(1);
                    ((RewardActivity) context).isBannerClick = true;
                    ((RewardActivity) context).setScreen(2,true,"");
                }
            }
        });
        TextView onlineLabel = (TextView) imageLayout.findViewById(R.id.online_link);
        onlineLabel.setTypeface(BaseActivity.robotoMedium);
        TextView onLineDesc = (TextView) imageLayout.findViewById(R.id.online_short_desc);
        onLineDesc.setTypeface(BaseActivity.robotoRegular);
        onlineLabel.setText(onlineOffersBeanList.get(position).getPartner_name());
        onLineDesc.setText(onlineOffersBeanList.get(position).getOffer_shortDescription());
        GlideUtil.loadImage(context, onlineOffersBeanList.get(position).getPartner_image_url(), onlineImage);
        // The slide is inserted at index 0 of the container and returned as its own key, which
        // isViewFromObject matches by equality.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


}
