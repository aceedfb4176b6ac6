/*
 * Finds audio markers of the form [yy:id:len] in a TextView and draws each one as a snapshot of an
 * AudioPlayLayout. The snapshot is placed as an ImageSpan over the marker, with a click span that
 * opens an AudioPlayPopWin for that id and length. Snapshots are cached in imgUtil under
 * "audioPlay:" plus the id, so later passes reuse them. parseAudioInfo2Text builds the marker text
 * that the pattern matches. parseMap stops a second pass on a view while one is running.
 */
package selnotia.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.img.CommCutImgUtil;
import com.selnotia.img.ImageNetUtils;
import com.selnotia.img.MyBitmapDrawable;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.util.ScreenUtil;
import selnotia.widget.AudioPlayPopWin;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YYImageParser {
public static String tag = "YYImageParser-TAG";
public static final String YY_PREFIX = "yy:";
public static double BIG_R = 1;
public static double TX_BIG_R = 1.6;
private Context mContext;
private Pattern mPattern;
CommCutImgUtil imgUtil = null;
Bitmap defaultBmp = null;
HashMap<TextView, String> parseMap = new HashMap<TextView, String>();
/**
 * This is the base width; the TextView overload of getImgUtil asks for twice this, 400.
 */
int DEFAULT_W = 200;

	public YYImageParser(Context context){
		mContext = context;
		imgUtil = new CommCutImgUtil(context, DEFAULT_W,DEFAULT_W);
		mPattern = buildPattern();
	}

	/**
	 * The pattern is a literal "[", then "yy:", 1 to 15 digits, ":", 1 to 15 digits and "]".
	 * "[yy:42:15]" matches, while "[yy:42]" and "[yy:a:1]" do not.
	 */
	private Pattern buildPattern(){
	StringBuilder patternString = new StringBuilder(100);
    patternString.append("\\[");
    patternString.append(YY_PREFIX);
    patternString.append("[0-9]{1,15}");
    patternString.append(":");
    patternString.append("[0-9]{1,15}");
    patternString.append("\\]");
	return Pattern.compile(patternString.toString());
}
	
	
	
	void getImgUtil(Context context, int w){
		// The util is rebuilt when there is none, when its width differs from w, or when its
		// context differs.
		if ( imgUtil == null || imgUtil.IMG_SHOW_WIDTH != w || !imgUtil.getContext().equals(context) ){
			// When there is no util yet and the context implements ImgUtilLisenter, an existing w
			// by w util from the context is reused if it gives one.
			if ( imgUtil == null && context instanceof ImageNetUtils.ImgUtilLisenter){
				imgUtil = (CommCutImgUtil) ((ImageNetUtils.ImgUtilLisenter)context).getExistedImgUtil(w, w);
				if ( imgUtil != null )
					return ;
			}
			MyLog.d(tag,"create new imgUtil-w:"+w);
			imgUtil = new CommCutImgUtil(context, w,w);
			defaultBmp = imgUtil.decodeImageRes(R.drawable.attach_img_new);
			// A newly built util gets attach_img_new as its default image, both as a bitmap and as
			// a resource id.
			imgUtil.DEFAULT_IMG = defaultBmp;
			imgUtil.DEFAULT_IMG_RES_ID = R.drawable.attach_img_new;
		}
	}
	
	void getImgUtil(TextView textView){
		getImgUtil(textView.getContext(), DEFAULT_W*2);
	}
	

	public void replace(TextView textView) {	
		replace2(textView, true);		
	}	
	
	
	/**
	 * A non-numeric id gives an empty string; ("42", 15) gives "[yy:42:15]", which the pattern
	 * matches as long as len is 1 to 15 digits.
	 */
	public static String parseAudioInfo2Text(String id, long len){
		if ( ! MyFormat.isNumber(id) )
			return "";
		return "[yy:"+id+":"+len+"]";
	}



	/**
	 * The layout is built offscreen and snapshot through ScreenUtil. If putRefCache returns a
	 * reference, its bitmap is returned; otherwise the new snapshot is returned.
	 */
	protected Bitmap getAudioPlayLayoutView(TextView textView, String fn, long len){
		AudioPlayLayout audioPlay = new AudioPlayLayout(textView.getContext());
		audioPlay.setShareVisiable(true);
		if ( audioPlay.getLayoutParams() != null )
			audioPlay.getLayoutParams().width=300;
		audioPlay.setAudioInfo(fn, len);
		Bitmap bmp = ScreenUtil.getBitmapFromView(audioPlay);
		SoftReference<Bitmap> ret = imgUtil.putRefCache("audioPlay:"+fn, bmp);
		if ( ret != null )
			return ret.get();
		return bmp;
	}
	
	class AudioViewClickLisenter extends ClickableSpan{
		TextView textView = null;
		String id = "0";
		long len = 0;
		public AudioViewClickLisenter(TextView v, String id, long len){
			textView = v;
			this.id = id;
			this.len = len;
		}

		@Override
		public void onClick(View widget) {
			AudioPlayPopWin popWin = new AudioPlayPopWin(textView.getContext(), id, len);
			popWin.showDialog();
		}		
	}
	
	protected void replace2(TextView textView, boolean bAsyn) {
		if ( textView == null )
			return;
		if ( parseMap.get(textView) != null )
			return;
		parseMap.put(textView, "");	
		int textSize = (int) textView.getTextSize();
		getImgUtil(textView);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				textView.getText());
		Matcher matcher = mPattern.matcher(textView.getText().toString());
		while (matcher != null && matcher.find()) {
			//过滤已经处理过的
			ImageSpan[] exist_spans = builder.getSpans(matcher.start(),
					matcher.end(), ImageSpan.class);
			if (exist_spans != null && exist_spans.length > 0)
				continue;
			String matStr = matcher.group();
			// The cut drops the leading "[yy:" (prefix length 3 plus 1 for the bracket) and the
			// closing "]", so "[yy:42:15]" gives "42:15" and then {"42","15"}.
			String inContent = matStr.substring(YY_PREFIX.length() + 1, matStr.length() - 1);
			String infs[] = inContent.split(":");
			if ( infs.length != 2 )
				continue;
			String audio_fn = infs[0];
			// The pattern allows only 1 to 15 digits here, so the value fits in a long.
			long audio_time_len = Long.parseLong(infs[1]);
			// This is the same key that getAudioPlayLayoutView stores under.
			Bitmap bitmap = imgUtil.getRefCacheImg("audioPlay:"+audio_fn);
			if ( bitmap == null ){
			 bitmap = getAudioPlayLayoutView(textView,audio_fn, audio_time_len);
			}
			// With no bitmap the marker stays as plain text and gets no click span.
			if (bitmap == null )
				continue;
			Drawable img = new MyBitmapDrawable(bitmap);
			img.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			ImageSpan span = new ImageSpan(img);
			builder.setSpan(span, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			//添加点击事件
			AudioViewClickLisenter clickListener = new AudioViewClickLisenter(textView,audio_fn, audio_time_len);
			
			builder.setSpan(clickListener, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			LogUtils.setLogOff(false);
		}
		// The movement method is set on every pass here, so the AudioViewClickLisenter spans
		// receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(builder);
		//设定光标到最后一位
		if ( textView instanceof EditText ){ 
			if ( textView.getText() != null ){
				 EditText  editText = (EditText) textView;
				 editText.setSelection(textView.getText().length());//将光标移至文字末尾 
			}
		}
		parseMap.remove(textView);
	}

}
