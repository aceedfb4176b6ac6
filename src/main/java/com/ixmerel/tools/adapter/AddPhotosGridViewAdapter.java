/*
 * Backs a photo-picker grid in which position 0 is a fixed camera tile and every later position
 * shows one image, offset by one. Images are loaded through a BitmapUtils whose pause listener is
 * registered on the host AddPhotosActivity. Tapping an image's check icon adds it to or removes it
 * from the selection list shared with the caller. After each tap the activity is told the new
 * count. setData or addData fill the grid, and notifyRotation swaps in rotated copies of images
 * and redraws.
 */
package com.ixmerel.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddPhotosGridViewAdapter extends BaseAdapter {

    private final int VIEW_TYPE_ONE = 0;
    private final int VIEW_TYPE_TWO = 1;
    private Context mContext;
    private List<ImageItem> list;         // 除去第一个为拍照item之后的图片对象list
    private List<ImageItem> mAddedList;  // 所有被选中的照片list
    private BitmapUtils bitmapUtils;
    private int actionValue;

    private HashMap<String, ImageItem> rotationMap;//存放角度已经被修改的图片map

    /**
     * The context must be an AddPhotosActivity or the cast below throws. The passed list is kept
     * as the selection list itself, not copied, so the caller sees every add and remove made here.
     */
    public AddPhotosGridViewAdapter(Context context, List<ImageItem> list, int actionValue) {
        this.mContext = context;
        bitmapUtils = new BitmapUtils(context);
        this.list = new ArrayList<>();
        this.mAddedList = list;
        this.actionValue = actionValue;
        ((AddPhotosActivity) mContext).setPauseListener(bitmapUtils);
        // The loader runs a single worker thread, so images load one at a time.
        bitmapUtils.configThreadPoolSize(1);  // 设置线程池内线程数
    }

    @Override
    public int getCount() {
        // The extra slot is the camera tile at position 0. For example, 5 images give a count of
        // 6.
        return list.size() + 1;
    }

    @Override
    public ImageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("w_add_photos_gridview_item", "layout", mContext.getPackageName()), null);
            viewHolder.iv = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("add_photos_item_iv", "id", mContext.getPackageName()));
            viewHolder.ivChose = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("add_photos_item_chose_iv", "id", mContext.getPackageName()));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The camera tile has no check icon and no backing ImageItem, so it never touches list.
        if (position == 0) {
            viewHolder.iv.setImageResource(mContext.getResources().getIdentifier("w_photos_item_0", "drawable", mContext.getPackageName()));
            viewHolder.ivChose.setVisibility(View.GONE);
        } else {
            // When actionValue is 1 the check icon is hidden, so images cannot be selected from
            // the grid.
            viewHolder.ivChose.setVisibility(actionValue == 1 ?
                    View.GONE : View.VISIBLE);
            //第一个位置为拍照item，所以减1
            final int index = position - 1;
            // The thumbnail is used only if its path is set and the file still exists. Otherwise
            // the original file is decoded, capped at 120 by 120.
            if (list.get(index).getThumbnail_path() != null && new File(list.get(index).getThumbnail_path()).exists()) {
                bitmapUtils.display(viewHolder.iv, list.get(index).getThumbnail_path());
            } else {
                bitmapUtils.configDefaultBitmapMaxSize(120, 120);
                bitmapUtils.display(viewHolder.iv, list.get(index).getOrigin_path());
            }

            //处理图片列表的更改
            if (null != rotationMap && null != rotationMap.get(list.get(index).getId())) {
                list.set(index, rotationMap.get(list.get(index).getId()));
                ViewHelper.setRotation(viewHolder.iv, list.get(index).getRotationDegree() % 360);
            }
            viewHolder.ivChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.e(list.get(index).getId() + list.get(index).toString());
                    if (mAddedList.contains(list.get(index))) {
                        mAddedList.remove(list.get(index));
                        ((ImageView) view).setImageResource(mContext.getResources().getIdentifier("w_add_photos_item_chose_btn", "drawable", mContext.getPackageName()));
                    } else {
                        // New picks are ignored once the selection reaches
                        // AddPhotosActivity.LIMIT_NUM, and the icon stays unchecked.
                        if (mAddedList.size() < AddPhotosActivity.LIMIT_NUM) {
                            mAddedList.add(list.get(index));
                            ((ImageView) view).setImageResource(mContext.getResources().getIdentifier("w_add_photos_item_chosed_btn", "drawable", mContext.getPackageName()));
                        }
                    }
                    ((AddPhotosActivity) mContext).setchosePicNum(mAddedList.size());
                }
            });
            // This runs before the contains check so a selected entry with the same id is first
            // replaced by the grid's own object, letting contains and the click handler's remove
            // match it.
            isChosen(index);
            if (mAddedList.contains(list.get(index))) {
                viewHolder.ivChose.setImageResource(mContext.getResources().getIdentifier("w_add_photos_item_chosed_btn", "drawable", mContext.getPackageName()));
            } else {
                viewHolder.ivChose.setImageResource(mContext.getResources().getIdentifier("w_add_photos_item_chose_btn", "drawable", mContext.getPackageName()));
            }
        }

        return convertView;
    }

    class ViewHolder {

        ImageView iv;
        ImageView ivChose;
    }

    /**
     * 给GridView填入数据
     */
    public void setData(List<ImageItem> allPicPath) {
        // A null argument leaves the grid with only the camera tile.
        list.clear();
        if (allPicPath != null) {
            list.addAll(allPicPath);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the images already shown instead of replacing them.
     */
    public void addData(List<ImageItem> lil) {
        if (lil != null) {
            list.addAll(lil);
        }
        notifyDataSetChanged();
    }

    /**
     * 通知角度更改
     */
    public void notifyRotation(HashMap<String, ImageItem> rotationMap) {
        // A null map is ignored. Otherwise the caller's map is kept by reference and read on every
        // later getView.
        if (null != rotationMap) {
            this.rotationMap = rotationMap;
            notifyDataSetChanged();//更改了角度就需要刷新列表数据
        }
    }

    /**
     * 判断选择的图片是否被选过
     */
    private void isChosen(int position) {
        // Linear scan by id. The match is replaced in place at the same index, so selection order
        // is kept, and only the first match is handled.
        for (int i = 0; i < mAddedList.size(); i++) {
            if (mAddedList.get(i).getId().equals(list.get(position).getId())) {
                mAddedList.remove(i);
                mAddedList.add(i, list.get(position));
                return;
            }
        }
    }
}
