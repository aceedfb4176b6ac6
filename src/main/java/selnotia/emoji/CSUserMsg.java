/*
 * Handles 私信 links: PortalInfo.id is a uid and content a name, and both onClick and getIntent open
 * PersonalMainActivity with those as "uid" and "name" extras.
 */
package selnotia.emoji;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.activity.PersonalMainActivity;

import selnotia.util.MyLog;

public class CSUserMsg extends CSProcessor {
	public static final String tag = "CSUserMsg-TAG";
	protected static String CS_KIND = "私信";
	public CSUserMsg(){
		super();
	}
	public CSUserMsg(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end){
		return new CSUserMsg(textView, info, start, end);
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
	 * This factory is named getUserInfo rather than getPortalInfo as in the sibling classes; uid
	 * becomes id and name becomes content.
	 */
	public static PortalInfo getUserInfo(String uid, String name){
		return new PortalInfo(CS_KIND, uid, name);
	}
	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");
		if(info == null || mTextView == null) return;
		Intent i = new Intent(mTextView.getContext(), PersonalMainActivity.class);
		i.putExtra("uid", info.id);
		i.putExtra("name", info.content);
		mTextView.getContext().startActivity(i);
	}
	/**
	 * Builds the same Intent as onClick but without its null checks, so it needs a bound instance
	 * with info and view set.
	 */
	@Override
	public Intent getIntent() {
		Intent i = new Intent(mTextView.getContext(), PersonalMainActivity.class);
		i.putExtra("uid", info.id);
		i.putExtra("name", info.content);
		return i;
	}

}
