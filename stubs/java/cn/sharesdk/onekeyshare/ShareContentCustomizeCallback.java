package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

// Stand-in for ShareSDK's hook that changes the shared content per platform (see OnekeyShare).
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
