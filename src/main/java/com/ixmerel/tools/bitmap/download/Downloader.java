package com.ixmerel.tools.bitmap.download;

import com.ixmerel.tools.bitmap.BitmapUtils;

import java.io.OutputStream;

/**
 * Fetches the bytes behind a uri for BitmapUtils and keeps what the last failed request answered.
 */
public abstract class Downloader {

	/** How long a downloaded picture stays fresh in the disk cache: 30 days. */
	private static final long DEFAULT_EXPIRY = 1000L * 60 * 60 * 24 * 30;

	private int responseCode;
	private String data;
	private int resultCode;
	private String resultDesc;

	/**
	 * Writes the content of uri to outputStream.
	 *
	 * @return the time the content expires, or -1 on failure or when the task was cancelled
	 */
	public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

	public long getDefaultExpiry() {
		return DEFAULT_EXPIRY;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
