/*
 * Fetches, caches and recycles bitmaps for numeric image ids and for drawable resources. A lookup
 * tries the soft-reference cache, then the file saved under IMG_SAVE_PATH, then starts a download
 * thread. That thread saves the image as PNG, caches it and posts it to the caller's callback
 * through the handler. Cache keys carry prefixes ("img_id:", "round_img:", "file:", "rid:") so the
 * full-size and rounded forms of one id live side by side. A bitmap displaced in the cache goes to
 * a list that a background thread recycles. Most methods synchronize on the instance, while
 * downloads are serialized on a separate lock.
 */
package com.selnotia.img;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.selnotia.dgc.HuashuoConfigure;
import com.eltevio.dgc.UrlApi;

import selnotia.http.HttpImage;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.BackTask;
import selnotia.util.FileIO;
import selnotia.util.ImageTools;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.util.NetStatusUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Also serves as the recycle listener of its own Img2ViewRefCache, which can evict entries through
 * recycleImg.
 */
public class ImageNetUtils implements Img2ViewRefCache.RecycleImgInterface {

	public static String tag =  "ImageNetUtils-TAG";
	public static final int MAX_IMG_PX = 1200;
	
	public static interface ImgUtilLisenter
	{
		public ImageNetUtils getExistedImgUtil(int w, int h);
		public boolean addSharedImgUtil(ImageNetUtils img_util);
	}
	
	/**
	 * Static, so every instance shares it; getDownImgFlag and both getDownNetImgFlag variants
	 * overwrite it from the preferences and the network state.
	 */
	public static boolean bNotLoadFromNetWork = false; // 是否禁止从网络加载图片
	public static String ENDFIX =  ".bgm";  //图片文件的后缀名称~
	public static String ENDFIX_NODOT = "bgm"; // 没有"."
	
	protected Context context = null;
	public Bitmap DEFAULT_IMG = null;
	public int DEFAULT_IMG_RES_ID = -1;
	public String REMOTE_IMG_URL = null;
	public String IMG_SAVE_PATH = "img_wh32";
	public int IMG_SHOW_WIDTH = 120;
	public int IMG_SHOW_HEIGHT = 120;
	public int IMG_ROUND_PIX = 10;     // 角度控制
	public int IMG_PX_SIZE = 4;        // 单位RGB32（4个字节）
	/**
	 * 1440000 pixels at IMG_PX_SIZE bytes each, which is 5,760,000 bytes with the default of 4;
	 * getBitmapScacle keeps halving until the decoded size fits this.
	 */
	public int MAX_BUFF_SIZE = 1440000 * IMG_PX_SIZE;// 单位：字节
	
	public static interface Add2RecycleListLisenter 
	{
		public void add2RecycleList(ImageNetUtils img_util);
	}

	// 临时标志，有些图片就是忽略设置，强制读取~
	public boolean bTempIngoreSetting = false;
	/**
	 * When true, a missing local file never starts a download, even with bTempIngoreSetting set.
	 */
	public boolean bTmpNotLoadNetworkImg = false;

	/**
	 * Width and height handed to UrlApi.getImgUrl when the download URL is built; both stay 0
	 * unless set elsewhere.
	 */
	protected int wParam = 0;
	protected int hParam = 0;

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; getRefCacheImg treats a
	 * cleared or recycled entry as absent.
	 */
	HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bitmaps displaced from the cache wait here to be recycled; access is guarded by this
	 * instance's monitor.
	 */
	LinkedList<Bitmap> recycleList = new LinkedList<Bitmap>();

	/**
	 * Replaced by a fresh thread whenever the previous one has finished, because a Thread cannot
	 * be started twice.
	 */
	RecycleBitmapThread recycleThread = new RecycleBitmapThread();

	HttpImage httpImg = new HttpImage();
	/**
	 * Serializes getRemoteBitmap without holding the instance monitor, so cache lookups are not
	 * blocked during an HTTP fetch.
	 */
	private final Object downloadLock = new Object();
	HttpUtil httpUtil = null;
	FileIO fileIO = null;
	
