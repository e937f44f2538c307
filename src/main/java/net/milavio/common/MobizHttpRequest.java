/*
 * Builds the server base URL from stored preferences and posts form data to it with the Apache
 * HTTP client, turning every outcome into a string. getServerURL reads the HTTPS flag, host and
 * port through MobizPrefUtils, with the ADDR_ constants passed as defaults. GetHttpPostResponse
 * appends a page path to that URL, encodes "name,value" parameters as a UTF-8 form body, and
 * returns either the body of a 200 reply or a composed error string; it never throws. IsConnection
 * checks Wi-Fi only for two specific model strings.
 */
package net.milavio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MobizHttpRequest {

	/**
	 * ADDR_IP and the two port constants are passed to MobizPrefUtils as the defaults for the keys
	 * SERVER_ADDR_URL, SERVER_PORT and SERVER_HTTPS_PORT.
	 */
	public static final String ADDR_URL = "server.example";
	public static final String ADDR_IP = "server.example";
	public static final String ADDR_PORT = "80";
	public static final String ADDR_HTTPS_PORT = "443";

	public static String getHTTPURL(Context pContext) {
		return getServerURL(pContext);
	}

	public static String getHttpFileURL(Context pContext) {
		MobizPrefUtils mp = new MobizPrefUtils(pContext);
		String strServerUrl = new String();

		// File URLs always use plain HTTP
		String strHttpUrl = "http://";
		strServerUrl = strHttpUrl + String.format("%s:%s", mp.getString("SERVER_ADDR_URL", ADDR_IP), mp.getString("SERVER_PORT", ADDR_PORT));
		return strServerUrl;
	}


	public static String getServerURL(Context pContext) {
		MobizPrefUtils mp = new MobizPrefUtils(pContext);

		String strServerUrl = new String();

		boolean blnHTTPS = mp.getBoolean("HTTPS", false);
		if (blnHTTPS) {
			String strHttpsUrl = "https://";
			strServerUrl = strHttpsUrl + String.format("%s:%s", mp.getString("SERVER_ADDR_URL", ADDR_IP), mp.getString("SERVER_HTTPS_PORT", ADDR_HTTPS_PORT));
		} else {
			String strHttpUrl = "http://";
			strServerUrl = strHttpUrl + String.format("%s:%s", mp.getString("SERVER_ADDR_URL", ADDR_IP), mp.getString("SERVER_PORT", ADDR_PORT));
		}
		
		return strServerUrl;
	}

	/**
	 * Returns a client whose connect and socket timeouts are cTimeout and sTimeout in
	 * milliseconds. An SSL session cache is attached only when context is non-null. The
	 * synchronized static modifier makes concurrent calls run one at a time on the class lock.
	 */
	public synchronized static HttpClient createHttpClient(Context context, int cTimeout, int sTimeout) {
		SSLSessionCache sessionCache = context == null ? null : new SSLSessionCache(context);
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		
		HttpConnectionParams.setConnectionTimeout(params, cTimeout);
		HttpConnectionParams.setSoTimeout(params, sTimeout);

		//Disabling expect-continue
		params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

		final SchemeRegistry registry = new SchemeRegistry();
		// The scheme ports here, 8081 and 8443, apply only to request URLs that carry no explicit
		// port. URLs from getServerURL always include one.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8081));
		// sTimeout also serves as the SSL handshake timeout for this socket factory.
		final SSLSocketFactory sslSocketFactory = SSLCertificateSocketFactory.getHttpSocketFactory(sTimeout, sessionCache);
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sslSocketFactory, 8443));

		// The thread-safe connection manager lets the returned client be used from several threads
		// at once.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

		final DefaultHttpClient client = new DefaultHttpClient(manager, params);

		return client;
	}

	/**
	 * Both GetHttpPostResponse overloads call this to get their client. No timeouts are set here,
	 * so the overload without a timeout runs with the library defaults. If building the configured
	 * client throws, a default DefaultHttpClient is returned instead.
	 */
	public static HttpClient getNewHttpClient() {
		DefaultHttpClient ret = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 8443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			ret = new DefaultHttpClient(ccm, params);

			// The success path returns inside the try block, so the return below is reached only
			// after the catch block runs.
			return ret;
		} catch (Exception ex) {
			ret = new DefaultHttpClient();
		}
		return ret;
	}

	/**
	 * Posts strParam to getServerURL(pContext) + strPage and returns the trimmed result. Each
	 * entry is split at its first comma only, so "id,a,b" becomes name "id" with value "a,b". An
	 * entry with no comma, or an empty array (through the strParam[0] log line), throws inside the
	 * try block and comes back as the timeout message.
	 */
	public static String GetHttpPostResponse(String strPage, String[] strParam, Context pContext) {

		String strReturnString = "";
		try {

			// Relaxes StrictMode for the calling thread so network I/O may run on it, including
			// the main thread. The relaxed policy remains after this method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpClient client = getNewHttpClient();
			
			String postURL = getServerURL(pContext) + strPage;
			Log.d("GSSHIN", "[URL] : " + postURL);
			HttpPost post = new HttpPost(postURL);

			Log.d("GSSHIN", "[URL] : " + postURL + "?" + strParam[0]);

			// Each parameter is given as "name,value"
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for(int i = 0;i < strParam.length; i++)
			{
				String[] strParams = strParam[i].split(",", 2);
				params.add(new BasicNameValuePair(strParams[0],strParams[1]));
			}
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			post.setEntity(ent);

			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			// When the response has no entity, the status is never examined and the method returns
			// an empty string.
			if (resEntity != null)
			{
				// Every non-200 status is turned into a string that starts with "200", then "●", a
				// message and "▣". For example, a 404 reply yields "200●Unknown Error (HTTP Status
				// 404)▣".
				int status = responsePOST.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK)
				{
					strReturnString = EntityUtils.toString(resEntity);
					Log.d("GSSHIN", "[HTTP SUCCESS] : " + strReturnString);
				}
				else if(status == HttpStatus.SC_BAD_REQUEST)
				{
					strReturnString = "200" + "●" + "Bad Request (HTTP Status 400)" + "▣";
				}
				else if(status == HttpStatus.SC_UNAUTHORIZED)
				{
					strReturnString = "200" + "●" + "Unauthorized Server (HTTP Status 401)" + "▣";
				}
				else if(status == HttpStatus.SC_FORBIDDEN)
				{
					strReturnString = "200" + "●" + "Forbidden (HTTP Status 403)" + "▣";
				}
				else if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				{
					strReturnString = "200" + "●" + "Internal Server Error (HTTP Status 500)" + "▣";
				}
				else 
				{
					strReturnString = "200" + "●" + "Unknown Error (HTTP Status " + String.valueOf(status) + ")" + "▣";
				}
				
				// Closes the connections of this per-call client; the next call builds a new one.
				client.getConnectionManager().shutdown();
			}
		}
		catch (Exception e)
		{
			// Any exception lands here, not only timeouts: an unknown host, a malformed parameter
			// entry or a failed body read all give this same message.
			strReturnString = "200" + "●" + "Timeout Error - Check 3G/Wi-Fi Status" + "▣";
		}
		
		// trim also strips leading and trailing whitespace from a successful server body.
		return strReturnString.trim();
	}
	
	/**
	 * Same flow as the overload above, with timeout in milliseconds applied as both connect and
	 * socket timeout, and without logging the success body.
	 */
	public static String GetHttpPostResponse(String strPage, String[] strParam, Context pContext, int timeout) {

		String strReturnString = "";
		try {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpClient client = getNewHttpClient();
			// These calls change the params object that getNewHttpClient also handed to the
			// connection manager, so the timeouts apply to this client's connections.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
			
			String postURL = getServerURL(pContext) + strPage;
			Log.d("GSSHIN", "[URL] : " + postURL);
			HttpPost post = new HttpPost(postURL);

			Log.d("GSSHIN", "[URL] : " + postURL + "?" + strParam[0]);

			// Each parameter is given as "name,value"
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for(int i = 0;i < strParam.length; i++)
			{
				String[] strParams = strParam[i].split(",", 2);
				params.add(new BasicNameValuePair(strParams[0],strParams[1]));
			}
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			post.setEntity(ent);

			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			if (resEntity != null)
			{
				int status = responsePOST.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK)
				{
					strReturnString = EntityUtils.toString(resEntity);
				}
				else if(status == HttpStatus.SC_BAD_REQUEST)
				{
					strReturnString = "200" + "●" + "Bad Request (HTTP Status 400)" + "▣";
				}
				else if(status == HttpStatus.SC_UNAUTHORIZED)
				{
					strReturnString = "200" + "●" + "Unauthorized Server (HTTP Status 401)" + "▣";
				}
				else if(status == HttpStatus.SC_FORBIDDEN)
				{
					strReturnString = "200" + "●" + "Forbidden (HTTP Status 403)" + "▣";
				}
				else if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				{
					strReturnString = "200" + "●" + "Internal Server Error (HTTP Status 500)" + "▣";
				}
				else 
				{
					strReturnString = "200" + "●" + "Unknown Error (HTTP Status " + String.valueOf(status) + ")" + "▣";
				}
				
				client.getConnectionManager().shutdown();
			}
		}
		catch (Exception e)
		{
			strReturnString = "200" + "●" + "Timeout Error - Check 3G/Wi-Fi Status" + "▣";
		}
		
		return strReturnString.trim();
	}
	
	
	/**
	 * Returns true for every model except the two exact model strings below. For those two, it
	 * returns whether Wi-Fi is connected or connecting, and no other network type is considered.
	 */
	public static boolean IsConnection(Context pContext)
	{
		boolean blnReturn = true;
		
		String deviceModel = DeviceUtils.getDeviceInfo(DeviceUtils.MODEL);
		Log.e("GSSHIN", deviceModel);
		
		if(deviceModel.equals("GT-P3113"))  //Galaxy TAB 2 7.0 - WiFi
		{
			ConnectivityManager conManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo wifiNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	blnReturn = wifiNetwork.isConnectedOrConnecting();
		}
		else if(deviceModel.equals("SM-T210R")) //Galaxy TAB 3 7.0 - WiFi
		{
			ConnectivityManager conManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo wifiNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	blnReturn = wifiNetwork.isConnectedOrConnecting();
		}
		
		return blnReturn;
	}
}
