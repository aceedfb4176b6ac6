package com.ixmerel.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import com.ixmerel.tools.bitmap.callback.BitmapLoadCallBack;
import com.ixmerel.tools.bitmap.callback.BitmapLoadFrom;
import com.ixmerel.tools.bitmap.config.BitmapDisplayConfig;
import com.ixmerel.tools.bitmap.download.Downloader;
import com.ixmerel.tools.bitmap.download.SimpleDownloader;
import com.ixmerel.tools.utils.IOUtils;
import com.ixmerel.tools.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads a picture from an http url or a local file path into a view, off the main thread.
 * Pictures are decoded no larger than the view (or the configured max size), kept in a memory
 * cache that all instances share, and downloaded ones also in a file cache under the app's cache
 * dir until they expire. The result is handed to a BitmapLoadCallBack on the main thread.
 */
public class BitmapUtils {

	private static final int DEFAULT_THREAD_POOL_SIZE = 3;

	/** Decoded pictures keyed by uri and decode size, up to an eighth of the heap. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/** The task each view waits for (main thread only); a view given another uri drops its old task. */
	private static final Map<View, BitmapLoadTask<?>> loadingTasks = new WeakHashMap<View, BitmapLoadTask<?>>();

	private final Context context;
	private final File diskCacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Downloader downloader = new SimpleDownloader();
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private final ThreadPoolExecutor executor;
	private boolean paused;

	public BitmapUtils(Context context) {
		this.context = context;
		this.diskCacheDir = new File(context.getCacheDir(), "bitmap");
		executor = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE,
				10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "BitmapUtils");
						thread.setDaemon(true);
						thread.setPriority(Thread.NORM_PRIORITY - 1);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
	}

	/** Pictures are decoded no larger than this (about: sampling halves the size in steps). */
	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		defaultDisplayConfig.setBitmapMaxSize(maxWidth, maxHeight);
	}

	public void configThreadPoolSize(int threadPoolSize) {
		// the core size may never be above the maximum, so the order depends on the direction
		if (threadPoolSize > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(threadPoolSize);
			executor.setCorePoolSize(threadPoolSize);
		} else {
			executor.setCorePoolSize(threadPoolSize);
			executor.setMaximumPoolSize(threadPoolSize);
		}
	}

	/** Loads not started yet wait until resumeTasks (a list pauses them while it flings). */
	public synchronized void pauseTasks() {
		paused = true;
	}

	public synchronized void resumeTasks() {
		paused = false;
		notifyAll();
	}

	private synchronized void waitWhilePaused() throws InterruptedException {
		while (paused) {
			wait();
		}
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new BitmapLoadCallBack<T>());
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		BitmapDisplayConfig config = defaultDisplayConfig;
		int maxWidth = config.getBitmapMaxWidth();
		int maxHeight = config.getBitmapMaxHeight();
		if (maxWidth <= 0 || maxHeight <= 0) {
			ViewGroup.LayoutParams params = container.getLayoutParams();
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			maxWidth = params != null && params.width > 0 ? params.width
					: container.getWidth() > 0 ? container.getWidth() : screen.widthPixels;
			maxHeight = params != null && params.height > 0 ? params.height
					: container.getHeight() > 0 ? container.getHeight() : screen.heightPixels;
		}
		String key = uri + "#" + maxWidth + "x" + maxHeight;

		BitmapLoadTask<?> oldTask = loadingTasks.get(container);
		if (oldTask != null) {
			if (oldTask.key.equals(key)) {
				// the same picture is already on its way to this view
				return;
			}
			oldTask.cancel();
			loadingTasks.remove(container);
		}

		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		callBack.onPreLoad(container, uri, config);
		BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, key, maxWidth, maxHeight, config, callBack);
		loadingTasks.put(container, task);
		executor.execute(task);
	}

	/** Loads one uri for one view; the downloader asks it whether the view still wants it. */
	public class BitmapLoadTask<T extends View> implements Runnable {

		private final WeakReference<T> containerReference;
		private final String uri;
		private final String key;
		private final int maxWidth;
		private final int maxHeight;
		private final BitmapDisplayConfig config;
		private final BitmapLoadCallBack<T> callBack;
		private volatile boolean cancelled;

		BitmapLoadTask(T container, String uri, String key, int maxWidth, int maxHeight,
				BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
			this.containerReference = new WeakReference<T>(container);
			this.uri = uri;
			this.key = key;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.config = config;
			this.callBack = callBack;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		/** The view while it still waits for this task, else null. */
		public T getTargetContainer() {
			return cancelled ? null : containerReference.get();
		}

		void cancel() {
			cancelled = true;
			executor.remove(this);
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			BitmapLoadFrom from = BitmapLoadFrom.URI;
			try {
				waitWhilePaused();
				if (uri.startsWith("/")) {
					// a local file is decoded where it is, so a changed file shows as it is now
					bitmap = decode(new File(uri));
				} else {
					File file = new File(diskCacheDir, md5(uri));
					if (file.lastModified() > System.currentTimeMillis()) {
						from = BitmapLoadFrom.DISK_CACHE;
					} else {
						file = download(file);
					}
					if (file != null && !cancelled) {
						bitmap = decode(file);
					}
				}
			} catch (Throwable e) {
				LogUtils.e(uri, e);
			}
			final Bitmap result = bitmap;
			final BitmapLoadFrom loadFrom = from;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					T container = getTargetContainer();
					if (container == null) {
						return;
					}
					loadingTasks.remove(container);
					if (result == null) {
						LogUtils.e("load failed: " + uri + " " + downloader.getResultDesc());
						return;
					}
					memoryCache.put(key, result);
					callBack.onLoadCompleted(container, uri, result, config, loadFrom);
				}
			});
		}

		/** Downloads into the cache file, which keeps the expiry as its modification time. */
		private File download(File file) throws Exception {
			diskCacheDir.mkdirs();
			File tmp = File.createTempFile("load", ".tmp", diskCacheDir);
			OutputStream out = new FileOutputStream(tmp);
			long expiry;
			try {
				expiry = downloader.downloadToStream(uri, out, this);
			} finally {
				IOUtils.closeQuietly(out);
			}
			if (expiry < 0 || !tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
			file.setLastModified(expiry);
			return file;
		}

		/** Decodes with the largest power-of-two sampling that keeps the picture at least max size. */
		private Bitmap decode(File file) throws IOException {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(file, options);
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
					&& options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return decode(file, options);
		}

		private Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		}
	}

	private static String md5(String uri) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
