/*
 * Lists saved vehicles as single text rows, reusing the problem sub-row layout. Each row shows
 * year, make, model and colour separated by spaces. Every row shares one layout, so recycled views
 * are reused as they are. The list is fixed at construction, and no refresh method replaces it.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleEntity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SaveVehicleAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<VehicleEntity> listItems;

    public SaveVehicleAdapter(Context context, List<VehicleEntity> listItems) {

        this.listItems = listItems;

        this.listContainer = LayoutInflater.from(context);

    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        VehicleEntity item = listItems.get(position);

        View v;

        // Every row has the same layout, so any recycled view can be rebound.
        if (convertView == null) {
            v = listContainer.inflate(R.layout.table_cell_auto_roadside_select_problem_sub, null);
        } else {
            v = convertView;
        }
        TextView textView = (TextView) v.findViewById(R.id.btnTextOnlyStandardTxt);
        // String.format prints a null field as "null", so a missing colour yields text such as
        // "2015 M X null".
        textView.setText(String.format("%s %s %s %s", item.getVehicleYear(), item.getVehicleMake(), item.getVehicleModel(), item.getVehicleColor()));


        return v;
    }

}
