/*
 * Shows a partner's offers as list rows and turns taps on a row into analytics events plus actions
 * on the hosting RewardActivity or the owning fragment. Each row shows the partner name, a short
 * description, a "new" badge, an online tag, a favourite icon and call and shop buttons. The
 * favourite, call and shop buttons and the detail link each have a click handler. Most handlers
 * log an extended event through RewardsLogDelegateManager first, then either pass data to
 * RewardActivity (selected offer, web url, screen) or send a favourite change to
 * FavouritePartnerDetailsFragment. The offers list is public and can be replaced, shortened or
 * edited in place through the setters. Each change is followed by a refresh.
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
import com.renvazo.a.ama_reward.core.fragments.FavouritePartnerDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouritePartnerDetailOfferAdapter extends BaseAdapter {


    /**
     * Static, so one inflater is shared by every instance, and each new adapter overwrites it with
     * one taken from its own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Holds the row position of the last favourite tap. It is written before the request goes to
     * the fragment, and being public static it is a single value for all instances.
     */
    public static int favouriteOfferPosition = 0;
    /**
     * getCount reports 0 while this is null, so no rows are drawn. removeOffer,
     * changeFavouriteStatus, getOffer and getItem index into it directly, so they need a list to
     * be set first.
     */
    public List<PartnerDetailsBean.PartnerOffersBean> offers;
    private Activity activity;
    private Context context;
    FavouritePartnerDetailsFragment fragment;

    public List<PartnerDetailsBean.PartnerOffersBean> getOffers() {
        return offers;
    }

    /**
     * Every list, an empty or null one too, is followed by a refresh, so the row count never
     * changes without notice.
     */
    public void setOffers(List<PartnerDetailsBean.PartnerOffersBean> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }



    /**
     * The activity supplies the inflater. The context is what the click handlers test against
     * RewardActivity, so with any other context the detail link and shop button do nothing.
     */
    public FavouritePartnerDetailOfferAdapter(Activity activity, Context context, FavouritePartnerDetailsFragment fragment) {
        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
    }

    /**
     * The position must lie inside the list. Later rows move up one place, and the refresh redraws
     * them at their new positions.
     */
    public void removeOffer(int position) {
        offers.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Every row whose offer id equals the given offer's id takes its favourite value, so
     * duplicates are all updated. A refresh runs once per match, and not at all if nothing
     * matches.
     */
    public void changeFavouriteStatus(SearchOffersBean.OffersBean offersBean) {

        for (int index = 0; index < offers.size(); index++) {
            if (offers.get(index).getOffer_id().equals(offersBean.getOffer_id())) {
                offers.get(index).setOffer_favourite(offersBean.getFavourite());
                notifyDataSetChanged();
            }
        }
    }

    public int getCount() {
        if (offers != null) {
            return offers.size();
        }
        return 0;
    }


    public PartnerDetailsBean.PartnerOffersBean getOffer(int position) {
        return offers.get(position);
    }

    public Object getItem(int position) {
        return offers.get(position);
    }

    /**
     * Every row reports the same id, 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled view is reused as is, otherwise the row layout is inflated with no parent. All
     * texts, visibilities and listeners are set again on each bind, so a recycled view always
     * points at the current position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.partner_offer_list_item, null);

        TextView offerTitle = (TextView) vi.findViewById(R.id.offer_title);
        offerTitle.setTypeface(BaseActivity.robotoMedium);

        TextView offerDesc = vi.findViewById(R.id.offer_desc);
        offerDesc.setTypeface(BaseActivity.robotoRegular);

        ImageView offerDetailLink = (ImageView) vi.findViewById(R.id.offer_detail_link);

        TextView newTitle = (TextView) vi.findViewById(R.id.new_title);
        newTitle.setTypeface(BaseActivity.robotoMedium);

        ImageView shopNow = (ImageView) vi.findViewById(R.id.shop_now);

        // The badge shows only when getTimeDiffByDays returns 0 to 29. For example, 12 shows it,
        // while 30 or -1 hides it.
        if (DateUtils.getTimeDiffByDays(offers.get(position).getOffer_startDate()) < 30 &&
                DateUtils.getTimeDiffByDays(offers.get(position).getOffer_startDate()) >= 0)
            newTitle.setVisibility(View.VISIBLE);
        else
            newTitle.setVisibility(View.GONE);

        ImageView iconImage = (ImageView) vi.findViewById(R.id.offer_img);

        offerDetailLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context instanceof RewardActivity) {
                    // The row is copied into a SearchOffersBean.OffersBean and handed to
                    // setOffersBean before the screen is switched.
                    SearchOffersBean.OffersBean offerItem = new SearchOffersBean.OffersBean(offers.get(position));
                    // for analytics from partnerDetail to OfferDetail
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("partnerName", offers.get(position).getPartner_name());
                        jsonObject.put("offerId", offers.get(position).getOffer_id());
                        jsonObject.put("favourite", (offers.get(position).getOffer_favourite()));
                        jsonObject.put("latitude", offers.get(position).getLatitude());
                        jsonObject.put("longitude", offers.get(position).getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RewardsLogDelegateManager.getInstance()
                            .sendExtendedLog(RewardActivity.PARTNERS_DETAIL_SCREEN, "objectClicked",
                                    "nativeButton", "OfferDetails",
                                    "OfferDetails", jsonObject.toString(), "staticButton");
                    ((RewardActivity) context).setOffersBean(offerItem);

                    // Online offers ("1") go to screen 8. Any other value first clears
                    // isBannerClick and resets OfferDetailsWithMapFragment.selectedButton to 0,
                    // then goes to screen 11.
                    if (offers.get(position).getOnline().equals("1")) {
                        ((RewardActivity) context).setScreen(8, true, "SCREEN_FAVOURITE_PARTNER_DETAIL");
                    } else {
                        ((BaseActivity) context).isBannerClick = false;
                        OfferDetailsWithMapFragment.selectedButton = 0;
                        ((RewardActivity) context).setScreen(11, true, "SCREEN_FAVOURITE_PARTNER_DETAIL");
                    }
                }
            }
        });


        offerTitle.setText(offers.get(position).getPartner_name());
        offerDesc.setText(offers.get(position).getOffer_short_description());
        TextView onlineTag = vi.findViewById(R.id.offer_type);
        onlineTag.setTypeface(BaseActivity.robotoMedium);
        final ImageView offerLike = vi.findViewById(R.id.like);
        // Only the value "1" shows the selected icon, and any other value shows the unselected
        // one.
        if (offers.get(position).getOffer_favourite().equals("1"))
            offerLike.setImageResource(R.mipmap.fav_selected);
        else
            offerLike.setImageResource(R.mipmap.fav_unselected);

        if (offers.get(position).getOnline().equals("1")) {
            onlineTag.setVisibility(View.VISIBLE);
        } else {
            onlineTag.setVisibility(View.GONE);
        }

        // The icon and the row's favourite field are not changed here. Only the request is built,
        // asking for the opposite of the current value ("1" becomes "0", anything else "1"), and
        // the fragment receives the tapped view and position to act on.
        offerLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "offer");
                    jsonObject.put("partnerName", offers.get(position).getPartner_name());
                    jsonObject.put("offerId", offers.get(position).getOffer_id());
                    jsonObject.put("favourite", offers.get(position).getOffer_favourite().equals("1") ? "0" : "1");
                    jsonObject.put("latitude", offers.get(position).getLatitude());
                    jsonObject.put("longitude", offers.get(position).getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RewardsLogDelegateManager.getInstance()
                        .sendExtendedLog(RewardActivity.PARTNERS_DETAIL_SCREEN, "objectClicked",
                                "nativeButton", "favorite",
                                "UpdateFavoriteStatus", jsonObject.toString(), "staticButton");
                favouriteOfferPosition = position;

                Map<String, String> params = new HashMap<String, String>();
                // Membership number and tracking id are added only when set, while type,
                // favouriteId and status are always sent.
                if (Globals.MemberShipNumber != null) {
                    params.put("membership_number", Globals.MemberShipNumber);
                }
                if (Globals.TrackingID != null) {
                    params.put("tracking_id", Globals.TrackingID);
                }
                params.put("type", "1");
                params.put("favouriteId", offers.get(position).getOffer_id());
                params.put("status", (offers.get(position).getOffer_favourite().equals("1") ? "0" : "1"));
                fragment.sendActionMembershipFavourites(params, v, position);
            }
        });
        ImageView callNow = vi.findViewById(R.id.call_now);
        // TextUtils.isEmpty treats null and "" alike, so either hides the call button. The click
        // listener is still attached below.
        if (TextUtils.isEmpty(offers.get(position).getPhone_number())) {
            callNow.setVisibility(View.GONE);
        } else {
            callNow.setVisibility(View.VISIBLE);
        }
        callNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number = offers.get(position).getPhone_number();
                Globals.dial(context, number);
            }
        });
        // With no website and no offer url the shop button is hidden, and its listener from an
        // earlier bind is left unchanged.
        if (TextUtils.isEmpty(offers.get(position).getPartner_website()) && TextUtils.isEmpty(offers.get(position).getOffer_url())) {
            shopNow.setVisibility(View.GONE);
            offerDetailLink.setVisibility(View.VISIBLE);
        } else {
            // Only partner class "3" gets the affiliate suffix; every class falls back to the offer
            // url when the partner website is empty.
            if (offers.get(position).getPartner_class().equals("3")) {
                shopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        if (TextUtils.isEmpty(offers.get(position).getPartner_website())) {
                            url = offers.get(position).getOffer_url();
                        } else {
                            url = offers.get(position).getPartner_website();
                        }

                        // the {...} placeholder in the suffix is replaced by the membership number
                        String affliateUrl = offers.get(position).getUrl_suffix();
                        // A suffix without "{" is appended unchanged. For "?ref={m}&x=1" with
                        // member "42", the result appends "?ref=42&x=1".
                        if (!affliateUrl.isEmpty()) {
                            // Only the first "{" and the first "}" are used, and everything
                            // between them is replaced. An empty suffix adds nothing to the url.
                            int indexStart = affliateUrl.indexOf("{");
                            int indexEnd = affliateUrl.indexOf("}");
                            url += indexStart < 0 ? affliateUrl : affliateUrl.substring(0, indexStart) + Globals.MemberShipNumber +
                                    affliateUrl.substring(indexEnd + 1, affliateUrl.length());
                        }


                        // The built url is logged, stored with setWebUrl and then screen 10 is
                        // shown.
                        if (context instanceof RewardActivity) {
                            RewardActivity mainActivity = (RewardActivity) context;
                            Log.d("Affliate url", url);
                            mainActivity.setWebUrl(url);
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_FAVOURITE_PARTNER_DETAIL");
                        }


                    }
                });
                offerDetailLink.setVisibility(View.VISIBLE);
            } else {
                // Partner classes other than "3" open the website, or the offer url when the
                // website is empty, with no suffix added.
                shopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof RewardActivity) {
                            RewardActivity mainActivity = (RewardActivity) context;
                            mainActivity.setWebUrl(TextUtils.isEmpty(offers.get(position).getPartner_website()) ? offers.get(position).getOffer_url() : offers.get(position).getPartner_website());
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_FAVOURITE_PARTNER_DETAIL");
                        }
                    }
                });
            }
            // Category "7" shows the book-now image, and every other category shows the shop-now
            // image.
            if (offers.get(position).getCategory_code().equals("7"))
                shopNow.setImageResource(R.mipmap.btn_book_now);
            else
                shopNow.setImageResource(R.mipmap.btn_shop_now);

            shopNow.setVisibility(View.VISIBLE);
        }

        // The partner image is loaded again on every bind, so a recycled view never keeps the
        // previous row's picture.
        GlideUtil.loadImage(context, offers.get(position).getPartner_image(), iconImage);

        return vi;
    }

}
