/*
 * Receives an upload's HTTP code, state, command, file details and response text.
 */
package a.renvazo.org.httpconnect;

public interface HttpUploadConnectionListener {
	boolean onHttpConnectCallBack(int response,int state,int command,String filePath, String fileName, String dataType, String body);
}
