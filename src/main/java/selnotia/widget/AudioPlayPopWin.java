/*
 * Shows a preview dialog that plays one audio clip and supplies the clip's source address to the
 * player's share action. The clip id and length are given directly or come from a PortalInfo whose
 * content packs the length and an optional source address, which parseInfo unpacks once in the
 * constructor. showDialog inflates the preview view, passes id and length to the AudioPlayLayout
 * and registers this object as its share listener, so the player can call back getPortalInfo to
 * turn the stored address into a PortalInfo. Playback stops when the cancel button or Back closes
 * the dialog.
 */
package selnotia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;

import selnotia.emoji.CSParser;
import selnotia.emoji.PortalInfo;
import selnotia.ixoshop.R;
import selnotia.util.MyFormat;

public class AudioPlayPopWin implements CSShareLayout.CSShareLinsenter{
	
	public String tag = "AudioPlayPopWin-TAG";
	
	String audioId = null;
	long audioLen = 0;
	String fromCsUrl = "";
	
	PortalInfo info = null;
	
	Context context = null;
	
	AudioPlayLayout audioPlay = null;
	
	/**
	 * With this constructor info stays null and fromCsUrl keeps its empty default.
	 */
	public AudioPlayPopWin(Context c, String id, long len){
		
		context = c;
		audioId = id;
		audioLen = len;
	}
	
	public AudioPlayPopWin(Context c, PortalInfo info){
		
		context = c;
		audioId = info.id;
		
		this.info = info;
		parseInfo();
	}
	
	// content is "<length>" or "<length>:<source cs url>"
	void parseInfo(){
		
		String lenStr = info.content;
		
		// The colon must come after at least one character; content ":x" has the colon at index 0,
		// so the whole string is treated as the length and the source stays empty.
		if(lenStr != null && lenStr.indexOf(":") > 0){
			
			int iPos = lenStr.indexOf(':');
			
			lenStr = lenStr.substring(0,iPos);
			fromCsUrl = info.content.substring(iPos+1,info.content.length());
			
		} else {
			fromCsUrl = "";
		}
		
		// A non-numeric or missing length becomes 0 instead of throwing.
		audioLen = MyFormat.isNumber(lenStr) ? Integer.parseInt(lenStr) : 0;
	}

	
	@Override
	public PortalInfo getPortalInfo() {
		
		PortalInfo outInfo = null;
		
		if(fromCsUrl != null){
			
			outInfo = new PortalInfo();
			// A fresh PortalInfo is filled by the parser, and the parser's return value decides
			// whether it is returned or replaced by null.
			boolean bRet = CSParser.parsePortalUnit(fromCsUrl, outInfo);
			
			if(!bRet)outInfo = null;
		}
		
		return outInfo;
	}

	public void showDialog(){

		// A second call replaces audioPlay, so any clip still playing from the earlier dialog is
		// stopped first.
		if(audioPlay != null)audioPlay.stopPlay();

		View audioView = LayoutInflater.from(context).inflate(R.layout.cs_audio_preview, null);
		audioPlay = (AudioPlayLayout) audioView.findViewById(R.id.audio_play);
		
		TextView fromText = (TextView) audioView.findViewById(R.id.from);
		fromText.setText(fromCsUrl);
		
		audioPlay.setAudioInfo(audioId, audioLen);
		
		audioPlay.setShareFromCSListener(AudioPlayPopWin.this);

		MyAlertDialog dialog = MyAlertDialog.getInstance(context);
		
		dialog.setTitle(context.getString(R.string.prelisten_tips))
		.setView(audioView)
		.setBtnLisenter("确定", MyAlertDialog.LEFT_BTN, null)
		.setBtnLisenter("取消", MyAlertDialog.RIGHT_BTN, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				if(audioPlay != null)audioPlay.stopPlay();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bDeal = false;

				// Acting only on an uncancelled key release consumes Back once per press, and
				// returning true keeps the dialog from handling it again.
				if (keyCode == KeyEvent.KEYCODE_BACK
		                && event.getAction() == KeyEvent.ACTION_UP
		                && !event.isCanceled()) {

					if(audioPlay != null)audioPlay.stopPlay();
		            dialog.dismiss();
		            
		            bDeal = true;
				}

				return bDeal;
			}
		});

		dialog.show();
	}

}
