/*
 * Shows a dialog with a three-column grid of swatches, one ImageView per entry in the resource-id
 * array handed to getInstance. init builds the grid from every constructor, before getInstance
 * assigns colorIdList. The adapter reads that outer field on each call rather than keeping its own
 * copy, and reports zero cells while the field is null. A tap passes the cell position and its
 * resource id to the BgColorLisenter, if one is set, and then closes the dialog.
 */
package com.eltevio.dgc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixmerel.tools.utils.ScreenUtil;

public class BgColorDialog extends Dialog implements AdapterView.OnItemClickListener {
    public static String tag = "BgColorDialog-TAG";
    Context context = null;

    GridView gridView = null;
    /**
     * Resource ids used as cell backgrounds, in grid order. Only getInstance fills this array, so
     * the public constructors leave the grid empty.
     */
    int[] colorIdList = null;

    /**
     * Receives the tapped index together with the resource id stored at that index.
     */
    public interface BgColorLisenter {
        public void setBgColor(int selectPos, int bgResId);
    }

    BgColorLisenter lisenter = null;

    public BgColorDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BgColorDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    public BgColorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    public static BgColorDialog getInstance(Context c, int[] colorList) {
        BgColorDialog dialog = new BgColorDialog(c);
        dialog.setTitle("画板颜色");
        dialog.colorIdList = colorList;
        dialog.setCancelable(true);
        return dialog;
    }

    public void setLisenter(BgColorLisenter l) {
        this.lisenter = l;
    }

    /**
     * Three columns with no spacing or padding, so that three cells a third of the screen wide
     * fill each row.
     */
    void init() {
        gridView = new GridView(context);
        gridView.setAdapter(new GridViewAdapter(context));
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setPadding(0, 0, 0, 0);
        gridView.setOnItemClickListener(this);
        this.setContentView(gridView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Taps are ignored, and the dialog stays open, when no colors were supplied or pos lies
        // beyond the array.
        if (colorIdList == null || colorIdList.length <= pos) {
            return;
        }
        if (this.lisenter != null) {
            lisenter.setBgColor(pos, colorIdList[pos]);
        }
        this.dismiss();
    }

    class GridViewAdapter extends BaseAdapter {
        private Context mContext;

        public GridViewAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return colorIdList != null ? colorIdList.length : 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                // Each cell is a square a third of ScreenUtil.SCREEN_WIDTH on a side; for example,
                // 1080 gives cells of 360 by 360.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.SCREEN_WIDTH / 3, ScreenUtil.SCREEN_WIDTH / 3));
            } else {
                // Any recycled view was created by this method, which is why the cast to ImageView
                // holds.
                imageView = (ImageView) convertView;
            }
            imageView.setBackgroundResource(colorIdList[position]);
            return imageView;
        }
    }


}
