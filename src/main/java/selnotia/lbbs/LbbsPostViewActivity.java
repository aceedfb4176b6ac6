/*
 * Shows one forum post with its replies and lets the user act on it. The post id comes from the
 * launching intent, and one request then returns the post, its image sizes and the first page of
 * replies. The body is rebuilt into a dynamic layout by splitting its text on image markers, then
 * voice markers, then short links. Later pages load as the list scrolls to its end. Praise,
 * collect, share, edit, delete, pinning and replying each send their own request and patch `info`,
 * `replysList` or the bottom widget group when the result arrives. Paging state (`replysList`,
 * `replysAdapter`, `pno`) must be cleared by reInitPos before a reload so pages restart at zero.
 * WebViews created for short links sit in a static shared list that the lifecycle methods resume,
 * pause and destroy.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selnotia.CSShareLayout;
import com.selnotia.NetApi;
import com.selnotia.NetApi.NetApiListener;
import com.selnotia.ShakeSensorUtil;
import com.mirotra.redefine.SuperLinkRL;
import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.BaiduMapOverlayActivity;
import com.eltevio.dgc.activity.EditPostActivity;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.activity.SubReplyActivity;
import com.eltevio.dgc.activity.SupportPostedListActivity;
import com.eltevio.dgc.activity.VisitorInfoListActivity;
import com.eltevio.dgc.adapter.ItemAdapter;
import com.eltevio.dgc.adapter.PostsTagAdapter;
import com.eltevio.dgc.entity.ActsInfo;
import com.eltevio.dgc.entity.AudioInfo;
import com.eltevio.dgc.entity.HistoryInfo;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.api.SharePostApi;
import com.eltevio.dgc.entity.api.SuperLinkCsApi;
import com.eltevio.dgc.entity.event.JSEvent;
import com.eltevio.dgc.entity.event.PostsRefreshEvent;
import com.eltevio.dgc.fragment.hot.HotFragment;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.DelFileUTIL;
import com.eltevio.dgc.util.EmojiFilter;
import com.eltevio.dgc.util.FileIOUtils;
import com.eltevio.dgc.util.PictureUtil;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.share.SharePlatformActionListener;
import com.eltevio.dgc.util.share.ShareUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.PostedWidgetGroup;
import com.eltevio.dgc.widget.custom.AudioPlayLayout;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.eltevio.dgc.widget.custom.RewardLayout;
import com.tencent.smtt.sdk.WebView;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.activity.PhotosPreviewActivity;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.bitmap.callback.BitmapLoadCallBack;
import com.ixmerel.tools.bitmap.callback.BitmapLoadFrom;
import com.ixmerel.tools.bitmap.config.BitmapDisplayConfig;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.emoji.CSPost;
import selnotia.emoji.PortalInfo;
import selnotia.emoji.TextImageParser;
import selnotia.http.HttpAsyn;
import selnotia.http.HttpAsynCallback;
import selnotia.ixoshop.R;
import selnotia.util.BackTask;
import selnotia.util.BbsPostManage;
import selnotia.util.MyLog;
import selnotia.util.ScreenUtil;
import selnotia.util.TimeTool;
import selnotia.widget.CommReplyDialog;
import selnotia.widget.CommTextView;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MyAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbbsPostViewActivity extends LbbsBaseActivity implements
		CSShareLayout.CSShareLinsenter, 
		OnScrollListener,
		ShakeSensorUtil.ShakeLisenter, 
		NetApiListener
{
	/**
	 * Static handle on the live instance, set in onCreate and cleared in onDestroy. The reply
	 * list's click handler writes the tapped reply into it through this handle.
	 */
	public static LbbsPostViewActivity lbbsPostViewActivity;
	public  String tag = "LbbsPostViewActivity-TAG";
	
	
	/**
	 * Key under which onSaveInstanceState nests its own Bundle; fromBundle reads the same key
	 * back.
	 */
	public static String BUNDLE_KEY = "LbbsPostViewActivity.bundlekey";
	
	/**
	 * The post on screen. initIntentInfo first fills the id (and sometimes kind and owner) from
	 * the intent, then dealPostInfoResult overwrites it from the server response.
	 */
	LBbsPostInfo info = new LBbsPostInfo();
	/**
	 * True when the current user may manage the post. It is first derived from intent data, ORed
	 * with ownership in menuLayout, and recomputed as ownership alone in setWidgetVal.
	 */
	boolean bManage = false;
	/**
	 * Section permission level from the response's "pm" field, or -1 until one arrives. Any value
	 * of 0 or more unlocks the manager menu items, and getPostInfo asks for "need_pm" only while
	 * it is still negative.
	 */
	int kind_pm = -1;
	/**
	 * Replies loaded so far, in display order. It stays null until the first page arrives and goes
	 * back to null in reInitPos.
	 */
	public List<LbbsPostReplyInfo> replysList = null;
	public LbbsReplyAdapter replysAdapter = null;
	/**
	 * The reply most recently opened in SubReplyActivity, written through the static instance
	 * handle.
	 */
	public LbbsPostReplyInfo postReplyInfo;
	
	// view
	ImageView kindLogoView  = null;
	TextView subjectText  = null;
	TextView contentText  = null;
	TextView userText  = null;
	TextView kindText  = null;
	TextView timeText  = null;
	TextView distanceText  = null;
	TextView replyNumText  = null;
	TextView praiseTV = null;
	LinearLayout replyNumLL  = null;
	LinearLayout locLy = null;
	ImageView touxiangView  = null;
	ImageView iv;
	View topAreaView  = null;
	ListView listView  = null;
	/**
	 * Post voice id and length taken from "xid"/"xlen". The header player is shown only when the
	 * length is above zero and the id is neither null nor "0".
	 */
	String audioId = null;
	long audioLen = 0;
	AudioPlayLayout audioPlay = null;
	View audioPlayArea = null;
	CommReplyDialog commReplyDialog  = null;
	LoadingStatusLayout loadingStatus  = null;
	View loading  =  null;
	TextView loadText  = null;
	
	
	// net
	NetApi netApi  = null;
	NetApi viewApi  = null;
	NetApi replyApi  = null;
	
	
	/**
	 * Reply page counter. The next request begins at pno * page_len, for example pno 2 with
	 * page_len 10 asks from 20. The value -2 means the last page has been reached and stops
	 * further loading.
	 */
	int pno = 0;
	int page_len = 10;
	/**
	 * Size of replysList just before the latest page request was sent.
	 */
	int last_item_cnt = 0;
	
	/**
	 * Which reply dialog is open: 1 for a reply to the post, 3 for a reply to a reply. It is saved
	 * with the instance state so the same dialog can be rebuilt.
	 */
	int showDialogId = 0;
	
	/**
	 * String resource id of the reply-list URL currently chosen by getReplyListUrl.
	 */
	int reply_url = -1;
	/**
	 * Starts true, but init calls getReplyListUrl, which flips it to false before the first load.
	 * Each sort command toggles it again, and while true new replies are inserted at the top of
	 * the list.
	 */
	boolean bShowLastReply = true;
	/**
	 * Set to false when the post request starts and to true only after updateUi has drawn
	 * everything. The combined first response therefore reaches showReplyInfo with this false,
	 * which suppresses the first-page error text and auto-scroll; later page responses see it
	 * true.
	 */
	boolean bGetPostInfoEnd = false;
	
	ScreenUtil screenUtil = null;
	
	OnekeyShare oks = null;
	
	/**
	 * Image ids in the order showPic met them in the body. Share uses the first one and the
	 * preview gallery uses all of them, so it is cleared before each reload.
	 */
	List<String> imgIdList = new ArrayList<String>();
	/**
	 * Pairs each body image id with its ImageView so dealTextContent can attach click listeners
	 * once the whole body is laid out.
	 */
	List<ImgBean> imgViewList = new ArrayList<ImgBean>();
	private Pattern mPattern;
	
	
	PopupWindow popMenu = null;
	/**
	 * Text of the reply being sent, copied into replyContent only after the server accepts it.
	 */
	private String groupContent = null;
	/**
	 * False while a praise request is in flight. The praise button refuses a second tap until
	 * either callback resets it.
	 */
	private boolean zanFlag = true;
	LinearLayout supportLL;
	ImageView zanICO;
	private ImageView postShareIV;
	/**
	 * False between sending a reply and getting its response, so the send button cannot fire a
	 * second reply.
	 */
	private boolean replyBtnFlag = true;
	private OCTitleLayout newTitleLayout;
	/**
	 * 1 when the post is pinned on the hot list, otherwise 0. It is read from "top_flag" and
	 * flipped by setHotTop on success; menuLayout uses it to choose the pin or unpin label.
	 */
	private int hotFlag = 0;
	private RewardLayout rewardRL;
	private LoadingDialog replyDialog;
	private Context mContext;
	private LinearLayout dynamicLL;
	private DbUtils dbUtils;
	/**
	 * False when bit 1 of the post's flag is set, true otherwise. It is passed to
	 * PostsTagAdapter.setTopPost, and setPdFlag can replace it.
	 */
	private boolean pdFlag = true;
	private Timer timer;
	/**
	 * True between onPause and onResume, so timer ticks do not resume WebViews while the page is
	 * hidden.
	 */
	private boolean paused;

	/**
	 * Runs on the timer's thread and only posts message 1, so the WebView work happens on the main
	 * thread inside mHandler.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * On each timer message, re-resumes the link WebViews through dealOnResume unless the activity
	 * is paused.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!paused) {
					dealOnResume();
				}
				break;
			}
		}
	};

	/**
	 * File name for the camera photo. It is kept in saved state because onActivityResult rebuilds
	 * the photo path from IMAGE_DIR and this name after a possible recreation.
	 */
	String rukouImg;
	BitmapUtils bitmapUtils ;
	PostedWidgetGroup group;
	String kind_id, kind;
	String xkind;
	/**
	 * Praise state per post id. A missing entry means unknown, and zan then falls back to
	 * info.isPraise.
	 */
	private Map<String, Boolean> zan = new HashMap<String, Boolean>();
	/**
	 * Collect state per post id. menuLayout seeds it from info.isCollect, and sc, delSc and
	 * selectZan update it.
	 */
	private Map<String, Boolean> sc = new HashMap<String, Boolean>();
	/**
	 * Permission levels keyed by kind id, read by initIntentInfo. An entry under "0" takes
	 * precedence over the kind's own id.
	 */
	HashMap<String, Integer> pmMap = new HashMap<String, Integer>();
	/**
	 * Every voice player created for this page, so onPause can stop each one.
	 */
	private List<AudioPlayLayout> audioList = new ArrayList<AudioPlayLayout>();//音频列表
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>(); //图片列表
	/**
	 * Counter that makes the names of upload copies distinct. It is reset when photos are picked
	 * and raised both in uploadingImages and in the pick loop, so successive picks use 0, 2, 4 and
	 * so on.
	 */
	int i = 0;
	String img_id = null;
	Handler updateUiHandler = new Handler();

	/**
	 * Camera photos are written under DCIM/Camera on external storage, and the camera result
	 * handler reads them back from the same place.
	 */
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		 getWindow().setFormat(PixelFormat.RGBA_8888);   
		 // Window features must be requested before setContentView, which is why these calls come
		 // first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		 
		 int api = Build.VERSION.SDK_INT;
		 
		 //取得通过短连接的参数 post_id
		 try{
			 // Deep link. When the data URI's scheme equals the app id string, its path with
			 // slashes removed is the post id, so "/123" becomes "123". The id is handed to
			 // MainActivity with CLEAR_TOP and this activity finishes before any of its own setup
			 // runs.
			 Uri uri = getIntent().getData();
			 if(uri!=null&&uri.getScheme().equals(getString(R.string.ant_app_en_id))){
				 String postId = uri.getPath().replace("/", "");

				 //启动主界面
				 Intent intent = new Intent();
				 intent.setClass( this, MainActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			     intent.putExtra("START_POSTS_DETAILS_ACTIVITY", true); 
			     intent.putExtra("post_id", postId); 
				 
				 startActivity(intent);
				 finish();
				 
				 return;
			 }
		 }catch(Exception e){
			 LogUtils.e(e.getMessage(), e);
		 }
		 
		 setContentView(R.layout.oc_dgc_post_view);
		 
		 // Registers for onEventMainThread(JSEvent); onDestroy unregisters.
		 EventBus.getDefault().register(this);
		 replyDialog = new LoadingDialog(this);
		 
		 mContext = this;
		 // 摇一摇: the shaker listens while the page shows (SelnotiaBaseActivity's onResume/onPause)
		 new ShakeSensorUtil(this).setShakeLisenter(this);

        lbbsPostViewActivity = this;

		// Per-user database into which dealPostInfoResult saves a browsing-history record for the
		// post.
		dbUtils = DBManager.createDb(this, SharedPrefUtils.getInstance().getsUdid());
		bitmapUtils = new BitmapUtils(this);
		// 回复
		group = (PostedWidgetGroup) this.findViewById(R.id.widget_group);
		// kind is still null at this point, because only setWidgetVal assigns it later.
		group.setInitInfo(SharedPrefUtils.getInstance().getsUdid(), kind, null);
		group.sendBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.reply_btn));
		group.sendBtn.setText(getString(R.string.oc_posts_details_replay_btn));
		group.sendBtn.setTextColor(getResources().getColor(R.color.reply_send_btn_text));
		group.content.setHint(getString(R.string.oc_posts_details_replay_hint));
		group.content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger-up in the input box, moves the list one row down so the reply area
				// stays in view; the false return lets the text field still take the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					try {

						listView.setSelection(listView.getFirstVisiblePosition() + 1);
					} catch (Exception e) {
					}

				}
				return false;
			}
		});
		group.sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = SharedPrefUtils.getInstance().getUserName();
				// Sending needs a stored user name; without one the login screen opens instead.
				if (!TextUtils.isEmpty(userName) && userName.length() > 0) {

					if (replyBtnFlag) {
						replyPost(group.content.getText().toString());
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(LbbsPostViewActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		group.picBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With pictures already chosen, tapping shows them for review; otherwise the
				// multi-photo picker opens with request code 0.
				if (group.pictrueMap != null && group.pictrueMap.size() > 0) {
					group.llPictrue();
					group.showPictrue();
				} else {
					Intent intent = new Intent();
					intent.setClass(LbbsPostViewActivity.this,
							AddPhotosActivity.class);
					startActivityForResult(intent, 0);
				}

			}
		});
		group.cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Timestamp file name for the photo. The camera result arrives with request code 1
				// and is rebuilt from IMAGE_DIR plus this name.
				rukouImg = String.valueOf(System.currentTimeMillis())
						+ ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				// 根据文件地址创建文件
				File file = new File(IMAGE_DIR + "/" + rukouImg);
				// 把文件地址转换成Uri格式
				Uri uri = Uri.fromFile(file);
				// 设置系统相机拍摄照片完成后图片文件的存放地址
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);
			}
		});
		RelativeLayout postedRlBtn = (RelativeLayout) this.findViewById(R.id.posted_rl);
		postedRlBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = SharedPrefUtils.getInstance().getUserName();
				// For logged-in users, opens the reply widget, focuses its input and raises the
				// soft keyboard; everyone else goes to login.
				if (userName != null && userName.length() > 0) {
					try {

						listView.setSelection(listView.getFirstVisiblePosition() + 1);
					} catch (Exception e) {
					}
					group.setVisibility(View.VISIBLE);
					group.hideWidget();
					group.content.setFocusable(true);
					group.content.setFocusableInTouchMode(true);
					group.content.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					imm.showSoftInput(v, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(LbbsPostViewActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		
		// titleTop must run before init, because initBodyView attaches the double-tap scroll to
		// newTitleLayout. menuLayout runs after init so the first menu is built with the post id
		// already filled.
		titleTop();
		
		init(savedInstanceState);
		 menuLayout();
		// Daemon timer that first fires after 5 ms and then every 2000 ms. onDestroy cancels it.
		timer = new Timer(true);
        timer.schedule(task, 5, 2000); // 延时5ms后执行，2000ms执行一次
	}

	/**
	 * Resumes each WebView in the shared static list by invoking its onResume through reflection,
	 * then calls resumeTimers. Reflection errors are printed per view, and any other exception
	 * ends the loop silently.
	 */
	public void dealOnResume() {
		try
		{
			for (WebView wv : SuperLinkRL.wvList)
			{
				try
				{
					Method method = wv.getClass().getMethod("onResume");
					method.invoke(wv, (Object[]) null);
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();

				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				wv.resumeTimers();
			}
		}
		catch (Exception e)
		{

		}
	}
	   
	   
	/**
	 * Chooses between the add and delete praise URLs. The per-post map entry decides when one
	 * exists, otherwise info.isPraise does; true means remove. The request carries the post id,
	 * the owner's uid, the current uid, praise kind 1 and the stored location.
	 */
	private void zan(){
		String uid = SharedPrefUtils.getInstance().getsUdid();
		String addr = SharedPrefUtils.getInstance().getAddress();
		String gps_lng = SharedPrefUtils.getInstance().getLongitude();
		String gps_lat = SharedPrefUtils.getInstance().getLatitude();
		Boolean flag = zan.get(info.post_id);
		
		String url = null;
		Log.e("--赞-flag", flag + "   " + info.isPraise);
		if(flag != null){
			Log.e("--赞_1--", "--赞_1--");
			if (flag == true) {
				url = UrlApi.getUrl(this, R.string.bbs_praise_del);
			}else{
				url = UrlApi.getUrl(this, R.string.bbs_praise_add);
			}
		}else{
			Log.e("--赞_2--", "--赞_2--");
			if (info.isPraise == true) {
				url = UrlApi.getUrl(this, R.string.bbs_praise_del);
			}else{
				url = UrlApi.getUrl(this, R.string.bbs_praise_add);
			}
		}
		
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("support_id", info.post_id,
				"be_praised_uid", info.uid,//被赞者的uid
				"praise_uid", uid, //赞者的uid
				"praise_kind",1,
				"addr",addr,
				"gps_lng",gps_lng,
				"gps_lat", gps_lat);
		
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params,
				new OCRequestCallBack<String>(){
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				Toast.makeText(LbbsPostViewActivity.this, arg1, Toast.LENGTH_SHORT).show();
				// Re-enables the praise button after a failure, so a new tap can retry.
				zanFlag = true;
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				super.onSuccess(arg0);
				try {
					zanFlag = true;
					JSONObject json = new JSONObject(arg0.result);
					if(json!=null&&json.getBoolean("ret")){
						// The direction is read from the server's message text, not from the URL
						// that was called. The exact success text means praised and adds one; any
						// other message with ret true means removed.
						if (json.getString("msg").equals("点赞成功")) {
							info.isPraise = true;
							zanICO.setBackgroundResource(R.drawable.posts_details_share_zan_ico_);
							zan.put(info.post_id, true);
							
							try{
								// A non-numeric count leaves the shown number unchanged.
								int num = Integer.parseInt( info.praise_num) ;
								info.praise_num = "" + (num + 1);
								praiseTV.setText( info.praise_num );
							}catch(Exception e){}
							
						}else{
							info.isPraise = false;
							zan.put(info.post_id, false);
							zanICO.setBackgroundResource(R.drawable.posts_details_share_zan_ico);
							try{
								int num = Integer.parseInt( info.praise_num) ;
								// The count never drops below zero: "5" becomes "4" while "0"
								// stays "0".
								if(num>0){
									info.praise_num = "" + (num - 1);
									praiseTV.setText( info.praise_num );
								}else{
									info.praise_num = "" + (num);
									praiseTV.setText( info.praise_num );
								}
								
							}catch(Exception e){}
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	
	private void sc(){
		 // Sends an add request only when the map holds false for this post. An entry must exist,
		 // which menuLayout guarantees before the collect item can be tapped.
		 if(!sc.get(info.post_id)) {
			String url = UrlApi.getUrl(this, R.string.bbs_act_add);
			OCHttpUtils ocHttpUtils = new OCHttpUtils();
			WRequestParams params = new WRequestParams();
			
			params.addBodyParameter("post_id", info.post_id,
						"uid", SharedPrefUtils.getInstance().getsUdid(),
						"owner_uid", info.uid,
						"op", "0",
						"act_kind", 1);
			
			ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params,
					new OCRequestCallBack<String>(){
				@Override
				public void onFailure(WHttpException arg0, String arg1) {
					Toast.makeText(LbbsPostViewActivity.this, arg1, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					super.onSuccess(arg0);
					LogUtils.e("--帖子收藏--"+arg0.result);
					try {
						JSONObject json = new JSONObject(arg0.result);
						if(json!=null&&json.getBoolean("ret")){
							// On ret true the post is marked collected in both info and the map,
							// so the next menu shows the remove label.
							info.isCollect = true;
							Toast.makeText(LbbsPostViewActivity.this,
									json != null ? json.getString("msg")
											: getString(R.string.oc_posts_details_collect_success_toast), Toast.LENGTH_SHORT)
									.show();
							sc.put(info.post_id, info.isCollect);
						}else{
							Toast.makeText(LbbsPostViewActivity.this,
									json != null ? json.getString("msg")
											: getString(R.string.oc_posts_details_collect_fail_toast), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	}
	/**
	 * Sends a collect-removal request. On ret true the post is marked not collected; any other
	 * result only shows a toast.
	 */
	private void delSc(){
		String url = UrlApi.getUrl(this, R.string.bbs_act_del);
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		WRequestParams params = new WRequestParams();
		
		params.addBodyParameter("post_id", info.post_id,
					"uid", SharedPrefUtils.getInstance().getsUdid(),
					"op", "0",
					"act_kind", 1);
		
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params,
				new OCRequestCallBack<String>(){
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				Toast.makeText(LbbsPostViewActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				super.onSuccess(arg0);
				LogUtils.e("删除收藏是否成功? json: "+arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					if(json!=null&&json.getBoolean("ret")){
						Toast.makeText(LbbsPostViewActivity.this,
								getString(R.string.oc_posts_details_un_collect_success_toast), Toast.LENGTH_SHORT)
								.show();
						info.isCollect = false;
						
						sc.put(info.post_id, info.isCollect);
					}else{
						Toast.makeText(LbbsPostViewActivity.this, getString(R.string.oc_posts_details_un_collect_fail_toast),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Asks the server whether the current user has praised and collected this post. The answer
	 * fills both maps and sets the praised icon. On failure it only logs, leaving the maps empty
	 * so zan falls back to info.isPraise.
	 */
	private void selectZan(){
		String url = UrlApi.getUrl(this, R.string.get_user_acts_url);
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("post_id", info.post_id,
				"uid", SharedPrefUtils.getInstance().getsUdid(),
				"act_kind", 1);
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params,
				new OCRequestCallBack<String>(){
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				Log.e("赞的查询","赞的查询失败，原因：" + arg1);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				super.onSuccess(arg0);
				LogUtils.d("赞的查询"+arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					if(json!=null&&json.getBoolean("ret")){
						if(json.getBoolean("isSupport")){
							zan.put(info.post_id, true);
							zanICO.setBackgroundResource(R.drawable.posts_details_share_zan_ico_);
						}else{
							zan.put(info.post_id, false);
						}
						if(json.getBoolean("isCollect")){
							sc.put(info.post_id, true);
						}else{
							sc.put(info.post_id, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	public void titleTop(){
		 // The left button closes the page. The post button opens PostedNewActivity with this
		 // post's info for logged-in users and login for others. The more button toggles the
		 // popup, rebuilding it on each open so its labels show current state.
		 newTitleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        newTitleLayout.setTitleText("");
        View view = LayoutInflater.from(this).inflate(R.layout.custom_title_right_layout, null);
        newTitleLayout.getRightExpandLL().addView(view);
        View moreBtn = view.findViewById(R.id.section_more);
        View section_post = view.findViewById(R.id.section_post);
        newTitleLayout.getLeftBtn().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
       section_post.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name = SharedPrefUtils.getInstance().getUserName();
			
				if(name!=null&&name.length()>0){
					Intent intent = new Intent();
					intent.putExtra("page", "section_lbbs");
					intent.putExtra("lbbs_Info", info);
					intent.setClass(LbbsPostViewActivity.this, PostedNewActivity.class);
					startActivity(intent);
				}else{
					startActivity(new Intent(LbbsPostViewActivity.this,LoginActivity.class));
				}
			}
		});
       moreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("popMenu", "1111111111111111111111   " + popMenu);
				if (popMenu != null && popMenu.isShowing()) {
					popMenu.dismiss();
					popMenu = null;
				} else {
					menuLayout();
					popMenu.showAsDropDown(newTitleLayout.getRightExpandLL());
				}
			}
		});

	}
	/**
	 * Builds the popup's items from a string array. Indices 0, 1 and 4 (edit, delete, visitors)
	 * are shown to managers only: the owner, kind_pm of 0 or more, or app_pm 1 or -2. Index 2 and
	 * the share and sort items are always shown, 3 only to logged-in users, 7 to app managers and
	 * 8 to section managers. Clicks are matched by label text, so the labels must all differ.
	 */
	public void menuLayout(){
		String[] str = mContext.getResources()
				.getStringArray(R.array.oc_posts_details_more);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_list_view_layout, null);
		ListView lv = (ListView) view.findViewById(R.id.pop_list_view);
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		ItemEntity entity = new ItemEntity();
		int app_pm = SharedPrefUtils.getInstance().getPm();
		// bManage only accumulates here: once true it stays true.
		if (info != null && info.uid != null) {
			bManage = bManage
					|| info.uid.equals(SharedPrefUtils.getInstance().getsUdid());
		}
		if (bManage || kind_pm >= 0 || app_pm == 1 || app_pm == -2) {
			entity.setItemName(str[0]);
			entity.setDrawableId(R.drawable.post_details_bj);
			list.add(entity);

			ItemEntity entity1 = new ItemEntity();
			entity1.setItemName(str[1]);
			entity1.setDrawableId(R.drawable.post_details_del);
			list.add(entity1);

			ItemEntity entityVisitors = new ItemEntity();
			entityVisitors.setItemName(str[4]);
			list.add(entityVisitors);
		}
		ItemEntity entity2 = new ItemEntity();
		entity2.setItemName(str[2]);
		entity2.setDrawableId(R.drawable.post_details_re);
		list.add(entity2);

		if (SharedPrefUtils.getInstance().getUserName() != null
				&& SharedPrefUtils.getInstance().getUserName().length() > 0) {

			// Reseeds the collect state from info.isCollect each time the menu is built, then puts
			// the matching collect or remove label into slot 3.
			sc.put(info.post_id, info.isCollect);
			if (sc.get(info.post_id) != null && sc.get(info.post_id)) {
				str[3] = getString(R.string.oc_posts_details_is_collect);
			} else {
				str[3] = getString(R.string.oc_posts_details_more_collect);
			}
			ItemEntity entitycollect = new ItemEntity();
			entitycollect.setItemName(str[3]);
			entitycollect.setDrawableId(R.drawable.post_details_sc);
			list.add(entitycollect);
		}
		ItemEntity entityfx = new ItemEntity();
		entityfx.setItemName(str[5]);
		entityfx.setDrawableId(R.drawable.post_details_fx);
		list.add(entityfx);
		ItemEntity itemEntity = new ItemEntity();
		itemEntity.setDrawableId(R.drawable.post_details_px);
		itemEntity.setItemName(str[6]);
		list.add(itemEntity);
		// The app's managers pin the post on the hot list; the label follows hotFlag.
		if (app_pm == 1 || app_pm == -2) {
			str[7] = getString(hotFlag == 0 ? R.string.oc_posts_details_more_top : R.string.oc_posts_details_more_cancel_top);
			ItemEntity entityTop = new ItemEntity();
			entityTop.setItemName(str[7]);
			list.add(entityTop);
		}
		// The section's managers put it on top of the section.
		if (kind_pm >= 0 || app_pm == 1 || app_pm == -2) {
			ItemEntity entitySectionTop = new ItemEntity();
			entitySectionTop.setItemName(str[8]);
			list.add(entitySectionTop);
		}
		ItemAdapter adapter = new ItemAdapter(this, list);
		lv.setAdapter(adapter);
		// The click handler compares against this same array, so the labels replaced in slots 3
		// and 7 still match their items.
		final String[] innerStr = str;
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popMenu != null && popMenu.isShowing()) {
					popMenu.dismiss();
					popMenu = null;
				}
				ItemEntity entity = (ItemEntity) parent.getAdapter().getItem(
						position);
				if (entity.getItemName().equals(innerStr[0])) {// 编辑
					String name = SharedPrefUtils.getInstance().getUserName();
					if (name != null && name.length() > 0) {
						// A null content means the post has not loaded yet, so only a loading
						// toast is shown.
						if (info.content == null) {
							Toast.makeText(
									LbbsPostViewActivity.this,
									getString(R.string.xlistview_header_hint_loading),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(
									LbbsPostViewActivity.this,
									EditPostActivity.class);
							intent.putExtra("post_id", info.post_id);
							intent.putExtra("subject", info.subject);
							intent.putExtra("content", info.content);
							intent.putExtra("uid", info.uid);
							intent.putExtra("audio_id", audioId);
							intent.putExtra("audio_len", audioLen);
							intent.putExtra("kind", kind);
							// Request code 89. The edit screen's answer is recognised by its
							// RESULT_EDITED result code in onActivityResult.
							startActivityForResult(intent, 89);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(LbbsPostViewActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}

				} else if (entity.getItemName().equals(innerStr[1])) {// 删除
					delPostDialog();

				} else if (entity.getItemName().equals(innerStr[2])) {// 刷新
					// Refresh takes this screen's WebViews out of the shared list and clears the
					// image ids before reloading, so both are rebuilt from the new content.
					for (WebView wv : new ArrayList<WebView>(SuperLinkRL.wvList)) {
						if (wv.getContext() != LbbsPostViewActivity.this) {
							continue;
						}
						SuperLinkRL.wvList.remove(wv);
						ViewGroup wvParent = (ViewGroup) wv.getParent();
						if (wvParent != null) {
							wvParent.removeView(wv);
						}
						wv.destroy();
					}
					imgIdList.clear();
					// getPostInfo sends the request first and reInitPos then clears the paging
					// state. The response, which arrives later, therefore starts a fresh reply
					// list from begin 0.
					getPostInfo();
					reInitPos();

				} else if (entity.getItemName().equals(innerStr[3])) { // 收藏
					// Picks remove or add from the map entry that menuLayout wrote.
					if (sc.get(info.post_id)) {
						delSc();
					} else {
						sc();
					}

				} else if (entity.getItemName().equals(innerStr[4])) {
					Intent intent = new Intent();
					intent.setClass(LbbsPostViewActivity.this,
							VisitorInfoListActivity.class);
					intent.putExtra("from", "lbbs_post");
					intent.putExtra("kind_id", info.post_id);
					startActivity(intent);
				} else if (entity.getItemName().equals(innerStr[5])) { // 分享
					showShareDialog();
				}else if (entity.getItemName().equals(innerStr[6])) {//排序
					refreshReplys();
				} else if (entity.getItemName().equals(innerStr[7])) {//置顶
					// Asks for the opposite of the current pin state: 0 becomes 1, and 1 becomes
					// 0.
					setHotTop(info.post_id,hotFlag == 0 ? 1 : 0);
				} else if (entity.getItemName().equals(innerStr[8])) {
					PostsTagAdapter.setTopPost(mContext, info.post_id, pdFlag);
				}

			}
		});

		// Focusable and outside-touchable, so a tap outside dismisses it. A touch on the content
		// also dismisses it but returns false, so the list still receives the item click.
		popMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popMenu.setOutsideTouchable(true);
		popMenu.setFocusable(true);
		popMenu.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popMenu != null && popMenu.isShowing()) {
					popMenu.dismiss();
					popMenu = null;
				}
				return false;
			}
		});
	}
	
	/**
	 * Stores the section-top state and sets RESULT_OK so the screen that opened this one can tell
	 * something changed.
	 */
	public void setPdFlag(boolean pdFlag) {
		this.pdFlag = pdFlag;
		setResult(RESULT_OK);
	}
	

	/**
	 * Wiring order: getReplyListUrl chooses the first sort, initIntentInfo fills the post id that
	 * selectZan and getPostInfo need, and the header views are built before the post request is
	 * sent. viewApi and replyApi route their results to this activity and to replyLisenter
	 * respectively. onNewIntent runs the same sequence again.
	 */
	void init(Bundle savedInstanceState)
	{
		netApi = new NetApi(asyn);
		
		getReplyListUrl();
		initIntentInfo();
		viewApi = new NetApi(db_handler);
		viewApi.setListener(this);
		viewApi.setProcessDataOnThread(true);
		
		replyApi = new NetApi(db_handler);
		replyApi.setListener(replyLisenter);
		replyApi.setProcessDataOnThread(true);
		
		selectZan();
		
		screenUtil = new ScreenUtil(this);
		
		initBodyView();
		initTopView();
		getPostInfo();
	}
	 
	void initBodyView()
	{		
		listView = (ListView)findViewById(R.id.list);
		// The scroll listener drives paging through onScroll and hides the reply widget when a
		// drag starts.
		listView.setOnScrollListener(this);
		//双击页头滚动到顶部
		newTitleLayout.setDoubleClickListener(listView);
		loading = findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);
	}
	
	void initTopView()
	{
		// The header holds the whole post body. It is added to the list as a header view before
		// any adapter is set.
		topAreaView  = getLayoutInflater().inflate(R.layout.dgc_post_top_view, null);
		initAudioPlayWidget();
		
		initWidget();
        
        RelativeLayout postTop = (RelativeLayout) topAreaView.findViewById(R.id.post_top);

         postTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Tapping the section strip opens the section with the kind id, name, description
		        // and image id taken from the loaded post.
		        Intent intent = new Intent();
			 	intent.putExtra("from", "lbbs_post_view_activity");
			 	intent.putExtra("kind_id", info.kind_id);
               intent.putExtra("kind_name",info.kind);
               intent.putExtra("kind_desc",info.k_desc);
               intent.putExtra("kind_img_id", info.k_imgid);
			 	intent.setClass(LbbsPostViewActivity.this, SectionMainActivity.class);
			 	startActivity(intent);

			}
		});
         
         rewardRL = (RewardLayout) topAreaView.findViewById(R.id.points_reward_rl);
         
         postShareIV = (ImageView) topAreaView.findViewById(R.id.posts_details_share_iv);
         postShareIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
         topAreaView.findViewById(R.id.posts_details_wechat_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shares straight to a single platform: silent and shown, with no platform
				// chooser.
				sharePost(Wechat.NAME, true, true);
			}
		});
         topAreaView.findViewById(R.id.posts_details_share_friend_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sharePost(WechatMoments.NAME, true, true);
			}
		});
         
         zanICO = (ImageView) topAreaView.findViewById(R.id.posts_details_zan_iv);
         supportLL = (LinearLayout) topAreaView.findViewById(R.id.posts_details_zan_ll);
         supportLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userName = SharedPrefUtils.getInstance().getUserName();
				if(userName!=null&&userName.length()>0){
					// While an earlier praise request is pending, a tap only shows a limit toast.
					if(!zanFlag){
						Toast.makeText(LbbsPostViewActivity.this, getString(R.string.oc_posts_details_zan_limit_toast), Toast.LENGTH_SHORT).show();
						 return;
					 }
					 zanFlag = false;
					 zan();
				}else{
					Intent intent = new Intent();
					intent.setClass(LbbsPostViewActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
         // The praise count opens the list of who praised the post.
         topAreaView.findViewById(R.id.posts_details_zan_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbbsPostViewActivity.this, SupportPostedListActivity.class);
				intent.putExtra("post_id", info.post_id);
				startActivity(intent);
			}
		});
        // List positions count this header, which is why the reply click handler subtracts one.
        listView.addHeaderView(topAreaView);

	}
	
	void showEmptyListview()
	{
		try
		{
			// With no replies, an empty adapter is set so the header and footer still appear.
			if (replysList == null || replysList.size() == 0)
			{
				listView.setAdapter(new LbbsReplyAdapter(this,new ArrayList<LbbsPostReplyInfo>(), updateUiHandler));
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	public void shakeNow()
	{
		// Shake gestures are only logged.
		MyLog.d(tag, "into shakeNow!");
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState( savedInstanceState );
		fromBundle( savedInstanceState );
	}
	
	/**
	 * Restores the reply draft text, voice, camera file name and open dialog id. For the
	 * reply-to-reply dialog (id 3) it looks up the target reply by id in replysList, which is
	 * still null before the first response arrives. When no match is found it builds a placeholder
	 * that carries only the reply id.
	 */
	void fromBundle( Bundle savedInstanceState )
	{
		MyLog.d(tag, "into fromBundle");
		if( savedInstanceState != null )
		{
			Bundle b = savedInstanceState.getBundle(BUNDLE_KEY);
			if( b != null ) 
			{
				showDialogId = b.getInt("show_dialog_id");
				
				replyContent = b.getString("content");
				replyAudioId = b.getString("audioId");
				replyAudioLen = b.getLong("audioLen");
				rukouImg = b.getString("rukou_img");
				
				if( showDialogId == 3 )
				{
					String reply_id = b.getString("reply_id");
					if( reply_id!= null )
					{
						if( replysList != null )
						{
							for( int i = 0; i < replysList.size(); ++i ) 
							{
								String tmpId = replysList.get(i).reply_id;
								if( tmpId.equals( reply_id)) 
								{
									subReplyToInfo = replysList.get(i);
									MyLog.d(tag, "from savedInstanceState-replyId:"+tmpId);
									break;
								}
							}
						}
						if( subReplyToInfo == null ) 
						{
							subReplyToInfo = new LbbsPostReplyInfo();
							subReplyToInfo.reply_id = reply_id;
						}
					}
				}
			}
		}
		
		MyLog.d(tag,"replyContent:"+replyContent+" rAudioId:"+replyAudioId+" rAudioLen:"+replyAudioLen);
	}
	
	protected void onNewIntent(Intent intent)
	{
		// Adopts the new intent, then reruns init so the post id and requests follow it.
		super.onNewIntent(intent);
		setIntent( intent );
		init( null );
	}
 
	/**
	 * Reads the post id, and for some sources the kind and owner, from the extra selected by
	 * "page". For most sources the manage flag is true when the current user owns the post or a
	 * pmMap level of 0 or more applies. The image source checks ownership only, and the acts
	 * source compares the acting uid with the owner uid. Unknown pages, and "inbox_me", take only
	 * "post_id".
	 */
	void initIntentInfo() {
		int pm = -1;
		boolean yes = true;
		boolean no = false;
		Intent i = getIntent();
		Log.e("info.post_id", ""+info.post_id);
		String page  = i.getStringExtra("page");
		
		if( page != null && page.equals( "audio_page") )
		{
			AudioInfo info2 = (AudioInfo)i.getSerializableExtra("audioInfo");
			info.post_id = info2.getPost_id();
			info.uid = info2.getUid();
			if (pmMap.get("0") != null){
				pm = pmMap.get("0");
			}else if(pmMap.get(info2.getKind_id()) != null){
				pm = pmMap.get(info2.getKind_id());
			}
			// no is false, so the expression is simply true or false.
			bManage = ((info2.getUid()!=null&&info2.getUid().equals( SharedPrefUtils.getInstance().getsUdid() ))||pm >= 0)?true:no;
		}
		else if( page != null && page.equals("hotInfo_page") )
		{
			PostsSimpleInfo hotInfo = (PostsSimpleInfo)i.getSerializableExtra("hotInfo");
			info.post_id = hotInfo.getPost_id();
			info.kind_id = hotInfo.getKind_id();
			info.kind = hotInfo.getBbs_kind();
			if (pmMap.get("0") != null){
				pm = pmMap.get("0");
			}else if(pmMap.get(hotInfo.getKind_id()) != null){
				pm = pmMap.get(hotInfo.getKind_id());
			}
			bManage =(( hotInfo.getUid() !=null  &&hotInfo.getUid().equals(  SharedPrefUtils.getInstance().getsUdid()))||pm >= 0)?true:no;
		}
		else if (page != null && page.equals("simpleInfo_page") )
		{
			PostsSimpleInfo simpleInfo = ( PostsSimpleInfo ) i.getSerializableExtra("simpleInfo");
			info.post_id = simpleInfo.getPost_id();
			info.kind_id = i.getStringExtra("kind_id");
			if (pmMap.get("0") != null){
				pm = pmMap.get("0");
			}else if(pmMap.get(simpleInfo.getKind_id()) != null){
				pm = pmMap.get(simpleInfo.getKind_id());
			}
			bManage = (( simpleInfo.getUid() !=null && simpleInfo.getUid().equals(  SharedPrefUtils.getInstance().getsUdid()))||pm >= 0)?true:no;
		}
		else if (page != null && page.equals("imagesInfo_page") )
		{
			MainImgsInfo imagesInfo = ( MainImgsInfo ) i.getSerializableExtra("mainImgsInfo");
			info.post_id = imagesInfo.getPost_id();
			bManage = (imagesInfo.getUid()!=null &&imagesInfo.getUid().equals(  SharedPrefUtils.getInstance().getsUdid()))?yes:false;
		}
		else if (page != null && page.equals("posted_page") )
		{
			info.post_id = i.getStringExtra("post_id");
			info.kind_id = i.getStringExtra("kind_id");
			info.uid = i.getStringExtra("uid");
			if (pmMap.get("0") != null){
				pm = pmMap.get("0");
			}else if(pmMap.get(info.kind_id) != null){
				pm = pmMap.get(info.kind_id);
			}
			bManage = (( info.uid !=null && info.uid.equals(  SharedPrefUtils.getInstance().getsUdid()))||pm >= 0)?true:no;
		}
		else if (page != null && page.equals("acts_page") ) 
		{
			ActsInfo actsInfo = ( ActsInfo ) i.getSerializableExtra("acts_info");
			info.post_id = actsInfo.getPost_id();
			info.kind_id = actsInfo.getKind_id();
			info.uid = actsInfo.getOwner_uid();
			if (pmMap.get("0") != null){
				pm = pmMap.get("0");
			}else if(pmMap.get(actsInfo.getKind_id()) != null){
				pm = pmMap.get(actsInfo.getKind_id());
			}
			bManage = (( actsInfo.getUid().equals(  actsInfo.getOwner_uid() ))||pm >= 0)?true:no;
		}else if (page != null && page.equals("inbox_me") ) 
		{
			info.post_id = i.getStringExtra("post_id");
		}
		else
			info.post_id = i.getStringExtra("post_id");
	}
	
	@Override
	public PortalInfo getPortalInfo() 
	{
		LogUtils.e("info.subject:"+info.subject);
		// Hands the share layout the post id and subject.
		return CSPost.getPortalInfo(info.post_id, info.subject);
	}
	
    String getNullStr( String str )
    {
		return (str == null ? "" : str);
    }
    
    void showShareDialog()
    {
    	sharePost(null, false, true);
    }

	/**
	 * Asks the server for the post's share URL, with a 15-second connect timeout. When ret is true
	 * that URL is used. A false ret or a parse exception is routed into onFailure, which shares a
	 * URL built locally from the post id, so every outcome reaches showOnekeyshare.
	 */
	void sharePost(final String platform, final boolean silent, final boolean show)
	{
		String url = UrlApi.getUrl(this,R.string.share_post_url);
		OCHttp ocHttp= new OCHttp(new OCHttpCallBack(){
			@Override
			public void onSuccess(ResponseInfo responseInfo){
				Gson gson = new Gson();
				try {
					SharePostApi api = gson.fromJson((String)responseInfo.result, SharePostApi.class);
					if (api.isRet()){
						showOnekeyshare(platform, silent, show, api.getUrl());
					}else{
						onFailure(null,"share:"+ api.isRet());
					}
				} catch (Exception e) {
					onFailure(null,e.getMessage());
				}
			}
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				LogUtils.e( new StringBuilder().append(arg1).toString());
				showOnekeyshare(platform, silent, show, ShareUtils.getPostShareUrl(mContext,info.post_id));
				
			}	
		});
		ocHttp.setConn_timeout(15000);

		ocHttp.send(url, false,
				"app_kind",  getString(R.string.ibg_kind),
				"post_id", info.post_id
		);
	}

	/**
	 * Configuration runs only when the field oks is null; the local variable holds either that
	 * field's instance or a new one. show decides whether the share panel opens at all.
	 */
	public void showOnekeyshare(String platform, boolean silent, boolean show, final String postUrl) {

		ShareSDK.initSDK(this, getResources().getString(R.string.shard_sdk_key));
		OnekeyShare oks = null;
		oks = (this.oks==null)?new OnekeyShare():this.oks;
		if (this.oks==null){

		oks.setTitle(new StringBuilder().append(info.subject).toString());
		oks.setTitleUrl(postUrl);
		String simple = "";
		if (info!=null && !TextUtils.isEmpty(info.content)){
			// The share text is the post content with each [img:digits] marker turned into a
			// space, then trimmed. Text shorter than two characters gets the "shared from" phrase
			// appended.
			simple = info.content.replaceAll("\\[img:[0-9]{1,15}\\]"," ").trim();
		}
		if (simple.length()<2){
			simple += String.format(getString(R.string.oc_posts_details_share_from), getString(R.string.app_name));
		}
		// Keeps text plus link within 140 characters. With a 40-character URL the limit is 99, so
		// a 150-character text becomes its first 99 characters, a space and the URL.
		if (simple != null && simple.length()> 139 - postUrl.length()){
			simple = simple.substring(0,139 - postUrl.length())+" "+postUrl;
		}
		oks.setText(new StringBuilder().append(simple).toString());
		// Picks the share picture in stages: the first image in the content view, else the app
		// logo id, fetched at 100x100. The first body image in imgIdList, at 500x500, then
		// replaces it when one exists.
		String imgId = TextImageParser.getFirstImgId(contentText);
		if (imgId == null) imgId = getString(R.string.app_logo_id);
		if (imgId != null){
			String imgUrl = UrlApi.getImgUrl(mContext,R.string.comm_cut_img_url, imgId, 100, 100);
			oks.setImageUrl(imgUrl);;
		}
		if (imgIdList.size() > 0){
			String imgUrl = UrlApi.getImgUrl(mContext,R.string.comm_cut_img_url, imgIdList.get(0), 500,500);
			oks.setImageUrl(imgUrl);;
		}
		oks.setUrl(postUrl);
		oks.setComment(simple);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(postUrl);
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.app_desc));
		try{
			// Location comes from the stored preferences. If either value fails to parse, the rest
			// is skipped and no location is attached.
			oks.setLatitude(Float.parseFloat(SharedPrefUtils.getInstance().getLatitude()));
			oks.setLongitude(Float.parseFloat(SharedPrefUtils.getInstance().getLongitude()));
		}catch(Exception e){
		}

		oks.setCallback(new SharePlatformActionListener(this));

		oks.setSilent(silent);

		if (platform != null){
			oks.setPlatform(platform);
		}

		// “更多”入口：调用系统分享
		Bitmap more = BitmapFactory.decodeResource(getResources(), R.drawable.share_more);
		String label = getString(R.string.oc_me_more_platform);
		// The extra "more" entry opens the system chooser with a plain-text ACTION_SEND that
		// carries only the post URL.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.oc_me_share));
				intent.putExtra(Intent.EXTRA_TEXT, postUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		};
		oks.setCustomerLogo(more, more, label, listener);
		}

		if (show){
			oks.show(this);
		}

	}

	/**
	 * Binds the header's widgets and their click handlers.
	 */
	void initWidget()
	{
		dynamicLL = (LinearLayout) topAreaView.findViewById(R.id.dynamic_view);
		

        subjectText  = (TextView)topAreaView.findViewById(R.id.subject);
         
         contentText  = (TextView)topAreaView.findViewById(R.id.content);
         ((CommTextView)contentText).setImgGoodShow(true);
         
         userText  = (TextView)topAreaView.findViewById(R.id.name);
         
         kindLogoView = (ImageView)topAreaView.findViewById(R.id.logo);
         kindText  = (TextView)topAreaView.findViewById(R.id.kind);
         TextPaint ktp = kindText.getPaint();
         if( ktp != null ) {
             ktp.setFakeBoldText(true);
         }
         
         timeText  = (TextView)topAreaView.findViewById(R.id.time);
         distanceText  = (TextView)topAreaView.findViewById(R.id.distance);
         ImageView loactionIco = (ImageView)topAreaView.findViewById(R.id.loc);
         loactionIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));
         
         replyNumLL   = (LinearLayout)topAreaView.findViewById(R.id.reply_num_tip_ll);
         replyNumText   = (TextView)topAreaView.findViewById(R.id.reply_num_tip);
         replyNumLL.setVisibility(View.GONE);
         touxiangView = (ImageView)topAreaView.findViewById(R.id.touxiang);

         loadingStatus = new LoadingStatusLayout(this);
         // The footer shows loading or error state; tapping it requests the next page of replies.
         listView.addFooterView(loadingStatus);
         loadingStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				getReplyList();
			}
		});
         
         locLy = (LinearLayout)topAreaView.findViewById(R.id.posts_loc);
         locLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("loc_addr", info.locAddr);
					intent.putExtra("gps_lng", info.gps_lng);
					intent.putExtra("gps_lat", info.gps_lat);
		            intent.setClass( LbbsPostViewActivity.this, BaiduMapOverlayActivity.class);
					startActivity(intent);
				}
			}); 
         
         OnClickListener userPageListener = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				MyLog.d(tag, "into userPageListener - onclick");
				// The author's page opens only once the post has a uid.
				if( info == null || info.uid == null )
				{
					return;
				}
				
				Intent i = new Intent();
				i.putExtra("user_id", info.uid );
				i.setClass(LbbsPostViewActivity.this, PersonalMainActivity.class);
				startActivity(i);
			}
		};
    	 touxiangView.setOnClickListener( userPageListener );
    	 userText.setOnClickListener( userPageListener ); 
         
	}
	
	
	/**
	 * Flips the sort and picks the matching URL. Starting from true, the first call gives false
	 * and post_replys_url; the next call gives true and post_last_replys_url.
	 */
	void getReplyListUrl()
	{
		bShowLastReply = !bShowLastReply;
		reply_url = bShowLastReply ? R.string.post_last_replys_url : R.string.post_replys_url;
	}
	
	/**
	 * Opens the shared reply dialog preloaded with the saved draft. Its send button copies text
	 * and voice back into the draft fields before replyPost runs, and showDialogId 1 lets a
	 * restored activity reopen this same dialog.
	 */
	void newReplyDialog() {

		new BackTask( null, new Runnable()
								{
									public void run()
									{
										showCommReplyDialog(
												"post_reply",
												replyAudioId,
												replyAudioLen,
												replyContent
												).setTitle( "参与该话题" )
													 .setButtonLisenter(
															 1,
															 "发言",
															 new OnClickListener()
															 {
																@Override
																public void onClick(View v)
																{
																	replyContent = commReplyDialog.getReplyWidget().getText();
																	replyAudioId = commReplyDialog.getReplyWidget().getAudioId();
																	replyAudioLen = commReplyDialog.getReplyWidget().getAudioLen();
																	
																	replyPost( replyContent);
																}
															 }
													);
										showDialogId = 1;
									}
								}
							).execute();
	}
	
	/**
	 * Toggles the reply order, tells the user which order is now active, resets paging and loads
	 * the first page through replyApi.
	 */
	void refreshReplys()
	{
		new BackTask( null, new Runnable()
								{
									public void run()
									{
										getReplyListUrl();
										if( bShowLastReply )
										{
									Toast.makeText(getApplicationContext(), getString(R.string.oc_posts_details_desc_replays), Toast.LENGTH_SHORT)
									.show();
								}
								else 
								{
									Toast.makeText(getApplicationContext(), getString(R.string.oc_posts_details_acs_replays), Toast.LENGTH_SHORT)
									.show();
								}
								
								reInitPos();
								getReplyList();
							}
						}
			).execute();
	}

	/**
	 * Sends op "zd" with the wanted top_flag. On ret true, hotFlag follows the request and a
	 * PostsRefreshEvent is posted for HotFragment so that list reloads. A false ret or a failure
	 * only shows a toast.
	 */
	private void setHotTop(String post_id,final int flag) {
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid",SharedPrefUtils.getInstance().getsUdid(),
				"post_id", post_id,
				"type",0,
				"op",  "zd",
				"top_flag",flag);

		String url = UrlApi.getUrl(mContext,R.string.post_top_sort_url);
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Gson gson = new Gson();
				try {
					ResultApi api = gson.fromJson(responseInfo.result, ResultApi.class);
					if (api.isRet()) {
						if (mContext instanceof LbbsPostViewActivity) {
							if (flag == 1) {
								showCustomToast(getString(R.string.oc_posts_top_success_toast));
								hotFlag = 1;
							}else {
								showCustomToast(getString(R.string.oc_posts_cancel_top_success_toast));
								hotFlag = 0;
							}
							EventBus.getDefault().post(new PostsRefreshEvent(HotFragment.class.getName()));
						}
					}else{
						Toast.makeText(mContext, api.getMsg()+"",Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					Toast.makeText(mContext,mContext.getString(R.string.oc_json_error),Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				super.onFailure(error, msg);
				Toast.makeText(mContext,msg+"",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One dialog instance is reused. It is created on first use as non-cancelable with no key
	 * listener, and a null draft is shown as empty text.
	 */
	CommReplyDialog showCommReplyDialog( String kind, String audioId, long len, String content )
	{
		if( commReplyDialog   == null ) 
		{
			commReplyDialog  = 	new CommReplyDialog(this,R.style.CustomProgressDialog);
			commReplyDialog.setOnKeyListener(null);
			commReplyDialog.setCancelable(false);	
		}
		
		if( content == null ) content = "";
		commReplyDialog.setInitInfo(kind, audioId, len, content);
		
		commReplyDialog.show();
		return commReplyDialog;
	}
	
	/**
	 * Saves the dialog id, the dialog's current text, voice id and length (empty or 0 when no
	 * dialog exists), and the camera file name. For the reply-to-reply dialog it also saves the
	 * target reply id so fromBundle can find it again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		
		MyLog.d(tag,"into onSaveInstanceState");
		Bundle b = new Bundle();
		b.putInt("show_dialog_id", showDialogId );
		
		String content = null, audioId = null;
		long len = 0;
		
		content = (commReplyDialog==null)?"":commReplyDialog.getReplyWidget().getText();
		audioId = (commReplyDialog == null)?"":commReplyDialog.getReplyWidget().getAudioId();
		len = (commReplyDialog == null)?0:commReplyDialog.getReplyWidget().getAudioLen();
		b.putString("content", content);
		b.putString("audioId", audioId);
		b.putLong("audioLen", len);
		b.putString("rukou_img", rukouImg);
		
		MyLog.d(tag,"content:"+content+"\t audioId:"+audioId+"\t audioLen:"+audioLen);
		
		if( showDialogId == 3 && subReplyToInfo != null )
		{
			b.putString("reply_id", subReplyToInfo.reply_id);
		}
		
		outState.putBundle(BUNDLE_KEY, b);
		super.onSaveInstanceState(outState);
	}
	
	void setWidgetVal( JSONObject jsonObject )
	{
		MyLog.d(tag,"into setWidgetVal");
		
		// Here bManage becomes ownership alone, replacing any value set earlier from intent data
		// or the menu.
		bManage = ( info.uid != null && info.uid.equals( ibg_udid));
		// The subject is prefixed with HTML labels built from the post's flag bits.
		subjectText.setText( Html.fromHtml(BbsPostManage.getPostFlagStrAll(info.label)+getNullStr( info.subject)));
		
		dealTextContent(info.content, jsonObject);
		LogUtils.e("---:>"+info.content);

		praiseTV = (TextView) topAreaView.findViewById(R.id.posts_details_zan_tv);
		// A missing praise count is shown as "0".
		info.praise_num = "" + (info.praise_num == null ? "0" : info.praise_num);
		praiseTV.setText(info.praise_num);

		LogUtils.e("info.replyNum+info.sub_reply_num="+(info.replyNum+info.sub_reply_num));
		LogUtils.e("info.replyNum:info.sub_reply_num="+info.replyNum+":"+info.sub_reply_num);

		userText.setText( getNullStr( info.userName ));
		// create_time is in seconds, hence the multiplication by 1000 before formatting.
		timeText.setText( ""+new StringBuilder().append(getString(R.string.oc_posts_details_owner)).append("   ").append( TimeTool.getFriedlyTimeStr2( info.create_time*1000)));
		
		info.locAddr = (info.locAddr == null ? "" : info.locAddr);	
    	distanceText.setText("" + info.locAddr);
    	if (info.read_num.equals("0")){
	    	replyNumLL.setVisibility(View.GONE);
		}
    	// The location row is hidden when the address is empty or equals one of the two
    	// placeholder strings.
    	if(info.locAddr.equals("") 
    			|| info.locAddr.equals(getString(R.string.oc_posts_details_unknown_address))
    			||info.locAddr.equals(getString(R.string.oc_select_address_no_show))){
    		locLy.setVisibility(View.GONE);
    	}else{
    		locLy.setVisibility(View.VISIBLE);
    	}
		kind = info.kind;
		kind = (kind==null)?"":kind;
        kindText.setText( getNullStr( kind ));
        
        String logoUrl = UrlApi.getImgUrl( mContext,R.string.comm_cut_img_url,info.k_imgid );
        bitmapUtils.display( kindLogoView, logoUrl);
        
        getTouxiang();

        //打赏控件
        rewardRL.setPreClickData(info);
		// The reward block receives the post and then loads its own list by post id.
		rewardRL.requestListData(info.post_id);
	}

	// 按 [img:id] 拆分正文，依次显示文字、表情和图片
	private void dealTextContent( String content, JSONObject jsonObject ) {
		if (dynamicLL != null) {
			dynamicLL.removeAllViews();
		} else {
			return;
		}
		// Each match is an [img:id] marker, optionally followed by text ending in a bracketed
		// number. Width and height come from the keys "w"+id and "h"+id in jsonObject. An image 60
		// or less on either side is treated as an emoji and stays inside the text handed to
		// showContent; larger ones end the text run and are drawn by showPic.
		mPattern = Pattern.compile("\\[img:[0-9]{1,15}\\]{1,1}(.{1,20}\\(\\d{1,15}\\))*");
		Matcher matcher = mPattern.matcher(content);
		String s;
		int oldEnd =0;
		boolean isBiaoqing = false;
		// When a size lookup fails, w, h and isBiaoqing keep the previous image's values.
		Float w = 0F;
		Float h = 0F;
		while (matcher != null && matcher.find()) {
			String matStr = matcher.group();
			int lastIdx = matStr.indexOf(']', "img:".length());
			// The id is the part between "[img:" and the first "]", so "[img:123]" yields "123".
			String imgId = matStr.substring("img:".length()+1, lastIdx);
			try {
				w = Float.parseFloat(jsonObject.getString("w"+imgId));
				h = Float.parseFloat(jsonObject.getString("h"+imgId));
				LogUtils.e("w:"+w+"h:"+h+imgId);
				if(w<=60||h<=60){
					isBiaoqing =true;
				}else{
					isBiaoqing =false;
				}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
			
			// jianxi is the gap since the previous match. The first branch handles a first match
			// that is not at the start; the second handles a match at index 0.
			int jianxi =  matcher.start()-oldEnd;
			// Example: "ab[img:7]cd" with w7 300 and h7 200 shows "ab" and then image 7, and the
			// loop's tail shows "cd". With w7 40 it shows "ab[img:7]" as text and then "cd".
			if(jianxi  == matcher.start() && matcher.start() != 0 ){
				if(isBiaoqing){
					s = content.substring(0, matcher.end());
				}else{
					s = content.substring(0, matcher.start());
				}
				showContent(s);
				if(!isBiaoqing){
					showPic(imgId,w,h);
				}
			}else if(matcher.start() == 0) {
				if(!isBiaoqing){
					showPic(imgId,w,h);
				}else{	
					s = matStr;
					showContent(s);
				}
			}
			// For later matches, only a gap longer than one character is drawn as text before the
			// image.
			if(jianxi != matcher.start() && oldEnd > 0){
				if(jianxi > 1){
					if(isBiaoqing){
						s = content.substring(oldEnd, matcher.end());
					}else{
						s = content.substring(oldEnd,matcher.start());
					}
					
					showContent(s);
					if(!isBiaoqing){
						showPic(imgId,w,h);
					}
				}else {
					if(!isBiaoqing){
						showPic(imgId,w,h);
					}else{
						s = matStr;
						showContent(s);
					}
				}
			}
			oldEnd = matcher.end();
		}
		// Text after the last marker is shown as well.
		if (oldEnd < content.length()) {
			s = content.substring(oldEnd, content.length());
			showContent(s);
		}
		// Listeners are attached after the whole body exists, so each one can open the gallery at
		// its own image.
		for(int k=0;k<imgViewList.size();k++){
			String imgId = imgViewList.get(k).getImgId();
			imgViewList.get(k).getView().setOnClickListener(new IvListener(imgId));
		}
	}
	// 按 [yy:id:len] 拆分文字，依次显示文字和语音
	private void showContent(String s) {
		mPattern = Pattern
				.compile("\\[yy:[0-9]{1,15}:[0-9]{1,15}\\]");
		Matcher matcher = mPattern.matcher(s);
		int oldEnd = 0;
		int begin;
		String text;
		while (matcher != null && matcher.find()) {
			String matStr = matcher.group();
			begin = "yy:".length()+1;
			String[] infos = matStr.substring(begin,matStr.length() - 1).split(":");
			String id;
			long len;
			// The pattern only matches two digit groups, so the split yields two parts.
			if (infos.length == 2) {
				id = infos[0];
				len = Long.parseLong(infos[1]);
			}else{
				continue;
			}
			int jianxi =  matcher.start()-oldEnd;
			if(jianxi  == matcher.start() && matcher.start() != 0){
				text = s.substring(0, matcher.start());
				showText(text);
				showAudio(id,len);
			}else if(matcher.start() == 0){
				showAudio(id,len);
			}

			if(jianxi != matcher.start() && oldEnd > 0){
				if(jianxi > 1){
					text = s.substring(oldEnd,matcher.start());
					showText(text);
					showAudio(id,len);
				}else{
					showAudio(id,len);
				}
			}
			oldEnd = matcher.end();
		}
		if(oldEnd < s.length()){
			text = s.substring(oldEnd,s.length());
			showText(text);
		}
	}
	private void showAudio(String id, long len) {
		final AudioPlayLayout audioPlayLayout = new AudioPlayLayout(this);
		audioPlayLayout.setAudioInfo(id, len);
		// Kept in audioList so onPause can stop it.
		audioList.add(audioPlayLayout);
		audioPlayLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		dynamicLL.addView(audioPlayLayout);
	}
	
	// 拆分出短链接，依次显示文字和超级链接
	private void showText(String s) {
		String shortLinK;
		Pattern mPattern = Pattern
				.compile("(http://cs.example/)[a-zA-Z0-9]{1,15}");
		Matcher matcher = mPattern.matcher(s);
		int oldEnd = 0;
		String text;
		while (matcher.find()) {
			shortLinK = matcher.group();
			LogUtils.e(shortLinK+"----------------------------------||----");
			int jianxi =  matcher.start()-oldEnd;
			if(jianxi  == matcher.start() && matcher.start() != 0){
				text = s.substring(0, matcher.start());
				showText2(text);
				showLinK(shortLinK);
			}else if(matcher.start() == 0){
				showLinK(shortLinK);
			}

			if(jianxi != matcher.start() && oldEnd > 0){
				if(jianxi > 1){
					text = s.substring(oldEnd,matcher.start());
					showText2(text);
					showLinK(shortLinK);
				}else{
					showLinK(shortLinK);
				}
			}
			oldEnd = matcher.end();
		}
		if(oldEnd < s.length()){
			text = s.substring(oldEnd,s.length());
			showText2(text);
		}
		
	}

	//显示超级链接
	private void showLinK(String shortLinK) {	
		// The view is added before it is configured. It receives the post id, the image URL base,
		// session and GPS data and the refer JSON, and then requests the link.
		SuperLinkRL rl = new SuperLinkRL(LbbsPostViewActivity.this);
		dynamicLL.addView(rl);
		rl.setStartClass(MoreInfoWebViewActivity.class, info.post_id,UrlApi.getUrl(LbbsPostViewActivity.this, R.string.comm_cut_img_url));
		rl.setParams(SharedPrefUtils.getInstance().getsUdid(), SharedPrefUtils.getInstance().getsId(), UrlApi.SECRET_KEY, SuperLinkCsApi.getGPSJSon(),getRefer());
		rl.requestLink(getString(R.string.ibg_kind), shortLinK,rl);
	}

	/**
	 * Builds unquoted JSON from the two ids: kind_id 5 and post_id 9 give
	 * {"kind_id":5,"post_id":9}.
	 */
	private String getRefer(){
		return  "{\"kind_id\":"+info.kind_id+",\"post_id\":"+info.post_id+"}";
	}
	
	/**
	 * Adds one text view per text run after replaceCs, at 16sp with 1.18 line spacing, with every
	 * Linkify type made clickable.
	 */
	private void showText2(String s) {
		 String text = replaceCs(s);
		CommTextView commEditText = new CommTextView(this);
		commEditText.setTextSize(16);
		commEditText.setLineSpacing(0.0F, 1.18F);
		commEditText.setTextColor(getResources().getColor(R.drawable.dgc_post_content_gray));
		commEditText.setText(new StringBuilder().append(text).toString());
		commEditText.setAutoLinkMask(Linkify.ALL);
		commEditText.setLinkTextColor(0xff4c525a);
		commEditText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		dynamicLL.addView(commEditText);

	}

	public String replaceCs(String text) {
		String regex = "cs://[^\\[:#!'\\s\"?\\.]{1,20}(\\.[0-9]{1,20})*/.{1,}//";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			text = text.replace("欢迎大家关注：", "");
			text = text.replace(matcher.group(), "");
		}
		return text;
	}

	private void showPic(String imgId, float w, float h) {
		// Recording the id here keeps imgIdList in body order for sharing and the gallery.
		imgIdList.add(imgId);
		iv = new ImageView(this);
		ImgBean imgBean = new ImgBean();
		imgBean.setImgId(imgId);
		imgBean.setView(iv);
		imgViewList.add(imgBean);
	    dynamicLL.addView(iv);
		
		// The view height keeps the image's proportions at screen width. For example w 400, h 300
		// and a 1080-pixel screen give height 810 and width 1055; a height of 0 keeps the default
		// layout.
		float wh1 = h/w;
		int screen_width = ScreenUtil.getScreenWidth(this);
		int height= (int) (screen_width * wh1);
		if (height != 0) {
			iv.setLayoutParams(new LayoutParams(screen_width-25,height,1));
		}
		iv.setBackgroundResource(R.drawable.dgc_default_100);
		// The placeholder background is replaced by white once the bitmap arrives, and each loaded
		// bitmap is collected in bitmapList.
		BitmapLoadCallBack callBack = new BitmapLoadCallBack(){
			@Override
			public void onLoadCompleted(View container,
										String uri,
										Bitmap bitmap,
										BitmapDisplayConfig displayConfig,
										BitmapLoadFrom loadFrom) {
				container.setBackgroundResource(R.color.white);
				super.onLoadCompleted(container, uri, bitmap, displayConfig, loadFrom);
				bitmapList.add(bitmap);
			}
		};

		// A height-to-width ratio of 4 or more counts as a long image and is fetched at 2000x2000.
		// Other images use 600, or 800 on screens wider than 500 pixels.
		if(wh1>=4){
			// 长图
			String img_url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, imgId,2000,2000);
			bitmapUtils.display(iv, img_url, callBack);
		}else{
			int size = 600;
			if (com.ixmerel.tools.utils.ScreenUtil.getScreenWidth(this)>500){
				size = 800;
			}
			String img_url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, imgId,size,size);
			bitmapUtils.display(iv, img_url, callBack);
		}

	}

	public void showTitleLayout(boolean show) {
		if (newTitleLayout != null) {
			newTitleLayout.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}

	void getTouxiang()
	{
		LogUtils.e("---------------------"+info.txImgId);

		// The avatar loads only when an image id exists and is not "0".
		if( info.txImgId != null && !info.txImgId.equals("0") )
		{
			String url = UrlApi.getImgUrl( this,
							  R.string.comm_cut_img_url,
							  info.txImgId );

			Glide.with(this).load(url).into(touxiangView);

		}
	}
	
    void initAudioPlayWidget()
    {
    	audioPlay = (AudioPlayLayout)topAreaView.findViewById(R.id.play_audio);
    	audioPlayArea = topAreaView.findViewById(R.id.audio_play_area);
    }
    
		/**
		 * Copies the picked file into the reduce directory under a name built from counter i, then
		 * uploads the copy as a multipart jpg. When no uid is stored a fixed uid is sent. On ret
		 * true the original path is mapped to the returned img_id in group.uploadSend, which
		 * replyPost turns into [img:id] markers.
		 */
		private void uploadingImages(final String picPath) {
			if (picPath != null) {
				String url = UrlApi.getUrl(this,R.string.comm_up_img_url);
				File uploadingFile = new File(picPath);
				
				copyFile(uploadingFile.getPath(),new StringBuilder().append(FileIOUtils.createReduceDir()).append("/15011").append(i).append("_user.jpg").toString());
				File file = new File(new StringBuilder().append(FileIOUtils.createReduceDir()).append("/15011").append(i).append("_user.jpg").toString());
				i++;
				OCHttpUtils httpUtils = new OCHttpUtils();
				WRequestParams params = new WRequestParams();
				params.addBodyParameter("file", file);
				params.addBodyParameter("uid",
						SharedPrefUtils.getInstance().getsUdid() == null ? "150117" : SharedPrefUtils.getInstance().getsUdid());
				params.addBodyParameter("img_fmt", "jpg");
				httpUtils
						.send(WHttpRequest.WHttpMethod.POST, url, params,
								new OCRequestCallBack<String>() {

									@Override
									public void onFailure(WHttpException arg0,
											String arg1) {
										Log.e("图片上传失败", "图片上传失败，原因："+arg1);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {
										super.onSuccess(arg0);
										Log.e("图片上传是否成功？", new StringBuilder().append(arg0.result).toString());
										try {
											JSONObject json = new JSONObject(
													arg0.result);
											if (json != null
													&& json.getBoolean("ret")) {
												img_id = json
														.getString("img_id");
												group.uploadSend.put(picPath,
														img_id);
												LogUtils.e(" 上传图片信息  "
														+ picPath + img_id);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
			}
		}
	
		/**
		 * Byte copy through a 1444-byte buffer. A missing source does nothing, and any error is
		 * printed rather than thrown. The output stream is closed first, then the input, even when
		 * writing fails.
		 */
		public  void copyFile(String oldPath, String newPath) {
			try {
				int bytesum = 0;
				int byteread = 0;
				File oldfile = new File(oldPath);
				if (oldfile.exists()) {
					InputStream inStream = new FileInputStream(oldPath);
					FileOutputStream fs = null;
					try {
						fs = new FileOutputStream(newPath);
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread;
							System.out.println(bytesum);
							Log.e("字节数 文件大小", bytesum+"");
							fs.write(buffer, 0, byteread);
						}
					} finally {
						try {
							if (fs != null) {
								fs.close();
							}
						} finally {
							inStream.close();
						}
					}
				}
			} catch (Exception e) {
				System.out.println("复制单个文件操作出错");
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes a reduced JPEG at quality 70 named "small_" plus the original name into the album
		 * directory and returns that file. It returns null for a null input or an IOException, and
		 * the decoded bitmap is recycled in every case.
		 */
		public File getFileCompress(File f) {
			Bitmap bm = null;
			File compressFile = null ;
			if (f != null) {
				try {
					bm = PictureUtil.getSmallBitmap(f.getPath());
					FileOutputStream fos = new FileOutputStream(new File(
							new PictureUtil(this).getAlbumDir().getPath(),
							"small_" + f.getName()));
					bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					fos.close();
					compressFile = new File(
							new PictureUtil(this).getAlbumDir(), "small_"
									+ f.getName());
					Log.e("压缩文件：", "compressFile:" + compressFile);
					return compressFile;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bm != null) {
						bm.recycle();
					}
				}
			}
			return null;
		}
   
	

	
	 @Override
	 public void onActivityResult(int req, int ret, Intent intent)
	 {
		MyLog.d(tag, "onActivityResult: req:"+req+" ret:"+ret+" intent:"+intent);
		// Request 68 signals a finished reward and only reloads the reward list.
		if (req == 68 &&  ret == RESULT_OK){
			if (rewardRL != null){
				rewardRL.requestListData(info.post_id);
			}
			return;
		}else if( req == 0 && ret == AddPhotosActivity.RESULT_CHOSEN_PHOTOS ){ //来自多图选择返回
			// Photo picker result: every chosen path is uploaded, and the selection replaces
			// pictrueMap in pick order.
			List<ImageItem> list = (List<ImageItem>) intent.getSerializableExtra("chosen_photos_data");
			Map<String, String> map = null;
			if (list != null && list.size() > 0) {
				map = new LinkedHashMap<String, String>();
				// Restarts the copy-name counter for this batch.
				i = 0;
				for (ImageItem item : list) {
					map.put(item.getOrigin_path(), item.getOrigin_path());
					uploadingImages(item.getOrigin_path());
					i++;
				}
				group.pictrueMap.clear();
				group.pictrueMap.putAll(map);
			} else {
				group.pictrueMap.clear();
			}
			// The count badge shows only when at least one picture is chosen.
			if (group.pictrueMap != null && group.pictrueMap.size() > 0) {
				group.pitrueNumRl.setVisibility(View.VISIBLE);
				group.pictrueNum.setText(""+group.pictrueMap.size());
			}else{
				group.pitrueNumRl.setVisibility(View.GONE);
				group.pictrueNum.setText("0");
			}
			group.showPictrue();
			group.llPictrue();
		}
		 // RESULT_EDITED comes back from EditPostActivity. The local fields are updated, then the post
		 // and its replies are reloaded from the start.
		 if(ret == EditPostActivity.RESULT_EDITED){//接收编辑文章返回
				String subject = intent.getStringExtra("subject");
				String content = intent.getStringExtra("content");
				String audioId1 = intent.getStringExtra("xid");
				long xlen = intent.getLongExtra("xlen", 0);
				contentText.setText(content);
				subjectText.setText(subject);
				info.subject = subject;
				info.content = content;
				info.audioId = audioId1;
				info.audioLen = xlen;
				// Cleared before reload so showPic rebuilds the id list from the edited content.
				imgIdList.clear();
				getPostInfo();
				reInitPos();
				
			}else if( ret == SubReplyActivity.RESULT_SUB_REPLIED )
		{
			// A reply to a reply was posted on the other screen, so the list is redrawn.
			replysAdapter.notifyDataSetChanged();
			LogUtils.e("2014-1-8 16:23   刷新适配器");
		}
		else if( ret == 88 )
		{
			if( replysAdapter != null ) 
			{
				replysAdapter.notifyDataSetChanged();
			}
		}
		else
		{
		if( ret == RESULT_OK )
		{
			
			if( req == 1 )
			{
				// Camera result: the photo path is rebuilt from the directory and the saved file
				// name.
				String picturePath = new StringBuilder().append(IMAGE_DIR).append("/").append(rukouImg).toString();
				uploadingImages(picturePath);
				group.pictrueMap.put(picturePath, picturePath);
				if (group.pictrueMap != null && group.pictrueMap.size() > 0) {
					group.pitrueNumRl.setVisibility(View.VISIBLE);
					group.pictrueNum.setText(""+group.pictrueMap.size());
				}else{
					group.pitrueNumRl.setVisibility(View.GONE);
					group.pictrueNum.setText("0");
				}
				group.showPictrue();
				return;
			}
			else if( req == 2 )
			{
				Uri uri = intent.getData();
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	            // Gallery result: the file path comes from the DATA column of the first row for
	            // the returned URI.
	            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
	            cursor.moveToFirst();

	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            String picturePath = cursor.getString(columnIndex);
	            cursor.close(); 
	            uploadingImages(picturePath);
	            group.pictrueMap.put(picturePath, picturePath);
				if (group.pictrueMap != null && group.pictrueMap.size() > 0) {
					group.pitrueNumRl.setVisibility(View.VISIBLE);
					group.pictrueNum.setText(""+group.pictrueMap.size());
				}else{
					group.pitrueNumRl.setVisibility(View.GONE);				
					group.pictrueNum.setText("0");
				}
				group.showPictrue();
				return;
			}
		}

		// Request codes above 100 belong to the reply dialog's image upload. If the dialog was
		// lost, for example after recreation, it is rebuilt from showDialogId and the saved draft
		// before the upload view is reopened.
		if( req > 100 )
		{
			
			if( commReplyDialog == null )
			{
				if( showDialogId == 1 ) 
				{
					newReplyDialog();
				}
				else
				{
					subReplyDialog( subReplyToInfo );
				}
				String s = showDialogId == 3?"sub_reply":"post_reply";
				commReplyDialog.setInitInfo(s, replyAudioId, replyAudioLen, replyContent);
			}
			
			if( commReplyDialog.getReplyWidget().getImgUploadWidget().getImgUploadLayout() == null )
			{ 
				commReplyDialog.getReplyWidget().getImgUploadWidget().showUploadDialog();
			}
		}
		
		// Forwards the result to the dialog's upload layout and then shows that layout again.
		if( ret == RESULT_OK && commReplyDialog != null && commReplyDialog.getReplyWidget().getImgUploadWidget().getImgUploadLayout() != null )
		{
			commReplyDialog.getReplyWidget().getImgUploadWidget().getImgUploadLayout().onActivityResult(req, ret, intent);
			commReplyDialog.getReplyWidget().getImgUploadWidget().showUploadDialog();
		}
		}
	 }

	 /**
	  * Also refreshes ibg_udid from preferences. Without a user name it shows a dialog whose left
	  * button opens login, and it returns false.
	  */
	 boolean checkLogined() 
	 {
		boolean breturn = true;
		String userName = SharedPrefUtils.getInstance().getUserName();
		ibg_udid = SharedPrefUtils.getInstance().getsUdid();
		if (userName == null || userName.length() <= 0) 
		{
		
			MyAlertDialog.getInstance(this)
			.setTitle(getString(R.string.oc_me_login))
	        .setMessage(getResources().getString(R.string.not_login_info2))
	        .setBtnLisenter(MyAlertDialog.LEFT_BTN,new OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(LbbsPostViewActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			})
			.setBtnLisenter(MyAlertDialog.RIGHT_BTN, null).show();

			breturn = false;
		}
		 
		return breturn;
	 }
	 
	 void delPostDialog()
	 {
	 	// Deletion runs only after the user confirms.
	 	Dialog dialog = new AlertDialog.Builder(LbbsPostViewActivity.this)
		.setTitle(getString(R.string.oc_posts_details_delete_ensure))
		.setMessage(getString(R.string.oc_delete_warning))
		.setPositiveButton(getString(R.string.oc_delete), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				delPost();
			}
		})
		.setNegativeButton(getString(R.string.oc_cancel), null)
		.create();
	 	
	 	dialog.show();
	 }
	 
	 boolean bLoading = false;
	 private void getPostInfo()
	 {
		// Skipped while an earlier post request is still running, or before the views exist.
		if( loading == null || bLoading ) 
		{
			return;
		}
		 
		bLoading = true;
		bGetPostInfoEnd = false;
		loading.setVisibility(View.VISIBLE);
		
		
		// One request returns the post, the first page of replies (begin 0, len page_len), image
		// sizes, images and flags. need_pm is "true" only while kind_pm is still negative.
		viewApi.postApi( R.string.post_info2_url,
						 new Object[]{ "post_id", info.post_id,
				 					   "uid", ibg_udid,
									   "need_pm", "" + (kind_pm < 0),
									   "gps_lng",SharedPrefUtils.getInstance().getLongitude(),
						               "gps_lat",SharedPrefUtils.getInstance().getLatitude() ,
									   "addr",SharedPrefUtils.getInstance().getAddress(),
									   "s_udid", ibg_udid ,
									   "s_id", SharedPrefUtils.getInstance().getsId() , 
									   "begin", 0,
									   "len", page_len,
									   "need_flag", true,
									   "need_imgs","yes",
									   "need_whs","yes"
										}
				);
	}
	 
	 @Override
	 public void preLoad()
	 {
		 
	 }
	 
	 /**
	  * The post is parsed here and rendered in updateUi. Replies from the same response go through
	  * dealWithReplysResult in updateUi, on the main thread that owns the list, so there is no
	  * separate first page request.
	  */
	 @Override
	 public boolean processResult( JSONObject json )
	 {
		dealPostInfoResult( json );	
		return true;
	 }
	 
	 @Override
	 public boolean updateUi( JSONObject json )
	 {
		// Replies are parsed first so showReplyInfo can build its adapter from them. The
		// empty-list fallback comes after that, and the end flag is set last.
		bLoading = false;
		loading.setVisibility(View.GONE);
		dealWithReplysResult( json );
		showPostInfo( json );
		showReplyInfo( json );
		showEmptyListview();
		
		bGetPostInfoEnd = true;
		
		return true;
	 }
	 
	 void showPostInfo( JSONObject json ) 
	 {
		try
		{
			if( json != null && json.getBoolean("ret") )
			{
				topAreaView.setVisibility(View.VISIBLE);
				// The header voice player is used only when the post carries a voice id and a
				// length.
				if( audioLen > 0 && audioId != null && !audioId.equals("0"))
				{
					audioPlay.setAudioInfo(audioId, audioLen);
					audioList.add(audioPlay);
					audioPlayArea.setVisibility( View.GONE );
					audioPlay.setVisibility(View.VISIBLE);
				}
				else
				{
					audioPlayArea.setVisibility( View.GONE );
				}
				// A missing img_wh gets a placeholder object. setWidgetVal then still receives an
				// object, but every per-image size lookup fails.
				if( !json.has( "img_wh") )
				{
					JSONObject object = new JSONObject();
					object.put("ret", false);
					object.put("msg", "无法获取宽高");
					json.put( "img_wh", object );
				}
				
				JSONObject imgWH = json.getJSONObject("img_wh");
				setWidgetVal( imgWH );
				// After the first response pno is 1 for a full page or -2 for a short one, so both
				// cases take focus on the subject.
				if( pno <= 1 )
				{
					//让标题获取焦点,防止输入框获取焦点
					subjectText.setFocusable(true);
					subjectText.setFocusableInTouchMode(true);
					subjectText.requestFocus();
				}
			}
			else 
			{
				boolean notHave = false;
				try
				{
					notHave = json.getBoolean("not_have");		
				}
				catch(Exception ex) {}
				
				// A post the server reports as missing closes the page; any other failure only
				// shows the message with a refresh hint.
				if( notHave )
				{
					Toast.makeText(this, getString(R.string.oc_posts_is_not_exist), Toast.LENGTH_SHORT).show();
					finish();
				}	
				else 
				{
					String msg = "";
					try 
					{
						if (json != null) msg = json.getString("msg");
						else msg = "";
					}
					catch( Exception ex ) {}
					showCustomToast(new StringBuilder().append(getString(R.string.oc_posts_details_error)).append(msg).append(",").append(getString(R.string.oc_posts_details_please_refresh)).toString());
				}
			}
		}
		catch( Exception ex ) 
		{
			LogUtils.e( ex.getMessage(), ex);
		}
	 }
	 
	 void showReplyInfo( JSONObject json )
	 {
		// Clears the footer state first; a success leaves it clear.
		loadingStatus.hideAllView();
		
		try
		{
			if( json != null && json.getBoolean("ret") )
			{
				
				JSONArray jarr = null;
				try
				{
					jarr = json.getJSONArray("list");
				}
				catch(Exception ex) {} ;
					
				if( jarr != null && jarr.length() < page_len )
				{
					loadingStatus.hideAllView();
				}
				
				if( replysAdapter == null )
				{
					replysAdapter = new LbbsReplyAdapter(this, replysList,updateUiHandler);
					listView.setAdapter( replysAdapter );
				}
				else 
				{
					// The list's scroll position is saved and restored around the refresh, so new
					// rows do not move the view.
					Parcelable state = listView.onSaveInstanceState(); // 保存Listview当前位置
					replysAdapter.notifyDataSetChanged();
					listView.onRestoreInstanceState(state); // 恢复Listview当前位置
				}
				
				 listView.setOnItemClickListener
				 (
						 new OnItemClickListener() {
							 @Override
							 public void onItemClick(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3) {
								 // Position 0 is the header, so position 1 is reply index 0. A
								 // click on the footer fails the lookup and is only printed.
								 int index = arg2 - 1;
								 try {
									 LbbsPostReplyInfo info = replysList.get(index);
									 String str = SharedPrefUtils.getInstance().getUserName();
								if( str != null && str.length() > 0 )
								{
									// listAdapter is cleared before the reply is put into the
									// intent. The reply opens with request code 90 and is also
									// kept as the static instance's postReplyInfo.
									info.listAdapter = null;
									 Intent i = new Intent();
									 i.putExtra("lbbs_posted_reply", info );
									 i.setClass(LbbsPostViewActivity.this, SubReplyActivity.class);
									 startActivityForResult(i, 90);
									 lbbsPostViewActivity.postReplyInfo = info;
								}	
								else
								{
									 Intent intent = new Intent();
									 intent.setClass(LbbsPostViewActivity.this,LoginActivity.class);
									 startActivity(intent);
								}
    
								 } catch (Exception e) {
									 e.printStackTrace();
								 }
							 }
						 });
				
				if( bGetPostInfoEnd ) 
				{
					// After the first page, the list jumps to the first reply just below the
					// header.
					if( pno <= 1 && (replysList == null || replysList.size() <= page_len ) )
					{
						listView.setSelection( listView.getHeaderViewsCount() );
					}
				}
			}
			else
			{
				boolean not_have = false;
				try
				{
					not_have = json.getBoolean("not_have");
				}
				catch(Exception ex)
				{
					
				}
				
				if( json != null && not_have )
				{
					// not_have from the server means there are no more replies, so paging stops.
					pno = -2;
					loadingStatus.hideAllView();
				}
				else
				{
					String s = "";
					if( json != null ) s = json.getString("msg");
					// Error text shows in the footer only after the post request has finished;
					// during the combined first response it stays hidden.
					if( bGetPostInfoEnd ) 
					{
						loadingStatus.showResultView(new StringBuilder().append(getString(R.string.oc_posts_details_replay_list_error)).append(s).toString());
					}
				}
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	 }
	 
	 /**
	  * Reads the post fields. Kind, voice, address, section info and pm each have their own try,
	  * so a missing one skips only that group. A missing required field in the main block stops
	  * everything after it, including the history save.
	  */
	 void dealPostInfoResult( JSONObject json ) 
     {
		MyLog.d(tag, "json-str:"+json);
		 
		try
		{	
			if( json != null && json.getBoolean("ret") )
			{
				LogUtils.e("get posts info :"+json.toString());
				try
				{
					info.kind = json.getString("kind");
					info.kind_id = json.getString("kind_id");
					kind_id = info.kind_id;
					LogUtils.d("info.kind:"+info.kind+"info.kind_id:"+info.kind_id);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

				info.content = json.getString("content");
				info.create_time = json.getLong("create_time");
				info.edit_time = json.getLong("edit_time");
				info.uid = json.getString("uid");
				info.userName = json.getString("user_name");
				info.replyNum = json.getLong("reply_num");
				info.sub_reply_num = json.getLong("subr_num");
				info.subject = json.getString("subject");
				info.txImgId = json.getString("tx_id");
				info.label = json.has("flag") ? json.getInt("flag") : 0;
				// Bit 1 of the flag clears pdFlag: flag 3 gives false, flag 2 gives true.
				pdFlag = (info.label & 1) > 0 ? false : true;
				if (json.has("top_flag")) {
					// Any top_flag other than "0" counts as pinned.
					if (json.getString("top_flag").equals("0")) {
						hotFlag = 0;
					}else{
						hotFlag = 1;
					}
				}
				info.isPraise = json.getBoolean("isPraise");
				info.reply_num=json.getString("reply_num");
				info.read_num = json.getString("read_num");
				info.subr_num=json.getString("subr_num");
				info.praise_num=json.getString("praise_num");
				info.isCollect=json.getBoolean("isCollect");
			    info.is_nm = json.getBoolean("is_nm");
				// Records the visit as a history entry: post id, flag 1, subject and the time in
				// seconds.
				HistoryInfo h = new HistoryInfo();
				h.setComm_id(info.post_id);
				h.setFlag(1);
				h.setSubject("" + info.subject);
				h.setSave_time(System.currentTimeMillis() / 1000);
				dbUtils.saveOrUpdate(h);
				try
				{
					audioLen = json.getLong("xlen");
					audioId = json.getString("xid");
					xkind = json.getString("xkind");
				}
				catch(Exception ex )
				{
					ex.printStackTrace();
				}

				try
				{
					info.locAddr = json.getString("addr");
					info.gps_lat = json.getDouble("gps_lat");
					info.gps_lng = json.getDouble("gps_lng");
				}
				catch(Exception ex )
				{
				}

				try
				{
					info.k_desc = json.getString("k_desc");
					info.k_imgid = json.getString("k_imgid");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				
				try
				{
					if (json.has("pm"))
					{
						kind_pm = json.getInt("pm");
					}
					MyLog.d(tag, "kind_pm:"+kind_pm);
				}
				catch(Exception ex )
				{
					ex.printStackTrace();
				}
				MyLog.d(tag, "kind_pm:"+kind_pm);
			}
		}
		catch( Exception ex )
		{
			MyLog.d(tag, ""+ex.getLocalizedMessage());
			LogUtils.e( ex.getMessage(), ex);
			
			ex.printStackTrace();
		}
	 }
	
	 /**
	  * Reply draft fields; they survive dialog reopening and state restore.
	  */
	 String replyContent = null, replyAudioId = null;
	 long replyAudioLen = 0;

	 /**
	  * Images actually included in the reply being sent, as path to image id.
	  */
	 LinkedHashMap<String, String> uploadSend = new LinkedHashMap<String, String>();
	/**
	 * Strips emoji, then adds one "[img:id]" line for each uploaded image whose path is still in
	 * pictrueMap, so pictures removed after upload are skipped. For example "hi" plus uploaded
	 * image 88 becomes "hi\n[img:88]\n".
	 */
	void replyPost( String content ){
		if( !checkLogined() ) return;
		uploadSend.clear();
		//过滤掉emoji
		String s = EmojiFilter.filterEmoji(content);
		if (group.uploadSend != null && group.uploadSend.size() > 0) {
			if(s.length()>0){
				s = new StringBuilder().append(s).append("\n").toString();
			}
			Iterator iter = group.uploadSend.entrySet().iterator();
		      while (iter.hasNext()) {
		         Map.Entry entry = (Map.Entry) iter.next();
		         String key = (String) entry.getKey();
		         String val = (String) entry.getValue();
		         if (group.pictrueMap.get(key) != null) {
					s = new StringBuilder().append(s).append("[img:").append(val).append("]").append("\n").toString();
		        	 uploadSend.put(key, val);
				}
		      }
		 }else{
			 // Without uploads or voice, the text must pass the content check. This local
			 // uploadSend was just cleared, so chosen but unuploaded pictures bring up the
			 // uploading message instead.
			 if((group.audio_id ==null || group.audio_id.equals("0") ) && !LbbsFormat.checkContent(s)){
				 if(group.pictrueMap.size() > 0 && group.pictrueMap.size() != uploadSend.size()){
					 Toast.makeText(mContext, getString(R.string.oc_me_uploading_pictures), Toast.LENGTH_SHORT).show();
					 return;
				 }
				 Toast.makeText(mContext, getString(R.string.oc_posts_details_replay_input_hint), Toast.LENGTH_SHORT).show();
				 return; 
			 }
		 }
		 
		String uid = SharedPrefUtils.getInstance().getsUdid();
		String s_id = SharedPrefUtils.getInstance().getsId();
		String audioId = group.audio_id == null ? null : (group.audio_id.equals("0")?null:group.audio_id);
		replyBtnFlag = false;
		replyDialog.showDlg(getString(R.string.oc_post_ing));
		groupContent = s;
		
		// The callback re-enables sending, closes the progress dialog and deletes the upload
		// copies whatever the result. It then hands the JSON to the main thread through
		// mReplyResults.
		HttpAsyn asyn = new HttpAsyn(db_handler);
			asyn.getJsonByPostFunc(
					R.string.new_reply_plus_url,
					new HttpAsynCallback() 
				{
					@Override
					public void dealWithData( JSONObject json ) 
					{
						replyBtnFlag = true;
						replyDialog.closeDlg();
						DelFileUTIL.delFolder(FileIOUtils.createReduceDir());
						replyJson = json;
						if (updateUiHandler != null) updateUiHandler.post( mReplyResults );
					}
				},
				new Object[]{
						"post_id", info.post_id,
						"content", s,
						"uid", uid,
						"s_id", s_id ,
						"s_udid", uid  ,
						"gps_lng",SharedPrefUtils.getInstance().getLongitude(),
						"gps_lat",SharedPrefUtils.getInstance().getLatitude() ,
						"addr",SharedPrefUtils.getInstance().getAddress(),
						"xid", group.audio_id,
						"xlen", group.xlen,
						"xkind", "audio"
 					}
				);
	}
	
	boolean bReplying = false;
	JSONObject replyJson = null;
	final Runnable mReplyResults = new Runnable()
	{
		public void run() 
		{
			bReplying = false;
			dealWithReplyResult();
		}
	};
	
	/**
	 * On success it resets the whole input widget, builds a local reply from the returned reply_id
	 * and adds it to the list without a reload. On failure it shows the server's message.
	 */
	void dealWithReplyResult()
	{
		JSONObject json = replyJson;
		try
		{
			if( json != null && json.getBoolean("ret") )
			{
				Toast.makeText(this,getString(R.string.oc_me_comm_success),Toast.LENGTH_LONG).show();
				String audio_id = group.audio_id;
				long xlen = group.xlen;
				group.content.setText("");
				 img_id = null;
				 group.audio_id = "0";
				 group.audio_id = null;
				 group.xlen = 0;
				 group.img_dw_id = null;
				group.uploadSend.clear();
				group.pictrueMap.clear();
				group.pitrueNumRl.setVisibility(View.GONE);
				group.pictrueNum.setText("");
				group.pictrueLayout.setVisibility(View.GONE);
				if (group.redIco != null) {
					group.redIco.setVisibility(View.GONE);
				}
				if (group.paintBoardView != null) {
					group.paintBoardView.reset();
				}
				group.setVisibility(View.GONE);
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(listView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				
				replyContent = groupContent;
				
				LbbsPostReplyInfo info = new LbbsPostReplyInfo();
				info.reply_id = json.getString("reply_id");
				info.reply_time = System.currentTimeMillis()/1000;
				info.content = replyContent;
				info.uid = SharedPrefUtils.getInstance().getsUdid();
				info.tx_id = SharedPrefUtils.getInstance().getUserImgId();
				info.user_name = SharedPrefUtils.getInstance().getUserName();
				// The new reply's layer continues the post's count: replyNum 12 gives layer 13,
				// and the count is then raised.
				info.layer = this.info.replyNum + 1;
				info.post_id = this.info.post_id;
				info.bManage = true;
				info.show_op = false;
				
				this.info.replyNum++;
				
				info.xid = (audio_id==null)?"0":audio_id;
				info.xkind = "audio";
				info.xlen = xlen;
				int lastPos = listView.getHeaderViewsCount();
				// With no list yet, the first page is reloaded so the new reply comes back from
				// the server.
				if (replysList==null||replysList.size()==0){
					reInitPos();
					getReplyList();
				}else{
					// In newest-first order the reply goes to the top; otherwise it goes to the
					// end.
					if( bShowLastReply ) 
					{
						replysList.add( 0, info);
					}
					else 
					{
						replysList.add( info );
						// Index of the appended reply counting headers: 1 header and 8 replies
						// after the add give position 8.
						lastPos = replysList.size() + lastPos - 1;
					}
					replysAdapter.notifyDataSetChanged();
				}
				listView.setAdapter( replysAdapter );
				if( bShowLastReply ) 
				{
					// In newest-first order it waits one second, jumps to the end and then moves
					// back to just below the first visible row.
					updateUiHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.setSelection( listView.getCount());
							listView.setSelection(listView.getFirstVisiblePosition()+1);
						}
					}, 1000);
				
				}
				else 
				{
					listView.setSelection(lastPos);
				}
				
				// The sent text is cleared from the draft and from the open dialog, which is then
				// closed.
				replyContent = "";
				replyAudioId = "0";
				replyAudioLen = 0;
				if (commReplyDialog != null) {
					commReplyDialog.getReplyWidget().setContent("", null, 0);
					commReplyDialog.closeDialog();
				}
			}
			else
			{
				String s = "";
				if( json != null ) s = json.getString("msg");
				Toast.makeText(this,new StringBuilder().append(getString(R.string.oc_post_publish_fail)).append(s).toString(), Toast.LENGTH_SHORT).show();
			}
		}
		catch( Exception ex ) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Forgets the loaded replies, the adapter and the page counter, so the next response starts a
	 * new list from begin 0.
	 */
	void reInitPos() 
	{
		replysList = null;
		replysAdapter = null;
		pno = 0;
		last_item_cnt = 0;
	}
	
	
	/**
	 * Handles page responses from replyApi: it appends replies, redraws the list and clears the
	 * in-flight flag. Nothing is done in processResult.
	 */
	NetApiListener replyLisenter = new NetApi.NetApiListener()
	{
		@Override
		public boolean updateUi(JSONObject json)
		{
			dealWithReplysResult( json );
			showReplyInfo( json );
			showEmptyListview();
			
			bGetReplysing = false;
			return false;
		}
		
		@Override
		public boolean processResult(JSONObject json)
		{
			return false;
		}
		
		
		@Override
		public void preLoad()
		{
			
		}
	};
	 
	boolean bGetReplysing = false;
	void getReplyList()
	{
		// Ignored after the last page or while a page request is running. Each request begins at
		// pno * page_len.
		if( pno == -2 || bGetReplysing ) return;
		
		bGetReplysing = true;
		last_item_cnt = replysList == null ? 0 : replysList.size();
		loadingStatus.showLoading();
		
		String url = UrlApi.getUrl(mContext, reply_url);
		MyLog.d(tag, "url:"+url);
		
		replyApi.postApi( 
				url,
				new Object[]{ "post_id",info.post_id,
						  "begin",pno * page_len,
						  "len",page_len ,
						  "s_udid", SharedPrefUtils.getInstance().getsUdid(),
						  "s_id", SharedPrefUtils.getInstance().getsId()
							
							}
				);
	}
	
	/**
	 * Each entry becomes a reply with its sub-replies. A layer of 0 is replaced by the reply's
	 * 1-based position in the list. A page shorter than page_len marks the end (-2); a full page
	 * raises pno, so 10 items with page_len 10 advance the page and 7 end paging.
	 */
	void dealWithReplysResult( JSONObject json )
	{
		try
		{
			if( json != null && json.getBoolean("ret") )
			{
				
				if( json.has("list") )
				{
					Log.e("得到回帖列表", json.toString());
					JSONArray jarr = json.getJSONArray("list");
					if( replysList == null ) replysList = new ArrayList<LbbsPostReplyInfo>();
					
					for( int i = 0; i < jarr.length(); ++i )
					{
						JSONObject tmp = jarr.getJSONObject(i);
						LbbsPostReplyInfo info = new LbbsPostReplyInfo();
						info.praise_num = tmp.getInt("praise_num");
						info.isPraise = tmp.getBoolean("isPraise");
						info.isCollect = tmp.getBoolean("isCollect");
						info.isReport = tmp.getBoolean("isReport");
						info.content = tmp.getString("content");
						info.reply_time = tmp.getLong("reply_time");
						info.edit_time = tmp.getLong("edit_time");
						info.post_id = this.info.post_id;
						
						info.reply_id = tmp.getString("reply_id");
						info.uid = tmp.getString("uid");
						info.user_name = tmp.getString("user_name");
						int iLayer = tmp.getInt("layer");
						if( iLayer == 0 )
						{
							iLayer = replysList.size()+1;
						}
						info.layer = iLayer;
						
						
						// The reply's manage flag means the current user owns the post, not the
						// reply. The parent flag also counts section managers.
						info.bManage = (this.info.uid != null && this.info.uid.equals(ibg_udid));
						info.bParentManage = bManage || kind_pm >= 0;
						
						info.tx_id = tmp.getString("tx_id");
						info.xid = tmp.getString("xid");
						info.xlen = tmp.getLong("xlen");
						info.xkind = tmp.getString("xkind");
						
						getReplySubReplytList(info, tmp);
						try 
						{
							replysList.add( info);
							 if( replysAdapter != null )
								 replysAdapter.notifyDataSetChanged();
						}
						catch( Exception ex )
						{
							
							ex.printStackTrace();
						}
					}
					
					if( jarr.length() < page_len ) 
					{
						pno = -2;
					}
					else 
					{
						++pno;
					}
				}
			}	
		}
		catch (Exception ex )
		{
			// A parse failure clears the in-flight flag so a later scroll can retry.
			bGetReplysing = false;
			MyLog.d(tag, ""+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	void delPost()
	{
		// Needs a login, and only one deletion runs at a time. The result is handed to the main
		// thread, and mDelPostResults clears the flag after handling it.
		if( !checkLogined() || bDelLoading ) return;
	
		bDelLoading = true;
		String s_id = SharedPrefUtils.getInstance().getsId();
		HttpAsyn asyn = new HttpAsyn(db_handler);
		asyn.getJsonByPostFunc(
				R.string.del_post_url, 
				new HttpAsynCallback()
		{
			@Override
			public void dealWithData(JSONObject json)
			{
				Log.e("删除话题，服务器返回数据：", json+"");
				retDelJson = json;
				if (updateUiHandler != null) updateUiHandler.post( mDelPostResults );
			}
		},
		new Object[]{ "post_id",info.post_id,
					  "uid",info.uid ,
					  "s_udid", SharedPrefUtils.getInstance().getsUdid() ,
					  "s_id",s_id
			
				}
		);
		
	}
	
	boolean bDelLoading = false;
	JSONObject retDelJson = null;
	final Runnable mDelPostResults = new Runnable()
	{
		public void run() 
		{
			dealWithDelPostResult();
			bDelLoading = false;
		}
	};
	
	void dealWithDelPostResult()
	{
		JSONObject json = retDelJson;
		try
		{
			if( json != null && json.getBoolean("ret") )
			{
				// A deleted post closes the page.
				Toast.makeText(this,getString(R.string.oc_posts_details_delete_success), Toast.LENGTH_SHORT).show();
				
				finish();
			}
			else
			{
				String s = "";
				if( json != null ) s = json.getString("msg");
				Toast.makeText(this,new StringBuilder().append(getString(R.string.oc_posts_details_delete_fail)).append(s).toString(), Toast.LENGTH_SHORT).show();
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Delete button handler for one reply. It closes the reply's popup, records the reply as the
	 * target and asks for confirmation before delPostReply runs.
	 */
	public class MyDelReplyListener implements OnClickListener
	{
		LbbsPostReplyInfo info = null;
		PopupWindow popupWindow;
		public MyDelReplyListener( LbbsPostReplyInfo info ,PopupWindow popupWindow)
		{
			this.info = info;
			this.popupWindow = popupWindow;
		}
		
		@Override
		public void onClick(View v)
		{
			if( info != null )
			{
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				replyInfo = info;
				Dialog dialog = new AlertDialog.Builder(LbbsPostViewActivity.this)
				 .setTitle(getString(R.string.oc_replay_delete_ensure))
				 .setMessage(getString(R.string.oc_delete_warning))
				 .setPositiveButton(getString(R.string.oc_delete), new DialogInterface.OnClickListener()
				 {
					public void onClick(DialogInterface dialog, int which) 
					{
						delPostReply();
					}
				 })
				 .setNegativeButton(getString(R.string.oc_cancel), null).create();
				dialog.show();
			}
		}
	}
	
	LbbsPostReplyInfo replyInfo = null;
	/**
	 * One reply deletion at a time, aimed at the reply stored in replyInfo by the confirm dialog.
	 */
	void delPostReply()
	{
		if( bDelReplying ) return;
		
		bDelReplying = true;
		String s_id = SharedPrefUtils.getInstance().getsId();
		HttpAsyn asyn = new HttpAsyn(db_handler);
		asyn.getJsonByPostFunc(
				R.string.del_post_reply_url, 
				new HttpAsynCallback()
		{
			@Override
			public void dealWithData(JSONObject json)
			{
				delReplyJson = json;
				if (updateUiHandler != null) updateUiHandler.post( mDelReplyResults );
			}
		},
		new Object[]{ "reply_id",replyInfo.reply_id,
					  "uid",replyInfo.uid ,
					  "s_id",s_id,
					  "s_udid", SharedPrefUtils.getInstance().getsUdid()
			
				}
		);
	}
	
	boolean bDelReplying = false;
	JSONObject delReplyJson = null;
	final Runnable mDelReplyResults = new Runnable()
	{
		public void run() 
		{
			dealWithDelReplyResuklt();
			bDelReplying = false;
		}
		
	};
	
	void dealWithDelReplyResuklt()
	{
		JSONObject json = delReplyJson;
		try
		{
			if( json != null && json.getBoolean("ret") ) 
			{
				Toast.makeText(this,getString(R.string.oc_posts_details_delete_success), Toast.LENGTH_SHORT).show();
				// The reply object is removed from the list and the list is redrawn.
				replysList.remove( replyInfo );
				replysAdapter.notifyDataSetChanged();
			}
			else
			{
				String s = "";
				if( json != null ) s = json.getString("msg");
				Toast.makeText(this,new StringBuilder().append(getString(R.string.oc_posts_details_delete_fail)).append(s).toString(), Toast.LENGTH_SHORT).show();
			}
		}
		catch( Exception ex )
		{
			Toast.makeText(this,new StringBuilder().append(getString(R.string.oc_json_error)).append(ex).toString(), Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}


	
	/**
	 * Opens the reply author's profile with id, name and avatar id.
	 */
	public class UserPageListener implements OnClickListener
	{
		LbbsPostReplyInfo info = null;
		
		public UserPageListener( LbbsPostReplyInfo info )
		{
			this.info = info;
		}
		
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent();
			i.setClass(LbbsPostViewActivity.this, PersonalMainActivity.class );
			i.putExtra("user_id", info.uid );
			i.putExtra("name", info.user_name );
			i.putExtra("tx_id", info.tx_id );
			startActivity(i);
		}
		
	}
	
	/**
	 * Opens the shared dialog for answering one reply. The target is kept for state saving, and
	 * showDialogId 3 marks the dialog kind. The button sends the typed text with sendSubReply.
	 */
	void subReplyDialog( final LbbsPostReplyInfo info )
	{
		if( info == null ) 
		{
			return;
		}
		
		subReplyToInfo = info;
		final LbbsPostReplyInfo tmpInfo = info;
				
		showCommReplyDialog(
				"sub_reply",
				replyAudioId,
				replyAudioLen,
				replyContent
				).setTitle( "回复该发言" )
				.setButtonLisenter(
					1,
					"回复",
					new OnClickListener()
					{
					   @Override
					   public void onClick(View v)
					   {
							
						   replyContent = commReplyDialog.getReplyWidget().getText();
						   sendSubReply(tmpInfo, replyContent  );
					   }
					}
				);
		
		commReplyDialog.getReplyWidget().setShowAudioUrl(true, this);
		showDialogId = 3;
	}
	
	LbbsPostReplyInfo subReplyToInfo = null;
	

	/**
	 * Does all its work in processResult. On success it adds a local sub-reply with the returned
	 * sub_id to the target's list, redraws both lists and clears and closes the dialog.
	 */
	class SendSubReplyLisenter implements NetApiListener
	{
		LbbsPostReplyInfo replyInfo = null;
		String content = null;
		
		public SendSubReplyLisenter( LbbsPostReplyInfo info, String content ) 
		{
			this.replyInfo = info;
			this.content = content;
		}
		
		@Override
		public boolean updateUi(JSONObject json)
		{
			return true;
		}
		
		@Override
		public boolean processResult(JSONObject json)
		{
			try
			{
				if( json != null && json.getBoolean("ret") )
				{
					LbbsPostSubReplyInfo info = new LbbsPostSubReplyInfo();
					info.reply_id = replyInfo.reply_id;
					
					info.content = content;
					info.reply_time = System.currentTimeMillis() / 1000;
					info.sub_id = json.getString("sub_id");
					info.tx_id = SharedPrefUtils.getInstance().getUserImgId();
					info.uid = SharedPrefUtils.getInstance().getsUdid();
					info.user_name = SharedPrefUtils.getInstance().getUserName();
					info.bManage = true;
					
					if( replyInfo.list == null ) 
					{
						replyInfo.list = new ArrayList<LbbsPostSubReplyInfo>();
					}
					
					replyInfo.list.add( info );
					
					if(replyInfo.listAdapter!=null) replyInfo.listAdapter.notifyDataSetChanged();
					replysAdapter.notifyDataSetChanged();
					
					replyContent = "";
					commReplyDialog.getReplyWidget().setContent("", null, 0);
					commReplyDialog.closeDialog();
					
					Toast.makeText(LbbsPostViewActivity.this,getString(R.string.oc_me_comm_success),Toast.LENGTH_SHORT).show();
				}
				else
				{
					String s = "";
					if( json != null ) s = json.getString("msg");
					Toast.makeText(LbbsPostViewActivity.this,new StringBuilder().append(getString(R.string.oc_posts_details_replay_fail)).append(s).toString(), Toast.LENGTH_SHORT).show();
					
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
			
			return true;
		}
		
		@Override
		public void preLoad()
		{
		}
	}
	
	/**
	 * Needs a login. The shared netApi gets a fresh listener carrying the target and the text
	 * before each send.
	 */
	void sendSubReply( LbbsPostReplyInfo info, String content )
	{
		if( !checkLogined() ) return;
		
		String uid = SharedPrefUtils.getInstance().getsUdid();
		String s_id = SharedPrefUtils.getInstance().getsId();
	
		netApi.setListener(new SendSubReplyLisenter( info,  content ));

		netApi.postApi(R.string.post_sub_reply_url,
				new Object[]{ "reply_id",info.reply_id,
							  "content", content,
							  "uid",uid,
							  "s_id",s_id,
							  "s_udid",uid,
							  "gps_lng",SharedPrefUtils.getInstance().getLongitude(),
							  "gps_lat",SharedPrefUtils.getInstance().getLatitude() ,
							  "addr",SharedPrefUtils.getInstance().getAddress()
			
				}
		);
		
	}
	
	
	/**
	 * Rebuilds the reply's sub-reply list from "sub_list". A missing or broken array is swallowed,
	 * and the list then stays null or keeps the entries parsed so far.
	 */
	void getReplySubReplytList( LbbsPostReplyInfo info, JSONObject json )
	{
		if( info == null || json == null  ) return;
		
		info.list = null;
		try
		{
			JSONArray jarr = json.getJSONArray("sub_list");
			MyLog.d(tag, "sub_list-jarr:"+jarr.length());
			
			if( jarr != null && jarr.length() > 0 ) 
			{
				 info.list = new ArrayList<LbbsPostSubReplyInfo>();
				 for( int i = 0; i < jarr.length(); ++i )
				 {
					 JSONObject tmp = jarr.getJSONObject( i );
					 
					 LbbsPostSubReplyInfo tmpInfo = new LbbsPostSubReplyInfo();
					 tmpInfo.uid = tmp.getString("uid");
					 
					 // A sub-reply is manageable by its author, by section managers, or when the
					 // post is manageable.
					 tmpInfo.bManage = tmpInfo.uid.equals(ibg_udid) || kind_pm >= 0 || bManage;
					 tmpInfo.content = tmp.getString("content");
					 tmpInfo.reply_id = info.reply_id;
					 tmpInfo.reply_time = tmp.getLong("reply_time");
					 tmpInfo.sub_id = tmp.getString("sub_id");
					 tmpInfo.tx_id = tmp.getString("tx_id");
					 tmpInfo.user_name = tmp.getString("user_name");
					 if( tmpInfo.tx_id != null )
					 {
						 tmpInfo.tx_id.equals("0");
					 }
					 
					 info.list.add(tmpInfo);
				 }
				 
				 
				 MyLog.d(tag, "sub_list-slist:"+info.list.size());
			}
		}
		catch(Exception ex )
		{
			
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Fires when the last row, including the footer, is visible. It loads more only once at
		// least one full page exists; getReplyList's own guards stop repeat or end-of-list
		// requests.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 ) 
		{
			if( replysList != null && replysList.size() >= page_len ) 
			{
				getReplyList();
			}

		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starting a finger drag hides the reply widget and the keyboard.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (group != null && group.getVisibility() == View.VISIBLE) {
				group.setVisibility(View.GONE);
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(listView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

 	@Override
	public void onResume()
	{
		// Same WebView resume as dealOnResume; clearing paused lets the timer ticks resume
		// WebViews again.
		super.onResume();
		paused = false;
		
		for (WebView wv : SuperLinkRL.wvList)
		{

			try
			{

				Method method = wv.getClass().getMethod("onResume");
				method.invoke(wv, (Object[]) null);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();

			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			wv.resumeTimers();

		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops every voice player and pauses each shared WebView and its timers.
		paused = true;

		for (AudioPlayLayout audioPlayLayout: audioList){
			audioPlayLayout.stopPlay();
		}
		for (WebView wv : SuperLinkRL.wvList)
		{
			try
			{
				Method method = wv.getClass().getMethod("onPause");
				method.invoke(wv, (Object[]) null);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();

			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			wv.pauseTimers();

		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The timer is cancelled first so no more ticks reach the handler.
		if (timer != null) {
			timer.cancel();
		}
		// Destroys this screen's WebViews in the shared static list, detaching each from its parent
		// first and taking it out of the list; another post screen's WebViews stay.
		for (WebView wv : new ArrayList<WebView>(SuperLinkRL.wvList))
		{
			if (wv.getContext() != this)
			{
				continue;
			}
			SuperLinkRL.wvList.remove(wv);
			ViewGroup parent = (ViewGroup) wv.getParent();
			if (parent != null)
			{

				parent.removeView(wv);
			}
			wv.removeAllViews();
			wv.freeMemory();
			wv.destroy();
		}
		try{
			dynamicLL.removeAllViews();
			dynamicLL = null;
			db_handler = null;
			netApi = null;

			viewApi = null;
			replyApi = null;
			// Queued results are dropped so no callback runs against the views being released.
			updateUiHandler.removeCallbacksAndMessages(null);
			updateUiHandler = null;
			lbbsPostViewActivity = null;
			group.removeAllViews();
			group = null;
		} catch(Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		EventBus.getDefault().unregister(this);
		finish();

	}

	/**
	 * An event from source 3 hides the share row in the header.
	 */
	public void onEventMainThread(JSEvent jsEvent) {
		if (jsEvent.fromActivityId == 3 && postShareIV != null) {
			findViewById(R.id.posts_details_share_rl).setVisibility(View.GONE);
		}
	}


	/**
	 * Builds the preview list from every body image in order, at 2000x2000, and opens it at the
	 * tapped image. If an id appears twice, the last copy's position is used.
	 */
	private class IvListener implements View.OnClickListener{
		private String imgNow;

		private IvListener(String imgNow) {
			this.imgNow = imgNow;
		}

		@Override
		public void onClick(View view) {
			List<ImageItem> list = new ArrayList<ImageItem>();
			int  position = 0;
			String[] imgIds = new String[imgIdList.size()];
			for(int i=0;i<imgIds.length;i++){
				imgIds[i] = imgIdList.get(i);
				if (imgIds[i].equals(imgNow)){
					position = i;
				}
				ImageItem imageItem = new ImageItem();
				imageItem.setId(imgIds[i]);
				imageItem.setRotationDegree(0);
				imageItem.setOrigin_path(UrlApi.getImgUrl(view.getContext(), R.string.comm_cut_img_url, imgIds[i], 2000, 2000));
				list.add(imageItem);
			}
			Intent intent = new Intent();
			intent.setClass(view.getContext(),PhotosPreviewActivity.class);
			intent.putExtra("from", "preview_photos_action");
			intent.putExtra("photos_data", (Serializable) list);
			intent.putExtra("chosen_position", position);
			intent.putExtra("save_photos_path", FileIOUtils.createImageDir());
			startActivity(intent);
		}
	}

	/**
	 * Pairs a body image id with the view that shows it.
	 */
	private class ImgBean{
		private String imgId;
		private View view;

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public String getImgId() {
			return imgId;
		}

		public void setImgId(String imgId) {
			this.imgId = imgId;
		}
	}


}
