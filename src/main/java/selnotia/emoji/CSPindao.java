/*
 * Turns a 频道 portal into navigation: a prototype is registered with the manager, getInstance binds
 * a copy to a TextView and PortalInfo, and a click opens SectionMainActivity with the info's id
 * and content as extras.
 */
package selnotia.emoji;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.activity.SectionMainActivity;

import selnotia.util.MyLog;

public class CSPindao extends CSProcessor {
	public static final String tag = "CSPindao-TAG";
	protected static String CS_KIND = "频道";
	public CSPindao(){
		super();
	}
	public CSPindao(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end){
		return new CSPindao(textView, info, start, end);
	}
	@Override
	public boolean checkKind(String kind) {
		return (CS_KIND.equals(kind));
	}
	@Override
	public String getPortalKind() {
		return CS_KIND;
	}
	public static PortalInfo getPortalInfo(String id, String name){
		return new PortalInfo(CS_KIND, id, name);
	}
	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "on click!");
		// Prototype instances have neither info nor view, so a click on one of them does nothing.
		if(info == null || mTextView == null) return;
		Intent i = new Intent();
		i.putExtra("from", "lbbs_post_view_activity");
		i.putExtra("kind_id", info.id);
		i.putExtra("kind_name", info.content);
		//点击后跳转到SectionMainActivity
		i.setClass(mTextView.getContext(), SectionMainActivity.class);
		mTextView.getContext().startActivity(i);
	}
	/**
	 * Builds its extras under different keys from onClick ("kind" rather than "kind_name", plus
	 * zero user_num and label), so edits to one path do not reach the other; it needs a bound
	 * instance because it dereferences mTextView and info unchecked.
	 */
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(mTextView.getContext(), SectionMainActivity.class);
		intent.putExtra("kind_id", info.id);
		intent.putExtra("kind", info.content);
		intent.putExtra("user_num", 0);
		intent.putExtra("label", 0);
		return intent;
	}

}
