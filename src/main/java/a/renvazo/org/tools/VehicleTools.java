/*
 * Holds one shared instance with vehicle picker lists and the last sync date, and sends locally
 * stored vehicle rows to the server. startAddorReplace reads every row from VehicleDTO, keeps
 * those with no id or flagged "update", and queues each one with HttpConnectionControll. This
 * object is passed as both the request builder and the result listener for each queued request. It
 * supplies the URL, method, headers and form body, and receives the result in
 * onHttpConnectCallBack, which writes the server's vehicle fields back to the matching local row
 * and sends an activity log. Rows are string arrays holding id, type, year, make, model, color, a
 * flag and, in column 7, the queue id.
 */
package a.renvazo.org.tools;

import a.renvazo.data.VehicleDTO;
import a.renvazo.org.httpconnect.HttpConnectionControll;
import a.renvazo.org.httpconnect.HttpConnectionListener;
import a.renvazo.org.httpconnect.HttpMessageHandleListener;
import a.renvazo.org.map.MapTools;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class VehicleTools implements HttpMessageHandleListener,HttpConnectionListener {
	/**
	 * Created lazily by getInstance and shared by all callers, so the lists and the stored context
	 * persist between calls.
	 */
	private static VehicleTools instance;
	public static final String LAST_SYNC_DATE = "lastSyncDate";
	
	public static final String MOB_RSO = "MOB-RSO";
	public static final int VEHICLE_ENGINE = 1;
	public int vehicleFlag = 0;
	/**
	 * Sent as the screen identifier in the log written after a successful save, and 0 if never
	 * set.
	 */
	public int screenId;
	
	public int getVehicleFlag() {
		return vehicleFlag;
	}

	public void setVehicleFlag(int vehicleFlag) {
		this.vehicleFlag = vehicleFlag;
	}

	public List<String> getVehicleEngines() {
		return vehicleEngines;
	}

	public void setVehicleEngines(List<String> vehicleEngines) {
		this.vehicleEngines = vehicleEngines;
	}

	private String lastSyncDate = "";
	private String vehicleScannerVin;
	private String actionVehicleID;
	private int actionVehicleIndex;
	private List<String> vehicleYears;
	private List<String> vehicleMakes;
	private List<String> vehicleModels;
	private List<String> vehicleColors;
	private List<String> vehicleEngines;
	private Vector<String[]> addReplace;
	private Context context;

	public static VehicleTools getInstance() {
		if (instance == null) {
			instance = new VehicleTools();
		}
		return instance;
	}

	private VehicleTools() {
		// Loads the persisted last sync date, or an empty string if none is stored.
		lastSyncDate = Globals.store.getString(LAST_SYNC_DATE, "");
	}
	
	public String getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(String lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
		// Updates the field and the stored value together, so a later read from the store sees the
		// same date.
		Globals.store.edit().putString(LAST_SYNC_DATE, lastSyncDate).commit();
	}

	public String getVehicleScannerVin() {
		return vehicleScannerVin;
	}

	public void setVehicleScannerVin(String vehicleScannerVin) {
		this.vehicleScannerVin = vehicleScannerVin;
	}

	public String getActionVehicleID() {
		return actionVehicleID;
	}

	public void setActionVehicleID(String actionVehicleID) {
		this.actionVehicleID = actionVehicleID;
	}

	public int getActionVehicleIndex() {
		return actionVehicleIndex;
	}

	public void setActionVehicleIndex(int actionVehicleIndex) {
		this.actionVehicleIndex = actionVehicleIndex;
	}

	public List<String> getVehicleYears() {
		return vehicleYears;
	}

	public void setVehicleYears(List<String> vehicleYears) {
		this.vehicleYears = vehicleYears;
	}

	public List<String> getVehicleMakes() {
		return vehicleMakes;
	}

	public void setVehicleMakes(List<String> vehicleMakes) {
		this.vehicleMakes = vehicleMakes;
	}

	public List<String> getVehicleModels() {
		return vehicleModels;
	}

	public void setVehicleModels(List<String> vehicleModels) {
		this.vehicleModels = vehicleModels;
	}

	public List<String> getVehicleColors() {
		return vehicleColors;
	}

	public void setVehicleColors(List<String> vehicleColors) {
		this.vehicleColors = vehicleColors;
	}

	public void startAddorReplace(Context mContext) {
		
		// The context is kept for the later callback, which needs it to open the database and send
		// the log.
		context = mContext;
		VehicleDTO dto = new VehicleDTO(mContext);
		String[][] vehicles = dto.get();
		dto.close();
		
		// The pending list is reused and cleared on each call, so rows from an earlier run are not
		// queued again by this loop.
		if (addReplace == null) {
			addReplace = new Vector<String[]>();
		}
		else {
			addReplace.removeAllElements();
		}
		
		if (vehicles != null) {
			for (int i = 0; i < vehicles.length; i++) {
				// vehicles without an id yet, or marked for update, have to be sent to the server
				if (vehicles[i][0].equals("")) {
					addReplace.add(vehicles[i]);
				}
				else {
					// The comparison is exact, so any other flag value, such as the "true" written
					// after a successful save, leaves the row out.
					if (vehicles[i][6].equals("update")) {
						addReplace.add(vehicles[i]);
					}
				}
			}
		}
		
		String[] parameter;
		for (int i = 0; i < addReplace.size(); i++) {
			parameter = (String[]) addReplace.elementAt(i);
			// Column 7 must hold a numeric string. It is parsed as the queue id that comes back in
			// each callback, and a non-numeric value throws here.
			HttpConnectionControll.getInstance().addHttpMessage2Queue(Long.valueOf(parameter[7]).longValue(), parameter, this, this);
		}
	}

	@Override
	public boolean onHttpConnectCallBack(int statusCode, int totalLength, long queueId, String content) {
		Log.i("tag", "In onHttpConnectCallBack");
		// A non-200 status, or a JSON error inside, leaves the local row unchanged, so it stays
		// eligible for the next startAddorReplace.
		if (statusCode == 200) {
			try {
					
				JSONObject jsonObject = new JSONObject(content);
				
				String result = jsonObject.optString("status");
					
				// Status "0" marks success. Without a stored context nothing is written, because
				// both the database and the logger need one.
				if (result.equals("0") && context != null) {
					JSONObject v = jsonObject.getJSONObject("vehicle");
					// The new row keeps the local column layout. Column 6 holds "true", so later
					// syncs skip it, and column 7 holds the queue id.
					String[] row = new String[] { 
							v.optString("id"), 
							v.optString("type"),
							v.optString("year"), 
							v.optString("make"), 
							v.optString("model"), 
							v.optString("color"), 
							"true",
							String.valueOf(queueId) };
					VehicleDTO v_dto = new VehicleDTO(context);
					// The queue id selects the local row to overwrite by matching the time column.
					v_dto.update(row, "time", String.valueOf(queueId));
					v_dto.close();
					
					Log.i("tag", "In onHttpConnectCallBack After db");
											
											
					// Builds the log payload from the saved row's values.
					JSONObject extra_json = new JSONObject();
					extra_json.put("Color", row[5]);
					extra_json.put("Make", row[3]);
					extra_json.put("Model", row[4]);
					extra_json.put("PK", row[0]);
					extra_json.put("Year", row[2]);
					// send vehicle log to server
					Logger.sendExtendedLogActivityWithEncryption(context, ""+screenId,
							"objectClicked", "nativeButton",
							"1102", "AddVehicle", 
							null, extra_json.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");  
					Log.i("tag", "In onHttpConnectCallBack After log");
				}
				
		    } catch(Exception e) {
		    	e.printStackTrace();
		    }
		}
		
		// Returns true whether or not the save succeeded.
		return true;
	}

	@Override
	public boolean onHttpConnectCallBack(int statusCode, int totalLength, long queueId, byte[] content) {
		// Responses delivered as bytes are ignored.
		return true;
	}

	@Override
	public String onHttpBodyCreate(long queueId, String[] parameter) {
		// The form body holds the api name, the profile's member number, then columns 0 to 5 of
		// the queued row in order.
		String body = "api_name=addReplaceVehicle";

		// Values are URL encoded, so an ampersand or equals sign inside a field stays in that
		// field.
		body += "&membershipNumber=" + MapTools.encode(ProfileTools.getInstance().getMemberNumber());
		body += "&vehicleID=" + MapTools.encode(parameter[0]);
		body += "&vehicleType=" + MapTools.encode(parameter[1]);
		body += "&vehicleYear=" + MapTools.encode(parameter[2]);
		body += "&vehicleMake=" + MapTools.encode(parameter[3]);
		body += "&vehicleModel=" + MapTools.encode(parameter[4]);
		body += "&vehicleColor=" + MapTools.encode(parameter[5]);

		return body;
	}

	@Override
	public Vector<String[]> onHttpHeaderCreate(long queueId, String[] parameter) {
		// Device details are sent as header name-value pairs. tracking_id is always included, and
		// is empty when no tracking id is known.
		Vector<String[]> head = new Vector<String[]>();
		head.add(new String[]{"platform",Globals.DeviceType});
		head.add(new String[]{"make",Globals.DeviceMake});
		head.add(new String[]{"model",Globals.DeviceModel});
		head.add(new String[]{"os_version",Globals.DeviceOSVersion});
		head.add(new String[]{"app_version","3"});
		head.add(new String[]{"serial_number",Globals.DevicePIN});
		if (Globals.TrackingID != null ) { 
			head.add(new String[] { "tracking_id", Globals.TrackingID });
		 } else {
			 head.add(new String[] { "tracking_id", "" });		 
		 }
		return head;
	}

	@Override
	public String onHttpMethodCreate(long queueId) {
		return "POST";
	}

	@Override
	public int onHttpContentTypeCreate(long queueId) {
	    return 0;
	}

	@Override
	public String onHttpURLCreate(long queueId, String[] parameter) {
		return "https://mobile-gateway.example/gateway-war/gateway";
	}
}
