package a.renvazo.org.httpconnect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Upload request data; close() releases the body stream and clears the fields once the callback
 * has run.
 */
public class HttpUploadpMessage {
	public int command;
	public String url;
	public String filePath,postMessage,fileName,dataType,claimID;
	public InputStream body;
	public Vector<String[]> header;
	public HttpUploadConnectionListener listener;
	/**
	 * Byte offset in body where sending starts; 0 means from the beginning.
	 */
	public int from;
	
	public void close() {
		url = null;
		if (body!=null) {
			try {
				body.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		filePath = null;
		body = null;
		postMessage = null;
		dataType = null;
		fileName = null;
		claimID = null;
		if(header!=null) header.removeAllElements();
		header = null;
		listener = null;
	}
	
	/**
	 * @return the command
	 */
	public int getCommand() {
		return command;
	}
	/**
	 * @param command the command to set
	 */
	public void setCommand(int command) {
		this.command = command;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the body
	 */
	public InputStream getBody() {
		return body;
	}
	/**
	 * @param body the body to set
	 */
	public void setBody(InputStream body) {
		this.body = body;
	}
	
	/**
	 * @return the post body
	 */
	public String getBodyPost() {
		return postMessage;
	}
	/**
	 * @param body the post body to set
	 */
	public void setBodyPost(String body) {
		this.postMessage = body;
	}
	/**
	 * @return the header
	 */
	public Vector<String[]> getHeader() {
		return header;
	}
	/**
	 * @param header the header to set
	 */
	public void setHeader(Vector<String[]> header) {
		this.header = header;
	}
	/**
	 * @return the listener
	 */
	public HttpUploadConnectionListener getListener() {
		return listener;
	}
	/**
	 * @param listener the listener to set
	 */
	public void setListener(HttpUploadConnectionListener listener) {
		this.listener = listener;
	}
	
}
