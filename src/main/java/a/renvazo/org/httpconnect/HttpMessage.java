package a.renvazo.org.httpconnect;

import java.util.Vector;

/**
 * One queued request of HttpConnectionControll: built from the HttpMessageHandleListener callbacks and sent by
 * an HttpConnection worker, which hands the reply to the listener and then calls close().
 */
public class HttpMessage {
	public long id;
	public String url;
	public String body;
	public String method;
	public Vector<String[]> header;
	public int content_type;
	public HttpConnectionListener listener;

	public void setId(long id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setHeader(Vector<String[]> header) {
		this.header = header;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}

	public void setListener(HttpConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops the references a finished message holds. id and content_type keep their values.
	 */
	public void close() {
		url = null;
		body = null;
		method = null;
		// The vector is emptied before it is let go, so any other holder of the same vector sees
		// it empty too.
		if (header != null) header.removeAllElements();
		header = null;
		listener = null;
	}
}
