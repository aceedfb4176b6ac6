/*
 * Shows a conversation of UserMsgInfo messages, sorted oldest first in the constructor. Each
 * message uses one of two row layouts, chosen by whether the current user sent it. Each row holds
 * an avatar, a text or voice bubble and a send time. getViewTypeCount and getItemViewType declare
 * two row types, so a recycled view handed to getView always has the layout for that message's
 * side, and the holder from its tag matches.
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
import com.eltevio.dgc.entity.UserMsgInfo;
import com.eltevio.dgc.util.TimeTool;
import com.eltevio.dgc.widget.FaceTextView;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserMsgAdapter extends BaseAdapter {

    Context context = null;
    private List<UserMsgInfo> msgList;
    private LayoutInflater layoutInflater;
    private BitmapUtils bitmapUtils;

    public UserMsgAdapter(Context context, List<UserMsgInfo> msgList) {
        this.context = context;
        this.msgList = msgList;
        // Sorts the caller's list in place, so the list must be non-null and the caller sees the
        // new order too.
        Collections.sort(this.msgList, new UserComparator());
        layoutInflater = LayoutInflater.from(context);

        this.bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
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
        // The returned types 0 and 1 must stay below getViewTypeCount, which is 2.
        return msgList.get(position).bIsOwner ? 0 : 1;
    }

    /**
     * True when v is null or lacks the side's marker view: user_msg_item2 for the owner,
     * user_msg_item3 otherwise.
     */
    boolean needNewView(View v, boolean isOwner) {
        boolean bNeedNewView = false;
        if (v == null) {
            bNeedNewView = true;
        } else {
            if (isOwner) {
                if (v.findViewById(R.id.user_msg_item2) == null) {
                    bNeedNewView = true;
                }
            } else {
                if (v.findViewById(R.id.user_msg_item3) == null) {
                    bNeedNewView = true;
                }
            }
        }
        return bNeedNewView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserMsgInfo userMsgInfo = msgList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            if (userMsgInfo.bIsOwner) {
                convertView = layoutInflater.inflate(R.layout.user_msg_item1, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.user_msg_item2, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.msgText = (FaceTextView) convertView.findViewById(R.id.msg);
            viewHolder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
            viewHolder.txView = (ImageView) convertView.findViewById(R.id.touxiang);
            viewHolder.msgView = (View) convertView.findViewById(R.id.msg_area);
            viewHolder.voicePlayView = convertView.findViewById(R.id.voice_play);
            viewHolder.voiceArea = convertView.findViewById(R.id.voice_area);
            viewHolder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both image and background are cleared, so a recycled row does not keep the previous
        // avatar when this message has none.
        viewHolder.txView.setImageDrawable(null);
        viewHolder.txView.setBackgroundDrawable(null);
        // Avatar sources in order of preference: a non-empty tx_id other than "0" loads a remote
        // image, else the getTx drawable, else getNmBmp. With none of these the avatar stays
        // empty.
        if (userMsgInfo.getTx_id() != null && !userMsgInfo.getTx_id().equals("") && !userMsgInfo.getTx_id().equals("0")) {
            String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, userMsgInfo.getTx_id());
            bitmapUtils.display(viewHolder.txView, url);
        } else if (userMsgInfo.getTx() != null) {
            viewHolder.txView.setBackgroundDrawable(userMsgInfo.getTx());
        } else if (userMsgInfo.getNmBmp() != null) {
            viewHolder.txView.setBackgroundDrawable(userMsgInfo.getNmBmp());
        }
        // A voice row needs xkind "audio" and a positive xlen. The duration is shown in whole
        // seconds rounded up, followed by a double quote: xlen 2500 gives 2.5, ceil 3, text 3".
        if (userMsgInfo.getXkind() != null && userMsgInfo.getXkind().equals("audio") && userMsgInfo.getXlen() > 0) {
            viewHolder.voiceArea.setVisibility(View.VISIBLE);
            viewHolder.voiceTime.setVisibility(View.VISIBLE);
            String secStr = "?";
            if (userMsgInfo.getXlen() > 0) {
                secStr = (long) Math.ceil(userMsgInfo.getXlen() / 1000.0) + "\"";
            }
            viewHolder.msgText.setVisibility(View.GONE);
            viewHolder.voiceTime.setText(secStr);
        } else {
            viewHolder.voiceArea.setVisibility(View.GONE);
            viewHolder.voiceTime.setVisibility(View.GONE);
            viewHolder.msgText.setVisibility(View.VISIBLE);
        }

        // The text is set for voice rows too, where msgText stays hidden.
        viewHolder.msgText.setText(userMsgInfo.getMsg());
        // The long literal keeps the product in long arithmetic.
        viewHolder.sendTime.setText(TimeTool.getFriedlyTimeStr(userMsgInfo.getTime() * 1000L));
        return convertView;

    }

    /**
     * Orders by ascending time with explicit comparisons instead of subtraction, so the sign is
     * right for any two values. Equal times compare as 0, and Collections.sort keeps such messages
     * in their original order.
     */
    class UserComparator implements java.util.Comparator<UserMsgInfo> {
        public int compare(UserMsgInfo usermsg1, UserMsgInfo usermsg2) {
            return usermsg1.getTime() > usermsg2.getTime() ? 1 : usermsg1.getTime() == usermsg2.getTime() ? 0 : -1;
        }
    }

    private class ViewHolder {
        FaceTextView msgText;
        TextView sendTime;
        ImageView txView;
        TextView voiceTime;
        View msgView = null;
        View voicePlayView = null;
        View voiceArea = null;
    }
}
