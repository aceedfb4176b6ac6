/*
 * Renders TrendsInfo posts as rows with avatar, name, time, title, a cleaned text preview, an
 * optional audio player and up to four thumbnails, and opens LbbsPostViewActivity on tap. For each
 * row getView strips markup from the message to build the preview, then calls getImgId on the raw
 * content. That call fills the adapter-wide imgId list and yy map, and getView reads them straight
 * after to choose which image slots and audio player to show. Because those fields are shared,
 * they hold only the most recently bound row's data. csPostID extracts the post id for the click
 * intent.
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
import com.eltevio.dgc.entity.TrendsInfo;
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

public class TrendsAdapter extends BaseAdapter {

    private Context context;
    private List<TrendsInfo> trends;
    private LayoutInflater inflater;
    BitmapUtils bitmapUtils;
    public TrendsAdapter(Context context, List<TrendsInfo> trends) {
        super();
        this.context = context;
        this.trends = trends;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);

        // Compiled once here and reused by getImgId for every row instead of being rebuilt per
        // bind.
        pat = TextImageParser.buildPattern();
        pat2 = TextImageParser.buildPatternYY();
    }

    /**
     * Appends instead of replacing, and ignores a null or empty list. The constructor's list is
     * held by reference, so appending also changes the caller's list. No notifyDataSetChanged is
     * called here, so the caller must call it for the view to redraw.
     */
    public void setTrends(List<TrendsInfo> trends) {
        if (trends != null && trends.size() > 0) {
            if (this.trends == null)
                this.trends = new LinkedList<TrendsInfo>();
            this.trends.addAll(trends);
        }
    }

    @Override
    public int getCount() {
        return trends != null ? trends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return trends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        TrendsInfo trendsInfo = trends.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trends_item, null);
            viewHolder = new ViewHolder();
            viewHolder.headView = (ImageView) convertView.findViewById(R.id.trends_head);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.trends_user_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.trends_time);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.trends_title);
            viewHolder.contenView = (TextView) convertView.findViewById(R.id.trends_content);
            viewHolder.playLayout = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
            viewHolder.imgLayout = (LinearLayout) convertView.findViewById(R.id.trend_img_ly);
            viewHolder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.trend_voice_rl);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.trend_content_rl);
            viewHolder.voiceLayout.setVisibility(View.GONE);
            viewHolder.imageViews[0] = (ImageView) convertView.findViewById(R.id.trend_img1);
            viewHolder.imageViews[1] = (ImageView) convertView.findViewById(R.id.trend_img2);
            viewHolder.imageViews[2] = (ImageView) convertView.findViewById(R.id.trend_img3);
            viewHolder.imageViews[3] = (ImageView) convertView.findViewById(R.id.trend_img4);
            viewHolder.cs_text = (TextView) convertView.findViewById(R.id.cs);

            viewHolder.info = trendsInfo;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show an earlier post's thumbnails, so all four slots are
        // emptied before new images are requested.
        viewHolder.imageViews[0].setImageBitmap(null);
        viewHolder.imageViews[0].setImageDrawable(null);

        viewHolder.imageViews[1].setImageBitmap(null);
        viewHolder.imageViews[1].setImageDrawable(null);

        viewHolder.imageViews[2].setImageBitmap(null);
        viewHolder.imageViews[2].setImageDrawable(null);


        viewHolder.imageViews[3].setImageBitmap(null);
        viewHolder.imageViews[3].setImageDrawable(null);

        viewHolder.timeView.setText("" + TimeUtils.getFriedlyTimeStr(context, trendsInfo.getSave_time() * 1000L));

        String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, trendsInfo.getTx_id());
        bitmapUtils.display(viewHolder.headView, url);

        viewHolder.nameView.setText(trendsInfo.getUser_name());
        viewHolder.titleView.setText(trendsInfo.getTitle());
        String regExp1 = "\\[img:.*?\\]";
        String regExp3 = "cs://.*";
        String regExp4 = "\\[yy:.*:.*\\]";
        String regExp5 = "\\n";
        String showContent = "";
        if (trendsInfo.getMsg() != null) {
            showContent = trendsInfo.getMsg().replaceAll(regExp1, "[图片]").replaceAll(regExp3, "").replaceAll(regExp4, "").replaceAll(regExp5, "");
        }

        // fills imgId and yy from the raw content
        getImgId(trendsInfo.getContent());

        if (showContent != null && showContent.trim().length() > 0) {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.contenView.setText(showContent);
        } else {
            viewHolder.contentLayout.setVisibility(View.GONE);
        }
        // A non-empty yy map means an audio tag was found; autio_ms must be a decimal number or
        // Long.parseLong throws NumberFormatException.
        if (yy.size() > 0) {
            viewHolder.voiceLayout.setVisibility(View.VISIBLE);
            viewHolder.playLayout.setAudioInfo(yy.get("autio_id"), Long.parseLong(yy.get("autio_ms")));
        } else {
            viewHolder.voiceLayout.setVisibility(View.GONE);
        }

        if (imgId.size() <= 0) {
            viewHolder.imgLayout.setVisibility(View.GONE);
        } else {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            // With fewer than four ids, slots from index 3 down to the count are made INVISIBLE,
            // keeping their space, and the first slots are filled. Example: two ids hide slots 3
            // and 2 and load slots 0 and 1.
            if (imgId.size() < 4) {
                for (int i = 3; i >= imgId.size(); i--) {
                    viewHolder.imageViews[i].setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < imgId.size(); i++) {
                    viewHolder.imageViews[i].setVisibility(View.VISIBLE);
                    String url1 = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, imgId.get(i));
                    bitmapUtils.display(viewHolder.imageViews[i], url1);
                }

            } else {
                // Four or more ids fill all four slots; ids after the fourth are not shown.
                for (int i = 0; i < 4; i++) {
                    viewHolder.imageViews[i].setVisibility(View.VISIBLE);
                    String url1 = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, imgId.get(i));
                    bitmapUtils.display(viewHolder.imageViews[i], url1);
                }

            }
        }

        // Each bind gets its own listener holding this row's item, so a recycled row opens its
        // current post.
        convertView.setOnClickListener(new TrendOnClick(trendsInfo));

        return convertView;
    }

    public class TrendOnClick implements View.OnClickListener {
        private TrendsInfo info;

        public TrendOnClick(TrendsInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, LbbsPostViewActivity.class);
            intent.putExtra("page", "inbox_me");
            intent.putExtra("inbox_me_info", info);
            // csPostID returns null when cs has no dot, and needs a non-null cs string.
            intent.putExtra("post_id", csPostID(info.getCs()));
            intent.putExtra("kind_id", info.getKind_id());
            intent.putExtra("uid", info.getUid());
            context.startActivity(intent);
        }

    }

    /**
     * Child views of one row, stored as the row's tag. imageViews has exactly four slots for the
     * four thumbnail views, which is why getView shows at most four images.
     */
    public class ViewHolder {
        public ImageView headView;

        public TextView nameView;

        public TextView timeView;

        public TextView titleView;

        public TextView contenView;

        public TextView cs_text;

        public RelativeLayout voiceLayout;

        public AudioPlayLayout playLayout;

        public LinearLayout imgLayout;

        public RelativeLayout contentLayout;

        public ImageView[] imageViews = new ImageView[4];

        public TrendsInfo info;
    }

    /**
     * Results of the last getImgId call: imgId holds image ids in the order found, yy holds
     * "autio_id" and "autio_ms" from an audio tag. Both are replaced on every call, so they are
     * valid only right after it returns.
     */
    List<String> imgId;
    Map<String, String> yy;
    Pattern pat;
    Pattern pat2;
    Matcher matcher;
    Matcher matcher2;

    /**
     * Works in two passes over a copy of content, which must be non-null. Each pat match is cut
     * from the copy, and its text, with "[img:" and "]" stripped, is appended to imgId. Then pat2
     * runs over the remaining text. For each match, the text between the first and last colon goes
     * under "autio_id" and the text after the last colon, minus the final character, under
     * "autio_ms"; a later match overwrites an earlier one. Example: "[yy:12:3400]" gives "12" and
     * "3400". Returns the text with all matches removed.
     */
    public String getImgId(String content) {
        imgId = null;
        yy = null;
        imgId = new LinkedList<String>();
        yy = new LinkedHashMap<String, String>();
        StringBuffer buffer = new StringBuffer(content);
        matcher = pat.matcher(content);
        boolean result = true;
        boolean flag = true;
        while (matcher != null) {
            flag = matcher.find();
            if (!flag) {
                break;
            }
            if (flag && result) {
                if (result) {
                    result = false;
                } else {
                    result = true;
                }
            }
            String matStr = matcher.group();
            // The matcher scans the original string, not the buffer, so deleting from the buffer
            // does not shift the positions it is scanning.
            buffer.delete(buffer.indexOf(matStr), buffer.indexOf(matStr) + matStr.length());
            imgId.add(matStr.replace("[img:", "").replace("]", ""));
        }
        Log.e("imgId", imgId.size() + "");
        Log.e("buffer.toString()", buffer.toString() + "");
        matcher2 = pat2.matcher(buffer.toString());
        boolean falg2 = true;
        while (matcher2 != null) {
            falg2 = matcher2.find();
            if (!falg2) {
                break;
            }
            String matStr = matcher2.group();
            buffer.delete(buffer.indexOf(matStr), buffer.indexOf(matStr) + matStr.length());
            yy.put("autio_id", matStr.substring(matStr.indexOf(":") + 1, matStr.lastIndexOf(":")));
            yy.put("autio_ms", matStr.substring(matStr.lastIndexOf(":") + 1, matStr.length() - 1));
        }
        return buffer.toString();
    }

    public String csPostID(String string) {
        String regExp2 = "\\.[0-9]*";
        String post_id = null;
        Pattern pattern = Pattern.compile(regExp2);
        Matcher matchers = pattern.matcher(string);
        if (matchers != null && matchers.find()) {
            post_id = matchers.group().replace(".", "");
        }
        return post_id;

    }

    public String delContent(String str1) {
        String str2 = str1;
        String regExp1 = "\\[img:[1-9]*\\]";
        String regExp2 = "\\[f[0-1][0-9][0-9]\\]";
        String regExp3 = "cs://.*";
        String regExp4 = "\\[yy:[0-9]*:[0-9]*\\]";
        if (str1 != null) {
            str2 = str2.replaceAll(regExp1, "").replaceAll(regExp2, "").replaceAll(regExp3, "").replaceAll(regExp4, "").trim();
        }
        Log.e("测试内容：", str2 + "");
        return str2;
    }

}
