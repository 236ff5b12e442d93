/*
 * Serves as the shared base for the app's activities. onCreate sets the soft-input mode, EventBus
 * registration, presenter, locale, a drawer-wrapped content view and the static Roboto typefaces,
 * then calls initView, initListener and initData in that order. Within one activity, setScreen
 * swaps fragments into tab_content and records each screen number on screenStack, which actionBack
 * pops to choose between a framework back press and finishing. Across activities, changeScreen
 * uses the static ClientState and screens table to reuse or start screens. Favourite-change events
 * update offer lists held by the online and in-store fragments.
 */
package com.renvazo.a.ama_reward.base.mvp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.AppInterface;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.core.bean.FavouriteBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.fragments.FavoriteOfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.core.fragments.FavouriteFragment;
import com.renvazo.a.ama_reward.core.fragments.FavouriteOfferDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.FavouritePartnerDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.GlobalSearchFragment;
import com.renvazo.a.ama_reward.core.fragments.HomeFragment;
import com.renvazo.a.ama_reward.core.fragments.InStoreFragment;
import com.renvazo.a.ama_reward.core.fragments.NearMeFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferWebFragment;
import com.renvazo.a.ama_reward.core.fragments.OnlineFragment;
import com.renvazo.a.ama_reward.core.fragments.PartnerDetailFragment;
import com.renvazo.a.ama_reward.core.fragments.PartnersFragment;
import com.renvazo.a.ama_reward.listener.OnDialogListener;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity<T extends BasePresenter> extends FragmentActivity implements View.OnClickListener, BaseView, OnDialogListener {
    /**
     * Shared by every instance: the state number changeScreen last moved to, which is also the key
     * under which screens stores the activity being left.
     */
    public static int ClientState = 0;
    /**
     * Set from getChildPresenter in onCreate; stays null when a subclass does not override that
     * hook.
     */
    protected T mPresenter;
    protected Map<String, String> params;
    private Dialog dialog;
    /**
     * Read from the launching intent's "banner_click" extra; false when the extra or the whole
     * bundle is absent.
     */
    public boolean isBannerClick;

    /**
     * Static, so it reflects the last setScreen or actionBack across all instances.
     */
    public static int currentScreen = 0;
    /**
     * Per-activity history of screen numbers pushed by setScreen. Top-level screens clear it
     * before pushing, so it holds at most one top-level entry, with any detail screens above it.
     */
    private Stack<Integer> screenStack = new Stack<Integer>();
    public static Stack<Integer> state = new Stack<Integer>();

    /**
     * Screen numbers passed to setScreen, which also uses them as fragment tags through
     * String.valueOf; for example, SCREEN_HOME becomes "1".
     */
    public static final int SCREEN_HOME = 1;
    public static final int SCREEN_ONLINE = 2;
    public static final int SCREEN_IN_STORE = 3;
    public static final int SCREEN_NEAR_ME = 4;
    public static final int SCREEN_FAVOURITE = 5;
    public static final int SCREEN_PARTNER = 6;
    public static final int SCREEN_HOW_IT_WORKS = 7;
    public static final int SCREEN_OFFER_DETAILS = 8;
    public static final int SCREEN_PARTNER_DETAILS = 9;
    public static final int SCREEN_OFFER_WEB = 10;
    public static final int SCREEN_OFFER_DETAILS_WITH_MAP = 11;
    public static final int SCREEN_FAVOURITE_OFFER_DETAIL = 12;
    public static final int SCREEN_FAVOURITE_PARTNER_DETAIL = 13;
    public static final int SCREEN_FAVOURITE_OFFER_DETAIL_WITH_MAP = 14;
    public static final int SCREEN_SEARCH = 15;

    public static final String SCREEN_HOME_TAG = "SCREEN_HOME";
    public static final String SCREEN_ONLINE_TAG = "SCREEN_ONLINE";
    public static final String SCREEN_IN_STORE_TAG = "SCREEN_IN_STORE";
    public static final String SCREEN_NEAR_ME_TAG = "SCREEN_NEAR_ME";
    public static final String SCREEN_GLOBAL_SEARCH_TAG = "SCREEN_GLOBAL_SEARCH";
    public static final String SCREEN_FAVOURITE_TAG = "SCREEN_FAVOURITE";
    public static final String SCREEN_PARTNER_TAG = "SCREEN_PARTNER";
    public static final String SCREEN_HOW_IT_WORKS_TAG = "SCREEN_HOW_IT_WORKS";
    public static final String SCREEN_OFFER_DETAILS_TAG = "SCREEN_OFFER_DETAILS";
    public static final String SCREEN_OFFER_DETAILS_WITH_MAP_TAG = "SCREEN_OFFER_DETAILS_WITH_MAP";
    public static final String SCREEN_PARTNER_DETAILS_TAG = "SCREEN_PARTNER_DETAILS";
    public static final String SCREEN_OFFER_WEB_TAG = "SCREEN_OFFER_WEB";
    public static final String SCREEN_FAVOURITE_OFFER_DETAIL_TAG = "SCREEN_FAVOURITE_OFFER_DETAIL";
    public static final String SCREEN_FAVOURITE_PARTNER_DETAIL_TAG = "SCREEN_FAVOURITE_PARTNER_DETAIL";
    public static final String SCREEN_FAVOURITE_OFFER_DETAIL_WITH_MAP_TAG = "SCREEN_FAVOURITE_OFFER_DETAIL_WITH_MAP_TAG";
    public static final String SCREEN_SEARCH_TAG = "SCREEN_SEARCH_TAG";

    public DrawerLayout drawerLayout;
    public static final int POSITION_LEFT_DRAWER_LAYOUT = 1;
    /**
     * The right drawer is 2, one past the left drawer's 1; closeMenu and openMenu compare against
     * these values.
     */
    public static final int POSITION_RIGHT_DRAWER_LAYOUT = POSITION_LEFT_DRAWER_LAYOUT + 1;

    /**
     * Static and read directly by adapters such as SpotlightsAdapter. Every onCreate with a layout
     * reloads all five from assets.
     */
    public static Typeface robotoLight;
    public static Typeface robotoRegular;
    public static Typeface robotoMedium;
    public static Typeface robotoBold;
    public static Typeface robotoItalic;

    public ImageButton btnBack;
    public ImageButton btnMenu;
    public TextView actionTitle;
    public LinearLayout contentLayout;
    public View customView;

    public HomeFragment home;
    public OnlineFragment online;
    public PartnersFragment partners;
    public NearMeFragment near_me;
    public InStoreFragment in_store;
    public FavouriteFragment favourite;
    public FavouritePartnerDetailsFragment favPartnerDetail;

    /**
     * Set by the favourite event handlers; nothing in this class clears them.
     */
    public boolean hadFavouriteOfferChange;
    public boolean hadFavouritePartnerChange;

    public static SearchOffersBean.OffersBean nearMeOfferItem;
    public static String webScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window to keep the focused field visible when the soft keyboard
        // opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            isBannerClick = bundle.getBoolean("banner_click");
        }

        // Registration is unconditional, matching the unconditional unregister in onDestroy.
        EventBus.getDefault().register(this);
        // getChildPresenter is called twice here, and the instance from the second call is the one
        // stored.
        if (getChildPresenter() != null) {
            mPresenter = getChildPresenter();
        }

        // A layout id of 0, the default, skips content setup, font loading and all three init
        // hooks.
        if (getLayoutId() != 0) {
            String lang = Globals.Lang;
            // With no saved language, the locale falls back to English.
            if (lang == null) {
                Globals.setLocale(new Locale("en"), this);
            } else {
                Globals.setLocale(new Locale(lang), this);
            }
            // The later super.setContentView(drawerLayout) replaces this content. The visible
            // screen is therefore the drawer, whose content_frame holds rootView, a second
            // inflation of the same layout.
            setContentView(getLayoutId());
            LayoutInflater inflater = LayoutInflater.from(this);
            View rootView = inflater.inflate(getLayoutId(), null);
            View mainView = inflater.inflate(R.layout.rewards_main_drawer, null);
            drawerLayout = (DrawerLayout) mainView.findViewById(R.id.drawer_layout);
            // A scrim colour of 0 is fully transparent, so the content behind an open drawer is
            // not dimmed.
            drawerLayout.setScrimColor(0);
            contentLayout = (LinearLayout) mainView.findViewById(R.id.content_frame);
            contentLayout.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(drawerLayout);

            robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
            robotoItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-LightItalic.ttf");

            // The hooks run after the views and fonts exist, in the order views, listeners, data.
            initView();
            initListener();
            initData();
        }
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Closes the chosen side first. closeDrawers then closes every drawer anyway, so any other
     * value still closes all drawers.
     */
    public void closeMenu(int menu) {
        if (menu == POSITION_LEFT_DRAWER_LAYOUT) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (menu == POSITION_RIGHT_DRAWER_LAYOUT) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Values other than the two drawer positions do nothing.
     */
    public void openMenu(int position) {
        if (position == POSITION_LEFT_DRAWER_LAYOUT) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else if (position == POSITION_RIGHT_DRAWER_LAYOUT) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Action Bar Creation
     */
    public void createCustomNavigationBar(String text) {
        // Requires the current layout to contain actionbar_main with both buttons. btnBack must be
        // set here before onClick or onKeyDown run, because both read it.
        customView = findViewById(R.id.actionbar_main);
        btnMenu = (ImageButton) customView.findViewById(R.id.actionbar_main_btnMenu);
        btnBack = (ImageButton) customView.findViewById(R.id.actionbar_main_btnBack);

        // A header colour of 0 keeps the layout's own backgrounds; any other value recolours the
        // bar and both buttons alike.
        if(AppInterface.app != null) {
            int color = AppInterface.app.getHeaderColor();
            if(color != 0) {
                customView.setBackgroundColor(color);
                btnMenu.setBackgroundColor(color);
                btnBack.setBackgroundColor(color);
            }
        }
        // A null title leaves the title view untouched. Otherwise the text is upper-cased with the
        // default locale, so "offers" shows as "OFFERS".
        if (text != null) {
            actionTitle = (TextView) customView.findViewById(R.id.actionbar_main_textViewTitle);
            actionTitle.setTypeface(robotoRegular);
            actionTitle.setText(text.toUpperCase());
        }
        btnMenu.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Subscribe
    public void onEventMainThread(FavouriteBean event) {
        Log.i("EventBus", "接收到消息啦");
        // Type "1" marks an offer change and "2" a partner change; any other type is ignored.
        String type = event.getType();
        if (type.equals("1")) {
            refreshOffer(event);
        } else if (type.equals("2")) {
            refreshPartner(event);
        }

    }

    /**
     * Marks a pending offer change, then copies the new favourite status onto every offer whose id
     * equals the event's id in the online and in-store lists. Fragments or lists that are null or
     * empty are skipped.
     */
    public void refreshOffer(FavouriteBean event) {
        hadFavouriteOfferChange = true;
        if (online != null) {
            if (online.offersBeanList != null && online.offersBeanList.size() > 0) {
                for (SearchOffersBean.OffersBean offersBean : online.offersBeanList) {
                    if (offersBean.getOffer_id().equals(event.getFavouriteId())) {
                        offersBean.setFavourite(event.getFavourite_status());
                    }
                }
            }
        }
        if (in_store != null) {
            if (in_store.offersBeanList != null && in_store.offersBeanList.size() > 0) {
                for (SearchOffersBean.OffersBean offersBean : in_store.offersBeanList) {
                    if (offersBean.getOffer_id().equals(event.getFavouriteId())) {
                        offersBean.setFavourite(event.getFavourite_status());
                    }
                }
            }

        }
    }

    /**
     * Only records that a partner favourite changed; no list is updated here.
     */
    public void refreshPartner(FavouriteBean event) {
        this.hadFavouritePartnerChange = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, balancing the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected T getChildPresenter() {
        return null;
    }

    protected Map<String, String> getRequestParams(String email) {
        return null;
    }

    /**
     * Overridden by subclasses; onCreate calls this hook and the two below only when getLayoutId
     * is non-zero.
     */
    public void initView() {

    }

    public void initListener() {
    }

    public void initData() {
    }

    @Override
    public void showLoading(String requestURL, BasePresenter.RequestMode mode) {
    }

    @Override
    public void showNoConnectedNetwork(String mode, BasePresenter.RequestMode failureMode) {
    }

    @Override
    public void refreshView(String mode, BasePresenter.RequestMode failureMode) {

        // Only a FIRST-mode refresh closes the dialog, and only when the dialog is showing.
        if (failureMode == BasePresenter.RequestMode.FIRST) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void showNetError(String mode, String msg, BasePresenter.RequestMode failureMode, String failureCode) {
        // This activity is set as the listener, so the dialog's buttons come back through
        // onDialogClick.
        MessageDialog dialog = new MessageDialog(this, mode, MessageDialog.STYLE_HORIZONTAL_2, "Network Error", "Network Error", new String[]{"Try Again", "Dismiss"});
        dialog.setOnDialogListener(this);
    }

    @Override
    public void onClick(View view) {
        // A back-button click does nothing here; the menu button opens the left drawer.
        if (view.getId() == btnBack.getId()) {

        } else if (view.getId() == btnMenu.getId()) {
            openMenu(POSITION_LEFT_DRAWER_LAYOUT);
        }
    }

    /**
     * Extras are copied only for a non-null bundle. Custom animations are used only when both ids
     * are non-zero; otherwise the right-in/left-out pair applies. finish comes last, after the new
     * activity has started.
     */
    protected void jump(Class<?> cls, Bundle b, boolean finishCurrent, int enterAnim, int exitAnim) {
        Intent intent = new Intent(this, cls);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        if (enterAnim != 0 && exitAnim != 0) {
            overridePendingTransition(enterAnim, exitAnim);
        } else {
            overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
        }
        if (finishCurrent)
            finish();
    }

    /**
     * Unless finishing or staying on the same state, saves this activity in screens under the
     * current ClientState. If the target already has a saved entry, that entry is removed instead
     * of starting an activity. For example, with ClientState 0, target 3 and isfinish false, it
     * stores this under "0", sets ClientState to 3 and starts an intent carrying params. A later
     * move back to 0 finds "0" saved, removes it and starts nothing.
     */
    protected void changeScreen(int targetState, int enterAnim, int exitAnim, Hashtable<String, String> params, boolean isfinish) {
        if (!isfinish) {
            if (ClientState != targetState) {
                screens.put(String.valueOf(ClientState), this);
            }
        }
        Intent intent = new Intent();
        // Updated before the lookup, so the containsKey check below tests the target's key.
        ClientState = targetState;
        if (!screens.containsKey(String.valueOf(ClientState))) {
            if (params != null) {
                Enumeration<String> enumKey = params.keys();
                while (enumKey.hasMoreElements()) {
                    String key = enumKey.nextElement();
                    intent.putExtra(key, params.get(key));
                }
            }
            this.startActivity(intent);
        } else {
            screens.remove(String.valueOf(ClientState));
        }

        if (isfinish) {
            finish();
        }
        // The transition override runs on both paths, including when no activity was started.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Static, so it is shared by all instances; keyed by the string form of a ClientState value.
     */
    public static Hashtable<String, BaseActivity> screens = new Hashtable<String, BaseActivity>();

    /**
     * Replaces whatever is in tab_content with a new fragment for screenToLoad. Top-level screens
     * clear screenStack first, while detail and web screens stack on top. For example, home then
     * offer details leaves the stack as [1, 8]. An unknown number replaces nothing but is still
     * pushed and committed.
     */
    public void setScreen(int screenToLoad, boolean addToBackStack, String screenTag) {
        currentScreen = screenToLoad;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (screenToLoad == SCREEN_HOME) {
            // home, favourite, partners and favPartnerDetail keep references to their new
            // fragments; the fragments for the other screens are not kept.
            home = new HomeFragment();
            transaction.replace(R.id.tab_content, home, String.valueOf(SCREEN_HOME));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_ONLINE) {
            transaction.replace(R.id.tab_content, new OnlineFragment(), String.valueOf(SCREEN_ONLINE));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_IN_STORE) {
            transaction.replace(R.id.tab_content, new InStoreFragment(), String.valueOf(SCREEN_IN_STORE));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_NEAR_ME) {
            transaction.replace(R.id.tab_content, new NearMeFragment(), String.valueOf(SCREEN_NEAR_ME));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_SEARCH) {
            transaction.replace(R.id.tab_content, new GlobalSearchFragment(), String.valueOf(SCREEN_SEARCH));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_FAVOURITE) {
            favourite = new FavouriteFragment();
            transaction.replace(R.id.tab_content, favourite, String.valueOf(SCREEN_FAVOURITE));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_PARTNER) {
            partners = new PartnersFragment();
            transaction.replace(R.id.tab_content, partners, String.valueOf(SCREEN_PARTNER));
            screenStack.clear();
        } else if (screenToLoad == SCREEN_HOW_IT_WORKS) {
            transaction.replace(R.id.tab_content, new OfferWebFragment(), String.valueOf(SCREEN_HOW_IT_WORKS));
        } else if (screenToLoad == SCREEN_OFFER_DETAILS) {
            transaction.replace(R.id.tab_content, new OfferDetailsFragment(), String.valueOf(SCREEN_OFFER_DETAILS));
        } else if (screenToLoad == SCREEN_OFFER_DETAILS_WITH_MAP) {
            transaction.replace(R.id.tab_content, new OfferDetailsWithMapFragment(), String.valueOf(SCREEN_OFFER_DETAILS));
        } else if (screenToLoad == SCREEN_PARTNER_DETAILS) {
            transaction.replace(R.id.tab_content, new PartnerDetailFragment(), String.valueOf(SCREEN_PARTNER_DETAILS));
        } else if (screenToLoad == SCREEN_OFFER_WEB) {
            OfferWebFragment sportOfferWebFragment = new OfferWebFragment();
            transaction.replace(R.id.tab_content, sportOfferWebFragment, String.valueOf(SCREEN_OFFER_WEB));
        } else if (screenToLoad == SCREEN_FAVOURITE_OFFER_DETAIL) {
            transaction.replace(R.id.tab_content, new FavouriteOfferDetailsFragment(), String.valueOf(SCREEN_FAVOURITE_OFFER_DETAIL));
        } else if (screenToLoad == SCREEN_FAVOURITE_PARTNER_DETAIL) {
            favPartnerDetail = new FavouritePartnerDetailsFragment();
            transaction.replace(R.id.tab_content, favPartnerDetail, String.valueOf(SCREEN_FAVOURITE_PARTNER_DETAIL));
        } else if (screenToLoad == SCREEN_FAVOURITE_OFFER_DETAIL_WITH_MAP) {
            transaction.replace(R.id.tab_content, new FavoriteOfferDetailsWithMapFragment(), String.valueOf(SCREEN_FAVOURITE_OFFER_DETAIL_WITH_MAP));
        }
        // Pushed after the branch, so the top of screenStack is always the screen just loaded.
        screenStack.push(currentScreen);
        if (addToBackStack) {
            // The entry name joins the number and the tag, so 1 and SCREEN_HOME_TAG give
            // "1SCREEN_HOME".
            transaction.addToBackStack(String.valueOf(screenToLoad) + screenTag);
        }
        transaction.commit();
    }

    public void closeRewards() {
        // Calls the framework's back handling directly, bypassing any onBackPressed override in a
        // subclass.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the action bar back button is visible. Otherwise the key
        // event is passed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btnBack.getVisibility() == View.VISIBLE) {
                actionBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The popped value is the screen currently shown, because setScreen pushes the screen it
     * loads. A detail or web screen goes back through closeRewards, and a top-level screen clears
     * the stack and finishes the activity. For example, with [1, 8] the first back pops 8 and
     * calls closeRewards, and the second pops 1 and finishes. On an empty stack pop throws, and
     * the catch falls back to closeRewards.
     */
    public void actionBack() {
        int bckScreen = 0;
        try {
            bckScreen = screenStack.pop();
            currentScreen = bckScreen;
            if (bckScreen == SCREEN_OFFER_DETAILS
                    || bckScreen == SCREEN_PARTNER_DETAILS
                    || bckScreen == SCREEN_OFFER_DETAILS_WITH_MAP
                    || bckScreen == SCREEN_FAVOURITE_OFFER_DETAIL
                    || bckScreen == SCREEN_FAVOURITE_PARTNER_DETAIL
                    || bckScreen == SCREEN_FAVOURITE_OFFER_DETAIL_WITH_MAP
                    || bckScreen == SCREEN_OFFER_WEB) {
                closeRewards();
            } else {
                screenStack.clear();
                finish();
            }
        } catch (Exception e) {
            closeRewards();
        }
    }

    @Override
    public void onDialogClick(String message, int which, String parameter) {
        // 1 goes to netWorkTryAgain and 2 to netWorkCancle, each receiving message; other values
        // are ignored.
        if (which == 1) {
            netWorkTryAgain(message);
        } else if (which == 2) {
            netWorkCancle(message);
        }
    }

    /**
     * Empty by default; subclasses override this and netWorkCancle to react to the dialog's two
     * buttons.
     */
    public void netWorkTryAgain(String mode) {

    }

    public void netWorkCancle(String mode) {

    }

    public void hideKeyboard(View view) {
        // Uses the view's window token to pick the window whose keyboard is hidden, so the view
        // must be attached to a window.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
