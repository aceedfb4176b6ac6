/*
 * Turns links of kind 页面 into navigation inside the app. The arrays pageIds, names and classes are
 * paired by index, and initPageMap loads them into a map from page id to Activity class and a map
 * from page name to page id. getPortalInfo and getTitle2Id go from a name to an id. onClick goes
 * from the link's id to an Intent and starts it, adding extras for some pages. Both maps stay
 * empty until initPageMap runs, so every lookup fails before that.
 */
package selnotia.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.HistoryActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;

import selnotia.ixoshop.R;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;

import java.util.HashMap;

public class CSInnerPage extends CSProcessor{
	public static final String tag = "CSInnerPage-TAG";
	
	protected static String CS_KIND = "页面"; /*inner page kind*/

	/**
	 * Page id to Activity class, filled by initPageMap.
	 */
	protected static HashMap<Integer,Class<?>> pageClsMap = new HashMap<Integer,Class<?>>();

	/**
	 * Page name to page id, filled by initPageMap.
	 */
	protected static HashMap<String,Integer> pageTipIdsMap = new HashMap<String,Integer>();
	
	/**
	 * Paired by index with pageIds. Only pages that name a screen of this app have a class:
	 * 首页 (107), 他的话说 and 他的参与 (117, 119: the user's page, given uid and name) and 浏览历史
	 * (125). The others stay null and show cs_unexist.
	 */
	protected static final Class<?>[] classes =	{
			null, null, MainActivity.class, null, null, null, null, null, null, null, null,
			PersonalMainActivity.class, PersonalMainActivity.class, null, HistoryActivity.class
			};

	/**
	 * There are thirty ids. names has 29 entries, so 200 gets no name, and classes has 15, so only
	 * ids up to 125 get a class entry.
	 */
	protected static final int[] pageIds =	{	101,
												103,
												107,
												108,
												109,
												110,
												111,
												112,
												113,
												114,
												115,
												117,
												119,
												120,
												125,
												130,
												135,
												137,
												145,
												149,
												153,
												155,
												160,
												165,
												169,
												180,
												185,
												190,
												195,
												200
	};
	
	/**
	 * 推荐频道 appears at index 8 and at index 23. The later put in initPageMap wins, so the name maps
	 * to 165, not 113.
	 */
	protected static final String[] names = { 	"个人中心",
												"频道",
												"首页",
												"常用功能",
												"生活频道",
												"关注频道",
												"创建话说频道",
												"热门频道",
												"推荐频道",
												"我话我说",
												"我的参与",
												"他的话说",
												"他的参与",
												"附近的人",
												"浏览历史",
												"话说动态",
												"系统消息",
												"推荐关注",
												"关于话说",
												"添加云通讯录",
												"创建云通讯录",
												"频道动态",
												"关注话说频道",
												"推荐频道",
												"附近的频道",
												"附近的社群",
												"最新互动",
												"热门话题",
												"附近的动态"
											};

	public CSInnerPage(){
		super();
	}
	
	public CSInnerPage(TextView textView, PortalInfo info, int start, int end){
		super(textView, info, start, end);
	}
	
	/**
	 * Each loop stops at the shorter array, so pairs beyond the end of classes or names are
	 * skipped. Calling it again only repeats the same puts.
	 */
	public static void initPageMap(){
		for(int i = 0; i < pageIds.length && i < classes.length; i++){
			pageClsMap.put(pageIds[i], classes[i]);
		}
		for(int i = 0; i < pageIds.length && i < names.length; i++){
			pageTipIdsMap.put(names[i], pageIds[i]);
		}
	}

	/**
	 * Returns null when ID is not numeric or has no class, for example "101". onClick then shows
	 * cs_unexist.
	 */
	public static Intent getIntent(Context context, String ID) {
		Intent i = null;
		if(MyFormat.isNumber(ID)){
			int id = Integer.parseInt(ID);
			Class<?> cls = pageClsMap.get(id);
			if(cls != null){
				i = new Intent(context, cls);
			}
		}
		return i;
	}

	@Override
	public CSProcessor getInstance(TextView textView, PortalInfo info, int start, int end) {
		return new CSInnerPage(textView, info, start, end);
	}

	@Override
	public boolean checkKind(String kind) {
		return CS_KIND.equals(kind);
	}

	@Override
	public String getPortalKind(){
		return CS_KIND;	/*linktxt kind*/
	}
	
	/**
	 * Returns -1 for a name that is not in the map.
	 */
	public static int getTitle2Id(String title){
		Integer Id = pageTipIdsMap.get(title);
		return Id == null ? -1: Id;
	}

	public static PortalInfo getPortalInfo(String title){
		Integer Id = pageTipIdsMap.get(title);
		return Id == null ? null: new PortalInfo(CS_KIND, Id+"", title);
	}

	@Override
	public void onClick(View widget) {
		MyLog.d(tag, "into onClick!");
		if(info != null && mTextView != null) {
			if(mTextView.getContext() instanceof  Activity){
				Activity act = (Activity) mTextView.getContext();
				Intent i = getIntent(act, info.id);
				if(i == null){
					Toast.makeText(mTextView.getContext(), mTextView.getContext().getString(R.string.cs_unexist), Toast.LENGTH_SHORT).show();
				}
				else {
					i.putExtra("user_start", true);
					// For the two user pages the content is split on dots, with the name at index
					// 1 and the uid at index 2: content "a.b.42" gives name b and uid 42. With
					// fewer than three parts neither extra is set.
					if(info.id.equals(""+getTitle2Id("他的话说"))
							|| info.id.equals(""+getTitle2Id("他的参与"))){
						String []strs = info.content.split("\\.");
						MyLog.d(tag, "strs:"+strs);
						if(strs != null && strs.length >= 3){
							i.putExtra("uid", strs[2]);
							i.putExtra("name", strs[1]);
						}
					}
					if(info.id.equals(""+getTitle2Id("推荐频道"))){
						i.putExtra("loc", "false");
					}
					act.startActivity(i);
				}
			}
		}
	}

	@Override
	public Intent getIntent() {
		return null;
	}

}
