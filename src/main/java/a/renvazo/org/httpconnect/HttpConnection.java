/*
 * Sends queued HTTP requests one at a time on its own thread and reports each result to the
 * request's listener. Every 800 ms run() takes the head message, and getURLConnection opens a
 * connection with its method, timeouts, headers and any POST body, leaving the response stream in
 * instream on status 200. run() then buffers the body, closes the connection and calls the
 * listener, so connection, instream and response hold one request's state at a time.
 */
package a.renvazo.org.httpconnect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

public class HttpConnection extends Thread{
	private HttpURLConnection connection = null;
	private InputStream instream = null;
	/**
	 * Volatile so the worker sees close() replacing it with null; run() copies it to a local
	 * first.
	 */
	private volatile Vector<HttpMessage> queue = new Vector<HttpMessage>();
	private volatile boolean run = true,isWorking;
	private int response;
	
	public HttpConnection(){
		// The thread starts on construction, so no separate start() call is needed.
		start();
	}
	
	public void close(){
		if(queue!=null) queue.removeAllElements();
		queue = null;
		run = false;
		isWorking = false;
		closeConnection();
	}
	
	public void addHttpMessage(HttpMessage hm){
		if(queue==null||hm==null) return;
		queue.add(hm);
	}
	
	public int getQueueSize(){
		if(queue!=null) return queue.size();
		return 0;
	}
	
	public boolean isWorking(){
		return isWorking;
	}
	
	@Override
	public void run() {
		while (run) {
			// The local copy keeps this pass on one vector even if close() nulls the field
			// meanwhile.
			Vector<HttpMessage> q = queue;
			if (q!=null && q.size()>0) {
				isWorking = true;
				// The head stays queued until after its callback, so getQueueSize() counts the
				// request in flight.
				HttpMessage message = q.elementAt(0);
				int state = getURLConnection(message);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					// Any other state skips reading, so the listener gets an empty string or an
					// empty array.
					if (state == HttpConnectionControll.VM_HTTP_SUCCEED || state == HttpConnectionControll.VM_HTTP_FAILURE_SERVER_DECLINE) {
						int bytesRead;
						while ((bytesRead = instream.read(buffer)) != -1) {
							bos.write(buffer, 0, bytesRead);
						}
					}
				} catch (Exception ex) {
					state = HttpConnectionControll.VM_HTTP_FAILURE_READ_EXCEPTION; // LỖI TRONG QUÁ TRÌNH ĐỌC DỮ LIỆU
				}
				closeConnection();
				if (message.listener!=null) {
					// Listener exceptions are swallowed so one failing callback cannot end the
					// worker loop.
					try {
						// JSON and XML get the body decoded as UTF-8 text, stream data gets raw
						// bytes, and any other type gets no callback.
						if (message.content_type==HttpConnectionControll.VM_READTYPE_CONTENT_JSON
								||message.content_type==HttpConnectionControll.VM_READTYPE_CONTENT_XML) {
							message.listener.onHttpConnectCallBack(response,state, message.id,new String(bos.toByteArray(), "UTF-8"));
						}else if (message.content_type==HttpConnectionControll.VM_READTYPE_STREAM_DATA) {
							message.listener.onHttpConnectCallBack(response,state, message.id,bos.toByteArray());
						}
					} catch (Exception e) {}
				}
				message.close();
				if(q.size()>0) q.removeElementAt(0);
				try {
					bos.close();
					bos = null;
				} catch (Exception e) {}
				isWorking = false;
			}
			try {
				// This also runs after each message, so consecutive requests start at least 800 ms
				// apart.
				Thread.sleep(800);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private int getURLConnection(HttpMessage message){
		try {
			connection = (HttpURLConnection) (new URL(message.url)).openConnection();
			if (message.method!=null) connection.setRequestMethod(message.method);
			connection.setConnectTimeout(HttpConnectionControll.HTTP_CONNECT_TIME_OUT);
			connection.setReadTimeout(HttpConnectionControll.HTTP_CONNECT_READ_TIME_OUT);
			//headers setting
			if (message.header!=null) for (int i = 0; i < message.header.size(); i++) {
				String[] hd = message.header.elementAt(i);
				connection.setRequestProperty(hd[0], hd[1]);
			}
			//sending post data
			if (HttpConnectionControll.VM_HTTP_METHOD_POST.equals(message.method)&&message.body!=null) {
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				os.write(message.body.getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			connection.connect();
			response = connection.getResponseCode();
			// A 404, for example, returns the unknown-error state, and the listener gets response
			// 404 with an empty body.
			if (response == HttpURLConnection.HTTP_OK) {
				instream = connection.getInputStream();
				return HttpConnectionControll.VM_HTTP_SUCCEED;
			}
		} catch (SocketTimeoutException ex) {
			return HttpConnectionControll.VM_HTTP_ISSUE_TIME_OUT; // LỖI QUÁ THỜI GIAN CHỜ CỦA KẾT NỐI
		} catch (UnknownHostException ex) {
			return HttpConnectionControll.VM_HTTP_ISSUE_INVALID_URL; // LỖI KHÔNG PHÂN GIẢI ĐƯỢC ĐỊA CHỈ KẾT NỐI
		} catch (SocketException ex) {
			return HttpConnectionControll.VM_HTTP_ISSUE_NO_CONNECTION; // LỖI KHÔNG KẾT NỐI ĐƯỢC VỚI SERVER
		} catch (Exception ex) { 
		}
		return HttpConnectionControll.VM_HTTP_ISSUE_UNKNOW_ERROR; // LỖI KHÔNG XÁC ĐỊNH
	}
	
	/**
	 * Separate try blocks let a failing stream close still disconnect.
	 */
	private void closeConnection() {
		try {
			if (instream!=null) {
				instream.close();
			}
		} catch (Exception ex) {	
		}
		instream = null;
		try {
			if (connection!=null) {
				connection.disconnect();
			}
		} catch (Exception ex) {
		}
		connection = null;
	}
}
