/*
 * Records microphone audio as AMR-NB into the file named by path, which is a timestamped tmp_ file
 * in the audio_record directory, a path given to the constructor, or a name passed to setFileName.
 * start configures the single MediaRecorder and begins recording, returning "success" or an error
 * message; stop ends recording and releases the recorder, so an instance records once.
 */
package com.eltevio.dgc.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eltevio.dgc.util.FileIO;

import java.io.File;
import java.util.Calendar;

public class AudioRecorder {
	public static String tag = "AudioRecorder-TAG";
	public static String FMT = ".bgamr";
	
	public String AUDIO_PATH = "audio_record";
	public int FORMAT = MediaRecorder.OutputFormat.AMR_NB;
	 public String path;
	     
	MediaRecorder recorder = new MediaRecorder();
	Context context = null;
	public AudioRecorder(Context context) {
		this.context = context;
		path = createTmpRecordFile();
	}
	
	public AudioRecorder(Context context,String file_path){
		this.path = file_path;
		this.context = context;
	}
	
	public String setFileName(String fileName) {
		path = sanitizePath(fileName);
		return path;
	}
	private String sanitizePath(String path) {
		if(path==null)
			return null;
	
		// A name without a dot gets FMT appended, so "msg" becomes "<save dir>/msg.bgamr"; a null
		// save directory yields null.
		if(!path.contains(".")){
			path += FMT;
		}
		String savePath = getSaveDir();
		if(savePath==null)
			return null;
		
		path = savePath+"/"+path;
	
		return path;
	}
	public String createTmpRecordFile(){
		String savePath = getSaveDir();
		if(savePath==null)
			return null;
		savePath += "/tmp_"+Calendar.getInstance().getTimeInMillis()+FMT;
		return savePath;
	}
	public String getSaveDir(){
		return FileIO.getSelnotiaPath(context, AUDIO_PATH);
	}
	/**
	 *  开始录音 使用amr格式，录音文件保存在path指定的位置
	 * @return 成功时返回"success"，否则返回错误信息
	 */
	public String start() {
		String state = Environment.getExternalStorageState();  
        if(!state.equals(Environment.MEDIA_MOUNTED))  {  
            return "SD卡不存在，或已经被拨出";  
        }  
		
		File target_file = new File(path); 
		File parent = target_file.getParentFile();
		// Missing parent directories are created before the recorder is configured.
		if (!parent.exists() && !parent.mkdirs()) {
			return "存储路径不存在且无法创建";
		} 	   
		
	    // The audio source comes before the output format, the format before the encoder and
	    // output file, and all of these before prepare and start.
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
	    recorder.setOutputFormat(FORMAT);  
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	
	    recorder.setOutputFile(path);  
	    // 严格遵守google官方api给出的mediarecorder的状态流程图  
	    
	    try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			return "启动录音程序出错";
		}
		
		return "success";

	}
	/**
	 * 停止录音
	 */
	
	public void stop() {
		try {
			recorder.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Release runs even if stop throws, for example when recording never started.
			recorder.release();
		}
	}
	
}
