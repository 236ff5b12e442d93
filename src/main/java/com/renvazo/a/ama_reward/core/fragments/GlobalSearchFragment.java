package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.AddressLocation;
import com.renvazo.a.ama_reward.Interface.FavouriteDelegate;
import com.renvazo.a.ama_reward.Interface.FavouriteModel;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.GlobalSearchListAdapter;
import com.renvazo.a.ama_reward.adapter.KeywordAutoCompleteAdapter;
import com.renvazo.a.ama_reward.adapter.PlaceArrayAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter.RequestMode;
import com.renvazo.a.ama_reward.base.retorfitUtils.Constants;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.FavouriteBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.InStorePresenter;
import com.renvazo.a.ama_reward.core.view.InStoreView;
import com.renvazo.a.ama_reward.listener.OnUIChangeListener;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.renvazo.a.ama_reward.ui.xlistview.IXListViewListener;
import com.renvazo.a.ama_reward.ui.xlistview.XListView;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.Globals;
import com.renvazo.a.ama_reward.utils.HandlerHelper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The search tab: one keyword search over every offer, online and in-store, 20 a page, sorted
 * nearest first around the device, the postal code or a searched address when one is known, else
 * A-Z. Rows open the offer the way its type needs (GlobalSearchListAdapter).
 */
