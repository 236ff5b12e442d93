/*
 * Shows the details of one offer picked earlier in RewardActivity. initData takes the offer bean
 * from the activity, and onResume asks the presenter for GetOfferDetails until a response has
 * arrived; actionGetOfferDetails then fills the views and reveals the root view that loadUI hid.
 * The like button logs the click and sends MembershipFavourites with the flipped favourite flag.
 * getRequestParams builds the parameters for both request names and stores the requested flag in
 * favouriteOfferStatus, which actionMembershipFavourites applies to the icon, the bean and
 * FavouriteModel once the server answers with status 0. Shop-now hands the computed url to the
 * activity, and a cancelled details request shows the no-record view.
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

import com.renvazo.a.ama_reward.Interface.FavouriteModel;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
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

public class OfferDetailsFragment extends BaseFragment<OfferDetailsPresenter> implements View.OnClickListener, OfferDetailsView {

    ImageView img_partner, img_shop_now, img_call_now, like;
    private SearchOffersBean.OffersBean offersBean;
    LinearLayout content;
    /**
     * Holds the "1" or "0" put into the last MembershipFavourites request;
     * actionMembershipFavourites reads it back, so it must come from the getRequestParams call for
     * that same request.
     */
    String favouriteOfferStatus;
    TextView tv_time_message, tv_partner_name, tv_short_desc, tv_desc_value, tv_restrictions_value,
            tv_partner_desc, tv_partner_hd, zeroRecord, tv_detail_hd, tv_restriction_hd,tv_shop_now,tv_shop_now_text;
    /**
     * Shop-now target built in actionGetOfferDetails; it stays "" when the offer has neither a
     * partner website nor an offer url, and the shop button is hidden in that case.
     */
    String url = "";
    /**
     * Set once details arrive, so later onResume calls, such as returning from the web screen, do
     * not fetch the details again.
     */
    boolean responseDetailsFlag;
    View dividerImg;
    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offer_details, container, false);
        content = rootView.findViewById(R.id.content_frame);
        tv_time_message = rootView.findViewById(R.id.tv_time_message);
        tv_partner_name = rootView.findViewById(R.id.tv_partner_name);
        tv_short_desc = rootView.findViewById(R.id.tv_short_desc);
        img_shop_now = rootView.findViewById(R.id.img_shop_now);
        img_call_now = rootView.findViewById(R.id.call_now);
        tv_desc_value = rootView.findViewById(R.id.tv_desc_value);
        tv_restrictions_value = rootView.findViewById(R.id.tv_restrictions_value);
        tv_partner_desc = rootView.findViewById(R.id.tv_partner_desc);
        tv_partner_hd = rootView.findViewById(R.id.tv_about_partner);
        tv_detail_hd = rootView.findViewById(R.id.tv_detail_hd);
        tv_restriction_hd = rootView.findViewById(R.id.tv_restriction_hd);
        img_partner = rootView.findViewById(R.id.img_partner);
        tv_shop_now_text = rootView.findViewById(R.id.shop_now_text);
        // The typefaces are static fields on BaseActivity, so they must be loaded before this
        // fragment inflates.
        tv_shop_now_text.setTypeface(BaseActivity.robotoItalic);
        zeroRecord = rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);
        like = rootView.findViewById(R.id.like);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                try {

                    object.put("type","offer");
                    object.put("partnerName",offersBean.getPartner_name());
                    object.put("offerId",offersBean.getOffer_id());
                    // Logs the value being requested, not the current one: a favourite of "1" is
                    // logged as "0", and any other value as "1", the same flip that
                    // getRequestParams makes.
                    object.put("favourite",(offersBean.getFavourite().equals("1")?"0":"1"));
                    object.put("latitude",offersBean.getLatitude());
                    object.put("longitude",offersBean.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.OFFER_DETAIL_SCREEN,
                        "objectClicked",
                        "nativeButton",
                        "favorite",
                        "UpdateFavoriteStatus",
                        object.toString(),
                        "staticButton"
                );
                // The bean is not changed here; getRequestParams computes the new status from it,
                // and the bean is updated only after a successful response.
                mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");
            }
        });
        img_call_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the offer bean passed by the activity, while whether
                // this button is visible depends on the phone number in the details response.
                String number = offersBean.getPhone_number();
                Globals.dial(getContext(), number);
            }
        });
        dividerImg = rootView.findViewById(R.id.divider_line);
        // Hidden until either actionGetOfferDetails or showEmptyResult makes it visible.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.OFFER_DETAIL_SCREEN);
        // getRequestParams and every click listener read offersBean, so the activity must already
        // hold the chosen offer.
        offersBean = ((RewardActivity) getActivity()).getOffersBean();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).showBackButton();
        if (!responseDetailsFlag) {
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        }
    }

    @Override
    protected Map<String, String> getRequestParams(String str) {
        // Each call replaces this.params with a fresh map, so no key carries over from the other
        // request type.
        this.params = new HashMap<>();
        if (str.equals("GetOfferDetails")) {
            this.params.put("id", offersBean.getOffer_id());
            this.params.put("version", "3");
            this.params.put("lang", Globals.Lang);
            if (Globals.MemberShipNumber != null) {
                this.params.put("membership_number", Globals.MemberShipNumber);
            }   if (Globals.TrackingID != null) {
                this.params.put("tracking_id", Globals.TrackingID);
            }

        } else if (str.equals("MembershipFavourites")) {
            if (Globals.MemberShipNumber != null) {
                this.params.put("membership_number", Globals.MemberShipNumber);
            }
            if (Globals.TrackingID != null) {
                this.params.put("tracking_id", Globals.TrackingID);
            }

            this.params.put("type", "1");
            this.params.put("favouriteId", offersBean.getOffer_id());
            // Records the flipped flag for actionMembershipFavourites, for example "0" becomes
            // "1"; a retry recomputes the same value because the bean is unchanged until success.
            favouriteOfferStatus = offersBean.getFavourite().equals("1") ? "0" : "1";
            this.params.put("status", favouriteOfferStatus);

        }
        return this.params;
    }


    @Override
    protected OfferDetailsPresenter getChildPresenter() {
        return new OfferDetailsPresenter(this, getActivity(), this);
    }

    @Override
    public void actionGetOfferDetails(OfferDetailsBean jsonObject) {
        // The flag is set before any view work, so a failure later in this method still prevents a
        // refetch on resume.
        responseDetailsFlag = true;
        rootView.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        zeroRecord.setVisibility(View.GONE);
        String text = "";
        // "New" is shown when getTimeDiffByDays for the start date lies in 0..29. For example, 12
        // gives "New ", while 30 or a negative value gives nothing; the end-date check below can
        // add the limited-time label to it.
        if (!TextUtils.isEmpty(jsonObject.getOffer_startDate()) && DateUtils.getTimeDiffByDays(jsonObject.getOffer_startDate()) < 30 && DateUtils.getTimeDiffByDays(jsonObject.getOffer_startDate()) >= 0)
            text = getResources().getString(R.string.new_label) + " ";
        if (!TextUtils.isEmpty(jsonObject.getOffer_endDate()) && DateUtils.getTimeDiffByDays(jsonObject.getOffer_endDate()) < 30 && DateUtils.getTimeDiffByDays(jsonObject.getOffer_endDate()) >= 0)
            text += getResources().getString(R.string.limited_time_label);
        if (TextUtils.isEmpty(jsonObject.getPartner_website()) && TextUtils.isEmpty(jsonObject.getOffer_url())){
            tv_shop_now_text.setVisibility(View.GONE);
            img_shop_now.setVisibility(View.GONE);
            dividerImg.setVisibility(View.GONE);
        }
        else {
            img_shop_now.setVisibility(View.VISIBLE);
            img_shop_now.setOnClickListener(this);
            dividerImg.setVisibility(View.VISIBLE);
            // Category code "7" swaps in the book-now image; every other category uses shop-now.
            if (jsonObject.getCategory_code().equals("7")) {
                img_shop_now.setImageResource(R.mipmap.btn_book_now);
            } else {
                img_shop_now.setImageResource(R.mipmap.btn_shop_now);
            }
            // The partner website takes precedence, and the offer url is used only when the
            // website is empty.
            if (TextUtils.isEmpty(jsonObject.getPartner_website())) {
                url = jsonObject.getOffer_url();
            } else {
                url = jsonObject.getPartner_website();
            }
            // Only partner class 3 shows the shop-now caption and gets the url suffix appended.
            if (jsonObject.getPartner_class() == 3) {
                tv_shop_now_text.setVisibility(View.VISIBLE);
                String url_suffix = jsonObject.getUrl_suffix();
                if (!url_suffix.isEmpty()) {

                    // the {...} placeholder in the suffix is replaced by the membership number; a
                    // suffix without "{" is appended unchanged
                    int firstIndex = url_suffix.indexOf("{");
                    int lastIndex = url_suffix.indexOf("}");
                    // Example: url "U" and suffix "?m={n}&s=2" give "U?m=" + membership number +
                    // "&s=2"; the text between the first "{" and the first "}" is dropped.
                    url = url + (firstIndex < 0 ? url_suffix : url_suffix.substring(0, firstIndex) + Globals.MemberShipNumber + url_suffix.substring(lastIndex + 1, url_suffix.length()));
                }
            } else tv_shop_now_text.setVisibility(View.GONE);

        }
        // Shows or hides the call button based on whether this details response has a phone
        // number.
        if (TextUtils.isEmpty(jsonObject.getPhone_number())) {
            img_call_now.setVisibility(View.GONE);
        } else {
            img_call_now.setVisibility(View.VISIBLE);
        }
        tv_time_message.setText(text);
        tv_time_message.setTypeface(BaseActivity.robotoBold);
        tv_partner_name.setText(jsonObject.getPartner_name());
        tv_partner_name.setTypeface(BaseActivity.robotoMedium);
        tv_short_desc.setText(jsonObject.getOffer_short_description());
        // An empty field falls back to the literal "N/A"; the same pattern follows for the
        // description, restrictions and partner description.
        if (TextUtils.isEmpty(jsonObject.getOffer_short_description())){
            tv_short_desc.setText("N/A");
        }
        tv_short_desc.setTypeface(BaseActivity.robotoRegular);
        tv_desc_value.setText(jsonObject.getOffer_description());
        if (TextUtils.isEmpty(jsonObject.getOffer_description())){
            tv_desc_value.setText("N/A");
        }
        tv_desc_value.setTypeface(BaseActivity.robotoRegular);
        tv_restrictions_value.setText(jsonObject.getRestriction());
        if (TextUtils.isEmpty(jsonObject.getRestriction())){
            tv_restrictions_value.setText("N/A");
        }
        tv_restrictions_value.setTypeface(BaseActivity.robotoRegular);
        tv_partner_desc.setText(jsonObject.getPartner_description());
        if (TextUtils.isEmpty(jsonObject.getPartner_description())){
            tv_partner_desc.setText("N/A");
        }
        tv_partner_desc.setTypeface(BaseActivity.robotoRegular);
        // With an empty partner name, the header keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(jsonObject.getPartner_name()))
        tv_partner_hd.setText(getResources().getString(R.string.label_about) + " " + jsonObject.getPartner_name());
        tv_partner_hd.setTypeface(BaseActivity.robotoMedium);
        tv_detail_hd.setTypeface(BaseActivity.robotoMedium);
        tv_restriction_hd.setTypeface(BaseActivity.robotoMedium);
        // Only "0" shows the unselected icon; any other value counts as a favourite.
        if (jsonObject.getFavourite().equals("0"))
            like.setImageResource(R.mipmap.fav_unselected);
        else
            like.setImageResource(R.mipmap.fav_selected);
        GlideUtil.loadImage(getActivity(), jsonObject.getPartner_image(), img_partner);
    }

    @Override
    public void actionMembershipFavourites(BaseBean baseBean) {
        // Status 0 means success; on any other status the icon, the bean and FavouriteModel keep
        // their previous state.
        if(baseBean.getStatus()==0){
            like.setImageResource(favouriteOfferStatus.equals("1")?R.mipmap.fav_selected:R.mipmap.fav_unselected);
            offersBean.setFavourite(favouriteOfferStatus);
            // Publishes the updated bean so other screens reading FavouriteModel see the new flag.
            FavouriteModel.getInstance().setFavourite(offersBean);
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        // Only shop-now goes through this listener; like and call have their own anonymous
        // listeners.
        if (v == img_shop_now) {
            RewardActivity rewardActivity = (RewardActivity) getActivity();
            rewardActivity.setWebUrl(url);
            // Switches to screen 10, passing this screen's tag, after the url is stored for
            // OfferWebFragment to read.
            rewardActivity.setScreen(10, true, "SCREEN_OFFER_DETAILS");
        }
    }

    @Override
    public void showNetError(String desc, String details, BasePresenter.RequestMode requestType, String request) {
        super.showNetError(desc, details, requestType, request);
    }

    @Override
    public void netWorkTryAgain(String request) {
        super.netWorkTryAgain(request);
        // Retries rebuild the parameters from the current bean rather than reusing the last map.
        if (request.equals("GetOfferDetails")) {
            mPresenter.requestData(getRequestParams("GetOfferDetails"), BasePresenter.RequestMode.FIRST, "GetOfferDetails");
        } else if (request.equals("MembershipFavourites")) {
            mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");
        }
    }

    @Override
    public void netWorkCancel(String request) {
        super.netWorkCancel(request);
        // A cancelled favourite toggle leaves the details on screen; cancelling any other request
        // replaces them with the no-record message.
        if (!request.equals("MembershipFavourites"))
            showEmptyResult();
    }



    /**
     * Shows the root view with the content hidden and only the no-record text visible.
     */
    public void showEmptyResult() {
        rootView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        zeroRecord.setVisibility(View.VISIBLE);
    }

}
