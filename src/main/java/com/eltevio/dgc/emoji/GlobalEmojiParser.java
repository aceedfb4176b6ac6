/*
 * Holds one shared EmojiParser, built on the first initParser call; later calls change nothing.
 */
package com.eltevio.dgc.emoji;

import android.content.Context;

public class GlobalEmojiParser {

	public static EmojiParser emojiParser = null;
	
	public static void initParser(Context context){
		if(emojiParser==null)
			emojiParser = new EmojiParser(context);
	}
}
