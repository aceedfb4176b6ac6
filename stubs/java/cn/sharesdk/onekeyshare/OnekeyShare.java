package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.LinkedHashMap;

// Stand-in for ShareSDK's one-key share (no sharing service can be reached here, no network):
// show() records what is shared, for getLastShared(), and answers the callback as the platform would.
public class OnekeyShare {
	public static final int COMPLETE = 1;
	public static final int CANCEL = 2;
	public static final int ERROR = 3;

	// For the next show() only: the grid cell the user picks when no platform is preset (a platform
	// name or a custom logo's label; default Wechat.NAME, the first cell) and the platform's answer.
	private static String nextChoice;
	private static int nextAnswer = COMPLETE;
	private static Throwable nextError;
	private static HashMap<String, Object> lastShared;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final LinkedHashMap<String, View.OnClickListener> customerLogos = new LinkedHashMap<String, View.OnClickListener>();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public static void chooseNext(String platformOrLabel) {
		nextChoice = platformOrLabel;
	}

	// answer is COMPLETE, CANCEL or ERROR; error is what onError receives.
	public static void answerNext(int answer, Throwable error) {
		nextAnswer = answer;
		nextError = error;
	}

	// What the last share handed to its platform, under the setters' names ("title", "titleUrl",
	// "text", "imageUrl", "imagePath", "url", ...) and "platform", "shareType", "appKey"; null when
	// the user left for a custom logo.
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

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
		customerLogos.put(label, listener);
	}

	public void show(Context context) {
		String choice = nextChoice;
		int answer = nextAnswer;
		Throwable error = nextError;
		nextChoice = null;
		nextAnswer = COMPLETE;
		nextError = null;

		String name = (String) params.get("platform");
		if (name == null) {
			// No preset platform: the grid shows and the user picks a cell; a custom logo leaves the SDK.
			name = choice == null ? Wechat.NAME : choice;
			View.OnClickListener logoListener = customerLogos.get(name);
			if (logoListener != null) {
				lastShared = null;
				logoListener.onClick(new View(context));
				return;
			}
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
