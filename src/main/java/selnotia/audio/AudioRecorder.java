/*
 * Records microphone audio as AMR narrowband into a file under the audio_record folder. The
 * constructor picks a timestamped temporary name, and setFileName can replace it before recording.
 * start configures and starts the MediaRecorder, and stop ends and releases it.
 */
package selnotia.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import selnotia.ixoshop.R;
import selnotia.util.FileIO;

import java.io.File;
import java.util.Calendar;

public class AudioRecorder {

    
    public static String tag="AudioRecorder-TAG";
    public static String FMT=".bgamr";
    
    public String AUDIO_PATH="audio_record";
    
    public int FORMAT = MediaRecorder.OutputFormat.AMR_NB;  
    
    MediaRecorder recorder = new MediaRecorder();
    public String path; 

    
    Context context=null;
    
    public AudioRecorder(Context c){
    	context=c;
    	path=createTmpRecordFile(); 
    }
    
    private AudioRecorder(Context c,String p){
    	path = p;
    	context=c;
    }
    
    /**
     * Call before start; returns the new path, or null (which also clears path) when p is null or
     * the folder is unavailable.
     */
    public String setFileName(String p){
    	path = sanitizePath(p);
    	return path;
    }

    
	/**
	 * Adds FMT when p has no dot and prefixes the save folder; e.g. memo becomes
	 * <folder>/memo.bgamr.
	 */
	private String sanitizePath(String p) {
    	
    	String ret =null;
    	String some_path=null;
    	
        if (p == null) {
        	return null; 
        }else{
        	
          if (!p.contains(".")) {
            p += FMT;
          }

          some_path = getSaveDir();
          
          if(some_path!=null){
           String fileName=some_path+"/"+p; 
        	 ret = fileName; 
          }
        }
        
        return ret;
      }
    
    public String createTmpRecordFile(){
    	
    	String p=null; 
    	String some_path=null;
    	
    	some_path=getSaveDir();
    	if(some_path==null){
    		return null; 
    	}else{
    		long timestamp=Calendar.getInstance().getTimeInMillis();
    		p= some_path+"/"+"tmp_"+timestamp+FMT;
    	}
    	return p; 

    }
  
    public String getSaveDir(){
    	 return FileIO.getSelnotiaPath(context,AUDIO_PATH); 
    }
    
    
   /**
    * Reports failure by returning a localized error string instead of throwing; "success"
    * otherwise.
    */
   public String start() {
        
	   String state = Environment.getExternalStorageState();
        
        if(!state.equals(Environment.MEDIA_MOUNTED))  {
            return context.getString(R.string.oc_voice_error);
        }

        File directory = new File(path).getParentFile();
        
        if (!directory.exists() && !directory.mkdirs()) {
          return context.getString(R.string.oc_voice_error_two);
        }
        
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
        recorder.setOutputFormat(FORMAT);  
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
        recorder.setOutputFile(path); 
        
        try {  
            recorder.prepare();  
            recorder.start();  
        } catch (Exception e) {  
           e.printStackTrace();  
             return context.getString(R.string.oc_voice_error_three);  
        }  

        return "success"; 
    }

    /**
     * release runs even when stop throws, so this recorder cannot record again; the next clip
     * needs a new instance.
     */
    public void stop() {  
        try {  
            recorder.stop();  
        } catch (Exception e) {   
           e.printStackTrace();  
        } finally {
            recorder.release();
        }   
    }

}
