/*
 * Shows the details of one favourite offer and lets the member remove it from favourites, call the
 * partner or open its shop link. loadUI builds and wires the views but keeps the root hidden, and
 * initData takes the selected offer from RewardActivity. While no response has arrived, each
 * onResume asks the presenter for "GetOfferDetails", and actionGetOfferDetails fills in the views
 * and reveals them. The heart icon logs a telemetry event and sends a "MembershipFavourites"
 * request whose status is the inverse of the offer's current flag. When that request succeeds, the
 * offer is removed from the shared FavouriteFragment list and the back stack is popped.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.FavouriteOfferListAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.OfferDetailsPresenter;
import com.renvazo.a.ama_reward.core.view.OfferDetailsView;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view: results come back through actionGetOfferDetails and
 * actionMembershipFavourites, and network failures come back through the netWork callbacks, keyed
 * by request type.
 */
public class FavouriteOfferDetailsFragment extends BaseFragment<OfferDetailsPresenter> implements View.OnClickListener, OfferDetailsView {

    TextView tv_time_message, tv_partner_name, tv_short_desc, tv_desc_value, tv_restrictions_value, tv_partner_desc,
            tv_partner_hd, tv_detail_hd, tv_restriction_hd, tv_shop_now_text, tv_shop_now;
    View dividerImg;
    ImageView img_shop_now, img_partner, img_call_now, like;
    /**
     * Link for the shop button, built in actionGetOfferDetails from the partner website or else
     * the offer URL, and for partner class 3 extended with a suffix.
     */
    String url;
    LinearLayout content;
    TextView zeroRecord;
    /**
     * Set once details arrive, so later onResume calls, such as on return from the shop screen, do
     * not fetch again.
     */
    boolean responseDetailsFlag;
    /**
     * Status value sent with the last favourite request, always the inverse of the offer's current
     * flag.
     */
    String favouriteOfferStatus;

