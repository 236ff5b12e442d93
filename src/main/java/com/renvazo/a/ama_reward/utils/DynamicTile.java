/*
 * A tile view that inflates a given layout and shows offers near the stored location in a pager
 * with arrows, a circle indicator, a distance and a short description. The constructor requests
 * offer keywords into static lists on RewardActivity and posts event 2 through HandlerHelper.
 * onUiChangeFromHandle acts on the event codes: 2 checks Globals.cAALocation and either posts 500
 * or shows the location warning, 500 builds the query and runs the search, 1 shows the internet
 * warning, 700 reloads everything and 20000 hides the progress bar. The results, errors and
 * warnings then decide which views are shown. Shared state lives in static fields of BaseActivity,
 * RewardActivity and Globals.
 */
package com.renvazo.a.ama_reward.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.DynamicOfferAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.retorfitUtils.ConnectServiceBuild;
import com.renvazo.a.ama_reward.base.retorfitUtils.Constants;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.KeyWordBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.listener.OnUIChangeListener;
import com.renvazo.a.ama_reward.viewPagerIndicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DynamicTile extends LinearLayout implements OnUIChangeListener {
    private ViewPager heroPager;
    TextView title;
    LinearLayout view_offers;
    private SearchOffersBean offers;
    TextView noTileMsg;
    TextView distance;
    boolean isInternet, isGps;
    private ImageView btnRefresh;
    private ProgressBar progress;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private ImageView btnShareLoc, btnNotShareLoc;
    private DynamicOfferAdapter adapter;
    private ImageView heroPrevious, heroNext;
    TextView errorMsg;
    /**
     * Number of offers from the last non-empty search; it stays 0 until then and bounds the next
     * arrow.
     */
    private int OFFERS_NUM_PAGES = 0;
    private CirclePageIndicator dynamicIndicator;
    RelativeLayout location;
    TextView loading;
    RelativeLayout tileContent;
    public ImageView viewAll;
    TextView titleCont;
    TextView offerShortDesc;
    TextView locationWarning;
    Activity activity;
    Context context;
    /**
     * Query map for the offer search, rebuilt by generateParams and read by doServerRequest; it is
     * null until generateParams first runs.
     */
    HashMap<String, String> params;

    public DynamicTile(final Context context, final Activity activity, int tile_id) {
        super(context);
        this.context = context;
        this.activity = activity;
        HandlerHelper.getInstance();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this tile as its root, so the findViewById calls below find
        // its children.
        li.inflate(tile_id, this);
        // The fonts are written to static BaseActivity fields and replaced each time a tile is
        // built; the setTypeface calls below read them.
        BaseActivity.robotoLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        BaseActivity.robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        BaseActivity.robotoMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        BaseActivity.robotoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        RewardActivity.offerTypeBean = null;

        title = (TextView) findViewById(R.id.caa_rewards);
        view_offers = (LinearLayout) findViewById(R.id.view_offers);
        location = (RelativeLayout) findViewById(R.id.location_warning_rr);
        locationWarning = (TextView) findViewById(R.id.location_warning);
        btnShareLoc = (ImageView) findViewById(R.id.btn_share_loc);
        btnNotShareLoc = (ImageView) findViewById(R.id.btn_not_share_loc);
        distance = (TextView) findViewById(R.id.distance);
        tileContent = (RelativeLayout) findViewById(R.id.tile_content);
        title.setTypeface(BaseActivity.robotoRegular);
        titleCont = (TextView) findViewById(R.id.near_me);
        titleCont.setTypeface(BaseActivity.robotoMedium);
        heroNext = (ImageView) findViewById(R.id.hero_next);
        heroPrevious = (ImageView) findViewById(R.id.hero_previous);
        heroPager = (ViewPager) findViewById(R.id.featured_pager);
        btnRefresh = (ImageView) findViewById(R.id.refresh);
        errorMsg = (TextView) findViewById(R.id.error_msg);
        errorMsg.setTypeface(BaseActivity.robotoMedium);
        noTileMsg = (TextView) findViewById(R.id.no_offer_msg);
        noTileMsg.setTypeface(BaseActivity.robotoMedium);
        progress = (ProgressBar) findViewById(R.id.dynamic_button_progress);
        loading = (TextView) findViewById(R.id.loading_text);
        dynamicIndicator = (CirclePageIndicator) findViewById(R.id.dynamic_indicator);
        offerShortDesc = (TextView) findViewById(R.id.online_short_desc);
        offerShortDesc.setTypeface(BaseActivity.robotoRegular);
        // The progress bar stays visible until a search result, an error, a warning or event 20000
        // hides it.
        if (null != progress) {
            progress.setVisibility(View.VISIBLE);
        }
        // The adapter gets this tile, the pager uses the adapter, and the indicator is bound to
        // the pager, so the page listener below is registered on the indicator.
        adapter = new DynamicOfferAdapter(context, activity, this);
        heroPager.setAdapter(adapter);
        dynamicIndicator.setViewPager(heroPager);

        final float density = getResources().getDisplayMetrics().density;
        dynamicIndicator.setStrokeColor(context.getResources().getColor(R.color.app_offer_des_color));
        // The 4 is scaled by screen density; at a density of 2.0 the radius becomes 8 pixels.
        dynamicIndicator.setRadius(4 * density);

        dynamicIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The position indexes the offers list, which is only set by a non-empty search,
                // and the selected page's description and distance are shown.
                setOfferInfo(offers.getOffers().get(position).getOffer_short_description(), offers.getOffers().get(position).getDist());
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Refresh stays hidden until a failure path makes it visible.
        btnRefresh.setVisibility(View.GONE);
        btnRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Refresh puts the tile back into its loading look. When offline it posts event 1
                // so the internet warning shows. It posts event 2 in every case, which re-checks
                // the location and starts the search.
                btnRefresh.setVisibility(View.GONE);
                errorMsg.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                heroNext.setVisibility(View.INVISIBLE);
                heroPrevious.setVisibility(View.INVISIBLE);
                if (NetworkUtils.isConnected(context)) {
                    callGetKeyWordAPI();
                } else {
                    HandlerHelper.getInstance().sendOnUiChangeEvent(5000, 1, DynamicTile.this);
                }
                HandlerHelper.getInstance().sendOnUiChangeEvent(4000, 2, DynamicTile.this);
            }

        });
        heroNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Next wraps around: with 3 offers, a tap on item 2 goes back to item 0.
                if (heroPager.getCurrentItem() < OFFERS_NUM_PAGES - 1) {
                    heroPager.setCurrentItem(heroPager.getCurrentItem() + 1, true);
                } else {
                    heroPager.setCurrentItem(0, true);
                }
            }

        });
        heroPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Previous stops at the first item and does not wrap.
                if (heroPager.getCurrentItem() > 0) {
                    heroPager.setCurrentItem(heroPager.getCurrentItem() - 1, true);
                }
            }

        });
        viewAll = (ImageView) findViewById(R.id.rewards);
        viewAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // The adapter's view-all flag is cleared before RewardActivity starts, so
                    // later taps do nothing while the flag stays false.
                    adapter.setAllowClick(false);
                    if (adapter.isAllowViewAllClick()) {
                        adapter.setAllowViewAllClick(false);
                        Intent intent = new Intent(activity, RewardActivity.class);
                        intent.putExtra("banner_click", false);
                        activity.startActivity(intent);
                    }

                }
            }

        });
        // View-all is hidden until a search returns.
        viewAll.setVisibility(View.GONE);
        // Keywords are only requested when connected. Event 2 is posted either way, and handling
        // it decides between searching and showing a warning.
        if (NetworkUtils.isConnected(context)) {
            callGetKeyWordAPI();
        }
        HandlerHelper.getInstance().sendOnUiChangeEvent(4000, 2, this);
    }

    @Override
    public boolean onUiChangeFromHandle(int uiChange) {
        if (uiChange == 20000) {
            if (null != progress) {
                progress.setVisibility(View.GONE);
            }

        }
        if (uiChange == 500) {
            // generateParams has to run first because doServerRequest sends the map it builds.
            generateParams();
            doServerRequest();
        }
        if (uiChange == 1)
            showInternetWarning();

        if (uiChange == 2) {
            // The search needs Globals.cAALocation because generateParams reads its latitude and
            // longitude; without a location the warning is shown instead.
            if (Globals.cAALocation != null) {
                HandlerHelper.getInstance().sendOnUiChangeEvent(500, DynamicTile.this);
            } else {
                showLocationWarning();
            }
        }
        // Code 700 reloads keywords and offers without checking connectivity itself:
        // callGetKeyWordAPI and doServerRequest each check it, and generateParams still needs a
        // location.
        if (uiChange == 700) {
            btnRefresh.setVisibility(View.GONE);
            errorMsg.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            heroNext.setVisibility(View.INVISIBLE);
            heroPrevious.setVisibility(View.INVISIBLE);
            callGetKeyWordAPI();
            generateParams();
            doServerRequest();
        }
        return true;
    }

    private void doServerRequest() {
        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can update views directly.
        if (NetworkUtils.isConnected(context)) {
            ConnectServiceBuild
                    .getConnectServiceBuild()
                    .getService()
                    .searchOffers(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Any request failure ends in the error text with the refresh button
                            // showing.
                            progress.setVisibility(View.GONE);
                            errorMsg.setVisibility(View.VISIBLE);
                            view_offers.setVisibility(View.GONE);
                            errorMsg.setText(getResources().getString(R.string.Returned_Error));
                            heroNext.setVisibility(View.GONE);
                            heroPrevious.setVisibility(View.GONE);
                            viewAll.setVisibility(View.GONE);
                            btnRefresh.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNext(Object o) {
                            // parse data
                            if (null != o && o instanceof SearchOffersBean) {
                                SearchOffersBean bean = (SearchOffersBean) o;
                                if (bean.getOffers().size() > 0) {
                                    errorMsg.setVisibility(View.GONE);
                                    progress.setVisibility(View.GONE);
                                    viewAll.setVisibility(View.VISIBLE);
                                    heroNext.setVisibility(View.VISIBLE);
                                    heroPrevious.setVisibility(View.VISIBLE);
                                    view_offers.setVisibility(View.VISIBLE);
                                    // The offer count bounds the next arrow and sets the offscreen
                                    // limit; with a single offer both arrows are hidden.
                                    OFFERS_NUM_PAGES = bean.getOffers().size();
                                    if (OFFERS_NUM_PAGES == 1) {
                                        heroNext.setVisibility(View.INVISIBLE);
                                        heroPrevious.setVisibility(View.INVISIBLE);
                                    }
                                    // With the limit equal to the page count, every offer page is
                                    // kept created instead of being destroyed when scrolled away.
                                    heroPager.setOffscreenPageLimit(OFFERS_NUM_PAGES);
                                    offers = bean;
                                    // The first offer's details are set here, and later pages
                                    // update them through onPageSelected.
                                    setOfferInfo(offers.getOffers().get(0).getOffer_short_description(), offers.getOffers().get(0).getDist());
                                    adapter.setSearchOffersBean(bean);

                                    // Returning here skips the empty and fallback handling below.
                                    return;
                                }
                            }
                            if (o instanceof SearchOffersBean && ((SearchOffersBean) o).getOffers().size() == 0) {
                                noTileMsg.setVisibility(View.VISIBLE);
                                noTileMsg.setText(getResources().getString(R.string.no_offer_for_location));
                                view_offers.setVisibility(View.VISIBLE);
                                // 17 is the value of Gravity.CENTER.
                                errorMsg.setGravity(17);
                                progress.setVisibility(View.INVISIBLE);
                                heroPager.setVisibility(View.INVISIBLE);
                                heroNext.setVisibility(View.INVISIBLE);
                                heroPrevious.setVisibility(View.INVISIBLE);
                                viewAll.setVisibility(View.VISIBLE);
                                btnRefresh.setVisibility(View.GONE);

                            } else {
                                progress.setVisibility(View.GONE);
                                heroNext.setVisibility(View.GONE);
                                heroPrevious.setVisibility(View.GONE);
                                viewAll.setVisibility(View.GONE);
                                btnRefresh.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            // This branch runs when the device is offline. The text depends on GPS as well: no
            // internet and no GPS gives the combined message, and the flags record both checks.
            errorMsg.setVisibility(View.VISIBLE);
            view_offers.setVisibility(View.GONE);

            if (!NetworkUtils.isConnected(context)) {
                errorMsg.setText(getResources().getString(R.string.MSG_TTL_INTERNET_UNAVAILABLE));
                isInternet = false;
            } else {
                isInternet = true;
            }

            if (!GPSTools.getInstance(context).isGPSEnabled(context)) {
                if (!isInternet) {
                    errorMsg.setText(getResources().getString(R.string.MSG_TTL_INTERNET_GPS_UNAVAILABLE));
                } else {
                    showLocationWarning();
                }
                isGps = false;

            } else {
                isGps = true;
            }

            progress.setVisibility(View.GONE);
            heroNext.setVisibility(View.GONE);
            heroPrevious.setVisibility(View.GONE);
            viewAll.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化参数，去调用获取关键字接口
     */
    private HashMap<String, String> generateKeywordAPIParams() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("access_token", "YOUR_ACCESS_TOKEN");
        parmas.put("club_code", Globals.ClubCode);
        parmas.put("lang", Globals.Lang);
        return parmas;
    }

    private void callGetKeyWordAPI() {
        // All six static lists are cleared before the request, so a skipped or failed request
        // leaves them empty rather than holding old entries.
        RewardActivity.InStorekeywords.clear();
        RewardActivity.OnLinekeywords.clear();
        RewardActivity.Phonekeywords.clear();
        RewardActivity.InStorePartners.clear();
        RewardActivity.OnLinePartners.clear();
        RewardActivity.PhonePartners.clear();
        if (NetworkUtils.isConnected(context)) {
            ConnectServiceBuild.getConnectServiceBuild().getService().getOfferKeywords(generateKeywordAPIParams())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onNext(Object o) {
                    // parse data
                    if (null != o && o instanceof KeyWordBean) {
                        KeyWordBean bean = (KeyWordBean) o;
                        // Only status 0 fills the lists. Each string is split on commas, so "a,b"
                        // gives two entries and an empty string gives one empty entry.
                        if (bean.getStatus() == 0) {
                            RewardActivity.InStorekeywords.addAll(Arrays.asList(bean.getKeywords().getInStore().split(",")));
                            RewardActivity.OnLinekeywords.addAll(Arrays.asList(bean.getKeywords().getOnline().split(",")));
                            RewardActivity.Phonekeywords.addAll(Arrays.asList(bean.getKeywords().getPhone().split(",")));
                            RewardActivity.InStorePartners.addAll(Arrays.asList(bean.getPartners().getInStore().split(",")));
                            RewardActivity.OnLinePartners.addAll(Arrays.asList(bean.getPartners().getOnline().split(",")));
                            RewardActivity.PhonePartners.addAll(Arrays.asList(bean.getPartners().getPhone().split(",")));
                        }
                    }
                }
            });
        }
    }

    private void generateParams() {
        // The map is replaced rather than updated. It asks for page 1 with 5 offers, and
        // membership and tracking values are only added when they are non-null.
        params = new HashMap<String, String>();
        params.put("access_token", "YOUR_ACCESS_TOKEN");
        params.put("latitude", String.valueOf(Globals.cAALocation.getLatitude()));
        params.put("longitude", String.valueOf(Globals.cAALocation.getLongitude()));
        params.put("offer_type", "");
        params.put("category_code", "");
        params.put("count", "5");
        params.put("page_number", "" + 1);
        params.put("sort", Constants.nearMeSortType[0]);
        params.put("lang", Globals.Lang);
        params.put("type", Constants.functionType[1]);
        if (Globals.MemberShipNumber != null) {
            params.put("membership_number", Globals.MemberShipNumber);
        }
        if (Globals.TrackingID != null) {
            params.put("tracking_id", Globals.TrackingID);
        }
        params.put("version", "4");
        params.put("club_code", Globals.ClubCode);
        params.put("keyword", "");

    }

    public void showLocationWarning() {
        // When offline this shows the internet warning instead. Otherwise it zeroes the postal
        // coordinates and swaps the tile content and indicator for the warning panel.
        if (!NetworkUtils.isConnected(context)) {
            showInternetWarning();
            return;
        }
        Globals.postalLat = 0d;
        Globals.postalLon = 0d;
        location.setVisibility(View.VISIBLE);
        dynamicIndicator.setVisibility(View.GONE);
        tileContent.setVisibility(View.GONE);
        // French gets a shorter message, while other languages name the share and don't-share
        // choices in bold italic. Html.fromHtml renders the tags.
        String message = Globals.Lang.equals("fr") ? "<b>" + getResources().getString(R.string.MSG_WARNING_SHARE_LOCATION) + "</b>  "
                + getResources().getString(R.string.MSG_TURN_LOCATION) : "<b>"
                + getResources().getString(R.string.MSG_WARNING_SHARE_LOCATION) + "</b>  "
                + getResources().getString(R.string.MSG_LOCATION_SELECT) + " <b><i>"
                + getResources().getString(R.string.MSG_SHARE_LOCATION) + "</b></i> "
                + getResources().getString(R.string.MSG_TURN_LOCATION) + " <b><i>"
                + getResources().getString(R.string.MSG_DONT_SHARE_LOCATION) + "</b></i> "
                + getResources().getString(R.string.MSG_CONTINUE_LOCATION);
        locationWarning.setText(Html.fromHtml(message));
        locationWarning.setTypeface(BaseActivity.robotoRegular);
        // The listeners are set again on every call, replacing the earlier ones.
        btnShareLoc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // checkPermission sets GPSTools.osPermission. When it is true the system location
                // settings open, otherwise this app's details settings page opens.
                GPSTools.checkPermission(context);
                if (GPSTools.osPermission) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                } else {
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:"
                            + context.getPackageName()));
                    context.startActivity(settingsIntent);
                }
            }
        });
        // Don't-share acts like view-all and opens RewardActivity under the same adapter flag.
        btnNotShareLoc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setAllowClick(false);
                    if (adapter.isAllowViewAllClick()) {
                        adapter.setAllowViewAllClick(false);
                        Intent intent = new Intent(activity, RewardActivity.class);
                        intent.putExtra("banner_click", false);
                        activity.startActivity(intent);
                    }

                }
            }

        });
    }

    public void showInternetWarning() {
        // The tile content is shown again, so this also replaces the location panel if it was
        // showing.
        tileContent.setVisibility(View.VISIBLE);
        errorMsg.setVisibility(View.VISIBLE);
        view_offers.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        heroNext.setVisibility(View.GONE);
        heroPrevious.setVisibility(View.GONE);
        viewAll.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
        location.setVisibility(View.GONE);
        dynamicIndicator.setVisibility(View.GONE);
        errorMsg.setText(getResources().getString(R.string.MSG_TTL_INTERNET_UNAVAILABLE));
    }

    /**
     * per must be a numeric string because Float.valueOf throws otherwise. It is formatted to two
     * decimals in the default locale, so "3.456" becomes "3.46", then the distance suffix is
     * appended. url is shown as the description.
     */
    public void setOfferInfo(String url, String per) {
        String unit = String.format("%.2f", Float.valueOf(per));
        distance.setTypeface(BaseActivity.robotoMedium);
        distance.setText(unit + getResources().getString(R.string.TXT_DISTANCE));
        offerShortDesc.setText(url);
    }
}
