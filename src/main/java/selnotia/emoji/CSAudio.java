/*
 * Handles audio links of kind 话音: a click opens an AudioPlayPopWin for the link's info, and
 * getPortalInfo builds the PortalInfo for a new audio link.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import selnotia.util.MyLog;
import selnotia.widget.AudioPlayPopWin;

public class CSAudio extends CSProcessor{
	public static final String tag = "CSAudio-TAG";
	
	protected static String CS_KIND = "话音"; /*link kind*/

	AudioPlayPopWin popWin = null;

	public CSAudio(){
		super();
	}
	
	public CSAudio(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}

	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end) {
		return new CSAudio(textView, info, start, end);
	}

	@Override
	public boolean checkKind(String kind) {
		return CS_KIND.equals(kind);
	}

	@Override
	public String getPortalKind(){
		return CS_KIND;
	}

	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");
		// Nothing happens unless the span has info and a TextView whose context is an Activity.
		// The popup is created on the first click and reused by later clicks on this instance.
		if(info != null && mTextView != null) {
			if(mTextView.getContext() instanceof Activity){
				if(popWin == null){
					popWin = new AudioPlayPopWin(mTextView.getContext(), info);
				}
				popWin.showDialog();
			}
		}
	}

	@Override
	public Intent getIntent() {

		return null;
	}

	/**
	 * The content is the time alone, or the time and URL joined by a colon: time 15 with URL u
	 * gives "15:u", and with a null or empty URL it gives "15".
	 */
	public static PortalInfo getPortalInfo(String audioPath, long time, String audioUrl){

		String content = time + "";
		if(audioUrl != null && audioUrl.length()>0)
			content = time + ":" + audioUrl;
		return new PortalInfo(CS_KIND, audioPath, content);
	}

}
