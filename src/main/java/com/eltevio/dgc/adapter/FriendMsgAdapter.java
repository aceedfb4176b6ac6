/*
 * Binds a chat message list to a ListView in which the viewer's own messages and other people's
 * messages use different row layouts. The current user's id is read once and compared with each
 * message's uid to choose the view type and layout. The list is sorted by numeric message id when
 * it is set or extended in bulk. Rows show text or, for audio entries, an audio player, plus a
 * friendly send time and an avatar whose click opens that user's personal page.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.FriendMsgInfo;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.FaceTextView;
import com.eltevio.dgc.widget.custom.AudioPlayLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.ixoshop.R;
import selnotia.util.TimeTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FriendMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<FriendMsgInfo> infos;
    /**
     * Read once when the adapter is created and compared with every message uid afterwards, so it
     * keeps the value it had at construction time.
     */
    private String uid = SharedPrefUtils.getInstance().getsUdid();

    private BitmapUtils bitmapUtils;

    /**
     * The caller's list is sorted in place, not copied, so the caller sees the new order too; a
     * null list is kept and getCount then reports zero.
     */
    public FriendMsgAdapter(Context context, List<FriendMsgInfo> infos) {
        this.context = context;
        this.infos = infos;
        if (this.infos != null) {
            ComparatorListSort s = new ComparatorListSort();
            Collections.sort(this.infos, s);
        }
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    /**
     * 多条数据填充
     * @param infos
     */
    public void addData(List<FriendMsgInfo> infos){
        // An empty or null batch is ignored; otherwise the batch is appended and the whole list is
        // re-sorted, so older and newer messages end up interleaved by numeric id.
        if(infos != null && infos.size() > 0){
            if (this.infos == null){
                this.infos = new LinkedList<>();
            }
            this.infos.addAll(infos);
            ComparatorListSort s = new ComparatorListSort();
            Collections.sort(this.infos, s);
        }
    }

    /**
     * 单条新数据填充
     * @param info
     */
    public void addData(FriendMsgInfo info){
        // Appends at the end without sorting, so the row lands last whatever its message id.
        if(info != null){
            if (infos == null){
                infos = new LinkedList<FriendMsgInfo>();
                infos.add(info);
            }else {
                infos.add(info);
            }
        }
    }

    @Override
    public int getCount() {
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the viewer's own message and type 1 anyone else's; with getViewTypeCount
        // returning 2, ListView only recycles a row into a slot of the same type, so convertView
        // always has the layout that matches isFrist.
        return infos.get(position).getUid().equals(uid) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendMsgInfo info = infos.get(position);
        ViewHolder h;
        // Same test as getItemViewType; the two must agree or a recycled row would carry the wrong
        // layout.
        boolean isFrist = info.getUid().equals(uid);
        if (convertView == null) {
            if (isFrist) {
                convertView = inflater.inflate(R.layout.user_msg_item1, null);
            } else {
                convertView = inflater.inflate(R.layout.user_msg_item2, null);
            }
            h = new ViewHolder();
            h.msgText = (FaceTextView) convertView.findViewById(R.id.msg);
            h.sendTime = (TextView) convertView.findViewById(R.id.send_time);
            h.txView = (CircleImageView) convertView.findViewById(R.id.touxiang);
            h.msgView = convertView.findViewById(R.id.msg_area);
            h.playLayout = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
            h.voiceArea = convertView.findViewById(R.id.voice_area);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.msgText.setText("" + info.getMsg());
        String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getTx_id());
        bitmapUtils.display(h.txView, url);

        // A row counts as audio only when the kind is exactly "audio" and the length is positive;
        // otherwise the text view is shown and the voice area hidden, resetting any state left on
        // a recycled row.
        if (info.getXking() != null && info.getXking().equals("audio") && info.getXlen() > 0) {
            h.voiceArea.setVisibility(View.VISIBLE);
            h.msgText.setVisibility(View.GONE);
            Log.e("friend_msg:", "info.getxId():" + info.getxId() + "\ninfo.getXlen():" + info.getXlen());
            h.playLayout.setAudioInfo(info.getxId(), info.getXlen());
        } else {
            h.voiceArea.setVisibility(View.GONE);
            h.msgText.setVisibility(View.VISIBLE);
        }
        // The stored time is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic, so large second counts do not overflow int.
        h.sendTime.setText(TimeTool.getFriedlyTimeStr(info.getTime() * 1000L));
        h.txView.setOnClickListener(new PersonMainOnClick(info));
        return convertView;
    }

    private class ViewHolder {
        CircleImageView txView;
        FaceTextView msgText;
        View msgView = null;
        View voiceArea = null;
        AudioPlayLayout playLayout;
        TextView sendTime = null;
    }

    /**
     * Orders by msg_id parsed as an integer, ascending, so "9" comes before "10" where a string
     * compare would put "10" first; a non-numeric id makes parseInt throw NumberFormatException
     * during the sort.
     */
    public class ComparatorListSort implements Comparator<FriendMsgInfo> {
        @Override
        public int compare(FriendMsgInfo lhs, FriendMsgInfo rhs) {
            return Integer.parseInt(lhs.getMsg_id()) > Integer.parseInt(rhs.getMsg_id()) ? 1 : Integer.parseInt(lhs.getMsg_id()) < Integer.parseInt(rhs.getMsg_id()) ? -1 : 0;
        }
    }

    /**
     * Holds the message bound at getView time and starts the personal page with that message's uid
     * as "user_id".
     */
    public class PersonMainOnClick implements View.OnClickListener {
        private FriendMsgInfo info;

        public PersonMainOnClick(FriendMsgInfo info) {
            this.info = info;
        }

        /**
         * 个人中心页面
         */
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(context, PersonalMainActivity.class);
            it.putExtra("user_id", info.getUid());
            context.startActivity(it);
        }
    }

}
