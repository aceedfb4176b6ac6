/*
 * Lists activity posts (PostsSimpleInfo) for a community page. clearData replaces the rows, and
 * addData appends pages. getView binds each row's title, an optional time prefix, board name,
 * relative post time, read count and start–end time range. It also shows at most one picture,
 * chosen from the map PicFilterUtil builds for the item.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.adapter.base.BaseActivityAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.PicFilterUtil;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.TimeUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:圈子活动页适配器
 */
public class Social_ActivityAdapter extends BaseActivityAdapter<PostsSimpleInfo> {

    private Context mContext;
    /**
     * 活动数据列表
     */
    private List<PostsSimpleInfo> list;
    private BitmapUtils bitmapUtils;

    /**
     * 活动页适配器
     */
    public Social_ActivityAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
        bitmapUtils = new BitmapUtils(mContext);
    }

    @Override
    public void clearData(List<PostsSimpleInfo> pitchOnList) {
        if (pitchOnList != null) {
            list.clear();
            list.addAll(pitchOnList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addData(List<PostsSimpleInfo> pitchOnList) {
        // Null or empty pages are ignored without a refresh, so appending nothing never triggers a
        // redraw.
        if (pitchOnList != null && pitchOnList.size() > 0) {
            list.addAll(pitchOnList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PostsSimpleInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PostsSimpleInfo info = list.get(position);
        // Built per row before binding; each key is used as an image id for the URL, and each
        // value's "w" entry decides whether a picture is loaded.
        Map<String, Map<String, Integer>> filterMap = PicFilterUtil.getPicFilterHashMap(info, 0);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.social_activity_item_layout, parent, false);
            holder.titlePrefixHintLL = (LinearLayout) convertView.findViewById(R.id.item_going_ll);
            holder.titlePrefixHintText = (TextView) convertView.findViewById(R.id.activity_prefix_hint_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.common_posts_title);
            holder.picView = (ImageView) convertView.findViewById(R.id.common_posts_pic);
            holder.nameText = (TextView) convertView.findViewById(R.id.common_posts_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.common_posts_time);
            holder.readNumTv = (TextView)convertView.findViewById(R.id.item_read_num_tv);
            holder.actsTimeTv = (TextView)convertView.findViewById(R.id.item_activity_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // create_time is in seconds; multiplying by 1000L keeps the arithmetic in long, since e.g.
        // 1,700,000,000 s times 1000 would overflow an int.
        holder.timeText.setText("" + TimeUtils.getFriedlyTimeStr(mContext, info.getCreate_time()*1000L));

        String title_prefix = mContext.getString(R.string.oc_acts_posts_item_title_prefix);
        // With no activity time info the hint bar is hidden and the title prefix is dropped, so
        // the title is just the subject.
        if (TextUtils.isEmpty(info.getAct_time_info())) {
            holder.titlePrefixHintLL.setVisibility(View.GONE);
            // 前缀没有内容, title_prefix 去空格
            title_prefix = "";
        } else {
            holder.titlePrefixHintLL.setVisibility(View.VISIBLE);
            holder.titlePrefixHintText.setText("" + info.getAct_time_info());
        }
        holder.titleText.setText(title_prefix + info.getSubject());
        holder.nameText.setText("" + info.getBbs_kind());

        holder.readNumTv.setText(""+info.getRead_num());
        //圈子活动 显示活动时间
        holder.actsTimeTv.setText(TimeUtils.getActivityTimeStr(mContext,info.getStart_time())
                                    +"--"+ TimeUtils.getActivityTimeStr(mContext,info.getEnd_time()));

        // Hides the picture when the filter map is empty and shows it otherwise.
        if (filterMap.size() <= 0) {
            holder.picView.setVisibility(View.GONE);
        } else {
            holder.picView.setVisibility(View.VISIBLE);
        }

        // only the first picture is shown
        for (Map.Entry<String, Map<String, Integer>> entryPic : filterMap.entrySet()) {
            // The loop breaks after its first entry. An entry without "w" clears the image so a
            // recycled row does not keep showing the previous row's picture.
            holder.picView.setVisibility(View.VISIBLE);
            if (entryPic.getValue().get("w") != null) {
                // Builds a cut-image URL from the entry's key with fixed 500 and 600 arguments.
                String picUlr = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, entryPic.getKey(), 500, 600);
                bitmapUtils.display(holder.picView, picUlr);
            } else {
                holder.picView.setImageDrawable(null);
            }
            break;
        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        LinearLayout titlePrefixHintLL;
        TextView titlePrefixHintText;
        TextView titleText;
        ImageView picView;
        TextView nameText;
        TextView timeText;
        //阅读量
        TextView readNumTv;
        //活动时间
        TextView actsTimeTv;
    }
}
