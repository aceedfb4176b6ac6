package selnotia.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import selnotia.util.MyLog;

import java.util.HashMap;
import java.util.regex.Pattern;

public class CSParserManager{
	public static String tag = "CSParserManager-TAG" ;
	
	private Context mContext;

	Pattern mPattern = null;

	
	HashMap<String, CSProcessor> processorMap = new HashMap<String, CSProcessor>();
	
	public CSParserManager(Context context) {

		this.mContext = context;
		
		this.mPattern = CSParser.getPattern();
	}
	
	/**
	 * A second processor of the same kind replaces the first. Registered processors act as
	 * templates, and each click gets a new instance from getInstance.
	 */
	public boolean addPortalProcessor(CSProcessor cs) {
		boolean ret = false;
		if(cs == null)
			return ret;
		this.processorMap.put(cs.getPortalKind(), cs);
		ret = true;
		return ret;
	}
	
	
	public CharSequence replace(TextView textView, CharSequence text) {
		CharSequence ret = null;
		if(textView == null||text == null){
			return "";
		}		
		String str = text.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		CSParser.Matcher matcher = CSParser.Matcher.match(str);
		int count = 0;
		while (matcher != null 
				&& matcher.find()) {
			String tmp = matcher.group();
			PortalInfo info = new PortalInfo();
			if(CSParser.parsePortalUnit(tmp, info)){
				CSProcessor processor = this.processorMap.get(info.kind);
				if(processor == null)
					processor = this.processorMap.get(CSUnkown.CS_KIND);
				MyClickSpan span = new CSParserManager.MyClickSpan(textView, processor, info, matcher.start(), matcher.end());				
				ssb.setSpan(span, matcher.start(), matcher.end(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The size is five sixths of the current size, rounded: a 36 px text gives 30.5,
				// which is cast to 30.
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int)((textView.getTextSize()/6 * 5 + 0.5)));
				ssb.setSpan(ass, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);				
				count ++;
			}
		}
		ret = ssb;
		return ret;
	}

	/**
	 * Returns null if no link parses or the first parsed kind is not registered. Unlike replace,
	 * there is no fallback.
	 */
	public CSProcessor getFirstCSProcessor(TextView textView, CharSequence text) {
		CSProcessor ret = null;
		if(textView == null||text == null){
			return ret;
		}
		String str = text.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		CSParser.Matcher matcher = CSParser.Matcher.match(str);
		while (matcher != null
				&& matcher.find()) {
			String tmp = matcher.group();
			PortalInfo info = new PortalInfo();
			if(CSParser.parsePortalUnit(tmp, info)){
				CSProcessor processor = this.processorMap.get(info.kind);
				if(processor != null)
					ret = processor.getInstance(textView, info, matcher.start(), matcher.end());
				break;
			}
		}
		return ret;
	}

	
	
	class MyClickSpan extends ClickableSpan {
		TextView textView = null;
		int start = 0;
		int end = 0;
		PortalInfo info = null;
		CSProcessor mProcessor = null;

		public MyClickSpan(TextView t, CSProcessor p, PortalInfo i, int s,
				int e) {
			this.textView = t;
			this.mProcessor = p;
			this.info = i;
			this.start = s;
			this.end = e;
		}

		@Override
		public void onClick(View widget) {
			MyLog.d(tag,"is click! info:"+info+"\t"+mProcessor);
			CSProcessor csprocessor = mProcessor.getInstance(this.textView, info, start, end);
			csprocessor.onClick(widget);
		}
	}

	
}
