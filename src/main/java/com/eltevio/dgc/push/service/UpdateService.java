package com.eltevio.dgc.push.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.FileIOUtils;
import com.eltevio.dgc.util.http.HttpDownBinFile;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.io.File;

/**
 * Downloads the newest version of the app (down_app_url) into FileIOUtils.downloadDir() as
 * "<app_name>.apk", the file UpdateDialog looks for, with a notification while it downloads; then
 * asks the user to install it. A start while a download runs is ignored.
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 1001;

	private boolean downloading;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!downloading) {
			downloading = true;
			handler = new Handler(Looper.getMainLooper());
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void showProgress() {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.update_notification_layout);
		views.setTextViewText(R.id.update_title, getString(R.string.app_name));
		views.setTextViewText(R.id.update_text, getString(R.string.update_tips_title));
		views.setProgressBar(R.id.update_pro_bar, 0, 0, true);
		NotificationUtil.notification(this, R.drawable.ic_launcher, Notification.FLAG_ONGOING_EVENT, NOTIFICATION_ID, views, null);
	}

	/** Runs on its own thread; the file is complete under its name only once the download succeeded. */
	private void download() {
		final File apk = new File(FileIOUtils.downloadDir(), getString(R.string.app_name) + ".apk");
		File part = new File(apk.getPath() + ".part");
		String result;
		try {
			result = HttpDownBinFile.getRemoteBinFile(UrlApi.getUrl(this, R.string.down_app_url), part.getPath());
			if ("success".equals(result)) {
				apk.delete();
				if (!part.renameTo(apk)) {
					result = "rename failed";
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			result = String.valueOf(e.getMessage());
		}
		final boolean success = "success".equals(result);
		LogUtils.e("update download:" + result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				NotificationUtil.cancelNotification(UpdateService.this, NOTIFICATION_ID);
				if (success) {
					install(apk);
				} else {
					Toast.makeText(UpdateService.this, R.string.oc_update_download_fail, Toast.LENGTH_SHORT).show();
				}
				downloading = false;
				stopSelf();
			}
		});
	}

	/** Opens the system installer for the file, as UpdateDialog does for one downloaded earlier. */
	private void install(File apk) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installIntent);
	}
}
