/*
 * Shows a post's detail screen as one list. Row 0 shows the post itself, and each later row shows
 * one reply. All data comes from a single PostsDetailsApi object that setData replaces before
 * asking for a redraw. Each row kind has its own layout and holder, and holders are reused through
 * view tags. Both kinds of row put their body text or images in an inner ContentAdapter, and
 * replies may add a nested sub-comment list.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ReplyList;
import com.eltevio.dgc.entity.SubList;
import com.eltevio.dgc.entity.api.PostsDetailsApi;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.TimeUtils;
import com.ixmerel.tools.widget.InnerListView;

import selnotia.ixoshop.R;

import java.util.List;

public class PostsDetailsAdapter extends BaseAdapter{

	private Context mContext;
	private PostsDetailsApi detailsApi;
	/**
	 * The two type values must run from zero to getViewTypeCount() minus one, as BaseAdapter
	 * requires.
	 */
	private final int VIEW_TYPE_1 = 0;
	private final int VIEW_TYPE_2 = 1;
	private BitmapUtils bitmapUtils;
	
	public PostsDetailsAdapter(Context context){
		mContext = context;
		// Starting with an empty PostsDetailsApi means detailsApi is never null, so the list can
		// be counted and drawn before setData is called.
		detailsApi = new PostsDetailsApi();
		bitmapUtils = new BitmapUtils(context);
	}


	public void setData(PostsDetailsApi postsDetailsApi){
		// A null argument is ignored, and the previous data and display stay as they were.
		if(postsDetailsApi != null){
			detailsApi = null;
			detailsApi = postsDetailsApi;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// One extra row is kept for the post header. With 3 replies the count is 4, and with a
		// null or empty reply list only the header row is shown.
		return detailsApi.getList() != null && detailsApi.getList().size() != 0
						? detailsApi.getList().size() + 1 
								: 1;
	}

	@Override
	public Object getItem(int i) {
		// This returns the position itself, not a data object.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the header layout; every other position is a reply row.
		return position == 0 ? VIEW_TYPE_1 : VIEW_TYPE_2;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(i);
		// The list passes back only views of the same type for reuse, so the tag can be cast to
		// the holder matching that type.
		if(view == null){
			switch (type) {
			case VIEW_TYPE_1:
				view = LayoutInflater.from(mContext).inflate(R.layout.posts_details_content, null);
				holder1 = new ViewHolder1();
				holder1.authorImg = (ImageView) view.findViewById(R.id.posts_author_ci);
				holder1.authorName = (TextView) view.findViewById(R.id.posts_author_name_tv);
				holder1.postTime = (TextView) view.findViewById(R.id.posts_time_tv);
				holder1.title = (TextView) view.findViewById(R.id.posts_title_tv);
				holder1.address = (TextView) view.findViewById(R.id.posts_details_address_tv);
				holder1.listView = (InnerListView) view.findViewById(R.id.posts_content_ilv);
				view.setTag(holder1);
				break;
			case VIEW_TYPE_2:
				view = LayoutInflater.from(mContext).inflate(R.layout.posts_details_reply, null);
				holder2 = new ViewHolder2();
				holder2.replyAuthorIv = (ImageView) view.findViewById(R.id.posts_author_ci);
				holder2.replyAuthorName = (TextView) view.findViewById(R.id.posts_author_name_tv);
				holder2.replyLayer = (TextView) view.findViewById(R.id.posts_author_layer_tv);
				holder2.replyTime = (TextView) view.findViewById(R.id.reply_time);
				holder2.replyComment = (InnerListView) view.findViewById(R.id.posts_details_reply_comment);
				holder2.subComment = (InnerListView) view.findViewById(R.id.posts_details_reply_comment_sub);
				view.setTag(holder2);
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case VIEW_TYPE_1:
				holder1 = (ViewHolder1) view.getTag();
				break;
			case VIEW_TYPE_2:
				holder2 = (ViewHolder2) view.getTag();
				break;
			}
		}
		
		switch (type) {
		case VIEW_TYPE_1:
			// An avatar is loaded from a URL only when the id is non-empty and not "0". Otherwise
			// the default head drawable is set as the background.
			if(!TextUtils.isEmpty(detailsApi.getTx_id()) && !detailsApi.getTx_id().equals("0")){
				//需要用method方法动态的获取图片的url
				String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, detailsApi.getTx_id());
				bitmapUtils.display(holder1.authorImg,url);
			}else{
				holder1.authorImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.head_));
			}
			
			holder1.authorName.setText(detailsApi.getUser_name()+"");
			// An edit time of 0 counts as never edited, so the creation time is shown instead.
			long time = detailsApi.getEdit_time();
			if(time == 0){
				time = detailsApi.getCreate_time();
			}
			holder1.postTime.setText(TimeUtils.getFriedlyTimeStr(mContext,time)+"");
			holder1.title.setText(detailsApi.getSubject()+"");
			String addrStr = detailsApi.getAddr();
			// A null or empty address is replaced by a fixed unknown-address label.
			if(TextUtils.isEmpty(addrStr) || addrStr.equals("")){
				addrStr = "未知地址";
			}
			holder1.address.setText(addrStr+"");
			// A new ContentAdapter is built on every bind from the post's content and image sizes.
			ContentAdapter contentAdapter = new ContentAdapter(mContext,detailsApi.getContent(),detailsApi.getImg_wh());
			holder1.listView.setAdapter(contentAdapter);

			break;
		case VIEW_TYPE_2:
			// Reply rows are offset by one because of the header, so row 3 shows reply index 2.
			ReplyList replyList = detailsApi.getList().get(i-1);
			if(!TextUtils.isEmpty(replyList.getTx_id()) && !replyList.getTx_id().equals("0")){
				//需要用method方法动态的获取图片的url
				String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, replyList.getTx_id());
				bitmapUtils.display(holder2.replyAuthorIv,url);
			}else{
				// The image is cleared first so that a recycled row does not keep the previous
				// reply's avatar on top of the default background.
				holder2.replyAuthorIv.setImageDrawable(null);
				holder2.replyAuthorIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.head_));
			}
			
			holder2.replyAuthorName.setText(replyList.getUser_name()+"");
			// The floor number gets a fixed suffix, so layer 5 is shown as "5楼".
			holder2.replyLayer.setText(replyList.getLayer()+"楼");
			holder2.replyTime.setText(TimeUtils.getFriedlyTimeStr(mContext, replyList.getReply_time())+"");
			ContentAdapter commentContentAdapter = new ContentAdapter(mContext,replyList.getContent(),replyList.getImg_wh());
			holder2.replyComment.setAdapter(commentContentAdapter);
			
			// The sub-comment adapter is only set when the reply has at least one sub-comment; otherwise it is cleared.
			if(replyList.getSub_list()!=null && replyList.getSub_list().size()>0){
				
				List<SubList> subList = replyList.getSub_list();
				SubCommentAdapter subCommentAdaper = new SubCommentAdapter(mContext,subList);
				holder2.subComment.setAdapter(subCommentAdaper);
			}else{
				// Setting a null adapter drops sub-comments that a reused row showed for an
				// earlier reply.
				holder2.subComment.setAdapter(null);
			}
			
			
			break;
		}
		return view;
	}
	
	class ViewHolder1{
		ImageView authorImg;
		TextView authorName;
		TextView postTime;
		TextView title;
		TextView address;
		InnerListView listView;
	}
	class ViewHolder2{
		ImageView replyAuthorIv;
		TextView replyAuthorName;
		TextView replyLayer;
		TextView replyTime;
		InnerListView replyComment;
		InnerListView subComment;
	}

}
