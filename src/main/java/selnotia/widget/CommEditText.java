/*
 * Text box whose setText passes every text through the global emoji, csManager, text-image and yy
 * parsers, and whose touch dispatch reports exceptions instead of throwing them. Each constructor
 * initialises the shared parser unless the view is running in a layout editor preview.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import selnotia.emoji.EmojiParser;
import selnotia.emoji.GlobalEmojiParser;

public class CommEditText extends EditText  {

	public CommEditText(Context context) {
		super(context, null);
		if (!isInEditMode()) {
			GlobalEmojiParser.initParser(context);
    	}
		
	}
	
	public CommEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		if (!isInEditMode()) {
			GlobalEmojiParser.initParser(context);
    	}
	}

	public CommEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			GlobalEmojiParser.initParser(context);
    	}
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// The first two parsers rewrite the text before it is stored, the emoji parser sized to
		// the current text size. The last two take the view after super.setText, so they work on
		// the stored content.
		EmojiParser parser = GlobalEmojiParser.emojiParser;
		if( parser != null ){
			text = parser.replace(text, (int)getTextSize());
		}
		if( GlobalEmojiParser.csManager != null ){
			text = GlobalEmojiParser.csManager.replace(this, text);
		}
		super.setText(text, type);
		if( GlobalEmojiParser.textImageParser != null ){
			GlobalEmojiParser.textImageParser.replace(this);
		}
		if( GlobalEmojiParser.yyParser != null ){
			GlobalEmojiParser.yyParser.replace(this);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any Exception is posted to Bugly, and the event is reported as unhandled by returning
		// false.
		try{
			return super.dispatchTouchEvent(event);
		}catch(Exception e){
			CrashReport.postCatchedException(e);
		}
		return false;
		
	}
}
