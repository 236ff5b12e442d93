/*
 * Supplies drop-down suggestions for an auto-complete text field from two word lists, partners and
 * keywords, which must both be set before the first filter runs. The Filter from getFilter calls
 * autocomplete to find matches, then publishResults swaps them into resultList, which getCount and
 * getItem read. It then posts the change notice through the activity given to setActivity. Partner
 * matches come first and keyword matches second, each group lowercased, trimmed, de-duplicated and
 * sorted.
 */
package com.renvazo.a.ama_reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeywordAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    public List<String> keywords;
    public List<String> partners;
    private ArrayList<String> resultList;
    public Activity activity;
    private static LayoutInflater inflater;

    /**
     * While true, autocomplete builds matches; a false value makes the next call return null and
     * reset it to true, so only one pass is skipped.
     */
    private boolean auto = true;

    public KeywordAutoCompleteAdapter(Context context, int textViewResourceId, int txtview_id) {
        super(context, textViewResourceId, txtview_id);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> obj_chemicals) {
        this.keywords = new ArrayList<String>();
        this.keywords = obj_chemicals;
    }

    public List<String> getPartners() {
        return partners;
    }

    public void setPartners(List<String> partners) {
        this.partners = new ArrayList<String>();
        this.partners = partners;
    }

    /**
     * Reads the last published matches and returns 0 before the first filter or after a pass that
     * found none.
     */
    public int getCount() {
        if (resultList != null && resultList.size() > 0) {
            return resultList.size();
        }
        return 0;
    }

    /**
     * Returns null for a position at or past the end, and whenever no matches are published.
     */
    public String getItem(int position) {
        if (resultList != null && position < resultList.size())
            return resultList.get(position);
        else
            return null;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the results empty, with null values and a count of 0.
                if (constraint != null) {
                    ArrayList<String> result = autocomplete(constraint.toString());
                    System.out.println("Crash content of result list " + result.toString());
                    System.out.println("Crash content of constraint " + constraint.toString());
                    // Assign the data to the FilterResults
                    if (result != null && result.size() > 0) {
                        System.out.println("Crash result list not null with size  " + result.size());
                        filterResults.values = result;
                        filterResults.count = result.size();
                    } else {
                        System.out.println("Crash result list null ");
                        filterResults.values = null;
                        filterResults.count = 0;
                    }
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint,
                                          final FilterResults results) {
                try {
                    // Empties the previous match list, then points resultList at the new one; null
                    // values leave resultList null, so getCount reports 0.
                    if (resultList != null)
                        resultList.clear();
                    resultList = (ArrayList<String>) results.values;

                    // Change notices go through the activity from setActivity; if it was never set
                    // the call throws, the catch prints it and no notice is sent.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A pass with matches refreshes the list; an empty pass marks the data
                            // invalid instead.
                            if (results != null && results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return filter;
    }

    private ArrayList<String> autocomplete(String input) {
        if (!auto) {
            auto = true;
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> partner_list = new ArrayList<String>();
        ArrayList<String> search_list = new ArrayList<String>();
        // Each partner is lowercased and trimmed, then compared with the lowercased but untrimmed
        // input; e.g. input "Ca" with partners "Cafe ", "cafe" and "Bar" gives the single entry
        // "cafe".
        for (int i = 0; i < partners.size(); i++) {
            String partner = partners.get(i).toLowerCase().trim();
            if (partner != null && (partner.startsWith(input.toLowerCase()) || partner.equalsIgnoreCase(input))
                    && !partner_list.contains(partner)) {
                partner_list.add(partner);
            }
        }
        Collections.sort(partner_list, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i).toLowerCase().trim();
            if (keyword != null && (keyword.startsWith(input.toLowerCase()) || keyword.equalsIgnoreCase(input))
                    && !search_list.contains(keyword)) {
                search_list.add(keyword);
            }
        }
        Collections.sort(search_list, String.CASE_INSENSITIVE_ORDER);
        // A word found in both source lists appears once in each group.
        result.addAll(partner_list);
        result.addAll(search_list);
        return result;
    }
}
