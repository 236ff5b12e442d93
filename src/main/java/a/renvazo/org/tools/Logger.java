/*
 * Collects app usage events into two shared in-memory batches in Globals and posts each batch to a
 * web service at most about once a minute. sendLogActivity feeds item/timestamp entries into
 * Globals.logs through addLogActivityToList. sendExtendedLogActivityWithEncryption builds richer
 * records into Globals.logExtended through addExtendedLogActivityToList. Each sender keeps its
 * last send time as a formatted string in Globals.store. When that time is over a minute old and
 * the network is up, the sender serialises its batch, posts it on a new thread and empties it.
 * Adding, serialising and clearing the batches all lock Logger.class.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.bcaa.connections.NameValuePair;

import android.content.Context;
import android.net.ParseException;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger 
{
	/**
	 * Queues item with the current time. If the stored send time is more than 60000 ms old and the
	 * network is available, it then posts every queued entry in the background. Nothing is queued
	 * or sent without a tracking ID, and any exception is printed and swallowed, so callers never
	 * see a failure.
	 */
	public static void sendLogActivity(final Context context, String item){
		
		try{
			
			if(Globals.TrackingID == null || Globals.TrackingID.equals(""))
				return;
			
			Date now = new Date();
			
			Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
			Date lastLogTime = null;
			
			// A missing or unparsable stored time leaves lastLogTime null, and the next block then
			// treats this call as the first one.
			try{
				if(!"".equalsIgnoreCase(Globals.store.getString("dateLogSent","")))
					lastLogTime = (Date) formatter.parseObject(Globals.store.getString("dateLogSent",""));
			}catch(ParseException e){
				e.printStackTrace();
			}catch(Exception e){
				
			}
			
			
			// On the first call, now is stored as the send time, which makes diff zero below. The
			// first entry is therefore only queued and waits for a later call more than a minute
			// on.
			if(lastLogTime == null || "".equalsIgnoreCase(lastLogTime.toString())){
				Globals.store.edit().putString("dateLogSent", formatter.format(now)).commit();
				lastLogTime = now;
			}
			

			// The item is queued before the time check so that it is part of any batch this call
			// sends.
			addLogActivityToList(item,formatter.format(now));
			
			long diff = now.getTime() - lastLogTime.getTime();

			// diff is in milliseconds. For example, a stored time 90 s ago gives 90000 > 60000 and
			// triggers a send, while 45 s ago gives 45000 and only queues.
			if(diff>60000 && GlobalsConnection.isNetworkAvailable(context)){
				
				if(Globals.logs == null || Globals.logs.size() <= 0)
					return;
				// The send time is stored before the thread starts, so calls arriving while the
				// post is in flight see a diff near zero and do not start another upload.
				Globals.store.edit().putString("dateLogSent", formatter.format(now)).commit();
				
				new Thread(new Runnable() {
	
					public void run() {
						
						ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
						
						nameValuePairs.add(new NameValuePair("format","cpf"));
						nameValuePairs.add(new NameValuePair("trackingId",Globals.TrackingID));
						
						String items="";
						
						// This takes the same lock as the static synchronized
						// addLogActivityToList, so no entry is added while the map is walked. Each
						// date becomes a key|date pair and pairs are joined with |; e.g.
						// {A=[t1,t2]} gives A|t1|A|t2. Key order follows HashMap iteration.
						synchronized (Logger.class) {
						for(String key:Globals.logs.keySet()){
							for(String item :Globals.logs.get(key)){
								if("".equalsIgnoreCase(items))
									items = key+ "|"+item;
								else
									items += "|" + key+ "|"+item;
							}
						}
						}
						
						nameValuePairs.add(new NameValuePair("data",items));
						
						Hashtable<String,Object> body =new Hashtable<String,Object>();
						body.put("type","UrlEncodedFormEntity");
						body.put("body",nameValuePairs);
						
						Globals.Log("Http Parameters", nameValuePairs.toString());
						
						String login_url = "https://mobile-api.example/service/logActivity";
						JSONConnection.getJSONResultWithPost(login_url, body, null,null);
						// The time is stamped again after the post returns, so the next minute
						// counts from the end of the upload.
						Globals.store.edit().putString("dateLogSent", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).commit();
						synchronized (Logger.class) { Globals.logs.clear(); }
				
					}
				}).start();
				
				
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Queues a structured record and uses the same one-minute, network-gated throttle as
	 * sendLogActivity. Its stored time lives under dateLogSentExtended, so the two senders do not
	 * delay each other. A JSONException while building the record lands in the outer catch, so
	 * that call neither queues nor sends.
	 */
	public static void sendExtendedLogActivityWithEncryption(final Context context, String screenID, String eventType, 
			String objectType, String objectName, String objectAction, final ArrayList<NameValuePair> params, String objectAddlInfo,
			final boolean encrypt, final String type){
		
		try{
			
			if(Globals.TrackingID == null || Globals.TrackingID.equals(""))
				return;
			
			Date now = new Date();
			
			Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date lastLogTime = null;
			
			String storeDateName = "dateLogSentExtended";
			
			try{
				if(!"".equalsIgnoreCase(Globals.store.getString(storeDateName,"")))
					lastLogTime = (Date) formatter.parseObject(Globals.store.getString(storeDateName,""));
			}catch(ParseException e){
				e.printStackTrace();
			}catch(Exception e){
				
			}
			
			// As in sendLogActivity, a missing stored time makes this the first call: it stores
			// now and cannot send.
			if(lastLogTime == null || "".equalsIgnoreCase(lastLogTime.toString())){
				Globals.store.edit().putString(storeDateName, formatter.format(now)).commit();
				lastLogTime = now;
			}

			addExtendedLogActivityToList( context,screenID,eventType,objectType,objectName,objectAction,params,objectAddlInfo,encrypt,type);

			long diff = now.getTime() - lastLogTime.getTime();
			
			if(diff>60000 && GlobalsConnection.isNetworkAvailable(context)){
				
				if(Globals.logExtended == null || Globals.logExtended.size() <= 0)
					return;
				Globals.store.edit().putString(storeDateName, formatter.format(now)).commit();
				
				new Thread(new Runnable() {
	
					public void run() {
						
						// tempLogs refers to the same list object as Globals.logExtended, not a
						// copy.
						List<List<NameValuePair>> tempLogs = Globals.logExtended;
						
						String logData = "";
						String logLine = "";
						
						// Each record becomes name=value pairs joined by +, and records are joined
						// by + as well. For example, records [screenID=S, eventType=E] and
						// [screenID=U] give screenID=S+eventType=E+screenID=U. A null value is
						// written as an empty string.
						synchronized (Logger.class) {
						for(List<NameValuePair> logRecord : tempLogs){
							logLine = "";							
							for(NameValuePair item :logRecord){				
								if (logLine.length() > 0) {
									logLine += "+";
								}
								logLine += item.getName() + "=" + (item.getValue() == null ? "" : item.getValue());
							}
							if (logData.length() > 0) {
								logData += "+";
							}
							logData += logLine;
						}
						}
						
						//Parameters to the http call (post data)
						ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
						nameValuePairs.add(new NameValuePair("format","cpf"));
						nameValuePairs.add(new NameValuePair("trackingId",Globals.TrackingID));
						// logData is the same in both branches, because params were already
						// encrypted per record when queued. encrypt only sets the type label, and
						// the triggering call's label covers the whole batch.
						if (encrypt) {
							nameValuePairs.add(new NameValuePair("type", "optimized_encrypted"));
							nameValuePairs.add(new NameValuePair("logData", logData));
						}else {
							nameValuePairs.add(new NameValuePair("type", "plain"));
							nameValuePairs.add(new NameValuePair("logData", logData));
						}
						
						Hashtable<String,Object> body =new Hashtable<String,Object>();		
						body.put("type","UrlEncodedFormEntity");
						body.put("body",nameValuePairs);
					
						String login_url = "https://mobile-api.example/service/logActivityDetail";
						Globals.Log("Http Url", login_url);
						Globals.Log("Http Parameters", nameValuePairs.toString());
						String result = JSONConnection.getJSONResultWithPost(login_url, body, null,null);
						Globals.Log("Http result", result);

						// This is the same key as storeDateName, stamped again after the post.
						Globals.store.edit().putString("dateLogSentExtended", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).commit();

						//Clear the logs extended because they've been sent
						synchronized (Logger.class) {
						Globals.logExtended.clear();
						
						tempLogs.clear(); 
						}
				
					}
				}).start();
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one record of five name/value pairs: screenID, timestamp, eventType, events (JSON
	 * object text) and params. It then appends the record to Globals.logExtended, creating the
	 * list on first use.
	 */
	public static void addExtendedLogActivityToList(Context context,String screenID,String eventType,String objectType,String objectName,
			String objectAction, final ArrayList<NameValuePair> params,String objectAddlInfo,boolean encrypt, String type) throws JSONException {

		Date now = new Date();

		Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		

		//For each record
		ArrayList<NameValuePair> logRecord = new ArrayList<NameValuePair>();

		logRecord.add(new NameValuePair("screenID",screenID));

		logRecord.add(new NameValuePair("timestamp",formatter.format(now)));

		logRecord.add(new NameValuePair("eventType",eventType));

		JSONObject event = new JSONObject();

		String eventLine = "";
		
		// objectAddlInfo is added only when it is non-null and non-empty. For the four puts below,
		// org.json put with a null value removes the key, so null arguments simply leave those
		// fields out.
		if (objectAddlInfo!=null && !objectAddlInfo.equals("")) {
			try { 
				event.put("objectAddlInfo", objectAddlInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		event.put("objectType", objectType);
		event.put("objectName", objectName);
		event.put("objectAction", objectAction);
		event.put("type", type);

		logRecord.add(new NameValuePair("events", event.toString()));

		// Parameters are flattened to name|value pairs joined by |; e.g. [(a,1),(b,2)] gives
		// a|1|b|2. With encrypt set, the whole line goes through
		// AESBase64EncryptionTools.encryptBase64Encode with AppInfoTools.cipherKey as one value.
		if (params != null) {
			for(NameValuePair param :params) {
				if (eventLine.length() > 0) {
					eventLine += "|";
				}
				eventLine += param.getName() + "|";
				eventLine += param.getValue();
			}
			
			String parameters;
			if (encrypt) {
				parameters = AESBase64EncryptionTools.encryptBase64Encode(AppInfoTools.cipherKey, eventLine);
			}else{
				parameters = eventLine;
			}
			logRecord.add(new NameValuePair("params",parameters));
		}else{
			logRecord.add(new NameValuePair("params",""));
		}

		// Lazy creation and the append share one lock with the sender's serialisation and
		// clearing.
		synchronized (Logger.class) {
		if(Globals.logExtended==null)
			Globals.logExtended = new ArrayList<List<NameValuePair>>();

		 Globals.logExtended.add(logRecord);
		}

	}
	
	/**
	 * Groups dates by item: each call appends date to the list for item, creating the map and list
	 * on first use; e.g. two calls for Home give {Home=[d1, d2]}. Being static synchronized, it
	 * locks Logger.class like the sender's blocks.
	 */
	public static synchronized void addLogActivityToList(String item,String date){

		if(Globals.logs == null){
			Globals.logs = new  HashMap<String,List<String>>();
		}
		List<String> temp = new ArrayList<String>();
		if(Globals.logs.containsKey(item)){
			temp = Globals.logs.get(item);
		}

		
		temp.add(date);	
		Globals.logs.put(item, temp);
	}

}
