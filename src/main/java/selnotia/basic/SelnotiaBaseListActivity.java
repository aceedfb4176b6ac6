/*
 * List screen base that gives screens shared device identification, analytics lifecycle hooks,
 * slide transitions and a shop-image pipeline. onCreate gathers device identifiers, loads the
 * stored udid and session from the local database, and reads image size settings from resources.
 * Images resolve from the SD card cache, then from the network or a placeholder, and are then
 * sized and rounded; network results are written back to the cache. Utilities registered through
 * add2RecycleList are recycled in onDestroy, while shared ones are looked up by size.
 */
package selnotia.basic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.selnotia.img.SelnotiaLoadImageCallback;
import com.selnotia.img.ImageNetUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpImage;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.FileIO;
import selnotia.util.ImageTools;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelnotiaBaseListActivity extends ListActivity implements
		ImageNetUtils.Add2RecycleListLisenter,ImageNetUtils.ImgUtilLisenter{

	public static String tag = "SelnotiaBaseListActivity-tag";

	SelnotiaDb db_handler = null;
	public String imei;
	public String imsi;
	public String serialNum; // android.os.SystemProperties.get("ro.serialno");
								// 中获取，该方法代表获取序列号，一般状况下该序列号是唯一的
	public String serialNum2;
	public String androidId;
	public String mac;
	/**
	 * Stays "0" until getIbgUdid finds a stored value or dealUdidRetJson reads one.
	 */
	public String ibg_udid = "0";
	public String session_id = null;


	protected HttpUtil httpUtil = null;

	/**
	 * Utilities owned by this screen; recycleImgs recycles each one in onDestroy.
	 */
	protected List<ImageNetUtils> imgUtilList = new ArrayList<ImageNetUtils>();
	/**
	 * Utilities shared in from elsewhere; only looked up by getExistedImgUtil and not recycled by
	 * this class.
	 */
	protected List<ImageNetUtils> sharedImgUtilList = new ArrayList<ImageNetUtils>();

	/**
	 * Defaults until onCreate replaces them with the img_w, img_h and round_pix resource integers.
	 */
	public int IMG_SHOW_WIDTH = 120;
	public int IMG_SHOW_HEIGHT = 120;
	public int IMG_ROUND_PIX = 10;

	/**
	 * When true, a cache miss returns a placeholder at once and fetches in the background instead
	 * of blocking.
	 */
	public boolean bNotLoadFromNetWork = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set screen always light.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		httpUtil = new HttpUtil(this);

		// Runs before getIbgUdid, which also creates db_handler; dealUdidRetJson relies on that
		// handle.
		getAndroidDeviceId();
		getIbgUdid(this);
		
		IMG_SHOW_WIDTH = this.getResources().getInteger(R.integer.img_w);
		IMG_SHOW_HEIGHT = this.getResources().getInteger(R.integer.img_h);
		IMG_ROUND_PIX = this.getResources().getInteger(R.integer.round_pix);
		
	}
	

	
	@Override
	public void onResume() {

		super.onResume();

		// Catches Throwable so a failing analytics agent cannot break the screen's lifecycle.
		try{
			MobclickAgent.onResume(this);
		}catch(Throwable e){
			LogUtils.e(e.getMessage(), e);
		}

	}

	@Override 
	public void onPause() { 

		super.onPause();

		try{
			MobclickAgent.onPause(this);
		}catch(Throwable e){
			LogUtils.e(e.getMessage(), e);
		}

	}

	
	@Override
	public void startActivity(Intent intent){
		super.startActivity(intent);
		// overridePendingTransition must directly follow the start call to replace the default
		// animation; finish applies the reverse pair.
		this.overridePendingTransition(R.anim.s_right_in,R.anim.s_left_out);
	}
	
	/**
	 * 添加每个显示页面内需要，回收得到的ImgUtils类；
	 */
	 
	@Override
	public void add2RecycleList(ImageNetUtils img_util){
		
		if(img_util==null){
			return;
		}else{
			imgUtilList.add(img_util); 
		}

	}
	


	/**
	 * @param img width and height;
	 * 当知道这里是于main-actvity同等级别时，来获取现存的ImageNetUtils
	 * 在没有重启main-actvity的前提下，可以重复使用；
	 * @return
	 */
	@Override
	public ImageNetUtils getExistedImgUtil(int wh,int ht){
		
		// Matches only exact width and height and returns the first match; non-positive sizes or
		// an empty list give null.
		if(wh<=0||ht<=0){
			return null;
		}
		
		if(sharedImgUtilList==null||sharedImgUtilList.size()<=0){
			return null; 
		}
		
		ImageNetUtils tmpImgUtil=null; 
		
		int i; 
		
		for(i=0;i<sharedImgUtilList.size();i++){
			
			tmpImgUtil = sharedImgUtilList.get(i); 
			if(tmpImgUtil!=null){
				if(tmpImgUtil.IMG_SHOW_WIDTH==wh&&tmpImgUtil.IMG_SHOW_HEIGHT==ht){
					MyLog.d(tag,"getExistedImgUtil ret:success"); 
					return tmpImgUtil; 
				} 
			}
		}
		
		return null;
 
	}
	/**
	 * 退出到main-activity时，添加要共享到子activities的imgUtil
	 * @param tmp
	 * @return
	 */
	@Override
	public boolean addSharedImgUtil(ImageNetUtils tmp){
		
		boolean flag = false; 
		if(tmp==null){
			return false; 
		}
		
		sharedImgUtilList.add(tmp);
		flag=true; 
		return flag;
	}
	
	
	/**
	 * 回收页面内Img,内存使用后进行回收；
	 * 不要忘记在onDestroy-isFinished中调用；
	 */
	protected void recycleImgs(){
		MyLog.d(tag, "into recycleImgs!");
		for(int i=0;i<imgUtilList.size();i++){
			ImageNetUtils tmp = imgUtilList.get(i); 
			if(tmp!=null){tmp.recycle();}
		}
	}
	
	@Override
	public void onDestroy(){
		recycleImgs();
		super.onDestroy(); 
	}
	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		super.startActivityForResult(intent, requestCode);

		overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);

	}

	void getIbgUdid(Context c) {

		db_handler = new SelnotiaDb(c);

		String udid = db_handler.queryOnlyValue("ibg_udid");

		if (udid != null) {
			ibg_udid = udid;
			session_id = db_handler.queryOnlyValue("session_id");
			MyLog.d(tag, "get udid from sqlite,udid-value:" + udid);
		} else {
			MyLog.d(tag, "not get udid from network on SelnotiaBaseListActivity ");
		}

	}


	/**
	 * Sets ibg_udid from the response even when ret is false, but persists it only when ret is
	 * true. A missing key throws and is logged, leaving any fields already set.
	 */
	void dealUdidRetJson(JSONObject json) {

		if (json == null) {
			return;
		} else {
			try {

				ibg_udid = json.getString("udid");
				MyLog.d(tag, "dealUdidRetJson-ret:" + json.getString("ret"));
				if (json.getBoolean("ret")) {

					db_handler.saveKeyValue("ibg_udid", ibg_udid, "");

				} else {
					MyLog.d(tag, "dealUdidRetJson-failed-msg:"
							+ json.getString("msg"));
				}
			} catch (Exception e) {
				MyLog.d(tag,e.getLocalizedMessage()+"");
			}
		}

	}

	
	/**
	 * Fetches one image off the calling thread; loadedImage is called on this worker thread, so a
	 * callback that touches views must switch to the UI thread itself.
	 */
	class GetImgFromNetworkThread extends Thread {

		SelnotiaLoadImageCallback callback = null;
		String img_id = null;

		public GetImgFromNetworkThread(String imgid) {
			img_id = imgid;
		}
		
		public GetImgFromNetworkThread(String imgid,SelnotiaLoadImageCallback cb){
			img_id = imgid;
			callback=cb; 
		}
		
		public void run() {
			
			MyLog.d(tag, "GetImgFromNetworkThread start,and load img-id:"+img_id);
			
			Bitmap bm = getRemoteBitmap(img_id);
			String state = bm == null ? "failed" : "success";
			
			if (callback != null) {
				callback.loadedImage(bm);
			}
			
			MyLog.d(tag, "GetImgFromNetworkThread start,and load img-id:"+ img_id + " ret:" +state);
			
		}
	}
	


	/**
	 * Blocks the calling thread for the request. Ids null or "0" skip it, and a missing result
	 * becomes the shop_default drawable. A fetched image is cached as <imgDir>/<id>.jpg at JPEG
	 * quality 60 unless the id resolves outside that folder. Cache errors are only logged and the
	 * bitmap is still returned.
	 */
	public Bitmap getRemoteBitmap(String img_id) {

		Bitmap tmpBm = null;

		String url = httpUtil.getUrl(R.string.shop_show_img_url) + "?id="
				+ img_id;

		MyLog.d(tag, "url:" + url);

		if (img_id == null || img_id.equals("0")) {
			tmpBm = null;
		} else {
			tmpBm = new HttpImage().getRemoteBitmap(url);
		}

		if (tmpBm == null) {
			tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.shop_default);
			MyLog.d(tag, "load img from mem shop-default.jpg!");
		} else {
			
			MyLog.d(tag, "save img from network into sd card!");
			
			String path = FileIO.getInstance(this).getSelnotiaImgPath();
			
			if(path == null){
				MyLog.d(tag, "sd card not mount,and not save the img to sd card!");
			}
			else{
					try {
						
						String imgDir = FileIO.getInstance(this).getSelnotiaImgPath();
						String saveFileName = imgDir+ "/"+img_id+".jpg";
						if(!isInsideDir(imgDir, saveFileName)){
							MyLog.d(tag, "img_id does not name a file in the img folder:"+img_id);
							return tmpBm;
						}
						FileOutputStream fOut = new FileOutputStream(new File(saveFileName));
						try {
							tmpBm.compress(Bitmap.CompressFormat.JPEG,60,fOut);
						} finally {
							fOut.close();
						}
						
						
					} catch (Exception ex) {
						MyLog.d(tag, ""+(ex!=null?ex.getLocalizedMessage():"null"));
					}

			}
		}

		return tmpBm;

	}

	/**
	 * Compares canonical paths with a trailing separator so a sibling folder sharing the prefix
	 * does not count as inside; throws IOException when canonicalizing fails.
	 */
	private static boolean isInsideDir(String dir, String path) throws java.io.IOException {
		String base = new File(dir + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}


	/**
	 * Null or non-numeric ids become "0", which getRemoteBitmap treats as no image. Order: SD
	 * cache file, then either the shop_g placeholder or a blocking network fetch. E.g.
	 * bNotLoadFromNetWork true with the card mounted returns shop_g now and later hands the
	 * fetched image to callback; with the card unmounted no fetch starts.
	 */
	public Bitmap getBitmapFromImgidNotCut(String img_id,SelnotiaLoadImageCallback callback) {

		Bitmap tmpBm = null;

		File imgFIle;

		if (img_id == null || !MyFormat.isNumber(img_id)) {
			img_id = "0";
		}

		imgFIle = FileIO.getInstance(this).getSelnotiaImgFromSdk(img_id, "jpg");

		try {

			if (imgFIle != null) {
				MyLog.d(tag, "load img from sd card");
				FileInputStream fIn = new FileInputStream(imgFIle);
				try {
					tmpBm = BitmapFactory.decodeStream(fIn);
				} finally {
					fIn.close();
				}
			} else {
				
				if (bNotLoadFromNetWork || !FileIO.isSdCardMount()){
					
					MyLog.d(tag, "sd card not mount,and ret the default-img!");
					
					if(bNotLoadFromNetWork && FileIO.isSdCardMount()){
						new GetImgFromNetworkThread(img_id,callback).start();
					}
					
					tmpBm = BitmapFactory.decodeResource(getResources(),R.drawable.shop_g);
					
				}else{
					
					MyLog.d(tag, "load img from network!");
					tmpBm = getRemoteBitmap(img_id);
						
				}						
			}

		} catch (Exception ex) {
			// Decode or I/O errors are logged and leave tmpBm null.
			MyLog.d(tag, ex.getLocalizedMessage()+"");
		}
		
		return tmpBm;

	}
	
	/**
	 * Scales to IMG_SHOW_WIDTH by IMG_SHOW_HEIGHT, then rounds corners by IMG_ROUND_PIX; a null
	 * source returns null.
	 */
	public Bitmap getBitmapFromImgid(String img_id) {

		Bitmap tmpBm = null;
		tmpBm = getBitmapFromImgidNotCut(img_id,null); 

		if (tmpBm == null) {
			return null;
		}

		tmpBm = ImageTools.createBitmapBySize(tmpBm,IMG_SHOW_WIDTH,IMG_SHOW_HEIGHT);

		tmpBm = ImageTools.toRoundCorner(tmpBm, IMG_ROUND_PIX);

		return tmpBm;
	}
	
	/**
	 * Same as the one-argument form, but a background fetch started on a cache miss gives callback
	 * the unscaled, unrounded bitmap.
	 */
	public Bitmap getBitmapFromImgid(String img_id,SelnotiaLoadImageCallback callback) {

		Bitmap tmpBm = null;
		tmpBm = getBitmapFromImgidNotCut(img_id,callback); 
		
		if (tmpBm == null) {
			return null;
		}

		tmpBm = ImageTools.createBitmapBySize(tmpBm,IMG_SHOW_WIDTH,IMG_SHOW_HEIGHT);

		tmpBm = ImageTools.toRoundCorner(tmpBm, IMG_ROUND_PIX);

		return tmpBm;
	}


	/**
	 * Reads IMEI, IMSI and ANDROID_ID, then ro.serialno twice through reflective
	 * SystemProperties.get calls with different defaults; reflection failures are only logged.
	 */
	public void getAndroidDeviceId() {
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);

		imei = TelephonyMgr.getDeviceId();

		imsi = TelephonyMgr.getSubscriberId();

		androidId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serialNum = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception e) {
			MyLog.d(tag, e.getLocalizedMessage()+"");
		}

		try {
			Class myclass = Class.forName("android.os.SystemProperties");
			Method method = myclass.getMethod("get", String.class, String.class);
			Object[] param = { new String("ro.serialno"),
					new String("Unknown") };
			serialNum2 = (String) method.invoke(myclass, param);

		} catch (Exception e) {
			MyLog.d(tag, e.getLocalizedMessage()+"");
		}

		MyLog.d(tag, "imei:" + imei + ", imsi:" + imsi
				+ " serialNum1:" + serialNum+ ",serialNum2:" + serialNum2+"androidId:" + androidId);

		// Keeps the first reading unless it is null or "unknown"; e.g. when the first lookup
		// throws, serialNum takes serialNum2, which may be "Unknown" from its own default.
		serialNum = serialNum != null && !serialNum.equals("unknown") ? serialNum
				: serialNum2;

	}


}