public class GlobalSearchFragment extends BaseFragment<InStorePresenter> implements InStoreView,
        IXListViewListener, FavouriteDelegate, AddressLocation, OnUIChangeListener {

    private static final int ADDRESS_FOUND = 100;
    private static final int ADDRESS_NOT_FOUND = 5;

    public Double lat = 0.0, lon = 0.0;
    public AutoCompleteTextView autoSearch;
    private AutoCompleteTextView searchView;
    private XListView offerList;
    private TextView listCount;
    private TextView zeroRecord;
    private GlobalSearchListAdapter adapter;
    private String requestKeyword = "";
    private int page_num = 1;
    private RequestMode requestMode = RequestMode.FIRST;
    private boolean responseSearchOffer;
    private ImageView favOfferSelectedImage;
    private String favouriteStatus;
    private int favouriteOfferPosition;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rewards_fragment_global_search, container, false);
        listCount = (TextView) rootView.findViewById(R.id.list_count);
        zeroRecord = (TextView) rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);
        offerList = (XListView) rootView.findViewById(R.id.search_offer_list);
        offerList.setPullRefreshEnable(false);
        offerList.setXListViewListener(this);
        offerList.mFooterView.setVisibility(View.GONE);

        searchView = (AutoCompleteTextView) rootView.findViewById(R.id.search_view);
        searchView.setTypeface(BaseActivity.robotoRegular);
        KeywordAutoCompleteAdapter keyWordAdapter = new KeywordAutoCompleteAdapter(getContext(),
                R.layout.spinner_address_dropdown_item, R.id.spinner_place_item);
        keyWordAdapter.setActivity(getActivity());
        ArrayList<String> keywords = new ArrayList<String>(RewardActivity.InStorekeywords);
        keywords.addAll(RewardActivity.OnLinekeywords);
        keywords.addAll(RewardActivity.Phonekeywords);
        ArrayList<String> partners = new ArrayList<String>(RewardActivity.InStorePartners);
        partners.addAll(RewardActivity.OnLinePartners);
        partners.addAll(RewardActivity.PhonePartners);
        keyWordAdapter.setKeywords(keywords);
        keyWordAdapter.setPartners(partners);
        searchView.setAdapter(keyWordAdapter);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search();
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });

        autoSearch = (AutoCompleteTextView) rootView.findViewById(R.id.search_address_view);
        autoSearch.setTypeface(BaseActivity.robotoRegular);
        autoSearch.setAdapter(((RewardActivity) getActivity()).mPlaceArrayAdapter);
        autoSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeKeyPad(autoSearch);
                PlaceArrayAdapter.PlaceAutocomplete item = ((RewardActivity) getActivity()).mPlaceArrayAdapter.getItem(position);
                autoSearch.setText(item.fullText.toString());
                Places.GeoDataApi.getPlaceById(((RewardActivity) getActivity()).mGoogleApiClient, String.valueOf(item.placeId))
                        .setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer places) {
                                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                    onAddressLocation(places.get(0).getLatLng().latitude, places.get(0).getLatLng().longitude);
                                } else {
                                    onAddressAPIFailure();
                                }
                            }
                        });
            }
        });
        autoSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    closeKeyPad(autoSearch);
                    try {
                        GPSTools.getInstance(getContext()).getLatLongFromAddress(v.getText().toString(), getContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        GPSTools.getInstance(getContext()).setAddressLocationListener(this);
        FavouriteModel.getInstance().setOnFavouriteDelegate(this);
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new GlobalSearchListAdapter(getActivity(), 15, this);
        offerList.setAdapter(adapter);
        if (GPSTools.locationLastKnow != null) {
            lat = GPSTools.locationLastKnow.getLatitude();
            lon = GPSTools.locationLastKnow.getLongitude();
        } else {
            lat = Globals.postalLat;
            lon = Globals.postalLon;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).hideBackButton();
        if (!responseSearchOffer) {
            search();
        }
    }

    @Override
    protected InStorePresenter getChildPresenter() {
        return new InStorePresenter(this, getActivity(), this);
    }

    /**
     * A new search: the keyword box as it is now, from page 1.
     */
    public void search() {
        closeKeyPad(searchView);
        requestKeyword = searchView.getText().toString().trim();
        page_num = 1;
        requestMode = RequestMode.FIRST;
        mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
    }

    @Override
    protected Map<String, String> getRequestParams(String tag) {
        params = new HashMap<String, String>();
        if (tag.equals("SearchOffers")) {
            boolean located = lat != 0 && lon != 0;
            if (located) {
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lon));
            }
            params.put("sort", located ? Constants.nearMeSortType[0] : Constants.sortType[0]);
            params.put("type", Constants.functionType[2]);
            params.put("offer_type", "");
            params.put("category_code", "");
            params.put("keyword", requestKeyword);
            params.put("count", String.valueOf(20));
            params.put("page_number", String.valueOf(page_num));
            params.put("lang", Globals.Lang);
            params.put("version", "4");
            params.put("club_code", Globals.ClubCode);
            if (Globals.MemberShipNumber != null) {
                params.put("membership_number", Globals.MemberShipNumber);
            }
            if (Globals.TrackingID != null) {
                params.put("tracking_id", Globals.TrackingID);
            }
        }
        return params;
    }

    @Override
    public void actionGetSearchOffers(SearchOffersBean bean) {
        responseSearchOffer = true;
        zeroRecord.setVisibility(View.GONE);
        if (requestMode == RequestMode.LOAD_MORE) {
            offerList.stopLoadMore();
            adapter.addList(bean.getOffers(), true);
        } else if (bean.getOffers() == null || bean.getOffers().size() == 0) {
            adapter.clearList();
            showEmptyResult();
        } else {
            adapter.addList(bean.getOffers(), false);
            offerList.setSelection(0);
        }
        offerList.setPullLoadEnable(bean.getOffers() != null && bean.getOffers().size() == 20);
        setListCountMessage(adapter.getCount());
    }

    public void setListCountMessage(int count) {
        String line = Globals.Lang.equals("en")
                ? getResources().getString(R.string.showing_label) + " <b>" + count + "</b>  " + getResources().getString(R.string.offers_label)
                : "<b>" + count + "</b>  " + getResources().getString(R.string.show_offers);
        listCount.setText(Html.fromHtml(line));
        listCount.setTypeface(BaseActivity.robotoMedium);
    }

    public void showEmptyResult() {
        zeroRecord.setVisibility(View.VISIBLE);
        zeroRecord.setText(getString(R.string.Empty_Offer_Msg));
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        offerList.mFooterView.setVisibility(View.VISIBLE);
        requestMode = RequestMode.LOAD_MORE;
        page_num++;
        mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.LOAD_MORE, "SearchOffers");
    }

    public void sendActionMembershipFavourites(Map<String, String> params, View view, int position) {
        this.params = params;
        favOfferSelectedImage = (ImageView) view;
        favouriteStatus = params.get("status");
        favouriteOfferPosition = position;
        mPresenter.requestData(params, RequestMode.FIRST, "MembershipFavourites");
    }

    @Override
    public void actionMembershipFavourites(FavouriteBean favouriteBean) {
        favOfferSelectedImage.setImageResource(favouriteStatus.equals("1") ? R.mipmap.fav_selected : R.mipmap.fav_unselected);
        adapter.updateFavOffer(adapter.getItem(favouriteOfferPosition).getOffer_id(), favouriteStatus);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setOfferFavouriteStatus(SearchOffersBean.OffersBean item) {
        if (adapter != null) {
            adapter.updateFavOffer(item.getOffer_id(), item.getFavourite());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddressLocation(Double latitude, Double longitude) {
        lat = latitude;
        lon = longitude;
        HandlerHelper.getInstance().sendOnUiChangeEvent(ADDRESS_FOUND, this);
    }

    @Override
    public void onAddressAPIFailure() {
        HandlerHelper.getInstance().sendOnUiChangeEvent(ADDRESS_NOT_FOUND, this);
    }

    @Override
    public boolean onUiChangeFromHandle(int message) {
        if (!isAdded()) {
            return true;
        }
        if (message == ADDRESS_FOUND) {
            search();
        } else if (message == ADDRESS_NOT_FOUND) {
            new MessageDialog(getActivity(), "", MessageDialog.STYLE_HORIZONTAL_1, "",
                    getString(R.string.MSG_INVALID_ADDRESS), new String[]{getString(R.string.Dismiss)});
        }
        return true;
    }

    @Override
    public void showNetError(String tag, String href, RequestMode mode, String message) {
        if (tag.equals("SearchOffers") && mode == RequestMode.LOAD_MORE) {
            closeProgressHUD();
            offerList.stopLoadMore();
            page_num--;
        } else {
            super.showNetError(tag, href, mode, message);
        }
    }

    @Override
    public void netWorkTryAgain(String tag) {
        super.netWorkTryAgain(tag);
        if (tag.equals("SearchOffers")) {
            mPresenter.requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
        } else if (tag.equals("MembershipFavourites")) {
            mPresenter.requestData(params, RequestMode.FIRST, "MembershipFavourites");
        }
    }

    @Override
    public void netWorkCancel(String tag) {
        super.netWorkCancel(tag);
        if (!tag.equals("MembershipFavourites")) {
            setListCountMessage(0);
            showEmptyResult();
        }
    }

    @Override
    public void actionGetOfferType(OfferTypeBean offerTypeBean) {
    }

    @Override
    public void actionGetOfferCategories(CategoryBean categoryBean) {
    }
}
