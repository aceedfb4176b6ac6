/*
 * Turns emoji codes such as [f012] in text into inline images. The constructor pairs each entry of
 * the emoji_titles string array by index with EmojiInputLayout.emojiImgs to build a
 * code-to-drawable map, and it compiles the code pattern. replace then scans a text and covers
 * each mapped code with an image span.
 */
package com.eltevio.dgc.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import selnotia.widget.EmojiInputLayout;

import selnotia.ixoshop.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	public static String tag = "EmojiParser-TAG";
	public static double BIG_R = 1.8;
	
	public HashMap<String, Integer> mEmojiMap;
	private Context mContext;
	private String[] mEmojiStrs;
	private Pattern mPattern;
	
	public EmojiParser(Context context){
		mContext = context;
		mEmojiStrs = mContext.getResources().getStringArray(R.array.emoji_titles);
		mEmojiMap = getEmojiMap();
		mPattern = buildPattern();
	}
	
	private HashMap<String, Integer> getEmojiMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>(mEmojiStrs.length);
		for (int i = 0; i < mEmojiStrs.length; i++) {
			try {
				// Titles beyond the end of emojiImgs throw here and are skipped, which leaves
				// those codes unmapped.
				int id = EmojiInputLayout.emojiImgs[i];
				map.put(mEmojiStrs[i], id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(mEmojiStrs.length * 10);
		// Matches [f000] through [f199]: an f, a digit 0 or 1, then two more digits.
		return Pattern.compile("\\[f[0-1][0-9][0-9]\\]");
	}
	
	/*
	 * big_size: text size; emoji images are drawn
	 * at big_size*BIG_R
	 */
	public CharSequence replace(CharSequence text, int big_size) {	
		// Image side in pixels, rounded; a size of 20 gives 20*1.8+0.5 = 36.5, which is cast to
		// 36.
		int emojiSize = (int) (big_size * BIG_R  + 0.5);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		
		while ( matcher != null && matcher.find() ) {
			String key = matcher.group();
			// The brackets are stripped, so "[f012]" is looked up as "f012"; codes with no map
			// entry stay as plain text.
			key = key.substring(1,key.length()-1);

				Integer resIdInteger = mEmojiMap.get(key);
			
				if(resIdInteger==null){
					continue;
				}

			int resId = resIdInteger;
			int newSize = emojiSize;
			Drawable d = mContext.getResources().getDrawable(resId);
			d.setBounds(0, 0, newSize, newSize);
			
			ImageSpan span = new ImageSpan( d );
			builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			

			ClickableSpan clickspan = new ClickableSpan(){
			    @Override
			    public void onClick(android.view.View widget) {

			    }
			};				
			builder.setSpan(clickspan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return builder;
	}
}
