/*
 * Binds a list of PindaoInfo items to rows that show a kind label and an image, and opens
 * SectionMainActivity for the tapped item. getView inflates a row only when the list gives no
 * recycled view, keeps the row's two child views in a ViewHolder stored as the view tag, and
 * rebinds text, image and click listener on every call. Images are loaded from UrlApi addresses
 * through one shared BitmapUtils, with a local drawable when the item has no image id.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.List;

public class SubSectionMainAdapter extends BaseAdapter {

    private Context mContext;
    private List<PindaoInfo> list;
    private BitmapUtils bitmapUtils;

    public SubSectionMainAdapter(Context mContext, List<PindaoInfo> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        bitmapUtils = new BitmapUtils(mContext);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the list's layout
            // parameters without adding it here; the list adds the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sub_section_main_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.sub_section_item_riv);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.sub_section_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with an empty string forces the String overload of setText, so a numeric
        // kind is shown as text and not looked up as a resource id.
        viewHolder.tv.setText(list.get(position).getKind() + "");

        // A null id or "0" means no image: the image left from a recycled row is cleared and the
        // section_channel_logo drawable is shown as background instead.
        if (list.get(position).getImg_id() != null && !list.get(position).getImg_id().equals("0")) {
            String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(position).getImg_id());
            bitmapUtils.display(viewHolder.iv, url);
        } else {
            viewHolder.iv.setImageDrawable(null);
            viewHolder.iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.section_channel_logo));
        }

        // A new listener is set on every bind and reads the item at tap time, so a recycled row
        // always opens the item at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PindaoInfo mPindaoInfo = list.get(position);
                Intent intent = new Intent();
                intent.setClass(mContext, SectionMainActivity.class);

                intent.putExtra("kind_id", mPindaoInfo.getId());

                intent.putExtra("page", "public_section");
                intent.putExtra("from_section_fragment", mPindaoInfo);
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    class ViewHolder {

        private ImageView iv;
        private TextView tv;
    }

}
