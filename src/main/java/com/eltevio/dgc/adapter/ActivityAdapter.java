/*
 * Feeds a list view with post rows, each showing subject, author, a relative creation time, praise
 * and reply counts and at most one picture. clearData and addData are the only ways to change the
 * internal list, and both redraw. getView filters each post's images down to those at least 120
 * pixels wide and high, using sizes from the post's width/height map. It then shows the first
 * image that passes, scaled to the full screen width with the image's own aspect ratio.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.adapter.base.BaseActivityAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.ScreenUtil;
import com.ixmerel.tools.utils.TimeUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityAdapter extends BaseActivityAdapter<PostsSimpleInfo> {

	private Context mContext;
	/**
	 * Owned by the adapter and created empty, so getCount is 0 until data arrives; callers' items
	 * are copied in with addAll rather than their lists being kept.
	 */
	private List<PostsSimpleInfo> list;
	private BitmapUtils bitmapUtils;

	public ActivityAdapter(Context mContext) {
		this.mContext = mContext;
		list = new ArrayList<PostsSimpleInfo>();
		bitmapUtils = new BitmapUtils(mContext);
	}

	@Override
	public void clearData(List<PostsSimpleInfo> infos) {
		if (infos != null) {
			list.clear();
			list.addAll(infos);
			notifyDataSetChanged();
		}
	}

	@Override
	public void addData(List<PostsSimpleInfo> infos) {
		// Null or empty input is ignored without a redraw.
		if (infos != null && infos.size() > 0) {
			list.addAll(infos);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PostsSimpleInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostsSimpleInfo postsSimpleInfo = list.get(position);
		List<String> listImg = postsSimpleInfo.getImg_list();
		// 帖子可用图片
		Map<String, Map<String, Integer>> img_list = new LinkedHashMap<String, Map<String, Integer>>();
		// Sizes are looked up under keys built from the image id: for id "a1" the width is under
		// "wa1" and the height under "ha1". A missing entry leaves that side at 0, which fails the
		// 120 check. A non-numeric value makes parseInt throw out of getView.
		if (listImg != null && listImg.size() > 0) {
			for (int j2 = 0; j2 < listImg.size(); j2++) {
				Map<String, String> img_wh = postsSimpleInfo.getImg_wh();
				if (img_wh != null) {
					int w = 0;
					int h = 0;
					String wh = img_wh.get("w" + listImg.get(j2));
					String hh = img_wh.get("h" + listImg.get(j2));
					if (wh != null) {
						w = Integer.parseInt(wh);
					}
					if (hh != null) {
						h = Integer.parseInt(hh);
					}
					// Only images at least 120x120 are kept. The LinkedHashMap keeps the post's
					// image order, so the first kept image is the one shown, and a repeated id
					// keeps its first position.
					if (w >= 120 && h >= 120) {
						Map<String, Integer> m1 = new HashMap<String, Integer>();
						m1.put("w", w);
						m1.put("h", h);
						img_list.put(listImg.get(j2), m1);
					}
				}
			}
		}

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_posts_item2, parent, false);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.common_posts_title);
			viewHolder.iv_1 = (ImageView) convertView.findViewById(R.id.common_posts_pic);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.common_posts_name);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.common_posts_time);
			viewHolder.replyNumText = (TextView) convertView.findViewById(R.id.common_reply_num);
			viewHolder.praiseNumText = (TextView) convertView.findViewById(R.id.common_praise_num);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.titleText.setText("" + postsSimpleInfo.getSubject());
		viewHolder.praiseNumText.setText(mContext.getString(R.string.oc_un_zan)
				+ (postsSimpleInfo.getPraise_num() == null ? "0" : postsSimpleInfo.getPraise_num()));
		// The shown reply count adds reply_num and subr_num, e.g. 3 replies plus 2 sub-replies
		// shows 5.
		int replyNum = list.get(position).getReply_num() + list.get(position).getSubr_num();
		viewHolder.replyNumText.setText(mContext.getString(R.string.oc_comment) + replyNum);
		viewHolder.nameText.setText(postsSimpleInfo.getUser_name());
		// create_time is multiplied by 1000 to get milliseconds; the L suffix makes the product a
		// long.
		viewHolder.timeText.setText("" + TimeUtils.getFriedlyTimeStr(mContext, postsSimpleInfo.getCreate_time()*1000L));

		// Hiding the picture when nothing qualifies also clears a recycled row that showed one
		// before.
		if (img_list.size() <= 0) {
			viewHolder.iv_1.setVisibility(View.GONE);
		} else {
			viewHolder.iv_1.setVisibility(View.VISIBLE);
		}
		// 只显示第一张图片
		Iterator<Map.Entry<String, Map<String, Integer>>> it = img_list.entrySet().iterator();
		if (it.hasNext()) {
			Map.Entry<String, Map<String, Integer>> entry = it.next();
			viewHolder.iv_1.setVisibility(View.VISIBLE);
			if (entry.getValue().get("w") != null) {
				int w = entry.getValue().get("w");
				int h = entry.getValue().get("h");
				// Height follows the image's aspect ratio at full screen width: a 600x300 image on
				// a 1080-pixel screen gives a ratio of 0.5 and a height of 540.
				float ihLv = (float) h / (float) w;
				int screen_w = ScreenUtil.getScreenWidth(mContext);
				int lihgt = (int) (screen_w * ihLv);
				String img_url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, entry.getKey(), 500, 600);
				bitmapUtils.display(viewHolder.iv_1, img_url);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screen_w, lihgt);
				viewHolder.iv_1.setLayoutParams(lp);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleText, timeText, nameText, replyNumText, praiseNumText;
		ImageView iv_1;

	}
}
