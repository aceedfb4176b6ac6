/*
 * A LinearLayout widget that lets the user take an image from the gallery, the camera or a cloud
 * library, optionally crop it, and scale it to a chosen size tier. It then compresses the image to
 * a temporary JPEG and posts it to an upload URL. The tier, mSizeFlag (1 to 5), indexes mImgSizePx
 * as flag-1. A broadcast receiver switches to ORIGIN_IMG on Wi-Fi and back to the user-set tier on
 * other networks. The host must call setInitInfo, to supply the Activity that launches the
 * pickers, and forward its onActivityResult here. That result sets tmpImgUri or tmpImgData, and
 * showUploadImg rebuilds the bitmap and temp file. uploadImg posts through HttpAsyn, and a Handler
 * moves the JSON reply back to the UI thread for dealWithUploadResult.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.img.CommCutImgUtil;
import com.selnotia.img.ImageNetUtils;
import com.selnotia.img.MyBitmapDrawable;

import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpAsyn;
import selnotia.http.HttpAsynCallback;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.FileIO;
import selnotia.util.ImageScaleUtil;
import selnotia.util.ImageTools;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.util.NetStatusUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageUploadLayout extends LinearLayout {
	
	public static String tag = "ImageUploadLayout-TAG";
	
	/**
	 * DEFAULT_IMG (0) is outside the accepted 1..5 range, so setInitInfo and showSizeFlagRadio
	 * turn it into SMALL_IMG; the other tiers map to mImgSizePx[flag-1], e.g. MIDDLE_IMG 3 gives
	 * 500.
	 */
	public static int DEFAULT_IMG = 0;
	public static int TX_IMG = 1;
	public static int SMALL_IMG = 2;
	public static int MIDDLE_IMG = 3;
	public static int BIG_IMG = 4;
	public static int ORIGIN_IMG = 5;
	
	/**
	 * Square pixel bound per tier, in TX..ORIGIN order; ORIGIN's 3000 only names the temp
	 * directory, because showUploadImg bounds ORIGIN images at 1200 and the crop intent caps
	 * output at the BIG value.
	 */
	public static int[] mImgSizePx = {120, 250, 500, 1000, 3000};
	
	public static String FMT = ".jpg";
	
	public static String NET_STATS_CHANGE = "selnotia.net_status.change";
	/**
	 * Keys under which SelnotiaDb keeps the crop output path and camera output path between
	 * launching the external activity and handling its result.
	 */
	public static String TMP_DROP_IMG_FILE = "img.uploadlayout.tmp.crop.file";
	public static String TMP_CAPTURE_IMG_FILE = "img.uploadlayout.tmp.capture.file";
	
	protected Context context = null;
	
	Activity mActivityInstant;
	
	ImageView imgView = null;
	TextView  mNetStatusText = null;
	TextView  mImgSizeText = null;
	
	Button mImgBtn = null;
	Button mCutBtn = null;
	Button mUploadBtn = null;
	
	RadioGroup mSizeSelectGroup = null;
	RadioButton[] mSizeRadioBtns = new RadioButton[5];
	/**
	 * Order must match the tier order: the button at index i stands for flag i+1, which the group
	 * listener and showSizeFlagRadio both rely on.
	 */
	int[] mSizeBtnResId = {
			R.id.tx_radio, 
			R.id.small_radio,
			R.id.middle_radio,
			R.id.big_radio,
			R.id.origin_radio
	};
	/**
	 * mSizeFlag is the tier in effect; mUserSetSizeFlag is the tier restored when the network is
	 * not Wi-Fi and stays 0 until setInitInfo runs.
	 */
	int mSizeFlag = 0;
	int mUserSetSizeFlag = 0;
	int mUploadFileSize = 0;
	
	/**
	 * Crop aspect ratio passed to the crop intent; left at 0:0 unless setDropScale is called, and
	 * the TX tier forces 1:1.
	 */
	int mXScale = 0;
	int mYScale = 0;
	
	/**
	 * User id read from SelnotiaDb key "ibg_udid"; sent as the "uid" field and used in the default
	 * post file name.
	 */
	String ibg_udid = null;
	/**
	 * Id from the last upload reply or cloud-library pick; passed to the listener on both success
	 * and failure.
	 */
	String img_id = null;
	 
	SelnotiaDb db_handler = null;
	ImgUploadListener mUploadListener = null;
	String mPostUrl = null;
	String mPostFileName = null;
	HttpAsyn httpAsyn = null;
    HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Read only once, in init, as both bounds for CommCutImgUtil; field initializers run before
     * the constructor body, so 1000 is in effect and later changes do not reach imgUtil.
     */
    public int MAX_CATCH_WIDTH = 1000;
    
	CommCutImgUtil imgUtil = null;
	
	BroadcastReceiver receiver = new MyBroadcastReceiver();		
	
	public ImageUploadLayout(Context context) {
		super(context);				
		init(context);
	}

	public ImageUploadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);				
		init(context);
	}	
	
	public void registNetReceiver() {
		IntentFilter filter = new IntentFilter(NET_STATS_CHANGE);
		// From Android 14 a receiver must tell whether other apps may send to it: only this app's
		// ConnectionChangeReceiver sends NET_STATS_CHANGE.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
	
	public void unregistNetReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so call
		// this once for the registration made in init.
		context.unregisterReceiver(receiver);
	}
		
	public void setUploadListener(ImgUploadListener listener) {
		mUploadListener = listener;
		// A null listener falls back to the logging default, so mUploadListener is never null
		// after this.
		mUploadListener = mUploadListener==null ? mDefaultUploadListener : mUploadListener;
	}
	
	public void setInitInfo(String udid, int iSizeFlag, 
			Activity activity, String url, String fname) {
		
		mActivityInstant = activity;
		
		setUrl(url);		
		// ibg_udid must be read before setPostFileName, because a null fname builds the default
		// name from it.
		ibg_udid = new SelnotiaDb(context).queryOnlyValue("ibg_udid");
		setPostFileName(fname);
		
		// Out-of-range flags become SMALL_IMG, e.g. 0 or 7 both end up at 250 px.
		if(iSizeFlag<TX_IMG || iSizeFlag>ORIGIN_IMG)
			iSizeFlag = SMALL_IMG;
		
		if(iSizeFlag ==TX_IMG )
			setDropScale(1,1);
		
		mUserSetSizeFlag = iSizeFlag;
		
		// On Wi-Fi only the user tier is recorded and mSizeFlag stays at ORIGIN_IMG from
		// checkNetStatus; on other networks the tier applies at once.
		if(!(checkNetworkState()+"").equals("WIFI网络") ){
			mSizeFlag = mUserSetSizeFlag;
			showSizeFlagRadio();
		}
	}
	
	public void setDropScale(int x, int y){
		mXScale = x;
		mYScale = y;
	}
	
	public void setUrl(String url) {
		
		mPostUrl = url;
		
		if(mPostUrl == null)
			mPostUrl = new HttpUtil(context).getUrl(R.string.comm_up_img_url);			
	}
	
	public void setPostFileName(String fileName) {
		
		mPostFileName = fileName;
		
		if(mPostFileName == null)
			mPostFileName = ibg_udid+"_user" ;
	}
					
	protected void showSizeFlagRadio() {
		// Clamps before indexing so mSizeRadioBtns[mSizeFlag-1] never goes out of bounds. Once the
		// group listener is attached, checking a different button fires it. Checking the button
		// that is already checked changes nothing, so the listener's own call here does not loop.
		if(mSizeFlag<TX_IMG || mSizeFlag>ORIGIN_IMG)
			mSizeFlag = SMALL_IMG;
		mSizeRadioBtns[mSizeFlag-1].setChecked(true);
	}
	
	public String checkNetworkState() {
		// The returned labels (mobile data, Wi-Fi, unknown) are also the keys that setInitInfo and
		// checkNetStatus compare against, so changing the Wi-Fi text breaks tier switching.
		int ret = NetStatusUtil.getNetworkState(context);
		return (ret==NetStatusUtil.MOBILE_STATUS)?"手机流量":
				(ret==NetStatusUtil.WIFI_STATUS)?"WIFI网络":"未知"; 
	}
	
	void checkNetStatus() {
		String status = (checkNetworkState()+"");    		
		mNetStatusText.setText(status);
		// On Wi-Fi the original tier is used, otherwise the user tier. In init, mUserSetSizeFlag
		// is still 0, so off Wi-Fi the flag becomes 0 and showSizeFlagRadio clamps it to 2.
		if(status.equals("WIFI网络")) {
			mSizeFlag = ORIGIN_IMG;
		}
		else
			mSizeFlag = mUserSetSizeFlag;
		showSizeFlagRadio();
		showUploadImg();    		
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
				public void onReceive(Context context, Intent intent) {
					// Runs on the main thread, where receivers registered without a Handler are
					// called, so touching views here is allowed.
					checkNetStatus();
		}
	}
	
	protected void init(Context context) {		
		this.context = context;									
		// A hosting Activity that implements ImageUploadLisenter gets this instance, so it can
		// forward onActivityResult to it.
		if(context instanceof ImageUploadLisenter) {
				((ImageUploadLisenter)context).addImageUploadList(this);
			}					
		db_handler = new SelnotiaDb(context);
		imgUtil = new CommCutImgUtil(context, MAX_CATCH_WIDTH, MAX_CATCH_WIDTH);
		httpAsyn = new HttpAsyn(db_handler);
		mUploadListener = mDefaultUploadListener;
        LayoutInflater.from(context).inflate(R.layout.img_upload_layout, this, true);        
                                                        
        imgView = (ImageView)findViewById(R.id.show_img);
        mNetStatusText = (TextView)findViewById(R.id.net_status);
        mImgSizeText = (TextView)findViewById(R.id.img_size);
        
        mImgBtn = (Button)findViewById(R.id.select_btn);
        mCutBtn = (Button)findViewById(R.id.cut_btn);
        // Hidden until onActivityResult has handled an OK result, since cropping needs a source
        // image.
        mCutBtn.setVisibility(View.GONE);
        mUploadBtn = (Button)findViewById(R.id.upload_btn);
        
        mSizeSelectGroup = (RadioGroup)findViewById(R.id.img_size_radio_group);
        
        // Views must be found before checkNetStatus runs, because it writes mNetStatusText and
        // checks a radio button.
        mSizeRadioBtns = new RadioButton[mSizeBtnResId.length];
        for(int i=0; i<mSizeBtnResId.length; ++i)
    		mSizeRadioBtns[i] = (RadioButton)findViewById(mSizeBtnResId[i]);
        
        // Overwritten straight away by checkNetStatus: ORIGIN on Wi-Fi, otherwise SMALL after
        // clamping.
        mSizeFlag = MIDDLE_IMG;
        checkNetStatus();
        showSizeFlagRadio();
        
        registNetReceiver();    
        
        initLoadingPopWin();
                       
        // Attached after the initial radio check, so that check does not run through this
        // listener.
        mSizeSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for(int i=0; i<mSizeBtnResId.length; ++i) {
					if(mSizeBtnResId[i] == checkedId) {
						// Position maps back to the tier, e.g. the third id (middle_radio) gives
						// flag 3.
						mSizeFlag = i+1;
						showSizeFlagRadio();
						showUploadImg();
						MyLog.d(tag, "now size-flag:"+mSizeFlag);
						break;
					}
				}
			}        	
        });
        
        mUploadBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				uploadImg();
			}
        	
        });
        
        mCutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = getImageCutIntent();
				// Needs setInitInfo to have supplied mActivityInstant; the result arrives as
				// PHOTO_PICKED_WITH_DATA.
				mActivityInstant.startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
			}
        	
        });
        
        mImgBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		    	selectImg();	
			}
        	
        });
        
        imgView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectImg();
			}       	
        });
	}
	
	Uri createTempUri(){
		Uri uri=null;
		
		String path = FileIO.getSelnotiaPath(context, "tmp_img");
		if(path!=null){
			// A timestamped name keeps each crop output distinct; the path is stored so getTmpUri
			// can find it after the crop activity returns. It returns null when FileIO gives no
			// directory.
			String fileName = path+"/tmp_"+System.currentTimeMillis()+".jpg";
			db_handler.forceSaveKeyValue(TMP_DROP_IMG_FILE, fileName, null);
			uri = Uri.fromFile(new File(fileName));			
		}			
		return uri;
	}
	
	Uri getTmpUri() {
		// Returns the path most recently stored by createTempUri, which is where the crop activity
		// wrote its output.
		String tmpImgName = db_handler.queryOnlyValue(TMP_DROP_IMG_FILE);
		return Uri.fromFile( new File(tmpImgName) );
	}
	
	Uri getTmpCaptureUri() {
		
		long l = System.currentTimeMillis() - 3000;
		// Also refreshes tmpCapturePath and tmpCaptureUri from the stored path; the result is null
		// if takePhotoListener saved none.
		tmpCapturePath = db_handler.queryOnlyValue(TMP_CAPTURE_IMG_FILE);
		tmpCaptureUri = tmpCapturePath==null ?
				null : Uri.fromFile( new File(tmpCapturePath) );
		MyLog.d(tag, "getTmpCaptureUri:"+tmpCaptureUri+" tmpCapturePath:"+tmpCapturePath);
		
		return tmpCaptureUri;
	}
	
	/**
	 * Request codes that onActivityResult dispatches on.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	static final int GET_IMG_FILE = 10001;
	
	public Intent getImageCutIntent() {
	
		// The crop input is the current tmpImgUri, read here before it is replaced by the new
		// output file at createTempUri below.
		final Intent intent = new Intent("com.android.camera.action.CROP", tmpImgUri);
		intent.setDataAndType(tmpImgUri, "image/*");
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", mXScale);  
        intent.putExtra("aspectY", mYScale);  
        
        int iWidth = mImgSizePx[mSizeFlag-1];
        // Output side is the tier bound capped at BIG_IMG's 1000, e.g. ORIGIN 3000 gives 1000 and
        // SMALL gives 250; width and height are equal.
        iWidth = iWidth>mImgSizePx[BIG_IMG-1] ?
        		mImgSizePx[BIG_IMG-1]: iWidth;

		intent.putExtra("outputX", iWidth);
		intent.putExtra("outputY", iWidth);						
		
		tmpImgUri = createTempUri();
		MyLog.d(tag, "getImageCutIntent-createTempUri():"+tmpImgUri);
		intent.putExtra("output", tmpImgUri);
		
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());  
		// With no bitmap returned in the intent, the cropped image is read from the output file
		// recorded by createTempUri.
		intent.putExtra("return-data", false);
				
		return intent;
	}
	
	View.OnClickListener takePhotoListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
				
		Uri uri=null;
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		String status=Environment.getExternalStorageState();
        
        // Clears the previous capture target first, so a failed setup leaves no stale path.
        tmpCaptureUri = null;
        tmpCapturePath = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
        	try {
        	String ibgDir = selnotia.util.FileIO.getSelnotiaPath(context, "img_tmp");
        	File tmpF = File.createTempFile("img_capture", ".jpg", new File(ibgDir));
        	Uri u = Uri.fromFile(tmpF);
        	// With EXTRA_OUTPUT the camera writes the full image to this file; without it the
        	// camera returns only a small bitmap in the "data" extra.
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, u );
        	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        	// 无法在intent中获得这个值
        	tmpCaptureUri = u;
        	tmpCapturePath = tmpF!=null ? tmpF.getAbsolutePath() : null;
        	tmpCaptureUri = (tmpCapturePath!=null) ? tmpCaptureUri : uri;
        	// Stored because onActivityResult may get no URI in the returned intent;
        	// getTmpCaptureUri reads it back.
        	db_handler.forceSaveKeyValue(TMP_CAPTURE_IMG_FILE, tmpCapturePath, "");
        	MyLog.d(tag, "tmpCaptureUri:"+tmpCaptureUri);
        	} catch (Throwable ex){
        		ex.printStackTrace();
        		// On failure or with no mounted storage the record is removed, and the camera
        		// still launches without an output file.
        		db_handler.deleteRecord(TMP_CAPTURE_IMG_FILE);
        	}
        }
        else{
        	db_handler.deleteRecord(TMP_CAPTURE_IMG_FILE);
        }
		mActivityInstant.startActivityForResult(intent, CAMERA_WITH_DATA);
		
	}				
	};
	
	View.OnClickListener filePhotoListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		// The picked image's URI comes back as the result data under GET_IMG_FILE.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivityInstant.startActivityForResult(i, GET_IMG_FILE);	
	}			
	};	
	
	View.OnClickListener userImgLibLisener = new View.OnClickListener(){
	@Override
	public void onClick(View v) {			
		UserImgsPopWin popWin = new UserImgsPopWin(context);
		popWin.showUserImgsPopWin(new UserImgsPopWin.UserImgsLisenter(){
			@Override
			public void selectImgEnded(boolean flag, String msg, String id) {
				// A cloud pick skips uploading: the chosen id is reported to the listener as a
				// success directly.
				if(flag) {
					showLoadingPopWin(false);
					img_id = id;
					Toast.makeText(context, "选择已经上传图片,图片ID："+img_id, Toast.LENGTH_SHORT).show();
					mUploadListener.uploadImgCompleted(true,"success", img_id);
				}
			}							
		});
	}			
	};
	
	void selectImg() {
		MyAlertDialog dialog = MyAlertDialog.getInstance(context);
		dialog.setTitle("请选择图片源（相册/拍照）");		
		dialog.setBtnLisenter("相册", MyAlertDialog.LEFT_BTN, filePhotoListener);
		dialog.setBtnLisenter("云图库", MyAlertDialog.CENTER_BTN, userImgLibLisener);							
		dialog.setBtnLisenter("拍照", MyAlertDialog.RIGHT_BTN, takePhotoListener);
		dialog.show();
	}
            
    int TAKE_PHOTO_WITH_DATA = 10003;
    int MAX_IMG_HEIGHT = 100;
    int MAX_IMG_WIDTH = 100;
    
        
    String tmpFileName = null;
    
    /**
     * tmpImgData is the camera's thumbnail bitmap; tmpImgUri is the source image, which
     * showUploadImg prefers when both exist.
     */
    Bitmap tmpImgData = null;
	Uri tmpImgUri = null;
	Uri tmpCaptureUri = null;
	String tmpCapturePath = null;
	
	/**
	 * uploadImgData is the bitmap on screen, recycled when replaced; uploadFile is the JPEG to
	 * send, null until an image is prepared and after a successful upload.
	 */
	Bitmap uploadImgData = null;
	File uploadFile = null;
	
	Uri dataUri = null;
	
	/**
	 * Set by every OK result with a known request code; showUploadImg does nothing until then.
	 */
	boolean select_img = false;
	
	public Bitmap resizeImgOld2013426before(Bitmap bm, int dstMaxH, int dstMaxW){
		
		float be;
		float widthBe;
		float heightBe;				
		Bitmap bitmap = null;
		if(bm!=null)
			try{
			// The larger ratio wins so both sides fit, e.g. 2000x1000 into 500x500 gives ratios 4
			// and 2, so 4, and a 500x250 result; a non-positive ratio becomes 1.
			widthBe = (float)bm.getWidth() / (float)dstMaxW ;
			heightBe =  (float)bm.getHeight() / (float)dstMaxH ;
			be = widthBe>=heightBe ? widthBe:heightBe;				
			be = be<=0?(float)1:be;
						
			int w = (int)((float)bm.getWidth() / be);
			int h = (int)((float)bm.getHeight() / be);
			bitmap = ImageTools.createBitmapBySize(bm, w, h);		
		}catch(Throwable ex){
			MyLog.d(tag, ex.getLocalizedMessage()+"");
			ex.printStackTrace();
		}
		return bitmap;
	}
	
	public Bitmap resizeImg(Bitmap bm, int dstMaxH, int dstMaxW){
 	   
        if (bm == null)
        	return null;
		
        // Note the argument order: this method takes height then width, ImageScaleUtil takes width
        // then height.
        bm = ImageScaleUtil.createScaledBitmap(bm, 
        		dstMaxW, dstMaxH, ImageScaleUtil.ScalingLogic.FIT);        
        
        return bm;
	}
	
	public Bitmap getUriImgOld2013426before(Uri srcImg){
		Bitmap bitmap = null;
		if(srcImg==null)
			return bitmap;
        try{
        	ContentResolver resolver = context.getContentResolver();
        	BitmapFactory.Options o = new BitmapFactory.Options();
        	// First pass reads only the dimensions, so imgUtil can pick a sample size before the
        	// full decode opens the stream again.
        	o.inJustDecodeBounds = true;
        	BitmapFactory.decodeStream(resolver.openInputStream(srcImg) , 
        			new Rect(-1,-1,-1,-1), o);		            
        	BitmapFactory.Options o2 = new BitmapFactory.Options();
        	o2.inSampleSize = imgUtil.getBitmapScacle(o);
			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(srcImg) , 
					new Rect(-1 , -1 , -1 , -1) , o2);
			
			//cache image reference
	        SoftReference<Bitmap> tmpRef = imgUtil.putRefCache("uri:"+srcImg, bitmap);
	        // The bitmap is cached under "uri:" plus the URI, and the cached reference's bitmap is
	        // used when one comes back.
	        if(tmpRef!=null)
	        	bitmap = tmpRef.get();
	        			
        } catch (Throwable ex){
        	MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") +"");
        	ex.printStackTrace();
        	bitmap = null;
        }
		
		return bitmap;
	}
	
	public Bitmap getUriImg(Uri srcImg){
		Bitmap bitmap=null;
		
		 // Decodes to fit within 1200x1200; the ORIGIN tier uses this instead of the 3000 tier
		 // bound.
		 bitmap = ImageScaleUtil.decodeFile(context, srcImg, 1200, 1200, ImageScaleUtil.ScalingLogic.FIT);
		 
		 SoftReference<Bitmap> tmpRef = imgUtil.putRefCache("uri:"+srcImg, bitmap);
	     if(tmpRef!=null)
	        	bitmap = tmpRef.get();
		 
		return bitmap;
	}
	
	public Bitmap resizeImgOld2013426before(Uri srcImg, int dstMaxH, int dstMaxW){
		Bitmap bitmap = null;
		
		if(srcImg==null)
			return bitmap;
		
		try{
			
				//对srcImg进行解码
				BitmapFactory.Options options = new BitmapFactory.Options();
				//decodeStream时仅仅解码边框
				options.inJustDecodeBounds = true;
				ContentResolver resolver = context.getContentResolver();
				BitmapFactory.decodeStream(resolver.openInputStream(srcImg),null,options);
				
				//计算缩放比
				float widthBe = (float)options.outWidth / (float)dstMaxW ;
				float heightBe =  (float)options.outHeight / (float)dstMaxH ;
				float be = widthBe>=heightBe ? widthBe:heightBe;				
				be = be<=0?(float)1.0:be;
				// Adding 0.5 rounds the ratio, e.g. 3000x2000 into 1000x1000 gives 3.5, which
				// truncates to 3. BitmapFactory may use a power of two at or below this value, so
				// resizeImg below brings the image to the exact bound.
				options.inSampleSize = (int)(be+0.5);
			
				//重新读入图片，注意这次要把options.inJustDecodeBounds设为false
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(resolver.openInputStream(srcImg), null, options);
				// If decoding failed these calls throw NullPointerException, which the catch turns
				// into a null result.
				bitmap.getWidth(); 
				bitmap.getHeight(); 
				
				//cache image reference
				SoftReference<Bitmap> tmpRef = imgUtil.putRefCache("uri:"+srcImg, bitmap);
				if(tmpRef!=null)
				   bitmap = tmpRef.get();
				
				//按目标尺寸缩放
				bitmap = resizeImg(bitmap, dstMaxH, dstMaxW);
							
		}catch(Throwable ex) {
			MyLog.d(tag, ex!=null?
					(ex.getLocalizedMessage()+""):"null");
			ex.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	public Bitmap resizeImg(Uri srcImg, int dstMaxH, int dstMaxW){
		Bitmap bitmap = null;
				
		Bitmap tmp = ImageScaleUtil.decodeFile(context, srcImg, dstMaxH, 
				dstMaxW, ImageScaleUtil.ScalingLogic.FIT);
		// Decoding only approximates the target size, so a second FIT scale sets the final size,
		// after which the intermediate bitmap is recycled.
		bitmap = ImageScaleUtil.createScaledBitmap(tmp, dstMaxW, dstMaxH, ImageScaleUtil.ScalingLogic.FIT);
		tmp.recycle();
		
		//cache image reference
		SoftReference<Bitmap> tmpRef = imgUtil.putRefCache("uri:"+srcImg, bitmap);
		if(tmpRef!=null)
		   bitmap = tmpRef.get();
				
		return bitmap;
	}
	
	File compressImg2TmpFile(Bitmap tmp) {
		
		File tmpF = null;
		
		if(tmp==null)
			return tmpF;
			
			try {
				// The directory is named after the tier, e.g. MIDDLE gives "img_500_500".
				String ibgDir = FileIO.getSelnotiaPath(context, 
						"img_"+mImgSizePx[mSizeFlag-1]+"_"+
						mImgSizePx[mSizeFlag-1]);
				if(ibgDir==null){
					Toast.makeText(context, "创建临时图片文件失败，请检测SD卡是否挂载！", 
					Toast.LENGTH_SHORT).show();
					return tmpF;
				}
				// createTempFile needs a prefix of at least three characters and appends a unique
				// suffix; a failure here or while writing is caught below. If writing fails after
				// the file is created, that file is still returned.
				tmpF= File.createTempFile(mPostFileName, ".jpg", new File(ibgDir));
				tmpFileName = tmpF.getName() ;
				FileOutputStream fileOut = new FileOutputStream(tmpF);						
				// Quality 100 keeps JPEG loss to a minimum; the file size shown comes from this
				// output.
				tmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
				fileOut.close();
			} catch (Throwable ex) {
				MyLog.d(tag, ex.getLocalizedMessage()+"");
				Toast.makeText(context, "压缩图片失败，原因："+
						(ex!=null?ex.getLocalizedMessage():"null"), Toast.LENGTH_SHORT).show();;
			}			
										
			return tmpF;
	}
	
	public int dip(Context context, int pixels) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. density 2.0 and 100 gives 200.
		return (int) (pixels * scale + 0.5f);
	}
	
	void showUploadImg() {
									
		if(select_img)
		if(tmpImgData!=null || tmpImgUri!=null) {
				
			Bitmap oldBmp = uploadImgData;
			
			// Non-original tiers fit inside a square of the tier bound, e.g. SMALL into 250x250.
			if(mSizeFlag!=ORIGIN_IMG) {
				uploadImgData = tmpImgUri!=null ? 
				resizeImg(tmpImgUri, mImgSizePx[mSizeFlag-1], 
	        		mImgSizePx[mSizeFlag-1]):
				resizeImg(tmpImgData, mImgSizePx[mSizeFlag-1], 
		        		mImgSizePx[mSizeFlag-1]);
		        imgView.setImageDrawable( new MyBitmapDrawable(uploadImgData));
			}
			else{
				uploadImgData = tmpImgUri!=null ?
					getUriImg(tmpImgUri):
					ImageScaleUtil.createScaledBitmap(tmpImgData, 1200, 1200, ImageScaleUtil.ScalingLogic.FIT);	
				MyLog.d(tag, "uploadImgData:"+uploadImgData);
				imgView.setImageDrawable( new MyBitmapDrawable(uploadImgData));								
			}
			
			// The old bitmap is recycled only after the view has its new drawable, so the view
			// never draws a recycled bitmap.
			if(oldBmp!=null && !oldBmp.isRecycled())				
				oldBmp.recycle();
	        
			// Every tier change or new selection writes a new temp file and replaces uploadFile.
			uploadFile = compressImg2TmpFile(uploadImgData);
	        
	        showUploadImgSize();					        	
		}	    				
	}
	
	void showUploadImgSize() {
		mUploadFileSize = FileIO.getSize(uploadFile);
    	mImgSizeText.setText(MyFormat.getFriendlyMSize(mUploadFileSize)+"");		
	}
		
	boolean bUploadLoading = false;
	
	void uploadImg() {
			
		if(uploadFile==null) {
			Toast.makeText(context, "请选择上传的图片（图片源按钮）", Toast.LENGTH_SHORT).show();
			return;
		}
				
        // Guards against overlapping uploads; the flag is cleared only when mUploadResults runs.
        if(!bUploadLoading) {
        	bUploadLoading = true;
        	showLoadingPopWin(true);
        	            	
	        	httpAsyn.uploadImgFile(mPostUrl, mPostFileName+FMT, 
	        			uploadFile, new HttpAsynCallback(){
	        		
	        		@Override
				    public void dealWithData(JSONObject json) {
	        			retImgJson = json;
	        			// The callback's thread is set by HttpAsyn, so the result is handed off
	        			// through retImgJson to the handler made on the constructing thread.
	        			updateUiHandler.post(mUploadResults);
				    }			    
	        	},
	            "uid", ibg_udid,
	            "img_fmt", "jpg"
	            );
        }
	}
	
	JSONObject retImgJson = null;
	
	// 回调主线程操作界面的线程对象
	final Handler updateUiHandler = new Handler();
	
	final Runnable mUploadResults = new Runnable(){
		@Override
        public void run() {
        	bUploadLoading = false;
        	dealWithUploadResult();
        }
	};
		
	void dealWithUploadResult() {
		JSONObject json = retImgJson;
		
		showLoadingPopWin(false);
		
		try{
			// Success needs a non-null reply with "ret" true. A missing key throws JSONException,
			// which reaches the catch and reports failure with the exception message.
			if(json !=null && json.getBoolean("ret") ) {				
				img_id = json.getString("img_id");						
				Toast.makeText(context, "图片上传成功,图片ID："+img_id, Toast.LENGTH_SHORT).show();
				
				if(uploadFile!=null && uploadFile.exists()) {
					// 本地保存图片文件都是简单的后端名字（再不改格式的情况下）
					
					FileIO.copyFile(uploadFile, 
							new File(FileIO.getSelnotiaPath(context, imgUtil.IMG_SAVE_PATH)+
									"/"+img_id+ImageNetUtils.ENDFIX));
					uploadFile.delete();
					uploadFile = null;
				}
								
				mUploadListener.uploadImgCompleted(true, "upload success", img_id);							
			}
			else {
				String s = ((json!=null)?"原因："+json.getString("msg"):"");
				Toast.makeText(context, "图片上传失败！"+s, Toast.LENGTH_SHORT).show();
				mUploadListener.uploadImgCompleted(false, s, img_id);
			}
		}catch(Throwable ex) {
			MyLog.d(tag, ex.getLocalizedMessage()+"");
			mUploadListener.uploadImgCompleted(false, ((ex!=null)?ex.getLocalizedMessage():""), img_id);
			ex.printStackTrace();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		MyLog.d(tag, "into onActivityResult:"+requestCode+","+resultCode+" data:"+data);
				
		if(resultCode==Activity.RESULT_OK){
			// An empty Intent makes getData and getParcelableExtra return null instead of failing
			// on a null data.
			if(data==null)
				data = new Intent();
			 
			 context.getContentResolver(); 
			 
			 switch (requestCode) { 
		       case PHOTO_PICKED_WITH_DATA:
		    	   
		    	    // Crop output is located through the path saved by createTempUri, not through
		    	    // the returned intent.
		    	    tmpImgUri = getTmpUri();
		    	    MyLog.d(tag, "getTmpUri():"+tmpImgUri);
		    	    
		    	    select_img = true;		    	    
		    	    break;
		    	    
		       case CAMERA_WITH_DATA:
		    	   
		    	    tmpImgData  =  (Bitmap) data.getParcelableExtra("data"); 
		    	    
		    	    tmpImgUri  =  data.getData();
		    	    // When the camera returns no URI, the path saved by takePhotoListener is used.
		    	    tmpImgUri = (tmpImgUri==null) ? getTmpCaptureUri() : tmpImgUri;
		    	    
		    	    select_img = true;
		    	    
		    	    MyLog.d(tag, "img-url:"+data.getData());
		    	    
	    	      break; 	 
		       case GET_IMG_FILE:
			    	tmpImgUri = data.getData();
		    	    select_img = true;
			    	break;
			    	
		       default:
		    	break;
			 }
			 
			// Runs for any OK result, including unknown request codes, after which the cut button
			// becomes available.
			showUploadImg();
			mCutBtn.setVisibility(View.VISIBLE);
			
		}
	}
	
	public interface ImageUploadLisenter{
		public void addImageUploadList(ImageUploadLayout imageUploadLayout);
	}
	
	public interface ImgUploadListener {
		public void uploadImgCompleted(boolean bRet,
				String msg, String img_id);
	}
	
	protected ImgUploadListener mDefaultUploadListener = new ImgUploadListener(){

		@Override
		public void uploadImgCompleted(boolean bRet, String msg,
				String img_id) {
			
			MyLog.d(tag, "upload ret:\nbRet:"+bRet+" msg:"+msg+
					"\nimg_id:"+img_id);
		}
		
	};
	
	PopupWindow loadingPopWin = null;
	
	void initLoadingPopWin() {
        LayoutInflater inflater = LayoutInflater.from(context);
        //加载PoPWin图片框架
        View loadingView = inflater.inflate(R.layout.loading, null);
        //建立PopuWin
		loadingPopWin = new PopupWindow(loadingView, LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT,
        		true 
        		);				
		// PopWin设置按下按键事件
		View popWinArea = loadingView.findViewById(R.id.root_view);
		popWinArea.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {				
				// Back dismisses the popup and shuts HttpAsyn down; returning false lets the key
				// event continue to other handlers.
				if(event.getAction()==KeyEvent.ACTION_DOWN &&keyCode == KeyEvent.KEYCODE_BACK) {	
		    		loadingPopWin.dismiss();
		    		httpAsyn.shutDown();
		    	}
				return false;			
			}
		});
	}
		
	void showLoadingPopWin(boolean bShow) {
		if(loadingPopWin==null) return;
		// Acts only when the requested state differs, so repeated calls with the same flag change
		// nothing.
		if(loadingPopWin.isShowing()&&
			(!bShow)) {
			loadingPopWin.dismiss();
		}
		else if(!loadingPopWin.isShowing()&&
				bShow) {
			loadingPopWin.showAtLocation(this, Gravity.CENTER, 0, 0);
		}
	}

}
