/*
 * Backs a list of shop services, each row with an image, name, description and price. setData and
 * clearData replace the backing list and addData appends to it, and each change goes through
 * notifyDataSetChanged so the view redraws. Rows are recycled through a ViewHolder kept in the
 * view tag.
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
import com.eltevio.dgc.entity.ShopServicesInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class ShopServicesAdapter extends BaseAdapter {



    private  List<ShopServicesInfo> list;
	private Context mContext;
    private  BitmapUtils bitmapUtils;


	public ShopServicesAdapter(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        list = new ArrayList<ShopServicesInfo>();
	}

	/**
	 * Accepts an empty list and so clears the rows; only null is ignored, which differs from
	 * clearData.
	 */
	public void setData(List<ShopServicesInfo> shopList) {
		if (list != null && shopList != null) {
			list.clear();
			list.addAll(shopList);
			notifyDataSetChanged();
		}
    }
    /**
     * Does nothing for null or empty input, so an empty refresh result leaves the old rows
     * visible.
     */
    public void clearData(List<ShopServicesInfo> dataList) {
        if(dataList!=null&&dataList.size()>0){
            list.clear();
            list.addAll(dataList);
            this.notifyDataSetChanged();
        }
    }

    public void addData(List<ShopServicesInfo> dataList){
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
            view = LayoutInflater.from(mContext).inflate(R.layout.shop_service_item_layout,null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.ServiceImg);
            holder.shopName = (TextView)view.findViewById(R.id.name);
            holder.shopNotice = (TextView)view.findViewById(R.id.desc);
            holder.shopPrice = (TextView)view.findViewById(R.id.price);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
        }


        // A null or "0" img_id skips loading and clears the image so a recycled row does not keep
        // another service's picture.
        if (list.get(i).getImg_id() != null && !list.get(i).getImg_id().equals("0")) {
            String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getImg_id());
            bitmapUtils.display(holder.iv, url);

        } else {
            holder.iv.setImageDrawable(null);
        }
        holder.shopName.setText("" + list.get(i).getName());
        holder.shopNotice.setText("" + list.get(i).getInfo());
        // The fullwidth yen sign U+FFE5 is prepended to the raw price with no number formatting,
        // so a null price prints as null after the sign.
        holder.shopPrice.setText("\uffe5" + list.get(i).getPrice());
		return view;
	}
    class ViewHolder
    {
        ImageView iv;
        TextView shopName;
        TextView shopNotice;
        TextView shopPrice;
    }
}
