/*
 * Handles the post portal kind. It requires a numeric id, takes the subject from the content,
 * renders that subject into an offscreen TextView and places a bitmap snapshot of it as an
 * ImageSpan over the match. The bitmap is also written as a JPEG to a temp folder. Unless the
 * target is a CommEditText, any clickable spans over the match are replaced with one that opens
 * LbbsPostViewActivity with the post id and subject. subject and post_id are instance fields that
 * each call overwrites.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.selnotia.img.MyBitmapDrawable;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.util.FileIO;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.widget.CommEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class PostPortal implements PortalProcessor {
public static final String tag = "PostPortal-TAG";

public static final String PORTAL_KIND = "帖子";
	@Override
	public boolean checkKind(String kind) {
		// A null kind gives false; otherwise the kind must exactly equal PORTAL_KIND.
		if ( kind == null )
			return false;
		if ( kind.equals(PORTAL_KIND) )
			return true;
		return false;
	}

	
	@Override
	public String getPortalKind() {
		return PORTAL_KIND;
	}

	public PostPortal getInstance(){
		return new PostPortal();
	}
	
	/**
	 * Builds the info with PORTAL_KIND, the post id and the subject, which is the shape
	 * processContext reads back as kind, id and content.
	 */
	public static PortalInfo getPortalInfo(String post_id, String subject){
		return new PortalInfo(PORTAL_KIND, post_id, subject);
	}
	
	String subject = null;
	String post_id = null;
	
	/**
	 * Returns false only for null content. For {"subject":"Hi"}, subject becomes "Hi". For the
	 * plain text Hi, the JSONObject constructor throws, json_data stays null, and subject becomes
	 * "Hi". For JSON without a subject field, getString throws after json_data is set, so subject
	 * keeps the value from an earlier call.
	 */
	boolean parseContent(String content){
		if ( content == null )
			return false;
		JSONObject json_data = null;
		try {
			json_data = new JSONObject(content);
			subject = json_data.getString("subject");
		} catch (Exception e) {
			
		}
		if ( json_data == null ){
			subject = content;
		}
		return true;
	}
	
	/**
	 * The size span fixes the title at textSize pixels, and the URLSpan gives it link styling when
	 * it is drawn.
	 */
	public static SpannableString getPostTitleSpan(int textSize, String title){
		SpannableString ss = new SpannableString(title);
		AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(textSize);
    ss.setSpan(span_size,0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		URLSpan url_span = new URLSpan("tel:0000000");
		ss.setSpan(url_span, 0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		return ss;
	}
	
	@Override
	public boolean processContext(TextView destTxt,final SpannableStringBuilder ssb,Matcher matcher, PortalInfo portal_info,PortalAsynCallback callback){
		if ( portal_info == null || destTxt == null || ssb == null )
			return false;
		MyLog.d(tag,"info-id:"+portal_info.id+" kind:"+portal_info.kind+" c:"+portal_info.content);
		// A non-numeric id returns false before anything is set on ssb.
		if ( ! MyFormat.isNumber(portal_info.id) )
			return false;
		post_id = portal_info.id;
		if ( ! parseContent(portal_info.content) || subject == null ){
			return false;
		}
		MyLog.d(tag,"create-link-text-view img:");
		TextView tmpView = new TextView(destTxt.getContext());

		SpannableString snStr = getPostTitleSpan((int) destTxt.getTextSize(),subject);
		
		tmpView.setText(snStr);
		tmpView.setBackgroundResource(R.drawable.transparent);
    // Measuring with UNSPECIFIED lets the view take the natural size of its text, and the layout
    // call gives it those bounds; the drawing cache has nothing to capture without this.
    tmpView.measure(View.MeasureSpec.makeMeasureSpec(0,
    		        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
    		        View.MeasureSpec.UNSPECIFIED));
    tmpView.layout(0, 0, tmpView.getMeasuredWidth(), tmpView.getMeasuredHeight());
     
    tmpView.buildDrawingCache();
     
    MyLog.d(tag,"tmpView-DrawableCache:"+tmpView.getDrawingCache());
     
    //获取可绘制缓存并准备为位图
    Bitmap bmp = null;
    if(tmpView.getDrawingCache() != null)
    	bmp = Bitmap.createBitmap(tmpView.getDrawingCache());
    // With no cache or no bitmap the method returns false, and the match keeps no image.
    if ( bmp == null )
    	return false;
    MyLog.d(tag,"bmp w:"+bmp.getWidth()+" h:"+bmp.getHeight());
    
    String path = FileIO.getSelnotiaPath(destTxt.getContext(), "tmp_img");
    // The name is made unique by the current time in milliseconds. The file is written only when
    // path is non-null, and a write failure is only printed, so the span is still set.
    String fn = path + "/tmp_textview_"+System.currentTimeMillis() + ".jpg";
    if ( path != null ){
    	try (FileOutputStream fo = new FileOutputStream(new File(fn))) {
    		 bmp.compress(Bitmap.CompressFormat.JPEG, 100, fo); 
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    Drawable img = new MyBitmapDrawable(bmp);
    // Bounds equal to the bitmap size make the ImageSpan take exactly the snapshot's width and
    // height in the line.
    img.setBounds(0, 0 , bmp.getWidth(), bmp.getHeight());
    ImageSpan span = new ImageSpan(img); 
		MyLog.d(tag,"span："+span+"start:"+matcher.start()+" end:"+matcher.end());
		ssb.setSpan(span, matcher.start(), matcher.end(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		
		// A CommEditText gets only the image and no click span.
		if ( ! ( destTxt instanceof CommEditText) ){
			
			MyLog.d(tag,"into set clickSpan:"+post_id);
	// Final copies are captured by the click span, so a later call that overwrites the fields does
	// not change where an earlier span leads.
	final String postId = post_id;
	final String postSubject = subject;
	final TextView tmpTextView = destTxt;
	ClickableSpan click_span = new ClickableSpan() {
	       @Override
	       public void onClick(View widget) {
	    	   MyLog.d(tag,"is click! postId:"+postId);
	    	   // The post view opens only when the view's context is an Activity; otherwise the
	    	   // click does nothing.
	    	   if ( tmpTextView.getContext() instanceof Activity ){
	    		   Activity act = (Activity) tmpTextView.getContext();
	    		   Intent i = new Intent(act,LbbsPostViewActivity.class);
	    		   i.putExtra("post_id", postId);
	    		   i.putExtra("subject", postSubject);
	    		   act.startActivity(i);
	    	   }
	       }
	   };
	
	   // Clickable spans already on the range are removed first, so only the new span handles taps
	   // on the image.
	   ClickableSpan[] click_spans = ssb.getSpans(matcher.start(), matcher.end(),
			   ClickableSpan.class);
	   if ( click_spans.length != 0 ){//先移除事件
		   for ( ClickableSpan c_span : click_spans )
	   ssb.removeSpan(c_span);
	   }
	    
		ssb.setSpan(click_span, matcher.start(), matcher.end(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}
		return true;
	}

}
