/*
 * Receives the result of a background audio download, normally the local file path.
 */
package com.eltevio.dgc.audio;

public interface GetAudioCallback {
	//声音加载完成之后的回调
	void loadCompleted(String path);
}
