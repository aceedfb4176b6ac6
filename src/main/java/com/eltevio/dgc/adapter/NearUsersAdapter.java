/*
 * Shows nearby users in friend_item2 rows, with views cached in a ViewHolder stored as the row's
 * tag so recycled rows skip the lookups. The adapter creates its own list at construction, so the
 * list is never null. addData appends and clearData replaces, and both refresh the list view. Each
 * avatar gets a default head background, and a remote image loads over it when the user has a
 * Tx_id other than "0".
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

public class NearUsersAdapter extends BaseAdapter {
	

	private BitmapUtils bitmapUtils;
	private Context context;
	private List<NearUser> list;

    public NearUsersAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        bitmapUtils = new BitmapUtils(context);
    }

    public void addData(List<NearUser> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        // The refresh runs even when nothing was added.
        notifyDataSetChanged();
    }
    
    /**
     * Despite the name, this replaces the contents: the old rows are dropped and the given list,
     * if non-empty, becomes the new data. A null or empty argument leaves the adapter empty.
     */
    public void clearData(List<NearUser> list){
    	this.list.clear();
    	if(list!=null&&list.size()>0){
    		this.list.addAll(list);
    	}
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_item2, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.imageView_item);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_item);
			holder.uidText = (TextView) convertView.findViewById(R.id.id_item);
			holder.addressIco = (ImageView) convertView.findViewById(R.id.friend_add_ico);
			// The location icon is the same for every row, so it is set only once, when the row is
			// inflated.
			holder.addressIco.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_location_ico"));
			holder.distanceText = (TextView) convertView.findViewById(R.id.friend_distance);
			convertView.setTag(holder);
		}
		NearUser nearUser = list.get(position);
		if (nearUser.getTx_id() != null && !nearUser.getTx_id().equals("0")){
			String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, nearUser.getTx_id());
			// The default head is set as the background in both branches, so every row has it
			// under whatever image drawable is set.
			holder.headImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
			bitmapUtils.display(holder.headImg, url);
		}else{
			// Clearing the image drawable stops a recycled row from keeping the previous user's
			// avatar.
			holder.headImg.setImageDrawable(null);
			holder.headImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
		}
		
		holder.nameText.setText(nearUser.getName());
		String dynamic = nearUser.getDynamic();
		// Unlike NearUserAdapter, a status that is not valid JSON or has no "title" is shown as
		// empty text rather than as the raw string.
		if(dynamic!=null && !dynamic.equals("null")){
			try {
				dynamic = new JSONObject(nearUser.getDynamic()).getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
				dynamic="";
			}
			
		}else{
			dynamic = "";
		}
            
		
        holder.uidText.setText(""+dynamic);
        holder.distanceText.setText(MyFormat.getFriendlyDistance(nearUser.getDistance()));
		return convertView;
	}
	
	/* 储存各个控件的类 */
	public class ViewHolder {
		ImageView headImg;
		TextView nameText;
		TextView uidText;
		TextView distanceText;
		ImageView addressIco;
	}
}
