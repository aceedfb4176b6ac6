/*
 * Copies the content behind a URL string into a caller-supplied output stream for a bitmap load
 * task, and returns an expiry time or -1. A string that starts with "/" is read as a local file;
 * anything else is fetched with an HTTP GET. The task's cancel state and target container are
 * checked before reading, before copying and after every chunk written. A failed HTTP status is
 * recorded through the inherited response and result setters.
 */
package com.ixmerel.tools.bitmap.download;

import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.IOUtils;
import com.ixmerel.tools.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 简单下载器
 * 
 */
public class SimpleDownloader extends Downloader {

	/**
	 * 根据url下载内容到到输出流outputStream
	 * 
	 * <p>
	 * 请求失败时此方法会设置 responseCode resultCode resultDesc 值
	 * 
	 * @param urlString
	 * @param outputStream
	 * @return 过期时间（当前时间 + 默认有效期），失败或任务取消时返回 -1
	 */
	@Override
	public long downloadToStream(String urlString, OutputStream outputStream,
			BitmapUtils.BitmapLoadTask<?> task) {
		// A null or cancelled task, or one whose target container is gone, returns -1 before any
		// file or network access.
		if (task == null || task.isCancelled()
				|| task.getTargetContainer() == null) {
			// 任务已取消
			return -1;
		}

		long lastModified = -1;

		InputStream in = null;
		BufferedInputStream bbuffer = null;
		HttpClient httpClient = null;
		try {
			// A leading "/" means an absolute local path, so the file is opened directly and given
			// the default expiry counted from now.
			if (urlString.startsWith("/")) {
				in = new FileInputStream(urlString);
				bbuffer = new BufferedInputStream(in);
				lastModified = System.currentTimeMillis() + getDefaultExpiry();
			} else {
				// --------TODO从网络获取
				LogUtils.i("-TODO连接网络-");
				HttpGet httpGet = new HttpGet(urlString);
				// A new client is built on every call, and its connection manager is shut down in
				// the finally block once the stream has been copied.
				httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statucd = httpResponse.getStatusLine().getStatusCode();

				if (statucd == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					in = httpEntity.getContent();

					// Wrap the response InputStream in a BufferedInputStream,
					// and wrap the output stream in a BufferedOutputStream. The
					// Buffered streams help performance.

					bbuffer = new BufferedInputStream(in);
					if (lastModified < System.currentTimeMillis()) {
						lastModified = System.currentTimeMillis()
								+ getDefaultExpiry();
					}

				} else if (statucd == 301 || statucd == 302) {
					LogUtils.e("StatusCode:" + statucd + "");
				} else {
					// Any status other than 200, 301 or 302 stores the code and the body text,
					// decoded as UTF-8, as the result description and returns -1 at once. The
					// finally block still runs.
					setResponseCode(statucd);
					HttpEntity httpEntity = httpResponse.getEntity();
					setData(EntityUtils.toString(httpEntity, "UTF-8"));
					setResultCode(statucd);
					setResultDesc(getData() + "");
					LogUtils.e("StatusCode:" + statucd + "ResultCode:"
							+ getResultCode() + "ResultDesc:" + getResultDesc());
					lastModified = -1;
					return lastModified;
				}
			}

			if (!task.isCancelled() && task.getTargetContainer() != null) {

				byte[] buf = new byte[4096];

				// Only the buffered wrapper is flushed. The caller's stream is never closed here,
				// so the caller keeps ownership of it.
				BufferedOutputStream bOutputStream = new BufferedOutputStream(
						outputStream);
				for (int len = bbuffer.read(buf); len != -1; len = bbuffer
						.read(buf)) {
					bOutputStream.write(buf, 0, len);
					// On cancellation in mid-copy the method returns -1 without flushing, so bytes
					// still held in the buffer never reach outputStream.
					if (task.isCancelled()
							|| task.getTargetContainer() == null) {
						lastModified = -1;
						return lastModified;
					}
				}
				bOutputStream.flush();
			} else {
				// 任务已取消
				lastModified = -1;
			}
		} catch (FileNotFoundException e) {
			// A missing local file throws from the FileInputStream constructor before the expiry
			// is assigned, so -1 is still returned.
			e.printStackTrace();
		} catch (Throwable e) {
			// Any other failure, network or stream, is logged and turns the result into -1.
			LogUtils.e(e.getMessage(), e);
			lastModified = -1;
		} finally {
			IOUtils.closeQuietly(bbuffer);
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return lastModified;
	}

}
