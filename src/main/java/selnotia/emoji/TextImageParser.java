/*
 * Turns "[img:ID]" markers in a TextView's text into inline image spans. A marker may be followed
 * by "name(number)", which makes it a user link drawn at icon size. replace2 finds markers with
 * mPattern, gets bitmaps from a CommCutImgUtil sized by the view's display mode, and hands each
 * bitmap to setTextBitmap, which sizes a drawable and sets an ImageSpan over the marker. Bitmaps
 * not yet available arrive later through LoadImgCallback, which repeats that span step on the
 * view's current text. Plain images get click spans that open a photo preview, phone numbers
 * become dial links, and hideImg swaps loaded images for a placeholder of the same size.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotia.dgc.HuashuoConfigure;
import com.selnotia.img.CommCutImgUtil;
import com.selnotia.img.SelnotiaLoadImageCallback;
import com.selnotia.img.ImageNetUtils;
import com.selnotia.img.MyBitmapDrawable;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.FileIOUtils;
import com.ixmerel.tools.activity.PhotosPreviewActivity;
import com.ixmerel.tools.entity.ImageItem;

import selnotia.ixoshop.R;
import selnotia.util.ImageScaleUtil;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.util.ScreenUtil;
import selnotia.widget.CommEditText;
import selnotia.widget.CommTextView;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextImageParser {
	private Pattern mPattern;
    private Context mContext; 
    /**
     * The prefix length is used as an offset: substring from IMG_PREFIX.length()+1 skips the five
     * characters of "[img:", and the search for ']' starts at index 4.
     */
    public final static String IMG_PREFIX = "img:";
    public static String tag = "TextImageParser-TAG";
    /**
     * BIG_R scales the source bitmap size before it is compared with the icon box. TX_BIG_R times
     * the text size gives that icon box, e.g. 20px text gives a 32x32 box.
     */
    public static double BIG_R = 1.0;
    public static double TX_BIG_R = 1.6;
    
    /**
     * Base side of the image util (100, 400 or 600 by mode). It is also the minimum span width at
     * which a plain image gets a click span.
     */
    static int DEFAULT_W = 100;
    /**
     * Screen width cached once for all instances; it stays 0 until an Activity context is seen.
     */
    static int sw = 0;
    CommCutImgUtil imgUtil = null;
    
    Bitmap defaultBmp = null;
    
    /**
     * Views whose parse is in progress. replace2 and hideImg return at once for a view found here
     * and remove it when they finish.
     */
    HashMap<TextView, String> parseMap = new HashMap<TextView, String > ();
    
    /**
     * Capped image count of the text being parsed. setTextBitmap reads it to decide on square
     * clipping and whether height follows the aspect ratio.
     */
    int imgNum = 0;
    /**
     * Caches the image count per full text string, so parsing the same text again skips the scan;
     * one entry is added per distinct text.
     */
    HashMap<String , Integer> imgNumHash = new HashMap<String , Integer> ();
    
    /**
     * Set by the most recent setTextBitmap call, and read by replace2 right after that call to
     * withhold the click span from a placeholder.
     */
    boolean isDefaultBmp = false;
    
    public TextImageParser(Context context) {
        mContext = context;
        mPattern = buildPattern();
        
        // The screen width is recorded only if this context is an Activity.
        getScreenWidth(context);
    }
    
    void getImgUtil( Context context , int w ){
    	
    	// The current util is kept only when it has the requested width and the same context;
    	// otherwise one is looked up or created.
    	if ( imgUtil == null || imgUtil.IMG_SHOW_WIDTH != w || !imgUtil.getContext().equals(context) ) {
    		
    		// Cleared first so that a failed lookup falls through to creating a new util instead
    		// of keeping the stale one.
    		imgUtil = null;
    		
    		if ( imgUtil == null && context instanceof ImageNetUtils.ImgUtilLisenter ){
    			
    			// The context may already own a util of w x w; only a CommCutImgUtil is taken, and
    			// any other type leads to a new one.
    			if ( ((ImageNetUtils.ImgUtilLisenter)context).getExistedImgUtil(w, w) instanceof CommCutImgUtil)
    				imgUtil = (CommCutImgUtil) ((ImageNetUtils.ImgUtilLisenter)context).getExistedImgUtil(w, w);
        	
    			if ( imgUtil != null ) 
    				return ;
    		}
    		
    		if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "create new imgUtil-w:"+w);
    		imgUtil = new CommCutImgUtil( context , w , w , true );
    		
    		// The placeholder is installed in the new util so setTextBitmap can substitute it for
    		// null bitmaps and compare against it.
    		defaultBmp = imgUtil.decodeImageRes( R.drawable.attach_img_new );
    		imgUtil.DEFAULT_IMG = defaultBmp;
    		imgUtil.DEFAULT_IMG_RES_ID = R.drawable.attach_img_new;
    	}else{
    	
    		if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "getImgUtil-use old imgUtil!");
    	}
    }
    
    void getScreenWidth( Context c ){
    
    	if ( sw == 0 ){
    		
    		if ( c instanceof Activity ) sw = ScreenUtil.getScreenWidth( (Activity)c );
    	}
    }
    
    //按显示模式选择图片工具的尺寸
    void getImgUtil( TextView textView ){
    	
    	getScreenWidth( textView.getContext() );
    	
    	// Good-show mode gets 600, middle-show gets 400, anything else gets 100; good-show wins if
    	// both flags are set.
    	if ( textView instanceof CommTextView && ((CommTextView)textView).getImgGoodShow() )
    		getImgUtil(textView.getContext(), DEFAULT_W*6 );
    	else if ( textView instanceof CommTextView && ((CommTextView)textView).getImgMiddleShow() )
    		getImgUtil(textView.getContext(), DEFAULT_W*4 );
    	else 
    		getImgUtil(textView.getContext(), DEFAULT_W );
    }
    
    
    public static Pattern buildPattern() {
    	StringBuilder patternString = new StringBuilder( 100 );
        
    	// Matches "[img:" with 1 to 15 digits and "]", then any number of "up to 20 characters
    	// followed by (digits)". For example "[img:42]" is a plain image and "[img:42]Tom(7)" is a
    	// user link.
    	patternString.append("\\[img:[0-9]{1,15}\\]{1,1}(.{1,20}\\(\\d{1,15}\\))*" );
       
        return Pattern.compile(patternString.toString());
    }
    
    public static Pattern buildPatternYY() {
    	StringBuilder patternString = new StringBuilder( 100 );
        
        // Matches "[yy:" followed by two digit runs separated by a colon, then "]"; either run may
        // be empty.
        patternString.append("\\[yy:[0-9]*:[0-9]*\\]");
        
        return Pattern.compile(patternString.toString());
    }
    
    public void replace(TextView textView) {
    	
       // Parsing is always asynchronous here, so bitmaps not in memory are filled in by
       // LoadImgCallback.
       replace2( textView , true );
    }
    
    public static String parseImgId2Text( String img_id ){
    	
    	// Non-numeric ids produce an empty result instead of a marker.
    	if ( !MyFormat.isNumber(img_id) ) return "";
    	
    	return "[img:"+img_id+"]";
    }
    
    /**
     * Compares the smaller value against the larger one and clips below 0.9. For example 300x200
     * gives 0.667 and is clipped; 300x280 gives 0.933 and is kept.
     */
    boolean needClip( int w1 , int w2 ){
    	
    	double r = 0.0;
    	
    	if ( w1 < w2 ) r = w1*1.0 / w2;
    	else r = w2*1.0 / w1;
    	
    	if ( r < 0.9 ) return true;
    	else return false ;
    }
    
    //裁减图片
    Bitmap getClipBitmap( String imgId , Bitmap bmp ){
    	
    	Bitmap ret = null ;
    	
    	if ( bmp == null ) return ret ;
    	
    	int w = bmp.getWidth();
    	int h = bmp.getHeight();
    	
    	if ( !needClip(w , h) ) return bmp;
    	else{
    		
    		int w_c = w ;
    		int h_c = h ;
    		
    		if ( w > h ) w_c = h ;
    		
    		if ( w <= h ) h_c = w ; 
    		
    		Bitmap tmp = ImageScaleUtil.createScaledBitmap(bmp, w_c, h_c, ImageScaleUtil.ScalingLogic.CROP);
    		
    		// If scaling fails, the source bitmap is used, and the equality check below keeps it
    		// from being recycled.
    		if ( tmp != null ) ret = tmp;
    		else ret = bmp ;
    		
    		if ( !ret.equals(bmp) && !bmp.isRecycled() ) 
    			bmp.recycle();
    		else
    			if ( HuashuoConfigure.DEBUG ) MyLog.d( tag , "do not recycle same clip img!");
    		
    		///添加缓存
    		String key = "img_id:"+imgId;
    		SoftReference<Bitmap> ref_bmp = imgUtil.putRefCache(key, ret );
    		
    		if ( ref_bmp != null ) ret = ref_bmp.get();
    	}
    			
    	return ret ;
    }
    
	
    /**
     * Sets one ImageSpan over [begin,end) in the builder and returns the width it chose. It
     * returns 0 when nothing was set: no util, a recycled bitmap that can't be refetched, or an
     * empty range. The method is synchronized because it writes the shared isDefaultBmp and
     * imgNum-dependent state from both replace2 and load callbacks.
     */
    synchronized int setTextBitmap( TextView textView , SpannableStringBuilder builder , CommCutImgUtil imgUtil ,
    		String imgId , Bitmap bmp , boolean isUserLink , int begin , int end ){
    
    	// Reset first so every early return leaves the flag false.
    	isDefaultBmp = false ;
    	
    	if ( imgUtil == null ) return 0;
    	
    	// A null bitmap is shown as the placeholder.
    	if ( bmp == null ) bmp = imgUtil.DEFAULT_IMG;
    	
    	///图片已被回收则重新获取
    	if ( bmp.isRecycled() ){
    		
    		if ( imgUtil.DEFAULT_IMG != null 
    				&& imgUtil.DEFAULT_IMG.isRecycled() ) {
    			
    			if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "exception: imgUtil.DEFAULT_IMG isRecycled!");
    			
    			imgUtil.DEFAULT_IMG = imgUtil.decodeImageRes( R.drawable.attach_img_new );
    		}
    		if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "bmp.isRecycled and ret get it!");
    		
    		bmp = imgUtil.getCommBmp(imgId, null);
    		
    		if ( bmp == null ) return 0 ;
    	}
    	
    	boolean isBig = textView instanceof CommTextView && ((CommTextView)textView).getImgGoodShow();
    	
    	///有必要的话对图片进行裁减
    	if ( !isUserLink && !bmp.equals( imgUtil.DEFAULT_IMG ) 
    			&& imgNum > 1 && !isBig )
    		bmp = getClipBitmap( imgId , bmp );
    	
    	MyBitmapDrawable drawable = new MyBitmapDrawable(bmp);
    	
    	int w , h;
    	
    	if ( isUserLink ){
    	
    		//重新设置大小
    		w = (int)(textView.getTextSize()*TX_BIG_R) ;
    		h = (int)(textView.getTextSize()*TX_BIG_R) ;
    		
    		drawable.setBounds(0, 0, w , h );
    		
    	}else{
    	
    		int w_src = (int)(bmp.getWidth()*BIG_R) ;
    		int h_src = (int)(bmp.getHeight()*BIG_R) ;
    		
    		int dstW = 0;
    		int dstH = 0;
    		
    		if ( !isBig ){
    			
    			// Normal mode starts from the util's display size and caps it at 80% of the
    			// available width. Example: screen 480, measured width 0 gives goodW 336; a util
    			// width of 400 exceeds that, so dstW becomes 268 and dstH 268. With the 100-wide
    			// util, dstW stays 100.
    			dstW = imgUtil.IMG_SHOW_WIDTH;   			
    			
    			dstH = imgUtil.IMG_SHOW_HEIGHT;  			
    			
    			// A zero global screen width is replaced with 480 before it is used as a cap.
    			ScreenUtil.SCREEN_WIDTH = (ScreenUtil.SCREEN_WIDTH == 0 ? 480 : ScreenUtil.SCREEN_WIDTH);
    			
    			if ( ScreenUtil.SCREEN_WIDTH != 0 ) {
    				
    	    		int goodW = textView.getMeasuredWidth() ;
    	    		if ( goodW > ScreenUtil.SCREEN_WIDTH
    	    				|| goodW <= 0 ) goodW = (int)(ScreenUtil.SCREEN_WIDTH * 0.7) ;
    	    			
    	    		if ( dstW > goodW ){
    	    			dstW = ( 4*goodW )/5 ;
    	    		}
    	    			
    	    		dstH = dstW;
    	    		if (HuashuoConfigure.DEBUG) MyLog.d(tag, "textview-w:"+textView.getMeasuredWidth()+" goodW:"+goodW + " dstW:"+dstW);
    	    	}
    		}else if ( isBig ){
    			
    			// Big mode uses the screen width less 32dp, at least DEFAULT_W. For example, on a
    			// 720px screen at density 2 it gets 720-64=656.
    			dstW = ScreenUtil.SCREEN_WIDTH - ScreenUtil.dip( textView.getContext() , 32.0 )  ;
    	    	if ( dstW <= DEFAULT_W ) dstW = DEFAULT_W ;
    	    	
    	    	dstH = dstW ;
    	    	
    			if (HuashuoConfigure.DEBUG) MyLog.d(tag, "screen-w:"+ScreenUtil.SCREEN_WIDTH+" textview-w:"+textView.getMeasuredWidth()+" dstW:"+dstW);
    		}
    		isDefaultBmp = bmp.equals( imgUtil.DEFAULT_IMG ) ;
    			
    		// Bitmaps no larger than the icon box are drawn at icon size, like emoji.
    		if ( w_src <= textView.getTextSize()*TX_BIG_R && h_src <= textView.getTextSize()*TX_BIG_R) {
    			
    			w = (int)(textView.getTextSize()*TX_BIG_R) ;
    			h = (int)(textView.getTextSize()*TX_BIG_R) ;
    			
    			drawable.setBounds(0, 0, (int)(textView.getTextSize()*TX_BIG_R) , (int)(textView.getTextSize()*TX_BIG_R) );
    		}else{
    			
    			// w keeps this width, and it is what the method returns, even if the tall-image
    			// step below changes dstW.
    			w = dstW;
    			
    			// A single image, or any image in big mode, takes its height from the aspect
    			// ratio; otherwise the square height set earlier is kept.
    			if ( imgNum <= 1 || isBig ) dstH = (int)((double)bmp.getHeight()/bmp.getWidth() * w);
    			
    			//太瘦长了
    			if ( !isBig && (double)dstH / w >= 2.0 ){
    				
    				dstH = imgUtil.IMG_SHOW_HEIGHT ;
    				dstW = (int)((double)bmp.getWidth()/bmp.getHeight() * dstH);
    			}///太瘦长了
    			if ( isBig && (double)dstH / w >= 2.0 ){
    				
    				dstH = imgUtil.IMG_SHOW_HEIGHT * 2 ;
    				dstW = (int)((double)bmp.getWidth()/bmp.getHeight() * dstH);
    			}///太瘦长了
    			
    			if (HuashuoConfigure.DEBUG) MyLog.d(tag, "textview-img-num:"+imgNum+" dstW:"+w + " dstH:"+dstH);
    			
       			drawable.setBounds(0, 0, dstW , dstH);
    		}///大图片与小图片显示要区别处理
       	}
    	
    	// The range is clamped to the current text length; an empty or inverted range sets no
    	// span.
    	if ( begin <= 0 ) begin = 0;
    	if ( end > textView.getText().length() ) end = textView.getText().length() ;
    	if ( end <= begin ){
    		
    		if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "error imagespan begin:"+begin+" end:"+end);
    		return 0 ;
    	}
    	ImageSpan span = new ImageSpan(drawable);
    	
    	///设置span
		builder.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  			
		
		///添加缓存
		try{
			// Links the image's cache key to the view so the cache can later recycle images per
			// view, as hideImg does. An index error here is only printed, and the span stays set.
			if ( builder.length() > 0 )		
				imgUtil.getRefCache().refImgAndView( ImageNetUtils.getImgIdCacheKey( imgId ) , textView );   
		}catch( ArrayIndexOutOfBoundsException err){
			
			err.printStackTrace();
		}
		
		return w ;
    }
    
    void removeTextLink( SpannableStringBuilder builder , int begin , int end ){
    	
    	// getSpans returns spans overlapping the range, so phone links and earlier image links
    	// touching the marker are also removed.
    	ClickableSpan[] click_spans = builder.getSpans(begin, end , ClickableSpan.class);
		if ( click_spans.length == 0 ) return ; 
		
		for ( ClickableSpan c_span : click_spans )
			builder.removeSpan(c_span);
    }
    
    /**
     * Only logs the captured id when clicked; uid and name are accepted but not used by the span.
     */
    ClickableSpan getUserLinkSpan( TextView textView , String imgId , String uid , String name ){
    	
    	final String tmpImgId = imgId ;
    	ClickableSpan click_span = new ClickableSpan(){

			@Override
			public void onClick(View widget) {
				
				if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "is click! img-id:"+tmpImgId);
			}
    	};
    	
    	return click_span ;
    }
    
    /**
     * Removes ids whose cached bitmap fits in the icon box and shifts imgNow so it still points at
     * the same id. Example: [a,b,c] with imgNow 2 and a small gives [b,c] and returns 1. It
     * returns -1 for a null list, or when the clicked image's bitmap isn't cached.
     */
    int clearSmallImg( final TextView textView , List< String > imgList , int imgNow ){
    	
    	if ( imgList == null ) return -1;
    	
    	getImgUtil( textView );
    	
    	for ( int i = 0 ; i < imgList.size() ; i++ ){
    		
    		Bitmap bmp = imgUtil.getCommBmp( imgList.get(i) , null );
    		if ( bmp == null && imgNow == i ) {
    			
    			return -1 ;
    		}
    		
    		if ( bmp != null && bmp.getWidth() <= (int)textView.getTextSize()*TX_BIG_R && bmp.getHeight() <= (int)textView.getTextSize()*TX_BIG_R ){
    			
    			// Ids whose bitmaps aren't cached are kept, since their size is unknown.
    			imgList.remove( i );
    			
    			if ( imgNow > i ) imgNow -- ;
    			
    			// Steps back because the removal shifted the next id into position i.
    			i--;
    		}
    	}///for , 清理小的图片
    	
    	return imgNow ;
    }
    
    /**
     * 点击后打开图片预览
     * @param textView
     * @param imgList
     * @param imgNow
     * @return
     */
    public ClickableSpan getImgLinkSpan( final TextView textView , List< String > imgList , int imgNow ){
    	
    	// Captures the list object itself, so ids added to it after this span was made also appear
    	// in the preview. On click it filters a copy, builds one item per id with a 2000x2000
    	// cut-image URL, and opens PhotosPreviewActivity at the clicked position.
    	ClickableSpan click_span = new ClickableSpan(){

			@Override
			public void onClick(View widget) {
				
				if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "into click_span-onClick:"+textView.getSelectionStart()+"," + textView.getSelectionEnd());
				
				if ( imgList == null || imgList.size() <= 0 ) return ;
				
				// Works on a copy so clearSmallImg doesn't remove ids from the shared list.
				List< String > arrayList = new ArrayList< String >();
				
				for ( int i = 0 ; i < imgList.size() ; i++ ) arrayList.add( imgList.get(i) );
				int now = clearSmallImg(textView , arrayList , imgNow );
				if ( now < 0 || arrayList.size() <= 0 ) {
					if (HuashuoConfigure.DEBUG) MyLog.d(tag, "clear all small img!");
					return ;
				}
				 
				if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "is click! img-id:"+arrayList.get(now >= arrayList.size() ? arrayList.size()-1 : now));
				List<ImageItem> preList = new ArrayList<>();
				
				int position = 0;
				String[] imgIds = new String[arrayList.size()];
				for(int i=0;i<imgIds.length; i++) {
					imgIds[i] = arrayList.get(i);
					// position stays 0 if now is past the end of the filtered list.
					if (i == now) {
						position = i;
					}

					ImageItem imageItem = new ImageItem();
					imageItem.setId(imgIds[i]);
					imageItem.setRotationDegree(0);
					imageItem.setOrigin_path(UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, imgIds[i], 2000, 2000));
					preList.add(imageItem);
				}


				Intent intent = new Intent();
				intent.setClass(textView.getContext() , PhotosPreviewActivity.class );
				intent.putExtra("from","preview_photos_action");
				intent.putExtra("photos_data",(Serializable)preList);
				intent.putExtra("chosen_position",position);
				intent.putExtra("save_photos_path",FileIOUtils.createImageDir());
				textView.getContext().startActivity(intent);
			}// onClick
    	}; ///ClickableSpan
    	
    	return click_span;
    }
    
    
    /**
     * Returns the id of the first marker in the view's text, or null if there is none or the view
     * or its text is null.
     */
    public static String getFirstImgId(  TextView textView ){
    	
    	String s = null ;
    	
    	if ( ( textView != null )
				&& ( textView.getText() != null ) ){ 
			
			Pattern pat = buildPattern();
			Matcher matcher = pat.matcher( textView.getText().toString() );
			while( matcher != null && matcher.find() ){
					
					String matStr = matcher.group() ;
					int lastIdx = matStr.indexOf( ']' , IMG_PREFIX.length() );
					
					// Example: "[img:42]Tom(7)" gives "42".
					s = matStr.substring( IMG_PREFIX.length()+1 , lastIdx );
					break;
			}///replace img
		}///end if 
    	
    	return s ;
    }
    
    ///只保留第一张图,其余替换为(图N)
    public static String replaceAllAndFirstImgOnly( String content ){
    	
    	String ret = content ;
    	
    	if ( content == null ) ret = null ;
    	else {
    		
    		Pattern pat = buildPattern();
			Matcher matcher = pat.matcher( content );
			int iCnt = 0 ;
			String firstImgStr = "" ;
			while( matcher != null && matcher.find() ){
				iCnt ++ ;
				
				String matStr = matcher.group() ;
				
				if ( iCnt <= 1 ) 
					firstImgStr = matStr ;
				else
					ret = ret.replace( matStr , "(图"+iCnt+")" );
			}///replace img
			
			if ( ret.indexOf( firstImgStr ) < 0 )
				ret = firstImgStr + ret ;
    	}
    	
    	return ret ;
    }
    
    /**
     * Rebuilds the view's text with image, click and phone spans. Bitmaps in memory are applied at
     * once; others get a LoadImgCallback when bAsyn is true, and their markers are left as plain
     * text until loaded.
     */
    protected void replace2( TextView textView , boolean bAsyn ) {
    	
    	if ( textView == null || parseMap.get(textView) != null ) 
    		return ;
    	else parseMap.put(textView, "");
    	
    	getImgUtil(textView);
    	imgNum = 0 ;
    	
    	String str = null ;
    	if ( ( textView != null )
    			&& ( textView.getText() != null ) ) str = textView.getText().toString() ;
    	
    	try{
    		
    		// Counting stops once imgNum passes 3, so the stored count is at most 4. For example,
    		// six markers give 4.
    		Integer num = imgNumHash.get(str);
    		
    		if ( num == null ){
    		
    			int idx = 0 ;
        		
        		while( str != null ){
        			
        			idx = str.indexOf("[img:", idx);
        			
        			if ( idx < 0 || imgNum > 3 ) break;
        			
        			// Skips past "[img:" so the next search finds the following marker.
        			idx += 5;
        			
        			imgNum ++ ;
        		}///while get img number
        		imgNumHash.put(str, imgNum);
        		
    		}else
    			imgNum = num;
    		
    		
    		if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "textview-img-num:"+imgNum+" hash-num:"+num);
    	}catch( Exception ex ){
    		ex.printStackTrace();
    	}///end try
    	
    		// The builder copies the existing spans, so markers already turned into images can be
    		// detected below.
    		SpannableStringBuilder builder = new SpannableStringBuilder( textView.getText()  );
    		
    		Matcher matcher = mPattern.matcher(str);
    		
    		ArrayList< String > imgIdsList = new ArrayList< String >();
    		
    		// This local count shadows the field. It numbers only plain images, giving each its
    		// index in imgIdsList.
    		int imgNum = 0 ;
    		
    		
    		while( matcher != null && matcher.find() ){
    			
    			ImageSpan[] spans = builder.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
    			// A marker that already has an image is skipped, so parsing again keeps earlier
    			// images.
    			if ( spans != null && spans.length > 0 ) continue;
    			
    			removeTextLink( builder , matcher.start(), matcher.end() );
    			
    			String matStr = matcher.group() ;
    			int lastIdx = matStr.indexOf( ']' , IMG_PREFIX.length() );
    			String imgId2 = matStr.substring( IMG_PREFIX.length()+1 , lastIdx );
    			
    			boolean isUserLink = false;
				// The match is a user link when its closing bracket isn't the last character, i.e.
				// a name(number) tail was matched.
				if ( lastIdx != matStr.length() - 1 )
					isUserLink = true ;
				
				LoadImgCallback callback = null;
				// The callback gets the index this id will take in imgIdsList. Its span covers
				// only "[img:ID]" for user links and the whole match for plain images.
				if ( bAsyn )
					callback = new LoadImgCallback( textView , imgUtil , imgIdsList ,
							imgNum , isUserLink ,  matcher.start()
							, isUserLink ? matcher.start() + lastIdx + 1 : matcher.end() );
				
				Bitmap bmp = imgUtil.getCommBmp( imgId2 , callback );
				// A plain async image with no bitmap yet still takes its list slot, so later
				// indexes and the callback's position stay aligned.
				if ( bmp == null  ) {
					if ( bAsyn && !isUserLink ){
						imgIdsList.add( imgId2 );
						imgNum ++ ;
					}
					continue ;
				}
				
				
				///设置图标
				int imgW =setTextBitmap(textView, builder, imgUtil, imgId2, bmp, isUserLink,
						matcher.start(),  matcher.start() + lastIdx + 1 );
				
				int leftC = matStr.indexOf('(') ;
				String uid ;
				if ( isUserLink ) uid = matStr.substring( leftC+1 , matStr.length() - 1 );
				else uid = "0" ;
				
				String name ;
				if ( isUserLink ) name = matStr.substring( lastIdx + 1 , leftC);
				else name = "";
				
				
				// Index of this id in imgIdsList, taken before the count moves on.
				int imgNow = imgNum ;
				
				if ( !isUserLink ){
					
					imgIdsList.add( imgId2 );
					imgNum ++ ;
				}
				
				// Edit texts get the image only, never a click span.
				if ( textView instanceof CommEditText ) continue ;
				
				ClickableSpan span = null ;
				if ( isUserLink )
					span = getUserLinkSpan(textView , imgId2 , uid , name );
				else{
					span = getImgLinkSpan(textView , imgIdsList , imgNow );
				}
				
				removeTextLink( builder , matcher.start(), matcher.end() );
				
				// A plain image narrower than DEFAULT_W, such as a 32px icon, or a placeholder
				// gets no click span; user links always get one.
				if ( !isUserLink && ( imgW < DEFAULT_W || this.isDefaultBmp) ) continue ;
				
				builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
    		}// end while
    		
    		// Phone links are added after the image spans and skip any number overlapping an
    		// existing CharacterStyle, which includes image and click spans.
    		if ( textView instanceof CommTextView )
    			addPhoneLink( (CommTextView)textView , builder );
    		textView.setText(builder);
    		
    		// The movement method is set only when an auto-link mask is present; clickable spans
    		// react to taps only through it.
    		if ( textView.getAutoLinkMask() != 0 )
    			textView.setMovementMethod(LinkMovementMethod.getInstance());
    		parseMap.remove(textView);
    	}
    /**
     * Replaces each loaded image span with the placeholder at the same bounds, sets the text, then
     * asks the cache to recycle the view's images. Setting the text first means the view no longer
     * draws those bitmaps when they are recycled.
     */
    public void hideImg( TextView textView ){
    	
    	if ( textView == null || parseMap.get(textView) != null ) 
    		return ;
    	else parseMap.put(textView, "");
    	
    	if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "into hideImg!");
    	getImgUtil(textView);
    	
    	SpannableStringBuilder builder = new SpannableStringBuilder( textView.getText()  );
		
		Matcher matcher = mPattern.matcher( textView.getText().toString() );
		
		ArrayList< String > imgIdsList = new ArrayList< String >();
		
		while( matcher != null && matcher.find() ){
			
			String matStr = matcher.group() ;
			int lastIdx = matStr.indexOf( ']' , IMG_PREFIX.length() );
			String imgId2 = matStr.substring( IMG_PREFIX.length()+1 , lastIdx );
			
			boolean isUserLink = false;
			if ( lastIdx != matStr.length() - 1 )
				isUserLink = true ;
				
			ImageSpan[] spans = builder.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
			// Markers that were never turned into images are left alone.
			if ( spans == null || spans.length <= 0 ) continue ;
			
			int w = spans[0].getDrawable().getBounds().right - spans[0].getDrawable().getBounds().left ;
			int h = spans[0].getDrawable().getBounds().bottom - spans[0].getDrawable().getBounds().top ;
			
			Drawable drawable = new MyBitmapDrawable( imgUtil.DEFAULT_IMG );
			drawable.setBounds(0, 0, w, h );
			
			ImageSpan span = new ImageSpan(drawable );
			
			builder.removeSpan( spans[0] );
			// Uses the same span range as replace2: only "[img:ID]" for user links.
			builder.setSpan(span, matcher.start(), isUserLink ? matcher.start() + lastIdx + 1 : matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
		imgUtil.getRefCache().recycleViewImgs(textView);
		parseMap.remove(textView);
		
    }
    
    
    //find phone
    public void addPhoneLink( final CommTextView textView , SpannableStringBuilder builder ){
    	
    	if ( textView == null || builder == null ) return ;
    	
    	Pattern pat = Pattern.compile( "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}" );
    	
    	Matcher matcher = pat.matcher( textView.getText().toString() );
		
		while( matcher != null && matcher.find() ){
		
			final String matStr = matcher.group();
			
			
			CharacterStyle[] spans = builder.getSpans(matcher.start(), matcher.end(),CharacterStyle.class);
			if ( spans == null || spans.length == 0 ){
			
				ClickableSpan click_span = new ClickableSpan(){
	
					@Override
					public void onClick(View widget) {
						
						try{
							// Opens the dialer with the number filled in rather than calling it;
							// any failure to start it is only logged.
							Uri uri = Uri.parse("tel:"+matStr);
			        		Intent i = new Intent(Intent.ACTION_DIAL , uri);
			        		
			        		textView.getContext().startActivity(i);
						}catch(Exception e ){
							
							if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "call phone:"+matStr+" failed!");
						}
					}
				};
				
				builder.setSpan(click_span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}///
    }
    
    
    /**
     * Carries the view, util, shared id list, list index and span range captured at parse time. On
     * load it applies the bitmap to the view's current text, not the text seen during parsing.
     */
    class LoadImgCallback implements SelnotiaLoadImageCallback{
    	
    	CommCutImgUtil imgUtil = null;
    	TextView textView = null ;
    	int begin = 0 , end = 0;
    	boolean isUserLink = false ;
    	ArrayList< String > imgIds = null ;
    	int imgNow = 0 ;
    	public LoadImgCallback( TextView textView , CommCutImgUtil imgUtil ,
    			ArrayList< String > imgIds , int pos , boolean isUserLink , 
    			int begin , int end ){
    		
    		this.textView = textView ;
    		this.begin = begin ;
    		this.end = end ;
    		this.isUserLink = isUserLink ;
    		this.imgIds = imgIds ;
    		imgNow = pos ;
    		this.imgUtil = imgUtil ;
    	}

		@Override
		public void loadedImage(Bitmap bmp) {
			
			if ( bmp == null ) return ;
			// The list may lack this index, in which case the load is dropped.
			if ( imgIds == null || imgIds.size() <= imgNow ) return ;
			
			SpannableStringBuilder builder = new SpannableStringBuilder( textView.getText() );
			
			int w = setTextBitmap( textView , builder , imgUtil , imgIds.get(imgNow), bmp, isUserLink , begin , end );
			
			if ( !( textView instanceof CommEditText ) ) {
				ClickableSpan click_span = getImgLinkSpan(textView , imgIds , imgNow );
				removeTextLink( builder , begin, end );
				
				if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "setSpan - click_span! w:"+w+" DEFAULT_W:"+DEFAULT_W);
				///保证间链接正常
				if ( w >= DEFAULT_W && click_span != null  ){
					
					begin = begin <= 0 ? 0 : begin ;
					end = end > textView.getText().length() ? textView.getText().length() : end ;
					if ( end > begin )
						builder.setSpan(click_span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					
					if ( HuashuoConfigure.DEBUG ) MyLog.d(tag, "setSpan - click_span  success!");
				}
			}
			// The text is replaced only when the builder is non-empty; any error while setting it
			// is printed.
			try{
					if (  builder != null &&  builder.length() > 0 ) 
						textView.setText( builder );
			}catch( Throwable e ){
			
					e.printStackTrace();
			}
			// Edit texts get the cursor placed after the last character once the text has been
			// replaced.
			if ( textView instanceof EditText && textView.getText() != null ){
				
				((EditText)textView).setSelection( textView.getText().length() );
			}
		}// loadedImage end
    }//end LoadImgCallback

    
}
