/*
 * Lists recent posts as ListView rows with avatar, name, time, title, text, an optional audio
 * player and up to four thumbnails. For each row, getImgId strips image and audio tokens out of
 * the post content, leaving the image ids and audio id and length in adapter fields. getView reads
 * those fields straight after the call, so they only ever describe the row currently being bound.
 * Tapping a row opens the post view with a post id pulled from the post's cs string by csPostID.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.LastPosts;
import com.eltevio.dgc.widget.custom.AudioPlayLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.TimeUtils;

import selnotia.emoji.TextImageParser;
import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LastPostsAdapter extends BaseAdapter {

    /**
     * Scratch state shared between getImgId and getView: getImgId replaces imgIds and audioInfo on
     * every call, so they are only valid for the content most recently parsed.
     */
    Matcher imgMatcher;
    Matcher audioMatcher;
    Pattern imgPattern;
    Pattern audioPattern;
    List<String> imgIds;
    Map<String, String> audioInfo;

    private LayoutInflater inflater;
    private Context context;
    private List<LastPosts> lastPostses;

    BitmapUtils bitmapUtils;

    public LastPostsAdapter(Context context, List<LastPosts> lastPostses) {
        this.context = context;
        this.lastPostses = lastPostses;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        imgPattern = TextImageParser.buildPattern();
        audioPattern = TextImageParser.buildPatternYY();
    }

    @Override
    public int getCount() {
        return lastPostses != null ? lastPostses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lastPostses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LastPosts info = lastPostses.get(position);
        ViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trends_item, null);
            h = new ViewHolder();
            h.headView = (ImageView) convertView.findViewById(R.id.trends_head);
            h.nameView = (TextView) convertView.findViewById(R.id.trends_user_name);
            h.timeView = (TextView) convertView.findViewById(R.id.trends_time);
            h.titleView = (TextView) convertView.findViewById(R.id.trends_title);
            h.contenView = (TextView) convertView.findViewById(R.id.trends_content);
            h.playLayout = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
            h.imgLayout = (LinearLayout) convertView.findViewById(R.id.trend_img_ly);
            h.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.trend_voice_rl);
            h.contentLayout = (RelativeLayout) convertView.findViewById(R.id.trend_content_rl);
            // Hidden at inflation; the audio check later in getView sets the final visibility on
            // every bind.
            h.voiceLayout.setVisibility(View.GONE);
            h.imageViews[0] = (ImageView) convertView.findViewById(R.id.trend_img1);
            h.imageViews[1] = (ImageView) convertView.findViewById(R.id.trend_img2);
            h.imageViews[2] = (ImageView) convertView.findViewById(R.id.trend_img3);
            h.imageViews[3] = (ImageView) convertView.findViewById(R.id.trend_img4);
            h.cs_text = (TextView) convertView.findViewById(R.id.cs);
            h.info = info;
            convertView.setTag(h);
        }else {
            h = (ViewHolder) convertView.getTag();
        }

        // A null save time falls back to 0 seconds; otherwise the string must parse as a long or
        // parseLong throws. Seconds are turned into milliseconds for the formatter.
        long time = 0;
        if (info.getSave_time() != null) {
            time = Long.parseLong(info.getSave_time());
        }
        h.timeView.setText("" + TimeUtils.getFriedlyTimeStr(context, time * 1000));

        String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getTx_id());
        bitmapUtils.display(h.headView, url);

        h.nameView.setText(info.getUser_name());
        h.titleView.setText(info.getTitle());
        h.contenView.setText(info.getContent());

        // Must run before the audio and image checks below because it refills audioInfo and
        // imgIds. The text with tokens removed replaces the raw content set just above; if only
        // whitespace remains, the content block is hidden.
        String cs = getImgId(info.getContent());
        if (cs != null && cs.trim().length() > 0) {
            h.contentLayout.setVisibility(View.VISIBLE);
            h.contenView.setText(cs.replaceAll("\\n",""));
        }else {
            h.contentLayout.setVisibility(View.GONE);
        }

        // A non-empty map means at least one audio token was found; only the last token's id and
        // length survive, because later matches overwrite the same two keys.
        if (audioInfo.size() > 0) {
            h.voiceLayout.setVisibility(View.VISIBLE);
            h.playLayout.setAudioInfo(audioInfo.get("autio_id"), Long.parseLong(audioInfo.get("autio_ms")));
        } else  {
            h.voiceLayout.setVisibility(View.GONE);
        }

        if (imgIds.size() <= 0) {
            h.imgLayout.setVisibility(View.GONE);
        } else {
            h.imgLayout.setVisibility(View.VISIBLE);
            // With fewer than four images, the unused slots are made INVISIBLE so the layout keeps
            // its spacing. For example, 2 images hide slots 3 and 2, then show slots 0 and 1 with
            // their URLs.
            if (imgIds.size() < 4) {
                for (int i = 3; i >= imgIds.size(); i--) {
                    h.imageViews[i].setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < imgIds.size(); i++) {
                    h.imageViews[i].setVisibility(View.VISIBLE);
                    String imgUrl = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, imgIds.get(i));
                    bitmapUtils.display(h.imageViews[i], imgUrl);
                }
            } else {
                // Four or more images fill all four slots; ids past the fourth are not shown.
                for (int i = 0; i < 4; i++) {
                    h.imageViews[i].setVisibility(View.VISIBLE);
                    String imgUrl = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, imgIds.get(i));
                    bitmapUtils.display(h.imageViews[i], imgUrl);
                }
            }
        }
        convertView.setOnClickListener(new CsOnClick(info));
        return convertView;
    }

    /**
     * Content must be non-null, since StringBuffer and the matcher are built from it. Image tokens
     * are collected first with "[img:" and "]" stripped, so "[img:42]" yields id "42". Audio
     * tokens are then searched in the text already stripped of images.
     */
    public String getImgId(String content) {
        imgIds = null;
        audioInfo = null;
        imgIds = new LinkedList<String>();
        audioInfo = new LinkedHashMap<String, String>();

        // Tokens are deleted from this copy while matching runs on the unmodified text, so offsets
        // are looked up with indexOf rather than taken from the matcher.
        StringBuffer sb = new StringBuffer(content);
        boolean mac = true;
        imgMatcher = imgPattern.matcher(content);
        Log.e("内容：", content);
        while (imgMatcher != null) {
            boolean found = imgMatcher.find();
            if (!found) {
                break;
            }
            if (found && mac) {
                if (mac) {
                    mac = false;
                } else {
                    mac = true;
                }
            }
            String s = imgMatcher.group();
            // Removes the first occurrence of the matched token text; if the same token appears
            // twice, each find removes one copy in turn.
            sb.delete(sb.indexOf(s), sb.indexOf(s) + s.length());
            imgIds.add(s.replace("[img:","").replace("]",""));
            Log.e("信息","\n" + s);
        }
        Log.e("imgId",imgIds.size()+"");
        Log.e("buffer.toString()",sb.toString()+"");
        audioMatcher = audioPattern.matcher(sb.toString());
        while (audioMatcher != null && audioMatcher.find()) {
            String s = audioMatcher.group();
            sb.delete(sb.indexOf(s), sb.indexOf(s) + s.length());
            // The id is taken between the first and last colon, and the length runs from after the
            // last colon to before the final character. For a token shaped like "[t:abc:1200]",
            // that gives id "abc" and length "1200".
            audioInfo.put("autio_id", s.substring(s.indexOf(":") + 1, s.lastIndexOf(":")));
            audioInfo.put("autio_ms", s.substring(s.lastIndexOf(":") + 1, s.length() - 1));
        }
        return sb.toString();
    }

    /**
     * Returns the digits after the first dot, without the dot, so "x.123" gives "123". A dot with
     * no digits after it yields an empty string, and no dot at all yields null.
     */
    public String csPostID(String cs) {
        String post_id = null;
        String regExp = "\\.[0-9]*";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(cs);
        if (m != null && m.find()) {
            String res = m.group();
            post_id = res.replace(".", "");
        }
        return post_id;
    }

    public class ViewHolder {
        public LastPosts info;
        public ImageView headView;
        public TextView nameView;
        public TextView timeView;
        public AudioPlayLayout playLayout;
        public LinearLayout imgLayout;
        public RelativeLayout voiceLayout;
        public TextView contenView;
        public ImageView[] imageViews = new ImageView[4];
        public TextView titleView;
        public RelativeLayout contentLayout;
        public TextView cs_text;
    }

    public class CsOnClick implements View.OnClickListener {
        private LastPosts info;

        public CsOnClick(LastPosts info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(context, LbbsPostViewActivity.class);
            it.putExtra("page", "inbox_me");
            // The post id is recomputed from cs on each click, not stored when the row is bound.
            it.putExtra("post_id", csPostID(info.getCs()));
            it.putExtra("kind_id", info.getKind_id());
            it.putExtra("uid", info.getUid());
            context.startActivity(it);
        }
    }

}