    /**
     * Offer chosen in RewardActivity before this screen opens; its id builds both requests, and
     * its fields feed telemetry and the call button.
     */
    private SearchOffersBean.OffersBean offersBean;


    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_offer_details, container, false);

        content = (LinearLayout) rootView.findViewById(R.id.content_frame);
        tv_time_message = (TextView) rootView.findViewById(R.id.tv_time_message);


        tv_partner_name = (TextView) rootView.findViewById(R.id.tv_partner_name);
        tv_short_desc = (TextView) rootView.findViewById(R.id.tv_short_desc);
        img_shop_now = (ImageView) rootView.findViewById(R.id.img_shop_now);
        img_call_now = (ImageView) rootView.findViewById(R.id.call_now);

        tv_desc_value = (TextView) rootView.findViewById(R.id.tv_desc_value);
        tv_restrictions_value = (TextView) rootView.findViewById(R.id.tv_restrictions_value);
        tv_partner_desc = (TextView) rootView.findViewById(R.id.tv_partner_desc);
        tv_partner_hd = (TextView) rootView.findViewById(R.id.tv_about_partner);
        tv_detail_hd = (TextView) rootView.findViewById(R.id.tv_detail_hd);
        tv_restriction_hd = (TextView) rootView.findViewById(R.id.tv_restriction_hd);
        img_partner = (ImageView) rootView.findViewById(R.id.img_partner);
        tv_shop_now_text = (TextView) rootView.findViewById(R.id.shop_now_text);
        tv_shop_now_text.setTypeface(BaseActivity.robotoItalic);

        like = (ImageView) rootView.findViewById(R.id.like);
        // The heart starts as selected whatever the flag, while the status actually sent comes
        // from offersBean.
        like.setImageResource(R.mipmap.fav_selected);

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String favouriteStatus = "1";
                JSONObject telemetryProps = new JSONObject();
                try {
                    telemetryProps.put("type", "offer");
                    telemetryProps.put("partnerName", offersBean.getPartner_name());
                    telemetryProps.put("offerId", offersBean.getOffer_id());
                    // Logs the same toggled value that getRequestParams sends: a flag of "1" logs
                    // "0", and any other value logs "1".
                    telemetryProps.put("favourite", offersBean.getFavourite().equals("1") ? "0" : favouriteStatus);
                    telemetryProps.put("latitude", offersBean.getLatitude());
                    telemetryProps.put("longitude", offersBean.getLongitude());

                }catch (JSONException e){
                    e.printStackTrace();
                }

                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.OFFER_DETAIL_SCREEN,
                        "objectClicked", "nativeButton", "favourite",
                        "UpdateFavoriteStatus", telemetryProps.toString(),
                        "staticButton");

                // The type string also keys getRequestParams, netWorkTryAgain, netWorkCancel and
                // the presenter callbacks.
                mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");

            }
        });


        img_call_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactNumber = offersBean.getPhone_number();
                // Dials the number held on the activity's offer bean rather than the fetched
                // details; the button is shown only when the details carry a phone number.
                Globals.dial(getContext(), contactNumber);
            }
        });

        dividerImg = rootView.findViewById(R.id.divider_line);

        zeroRecord = (TextView) rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);


        // Stays hidden until actionGetOfferDetails or showEmptyResult makes the root visible.
        rootView.setVisibility(View.GONE);

    }


    @Override
    public void initData() {
        super.initData();

        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.OFFER_DETAIL_SCREEN);

        // getRequestParams reads offersBean, so it must be set before any request is built; the
        // cast requires RewardActivity as the host.
        offersBean = ((RewardActivity) getActivity()).getOffersBean();

    }


    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).showBackButton();
        // Fetches only until the first successful response; after a failure the next resume tries
        // again.
        if (!responseDetailsFlag)
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
    }

    @Override
    protected Map<String, String> getRequestParams(String url) {
        // A fresh map on each call keeps keys from one request type out of the other.
        params = new HashMap<>();

        if (url.equals("GetOfferDetails")) {
            params.put("id", offersBean.getOffer_id());
            params.put("version", "3");
            params.put("lang", Globals.Lang);
            // The membership and tracking ids are added only when set, so a missing id means a
            // missing key rather than a null value.
            if (Globals.MemberShipNumber != null) {
                params.put("membership_number", Globals.MemberShipNumber);
            }
            if (Globals.TrackingID != null) {
                params.put("tracking_id", Globals.TrackingID);
            }
        } else if (url.equals("MembershipFavourites")) {

            if (Globals.MemberShipNumber != null) {
                params.put("membership_number", Globals.MemberShipNumber);
            }
            if (Globals.TrackingID != null) {
                params.put("tracking_id", Globals.TrackingID);
            }
            params.put("type", "1");
            params.put("favouriteId", offersBean.getOffer_id());
            // Toggles the flag: a favourite of "1" sends status "0", and any other value, such as
            // "0", sends "1".
            favouriteOfferStatus = offersBean.getFavourite().equals("1") ? "0" : "1";
            params.put("status", favouriteOfferStatus);
        }
        return params;
    }

    @Override
    protected OfferDetailsPresenter getChildPresenter() {
        return new OfferDetailsPresenter(this, getActivity(), this);
    }


    @Override
    public void actionGetOfferDetails(OfferDetailsBean data) {
        // Marks the details as loaded before any view work, so onResume stops requesting them.
        responseDetailsFlag = true;
        rootView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        zeroRecord.setVisibility(View.GONE);

        String nwtxt = "";
        // Adds the new label when the day difference for the start date is 0 to 29; a difference
        // of 10 gives the label plus a space, and 30 or below 0 adds nothing.
        if (!TextUtils.isEmpty(data.getOffer_startDate()) && DateUtils.getTimeDiffByDays(data.getOffer_startDate()) < 30
                && DateUtils.getTimeDiffByDays(data.getOffer_startDate()) >= 0) {
            nwtxt = getResources().getString(R.string.new_label) + " ";
        }
        // Appends the limited-time label under the same 0 to 29 day rule for the end date, so both
        // labels can appear together.
        if (!TextUtils.isEmpty(data.getOffer_endDate()) && DateUtils.getTimeDiffByDays(data.getOffer_endDate()) < 30
                && DateUtils.getTimeDiffByDays(data.getOffer_endDate()) >= 0) {
            nwtxt += getResources().getString(R.string.limited_time_label);
        }
        // With neither a website nor an offer URL, the whole shop row is hidden and no click
        // listener is attached.
        if (TextUtils.isEmpty(data.getPartner_website()) && TextUtils.isEmpty(data.getOffer_url())) {
            tv_shop_now_text.setVisibility(View.GONE);
            dividerImg.setVisibility(View.GONE);
            img_shop_now.setVisibility(View.GONE);

        } else {
            dividerImg.setVisibility(View.VISIBLE);
            img_shop_now.setVisibility(View.VISIBLE);
            img_shop_now.setOnClickListener(this);
            // Category code "7" gets the book-now image, and every other code gets shop-now.
            if (data.getCategory_code().equals("7"))
                img_shop_now.setImageResource(R.mipmap.btn_book_now);
            else
                img_shop_now.setImageResource(R.mipmap.btn_shop_now);

            // The partner website wins over the offer URL whenever both are present.
            if (TextUtils.isEmpty(data.getPartner_website()))
                url = data.getOffer_url();
            else
                url = data.getPartner_website();

            // For partner class 3 only, the suffix is appended after its first "{...}" is swapped
            // for the membership number. Example: url "x.com" plus suffix "?m={id}&a=1" gives
            // "x.com?m=12345&a=1". A suffix without "{" is appended unchanged.
            if (data.getPartner_class() == 3) {
                tv_shop_now_text.setVisibility(View.VISIBLE);
                // replace the "{...}" placeholder in the suffix with the membership number
                String temp = data.getUrl_suffix();
                int indexAt = temp.indexOf("{");
                int indexCl = temp.indexOf("}");
                url += indexAt < 0 ? temp : temp.substring(0, indexAt) + Globals.MemberShipNumber + temp.substring(indexCl + 1, temp.length());
            } else
                tv_shop_now_text.setVisibility(View.GONE);
        }
        // The call button follows the fetched phone number: an empty one hides the button.
        if (TextUtils.isEmpty(data.getPhone_number())) {

            img_call_now.setVisibility(View.GONE);
        } else {
            img_call_now.setVisibility(View.VISIBLE);
        }
        tv_time_message.setText(nwtxt);
        tv_time_message.setTypeface(BaseActivity.robotoBold);

        tv_partner_name.setText(data.getPartner_name());
        tv_partner_name.setTypeface(BaseActivity.robotoBold);

        tv_short_desc.setText(data.getOffer_short_description());
        // Each text is set first and then replaced by "N/A" when empty; a null value would fail at
        // equals.
        if (data.getOffer_short_description().equals(""))
            tv_short_desc.setText("N/A");
        tv_short_desc.setTypeface(BaseActivity.robotoRegular);
        tv_desc_value.setText(data.getOffer_description());
        if (data.getOffer_description().equals(""))
            tv_desc_value.setText("N/A");
        tv_desc_value.setTypeface(BaseActivity.robotoRegular);
        tv_restrictions_value.setText(data.getRestriction());
        if (data.getRestriction().equals(""))
            tv_restrictions_value.setText("N/A");
        tv_restrictions_value.setTypeface(BaseActivity.robotoRegular);
        tv_partner_desc.setText(data.getPartner_description());
        if (data.getPartner_description().equals(""))
            tv_partner_desc.setText("N/A");
        tv_partner_desc.setTypeface(BaseActivity.robotoRegular);

        // The heading is the label_about string, a space, and the partner name.
        tv_partner_hd.setText(getResources().getString(R.string.label_about) + " " + data.getPartner_name());
        tv_partner_hd.setTypeface(BaseActivity.robotoBold);

        tv_detail_hd.setTypeface(BaseActivity.robotoBold);
        tv_restriction_hd.setTypeface(BaseActivity.robotoBold);

        GlideUtil.loadImage(getActivity(), data.getPartner_image(), img_partner);

    }

    @Override
    public void actionMembershipFavourites(BaseBean res) {
        // Only a status of 0 counts as success; any other status leaves the screen and list
        // unchanged.
        if (res.getStatus() == 0) {
            // Removes the row at the static FavouriteOfferListAdapter.favouriteOfferPosition,
            // which must still point at this offer's row in the shared list.
            FavouriteFragment.favouriteOfferListAdapter.remove(FavouriteOfferListAdapter.favouriteOfferPosition);
            FavouriteFragment.favouriteOfferListAdapter.notifyDataSetChanged();
            // Returns to the favourites list, which now lacks the removed offer.
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // img_shop_now is registered with this listener only when a link exists, so url is set by
        // then.
        if (v == img_shop_now) {
            RewardActivity rewardActivity = (RewardActivity) getActivity();
            rewardActivity.setWebUrl(url);
            // The URL is stored on the activity before setScreen is called with screen id 10 and
            // this screen's name.
            rewardActivity.setScreen(10, true, "SCREEN_FAVOURITE_OFFER_DETAIL");
        }
    }

    @Override
    public void showNetError(String message, String refreshUrl, BasePresenter.RequestMode mode, String type) {
        super.showNetError(message, refreshUrl, mode, type);
    }

    @Override
    public void netWorkTryAgain(String type) {
        super.netWorkTryAgain(type);
        // A retry rebuilds the parameters, so a favourite retry recomputes the status from the
        // offer's current flag.
        if (type.equals("GetOfferDetails")) {
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");

        } else if (type.equals("MembershipFavourites")) {
            mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");

        }
    }

    @Override
    public void netWorkCancel(String type) {
        super.netWorkCancel(type);
        // A cancelled favourite request leaves the details on screen, while any other cancel swaps
        // them for the empty state.
        if (!type.equals("MembershipFavourites"))
            showEmptyResult();
    }

    /**
     * Makes the root visible but shows only the no-record text, hiding the content frame.
     */
    public void showEmptyResult() {
        rootView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        zeroRecord.setVisibility(View.VISIBLE);
    }
}
