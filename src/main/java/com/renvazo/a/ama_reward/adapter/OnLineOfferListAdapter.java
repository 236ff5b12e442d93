/*
 * Builds each row of an online-offer list: partner name, short description, image, a new or
 * limited-time label, and buttons for details, favourite, calling and shopping. Row views are
 * reused through convertView, and every listener is attached again on each call so it captures the
 * row's current position. Detail and favourite taps send a JSON event through
 * RewardsLogDelegateManager. Detail and shop taps navigate through the hosting RewardActivity,
 * while favourite taps hand a request map to the OnlineFragment given to the constructor.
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
import com.renvazo.a.ama_reward.core.fragments.OnlineFragment;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineOfferListAdapter extends CommonAdapter<SearchOffersBean.OffersBean> {
    /**
     * Screen number passed to RewardActivity.setScreen when the detail link is tapped.
     */
    private int screen;
    OnlineFragment fragment;
    public OnLineOfferListAdapter(Context context, int screen, OnlineFragment fragment) {
        super(context);
        this.screen = screen;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when none is recycled; a recycled row keeps the previous
        // offer's views until the code below overwrites each one.
        if (convertView == null)
            convertView = mInflater.inflate(
                    R.layout.testing, null);
        TextView offerTitle = (TextView) ViewHolder.get(convertView, R.id.offer_title);
        offerTitle.setTypeface(BaseActivity.robotoMedium);
        TextView offerDesc = (TextView) ViewHolder.get(convertView, R.id.offer_desc);
        offerDesc.setTypeface(BaseActivity.robotoRegular);
        final TextView newTitle = (TextView) ViewHolder.get(convertView, R.id.new_title);
        newTitle.setTypeface(BaseActivity.robotoMedium);

        ImageView offerLink = (ImageView) ViewHolder.get(convertView, R.id.offer_detail_link);
        offerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a RewardActivity the tap does nothing, not even logging.
                if (context instanceof RewardActivity) {
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException stops filling the object, and the event is still sent with
                    // the keys put so far.
                    try {
                        jsonObject.put("offerType", "onLine");
                        jsonObject.put("partnerName", getItem(position).getPartner_name());
                        jsonObject.put("offerId", getItem(position).getOffer_id());
                        jsonObject.put("favourite", getItem(position).getFavourite());
                        jsonObject.put("latitude", getItem(position).getLatitude());
                        jsonObject.put("longitude", getItem(position).getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.ONLINE_SCREEN, "objectClicked", "nativeButton",
                            "OfferDetails", "OfferDetails", jsonObject.toString(), "staticButton");
                    ((RewardActivity) context).setOffersBean(getItem(position));
                    ((RewardActivity) context).setScreen(screen, true, "SCREEN_ONLINE");

                }
            }
        });
        TextView offerType = (TextView) ViewHolder.get(convertView, R.id.offer_type);
        offerType.setTypeface(BaseActivity.robotoMedium);
        String messageText = "";
        // Two independent checks build the label: a start-date day difference of at least 0 and
        // under 30 adds the new label and a space, and the same range on the end date adds the
        // limited-time label; e.g. differences 5 and 12 give both, while 45 and -2 give none and
        // hide the view.
        if (!TextUtils.isEmpty(getItem(position).getOffer_startDate()) && DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) < 30 &&
                DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) >= 0) {
            messageText += context.getResources().getString(R.string.new_label) + " ";
        }
        if (!TextUtils.isEmpty(getItem(position).getOffer_endDate()) && DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) < 30 &&
                DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) >= 0) {
            messageText += context.getResources().getString(R.string.limited_time_label);
        }
        if (messageText.equals("")) {
            newTitle.setVisibility(View.GONE);
        } else {
            newTitle.setText(messageText);
            newTitle.setVisibility(View.VISIBLE);
        }
        final ImageView like = (ImageView) ViewHolder.get(convertView, R.id.like);
        // Only the string "1" counts as a favourite; any other value shows the unselected icon.
        if (getItem(position).getFavourite().equals("1")) {
            like.setImageResource(R.mipmap.fav_selected);
        } else {
            like.setImageResource(R.mipmap.fav_unselected);
        }
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "offer");
                    jsonObject.put("offerType", "online");
                    jsonObject.put("partnerName", getItem(position).getPartner_name());
                    jsonObject.put("offerId", getItem(position).getOffer_id());
                    // Both the logged and the requested status are the opposite of the current
                    // one: "1" becomes "0" and anything else becomes "1".
                    jsonObject.put("favourite", getItem(position).getFavourite().equals("1") ? "0" : "1");
                    jsonObject.put("latitude", getItem(position).getLatitude());
                    jsonObject.put("longitude", getItem(position).getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.ONLINE_SCREEN, "objectClicked", "nativeButton",
                        "favourite", "UpdateFavouriteStatus", jsonObject.toString(), "staticButton");
                ImageView imageViewLike = (ImageView) v;
                Map<String, String> map = new HashMap<>();


                // Membership number and tracking id are sent only when set, while the type and
                // favouriteId keys are always present.
                if (Globals.MemberShipNumber != null) {
                    map.put("membership_number", Globals.MemberShipNumber);
                }
                if (Globals.TrackingID != null) {
                    map.put("tracking_id", Globals.TrackingID);
                }
                map.put("type", "1");
                map.put("favouriteId", getItem(position).getOffer_id());
                map.put("status", getItem(position).getFavourite().equals("1") ? "0" : "1");
                // The icon is not changed here; the tapped view and position go to the fragment
                // along with the request map.
                fragment.sendActionMembershipFavourites(map, v, position);
            }
        });

        ImageView call = (ImageView) ViewHolder.get(convertView, R.id.call_now);

        // The call button is hidden when there is no phone number; its listener is still attached,
        // but a hidden view receives no taps.
        if (TextUtils.isEmpty(getItem(position).getPhone_number())) {
            call.setVisibility(View.GONE);
        } else {
            call.setVisibility(View.VISIBLE);
        }
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getItem(position).getPhone_number();
                Globals.dial(context, phone);
            }
        });

        ImageView shopNow = (ImageView) ViewHolder.get(convertView, R.id.shop_now);
        // Shop now is hidden only when both the partner website and the offer URL are empty, and
        // the detail link is made visible on every path.
        if (TextUtils.isEmpty(getItem(position).getPartner_website()) &&
                TextUtils.isEmpty(getItem(position).getOffer_url())) {
            shopNow.setVisibility(View.GONE);
            offerLink.setVisibility(View.VISIBLE);
        } else {
            // Partner class "3" gets the membership suffix appended to its URL, and every other
            // class opens the plain URL.
            if (getItem(position).getPartner_class().equals("3")) {
                shopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url;
                        // The partner website is preferred; the offer URL is used only when the
                        // website is empty.
                        if (TextUtils.isEmpty(getItem(position).getPartner_website())) {
                            url = getItem(position).getOffer_url();
                        } else {
                            url = getItem(position).getPartner_website();
                        }
                        // The text from the first "{" to the first "}" is replaced by the
                        // membership number; e.g. suffix "?m={id}&x=1" with number 123 gives
                        // "?m=123&x=1". A null suffix throws; a suffix without "{" is appended
                        // unchanged.
                        String um = getItem(position).getUrl_suffix();
                        // An empty suffix leaves the URL unchanged.
                        if (!um.isEmpty()) {
                            // Replace the {...} placeholder in the suffix with the membership number
                            int firstOccurance = um.indexOf("{");
                            int lastOccurance = um.indexOf("}");
                            String strSuffix = firstOccurance < 0 ? um : um.substring(0, firstOccurance) + Globals.MemberShipNumber + um.substring(lastOccurance + 1, um.length());

                            url += strSuffix;
                        }
                        // The assembled URL is handed to the activity before it switches to screen
                        // 10, the same target used for the other partner classes.
                        if (context instanceof RewardActivity) {
                            RewardActivity activity = (RewardActivity) context;
                            Log.d("Affliate url",url);

                            activity.setWebUrl(url);
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_ONLINE");
                        }
                    }
                });
                offerLink.setVisibility(View.VISIBLE);
            } else {
                shopNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof RewardActivity) {
                            RewardActivity activity = (RewardActivity) context;
                            if (TextUtils.isEmpty(getItem(position).getPartner_website())) {
                                activity.setWebUrl(  getItem(position).getOffer_url());
                            } else {
                                activity.setWebUrl(getItem(position).getPartner_website());
                            }

                            ((RewardActivity) context).setScreen(10, true, "SCREEN_ONLINE");
                        }
                    }
                });
                offerLink.setVisibility(View.VISIBLE);
            }
            // Category code "7" swaps the shop image for a book-now image, and the click handling
            // stays the same.
            if (getItem(position).getCategory_code().equals("7")) {
                shopNow.setImageResource(R.mipmap.btn_book_now);
            } else {
                shopNow.setImageResource(R.mipmap.btn_shop_now);
            }

            shopNow.setVisibility(View.VISIBLE);
        }


        // Text and image are filled for every row, whichever button branches ran above.
        offerTitle.setText(getItem(position).getPartner_name());
        offerDesc.setText(getItem(position).getOffer_short_description());
        ImageView offerImage = (ImageView) ViewHolder.get(convertView, R.id.offer_img);
        GlideUtil.loadImage(context, getItem(position).getPartner_image(), offerImage);
        return convertView;
    }
}
