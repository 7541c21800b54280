/*
 * Sends HTTP requests and parses each response body into a JSONObject, returning null on any
 * failure instead of throwing. makeGETHttpsRequest does a plain GET with a default client and
 * reads the body as UTF-8. makeHttpRequest sends form parameters by POST, or as a query string by
 * GET, through a client from getNewHttpClient, which applies the timeout and registers http on
 * port 80 and https on port 443. The class holds no request state, and getInstance lazily creates
 * one shared object.
 */
package it.brasabex.mobipos_order.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {


    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static JSONParser JSONParserInstance = null;


    public static JSONParser getInstance() {
        if (JSONParserInstance == null) {
            JSONParserInstance = new JSONParser();
        }
        return JSONParserInstance;
    }

    /**
     * Returns null when there is no response or no content stream, and on any exception, including
     * a malformed URI or a body that is not valid JSON.
     */
    public JSONObject makeGETHttpsRequest(String urlToCall) {
        JSONObject jObj;
        StringWriter writer;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet req = new HttpGet();
            req.setURI(new URI(urlToCall));
            HttpResponse response = httpclient.execute(req);
            if (response != null) {
                InputStream is = response.getEntity().getContent();
                if (is != null) {
                    writer = new StringWriter();
                    // The body is copied in 1024-character chunks, and the finally block closes
                    // the stream even if reading fails.
                    char[] buffer = new char[1024];
                    try {
                        Reader reader = new BufferedReader(
                                new InputStreamReader(is, "UTF-8"), 1024);

                        int n;
                        while ((n = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, n);

                        }
                    } finally {
                        is.close();

                    }
                    // Parsing happens after the stream is closed; an invalid body throws
                    // JSONException, which the outer catch turns into null.
                    jObj = new JSONObject(writer.toString());
                    return jObj;
                } else {
                    return null;

                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The method name is compared ignoring case. Any value other than post or get leaves inDati
     * null, so building the reader below throws, and the method returns null.
     */
    public JSONObject makeHttpRequest(String url, String method,
                                      List<NameValuePair> params, int timeout) {


        // Making HTTP request
        try {
            // The timeout is applied in getNewHttpClient; zero or a negative value leaves the
            // client's default timeouts.
            DefaultHttpClient httpClient = getNewHttpClient(timeout);

            InputStream inDati = null;

            // check for request method
            if (method.equalsIgnoreCase("post")) {
                // request method is POST

                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inDati = httpEntity.getContent();

            } else if (method.equalsIgnoreCase("get")) {
                // request method is GET

                String paramString = URLEncodedUtils
                        .format(params, "utf-8");
                // For example, params a=1 and b=x y give url?a=1&b=x+y; with an empty list the URL
                // just ends in "?".
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);


                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                inDati = httpEntity.getContent();

            }


            // The body is decoded as ISO-8859-1 through an 8-character buffer. readLine strips
            // line endings, so each line gets "\n" added back, which is whitespace that JSONObject
            // accepts.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inDati, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            // The full response body is written to the log on every call.
            Log.i("JSON DATA", "RECEIVED " + sb.toString());
            if (inDati != null)
                inDati.close();
            String json = sb.toString();
            // try parse the string to a JSON object
            JSONObject jObj = new JSONObject(json);
            // return JSON object
            return jObj;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A positive timeout sets both the socket read timeout and the connect timeout to the same
     * value, so 5000 gives 5 seconds each. If building the client throws, a default client without
     * these settings is returned instead.
     */
    private DefaultHttpClient getNewHttpClient(int timeout) {
        try {
            HttpParams param = new BasicHttpParams();

            if (timeout > 0) {
                HttpConnectionParams.setSoTimeout(param, timeout);
                HttpConnectionParams.setConnectionTimeout(param, timeout);
            }

            HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(param, HTTP.UTF_8);
            SchemeRegistry schmReg = new SchemeRegistry();

            schmReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schmReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // The thread-safe connection manager lets one client handle requests from several
            // threads, although each call here builds its own client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    param, schmReg);

            return new DefaultHttpClient(ccm, param);
        } catch (Exception e) {
            DefaultHttpClient ret = new DefaultHttpClient();
            return ret;
        }
    }
}
