/*
 * Builds custom info windows for map markers. It looks up the marker's POI using the marker's
 * title as the ID and its snippet as the type, then shows the POI's name. For gas stations it also
 * shows a price line, rendered from HTML built from the zip code and gas price. Because
 * getInfoWindow always returns a view, the map uses that view for the whole window and does not
 * use getInfoContents.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;
import a.renvazo.model.POI;
import a.renvazo.org.tools.CategoryTabsTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class POIAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater listContainer;
	
	public POIAdapter(Context context)
	{
		listContainer = LayoutInflater.from(context);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		View convertView = listContainer.inflate(R.layout.list_map_poi, null);
		
		String name = marker.getTitle();
		String type = marker.getSnippet();
		
		// When no POI matches, the inflated layout is returned with no name or price filled in.
		if(CategoryTabsTools.getPOIFromID(name, type) != null){
			POI poi = CategoryTabsTools.getPOIFromID(name, type);
			
			((TextView)convertView.findViewById(R.id.list_poi_title)).setText(poi.getName());
			
			if(poi.isGas()){
				TextView priceView = ((TextView)convertView.findViewById(R.id.list_poi_price));
				// The price field is made visible only for gas POIs.
				priceView.setVisibility(View.VISIBLE);
				priceView.setText(Html.fromHtml(POIListAdapter.setGasStationPrice(poi.getZip(), poi.getGasPrice())));
			}
		}
	
		return convertView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

}
