/*
 * Shows a paged, searchable list of online offers and a filter dialog for offer types and
 * categories, talking to the server through OnlinePresenter. On resume it chains three requests:
 * offer types, then categories, then the first page of offers. The type and category callbacks
 * each default the filter to every id or code, stored as a JSON array string. Keyword, sort and
 * filter changes all reset page_num to 1 and use RequestMode.FIRST, while onLoadMore advances the
 * page. actionGetSearchOffers reads the shared requestMode field to decide whether to replace or
 * append rows.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.FilterOfferCategoriesAdapter;
import com.renvazo.a.ama_reward.adapter.FilterOfferTypesAdapter;
import com.renvazo.a.ama_reward.adapter.KeywordAutoCompleteAdapter;
import com.renvazo.a.ama_reward.adapter.OnLineOfferListAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter.RequestMode;
import com.renvazo.a.ama_reward.base.retorfitUtils.Constants;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.presenter.OnlinePresenter;
import com.renvazo.a.ama_reward.core.view.OnlineView;
import com.renvazo.a.ama_reward.switchLibrary.SwitchButton;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.renvazo.a.ama_reward.ui.xlistview.IXListViewListener;
import com.renvazo.a.ama_reward.ui.xlistview.XListView;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OnlineFragment extends BaseFragment<OnlinePresenter> implements View.OnClickListener, OnlineView, IXListViewListener {
  Dialog dialog;
  TextView sort, filter, zeroRecord;
  AutoCompleteTextView searchView;
  Spinner sortSpinner;
  XListView offerList;
  TextView listCount;
  TextView cancel;
  ImageView apply;
  ImageView reset;
  ImageView close;
  ListView justShowList;
  ListView categoriesList;
  /**
   * Status value sent in the latest favourite request; "1" makes a successful reply show the
   * fav_selected image, anything else fav_unselected.
   */
  String favouriteStatus = "";
  private FrameLayout shadow;
  FilterOfferTypesAdapter justShowListAdapter;
  /**
   * Filter values sent to SearchOffers as JSON array strings; they stay empty until the offer-type
   * and category callbacks fill them with every id or code.
   */
  String requestOfferType = "";
  String requestCategoriesId = "";
  String requestKeyword = "";
  private CategoryBean categoryBean;
  /**
   * 1-based page sent to SearchOffers; new searches reset it to 1 and onLoadMore raises it.
   */
  private int page_num = 1;
  private OnLineOfferListAdapter onLineOfferListAdapter;
  /**
   * Spinner position, used directly as an index into Constants.sortType.
   */
  private int sort_index = 0;
  /**
   * Mode of the latest SearchOffers request; actionGetSearchOffers branches on this field, not on
   * the mode passed to the presenter.
   */
  private RequestMode requestMode = RequestMode.FIRST;
  FilterOfferCategoriesAdapter categoriesListAdapter;
  /**
   * These three fields hold only the most recent favourite request, so both its reply and a retry
   * act on that one row.
   */
  ImageView favOfferSelectedImage;
  private int favouriteOfferPosition;
  private Map<String, String> favouriteParams;
  public KeywordAutoCompleteAdapter keyWordAdapter;
  boolean isTextTyped;
  /**
   * responseGetOfferMessage turns true once categories arrive and stops onResume from reloading;
   * responseSearchOffer stops the category callback from issuing the first search again.
   */
  boolean responseGetOfferMessage, responseSearchOffer;
  public List<SearchOffersBean.OffersBean> offersBeanList = new ArrayList<>();
  @Override
  protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_online, container, false);
    shadow = (FrameLayout) rootView.findViewById(R.id.shadow);
    // Keeps the shadow overlay drawn above its sibling views.
    shadow.bringToFront();
    sort = (TextView) rootView.findViewById(R.id.sort);
    sort.setTypeface(BaseActivity.robotoMedium);
    searchView = (AutoCompleteTextView) rootView.findViewById(R.id.search_view);
    searchView.setTypeface(BaseActivity.robotoRegular);
    searchView.setHintTextColor(getResources().getColor(R.color.app_home_offers_desc));
    listCount = (TextView) rootView.findViewById(R.id.list_count);
    offerList = (XListView) rootView.findViewById(R.id.online_offer_list);
    // Only load-more paging is used; the footer stays hidden until onLoadMore shows it.
    offerList.setPullRefreshEnable(false);
    zeroRecord = (TextView) rootView.findViewById(R.id.no_record_found);
    zeroRecord.setTypeface(BaseActivity.robotoBold);

    offerList.setXListViewListener(this);
    offerList.mFooterView.setVisibility(View.GONE);
    filter = (TextView) rootView.findViewById(R.id.filter);
    filter.setTypeface(BaseActivity.robotoMedium);
    filter.setOnClickListener(this);
    sortSpinner = (Spinner) rootView.findViewById(R.id.sort_dropdown);
    String onLineSortArray[] = getResources().getStringArray(R.array.online_sort);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        R.layout.spinner_item, onLineSortArray) {
      // Only the closed spinner view gets the medium typeface; dropdown rows use
      // selected_spinner_item as it is.
      @Override
      public View getView(int position, View convertView,
                          ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setTypeface(BaseActivity.robotoMedium);
        return v;
      }
    };
    adapter.setDropDownViewResource(R.layout.selected_spinner_item);
    sortSpinner.setAdapter(adapter);

    // Touching the spinner hides the keyboard and arms spinnerSortFlag; returning false lets the
    // spinner still open its dropdown.
    sortSpinner.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        spinnerSortFlag = true;
        return false;
      }
    });

    offerList.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        return false;
      }
    });

    // A Spinner also reports its initial selection after setAdapter, so without the flag a search
    // would run for position 0 before the user chose anything.
    sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {

        // Only sort after the user has touched the spinner
        if (spinnerSortFlag) {

          searchOfferBySort(position);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    /**
     * initialize keyword suggestions
     **/
    keyWordAdapter = new KeywordAutoCompleteAdapter(getContext(), R.layout.spinner_address_dropdown_item, R.id.spinner_place_item);
    keyWordAdapter.setActivity(getActivity());
    keyWordAdapter.setPartners(RewardActivity.OnLinePartners);
    keyWordAdapter.setKeywords(RewardActivity.OnLinekeywords);
    searchView.setAdapter(keyWordAdapter);
    searchView.setSelectAllOnFocus(true);
    // A tap-up on the right icon either clears the text or searches, and consumes the event; a
    // tap-down forces focus and shows the keyboard.
    searchView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // Tap on the right compound drawable (clear / search icon)
          if (event.getRawX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
            // With text present the icon is the delete image (see afterTextChanged), so this tap
            // clears the text and keyword but does not search again.
            if (isTextTyped) {
              searchView.selectAll();
              searchView.setText("");
              requestKeyword = "";
              InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
            } else {
              searchOfferByKeyword();
            }
            return true;

          }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
          searchView.setCursorVisible(true);
          searchView.setFocusable(true);
          searchView.requestFocus();
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
      }
    });

    // Choosing a suggestion puts its text in the box, then searches with it.
    searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeKeyPad(searchView);
        searchView.setSelection(0);
        searchOfferByKeyword();
      }
    });
    searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          ((BaseActivity) getActivity()).hideKeyboard(v);
        }
      }
    });

    searchView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Empty text shows the glass icon with 10dp right padding. Any text shows the delete icon
        // with no right padding, and requestKeyword follows the raw text; trimming happens in
        // searchOfferByKeyword.
        int extra = Globals.dpToPx(10);
        int padding = Globals.dpToPx(5);
        if (s.length() == 0) {
          isTextTyped = false;
          searchView.setPadding(padding, 0, extra, 0);
          searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.glass, 0);
        } else {
          isTextTyped = true;
          requestKeyword = searchView.getText().toString();
          searchView.setPadding(padding, 0, 0, 0);
          searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_delete, 0);
        }
      }
    });

    searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action starts a search; returning false lets the default editor
        // handling continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchOfferByKeyword();
        }
        return false;
      }
    });
    searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          ((BaseActivity) getActivity()).hideKeyboard(v);
        }
      }
    });
  }

  /**
   * Set true on the first spinner touch and never reset, so every later selection searches.
   */
  boolean spinnerSortFlag = false;

  /**
   * Restarts the list at page 1 with the trimmed box text, or with an empty keyword when the box
   * is empty.
   */
  public void searchOfferByKeyword() {
    requestMode = RequestMode.FIRST;
    page_num = 1;
    closeKeyPad(searchView);
    if (TextUtils.isEmpty(searchView.getText().toString())) {
      requestKeyword = "";
    } else {
      requestKeyword = searchView.getText().toString();
      requestKeyword = requestKeyword.trim();
    }
    ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
  }

  /**
   * Keeps the current keyword and filter and only swaps the sort key before reloading page 1.
   */
  public void searchOfferBySort(int index) {
    page_num = 1;
    requestMode = RequestMode.FIRST;
    sort_index = index;
    ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    if (v == filter) {
      showFilter();
    } else if (v == cancel) {
      filter.setEnabled(true);
      dialog.dismiss();
    } else if (v == apply) {
      filter.setEnabled(true);
      // Apply needs at least one selected category; otherwise the dialog stays open and a warning
      // is shown. The filter button is re-enabled in both cases.
      if (!isfilterSelected()) {
        showFilterWarning();
      } else {
        dialog.dismiss();
        filterSearchOffer();
      }
    } else if (v == reset) {
      // Reset selects everything. Each category code and offer-type id is added back to its
      // adapter and each category toggle is set true. Every SwitchButton in a row is switched on
      // without firing listeners, because a false flag means checked.
      for (int counter = 0; counter < categoriesList.getCount(); counter++) {
        // getViewByPosition returns the on-screen row, or a newly built one for a row out of view.
        ViewGroup childrenView = (ViewGroup) getViewByPosition(counter, categoriesList);
        categoriesListAdapter.addCodeToList(categoryBean.getCategories().get(counter).getCode());//CategoryCode
        categoriesListAdapter.isToggled.set(counter, true);
        unCheckAllChildrenCascade(childrenView, false);
      }

      for (int counter = 0; counter < justShowList.getCount(); counter++) {
        ViewGroup childrenView = (ViewGroup) getViewByPosition(counter, justShowList);
        unCheckAllChildrenCascade(childrenView, false);
        justShowListAdapter.addCodeToList(RewardActivity.offerTypeBean.getOffer_types().get(counter).getId());
      }
    }
  }

  /**
   * Copies the dialog adapters' current selection into the request fields, then reloads from page
   * 1.
   */
  public void filterSearchOffer() {
    requestOfferType = justShowListAdapter.getOfferTypeParam();
    requestCategoriesId = categoriesListAdapter.getOfferCategoriesParam();
    page_num = 1;
    requestMode = RequestMode.FIRST;
    ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
  }

  public void showFilter() {
    closeKeyPad(filter);
    // Building the dialog needs both beans. When one is missing, this restarts the type/category
    // chain, and nothing in this class opens the dialog once the chain finishes, so the user has
    // to tap again.
    if (categoryBean == null || RewardActivity.offerTypeBean == null) {
      ((OnlinePresenter) mPresenter).requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
    } else {
      fixDataToFilter();
    }
  }

  @Override
  protected OnlinePresenter getChildPresenter() {
    return new OnlinePresenter(this, getActivity(), this);
  }

  @Override
  protected Map<String, String> getRequestParams(String key) {
    // A new map is built on each call; a key other than the three handled here returns it empty.
    params = new HashMap<>();
    if (key.equals("GetOfferTypes")) {
      params.put("version", "2");
      params.put("lang", Globals.Lang);
    } else if (key.equals("GetCategories")) {
      /*For Get Categories */
      params.put("version", "2");
      params.put("lang", Globals.Lang);
      params.put("club_code", Globals.ClubCode);
      params.put("type", "online");
    } else if (key.equals("SearchOffers")) {
      Globals.Log("Http requestOfferType Ok", requestOfferType);
      Globals.Log("Http category_code Ok", requestCategoriesId);
      //.. Search Offers
      params.put("category_code", requestCategoriesId);
      params.put("lang", Globals.Lang);
      params.put("type", Constants.functionType[0]);
      params.put("offer_type", requestOfferType);
      // Page size is 20; actionGetSearchOffers takes a full page of 20 as a sign that more pages
      // may exist.
      params.put("count", String.valueOf(20));
      params.put("page_number", String.valueOf(page_num));
      params.put("version", "4");
      params.put("club_code", Globals.ClubCode);
      // sort_index must be a valid index into Constants.sortType, so it needs an entry for each
      // item of R.array.online_sort.
      params.put("sort", Constants.sortType[sort_index]);

      //Use to search offer with keyword
      params.put("keyword", requestKeyword);
      // Membership and tracking ids are added only when they are non-null.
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
  public void initData() {
    super.initData();
    RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.ONLINE_SCREEN);
    onLineOfferListAdapter = new OnLineOfferListAdapter(getActivity(), 8, this);
    offerList.setAdapter(onLineOfferListAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    ((RewardActivity) getActivity()).hideBackButton();
    // A pending banner click passes the stored offer to the activity instead of loading the list;
    // the flag is cleared first, so the next resume loads normally.
    if (((BaseActivity) getActivity()).isBannerClick) {
      ((BaseActivity) getActivity()).isBannerClick = false;
      ((RewardActivity) getActivity()).setOffersBean(BaseActivity.nearMeOfferItem);
      ((RewardActivity) getActivity()).setScreen(8, true, "SCREEN_ONLINE");
    } else {
      // Loading runs only until the categories reply sets responseGetOfferMessage, so coming back
      // to the screen keeps the current list.
      if (!responseGetOfferMessage) {
        ((OnlinePresenter) mPresenter).requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
      }
    }
  }

  @Override
  public void actionGetOfferCategories(CategoryBean bean) {
    responseGetOfferMessage = true;
    categoryBean = bean;
    // An empty selection defaults to every category: codes c1 and c2 give the string ["c1","c2"].
    if (requestCategoriesId.equals("")) {
      List<String> categoriesList = new ArrayList<>();
      for (int counter = 0; counter < bean.getCategories().size(); counter++) {
        categoriesList.add(bean.getCategories().get(counter).getCode());
      }
      JSONArray array = new JSONArray(categoriesList);
      requestCategoriesId = array.toString();
    }
    // Only the first pass starts the search; later category replies, such as those from
    // showFilter, just refresh categoryBean.
    if(!responseSearchOffer){
      ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
    }
  }

  public void fixDataToFilter() {
    // Disabled while the dialog is open so a second tap can't open another; close, cancel and
    // apply enable it again.
    filter.setEnabled(false);
    dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
    dialog.setCancelable(false);
    // requestFeature has to run before setContentView, otherwise Android throws.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(R.layout.filter_pop_up);
    TextView filterLabel = (TextView) dialog.findViewById(R.id.filter_label);
    TextView categoriesLabel = (TextView) dialog.findViewById(R.id.categories);
    justShowList = (ListView) dialog.findViewById(R.id.show_list);
    filterLabel.setTypeface(BaseActivity.robotoMedium);
    categoriesLabel.setTypeface(BaseActivity.robotoMedium);
    categoriesList = (ListView) dialog.findViewById(R.id.categories_list);
    reset = (ImageView) dialog.findViewById(R.id.reset);
    apply = (ImageView) dialog.findViewById(R.id.apply);
    reset.setOnClickListener(this);
    apply.setOnClickListener(this);
    justShowListAdapter = new FilterOfferTypesAdapter(getActivity());
    // Seeding the adapters with the current filter strings makes the switches show the active
    // filter.
    if (!TextUtils.isEmpty(requestOfferType)) {
      justShowListAdapter.setOfferTypeParam(requestOfferType);//OfferTypeId
    }
    justShowListAdapter.addList(RewardActivity.offerTypeBean.getOffer_types(), false);
    justShowList.setAdapter(justShowListAdapter);

    categoriesListAdapter = new FilterOfferCategoriesAdapter(getActivity(), false);
    categoriesList.setAdapter(categoriesListAdapter);
    if (!TextUtils.isEmpty(requestCategoriesId)) {
      categoriesListAdapter.setOfferCategoriesParam(requestCategoriesId);//CategoryCode
    }

    categoriesListAdapter.addList(categoryBean.getCategories(), false);
    // Creates one toggle entry per category; reset writes into these entries by index.
    categoriesListAdapter.setToggleList(categoryBean.getCategories().size());
    if (!dialog.isShowing()) {
      dialog.show();
    }
    close = (ImageView) dialog.findViewById(R.id.close_popup);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          filter.setEnabled(true);
          dialog.dismiss();
        }
      }
    });
  }

  @Override
  public void actionGetOfferType(OfferTypeBean response) {
    RewardActivity.offerTypeBean = response;
    // Defaults to every offer type; ids 3 and 7 become ["3","7"], since each id goes through
    // String.valueOf first.
    if (requestOfferType.equals("")) {
      List<String> offerTypeId = new ArrayList<>();
      for (int counter = 0; counter < response.getOffer_types().size(); counter++) {
        offerTypeId.add(String.valueOf(response.getOffer_types().get(counter).getId()));
      }
      JSONArray array = new JSONArray(offerTypeId);
      requestOfferType = array.toString();
    }
    ((OnlinePresenter) mPresenter).requestData(getRequestParams("GetCategories"), RequestMode.FIRST, "GetCategories");
  }

  @Override
  public void actionGetSearchOffers(SearchOffersBean bean) {
    responseSearchOffer = true;
    zeroRecord.setVisibility(View.GONE);
    // FIRST either shows the empty message and clears the rows, or replaces them and scrolls to
    // the top. REFRESH replaces the rows, and LOAD_MORE appends them.
    if (requestMode == RequestMode.FIRST) {
      if (bean == null || bean.getOffers() == null || bean.getOffers().size() == 0) {
        showEmptyResult();
        onLineOfferListAdapter.clearList();
      } else {
        onLineOfferListAdapter.addList(bean.getOffers(), false);
        offerList.setSelection(0);
      }
    } else if (requestMode == RequestMode.REFRESH) {
      offerList.stopRefresh();
      onLineOfferListAdapter.addList(bean.getOffers(), false);
    } else if (requestMode == RequestMode.LOAD_MORE) {
      offerList.stopLoadMore();
      onLineOfferListAdapter.addList(bean.getOffers(), true);
    }
    // Load-more is enabled only when exactly 20 rows came back: 20 means another page may exist,
    // while 13 marks the last page.
    if (bean != null && bean.getOffers() != null && bean.getOffers().size() == 20) {
      offerList.setPullLoadEnable(true);
    } else {
      offerList.setPullLoadEnable(false);
    }
    setListCountMessage();

    // offersBeanList follows the replies: it is appended to on LOAD_MORE, replaced otherwise, and
    // untouched when a reply has no offers.
    if (onLineOfferListAdapter.getCount() != 0 && bean != null && bean.getOffers() != null && bean.getOffers().size() != 0) {
      if (requestMode == RequestMode.LOAD_MORE) {
        offersBeanList.addAll(bean.getOffers());
      } else {
        offersBeanList.clear();
        offersBeanList.addAll(bean.getOffers());
      }
    }
  }

  @Override
  public void actionMembershipFavourites(BaseBean bean) {
    // A status of 0 counts as success. Only then are the image and the row updated, using the
    // values stored by sendActionMembershipFavourites.
    if (bean.getStatus() == 0) {
      favOfferSelectedImage.setImageResource(favouriteStatus.equals("1") ? R.mipmap.fav_selected : R.mipmap.fav_unselected);
      onLineOfferListAdapter.getItem(favouriteOfferPosition).setFavourite(favouriteStatus);
      onLineOfferListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * English shows showing_label, the bold count, then offers_label. Other languages drop the
   * showing label and use show_offers. Html.fromHtml renders the bold tag.
   */
  public void setListCountMessage() {
    if (Globals.Lang.equals("en")) {
      String showingLine = getResources().getString(R.string.showing_label) + " <b>" + onLineOfferListAdapter.getCount() + "</b>  " +
          getResources().getString(R.string.offers_label);
      listCount.setText(Html.fromHtml(showingLine));
      listCount.setTypeface(BaseActivity.robotoMedium);
    } else {
      /*No need of Show Label*/
      String showingLine = "<b>" + onLineOfferListAdapter.getCount() + "</b>  " + getResources().getString(R.string.show_offers);
      listCount.setText(Html.fromHtml(showingLine));
      listCount.setTypeface(BaseActivity.robotoMedium);
    }
  }

  /**
   * Same text with a given count; netWorkCancel passes 0.
   */
  public void setListCountMessage(int value) {
    if (Globals.Lang.equals("en")) {
      String showingLine = getResources().getString(R.string.showing_label) + " <b>" + value + "</b>  " + getResources().getString(R.string.offers_label);
      listCount.setText(Html.fromHtml(showingLine));
      listCount.setTypeface(BaseActivity.robotoMedium);
    } else {
      /*No need of Show Label*/
      String showingLine = "<b>" + value + "</b>  " + getResources().getString(R.string.show_offers);
      listCount.setText(Html.fromHtml(showingLine));
      listCount.setTypeface(BaseActivity.robotoMedium);
    }
  }

  @Override
  public void onRefresh() {
    // Refresh also starts again from the first page.
    requestMode = RequestMode.REFRESH;
    page_num = 1;
    ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.REFRESH, "SearchOffers");
  }

  public void showEmptyResult() {
    zeroRecord.setVisibility(View.VISIBLE);
    zeroRecord.setText(getString(R.string.Empty_Offer_Msg));
  }

  @Override
  public void onLoadMore() {
    if (offerList != null) {
      // Shows the footer while the next page loads.
      offerList.mFooterView.setVisibility(View.VISIBLE);
    }
    requestMode = RequestMode.LOAD_MORE;
    // The page advances before the request is sent; showNetError steps it back if that page fails.
    page_num++;
    ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.LOAD_MORE, "SearchOffers");
  }

  @Override
  public void showNetError(String requestName, String isNet, RequestMode requestModel, String url) {
    closeProgressHUD();
    // For SearchOffers, refresh and load-more failures only stop the list's indicator; FIRST-mode
    // failures and all other requests use the base handling.
    if (requestName.equals("SearchOffers")) {
      if (requestModel == RequestMode.REFRESH) {
        offerList.stopRefresh();
      } else if (requestModel == RequestMode.LOAD_MORE) {
        offerList.stopLoadMore();
        // A failed request for page 3 returns page_num to 2, so the next load-more asks for page 3
        // again.
        if (page_num > 1) {
          --page_num;
        }
      } else {
        super.showNetError(requestName, isNet, requestModel, url);
      }
    } else {
      super.showNetError(requestName, isNet, requestModel, url);
    }
  }

  @Override
  public void netWorkTryAgain(String actionTag) {
    super.netWorkTryAgain(actionTag);
    // Retries rebuild their params from the current fields, except favourites, which resend the
    // stored map; SearchOffers is retried in FIRST mode.
    if (actionTag.equals("SearchOffers")) {
      ((OnlinePresenter) mPresenter).requestData(getRequestParams("SearchOffers"), RequestMode.FIRST, "SearchOffers");
    } else if (actionTag.equals("GetCategories")) {
      ((OnlinePresenter) mPresenter).requestData(getRequestParams("GetCategories"), RequestMode.FIRST, "GetCategories");
    } else if (actionTag.equals("GetOfferTypes")) {
      ((OnlinePresenter) mPresenter).requestData(getRequestParams("GetOfferTypes"), RequestMode.FIRST, "GetOfferTypes");
    } else if (actionTag.equals("MembershipFavourites")) {
      ((OnlinePresenter) mPresenter).requestData(favouriteParams, RequestMode.FIRST, "MembershipFavourites");
    }
  }

  /**
   * Walks the view tree recursively. A true flag turns each SwitchButton off and a false flag
   * turns it on, without firing change events.
   */
  private void unCheckAllChildrenCascade(ViewGroup viewGroup, boolean flag) {
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View v = viewGroup.getChildAt(i);
      if (v instanceof SwitchButton) {
        if (flag) {
          ((SwitchButton) v).setCheckedImmediatelyNoEvent(false);
        } else {
          ((SwitchButton) v).setCheckedImmediatelyNoEvent(true);
        }
      } else if (v instanceof ViewGroup) {
        unCheckAllChildrenCascade((ViewGroup) v, flag);
      }
    }
  }

  /**
   * Stores the view, status, row and params so that actionMembershipFavourites and netWorkTryAgain
   * act on this request; params must hold a "status" entry.
   */
  public void sendActionMembershipFavourites(Map<String, String> params, View view, int position) {
    favOfferSelectedImage = (ImageView) view;
    favouriteStatus = params.get("status");
    favouriteOfferPosition = position;
    favouriteParams = params;
    ((OnlinePresenter) mPresenter).requestData(params, RequestMode.FIRST, "MembershipFavourites");
  }

  @Override
  public void netWorkCancel(String requestName) {
    super.netWorkCancel(requestName);
    // Cancelling any request except favourites leaves the screen showing the empty message and a
    // count of 0.
    if (!requestName.equals("MembershipFavourites")) {
      showEmptyResult();
      setListCountMessage(0);
    }
  }

  @Override
  public void showLoading(String requestName, RequestMode requestModel) {
    // Keyword lookups run without the loading indicator.
    if (!requestName.equals("GetOfferKeywords")) {
      super.showLoading(requestName, requestModel);
    }
  }

  /**
   * A row in view comes from the ListView's children; any other row is built fresh by the adapter
   * with no convert view and is not attached to the list. With first visible 4 and 6 children,
   * positions 4 to 9 are on screen and position 6 maps to child 2.
   */
  public View getViewByPosition(int pos, ListView touch) {
    final int firstListItemPosition = touch.getFirstVisiblePosition();
    final int lastListItemPosition = firstListItemPosition + touch.getChildCount() - 1;

    if (pos < firstListItemPosition || pos > lastListItemPosition) {
      return touch.getAdapter().getView(pos, null, touch);
    } else {
      final int childIndex = pos - firstListItemPosition;
      return touch.getChildAt(childIndex);
    }
  }

  /**
   * Only categories are checked; an empty offer-type selection still passes.
   */
  public boolean isfilterSelected() {
    /**
     * At Least one category must selected
     * */
    return !categoriesListAdapter.getOfferCategoriesParam().equals("");
  }

  public void showFilterWarning() {
    // Repeats the category check so the warning appears only when no category is selected.
    if (categoriesListAdapter.getOfferCategoriesParam().equals("")) { // If no category is selected
      new MessageDialog(getActivity(), "", MessageDialog.STYLE_HORIZONTAL_1, getContext().getString(R.string.MSG_TTL_FILTER_WARNING),
          getContext().getString(R.string.MSG_LL_FILTER_WARNING_CATEGORY), new String[]{getContext().getString(R.string.Dismiss)});
    }
  }
}
