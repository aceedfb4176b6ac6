/*
 * Adapter for a chat conversation. Each row layout holds two copies of the message UI, and getView
 * fills both from the same FriendMsgInfo, then shows only one. The copy is chosen by comparing the
 * message uid with the current user's id, which the constructor reads once. Text messages show
 * their text, while audio messages with a positive length show the voice area instead. Tapping the
 * avatar of the first copy opens the sender's personal page. addMsgInfos appends to the list the
 * adapter was built with.
 */
package com.eltevio.dgc.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.FriendMsgInfo;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.AudioPlayLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.ixoshop.R;
import selnotia.util.TimeTool;
import selnotia.widget.CommTextView;

import java.util.LinkedList;
import java.util.List;

/**
 * -----------------------------------------
 * describe:好友交流对话
 * -----------------------------------------
 *
 */
public class ListAdapter extends BaseAdapter {

    /**
     * Current user's id, read once at construction and compared with each message's uid.
     */
    private String uid;
    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null until addMsgInfos gets a non-empty list; getCount treats null as empty.
     */
    private List<FriendMsgInfo> friendMsgInfos;
    private BitmapUtils bitmapUtils;

    public ListAdapter(Context context, List<FriendMsgInfo> friendMsgInfos) {
        uid = SharedPrefUtils.getInstance().getsUdid();
        this.context = context;
        this.friendMsgInfos = friendMsgInfos;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    /**
     * Null or empty input leaves the list untouched. Items are added at the end, and this method
     * does not notify the adapter, so the caller must redraw.
     */
    public void addMsgInfos(List<FriendMsgInfo> infos) {
        if (infos != null && infos.size() > 0) {
            if (this.friendMsgInfos == null)
                friendMsgInfos = new LinkedList<FriendMsgInfo>();

            this.friendMsgInfos.addAll(infos);
        }
    }

    @Override
    public int getCount() {
        return friendMsgInfos != null ? friendMsgInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friendMsgInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 得到这次要绘制的数据包
        final FriendMsgInfo info = friendMsgInfos.get(position);

        // 用来确定，数据包是我发出的，还是朋友回复的
        final boolean msgComeFromMySelf = info.getUid().equals(uid);

        if (convertView == null) {
            // Inflated with a null parent when no recycled row is supplied.
            convertView = inflater.inflate(R.layout.msg_layout, null);
        }

        // 把我自己的数据，和别人的数据，区分，绑定到各自的UI
        ViewHolder holder = new ViewHolder();

        holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.msg_top_rl1);
        holder.msgText1 = (CommTextView) convertView.findViewById(R.id.msg1);
        holder.sendTime1 = (TextView) convertView.findViewById(R.id.send_time1);
        holder.txView1 = (CircleImageView) convertView.findViewById(R.id.touxiang1);
        holder.voiceArea1 = convertView.findViewById(R.id.voice_area1);
        holder.playLayout1 = (AudioPlayLayout) convertView.findViewById(R.id.audio_play1);

        holder.rl2 = (RelativeLayout) convertView.findViewById(R.id.msg_top_rl2);
        holder.msgText2 = (TextView) convertView.findViewById(R.id.msg2);
        holder.sendTime2 = (TextView) convertView.findViewById(R.id.send_time2);
        holder.txView2 = (CircleImageView) convertView.findViewById(R.id.touxiang2);
        holder.voiceArea2 = convertView.findViewById(R.id.voice_area2);
        holder.playLayout2 = (AudioPlayLayout) convertView.findViewById(R.id.audio_play2);

        // Both copies get the same text; the "" prefix makes a null message show as "null".
        holder.msgText1.setText("" + info.getMsg());
        holder.msgText2.setText("" + info.getMsg());

        // The avatar URL is built from tx_id and loaded into both images, although only one half
        // of the row is visible.
        String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getTx_id());
        bitmapUtils.display(holder.txView1, url);
        bitmapUtils.display(holder.txView2, url);

        // Audio needs xking to be exactly "audio" and xlen above 0. An audio entry with length 0
        // falls back to the text view.
        if(info.getXking()!=null&&info.getXking().equals("audio")&&info.getXlen()>0L) {
            holder.voiceArea1.setVisibility(View.VISIBLE);
            holder.voiceArea2.setVisibility(View.VISIBLE);
            holder.msgText1.setVisibility(View.GONE);
            holder.msgText2.setVisibility(View.GONE);

            holder.playLayout1.setAudioInfo(info.getxId(),info.getXlen());
            holder.playLayout2.setAudioInfo(info.getxId(),info.getXlen());
        }else{
            // Both branches set every visibility, so a row recycled from an audio message does not
            // keep its voice area.
            holder.voiceArea1.setVisibility(View.GONE);
            holder.voiceArea2.setVisibility(View.GONE);
            holder.msgText1.setVisibility(View.VISIBLE);
            holder.msgText2.setVisibility(View.VISIBLE);
        }

        // The time is taken as seconds and scaled to milliseconds, for example 1,000 becomes
        // 1,000,000; 1000L keeps the product in long arithmetic.
        holder.sendTime1.setText(TimeTool.getFriedlyTimeStr(info.getTime() * 1000L));
        holder.sendTime2.setText(TimeTool.getFriedlyTimeStr(info.getTime() * 1000L));

        // Only the first copy's avatar is clickable, and a new listener is made on each bind.
        holder.txView1.setOnClickListener(new PersonMainOnClick(info));

        // rl1 holds messages from others and rl2 holds the user's own.
        if (!msgComeFromMySelf) {
            holder.rl1.setVisibility(View.VISIBLE);
            holder.rl2.setVisibility(View.GONE);
        } else {
            holder.rl2.setVisibility(View.VISIBLE);
            holder.rl1.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps the message bound during getView, so a click opens the profile of that message's
     * sender.
     */
    public class PersonMainOnClick implements View.OnClickListener {

        private FriendMsgInfo info;

        public PersonMainOnClick(FriendMsgInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, PersonalMainActivity.class);
            intent.putExtra("user_id", info.getUid());
            context.startActivity(intent);
        }
    }

    /**
     * Fields ending in 1 belong to the others' half of the row, and fields ending in 2 to the
     * user's own half.
     */
    private class ViewHolder {
        RelativeLayout rl1;
        TextView msgText1;
        View voiceArea1 = null;
        AudioPlayLayout playLayout1;
        TextView sendTime1 = null;
        CircleImageView txView1;

        RelativeLayout rl2;
        TextView msgText2;
        View voiceArea2 = null;
        AudioPlayLayout playLayout2;
        TextView sendTime2 = null;
        CircleImageView txView2;
    }

}
