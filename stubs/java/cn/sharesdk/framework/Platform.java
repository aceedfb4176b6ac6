package cn.sharesdk.framework;

import java.util.HashMap;

// Stand-in for ShareSDK's Platform: a share target known by its name (Wechat.NAME,
// WechatMoments.NAME); ShareParams writes into the record of the share under way.
public class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private final HashMap<String, Object> params;

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}
	}
}
