/*
 * Static helpers for HTTP requests and local file I/O. httpPost sends form parameters through a
 * fresh Apache HttpClient. httpput and the http_get variants build an HttpURLConnection, send an
 * optional UTF-8 body, and read the response into one string, logging and swallowing errors.
 * httpput_get_file, downFile and getInputStreamFromURL return the open response stream instead, so
 * the caller must consume and close it; writeFile(File, InputStream) does both.
 */
package com.eltevio.dgc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Http {

	/**
	 * Sends params as a UTF-8 form-encoded POST and returns the body only when the status is
	 * exactly 200; any other status, such as 201 or 204, yields null. Exceptions from execute
	 * propagate, but the finally block still runs first.
	 */
	public static String httpPost(String url, List<? extends NameValuePair> params) throws Exception {
		
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				debug.out("http result:"+result);
			}
		} finally {
			// A new client is built on every call, so shutting down its connection manager
			// releases everything it opened and nothing is reused across calls.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Sends str as a UTF-8 form-urlencoded body using the given method and appends response lines
	 * with no separator, so "a\nb" comes back as "ab". Any exception in the try is logged and
	 * printed, and the method returns whatever was read, usually "".
	 */
	public static String httpput(String url_str, String str, String method) throws Exception 
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		debug.out("http post url="+url_str+" str="+str);
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(url_str);
			url.getHost();
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Only the connect timeout (9000 ms) is set; reads have no timeout here.
			conn.setConnectTimeout(9000);
			// getOutputStream throws unless doOutput is true, so this must precede the write
			// below.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			outputStream = conn.getOutputStream();
			outputStream.write(str.getBytes("UTF8"));
			// HttpURLConnection throws here for 4xx/5xx statuses, so error responses reach the
			// catch and produce an empty result.
			inputStream = conn.getInputStream();
			// With no charset given, InputStreamReader decodes the response with the platform
			// default, not UTF-8.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			
		} catch (Exception e) {
			debug.out("post_to_server exception " + e.toString()+";url="+url_str+" str="+str);
			e.printStackTrace();
		} finally {
			// The null checks cover failures that occur before either stream was opened.
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return new String(sb);
	}
	
	/**
	 * Plain GET with the same line joining; failures are only logged and give "".
	 */
	public static String http_get(String url_str) throws Exception 
	{
		InputStream inputStream = null;
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(url_str);
			url.getHost();
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("charset", "UTF-8");
			conn.setConnectTimeout(9000);
			inputStream = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			
		} catch (Exception e) {
			debug.out("http_get exception " + e.toString());
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return new String(sb);
	}

	/**
	 * Same as http_get but sends cookie verbatim as the Cookie header; its exception log text is
	 * identical to http_get's.
	 */
	public static String http_get_cookie(String url_str,String cookie) throws Exception 
	{
		InputStream inputStream = null;
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(url_str);
			url.getHost();
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("charset", "UTF-8");
			conn.setRequestProperty("Cookie", cookie);
			conn.setConnectTimeout(9000);
			inputStream = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			
		} catch (Exception e) {
			debug.out("http_get exception " + e.toString());
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return new String(sb);
	}
	
	public static String http_post(String url, String str) throws Exception 
	{
		return httpput(url, str, "POST");
	}
	
	/**
	 * Returns the unread response stream, which the caller must close.
	 */
	public static InputStream http_post_get_file(String url, String str) throws Exception 
	{
		return httpput_get_file(url, str, "POST");
	}

	public static String http_put(String url, String str) throws Exception
	{
		return httpput(url, str, "PUT");
	}
	
	public static InputStream downFile(String url_str, String app_data_path,
			String filename_onsever) throws Exception 
	{
		
		return getInputStreamFromURL(url_str);
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, creating missing parent
	 * directories first. The input is closed even if closing the file fails, so the caller must
	 * not reuse in.
	 */
	public static void writeFile(File f, InputStream in) throws Exception {
		File dd = f.getParentFile();
		if (!dd.exists())
			dd.mkdirs();
		byte[] ba = new byte[4096];
		int p = 0;
		FileOutputStream s = new FileOutputStream(f);
		try {
			while (true) {
				int rn = in.read(ba, 0, 4096);
				if (rn < 0)
					break;
				s.write(ba, 0, rn);
				p = p + rn;
			}
		} finally {
			try {
				s.close();
			} finally {
				in.close();
			}
		}
	}
	
	/**
	 * Reads the whole file into one array sized from length() and decodes it as UTF-8; a missing
	 * file gives "". The int cast limits this to files under 2 GB.
	 */
	public static String readFile(File fl) throws Exception 
	{
		if (fl.exists()) 
		{
			int p = 0;
			int len = (int) fl.length();
			byte[] ba = new byte[len];
			InputStream is = new FileInputStream(fl);
			// read may return fewer bytes than requested, so p advances until all len bytes are
			// filled.
			while (p < len) {
				int rl = is.read(ba, p, len - p);
				if (rl >= 0)
					p = p + rl;
			}
			is.close();
			return new String(ba, "UTF-8");
		} 
		else 
		{
			return "";
		}
	}

	/**
	 * Replaces the file's contents with the string's UTF-8 bytes.
	 */
	public static void writeFile(File f, String fconment) throws Exception {
		File dd = f.getParentFile();
		if (!dd.exists())
			dd.mkdirs();
		byte[] ss = fconment.getBytes("UTF8");
		int p = 0;
		int rn = ss.length;
		FileOutputStream fos = new FileOutputStream(f);

		fos.write(ss, p, rn);
		fos.flush();
		fos.close();
	}

	public static void writeFile(File f, byte[] ss) throws Exception {
		File dd = f.getParentFile();
		if (!dd.exists())
			dd.mkdirs();
		int p = 0;
		int rn = ss.length;
		FileOutputStream fos = new FileOutputStream(f);

		fos.write(ss, p, rn);
		fos.flush();
		fos.close();
	}
	
	/**
	 * Uses the same request setup as httpput but hands back the response stream unread. If writing
	 * or getting the response fails, it closes the body, disconnects and rethrows. On success the
	 * caller owns the stream.
	 */
	public static InputStream httpput_get_file(String url_str, String str, String method) throws Exception 
	{
		URL url = new URL(url_str);
		url.getHost();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("charset", "UTF-8");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setConnectTimeout(9000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		OutputStream output = conn.getOutputStream();
		InputStream is;
		try {
			output.write(str.getBytes("UTF8"));
			is = conn.getInputStream();
		} catch (Exception e) {
			try {
				output.close();
			} finally {
				conn.disconnect();
			}
			throw e;
		}
		if (output != null)
			output.close();
		return is;
	}
	
	/**
	 * Opens a GET with the default settings and no timeouts, and returns the response stream;
	 * failures propagate.
	 */
	public static InputStream getInputStreamFromURL(String imageURL) throws Exception
	{
		URL url = new URL(imageURL);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		return urlConn.getInputStream();
	}	
}
