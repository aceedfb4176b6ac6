/*
 * Handles 社群 links by packing a name and an app kind into PortalInfo.content, then splitting them
 * back into MainActivity extras on click.
 */
package selnotia.emoji;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;

import selnotia.util.MyLog;

public class CSSheQun extends CSProcessor {
	public static final String tag = "CSSheQun-TAG";
	protected static String CS_KIND = "社群";
	public CSSheQun(){
		super();
	}
	public CSSheQun(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end){
		return new CSSheQun(textView, info, start, end);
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
	 * The id is always "0"; content is name, a dot, then app_kind, e.g. "chat.forum" for name
	 * "chat" and app kind "forum".
	 */
	public static PortalInfo getPortalInfo(String app_kind, String name){
		return new PortalInfo(CS_KIND, "0", name + "." + app_kind);
	}
	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "on click!");
		if(info == null || mTextView == null ) 
			return;
		// getIntent can return null, hence the check before starting anything.
		Intent intent = getIntent();
		if(intent != null)
			mTextView.getContext().startActivity(intent);
	}
	@Override
	public Intent getIntent() {
		Intent intent = null;
		// Splitting at the last dot lets the name contain dots: "a.b.forum" gives name "a.b" and
		// app_kind "forum". Null content or content without any dot yields a null Intent.
		if(info != null && info.content != null && info.content.lastIndexOf('.') >= 0){
			intent = new Intent(mTextView.getContext(), MainActivity.class);
			int Pos = info.content.lastIndexOf('.');
			String name = info.content.substring(0, Pos); 
			String app_kind = info.content.substring(Pos + 1, info.content.length());
			intent.putExtra("name", name);
			intent.putExtra("app_kind", app_kind);
			intent.putExtra("desc", "");
			intent.putExtra("logo", 0);
		}
		return intent;
	}
}
