/*
 * Fills each row of the favourites list from a favourite item that is either a partner or an
 * offer, as its data type says. It sets the title, description, image and badges, and shows call,
 * details, like and shop buttons according to the item's fields. Clicks hand the chosen item to
 * the hosting RewardActivity and switch screens by numeric id, send an extended log entry with a
 * JSON payload, or, for the like button, pass an unfavourite request to the owning
 * FavouriteFragment. Each listener captures the row position and rereads the item when clicked, so
 * the adapter's data must still hold that position then.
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
import com.renvazo.a.ama_reward.core.bean.PartnersBean;
import com.renvazo.a.ama_reward.core.bean.SearchMembershipFavouritesBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.fragments.FavouriteFragment;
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

public class FavouriteOfferListAdapter extends CommonAdapter<SearchMembershipFavouritesBean.offer>{


    private int screen;
    /**
     * Static, so it is shared by every instance of this adapter. The details button sets it to the
     * clicked row's position, for both partners and offers.
     */
    public static int favouriteOfferPosition;
    /**
     * The fragment that receives unfavourite requests from the like button through
     * sendActionMembershipFavourites.
     */
    FavouriteFragment fragment;

    public FavouriteOfferListAdapter(Context context, int screen, FavouriteFragment fragment){
        super(context);
        this.screen =screen;
        this.fragment = fragment;
    }

    /**
     * Reuses convertView when one is given and otherwise inflates a new row. ViewHolder.get looks
     * up each child view by id on that row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        View view = convertView;

        if(view == null)
            view = mInflater.inflate(R.layout.favourite_row_item, null);
        TextView offer_title = (TextView) ViewHolder.get(view, R.id.offer_title);
        offer_title.setTypeface(BaseActivity.robotoMedium);

        TextView offer_desc = (TextView) ViewHolder.get(view, R.id.offer_desc);
        offer_desc.setTypeface(BaseActivity.robotoRegular);

        TextView new_title = ViewHolder.get(view, R.id.new_title);
        new_title.setTypeface(BaseActivity.robotoMedium);

        ImageView call_now = ViewHolder.get(view, R.id.call_now);
        // The call button is shown only for non-partner items that have a phone number. Here and
        // below, getData_type() is compared with equals, so the item is expected to carry a
        // non-null data type.
        if(!TextUtils.isEmpty(getItem(position).getPhone_number()) && !(getItem(position).getData_type().equals("partner")))
            call_now.setVisibility(View.VISIBLE);
        else
            call_now.setVisibility(View.GONE);
        call_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read at click time from the item at the captured position, not
                // when the row is bound.
                final String phoneNo = getItem(position).getPhone_number();
                Globals.dial(context, phoneNo);
            }
        });

        ImageView details = (ImageView) ViewHolder.get(view, R.id.offer_detail_link);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a RewardActivity host reacts to the click; with any other context, nothing
                // happens.
                if(context instanceof RewardActivity){

                    JSONObject jsonObject = new JSONObject();

                    try {
                        // The log payload starts with the partner name and favourite "1". Each
                        // branch below adds a type and the matching partner or offer id.
                        jsonObject.put("partnerName", getItem(position).getPartner_name());
                        jsonObject.put("favourite","1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(getItem(position).getData_type().equals("partner")){
                        try {
                            jsonObject.put("type","partner");
                            jsonObject.put("partnerId",getItem(position).getPartner_id());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        favouriteOfferPosition = position;

                        // Partners get a new PartnersBean carrying only the id and name; it is
                        // stored on the activity before screen 13 opens.
                        PartnersBean.partners partners = new PartnersBean.partners();
                        partners.setId(getItem(position).getPartner_id());
                        partners.setPartner_name(getItem(position).getPartner_name());
                        ((RewardActivity)context).setSelectedPartnerBean(partners);
                        ((BaseActivity)context).setScreen(13,true,"SCREEN_FAVOURITE");

                    }else{
                        try {
                            jsonObject.put("type","offer");
                            jsonObject.put("offerId",getItem(position).getOffer_id());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Offers are wrapped in a SearchOffersBean.OffersBean built from the
                        // favourite item and stored on the activity.
                        SearchOffersBean.OffersBean offersBean = new SearchOffersBean.OffersBean(getItem(position));

                        favouriteOfferPosition = position;

                        ((RewardActivity) context).setOffersBean(offersBean);

                        // Non-online offers open screen 14 when GPS is enabled or either postal
                        // coordinate is non-zero. Otherwise screen 12 opens. For example, with GPS
                        // off and postalLat and postalLon both 0, an offer goes to screen 12.
                        // Online offers always go to screen 12.
                        if (!getItem(position).getData_type().equals("online") && (GPSTools.getInstance(context).isGPSEnabled(context) || Globals.postalLon != 0 || Globals.postalLat !=0)) {
                            ((BaseActivity)context).isBannerClick = false;
                            // isBannerClick and selectedButton are reset just before screen 14 is
                            // requested.
                            OfferDetailsWithMapFragment.selectedButton = 0;
                            ((RewardActivity) context).setScreen(14, true, "SCREEN_FAVOURITE");
                        } else {
                            ((RewardActivity) context).setScreen(12, true, "SCREEN_FAVOURITE");
                        }
                    }

                    // The log is sent after the screen change, for both partners and offers,
                    // carrying the payload built above.
                    RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.FAVOURITES_SCREEN,"objectClicked","nativeButton","OfferDetails","OfferDetails",jsonObject.toString(),"staticButton");
                }
            }
        });

        String label = "";

        // A start date whose day difference from getTimeDiffByDays falls in 0 to 29 adds the new
        // label plus a space. An end date in the same range adds the limited-time label. For
        // example, differences of 10 and 5 show both labels, while 30 or -1 adds nothing.
        if(!TextUtils.isEmpty(getItem(position).getOffer_startDate()) && (DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) < 30 && DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) >= 0))
            label = context.getResources().getString(R.string.new_label) + " ";
        if(!TextUtils.isEmpty(getItem(position).getOffer_endDate()) && (DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) < 30&& DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) >= 0))
            label += context.getResources().getString(R.string.limited_time_label);
        // With no label, the badge is hidden so that a reused row does not keep its old text.
        if(label.equals("")){
            new_title.setVisibility(View.GONE);
        }else{
            new_title.setText(label);
            new_title.setVisibility(View.VISIBLE);
        }

        TextView offer_type = (TextView) ViewHolder.get(view, R.id.offer_type);
        offer_type.setTypeface(BaseActivity.robotoMedium);

        // Partners show the partner badge and the partner-details image. Online offers show the
        // online badge. An empty type keeps badge space but makes it invisible, and both of these
        // cases use the offer-details image.
        if (getItem(position).getData_type().equals("partner")) {
            offer_type.setVisibility(View.VISIBLE);
            offer_type.setText(R.string.partner_label);
            details.setImageResource(R.mipmap.btn_partner_details);
        }else if (getItem(position).getData_type().equals("online")) {
            offer_type.setVisibility(View.VISIBLE);
            details.setImageResource(R.mipmap.btn_offer_details);
            offer_type.setText(R.string.online_offers);
        }
        else if(getItem(position).getData_type().equals("")){
            details.setImageResource(R.mipmap.btn_offer_details);
            offer_type.setVisibility(View.INVISIBLE);
        }


        ImageView like = ViewHolder.get(view, R.id.like);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The log payload mirrors the details button's payload, but with favourite "0".
                JSONObject jsonObject = new JSONObject();

                try {
                    if(getItem(position).getData_type().equals("partner")){
                        jsonObject.put("type","partner");
                        jsonObject.put("partnerId",getItem(position).getPartner_id());
                    }else{
                        jsonObject.put("type","offer");
                        jsonObject.put("offerId",getItem(position).getOffer_id());
                    }
                    jsonObject.put("partnerName",getItem(position).getPartner_name());
                    jsonObject.put("favourite","0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.FAVOURITES_SCREEN,"objectClicked","nativeButton","favourite","UpdateFavoriteStatus",jsonObject.toString(),"staticButton");

                Map<String, String> parameters = new HashMap<>();
                // Membership number and tracking id are sent only when set. Status "0" asks to
                // remove the favourite.
                if (Globals.MemberShipNumber != null) {
                    parameters.put("membership_number", Globals.MemberShipNumber);
                }
                if (Globals.TrackingID != null) {
                    parameters.put("tracking_id", Globals.TrackingID);
                }
                parameters.put("status", "0");

                // Type "2" with the partner id marks a partner; type "1" with the offer id marks
                // an offer.
                if(getItem(position).getData_type().equals("partner")){
                    parameters.put("type", "2");
                    parameters.put("favouriteId", getItem(position).getPartner_id());

                }else{
                    parameters.put("type", "1");
                    parameters.put("favouriteId", getItem(position).getOffer_id());
                }

                // The fragment gets the clicked view and position along with the request
                // parameters.
                fragment.sendActionMembershipFavourites(parameters, view,position);

            }
        });

        ImageView shop_now = ViewHolder.get(view, R.id.shop_now);
        // Shop is hidden only when both the partner website and the offer URL are empty. The
        // details button is made visible in every branch.
        if (TextUtils.isEmpty(getItem(position).getPartner_website()) && TextUtils.isEmpty(getItem(position).getOffer_url())) {
            shop_now.setVisibility(View.GONE);
            details.setVisibility(View.VISIBLE);
        } else {
            // For partner class "3", the opened URL gets the item's URL suffix appended. Other
            // classes open the website or offer URL as it stands.
            if (getItem(position).getPartner_class().equals("3")) {
                shop_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The partner website wins, and the offer URL is used only when the
                        // website is empty.
                        String offer_url;
                        if(TextUtils.isEmpty(getItem(position).getPartner_website()))
                            offer_url = getItem(position).getOffer_url();
                        else
                            offer_url = getItem(position).getPartner_website();

                        // getUrl_suffix() is dereferenced by contains, so class "3" items are
                        // expected to carry a non-null suffix.
                        String url_suffix = getItem(position).getUrl_suffix();

                        // Replace the {...} placeholder in the suffix with the membership number;
                        // a suffix without "{" is appended unchanged
                        if(url_suffix.contains("{")){
                            // Only the first "{" and first "}" are used, so for a suffix
                            // "?m={id}&x=1" and membership number 123 the URL gets "?m=123&x=1"
                            // appended.
                            int startpos = url_suffix.indexOf("{");
                            // If the suffix has no "}", endpos is -1 and suffix_after becomes the
                            // whole suffix.
                            int endpos = url_suffix.indexOf("}");
                            String suffix_before = url_suffix.substring(0, startpos);
                            String suffix_after = url_suffix.substring(endpos + 1, url_suffix.length());
                            offer_url += suffix_before + Globals.MemberShipNumber + suffix_after;
                        } else offer_url += url_suffix;

                        if(context instanceof  RewardActivity){
                            RewardActivity activity = (RewardActivity) context;
                            Log.d("Affliate url",offer_url);
                            // The URL is stored on the activity first, then screen 10 is
                            // requested.
                            activity.setWebUrl(offer_url);
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_FAVOURITE");
                        }
                    }
                });
                details.setVisibility(View.VISIBLE);
            }else {
                details.setVisibility(View.VISIBLE);
                // Other classes choose the URL in the same order, but with no suffix.
                shop_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(context instanceof  RewardActivity){
                            RewardActivity activity = (RewardActivity) context;
                            if (TextUtils.isEmpty(getItem(position).getPartner_website()))
                                activity.setWebUrl(getItem(position).getOffer_url());
                            else
                                activity.setWebUrl(getItem(position).getPartner_website());

                            ((RewardActivity) context).setScreen(10, true, "SCREEN_FAVOURITE");
                        }
                    }
                });
            }

            // Category "7" uses the book-now image; every other category uses shop-now.
            if (getItem(position).getCategory_code().equals("7")) {
                shop_now.setImageResource(R.mipmap.btn_book_now);

            }else {
                shop_now.setImageResource(R.mipmap.btn_shop_now);
            }
            shop_now.setVisibility(View.VISIBLE);

        }

        // The title is always the partner name, for offers as well.
        offer_title.setText(getItem(position).getPartner_name());

        if(getItem(position).getData_type().equals("partner")){
            // Partners show their description; offers show their short description.
            offer_desc.setText(getItem(position).getPartner_description());

        }else{
            offer_desc.setText(getItem(position).getOffer_short_description());

        }

        ImageView offer_img = (ImageView)ViewHolder.get(view, R.id.offer_img);
        // The row image is always the partner image, loaded through GlideUtil.
        GlideUtil.loadImage(context, getItem(position).getPartner_image(),offer_img);

        return view;
    }

}
