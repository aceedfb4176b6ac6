package selnotia.lbbs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable reply record. listAdapter is a BaseAdapter, which is not Serializable, so it must
 * be null whenever an instance is serialized.
 */
public class LbbsPostReplyInfo  implements Serializable {

	public String post_id ; //帖子ID
	public String reply_id;//回复ID
	public String tx_id ;  //头像ID
	public boolean bManage = false;
	public boolean bParentManage = false;
	public boolean show_op = false;

	/**
	 * Both stay null until sub-replies are loaded for this reply.
	 */
	public ArrayList<LbbsPostSubReplyInfo>  list = null;
	public LbbsSubReplyAdapter  listAdapter = null;
	
	public String uid ;    //回复用户Id
	public String user_name;//回复用户名
	public String content ; //内容
	public String xid ; //语音Id
	public String xkind; //语音类型
	public long xlen;    //播放长度
	public long reply_time ; //回复时间
	public String locAddrk; //地址
	public int praise_num; //点赞数量
	public double gps_lat;
	public double gps_lng;
	public boolean isPraise; // 当前用户是否有点赞
	public boolean isCollect;//当前用户是否收藏
	public boolean isReport;//当前用户是否举报
	
	public long layer;       //楼层 备用

	public long  del;           //删除标志
	public long  edit_time ;

}
