/*
 * Serializable holder for one forum post, with its text, counts, location, author and audio
 * fields, all public and set field by field by other code.
 */
package selnotia.lbbs;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LBbsPostInfo implements Serializable {

	public String  post_id ;
	public String  img_id ;
	public String  subject ;

	public String  simple ;
	public String  content ;
	public String  kind ;
	public String  kind_id ;
	/**
	 * The kind image id and description start as "0" and empty, so they are not null before being
	 * filled.
	 */
	public String  k_imgid = "0";
	public String  k_desc = "";
	public long  sub_reply_num;
	
	public long  create_time ;
	public long  edit_time ;
	public long  distance ;

	public String  reply_num; //主评论
	public long    replyNum;   //主评论 + 子评论
	
	public String  praise_num; //点赞数
	
	public String  subr_num ;

	public String  uid ;
	public int label = 0;
	public String read_num;//帖子阅读书
	public String locAddr ;
	public double gps_lat;
	public double gps_lng ;

	public boolean  isPraise ;
	public boolean  isCollect;

	public int pm;

	public Drawable img = null;
	public String    txImgId;
	public String    userName;
	
	public boolean is_nm = false;
	
	/**
	 * Nested string maps keyed by string. The map starts empty, so callers can put into it without
	 * a null check.
	 */
	public Map< String,Map<String,String> >  map=new HashMap<String,Map<String,String>>();
	
	//音频Id
	public String audioId;
	//录音长度
	public long   audioLen;
	
	/**
	 * read_num starts at "0", so a fresh post has a count rather than null.
	 */
	public LBbsPostInfo(){
		read_num = "0";
	}
}
