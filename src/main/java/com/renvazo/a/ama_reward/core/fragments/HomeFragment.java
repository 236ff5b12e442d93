/*
 * Builds the rewards home screen from one "GetHomeScreen" request made through HomePresenter. The
 * screen has three paged carousels (featured, online and in-store offers) and a list of
 * spotlights. loadUI binds the views. initData attaches the adapters and the arrow and see-all
 * listeners, then hides the root view. onResume sends the request until a non-null response has
 * arrived. actionGetHomeScreenData stores each offer count in the *_PAGE_NUM fields, which the
 * arrow listeners read for wrap-around, and collapses any section whose list is empty. Tapping the
 * shop button or a spotlight hands a URL to RewardActivity and switches it to screen 10.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.ILoadedWebPageListener;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.FeaturedOfferAdapter;
import com.renvazo.a.ama_reward.adapter.InStoreOfferAdapter;
import com.renvazo.a.ama_reward.adapter.OnLineOfferAdapter;
import com.renvazo.a.ama_reward.adapter.SpotlightsAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.HomeScreenBean;
import com.renvazo.a.ama_reward.core.presenter.HomePresenter;
import com.renvazo.a.ama_reward.core.view.HomeView;
import com.renvazo.a.ama_reward.ui.NoScrollListView;
import com.renvazo.a.ama_reward.utils.DateUtils;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends BaseFragment<HomePresenter> implements View.OnClickListener, HomeView, ILoadedWebPageListener, AdapterView.OnItemClickListener {
    private ViewPager featuredPager;
    private ViewPager onLinePager;
    private ViewPager inStorePager;
    public ImageView featureNext,featureShop;
    public ImageView featurePrevious;
    public ImageView onlineNext;
    public ImageView onlinePrevious;
    public ImageView inStoreNext;
    public ImageView inStorePrevious;
    public ImageView seeAllInstore;
    public ImageView seeAllOnline;
    private FeaturedOfferAdapter featuredOfferAdapter;
    private OnLineOfferAdapter onLineOfferAdapter;
    private InStoreOfferAdapter inStoreOfferAdapter;
    private SpotlightsAdapter spotlightsAdapter;
    private NoScrollListView list_view_spotlights;
    private TextView zeroRecord;
    TextView featureOfferTitle;
    TextView onlineOfferName;
    TextView onlineOfferDesc;
    TextView instoreOfferName;
    TextView instoreOfferDesc;
    /**
     * Set to true only when a non-null home response arrives. onResume checks it, so the request
     * is repeated on every resume until one succeeds and never after that.
     */
    boolean responseGetHomeMessage;

    /**
     * These hold the offer counts from the last home response and stay 0 until data arrives. With
     * a count of 0, a "next" tap compares the current page with -1, takes the wrap branch and
     * stays on page 0.
     */
    private int  FEATURED_PAGE_NUM = 0;
    private int  ONLINE_PAGE_NUM = 0;
    private int  INSTORE_PAGE_NUM = 0;


    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        featuredPager = (ViewPager) rootView.findViewById(R.id.home_featured_pager);
        featureShop = (ImageView)rootView.findViewById(R.id.feature_shop_now);
        // Opens the partner website of the featured offer now shown, or its offer URL when the
        // website is empty. The adapter has items only after actionGetHomeScreenData has given it
        // the featured list.
        featureShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getPartner_website())) {
                    loadingPageWithWebUrl(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getOffer_url());
                }
                else{
                    loadingPageWithWebUrl(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getPartner_website());
                }

            }
        });
        inStorePager = (ViewPager) rootView.findViewById(R.id.home_in_store_pager);
        onLinePager = (ViewPager) rootView.findViewById(R.id.home_online_pager);
        list_view_spotlights = (NoScrollListView)rootView.findViewById(R.id.listview_spotlights);
        featureNext=(ImageView)rootView.findViewById(R.id.home_featured_next);
        featurePrevious=(ImageView)rootView.findViewById(R.id.home_featured_previous);
        onlineNext=(ImageView)rootView.findViewById(R.id.home_online_next);
        onlinePrevious=(ImageView)rootView.findViewById(R.id.home_online_previous);
        inStoreNext=(ImageView)rootView.findViewById(R.id.inStore_next);
        inStorePrevious=(ImageView)rootView.findViewById(R.id.inStore_previous);
        zeroRecord = (TextView)rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);

        featureOfferTitle = (TextView)rootView.findViewById(R.id.feature_name);
        featureOfferTitle.setTypeface(BaseActivity.robotoMedium);
        // The title is the featured_offer_for string, then the current English month name and the
        // current year from DateUtils, separated by single spaces.
        featureOfferTitle.setText(getResources().getString(R.string.featured_offer_for)+" "+DateUtils.getMonthForEnglish()+" "+DateUtils.getCurrentYear());

        onlineOfferName = (TextView)rootView.findViewById(R.id.online_name);
        onlineOfferName.setTypeface(BaseActivity.robotoMedium);
        onlineOfferDesc = (TextView)rootView.findViewById(R.id.online_desc);
        onlineOfferDesc.setTypeface(BaseActivity.robotoMedium);

        instoreOfferName = (TextView)rootView.findViewById(R.id.instore_name);
        instoreOfferName.setTypeface(BaseActivity.robotoMedium);
        instoreOfferDesc = (TextView)rootView.findViewById(R.id.instore_desc);
        instoreOfferDesc.setTypeface(BaseActivity.robotoMedium);

        // Listeners for both see-all buttons are attached in initData, not here.
        seeAllInstore=(ImageView)rootView.findViewById(R.id.instore_more);
        seeAllOnline=(ImageView)rootView.findViewById(R.id.online_more);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }



    /**
     * loadUI must already have run, because every pager and button used here is bound there. The
     * listeners read the *_PAGE_NUM fields at click time, so they use the counts set later by the
     * response.
     */
    @Override
    public void initData() {
        super.initData();
        spotlightsAdapter = new SpotlightsAdapter(getActivity());
        inStoreOfferAdapter = new InStoreOfferAdapter(getActivity());
        onLineOfferAdapter = new OnLineOfferAdapter(getActivity());
        featuredOfferAdapter = new FeaturedOfferAdapter(getActivity());

        inStorePager.setAdapter(inStoreOfferAdapter);
        list_view_spotlights.setAdapter(spotlightsAdapter);
        onLinePager.setAdapter(onLineOfferAdapter);
        featuredPager.setAdapter(featuredOfferAdapter);
        featuredPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The shop button is hidden when the selected offer has neither an offer URL nor a
                // partner website. Otherwise it is shown, with the book-now image for category
                // code "7" and the shop-now image for any other code.
                if (TextUtils.isEmpty(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getOffer_url())&&
                        TextUtils.isEmpty(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getPartner_website())) {
                    featureShop.setVisibility(View.INVISIBLE);
                } else {
                    featureShop.setVisibility(View.VISIBLE);
                    // Category code "7" gets the book-now button instead of shop-now
                    if(featuredOfferAdapter.getItem(position).getCategory_code().equals("7")) {
                        featureShop.setImageResource(R.mipmap.btn_book_now);
                    }
                    else{
                        featureShop.setImageResource(R.mipmap.btn_shop_now);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        featureNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around the featured carousel. With 3 offers, page 1 moves to page 2, while
                // on page 2 the test 2 < 2 fails and the pager returns to page 0.
                if(featuredPager.getCurrentItem()<(FEATURED_PAGE_NUM-1))
                    featuredPager.setCurrentItem(featuredPager.getCurrentItem()+1,true);
                else
                    featuredPager.setCurrentItem(0,true);
            }
        });

        featurePrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the next arrow, this listener has no wrap branch, so it only ever moves
                // one page back.
                if(featuredPager.getCurrentItem() > featuredPager.getLeft()) {
                    featuredPager.setCurrentItem(featuredPager.getCurrentItem() - 1, true);
                }
            }
        });


        onlineNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same wrap-around rule as the featured arrow, using ONLINE_PAGE_NUM.
                if(onLinePager.getCurrentItem()<(ONLINE_PAGE_NUM-1))
                    onLinePager.setCurrentItem(onLinePager.getCurrentItem()+1,true);
                else
                    onLinePager.setCurrentItem(0,true);
            }
        });

        onlinePrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLinePager.getCurrentItem() > onLinePager.getLeft())
                    onLinePager.setCurrentItem(onLinePager.getCurrentItem()-1,true);
            }
        });

        inStoreNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same wrap-around rule, using INSTORE_PAGE_NUM. With 2 offers, page 1 goes back
                // to page 0.
                if(inStorePager.getCurrentItem()<(INSTORE_PAGE_NUM-1))
                    inStorePager.setCurrentItem(inStorePager.getCurrentItem()+1,true);
                else
                    inStorePager.setCurrentItem(0,true);
            }
        });
        inStorePrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inStorePager.getCurrentItem() > inStorePager.getLeft())
                    inStorePager.setCurrentItem(inStorePager.getCurrentItem()-1,true);
            }
        });

        seeAllInstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click, then switches RewardActivity to tab 2 and screen 3. The cast
                // requires the host activity to be RewardActivity.
                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.HOME_SCREEN,  "objectClicked","nativeButton","SeeAllInstoreOffers","SeeAllInstoreOffers","","staticButton");
                ((RewardActivity)getActivity()).selectedTab(2);
                ((RewardActivity)getActivity()).setScreen(3,false,"");
            }
        });

        seeAllOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online counterpart of the in-store button above, using tab 1 and screen 2.
                RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.HOME_SCREEN, "objectClicked", "nativeButton", "SeeAllOnlineOffers", "SeeAllOnlineOffers", "", "staticButton");
                ((RewardActivity) getActivity()).selectedTab(1);
                ((RewardActivity) getActivity()).setScreen(2, false, "");
            }
        });

        list_view_spotlights.setOnItemClickListener(this);
        // The root stays invisible until actionGetHomeScreenData gets data or netWorkCancel runs.
        // A null response leaves its visibility unchanged.
        rootView.setVisibility(View.INVISIBLE);


    }
    @Override
    public void onResume() {
        // Runs on every resume. It hides the back button, sends the request in FIRST mode unless
        // an earlier response succeeded, and always logs a home screen view.
        super.onResume();

        ((RewardActivity)getActivity()).hideBackButton();
        if (responseGetHomeMessage == false) {
            mPresenter.requestData(getRequestParams("GetHomeScreen"), BasePresenter.RequestMode.FIRST, "GetHomeScreen");
        }
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.HOME_SCREEN);

    }






    @Override
    public void showLoading(String requestType, BasePresenter.RequestMode requestMode) {
        if (requestType.equals("GetHomeScreen")) {
            super.showLoading(requestType, requestMode);
        } else {
            super.showLoading(requestType, requestMode);
        }
    }

    @Override
    protected HomePresenter getChildPresenter() {
        // Passes this fragment twice, once as the HomeView that receives results and once as the
        // listener argument, together with the host activity.
        return new HomePresenter(this, getActivity(), this);
    }

    @Override
    protected Map<String, String> getRequestParams(String tag) {
        // Replaces the inherited params map on each call. For any tag other than "GetHomeScreen",
        // the returned map is empty.
        params = new HashMap<String, String>();
        if (tag.equals("GetHomeScreen")) {
            params.put("club_code", Globals.ClubCode);
            params.put("lang", Globals.Lang);
        }
        return params;
    }

    @Override
    public void actionGetHomeScreenData(HomeScreenBean homeScreenBean) {
        // A null bean shows the empty message and leaves responseGetHomeMessage false, so the next
        // onResume requests the data again.
        if (homeScreenBean == null) {
            showEmptyResult();
            return;
        }
        zeroRecord.setVisibility(View.GONE);
        responseGetHomeMessage = true;
        rootView.setVisibility(View.VISIBLE);
        // The counts are taken straight from the three lists, so each list must be non-null.
        FEATURED_PAGE_NUM = homeScreenBean.getFeaturedOffers().size();
        INSTORE_PAGE_NUM = homeScreenBean.getInstoreOffers().size();
        ONLINE_PAGE_NUM = homeScreenBean.getOnlineOffers().size();

        // With exactly one offer the arrows are made INVISIBLE, because "next" would only wrap
        // back to the same page. With zero offers, the empty branch further down sets them to GONE
        // instead.
        if(FEATURED_PAGE_NUM == 1){
            featureNext.setVisibility(View.INVISIBLE);
            featurePrevious.setVisibility(View.INVISIBLE);
        }
        if(INSTORE_PAGE_NUM==1){
            inStorePrevious.setVisibility(View.INVISIBLE);
            inStoreNext.setVisibility(View.INVISIBLE);
        }
        if(ONLINE_PAGE_NUM==1){
            onlineNext.setVisibility(View.INVISIBLE);
            onlinePrevious.setVisibility(View.INVISIBLE);

        }

        // The offscreen limit equals the offer count, so with n offers, pages up to n positions
        // away stay created and swiping never rebuilds them.
        featuredPager.setOffscreenPageLimit(FEATURED_PAGE_NUM);
        inStorePager.setOffscreenPageLimit(INSTORE_PAGE_NUM);
        onLinePager.setOffscreenPageLimit(ONLINE_PAGE_NUM);
        // An empty spotlight list removes the list view from the layout. Otherwise the items are
        // handed to the adapter with the flag set to false.
        if(homeScreenBean.getSpotlights().size()==0){
            list_view_spotlights.setVisibility(View.GONE);
        }else{
            spotlightsAdapter.addList(homeScreenBean.getSpotlights(), false);
        }

        if(homeScreenBean.getFeaturedOffers().size()==0){
            featuredPager.setVisibility(View.GONE);
            featureNext.setVisibility(View.GONE);
            featurePrevious.setVisibility(View.GONE);
            featureOfferTitle.setVisibility(View.GONE);
            featureShop.setVisibility(View.GONE);
        }
        else {
            // The shop button state for the first page shown is set here, because onPageSelected
            // fires only when the page changes. Its category check reads item 0, while the URL
            // check reads the current item.
            featuredOfferAdapter.setFeaturedOffersBeanList(homeScreenBean.getFeaturedOffers());
            if (TextUtils.isEmpty(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getOffer_url())&&
                    TextUtils.isEmpty(featuredOfferAdapter.getItem(featuredPager.getCurrentItem()).getPartner_website())) {
                featureShop.setVisibility(View.INVISIBLE);
            } else {
                featureShop.setVisibility(View.VISIBLE);
                if(featuredOfferAdapter.getItem(0).getCategory_code().equals("7")) {
                    featureShop.setImageResource(R.mipmap.btn_book_now);
                }
                else{
                    featureShop.setImageResource(R.mipmap.btn_shop_now);
                }
            }

        }

        // When there are no online offers, the pager, both arrows, the see-all button and the
        // section's name and description all collapse.
        if(homeScreenBean.getOnlineOffers().size()==0){
            onLinePager.setVisibility(View.GONE);
            onlinePrevious.setVisibility(View.GONE);
            onlineNext.setVisibility(View.GONE);
            seeAllOnline.setVisibility(View.GONE);
            onlineOfferName.setVisibility(View.GONE);
            onlineOfferDesc.setVisibility(View.GONE);
        }else{
        onLineOfferAdapter.setOnlineOffersBeanList(homeScreenBean.getOnlineOffers());
        }

        // Same collapse for the in-store section when its list is empty.
        if(homeScreenBean.getInstoreOffers().size()   == 0){
            inStorePager.setVisibility(View.GONE);
            inStoreNext.setVisibility(View.GONE);
            inStorePrevious.setVisibility(View.GONE);
            seeAllInstore.setVisibility(View.GONE);
            instoreOfferName.setVisibility(View.GONE);
            instoreOfferName.setVisibility(View.GONE);
            instoreOfferDesc.setVisibility(View.GONE);
        }else{
            inStoreOfferAdapter.setInStoreOffersBeanList(homeScreenBean.getInstoreOffers());
        }

    }

    /**
     * Stores the URL on RewardActivity first, so the screen switched to next can read it. The
     * switch to screen 10 with "Home" is skipped when the host is not a BaseActivity.
     */
    @Override
         public void loadingPageWithWebUrl(String webUrl) {
        ((RewardActivity)getActivity()).setWebUrl(webUrl);
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).setScreen(10, true, "Home");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped spotlight row opens its custom URL through the same path as the shop button.
        loadingPageWithWebUrl(spotlightsAdapter.getItem(position).getCustom_url());
    }

    @Override
    public void netWorkTryAgain(String requestType) {
        // The base handling runs for every request type, but only "GetHomeScreen" is sent again.
        super.netWorkTryAgain(requestType);
        if (requestType.equals("GetHomeScreen")) {
            mPresenter.requestData(getRequestParams("GetHomeScreen"), BasePresenter.RequestMode.FIRST, "GetHomeScreen");
        }
    }

    @Override
    public void netWorkCancel(String requestType) {
        super.netWorkCancel(requestType);
        // Shows the root and the empty message so that a cancelled request does not leave a blank,
        // invisible screen.
        rootView.setVisibility(View.VISIBLE);
        showEmptyResult();

    }

    public void showEmptyResult() {
        zeroRecord.setVisibility(View.VISIBLE);
        zeroRecord.setText(getString(R.string.Empty_Offer_Msg));

    }

    @Override
    public void showNetError(String requestType, String message, BasePresenter.RequestMode flag, String type) {
        // Network errors for "GetOfferKeywords" are dropped here. Every other request type goes to
        // the base error handling.
        if (!requestType.equals("GetOfferKeywords"))
            super.showNetError(requestType, message, flag, type);
    }
}
