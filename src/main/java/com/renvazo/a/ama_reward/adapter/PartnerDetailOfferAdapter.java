/*
 * Binds a partner's offers to list rows, one offer per row. Each row shows the partner name, a
 * short description, an image, an optional badge made from the "new" and "limited time" labels, an
 * online tag, a favourite icon, and call and shop buttons. The list arrives through setOffers.
 * changeFavouriteStatus copies a favourite flag from a SearchOffersBean back onto the matching
 * offers. Clicks send an extended log through RewardsLogDelegateManager. Navigation clicks then
 * store an offer bean or URL on the hosting RewardActivity and switch its screen, while favourite
 * taps go to the PartnerDetailFragment.
 */
package com.renvazo.a.ama_reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.PartnerDetailsBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.core.fragments.PartnerDetailFragment;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDetailOfferAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Used for resources, the RewardActivity checks, dialing and Glide loading. The activity field
     * is used only to get the inflater.
     */
    private Context context;
    private List<PartnerDetailsBean.PartnerOffersBean> offers;
    /**
     * Static, so it is shared by every instance and overwritten by each three-argument
     * constructor. The no-argument constructor leaves it as the last instance set it, or null if
     * none did.
     */
    private static LayoutInflater inflater = null;
    /**
     * Receives favourite toggle requests together with the tapped view and its position.
     */
    PartnerDetailFragment fragment;

    public List<PartnerDetailsBean.PartnerOffersBean> getOffers() {
        return offers;
    }

    /**
     * Observers are told of every new list, an empty or null one too, so the row count never
     * changes without notice.
     */
    public void setOffers(List<PartnerDetailsBean.PartnerOffersBean> offers) {
        this.offers = offers;
        this.notifyDataSetChanged();
    }

    public PartnerDetailOfferAdapter(Activity a, Context c, PartnerDetailFragment fragment) {
        activity = a;
        context = c;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
    }

    /**
     * Leaves context, activity and fragment null, and getView and the click handlers dereference
     * them.
     */
    public PartnerDetailOfferAdapter() {
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setOffers is
        // called.
        if (offers != null) {
            return offers.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads offers directly, so position must be below getCount and the list must be set.
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    public PartnerDetailsBean.PartnerOffersBean getOffer(int position) {
        return offers.get(position);
    }

    public void changeFavouriteStatus(SearchOffersBean.OffersBean offer){
        // Offer ids are compared with equals, and every matching entry is updated. For example,
        // two entries with id "42" both get the new flag and cause two notifyDataSetChanged calls.
        for (int i =0; i < offers.size(); i++){
            if (offers.get(i).getOffer_id().equals(offer.getOffer_id())){
                offers.get(i).setOffer_favourite(offer.getFavourite());
                notifyDataSetChanged();
            }
        }
    }



    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        View rowView = vi;
        // Reuses the recycled row. Its child views are looked up again on each call.
        if (vi == null) {
            rowView = inflater.inflate(R.layout.partner_offer_list_item, null);
        }

        TextView offer_title = (TextView) rowView.findViewById(R.id.offer_title);
        offer_title.setTypeface(BaseActivity.robotoMedium);

        TextView offer_desc = (TextView) rowView.findViewById(R.id.offer_desc);
        offer_desc.setTypeface(BaseActivity.robotoRegular);

        ImageView detail = (ImageView) rowView.findViewById(R.id.offer_detail_link);
        ImageView mImageView = (ImageView) rowView.findViewById(R.id.offer_img);

        final TextView nTitleTv = (TextView) rowView.findViewById(R.id.new_title);
        nTitleTv.setTypeface(BaseActivity.robotoMedium);

        ImageView callNow = (ImageView) rowView.findViewById(R.id.call_now);
        ImageView shopNow = (ImageView) rowView.findViewById(R.id.shop_now);
        String nTitle = "";
        // Adds the new label plus a space when the start date's day difference from DateUtils is
        // between 0 and 29. The limited-time label is appended when the end date's difference is
        // in the same range. For example, differences of 5 and 12 give "New " followed by the
        // limited label, while only an end date in range gives the limited label alone.
        if (!TextUtils.isEmpty(offers.get(position).getOffer_startDate()) && DateUtils.getTimeDiffByDays(offers.get(position).getOffer_startDate()) < 30 && DateUtils.getTimeDiffByDays(offers.get(position).getOffer_startDate()) >= 0) {
            nTitle = context.getResources().getString(R.string.new_label) + " ";
        }
        if (!TextUtils.isEmpty(offers.get(position).getOffer_endDate()) && DateUtils.getTimeDiffByDays(offers.get(position).getOffer_endDate()) < 30 && DateUtils.getTimeDiffByDays(offers.get(position).getOffer_endDate()) >= 0) {
            nTitle = nTitle + context.getResources().getString(R.string.limited_time_label);
        }

        // An empty badge is hidden with GONE, so it takes no space in the row.
        if (nTitle.equals("")) {
            nTitleTv.setVisibility(View.GONE);
        } else {
            nTitleTv.setText(nTitle);
            nTitleTv.setVisibility(View.VISIBLE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing unless the context is a RewardActivity. An online offer ("1")
                // opens screen 8. So does an offline offer when GPS is off and both postal
                // coordinates are 0. Every other case clears isBannerClick and opens screen 11.
                // For example, an offline offer with GPS off but a postal latitude set goes to 11.
                if (context instanceof RewardActivity){

                    // Stored on the activity before the screen switch, so the next screen can read
                    // the tapped offer.
                    SearchOffersBean.OffersBean offersBean = new SearchOffersBean.OffersBean(offers.get(position));

                    JSONObject extendedObj = new JSONObject();
                    try {
                        extendedObj.put("partnerName", offers.get(position).getPartner_name());
                        extendedObj.put("offerId", offers.get(position).getOffer_id());
                        extendedObj.put("favourite", offers.get(position).getOffer_favourite());
                        extendedObj.put("latitude", offers.get(position).getLatitude());
                        extendedObj.put("longitude", offers.get(position).getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.PARTNERS_DETAIL_SCREEN,
                            "objectClicked", "nativeButton", "OfferDetails","OfferDetails",extendedObj.toString(),
                            "staticButton");


                    ((RewardActivity) context).setOffersBean(offersBean);

                    // Offline offers with a known location open the map screen
                    if (offers.get(position).getOnline().equals("1") || (!GPSTools.getInstance(context).isGPSEnabled(context) && Globals.postalLon == 0 && Globals.postalLat == 0)) {

                        ((RewardActivity) context).setScreen(8, true, "SCREEN_PARTNER_DETAILS");

                    } else {

                        ((BaseActivity) context).isBannerClick = false;
                        // Reset to 0 before screen 11 is opened.
                        OfferDetailsWithMapFragment.selectedButton = 0;
                        ((RewardActivity) context).setScreen(11, true, "SCREEN_PARTNER_DETAILS");

                    }



                }
            }
        };

        // Only the detail icon gets this listener, not the whole row.
        detail.setOnClickListener(clickListener);

        offer_title.setText(offers.get(position).getPartner_name());
        offer_desc.setText(offers.get(position).getOffer_short_description());

        TextView onlineTv = (TextView) rowView.findViewById(R.id.offer_type);
        onlineTv.setTypeface(BaseActivity.robotoMedium);

        // Set fav icon according to fav value
        final ImageView likeImageView = (ImageView) rowView.findViewById(R.id.like);
        // Only the exact string "1" shows the selected icon. Any other value shows the unselected
        // one.
        if (offers.get(position).getOffer_favourite().equals("1")) {
            likeImageView.setImageResource(R.mipmap.fav_selected);
        } else {
            likeImageView.setImageResource(R.mipmap.fav_unselected);
        }

        // The online tag is shown only for "1".
        if (offers.get(position).getOnline().equals("1")) {
            onlineTv.setVisibility(View.VISIBLE);
        } else {
            onlineTv.setVisibility(View.GONE);
        }

        likeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject extendedObj = new JSONObject();
                try {
                    extendedObj.put("type", "offer");
                    extendedObj.put("partnerName", offers.get(position).getPartner_name());
                    extendedObj.put("offerId", offers.get(position).getOffer_id());
                    // Logs the requested value, the inverse of the current flag: "1" becomes "0",
                    // and anything else becomes "1".
                    extendedObj.put("favourite", offers.get(position).getOffer_favourite().equals("1") ? "0" : "1");
                    extendedObj.put("latitude", offers.get(position).getLatitude());
                    extendedObj.put("longitude", offers.get(position).getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.PARTNERS_DETAIL_SCREEN,
                        "objectClicked", "nativeButton", "favourite","UpdateFavoriteStatus",extendedObj.toString(),
                        "staticButton");
                ImageView likeImageView = (ImageView) v;
                Map<String, String> params = new HashMap<String, String>();
                // Membership number and tracking id are sent only when set. The type and the offer
                // id are always sent.
                if (Globals.MemberShipNumber != null) {
                    params.put("membership_number", Globals.MemberShipNumber);
                }
                if (Globals.TrackingID != null) {
                    params.put("tracking_id", Globals.TrackingID);
                }
                params.put("type", "1");
                params.put("favouriteId", offers.get(position).getOffer_id());
                // This adapter changes neither the icon nor the offer's flag here. It passes the
                // view and position to the fragment, which handles the request.
                params.put("status", offers.get(position).getOffer_favourite().equals("1") ? "0" : "1");
                fragment.sendActionMembershipFavourites(params, v,position);


            }
        });

        // The listener below is still attached to a hidden call button.
        if (TextUtils.isEmpty(offers.get(position).getPhone_number())) {
            callNow.setVisibility(View.GONE);
        } else {
            callNow.setVisibility(View.VISIBLE);
        }

        callNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when the button is clicked, from whatever list the adapter
                // then holds.
                String phoneNumber = offers.get(position).getPhone_number();
                Globals.dial(context, phoneNumber);
            }
        });


        // Shop button only when the offer has a website or offer URL
        if (TextUtils.isEmpty(offers.get(position).getPartner_website()) && TextUtils.isEmpty(offers.get(position).getOffer_url())) {
            // With neither URL present, the shop button is hidden and the detail icon stays
            // visible.
            shopNow.setVisibility(View.GONE);
            detail.setVisibility(View.VISIBLE);

        } else {

            // Partner class "3" builds a link from the website, or the offer URL when the website
            // is empty, plus the suffix. Other classes open the partner website, or the offer URL
            // when the website is empty.
            if (offers.get(position).getPartner_class().equals("3")) {
                shopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String partner_website;
                        if (TextUtils.isEmpty(offers.get(position).getPartner_website())) {
                            partner_website = offers.get(position).getOffer_url();
                        } else {
                            partner_website = offers.get(position).getPartner_website();
                        }
                        // The "{...}" placeholder in the suffix is replaced by the membership number
                        String url_suffix = offers.get(position).getUrl_suffix();
                        if (!url_suffix.isEmpty()) {
                            int startIndex = url_suffix.indexOf("{");
                            int endIndex = url_suffix.indexOf("}");
                            // Text before "{" and after "}" is kept. For example, suffix
                            // "?m={id}&x=1" with number 123 appends "?m=123&x=1"; a suffix without
                            // "{" is appended unchanged.
                            partner_website = partner_website + (startIndex < 0 ? url_suffix : url_suffix.substring(0, startIndex) + Globals.MemberShipNumber + url_suffix.substring(endIndex + 1, url_suffix.length()));
                        }
                        // The URL is set before screen 10 opens, so that screen can read it.
                        // Outside a RewardActivity the built link is unused.
                        if (context instanceof RewardActivity) {
                            RewardActivity rewardActivity = (RewardActivity) context;
                            Log.d("Affliate url", partner_website);
                            rewardActivity.setWebUrl(partner_website);

                            ((RewardActivity) context).setScreen(10, true, "SCREEN_PARTNER_DETAILS");

                        }
                    }
                });

                detail.setVisibility(View.VISIBLE);
            } else {

                shopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof RewardActivity) {
                            // Website first, then the offer URL. No suffix is added for these
                            // classes.
                            String webUrl = offers.get(position).getPartner_website();
                            if (TextUtils.isEmpty(webUrl)) {
                                webUrl = offers.get(position).getOffer_url();
                            }
                            ((RewardActivity) context).setWebUrl(webUrl);
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_PARTNER_DETAILS");
                        }
                    }
                });

                detail.setVisibility(View.VISIBLE);
            }
            // Category "7" uses the book-now image, and every other category uses the shop-now
            // image.
            if (offers.get(position).getCategory_code().equals("7")) {
                shopNow.setImageResource(R.mipmap.btn_book_now);
            } else {
                shopNow.setImageResource(R.mipmap.btn_shop_now);
            }

            // Reached only when at least one of the two URLs is present.
            shopNow.setVisibility(View.VISIBLE);
        }


        // Load image here
        GlideUtil.loadImage(this.context, offers.get(position).getPartner_image(), mImageView);

        // The image load for each row is handed to GlideUtil using the adapter's context.
        return rowView;
    }

}
