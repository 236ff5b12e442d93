/*
 * Lists reward partners alphabetically under letter headers. A spinner filters the list by all,
 * online or in-store, and a side index of # and A to Z jumps to a letter. Each spinner selection
 * sends GetAllPartner with the chosen type. The reply is stored in RewardActivity.partnerData,
 * sorted, turned into header and item rows for PartnerListAdapter, and indexed by first character
 * for the side index. Tapping a partner row stores a minimal partner bean in RewardActivity and
 * switches to the detail screen. An empty reply or a cancelled request shows the empty-partners
 * message.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.PartnerListAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.bean.PartnersBean;
import com.renvazo.a.ama_reward.core.presenter.PartnersPresenter;
import com.renvazo.a.ama_reward.core.view.PartnersView;
import com.renvazo.a.ama_reward.utils.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnersFragment extends BaseFragment<PartnersPresenter> implements View.OnClickListener, PartnersView {
    private PartnerListAdapter adapter = new PartnerListAdapter();

    ListView partnerList;
    /**
     * Maps a first character to the list position to jump to; it is rebuilt on each reply and
     * emptied when there are no partners.
     */
    Map<String, Integer> mapIndex;
    /**
     * Each entry holds a letter and the first and last row positions of its group, with the header
     * row included.
     */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Letter to the position of its header row.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    /**
     * Type value sent with GetAllPartner; it starts at all.
     */
    private String partnerFilter = "all";
    private TextView partnerHeading, partnerDesc, zeroRecord;
    Spinner partner_sort;
    private TextView sort;
    /**
     * Cleared after the side index is built once, so later replies do not add the letters again.
     */
    public boolean showIndex = true;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_partner, container, false);
        this.sort = (TextView) rootView.findViewById(R.id.sort);
        this.sort.setTypeface(BaseActivity.robotoMedium);
        partner_sort = (Spinner) rootView.findViewById(R.id.partner_spinner);
        partnerList = (ListView) rootView.findViewById(R.id.partner_list);
        partnerList.setVerticalScrollBarEnabled(false);
        partnerHeading = (TextView) rootView.findViewById(R.id.partner);
        partnerDesc = (TextView) rootView.findViewById(R.id.tv_partner_desc);
        zeroRecord = (TextView) rootView.findViewById(R.id.no_record_found);
        zeroRecord.setTypeface(BaseActivity.robotoBold);
        partnerHeading.setTypeface(BaseActivity.robotoBold);
        partnerDesc.setTypeface(BaseActivity.robotoMedium);

        // Spinner positions map to these request types, so their order must match
        // R.array.partner_sort.
        final String[] sort = {"all", "online", "instore"};

        ArrayAdapter<String> adapterSort = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, getResources().getStringArray(R.array.partner_sort)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(BaseActivity.robotoMedium);
                return v;
            }
        };
        adapterSort.setDropDownViewResource(R.layout.selected_spinner_item);


        partner_sort.setAdapter(adapterSort);

        partner_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Every selection refetches the list for the new type; the spinner also reports
                // its initial selection after layout, which sends a request for all.
                partnerFilter = sort[position];
                getPartnerByFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        partnerList.setFastScrollEnabled(false);

    }

    @Override
    public void initData() {
        super.initData();
        RewardsLogDelegateManager.getInstance().sendLog(RewardActivity.PARTNERS_SCREEN);
    }

    @Override
    protected PartnersPresenter getChildPresenter() {
        return new PartnersPresenter(this, getActivity(), this);
    }

    @Override
    protected Map<String, String> getRequestParams(String methodName) {
        params = new HashMap<>();
        if (methodName.equals("GetAllPartner")) {
            params.put("club_code", Globals.ClubCode);
            params.put("lang", Globals.Lang);
            params.put("type", partnerFilter);
        }
        return params;
    }

    private void getIndexList() {
        // Keyed by raw first character and holds the position in the row list with headers,
        // counting header rows the same way as createPartnerListSection.
        mapIndex = new LinkedHashMap<>();
        String index;
        String previousLetter = null;
        int row = 0;
        Pattern numberPattern = Pattern.compile("[0-9]");
        for (int i = 0; i < RewardActivity.partnerData.getPartners().size(); i++) {
            index = RewardActivity.partnerData.getPartners().get(i).getPartner_name();
            String word = index.trim();
            if (word.length() > 0) {
                String letter = word.substring(0, 1).toUpperCase();
                if (numberPattern.matcher(letter).matches()) {
                    letter = "#";
                }
                // Mirrors the header insertion in createPartnerListSection: a new letter group
                // advances row past its header, so the first key of the group points at the
                // header. For Apple, Avis, Bata the rows are header A at 0, Apple 1, Avis 2,
                // header B at 3 and Bata 4, so A maps to 0 and B maps to 3.
                boolean header = !letter.equalsIgnoreCase(previousLetter);
                if (header) row++;
                previousLetter = letter;
                index = index.substring(0, 1);
                // Only the first row seen for a key is kept. A key first met inside a group, such
                // as a lowercase name after an uppercase one, maps to its own item row.
                if (mapIndex.get(index) == null)
                    mapIndex.put(index, header ? row - 1 : row);
                row++;
            }
        }
    }

    private void displayIndex() {
        // Builds all 27 letters whether or not partners exist for them.
        if (showIndex) {
            LinearLayout indexLayout = (LinearLayout) rootView.findViewById(R.id.side_index);
            List<String> slectIndex = new ArrayList<>();
            slectIndex.add("#");
            for (char i = 'A'; i <= 'Z'; i++)
                slectIndex.add("" + i);

            ArrayList<String> indexList = new ArrayList<String>(mapIndex.keySet());
            for (String index : slectIndex) {
                TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_partner_sidelist, null);
                textView.setText(index);
                textView.setOnClickListener(this);
                indexLayout.addView(textView);
            }
            showIndex = false;
        }
    }

    @Override
    public void onClick(View v) {
        TextView selectedIndex = (TextView) v;
        // A letter with no partners has no key, and tapping it does nothing.
        if (mapIndex.get(selectedIndex.getText()) != null)
            partnerList.setSelection(mapIndex.get(selectedIndex.getText()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_partner;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RewardActivity) getActivity()).hideBackButton();
    }

    @Override
    public void onDestroy() {
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    public void actionGetPartnerScreenData(PartnersBean Data) {
        zeroRecord.setVisibility(View.GONE);
        // Stored statically in RewardActivity; intializeScreen reads the list from there.
        RewardActivity.partnerData = Data;

        rootView.setVisibility(View.VISIBLE);
        intializeScreen();

    }

    public void intializeScreen() {
                List<PartnersBean.partners> partners = RewardActivity.partnerData.getPartners();
                if (partners != null && partners.size() > 0) {
            // Sorts the stored list in place using the partners' natural order. Both row building
            // and getIndexList assume names with the same first letter are adjacent; otherwise a
            // letter gets more than one header.
            Collections.sort(partners);

            createPartnerListSection(partners);

            partnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object object = partnerList.getItemAtPosition(position);
                    // Section header rows are ignored; only Item rows open a partner.
                    if (object instanceof PartnerListAdapter.Item) {
                        PartnerListAdapter.Item item = (PartnerListAdapter.Item) object;

                        JSONObject nativeButton = new JSONObject();
                        try {
                            nativeButton.put("partnerName", item.text);
                            nativeButton.put("partnerId ", item.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RewardsLogDelegateManager.getInstance().sendExtendedLog(RewardActivity.PARTNERS_SCREEN, "objectClicked", "nativeButton", "partnerDetails", "partnerDetails", nativeButton.toString(), "staticButton");

                        // Only id and name are set, and these are the two fields
                        // PartnerDetailFragment reads from the selected partner.
                        PartnersBean.partners partnersBean = new PartnersBean.partners();
                        partnersBean.setId(item.id);
                        partnersBean.setPartner_name(item.text);
                        ((RewardActivity) getActivity()).setSelectedPartnerBean(partnersBean);
                        ((BaseActivity) getActivity()).setScreen(9, true, "SCREEN_PARTNER");
                    }
                }
            });
            // The index is rebuilt after the rows, and both after the sort, so its positions match
            // the adapter's rows.
            getIndexList();
            displayIndex();
        } else {
                    // Clears the rows and the index, so a filter with no partners shows no stale
                    // rows and side-index taps do nothing.
                    adapter.setRows(new ArrayList<PartnerListAdapter.Row>());
                    partnerList.setAdapter(adapter);
                    mapIndex = new LinkedHashMap<>();
                    showEmptyResult();
                }
            }

    /**
     * Walks the sorted partners and adds a Section row whenever the uppercased first character
     * changes, with digits grouped under #. It adds one Item row per partner using the trimmed
     * name, and skips blank names.
     */
    private void createPartnerListSection(List<PartnersBean.partners> partners) {
        List<PartnerListAdapter.Row> rows = new ArrayList<PartnerListAdapter.Row>();
        int start = 0;
        int end = 0;
        String previousLetter = null;
        Object[] tmpIndexItem = null;
        Pattern numberPattern = Pattern.compile("[0-9]");

        for (int i = 0; i < partners.size(); i++) {

            String word = partners.get(i).getPartner_name().trim();
            if (word != null && word.length() > 0) {

                String firstLetter = word.substring(0, 1);
                firstLetter = firstLetter.toUpperCase();
                if (numberPattern.matcher(firstLetter).matches()) {
                    firstLetter = "#";
                }

                // If we've changed to a new letter, adjust the
                // end point and
                // add an entry to the list
                if (previousLetter != null
                        && !firstLetter.equalsIgnoreCase(previousLetter)) {
                    // Closes the previous group: its last row is the one just added, and the next
                    // group starts after it. With Apple, Avis and then Bata, group A spans rows 0
                    // to 2 and B starts at 3.
                    end = rows.size() - 1;
                    tmpIndexItem = new Object[3];
                    tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
                    tmpIndexItem[1] = start;
                    tmpIndexItem[2] = end;
                    alphabet.add(tmpIndexItem);

                    start = end + 1;
                }

                // Check if we need to add a header row
                if (!firstLetter.equalsIgnoreCase(previousLetter)) {
                    rows.add(new PartnerListAdapter.Section(firstLetter));
                    sections.put(firstLetter, start);
                }

                // Add the partner to the list
                rows.add(new PartnerListAdapter.Item(word, partners.get(i).getId()));
                previousLetter = firstLetter;
            }

        }

        // The final group has no following letter to close it, so it is recorded here, ending at
        // the last row.
        if (previousLetter != null) {
            // Save the last letter
            tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rows.size() - 1;
            alphabet.add(tmpIndexItem);
        }

        adapter.setRows(rows);
        partnerList.setAdapter(adapter);
    }

    private void getPartnerByFilter() {
        mPresenter.requestData(getRequestParams("GetAllPartner"), BasePresenter.RequestMode.FIRST, "GetAllPartner");
        // Hidden until the reply arrives; actionGetPartnerScreenData or showEmptyResult shows it
        // again.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void showNetError(String methodName, String errorMsg, BasePresenter.RequestMode from, String responseCode) {
        super.showNetError(methodName, errorMsg, from, responseCode);

    }

    @Override
    public void netWorkTryAgain(String cause) {
        super.netWorkTryAgain(cause);
        if (cause.equals("GetAllPartner")) mPresenter.requestData(getRequestParams("GetAllPartner"), BasePresenter.RequestMode.FIRST, "GetAllPartner");

    }

    public void showEmptyResult() {
        rootView.setVisibility(View.VISIBLE);
        zeroRecord.setVisibility(View.VISIBLE);
        zeroRecord.setText(getString(R.string.Empty_Partner_Msg));
    }

    @Override
    public void netWorkCancel(String cause) {
        super.netWorkCancel(cause);
        // Any cancel, whatever its cause, shows the empty message.
        showEmptyResult();
    }
}
