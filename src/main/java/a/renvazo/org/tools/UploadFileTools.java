/*
 * Submits a claim to a server in stages and retries failed stages on a background thread. The
 * stage comes from actionState on the shared static ClaimTools uploadingInstance. At 0 the claim
 * JSON is posted to get a claim ID. At 1 each file goes one at a time through the
 * HttpUploadConnectionControll queue. At 2 sendClaim2AMA runs, after which the state becomes 3 and
 * uploadingClaimCompleted is called. startTools launches a thread whose run waits and then calls
 * send. The queue calls back here for URLs, headers, bodies and streams, and reports each result,
 * which leads to the next file, the next stage or a retry.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.org.httpconnect.HttpUploadConnectionControll;
import a.renvazo.org.httpconnect.HttpUploadConnectionListener;
import a.renvazo.org.httpconnect.HttpUploadMessageHandleListener;
import a.renvazo.org.httpconnect.HttpUploadpMessage;
import a.renvazo.org.listener.SubmitClaimStateListener;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTools implements Runnable, HttpUploadMessageHandleListener, HttpUploadConnectionListener {
    public static UploadFileTools instance;
    /**
     * This is refreshed from ClaimTools on every startTools call, and send and the callbacks read
     * its state and files.
     */
    public static ClaimTools uploadingInstance;
    
    /**
     * Rebuilt for each gateway request and passed as the form body.
     */
    private ArrayList<NameValuePair> formattedParams;
    
    /**
     * default wait before a retry, in milliseconds
     */
    public final int INTERVAL_TIME = 60000;

    /**
     * maximum retry times
     */
    public final int MAX_RETRY = 20;

    /**
     * interval time
     */
    private int INTERVAL_USED_TIME = INTERVAL_TIME;

    /**
     * current retry times
     */
    public int RETRY = 0;

    /**
     * indicate the upload is started. to prevent run more than one thread.
     */
    private boolean isWorking;

    /**
     * inside time counter
     */
    private int TIME = 0;
    
    /**
     * Replaced on every getInstance call, so only the latest caller receives state callbacks. It
     * may be null, and every use checks for that.
     */
    public SubmitClaimStateListener listener;

    private UploadFileTools() {
        super();
        RETRY = 0;
    }
    
    public static UploadFileTools getInstance(SubmitClaimStateListener nListener) {
        if (instance == null) {
            instance = new UploadFileTools();
        }
        instance.setSubmitClaimStateListener(nListener);
        return instance;
    }
    
    private void setSubmitClaimStateListener(SubmitClaimStateListener nListener) {
        listener = nListener;
    }

    /**
     * Sleeps in 500 ms steps until TIME reaches INTERVAL_USED_TIME, then calls send once and ends.
     * With TIME 0 and an interval of 60000 that is 120 sleeps, while a TIME already equal to the
     * interval sends at once. An exception such as an interrupted sleep restarts the loop from the
     * current TIME.
     */
    @Override
    public void run() {
        while (true) {
            try {
                while (TIME < INTERVAL_USED_TIME) {
                    TIME += 500;
                    Thread.sleep(500);
                    // wait for 500 milliseconds
                }
                send();
                break;
            } catch (Exception e) {
                // usually dont trigger. if got exception pls check.
            }
        }
    }
    
    /**
     * Dispatching on actionState lets a retry resume at the stage that failed rather than repeat
     * earlier stages.
     */
    private void send() {
        if (uploadingInstance.actionState == 0) {
            try {
                // new upload case.
                JSONObject data = uploadingInstance.buildJSON(true);
                
                Hashtable<String, Object> parameters = new Hashtable<String, Object>();
                this.formattedParams = new ArrayList<NameValuePair>();
                this.formattedParams.add(new NameValuePair("format", "json"));
                this.formattedParams.add(new NameValuePair("apiName", "submitClaim"));
                this.formattedParams.add(new NameValuePair("json", data.toString()));
                parameters.put("type", "UrlEncodedFormEntity");
                parameters.put("body", this.formattedParams);
                
                JSONObject result = new JSONObject(JSONConnection.getJSONResultWithPost("https://upload-service.example/svc/gateway", parameters, null, null));
                String status = result.optString("status");
                
                // An empty status, or any value other than 0, counts as a failed submit. The
                // listener gets stage 0, isWorking is cleared so startTools can start another
                // thread, and a retry is scheduled. A non-numeric status throws and takes the same
                // path in the catch.
                if (status.equalsIgnoreCase("") || Integer.parseInt(status) != 0) {
                    if (listener != null) {
                        listener.onSubmitStateCallBack(1, 0);
                    }
                    isWorking = false;
                    startTools();
                } else {
                    String claimID = result.optString("claimID");
                    if (claimID == null || claimID.equalsIgnoreCase("")) {
                        if (listener != null) {
                            listener.onSubmitStateCallBack(1, 0);
                        }
                        isWorking = false;
                        startTools();
                    } else {
                        // The claim ID is saved before any file is sent, so the later stages and
                        // retries can use it.
                        Globals.store.edit().putString("UploadedClaimID", claimID).commit();
                        uploadingInstance.saveSubmittedClaim(claimID);
                        
                        sendUploadFile();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                
                if (listener != null) {
                    listener.onSubmitStateCallBack(1, 0);
                }
                isWorking = false;
                startTools();
            }
        }  else if (uploadingInstance.actionState == 1) {
            sendUploadFile();
        } else if (uploadingInstance.actionState == 2) {
            sendClaim2AMA();
        }
    }
    
    private void sendUploadFile() {
        uploadingInstance.createFile();
        String filePath = uploadingInstance.getFile();
        if (filePath != null) {
            // The name is the part after the last slash, so /a/b/photo.jpg gives photo.jpg.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            // A file equal to the last recorded failure is resumed rather than resent: action 1
            // queues a query for how much the server already holds.
            if (uploadingInstance.lastFailureFile != null && uploadingInstance.lastFailureFile.equals(filePath)) {
                // ask the server how much of the file already arrived
                String[] mData = {filePath, uploadingInstance.getFileType(filePath), fileName, uploadingInstance.getClaimId()};
                HttpUploadConnectionControll.getInstance().addHttpMessage2Queue(
                        1,
                        mData, 
                        this, this);
            } else {
                String[] mData = {filePath, uploadingInstance.getFileType(filePath), fileName, uploadingInstance.getClaimId()};
                HttpUploadConnectionControll.getInstance().addHttpMessage2Queue(
                        0,
                        mData, 
                        this, this);
            }
            // The file is recorded as the last failure before its result is known. If the same
            // file comes up again on a retry, the branch above resumes it.
            uploadingInstance.setUploadingLastFailureFile(filePath);
            uploadingInstance.setUploadingState(1);
        } else {
            // When getFile returns null, no file is waiting, so the flow moves straight to the
            // final stage.
            sendClaim2AMA();
        }
    }

    /**
     * trigger sentClaimInfoToAMA on the server
     */
    private void sendClaim2AMA() {
        // The state is set to 2 first, so a failure here makes the next retry repeat only this
        // call. The reply is parsed only to check that it is JSON. A parse or network exception
        // reports stage 2 and schedules a retry.
        try {
            uploadingInstance.setUploadingState(2);
            uploadingInstance.progress = 100;
            
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            this.formattedParams = new ArrayList<NameValuePair>();
            this.formattedParams.add(new NameValuePair("claimID", uploadingInstance.getClaimId()));
            this.formattedParams.add(new NameValuePair("apiName",
                    "sentClaimInfoToAMA"));
            parameters.put("type", "UrlEncodedFormEntity");
            parameters.put("body", this.formattedParams);
            new JSONObject(JSONConnection.getJSONResultWithPost("https://upload-service.example/svc/gateway", parameters, null, null));
            
            uploadingInstance.setUploadingState(3);
            uploadingInstance.uploadingClaimCompleted();
            isWorking = false;
            if (listener != null) {
                listener.onSubmitStateCallBack(0, 3);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onSubmitStateCallBack(1, 2);
            }
            isWorking = false;
            startTools();
        }
    }

    /**
     * Starts a thread only when isWorking is false and retries remain. The first attempt (RETRY 0)
     * presets TIME to the interval so run sends at once, while later attempts start TIME at 0 and
     * wait the full 60000 ms. With MAX_RETRY 20 there is one immediate attempt and nineteen
     * delayed ones. After that, calls start nothing until isNewUpload resets RETRY.
     */
    public void startTools() {
        Log.d("UPLOADING", "started tools to upload.");
        uploadingInstance = ClaimTools.getUploadingInstance();
        
        // if there is a new upload, reset retry counter to 0
        if (uploadingInstance.isNewUpload) {
            RETRY = 0;
            uploadingInstance.isNewUpload = false;
        }

        INTERVAL_USED_TIME = INTERVAL_TIME;
        if (uploadingInstance != null && !isWorking) {
            if (RETRY == 0) {
                TIME = INTERVAL_USED_TIME;
                RETRY += 1;
                isWorking = true;
                Thread thread = new Thread(this);
                thread.start();
                // for the first time run, immediately.
            } else if (RETRY < MAX_RETRY) {
                TIME = 0;
                RETRY += 1;
                // next retry times
                isWorking = true;
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }
    
    /**
     * Works like startTools() but waits retryTime milliseconds on delayed attempts. A file upload
     * with a non-200 status comes here with 10000. The value stays in INTERVAL_USED_TIME until the
     * next startTools call sets it again.
     */
    public void startTools(int retryTime) {
        uploadingInstance = ClaimTools.getUploadingInstance();
        
        // if there is a new upload, reset retry counter to 0
        if (uploadingInstance.isNewUpload) {
            RETRY = 0;
            uploadingInstance.isNewUpload = false;
        }

        INTERVAL_USED_TIME = retryTime;
        if (uploadingInstance != null && !isWorking) {
            if (RETRY == 0) {
                TIME = INTERVAL_USED_TIME;
                RETRY += 1;
                isWorking = true;
                Thread thread = new Thread(this);
                thread.start();
                // for the first time run, immediately.
            } else if (RETRY < MAX_RETRY) {
                TIME = 0;
                RETRY += 1;
                // next retry times
                isWorking = true;
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }

    /**
     * Only action 1, the length query, has a form body, which names the file and claim. Other
     * actions return null.
     */
    @Override
    public String onHttpBodyPost(int action, String[] data) {
        String newString = null;

        switch (action) {
            case 1:             
                newString = "apiName=getUploadedFileLength&fileName=" + data[2];

                newString += "&claimID=" + data[3];
                return newString;
        }
        return newString;
    }

    /**
     * For action 0, opens the file at data[0] as the upload body. A missing file, a failed open or
     * any other action gives null.
     */
    @Override
    public InputStream onHttpBodyCreate(int action, String[] data) {
        InputStream tempIn = null;
        boolean b_fileExist = true;
        File file = null;
        
        switch (action) {
            case 0:
            file = new File(data[0]);
            if (!file.exists()) {
                b_fileExist = false;
            }
            if (b_fileExist) {
                try {
                    tempIn = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return tempIn;
            }
            break;
            default:
                return null;
        }
        return null;
    }

    /**
     * Copies the queued data array into the message. The optional fifth element, the length the
     * server reported, is parsed into from.
     */
    @Override
    public void onHttpInfo(int action, HttpUploadpMessage info, String[] data) {
        switch (action) {
            case 0:
            info.filePath = data[0];
            info.dataType = data[1];
            info.fileName = data[2];
            info.claimID = data[3];
            if (data.length > 4) {
                info.from = Integer.parseInt(data[4]);
            }
            break;
            case 1:
            info.filePath = data[0];
            info.dataType = data[1];
            info.fileName = data[2];
            info.claimID = data[3];
            if (data.length > 4) {
                info.from = Integer.parseInt(data[4]);
            }
            break;

        }
    }

    /**
     * A full upload sends type, file name and claim ID as headers, and other actions get none.
     */
    @Override
    public Vector<String[]> onHttpHeaderCreate(int action, String[] data) {
        Vector<String[]> temp = new Vector<String[]>();
    
        switch (action) {
            case 0:
            temp.add(new String[] {"type", data[1]});
            temp.add(new String[] {"fileName", data[2]});
            temp.add(new String[] {"claimID", data[3]});
            return temp;
            default:
                return null;
        }
    }

    @Override
    public boolean onHttpConnectCallBack(int status, int action, int giveUpAction, String filePath, String fileName, String dateType, String returnString) {
        JSONObject resultJSON;
        if (status == 200) {
            if (giveUpAction == 0) {
                // removeFile decides the next step: 0 leads to the final stage, and any other
                // value to the next file.
                int state = uploadingInstance.removeFile(filePath);
                if (state == 0) {
                    sendClaim2AMA();
                } else {
                    sendUploadFile();
                }
            } else if (giveUpAction == 1) {
                try {
                    resultJSON = new JSONObject(returnString);
                    // Status 0 means the server reported the length it holds. The file is queued
                    // again as action 0 with that length as a fifth element, so the upload resumes
                    // there.
                    if (resultJSON.getString("status").equals("0")) {
                        // resume the upload from the length the server reported
                        String mData[] = {filePath, dateType, fileName, uploadingInstance.getClaimId(), resultJSON.getString("length")};
                        HttpUploadConnectionControll.getInstance().addHttpMessage2Queue(
                                0,
                                mData, 
                                this, this);
                    } else {
                        if (listener != null) {
                            listener.onSubmitStateCallBack(1, 1);
                        }
                        isWorking = false;
                        startTools();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onSubmitStateCallBack(1, 1);
                    }
                    isWorking = false;
                    startTools();
                }
            }
        } else {
            // A failed file upload retries after 10000 ms with no listener callback. A failed
            // length query reports stage 1 and retries after the normal interval.
            if (giveUpAction == 0) {
                isWorking = false;
                startTools(10000);
            } else if (giveUpAction == 1) {
                if (listener != null) {
                    listener.onSubmitStateCallBack(1, 1);
                }
                isWorking = false;
                startTools();
            }
        }
        return true;
    }

    /**
     * Type 0 is the file upload endpoint, and type 1 is the gateway used for the length query. Any
     * other type gives an empty string.
     */
    @Override
    public String onHttpURL(int type) {
        String url = "";
        switch (type) {
            case 0:
            url = "https://upload-service.example/svc/upload";
            return url;
            case 1:
            url = "https://upload-service.example/svc/gateway";
            return url;
        }
        return url;
    }
}
