/*
 * Backs a shop list whose rows show logo, name, notice, address and a formatted distance. setData
 * and clearData replace the backing list and addData appends to it, and each notifies the view
 * only when it is given a non-empty list. getView recycles rows through a ViewHolder stored as the
 * view tag and loads logos by URL through BitmapUtils.
 */
package com.eltevio.dgc.adapter.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ShopInfo;
import com.eltevio.dgc.util.format.MyFormat;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {



    private  List<ShopInfo> list;
	private Context mContext;
    private  BitmapUtils bitmapUtils;


	public ShopListAdapter(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        list = new ArrayList<ShopInfo>();
	}

	public void setData(List<ShopInfo> shopList) {
		// Unlike clearData, a null shopList throws NullPointerException here; an empty list is
		// ignored, so the previous rows stay on screen.
		if (list != null && shopList.size()>0) {
			list.clear();
			list.addAll(shopList);
			notifyDataSetChanged();
		}
    }
    /**
     * Replaces the contents with dataList rather than emptying them; a null or empty dataList
     * leaves the old rows, so this cannot empty the adapter.
     */
    public void clearData(List<ShopInfo> dataList) {
        if(dataList!=null&&dataList.size()>0){
            list.clear();
            list.addAll(dataList);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends after the existing rows, so positions of earlier items do not change.
     */
    public void addData(List<ShopInfo> dataList){
        if(dataList!=null&&dataList.size()>0){
            list.addAll(dataList);
            this.notifyDataSetChanged();
        }
    }
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.shop_list_item_layout,null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.shop_item_logo);
            holder.tv = (TextView) view.findViewById(R.id.shop_name);
            holder.shopNotice = (TextView)view.findViewById(R.id.shop_notice);
            holder.address = (TextView)view.findViewById(R.id.shop_addr);
            holder.distance = (TextView) view.findViewById(R.id.shop_item_distance_tv);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
        }


        if (list.get(i).getImg_id() != null && !list.get(i).getImg_id().equals("0")) {
            String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getImg_id());
            bitmapUtils.display(holder.iv, url);

        } else {
            // Clearing the drawable stops a recycled row from showing the previous shop's logo; no
            // default image is set, unlike the life list.
            holder.iv.setImageDrawable(null);
        }
        holder.tv.setText("" + list.get(i).getName());
        holder.shopNotice.setText("" + list.get(i).getShop_notice());
        holder.address.setText(""+list.get(i).getAddress());

        // The distance text comes from MyFormat.getFriendlyDistance rather than string
        // concatenation, so it is the only field here not prefixed with an empty string.
        holder.distance.setText(MyFormat.getFriendlyDistance(list.get(i).getDistance()));
		return view;
	}
    class ViewHolder
    {
        ImageView iv;
        TextView tv;
        TextView shopNotice;
        TextView address;
        TextView distance;


    }
}
