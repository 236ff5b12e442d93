/*
 * Draws offer rows for global search results and routes taps on them to RewardActivity screens.
 * For each row, getView decides from the offer_type string whether the offer is online or
 * in-store. It also shows or hides the call, shop and location buttons from the offer's fields,
 * and adds new or limited-time labels from its dates. Each button tap logs a JSON event through
 * RewardsLogDelegateManager, copies the search fragment's coordinates (or the global postal ones)
 * and its search text into the activity, then calls setScreen. Favourite taps are passed to the
 * fragment. updateFavOffer and getFavStatus write and read the favourite flag by offer id across
 * the loaded items.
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
import com.renvazo.a.ama_reward.core.fragments.GlobalSearchFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.ui.ViewHolder;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchListAdapter extends CommonAdapter<SearchOffersBean.OffersBean> {

    GlobalSearchFragment fragment;
    /**
     * Shared by all rows and overwritten by each getView call, so it holds the type of the row
     * drawn last. Only the detail link recomputes the type when tapped. The other click handlers
     * read whatever this field holds at that moment.
     */
    public String offerType;
    private int screen;
    String screenId;

    public GlobalSearchListAdapter(Context context, int screen, GlobalSearchFragment fragment) {
        super(context);
        this.screen = screen;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null)
            rowView = mInflater.inflate(R.layout.instore_testing, null);
        TextView title = (TextView) ViewHolder.get(rowView, R.id.offer_title);
        title.setTypeface(BaseActivity.robotoMedium);

        TextView desc = (TextView) ViewHolder.get(rowView, R.id.offer_desc);
        desc.setTypeface(BaseActivity.robotoRegular);

        TextView newTimeText = (TextView) ViewHolder.get(rowView, R.id.new_title);
        newTimeText.setTypeface(BaseActivity.robotoMedium);

        ImageView detailLink = (ImageView) ViewHolder.get(rowView, R.id.offer_detail_link);
        List<String> items = new ArrayList<String>();
        // The type string is split only on the exact separator " , ". For example, "2 , 3" gives
        // ["2","3"] and counts as online, as do "2" and "3" alone. "1" or "2 , 1" is in-store,
        // because a list needs both 2 and 3. "2,3" without spaces stays one element and is
        // in-store.
        items = new ArrayList<String>(Arrays.asList(getItem(position).getOffer_type().split(" , ")));
        if (getItem(position).getOffer_type().equals("2") || getItem(position).getOffer_type().equals("3") || (items.contains("2") && items.contains("3")))
            this.offerType = "online";
        else
            this.offerType = "instore";
        detailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> items = new ArrayList<String>();
                // Recomputed on tap because the shared field may by now hold another row's type.
                items = new ArrayList<String>(Arrays.asList(getItem(position).getOffer_type().split(" , ")));

                if (getItem(position).getOffer_type().equals("2") || getItem(position).getOffer_type().equals("3") || (items.contains("2") && items.contains("3")))
                    offerType = "online";
                else
                    offerType = "instore";
                if (context instanceof RewardActivity) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("offerType", offerType);
                        param.put("partnerName", getItem(position).getPartner_name());
                        param.put("offerId", getItem(position).getOffer_id());
                        param.put("favourite", getItem(position).getFavourite());
                        param.put("latitude",getItem(position).getLatitude());
                        param.put("longitude",getItem(position).getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton", "OfferDetails", "OfferDetails", param.toString(), "staticButton");
                    // Coordinate choice: the fragment's lat/lon if both are non-zero, else the
                    // postal lat/lon if both are non-zero. Otherwise the activity's detail
                    // coordinates are left as they were.
                    if (fragment.lat != 0d && fragment.lon != 0d) {
                        ((RewardActivity) context).setOfferDetailLat(fragment.lat);
                        ((RewardActivity) context).setOfferDetailLon(fragment.lon);
                    } else if (Globals.postalLat != 0d && Globals.postalLon != 0d) {
                        ((RewardActivity) context).setOfferDetailLat(Globals.postalLat);
                        ((RewardActivity) context).setOfferDetailLon(Globals.postalLon);
                    }

                    ((RewardActivity) context).setOfferDetailSearchText(fragment.autoSearch.getText().toString());
                    ((RewardActivity) context).setOffersBean(getItem(position));
                    // Each entry button sets a different value: 0 here, 1 for locations near me, 2
                    // for view all locations.
                    OfferDetailsWithMapFragment.selectedButton = 0;
                    // Online offers go to screen 8. In-store offers go to screen 11 when GPS is on
                    // or any coordinate pair is known, and fall back to screen 8 otherwise.
                    if (offerType.equals("online")) {
                        ((RewardActivity) context).setScreen(8, true, "SCREEN_GLOBAL_SEARCH");
                    } else {

                        if (GPSTools.getInstance(context).isGPSEnabled(context) || (fragment.lat != 0d && fragment.lon != 0d) || (Globals.postalLat != 0d && Globals.postalLon != 0d)) {
                            ((RewardActivity) context).setScreen(11, true, "SCREEN_GLOBAL_SEARCH");
                        } else {
                            ((RewardActivity) context).setScreen(8, true, "SCREEN_GLOBAL_SEARCH");
                        }

                    }

                }
            }
        });

        ImageView callNumber = (ImageView) ViewHolder.get(rowView, R.id.call_now);
        // The call button is hidden when the offer has no phone number. Tapping it passes the
        // number to Globals.dial.
        if (TextUtils.isEmpty(getItem(position).getPhone_number())) {
            callNumber.setVisibility(View.GONE);
        } else {
            callNumber.setVisibility(View.VISIBLE);
        }
        callNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number = getItem(position).getPhone_number();
                Globals.dial(context, number);

            }
        });
        ImageView shopNow = (ImageView) ViewHolder.get(rowView, R.id.shop_now);
        // The shop button is hidden only when both the partner website and the offer URL are
        // empty. The detail link is made visible in every branch.
        if (TextUtils.isEmpty(getItem(position).getPartner_website()) && TextUtils.isEmpty(getItem(position).getOffer_url())) {
            shopNow.setVisibility(View.GONE);
            detailLink.setVisibility(View.VISIBLE);
        } else {
            // Partner class "3" gets the URL with the member-number suffix. Any other class opens
            // the bare URL. In both cases the partner website is preferred and the offer URL is
            // used only when the website is empty.
            if (getItem(position).getPartner_class().equals("3")) {
                shopNow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = "";
                        if (TextUtils.isEmpty(getItem(position).getPartner_website())) {
                            url = getItem(position).getOffer_url();
                        } else {
                            url = getItem(position).getPartner_website();
                        }
                        String suffix = getItem(position).getUrl_suffix();
                        // getUrl_suffix must not be null, since isEmpty is called on it directly.
                        if (!suffix.isEmpty()) {
                            // Replace the {...} placeholder in the suffix with the membership number
                            int firstBrack = suffix.indexOf("{");
                            // If "}" is missing, lastBrack is -1 and substring(0) re-appends the
                            // whole suffix after the member number. A null member number is
                            // inserted as the text "null".
                            int lastBrack = suffix.indexOf("}");
                            String mnumber = Globals.MemberShipNumber;
                            // Example: url "u", suffix "?m={x}&s=1", member "123" gives
                            // "u?m=123&s=1". A suffix without "{" is appended unchanged.
                            url = url + (firstBrack < 0 ? suffix : suffix.substring(0, firstBrack) + mnumber + suffix.substring(lastBrack + 1, suffix.length()));
                        }
                        if (context instanceof RewardActivity) {
                            RewardActivity aActivity = (RewardActivity) context;
                            Log.d("Affliate url", url);
                            aActivity.setWebUrl(url);
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_GLOBAL_SEARCH");

                        }

                    }
                });
                detailLink.setVisibility(View.VISIBLE);
            } else {
                detailLink.setVisibility(View.VISIBLE);
                shopNow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (context instanceof RewardActivity) {
                            RewardActivity aActivity = (RewardActivity) context;
                            if (TextUtils.isEmpty(getItem(position).getPartner_website()))
                                aActivity.setWebUrl(getItem(position).getOffer_url());
                            else
                                aActivity.setWebUrl(getItem(position).getPartner_website());
                            ((RewardActivity) context).setScreen(10, true, "SCREEN_GLOBAL_SEARCH");

                        }

                    }
                });

            }
            // Category "7" gets the book-now image and every other category gets shop-now. The two
            // conditions exclude each other.
            if (getItem(position).getCategory_code().equals("7"))
                shopNow.setImageResource(R.mipmap.btn_book_now);
            if (!getItem(position).getCategory_code().equals("7"))
                shopNow.setImageResource(R.mipmap.btn_shop_now);
            shopNow.setVisibility(View.VISIBLE);


        }

        ImageView locationAvailability = (ImageView) ViewHolder.get(rowView, R.id.locations_near_me);
        ImageView viewAllLocations = (ImageView) ViewHolder.get(rowView, R.id.view_all_locations);
        // Uses the type computed for this row at the top of getView. Online offers have no
        // location buttons.
        if (offerType.equals("online")) {
            locationAvailability.setVisibility(View.GONE);
            viewAllLocations.setVisibility(View.GONE);
        } else {
            locationAvailability.setVisibility(View.VISIBLE);
            viewAllLocations.setVisibility(View.VISIBLE);
        }

        // Same flow as the detail link, but it sets selectedButton to 1 and always opens screen
        // 11, whatever the offer type.
        locationAvailability.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context instanceof RewardActivity) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("offerType", offerType);
                        param.put("partnerName", getItem(position).getPartner_name());
                        param.put("offerId", getItem(position).getOffer_id());
                        param.put("favourite", getItem(position).getFavourite());
                        param.put("latitude",getItem(position).getLatitude());
                        param.put("longitude",getItem(position).getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton", "LocationsNearMe", "LocationsNearMe", param.toString(), "staticButton");
                    if (fragment.lat != 0d && fragment.lon != 0d) {
                        ((RewardActivity) context).setOfferDetailLat(fragment.lat);
                        ((RewardActivity) context).setOfferDetailLon(fragment.lon);
                    } else if (Globals.postalLat != 0d && Globals.postalLon != 0d) {
                        ((RewardActivity) context).setOfferDetailLat(Globals.postalLat);
                        ((RewardActivity) context).setOfferDetailLon(Globals.postalLon);
                    }

                    ((RewardActivity) context).setOfferDetailSearchText(fragment.autoSearch.getText().toString());
                    OfferDetailsWithMapFragment.selectedButton = 1;
                    ((RewardActivity) context).setOffersBean(getItem(position));

                    ((RewardActivity) context).setScreen(11, true, "SCREEN_GLOBAL_SEARCH");

                }
            }
        });
        viewAllLocations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context instanceof RewardActivity) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("offerType", offerType);
                        param.put("partnerName", getItem(position).getPartner_name());
                        param.put("offerId", getItem(position).getOffer_id());
                        param.put("favourite", getItem(position).getFavourite());
                        param.put("latitude",getItem(position).getLatitude());
                        param.put("longitude",getItem(position).getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton", "ViewAllLocations", "ViewAllLocations", param.toString(), "staticButton");
                    if (fragment.lat != 0d && fragment.lon != 0d) {
                        ((RewardActivity) context).setOfferDetailLat(fragment.lat);
                        ((RewardActivity) context).setOfferDetailLon(fragment.lon);
                    } else if (Globals.postalLat != 0d && Globals.postalLon != 0d) {
                        ((RewardActivity) context).setOfferDetailLat(Globals.postalLat);
                        ((RewardActivity) context).setOfferDetailLon(Globals.postalLon);
                    }

                    ((RewardActivity) context).setOfferDetailSearchText(fragment.autoSearch.getText().toString());
                    OfferDetailsWithMapFragment.selectedButton = 2;
                    ((RewardActivity) context).setOffersBean(getItem(position));
                    ((RewardActivity) context).setScreen(11, true, "SCREEN_GLOBAL_SEARCH");

                }
            }
        });

        String newTitle = "";
        // A row is labelled new when the day difference for its start date is 0 to 29. The
        // limited-time text is appended when the end date's difference is in the same range. Both
        // can apply, giving the new label, a space, then the limited-time label.
        if (!TextUtils.isEmpty(getItem(position).getOffer_startDate()) && DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) < 30 && DateUtils.getTimeDiffByDays(getItem(position).getOffer_startDate()) >= 0) {
            newTitle = context.getResources().getString(R.string.new_label) + " ";
        }

        if (!TextUtils.isEmpty(getItem(position).getOffer_endDate()) && DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) < 30 && DateUtils.getTimeDiffByDays(getItem(position).getOffer_endDate()) >= 0) {
            newTitle = newTitle + context.getResources().getString(R.string.limited_time_label);
        }
        // With neither label, the text view is hidden so recycled rows don't show an earlier row's
        // label.
        if (newTitle.equals("")) {
            newTimeText.setVisibility(View.GONE);
        } else {
            newTimeText.setText(newTitle);
            newTimeText.setVisibility(View.VISIBLE);
        }
        // This local TextView shadows the offerType field. That is why the favourite handler below
        // reaches the field through GlobalSearchListAdapter.this.
        TextView offerType = (TextView) ViewHolder.get(rowView, R.id.offer_type);
        offerType.setTypeface(BaseActivity.robotoMedium);
        ImageView fav = (ImageView) ViewHolder.get(rowView, R.id.like);
        // Only "1" counts as a favourite. Any other value shows the unselected icon. getFavourite
        // must not be null here.
        if (getItem(position).getFavourite().equals("1"))
            fav.setImageResource(R.mipmap.fav_selected);
        else
            fav.setImageResource(R.mipmap.fav_unselected);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject param = new JSONObject();
                try {
                    param.put("type", "offer");
                    param.put("offerType", GlobalSearchListAdapter.this.offerType);
                    param.put("partnerName", getItem(position).getPartner_name());
                    param.put("offerId", getItem(position).getOffer_id());
                    // The logged status is the flipped one: "1" becomes "0", and anything else
                    // becomes "1".
                    param.put("favourite", (getItem(position).getFavourite().equals("1") ? "0" : "1"));
                    param.put("latitude",getItem(position).getLatitude());
                    param.put("longitude",getItem(position).getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RewardsLogDelegateManager.getInstance().sendExtendedLog(screenId, "objectClicked", "nativeButton", "favourite", "UpdateFavoriteStatus", param.toString(), "staticButton");
                ImageView fav = (ImageView) v;
                Map<String, String> params = new HashMap<String, String>();
                // Membership number and tracking id are sent only when set. Null values are left
                // out of the map rather than sent empty.
                if (Globals.MemberShipNumber != null)
                    params.put("membership_number", Globals.MemberShipNumber);
                if (Globals.TrackingID != null)
                    params.put("tracking_id", Globals.TrackingID);
                params.put("type", "1");
                params.put("favouriteId", getItem(position).getOffer_id());
                // Sends the requested new status. The icon is not changed here; the fragment
                // receives the tapped view and position to act on the result.
                params.put("status", getItem(position).getFavourite().equals("1") ? "0" : "1");
                fragment.sendActionMembershipFavourites(params, v, position);

            }
        });
        title.setText(getItem(position).getPartner_name());
        desc.setText(getItem(position).getOffer_short_description());
        ImageView iconImg = (ImageView) ViewHolder.get(rowView, R.id.offer_img);

        GlideUtil.loadImage(context, getItem(position).getPartner_image(), iconImg);
        // Runs after the online check, so it overrides it. With GPS off and no fragment or postal
        // coordinates, the location buttons are hidden even for in-store offers.
        if (!GPSTools.getInstance(context).isGPSEnabled(context) && fragment.lat == 0d && fragment.lon == 0d && Globals.postalLat == 0d && Globals.postalLon == 0d) {
            viewAllLocations.setVisibility(View.GONE);
            locationAvailability.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Sets the flag on every item with this offer id, not just the first. Rows are not redrawn
     * here, so visible icons change only when getView runs again.
     */
    public void updateFavOffer(String offer_id, String status) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getOffer_id().equals(offer_id)) {
                getItem(i).setFavourite(status);
            }
        }
    }

    /**
     * Returns the flag of the first matching item, or "" when no loaded item has this id.
     */
    public String getFavStatus(String offer_id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getOffer_id().equals(offer_id)) {
                return getItem(i).getFavourite();
            }
        }
        return "";
    }
}
