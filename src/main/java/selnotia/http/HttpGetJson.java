/*
 * Performs one blocking GET on the calling thread and returns the body parsed as a JSONObject. It
 * returns null for a non-200 status or for any exception, which is logged.
 */
package selnotia.http;

import selnotia.util.MyLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpGetJson {
	public static String tag="HttpGetJson-TAG";
	
	public static JSONObject getJson( String url ) {
		HttpGet req = new HttpGet(url );
		HttpResponse rsp = null;
		JSONObject json = null;
		DefaultHttpClient client = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Tighter limits than HttpAsyn: 5 s to connect and 10 s to read.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			client = new DefaultHttpClient( httpParams );
	    	rsp = client.execute(req);
	    	if(rsp.getStatusLine().getStatusCode()==200){
	    		String ret = EntityUtils.toString(rsp.getEntity());
	    		json = new JSONObject(ret);
	    	}
		} catch(Exception e){
			e.printStackTrace();
			MyLog.d(tag, "failed:"+(rsp != null ? rsp.getStatusLine().toString() : "null") ) ;
		} finally {
			// The client is created per call and shut down here on every path, including failures.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		
		return json;
	}
}
