/*
 * Resolves audio clips by id to local files in the audio_net cache directory, and downloads them
 * from the server when they are absent. getAudio returns a cached path at once. Otherwise it
 * starts a GetAudioFromNetworkThread, which runs getRemoteAudio on that thread and posts the
 * result, wrapped in mUpdateDownResults, through updateDownUiHandler to the caller's
 * GetAudioCallback. Every cache file is named as the audio id plus AudioRecorder.FMT, the same
 * name cpFile writes, so a copied local recording is later found without a download.
 */
package com.eltevio.dgc.audio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.FileIO;
import com.eltevio.dgc.util.http.HttpDownBinFile;

import selnotia.ixoshop.R;

import java.io.File;

public class AudioNetUtil {
	public static String tag = "AudioNetUtil-TAG";
	public static String SAVE_PATH = "audio_net";
	
	/**
	 * Created without a Looper argument, so it binds to the constructing thread; the failure toast
	 * and the callback delivery both run there rather than on the download thread.
	 */
	final Handler updateDownUiHandler = new Handler();
	Context context = null;
	
	public AudioNetUtil(Context context) {
		this.context = context;
	}
	

	//功能：根据audio_id，下载音频文件到本地，成功时返回本地路径
	
	public String getRemoteAudio(String audio_id) {
		String url = UrlApi.getUrl(context,R.string.sns_get_audio_url)+"?id="+audio_id;			
		Log.d(tag,"url:"+url);

		String down_path = FileIO.getSelnotiaPath(context, SAVE_PATH);
		// A null directory means storage is unavailable; in that case a GetAudioCallback receives
		// the marker string returned here as its path, not null.
		if(down_path == null){
			Log.d(tag,"sd card not mount,and not save the img to sd card!");
			return "SD not MOUNT";
		}else {
			try {
					String local_path = 
							FileIO.getSelnotiaPath(context, SAVE_PATH)+"/"+audio_id+AudioRecorder.FMT;
					final String ret = HttpDownBinFile.getRemoteBinFile(url, local_path);
					// Any result other than "success", including null, is shown in a toast, and
					// the method then falls through to return null.
					if(ret!=null && ret.equals("success")){
						return local_path;
					}else{
						updateDownUiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "获取语音消息失败！原因:"+ret, Toast.LENGTH_SHORT).show();
							}
						});
					}
			    }catch (Exception ex) {
			    	Log.d(tag, (ex!=null?ex.getLocalizedMessage():"null"));
			    }
		}
		return null;
	}

	public String renameFile(String srcFileName,long newFNameHead){
		if (srcFileName == null || newFNameHead < 0)
			return null;
		
		File srcFile = new File(srcFileName);
		if (!srcFile.exists()) {
			return null;
		}
		
		String[] types = srcFileName.split("\\.");
		if (types == null || types.length != 2)
			return null;

		// Keeps everything before the single dot and swaps the extension, so "/x/a.bgamr" with 42
		// becomes "/x/a.42.bgamr"; a dot elsewhere in the path makes the split length differ from
		// 2, and the method returns null.
		String newFileName = types[0]+"."+newFNameHead+AudioRecorder.FMT;

		return (srcFile.renameTo(new File(newFileName))==true ? newFileName: null);
	}
	
	//功能：将本地文件，复制到音频缓存目录下面
	public boolean cpFile(String local_filename,String new_file_prefix){
		if(local_filename==null)
			return false;

		File file = new File(local_filename);
		if(!file.exists() || !file.canRead()){
			Log.d(tag,"file un exist or can not read!");
			return false;
		}
		String new_file_full_name = FileIO.getSelnotiaPath(context, SAVE_PATH)+"/"+
				new_file_prefix+AudioRecorder.FMT;			
		return FileIO.copyFile(local_filename, new_file_full_name);
	}
	
	
	//功能：从给定的音频id，获取音频的完整路径，参数带有回调函数。回调，用于文件下载操作。
	public String getAudio(String audio_id,GetAudioCallback callback){
		// When the file is already cached the callback is never invoked; only the network path
		// reports through it.
		if(audio_id==null || audio_id.equals(""))
			return null;
		String path = 
				FileIO.getSelnotiaPath(context, SAVE_PATH)+"/"+audio_id+AudioRecorder.FMT;
		if((new File(path)).exists()){
			return path;
		}else{
			GetAudioFromNetworkThread getAudioFromNetworkThread = 
					new GetAudioFromNetworkThread(audio_id, callback) ;
			getAudioFromNetworkThread.start();
			return null;
		}
	}
	
	
	class mUpdateDownResults implements Runnable{
		GetAudioCallback callback = null;
		String flag = null;
		
		public mUpdateDownResults(GetAudioCallback callback,String flag){
			this.callback = callback;
			this.flag = flag;
		}
		
		@Override
		public void run() {
			if(callback!=null){
				callback.loadCompleted(flag);
			}
		}
		
	}
	
	//从网络上获取audio,下载完成后调用回调
	class GetAudioFromNetworkThread extends Thread {
		GetAudioCallback callback = null;
		String audio_id = null;
		
		public GetAudioFromNetworkThread(String audio_id){
			this.audio_id = audio_id;
		}
		
		public GetAudioFromNetworkThread(String audio_id,GetAudioCallback callback) {
			this.audio_id = audio_id;
			this.callback = callback;		
		}

		public void run() {
			Log.d(tag,"GetAudioFromNetworkThread start,and load audio_id:"+audio_id);
			String ret = getRemoteAudio(audio_id);
			updateDownUiHandler.post(new mUpdateDownResults(callback, ret));
			Log.d(tag,"GetAudioFromNetworkThread start,and load audio_id:"
					+audio_id+" ret:"+ret);
		}

	}

}