	Img2ViewRefCache refCache = new Img2ViewRefCache();
	public synchronized Img2ViewRefCache getRefCache()
	{
		return refCache;
	}

	/**
	 * new Handler() binds to the Looper of the constructing thread, so callbacks posted by
	 * download threads run on the thread that built this object.
	 */
	final Handler updateDownImgUiHandler = new Handler();

	/**
	 * Decodes the default image with the initial IMG_SHOW_WIDTH of 120, and registers with the
	 * context when it implements Add2RecycleListLisenter.
	 */
	public ImageNetUtils(Context ctx) 
	{

		context = ctx;
		fileIO = new FileIO(ctx);

		httpUtil = new HttpUtil(ctx);

		REMOTE_IMG_URL = ctx.getResources().getString(
				R.string.shop_show_img_url);
		
		DEFAULT_IMG_RES_ID = R.drawable.shop_service_g_1;
		DEFAULT_IMG = decodeImageRes(DEFAULT_IMG_RES_ID);
		
		if( ctx instanceof Add2RecycleListLisenter )
		{
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "is Add2RecycleListLisenter! add to recycle-list!");
			}
			
			((Add2RecycleListLisenter) ctx).add2RecycleList(this);
		}
		
		refCache.setRecycleListener(this);
	}

	public ImageNetUtils(Context ctx, boolean bTextView) 
	{
		context = ctx;
		fileIO = new FileIO(ctx);

		httpUtil = new HttpUtil(ctx);

		REMOTE_IMG_URL = ctx.getResources().getString(
				R.string.shop_show_img_url);
		
		DEFAULT_IMG_RES_ID = R.drawable.shop_service_g_1;
		DEFAULT_IMG = decodeImageRes(DEFAULT_IMG_RES_ID);
		
		if( ctx instanceof Add2RecycleListLisenter )
		{
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "is Add2RecycleListLisenter! add to recycle-list!");
			}
			
			((Add2RecycleListLisenter) ctx).add2RecycleList(this);
		}
		
		// Registration as a shared util needs both the bTextView flag and a context that
		// implements ImgUtilLisenter.
		if( bTextView && (ctx instanceof ImgUtilLisenter) )
		{
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "is ImgUtilLisenter! add to shared-imgutil-list!");
			}
			
			((ImgUtilLisenter)ctx).addSharedImgUtil(this);
		}
		
		refCache.setRecycleListener(this);
	}

	// 更新加载图片的状态
	protected void getDownImgFlag() 
	{
		// Preference value first, then the network state overrides it: wifi (2) always allows,
		// none (0) always blocks, and mobile (1) keeps the preference.
		if (context != null) 
		{
			bNotLoadFromNetWork = !getDownNetImgFlag();
			
			// Wifi always loads and no network never does, as in the Runnable variant.
			int iFlag = checkNetworkState();
			if( iFlag == 2 )
			{
				bNotLoadFromNetWork = false;
			}
			else if( iFlag == 0 )
			{
				bNotLoadFromNetWork = true;
			}
			
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "0-- bNotLoadFromNetWork:" + bNotLoadFromNetWork);
			}
		}
	}
	
	/**
	 * Lets a caller force downloads for some images despite the user's preference; see the
	 * condition in getBitmapFromImgidNotCut.
	 */
	public void setTempIgnoreSetting(boolean flag)
	{
		bTempIngoreSetting = flag;
		
		if( HuashuoConfigure.DEBUG )
		{
			MyLog.d(tag, "setTempIgnoreSetting:"+flag);
		}
	}

	/**
	 * This removes the key from "selnotia.shuiji.namespace", the preferences huashuo_setting_sec
	 * names, where setDownNetImgFlag writes and ConnectionChangeReceiver reads.
	 */
	public void clearFlag()
	{
		// Only the "set" marker is removed; the stored "net_down_img" value stays.
		String PREFS_NAME = "selnotia.shuiji.namespace";
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		
		settings.edit().remove("net_down_img_seted").commit();
	}
	
	/**
	 * Builds the same "img_id:" key used by getRemoteBitmap and getBitmapFromImgidNotCut;
	 * non-numeric ids give null, which the cache methods treat as a no-op.
	 */
	public static String getImgIdCacheKey(String imgId)
	{
		if( MyFormat.isNumber(imgId) == false )
		{
			return null;
		}
		
		return "img_id:"+imgId;
	}
	
	/*
	 * get image uri from image id 
	 */
	public Uri getImgUri(String img_id)
	{
		// Null, non-numeric and "0" ids have no stored file.
		if( img_id == null || 
			(MyFormat.isNumber(img_id) == false) || 
			img_id.equals("0") )
		{
			return null;
		}
		
		Uri imgUri = null;
		String ibgDir = fileIO.getSelnotiaPath(IMG_SAVE_PATH);
		if (ibgDir != null) 
		{
			// File only forms the path and does not check existence, so the Uri may point at a
			// file that is not there.
			File img_file = new File(ibgDir + "/" + img_id + ENDFIX);
			imgUri = Uri.fromFile(img_file);
		}
		
		return imgUri;
	}

	// 回收所有的图片
	public synchronized void recycle() 
	{
		if (HuashuoConfigure.DEBUG) 
		{
			MyLog.d(tag, "recycle()-context:"+context);
		}
		
		// Stops background HTTP work before the bitmaps it could hand back are recycled.
		shutDown();

		// Entries stay in the map after recycling; getRefCacheImg drops them lazily when it finds
		// them recycled.
		Collection<SoftReference<Bitmap>> imgList = imageCache.values();
		if (imgList == null || imgList.size() == 0) 
		{
			return;
		}

		Iterator<SoftReference<Bitmap>> interator = imgList.iterator();
		if (interator != null) 
		{
			while (interator.hasNext()) 
			{
				SoftReference<Bitmap> i = interator.next();
				Bitmap bmp = i.get();
				if (bmp != null && !bmp.isRecycled()) 
				{
					if (HuashuoConfigure.DEBUG) 
					{
						MyLog.d(tag, "recycle img:" + bmp);
					}

					bmp.recycle();
				}
			}
		}

	}
	
	@Override
	public synchronized boolean recycleImg(String key)
	{
		if( key == null )
		{
			return false;
		}
		
		// Removing the entry first means later lookups miss instead of returning a recycled
		// bitmap.
		SoftReference<Bitmap> ref = imageCache.remove(key);
		if( ref != null )
		{
			Bitmap bmp = ref.get();
			if (bmp != null && !bmp.isRecycled()) 
			{
				if (HuashuoConfigure.DEBUG) 
				{
					MyLog.d(tag, "recycle-img:" + key);
				}

				bmp.recycle();
			}
		}
		
		// Returns true for any non-null key, whether or not it was cached.
		return true;
	}

	
	/**
	 * Returns only a live, unrecycled bitmap; a recycled entry is removed here, while one cleared
	 * by the GC is left in the map but still yields null.
	 */
	public synchronized Bitmap getRefCacheImg(String key) 
	{
		if( key == null )
		{
			return null;
		}
		
		Bitmap ret = null;

		SoftReference<Bitmap> ref = imageCache.get(key);
		if (ref != null) 
		{
			Bitmap bmp = ref.get();
			if (bmp != null && bmp.isRecycled() == false) 
			{
				ret = bmp;
				if (HuashuoConfigure.DEBUG) 
				{
					MyLog.d(tag, "key:" + key + "  bmp is exists!");
				}
			} 
			else if (bmp != null && bmp.isRecycled())
			{
				ret = null;

				if (HuashuoConfigure.DEBUG) 
				{
					MyLog.d(tag, "get a recycled img:" + key);
				}

				imageCache.remove(key);
			}
		}

		return ret;
	}

	/**
	 * Null or already recycled bitmaps are ignored, so callers may pass a cache miss directly.
	 */
	public synchronized void pubRecycleList(Bitmap bmp) 
	{
		if( bmp == null || bmp.isRecycled() )
			return;
		
		recycleList.add(bmp);

		if (HuashuoConfigure.DEBUG) 
		{
			MyLog.d(tag, "recycle-list-size:" + recycleList.size());
		}

		// Recycling is batched: the eleventh queued bitmap starts a thread if none is running.
		if (recycleList.size() > 10) 
		{
			if (!recycleThread.isAlive())
			{
				recycleThread = new RecycleBitmapThread();
				recycleThread.start();
			}
		}
	}

	/**
	 * Returns null without caching when the key or the bitmap is null; decode callers then fall
	 * back to the raw bitmap.
	 */
	public synchronized SoftReference<Bitmap> putRefCache(String key, Bitmap bmp) 
	{
		if (key == null || bmp == null)
			return null;

		// Skipping the recycle when the same bitmap is put again keeps a re-cached bitmap (as the
		// download thread does) alive.
		Bitmap oldBmp = getRefCacheImg(key);
		if (oldBmp != bmp)
			pubRecycleList(oldBmp);

		SoftReference<Bitmap> bmpRef = new SoftReference<Bitmap>(
				bmp);
		
		imageCache.put(key, bmpRef);
		
		return bmpRef;
	}

	/**
	 * Byte size at IMG_PX_SIZE bytes per pixel; e.g. 125×100 at 4 bytes is 50,000.
	 */
	int getBitmapSize(int w,int h)
	{
		return (w * h ) * IMG_PX_SIZE;
	}
	
	// 获取和初始的大小，适当缩放
	public int getBitmapScacle(BitmapFactory.Options o) 
	{
		// Only the show width is used as the target for both dimensions.
		int REQUIRED_SIZE = IMG_SHOW_WIDTH;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) 
		{
			// Example: 1000×800 with target 120 halves to 500×400, 250×200 and then 125×100. There
			// 62 and 50 are below 120 and 50,000 bytes fits the buffer, so scale is 8. A power of
			// two suits inSampleSize.
			if (width_tmp / 2 < REQUIRED_SIZE
					&& height_tmp / 2 < REQUIRED_SIZE
					&& getBitmapSize(width_tmp, height_tmp) <= MAX_BUFF_SIZE)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		if (HuashuoConfigure.DEBUG) 
		{
			MyLog.d(tag, "sale to: w:" + width_tmp + ",h:" + height_tmp + " img_size:"+getBitmapSize(width_tmp, height_tmp));
		}

		return scale;
	}

	// 加载config资源图片~
	public synchronized Bitmap decodeImageRes(int rid) 
	{
		// Resource bitmaps are cached under "rid:" plus the resource id, so the default image is
		// decoded once while its cache entry lives.
		Bitmap cacheImg = getRefCacheImg("rid:"+rid);
		if( cacheImg != null )
			return cacheImg;
		
		try 
		{
			// First pass reads only outWidth/outHeight; the second pass decodes at the computed
			// sample size.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), rid, o);

			// Find the correct scale value. It should be the power of 2.
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = getBitmapScacle(o);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					rid, o2);
			SoftReference<Bitmap> tmpRef = putRefCache("rid:" + rid, bmp);
			// Returns the referent of the new soft reference, or the raw bitmap when putRefCache
			// declined a null bitmap.
			cacheImg = tmpRef != null ? tmpRef.get() : bmp;
			
		} catch (Throwable e)
		{
			// Throwable also catches OutOfMemoryError from decoding, which then yields null.
			e.printStackTrace();
			cacheImg = null;
		}

		return cacheImg;
	}
	
	/**
	 * Only a request; the VM may ignore it.
	 */
	public static void opVm()
	{
		System.gc();
	}

	// 使用Options自动调节图片的大小到最小版本
	public synchronized Bitmap decodeImageFile(File f)
	{
		if( f == null )
			return null;
		
		// Keyed by absolute path, so the same file reached through different File objects shares
		// one entry.
		Bitmap cacheImg = getRefCacheImg("file:"+f.getAbsolutePath());
		if( cacheImg != null )
		{
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "img-file in cache!");
			}
			
			return cacheImg;
		}
		
		try 
		{
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fio = new FileInputStream(f);
			BitmapFactory.decodeStream(fio, null, o);
			fio.close();

			// Find the correct scale value. It should be the power of 2.
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = getBitmapScacle(o);
			// A second stream is opened because the bounds pass consumed the first.
			FileInputStream fio2 = new FileInputStream(f);
			Bitmap bmp = BitmapFactory.decodeStream(fio2, null, o2);
			fio2.close();
			
			SoftReference<Bitmap> tmpRef = putRefCache("file:"+f.getAbsolutePath(), bmp);
			cacheImg = tmpRef != null ? tmpRef.get() : bmp;
			
		} catch (Throwable ex) 
		{
			ex.printStackTrace();
			cacheImg = null;
		}

		return cacheImg;
	}

	/**
	 * Writes the "net_down_img_seted" marker along with the value, then sets the shared static
	 * flag directly.
	 */
	public void setDownNetImgFlag(boolean downImg)
	{
		bNotLoadFromNetWork = !downImg;
		
		String PREFS_NAME = context.getString(R.string.huashuo_setting_sec);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("net_down_img_seted", true);
		editor.putBoolean("net_down_img", downImg);

		editor.commit();
	}

	public boolean getDownNetImgFlag() 
	{
		String PREFS_NAME = context.getString(R.string.huashuo_setting_sec);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Defaults to true: downloads are allowed until the user turns them off.
		return settings.getBoolean("net_down_img", true);
	}

	// 判断用户的设置
	public void getDownNetImgFlag(Runnable callback) 
	{
		
		// Only mobile data (1) with downloads turned off shows the dialog; every other case
		// decides at once and runs the callback before returning.
		boolean downloadAllowed = getDownNetImgFlag();
		final Runnable callbak = callback;
		// 检查网络状况
		int iFlag = checkNetworkState();
		// In the dialog branch the callback runs later, after either button stores the choice and
		// updates the static flag.
		if (downloadAllowed == false && iFlag == 1) {// 使用手机流量
			new AlertDialog.Builder(context)
					.setTitle("您使用的是手机流量，是否下载图片？")
					.setMessage(
							"下载图片较费流量，如果您的手机流量不多，可以选择“不下载”，这不影响使用。\n\n如果图片已经下载，将从缓存中读取，不花费您的流量！")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) 
								{
									bNotLoadFromNetWork = false;
									setDownNetImgFlag(true);

									if (callbak != null)
										callbak.run();
								}
							}).setNegativeButton("不下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) 
								{

									bNotLoadFromNetWork = true;
									setDownNetImgFlag(false);

									if (callbak != null)
										callbak.run();
								}
							}).create().show();
		} 
		else
		{
			// Same rule as getDownImgFlag: the preference first, wifi forces loading and no
			// network blocks it.
			bNotLoadFromNetWork = !getDownNetImgFlag();
			
			if( iFlag == 2 )
			{
				bNotLoadFromNetWork = false;
			}
			else if( iFlag == 0 )
			{
				bNotLoadFromNetWork = true;
			}
			
			if (callbak != null) 
			{
				callbak.run();
			}
		}
	}

	// 网络状态 0: 无网络, 1: 移动网络, 2: wifi (as ConnectionChangeReceiver counts)
	public int checkNetworkState() 
	{
		
		// Negative states from NetStatusUtil are clamped to 0 and so count as no network.
		return Math.max(0, NetStatusUtil.getNetworkState(context));
	}

	// 结束一些后台图片加载的操作～
	public void shutDown() 
	{
		// Cancels pending work in the shared HttpImage; the same object is used by later
		// downloads.
		if (httpImg != null) 
		{
			httpImg.shutDown();
		}
	}

	// get remote image~
	public Bitmap getRemoteBitmap(String img_id) 
	{
		// Holds downloadLock for the whole fetch and save, so only one download per instance runs
		// at a time.
		synchronized (downloadLock)
		{
		// Another download of this id may have finished while this one waited; its bitmap is
		// already handed out, so it is returned rather than replaced and recycled.
		Bitmap cached = getRefCacheImg("img_id:" + img_id);
		if (cached != null)
			return cached;
		
		context.getResources().getString(
				R.string.shop_service_host);
		
		// wParam and hParam go into the URL, letting the server size the image.
		String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, img_id, wParam, hParam);

		if( HuashuoConfigure.DEBUG )
		{
			MyLog.d(tag, "url:"+url);
		}
		
		Bitmap tmpBm = null;
		// Id "0" or null gives the default image without a request; a failed fetch also gives it,
		// and that bitmap is not saved or cached under the id.
		if (img_id == null || img_id.equals("0")) 
			tmpBm = DEFAULT_IMG;
		else 
			tmpBm = httpImg.getRemoteBitmap(url);

		if (tmpBm == null) // 网络有问题，加载本地的图片！
		{
			tmpBm = DEFAULT_IMG;
			if (HuashuoConfigure.DEBUG) 
			{
				MyLog.d(tag, "load img from mem shop-default.jpg!");
			}
		}
		else
		{
			// 保存图片到本地
			if (HuashuoConfigure.DEBUG) 
			{
				MyLog.d(tag, "save img from network into sd card!");
			}
		
			String path = fileIO.getSelnotiaPath(IMG_SAVE_PATH);
			if (path == null)
			{
				if (HuashuoConfigure.DEBUG) 
				{
					MyLog.d(tag,
							"sd card not mount,and not save the img to sd card!");
				}

			} else 
			{
				// Saved as PNG at quality 100 but with the ENDFIX suffix, which
				// getBitmapFromImgidNotCut and getImgUri look for.
				String saveFileName = fileIO.getSelnotiaPath(IMG_SAVE_PATH) + "/"
						+ img_id + ENDFIX;
				
				try 
				{
					FileOutputStream out = new FileOutputStream(
							new File(saveFileName));
					boolean bFlag = tmpBm.compress(
							Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					
					// A failed compress or a thrown write removes the partial file, so it is not
					// found and decoded later.
					if( bFlag == false )
					{
						FileIO.delEmptyFile(saveFileName);
					}
				} catch (Throwable ex) 
				{
					if (HuashuoConfigure.DEBUG) 
					{
						MyLog.d(tag, (ex != null ? ex.getLocalizedMessage() : "null") + "");
					}
					
					FileIO.delEmptyFile(saveFileName);
				}
			}

			// Cached under the id key so getBitmapFromImgidNotCut finds it before looking on
			// storage.
			SoftReference<Bitmap> tmpRef = putRefCache("img_id:" + img_id, tmpBm);
			tmpBm = tmpRef != null ? tmpRef.get() : tmpBm;
		}
		
		return tmpBm;
		}
	}

	// get Bitmap from img_id
	public synchronized Bitmap getBitmapFromImgidNotCut(String img_id,SelnotiaLoadImageCallback callback) 
	{
		// Invalid and "0" ids return the default image at once, before any cache or file lookup.
		if( MyFormat.isNumber(img_id) == false || img_id.equals("0") )
		{
			return DEFAULT_IMG;
		}
		if (img_id == null || !MyFormat.isNumber(img_id))
			img_id = "0";

		Bitmap cache_img = getRefCacheImg("img_id:"+img_id);
		if( cache_img != null )
			return cache_img;
		
		// Storage is checked only after a cache miss; a found file is decoded and cached under its
		// "file:" key, not the id key.
		File imgFile = FileIO.getInstance(context).getSelnotiaImgFromSdk(IMG_SAVE_PATH, img_id,
						ENDFIX_NODOT);
		Bitmap tmpBm = null;
		try 
		{
			if (imgFile != null) // load img from sd card~
			{
				if (HuashuoConfigure.DEBUG) 
				{
					MyLog.d(tag, "load img from sd card");
				}
				
				tmpBm = decodeImageFile(imgFile);

			} 
			else
			{
				if (HuashuoConfigure.DEBUG) 
				{
					MyLog.d(tag, "1-- bNotLoadFromNetWork:"+bNotLoadFromNetWork);
				}
				
				// Refreshes the static flag from preferences and network state on each storage
				// miss.
				getDownImgFlag();
				
				// Loads when the network is allowed or the setting is ignored, unless
				// bTmpNotLoadNetworkImg blocks it.
				if ((bNotLoadFromNetWork == false // 加载网络图片
						|| bTempIngoreSetting) // 忽略用户的设置~
						&& !bTmpNotLoadNetworkImg ) 
				{
					if (HuashuoConfigure.DEBUG) 
					{
						MyLog.d(tag, "load img from network!");
					}
					
					// The download runs off this thread; its result reaches the caller only
					// through the callback.
					new GetImgFromNetworkThread(img_id,callback).start();
				}

				// The caller gets the default image right away whether or not a download started.
				tmpBm = DEFAULT_IMG;
			}
		} catch (Throwable ex) 
		{
			if (HuashuoConfigure.DEBUG) 
			{
				MyLog.d(tag, ""+ex.getLocalizedMessage());
			}

			// Errors yield null; the callback overload of getBitmapFromImgid then returns the
			// default image.
			tmpBm = null;
		}

		return tmpBm;
	}
	
	/**
	 * Rounds whatever getBitmapFromImgidNotCut returns, including the default image, and caches it
	 * under "round_img:".
	 */
	public synchronized Bitmap getBitmapFromImgid(String img_id) 
	{
		Bitmap cache_img = getRefCacheImg("round_img:"+img_id);
		if( cache_img != null )
			return cache_img;
		
		Bitmap tmpBm = getBitmapFromImgidNotCut(img_id,null);
		if( tmpBm == null )
			return null;

		// Sized through ImageTools.createBitmapBySize to the show dimensions, then given corners
		// of IMG_ROUND_PIX.
		tmpBm = ImageTools.createBitmapBySize(tmpBm, IMG_SHOW_WIDTH, IMG_SHOW_HEIGHT);
		tmpBm = ImageTools.toRoundCorner(tmpBm, IMG_ROUND_PIX);
		putRefCache("round_img:" + img_id, tmpBm);

		return tmpBm;
	}
	
	/**
	 * A null or recycled result becomes DEFAULT_IMG; with IMG_ROUND_PIX at 0 the bitmap is
	 * returned unrounded and nothing is cached under "round_img:".
	 */
	public synchronized Bitmap getBitmapFromImgid(String img_id,SelnotiaLoadImageCallback callback) 
	{
		Bitmap cache_img = getRefCacheImg("round_img:"+img_id);
		if( cache_img != null )
			return cache_img;
		
		Bitmap tmpBm = getBitmapFromImgidNotCut(img_id,callback);
		if( tmpBm != null && tmpBm.isRecycled() == false )
		{
			// Like the default image, the rounded version is cached here; the download thread
			// later replaces that entry.
			if( IMG_ROUND_PIX != 0 )
			{
				tmpBm = ImageTools.createBitmapBySize(tmpBm, IMG_SHOW_WIDTH, IMG_SHOW_HEIGHT);
				tmpBm = ImageTools.toRoundCorner(tmpBm, IMG_ROUND_PIX);
				putRefCache("round_img:" + img_id, tmpBm);
			}
			
		}
		else
			tmpBm = DEFAULT_IMG;
		
		return tmpBm;
	}
	
	// 后台线程加载图片~
	class GetImgFromNetworkThread extends Thread 
	{
		/**
		 * Callback may be null, as with the one-argument constructor; the result is then cached
		 * but not delivered.
		 */
		SelnotiaLoadImageCallback callback = null;
		String img_id = null;

		public GetImgFromNetworkThread(String imgid)
		{
			this.img_id = imgid;
		}

		public GetImgFromNetworkThread(String imgid,SelnotiaLoadImageCallback callback)
		{
			this.img_id = imgid;
			this.callback = callback;
		}

		@Override
		public void run() 
		{
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "GetImgFromNetworkThread start,and load img-id:"+img_id);
			}
			
			// getRemoteBitmap serialises downloads on its own lock, so synchronized calls on this
			// instance do not wait for the HTTP fetch and file save.
			Bitmap bm = getRemoteBitmap(img_id);
			String s = bm == null ? "failed" : "success";
			if( bm != null )
			{
				// Putting the same bitmap getRemoteBitmap already cached does not recycle it,
				// thanks to the identity check in putRefCache.
				SoftReference<Bitmap> ref = putRefCache("img_id:" + img_id, bm );
				// A "round_img:" entry means a caller already received a rounded placeholder, so
				// it is rebuilt from the downloaded image.
				if( ref != null && getRefCacheImg("round_img:" + img_id) != null )
				{
					if( HuashuoConfigure.DEBUG )
					{
						MyLog.d(tag , "remote img need round cut:"+img_id);
					}
					
					Bitmap tmp = ImageTools.createBitmapBySize(bm, IMG_SHOW_WIDTH, IMG_SHOW_HEIGHT);
					tmp = ImageTools.toRoundCorner(tmp, IMG_ROUND_PIX);
					if( tmp != null )
						bm = tmp;
					
					// The old rounded placeholder is displaced and queued for recycling by
					// putRefCache.
					putRefCache("round_img:" + img_id, bm);
				}
			}
			
			// Posted so the callback runs on the handler's thread rather than this worker.
			updateDownImgUiHandler.post(new mUpdateDownImgsResults(
					callback, bm));
			
			if( HuashuoConfigure.DEBUG )
			{
				MyLog.d(tag, "GetImgFromNetworkThread start,and load img-id:"+img_id + " ret:" + s);
			}
		}
	}

	class mUpdateDownImgsResults implements Runnable 
	{
		SelnotiaLoadImageCallback callback = null;
		Bitmap bm = null;

		public mUpdateDownImgsResults(SelnotiaLoadImageCallback callback, Bitmap bm) 
		{
			this.callback = callback;
			this.bm = bm;
		}

		@Override
		public void run() 
		{
			// Nothing is delivered without a callback or without a bitmap.
			if( callback != null && bm != null  )
			{
				callback.loadedImage(bm);
			}
		}

	}

	// 回收图片的后台线程
	class RecycleBitmapThread extends Thread 
	{
		@Override
		public void run() 
		{
			// An empty list ends the thread at once; pubRecycleList starts a new one when the list
			// grows again.
			if( recycleList == null || recycleList.size() <= 0 )
				return;
			
			// 稍等片刻再回收~
			try
			{
				// The delay gives views a moment to stop drawing a bitmap before it is recycled.
				RecycleBitmapThread.sleep(500);
			}catch (Throwable ex)
			{
				ex.printStackTrace();
			}
			
			// Each pass removes the head: i is decremented to -1 and then incremented to 0, and
			// the loop ends when the list is empty.
			for (int i = 0; i < recycleList.size(); i++) 
			{
				Bitmap bmp;
				// Removal holds the instance monitor because pubRecycleList adds under it;
				// recycle() itself runs outside the lock.
				synchronized (ImageNetUtils.this)
				{
					bmp = recycleList.remove(i--);
				}
				if (bmp == null)
					continue;

				if (!bmp.isRecycled())
					bmp.recycle();
			}
		}
	}
	
	/**
	 * Holds the bitmap a background task produces.
	 */
	class ImgBackTaskInfo
	{
		protected Bitmap bmp = null;
	}
	
	/**
	 * Carries an ImgBackTaskInfo alongside the work and completion Runnables passed to BackTask.
	 */
	class ImgBackTask extends BackTask
	{
		ImgBackTaskInfo info = null;
		
		public ImgBackTask(ImgBackTaskInfo info,Runnable run,Runnable end)
		{
			super(run,end);
			this.info = info;
		}
	}
}
