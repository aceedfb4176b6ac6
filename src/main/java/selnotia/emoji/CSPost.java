/*
 * Handles 话说 post links, where info.id is the post id and info.content the subject, both passed to
 * LbbsPostViewActivity. onClick and getIntent resolve the same context first, stepping over at
 * most two levels of LbbsPostViewActivity parents and falling back to the TextView's own context
 * when a parent is null. directVisitCS, set by the base constructor from a CommTextView, picks a
 * branch, and both branches send the same two extras.
 */
package selnotia.emoji;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.util.MyLog;

public class CSPost extends CSProcessor {
	public static final String tag = "CSPost-TAG";
	protected static String CS_KIND = "话说";
	public CSPost(){
		super();
	}
	public CSPost(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end){
		return new CSPost(textView, info, start, end);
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
	 * The caller's post id becomes PortalInfo.id and the subject becomes content, which is what
	 * onClick and getIntent read back.
	 */
	public static PortalInfo getPortalInfo(String post_id, String subject){
		return new PortalInfo(CS_KIND, post_id, subject);
	}
	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");
		if(info == null || mTextView == null) return;
		Context thisContext = mTextView.getContext();
		// Inside LbbsPostViewActivity the intent is built on its parent context, if it has one. The
		// check runs twice, so one more nested level is also stepped over.
		if (thisContext instanceof LbbsPostViewActivity){
			thisContext = ((LbbsPostViewActivity)thisContext).getParent();
		}
		if (thisContext instanceof LbbsPostViewActivity){
			thisContext = ((LbbsPostViewActivity)thisContext).getParent();
		}
		// getParent can return null, and this fallback keeps a usable context for building the
		// Intent.
		if (thisContext == null) thisContext = mTextView.getContext();
		if(directVisitCS){
			Intent i = new Intent(thisContext, LbbsPostViewActivity.class);
			i.putExtra("post_id", info.id);
			i.putExtra("subject", info.content);
			// The activity is started from the TextView's own context, while the Intent's
			// component was built with thisContext.
			mTextView.getContext().startActivity(i);
		}else{
			Log.e("---------","post");
			Intent	intent = new Intent(thisContext, LbbsPostViewActivity.class);
			intent.putExtra("post_id", info != null ? info.id : "0");
			intent.putExtra("subject", info != null ? info.content : "");
			mTextView.getContext().startActivity(intent);
		}
	}
	/**
	 * Needs a bound instance: it dereferences mTextView and info without the checks onClick makes.
	 */
	@Override
	public Intent getIntent() {
		Context thisContext = mTextView.getContext();
		if (thisContext instanceof LbbsPostViewActivity){
			thisContext = ((LbbsPostViewActivity)thisContext).getParent();
		}
		if (thisContext instanceof LbbsPostViewActivity){
			thisContext = ((LbbsPostViewActivity)thisContext).getParent();
		}
		if (thisContext == null) thisContext = mTextView.getContext();
		Intent i = new Intent(thisContext, LbbsPostViewActivity.class);
		i.putExtra("post_id", info.id);
		i.putExtra("subject", info.content);
		return i;
	}

}
