/*
 * Shows the detail screen for the point of interest held in the static field end. loadUI fills
 * name, address and phone from end's positional info array, then, depending on
 * TabController.mapType, either builds a gas price table, shows offer text, or starts
 * SearchPOIDetailAction and shows the progress bar. onHandleEvent reads a JSON detail reply and
 * adds rows chosen by the POI's type, then starts worker threads for the photo, logo and image
 * strip. The threads store their results in fields and post commands 1000, 2000 and 3000 through
 * HandlerHelper, and onUiChangeFromHandle attaches those results to the views. Button clicks dial
 * the phone, log the click, or switch to the directions tab.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.actions.SearchPOIDetailAction;
import a.renvazo.adapter.POIListAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.POI;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.PhoneTools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the directions, call and touch-to-call views, and
 * OnUIChangeListener so background loaders can hand results back by command code.
 */
public class NavigationDetail extends TabFragment implements View.OnClickListener, OnUIChangeListener{
	
	/**
	 * Written by loadImage's worker thread and read by onUiChangeFromHandle: photoBitmap for
	 * command 1000, logoBitmap for command 2000.
	 */
	public Bitmap photoBitmap, logoBitmap;
	public ImageView photo;
	public ImageView logo;
	public ImageView oa;
	public ImageView eco;
	public ImageView rat;
	public TextView price;
	public TextView type;
	public View gasTop;
	public View gasBottom;
	public View gasSpacer;
	public Button call;
	public Button directions;
	public LinearLayout root;
	public LinearLayout gasTable;
	/**
	 * Set from info[2] in loadUI and passed to POIListAdapter.setGasStationPrice when each gas row
	 * is formatted.
	 */
	public String zip;
	public TextView touchToCall;
	/**
	 * Taken from info[3] in loadUI; if empty, onHandleEvent replaces it with the reply's rPhone.
	 * Both call views dial this value.
	 */
	public String phone;
	/**
	 * Static, so the value is shared across instances; set by createSlideshowWebView, and the
	 * strip's click handler opens screen 211 only when it is non-empty.
	 */
	public static String strSlideShowUrl = "";
	public LinearLayout llImageStrip;
	/**
	 * Built on a worker thread by loadImagePad and added to llImageStrip when command 3000
	 * arrives.
	 */
	private ImageView imgStrip;

