/*
 * Handles links of kind 常用功能. Instances are bound to a TextView, link info and text range through
 * getInstance, a click only logs, and getIntent returns null.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import selnotia.util.MyLog;

public class CSCommFunc extends CSProcessor{
	public static final String tag = "CSCommFunc-TAG";
	
	protected static String CS_KIND = "常用功能"; /*commom func kind*/



	public CSCommFunc(){
		super();
	}
	
	/**
	 * Takes a Context but stores nothing, so it builds the same empty processor as the no-argument
	 * constructor.
	 */
	public CSCommFunc(Context context) {

	}

	public CSCommFunc(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}

	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end) {
		return new CSCommFunc(textView, info, start, end);
	}

	@Override
	public boolean checkKind(String kind) {
		return CS_KIND.equals(kind);
	}

	@Override
	public String getPortalKind(){
		return CS_KIND;	/*linktxt kind*/
	}

	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");

		if(info != null && mTextView != null) {
			if(mTextView.getContext() instanceof Activity){

			}
		}
	}

	@Override
	public Intent getIntent() {
		if(info != null && mTextView != null) {
			if(mTextView.getContext() instanceof Activity){

			}
		}
		return null;
	}

	/**
	 * Builds a link of this kind with an empty second field and the title as content. Unlike the
	 * builders in CSAudio and CSInnerPage, it needs an instance.
	 */
	public PortalInfo getPortalInfo(String title){

		return new PortalInfo(CS_KIND, "", title);
	}

}
