/*
 * Builds one pager slide per featured offer, showing the partner image, name and short
 * description. Tapping a slide stores the offer as BaseActivity.nearMeOfferItem, marks the
 * activity as opened from a banner, and switches screen and tab according to the offer type. Pages
 * are not kept across state saves.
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

public class FeaturedOfferAdapter extends PagerAdapter {
	private Context context;
	private List<HomeScreenBean.FeaturedOffersBean> featuredOffersBeanList;

	private LayoutInflater inflater;

	public List<HomeScreenBean.FeaturedOffersBean> getFeaturedOffersBeanList() {
		return featuredOffersBeanList;
	}

	/**
	 * Returns null when the list is null or empty, or when the position is at or past its size,
	 * instead of throwing.
	 */
	public HomeScreenBean.FeaturedOffersBean getItem(int position) {
		if (featuredOffersBeanList != null && featuredOffersBeanList.size() > 0 && position < featuredOffersBeanList.size())
			return featuredOffersBeanList.get(position);
		else
			return null;
	}

	/**
	 * As in the other adapters, every list, an empty or null one too, is followed by a refresh, so
	 * the pager's page count never changes without notice.
	 */
	public void setFeaturedOffersBeanList(List<HomeScreenBean.FeaturedOffersBean> featuredOffersBeanList) {
		this.featuredOffersBeanList = featuredOffersBeanList;
		notifyDataSetChanged();
	}



	public FeaturedOfferAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		if (featuredOffersBeanList != null) {
			return featuredOffersBeanList.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {

		// The inflation passes the container so layout params apply, but does not attach it. The
		// slide is added to the container explicitly below.
		View imageLayout = inflater.inflate(R.layout.featured_slide, view, false);

		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.feature_image);
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An "instore" offer goes to screen 3 and tab 2, and every other type goes to
				// screen 2 and tab 1.
				if (featuredOffersBeanList != null && featuredOffersBeanList.size() > 0) {
					BaseActivity.nearMeOfferItem = new SearchOffersBean.OffersBean(featuredOffersBeanList.get(position));
					((RewardActivity) context).isBannerClick = true;
					// redirect to correct tab
					if (featuredOffersBeanList.get(position).getType().equals("instore")) {
						((RewardActivity) context).setScreen(3, true, "");
						((RewardActivity) context).selectedTab(2);

					} else {
						((RewardActivity) context).setScreen(2, true, "");

						((RewardActivity) context).selectedTab(1);
					}


				}
			}
		});
		TextView featureLink = (TextView) imageLayout.findViewById(R.id.feature_link);
		featureLink.setTypeface(BaseActivity.robotoMedium);

		TextView featureDesc = imageLayout.findViewById(R.id.feature_desc);
		featureDesc.setTypeface(BaseActivity.robotoRegular);
		featureLink.setText(featuredOffersBeanList.get(position).getPartner_name());
		featureDesc.setText(featuredOffersBeanList.get(position).getOffer_shortDescription());


		GlideUtil.loadImage(context, featuredOffersBeanList.get(position).getPartner_image_url(), imageView);

		// The slide is inserted at index 0 of the container.
		view.addView(imageLayout, 0);

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the slide view itself, so a page matches only its
		// own view.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Together with the empty restoreState, nothing about the pages survives recreation.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}


}
