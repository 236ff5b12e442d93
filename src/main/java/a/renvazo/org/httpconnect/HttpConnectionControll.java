package a.renvazo.org.httpconnect;

/**
 * Lazily created singleton holding a fixed pool of download worker threads.
 */
public class HttpConnectionControll {
	public static final String VM_HTTP_METHOD_POST = "POST";
	public static final String VM_HTTP_METHOD_PUT = "PUT";
	public static final String VM_HTTP_METHOD_GET = "GET";
	public static final String VM_HTTP_METHOD_DELETE = "DELETE";
	/**
	 * Success reuses the HTTP 200 value, and all failures are negative, so the two never clash.
	 */
	public static final int VM_HTTP_SUCCEED = 200;
	public static final int VM_HTTP_FAILURE_SERVER_DECLINE = -1;	//SERVER PHẢN HỒI TIN THẤT BẠI(CÓ THỂ YÊU CẦU SAI, YÊU CẦU KHÔNG ĐƯỢC HỖ TRỢ,..)
	public static final int VM_HTTP_FAILURE_READ_EXCEPTION = -2;	//LỖI TRONG QUÁ TRÌNH ĐỌC DỮ LIỆU SERVER PHẢN HỒI
	public static final int VM_HTTP_FAILURE_RESOLVE_EXCEPTION = -3;//KHÔNG THỂ PHÂN GIẢI PHẢN HỒI
	public static final int VM_HTTP_ISSUE_NO_CONNECTION = -4;//LỖI KHÔNG KẾT NỐI ĐƯỢC VỚI SERVER
	public static final int VM_HTTP_ISSUE_INVALID_URL = -5;//LỖI KHÔNG PHÂN GIẢI ĐƯỢC ĐỊA CHỈ KẾT NỐI
	public static final int VM_HTTP_ISSUE_TIME_OUT = -6; //LỖI QUÁ THỜI GIAN CHỜ CỦA KẾT NỐI
	public static final int VM_HTTP_ISSUE_UNKNOW_ERROR = -7;//LỖI NGOÀI VÙNG KIỂM SOÁT
	public static final int VM_READTYPE_CONTENT_JSON = 0; // READ IF CONTENT IS TYPE OF JSON
	public static final int VM_READTYPE_CONTENT_XML = 1; // READ IF CONTENT IS TYPE OF XML
	public static final int VM_READTYPE_STREAM_DATA = 2; // READ IF CONTENT IS TYPE A DATA-STREAM
	/**
	 * Timeouts are in milliseconds: 40000 means 40 seconds each for connect and for read.
	 */
	public static final int HTTP_CONNECT_TIME_OUT = 40000;
	public static final int HTTP_CONNECT_READ_TIME_OUT = 40000;
	/**
	 * With a single slot, every message goes to the same worker and is handled in order.
	 */
	public static final int MAX_HTTP_CONNECTION_THREAD = 1;
	private static HttpConnectionControll instance;
	private HttpConnection[] connections;
	
	private HttpConnectionControll() {
		if (connections==null) connections = new HttpConnection[MAX_HTTP_CONNECTION_THREAD];
	}

	public static HttpConnectionControll getInstance() {
		if (instance == null) {
			instance = new HttpConnectionControll();
		}
		return instance;
	}
	
	public void close(){
		if (connections!=null) for (int i = 0; i < connections.length; i++) {
			if (connections[i]!=null) connections[i].close();
			connections[i] = null;
		}
		connections = null;
		// Clearing instance lets the next getInstance build a new pool with new threads.
		instance = null;
	}
	
	/**
	 * The message listener is called to build each part of the request; messageListener must not
	 * be null.
	 */
	public void addHttpMessage2Queue(long id, String[] args, HttpMessageHandleListener messageListener, HttpConnectionListener connectionListener) {
		HttpMessage hm = new HttpMessage();
		hm.setId(id);
		hm.setContent_type(messageListener.onHttpContentTypeCreate(id));
		hm.setUrl(messageListener.onHttpURLCreate(id,args));
		hm.setBody(messageListener.onHttpBodyCreate(id,args));
		hm.setMethod(messageListener.onHttpMethodCreate(id));
		hm.setHeader(messageListener.onHttpHeaderCreate(id,args));
		hm.setListener(connectionListener);
		connections[getQueue()].addHttpMessage(hm);
	}
	
	/**
	 * Picks the first empty or idle slot, creating its worker on first use; otherwise slot 0
	 * unless some queue holds more than 100 messages.
	 */
	private int getQueue(){
		int index = 0,max = 100;
		for (int i = 0; i < connections.length; i++) {
			if (connections[i]==null||!connections[i].isWorking()) {
				index = i;
  				if (connections[index]==null) connections[index] = new HttpConnection();
				break;
			}
			if (max<connections[i].getQueueSize()) {
				index = i;
				max = connections[i].getQueueSize();
			}
		}
		return index;
	}
}
