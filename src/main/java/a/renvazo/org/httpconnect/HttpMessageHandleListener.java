/*
 * Builds one queued request's URL, body, content type, method and headers from its id and
 * arguments.
 */
package a.renvazo.org.httpconnect;

import java.util.Vector;

public interface HttpMessageHandleListener {
	String onHttpURLCreate(long id,String[] args);
	String onHttpBodyCreate(long id,String[] args);
	int onHttpContentTypeCreate(long id);
	String onHttpMethodCreate(long id);
	Vector<String[]> onHttpHeaderCreate(long id,String[] args);
}
