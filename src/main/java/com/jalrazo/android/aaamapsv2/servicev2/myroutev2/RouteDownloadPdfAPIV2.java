/*
 * Asks a SOAP service to build a PDF for a route and reports back, through a callback, either the
 * PDF's URL or an error message. request escapes the route text, wraps it in a SOAP envelope and
 * posts it asynchronously with OkHttp. The reply is parsed as XML, and the text of
 * processRequestReturn is parsed again as its own XML document to read the Url attribute of
 * MAP_IMAGE. Every outcome is posted through a Handler made in the constructor, so callback
 * methods run on the thread that built this object, which must have a Looper.
 */
package com.jalrazo.android.aaamapsv2.servicev2.myroutev2;

import android.os.Handler;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RouteDownloadPdfAPIV2 {

    private static final String TAG = RouteDownloadPdfAPIV2.class.getSimpleName();
    /**
     * Must be non-null at construction but can be replaced or cleared later through setCallback;
     * each result path checks it before posting.
     */
    private RoutePDFDownloadCallback callback;
    /**
     * Handler() binds to the constructing thread's Looper, and results are delivered there rather
     * than on OkHttp's worker thread.
     */
    private Handler handler;

    private static final MediaType MEDIA_TYPE_SOAP
            = MediaType.parse("application/soap+xml; charset=utf-8");

    public RouteDownloadPdfAPIV2(RoutePDFDownloadCallback callback){
        if(callback == null)
            throw new IllegalArgumentException("Must Provide a callback");
        this.callback = callback;
        handler = new Handler();
    }

    /**
     * The ampersand is replaced first so the ampersands in the entities added by later
     * replacements are not escaped twice; "a<b&c" becomes "a&lt;b&amp;c". None of these patterns
     * contain regex metacharacters, so replaceAll matches them literally.
     */
    private static String escapeXMLChars(String original){
        return original.replaceAll("&","&amp;").replaceAll("'","&apos;").replaceAll("\"","&quot;").replaceAll("<","&lt;").replaceAll(">","&gt;");
    }

    /**
     * MessageFormat fills {0} with the escaped route text, which becomes the string content of
     * op1.
     */
    private static final String SOAP_REQUEST_TEMPLATE = "" +
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
            "<soapenv:Body>" +
            "<processRequest soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<op1 xsi:type=\"xsd:string\">{0}</op1>" +
            "</processRequest>" +
            "</soapenv:Body>" +
            "</soapenv:Envelope>";

    /**
     * Each call leads to exactly one callback method being posted, as long as a callback is set
     * when that result is reached. A null body gives an error without any network call.
     */
    public void request(String body) {

        if(body != null) {
            // A new client is built for each request.
            OkHttpClient client = new OkHttpClient();
            String soapBody = MessageFormat.format(SOAP_REQUEST_TEMPLATE,escapeXMLChars(body));
            Request request = new Request.Builder()
                    .url("http://pdf-publishing.example/axis/services/GISServerGoogle")
                    .addHeader("SOAPAction","")
                    .addHeader("ContentType","text/xml; charset=utf-16")
                    .addHeader("Accept","application/soap+xml, application/dime, multipart/related, text/*")
                    .post(RequestBody.create(MEDIA_TYPE_SOAP,soapBody))
                    .build();

            // enqueue returns at once, and the methods below run on an OkHttp background thread.
            client.newCall(request).enqueue(new Callback(){

                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e(TAG,"Backend error while creating pdf for Route");
                    if(callback != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("Backend error while creating pdf for Route");
                            }
                        });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Non-2xx responses go to the final else branch and give the same generic
                    // error.
                    if (response.isSuccessful()) {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // keep the response from pulling in DTDs or external entities
                        factory.setExpandEntityReferences(false);
                        try {
                            // Parsers that do not recognise this feature throw here; the exception
                            // is ignored so the factory stays usable.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // feature not supported by this parser
                        }
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document responseDocument = builder.parse(response.body().byteStream());
                            XPath xPath = XPathFactory.newInstance().newXPath();
                            // XPath string evaluation returns the text of the first matching
                            // element, or an empty string when none matches. Empty text then fails
                            // to parse below, and the catch reports it as an error.
                            String string = xPath.compile("//processRequestReturn").evaluate(responseDocument);
                            if (string != null) {
                                // The return value is itself an XML document carried as escaped
                                // text, so the same builder parses it again. getBytes uses the
                                // platform default charset.
                                Document returnDocument = builder.parse(new ByteArrayInputStream(string.getBytes()));
                                // string() yields the Url attribute of the first MAP_IMAGE
                                // element, or an empty string when it is absent.
                                final String pdfUrl = xPath.compile("string(//MAP_IMAGE/@Url)").evaluate(returnDocument);
                                // A blank or whitespace-only URL counts as a failure, so
                                // onNewPDFURL only ever gets a non-blank value.
                                if (pdfUrl != null && !pdfUrl.trim().isEmpty()) {
                                    if (callback != null)
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onNewPDFURL(pdfUrl);
                                            }
                                        });
                                } else {
                                    if (callback != null)
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError("Backend error while creating pdf for Route");
                                            }
                                        });
                                }
                            } else {
                                if (callback != null)
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError("Backend error while creating pdf for Route");
                                        }
                                    });
                            }
                        } catch (IOException | ParserConfigurationException | SAXException | XPathExpressionException e) {
                            Log.e(TAG, "Service Error", e);
                            if (callback != null)
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError("Backend error while creating pdf for Route");
                                    }
                                });
                        }
                    } else {
                        if(callback != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("Backend error while creating pdf for Route");
                            }
                        });
                    }
                }
            });
            } else {
                // Reached only when request was called with a null body.
                Log.e(TAG,"Empty request body to download pdf for route");
                if(callback != null)
                    handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("Backend error while creating pdf for Route");
                    }
                });
            }
    }

    public RoutePDFDownloadCallback getCallback() {
        return callback;
    }

    /**
     * Results posted after this call go to the new callback; with null, later results are dropped.
     */
    public void setCallback(RoutePDFDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Both methods run on the handler's thread. The onError message is always the same fixed text,
     * whatever the cause.
     */
    public interface RoutePDFDownloadCallback {
        void onError(String message);

        void onNewPDFURL(String pdfUrl);

    }
}
