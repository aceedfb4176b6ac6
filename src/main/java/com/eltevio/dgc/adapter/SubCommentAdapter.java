/*
 * Renders a list of sub-comments, one row each with the author's name, the reply time and the
 * content shown through a nested ContentAdapter inside an InnerListView. The list passed to the
 * constructor is held as is, so the rows follow that list and its size.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.SubList;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.TimeUtils;
import com.ixmerel.tools.widget.InnerListView;

import selnotia.ixoshop.R;

import java.util.List;

public class SubCommentAdapter extends BaseAdapter{
	private List<SubList> subList;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public SubCommentAdapter(Context context,List<SubList> subList){
		mContext = context;
		this.subList = subList;
		bitmapUtils = new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return subList.size();
	}

	@Override
	public Object getItem(int i) {
		return subList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder1 viewHolder;
		if (view == null) {
			// The row is inflated without a parent; one holder is created for each new view and
			// recovered from the tag when a view is recycled.
			view  = LayoutInflater.from(mContext).inflate(R.layout.sub_comment_layout, null);
			viewHolder = new ViewHolder1();
			viewHolder.name = (TextView) view.findViewById(R.id.sub_comment_name_tv);
			viewHolder.innerListView = (InnerListView) view.findViewById(R.id.sub_comment_content_ilv);
			viewHolder.time = (TextView) view.findViewById(R.id.sub_comment_time_tv);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder1) view.getTag();
		}
		viewHolder.name.setText(subList.get(i).getUser_name()+"");
		// A new content adapter is set on every bind, so a recycled row never keeps the previous
		// comment's content.
		ContentAdapter subContentAdapter = new ContentAdapter(mContext,subList.get(i).getContent(),null);
		viewHolder.innerListView.setAdapter(subContentAdapter);
		viewHolder.time.setText(TimeUtils.getFriedlyTimeStr(mContext, subList.get(i).getReply_time())+"");
		return view;
	}
	class ViewHolder1 {
		TextView name;
		TextView time;
		InnerListView innerListView;
	}
}
