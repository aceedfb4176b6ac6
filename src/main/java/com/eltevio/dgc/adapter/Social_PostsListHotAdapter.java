/*
 * Backs a list of posts, each row showing a board or author image, board name, title, read count,
 * friendly time, total comments, the board's today count, a followed mark, up to three content
 * images and a zan control. clearData replaces the rows and addData appends them. Both also send
 * one POST per post to fetch its board's today count, which is written into matching rows whenever
 * each reply arrives. actFlagsMap holds per-post action flags. It is shared by every zan presenter
 * and by jbPost, which checks it before sending a collect or report and updates it after success.
 * Tapping a row opens SectionMainActivity for that post's board, and the long-press listener
 * builds an action dialog that routes to top, delete, view, collect or report.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.adapter.base.BasePostAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.api.SectionMainApi;
import com.eltevio.dgc.mvp.presenter.Social_ZanPresenter;
import com.eltevio.dgc.mvp.viewimpl.ZanHotViewImpl;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.PicFilterUtil;
import com.eltevio.dgc.util.PostsFlagUtil;
import com.eltevio.dgc.util.debug;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.TimeUtils;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Social_PostsListHotAdapter extends BasePostAdapter<PostsSimpleInfo, ActFlag> {
    public String preKid = "social";
    /**
     * Holds post ids in arrival order. setPosedIdList only appends to it, so a repeated id shows
     * up more than once.
     */
    List<String> posedIdList;//热贴对应post_id集合
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private List<PostsSimpleInfo> list;
    private DbUtils dbUtils;
    /**
     * Holds the last isFollow result. A DbException in isFollow returns whatever the previous
     * lookup left here.
     */
    private boolean mFollow = false;
    private List<PindaoInfo> tempList = new ArrayList<PindaoInfo>();
    /**
     * Picks the row layout in getView, and whether the head image uses the board image id or the
     * author's tx_id.
     */
    private Boolean isHotPage = false;    //是否是热门页，用于判断布局
    /**
     * Points at the batch most recently passed to getToday_num, which is the refreshed or the
     * appended posts rather than the whole list.
     */
    public List<PostsSimpleInfo> hotList;
    /**
     * Keyed by post_id, so a later flag for the same id replaces the earlier one. The same map
     * instance is handed to every Social_ZanPresenter and read by jbPost and the long-press menu.
     */
    private LinkedHashMap<String, ActFlag> actFlagsMap;//用定义建的类保存加载的posts_id，用于判断是否点过赞等状态

    /**
     * Uses the non-hot row layout and the author's tx_id for the head image.
     */
    public Social_PostsListHotAdapter(Context mContext) {
        this.mContext = mContext;
        bitmapUtils = new BitmapUtils(this.mContext);
        list = new ArrayList<>();
        posedIdList = new ArrayList<>();
        this.actFlagsMap = new LinkedHashMap<>();
        this.isHotPage = false;
    }

    /**
     * isHotPage must not be null, because getView unboxes it on every bind.
     */
    public Social_PostsListHotAdapter(Context mContext, Boolean isHotPage) {
        this.mContext = mContext;
        bitmapUtils = new BitmapUtils(this.mContext);
        list = new ArrayList<>();
        posedIdList = new ArrayList<>();
        this.actFlagsMap = new LinkedHashMap<>();
        this.isHotPage = isHotPage;
    }


    /**
     * 设置帖子状态列表
     * @param data 帖子状态
     */
    public void setPosedIdList(List<ActFlag> data) {
        // A null list changes nothing. Each flag is both recorded by id and stored in the map, so
        // duplicates keep only the last flag in the map.
        if(data!=null) {
            for(ActFlag actFlag: data) {
                posedIdList.add(actFlag.getPost_id());
                actFlagsMap.put(actFlag.getPost_id(),actFlag);
            }
        }
    }


    //刷新列表
    public void clearData(List<PostsSimpleInfo> posts, List<ActFlag> actFlags) {
        // A null or empty batch is ignored, so pulling to refresh with no results keeps the old
        // rows and flags on screen.
        if (posts != null && posts.size() > 0) {
            list.clear();
            list.addAll(posts);
            // The map is cleared before refilling so flags from the previous page cannot mark
            // posts in the new one.
            actFlagsMap.clear();
            setPosedIdList(actFlags);
            notifyDataSetChanged();
            // Counts are requested after the redraw, so rows first show the today value the posts
            // arrived with and update as replies come in.
            getToday_num(posts, actFlags, false);

        }
    }

    //得到板块的今日数量
    public void getToday_num(List<PostsSimpleInfo> posts, List<ActFlag> actFlags, boolean is_add_data) {
        // Any exception, such as a null posts list, is swallowed, and requests already sent for
        // earlier indices still complete.
        try {
            this.hotList = posts;
            // One request per post, so a batch of 20 posts sends 20 requests even when several
            // share a board.
            for (int i = 0; i < posts.size(); i++) {
                debug.out("today = " + posts.get(i) + ",index=" + i);
                requestData(posts.get(i), i, actFlags, is_add_data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the post's kind_id is read from kind_id. index, actFlags and is_add_data do not affect
     * the request or the reply handling.
     */
    private void requestData(PostsSimpleInfo kind_id, int index, List<ActFlag> actFlags, boolean is_add_data) {
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // The body sends the board id together with the stored user id and the stored GPS
        // longitude and latitude.
        params.addBodyParameter("id", kind_id.getKind_id(), "uid", SharedPrefUtils.getInstance().getsUdid(), "gps_lng", SharedPrefUtils.getInstance().getLongitude(), "gps_lat", SharedPrefUtils.getInstance().getLatitude());

        String url = UrlApi.getUrl(mContext, R.string.new_channel_home_url);
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                try {
                    // A body that fails to parse, or a null kind that makes equals throw, is
                    // caught below and leaves every row unchanged.
                    SectionMainApi sectionMainApi = gson.fromJson(responseInfo.result, SectionMainApi.class);
                    debug.out("today = " + sectionMainApi.getKind() + ",num=" + sectionMainApi.getToday_num());
                    // The reply is matched against the whole current list, not the post that
                    // triggered it. A board's count therefore also reaches rows appended after the
                    // request went out.
                    for (int i = 0; i < list.size(); i++) {
                        PostsSimpleInfo temp = list.get(i);
                        // Rows are matched by board name, and every matching row gets the
                        // count. Responses can arrive in any order.
                        if (temp.getBbs_kind().equals(sectionMainApi.getKind())) {
                            debug.out("today find = " + sectionMainApi.getKind() + ",num=" + sectionMainApi.getToday_num());
                            list.get(i).SetToday_num(sectionMainApi.getToday_num());
                            // The whole list is then redrawn.
                            notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    debug.out("temp");
                    e.printStackTrace();
                }
                // Logged after the try, so the raw body is logged even when parsing failed.
                LogUtils.e("-section main ---" + responseInfo.result);
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    private void initDb() {
        // The database is opened by the current user id, so followed boards are looked up per
        // user.
        this.dbUtils = DBManager.createDb(mContext, SharedPrefUtils.getInstance().getsUdid());
    }

    /**
     * A board counts as followed when a PindaoInfo row with that kind_id exists. getView calls
     * this on every bind, so each bound row costs one database lookup.
     */
    private boolean isFollow(String kind_id) {
        if (dbUtils == null) {
            initDb();
        }
        try {
            PindaoInfo info = dbUtils.findById(PindaoInfo.class, kind_id);
            if (info != null) {
                mFollow = true;
            } else {
                mFollow = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mFollow;
    }

    //追加列表数据
    public void addData(List<PostsSimpleInfo> posts, List<ActFlag> actFlags) {
        // Unlike clearData, existing flags are kept and the new flags are merged in. Counts are
        // requested before the flags are added and before the redraw.
        if (posts != null && posts.size() > 0) {
            this.list.addAll(posts);
            getToday_num(posts, actFlags, true);
            setPosedIdList(actFlags);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across refreshes or deletions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder2 hodler2;
        ZanHotViewImpl zanView;
        // Views are inflated only when the list has none to recycle. The holder goes in the
        // default tag, and the ZanHotViewImpl goes in a keyed tag, whose key must be a resource
        // id, so both survive recycling together.
        if (view == null) {
            hodler2 = new ViewHolder2();
            if (isHotPage) {
                view = LayoutInflater.from(mContext).inflate(R.layout.social_fragment_home_hot_item_page, viewGroup, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.social_fragment_home_hot_item, viewGroup, false);
            }
            hodler2.flagIv = (ImageView) view.findViewById(R.id.hot_item_flag);
            hodler2.usrHeadIv = (ImageView) view.findViewById(R.id.hot_item_usr_civ);
            hodler2.usrName = (TextView) view.findViewById(R.id.hot_item_usr_name);
            hodler2.readNumTv = (TextView) view.findViewById(R.id.hot_item_read_num_tv);
            hodler2.timeTv = (TextView) view.findViewById(R.id.hot_item_time_tv);
            hodler2.kindName = (TextView) view.findViewById(R.id.hot_item_kind_name);
            hodler2.title = (TextView) view.findViewById(R.id.hot_item_title_tv);
            hodler2.today_num = (TextView) view.findViewById(R.id.today_num);
            hodler2.fllowflag = (TextView) view.findViewById(R.id.fllowflag);
            hodler2.picContentRl = (RelativeLayout) view.findViewById(R.id.home_item_pic_content_rl);
            int[] ivIds = {R.id.hot_item_iv2_1, R.id.hot_item_iv2_2, R.id.hot_item_iv2_3};
            for (int index = 0; index < ivIds.length; index++) {
                hodler2.pics[index] = (ImageView) view.findViewById(ivIds[index]);
            }
            hodler2.goodLL = (LinearLayout) view.findViewById(R.id.hot_item_good_ll);
            hodler2.goodIv = (ImageView) view.findViewById(R.id.hot_item_good_iv);
            hodler2.goodTv = (TextView) view.findViewById(R.id.hot_item_good);
            hodler2.commentTv = (TextView) view.findViewById(R.id.hot_item_comment_tv);
            view.setTag(hodler2);
            //点赞View实现
            zanView = new ZanHotViewImpl(hodler2);
            view.setTag(R.id.hot_item_good_ll, zanView);
        } else {
            hodler2 = (ViewHolder2) view.getTag();
            //点赞View实现
            zanView = (ZanHotViewImpl) view.getTag(R.id.hot_item_good_ll);
        }
        // getPostFlagIco yields 0 when no icon applies. Only a nonzero id reaches getDrawable,
        // which throws Resources.NotFoundException for id 0.
        int flagIco = PostsFlagUtil.getPostFlagIco(list.get(i).getPost_flag());
        if (flagIco == 0) {
            hodler2.flagIv.setVisibility(View.GONE);
        } else {
            hodler2.flagIv.setVisibility(View.GONE);        // 加精图标不显示
            hodler2.flagIv.setImageDrawable(mContext.getResources().getDrawable(flagIco));
        }
        String icoUrl;
        // On the hot page the round image shows the board's picture, elsewhere the author's avatar
        // id.
        if (isHotPage) {
            icoUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getKind_img_id());
        } else {
            icoUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getTx_id());
        }
        String txUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getKind_img_id());
        bitmapUtils.display(hodler2.usrHeadIv, icoUrl);
        hodler2.usrName.setText(list.get(i).getUser_name() + "");
        hodler2.kindName.setText(list.get(i).getBbs_kind() + "");

        hodler2.readNumTv.setText(list.get(i).getRead_num());
        long time = list.get(i).getCreate_time();
        // create_time is in seconds and is scaled to milliseconds, for example 1700 becomes
        // 1700000L, before being turned into friendly text.
        hodler2.timeTv.setText(TimeUtils.getFriedlyTimeStr(mContext, time * 1000L));
        hodler2.title.setText(this.list.get(i).getSubject() + "");
        //点赞presenter实现（包括点赞点击事件）
        final Social_ZanPresenter zanPresenter = new Social_ZanPresenter(mContext, zanView, list.get(i), actFlagsMap);
        zanPresenter.setZan();
        int reply_num = list.get(i).getReply_num();
        int subr_num = list.get(i).getSubr_num();
        // The int sum is computed before the string join, so 3 replies and 2 sub-replies show "5",
        // not "32".
        hodler2.commentTv.setText(reply_num + subr_num + "");

        final PostsSimpleInfo hotInfo = this.list.get(i);
        //板块今日帖数
        hodler2.today_num.setText(list.get(i).getToday_num());
        //判断是否关注
        if (this.isFollow(list.get(i).getKind_id())) {
            hodler2.fllowflag.setVisibility(View.VISIBLE);
        } else {
            hodler2.fllowflag.setVisibility(View.GONE);
        }
        //内容图片显示（多图）
        Map<String, Map<String, Integer>> picFilterHashMap = PicFilterUtil.getPicFilterHashMap(hotInfo);
        if (picFilterHashMap.size() != 0) {
            hodler2.picContentRl.setVisibility(View.VISIBLE);
            //先设置图一、图二、图三可见
            hodler2.pics[0].setVisibility(View.VISIBLE);
            hodler2.pics[1].setVisibility(View.VISIBLE);
            hodler2.pics[2].setVisibility(View.VISIBLE);
            //显示多张图片的规避：如果图片数量为1张或者2张的话，把多余的imageView设置为不可见
            if (picFilterHashMap.size() == 1) {
                hodler2.pics[1].setVisibility(View.INVISIBLE);
                hodler2.pics[2].setVisibility(View.INVISIBLE);
            } else if (picFilterHashMap.size() == 2) {
                hodler2.pics[2].setVisibility(View.INVISIBLE);
            }
            //最多加载三张图片
            int num = 0;
            for (Map.Entry<String, Map<String, Integer>> entry : picFilterHashMap.entrySet()) {
                String picUrl = entry.getKey();
                // Each image is requested as a 720 by 300 cut from the same image service as the
                // head icons.
                String imgAllUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, picUrl, 720, 300);
                bitmapUtils.display(hodler2.pics[num], imgAllUrl);
                if (num == 2) {
                    break;
                }
                num++;
            }
        } else {
            hodler2.picContentRl.setVisibility(View.GONE);
        }
        //为“点赞”添加点击事件；点击后变色
        hodler2.goodLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zanPresenter.clickZan();
            }
        });
        //为item设置点击事件
        view.setOnClickListener(new itemClickListener(i, hotInfo));

        return view;
    }

    /**
     * Each instance is bound to one post, and only that post's board id and board name are passed
     * on.
     */
    private class itemClickListener implements View.OnClickListener {
        private int position;
        private PostsSimpleInfo hotInfo;

        public itemClickListener(int position, PostsSimpleInfo hotInfo) {
            this.position = position;
            this.hotInfo = hotInfo;
        }

        @Override
        public void onClick(View v) {
            //进入对应的帖子列表
            Intent intent = new Intent();
            // The from extra tells SectionMainActivity where it was opened from, and kind_id and
            // kind_name pick the board to show.
            intent.putExtra("from", "lbbs_post_view_activity");
            intent.putExtra("kind_id", hotInfo.getKind_id());
            intent.putExtra("kind_name", hotInfo.getKind());
            intent.setClass(mContext, SectionMainActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * 帖子操作：收藏或举报
     *
     * @param position 帖子位置
     * @param action 0为收藏，1为举报
     * @param reason 举报原因
     */
    public void jbPost(final int position, final int action, String reason) {

        // position must be a valid index into list. Stale positions after a deletion point at a
        // different post or throw.
        final String post_id = list.get(position).getPost_id();
        String owner_uid = list.get(position).getUid();
        String uid = SharedPrefUtils.getInstance().getsUdid();

        // A post already flagged as collected or reported is refused locally with a toast, and no
        // request is sent.
        ActFlag actFlag = actFlagsMap.get(post_id);
        if (action == 0) {
            if (actFlag != null && actFlag.isCollect()) {
                Toast.makeText(mContext, mContext.getString(R.string.is_collect), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (action == 1) {
            if (actFlag != null && actFlag.isReport()) {
                Toast.makeText(mContext, mContext.getString(R.string.oc_is_report), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // op carries the action, 0 or 1. Any other value skips the local check and, on success,
        // updates no flag.
        params.addBodyParameter("post_id", post_id, "uid", uid, "owner_uid", owner_uid, "op", action, "reason", reason, "act_kind", 1);
        String url = UrlApi.getUrl(mContext, R.string.bbs_act_add);
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ResultApi resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                LogUtils.e(responseInfo.result);
                // Flags change only when the server reports success. A missing entry gets a new
                // ActFlag so the next attempt, and the long-press labels, see the new state.
                if (resultApi.isRet()) {
                    ActFlag actFlag = actFlagsMap.get(post_id);
                    if (action == 0) {
                        if(actFlag==null){
                            actFlag = new ActFlag();
                        }
                        actFlag.setPost_id(post_id);
                        actFlag.setCollect(true);
                        actFlagsMap.put(post_id,actFlag);
                    } else if (action == 1) {
                        if(actFlag == null){
                            actFlag = new ActFlag();
                        }
                        actFlag.setPost_id(post_id);
                        actFlag.setReport(true);
                        actFlagsMap.put(post_id,actFlag);
                    }
                } else {
                    // On a refusal the server's message is shown, and a null message shows as the
                    // text "null".
                    Toast.makeText(mContext, resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                // Transport failures show the library's message and leave the flags untouched.
                Toast.makeText(mContext, msg + "", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //为list-item设置长按事件
    private class itemLongClickListener implements View.OnLongClickListener{

        private int position;
        private PostsSimpleInfo hotInfo;
        public itemLongClickListener(int position, PostsSimpleInfo hotInfo){
            this.position = position;
            this.hotInfo = hotInfo;
        }

        /**
         * Builds a five-item dialog for managers in SectionMainActivity and a three-item one for
         * everyone else, then routes the tapped item by its index in the five-item layout.
         */
        @Override
        public boolean onLongClick(View v) {
            //选中这一项进入删除和举报界面
            final  ActFlag actFlag = actFlagsMap.get(hotInfo.getPost_id());
            // oc_posts_more needs at least three entries. Entries 1 and 2 are swapped for "already
            // collected" and "already reported" labels when the flags say so.
            String[] str = v.getResources().getStringArray(R.array.oc_posts_more);
            if(actFlag!=null){
                if(actFlag.isCollect()){
                    str[1] = v.getResources().getString(R.string.is_collect);
                }
                if(actFlag.isReport()) {
                    str[2] = v.getResources().getString(R.string.oc_is_report);
                }
            }
            //长按后弹出的操作对话框
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            // show() runs before setContentView, because AlertDialog installs its own layout when
            // first shown and would replace content set earlier.
            dialog.show();
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_list_view_layout, null);
            ListView lv = (ListView)view.findViewById(R.id.pop_list_view);
            lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            List<ItemEntity> lvList = new ArrayList<>();
            boolean isHasTop = false;
            //管理员可置顶和删除
            ItemEntity entity = new ItemEntity();
            // Only a manager inside SectionMainActivity gets the two extra leading items, top or
            // cancel top and delete.
            if(mContext instanceof SectionMainActivity && ((SectionMainActivity)mContext).isManager()){
                entity.setItemNameColor(mContext.getResources().getColor(R.color.black));

                // Bit 1 of post_flag marks a topped post. For example, flag 5 (binary 101) is
                // topped and shows cancel top, while flag 4 (binary 100) shows top.
                isHasTop = (1 & list.get(position).getPost_flag())>0 ? true:false;
                if (isHasTop) {
                    entity.setItemName(mContext.getString(R.string.oc_posts_details_more_cancel_top));
                }else{
                    entity.setItemName(mContext.getString(R.string.oc_posts_details_more_top));
                }
                lvList.add(entity);

                ItemEntity entity2 = new ItemEntity();
                entity2.setItemNameColor(mContext.getResources().getColor(R.color.black));
                entity2.setItemName(mContext.getString(R.string.oc_delete));
                lvList.add(entity2);
            }

            ItemEntity entity2 = new ItemEntity();
            entity2.setItemNameColor(mContext.getResources().getColor(R.color.black));
            entity2.setItemName(str[0] );
            lvList.add(entity2);

            ItemEntity entity3 = new ItemEntity();
            entity3.setItemNameColor(mContext.getResources().getColor(R.color.black));
            entity3.setItemName(str[1] );
            lvList.add(entity3);

            entity = new ItemEntity();
            entity.setItemNameColor(mContext.getResources().getColor(R.color.black));
            entity.setItemName(str[2] );
            lvList.add(entity);
            //创建适配器添加到item中
            Social_LongClickAdapter adapter = new Social_LongClickAdapter(mContext, lvList);
            lv.setAdapter(adapter);

            //dialog为windows界面，将view设置为dialog的内容
            dialog.getWindow().setContentView(view);
            // The top state is copied into a final local so the click handler can toggle it.
            final boolean finalIsHasTop = isHasTop;
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    // A three-item list lacks the two manager items, so its indices shift by 2 to
                    // line up with the manager layout: 0 becomes 2 (view), 1 becomes 3 (collect),
                    // 2 becomes 4 (report).
                    if (parent.getCount() <= 3) {
                        position2 += 2;
                    }
                    dialog.dismiss();

                    if (position2 == 0) {
                        // Sends the opposite of the current top state, so a topped post is
                        // untopped.
                        PostsTagAdapter.setTopPost(mContext, list.get(position).getPost_id(), !finalIsHasTop);
                    } else if (position2 == 1) {
                        deletePost(position);
                    } else if (position2 == 2) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LbbsPostViewActivity.class);
                        intent.putExtra("page", "hotInfo_page");
                        // The whole post is passed so the post view can open without reloading it.
                        intent.putExtra("hotInfo", hotInfo);
                        mContext.startActivity(intent);
                    } else if (position2 == 3) {
                        jbPost(position, 0, "");
                    } else if (position2 == 4) {
                        showListDialog(position);
                    }
                }
            });
            return true;
        }
    }
    /**
     * Lists the report reasons from oc_report_item, and the tapped reason's text is sent as the
     * report reason through jbPost with action 1.
     */
    public void showListDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //设置对话框标题
        builder.setTitle(mContext.getString(R.string.oc_report_reason));
        final String str[] = mContext.getResources().getStringArray(R.array.oc_report_item);
        // 设置要显示的项目，并为每项指定监听器，点击某项时以该项为原因举报
        builder.setItems(str, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                jbPost(position, 1, str[which]);
            }

        });
        builder.create().show();   // 创建对话框并显示
    }

    //删除信息
    public void deletePost(final int position) {
        OCHttpUtils httpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // The post is captured now so the reply removes this post by identity even if rows shifted
        // meanwhile.
        final PostsSimpleInfo target = list.get(position);
        // The uid sent is the post owner's uid from the row, not the current user's id.
        params.addBodyParameter("uid", target.getUid(), "post_id", target.getPost_id());
        String url = UrlApi.getUrl(mContext, R.string.del_post_url);
        httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                try {
                    ResultApi resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                    if (resultApi.isRet()) {
                        // On success outside SectionMainActivity nothing is shown and the row
                        // stays.
                        if (mContext instanceof SectionMainActivity) {
                            ((SectionMainActivity) mContext).showCustomToast("删除成功");
                            // The row is removed only when the adapter sits in
                            // SectionMainActivity. The post captured when the request was sent
                            // is removed, wherever it now sits in the list.
                            list.remove(target);
                            notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(mContext, resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // A body that cannot be parsed, or a null result, shows the JSON error text
                    // instead of the server's message.
                    Toast.makeText(mContext, mContext.getString(R.string.oc_json_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                Toast.makeText(mContext, msg + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches the row's views once per inflated row. pics has exactly three slots, matching the
     * three ids filled in getView.
     */
    public class ViewHolder2 {
        public ImageView flagIv;
        public TextView kindName;
        public ImageView usrHeadIv;
        public TextView usrName;
        public TextView readNumTv;
        public TextView timeTv;
        public TextView commentTv;
        public TextView title;
        public TextView today_num;
        public TextView fllowflag;
        LinearLayout goodLL;
        public ImageView goodIv;
        public TextView goodTv;
        RelativeLayout picContentRl;
        ImageView[] pics = new ImageView[3];
    }
}
