/*
 * Feeds a ListView of post summaries, binding each PostsSimpleInfo to one of two row layouts
 * chosen by the flag given at construction. Callers fill the adapter with clearData to replace the
 * rows or addData to append more, and either call with a non-empty list triggers a redraw. For
 * each row, getView first keeps only the post's images whose recorded width and height are both at
 * least 120, in list order, and then inflates or reuses a row and fills it. With flag "0", up to
 * two of those images appear in a one- or two-picture strip. With other flags only the first image
 * is shown, scaled to screen width, next to the author name and time.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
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

/**
 * 带图主题贴adapter
 */
public class CommonPostsAdapter extends BaseAdapter {

	/**
	 * Backing rows; created empty in the constructor and changed only by clearData and addData.
	 */
	private List<PostsSimpleInfo> list;
	private BitmapUtils bitmapUtils;
	private Context mContext;
	/**
	 * 0代表正常类型
	 */
	private String flag;

	/**
	 * flag is compared with "0" in every getView call, so a null flag makes getView throw
	 * NullPointerException.
	 */
	public CommonPostsAdapter(Context context, String flag) {
		mContext = context;
		list = new ArrayList<PostsSimpleInfo>();
		bitmapUtils = new BitmapUtils(mContext);
		this.flag = flag;
	}

