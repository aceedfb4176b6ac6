/*
 * Base screen that the app's activities extend. onCreate builds the local key-value store and HTTP
 * helpers, reads image sizes from resources, then resolves a device udid and session id, asking
 * the server on a background thread when no udid is stored. Child widgets (shake sensors, image
 * uploaders, audio players, image loaders) register themselves through the listener interfaces.
 * onResume, onPause and onDestroy walk those lists to start, stop or free them. Images come from
 * an SD card file first, then the network, with a bundled default bitmap as the fallback; shop
 * info follows the same cache-then-network pattern under "shop_info:" keys, and navigation calls
 * add slide animations.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnotia.AudioPlayLayout;
import com.selnotia.ShakeSensorUtil;
import com.selnotia.img.SelnotiaLoadImageCallback;
import com.selnotia.img.ImageNetUtils;
import com.elrinix.analytics.MobileClickAgent;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.dbop.SelnotiaDb;
import selnotia.dbop.SdKeyValueDb;
import selnotia.emoji.GlobalEmojiParser;
import selnotia.http.HttpAsyn;
import selnotia.http.HttpAsynCallback;
import selnotia.http.HttpImage;
import selnotia.http.HttpPostJson;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.DeviceTools;
import selnotia.util.FileIO;
import selnotia.util.ImageTools;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.widget.ImageUploadLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：基础acitivty
 */
