/*
 * Binds channel entries to check_pindao_item rows showing an image, a title and a description, and
 * stores the bound PindaoInfo as each row's tag.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.PindaoInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.List;

public class PindaoInfoAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<PindaoInfo> pindaoInfos;
	private Context context;
	// 异步加载相关
	private BitmapUtils bitmapUtils;

	public PindaoInfoAdapter(Context context, List<PindaoInfo> pindaoInfos){
		this.context = context;
		this.pindaoInfos = pindaoInfos;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return pindaoInfos != null ? pindaoInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pindaoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, but the child views are found again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.check_pindao_item, null);

		}
		final PindaoInfo pindaoInfo = pindaoInfos.get(position);
		
		ImageView pindaoImg = (ImageView) convertView.findViewById(R.id.pindao_img);
		
			// The image is requested for every entry, with no check on Img_id.
			String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, pindaoInfo.getImg_id());
			bitmapUtils.display(pindaoImg, url);

		TextView pindaoName = (TextView) convertView.findViewById(R.id.pindao_name);
		pindaoName.setText(pindaoInfo.getTitle());
		TextView pindaoDesc = (TextView) convertView.findViewById(R.id.pindao_desc);
		pindaoDesc.setText(pindaoInfo.getDesc());
		// The tag holds the data item rather than a view holder, so the PindaoInfo can be read
		// back from the row view.
		convertView.setTag(pindaoInfo);
		return convertView;
	}

}