	/**
	 * 清空adapter中list集合数据
	 * 
	 */
	public void clearData(List<PostsSimpleInfo> dataList) {
		// Replaces the current rows only when dataList has items; a null or empty list leaves the
		// old rows in place and sends no change notice.
		if (dataList != null && dataList.size() > 0) {
			list.clear();
			list.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param dataList
	 */
	public void addData(List<PostsSimpleInfo> dataList) {
		// Appends after the existing rows in the given order; null or empty input is ignored.
		if (dataList != null && dataList.size() > 0) {
			list.addAll(dataList);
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
		// The row position doubles as the id, so ids shift whenever clearData replaces the list.
		return position;
	}

	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		PostsSimpleInfo postsSimpleInfo = list.get(position);
		// 帖子的图片
		List<String> imgsList = postsSimpleInfo.getImg_list();
		// 符合显示条件的图片 （大小在120 * 120 以上 的 ）
		Map<String, Map<String, Integer>> hashMap = new LinkedHashMap<String, Map<String, Integer>>();
		// 循环添加符合显示条件的图片 （大小在120 * 120 以上 的 ）
		if (imgsList != null && imgsList.size() > 0) {
			// Sizes come from getImg_wh, keyed by "w" or "h" plus the image string. A missing
			// entry counts as 0 and so fails the 120 check, e.g. an image 200 wide with no "h"
			// entry gets hh=0 and is left out. A non-numeric entry makes Integer.parseInt throw
			// NumberFormatException. The LinkedHashMap keeps the order of getImg_list, and a
			// repeated image string keeps only one entry.
			for (int i = 0; i < imgsList.size(); i++) {
				Map<String, String> map = postsSimpleInfo.getImg_wh();
				if (map != null) {

					String w = map.get("w" + imgsList.get(i));
					String h = map.get("h" + imgsList.get(i));

					int ww = 0;
					int hh = 0;
					if (w != null) {
						ww = Integer.parseInt(w);
					}

					if (h != null) {
						hh = Integer.parseInt(h);
					}
					// 120*120 以上的宽、高
					if (ww >= 120 && hh >= 120) {
						Map<String, Integer> downImgMap = new HashMap<String, Integer>();
						downImgMap.put("w", ww);
						downImgMap.put("h", hh);
						hashMap.put(imgsList.get(i), downImgMap);
					}
				}
			}
		}

		// The layout is chosen only when a row is created, and reuse relies on the flag never
		// changing. The holder from one layout lacks the other's views: nameText and timeText stay
		// null for "0", and the strips and ivs stay null for other flags.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (flag.equals("0")) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_posts_item, parent, false);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.posts_title_tv);
				viewHolder.ivLL_1 = (LinearLayout) convertView
						.findViewById(R.id.posts_item_simple_one_pic);
				viewHolder.ivLL_2 = (LinearLayout) convertView
						.findViewById(R.id.posts_item_simple_two_pic);
				viewHolder.iv_1 = (ImageView) convertView
						.findViewById(R.id.posts_item_simple_one_pic_iv1);
				viewHolder.ivs[0] = (ImageView) convertView
						.findViewById(R.id.posts_item_simple_two_pic_iv1);
				viewHolder.ivs[1] = (ImageView) convertView
						.findViewById(R.id.posts_item_simple_two_pic_iv2);
				viewHolder.replyNumText = (TextView) convertView
						.findViewById(R.id.common_reply_num);
				viewHolder.praiseNumText = (TextView) convertView
						.findViewById(R.id.common_praise_num);
				viewHolder.ivLL_1.setVisibility(View.GONE);
				viewHolder.ivLL_2.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_posts_item2, parent, false);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.common_posts_title);
				viewHolder.iv_1 = (ImageView) convertView
						.findViewById(R.id.common_posts_pic);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.common_posts_name);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.common_posts_time);
				viewHolder.replyNumText = (TextView) convertView
						.findViewById(R.id.common_reply_num);
				viewHolder.praiseNumText = (TextView) convertView
						.findViewById(R.id.common_praise_num);
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (flag.equals("0")) {
			viewHolder.titleText.setText("" + postsSimpleInfo.getSubject());
			
			viewHolder.praiseNumText.setText(mContext
					.getString(R.string.oc_un_zan)
					+ (postsSimpleInfo.getPraise_num() == null ? "0"
							: postsSimpleInfo.getPraise_num()));
			viewHolder.replyNumText.setText(mContext
					.getString(R.string.oc_comment)
					+ postsSimpleInfo.getReply_num());
			// Both strips are hidden first because a reused row may still show images from the
			// post it held before; with no qualifying image they stay hidden.
			viewHolder.ivLL_1.setVisibility(View.GONE);
			viewHolder.ivLL_2.setVisibility(View.GONE);

			int item = 0;
			// A single qualifying image goes to iv_1 in the one-picture strip. Two or more show
			// the two-picture strip and fill ivs[0] and ivs[1] in map order. For example, three
			// qualifying images show the two-picture strip with the first two. The loop stops when
			// item reaches 2, which also keeps the index inside the two-slot ivs array.
			for (Map.Entry<String, Map<String, Integer>> entry : hashMap.entrySet()) {
				if (hashMap.size() < 2) {
					viewHolder.ivLL_1.setVisibility(View.VISIBLE);
					String imgUrl = UrlApi.getImgUrl(mContext,
							R.string.comm_cut_img_url, entry.getKey(), 500,
							300);
					bitmapUtils.display(viewHolder.iv_1, imgUrl);
				} else {
					viewHolder.ivLL_2.setVisibility(View.VISIBLE);
					String imgUrl = UrlApi.getImgUrl(mContext,
							R.string.comm_cut_img_url, entry.getKey(), 500,
							300);
					bitmapUtils.display(viewHolder.ivs[item], imgUrl);
				}
				item++;
				// 最多显示两张图片
				if (item == 2) {
					break;
				}
			}

		} else {
			viewHolder.titleText.setText("" + list.get(position).getSubject());

			viewHolder.praiseNumText.setText(mContext
					.getString(R.string.oc_un_zan)
					+ (list.get(position).getPraise_num() == null ? "0"
							: list.get(position).getPraise_num()));
			// 把网友的回复数和所有的追加数加起来
			// 总回复
			int allReplyNum = list.get(position).getReply_num()
					+ list.get(position).getSubr_num();
			viewHolder.replyNumText
					.setText(mContext.getString(R.string.oc_comment)
							+ allReplyNum);
			viewHolder.nameText.setText(list.get(position).getUser_name());
			// create_time is multiplied by 1000L so the product is computed as a long and cannot
			// overflow int before TimeUtils formats it.
			viewHolder.timeText
					.setText(""
							+ TimeUtils.getFriedlyTimeStr(mContext,
									(list.get(position).getCreate_time() * 1000L)));

			// Visibility is set on every bind so a recycled row that showed a picture hides it
			// when this post has no qualifying image.
			if (hashMap.size() <= 0) {
				viewHolder.iv_1.setVisibility(View.GONE);
			} else {
				viewHolder.iv_1.setVisibility(View.VISIBLE);
			}

			// 图片自适应，只显示第一张
			for (Iterator<Map.Entry<String, Map<String, Integer>>> it = hashMap
					.entrySet().iterator(); it.hasNext();) {
				// Only the first qualifying image is used; the break at the end of the body leaves
				// the loop after one pass.
				Map.Entry<String, Map<String, Integer>> entry = it.next();

				viewHolder.iv_1.setVisibility(View.VISIBLE);
				
				//判断图片宽高是否为空
				if (entry.getValue().get("w") != null) {
					int w = entry.getValue().get("w");
					int h = entry.getValue().get("h");
					// 计算图片高度
					float result = h / (float) w;

					// The image gets the full screen width and a height that keeps its ratio. For
					// w=600 and h=400 on a 1080-pixel screen, result is about 0.667 and the height
					// is 720. w is at least 120 here, so the division is never by zero.
					int screen_width = ScreenUtil.getScreenWidth(mContext);
					int screen_height = (int) (screen_width * result);

					String imgUrl = UrlApi.getImgUrl(mContext,
							R.string.comm_cut_img_url, entry.getKey(), 500,
							600);
					bitmapUtils.display(viewHolder.iv_1, imgUrl);
					viewHolder.iv_1
							.setLayoutParams(new LinearLayout.LayoutParams(
									screen_width, screen_height));

				}

				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		/**
		 * 标题
		 */
		TextView titleText;
		/**
		 * 用户名
		 */
		TextView nameText;
		/**
		 * 时间
		 */
		TextView timeText;
		/**
		 * 回复数
		 */
		TextView replyNumText;
		/**
		 * 赞数
		 */
		TextView praiseNumText;
		/**
		 * 图片
		 */
		ImageView iv_1;
		LinearLayout ivLL_1;
		LinearLayout ivLL_2;
		/**
		 * One slot per image of the two-picture strip, filled only for flag "0".
		 */
		ImageView ivs[] = new ImageView[2];
	}
}
