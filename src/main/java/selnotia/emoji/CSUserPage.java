/*
 * Handles 个人主页 links, opening PersonalMainActivity with the info's id as "uid" and content as
 * "name". onClick reuses getIntent, adding FLAG_ACTIVITY_NEW_TASK when the TextView's context is
 * not an Activity.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.activity.PersonalMainActivity;

import selnotia.util.MyLog;

public class CSUserPage extends CSProcessor {
	public static final String tag = "CSUserPage-TAG";
	protected static String CS_KIND = "个人主页";
	public CSUserPage(){
		super();
	}
	public CSUserPage(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end){
		return new CSUserPage(textView, info, start, end);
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
	 * Despite the parameter names post_id and subject, these land in the id and content fields
	 * that getIntent sends as uid and name.
	 */
	public static PortalInfo getPortalInfo(String post_id, String subject){
		return new PortalInfo(CS_KIND, post_id, subject);
	}
	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");
		if(info == null || mTextView == null) return;
		
		boolean isActiv = (mTextView.getContext() instanceof Activity);
		// getIntent cannot hit a null here, since the guard above has already ensured info and
		// mTextView exist.
		Intent i = getIntent();
		// Started from a context that is not an Activity, the page needs a task of its own.
		if(!isActiv) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mTextView.getContext().startActivity(i);
	}
	@Override
	public Intent getIntent() {
		Intent i = new Intent(mTextView.getContext(), PersonalMainActivity.class);
		i.putExtra("uid", info.id);
		i.putExtra("name", info.content);
		return i;
	}

}
