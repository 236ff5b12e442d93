/*
 * Shows one reward partner's details and offers, and lets the member toggle the favourite flag on
 * the partner or on one of its offers. The partner chosen on the list screen is read from
 * RewardActivity in initData. onResume asks the presenter for GetPartnerDetails until a response
 * has arrived, and actionGetPartnerDetailData fills the views and the offer adapter. Favourite
 * toggles from the heart icon and from the offer adapter both go out as MembershipFavourites
 * requests. favouriteScreen records which one was sent, so actionMembershipFavourites updates the
 * right icon on success. The shared params field holds the last request map so that retries can
 * resend it.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.FavouriteDelegate;
import com.renvazo.a.ama_reward.Interface.FavouriteModel;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.PartnerDetailOfferAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.PartnerDetailsBean;
import com.renvazo.a.ama_reward.core.bean.PartnersBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.PartnerDetailsPresenter;
import com.renvazo.a.ama_reward.core.view.PartnerDetailsView;
import com.renvazo.a.ama_reward.utils.GlideUtil;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDetailFragment extends BaseFragment<PartnerDetailsPresenter> implements View.OnClickListener, PartnerDetailsView, FavouriteDelegate {

    RelativeLayout contentView;
    TextView partnerDesc, noOfferFound, partnerOfferLabel, noPartnerDetail;
    ImageView partnerImg, favOfferSelectedImage, externalLink, favourite;
    TextView partnerName;
    ListView offerList;
    PartnerDetailOfferAdapter offerAdapter;
    PartnersBean.partners partner;
    PartnerDetailsBean detailBean;
    /**
     * Status sent with the last offer favourite request; it is applied to the offer row only after
     * the server confirms it.
     */
    String favouriteStatus = "";
    /**
     * Adapter position of the offer whose favourite request is pending.
     */
    private int favouriteOfferPosition;
    /**
     * Set once details arrive, so coming back to this fragment does not fetch them again.
     */
    boolean responseDetailsFlag;
    /**
     * favouriteScreen is "Partner" or "PartnerOffer", depending on which control started the
     * pending favourite request; favouritePartnerStatus is the partner status that request asked
     * for.
     */
    String favouriteScreen, favouritePartnerStatus;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_partner_detail, container, false);
        contentView = (RelativeLayout) rootView.findViewById(R.id.content_view);
        offerList = (ListView) rootView.findViewById(R.id.partners_offer_list);
        offerAdapter = new PartnerDetailOfferAdapter(getActivity(), getContext(), this);
        offerList.setAdapter(offerAdapter);
        favourite = (ImageView) rootView.findViewById(R.id.like);

        partnerImg = (ImageView) rootView.findViewById(R.id.partner_image);

        partnerName = (TextView) rootView.findViewById(R.id.partner_name);
        partnerName.setTypeface(BaseActivity.robotoMedium);
        partnerDesc = (TextView) rootView.findViewById(R.id.partner_desc);
        partnerDesc.setTypeface(BaseActivity.robotoRegular);
        // Lets a long description scroll inside its own TextView.
        partnerDesc.setMovementMethod(new ScrollingMovementMethod());
        noOfferFound = (TextView) rootView.findViewById(R.id.no_record_found);
        noOfferFound.setTypeface(BaseActivity.robotoBold);
        partnerOfferLabel = (TextView) rootView.findViewById(R.id.label);
        partnerOfferLabel.setTypeface(BaseActivity.robotoMedium);
        noPartnerDetail = (TextView) rootView.findViewById(R.id.no_partner_record_found);
        noPartnerDetail.setTypeface(BaseActivity.robotoBold);
        // Stays hidden until the details request answers or is cancelled, which also keeps the
        // favourite icon from being tapped before detailBean exists.
        rootView.setVisibility(View.INVISIBLE);

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favouriteScreen = "Partner";
                JSONObject nativeButton = new JSONObject();
                try {
                    nativeButton.put("type", "partner");
                    nativeButton.put("partnerName", partner.getPartner_name());
                    nativeButton.put("partnerId", partner.getId());
                    // Logs the requested state, which is the inverse of the current one: a current
                    // "1" logs "0", and anything else logs "1".
                    nativeButton.put("favourite", detailBean.getPartner_favourite().equals("1") ? "0" : "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.PARTNERS_DETAIL_SCREEN, "objectClicked", "nativeButton", "favourite", "UpdateFavoriteStatus", nativeButton.toString(), "staticButton");
                // getRequestParams computes the same toggled value and keeps it in
                // favouritePartnerStatus for use when the reply arrives.
                mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");
            }
        });
        // Registers for favourite changes; setOfferFavouriteStatus passes them on to the offer
        // adapter.
        FavouriteModel.getInstance().setOnFavouriteDelegate(this);

    }

    @Override
    public void initData() {
        super.initData();
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.PARTNERS_DETAIL_SCREEN);
        // Requires the host to be RewardActivity with a partner already selected, since
        // getRequestParams reads its id.
        partner = ((RewardActivity) getActivity()).getSelectedPartnerBean();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).showBackButton();
        if (!responseDetailsFlag) {
            mPresenter.requestData(getRequestParams("GetPartnerDetails"), BasePresenter.RequestMode.FIRST, "GetPartnerDetails");
        }
    }

    @Override
    protected PartnerDetailsPresenter getChildPresenter() {
        return new PartnerDetailsPresenter(this, getActivity(), this);
    }

    @Override
    protected Map<String, String> getRequestParams(String methodName) {
        params = new HashMap<>();
        if (methodName.equals("GetPartnerDetails")) {
            // partner_id comes from the partner chosen on the list screen; the membership number
            // and tracking id are sent only when set.
            params.put("partner_id", partner.getId());
            params.put("club_code", Globals.ClubCode);
            params.put("lang", Globals.Lang);
            if (Globals.MemberShipNumber != null) {
                params.put("membership_number", Globals.MemberShipNumber);
            }
            if (Globals.TrackingID != null) {
                params.put("tracking_id", Globals.TrackingID);
            }
        } else if (methodName.equals("MembershipFavourites")) {
            if (Globals.MemberShipNumber != null) {
                params.put("membership_number", Globals.MemberShipNumber);
            }
            if (Globals.TrackingID != null) {
                params.put("tracking_id", Globals.TrackingID);
            }
            params.put("type", "2");

            params.put("favouriteId", partner.getId());
            // Toggles the current flag and keeps the result for actionMembershipFavourites. With
            // partner_favourite "1" this sends status "0" and, on success, shows fav_unselected.
            // It needs detailBean, so it is only valid after the details have loaded.
            favouritePartnerStatus = detailBean.getPartner_favourite().equals("1") ? "0" : "1";
            params.put("status", favouritePartnerStatus);

        }
        return params;
    }

    @Override
    public void actionGetPartnerDetailData(PartnerDetailsBean data) {
        // Marks the details as loaded so onResume does not request them again.
        responseDetailsFlag = true;
        rootView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        noPartnerDetail.setVisibility(View.GONE);
        detailBean = data;
        partnerName.setText(detailBean.getPartner_name());
        partnerDesc.setText(detailBean.getPartner_description());

        if (detailBean.getPartner_favourite().equals("1"))
            favourite.setImageResource(R.mipmap.fav_selected);
        else
            favourite.setImageResource(R.mipmap.fav_unselected);

        GlideUtil.loadImage(getActivity(), detailBean.getPartner_image(), partnerImg);
        // With no offers the empty message is shown, and the adapter keeps whatever rows it
        // already had.
        if (detailBean.getPartnerOffers().size() == 0) {
            noOfferFound.setVisibility(View.VISIBLE);
        } else {
            offerAdapter.setOffers(detailBean.getPartnerOffers());
        }
    }

    @Override
    public void showNetError(String methodName, String errorMsg, BasePresenter.RequestMode from, String responseCode) {
        super.showNetError(methodName, errorMsg, from, responseCode);
    }

    @Override
    public void netWorkTryAgain(String cause) {
        super.netWorkTryAgain(cause);
        if (cause.equals("GetPartnerDetails")) {
            mPresenter.requestData(getRequestParams("GetPartnerDetails"), BasePresenter.RequestMode.FIRST, "GetPartnerDetails");
        } else if (cause.equals("MembershipFavourites")) {
            // Resends the stored map rather than rebuilding it, because an offer toggle's params
            // come from the adapter and getRequestParams would build partner params instead.
            mPresenter.requestData(params, BasePresenter.RequestMode.FIRST, "MembershipFavourites");
        }
    }


    @Override
    public void actionMembershipFavourites(BaseBean Data) {
        // Status 0 is the only case treated as success; any other reply leaves the icons and
        // stored flags unchanged.
        if (Data.getStatus() == 0) {
            if (favouriteScreen.equals("Partner")) {
                detailBean.setPartner_favourite(favouritePartnerStatus);
                favourite.setImageResource(favouritePartnerStatus.equals("1") ? R.mipmap.fav_selected : R.mipmap.fav_unselected);
            } else if (favouriteScreen.equals("PartnerOffer")) {
                favOfferSelectedImage.setImageResource(favouriteStatus.equals("1") ? R.mipmap.fav_selected : R.mipmap.fav_unselected);
                // Updates the offer model and refreshes the list, so that recycled rows also show
                // the new state.
                offerAdapter.getOffer(favouriteOfferPosition).setOffer_favourite(favouriteStatus);
                offerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void sendActionMembershipFavourites(Map<String, String> params, View selectedImage, int position) {
        favouriteScreen = "PartnerOffer";
        // These fields carry the request's target until actionMembershipFavourites handles the
        // reply; a second toggle before then overwrites them.
        favOfferSelectedImage = (ImageView) selectedImage;
        favouriteStatus = params.get("status");
        favouriteOfferPosition = position;
        // A copy is kept in the shared params field so netWorkTryAgain can resend this exact
        // request.
        this.params = new HashMap<>(params);
        mPresenter.requestData(params, BasePresenter.RequestMode.FIRST, "MembershipFavourites");
    }

    @Override
    public void setOfferFavouriteStatus(SearchOffersBean.OffersBean bean) {
        offerAdapter.changeFavouriteStatus(bean);
    }

    @Override
    public void netWorkCancel(String cause) {
        super.netWorkCancel(cause);
        // A cancelled favourite request leaves the loaded details in place; cancelling anything
        // else replaces the content with the no-details message.
        if (!cause.equals("MembershipFavourites"))
            showEmptyResult();
    }

    public void showEmptyResult(){
        rootView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        noPartnerDetail.setVisibility(View.VISIBLE);
    }
}
