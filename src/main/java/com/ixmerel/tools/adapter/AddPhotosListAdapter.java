/*
 * Shows one row per image folder, with a cover picture, the folder name and its picture count.
 * setData copies the folders into the adapter's own list and redraws, and getView builds or reuses
 * a row for each folder. Covers are loaded through a BitmapUtils created per adapter.
 */
package com.ixmerel.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.entity.ImageBucket;
import com.ixmerel.tools.utils.ResouceIdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表 Adapter
 */

public class AddPhotosListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageBucket> list;
    private BitmapUtils bitmapUtils;

    public AddPhotosListAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
        bitmapUtils = new BitmapUtils(mContext);
    }

    public void setData(List<ImageBucket> list1) {
        // Unlike clearing, a null argument keeps the rows already shown.
        if (list1 != null) {
            list.clear();
            list.addAll(list1);
            notifyDataSetChanged();
        }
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
        ViewHolder viewHolder;
        ImageBucket ib = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("w_add_photos_listview_item", "layout", mContext.getPackageName()), null);
            viewHolder.iv = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("add_photos_lv_item_iv", "id", mContext.getPackageName()));
            viewHolder.folderNameTv = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("add_photos_lv_folder_name_tv", "id", mContext.getPackageName()));
            viewHolder.picNumTv = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("add_photos_lv_pic_num_tv", "id", mContext.getPackageName()));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The cover is the folder's first image, so each folder must hold at least one item or
        // get(0) throws. The original file is used only when the thumbnail path is null. A
        // thumbnail whose file is missing is not checked.
        if (ib.getImageItemList().get(0).getThumbnail_path() == null) {
            bitmapUtils.display(viewHolder.iv, ib.getImageItemList().get(0).getOrigin_path());
        } else {
            bitmapUtils.display(viewHolder.iv, ib.getImageItemList().get(0).getThumbnail_path());
        }

        // Appending "" turns a null name into the text "null" instead of failing.
        viewHolder.folderNameTv.setText(ib.getBucketName() + "");
        // The string resource is looked up by name at run time and filled with the folder's size.
        // For example, 12 images fill the format's placeholder with 12.
        viewHolder.picNumTv.setText(String.format(mContext.getString(ResouceIdUtils.getStringId(mContext, "w_add_photos_folder_list_photos_num"))
                , ib.getImageItemList().size()));

        return convertView;
    }

    class ViewHolder {

        ImageView iv;
        TextView folderNameTv;
        TextView picNumTv;
    }
}
