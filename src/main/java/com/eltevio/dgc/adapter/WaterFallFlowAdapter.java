/*
 * Backs a waterfall grid of posts, where each row shows time, title, read count, author avatar and
 * the first image listed by PicFilterUtil for that post. Praise and collect state per post lives
 * in actFlagHashMap, keyed by post id, seeded from the server flags passed to clearData or addData
 * and defaulted to all-false when a row is bound. A long press reveals a row's operation bar, and
 * mOperateMap tracks that one open bar, so a later tap closes it instead of opening the post. The
 * praise and collect buttons send a POST chosen by the current flag; on a true ret they flip the
 * flag, and the row icons are updated only if the holder still shows the same post. Sharing hands
 * the post's subject, share URL and image id to ShareUtils.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.ActivityUtil;
import com.eltevio.dgc.util.PicFilterUtil;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.share.ShareUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.TimeUtils;
import com.ixmerel.tools.widget.CircleImageView;
import com.ixmerel.tools.widget.ScaleImageView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WaterFallFlowAdapter extends BaseAdapter {
    private Context mContext;
    private List<PostsSimpleInfo> list;
    private BitmapUtils bitmapUtils;
    //当前显示的操作栏缓存
    SparseArray<LinearLayout> mOperateMap = new SparseArray<>();

    /**
     * Maps post id to its praise and collect flags; when a list holds the same post id twice, the
     * entry put last wins.
     */
    private HashMap<String, ActFlag> actFlagHashMap;

    public WaterFallFlowAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
        actFlagHashMap = new HashMap<>();
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configThreadPoolSize(1);
    }

    /**
     * Always clears both the rows and the flags and refreshes, even when dataList is null, so null
     * yields an empty grid.
     */
    public void clearData(List<PostsSimpleInfo> dataList, List<ActFlag> act_flag) {
        list.clear();
        actFlagHashMap.clear();
        if (dataList != null && dataList.size() > 0) {
            list.addAll(dataList);
        }
        if (act_flag != null) {
            for (ActFlag af : act_flag) {
                actFlagHashMap.put(af.getPost_id(), af);

            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null dataList ignores act_flag too; an empty non-null list still merges flags and
     * refreshes.
     */
    public void addData(List<PostsSimpleInfo> dataList, List<ActFlag> act_flag) {
        if (dataList != null) {
            list.addAll(dataList);
            if (act_flag != null){
                for (ActFlag af : act_flag){
                    actFlagHashMap.put(af.getPost_id(),af);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PostsSimpleInfo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final PostsSimpleInfo simpleInfo = list.get(i);
        // Maps each image id of the post to a map holding its "w" and "h" sizes.
        Map<String, Map<String, Integer>> hashMap = PicFilterUtil.getPicFilterHashMap(simpleInfo);
        ViewHolder holder;
        // Views are recycled by checking only for null, so any convertView is assumed to carry a
        // ViewHolder tag set below.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.waterfall_flow_item, viewGroup, false);
            holder.timeTv = (TextView) view.findViewById(R.id.water_fall_item_time_tv);
            holder.titleTv = (TextView) view.findViewById(R.id.water_fall_item_desc_tv);
            holder.postCiv = (ScaleImageView) view.findViewById(R.id.water_fall_item_siv);
            holder.userSiv = (CircleImageView) view.findViewById(R.id.water_fall_item_civ);
            holder.readNumLL = (LinearLayout) view.findViewById(R.id.read_num_ll);
            holder.readNumLL.setVisibility(View.GONE);
            holder.readNumTv = (TextView) view.findViewById(R.id.read_num_tv);
            holder.operateLL = (LinearLayout) view.findViewById(R.id.water_fall_item_operate_ll);
            holder.operateLL.setVisibility(View.GONE);
            holder.goodLL = (LinearLayout) view.findViewById(R.id.water_fall_item_operate_good_ll);
            holder.goodTv = (TextView) view.findViewById(R.id.water_fall_item_operate_good_tv);
            holder.goodIv = (ImageView) view.findViewById(R.id.water_fall_item_operate_good_iv);
            holder.shareIv = (ImageView) view.findViewById(R.id.water_fall_item_operate_share_iv);
            holder.collectIv = (ImageView) view.findViewById(R.id.water_fall_item_operate_collection_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // create_time is in seconds; the long literal keeps the product from overflowing int,
        // since 3,000,000 seconds times 1000 is 3,000,000,000, past 2,147,483,647.
        holder.timeTv.setText(TimeUtils.getFriedlyTimeStr(mContext, simpleInfo.getCreate_time() * 1000L) + "");
        holder.titleTv.setText(simpleInfo.getSubject() + "");
        // The read count must be non-null; only the exact string "0" hides the counter, and any
        // other string, including an empty one, is shown.
        if (simpleInfo.getRead_num().equals("0")) {
            holder.readNumLL.setVisibility(View.GONE);
        } else {
            holder.readNumLL.setVisibility(View.VISIBLE);
            holder.readNumTv.setText(simpleInfo.getRead_num() + "");
        }

        String headImgUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, simpleInfo.getTx_id());
        bitmapUtils.display(holder.userSiv, headImgUrl);
        Iterator<Map.Entry<String, Map<String, Integer>>> iterator = hashMap.entrySet().iterator();
        // Only the first entry the iterator yields is shown. If the map is empty, nothing is set
        // on postCiv.
        if (iterator.hasNext()) {
            Map.Entry<String, Map<String, Integer>> entry = iterator.next();
            // Each image entry must carry both "w" and "h", because the Integer values are unboxed
            // here.
            holder.postCiv.setImageWidth(hashMap.get(entry.getKey()).get("w"));
            holder.postCiv.setImageHeight(hashMap.get(entry.getKey()).get("h"));
            String imgUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, entry.getKey(), 500, 300);
            bitmapUtils.display(holder.postCiv, imgUrl);
        }

        //隐藏底部操作栏（点赞、分享、收藏）
        holder.operateLL.setVisibility(View.GONE);
        // A final alias is needed so the anonymous listeners below can use the holder bound for
        // this row.
        final ViewHolder viewHolder = holder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any operation bar is open, this tap only closes it; the post opens on a tap
                // made while no bar is open.
                if (notifyOperate()){
                    return ;
                }else {
                ActivityUtil.startToPostsDetailsOrWebView(mContext, simpleInfo.getUrl(), simpleInfo.getPost_id());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When this row's bar is not the open one, any other bar is hidden first, so at
                // most one bar is visible. Returning true consumes the long press, so no click
                // fires after it.
                if (mOperateMap.get(1) != viewHolder.operateLL) {
                    notifyOperate();
                    viewHolder.operateLL.setVisibility(View.VISIBLE);
                    mOperateMap.put(1, viewHolder.operateLL);
                }
                return true;
            }
        });

        //设置点赞，分享，收藏
        holder.goodTv.setText(simpleInfo.getPraise_num() + "");
        // The tag records which post this holder now shows; the network callbacks compare it by
        // identity to skip view updates on a row recycled for another post.
        holder.goodIv.setTag(simpleInfo);
        ActFlag actFlag = actFlagHashMap.get(simpleInfo.getPost_id());
        // A post without server flags gets a default not-praised, not-collected entry that is
        // stored, so zanPost and actPost always find a flag for any row that has been bound.
        if (actFlag == null){
            actFlag = new ActFlag(simpleInfo.getPost_id(),false,false,false);
            actFlagHashMap.put(simpleInfo.getPost_id(),actFlag);
        }
        holder.goodIv.setBackgroundResource(actFlag.isPraise() ? R.drawable.good_true : R.drawable.good_false);
        holder.collectIv.setBackgroundResource(actFlag.isCollect()?R.drawable.water_fall_flow_collected : R.drawable.water_fall_flow_collection);
        holder.goodLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position, which zanPost resolves through list.get at click time.
                zanPost(i, viewHolder);
            }
        });

        holder.shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePost(i);
            }
        });
        holder.collectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The collect request is always sent with op 0.
                actPost(i,viewHolder,0);
            }
        });
        return view;
    }


    /**
     * 分享
     */
    private void sharePost(int i) {
        // The share URL is built from the post id; the subject is made a String with "" the same
        // way as on the row.
        String postUrl = ShareUtils.getPostShareUrl(mContext, list.get(i).getPost_id());
        ShareUtils.showOneKeyShare(mContext, list.get(i).getSubject() + "", postUrl, list.get(i).getImg_id(), null, false, true, null);
    }

    /**
     * 收藏
     */
    private void actPost(final int i, final ViewHolder holder, int op) {
        // The URL depends on the flag read before sending: collected posts call the delete
        // endpoint and the others call the add endpoint. The flag and icon change only after a
        // response whose ret is true.
        String url;
        final PostsSimpleInfo info = list.get(i);
        final ActFlag actFlag = actFlagHashMap.get(info.getPost_id());
        final boolean isCollect = actFlag.isCollect();
        if (isCollect){
            url = UrlApi.getUrl(mContext, R.string.bbs_act_del);//取消操作
        }else {
            url = UrlApi.getUrl(mContext, R.string.bbs_act_add);//添加操作
        }
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // Arguments are name, value pairs; uid is the local user from SharedPrefUtils and
        // owner_uid is the post author.
        params.addBodyParameter("post_id", list.get(i).getPost_id(), "uid", SharedPrefUtils.getInstance().getsUdid(),
                "owner_uid", list.get(i).getUid(), "op", op, "reason", "", "act_kind", 1);
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ResultApi api = gson.fromJson(responseInfo.result, ResultApi.class);
                if (api.isRet()) {
                    // Only the icon depends on whether the holder still shows this post; the flag
                    // is updated either way, so a later bind shows the new state.
                    boolean shown = holder.goodIv.getTag() == info;
                    if (isCollect){
                        if (shown) holder.collectIv.setBackgroundResource(R.drawable.water_fall_flow_collection);
                        actFlag.setCollect(false);
                    }else {
                        if (shown) holder.collectIv.setBackgroundResource(R.drawable.water_fall_flow_collected);
                        actFlag.setCollect(true);
                    }
                } else {
                    // A false ret leaves the flag and icon unchanged and shows the server message
                    // in a toast.
                    Toast.makeText(mContext, "收藏，失败：" + api.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 赞内容
     */
    private void zanPost(final int i, final ViewHolder holder) {
        // Same flow as actPost, but against the praise endpoints, and it also updates the post's
        // praise count.
        String url;
        final PostsSimpleInfo info = list.get(i);
        final ActFlag actFlag = actFlagHashMap.get(info.getPost_id());
        final boolean isPraise = actFlag.isPraise();
        if (isPraise){
            url = UrlApi.getUrl(mContext,R.string.bbs_praise_del);//取消赞
        }else {
            url = UrlApi.getUrl(mContext,R.string.bbs_praise_add);//添加赞
        }
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // Sends the local user's stored address and GPS coordinates along with the praised post
        // and its author.
        params.addBodyParameter("support_id", list.get(i).getPost_id(), "be_praised_uid", list.get(i).getUid(),
                "praise_uid", SharedPrefUtils.getInstance().getsUdid(), "praise_kind", 1, "addr", SharedPrefUtils.getInstance().getAddress(),
                "gps_lng", SharedPrefUtils.getInstance().getLongitude(), "gps_lat", SharedPrefUtils.getInstance().getLatitude());
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ResultApi api = gson.fromJson(responseInfo.result, ResultApi.class);
                LogUtils.e(responseInfo.result);
                if (api.isRet()) {
                    int num = 0;
                    try {
                        // A count that cannot be parsed is treated as 0; "12" becomes "13" on
                        // praise and "11" on unpraise.
                        num = Integer.parseInt(info.getPraise_num());
                    } catch (Exception e) {
                    }
                    boolean shown = holder.goodIv.getTag() == info;
                    if (isPraise){//之前点过赞了，就需要进行取消操作。
                        if (shown) holder.goodIv.setBackgroundResource(R.drawable.good_false);
                        if (shown) holder.goodTv.setText((num - 1) + "");
                        actFlag.setPraise(false);
                        // The new count is written back to the post object, so a later bind of
                        // this row shows it even if the holder was recycled meanwhile.
                        info.setPraise_num((num - 1) + "");
                    }else {
                        if (shown) holder.goodIv.setBackgroundResource(R.drawable.good_true);
                        if (shown) holder.goodTv.setText((num + 1) + "");
                        actFlag.setPraise(true);
                        info.setPraise_num((num + 1) + "");
                    }
                } else {
                    Toast.makeText(mContext, "赞，失败：" + api.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Hides and forgets the open bar, returning true only when there was one to close; row taps
     * use that result to swallow the tap.
     */
    public boolean notifyOperate() {
        boolean notify = false;
        if (mOperateMap.get(1) != null) {
            mOperateMap.get(1).setVisibility(View.GONE);
            mOperateMap.clear();
            notify = true;
        }
        return notify;
    }

    /**
     * Caches one row's views, including the operation bar with its praise, share and collect
     * controls.
     */
    class ViewHolder {
        ScaleImageView postCiv;
        CircleImageView userSiv;
        TextView timeTv;
        TextView titleTv;
        LinearLayout readNumLL;
        TextView readNumTv;

        LinearLayout operateLL;
        LinearLayout goodLL;
        TextView goodTv;
        ImageView goodIv;
        ImageView shareIv;
        ImageView collectIv;
    }
}
