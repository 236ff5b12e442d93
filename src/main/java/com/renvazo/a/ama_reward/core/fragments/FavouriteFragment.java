/*
 * Lists the member's favourite offers in a paged list, fetched in pages of 20 through the
 * presenter under the tag "SearchMembershipFavourites"; single favourites are removed under
 * "MembershipFavourites". Each fresh search (resume, a touched spinner or pull refresh) resets
 * page_num to 1, while load-more increments it. requestMode records which kind of search is in
 * flight, so the response handler knows whether to replace rows or append them. The two spinners
 * choose indexes into the request's type and sort tables, and getRequestParams rebuilds the whole
 * parameter map from that shared state on each call. The list adapter is held in a static field so
 * the favourite details screen can remove a row from it.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.FavouriteOfferListAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.retorfitUtils.Constants;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.SearchMembershipFavouritesBean;
import com.renvazo.a.ama_reward.core.presenter.FavouritePresenter;
import com.renvazo.a.ama_reward.core.view.FavouriteView;
import com.renvazo.a.ama_reward.ui.xlistview.IXListViewListener;
import com.renvazo.a.ama_reward.ui.xlistview.XListView;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.Globals;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavouriteFragment extends BaseFragment<FavouritePresenter> implements View.OnClickListener, FavouriteView, IXListViewListener {
    /**
     * The 1-based page sent as page_number. It is reset to 1 on every first or refresh search and
     * rolled back by one when a load-more fails.
     */
    private int page_num = 1;
    /**
     * Position chosen in the sort spinner, used as an index into Constants.sortType.
     */
    private int sort_index = 0;
    /**
     * Position chosen in the view spinner, used as an index into Constants.favouriteFunctionType.
     */
    private int view_index = 0;
    TextView sort, view, favHd;
    TextView zeroRecord, favDesc;
    XListView offerList;
    Spinner viewSpinner;
    Spinner sortSpinner;
    /**
     * Static so FavoriteOfferDetailsWithMapFragment can remove a row after unfavouriting. Each
     * initData call replaces it with a new adapter.
     */
    public static FavouriteOfferListAdapter favouriteOfferListAdapter;
    RewardActivity activity;
    /**
     * Set true on the first touch of a spinner and never cleared. Until then, selections the
     * spinner reports on its own, such as the initial one after its adapter is set, start no
     * search.
     */
    boolean spinnerSortFlag = false;
    boolean spinnerViewFlag = false;
    /**
     * Row to drop once the removal request reports success.
     */
    int removeFavouriteOfferPosition;
    boolean responseSearchOffer;

    /**
     * Copy of the offers received: replaced on first or refresh results, extended on load-more,
     * and left as is when a response has no offers.
     */
    public List<SearchMembershipFavouritesBean.offer> offersBeanList = new ArrayList<>();

    /**
     * Mode of the latest search request, read when the response arrives to decide between
     * replacing and appending rows.
     */
    private BasePresenter.RequestMode requestMode = BasePresenter.RequestMode.FIRST;

    /**
     * Kept so a retry after a network error resends the same removal request.
     */
    private Map<String, String> removeFavoriteParams;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, parent, false);
        view = (TextView) rootView.findViewById(R.id.view);
        sort = (TextView) rootView.findViewById(R.id.sort);
        favHd = rootView.findViewById(R.id.fav_hd);
        favHd.setTypeface(BaseActivity.robotoBold);
        view.setTypeface(BaseActivity.robotoMedium);
        sort.setTypeface(BaseActivity.robotoMedium);
        zeroRecord = (TextView) rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);
        offerList = (XListView) rootView.findViewById(R.id.favourite_offer_list);
        // Pull refresh starts off. Load-more is turned on only when a response returns a full
        // page.
        offerList.setPullRefreshEnable(false);
        viewSpinner = (Spinner) rootView.findViewById(R.id.view_dropdown);
        sortSpinner = (Spinner) rootView.findViewById(R.id.sort_dropdown);
        favDesc = (TextView) rootView.findViewById(R.id.fav_desc);
        favDesc.setTypeface(BaseActivity.robotoMedium);

        ArrayAdapter<String> viewAdp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.fav_view)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTypeface(BaseActivity.robotoMedium);
                return textView;
            }
        };
        viewAdp.setDropDownViewResource(R.layout.selected_spinner_item);
        viewSpinner.setAdapter(viewAdp);

        ArrayAdapter<String> sortAdp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.fav_sort)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTypeface(BaseActivity.robotoMedium);
                return textView;
            }
        };
        sortAdp.setDropDownViewResource(R.layout.selected_spinner_item);
        sortSpinner.setAdapter(sortAdp);

        // Selections only trigger a search once the user has touched the spinner
        sortSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spinnerSortFlag = true;
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        viewSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spinnerViewFlag = true;
                return false;
            }
        });

        viewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerViewFlag)
                searchOfferByView(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerSortFlag)
                searchOfferBySort(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        offerList.setXListViewListener(this);
        // The footer stays hidden until onLoadMore shows it.
        offerList.mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.FAVOURITES_SCREEN);
        activity = (RewardActivity) getActivity();
        favouriteOfferListAdapter = new FavouriteOfferListAdapter(getActivity(), 8, this);
        offerList.setAdapter(favouriteOfferListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).hideBackButton();
        // Page 1 is refetched on every resume so that changes made on other screens appear.
        // requestMode must also be reset, or the response would be appended as a load-more.
        page_num = 1;
        requestMode = BasePresenter.RequestMode.FIRST;
        mPresenter.requestData(getRequestParams("SearchMembershipFavourites"), BasePresenter.RequestMode.FIRST, "SearchMembershipFavourites");
    }


    public void searchOfferBySort(int i) {
        // Restarts paging with the new sort. sort_index must be set before getRequestParams reads
        // it.
        page_num = 1;
        requestMode = BasePresenter.RequestMode.FIRST;
        sort_index = i;
        mPresenter.requestData(getRequestParams("SearchMembershipFavourites"), BasePresenter.RequestMode.FIRST, "SearchMembershipFavourites");
    }

    public void searchOfferByView(int i) {
        // Restarts paging with the new view type, which getRequestParams reads from view_index.
        page_num = 1;
        requestMode = BasePresenter.RequestMode.FIRST;
        view_index = i;
        mPresenter.requestData(getRequestParams("SearchMembershipFavourites"), BasePresenter.RequestMode.FIRST, "SearchMembershipFavourites");
    }

    @Override
    protected FavouritePresenter getChildPresenter() {
        return new FavouritePresenter(this, getActivity(), this);
    }


    @Override
    protected Map<String, String> getRequestParams(String tag) {
        // Builds a new map into the inherited params field on each call. Tags other than
        // SearchMembershipFavourites get an empty map.
        params = new HashMap<>();
        if (tag.equals("SearchMembershipFavourites")) {
            if (Globals.MemberShipNumber != null)
                params.put("membership_number", Globals.MemberShipNumber);
            if (Globals.TrackingID != null)
                params.put("tracking_id", Globals.TrackingID);
            params.put("lang", Globals.Lang);
            params.put("type", Constants.favouriteFunctionType[view_index]);
            params.put("sort", Constants.sortType[sort_index]);
            // The "nm" sort sends the device location with a radius of 5. Every other sort sends
            // latitude, longitude and radius as empty strings, so the map always carries the same
            // keys.
            if (Constants.sortType[sort_index].equals("nm")) {
                LatLng loc = GPSTools.getLocation(getContext());
                params.put("latitude", String.valueOf(loc.latitude));
                params.put("longitude", String.valueOf(loc.longitude));
                params.put("radius", "5");
            } else {
                params.put("latitude", "");
                params.put("longitude", "");
                params.put("radius", "");
            }
            // Page size 20 must match the full-page test in actionSearchMembershipFavourites,
            // which decides whether load-more stays enabled.
            params.put("count", String.valueOf(20));
            params.put("page_number", String.valueOf(page_num));
        }
        return params;
    }

    @Override
    public void showNetError(String tag, String msg, BasePresenter.RequestMode requestMode, String view) {
        if (tag.equals("SearchMembershipFavourites")) {
            // Refresh and load-more errors only stop the list's progress indicator. First-load
            // errors go to the base handler.
            if (requestMode == BasePresenter.RequestMode.REFRESH) {
                offerList.stopRefresh();
            } else if (requestMode == BasePresenter.RequestMode.LOAD_MORE) {
                offerList.stopLoadMore();
                // Undoes the increment from onLoadMore so the next attempt asks for the same page.
                // For example, a failed page 3 leaves page_num at 2.
                if (page_num > 1) {
                    page_num -= 1;
                }
            } else {
                super.showNetError(tag, msg, requestMode, view);
            }
        } else if (tag.equals("MembershipFavourites")) {
            super.showNetError(tag, msg, requestMode, view);
        }

    }

    @Override
    public void netWorkTryAgain(String tag) {
        super.netWorkTryAgain(tag);
        // A search retry is rebuilt from the current page and spinner state, while a removal retry
        // resends the saved params.
        if (tag.equals("SearchMembershipFavourites")) {
            mPresenter.requestData(getRequestParams("SearchMembershipFavourites"), BasePresenter.RequestMode.FIRST, "SearchMembershipFavourites");
        } else if (tag.equals("MembershipFavourites")) {
            mPresenter.requestData(removeFavoriteParams, BasePresenter.RequestMode.FIRST, "MembershipFavourites");
        }
    }


    @Override
    public void actionSearchMembershipFavourites(SearchMembershipFavouritesBean searchMembershipFavouritesBean) {
        // Every search response resets the activity's two favourite-change flags before the list
        // is updated.
        activity.hadFavouriteOfferChange = false;
        activity.hadFavouritePartnerChange = false;
        responseSearchOffer = true;
        zeroRecord.setVisibility(View.GONE);
        // addList gets false for first and refresh results and true for load-more. On a first
        // load, an empty result also shows the no-record message.
        if (requestMode == BasePresenter.RequestMode.FIRST) {
            if (searchMembershipFavouritesBean == null || searchMembershipFavouritesBean.getOffers() == null || searchMembershipFavouritesBean.getOffers().size() == 0) {
                showEmptyResult();
            }
            favouriteOfferListAdapter.addList(searchMembershipFavouritesBean.getOffers(), false);
            // A first load scrolls the list back to the top.
            offerList.setSelection(0);
        } else if (requestMode == BasePresenter.RequestMode.REFRESH) {
            offerList.stopRefresh();
            favouriteOfferListAdapter.addList(searchMembershipFavouritesBean.getOffers(), false);
        } else if (requestMode == BasePresenter.RequestMode.LOAD_MORE) {
            offerList.stopLoadMore();
            favouriteOfferListAdapter.addList(searchMembershipFavouritesBean.getOffers(), true);
        }
        // A full page means more results may follow
        if (searchMembershipFavouritesBean != null && searchMembershipFavouritesBean.getOffers() != null && searchMembershipFavouritesBean.getOffers().size() == 20) {
            offerList.setPullLoadEnable(true);
        } else {
            // Fewer than 20 offers (for example 7), or none, disables load-more and ends paging.
            offerList.setPullLoadEnable(false);
        }
        // offersBeanList changes only when the adapter has rows and this response has offers, so
        // an empty page keeps the previous copy.
        if (!(favouriteOfferListAdapter.getCount() == 0 || searchMembershipFavouritesBean == null || searchMembershipFavouritesBean.getOffers() == null || searchMembershipFavouritesBean.getOffers().size() == 0)) {
            if (requestMode == BasePresenter.RequestMode.LOAD_MORE) {
                offersBeanList.addAll(searchMembershipFavouritesBean.getOffers());
            } else {
                offersBeanList.clear();
                offersBeanList.addAll(searchMembershipFavouritesBean.getOffers());
            }
        }
    }

    public void sendActionMembershipFavourites(Map<String, String> params, View convertView, int position) {
        // The params and row index are saved before sending because the success callback and the
        // retry path read them.
        removeFavoriteParams = params;
        removeFavouriteOfferPosition = position;
        mPresenter.requestData(params, BasePresenter.RequestMode.FIRST, "MembershipFavourites");
    }

    public void showEmptyResult() {
        zeroRecord.setVisibility(View.VISIBLE);
        zeroRecord.setText(getString(R.string.Empty_Fav_Msg));
    }

    @Override
    public void actionMembershipFavourites(BaseBean baseBean) {
        // Only status 0 removes the row. When the last row goes, the no-record message is shown.
        if (baseBean.getStatus() == 0) {
            favouriteOfferListAdapter.remove(removeFavouriteOfferPosition);
            favouriteOfferListAdapter.notifyDataSetChanged();
            if (favouriteOfferListAdapter.getCount() == 0) {
                showEmptyResult();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh refetches page 1 and marks the mode so the response stops the refresh
        // indicator.
        requestMode = BasePresenter.RequestMode.REFRESH;
        page_num = 1;
        mPresenter.requestData(getRequestParams("SearchMembershipFavourites"), BasePresenter.RequestMode.REFRESH, "SearchMembershipFavourites");
    }

    @Override
    public void onLoadMore() {
        if (offerList != null) {
            // Shows the footer that loadUI hid, while the next page loads.
            offerList.mFooterView.setVisibility(View.VISIBLE);
        }
        requestMode = BasePresenter.RequestMode.LOAD_MORE;
        // For example, page_num 1 becomes 2, and showNetError takes it back to 1 if this request
        // fails.
        page_num++;
        mPresenter.requestData(getRequestParams("SearchMembershipFavourites"), BasePresenter.RequestMode.LOAD_MORE, "SearchMembershipFavourites");
    }

    @Override
    public void netWorkCancel(String tag) {
        super.netWorkCancel(tag);
        // A cancelled search shows the no-record message; a cancelled removal changes nothing
        // here.
        if (!tag.equals("MembershipFavourites"))
            showEmptyResult();

    }
}
