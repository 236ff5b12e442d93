/*
 * Shows one favourite partner with its offers, and lets the member remove the partner from
 * favourites or toggle favourite on single offers. loadUI builds the views and the offer adapter,
 * passing this fragment to the adapter and registering it with FavouriteModel as the favourite
 * delegate. initData takes the selected partner from RewardActivity, and onResume requests
 * "GetPartnerDetails" until the first response fills the header and offer list and stores
 * detailBean. Both kinds of favourite change share the "MembershipFavourites" request type, so
 * favouriteScreen records which one is pending, and actionMembershipFavourites uses it to either
 * leave the screen or update one offer row.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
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
import com.renvazo.a.ama_reward.adapter.FavouriteOfferListAdapter;
import com.renvazo.a.ama_reward.adapter.FavouritePartnerDetailOfferAdapter;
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

public class FavouritePartnerDetailsFragment extends BaseFragment implements View.OnClickListener, PartnerDetailsView, FavouriteDelegate {

    ListView offerList;
    FavouritePartnerDetailOfferAdapter offerAdapter;
    /**
     * Partner chosen in RewardActivity; its id is used in both request types and in telemetry.
     */
    PartnersBean.partners partner;
    /**
     * Heart image of the offer row whose favourite request is pending; it is updated when that
     * request succeeds.
     */
    ImageView partnerImg, favOfferSelectedImage;
    TextView partnerName;
    TextView partnerOfferLabel;
    TextView partnerDesc;
    ImageView favourite;
    RelativeLayout contentView;
    /**
     * Latest fetched details; the partner heart's toggle reads its favourite flag, so it is null
     * until details load.
     */
    PartnerDetailsBean detailBean;
    TextView noPartnerDetail;
    String favouritePartnerStatus;
    /**
     * Either "Partner" or "PartnerOffer", set just before each favourite request and read when the
     * response arrives.
     */
    String favouriteScreen;
    /**
     * Status sent with the last offer-row request, and the state that row shows on success; empty
     * until the first row request.
     */
    String favouriteStatus = "";
    /**
     * Row index in offerAdapter for the pending offer request; this is separate from the static
     * FavouriteOfferListAdapter.favouriteOfferPosition.
     */
    private int favouriteOfferPosition;

    TextView noRecordFound;

    boolean responseDetailsFlag;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_partner_detail, container, false);
        contentView = (RelativeLayout) rootView.findViewById(R.id.content_view);
        offerList = (ListView) rootView.findViewById(R.id.partners_offer_list);

        // For Change favourites Status
        offerAdapter = new FavouritePartnerDetailOfferAdapter(getActivity(), getContext(),this);
        offerList.setAdapter(offerAdapter);

        favourite = (ImageView) rootView.findViewById(R.id.like);
        favourite.setImageResource(R.mipmap.fav_delete);
        partnerImg = (ImageView) rootView.findViewById(R.id.partner_image);
        partnerName = (TextView) rootView.findViewById(R.id.partner_name);
        partnerName.setTypeface(BaseActivity.robotoMedium);
        partnerOfferLabel = (TextView) rootView.findViewById(R.id.label);
        partnerOfferLabel.setTypeface(BaseActivity.robotoMedium);
        partnerDesc = (TextView) rootView.findViewById(R.id.partner_desc);
        noRecordFound = (TextView) rootView.findViewById(R.id.no_record_found);

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject telemetryProps = new JSONObject();
                try {
                    telemetryProps.put("type", "partner");
                    telemetryProps.put("partnerName", partner.getPartner_name());
                    telemetryProps.put("partnerId", partner.getId());
                    // The logged favourite value is always "1", whatever status the request then
                    // sends.
                    telemetryProps.put("favourite", "1");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.PARTNERS_DETAIL_SCREEN,
                        "objectClicked", "nativeButton", "favourite",
                        "UpdateFavoriteStatus", telemetryProps.toString(),
                        "staticButton");

                // Must be set before the request, because actionMembershipFavourites branches on
                // it.
                favouriteScreen = "Partner";
                mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");
            }
        });

        noPartnerDetail = (TextView) rootView.findViewById(R.id.no_partner_record_found);

        // For Change favourites Status
        FavouriteModel.getInstance().setOnFavouriteDelegate(this);

        noPartnerDetail.setTypeface(BaseActivity.robotoBold);
        partnerDesc.setTypeface(BaseActivity.robotoMedium);
        noRecordFound.setTypeface(BaseActivity.robotoBold);

        // Stays hidden until details arrive or showEmptyResult makes the root visible.
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.PARTNERS_DETAIL_SCREEN);

        // getRequestParams reads partner, so it must be set before onResume builds the first
        // request.
        partner = ((RewardActivity) getActivity()).getSelectedPartnerBean();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).showBackButton();
        // Fetches only until the first successful response.
        if(!responseDetailsFlag) {
            mPresenter.requestData(getRequestParams("GetPartnerDetails"), BasePresenter.RequestMode.FIRST, "GetPartnerDetails");
        }
    }

    @Override
    protected PartnerDetailsPresenter getChildPresenter() {
        return new PartnerDetailsPresenter(this, getActivity(), this);
    }

    @Override
    protected Map<String, String> getRequestParams(String url) {
        params = new HashMap<>();

        if (url.equals("GetPartnerDetails")) {
            params.put("partner_id", partner.getId());
            params.put("club_code", Globals.ClubCode);
            params.put("lang", Globals.Lang);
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
            // Sends type "2" with the partner id, where the offer details screen sends "1" with an
            // offer id.
            params.put("type", "2");
            params.put("favouriteId", partner.getId());
            // Toggles the fetched partner flag: "1" sends "0", and any other value sends "1".
            favouritePartnerStatus = detailBean.getPartner_favourite().equals("1") ? "0" : "1";
            params.put("status", favouritePartnerStatus);
        }
        return params;
    }

    @Override
    public void actionGetPartnerDetailData(PartnerDetailsBean data) {
        responseDetailsFlag = true;
        rootView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        noPartnerDetail.setVisibility(View.GONE);

        detailBean = data;
        partnerName.setText(detailBean.getPartner_name());
        partnerDesc.setText(detailBean.getPartner_description());
        GlideUtil.loadImage(getActivity(), detailBean.getPartner_image(), partnerImg);
        // With no offers, only the no-record text is shown and the adapter keeps whatever rows it
        // had.
        if (detailBean.getPartnerOffers().size() == 0)
            noRecordFound.setVisibility(View.VISIBLE);
        else
            offerAdapter.setOffers(detailBean.getPartnerOffers());
    }

    @Override
    public void showNetError(String message, String refreshUrl, BasePresenter.RequestMode mode, String type) {
        super.showNetError(message, refreshUrl, mode, type);
    }

    @Override
    public void netWorkTryAgain(String type) {
        super.netWorkTryAgain(type);
        // Retries rebuild the parameters from the current state through getRequestParams.
        if (type.equals("GetPartnerDetails")) {
            mPresenter.requestData(getRequestParams("GetPartnerDetails"), BasePresenter.RequestMode.FIRST, "GetPartnerDetails");
        } else if (type.equals("MembershipFavourites")) {
            mPresenter.requestData(getRequestParams("MembershipFavourites"), BasePresenter.RequestMode.FIRST, "MembershipFavourites");

        }
    }

    @Override
    public void actionMembershipFavourites(BaseBean res) {
        if (res.getStatus() == 0){
            // "Partner" means the partner itself was toggled, so it leaves this screen.
            if(favouriteScreen.equals("Partner")) {
                // Removes the row at the static position in the shared FavouriteFragment list, as
                // the offer details screen does.
                FavouriteFragment.favouriteOfferListAdapter.remove(FavouriteOfferListAdapter.favouriteOfferPosition);
                FavouriteFragment.favouriteOfferListAdapter.notifyDataSetChanged();
                getFragmentManager().popBackStack();
            } else if(favouriteScreen.equals("PartnerOffer")) {
                //two things to be done here
                //first update currect image
                //second update the offerlist
                favOfferSelectedImage.setImageResource(favouriteStatus.equals("1") ? R.mipmap.fav_selected : R.mipmap.fav_unselected);

                // The row's bean is updated too, so a later redraw of that row keeps the new
                // state.
                offerAdapter.getOffer(favouriteOfferPosition).setOffer_favourite(favouriteStatus);
                offerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles an offer row's heart: stores the row view, the sent status and the position for the
     * response handler, then sends the caller's map unchanged as a "MembershipFavourites" request.
     */
    public void sendActionMembershipFavourites(Map<String, String> map, View view, int pos) {
        favouriteScreen = "PartnerOffer";
        favOfferSelectedImage = (ImageView) view;
        favouriteStatus=map.get("status");
        favouriteOfferPosition = pos;
        mPresenter.requestData(map, BasePresenter.RequestMode.FIRST, "MembershipFavourites");
    }

    @Override
    public void setOfferFavouriteStatus(SearchOffersBean.OffersBean bean) {
        // FavouriteDelegate callback; passes the changed offer on to the adapter.
        offerAdapter.changeFavouriteStatus(bean);
    }

    @Override
    public void netWorkCancel(String type) {
        super.netWorkCancel(type);
        // A cancelled favourite request keeps the current view, while a cancelled details request
        // shows the empty state.
        if (!type.equals("MembershipFavourites"))
            showEmptyResult();
    }

    /**
     * Makes the root visible but swaps the content for the no-partner text.
     */
    public void showEmptyResult() {
        rootView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        noPartnerDetail.setVisibility(View.VISIBLE);
    }
}
