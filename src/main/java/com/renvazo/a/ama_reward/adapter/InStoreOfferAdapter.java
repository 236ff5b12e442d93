/*
 * Shows in-store offers as swipeable pages, one per list item, each with the partner name, a short
 * description and an image. Pages are inflated and added in instantiateItem, then removed in
 * destroyItem. Tapping a page converts its offer to a SearchOffersBean.OffersBean and stores it in
 * a static field on BaseActivity. It then switches the hosting RewardActivity to tab 2 and screen
 * 3.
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

public class InStoreOfferAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until the setter runs; getCount reports zero pages while it is null, so the pager does
     * not instantiate any page before data arrives.
     */
    private List<HomeScreenBean.InstoreOffersBean> inStoreOffersBeanList;

    public List<HomeScreenBean.InstoreOffersBean> getInStoreOffersBeanList() {
        return inStoreOffersBeanList;
    }

    /**
     * Every list, null or empty too, triggers notifyDataSetChanged, so the pager's page count never
     * changes without notice.
     */
    public void setInStoreOffersBeanList(List<HomeScreenBean.InstoreOffersBean> inStoreOffersBeanList) {
        this.inStoreOffersBeanList = inStoreOffersBeanList;
        notifyDataSetChanged();
    }

    /**
     * The click handler casts this context to RewardActivity, so the adapter must be built with
     * that activity or a tap throws ClassCastException.
     */
    public InStoreOfferAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        if (inStoreOffersBeanList != null)
            return inStoreOffersBeanList.size();
        return 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the page view itself, so identity of view and key
        // is the whole match rule.
        return arg0.equals(arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.in_store_offer_slide, container,
                false);
        ImageView imageView = (ImageView) view.findViewById(R.id.online_image);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // instantiateItem is only reached while getCount is above zero. This guard still
                // matters because the click can arrive after the list was swapped for null or
                // empty.
                if (inStoreOffersBeanList != null && inStoreOffersBeanList.size() > 0) {

                    // Converts the selected offer and keeps it in a static field before changing
                    // screens, so it is stored when setScreen runs.
                    BaseActivity.nearMeOfferItem = new SearchOffersBean.OffersBean(inStoreOffersBeanList.get(position));
                    //Navigate to the near me locations
                    ((RewardActivity) context).selectedTab(2);
                    ((RewardActivity) context).isBannerClick = true;
                    ((RewardActivity) context).setScreen(3, true, "");
                }


            }
        });

        TextView onlineShortDesc = (TextView) view.findViewById(R.id.online_short_desc);
        onlineShortDesc.setTypeface(BaseActivity.robotoRegular);

        TextView onlineLink = (TextView) view.findViewById(R.id.online_link);

        onlineLink.setTypeface(BaseActivity.robotoMedium);

        onlineLink.setText(inStoreOffersBeanList.get(position).getPartner_name());
        onlineShortDesc.setText(inStoreOffersBeanList.get(position).getOffer_shortDescription());
        GlideUtil.loadImage(context, inStoreOffersBeanList.get(position).getPartner_image_url(), imageView);


        // Inserting at index 0 puts the newest page first among the container's children; the
        // pager positions pages itself, so child order does not decide what is shown.
        container.addView(view, 0);

        return view;

    }


    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no state, and restoreState above ignores whatever
        // it is given.
        return null;
    }

}
