/*
 * Shows friend requests in a ListView, one row per request with avatar, user name, a request-kind
 * label and a friendly time. Each row is bound to its request object through the view tag.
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
import com.eltevio.dgc.entity.FriendReqInfo;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.TimeUtils;

import selnotia.ixoshop.R;

import java.util.List;

public class FriendReqAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    private List<FriendReqInfo> friendReqInfos;

    BitmapUtils bitmapUtils;

    public FriendReqAdapter(Context context, List<FriendReqInfo> friendReqInfos){
        this.context = context;
        this.friendReqInfos = friendReqInfos;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return friendReqInfos != null ? friendReqInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friendReqInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendReqInfo info = friendReqInfos.get(position);
        // No holder is kept, so every bind repeats the findViewById lookups on the recycled or new
        // row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_req_item, null);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.req_head);
        String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getTx_id());
        bitmapUtils.display(head, url);
        TextView name = (TextView) convertView.findViewById(R.id.req_name);
        name.setText(info.getUser_name());
        TextView flag = (TextView) convertView.findViewById(R.id.req_flag);
        // Flag 1 selects the net-friend confirmation text; every other value, including 0 or
        // negative, gets the plain friend confirmation text.
        if (info.getFlag() == 1) {
            flag.setText(context.getString(R.string.oc_friend_request_net_friend_ensure));
        } else {
            flag.setText(context.getString(R.string.oc_friend_request_friend_ensure));
        }
        TextView time = (TextView) convertView.findViewById(R.id.req_titme);
        // Seconds are scaled to milliseconds as a long before formatting.
        time.setText("" + TimeUtils.getFriedlyTimeStr(context, info.getTime() * 1000L));
        // Tags the row with its request so code holding only the row view, such as an item click
        // handler, can read the request back with getTag.
        convertView.setTag(info);
        return convertView;
    }

}
