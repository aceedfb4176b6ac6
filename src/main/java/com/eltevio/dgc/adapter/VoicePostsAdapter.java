/*
 * Backs a list of voice posts: callers fill it through clearData or addData, and getView binds
 * each AudioInfo to a row showing its subject, comment count, praise count and an AudioPlayLayout
 * loaded with the entry's audio id and length. Rows are recycled by keeping a ViewHolder in the
 * view's tag. Tapping a row opens LbbsPostViewActivity with the post id, the whole AudioInfo and a
 * page marker of "audio_page".
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.AudioInfo;
import com.eltevio.dgc.widget.custom.AudioPlayLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.List;

public class VoicePostsAdapter extends BaseAdapter {
    private Context mContext;
    private List<AudioInfo> list;
    private BitmapUtils bitmapUtils;

    public VoicePostsAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
        bitmapUtils = new BitmapUtils(mContext);
    }

    /**
     * Replaces the contents only when the new list is non-empty; null or empty input keeps the
     * current rows and triggers no refresh.
     */
    public void clearData(List<AudioInfo> dataList) {
        if (dataList != null && dataList.size() > 0) {
            list.clear();
            list.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the end of the current rows; null or empty input is ignored and triggers no
     * refresh.
     */
    public void addData(List<AudioInfo> dataList) {
        if (dataList != null && dataList.size() > 0) {
            list.addAll(dataList);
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
        // The row id is the position itself, so ids are not stable across clearData or insertions.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view is reused only when its tag is a ViewHolder; otherwise a fresh row is
        // inflated and its holder is stored as the tag.
        if (view != null && view.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.voice_posts_item, viewGroup, false);
            holder = new ViewHolder();
            holder.audioPlayLayout = (AudioPlayLayout) view.findViewById(R.id.audio_play_layout);
            holder.subjectTv = (TextView) view.findViewById(R.id.voice_posts_item_subject_tv);
            holder.zanNumTv = (TextView) view.findViewById(R.id.voice_item_zan_tv);
            holder.commentNumTv = (TextView) view.findViewById(R.id.voice_item_comment_tv);

            view.setTag(holder);
        }
        // Called on every bind, not just on inflation, so a recycled row picks up the current
        // skin.
        holder.audioPlayLayout.changeSkin();
        // Concatenating with "" makes a String, so a null subject shows as the text null rather
        // than throwing.
        holder.subjectTv.setText(list.get(i).getSubject() + "");
        // Each label is the localized prefix followed directly by the count, for example prefix
        // plus 12.
        holder.commentNumTv.setText(mContext.getString(R.string.oc_comment) + list.get(i).getReply_num());
        holder.zanNumTv.setText(mContext.getString(R.string.oc_un_zan) + list.get(i).getPraise_num());
        holder.audioPlayLayout.setAudioInfo(list.get(i).getAudio_id(), list.get(i).getAudio_len());
        // The listener is replaced on every bind and captures position i; the entry is read from
        // the list only at click time, so it is whatever sits at that index then.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioInfo info = list.get(i);
                Intent intent = new Intent();
                intent.setClass(mContext, LbbsPostViewActivity.class);
                intent.putExtra("post_id", info.getPost_id());
                // putExtra accepts the AudioInfo object only because it is Serializable or
                // Parcelable, so the receiving activity gets its own copy.
                intent.putExtra("audioInfo",info);
                intent.putExtra("page","audio_page");
                mContext.startActivity(intent);

            }
        });
        return view;
    }

    class ViewHolder {
        AudioPlayLayout audioPlayLayout;
        TextView subjectTv;//标题
        TextView zanNumTv;
        TextView commentNumTv;
    }
}
