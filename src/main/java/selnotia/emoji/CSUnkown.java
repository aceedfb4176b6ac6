/*
 * Catch-all for content of an unrecognised kind: a click shows a CSUnkownPopWin built from the
 * PortalInfo instead of starting an activity, so getIntent returns null.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import selnotia.util.MyLog;
import selnotia.widget.CSUnkownPopWin;

public class CSUnkown extends CSProcessor {
	public static final String tag = "CSUnkown-TAG";
	protected static String CS_KIND = "unkown";
	CSUnkownPopWin popWin = null;
	public CSUnkown(){
		super();
	}
	public CSUnkown(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end){
		return new CSUnkown(textView, info, start, end);
	}
	@Override
	public boolean checkKind(String kind) {
		return (CS_KIND.equals(kind));
	}
	@Override
	public String getPortalKind() {
		return CS_KIND;
	}
	/**
	 * The id is fixed at "-1"; only the content varies between instances.
	 */
	public static PortalInfo getPortalInfo(String content){
		return new PortalInfo(CS_KIND, "-1", content);
	}
	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");
		// The popup is shown only when the TextView lives in an Activity context.
		if(info == null || mTextView == null || 
				!(mTextView.getContext() instanceof Activity)) 
			return;
		// Created on the first click and reused by later clicks on the same instance.
		if(popWin == null){
			popWin = new CSUnkownPopWin(mTextView.getContext(), info);
		}
		popWin.showPopWin();
	}
	@Override
	public Intent getIntent() {
		return null;
	}

}
