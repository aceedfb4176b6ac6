package cn.sharesdk.wechat.moments;

// Stand-in for ShareSDK's WeChat moments platform: its name, which OnekeyShare answers for.
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
