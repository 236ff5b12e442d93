/*
 * Confirmation screen shown after a VIN lookup: it displays the map, a year/make/model line read
 * from RSOTools, and a colour spinner. Next becomes enabled, and the colour is stored in
 * RSOTools.vehicleColor, only when an entry other than the first is chosen; Next then moves to
 * screen 112.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.RSOTools;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class AutoRSOVinConfirm extends ApplicationNavigationActivity implements AdapterView.OnItemSelectedListener{
	
	private ImageView vinMap;
	private EditText txtCar;
	private Spinner color;
	private Button next;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_roadside_scanned_vehicle);
		createCustomNavigationBar(4, this.getString(R.string.TXT_TITLE_RR_VIN_CONFIRMATION));
		vinMap=(ImageView)findViewById(R.id.confirm_vin_map);
		txtCar=(EditText)findViewById(R.id.txt_car);
		color=(Spinner)findViewById(R.id.spinner_color);
		next=(Button)findViewById(R.id.btnNext_vin);	
		
		
		vinMap.setImageBitmap(RSOTools.currentlocationBitmap);
		// The year, make and model come from RSOTools as set by earlier screens; String.format
		// prints a null field as "null".
		txtCar.setText(String.format("%s %s %s", RSOTools.vehicleYear, RSOTools.vehicleMake, RSOTools.vehicleModel));
		try{
		color.setOnItemSelectedListener(this);
		}catch(Exception e){
			Log.e("Color Picker", "problem setting color picker because "+e.getMessage());
		}
		
		next.setOnClickListener(this);
		

		// The colour resource array is copied in order, so its first entry sits at position 0,
		// which onItemSelected treats as "no colour chosen".
		String colors[]=getResources().getStringArray(R.array.vehicle_colors);
		List<String> colorsList=new ArrayList<String>();
		for(int i=0;i<colors.length;i++){
			colorsList.add(colors[i]);
		}
		BasicSpinnerAdapter adapter=new BasicSpinnerAdapter(this, colorsList);
		color.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		if(v==next)setScreen(112);
		else super.onClick(v);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// Choosing position 0 disables Next and leaves RSOTools.vehicleColor unchanged. Any other
		// position enables Next and stores that entry's text, for example position 2 stores the
		// array's third colour.
		if(pos==0)next.setEnabled(false);
		else{
			next.setEnabled(true);
			
			RSOTools.vehicleColor=(String)color.getAdapter().getItem(pos);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	
}
