/*
 * Reuses the in-store offer screen for nearby offers. After the inherited initData, it swaps the
 * sort options for the nearMe_sort array and rebuilds the sort spinner's adapter 500 ms later on
 * the UI thread. It then sets the default radius to 5 and seeds the request radius and seek bar
 * value from the static NearMeRadius.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;

public class NearMeFragment extends InStoreFragment {
    /**
     * This static value is shared by every instance and is read once per initData to seed
     * requestRadius and seekBarValue.
     */
    public static int NearMeRadius=5;

    @Override
    public void initData() {
        super.initData();
        this.options= getResources().getStringArray(R.array.nearMe_sort);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the delayed task also runs on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // If the fragment is detached within the 500 ms delay, getActivity returns
                        // null and the spinner is left as it was.
                        if (getActivity() == null) {
                            return;
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, options) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTypeface(BaseActivity.robotoMedium);
                                return v;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.selected_spinner_item);
                        sortSpinner.setAdapter(adapter);
                    }
                }, 500);

            }
        });
        // These assignments run after super.initData, so they take effect over any values it set
        // for the same fields.
        this.deFaultRadius = 5;
        requestRadius = NearMeRadius;
        seekBarValue=requestRadius;
    }
}
