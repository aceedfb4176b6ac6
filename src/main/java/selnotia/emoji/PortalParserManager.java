/*
 * Finds portal units in a TextView's text with the pattern from PortalParser, parses each into a
 * PortalInfo, and passes it to the processor registered for that info's kind. Processors put their
 * spans on one SpannableStringBuilder, which is then set back on the view. replace first runs
 * preReplace, which shrinks every parsable unit to 1px text. It then runs replace2 with an async
 * callback, and a successful callback with a non-null result runs replace2 again without a
 * callback. parseMap marks views in the middle of a pass, so a second call for the same view
 * during that pass returns at once.
 */
package selnotia.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import selnotia.ixoshop.R;
import selnotia.util.MyLog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalParserManager {
	public static String tag = "PortalParserManager-TAG";
	Pattern mPattern = null;	
	/**
	 * The value is only an empty-string marker; a non-null entry means a pass over that view is
	 * running, and it is removed when the pass ends.
	 */
	HashMap<TextView, String> parseMap = new HashMap<TextView, String>();
	HashMap<String, PortalProcessor> processorMap =
			new HashMap<String,PortalProcessor>();
	private Context mContext;
	
	public PortalParserManager(Context context) {
		mContext = context;
		mPattern = PortalParser.getPattern();
	}
	
	
	
	public boolean addPortalProcessor(PortalProcessor processor){
		if ( processor == null)
			return false;
		// Keyed by getPortalKind, so adding a second processor of the same kind replaces the
		// first.
		processorMap.put(processor.getPortalKind(), processor);
		return true;
	}

	/**
	 * preReplace must run first: it hides the raw markup at 1px, so the view does not show it
	 * while processors work or wait on the network.
	 */
	public void replace(TextView textView) {
		preReplace(textView);
		replace2(textView, true);
		
	}

protected void replace2(TextView textView, boolean bAsyn) {
	if ( textView == null )
		return;
	if ( parseMap.get(textView) != null )
		return;
	parseMap.put(textView, "");
	String text = textView.getText().toString();
	int textSize = (int) textView.getTextSize();
	SpannableStringBuilder builder = new SpannableStringBuilder(
			textView.getText());
	// Matching runs on a plain copy, while spans go on the builder at the same offsets; these line
	// up because the builder holds the same text and nothing is inserted.
	Matcher matcher = mPattern.matcher(text);

	int i = 0;
	while (matcher != null && matcher.find()) {

		String portalUnit = matcher.group();
		MyLog.d(tag, "i:" + i + " start:" + matcher.start() + " end:"
				+ matcher.end());
		PortalInfo portalInfo = new PortalInfo();
		MyLog.d(tag,"portalUnit-"+i+":"+portalUnit);
		if (PortalParser.parsePortalUnit(portalUnit, portalInfo)) {
			MyLog.d(tag,"portalInfo-"+i+":"+portalInfo);
			// A unit whose kind has no processor stays as text, and after preReplace that text is
			// still at 1px.
			PortalProcessor processor = processorMap.get(portalInfo.kind);
			MyLog.d(tag,"processor-"+i+":"+processor+" kind:"+portalInfo.kind+" processor-kind-"+i+":"
						+(processor != null ? processor.getPortalKind() : "null")
					);
			if (processor != null) {
				boolean bRet = processor.processContext(textView, 
						builder, matcher, portalInfo, bAsyn ? new PortalProcessCallback(textView) : null);
				MyLog.d(tag,"processor-ret-"+i+":"+bRet);
				// i counts only units that found a processor and is used only in the logs.
				i++;
			}

		}
	}
	// LinkMovementMethod lets clickable spans receive taps; here it is set only when the view has
	// a non-zero auto-link mask.
	if (textView.getAutoLinkMask() != 0) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	textView.setText(builder);
	parseMap.remove(textView);
}

protected void preReplace(TextView textView) {
	if ( textView == null )
		return;
	if ( parseMap.get(textView) != null )
		return;
	parseMap.put(textView, "");
	String text = textView.getText().toString();
	int textSize = (int) textView.getTextSize();
	SpannableStringBuilder builder = new SpannableStringBuilder(
			textView.getText());
	Matcher matcher = mPattern.matcher(text);

	while (matcher != null && matcher.find()) {
		String portalUnit = matcher.group();
		PortalInfo portalInfo = new PortalInfo();
		if (PortalParser.parsePortalUnit(portalUnit, portalInfo)) {
			// AbsoluteSizeSpan(1) sets the size to 1 pixel, so each parsable unit is drawn almost
			// invisibly until a processor covers it.
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(1);
			ForegroundColorSpan color_span = new ForegroundColorSpan(R.drawable.transparent);
			builder.setSpan(span, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		}
	}
textView.setText(builder);
parseMap.remove(textView);
}

/**
 * This is an inner class so that it can call replace2 on the manager that created it.
 */
class PortalProcessCallback implements PortalAsynCallback{
	TextView textView = null;
	public PortalProcessCallback(TextView textView){
		this.textView = textView;
	}


	@Override
	public void loadNetworkInfoFinished(boolean bRet, String msg, Object obj) {
		MyLog.d(tag,"into loadNetworkInfoFinished!");
		// A failure is only logged and a null obj does nothing; only success with a result
		// redraws, without a further callback.
		if ( ! bRet  ){
			MyLog.d(tag,"loadNetworkInfoFinished failed! msg:"+msg);
		} else if ( obj == null ){

		} else {
			replace2(textView, false);
		}		
	}	
}

}
