/*
 * Backs a ListView of PindaoInfo rows for a SectionFragment, with the SectionFootLayout showing
 * its zero-state whenever the list is empty. setData replaces the rows, and notifyNewsData
 * supplies a map of fresher values keyed by id. getView fills missing fields with defaults, then
 * merges and consumes any matching map entry. It writes the merged item back through
 * fragment.updatePindao, and once the map is empty it sends a "pin_dao_upload" PindaoListEvent to
 * MainActivity. Row taps open SectionMainActivity. The delete area and the long-click menu change
 * the shared list: move a row to the top, remove it via fragment.deletePindao and an EventBus
 * post, or open details.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.fragment.SectionFragment;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.SectionFootLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionAdapter extends BaseAdapter {

    /**
     * The adapter's own rows; setData copies entries into it, so later changes to the caller's
     * list do not reach it.
     */
    private List<PindaoInfo> list;
    private SectionFragment fragment;
    private Context mContext;
    /**
     * Null until notifyNewsData is called; getView removes each entry it merges, so every update
     * is applied to its row only once.
     */
    private HashMap<String, PindaoInfo> newsMap;
    /**
     * Entries are cast to HorizontalScrollView and reset in showDeleView.
     */
    private List<View> deleViewList = new ArrayList<>();
    private SectionFootLayout footView;
    private BitmapUtils bitmapUtils;

    public SectionAdapter(SectionFragment fragment, Context context, SectionFootLayout footerView) {
        this.mContext = context;
        this.fragment = fragment;
        this.footView = footerView;
        list = new ArrayList<>();
        bitmapUtils = new BitmapUtils(context);

    }

    /**
     * A null argument just empties the rows and shows the footer's zero state.
     */
    public void setData(List<PindaoInfo> channelList) {
        list.clear();
        if (channelList != null) {
            list.addAll(channelList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh re-evaluates emptiness, so the footer's zero view tracks the list size,
        // e.g. shown at 0 rows and hidden at 1.
        footView.showZeroLL(list.size() <= 0);
        super.notifyDataSetChanged();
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
        // The id is the position, so ids are not stable across reordering or removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Standard view-holder reuse: inflate and look up children once, then recover them from
        // the tag on recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.section_channel_item, parent, false);
            holder = new ViewHolder();
            holder.contentRL = (RelativeLayout) convertView.findViewById(R.id.channel_item_content_rl);
            holder.deleteLL = (LinearLayout) convertView.findViewById(R.id.section_channel_delete_ll);
            holder.logoView = (ImageView) convertView.findViewById(R.id.section_channel_item_logo);
            holder.titleText = (TextView) convertView.findViewById(R.id.section_channel_item_title);
            holder.followNum = (TextView) convertView.findViewById(R.id.section_channel_item_follow_num_tv);
            holder.todayNumTv = (TextView) convertView.findViewById(R.id.section_channel_item_today_num_tv);
            holder.descTv = (TextView) convertView.findViewById(R.id.section_channel_item_desc_tv);
            holder.todayNewsLL = (LinearLayout) convertView.findViewById(R.id.section_channel_item_today_news_ll);
            // Hidden by default; the binding below decides visibility on every bind.
            holder.todayNewsLL.setVisibility(View.GONE);
            holder.TodayNewsNumTv = (TextView) convertView.findViewById(R.id.section_channel_item_today_news_num_tv);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final PindaoInfo info = list.get(position);
        String title = null;
        // A missing title falls back to a localized placeholder for display, but the item itself
        // keeps its null title unless a news entry sets one.
        if (info.getTitle() == null) {
            title = mContext.getString(R.string.oc_unknown_name);
        } else {
            title = info.getTitle();
        }

        // Normalizes null fields on the item in place, so later string work such as
        // todayNewsNum.equals("0") cannot hit a null.
        if (TextUtils.isEmpty(info.getImg_id()) || info.getImg_id() == null) {
            info.setImg_id("0");
        }

        if (info.getUser_num() == null) {
            info.setUser_num("0");
        }

        if (info.getPost_num() == null) {
            info.setPost_num("0");
        }

        if (info.getDesc() == null) {
            info.setDesc("");
        }

        if (info.getCur_post_num() == null) {
            info.setCur_post_num("0");
        }

        String logoId = info.getImg_id();
        String followNum = info.getUser_num();
        String todayNum = info.getPost_num();
        String pindaoDesc = info.getDesc();
        String todayNewsNum = info.getCur_post_num();
        // Values from a matching news entry override the item's own, field by field, but only
        // where the news value is non-null.
        if (newsMap != null && newsMap.get(info.getId()) != null) {
            PindaoInfo newsInfo = newsMap.get(info.getId());
            if (newsInfo.getTitle() != null) {
                title = newsInfo.getTitle();
            }

            if (newsInfo.getImg_id() != null) {
                logoId = newsInfo.getImg_id();
            }

            if (newsInfo.getUser_num() != null) {
                followNum = newsInfo.getUser_num();
            }

            if (newsInfo.getPost_num() != null) {
                todayNum = newsInfo.getPost_num();
            }

            // A non-empty last_post is parsed as JSON and its "subject" becomes the description.
            // If parsing fails, the old description stays. A description from the news entry is
            // used only when last_post is exactly "".
            if (newsInfo.getLast_post() != null && !newsInfo.getLast_post().equals("")) {
                try {
                    JSONObject obj = new JSONObject(newsInfo.getLast_post());
                    pindaoDesc = obj.getString("subject");
                } catch (JSONException e) {
                    LogUtils.e(e + "");
                }
            } else if (newsInfo.getLast_post() != null && newsInfo.getDesc() != null && !newsInfo.getDesc().equals("")) {
                pindaoDesc = newsInfo.getDesc();
            }
            if (newsInfo.getCur_post_num() != null) {
                todayNewsNum = newsInfo.getCur_post_num();
            }
            // Writes the merged values and the "huashuo_pd" kind back into the row item, then
            // hands it to the fragment to persist.
            info.setImg_id(logoId);
            info.setKind("huashuo_pd");
            info.setTitle(title);
            info.setUser_num(followNum);
            info.setPost_num(todayNum);
            info.setDesc(pindaoDesc);
            info.setCur_post_num(todayNewsNum);
            LogUtils.e("id:" + info.getId() + ":" + newsInfo.isCan_post());
            info.setCan_post(newsInfo.isCan_post());
            fragment.updatePindao(info);
            // Consuming the entry stops a later rebind from merging it again. When the last entry
            // is consumed, MainActivity's handler is called directly rather than through EventBus.
            newsMap.remove(info.getId());
            if (newsMap.size() == 0) {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).onEventMainThread(new PindaoListEvent("pin_dao_upload"));
                }
            }
        }

        holder.titleText.setText("" + title);
        holder.followNum.setText("" + followNum);
        holder.todayNumTv.setText("" + todayNum);
        holder.descTv.setText("" + pindaoDesc);

        // 判断是否有新的帖子发出,隐藏或显示当日新闻栏
        if (!todayNewsNum.equals("0")) {

            // The count is inserted into a localized format string, e.g. a cur_post_num of "3"
            // fills the string's placeholder with 3.
            holder.TodayNewsNumTv.setText(""
                    + String.format(mContext.getString(R.string.oc_section_today_news), todayNewsNum));
            Drawable drawable = SkinPackageManager.getDIYDrawable("oc_section_pd_today_news_ico");
            holder.todayNewsLL.setBackgroundDrawable(drawable);

            holder.todayNewsLL.setVisibility(View.VISIBLE);
        } else {
            holder.todayNewsLL.setVisibility(View.GONE);
        }
        // "0" is the sentinel set above for a missing image id; it selects the bundled default
        // logo instead of a network load.
        if (logoId != null && !logoId.equals("0")) {
            String logoUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, logoId);
            bitmapUtils.display(holder.logoView, logoUrl);
        } else {
            holder.logoView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.section_channel_logo));
        }
        // Listeners are rebuilt on each bind, so the position and info they capture match the
        // row's current data, not the data of the row it was recycled from.
        holder.deleteLL.setOnClickListener(new DeleListener(position));
        holder.contentRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityToSectionMainActivity(info);

            }
        });

        holder.contentRL.setOnLongClickListener(new ItemLongClickListener(position, info));
        return convertView;

    }

    /**
     * Uses getKind_id as the "kind_id" extra when the item has no id, and passes the whole item as
     * "data".
     */
    private void startActivityToSectionMainActivity(PindaoInfo info) {
        Intent intent = new Intent();
        intent.putExtra("from", "_section_fragment");
        intent.putExtra("kind_id", info.getId() == null ? info.getKind_id() : info.getId());
        intent.putExtra("data", info);
        intent.setClass(mContext, SectionMainActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Builds a per-row options dialog. One instance is created per bind, so the cached dialog is
     * reused only for repeated long-clicks on the same bound row.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {

        private int position;
        private PindaoInfo info;
        private AlertDialog dialog;
        private View itemView;
        private ListView lv;// 弹窗的ListView

        public ItemLongClickListener(int position, PindaoInfo info) {
            this.position = position;
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            String[] strs = { v.getResources().getString(R.string.oc_section_long_click_top),
                    v.getResources().getString(R.string.oc_section_long_click_un_follow)
                            + SharedPrefUtils.getInstance().getAppUnFocusBtnName(),
                    v.getResources().getString(R.string.oc_section_long_click_to_details) };
            // The first row is already at the top, so its "move to top" label is blanked and left
            // out of the menu below.
            if (position == 0) {
                strs[0] = "";
            }
            if (dialog == null || itemView == null || lv == null) {
                dialog = new AlertDialog.Builder(mContext).create();
                itemView = LayoutInflater.from(mContext).inflate(R.layout.pop_list_view_layout, null);
                lv = (ListView) itemView.findViewById(R.id.pop_list_view);
            }
            // The dialog is shown before its window content is replaced, because an AlertDialog
            // installs its own layout when first shown and would otherwise override the custom
            // view.
            dialog.show();

            lv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            List<ItemEntity> itemList = new ArrayList<ItemEntity>();
            if (position != 0) {
                ItemEntity itemE = new ItemEntity();
                itemE.setItemNameColor(mContext.getResources().getColor(R.color.black));
                itemE.setItemName(strs[0]);
                itemList.add(itemE);
            }
            ItemEntity itemE_2 = new ItemEntity();
            itemE_2.setItemNameColor(mContext.getResources().getColor(R.color.black));
            itemE_2.setItemName(strs[1]);
            itemList.add(itemE_2);
            ItemEntity itemE3 = new ItemEntity();
            itemE3.setItemNameColor(mContext.getResources().getColor(R.color.black));
            itemE3.setItemName(strs[2]);
            itemList.add(itemE3);

            Social_LongClickAdapter adapter = new Social_LongClickAdapter(mContext, itemList);
            lv.setAdapter(adapter);
            dialog.getWindow().setContentView(itemView);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    dialog.dismiss();
                    // Menu indexes are shifted back into the three-option scheme: for row 0 the
                    // menu has two entries, so tapping the first (index 0) becomes 1, which is
                    // unfollow.
                    if (position == 0) {
                        index++;
                    }
                    // Move to top: remove the item wherever it is, insert it at index 0, persist
                    // the new order through the fragment, then refresh.
                    if (index == 0) {
                        list.remove(info);
                        list.add(0, info);
                        fragment.updatePindaoTable(list);
                        notifyDataSetChanged();
                    } else if (index == 1) {
                        fragment.deletePindao(info);
                        // Removes by index, using the position captured when the row was bound.
                        list.remove(position);
                        EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload"));
                    } else {
                        startActivityToSectionMainActivity(info);
                    }
                }
            });

            return true;
        }
    }

    private class DeleListener implements View.OnClickListener {
        private int position;

        private DeleListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A network status of "UnKnown" or "No" blocks deletion and shows a toast instead.
            if (SharedPrefUtils.getInstance().getsNetStatus().equals("UnKnown") || SharedPrefUtils.getInstance().getsNetStatus().equals("No")) {
                Toast.makeText(mContext,v.getResources().getString(R.string.oc_no_network_connection_hint), Toast.LENGTH_SHORT).show();
                return ;
            }
            fragment.deletePindao(list.get(position));
            list.remove(position);
            EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload"));
        }
    }

    /**
     * Scrolls each tracked row back to its left edge, clears the tracking list and refreshes. The
     * result is false on both paths.
     */
    public boolean showDeleView() {
        if (deleViewList != null && deleViewList.size() > 0) {
            for (int i = 0; i < deleViewList.size(); i++) {
                ((HorizontalScrollView) deleViewList.get(i)).smoothScrollTo(0, 0);// 滑动到最左
            }
            deleViewList.clear();
            notifyDataSetChanged();
            return false;
        }
        return false;
    }

    class ViewHolder {
        RelativeLayout contentRL;
        LinearLayout deleteLL;
        ImageView logoView;
        TextView titleText;
        TextView followNum;
        TextView todayNumTv;
        TextView descTv;
        LinearLayout todayNewsLL;
        TextView TodayNewsNumTv;
    }

    /**
     * Keeps a reference to the caller's map rather than a copy, so getView's removals also empty
     * the caller's map.
     */
    public void notifyNewsData(HashMap<String, PindaoInfo> newsMap) {
        this.newsMap = newsMap;
        notifyDataSetChanged();

    }
}
