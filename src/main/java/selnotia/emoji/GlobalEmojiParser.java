/*
 * Holds process-wide parser singletons in static fields. initParser builds them all from one
 * Context and registers one prototype of each portal handler with csManager, in the order shown.
 */
package selnotia.emoji;

import android.content.Context;

public class GlobalEmojiParser {
	public static EmojiParser emojiParser = null;
	public static YYImageParser yyParser = null;
	public static TextImageParser textImageParser = null;
	public static PortalParserManager portalManager = null;
	public static CSParserManager csManager = null;
	public GlobalEmojiParser(){}
	public static void initParser(Context context){
		// Only emojiParser, textImageParser and portalManager are tested; if any is null, every
		// field is rebuilt and all handlers are added again to a fresh csManager.
		if(emojiParser == null || textImageParser == null || portalManager == null){
			emojiParser = new EmojiParser(context);
			textImageParser = new TextImageParser(context);
			yyParser = new YYImageParser(context);
			portalManager = new PortalParserManager(context);
			csManager = new CSParserManager(context);
			
			csManager.addPortalProcessor(new CSPost());
			csManager.addPortalProcessor(new CSPindao());
			csManager.addPortalProcessor(new CSSheQun());
			
			csManager.addPortalProcessor(new CSUserPage());  //独立的个人主页入口
			csManager.addPortalProcessor(new CSUserMsg());
			csManager.addPortalProcessor(new CSCommFunc());
			csManager.addPortalProcessor(new CSAudio());
			csManager.addPortalProcessor(new CSUnkown());
			
			
			//加入portal-view-store的初始化
			CSInnerPage.initPageMap();
			csManager.addPortalProcessor(new CSInnerPage());
		}
	}
}
