/*
 * Serializable data for one sub-reply under a reply. LbbsSubReplyAdapter reads bManage to decide
 * whether to offer deletion.
 */
package selnotia.lbbs;

import java.io.Serializable;

public class LbbsPostSubReplyInfo  implements Serializable {

	public boolean bManage = false;
	public boolean bParentManage = false;

	public String sub_id;   //回复Id
	public String reply_id;
	public String uid ;    //回复用户Id
	public String user_name;//回复用户名
	public String content ; //内容
	public String tx_id ;  //头像ID
	
	public long reply_time ; //回复时间
}
