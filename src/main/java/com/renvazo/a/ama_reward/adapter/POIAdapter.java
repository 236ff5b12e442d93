/*
 * Builds the custom map info window for an in-store offer marker. The marker's title is matched
 * against the offer ids in InStoreFragment.poi, and the matched offer is stored in the shared
 * static InStoreFragment.selectOfferBean, which the window's text, images and click handlers all
 * read afterwards. Click handlers send the user to RewardActivity, either to the offer details or
 * to a partner web page. Favourite taps are passed back through the fragment given to the
 * constructor.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.InStoreFragment;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class POIAdapter implements GoogleMap.InfoWindowAdapter {
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Kept so the favourite click handler can hand its request to sendActionMembershipFavourites
	 * on the fragment that owns the map.
	 */
	InStoreFragment fragment;

	public POIAdapter(Context context, InStoreFragment fragment) {
		this.listContainer = LayoutInflater.from(context);
		this.context = context;
		this.fragment = fragment;

	}
	@Override
	public View getInfoWindow(final Marker marker)
	{
		// A fresh layout is inflated on every call. If no offer id matches the title, or the
		// matched offer lacks coordinates, this layout is still returned with its default
		// contents.
		View v=listContainer.inflate(R.layout.poi_adapter, null);
		String id=marker.getTitle();
		if(InStoreFragment.poi != null){
			for (int i = 0; i < InStoreFragment.poi.size(); i++) {
				// The loop does not stop at a match, so if several entries share an id, the last
				// one ends up in selectOfferBean and fills the view.
				if (id.equals(InStoreFragment.poi.get(i).getOfferId())) {
					InStoreFragment.selectOfferBean=InStoreFragment.poi.get(i)
							.getSearchOffersBean();
					// The view is filled only for offers whose latitude and longitude are both
					// non-empty strings.
					if(!InStoreFragment.selectOfferBean.getLatitude().equals("")&&!InStoreFragment.selectOfferBean
							.getLongitude().equals("")){
						TextView title = (TextView) ViewHolder.get(v,R.id.offer_title);
						title.setTypeface(BaseActivity.robotoMedium);
						TextView offerDesc = (TextView) ViewHolder.get(
								v, R.id.offer_desc);
						offerDesc.setTypeface(BaseActivity.robotoMedium);
						TextView new_title = (TextView) ViewHolder.get(v,
								R.id.new_title);
						new_title.setTypeface(BaseActivity.robotoMedium);

						ImageView detailLink = (ImageView) ViewHolder.get(
								v, R.id.offer_detail_link);
						detailLink.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (context instanceof RewardActivity)
									((RewardActivity) context)
											.setOffersBean(InStoreFragment.selectOfferBean);
							}
						});

						// The "new" badge shows when the day difference from the offer start date
						// is 0 to 29. A value of 12 shows it, while 30 or -1 hides it.
						if(DateUtils.getTimeDiffByDays(InStoreFragment.selectOfferBean.getOffer_startDate())
								< 30&&DateUtils.getTimeDiffByDays(InStoreFragment.selectOfferBean.getOffer_startDate())>=0){
							new_title.setVisibility(View.VISIBLE);
						}else{
							new_title.setVisibility(View.GONE);
						}

						TextView categoryName = (TextView) ViewHolder.get(
								v, R.id.offer_type);
						categoryName.setTypeface(BaseActivity.robotoMedium);

						final ImageView fav_img = (ImageView) ViewHolder.get(
								v, R.id.like);
						if(InStoreFragment.selectOfferBean.getFavourite().equals("1")){
							fav_img.setImageResource(R.mipmap.fav_selected);
						}else{
							fav_img.setImageResource(R.mipmap.fav_unselected);
						}
						// The loop index is copied into a final local so the anonymous listener
						// can capture the index of the matched entry in poi.
						final int position = i;
						fav_img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ImageView image = (ImageView) v;
								// Membership number and tracking id are added only when set. The
								// offer id and the flipped status are always added, so an offer
								// with favourite "1" sends status "0", and any other value sends
								// "1".
								Map<String, String> params = new HashMap<>();
								if (Globals.MemberShipNumber != null)
									params.put("membership_number",
											Globals.MemberShipNumber);
								if (Globals.TrackingID != null)
									params.put("tracking_id",
											Globals.TrackingID);
								params.put("type", "1");
								params.put("favouriteId", InStoreFragment.selectOfferBean
										.getOffer_id());
								// toggle the current favourite state
								if (InStoreFragment.selectOfferBean.getFavourite().equals(
										"1"))
									params.put("status", "0");
								else
									params.put("status", "1");
								fragment.sendActionMembershipFavourites(params,v, position);

							}
						});

						ImageView shop_now = (ImageView) ViewHolder.get(v,
								R.id.shop_now);
						// Without a partner website, the shop button is hidden and the detail
						// arrow is shown. With a website, partner class "3" makes the shop button
						// open the in-app offer details and hides the arrow. Any other class makes
						// the shop button open the website instead.
						if (TextUtils.isEmpty(InStoreFragment.selectOfferBean
								.getPartner_website())) {
							shop_now.setVisibility(View.GONE);
							detailLink.setVisibility(View.VISIBLE);
						} else {
							if (InStoreFragment.selectOfferBean.getPartner_class().equals(
									"3")) {
								shop_now.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (context instanceof RewardActivity)
											((RewardActivity) context)
													.setOffersBean(InStoreFragment.selectOfferBean);

									}
								});
								detailLink.setVisibility(View.GONE);
							} else
								shop_now.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (context instanceof RewardActivity)
											((RewardActivity) context)
													.setWebUrl(InStoreFragment.selectOfferBean
															.getPartner_website());

									}
								});
							// Category code "7" gives the button the book-now image, and any other
							// code gives it the shop-now image.
							if (InStoreFragment.selectOfferBean.getCategory_code().equals(
									"7"))
								shop_now.setImageResource(R.mipmap.btn_book_now);
							else
								shop_now.setImageResource(R.mipmap.btn_shop_now);
							shop_now.setVisibility(View.VISIBLE);
						}

						title.setText(InStoreFragment.selectOfferBean.getPartner_name());
						offerDesc.setText(InStoreFragment.selectOfferBean
								.getOffer_short_description());

						ImageView offer_img = (ImageView) ViewHolder.get(v,
								R.id.offer_img);
						GlideUtil.loadImage(context,InStoreFragment.selectOfferBean.getPartner_image(),offer_img);
					}
				}

			}
		}


		return v;
	}
	/**
	 * Because getInfoWindow always returns a view, the Maps API uses that view as the whole window
	 * and does not use getInfoContents.
	 */
	@Override
	public View getInfoContents(Marker marker)
	{

		return null;
	}

}
