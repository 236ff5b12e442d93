/*
 * Binds each SearchOffersBean.OffersBean to a list row showing the partner name, description and
 * image. The row can also carry a "new"/"limited time" label, call, shop/book, details,
 * nearby-locations, all-locations and favourite buttons. The constructor fixes the mode from the
 * fragment's deFaultRadius: 25 means in-store, any other value means near-me. That mode picks the
 * logging screen id, the static offerType and the tag passed to setScreen. The three location
 * buttons need a known fragment location, log an extended event, and push location, search text
 * and offer into RewardActivity before opening screen 11. The favourite button hands a toggled
 * status to the fragment, and updateFavOffer and getFavStatus look offers up by id.
 */
package com.renvazo.a.ama_reward.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.CommonAdapter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.fragments.InStoreFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InStoreOfferListAdapter extends CommonAdapter<SearchOffersBean.OffersBean> {


    InStoreFragment fragment;

    private int screen;

    /**
     * Static, so it is shared by every instance: the most recently constructed adapter decides the
     * offerType that all instances write into their logs.
     */
    public static String offerType;

    /**
     * Set once in the constructor and used as the screen id of every log event this adapter sends.
     */
    String screenId;

    public InStoreOfferListAdapter(Context context, int screen, InStoreFragment fragment) {
        super(context);
        this.screen = screen;
        this.fragment = fragment;

        // Radius 25 is the only value treated as the in-store list; for example a radius of 10
        // selects the near-me screen id and offerType.
        if (fragment.deFaultRadius == 25) {
            screenId = RewardActivity.INSTORE_LIST_SCREEN;
            offerType = "inStore";

        } else {
            screenId = RewardActivity.NEARME_LIST_SCREEN;
            offerType = "nearMe";
        }

    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {

            // Recycled rows are reused as they are, so every view and listener below is rebound on
            // each call to match the new position.
            view = mInflater.inflate(R.layout.instore_testing, null);
        }


        TextView offerTitle = (TextView) ViewHolder.get(view, R.id.offer_title);
        offerTitle.setTypeface(BaseActivity.robotoMedium);

        TextView offerDesc = (TextView) ViewHolder.get(view, R.id.offer_desc);
        offerDesc.setTypeface(BaseActivity.robotoRegular);

        TextView offerNewTitle = (TextView) ViewHolder.get(view, R.id.new_title);

        offerNewTitle.setTypeface(BaseActivity.robotoMedium);


        ImageView buttonOfferDetails = (ImageView) ViewHolder.get(view, R.id.offer_detail_link);

        //offer details button click
        buttonOfferDetails.setOnClickListener(new View.OnClickListener() {
            // Both fragment.lat and fragment.lon must be non-zero; if either is exactly 0 the
            // location is treated as unknown and the location popup is shown instead of
            // navigating.
            @Override
            public void onClick(View v) {

                //manage Location popup
                if (fragment.lat != 0 && fragment.lon != 0) {

                    if (context instanceof RewardActivity) {

                        // A JSONException is only printed, so the log is still sent with whichever
                        // fields were put before the failure.
                        JSONObject jsonObjectExtended = new JSONObject();
                        try {
                            jsonObjectExtended.put("offerType", offerType);
                            jsonObjectExtended.put("partnerName", getItem(position).getPartner_name());
                            jsonObjectExtended.put("offerId", getItem(position).getOffer_id());
                            jsonObjectExtended.put("favourite", getItem(position).getFavourite());
                            jsonObjectExtended.put("latitude", getItem(position).getLatitude());
                            jsonObjectExtended.put("longitude", getItem(position).getLongitude());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton",
                                "OfferDetails", "OfferDetails", jsonObjectExtended.toString(), "staticButton");


                        //passing the location and offer to the details screen
                        ((RewardActivity) context).setOfferDetailLat(fragment.lat);
                        ((RewardActivity) context).setOfferDetailLon(fragment.lon);
                        ((RewardActivity) context).setOfferDetailSearchText(fragment.autoSearch.getText().toString());
                        ((RewardActivity) context).setOffersBean(getItem(position));
                        // 0 marks the offer-details button; nearby locations use 1 and view-all
                        // locations use 2, each set before setScreen opens screen 11.
                        OfferDetailsWithMapFragment.selectedButton = 0;
                        // The tag tells screen 11 which list it came from, using the same
                        // radius-25 test as the constructor.
                        if (fragment.deFaultRadius == 25)
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_IN_STORE");
                        else
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_NEAR_ME");


                    }

                } else {

                    GPSTools.getInstance(context).showLocationPopup(context);

                }

            }
        });

        ImageView buttonCallNow = (ImageView) ViewHolder.get(view, R.id.call_now);

        // TextUtils.isEmpty hides the call button for both a null and an empty phone number.
        if (TextUtils.isEmpty(getItem(position).getPhone_number()))
            buttonCallNow.setVisibility(View.GONE);
        else
            buttonCallNow.setVisibility(View.VISIBLE);

        buttonCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the item at click time, not captured when the row was
                // bound.
                String telephoneNo = getItem(position).getPhone_number();
                Globals.dial(context, telephoneNo);
            }
        });
        // Across all the branches below the details button ends up visible; only the shop button's
        // visibility and click action vary.
        ImageView buttonShopNow = (ImageView) ViewHolder.get(view, R.id.shop_now);


        //if neither partner website nor offer url is set then shop now or book now button shouldn't be displayed
        if (TextUtils.isEmpty(getItem(position).getPartner_website()) &&
                TextUtils.isEmpty(getItem(position).getOffer_url())) {
            buttonShopNow.setVisibility(View.GONE);
            buttonOfferDetails.setVisibility(View.VISIBLE);
        } else {
            // Partner class "3" builds the URL with the membership suffix below; every other class
            // opens the plain website or offer URL.
            if (getItem(position).getPartner_class().equals("3")) {
                buttonShopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The partner website wins over the offer URL whenever it is non-empty.
                        String web_url = "";
                        //shop now button click
                        if (TextUtils.isEmpty(getItem(position).getPartner_website()))
                            web_url = getItem(position).getOffer_url();
                        else
                            web_url = getItem(position).getPartner_website();

                        // replace the {...} placeholder of the suffix with the membership number
                        String urlSuffix = getItem(position).getUrl_suffix();
                        // The text from the first "{" to the first "}" is replaced by the
                        // membership number. For example the suffix "?m={id}&x=1" with membership
                        // number 123 appends "?m=123&x=1"; a suffix without "{" is appended
                        // unchanged. A null suffix throws on isEmpty.
                        if (!urlSuffix.isEmpty()) {
                            int curlyBraceOpenIndex = urlSuffix.indexOf("{");
                            int curlyBraceCloseIndex = urlSuffix.indexOf("}");
                            web_url += curlyBraceOpenIndex < 0 ? urlSuffix : urlSuffix.substring(0, curlyBraceOpenIndex) + Globals.MemberShipNumber + urlSuffix.substring(curlyBraceCloseIndex + 1, urlSuffix.length());
                        }


                        // The URL is stored on the activity first, because screen 10 is opened
                        // right after setWebUrl.
                        if (context instanceof RewardActivity) {
                            ((RewardActivity) context).setWebUrl(web_url);
                            Log.d("Affliate url", web_url);
                            if (fragment.deFaultRadius == 25)
                                ((RewardActivity) context).setScreen(10, true, "SCREEN_IN_STORE");
                            else
                                ((RewardActivity) context).setScreen(10, true, "SCREEN_NEAR_ME");
                        }
                    }
                });
                buttonOfferDetails.setVisibility(View.VISIBLE);

            } else {
                // Same URL preference as the class "3" branch, but without any membership suffix.
                buttonOfferDetails.setVisibility(View.VISIBLE);
                buttonShopNow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (context instanceof RewardActivity) {

                            RewardActivity rewardActivity = (RewardActivity) context;

                            if (TextUtils.isEmpty(getItem(position).getPartner_website()))
                                rewardActivity.setWebUrl(getItem(position).getOffer_url());
                            else
                                rewardActivity.setWebUrl(getItem(position).getPartner_website());

                            if (fragment.deFaultRadius == 25)
                                ((RewardActivity) context).setScreen(10, true, "SCREEN_IN_STORE");
                            else
                                ((RewardActivity) context).setScreen(10, true, "SCREEN_NEAR_ME");
                        }
                    }
                });
            }

            //setting the appropriate book now or shop now image

            if (getItem(position).getCategory_code().equals("7"))
                buttonShopNow.setImageResource(R.mipmap.btn_book_now);
            else
                buttonShopNow.setImageResource(R.mipmap.btn_shop_now);


            // Reached only when at least one URL exists; the image set just above is the book-now
            // picture for category code "7" and the shop-now picture otherwise.
            buttonShopNow.setVisibility(View.VISIBLE);

        }


        ImageView buttonLocationsNearMe = (ImageView) ViewHolder.get(view, R.id.locations_near_me);

        buttonLocationsNearMe.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                if (fragment.lat != 0 && fragment.lon != 0) {


                    if (context instanceof RewardActivity) {


                        JSONObject jsonObjectExtended = new JSONObject();
                        try {
                            jsonObjectExtended.put("offerType", offerType);
                            jsonObjectExtended.put("partnerName", getItem(position).getPartner_name());
                            jsonObjectExtended.put("offerId", getItem(position).getOffer_id());
                            jsonObjectExtended.put("favourite", getItem(position).getFavourite());
                            jsonObjectExtended.put("latitude", getItem(position).getLatitude());
                            jsonObjectExtended.put("longitude", getItem(position).getLongitude());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton",
                                "LocationsNearMe", "LocationsNearMe", jsonObjectExtended.toString(), "staticButton");


                        //passing the location and offer to the details screen
                        ((RewardActivity) context).setOfferDetailLat(fragment.lat);
                        ((RewardActivity) context).setOfferDetailLon(fragment.lon);
                        ((RewardActivity) context).setOfferDetailSearchText(fragment.autoSearch.getText().toString());
                        // Marks the nearby-locations button for the map details screen, which is
                        // opened the same way as for offer details.
                        OfferDetailsWithMapFragment.selectedButton = 1;
                        ((RewardActivity) context).setOffersBean(getItem(position));
                        if (fragment.deFaultRadius == 25)
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_IN_STORE");
                        else
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_NEAR_ME");


                    }


                } else {

                    GPSTools.getInstance(context).showLocationPopup(context);

                }

            }
        });
        // Same flow as the other location buttons, but marked with selectedButton 2.
        ImageView buttonViewAllLocation = (ImageView) ViewHolder.get(view, R.id.view_all_locations);
        buttonViewAllLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //manage Location popup


                if (fragment.lat != 0 && fragment.lon != 0) {

                    if (context instanceof RewardActivity) {


                        JSONObject jsonObjectExtended = new JSONObject();
                        try {
                            jsonObjectExtended.put("offerType", offerType);
                            jsonObjectExtended.put("partnerName", getItem(position).getPartner_name());
                            jsonObjectExtended.put("offerId", getItem(position).getOffer_id());
                            jsonObjectExtended.put("favourite", getItem(position).getFavourite());
                            jsonObjectExtended.put("latitude", getItem(position).getLatitude());
                            jsonObjectExtended.put("longitude", getItem(position).getLongitude());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton",
                                "ViewAllLocations", "ViewAllLocations", jsonObjectExtended.toString(), "staticButton");


                        //passing the location and offer to the details screen
                        ((RewardActivity) context).setOfferDetailLat(fragment.lat);
                        ((RewardActivity) context).setOfferDetailLon(fragment.lon);
                        ((RewardActivity) context).setOfferDetailSearchText(fragment.autoSearch.getText().toString());
                        OfferDetailsWithMapFragment.selectedButton = 2;
                        ((RewardActivity) context).setOffersBean(getItem(position));
                        if (fragment.deFaultRadius == 25)
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_IN_STORE");
                        else
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_NEAR_ME");


                    }

                } else {

                    GPSTools.getInstance(context).showLocationPopup(context);

                }


            }
        });

        // Each label is added when DateUtils.getTimeDiffByDays returns 0 to 29 for its date. For
        // example, differences of 10 for the start date and 5 for the end date give "new" plus a
        // space plus "limited time", while 30 or a negative value adds nothing.
        String title = "";
        //checks new tag is applicable or not, if applicable concatenate the label.
        if (!TextUtils.isEmpty(getItem(position).getOffer_startDate()) &&
                DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) < 30L
                && DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) >= 0)
            title += context.getResources().getString(R.string.new_label) + " ";

        //checks limited time tag is applicable or not, if applicable concatenate the label.
        if (!TextUtils.isEmpty(getItem(position).getOffer_endDate()) &&
                DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) < 30L
                && DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) >= 0)
            title += context.getResources().getString(R.string.limited_time_label);

        //if no tag is applicable set visibility = gone  or else set visibility = visible.
        if (title.equals(""))
            offerNewTitle.setVisibility(View.GONE);
        else {
            offerNewTitle.setText(title);
            offerNewTitle.setVisibility(View.VISIBLE);

        }

        TextView offerTypeText = (TextView) ViewHolder.get(view, R.id.offer_type);
        offerTypeText.setTypeface(BaseActivity.robotoMedium);
        final ImageView buttonLike = (ImageView) ViewHolder.get(view, R.id.like);
        // Only the exact value "1" counts as favourite; any other string shows the unselected
        // icon.
        if (getItem(position).getFavourite().equals("1"))
            buttonLike.setImageResource(R.mipmap.fav_selected);
        else
            buttonLike.setImageResource(R.mipmap.fav_unselected);

        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                JSONObject jsonObjectExtended = new JSONObject();
                try {
                    jsonObjectExtended.put("type", "offer");
                    jsonObjectExtended.put("offerType", offerType);
                    jsonObjectExtended.put("partnerName", getItem(position).getPartner_name());
                    jsonObjectExtended.put("offerId", getItem(position).getOffer_id());
                    // The log records the status being requested, the inverse of the current one,
                    // not the stored value.
                    jsonObjectExtended.put("favourite", getItem(position).getFavourite().equals("1") ? "0" : "1");
                    jsonObjectExtended.put("latitude", getItem(position).getLatitude());
                    jsonObjectExtended.put("longitude", getItem(position).getLongitude());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton",
                        "favourite", "UpdateFavoriteStatus", jsonObjectExtended.toString(), "staticButton");


                // Membership number and tracking id are sent only when they are non-null; type "1"
                // and the offer id identify the favourite.
                Map<String, String> params = new HashMap<>();

                if (Globals.MemberShipNumber != null)
                    params.put("membership_number", Globals.MemberShipNumber);
                if (Globals.TrackingID != null)
                    params.put("tracking_id", Globals.TrackingID);

                params.put("type", "1");
                params.put("favouriteId", getItem(position).getOffer_id());
                params.put("status", getItem(position).getFavourite().equals("1") ? "0" : "1");


                // Neither the stored favourite value nor the icon changes here; the fragment
                // receives the params, the clicked view and the position, and updateFavOffer is
                // what changes the stored value.
                fragment.sendActionMembershipFavourites(params, v, position);


            }
        });

        offerTitle.setText(getItem(position).getPartner_name());
        offerDesc.setText(getItem(position).getOffer_short_description());

        ImageView offerImage = (ImageView) ViewHolder.get(view, R.id.offer_img);

        GlideUtil.loadImage(context, getItem(position).getPartner_image(), offerImage);


        return view;
    }

    /**
     * Scans the whole list and sets the status on every item whose id matches, duplicates
     * included. No data-set change is signalled, so rows show the new value only when they are
     * bound again.
     */
    public void updateFavOffer(String offerId, String favStatus) {

        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getOffer_id().equals(offerId))
                getItem(i).setFavourite(favStatus);
        }

    }

    /**
     * Returns the status of the first item with a matching id, or an empty string when no item
     * matches, including when the list is empty.
     */
    public String getFavStatus(String offerId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getOffer_id().equals(offerId))
                return getItem(i).getFavourite();

        }

        return "";

    }
}
