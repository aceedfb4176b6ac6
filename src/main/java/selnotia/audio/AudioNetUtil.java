/*
 * Resolves voice-message audio by id to a local file under the audio_net folder, downloading it
 * when it is absent. getAudio returns a cached path at once or starts a GetAudioFromNetworkThread.
 * That thread calls getRemoteAudio off the calling thread and posts the result string to the
 * callback through updateDownUiHandler. Each id-derived path goes through audioFilePath, which
 * keeps it inside that folder, and cpFile and renameFile let a recorded file be stored under an
 * id.
 */
package selnotia.audio;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import selnotia.http.HttpDownBinFile;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.FileIO;
import selnotia.util.MyLog;

import java.io.File;
import java.io.IOException;

public class AudioNetUtil {

	public static String tag="AudioNetUtil-TAG";
	public static String SAVE_PATH="audio_net";
	Context context=null;
		
	public AudioNetUtil(Context c){
		context=c; 
	}
	
  /**
   * Bound to the Looper of the thread that constructs this object; download callbacks and the
   * failure toast run there.
   */
  final Handler updateDownUiHandler=new Handler();
  class mUpdateDownResults implements Runnable{
   
	  GetAudioCallback callback=null; 
	  String flag=null; 
  	public mUpdateDownResults(GetAudioCallback cb,String b){
  		callback=cb; 
  		flag=b; 
  	}
  	public void run() {
  		if(callback!=null){
  			callback.loadCompleted(flag);
  		}
  	}
  	
  }
  
  
  class GetAudioFromNetworkThread extends Thread{ 
	  	
	  	GetAudioCallback callback=null; 
  		String audio_id=null; 
  		
  		public GetAudioFromNetworkThread(String id){
  			audio_id=id; 
  		}
  		
  		public GetAudioFromNetworkThread(String id,GetAudioCallback cb){
  			audio_id=id;
  			callback=cb; 
  		}
  		
  		@Override
  		public void run(){
  			MyLog.d(tag, "GetAudioFromNetworkThread start,and load audio_id:"+audio_id);
  			
  			// Blocks this worker for the whole download; flag is the saved path, "SD not MOUNT",
  			// or null, and reaches the callback unchanged.
  			String flag = getRemoteAudio(audio_id);
  			
  			updateDownUiHandler.post(new mUpdateDownResults(callback,flag));
  			MyLog.d(tag, "GetAudioFromNetworkThread start,and load audio_id:"+audio_id+" ret:"+flag);
  			
  		}
	  }
    
    /**
     * Blocks for the whole download and returns the local path. It returns null on a rejected id,
     * a failed download or an exception, and a failed download also toasts its reason through the
     * handler.
     */
    public String getRemoteAudio(String audio_id){

    	String path=SAVE_PATH;
    	
    	HttpUtil ht_util=new HttpUtil(context); 
		String url=ht_util.getUrl(R.string.sns_get_audio_url)+"?id="+audio_id;

		MyLog.d(tag, "url:"+url); 
		path = FileIO.getSelnotiaPath(context, SAVE_PATH); 
		
		String flag = "success";
		
		if(path == null){
			MyLog.d(tag, "sd card not mount,and not save the img to sd card!");
			return "SD not MOUNT";
		}
		else{
				try {
					
					path=audioFilePath(FileIO.getSelnotiaPath(context, SAVE_PATH), audio_id);
					if(path==null){
						MyLog.d(tag, "audio_id does not name a file in the audio folder:"+audio_id);
						return null;
					}
					flag = HttpDownBinFile.getRemoteBinFile(url, path); 

					if(flag!=null && flag.equals("success")){
						return path ;
					}
					else{
					 final String reason=flag;
					 updateDownUiHandler.post(new Runnable(){
						 public void run(){
							 Toast.makeText(context,"获取语音消息失败！原因:"+reason, Toast.LENGTH_SHORT).show();
						 }
					 });
					}
					
				} catch (Exception ex) {
					MyLog.d(tag, ""+(ex!=null?ex.getLocalizedMessage():"null"));
				}

		}
	
		return null; 
	
    }
   
    /**
     * Inserts ts before the extension, e.g. /a/tmp_1.bgamr with ts 1234 becomes
     * /a/tmp_1.1234.bgamr. Returns null for a null name, a negative ts, a missing file, a failed
     * rename, or a path that does not split into exactly two parts on dots, such as one with a
     * dotted folder name.
     */
    public String renameFile(String file,long ts){
    	
    	File tmp = null;
    	if(file == null || ts<0){	
    		return null;
    	}

    	tmp = new File(file);
    	if(!tmp.exists()){
    		return null;
    	}
    	
    	
		String[] ans_str = file.split("\\.");
    	
    	if(ans_str!=null && ans_str.length==2){
    		
    		String name=ans_str[0]+"."+ts+AudioRecorder.FMT;
    		
    		if(tmp.renameTo(new File(name))){
    			return name; 
    		}
    		
    	}

    	return null; 
	
    }
   
   public boolean cpFile(String fromFileName,String audio_id){

	   boolean flag=false; 
	   
	   if(fromFileName!=null){
		   File from = new File(fromFileName); 
		   if(from.exists()&&from.canRead()){
			 String saveFile=audioFilePath(FileIO.getSelnotiaPath(context, SAVE_PATH), audio_id);
			 if(saveFile!=null){
				 flag=FileIO.copyFile(fromFileName, saveFile);
			 }
			 
		   }else{
			   MyLog.d(tag, "file un exist or can not read!");
		   }
	   }
	   
	   return flag; 
   }
   
   /**
    * Returns a cached path at once; otherwise starts a background download and returns null, with
    * the result going to callback. Null or empty ids start nothing.
    */
   public String getAudio(String audio_id,GetAudioCallback callback){
	   
	   String path=null; 
	   
	   if(audio_id==null||audio_id.equals("")){
		   return null;
	   }
	   else{
			   path=audioFilePath(FileIO.getSelnotiaPath(context,SAVE_PATH), audio_id); 
			   if(path==null){
				   return null;
			   }
			   File fh = new File(path); 
			   if(fh.exists()){
				 return path; 
			   }else{
				 new GetAudioFromNetworkThread(audio_id,callback).start(); 
			   }
	   }
	   
	   return null; 
   }

   /**
    * Returns base/audio_id+FMT only if its canonical form lies inside base; e.g. ../x yields null,
    * and the appended separator stops a sibling such as audio_net2 from matching the prefix.
    */
   private static String audioFilePath(String base, String audio_id){
	   String path=base+"/"+audio_id+AudioRecorder.FMT;
	   try{
		   String dir=new File(base+"/").getCanonicalPath();
		   if(!dir.endsWith(File.separator)){
			   dir+=File.separator;
		   }
		   if(new File(path).getCanonicalPath().startsWith(dir)){
			   return path;
		   }
	   }catch(IOException e){
		   MyLog.d(tag, ""+e.getLocalizedMessage());
	   }
	   return null;
   }
	
}
