/*
 * Displays the replies to a forum post as list rows and handles the actions on them: praise,
 * collect, report, delete and opening a reply's sub-reply page. getView binds each
 * LbbsPostReplyInfo into a recycled row through ViewHolder. Click handlers either send the user to
 * LoginActivity or SubReplyActivity, or call zanPost and jbPost, which post to the server and
 * update the row when the request succeeds. The map field, keyed by reply_id, collects replies
 * whose praise, collect or report state changed; every state check looks there first and falls
 * back to the list item. The context is cast to Activity and LbbsPostViewActivity, so it must be a
 * LbbsPostViewActivity.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.SubReplyActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;
import selnotia.util.TimeTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LbbsReplyAdapter extends BaseAdapter {

	public String tag = "BbsKindAdapter-TAG";
	
	/**
	 * Used only to delay setAdapter on a row's sub-reply list by 30 ms.
	 */
	Handler updateUiHandler = null;
	

	Context context = null;
	
	private LayoutInflater layoutInflater;
	
	private BitmapUtils bitmapUtils;
	
	/**
	 * Held by reference, so changes the caller makes to the list show up on the next getCount and
	 * getView.
	 */
	private List<LbbsPostReplyInfo> lbbsPostReplyList;
	
	/**
	 * The single "more" menu popup shared by every row. It is null when no menu is shown; the
	 * toggle, outside touches and the reply and report actions each dismiss it and set it back to
	 * null.
	 */
	PopupWindow popupWindow;
	
	/**
	 * Filled only by successful praise, collect and report requests, keyed by reply_id. The values
	 * are the same info objects from the list, and a repeated put for a reply replaces its entry.
	 */
	Map<String, LbbsPostReplyInfo> map = new LinkedHashMap<String, LbbsPostReplyInfo>();

	
    public LbbsReplyAdapter(Context context, List<LbbsPostReplyInfo> lbbsPostReplyList, Handler updateUiHandler){
    	
    	this.context = context;
    	this.lbbsPostReplyList = lbbsPostReplyList;
    	this.layoutInflater = LayoutInflater.from(context);
    	this.updateUiHandler = updateUiHandler;
    	
    	bitmapUtils = new BitmapUtils(context);

    }
	
	@Override
	public int getCount() {
		
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return lbbsPostReplyList == null ? 0 : lbbsPostReplyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing when the list is null or the position is past its end.
		return lbbsPostReplyList != null && position < lbbsPostReplyList.size() ? lbbsPostReplyList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow position changes rather than reply
		// identity.
		return position;
	}

    /**
     * Caches each row's child views so findViewById runs only when a row is inflated. It also
     * holds that row's own footer view and popup layout.
     */
    static private class ViewHolder {
    	
    	TextView nameText;
    	TextView contentText;
    	ImageView imgView;
    	
    	TextView timeText;
    	TextView layerText;
    	
    	View opAreaView;
    	
    	ImageView txView;
    	
    	InnerListView subListView = null;
    	
    	com.eltevio.dgc.widget.custom.AudioPlayLayout playLayout;
    	AudioPlayLayout audioPlay = null;
    	
    	View listLink;//有列表的遮挡区域层
    	
    	View subMoreView;
    	TextView subMoreText;
    	
    	LinearLayout zanLy;
		ImageView zanIco;
		TextView zanText;
		
		RelativeLayout addButton;//更多按钮
		LinearLayout hotMore;//更多页面
		
		LinearLayout zanPop;//赞drop_list的点击按钮
		LinearLayout scPop;//收藏drop_list的点击按钮
		LinearLayout jbPop;//举报drop_list的点击按钮
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Same guard as getItem; a position past the end gets no row.
		if(lbbsPostReplyList == null || position >= lbbsPostReplyList.size()){
			return null;
		}
		
		final LbbsPostReplyInfo  info = lbbsPostReplyList.get(position);
		
		final ViewHolder viewHolder;
		
        // A non-null convertView is a recycled row whose ViewHolder is already attached as its
        // tag.
        if (convertView == null) {
        	
        	convertView = layoutInflater.inflate(R.layout.lbbs_post_reply_item3, null);
            viewHolder = new ViewHolder();
       
            //初始化UI
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.time);
            viewHolder.layerText = (TextView)convertView.findViewById(R.id.layer);
            viewHolder.contentText = (TextView)convertView.findViewById(R.id.content);
            viewHolder.imgView = (ImageView)convertView.findViewById(R.id.img);
            viewHolder.listLink = convertView.findViewById(R.id.content_link);
            viewHolder.txView = (ImageView)convertView.findViewById(R.id.touxiang);
            
            viewHolder.txView = (ImageView)convertView.findViewById(R.id.touxiang);
            
            // This player stays hidden; only its share listener is set below. Audio replies use
            // playLayout instead.
            viewHolder.audioPlay= (AudioPlayLayout)convertView.findViewById(R.id.audio_play);
            viewHolder.audioPlay.setVisibility(View.GONE);
            
            //语音播放器
            viewHolder.playLayout = (com.eltevio.dgc.widget.custom.AudioPlayLayout)convertView.findViewById(R.id.audio_play2);
            viewHolder.playLayout.setVisibility(View.GONE);
            
            viewHolder.subListView = (InnerListView)convertView.findViewById(R.id.list);
            
            viewHolder.zanLy = (LinearLayout)convertView.findViewById(R.id.post_zan_ly);
            viewHolder.zanIco = (ImageView)convertView.findViewById(R.id.reply_zan_ico);
            viewHolder.zanText = (TextView)convertView.findViewById(R.id.reply_zan_text);
            
            // One footer per row, kept so the same instance can be removed and added again when
            // the row is rebound.
            viewHolder.subMoreView = layoutInflater.inflate(R.layout.sub_more_layout, null);
            viewHolder.subMoreText = (TextView)viewHolder.subMoreView.findViewById(R.id.more_sub_text);
            
            viewHolder.addButton = (RelativeLayout)convertView.findViewById(R.id.lbbs_post_img); //更多按钮
            
            //初始化所有的popup组件
			viewHolder.hotMore = (LinearLayout)((Activity)context).getLayoutInflater().inflate(R.layout.hot_more_popupwindow_layout, null);
			
			viewHolder.zanPop = (LinearLayout)viewHolder.hotMore.findViewById(R.id.hot_more_pop_zan_ll);
			viewHolder.scPop = (LinearLayout)viewHolder.hotMore.findViewById(R.id.hot_more_pop_favorite_ll);
			viewHolder.jbPop = (LinearLayout)viewHolder.hotMore.findViewById(R.id.hot_more_pop_warning_ll);
			
            // The share listener is attached only when the hosting context implements the listener
            // interface.
            if(context instanceof CSShareLayout.CSShareLinsenter){
            	viewHolder.audioPlay.setShareFromCSListener((CSShareLayout.CSShareLinsenter)context);
            }
        
            //绑定ViewHolder
            convertView.setTag(viewHolder);
            
        } else {
        	
            viewHolder = (ViewHolder)convertView.getTag();
             
        }
        
        //赋值显示
        viewHolder.nameText.setText(""+info.user_name);
    	// reply_time is in seconds. It is a long, so the millisecond value does not overflow int.
    	// For example, 1,500,000,000 × 1000 is far above the int maximum.
    	viewHolder.timeText.setText(""+TimeTool.getFriedlyTimeStr2(info.reply_time*1000));
        
    	// Shows the floor number followed by a localised suffix string.
    	viewHolder.layerText.setText(info.layer+context.getString(R.string.oc_posts_details_layer));
        
        // Text is reset only when it differs. Concatenating with "" turns a null content into the
        // text "null", so a null reply never matches a real string.
        if(!(""+info.content).equals(viewHolder.contentText.getText().toString())){
        	LogUtils.d("info.content:"+info.content);
        	viewHolder.contentText.setText(""+info.content);
        }
        
        // The audio player is shown only for an "audio" kind with a positive length; otherwise it
        // is hidden, which also clears it on recycled rows.
        if(info.xkind != null && info.xkind.equals("audio") && info.xlen > 0){
        	viewHolder.playLayout.setVisibility(View.VISIBLE);
        	viewHolder.playLayout.setAudioInfo(info.xid, info.xlen);
        }else{
        	viewHolder.playLayout.setVisibility(View.GONE);
        }
        
        if(info.content != null && ! info.content.equals("")){
        	viewHolder.contentText.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.contentText.setVisibility(View.GONE);
        }
        
        // Reset on every bind, because a recycled row may still show it from its previous reply;
        // it is made visible again below only when sub-replies exist.
        viewHolder.listLink.setVisibility(View.GONE);
        
        //评论点击监听
        viewHolder.contentText.setOnClickListener(new View.OnClickListener(){

			// A logged-in user opens SubReplyActivity with request code 90. Anyone else is sent to
			// LoginActivity. Any exception is printed and swallowed.
			@Override
			public void onClick(View arg0) {
				try{
					
					//判断是否登录
					String uname = SharedPrefUtils.getInstance().getUserName();
			    	if(uname != null && uname.length() > 0){
			    		
			    		// Clearing the cached sub-reply adapter before the info goes into the
			    		// intent makes the next bind of this row build a new adapter.
			    		info.listAdapter = null;
			        	Intent intent = new Intent();
						intent.putExtra("lbbs_posted_reply", info);
						intent.setClass(context, SubReplyActivity.class);
						((LbbsPostViewActivity)context).startActivityForResult(intent, 90);
						
						// Records the opened reply on the activity's static instance.
						LbbsPostViewActivity.lbbsPostViewActivity.postReplyInfo = info;//保存当前浏览的回帖信息
			    		
			    	}else{
			    		Intent intent = new Intent();
			    		intent.setClass(context, LoginActivity.class);
			    		context.startActivity(intent);
			    	}
	        		
				}catch(Exception e){
					e.printStackTrace();
				}
	        	
			}
        	
        });

    	
        if(info.list != null && info.list.size() > 0){
        	
			viewHolder.listLink.setVisibility(View.VISIBLE);
        	
        	// With three or more sub-replies, only the first two are shown, plus a footer giving
        	// the total. For example, five sub-replies give an adapter over items 0 and 1 and a
        	// footer formatted with "5".
        	if(info.list.size() >= 3){
        		
        		List<LbbsPostSubReplyInfo> subReplyInfos = new ArrayList<LbbsPostSubReplyInfo>();
        		
        		for(LbbsPostSubReplyInfo replyInfo : info.list){
        			subReplyInfos.add(replyInfo);
        			if(subReplyInfos.size() == 2){
        				break;
        			}
        		}
        		
        		// The adapter is cached on the reply itself, so rebinding a row reuses it instead
        		// of rebuilding the two-item list.
        		if(info.listAdapter == null){
        			info.listAdapter = new LbbsSubReplyAdapter(context, subReplyInfos);
        		}
        		
        		// setAdapter runs 30 ms later through the handler, and only when the list is not
        		// already showing this adapter.
        		if(info.listAdapter != null && ! info.listAdapter.equals(viewHolder.subListView.getAdapter())){

            		updateUiHandler.postDelayed(new Runnable(){

    					@Override
    					public void run() {
    		        		viewHolder.subListView.setAdapter(info.listAdapter);
    					}
                	}, 30);
        		
        		   
	        	}
        		
        		// Removing the footer before adding it keeps repeated binds from stacking several
        		// copies. A failed removal is only logged.
        		try{
        			viewHolder.subListView.removeFooterView(viewHolder.subMoreView);
        		}catch(Exception e){
        			LogUtils.e(e.getMessage(), e);
        		}
        		
        		viewHolder.subListView.addFooterView(viewHolder.subMoreView);
        		
            	if(info.list != null){
            		viewHolder.subMoreText.setText(String.format(context.getString(R.string.oc_posts_details_replay_more), info.list.size()+""));
            	}

	        	// Unlike the content click, this passes the row position and uses startActivity,
	        	// so no result comes back, and it does not check the login state.
	        	viewHolder.subMoreView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						info.listAdapter = null;
						
						Intent intent = new Intent();
						intent.putExtra("lbbs_posted_reply", info);
						intent.putExtra("position", position);
						intent.setClass(context, SubReplyActivity.class);
						context.startActivity(intent);
						
						LbbsPostViewActivity.lbbsPostViewActivity.postReplyInfo = info;//保存当前浏览的回帖信息
					}
	        	
	        	});
        	}else{
        	
    			// With one or two sub-replies, all of them are shown and any footer left from a
    			// previous bind is removed.
    			if(viewHolder.subMoreView != null && viewHolder.subListView.getFooterViewsCount() > 0){
    				viewHolder.subListView.removeFooterView(viewHolder.subMoreView);
    			}
    			
        		if(info.listAdapter == null){
    				info.listAdapter = new LbbsSubReplyAdapter(context, info.list);
    			}
        		
        		if(info.listAdapter != null && ! info.listAdapter.equals(viewHolder.subListView.getAdapter())){
        			
            		updateUiHandler.postDelayed(new Runnable(){

    					@Override
    					public void run() {
    		        		viewHolder.subListView.setAdapter(info.listAdapter);
    					}
                	}, 30);
        		}
        	}
        	
        	viewHolder.subListView.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.subListView.setVisibility(View.GONE);
        }
        
        // One activity-owned listener serves both the name and the avatar, so both open the same
        // user page for this reply.
        LbbsPostViewActivity.UserPageListener userPageListener = ((LbbsPostViewActivity)context).new UserPageListener(info);
        viewHolder.nameText.setOnClickListener(userPageListener);
        viewHolder.txView.setOnClickListener(userPageListener);
        
        
        // The avatar image URL is built from the reply's tx_id and loaded asynchronously into the
        // avatar view.
        String img_url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.tx_id);
        bitmapUtils.display(viewHolder.txView, img_url);
        
        final ViewHolder vh = viewHolder;
        viewHolder.zanLy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断是否登录
				String uname = SharedPrefUtils.getInstance().getUserName();
		    	// TextUtils.isEmpty already rejects both null and "", so an empty user name leads
		    	// to the login toast and LoginActivity.
		    	if(!TextUtils.isEmpty(uname) && uname.length() > 0){
		    		zanPost(vh, info);
		    	}else{
		    		
		    		Toast.makeText(context, context.getString(R.string.oc_me_login), Toast.LENGTH_SHORT).show();
		    		
		    		Intent intent = new Intent();
		    		intent.setClass(context, LoginActivity.class);
		    		context.startActivity(intent);
		    	}
			}
        	
        });
        
        // A map entry, if present, decides the praise icon; otherwise the list item's own flag
        // does. When praised, the resource background is set first and then replaced by the skin
        // package's drawable of the same name.
        LbbsPostReplyInfo v = map.get(info.reply_id);
        if(v != null){
        	if(v.isPraise){
        		viewHolder.zanIco.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
        		viewHolder.zanIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_posts_zan2_ico"));
        		
        	}else{
        		viewHolder.zanIco.setBackgroundResource(R.drawable.post_details_z1);
        	}
        }else{
        	if(info.isPraise){
        		viewHolder.zanIco.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
        		viewHolder.zanIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_posts_zan2_ico"));
        		
        	}else{
        		viewHolder.zanIco.setBackgroundResource(R.drawable.post_details_z1);
        	}
        }
        
        
        
        // Rebinding always shows the count stored on the reply, which zanPost updates in place.
        viewHolder.zanText.setText(""+info.praise_num);
        
        //点击更多按钮弹出操作菜单
		viewHolder.addButton.setOnClickListener(new MoreOnClickListener(position, viewHolder));
        
		return convertView;
    }
	

	    /**
	     * A new listener is made on each bind, capturing that bind's position and holder.
	     */
	    private class MoreOnClickListener implements View.OnClickListener{
	    	
	    	private int position;
	    	private ViewHolder viewHolder;
	    	
	    	private MoreOnClickListener(int position, ViewHolder viewHolder){
	    		this.position = position;
	    		this.viewHolder = viewHolder;
	    	}
	    	
			/**
			 * Works as a toggle: a tap while the menu is showing closes it, and any other tap
			 * builds and shows a new menu for this row.
			 */
			@Override
			public void onClick(View view) {
				
			    //如果当前页面存在弹出窗口的话
			    if(popupWindow != null && popupWindow.isShowing()){
	            	//隐藏当前弹出窗口
				   	popupWindow.dismiss();
					popupWindow = null;
		    	}else{
			    	initPopupWindow(viewHolder, position);
			    }
				
			}
	    	
	    }
	    
	    
		/**
		 * Builds a new popup for the reply at position, wires its delete, report and reply
		 * actions, and places it to the left of the row's more button. The popup is stored in the
		 * shared field before the listeners are created, so the delete listener gets this popup
		 * instance.
		 */
		private void initPopupWindow( ViewHolder viewHolder, int position){
		  
			View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.post_more_popupwindow, null);
			//初始化
			popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView warningTextView = (TextView) popupWindow_view.findViewById(R.id.post_more_pop_warning);
			LinearLayout postDel = (LinearLayout) popupWindow_view.findViewById(R.id.post_more_del);
			LinearLayout postReply = (LinearLayout) popupWindow_view.findViewById(R.id.post_more_reply);
			LinearLayout postWarning = (LinearLayout) popupWindow_view.findViewById(R.id.hot_more_pop_warning_ll);
			
			LbbsPostReplyInfo replyInfo = lbbsPostReplyList.get(position);
			
			//设置点击监听器
			postDel.setOnClickListener(((LbbsPostViewActivity)context).new MyDelReplyListener(replyInfo, popupWindow));
	    	postWarning.setOnClickListener(new JBOnclick(replyInfo));
	    	postReply.setOnClickListener(new ReplyOnClick(replyInfo));
	    	
    		String uid = SharedPrefUtils.getInstance().getsUdid();
    		String name = SharedPrefUtils.getInstance().getUserName();
    		
    		// Delete is shown only when a user name is stored (even an empty one) and the reply
    		// carries bManage, belongs to the current udid, or carries bParentManage. For example,
    		// a stranger's reply with only bParentManage set still shows delete.
    		if(name != null){
    			if(!replyInfo.bManage && !replyInfo.uid.equals(uid)){//既无管理权限也不是本人的回帖
    				if(replyInfo.bParentManage){//具有上级管理权限时仍可删除
    					postDel.setVisibility(View.VISIBLE);
    				}else{
    					postDel.setVisibility(View.GONE);
    				}
    		
    			}else{
    				postDel.setVisibility(View.VISIBLE);
    			}
    		}else{
    			postDel.setVisibility(View.GONE);
    		}

    		// A reply already reported, according to the map or else the item, gets the "reported"
    		// label instead of the default report text.
    		LbbsPostReplyInfo v = map.get(replyInfo.reply_id);
    		if(v != null){
    			if(v.isReport){
	    			warningTextView.setText("已举报");
	    		}
    		}else{
    			if(replyInfo.isReport){
        			warningTextView.setText("已举报");
        		}
    		}
    		
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Outside touches are allowed to reach the popup, so the interceptor below sees
			// ACTION_OUTSIDE; the background drawable is set along with this.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hot_more_pop_bg));
			popupWindow.update();

			// An outside touch dismisses the menu and clears the shared field. Returning false
			// lets the popup handle the touch as it normally would.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return false;
				}
			});
	      
			int[] location = new int[2];
			viewHolder.addButton.getLocationInWindow(location);
	      
			// The width is WRAP_CONTENT, so the content is measured to place the popup just left
			// of the button.
			popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// The popup's right edge meets the button's left edge, at the button's top. For
			// example, a button at x=900 and a popup measured 300 wide gives x=600.
			popupWindow.showAtLocation(viewHolder.addButton, Gravity.NO_GRAVITY,location[0] - popupWindow.getContentView().getMeasuredWidth(), location[1]);
	  }
	
	  /**
	   * Toggles praise on one reply. The endpoint is chosen from the current praise state, again
	   * preferring the map entry. On a server ret of true, the flag is flipped, the count moves by
	   * one, the reply is stored in the map, and the icon and count in the given holder are
	   * updated.
	   */
	  private void zanPost(final ViewHolder viewHolder, final LbbsPostReplyInfo info){
			String support_id = info.reply_id;
			String be_praised_uid =  info.uid;
			String praise_udid =  SharedPrefUtils.getInstance().getsUdid();
			String session_id =  SharedPrefUtils.getInstance().getsId();
			String addr =  SharedPrefUtils.getInstance().getAddress();
			String gps_lng =  SharedPrefUtils.getInstance().getLongitude();
			String gps_lat =  SharedPrefUtils.getInstance().getLatitude();
			
			OCHttpUtils ocHttpUtils = new OCHttpUtils();
			
			WRequestParams params = new WRequestParams();
			// The same udid is sent as both praise_uid and s_udid. praise_kind is fixed at 2 for
			// replies, together with the stored address and GPS coordinates.
			params.addBodyParameter("support_id", support_id, "be_praised_uid", be_praised_uid, "praise_uid", praise_udid, "s_id", session_id, "s_udid", praise_udid, "praise_kind", 2, "addr", addr, "gps_lng", gps_lng, "gps_lat", gps_lat);
			
			String url = null;
			
			LbbsPostReplyInfo v = map.get(info.reply_id);
    		if(v != null){
    			if(v.isPraise){
	    			url = UrlApi.getUrl(context, R.string.bbs_praise_del);
	    		}else{
	    			url = UrlApi.getUrl(context, R.string.bbs_praise_add);
	    		}	
    		}else{
    			if(info.isPraise){
        			url = UrlApi.getUrl(context, R.string.bbs_praise_del);
        		}else{
        			url = UrlApi.getUrl(context, R.string.bbs_praise_add);
        		}
    		}


			// The callbacks below run after the request completes; a false ret or a failure only
			// shows the server or error message as a toast.
			ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Gson gson = new Gson();
		            ResultApi result = gson.fromJson(responseInfo.result, ResultApi.class);
		            LogUtils.e(responseInfo.result);
					if(result.isRet()){
						//map集合取反
		            	if(map.get(info.reply_id) != null ){
		            		if(!map.get(info.reply_id).isPraise){
		            			Toast.makeText(context, context.getString(R.string.oc_zan), Toast.LENGTH_SHORT).show();
		            	        //点赞UI
		            			info.isPraise = true;
		            			// The pre-increment already changes the field, and assigning the
		            			// result back keeps the net change at one. For example, 4 becomes
		            			// 5.
		            			info.praise_num = ++info.praise_num;
		            			map.put(info.reply_id, info);
		            			viewHolder.zanIco.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
		        				viewHolder.zanIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_posts_zan2_ico"));
		    					viewHolder.zanText.setText(""+info.praise_num);
							}else{
					        	Toast.makeText(context, context.getString(R.string.oc_posts_details_zan_cancel_toast), Toast.LENGTH_SHORT).show();
					        	info.isPraise = false;
					        	// Same pattern for cancelling: for example, 5 becomes 4. Nothing
					        	// here stops the count from going below zero if the stored count
					        	// was already zero.
					        	info.praise_num = --info.praise_num;
					        	map.put(info.reply_id, info);
					        	//取消点赞
					        	viewHolder.zanIco.setBackgroundResource(R.drawable.post_details_z1);
		            			viewHolder.zanText.setText(""+info.praise_num);
							}

						}else{
							// With no map entry yet, the reply's own flag decides; the updates are
							// the same as in the map branch.
							if(!info.isPraise){
								Toast.makeText(context, context.getString(R.string.oc_zan), Toast.LENGTH_SHORT).show();
								//点赞UI
				            	info.isPraise = true;
				            	info.praise_num = ++info.praise_num;
				            	map.put(info.reply_id, info);
				            	viewHolder.zanIco.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
		        				viewHolder.zanIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_posts_zan2_ico"));
		    					viewHolder.zanText.setText(""+info.praise_num);
							}else{
								Toast.makeText(context, context.getString(R.string.oc_posts_details_zan_cancel_toast), Toast.LENGTH_SHORT).show();
								//取消点赞
				            	info.isPraise = false;
				            	info.praise_num = --info.praise_num;
				            	map.put(info.reply_id, info);
				            	viewHolder.zanIco.setBackgroundResource(R.drawable.post_details_z1);
		            			viewHolder.zanText.setText(""+info.praise_num);
							}
						}
					}else{
						Toast.makeText(context, ""+result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(WHttpException error, String msg) {
					super.onFailure(error, msg);
					Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		
		/**
		 * Used by the popup's reply item. It closes the menu first and then follows the same login
		 * check and SubReplyActivity launch as tapping a reply's content.
		 */
		public class ReplyOnClick implements View.OnClickListener{
			
			private LbbsPostReplyInfo info;
			
			public ReplyOnClick(LbbsPostReplyInfo info){
				this.info = info;
			}
			
			@Override
			public void onClick(View arg0) {

				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
		    	}
		        
		        String uname = SharedPrefUtils.getInstance().getUserName();
		    	if(uname != null && uname.length() > 0){
		    		info.listAdapter = null;
		        	Intent intent = new Intent();
					intent.putExtra("lbbs_posted_reply", info);
					intent.setClass(context, SubReplyActivity.class);
					((LbbsPostViewActivity)context).startActivityForResult(intent, 90);
					
					// Any exception from recording the current reply is swallowed, so the launch
					// already started is unaffected.
					try{
						LbbsPostViewActivity.lbbsPostViewActivity.postReplyInfo = info;//保存当前浏览的回帖信息
					}catch(Exception e){
						
					}
		    		
		    	}else{
		    		Intent intent = new Intent();
		    		intent.setClass(context, LoginActivity.class);
		    		context.startActivity(intent);
		    	}
			
			}
			
		}
		
	    /**
	     * Used by the popup's report item. A logged-in user who has not yet reported this reply is
	     * shown the reason dialog; if the reply is already reported, nothing happens.
	     */
	    public class JBOnclick implements View.OnClickListener{
	    	
	    	private LbbsPostReplyInfo info;
	    	
	    	public JBOnclick(LbbsPostReplyInfo info){
	    		this.info = info;
	    	}

			@Override
			public void onClick(View v) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
		    	}
	    		//判断用户是否登录
		    	String uname = SharedPrefUtils.getInstance().getUserName();
		    	if(uname != null && uname.length() > 0){
		    		//若用户尚未举报，则弹出举报原因
		    		LbbsPostReplyInfo savedInfo = map.get(info.reply_id);
		    		if(savedInfo != null){
		    			if(!savedInfo.isReport){
		    				//出现举报图层
		    				showListDialog(info);
						}
		    		}else{
		    			if(!info.isReport){
	        				//出现举报图层
	        				showListDialog(info);
	        			}
		    		}
		    	}else{
		    		Intent intent = new Intent();
		    		intent.setClass(context, LoginActivity.class);
		    		context.startActivity(intent);
		    	}
			}
	    }
	    
		/**
		 * 用户操作收藏或举报
		 */
		public void jbPost(final LbbsPostReplyInfo info, final int action, String reason){
			
			// Sends a collect (action 0) or report (action 1) for one reply. The matching
			// map-or-item flag makes a repeated call return early without a request; other action
			// values skip that check. On success, action 0 sets isCollect, any other value sets
			// isReport, and the reply is stored in the map.
			String post_id = info.reply_id;
			String owner_uid = info.uid;
			String uid = SharedPrefUtils.getInstance().getsUdid();
			
			if(action == 0){
				LbbsPostReplyInfo v = map.get(info.reply_id);
				if(v != null){
					if(v.isCollect){
						return;
					}
				}else{
					if(info.isCollect){
						return;
					}
				}
    			
    		}else if(action == 1){
    			LbbsPostReplyInfo v = map.get(info.reply_id);
    			if(v != null){
    				if(v.isReport){
    					return;
    				}
    			}else{
    				if(info.isReport){
    					return;
    				}
    			}
    		}
			
			OCHttpUtils ocHttpUtils = new OCHttpUtils();
			
			WRequestParams params = new WRequestParams();
			// op carries the action value unchanged, and act_kind is fixed at 2 alongside the
			// reply's id, its owner's uid and the chosen reason.
			params.addBodyParameter("post_id", post_id, "uid", uid, "owner_uid", owner_uid, "op", action, "reason", reason, "act_kind", 2);

			String url = UrlApi.getUrl(context, R.string.bbs_act_add);

			ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Gson gson = new Gson();
		            ResultApi result = gson.fromJson(responseInfo.result, ResultApi.class);
		            LogUtils.e(responseInfo.result);
					if(result.isRet()){
						if(action == 0){
							info.isCollect = true;
							map.put(info.reply_id, info);
	        			}else{
	        				info.isReport = true;
	        				map.put(info.reply_id, info);
	        			}
		            	
			        	// The toast text follows the action: the collect-success string for 0, and
			        	// the reported string otherwise.
			        	Toast.makeText(context, action == 0 ? context.getString(R.string.oc_posts_details_collect_success_toast) : context.getString(R.string.oc_is_report), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, ""+result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(WHttpException error, String msg) {
					super.onFailure(error, msg);
					Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		
		/**
		 * 点击当前item的举报按钮，则会出现举报界面，选定举报的原因
		 */
		public void showListDialog(final LbbsPostReplyInfo info) {
	        // Lists the report reasons from a string array resource. The tapped item's text is
	        // passed to jbPost with action 1, so the reason sent is the displayed wording.
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(context.getString(R.string.oc_report_reason));
	        final String[] reasons = context.getResources().getStringArray(R.array.oc_report_item);
	        builder.setItems(reasons, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					jbPost(info, 1, reasons[which]);
				}
	        	
	        });
	        final AlertDialog dlg = builder.create();
	        dlg.show();
	    }
	  
}
