/*
 * Uploads queued messages one at a time on its own thread as chunked POST requests and reports
 * each reply to the message's listener. getURLConnection adds device headers and the message's
 * headers, then writes either the stream body, skipping from bytes and updating the shared
 * ClaimTools upload progress, or the text postMessage. run() polls every 800 ms, buffers a 200
 * reply, closes the connection and passes the status, state, file fields and reply text to the
 * listener, with connection, instream and response shared across these steps.
 */
package a.renvazo.org.httpconnect;

import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.Globals;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

public class HttpUploadpConnection extends Thread{
	/**
	 * Bytes read and written per loop pass; UPLOAD_MAX_BYTES below is the chunk length for chunked
	 * streaming.
	 */
	public static final int UPLOAD_MAX_BUFFER = 10 * 1024;
	public static final int UPLOAD_MAX_BYTES = 1 * 1024 * 1024;
	
	private HttpURLConnection connection = null;
	private InputStream instream = null;
	private Vector<HttpUploadpMessage> queue = new Vector<HttpUploadpMessage>();
	private boolean run = true,isWorking;
	private int response;
	
	public HttpUploadpConnection(){
		start();
	}
	
	public void close(){
		if(queue!=null) queue.removeAllElements();
		queue = null;
		run = false;
		isWorking = false;
		closeConnection();
	}
	
	public void addHttpMessage(HttpUploadpMessage hm){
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
			// The head stays queued until after its callback, so getQueueSize() counts it.
			if (queue.size()>0) {
				isWorking = true;
				HttpUploadpMessage message = queue.elementAt(0);
				int state = getURLConnection(message);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					if (state == HttpUploadConnectionControll.VM_HTTP_SUCCEED || state == HttpUploadConnectionControll.VM_HTTP_FAILURE_SERVER_DECLINE) {
						int bytesRead;
						while ((bytesRead = instream.read(buffer)) != -1) {
							bos.write(buffer, 0, bytesRead);
						}
					}
				} catch (Exception ex) {
					state = HttpUploadConnectionControll.VM_HTTP_FAILURE_READ_EXCEPTION; // LỖI TRONG QUÁ TRÌNH ĐỌC DỮ LIỆU
				}
				closeConnection();
				if (message.listener!=null) {
					try {
						// The reply is always decoded as UTF-8 text, and this callback must come
						// before message.close(), which clears the file fields it passes.
						message.listener.onHttpConnectCallBack(response,state,message.command,message.filePath,message.fileName,message.dataType,new String(bos.toByteArray(), "UTF-8"));
					} catch (Exception e) {}
				}
				message.close();
				// Guards against close() having emptied the queue during this pass.
				if(queue.size()>0) queue.removeElementAt(0);
				try {
					bos.close();
					bos = null;
				} catch (Exception e) {}
				isWorking = false;
			}
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Called before the message headers are applied, so a message header with the same name
	 * replaces these values.
	 */
	private void setHeaders(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("platform", "Android");
        urlConnection.setRequestProperty("make", Build.MANUFACTURER);
        urlConnection.setRequestProperty("model", Build.MODEL);
        urlConnection.setRequestProperty("os_version", Build.VERSION.SDK);
        urlConnection.setRequestProperty("app_version", "7.26.1018");
        urlConnection.setRequestProperty("serial_number", "");
        if (!Globals.TrackingID.equalsIgnoreCase(""))
            urlConnection.setRequestProperty("tracking_id", Globals.TrackingID);
        else
            urlConnection.setRequestProperty("tracking_id", "");
    }
	
	private int getURLConnection(HttpUploadpMessage message){
		response = 0; // a request that fails before its answer has no response code, not the last request's
		try {  
			connection = (HttpURLConnection) (new URL(message.url)).openConnection();
			// Every upload is a POST; setDoOutput allows getOutputStream below.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Chunked mode streams the body in 1 MiB chunks rather than buffering it whole, and
			// must be set before the output stream is opened.
			connection.setChunkedStreamingMode(UPLOAD_MAX_BYTES);
			connection.setConnectTimeout(HttpUploadConnectionControll.HTTP_CONNECT_TIME_OUT);
			connection.setReadTimeout(HttpUploadConnectionControll.HTTP_CONNECT_READ_TIME_OUT);
			connection.setRequestProperty("block", "1/1");
			setHeaders(connection);
			//headers setting
			if (message.header!=null) for (int i = 0; i < message.header.size(); i++) {
				String[] hd = message.header.elementAt(i);
				connection.setRequestProperty(hd[0], hd[1]);
			}
			//sending post data
			if (message.body==null) {
				if (message.postMessage!=null) {
					OutputStream os = connection.getOutputStream();
					os.write(message.postMessage.getBytes());
					os.flush();
					os.close();
				}
			}else{
				try {
					OutputStream os = connection.getOutputStream();
					// Skipping from bytes lets an upload begin partway into the stream.
					if (message.from!=0) message.body.skip(message.from);
					byte[] buffer = new byte[UPLOAD_MAX_BUFFER];
					int len;
					while ((len = message.body.read(buffer))!=-1) {
						os.write(buffer,0, len);
						ClaimTools item = ClaimTools.getUploadingInstance();
						item.currentFileBytes+=len;
						// Progress is a percentage of totalBytes; for example 50000 of 200000
						// bytes gives 25.
						item.progress = (item.currentFileBytes * 100)/item.totalBytes;
					}
					os.flush();
					os.close();
				} catch (Exception e){
					return HttpUploadConnectionControll.VM_HTTP_FAILURE_WRITE_EXCEPTION;
				}
			}
			connection.connect();
			response = connection.getResponseCode();
			// A non-200 status returns the unknown-error state with response kept, and no body is
			// read.
			if (response == HttpURLConnection.HTTP_OK) {
				instream = connection.getInputStream();
				return HttpUploadConnectionControll.VM_HTTP_SUCCEED;
			}
		} catch (SocketTimeoutException ex) {
			return HttpUploadConnectionControll.VM_HTTP_ISSUE_TIME_OUT; // LỖI QUÁ THỜI GIAN CHỜ CỦA KẾT NỐI
		} catch (UnknownHostException ex) {
			return HttpUploadConnectionControll.VM_HTTP_ISSUE_INVALID_URL; // LỖI KHÔNG PHÂN GIẢI ĐƯỢC ĐỊA CHỈ KẾT NỐI
		} catch (SocketException ex) {
			return HttpUploadConnectionControll.VM_HTTP_ISSUE_NO_CONNECTION; // LỖI KHÔNG KẾT NỐI ĐƯỢC VỚI SERVER
		} catch (Exception ex) {
		} 
		return HttpUploadConnectionControll.VM_HTTP_ISSUE_UNKNOW_ERROR; // LỖI KHÔNG XÁC ĐỊNH
	}
	
	/**
	 * Separate try blocks let a failing stream close still disconnect; nulling both readies the
	 * next request.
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