public class SelnotiaBaseActivity extends FragmentActivity implements
		ImageNetUtils.Add2RecycleListLisenter, ImageNetUtils.ImgUtilLisenter,
		ShakeSensorUtil.AddShakeLisenter, AudioPlayLayout.AddAudioPlayLisenter,
		AudioPlayLayout.AudioPlayListener, ImageUploadLayout.ImageUploadLisenter {
	public static String tag = "SelnotiaBaseActivity-tag";
	/**
	 * Static Handler bound to the Looper of whichever thread first loads this class; image threads
	 * post their results through it so callbacks run on that thread.
	 */
	static final Handler updateDownImgUiHandler = new Handler();

	/**
	 * Created in onCreate and set to null in onDestroy; the udid, session and shop-info methods
	 * all read and write through it, so they depend on it being set.
	 */
	protected SelnotiaDb db_handler = null;

	/**
	 * Device identifiers filled by getAndroidDeviceId and posted to the server by forceGetIbgUdid.
	 */
	protected String imei = null, imsi = null, serialNum = null,
			androidId = null, mac = null;
	/**
	 * ibg_udid and safe_md5 come from preferences, the SD card store or the udid reply; session_id
	 * comes from getSessionId. They are sent with later requests such as getShopInfoFromNetwork.
	 */
	public String ibg_udid = null, safe_md5 = null, session_id = null;
	/**
	 * Build and app descriptors filled by getAndroidDeviceInfo and posted with the udid request.
	 */
	protected String ibg_kind, deviceModel, manufacturer, ibg_ver, sdk_ver, module;
	protected HttpAsyn asyn = null;
	protected HttpUtil httpUtil = null;

	/**
	 * Loaders registered through add2RecycleList; recycleImgs shuts them down and recycles them in
	 * onDestroy.
	 */
	protected List<ImageNetUtils> imgUtilList = new ArrayList<ImageNetUtils>();
	/**
	 * Loaders offered for reuse and matched by exact display width and height in
	 * getExistedImgUtil.
	 */
	protected List<ImageNetUtils> sharedImgUtilList = new ArrayList<ImageNetUtils>();
	protected List<ShakeSensorUtil> shakeUtils = new ArrayList<ShakeSensorUtil>();
	protected List<ImageUploadLayout> imgUploads = new ArrayList<ImageUploadLayout>();
	/**
	 * Audio views without duplicates, so stopAllAudioPlay can stop whichever one is still playing.
	 */
	protected List<AudioPlayLayout> audioPlays = new ArrayList<AudioPlayLayout>();

	/**
	 * Set only in bindLoginStatusBroadcastReceiver; MyBroadcastReceiver compares incoming actions
	 * against it.
	 */
	String LOGIN_ACTION = null;
	BroadcastReceiver receiver = new MyBroadcastReceiver();
	/**
	 * Time in ms of the last back press that showed the exit tip; starting at 0 makes the first
	 * exitApp call show the tip.
	 */
	private long exitTime = 0;

	protected String REMOTE_IMG_URL = null;

	Bitmap DEFAULT_IMG = null;
	/**
	 * The 120x120 size and radius of 10 hold only until onCreate reads the resource integers.
	 */
	public int IMG_SHOW_WIDTH = 120, IMG_SHOW_HEIGHT = 120, IMG_ROUND_PIX = 10;

	/**
	 * When true, getBitmapFromImgidNotCut returns the default image at once and fetches the real
	 * one on a thread instead of blocking.
	 */
	public boolean bNotLoadFromNetWork = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: HttpAsyn takes the store, and getIbgUdid below uses db_handler,
		// httpUtil and asyn, so all three must exist before it runs.
		db_handler = new SelnotiaDb(this);
		asyn = new HttpAsyn(db_handler);
		httpUtil = new HttpUtil(this);

		IMG_SHOW_WIDTH = getResources().getInteger(R.integer.img_w);
		IMG_SHOW_HEIGHT = getResources().getInteger(R.integer.img_h);

		IMG_ROUND_PIX = getResources().getInteger(R.integer.round_pix);
		REMOTE_IMG_URL = getResources().getString(R.string.shop_show_img_url);
		DEFAULT_IMG = BitmapFactory.decodeResource(getResources(),
				R.drawable.shop_default);

		// The body is empty here; a subclass can override it to set hosts before the udid request
		// runs.
		saveHostAndUrls();

		getIbgUdid();

		GlobalEmojiParser.initParser(this);

	}

	public void onResume() {
		MyLog.d(tag, "into onResume!");
		super.onResume();
		// Throwable is caught so that a failing analytics SDK, including a missing class, cannot
		// stop the screen from resuming.
		try {
			// 统计SDK
			StatService.onResume(this);
			MobileClickAgent.onResume(this);
			MobclickAgent.onResume(this);
		} catch (Throwable e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Re-registers what onPause unregistered, so sensors and network receivers are active only
		// while the screen is in front.
		registShaker();
		registImgUploads();
	}

	public void onPause() {
		MyLog.d(tag, "into onPause!");

		unregistShaker();
		unregistImgUploads();
		// Audio is stopped on pause, so no clip keeps playing behind another screen.
		stopAllAudioPlay();
		try {
			// 统计SDK
			StatService.onPause(this);
			MobileClickAgent.onPause(this);
			MobclickAgent.onPause(this);
		} catch (Throwable e) {
			LogUtils.e(e.getMessage(), e);
		}
		// super.onPause runs last, after the widgets have been released.
		super.onPause();
	}

	protected Activity getAcitivity() {
		return this;
	}

	@Override
	public void addShakeLisenter(ShakeSensorUtil util) {
		shakeUtils.add(util);
	}

	protected void unregistShaker() {
		for (int i = 0; i < shakeUtils.size(); i++) {
			shakeUtils.get(i).unregistLisenter();
		}
	}

	protected void registShaker() {
		for (int i = 0; i < shakeUtils.size(); i++) {
			// Null entries are skipped.
			if (shakeUtils != null && shakeUtils.get(i) != null) {
				shakeUtils.get(i).registLisenter();
			}
		}
	}

	/** A layout made while the screen shows hears the network changes at once; onPause lets it go. */
	@Override
	public void addImageUploadList(ImageUploadLayout imageUploadLayout) {
		imgUploads.add(imageUploadLayout);
		imageUploadLayout.registNetReceiver();
	}

	protected void unregistImgUploads() {
		for (int i = 0; i < imgUploads.size(); i++) {
			imgUploads.get(i).unregistNetReceiver();
		}

	}

	protected void registImgUploads() {
		for (int i = 0; i < imgUploads.size(); i++) {
			imgUploads.get(i).registNetReceiver();
		}
	}

	@Override
	public boolean onPrePlay(AudioPlayLayout context) {
		boolean ret = true;
		if (context == null || context.getAudioId() == null
				|| context.getAudioLen() <= 0) {
			ret = true;
		} else {
			ret = false;
			// 只允许一段音频播放
			stopAllAudioPlay();
		}

		return ret;
	}

	@Override
	public void onPlayCompleted(boolean bFinish, String errCode,
			AudioPlayLayout context) {
		MyLog.d(tag, "onPlayCompleted ret: bFinish:" + bFinish + ",error:"
				+ errCode);

	}

	@Override
	public void addAudioPlayToList(AudioPlayLayout audioPlay) {

		if (audioPlay != null) {
			for (int i = 0; i < audioPlays.size(); i++) {
				if (audioPlays.get(i).equals(audioPlay)) {
					return;
				}
			}

			audioPlays.add(audioPlay);
		}
	}

	protected void stopAllAudioPlay() {
		for (int i = 0; i < audioPlays.size(); i++) {
			if (audioPlays.get(i).isPlaying()) {
				audioPlays.get(i).stopPlay();
			}
		}

	}

	@Override
	public void add2RecycleList(ImageNetUtils imgUtil) {
		if (imgUtil != null) {
			imgUtilList.add(imgUtil);
		}
	}

	@Override
	public ImageNetUtils getExistedImgUtil(int w, int h) {
		if (w > 0 && h > 0) {
			if (sharedImgUtilList == null || sharedImgUtilList.size() <= 0) {
				return null;
			}

			for (int i = 0; i < sharedImgUtilList.size(); i++) {
				ImageNetUtils imgUtil = sharedImgUtilList.get(i);
				if (imgUtil != null && imgUtil.IMG_SHOW_WIDTH == w
						&& imgUtil.IMG_SHOW_HEIGHT == h) {
					MyLog.d(tag, "w:" + w + " h:" + h + " sharedImgUtilList-size:"+ (sharedImgUtilList == null ? 0 : sharedImgUtilList.size() ));
					MyLog.d(tag, "getExistedImgUtil ret:success");
					return imgUtil;
				}
			}

		}
		return null;
	}

	@Override
	public boolean addSharedImgUtil(ImageNetUtils imgUtil) {
		if (imgUtil == null) {
			return false;
		} else {
			sharedImgUtilList.add(imgUtil);

			return true;
		}
	}


	
	/**
	 * Every loader is told to shut down before any is recycled. An exception in either loop ends
	 * both, leaving the remaining loaders untouched.
	 */
	protected void recycleImgs(){
		MyLog.d(tag,"into recycleImgs!");
		try{
		for(int i=0;i<imgUtilList.size();i++){
			ImageNetUtils tmp = imgUtilList.get(i);
			if(tmp !=null){
				tmp.shutDown();
			}
		}

		for(int i=0;i<imgUtilList.size();i++){
			ImageNetUtils tmp = imgUtilList.get(i);
			if(tmp !=null){
				tmp.recycle();
			}
		}
		}catch(Exception ex){ex.printStackTrace();}
		
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		}
		return false;
	}
	
	/**
	 * Returns the runtime subclass, not SelnotiaBaseActivity itself.
	 */
	public Class<?> getMyClass(){
		
		return this.getClass();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);

	}
	public void startActivityNoAnim( Intent intent){
		
		  // A negative request code means no result is delivered, so this acts as a plain start
		  // without the overridden animation.
		  super.startActivityForResult(intent, -1);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}
	
	
	public void startActivityForResultNotAnim(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);

	}

	/**
	 * Checks preferences, then the SD card store, then the server. A udid that is null or "0", or
	 * a null safe_md5, counts as absent.
	 */
	public void getIbgUdid() {
		// udid = ibg_udid
		String udid = SharedPrefUtils.getInstance().getsUdid();
		String safe_md5 = SharedPrefUtils.getInstance().getSafeMd5();

		if (udid == null || udid.equals("0") || safe_md5 == null) {
			// The second source holds the values written to the SD card store by dealUdidRetJson.
			SdKeyValueDb kvdb = new SdKeyValueDb(db_handler.getContext());
			udid = kvdb
					.queryOnlyValue(getString(R.string.device_tmp_user_udid));
			safe_md5 = kvdb
					.queryOnlyValue(getString(R.string.device_tmp_user_md5));
			db_handler.forceSaveKeyValue("ibg_udid", udid, "");
			MyLog.d(tag, "get device-tmp-udid from sd! udid:" + udid + " md5:"
					+ safe_md5);
		}

		if (udid == null || udid.equals("0") || safe_md5 == null) {
			// Device fields are filled before the thread starts, and the thread fills them again
			// on each try.
			getAndroidDeviceId();
			getAndroidDeviceInfo();
			new GetIbgUdidThread().start();
		} else {
			this.ibg_udid = udid;
			this.safe_md5 = safe_md5;
			MyLog.d(tag, "get udid from sqlite,udid-value:" + udid
					+ " safe_md5:" + safe_md5);
			// Only this branch or a successful dealUdidRetJson leads to a session id request.
			getSessionId();
		}
	}

	/**
	 * receiver gets login broadcasts only after this call registers it.
	 */
	void bindLoginStatusBroadcastReceiver() {
		LOGIN_ACTION = getResources().getString(R.string.user_login_status_action);
		IntentFilter filter = new IntentFilter(LOGIN_ACTION);
		registerReceiver(receiver, filter);
	}

	public void onDestroy() {
		MyLog.d(tag, "onDestroy():" + this);
		// Images are freed while the loaders still exist. The helper fields are then nulled, which
		// forceGetIbgUdid checks for through its local copy of httpUtil.
		recycleImgs();
		try {
			db_handler = null;
			asyn = null;
			httpUtil = null;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	class GetIbgUdidThread extends Thread {
		@Override
		public void run() {
			// The check runs with iCnt from 0 to 3 before the increment, giving up to four
			// requests, each failure followed by a 2000 ms sleep.
			int iCnt = 0;
			while (iCnt <= 3) {
				iCnt++;
				getAndroidDeviceId();
				getAndroidDeviceInfo();

				if (forceGetIbgUdid()) {
					return;
				}

				try {
					sleep(2000);
				} catch (Exception ex) {
				}

				MyLog.d(tag, "forceGetIbgUdid now!");
			}
		}
	}

	/**
	 * Runs on the worker thread and reads httpUtil once into a local, so if onDestroy clears the
	 * field the result is false.
	 */
	boolean forceGetIbgUdid() {
		HttpUtil util = httpUtil;
		if (util == null) {
			return false;
		}
		String url = util.getUrl(R.string.phone_user_udid_url);
		JSONObject json = HttpPostJson.getJson(url, "imei", imei, "imsi", imsi,
				"serial_num", serialNum, "mac", mac, "android_id", androidId,
				"ibg_kind", ibg_kind, "ibg_ver", ibg_ver, "m", manufacturer,
				"model", deviceModel, "sdk_ver", sdk_ver, "module", module);
		return dealUdidRetJson(json);
	}

	/**
	 * Stores session_id only when ret is true, choosing insert or update by whether the key
	 * already has a value.
	 */
	void saveSessionId(JSONObject json) {
		if (json != null) {
			try {
				MyLog.d(tag, "session-id-json:" + json);
				if (json != null && json.getBoolean("ret")) {
					session_id = json.getString("session_id");
					if (db_handler.queryOnlyValue("session_id") == null) {
						db_handler.saveKeyValue("session_id", session_id, "");
					} else {
						db_handler
								.updateKeyValue("session_id", session_id, "");
					}
				}
			} catch (Exception ex) {
				MyLog.d(tag, "" + (ex != null ? ex.getLocalizedMessage() : ("null")));
			}
		}
	}

	/**
	 * Preferences are checked first, and only a null there sends the async post with udid and
	 * safe_md5. A "udid-err" flag set on asyn is cleared and restarts the udid request instead of
	 * saving.
	 */
	void getSessionId() {
		session_id = SharedPrefUtils.getInstance().getsId();
		if (session_id == null ) {
			String url = httpUtil.getUrl(R.string.get_sessionid_url);
			asyn.getJsonByPostFunc(url, new HttpAsynCallback() {
				public void dealWithData(JSONObject json) {
					if (asyn.errorFlag != null
							&& asyn.errorFlag.equals("udid-err")) {
						asyn.errorFlag = null;
						new GetIbgUdidThread().start();
					} else {
						saveSessionId(json);
					}

				}
			}, "udid", ibg_udid, "safe_md5", safe_md5);
		}
	}

	/**
	 * Returns true only when ret is true and the reply carries a numeric udid and a non-empty
	 * safe_md5. getString throws if either key is absent, which is caught and yields false.
	 */
	boolean dealUdidRetJson(JSONObject json) {
		boolean ret = false;
		if (json != null) {
			try {
				String ibg_udid = json.getString("udid");
				String safe_md5 = json.getString("safe_md5");

				MyLog.d(tag, "dealUdidRetJson:" + ibg_udid);
				MyLog.d(tag, "dealUdidRetJson-ret:" + json.getString("ret"));

				if (json.getBoolean("ret")) {
					if (ibg_udid == null || !MyFormat.isNumber(ibg_udid)
							|| safe_md5 == null || safe_md5.length() <= 0) {
						return false;
					}
					db_handler.forceSaveKeyValue("ibg_udid", ibg_udid, "");
					db_handler.forceSaveKeyValue("safe_md5", safe_md5, "");

					// The device_tmp copies, local and SD card, are written only when the local
					// store lacks either key, so an earlier saved pair stays in place.
					if (db_handler.queryKeyValue(getString(R.string.device_tmp_user_udid)) == null ||
							db_handler.queryKeyValue(getString(R.string.device_tmp_user_md5)) == null)
					{
						MyLog.d(tag, "save device-tmp-udid:" + ibg_udid + " md5:"	+ safe_md5);
						
						db_handler.forceSaveKeyValue(getString(R.string.device_tmp_user_udid), ibg_udid, "");
						db_handler.forceSaveKeyValue(getString(R.string.device_tmp_user_md5), safe_md5, "");

						SdKeyValueDb kvdb = new SdKeyValueDb(db_handler.getContext());
						kvdb.forceSaveKeyValue(getString(R.string.device_tmp_user_udid), ibg_udid, "");
						kvdb.forceSaveKeyValue(getString(R.string.device_tmp_user_md5), safe_md5, "");
					}

					// The fields are set before getSessionId, which posts them.
					this.ibg_udid = ibg_udid;
					this.safe_md5 = safe_md5;

					getSessionId();
					ret = true;
				} else {
					MyLog.d(tag, "dealUdidRetJson-failed-msg:"
							+ json.getString("msg"));
				}
			} catch (Exception ex) {
				MyLog.d(tag, "" + ex.getLocalizedMessage());
			}
		}

		return ret;
	}

	/**
	 * The serial is read twice by reflection, with lowercase and capitalised defaults. The first
	 * read is kept unless it is null or "unknown"; for example, reads of "unknown" and "Unknown"
	 * leave serialNum as "Unknown".
	 */
	public void getAndroidDeviceId() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		imsi = telephonyManager.getSubscriberId();
		androidId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serialNum = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}
		try {
			Class myclass = Class.forName("android.os.SystemProperties");

			Method getter = myclass.getMethod("get", String.class, String.class);
			Object[] params = { new String("ro.serialno"),
					new String("Unknown") };
			serialNum2 = ((String) getter.invoke(myclass, params));

		} catch (Exception ex) {

			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}

		MyLog.d(tag, "imei:" + imei + ", imsi:" + imsi + " serialNum1:"
				+ serialNum + ",serialNum2:" + serialNum2 + "androidId:"
				+ androidId);

		serialNum = (serialNum == null || serialNum.equals("unknown")) ? serialNum2
				: serialNum;
	}

	protected String serialNum2;

	/**
	 * Reads the build kind and version from resources and device details from DeviceTools, turning
	 * the numbers into strings for the JSON post.
	 */
	protected void getAndroidDeviceInfo() {
		ibg_kind = getResources().getString(R.string.ibg_kind);
		ibg_ver = getResources().getString(R.string.version);
		manufacturer = DeviceTools.getManufacturer();
		deviceModel = DeviceTools.getModel();
		sdk_ver = "" + DeviceTools.getSdkVersion();
		module = "" + DeviceTools.getDeviceModule();
	}

	protected void saveHostAndUrls() {

	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ibg_udid is refreshed; safe_md5 and session_id keep their old values.
			if (action != null && action.equals(LOGIN_ACTION)) {
				String old = ibg_udid;
				ibg_udid = SharedPrefUtils.getInstance()
						.getsUdid();
				MyLog.d(tag, "login action-->reget:ibg_udid  old:" + old
						+ " new:" + ibg_udid);
			}
		}

	}

	/**
	 * Shows the tip and returns false if more than back_press_time ms passed since the last tip;
	 * otherwise it finishes and returns true. For example, with 2000 ms, presses 1500 ms apart
	 * finish the screen, while presses 2500 ms apart only show the tip again.
	 */
	public boolean exitApp() {
		// 间隔时间内再按一次才退出应用

		if((System.currentTimeMillis() - exitTime) > getResources().getInteger(R.integer.back_press_time)){
			Toast.makeText(this, getResources().getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
			exitTime =System.currentTimeMillis();
			return false;
		}else{
			
			finish();
			return true;
		}
		

	
	}

	@Override
	public void onBackPressed() {
		// A Throwable from the default back handling is printed rather than propagated.
		try{
		super.onBackPressed();
		}catch(Throwable e){e.printStackTrace();}
	}

	
	/**
	 * Runs the fetch on the calling thread. A null or "0" id, or a failed fetch, returns
	 * DEFAULT_IMG; otherwise the image is also written as a quality-60 JPEG named <id>.jpg, which
	 * getBitmapFromImgidNotCut reads next time.
	 */
	public Bitmap getRemoteBitmap(String img_id) {
		String url = "http://" + httpUtil.getServerPath() + REMOTE_IMG_URL
				+ "?id=" + img_id;
		MyLog.d(tag, "url:" + url);

		Bitmap tmpBm = null;

		if (img_id != null && !img_id.equals("0")) {
			tmpBm = new HttpImage().getRemoteBitmap(url);
		} else {
			tmpBm = null;
		}

		if (tmpBm == null) {
			tmpBm = DEFAULT_IMG;
			MyLog.d(tag, "load img from mem shop-default.jpg!");
		} else {
			MyLog.d(tag, "save img from network into sd card!");
			String path = FileIO.getInstance(this).getSelnotiaImgPath();
			if (path == null) {
				MyLog.d(tag,
						"sd card not mount,and not save the img to sd card!");
			} else {
				try {
					String saveFileName = FileIO.getInstance(this).getSelnotiaImgPath()
							+ "/" + img_id + ".jpg";
					FileOutputStream out = new FileOutputStream(new File(saveFileName));
					tmpBm.compress(Bitmap.CompressFormat.JPEG, 60, out);
					out.close();
				} catch (Exception ex) {
					MyLog.d(tag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
				}

			}
		}
		return tmpBm;
	}

	/**
	 * A null or non-numeric id becomes "0". The SD file comes first. When loading is deferred or
	 * no card is mounted, the default image is returned at once, with a background fetch only if
	 * the card is mounted; otherwise the fetch blocks. An exception leaves null.
	 */
	public Bitmap getBitmapFromImgidNotCut(String img_id,
			SelnotiaLoadImageCallback callback) {
		if (img_id == null || !MyFormat.isNumber(img_id)) {
			img_id = "0";
		}

		Bitmap tmpBm = null;

		// load image from sd card.
		File imgFile = FileIO.getInstance(this).getSelnotiaImgFromSdk(img_id, "jpg");

		try {
			if (imgFile != null) {
				MyLog.d(tag, "load img from sd card");
				FileInputStream in = new FileInputStream(imgFile);
				try {
					tmpBm = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} else if (bNotLoadFromNetWork == true
					|| !FileIO.isSdCardMount()) {
				MyLog.d(tag, "sd card not mount,and ret the default-img!");
				if (bNotLoadFromNetWork == true
						&& FileIO.isSdCardMount()) {
					// The callback later receives the fetched bitmap through
					// updateDownImgUiHandler.
					new GetImgFromNetworkThread(img_id, callback).start();
				}
				tmpBm = DEFAULT_IMG;
			} else {
				MyLog.d(tag, "load img from network!");
				tmpBm = getRemoteBitmap(img_id);
			}
		} catch (Exception ex) {
			MyLog.d(tag, "" + ex.getLocalizedMessage());
		}

		return tmpBm;
	}

	/**
	 * Scales to IMG_SHOW_WIDTH x IMG_SHOW_HEIGHT, then rounds the corners by IMG_ROUND_PIX; a null
	 * from the loader stays null.
	 */
	public Bitmap getBitmapFromImgid(String img_id,
			SelnotiaLoadImageCallback callback) {
		Bitmap tmpBm = getBitmapFromImgidNotCut(img_id, callback);

		if (tmpBm == null) {
			tmpBm = null;
		} else {
			tmpBm = ImageTools.createBitmapBySize(tmpBm, IMG_SHOW_WIDTH,
					IMG_SHOW_HEIGHT);
			tmpBm = ImageTools.toRoundCorner(tmpBm, IMG_ROUND_PIX);
		}

		return tmpBm;
	}

	/**
	 * Writes the private mShowing field declared on the dialog's superclass by reflection; any
	 * failure, such as a superclass without that field, is printed and ignored.
	 */
	void opDialog(DialogInterface dialog, boolean closeAble) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, closeAble); // true为设置成打开，dialog可以关闭
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking post with the session and udid. When ret is true the whole reply is cached under
	 * "shop_info:<id>" and returned; a false ret or a parse error returns null.
	 */
	public JSONObject getShopInfoFromNetwork(String shop_id) {
		String url = httpUtil.getUrl(R.string.shop_info_url);
		MyLog.d(tag, "url:" + url);
		JSONObject ret = HttpPostJson.getJson(url, "s_id", session_id,
				"s_udid", ibg_udid, "shop_id", shop_id);

		if (ret != null) {
			try {
				if (ret.getBoolean("ret")) {
					String json_info = db_handler
							.queryOnlyValue("shop_info:" + shop_id);
					if (json_info == null) {
						db_handler.saveKeyValue("shop_info:" + shop_id,
								ret.toString(), "");
					} else {
						db_handler.updateKeyValue("shop_info:" + shop_id,
								ret.toString(), "");
					}
				} else {
					ret = null;
				}
			} catch (Exception ex) {
				MyLog.d(tag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
				ret = null;
			}

		}

		return ret;
	}

	/**
	 * A non-numeric id gives null, and cached JSON wins. With bRemoteAble the network is tried on
	 * a miss or bad JSON; without it, a null result starts GetShopInfoThread to fill the cache for
	 * a later call.
	 */
	public JSONObject getShopInfoFromCache(String shop_id, boolean bRemoteAble) {
		JSONObject ret = null;

		if (!MyFormat.isNumber(shop_id)) {
			return null;
		}

		String shop_info = db_handler.queryOnlyValue("shop_info:" + shop_id);
		if (shop_info == null && bRemoteAble) {
			ret = getShopInfoFromNetwork(shop_id);
		} else if (shop_info != null) {
			try {
				ret = new JSONObject(shop_info);
			} catch (Exception ex) {
				if (bRemoteAble)
					ret = getShopInfoFromNetwork(shop_id);
			}
		}

		if (ret == null && !bRemoteAble) {
			new GetShopInfoThread(shop_id).start();
		}

		return ret;
	}

	/**
	 * Inserts or updates depending on whether the key exists, and returns the store's result.
	 */
	public boolean saveShopInfoToCache(String shop_id, String info) {

		String json_info = db_handler.queryOnlyValue("shop_info:" + shop_id);
		if (json_info == null) {
			return db_handler.saveKeyValue("shop_info:" + shop_id, info, "");
		} else {
			return db_handler.updateKeyValue("shop_info:" + shop_id, info, "");
		}

	}

	class GetShopInfoThread extends Thread {
		String shop_id = null;

		GetShopInfoThread(String shop_id) {
			this.shop_id = shop_id;
		}

		@Override
		public void run() {
			JSONObject json = getShopInfoFromNetwork(shop_id);
			MyLog.d(tag, "into GetShopInfoThread-run! ret-json:" + json);
			if (json != null) {
				saveShopInfoToCache(shop_id, json.toString());
			}
		}
	}

	/**
	 * Carries a bitmap to the handler so the callback runs on the handler's thread; a null
	 * callback drops the result.
	 */
	class mUpdateDownImgsResults implements Runnable {
		SelnotiaLoadImageCallback callback = null;
		Bitmap bm = null;

		public mUpdateDownImgsResults(SelnotiaLoadImageCallback callback,
				Bitmap bmp) {
			this.callback = callback;
			this.bm = bmp;
		}

		public void run() {
			if (callback != null) {
				callback.loadedImage(this.bm);
			}
		}
	}

	class GetImgFromNetworkThread extends Thread {
		SelnotiaLoadImageCallback callback = null;
		String img_id = null;

		/**
		 * Without a callback the image is only fetched and written to the SD card.
		 */
		public GetImgFromNetworkThread(String imgid) {
			this.img_id = imgid;
		}

		public GetImgFromNetworkThread(String imgid,
				SelnotiaLoadImageCallback callback) {
			this.img_id = imgid;
			this.callback = callback;
		}

		@Override
		public void run() {
			MyLog.d(tag, "GetImgFromNetworkThread start,and load img-id:"
					+ img_id);

			// getRemoteBitmap substitutes DEFAULT_IMG on failure, so "failed" is logged only when
			// that default is also null.
			Bitmap bm = getRemoteBitmap(img_id);
			String s = (bm == null) ? "failed" : "success";

			updateDownImgUiHandler.post(new mUpdateDownImgsResults(callback, bm));

			MyLog.d(tag, "GetImgFromNetworkThread start,and load img-id:"
					+ img_id + " ret:" + s);
		}
	}

}
