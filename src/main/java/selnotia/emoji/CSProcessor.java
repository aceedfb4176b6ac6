/*
 * Base for clickable portal handlers: a no-argument prototype answers checkKind and getPortalKind,
 * and getInstance makes a copy bound to a TextView, a PortalInfo and a start/end pair. The bound
 * copy acts on clicks or supplies an Intent.
 */
package selnotia.emoji;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import selnotia.widget.CommTextView;

public abstract class CSProcessor {
	public static final String tag = "CSProcessor-TAG";
	/**
	 * Static fields are not overridden, so each subclass declares its own CS_KIND and must
	 * implement checkKind and getPortalKind to read it.
	 */
	protected static String CS_KIND = "COMM_CS";
	protected TextView mTextView = null;
	protected int iStart = -1, iEnd = -1;
	protected PortalInfo info = null;
	/**
	 * True only when the bound TextView is a CommTextView whose getDirectVisitCS returns true.
	 */
	protected boolean directVisitCS = false;
	
	public CSProcessor(){
		mTextView = null;
		info = null;
		// Prototypes end with 0 for both bounds rather than the field default of -1.
		iStart = iEnd = 0;
	}
	public CSProcessor(TextView textView, PortalInfo info, int start, int end){
		mTextView = textView;
		this.info = info;
		iStart = start;
		iEnd = end;
		if(mTextView != null && mTextView instanceof CommTextView && ((CommTextView)mTextView).getDirectVisitCS())
			directVisitCS = true;
	}
	public abstract CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end);
	public abstract boolean checkKind(String kind);
	public abstract String getPortalKind();
	public abstract void onClick(View widget);
	public abstract Intent getIntent();
}
