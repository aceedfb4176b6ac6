/*
 * Binds a list of nearby users to rows of the friend_item2 layout. Each row shows an avatar, a
 * name, a status line taken from a JSON "title" field and a formatted distance. Rows are reused
 * when the list view passes one back, but the child views are looked up again on every bind. The
 * backing list can be null until addAdata creates it, and getCount reports zero in that case.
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
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;
import selnotia.util.MyFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearUserAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<NearUser> nearUsers;
	private Context context;
	// 异步加载相关
	private BitmapUtils bitmapUtils;

	public NearUserAdapter(Context context, List<NearUser> nearUsers){
		this.context = context;
		this.nearUsers = nearUsers;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * 添加List
	 * 
	 * @param nearUsers
	 */
	public void addAdata(List<NearUser> nearUsers){
		// Null or empty input is ignored, so a null backing list is only created when there is
		// something to add. Nothing here notifies the list view, so the new rows appear after a
		// later notifyDataSetChanged call.
		if (nearUsers != null && nearUsers.size() > 0) {

			if (this.nearUsers == null) {
				this.nearUsers = new ArrayList<NearUser>();
			}
			this.nearUsers.addAll(nearUsers);
		}
	}
	
	@Override
	public int getCount() {
		return nearUsers != null ? nearUsers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return nearUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.friend_item2, null);

		}
		final NearUser nearUser = nearUsers.get(position);
		
		ImageView headImg = (ImageView) convertView.findViewById(R.id.imageView_item);
		
		ImageView addressIco = (ImageView)convertView.findViewById(R.id.friend_add_ico);
		addressIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));
		
			// A Tx_id of "0" is treated like a missing avatar. Clearing the drawable keeps a
			// recycled row from showing the previous user's picture.
			if (nearUser.getTx_id() != null && !nearUser.getTx_id().equals("0")){
				String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, nearUser.getTx_id());
				bitmapUtils.display(headImg, url);
			} else {
				headImg.setImageDrawable(null);
			}

		TextView nameText = (TextView) convertView.findViewById(R.id.name_item);
		nameText.setText(nearUser.getName());
		TextView uidText = (TextView) convertView.findViewById(R.id.id_item);
		String dynamic = nearUser.getDynamic();
		// The literal text "null" counts as no status. If the text is not JSON or has no "title"
		// key, the exception is caught and the raw text is shown as it stands.
		if(dynamic!=null && !dynamic.equals("null")){
			try {
				JSONObject json = new JSONObject(nearUser.getDynamic());
				if(json!=null){
					dynamic = json.getString("title");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			dynamic = "";
		}

		uidText.setText(""+dynamic);
		
		TextView distanceText = (TextView)convertView.findViewById(R.id.friend_distance);
		distanceText.setText(MyFormat.getFriendlyDistance(nearUser.getDistance()));
		// The row's tag holds the bound NearUser, not a view holder.
		convertView.setTag(nearUser);
		return convertView;
	}

}
