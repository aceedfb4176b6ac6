/*
 * Binds nearby posts to nearby_posted_item rows and picks one of three layouts per row from the
 * post's images: text only, one picture, or a strip of three pictures. Image sizes come from the
 * post's img_wh map, and only images at least 120 pixels on both sides are counted. Each row also
 * shows a distance and a line made of the location address and a friendly edit time. Views are
 * cached in a ViewHolder on the row tag, and addData appends to a list that may start out null.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ChannelPosted;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;
import selnotia.util.MyFormat;
import selnotia.util.TimeTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NearbyPostedAdapter extends BaseAdapter {

	private Context context;
	private List<ChannelPosted> list;
	// 异步加载相关
	private BitmapUtils bitmapUtils;

	private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局

	public NearbyPostedAdapter(Context context, List<ChannelPosted> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * 添加List
	 * 
	 * @param list
	 */
	public void addData(List<ChannelPosted> list) {
		// Null or empty input is ignored, and the list view is not notified here.
		if (list != null && list.size() > 0) {

			if (this.list == null) {
				this.list = new ArrayList<ChannelPosted>();
			}
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {

		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {

		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every picture is requested from getImgUrl as a 200 by 200 cut.
		int orgSize = 200;
		ViewHolder holder;
		final ChannelPosted postsSimpleInfo = list.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.nearby_posted_item, null);
			holder = new ViewHolder();
			holder.contentRL1 = (RelativeLayout) view
					.findViewById(R.id.home_item_content_1);
			// Both content areas start hidden, and the image count below decides which one is
			// shown.
			holder.contentRL1.setVisibility(View.GONE);
			holder.title1 = (TextView) view.findViewById(R.id.hot_item_title_tv_1);
			holder.pic1 = (ImageView) view.findViewById(R.id.hot_item_iv_1);
			holder.contentRL2 = (RelativeLayout) view
					.findViewById(R.id.home_item_content_2);
			holder.contentRL2.setVisibility(View.GONE);
			holder.title2 = (TextView) view.findViewById(R.id.hot_item_title_tv_2);
			int[] ivIds = new int[] { R.id.hot_item_iv2_1, R.id.hot_item_iv2_2,
					R.id.hot_item_iv2_3 };
			for (int i = 0; i < ivIds.length; i++) {
				holder.pics[i] = (ImageView) view.findViewById(ivIds[i]);
			}
			holder.flagIv = (ImageView) view.findViewById(R.id.hot_item_flag);

			holder.usrName = (TextView) view.findViewById(R.id.hot_item_usr_name);

			holder.goodTv = (TextView) view.findViewById(R.id.hot_item_good);
			holder.commentTv = (TextView) view.findViewById(R.id.hot_item_comment_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.hot_item_time_tv);
			holder.moreIv = (ImageView) view.findViewById(R.id.hot_item_more);
			holder.moreIvLayout = (RelativeLayout) view.findViewById(R.id.hot_item_more_rl);
			holder.posted = postsSimpleInfo;
			
			holder.locationIco = (ImageView) view.findViewById(R.id.nearby_location_iv);
			holder.locationIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));
			holder.distance = (TextView) view.findViewById(R.id.nearby_distance);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.distance.setText(""+MyFormat.getFriendlyDistance(postsSimpleInfo.getDistance()));
		
		String addrTime = "";
		// An empty address or the unknown-address placeholder is dropped, leaving only the time.
		// Any other address is joined to the time with no separator. A null address would throw
		// here.
		if(!postsSimpleInfo.getLoc_addr().equals("未知地址")
				&& !postsSimpleInfo.getLoc_addr().equals(""))
			addrTime = postsSimpleInfo.getLoc_addr();
		
		// Edit_time is in seconds and is scaled to milliseconds, so 90 becomes 90000.
		addrTime = addrTime + TimeTool.getFriedlyTimeStr(
				postsSimpleInfo.getEdit_time() * 1000l);
		
		holder.usrName.setText(""+addrTime);

		List<String> imgsList = postsSimpleInfo.getImg_list();

		// LinkedHashMap keeps the images in list order, so the first qualifying images are the
		// ones displayed. A repeated image id collapses to one entry.
		Map<String, Map<String, Integer>> imgSizeMap = new LinkedHashMap<String, Map<String, Integer>>();

		if (imgsList != null && imgsList.size() > 0) {
			for (int i = 0; i < imgsList.size(); i++) {
				Map<String, String> imgWhMap = postsSimpleInfo.getImg_wh();
				if (imgWhMap != null) {
					// Sizes are looked up under "w" and "h" prefixed to the image id, for example
					// "wabc" and "habc" for id abc. A missing entry counts as 0 and fails the size
					// check. A non-numeric entry throws NumberFormatException out of getView.
					String wStr = imgWhMap.get("w" + imgsList.get(i));
					String hStr = imgWhMap.get("h" + imgsList.get(i));
					int imgW = wStr != null ? Integer.parseInt(wStr) : 0;
					int imgH = hStr != null ? Integer.parseInt(hStr) : 0;

					// For example, 300 by 150 is kept, while 300 by 100 is skipped because its
					// height is below 120.
					if (imgW >= 120 && imgH >= 120) {

						Map<String, Integer> imgSizeTmpMap = new HashMap<String, Integer>();
						imgSizeTmpMap.put("w", imgW);
						imgSizeTmpMap.put("h", imgH);
						imgSizeMap.put(imgsList.get(i), imgSizeTmpMap);
					}
				}
			}
		}
		
		int num = 0;
		for (Map.Entry<String, Map<String, Integer>> item : imgSizeMap.entrySet()) {
			
			// With one or two usable images, only the first one is shown, in the single-picture
			// area, and the loop stops at once.
			if(imgSizeMap.size()<=2){
				holder.contentRL1.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				holder.contentRL2.setVisibility(View.GONE);
				holder.title1.setText(""+postsSimpleInfo.getSubject());
				
				String imgUrl = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, item.getKey(), orgSize, orgSize);
				bitmapUtils.display(holder.pic1, imgUrl);
				break;
			}else{
			
				// With three or more usable images, they fill pics[0], pics[1] and pics[2] in
				// order and the loop stops after index 2. With five usable images, the last two
				// are not shown.
				holder.contentRL1.setVisibility(View.GONE);
				holder.contentRL2.setVisibility(View.VISIBLE);
				holder.title2.setText(""+postsSimpleInfo.getSubject());
				
				String imgUrl = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, item.getKey(), orgSize, orgSize);
				bitmapUtils.display(holder.pics[num], imgUrl);
				if(num==2)
					break;
			}
			num++;
		}
		
		// A post with no usable images, which includes posts whose sizes are missing or too small,
		// gets a text-only row with the single picture hidden.
		if(imgSizeMap.size() == 0){
			holder.contentRL1.setVisibility(View.VISIBLE);
			holder.contentRL2.setVisibility(View.GONE);
			holder.title1.setText(""+postsSimpleInfo.getSubject());
			holder.pic1.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public class ViewHolder {
		public RelativeLayout contentRL1, contentRL2;
		public TextView title1, title2, usrName, timeTv, goodTv, commentTv, distance;
		public ImageView pic1, moreIv, flagIv, locationIco;
		public RelativeLayout moreIvLayout;
		public ImageView[] pics = new ImageView[3];
		public ChannelPosted posted;
	}
	
}
