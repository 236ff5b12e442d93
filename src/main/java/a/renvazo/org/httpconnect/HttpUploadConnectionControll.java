package a.renvazo.org.httpconnect;

/**
 * Singleton pool of upload workers; its state codes differ from HttpConnectionControll, where
 * success is 0 instead of 200.
 */
public class HttpUploadConnectionControll {
	public static final int VM_HTTP_FAILURE_SERVER_DECLINE = -1;	//SERVER PHẢN HỒI TIN THẤT BẠI(CÓ THỂ YÊU CẦU SAI, YÊU CẦU KHÔNG ĐƯỢC HỖ TRỢ,..)
	public static final int VM_HTTP_FAILURE_WRITE_EXCEPTION = -2;	//LỖI TRONG QUÁ TRÌNH GỬI DỮ LIỆU ĐẾN SERVER
	public static final int VM_HTTP_FAILURE_READ_EXCEPTION = -3;	//LỖI TRONG QUÁ TRÌNH ĐỌC DỮ LIỆU SERVER PHẢN HỒI
	public static final int VM_HTTP_FAILURE_RESOLVE_EXCEPTION = -4;//KHÔNG THỂ PHÂN GIẢI PHẢN HỒI
	public static final int VM_HTTP_ISSUE_NO_CONNECTION = -5;//LỖI KHÔNG KẾT NỐI ĐƯỢC VỚI SERVER
	public static final int VM_HTTP_ISSUE_INVALID_URL = -6;//LỖI KHÔNG PHÂN GIẢI ĐƯỢC ĐỊA CHỈ KẾT NỐI
	public static final int VM_HTTP_ISSUE_TIME_OUT = -7; //LỖI QUÁ THỜI GIAN CHỜ CỦA KẾT NỐI
	public static final int VM_HTTP_ISSUE_UNKNOW_ERROR = -8;//LỖI NGOÀI VÙNG KIỂM SOÁT
	public static final int VM_HTTP_SUCCEED = 0;
	public static final int HTTP_UPLOAD = 0;
	public static final int HTTP_RETRY = 1;
	
	public static final int HTTP_CONNECT_TIME_OUT = 40000;
	public static final int HTTP_CONNECT_READ_TIME_OUT = 40000;
	/**
	 * Two upload workers let a second upload go on while the first is busy.
	 */
	public static final int MAX_HTTP_CONNECTION_THREAD = 2;
	
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_AUDIO = "audio";
	
	private static HttpUploadConnectionControll instance;
	private HttpUploadpConnection[] connections;
	
	private HttpUploadConnectionControll() {
		if (connections==null) connections = new HttpUploadpConnection[MAX_HTTP_CONNECTION_THREAD];
	}

	public static HttpUploadConnectionControll getInstance() {
		if (instance == null) {
			instance = new HttpUploadConnectionControll();
		}
		return instance;
	}
	
	public void close(){
		if (connections!=null) for (int i = 0; i < connections.length; i++) {
			if (connections[i]!=null) connections[i].close();
			connections[i] = null;
		}
		connections = null;
		instance = null;
	}
	
	public void addHttpMessage2Queue(int command, String[] args, HttpUploadMessageHandleListener messageListener, HttpUploadConnectionListener connectionListener) {
		HttpUploadpMessage hm = new HttpUploadpMessage();
		hm.setCommand(command);
		hm.setUrl(messageListener.onHttpURL(command));
		hm.setBodyPost(messageListener.onHttpBodyPost(command,args));
		hm.setBody(messageListener.onHttpBodyCreate(command,args));
		hm.setHeader(messageListener.onHttpHeaderCreate(command,args));
		hm.setListener(connectionListener);
		// onHttpInfo runs after the other fields are set, so it may fill file fields or change
		// what was built.
		messageListener.onHttpInfo(command,hm,args);
		connections[getQueue()].addHttpMessage(hm);
	}
	
	/**
	 * Chooses the first empty or idle worker; if both are busy, it uses slot 0 unless a queue
	 * holds more than 100 messages.
	 */
	private int getQueue(){
		int index = 0,max = 100;
		for (int i = 0; i < connections.length; i++) {
			if (connections[i]==null||!connections[i].isWorking()) {
				index = i;
  				if (connections[index]==null) connections[index] = new HttpUploadpConnection();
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
