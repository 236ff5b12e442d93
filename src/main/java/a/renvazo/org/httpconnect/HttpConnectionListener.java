/*
 * Receives a finished request's HTTP code, state, id and body, as text or bytes.
 */
package a.renvazo.org.httpconnect;

public interface HttpConnectionListener {
	boolean onHttpConnectCallBack(int response,int state,long id,String body);
	boolean onHttpConnectCallBack(int response,int state,long id,byte[] body);
}
