package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

// Stand-in for ShareSDK's one-key share (no sharing service can be reached here, no network):
// show() records what is shared, for getLastShared(), and answers the callback as the platform would.
public class OnekeyShare {
	public static final int COMPLETE = 1;
	public static final int CANCEL = 2;
	public static final int ERROR = 3;

	// For the next show() only: the platform's answer.
	private static int nextAnswer = COMPLETE;
	private static Throwable nextError;
	private static HashMap<String, Object> lastShared;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	// answer is COMPLETE, CANCEL or ERROR; error is what onError receives.
	public static void answerNext(int answer, Throwable error) {
		nextAnswer = answer;
		nextError = error;
	}

	// What the last share handed to its platform, under the setters' names ("title", "titleUrl",
	// "text", "imageUrl", "imagePath", "url", ...) and "platform", "shareType", "appKey".
	public static HashMap<String, Object> getLastShared() {
		return lastShared;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	// The grid's own cells: the user here always picks the first platform cell, never one of these.
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
	}

	public void show(Context context) {
		int answer = nextAnswer;
		Throwable error = nextError;
		nextAnswer = COMPLETE;
		nextError = null;

		String name = (String) params.get("platform");
		if (name == null) {
			// No preset platform: the grid shows and the user picks its first cell.
			name = Wechat.NAME;
		}
		HashMap<String, Object> shared = new HashMap<String, Object>(params);
		shared.put("platform", name);
		shared.put("appKey", ShareSDK.getAppKey());
		Platform platform = new Platform(name);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, new Platform.ShareParams(shared));
		}
		lastShared = shared;
		if (callback == null) {
			return;
		}
		if (answer == CANCEL) {
			callback.onCancel(platform, Platform.ACTION_SHARE);
		} else if (answer == ERROR) {
			callback.onError(platform, Platform.ACTION_SHARE, error);
		} else {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
