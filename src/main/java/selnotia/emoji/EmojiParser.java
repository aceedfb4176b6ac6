/*
 * Replaces bracketed emoji codes in text with inline images. The constructor loads the code titles
 * from R.array.emoji_titles, pairs them by position with EmojiInputLayout.emojiImgs and compiles
 * the code pattern; replace then scans text and covers each known code with an ImageSpan and a
 * ClickableSpan.
 */
package selnotia.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import selnotia.ixoshop.R;
import selnotia.util.MyLog;
import selnotia.widget.EmojiInputLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	public static String tag = "EmojiParser-TAG";
	//特殊的放大倍率
	public static double BIG_R = 1.5;
	private Context mContext;
	private String[] mEmojiStrs;
	public HashMap<String, Integer> mEmojiMap;
	private Pattern mPattern;

	public EmojiParser(Context context) {
		mContext = context;
		//直接通过string.xml文件中取出对应的文件名字符串
		mEmojiStrs = mContext.getResources().getStringArray(R.array.emoji_titles);
		//建立文件名和drawable资源真实ID的映射, 使用散列表存储
		mEmojiMap = getEmojiMap();
		//生成用于正则表达式匹配的Pattern
		mPattern = buildPattern();
	}

	private HashMap<String, Integer> getEmojiMap() {
		// Title i maps to image i, so both arrays must list emojis in the same order; if emojiImgs
		// is shorter, the index exception is caught per entry and the remaining titles get no
		// image.
		HashMap<String, Integer> emojiMap = new HashMap<String, Integer>(mEmojiStrs.length);
		for (int i = 0; i < mEmojiStrs.length; i++) {
			try {
				final int resId = EmojiInputLayout.emojiImgs[i];
				emojiMap.put(mEmojiStrs[i], resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return emojiMap;
	}

	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(mEmojiStrs.length * 10);//'['+'f001'+']'+'|'
		// Matches codes from [f000] to [f199]; the text inside the brackets is the map key, so
		// titles are stored without brackets.
		return Pattern.compile("\\[f[0-1][0-9][0-9]\\]");
	}

	public CharSequence replace(CharSequence text, int textSize) {
		CharSequence ret = "";
		if (text == null) {
			ret = "";
		} else {
			//显示内容中的表情图片总是比普通文字放大BIG_R倍大小
			textSize = (int) (textSize * BIG_R + 1.5);
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			ret = builder;
			Matcher matcher = mPattern.matcher(text);
			while (matcher != null && matcher.find()) {
				String name = matcher.group();
				// Strips the brackets, so "[f012]" looks up "f012"; codes with no map entry stay
				// as plain text.
				name = name.substring(1, name.length() - 1);
				Integer resId = mEmojiMap.get(name);
				if (resId != null) {
					Drawable d = mContext.getResources().getDrawable(resId);
					if (d != null) {
						d.setBounds(0, 0, textSize, textSize);
					}
					ImageSpan span = new ImageSpan(d);
					builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The clickable span only logs the tap and covers the same range as the image.
					builder.setSpan(
							new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									MyLog.d(tag, "into emoji onclick!");
								}
							}, matcher.start(),
							matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
							);
				}
			}
		}
		// Null input yields an empty string; otherwise a SpannableStringBuilder copy of the text,
		// leaving the original unchanged.
		return ret;
	}
}
