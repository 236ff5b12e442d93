/*
 * Feeds a pinned-header sectioned list with points of interest grouped into category sections.
 * They are held as two parallel lists, where label i names the section whose POIs sit at values
 * index i. The list widget calls getSectionCount, getCountForSection, getSectionHeaderView and
 * getItemView. The header and row views read the static TabController.mapType: map types 1 and 6
 * get the rewards layout, DISC category headers and an offer line, while other types get the
 * triptik layout with ratings, price level, class and gas prices. removeCategory and refresh
 * change the lists and then call notifyDataSetChanged so the widget rebuilds, and the public
 * static helpers format ratings, gas prices and distances.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.model.POI;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.SettingsTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Class which adapts the POI results to display
 *
 */
public class POIListAdapter extends SectionedBaseAdapter {

    
	/**
     * The application's context
     */
    private Context context;

    /**
     * The label of each section representing a POI category
     */
    private List<String> sectionLabel;

    /**
     * The list containing POI's for each section (POI category)
     */
    private List<List<POI>> sectionValues;

    
	/**
     * Builds a POIListAdapter.
     * 
     * @param context The application's context
     * @param sectionLabel The label of each section representing a POI category
     * @param sectionValues The list containing POI's for each section (POI category)
     */
    public POIListAdapter(Context context, List<String> sectionLabel, List<List<POI>> sectionValues) {
        // The lists are kept by reference, not copied, so removeCategory later removes entries
        // from the caller's own lists.
        this.context = context;
        this.sectionLabel = sectionLabel;
        this.sectionValues = sectionValues;
    }

    
	/**
	 * Only negative indexes are guarded here; an index past the end of either list still throws
	 * IndexOutOfBoundsException.
	 */
	@Override
    public Object getItem(int section, int position) {
        if (section < 0 || position < 0) {
            return null;
        }
        return sectionValues.get(section).get(position);
    }

    
	@Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    
	/**
     * Remove a category from the list of results
     * @param pos Index of the category to remove
     */
    public void removeCategory(String pos){
    	// pos is parsed as an integer and used as an index into the category-name array of the
    	// current map type, and the name found is then searched for among the section labels, so
    	// pos is not itself a section index. Example: on a triptik map, pos "2" looks up
    	// triptikName[2] and removes that section wherever it sits in the list. A non-numeric pos
    	// throws NumberFormatException.
    	String category;
    	// map types 1 and 6 show rewards categories
    	if (TabController.mapType == 1
    			|| TabController.mapType == 6)
			category = CategoryTabsTools.rewardsName[Integer.valueOf(pos)];
        else 
        	category = CategoryTabsTools.triptikName[Integer.valueOf(pos)];
    	// Label and values are removed at the same index to keep the two lists parallel. A
    	// category not currently shown yields -1 and changes nothing, so no refresh is fired.
    	int index = sectionLabel.indexOf(category);
    	if(index != -1) {
    		sectionLabel.remove(index);
            sectionValues.remove(index);
    		notifyDataSetChanged();
    	}
    }
    
    
    @Override
    public int getSectionCount() {
    	// The section count comes from the labels, so sectionValues must hold at least as many
    	// entries for getCountForSection to succeed on every section.
    	if(sectionLabel != null)
    		return sectionLabel.size();
    	return 0;
    }

    
	@Override
    public int getCountForSection(int section) {
    	// Only a null sectionValues is handled; a section index outside the list still throws.
    	if(sectionValues != null)
    		return sectionValues.get(section).size();
    	return 0;
    }

    
	@Override
    @SuppressLint("InflateParams")
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        // A null convertView means no row can be reused, so a fresh row is inflated from the
        // layout for the current map type. Otherwise the recycled row still holds the previous
        // POI's values, which is why every field below is overwritten or hidden.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (TabController.mapType == 1
    			|| TabController.mapType == 6){
                layout = (LinearLayout) inflator.inflate(R.layout.poi_list_item_rewards, null);
            } else {
            	layout = (LinearLayout) inflator.inflate(R.layout.poi_list_item_triptik, null);
            }
        } else {
            layout = (LinearLayout) convertView;
        }
                
        //Get the POI information
        POI poi = (POI)sectionValues.get(section).get(position);
        // A POI without info shows only its name; the address, distance and icon of the recycled
        // layout are cleared.
        if (poi.getInfo() == null){
        	((TextView) layout.findViewById(R.id.poi_list_name)).setText(poi.getName());
        	((TextView) layout.findViewById(R.id.poi_list_address)).setText("");
        	((TextView) layout.findViewById(R.id.poi_list_distance)).setText("");
        	ImageView emptyIcon = (ImageView) layout.findViewById(R.id.poi_list_icon);
        	if (emptyIcon != null) {
        		emptyIcon.setImageDrawable(null);
        	}
        	return layout;
        }
        // type selects the icon and, for non-rewards maps, which of the rating, price-level, class
        // and gas-price views are shown.
        String type = poi.getType();
        
        //add the POI Name to the view
	    ((TextView) layout.findViewById(R.id.poi_list_name)).setText(poi.getName());
	    
	    //add the POI address to the view
	    ((TextView) layout.findViewById(R.id.poi_list_address)).setText(getAddress(poi.getInfo()));
	    
	    //add the POI icon to the view
	    Drawable drawable = getIcon(type);
        // A null drawable from getIcon, returned for any unlisted type, clears the icon left by a
        // recycled row.
        ImageView immagePOI = (ImageView) layout.findViewById(R.id.poi_list_icon);
        if (immagePOI != null) {
        	immagePOI.setImageDrawable(drawable);
        }
        
        //Add the POI distance to the view
        TextView distance = (TextView) layout.findViewById(R.id.poi_list_distance);
        try{
        	// An empty distance shows the not-available label. Any exception, for instance a value
        	// Double.parseDouble cannot read, falls back to the same label.
        	if (poi.getDistance().equals(""))
        		distance.setText(context.getString(R.string.TXT_LBL_NA));
        	else
        		distance.setText(managedDistanceListView(Double.parseDouble(poi.getDistance()),SettingsTools.getInstance().getMapUnits()));
        }catch (Exception e) {
			distance.setText(context.getString(R.string.TXT_LBL_NA));
		}
        // Rewards map types set only the offer text in this part of the row; the rating, price and
        // class views are set only for other map types.
        if (TabController.mapType == 1
    			|| TabController.mapType == 6){
	        //Add the POI offer to the view
	        TextView offer = (TextView) layout.findViewById(R.id.poi_list_offer);
	        offer.setText(poi.getOffer());
        }else {
        	//Add the POI rating to the view 
        	ImageView poiListRating = (ImageView) layout.findViewById(R.id.poi_list_rat);
        	// Ratings are shown only for the lodging, restaurant, attraction, camping and event
        	// types, and only when the rating code maps to a drawable. An unknown code or "bg"
        	// yields null and hides the view.
        	if (type.equalsIgnoreCase("LODG") || type.equalsIgnoreCase("REST") ||
        			type.equalsIgnoreCase("ATTR") || type.equalsIgnoreCase("CAMP") || type.equalsIgnoreCase("COE")) {
        		Drawable ratingDrawable = getDrawableForRating(poi.getRat(), context);
        		if (ratingDrawable == null)
        			poiListRating.setVisibility(View.GONE);
        		else {
        			poiListRating.setVisibility(View.VISIBLE);
        			poiListRating.setImageDrawable(ratingDrawable);
        		}
        	}
        	else poiListRating.setVisibility(View.GONE);
        	
        	//add the POI level to the view
        	TextView poiListPOIPriceLevel = (TextView) layout.findViewById(R.id.poi_list_level);
        	TextView poiListPOIClass = (TextView) layout.findViewById(R.id.poi_list_type);
        	if (type.equalsIgnoreCase("LODG") || type.equalsIgnoreCase("REST")) {
        		poiListPOIPriceLevel.setVisibility(View.VISIBLE);
        		poiListPOIClass.setVisibility(View.VISIBLE);
        		poiListPOIPriceLevel.setText(poi.getPrice());
        		poiListPOIClass.setText(poi.getPClass());
        	} else {
        		// Views hidden here are made visible again when a recycled row is used for a
        		// lodging or restaurant.
        		poiListPOIPriceLevel.setVisibility(View.GONE);
        		poiListPOIClass.setVisibility(View.GONE);
        	}
        	
        	//Add the POI price to the view
        	TextView poiListGasPrice = (TextView) layout.findViewById(R.id.poi_list_price);
        	// Gas stations show the text built by setGasStationPrice, whose small tags
        	// Html.fromHtml turns into styled text. Other types hide the view so a recycled gas
        	// row does not keep its price.
        	if (type.equalsIgnoreCase("GAS")){
        		poiListGasPrice.setVisibility(View.VISIBLE);
        		poiListGasPrice.setText(Html.fromHtml(setGasStationPrice(poi.getZip(), poi.getGasPrice())));
        	}else {
        		poiListGasPrice.setVisibility(View.GONE);
        	}
        }
	    return layout;
    }

    
	@Override
    @SuppressLint("InflateParams")
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;
        // Headers are recycled like rows but use a single section layout for every map type.
        if (convertView == null) {
        	LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	layout = (LinearLayout) inflator.inflate(R.layout.poi_list_section, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // The section label is translated to a display string: DISC codes for map types 1 and 6,
        // category keywords otherwise. A label with no match, including a keyword from the other
        // map type's set, leaves category empty, so the header shows blank text.
        String catName = sectionLabel.get(section);
        String category = "";
        if (TabController.mapType == 1 || 
        			TabController.mapType == 6){
			//Select category name
			if (catName.equals("DISC007")) {
				category = context.getString(R.string.TXT_LBL_SHOPPING);
			} else if (catName.equals("DISC004")) {
				category = context.getString(R.string.TXT_STR_TT_LODGING);
			} else if (catName.equals("DISC002")) {
				category = context.getString(R.string.TXT_LBL_DINING);
			} else if (catName.equals("DISC003")) {
				category = context.getString(R.string.TXT_LBL_ENTERTAINMENT);
			} else if (catName.equals("DISC006")) {
				category = context.getString(R.string.TXT_LBL_HEALTH);
			} else if (catName.equals("DISC001")) {
				category = context.getString(R.string.TXT_LBL_AUTOMOTIVE);
			} else if (catName.equals("DISC008")) {
				category = context.getString(R.string.TXT_LBL_TRAVEL);
			} else if (catName.equals("DISC005")) {
				category = context.getString(R.string.TXT_LBL_SERVICES);
			}
        }else {
		    //Select category name
		    if (catName.equals("LODGING")) {
		    	category = context.getString(R.string.TXT_STR_TT_LODGING);
		    } else if (catName.equals("RESTAURANT")) {
		    	category = context.getString(R.string.TXT_STR_TT_RESTAURANTS);
		    } else if (catName.equals("ATTRACTION")) {
		    	category = context.getString(R.string.TXT_STR_TT_ATTRACTIONS);
		    } else if (catName.equals("GAS")) {
		    	category = context.getString(R.string.TXT_STR_TT_GAS_STATIONS);
		    } else if (catName.equals("AAR")) {
		    	category = context.getString(R.string.TXT_STR_TT_AUTOREPAIR);
		    } else if (catName.equals("COE")) {
		    	category = context.getString(R.string.TXT_STR_TT_EVENTS);
		    } else if (catName.equals("AAAOFFICE")) {
		    	category = context.getString(R.string.TXT_STR_TT_CAA_AA_OFFICES);
		    } else if (catName.equals("EVCS")) {
		    	category = context.getString(R.string.TXT_STR_TT_EVE_LOCATIONS);
	    	} else if (catName.equals("CAMPGROUND")) {
	    		category = context.getString(R.string.TXT_STR_TT_CAMPGROUNDS);
	    	}
	    }
	    //Add section name to the view
	    TextView POIType = (TextView) layout.findViewById(R.id.poi_list_section);
	    POIType.setText(category);
			
	    return layout;
    }
    

    /**
     * Refresh the adapter.
     * 
     * @param newSectionLabel The new label of each section representing a POI category
     * @param newSectionValues The new list containing POI's for each section (POI category)
     */
    public void refresh(List<String> newSectionLabel, List<List<POI>> newSectionValues){
    	// Update lists
    	sectionLabel = newSectionLabel;
    	// Both lists are swapped before the notification, so labels and values stay paired when
    	// the widget queries them again.
    	sectionValues = newSectionValues;
    	// Update adapter
    	this.notifyDataSetChanged();
    }
    
    
    /**
     * Get POI address.
     * 
     * @param POI_INFO The POI information
     * @return The POI address
     */
    private String getAddress(String[] POI_INFO){                            
        // Joins location (index 6), city (8), state or province (2) and country (20) with ", ",
        // skipping null or empty parts; the array must hold at least 21 entries. A separator is
        // added only after something has been appended, so empty leading parts leave no stray
        // comma. Example: location "A", empty city, state "B" and country "C" give "A, B, C".
        StringBuilder POIAdress = new StringBuilder(4);                        
                                                                               
        //add the location to the output string                                
        if(!isStringNull(POI_INFO[6])){  
        	POIAdress.append(POI_INFO[6]);  
                                                                               
        }                                                                      
                                                                               
        //add the City                                                         
        if(!isStringNull(POI_INFO[8])){                
            if(!isStringNull(POIAdress.toString()))                       
            	POIAdress.append(", ");                                        
            POIAdress.append(POI_INFO[8]);                
        }                                                                      
                                                                              
        //add the state/provincial                                            
        if(!isStringNull(POI_INFO[2])){               
        	if(!isStringNull(POIAdress.toString()))                        
        		POIAdress.append(", ");                                        
        	POIAdress.append(POI_INFO[2]);             
        }                                                                      
                                                                               
        //add the country                                                      
        if(!isStringNull(POI_INFO[20])){  
        	if(!isStringNull(POIAdress.toString()))                         
        		POIAdress.append(", ");                                        
        	POIAdress.append(POI_INFO[20]);           
        }                                                                      
                                                                               
        return POIAdress.toString();                                        
    }
    
    
    /**
     * Helper method to know if the string is null or the empty string
     * @param Str The string to check
     * @return Whether the string is null or empty
     */
    private boolean isStringNull(String Str){                                           
        // Null is tested first, so equals is never called on a null string.
        return ((Str == null) || Str.equals(""));                            
    }

    
    /**
     * Get POI rating drawable.
     * 
     * @param poiRating The POI rating
     * @return The POI drawable
     */
    public static Drawable getDrawableForRating(String poiRating, Context context){   
    	
        // Codes are matched case-insensitively against a fixed set, each tied to its own drawable.
        // "bg" and any unlisted code return null, which getItemView treats as no rating to show. A
        // null code throws, because equalsIgnoreCase is called on it.
        if(poiRating.equalsIgnoreCase("b1")){                 
            return context.getResources().getDrawable(R.drawable.b1);        
        }
        else if(poiRating.equalsIgnoreCase("b2")){            
            return context.getResources().getDrawable(R.drawable.b2);        
        }
        else if(poiRating.equalsIgnoreCase("b3")){            
            return context.getResources().getDrawable(R.drawable.b3);        
        }
        else if(poiRating.equalsIgnoreCase("b4")){            
            return context.getResources().getDrawable(R.drawable.b4);        
        }
        else if(poiRating.equalsIgnoreCase("b5")){            
            return context.getResources().getDrawable(R.drawable.b5);        
        }
        else if(poiRating.equalsIgnoreCase("r1")){            
            return context.getResources().getDrawable(R.drawable.r1);        
        }
        else if(poiRating.equalsIgnoreCase("r2")){            
            return context.getResources().getDrawable(R.drawable.r2);        
        }
        else if(poiRating.equalsIgnoreCase("r3")){            
            return context.getResources().getDrawable(R.drawable.r3);        
        }
        else if(poiRating.equalsIgnoreCase("r4")){            
            return context.getResources().getDrawable(R.drawable.r4);        
        }
        else if(poiRating.equalsIgnoreCase("r5")){            
            return context.getResources().getDrawable(R.drawable.r5);        
        }
        else if(poiRating.equalsIgnoreCase("bg")){            
            return null;        
        }
        else if(poiRating.equalsIgnoreCase("rg")){            
            return context.getResources().getDrawable(R.drawable.gem);        
        }
        else if(poiRating.equalsIgnoreCase("t1")){            
            return context.getResources().getDrawable(R.drawable.t1);        
        }
        else if(poiRating.equalsIgnoreCase("t2")){            
            return context.getResources().getDrawable(R.drawable.t2);        
        }
        else if(poiRating.equalsIgnoreCase("t3")){            
        	return context.getResources().getDrawable(R.drawable.t3);        
        }
        else if(poiRating.equalsIgnoreCase("u1")){            
            return context.getResources().getDrawable(R.drawable.u1);        
        }
        else if(poiRating.equalsIgnoreCase("u2")){            
            return context.getResources().getDrawable(R.drawable.u2);        
        }
        else if(poiRating.equalsIgnoreCase("u3")){            
            return context.getResources().getDrawable(R.drawable.u3);        
        }
        else if(poiRating.equalsIgnoreCase("ecoY")){            
            return context.getResources().getDrawable(R.drawable.eco);        
        }
        else if(poiRating.equalsIgnoreCase("oaY")){            
            return context.getResources().getDrawable(R.drawable.save);        
        } else{                                                              
            return null;                                                     
        }                                                                    
    }

    
    /**
     * Get POI drawable.
     * 
     * @param poiCategory The POI category
     * @return The POI drawable
     */
     private Drawable getIcon(String poiCategory){
        
                 
        //decide which POI description to use                                
        if(poiCategory.equalsIgnoreCase("LODG")){
        	// Both triptik type codes and rewards DISC codes are mapped here; DISC002 shares the
        	// restaurant icon and DISC004 the lodging icon. Any other code falls through to null.
        	return context.getResources().getDrawable(R.drawable.icon_category_lodging_on);
        }
        else if(poiCategory.equalsIgnoreCase("REST")){                  
        	return context.getResources().getDrawable(R.drawable.icon_category_restaurant_on);           
        }                                                                     
        else if(poiCategory.equalsIgnoreCase("ATTR")){                
        	return context.getResources().getDrawable(R.drawable.icon_category_attraction_on);                         
        }
        else if(poiCategory.equalsIgnoreCase("AAR")){
        	return context.getResources().getDrawable(R.drawable.icon_category_auto_on);                        
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("CAMP")){                
        	return context.getResources().getDrawable(R.drawable.icon_category_camp_on);                          
        }
        else if(poiCategory.equalsIgnoreCase("COE")){
        	return context.getResources().getDrawable(R.drawable.icon_category_event_on);                        
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("AAA")){
        	return context.getResources().getDrawable(R.drawable.icon_category_caa_on);                          
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("EVCS")){     
        	return context.getResources().getDrawable(R.drawable.icon_category_ev_on);
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("GAS")){    
        	return context.getResources().getDrawable(R.drawable.icon_category_gas_on);                            
        }
        else if(poiCategory.equalsIgnoreCase("DISC001")){
        	return context.getResources().getDrawable(R.drawable.icon_category_car_on);           
        }                                                                
        else if(poiCategory.equalsIgnoreCase("DISC002")){                
        	return context.getResources().getDrawable(R.drawable.icon_category_restaurant_on);
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("DISC003")){
        	return context.getResources().getDrawable(R.drawable.icon_category_entertainment_on);
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("DISC006")){
        	return context.getResources().getDrawable(R.drawable.icon_category_health_on);
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("DISC004")){
        	return context.getResources().getDrawable(R.drawable.icon_category_lodging_on);
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("DISC005")){     
        	return context.getResources().getDrawable(R.drawable.icon_category_services_on);
        }                                                                    
        else if(poiCategory.equalsIgnoreCase("DISC007")){    
        	return context.getResources().getDrawable(R.drawable.icon_category_shopping_on);
        }
        else if(poiCategory.equalsIgnoreCase("DISC008")){
        	return context.getResources().getDrawable(R.drawable.icon_category_travel_on);
        }
        
        return null;
    }
     
    /**
     * Returns true if this is a US postal code, false otherwise
     */
    public static Boolean isUSPostalCode(String code){
        // The pattern must match the whole string: five digits, then an optional punctuation
        // character, optional whitespace and an optional four digits. Example: "12345" and
        // "12345-6789" match, while a six-character alphanumeric code does not, which sends the
        // gas price down the per-litre branch.
        String regex ="\\d{5}\\p{Punct}?\\s?(?:\\d{4})?";
        return code.matches(regex);
    }
    
    /**
     * Process Raw Gas Station Price ((string of decimal digits) to a readable representation)
     */
    public static String setGasStationPrice(String POIZip, String gasPrice){
    	// A null price returns this empty string, while an empty price returns "N/A".
    	String output = "";
                 
        if(gasPrice != null){                                                   
            if(gasPrice.equalsIgnoreCase(""))
            	return "N/A";                

            //if the POI has a US postal code, then show the price in USD $ per gallon	
            if(isUSPostalCode(POIZip)){                                             
            	if (SettingsTools.getInstance().getLanguage() == 0)
                	output = "$" + gasPrice + "<small> / gal</small>";
            	else {
            		String temp = gasPrice.replace('.', ',');
	                output = temp + " $<small> / gal</small>";
            	}                  //$2.79 / gal                          
            }else {
            	if (SettingsTools.getInstance().getLanguage() == 0)
            		output = "$" + gasPrice + "<small> / litre</small>";
                else {
                	String temp = gasPrice.replace('.', ',');
                	output = temp + " $<small> / litre</small>";
                }                                         
            }                                                                   
               
        }
         
        return output;
    }
	
    /**
     * 
     * @param distance The length in KM
     * @param measureUnit The setting of the user regarding the measure units
     * @return The formatted distance with its unit
     */
	public static String managedDistanceListView(double distance, int measureUnit){
    	
    	// DecimalFormat uses the default locale, so the decimal separator in the output may be a
    	// comma.
    	DecimalFormat d = new DecimalFormat("#.##");
    	DecimalFormat df = new DecimalFormat("0.0");
    	DecimalFormat df_2 = new DecimalFormat("0.00");
    	StringBuffer items = new StringBuffer();
		StringBuffer bt = new StringBuffer();
    	
    	// Units 0 show metres below 1 km and kilometres with one decimal otherwise. Any other unit
    	// value converts kilometres to miles by the factor 0.62137 and shows two decimals.
    	if (measureUnit == 0){
    		if (distance < 1) {
    			
    			// Metres are truncated to whole tens, not rounded, and appended as a raw double.
    			// Example: 0.5 km gives floor(50)/100 = 0.5, times 1000 = 500.0, shown as "500.0
    			// m"; 0.456 km is cut to 0.45 before scaling.
    			double d1 = (Math.floor(distance*100)/100)*1000;
    			items.append(d1);
    			bt.append(" m");
    			return items.toString()+bt.toString();
    		}
    		// Example: 2.345 km formats as "2.3 KM".
    		items.append(df.format(distance));
			bt.append(" KM");
    	}else {
    		// Example: 10 km becomes 6.2137 and is shown as "6.21 Miles".
    		distance = distance*0.62137;
    		items.append(df_2.format(distance));
			bt.append(" Miles");
    	}
    	return items.toString()+bt.toString(); 
    }
}
