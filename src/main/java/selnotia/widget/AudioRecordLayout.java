/*
 * A layout holding a microphone button that records a voice clip, shows a popup with the elapsed
 * time and a wave animation, and then uploads the clip or hands it to a listener. Touching down on
 * the mic runs recordNow, which starts an AudioRecorder, shows the popup and starts a thread that
 * refreshes the time every half second while the popup is showing. The popup's send button stops
 * recording and calls sendAudioMsg, which asks the listener's onRecordCompleted whether it takes
 * over; if that returns false the file is renamed and uploaded with HttpAsyn, and the JSON reply
 * is handled on the handler's thread by dealSendAudioMsgRet, which reports through onAudioSended.
 * setInitInfo supplies the id and kind used in the temporary file name.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.audio.AudioNetUtil;
import selnotia.audio.AudioRecorder;
import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpAsyn;
import selnotia.http.HttpAsynCallback;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;

import java.io.File;

import org.json.JSONObject;

public class AudioRecordLayout extends LinearLayout {

	public static String tag = "AudioPlayLayout-TAG";
	
	View mMicImg = null;
	ImageView recordWaveImg = null;
	PopupWindow audioPopWin = null;
	PopupWindow loadingPopWin = null;
	AudioRecorder mAudioRecorder = null;
	AudioNetUtil audioUtil = null;
	MediaPlayer mediaPlayer = null;
	
	TextView userNameText = null;
	TextView uidText = null;
	
	AudioRecordLayoutListener mListener = null;
	HttpAsyn httpAsyn = null;
	SelnotiaDb db_handler = null;

	View rootView = null;
	
	Context context = null;
	
	String mAudioId = null;
	String mSaveUrl;

	String  mKind = null;
	String  mId = null;
	
	boolean bRecording = false;
	boolean bInitInfo = false;
	
	/**
	 * Created with the view, so posted runnables run on the thread that built this layout; used to
	 * delay the start of the wave animation.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Set when recording starts; nowSendTime is set when it stops, and their difference is the
	 * clip length in milliseconds, e.g. 1000 and 6500 give 5500.
	 */
	long lastRecordTime = 0;
	long nowSendTime = 0;
	
	View popView = null;
	
	boolean bShowing = false;
	
	UpdateNowTimeThread nowTimeThread = new UpdateNowTimeThread();
	
	/**
	 * Hands the upload reply from the HTTP callback to mSendAudioResults.
	 */
	JSONObject retJson = null;
	String msg = null;
	
	/**
	 * Blocks a second upload while one is pending; it is cleared only after the reply has been
	 * processed.
	 */
	boolean bSending = false;
	
	/**
	 * Lets the timer thread and the upload callback apply their results on the thread that created
	 * this layout.
	 */
	final Handler updateUiHandler = new Handler();
	final Runnable mSendAudioResults = new Runnable() {
        public void run() {
        	
        	showLoadingPopWin(false);
        	dealSendAudioMsgRet();
        	
        	bSending = false;
        }
    };
    
    /**
     * Used until setListener installs another listener and again after setListener(null); it only
     * logs.
     */
    AudioRecordLayoutListener defaultListener = new AudioRecordLayoutListener(){
    	
    	
    	public void onPreRecord(){}
    	
    	public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path){
    		
    		MyLog.d(tag, "bFlag:"+bFlag + " msg:"+msg + " len:"+len + " path:"+path);
    		
    		// returning false lets the layout upload the recording itself
    		return !bFlag;
    	}
    	
    	public void onAudioSended(boolean bFlag, String msg, String audioId, long len){
    		
    		MyLog.d(tag, "bFlag:"+bFlag + " msg:"+msg + " audio_id:"+audioId);
    	}
    };
	
	
	public AudioRecordLayout(Context c){
		
		super(c);

		context = c;
		init();
	}
	public AudioRecordLayout(Context c, AttributeSet ats){
		
		super(c, ats);
		
		context = c;
		init();
	}
	
	/**
	 * Id and kind form the recording's file name prefix; a null saveUrl keeps the configured
	 * upload address.
	 */
	public void setInitInfo(String id, String kind, String saveUrl){
		
		mId = id;
		mKind = kind;

		setSaveUrl(saveUrl);
	}
	void setSaveUrl(String saveUrl){
		
		if(saveUrl == null){
			
			mSaveUrl = (new HttpUtil(context)).getUrl(R.string.comm_up_audio_url);
			
		} else {
			
			mSaveUrl = saveUrl;
		}
	}
	
	/**
	 * The layout must be inflated into this view before initSendAudioWidget, otherwise
	 * findViewById cannot find the mic button.
	 */
	void init(){

		LayoutInflater.from(context).inflate(R.layout.audio_record, this, true);

		db_handler = new SelnotiaDb(context);
		httpAsyn   = new HttpAsyn(db_handler);
		mListener  = defaultListener;
		
		audioUtil = new AudioNetUtil(context);
		
		// Popups are anchored on this layout until initPopupWin supplies another root view.
		rootView = AudioRecordLayout.this;
		
		mSaveUrl = (new HttpUtil(context)).getUrl(R.string.comm_up_audio_url);
		
		initSendAudioWidget();
	}

	public void initPopupWin(View root){
		
		rootView = root;
	}
	
	void initSendAudioWidget(){

		mMicImg = findViewById(R.id.send_audio);
		
		if(mMicImg != null){
			
			mMicImg.setOnTouchListener(new OnTouchListener(){

			    	@Override
			    	public boolean onTouch(View v, MotionEvent event){

					if(rootView == null){
						
						Toast.makeText(AudioRecordLayout.this.context, "控件未初始化完成", Toast.LENGTH_SHORT).show();
						
					} else {
					
				    	// initAudioPopWin builds its popup only once, and so is the loading popup.
				    	initAudioPopWin();
				    	if(loadingPopWin == null) initLoadingPopWin();
				    	
				    	// Only a press starts recording; the popup's buttons end it.
				    	switch(event.getAction()){

				    		case MotionEvent.ACTION_DOWN:{

				    			recordNow();
				    			handler.postDelayed(new Runnable(){

									@Override
									public void run() {
									}

				    			}, 50);

				    			break;
				    		}

				    	}
					}
			    	
			    	return false;
			    	}
			});
		}
	}
	
	/**
	 * The listener is told before the recorder exists, and each recording gets a new
	 * AudioRecorder.
	 */
	void recordNow(){
	
		mListener.onPreRecord();
		
		mAudioRecorder = new AudioRecorder(context);
		
		// With id "7" and kind "img" the name is "7_img_tmp" followed by the current milliseconds,
		// keeping successive recordings apart.
		String saveName = mAudioRecorder.setFileName(mId + "_" + mKind + "_tmp" + System.currentTimeMillis());
		MyLog.d(tag, "audio-save-file-name:"+saveName);
		
		// Any result other than "success", including null, is shown in the error toast and the
		// popup is closed.
		String flag = mAudioRecorder.start();
		
		if(flag != null && flag.equals("success")){
			
			MyLog.d(tag, "show pop win");
			
			showAudioPopWin(false);
			lastRecordTime = System.currentTimeMillis();
			
			// A Java thread cannot be restarted, so each recording gets a new timer thread.
			nowTimeThread = new UpdateNowTimeThread();
			nowTimeThread.start();
			
		} else {
			
			Toast.makeText(context, "出错了！" + flag, Toast.LENGTH_SHORT).show();
			closeAudioPopWin();
		}
	}

	
	/**
	 * Builds the record popup and its three button handlers only on the first call.
	 */
	void initAudioPopWin(){
		
		if(audioPopWin == null){ 
			
			popView = LayoutInflater.from(context).inflate(R.layout.user_audio_popwin2, null);
			View okView = popView.findViewById(R.id.send);
			View cancelView = popView.findViewById(R.id.cancel);
			
			View audioLibView = popView.findViewById(R.id.audio_lib);
			
			recordWaveImg = (ImageView) popView.findViewById(R.id.wave);
			
			// Closing the popup first also ends the timer loop; the stop time is stamped after the
			// recorder stops and before the upload uses it.
			okView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){

					closeAudioPopWin();
					
					mAudioRecorder.stop();
					
					nowSendTime = System.currentTimeMillis();
					
					sendAudioMsg();
				}
			});
			
			cancelView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					
					showUnsendAudioMsg(false);
				}
			});
			
			// Stops the recording and opens the audio library instead; a chosen clip is reported
			// through onAudioSended with the flag fixed to true and the library's id and length.
			audioLibView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					mAudioRecorder.stop();
					
					nowSendTime = System.currentTimeMillis();
					
					closeAudioPopWin();
					
					//显示音频浏览窗口.
					UserAudioLibPopWin popWin = new UserAudioLibPopWin(context);
					popWin.showAudioLibPopWin(new UserAudioLibPopWin.UserAudioLibLisenter(){

						@Override
						public void selectAudioEnded(boolean flag, String msg, String id, long len) {

							if(mListener != null)mListener.onAudioSended(true, msg, id, len);
						}
						
					});
				}
			});

			// The final argument makes the popup focusable, so it receives key events and touches.
			audioPopWin = new PopupWindow(popView,
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT,
											true);
			
			View popWinArea = popView.findViewById(R.id.pop_win_area);
			
			// Returns false for every key, so no key is consumed here.
			popWinArea.setOnKeyListener(new OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					boolean bDeal = false;
					
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						
						switch(keyCode){
							
							case KeyEvent.KEYCODE_BACK:{
								
								break;
							}
							default:{
								
								break;
							}
						}
					}
					
					return bDeal;
				}
				
			});
		}
	}
	
	void initLoadingPopWin(){

		View loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);

		loadingPopWin = new PopupWindow(loadingView,
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT,
										true);
	}
	
	/**
	 * Acts only when the requested state differs from the current one, so repeated calls with the
	 * same value do nothing.
	 */
	void showLoadingPopWin(boolean bShow){
		
		if(loadingPopWin != null){
			
			if(loadingPopWin.isShowing() && !bShow){
				
				loadingPopWin.dismiss();
				
			} else if(!loadingPopWin.isShowing() && bShow) {
				
				loadingPopWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);;
			}
		}
	}
	
	/**
	 * recordNow passes false, which shows the popup centred on rootView and starts the wave
	 * animation.
	 */
	void showAudioPopWin(boolean flag){
		
		MyLog.d(tag, "into showAudioPopWin: "
						+"flag:"+flag
						+" bShowing:"+(audioPopWin != null ? audioPopWin.isShowing() : audioPopWin));
		
		if(!flag)audioPopWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		
		if(audioPopWin != null){
			
			if( (audioPopWin.isShowing()) && !flag ){
				
				audioPopWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				playWave(true);
				
			} else if(!audioPopWin.isShowing() && flag){
				
				bShowing = false;
				audioPopWin.dismiss();
				playWave(false);
			}
		}
	}
	
	/**
	 * Dismissing the popup ends the timer thread's loop, and playWave(false) resets the shown time
	 * to 0.
	 */
	void closeAudioPopWin(){
		
		bShowing = false;
		audioPopWin.dismiss();
		playWave(false);
	}
	
	void clearRecordTime(){
		
		TextView timeText = (TextView) popView.findViewById(R.id.now_time);
		timeText.setText(Html.fromHtml("已录<font color=#7bc5f4>0</font>秒.."));
	}
	
	// refreshes the elapsed recording time while the record popup is visible
	class UpdateNowTimeThread extends Thread{

		@Override
		public void run() {

			// The condition is checked after each sleep, so one more update can be posted after
			// the popup closes.
			while(audioPopWin.isShowing()){
				
				try{
					sleep(500);
				} catch(Exception e){ }
				
				updateAudioPopWin();
			}
		}
		
	}
	
	void updateAudioPopWin() {

			// Views must be changed on the UI thread, so the timer thread posts the update instead
			// of touching the view.
			updateUiHandler.post(new Runnable(){
				public void run(){
				if(popView != null){
				
					TextView timeText = (TextView) popView.findViewById(R.id.now_time);
					
					if(timeText != null){
						
						long nowTime = System.currentTimeMillis();
						
						// Elapsed seconds round up: 2300 ms gives ceil(2.3) = 3, and 0 ms gives 0.
						String str = "已录<font color=#7bc5f4>" 
										+ (long) Math.ceil((nowTime - lastRecordTime)/1000.0) 
										+ "</font>秒...";
						
						timeText.setText(Html.fromHtml(str));
						audioPopWin.update();
					}
				}
				}
			});
	}
	
	void playWave(boolean bPlay){
		
		if(recordWaveImg != null){

			if(bPlay){

				// The animation starts 50 ms later on the handler.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {

						recordWaveImg.setBackgroundResource(R.anim.record_mic_wave);
						AnimationDrawable anim = (AnimationDrawable) recordWaveImg.getBackground();
						anim.start();
					}
					
				}, 50);
				
			} else {
				
				// Stopping resets the time text, stops the running animation and shows the still
				// drawable.
				clearRecordTime();
				
				try{
					// The background may not be an AnimationDrawable, for example the resource set
					// below, so the cast is guarded.
					AnimationDrawable anim = (AnimationDrawable) recordWaveImg.getBackground();
					anim.stop();
				} catch(Exception ex){
					
					ex.printStackTrace();
				}
				
				recordWaveImg.setBackgroundResource(R.drawable.record_brave1);
			}
		}
	}
	
	/**
	 * Recording is stopped and timed before the question is asked, so the length sent reflects the
	 * stop, not the choice; onBack is only logged.
	 */
	void showUnsendAudioMsg(boolean onBack){
		
		MyLog.d(tag, "into showUnsendAudioMsg:"+onBack);

		mAudioRecorder.stop();
		
		nowSendTime = System.currentTimeMillis();

		closeAudioPopWin();
		
		new AlertDialog.Builder(context)
			.setMessage("正在录制语音，确定放弃该录音？")
			.setPositiveButton("放弃",
					new DialogInterface.OnClickListener() {
						// Discarding only closes the dialog; the recorder was already stopped
						// above.
						public void onClick(DialogInterface dialog, int which) {

						}
					})
			.setNeutralButton("发送",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							sendAudioMsg();
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
	}
	
	
	/**
	 * mListener is set to defaultListener in init and setListener never stores null, so it can be
	 * called directly.
	 */
	void sendAudioMsg(){
		
			MyLog.d(tag, "mListener:"+mListener);
		
        	// A listener returning true takes over the recording and nothing is uploaded here.
        	if(!mListener.onRecordCompleted(true, null, nowSendTime - lastRecordTime, mAudioRecorder.path)){

    			MyLog.d(tag, "bSending:"+bSending);
    			
            	if(!bSending){
            		
            		bSending = true;
            		
            		showLoadingPopWin(true);
            		
            		String url = mSaveUrl;
            		
            		// The file is renamed using the clip length; a null result keeps the old path.
            		String ret = audioUtil.renameFile(mAudioRecorder.path, (nowSendTime - lastRecordTime));
            		MyLog.d(tag, "rename audio file:"+ret);
            		

            		mAudioRecorder.path = ret != null ? ret : mAudioRecorder.path;
            		
            		// The reply is stored in retJson and processed through updateUiHandler, not
            		// inside the callback.
            		httpAsyn.uploadFile(url, mAudioRecorder.path, new File(mAudioRecorder.path), new HttpAsynCallback(){

    					@Override
    					public void dealWithData(JSONObject json) {
    						
    						retJson = json;
    						
                            updateUiHandler.post(mSendAudioResults);
    					}
            			
            		});
            	}
            }
	}
	
	void dealSendAudioMsgRet(){

		JSONObject json = retJson;
        
        try{
        	
            // Success needs "ret" true; a missing key throws a JSONException and falls into the
            // generic failure branch.
            if(json != null && json.getBoolean("ret")){
            	
            	Toast.makeText(context, "保存语音成功.", Toast.LENGTH_SHORT).show();
            	
                //已上传的音频，放入到共有目录
                boolean bRet = audioUtil.cpFile(mAudioRecorder.path, json.getString("audio_id"));
                MyLog.d(tag, "cp record file to net_dir! bRet:"+bRet);
                
                mListener.onAudioSended(true, json.getString("msg"), json.getString("audio_id"), json.getLong("xlen"));
                
            } else {
            	
				String info = "";
				
				if(json != null){
					
					info = "原因:"+json.getString("msg");
				}
            	
				Toast.makeText(context, "保存语音失败."+info, Toast.LENGTH_SHORT).show();
				
                // A null reply reports failure with no message, no id and length 0.
                mListener.onAudioSended(false,
                						json != null ? json.getString("msg") : null,
                								null, 0);
            }
            
        } catch(Exception e){
        	
        	MyLog.d(tag, ""+(e != null ? e.getLocalizedMessage() : "null"));
        	
        	Toast.makeText(context, "保存语音失败！", Toast.LENGTH_SHORT).show();
        	
            mListener.onAudioSended(false, "保存语音失败，发生异常。", null, 0);
        }
	}
	
	/**
	 * onRecordCompleted returns true when the caller handles the recording itself; onAudioSended
	 * delivers the final outcome.
	 */
	public interface AudioRecordLayoutListener{
		
		public void onPreRecord();
		public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path);
		public void onAudioSended(boolean bFlag, String msg, String audio_id, long audioLen);
	}
	
	public void setListener(AudioRecordLayoutListener listener){
		
		if(listener == null){
			
			mListener = defaultListener;
			
		} else {
		
			mListener = listener;
		}
	}
}