	/**
	 * The currently clicked POI
	 */
	public static POI end;

	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup root) {
		// rootView is inflated before the info check, so a POI without an info array still gets
		// the empty layout, but then none of the view fields are bound and they stay null.
		rootView = inflater.inflate(R.layout.navigation_detail, root, false);
		if(end.getInfo() == null)
			return;
		photo = (ImageView)rootView.findViewById(R.id.map_detail_photo);
		logo = (ImageView)rootView.findViewById(R.id.map_detail_logo);
		this.root = (LinearLayout)rootView.findViewById(R.id.map_detail_info);
		this.llImageStrip = (LinearLayout)rootView.findViewById(R.id.map_detail_img_strip);
		this.gasTable =  (LinearLayout)rootView.findViewById(R.id.gas_price_table);
		this.gasTop = (View)rootView.findViewById(R.id.gas_divider_top);
		this.gasBottom = (View)rootView.findViewById(R.id.gas_divider_bottom);
		this.gasSpacer = (View)rootView.findViewById(R.id.gas_spacer);
		this.rat = (ImageView)rootView.findViewById(R.id.map_detail_rat);
		this.price = (TextView)rootView.findViewById(R.id.map_detail_price);
		this.type = (TextView)rootView.findViewById(R.id.map_detail_type);
		this.oa = (ImageView)rootView.findViewById(R.id.map_detail_save);
		this.eco = (ImageView)rootView.findViewById(R.id.map_detail_eco);
		this.call = (Button)rootView.findViewById(R.id.map_detail_call);
		this.call.setOnClickListener(this);
		 touchToCall = (TextView)rootView.findViewById(R.id.map_detail_touch_call);
		touchToCall.setOnClickListener(this);		
		this.directions = (Button)rootView.findViewById(R.id.map_detail_directions);
		this.directions.setOnClickListener(this);
			// info is read by position: 2, 3, 6, 7, 8 and 15 feed the header, 21 to 32 hold gas
			// price and name pairs, and 9 and 34 hold the offer and more-info text.
			String[] info = end.getInfo();
			this.zip = info[2];
			TextView name = (TextView)rootView.findViewById(R.id.map_detail_name);
			name.setText(info[15]);
			TextView addr = (TextView)rootView.findViewById(R.id.map_detail_address);
			// Example: info[6] "12 Main", info[8] "Town", info[7] "BC", info[2] "V1A" gives "12
			// Main\n", then "12 Main\nTown", then ", BC", then " V1A". Each empty part is skipped
			// with its separator.
			String address = info[6] + "\n";
			if(!info[8].equals("")){
				if(address.equals("")){
					address = info[8];
				} else {
					address += info[8];
				}
			}
			if(!info[7].equals("")){
				if(address.equals("")){
					address = info[7];
				} else {
					address += ", "+info[7];
				}
			}
			if(!info[2].equals("")){
				if(address.equals("")){
					address = info[2];
				} else {
					address += " "+info[2];
				}
			}
			addr.setText(address);
			
			// An empty phone hides the call button. Otherwise the label shows the number plus the
			// touch-to-call text, and the underline flag is OR-ed in so the label's other paint
			// flags are kept.
			phone = info[3];
			if(phone.equals("")){
				call.setVisibility(View.GONE);
			} else {
				touchToCall.setText(phone+" "+getString(R.string.TXT_LBL_TT_TOUCH_TO_CALL));
				touchToCall.setPaintFlags(touchToCall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			

			// Map types 1 and 6 skip the server request and show offer and more-info rows straight
			// from info. Other types either draw gas prices from info or request the details with
			// SearchPOIDetailAction.
			if(TabController.mapType != 1 && TabController.mapType != 6){
				if(end.isGas()){
					gasTop.setVisibility(View.VISIBLE);
					gasBottom.setVisibility(View.VISIBLE);
					gasSpacer.setVisibility(View.VISIBLE);
					
					//Gas
					gasTable.setVisibility(View.VISIBLE);

					
					// These three lists are parallel and share one index. Each fuel grade adds all
					// three entries only when its price slot is non-empty, in the fixed order
					// regular, midgrade, premium, diesel, E85, biodiesel.
					ArrayList<String> titleList = new ArrayList<String>();
					ArrayList<String> priceList = new ArrayList<String>();
					ArrayList<String> nameList = new ArrayList<String>();
					
					//Regular Unleaded Gas
					if(!info[21].equalsIgnoreCase(""))
					{
						titleList.add(getString(R.string.TXT_LBL_REGULAR_GAS));
						priceList.add(info[21]);
						nameList.add(info[22]);
					} 

					//Midrange Unleaded
					if(!info[23].equalsIgnoreCase(""))
					{
						titleList.add(getString(R.string.TXT_LBL_MIDGRADE_GAS));
						priceList.add(info[23]);
						nameList.add(info[24]);
					} 
					
					//Premium Unleaded
					if(!info[25].equalsIgnoreCase(""))
					{
						titleList.add(getString(R.string.TXT_LBL_PREMIUM_GAS));
						priceList.add(info[25]);
						nameList.add(info[26]);
					} 
					
					//Diesel
					if(!info[27].equalsIgnoreCase(""))
					{
						titleList.add(getString(R.string.TXT_LBL_DIESEL_GAS));
						priceList.add(info[27]);
						nameList.add(info[28]);
					} 
					
					//E85 Gas
					if(!info[29].equalsIgnoreCase(""))
					{
						titleList.add(getString(R.string.TXT_LBL_E85_GAS));
						priceList.add(info[29]);
						nameList.add(info[30]);
					} 
					
					//Biodiesel Gas
					if(!info[31].equalsIgnoreCase(""))
					{
						titleList.add(getString(R.string.TXT_LBL_BIODIESEL_GAS));
						priceList.add(info[31]);
						nameList.add(info[32]);
					} 
					
					// Adds one row per collected grade. If no grade has a price, the table and
					// dividers stay visible but empty.
					if(titleList.size() != 0)
					{
						for(int i = 0; i < titleList.size(); i++){
							addGasValue2Pad(inflater, titleList.get(i), priceList.get(i), nameList.get(i));
						}
					}
				} else {
					((TabController)getActivity()).showProcessBar();
					new SearchPOIDetailAction((ApplicationNavigationActivity)getActivity()).start();
				}
			} else {
				// titles and values pair up by index. addInfoValue2Pad drops any row whose value
				// is empty, so a missing offer or more-info text adds nothing.
				String[] titles = {
						getString(R.string.TXT_LBL_TT_MEMBER_OFFER),
						getString(R.string.TXT_LBL_TT_DETAILS_MORE_INFO)
						};
				String[] values = {
						info[9],
						info[34],
				};
				for(int i = 0; i < titles.length; i++){
					addInfoValue2Pad(inflater, titles[i], values[i]);
				}
			}
	}

	@Override
	public void onClick(View view) {
		// The click is logged only when end is set, directions are filled only when the POI has an
		// info array, and the switch to tab 2 happens in every case.
		if(view == directions){
			if(end != null)
			{
				JSONObject obj = new JSONObject();
				try {
					obj.put("id", ""+end.getID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The encryption argument is true when AppInfoTools.encrypt equals "1", ignoring
				// case.
				Logger.sendExtendedLogActivityWithEncryption(getActivity(), ""+((ApplicationNavigationActivity)getActivity()).getScreenId(), "objectClicked", "nativeButton", "1109", "PartnerDetails", null, obj.toString(),AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");
			}
			if(end.getInfo() != null ) {
					MapCategoryTools.fillDirections(getActivity().getApplicationContext(), end);
			}
			((TabController)getActivity()).setCurrentTab(2, true);
		} else if(view == call){
			PhoneTools.dial(getActivity(), phone);
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", ""+end.getID());
				obj.put("phoneNumber", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.sendExtendedLogActivityWithEncryption(getActivity(), ""+((ApplicationNavigationActivity)getActivity()).getScreenId(), "objectClicked", "nativeButton", "1104", "CallPartner", null, obj.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");
		} else if(view == touchToCall){
			PhoneTools.dial(getActivity(), phone);
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", ""+end.getID());
				obj.put("phoneNumber", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.sendExtendedLogActivityWithEncryption(getActivity(), ""+((ApplicationNavigationActivity)getActivity()).getScreenId(), "objectClicked", "nativeButton", "1104", "CallPartner", null, obj.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");
		}
	}
	
	@Override
	public void onHandleEvent(String action, Hashtable<String, String> items){
		if(items != null){
			try{
				String json = items.get("json");
				
				JSONObject obj = new JSONObject(json);
				obj = obj.getJSONObject("caa_response");
				JSONArray arr = obj.getJSONArray("pois");
				
				obj = arr.getJSONObject(0).getJSONObject("details");
				// poiType selects the title/value pairs. For a type not listed, titles stays null,
				// and the row loop below throws into the catch, so the photo, logo, rating and
				// phone steps are skipped.
				String poiType = end.getType();
				
				String[] titles = null;
				String[] values = null;
				if(poiType.equalsIgnoreCase("LODG")){
					titles = new String[]{
							getString(R.string.TXT_LBL_TT_MEMBER_OFFER),
							getString(R.string.TXT_LBL_TT_INSPECTORS_NOTES),
							getString(R.string.TXT_LBL_TT_AMENITIES_SERVICES)
							};
					
					// optString returns an empty string for a missing key, so absent fields
					// produce no row rather than an error.
					values = new String[]{
							obj.optString("sycsOffer"),
							obj.optString("inspector"),
							getService(obj.optJSONArray("Services"))
							};
				} else if(poiType.equalsIgnoreCase("REST")){
					titles = new String[]{
							getString(R.string.TXT_LBL_TT_INSPECTORS_NOTES),
							};
					
					values = new String[]{
							obj.optString("inspector"),
							};
				} else if(poiType.equalsIgnoreCase("ATTR")){
					titles = new String[]{
							getString(R.string.TXT_LBL_TT_INSPECTORS_NOTES),
							getString(R.string.TXT_LBL_TT_DETAILS_HOURS)
							};
					
					values = new String[]{
							obj.optString("inspector"),
							obj.optString("hours")
							};
				} else if (poiType.equalsIgnoreCase("AAR")){
					titles = new String[]{
							getString(R.string.TXT_LBL_TT_DETAILS_HOURS),
							getString(R.string.TXT_LBL_TT_AMENITIES_SERVICES)
							};
					
					values = new String[]{
							obj.optString("hours"),
							getService(obj.optJSONArray("Services")),
							};
				} else if (poiType.equalsIgnoreCase("CAMP")){
					titles = new String[]{
							getString(R.string.TXT_LBL_TT_AMENITIES),
							getString(R.string.TXT_LBL_TT_LEISURE)
							};
					
					values = new String[]{
							obj.optString("amenities"),
							obj.optString("leisure"),
							};
				} else if (poiType.equalsIgnoreCase("COE")){
					titles = new String[]{
							getString(R.string.TXT_LBL_TT_DATES),
							getString(R.string.TXT_LBL_TT_LOCATION),
							getString(R.string.TXT_LBL_TT_DESCRIPTION),
							getString(R.string.TXT_LBL_TT_ADMISSION),
							getString(R.string.TXT_LBL_TT_RESTRICTIONS)
							};
					
					values = new String[]{
							obj.optString("dates"),
							obj.optString("location"),
							obj.optString("inspector"),
							obj.optString("admission"),
							obj.optString("restrictions")
							};
				} else if (poiType.equalsIgnoreCase("AAA")){
					titles = new String[]{getString(R.string.TXT_LBL_TT_INSPECTORS_NOTES),getString(R.string.TXT_LBL_TT_DETAILS_HOURS), getString(R.string.TXT_LBL_TT_SERVICES)};
					values = new String[]{obj.optString("inspector"), obj.optString("hours"), getService(obj.optJSONArray("Services"))};
				} else if (poiType.equalsIgnoreCase("EVCS")){
					
					
					// The level text comes from end, not from the reply. Example: level1 "2",
					// level2 "", level3 "1", provider "Prov" gives "<label> 1 (2X); <label> 3
					// (1X); Prov;". The final ";" is added whenever the text is non-empty.
					String levelString = "";
					
					if(end.getLevel1().length()>0)
						levelString += getString(R.string.TXT_LBL_TT_EV_LEVEL)+" 1"+ " (" + end.getLevel1() + "X); ";
					
					if(end.getLevel2().length()>0)
						levelString += getString(R.string.TXT_LBL_TT_EV_LEVEL)+" 2"+ " ("+end.getLevel2() + "X); ";
					
					if(end.getLevel3().length()>0)
						levelString += getString(R.string.TXT_LBL_TT_EV_LEVEL)+" 3"+ " (" + end.getLevel3() + "X); ";
					
					levelString += end.getProvider();
					
					if(!levelString.equals(""))
						levelString += ";";
					
					
					titles = new String[]{getString(R.string.TXT_LBL_TT_EV_LEVEL), getString(R.string.TXT_LBL_TT_DETAILS_HOURS), getString(R.string.TXT_LBL_TT_COMMENTS)};
					values = new String[]{levelString, obj.optString("hours"), obj.optString("comments")};
				}
				
				//Display Slide show or Slide strip
				if(!obj.optString("hiResPhotoCount").equalsIgnoreCase("")){
					//Create images strip
					loadImagePad(obj,3000);
				}
					
				// getActivity() is used to get an inflater here because this method has none
				// passed in, unlike loadUI.
				LayoutInflater inflater = getActivity().getLayoutInflater();
				for(int i = 0; i < titles.length; i++){
					addInfoValue2Pad(inflater, titles[i], values[i]);
				}
				// The photo URL is propPhotoPath followed directly by propPhotoF. The photo is
				// hidden when either key is missing or null, since isNull is true in both cases.
				if(obj.isNull("propPhotoPath") || obj.isNull("propPhotoF")){
					if(photo != null)
						photo.setVisibility(View.GONE);
				} else {
					if(photo != null)
						loadImage(photo, obj.getString("propPhotoPath") + obj.getString("propPhotoF"), 1000);
				}
				// The logo loads from the reply's logo URL with command 2000 and is hidden when
				// the key is missing or null.
				if(obj.isNull("logo")){
					if(logo != null)
						logo.setVisibility(View.GONE);
				} else {
					if(logo != null)
						loadImage(logo, obj.getString("logo"), 2000);
				}
				// Only these five types show a rating image. A null drawable leaves rat as the
				// layout set it.
				if(poiType.equalsIgnoreCase("LODG") || poiType.equalsIgnoreCase("REST") || poiType.equalsIgnoreCase("ATTR")
					|| poiType.equalsIgnoreCase("CAMP") || poiType.equalsIgnoreCase("COE")){
						Drawable drawable = POIListAdapter.getDrawableForRating(end.getRat(), getActivity().getApplicationContext());
						if(drawable != null){
							rat.setImageDrawable(drawable);
							rat.setVisibility(View.VISIBLE);
						}
				}
				// Price and class labels appear only for LODG and REST, and each one only when its
				// text is non-empty.
				if(poiType.equalsIgnoreCase("LODG") || poiType.equalsIgnoreCase("REST")){
						String p = obj.optString("price");
						if(!p.equals("")){
							price.setText(p);
							price.setVisibility(View.VISIBLE);
						}
						
						String PClass = end.getPClass();
						if(!PClass.equals("")){
							type.setText(PClass);
							type.setVisibility(View.VISIBLE);
						}
				}
				// The oa and eco icons appear only for the exact value "Y".
				if(!obj.isNull("oa") && obj.getString("oa").equals("Y")){
					oa.setVisibility(View.VISIBLE);
				}
				if(!obj.isNull("eco") && obj.getString("eco").equals("Y")){
					eco.setVisibility(View.VISIBLE);
				}
					// Falls back to rPhone when info had no number, and shows the call button that
					// loadUI hid. getString throws if rPhone is missing, which ends handling in
					// the catch.
					if(phone == null || phone.equals("")){
						phone = obj.getString("rPhone");
						if(phone!=null) {
							touchToCall.setText(phone+" "+getString(R.string.TXT_LBL_TT_TOUCH_TO_CALL));
							touchToCall.setPaintFlags(touchToCall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
							call.setVisibility(View.VISIBLE);
						}
				}
				
			}catch(Exception ex){}
		
		}
	}
	/**
	 * Skips null or empty content. The row is inflated with root as parent but not attached, so it
	 * gets root's layout params, and is then added explicitly.
	 */
	private void addInfoValue2Pad(LayoutInflater inflater, String title, String content){
		if(content == null || content.equals(""))
			return;
		LinearLayout child = (LinearLayout)inflater.inflate(R.layout.navigation_detail_item, root, false);
		((TextView)child.findViewById(R.id.map_detail_item_key)).setText(title);
		((TextView)child.findViewById(R.id.map_detail_item_value)).setText(content);
		root.addView(child);
	}
	
	/**
	 * Skips rows without a price. The value is HTML: the formatted price, then the content in
	 * parentheses. For example, price "1.299" and content "Station" give setGasStationPrice(zip,
	 * "1.299") followed by " (Station)".
	 */
	private void addGasValue2Pad(LayoutInflater inflater, String title, String price, String content){
		if(price == null || price.equals(""))
			return;
		LinearLayout child = (LinearLayout)inflater.inflate(R.layout.navigation_detail_gas_item, gasTable, false);
		((TextView)child.findViewById(R.id.map_detail_item_key)).setText(title);
		((TextView)child.findViewById(R.id.map_detail_item_value)).setText(Html.fromHtml(POIListAdapter.setGasStationPrice(this.zip,price)+" ("+content+")"));
		gasTable.addView(child);
	}
	
	/**
	 * Each entry goes on its own line with a leading dash: ["Wifi","Pool"] gives "-Wifi\n-Pool\n".
	 * A null array gives "". An error partway keeps the entries appended so far.
	 */
	private String getService(JSONArray array){
		if(array == null)
			return "";
		StringBuffer services = new StringBuffer();
		try{
			for(int i = 0; i < array.length(); i++){
				services.append("-"+array.getString(i)+"\n");
			}
		}catch(Exception ex){}
		return services.toString();
	}
	
	
	/**
	 * Downloads on a new thread. command selects the field that receives the bitmap: 1000 for the
	 * photo, 2000 for the logo. The command is then posted through HandlerHelper so the views
	 * change in onUiChangeFromHandle. A failed download prints the trace and posts nothing.
	 */
	private void loadImage(final ImageView view, final String url, final int command){
		new Thread(new Runnable() {
			public void run() {
				try{
		        	URL image = new URL(url);
		        	if(command == 1000)
		        		photoBitmap = BitmapFactory.decodeStream(image.openStream());
		        	else if(command == 2000)
		        		logoBitmap = BitmapFactory.decodeStream(image.openStream());
		        	HandlerHelper.getInstance().sendOnUiChangeEvent(command, NavigationDetail.this);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs createSlideshowWebView, including its network fetch, off the calling thread, stores the
	 * view in imgStrip, then posts command so onUiChangeFromHandle can attach it.
	 */
	private void loadImagePad(final JSONObject obj, final int command){
		new Thread(new Runnable() {
			public void run() {
				try{
		        	imgStrip = createSlideshowWebView(obj);
		        	HandlerHelper.getInstance().sendOnUiChangeEvent(command, NavigationDetail.this);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}).start();
	}

	
		/**
		 * Builds two query URLs from end's id and the details fields. It downloads the strip image
		 * from the first and tags the returned ImageView with the second, which it also stores in
		 * strSlideShowUrl.
		 */
		public ImageView createSlideshowWebView(final JSONObject userObj) {
		Bitmap bitmap;
		String thumbnailUrl;
		String propoertyImageBaseUrl;
		
		
		// width is the display width. height is rootView's current height, which is 0 if the view
		// has not been laid out yet.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int height = this.rootView.getHeight();

		
	    //Slide-Show Strip - used for displaying the strip 
		thumbnailUrl 	   = "https://poi-service.example/api/GetPoi?";
        thumbnailUrl 	   = concatUrl(true,thumbnailUrl,"id",end.getID());
        thumbnailUrl	   = concatUrl(false,thumbnailUrl,"photoAdBaseName",userObj.optString("photoAdBaseName"));
        thumbnailUrl	   = concatUrl(false,thumbnailUrl,"propPhotoPath",userObj.optString("propPhotoPath"));
        thumbnailUrl	   = concatUrl(false,thumbnailUrl,"hiResPhotoCount",userObj.optString("hiResPhotoCount"));
        thumbnailUrl	   = concatUrl(false,thumbnailUrl,"photoCount",userObj.optString("photoCount"));
        thumbnailUrl 	   = concatUrl(false,thumbnailUrl,"sWidth",""+width);
        thumbnailUrl 	   = concatUrl(false,thumbnailUrl,"sHeight","400");
        thumbnailUrl 	   = concatUrl(false,thumbnailUrl,"iWidth","400");
        thumbnailUrl 	   = concatUrl(false,thumbnailUrl,"iHeight","400");
        thumbnailUrl	   = concatUrl(false,thumbnailUrl,"type","strip");
                                      
        //Getting the full Slide Show URL for redirecting the user to slide show page
        propoertyImageBaseUrl 	   = "https://poi-service.example/api/GetPoi?";
        propoertyImageBaseUrl 	   = concatUrl(true,propoertyImageBaseUrl,"id",end.getID());
        propoertyImageBaseUrl	   = concatUrl(false,propoertyImageBaseUrl,"photoAdBaseName",userObj.optString("photoAdBaseName"));
        propoertyImageBaseUrl	   = concatUrl(false,propoertyImageBaseUrl,"propPhotoPath",userObj.optString("propPhotoPath"));
        
        // The slideshow URL sends "0" instead of an empty count.
        if(userObj.optString("hiResPhotoCount").equalsIgnoreCase(""))
        {
	        propoertyImageBaseUrl 	   = concatUrl(false,propoertyImageBaseUrl,"hiResPhotoCount","0");
        }
        else
        {
	        propoertyImageBaseUrl 	   = concatUrl(false,propoertyImageBaseUrl,"hiResPhotoCount",userObj.optString("hiResPhotoCount"));
        }
        
        if(userObj.optString("photoCount").equalsIgnoreCase(""))
        {
        	propoertyImageBaseUrl 	   = concatUrl(false,propoertyImageBaseUrl,"photoCount","0");	
        }
        else
        {
        	
        	propoertyImageBaseUrl 	   = concatUrl(false,propoertyImageBaseUrl,"photoCount",userObj.optString("photoCount"));	
        }
        
        
        
        //Make sure width holds the larger dimension
        if(width <= height)
        {
     	   int temp = 0;
     	   temp = height;
     	   height =  width;
     	   width = temp ;
        }
        
        
        int sWidth = (int) (height / getResources().getDisplayMetrics().density);
        int sHeight = (int) (width / getResources().getDisplayMetrics().density);
        
     	 
        
        propoertyImageBaseUrl 	   = concatUrl(false,propoertyImageBaseUrl,"sWidth",Integer.toString(sWidth));
        propoertyImageBaseUrl 	   = concatUrl(false,propoertyImageBaseUrl,"sHeight",Integer.toString(sHeight));
        propoertyImageBaseUrl	   = concatUrl(false,propoertyImageBaseUrl,"type","slideshow");
        propoertyImageBaseUrl	   = concatUrl(false,propoertyImageBaseUrl,"imageId","1");
   
               
        //Downloading the strip image to be viewed on the screen
        bitmap = Globals.retrieveImageFromServer(thumbnailUrl);
        
        ImageView img = new ImageView(getActivity());
        img.setTag(propoertyImageBaseUrl);
        //this is used when the user selects the image strip to navigate user to the destination url
        strSlideShowUrl = propoertyImageBaseUrl;
        img.setImageBitmap(bitmap);

     	return img;
    }
	
	/**
	 * The first parameter omits "&" because the base already ends in "?". For example, (true,
	 * "a?", "id", "7") gives "a?id=7", and then (false, that, "type", "strip") gives
	 * "a?id=7&type=strip".
	 */
	public String concatUrl(boolean isFirstParam,String baseUrl, String key, String value){
    	if(isFirstParam){
    		return baseUrl+key+"="+value;
    	}else{
    		return baseUrl+"&"+key+"="+value;
    	}
    }

	@Override
	public boolean onUiChangeFromHandle(int command) {
		if(command == 1000){
			if(photo != null){
				photo.setImageBitmap(photoBitmap);
				photo.setVisibility(View.VISIBLE);
			}
		} else if (command == 2000) {
			if(logo != null){
				logo.setImageBitmap(logoBitmap);
				logo.setVisibility(View.VISIBLE);
			}
		} else if (command == 3000) {
				imgStrip.setClickable(true);
				imgStrip.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    if(strSlideShowUrl!=null && !strSlideShowUrl.equalsIgnoreCase(""))
					    {
					    	   ((TabController)getActivity()).setScreen(211);
					    }
					}
				});
				
				llImageStrip.addView(imgStrip);
		}
		return true;
	}
	
}
