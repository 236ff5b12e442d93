/*
 * Builds an upload from a command and its arguments: URL, text body, stream body, headers, and a
 * hook that receives the built message itself.
 */
package a.renvazo.org.httpconnect;

import java.io.InputStream;
import java.util.Vector;

public interface HttpUploadMessageHandleListener {
	String onHttpURL(int command);
	String onHttpBodyPost(int command,String[] args);
	InputStream onHttpBodyCreate(int command, String[] args);
	Vector<String[]> onHttpHeaderCreate(int command,String[] args);
	void onHttpInfo(int command,HttpUploadpMessage message,String[] args);
}
