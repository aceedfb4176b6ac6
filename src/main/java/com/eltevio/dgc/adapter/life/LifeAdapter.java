/*
 * Backs a list of life entries, each row showing an image and a title. setData replaces the held
 * rows and triggers a redraw. getView reuses rows through a ViewHolder kept in the view tag, loads
 * the image by URL through BitmapUtils, and falls back to a default drawable.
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
import com.eltevio.dgc.entity.LifeListInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

public class LifeAdapter extends BaseAdapter {



    private  List<LifeListInfo> list;
	private Context mContext;
    private  BitmapUtils bitmapUtils;


	public LifeAdapter(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        list = new ArrayList<LifeListInfo>();
	}

	/**
	 * A null argument is ignored and keeps the current rows, while an empty list clears them; the
	 * list field is set in the constructor, so its null check always passes.
	 */
	public void setData(List<LifeListInfo> lifeList) {
		if (list != null && lifeList != null) {
			list.clear();
			list.addAll(lifeList);
			notifyDataSetChanged();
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
		// The position doubles as the id, so ids are not stable across setData calls.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.life_item_layout,null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.life_item_logo);
            holder.tv = (TextView) view.findViewById(R.id.life_item_title);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
        }


        // An img_id of null or the string "0" skips loading; the else branch clears any image left
        // over from a recycled row before setting the default background.
        if (list.get(i).getImg_id() != null && !list.get(i).getImg_id().equals("0")) {
            String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getImg_id());
            bitmapUtils.display(holder.iv,url);

        }else
        {
            holder.iv.setImageDrawable(null);
            holder.iv.setBackgroundResource(R.drawable.life_img_default);
        }
        // Concatenating with an empty string shows a null title as the text null.
        holder.tv.setText("" + list.get(i).getTitle());

		return view;
	}
    class ViewHolder
    {
        ImageView iv;
        TextView tv;


    }
}
