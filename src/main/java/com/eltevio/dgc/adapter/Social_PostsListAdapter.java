/*
 * Feeds a ListView with post summaries: each row shows the author's avatar and name, section, read
 * count, relative time, subject, up to three thumbnails, a like control and a combined reply
 * count. Rows arrive through clearData, which replaces the content after dropping items flagged
 * "1" or "17", or through addData, which appends. Per-post action flags arrive with the rows and
 * go into actFlagsMap. That map is handed to every Social_ZanPresenter and is read by the
 * long-press menu and updated by the collect and report callbacks. A tap opens the post; a long
 * press opens a menu that leads to jbPost, showListDialog, deletePost or top toggling, with two
 * extra entries for managers.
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
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.mvp.presenter.Social_ZanPresenter;
import com.eltevio.dgc.mvp.view.IZanView;
import com.eltevio.dgc.mvp.viewimpl.ZanViewImpl;
import com.eltevio.dgc.util.ActivityUtil;
import com.eltevio.dgc.util.PicFilterUtil;
import com.eltevio.dgc.util.PostsFlagUtil;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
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

public class Social_PostsListAdapter extends BasePostAdapter<PostsSimpleInfo, ActFlag> {


    private Context mContext;
    /**
     * Backing rows, indexed by the ListView position; the network callbacks and click listeners
     * read from it later.
     */
    private List<PostsSimpleInfo> list;
    private BitmapUtils bitmapUtils;

    /**
     * Post ids gathered from every ActFlag batch passed to setPosedIdList, appended in arrival
     * order.
     */
    List<String> posedIdList;
    /**
     * Action flags keyed by post_id; a later flag for the same id replaces the earlier one. This
     * single map instance is shared with every presenter built in getView and with the jbPost
     * callbacks, so changes show up in later menus without a rebuild.
     */
    private LinkedHashMap<String, ActFlag> actFlagsMap;

    /**
     * Merges a batch of flags into both collections; a null batch is ignored, and nothing is
     * removed here.
     */
    public void setPosedIdList(List<ActFlag> actFlags) {
        if (actFlags != null) {
            for (ActFlag actFlag : actFlags) {
                posedIdList.add(actFlag.getPost_id());
                actFlagsMap.put(actFlag.getPost_id(), actFlag);
            }
        }
    }

    public Social_PostsListAdapter(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        list = new ArrayList<>();
        posedIdList = new ArrayList<>();
        actFlagsMap = new LinkedHashMap<>();
    }

    @Override
    public void clearData(List<PostsSimpleInfo> hotList, List<ActFlag> actFlags) {
        // A null or empty list leaves the current rows and flags untouched, so an empty refresh
        // never blanks the view.
        if (hotList != null && hotList.size() > 0) {
            list.clear();
            // The local variable shadows the field, which is why the next line needs this.list.
            // The field was cleared first, and the filtered items are then copied into it.
            List<PostsSimpleInfo> list = RemoveHotList(hotList);
            this.list.addAll(list);
            // Flags are rebuilt from the new batch so that the menus do not show collect or report
            // states from earlier rows.
            actFlagsMap.clear();
            setPosedIdList(actFlags);
            notifyDataSetChanged();
        }
    }

    /**
     * Filters in place and returns the same list object, so the caller's list is modified as well.
     */
    public List<PostsSimpleInfo> RemoveHotList(List<PostsSimpleInfo> hotList) {
        if (hotList != null) {
            // Walking backwards keeps the indices still to be visited valid after each remove
            // shifts the tail down.
            for (int i = hotList.size() - 1; i >= 0; i--) {
                PostsSimpleInfo item = hotList.get(i);
                if (item.getFlag().equals("1") || item.getFlag().equals("17")) {
                    hotList.remove(i);
                }
            }
        } else {
            return hotList;
        }
        return hotList;
    }

    @Override
    public void addData(List<PostsSimpleInfo> hotList, List<ActFlag> actFlags) {
        if (hotList != null && hotList.size() > 0) {
            // Appended pages skip the RemoveHotList filtering that clearData applies.
            list.addAll(hotList);
            setPosedIdList(actFlags);
            notifyDataSetChanged();
        }
    }


    /**
     * Cached child views of one row; ZanViewImpl is built around the whole holder, so the fields
     * it uses must stay reachable here.
     */
    public class ViewHolder2 {

        public ImageView flagIv;
        public ImageView usrHeadIv;
        public TextView usrName;
        public TextView readNumTv;
        public TextView timeTv;
        public TextView kindName;
        public TextView title;
        RelativeLayout picContentRl;
        /**
         * Three thumbnail slots, matched by index to hot_item_iv2_1, hot_item_iv2_2 and
         * hot_item_iv2_3.
         */
        ImageView pics[] = new ImageView[3];
        LinearLayout goodLL;
        public ImageView goodIv;
        public TextView goodTv;
        public TextView commentTv;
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
        // The position doubles as the id, so ids are not stable once rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder2 hodler2 = null;
        IZanView zanView = null;
        // A fresh view gets two tags: the default tag holds the holder, and the tag keyed by
        // hot_item_good_ll holds its IZanView, so a recycled row reuses the same like view.
        if (view == null) {
            hodler2 = new ViewHolder2();
            view = LayoutInflater.from(mContext).inflate(R.layout.social_fragment_home_hot_item, viewGroup, false);

            hodler2.flagIv = (ImageView) view.findViewById(R.id.hot_item_flag);
            hodler2.usrHeadIv = (ImageView) view.findViewById(R.id.hot_item_usr_civ);
            hodler2.usrName = (TextView) view.findViewById(R.id.hot_item_usr_name);
            hodler2.readNumTv = (TextView) view.findViewById(R.id.hot_item_read_num_tv);
            hodler2.timeTv = (TextView) view.findViewById(R.id.hot_item_time_tv);
            hodler2.kindName = (TextView) view.findViewById(R.id.hot_item_kind_name);
            hodler2.title = (TextView) view.findViewById(R.id.hot_item_title_tv);
            hodler2.picContentRl = (RelativeLayout) view.findViewById(R.id.home_item_pic_content_rl);

            int iv_id[] = {R.id.hot_item_iv2_1, R.id.hot_item_iv2_2, R.id.hot_item_iv2_3};
            for (int j = 0; j < iv_id.length; j++) {
                hodler2.pics[j] = (ImageView) view.findViewById(iv_id[j]);
            }

            hodler2.goodLL = (LinearLayout) view.findViewById(R.id.hot_item_good_ll);
            hodler2.goodIv = (ImageView) view.findViewById(R.id.hot_item_good_iv);
            hodler2.goodTv = (TextView) view.findViewById(R.id.hot_item_good);
            hodler2.commentTv = (TextView) view.findViewById(R.id.hot_item_comment_tv);

            view.setTag(hodler2);
            zanView = new ZanViewImpl(hodler2);
            view.setTag(R.id.hot_item_good_ll, zanView);

        } else {
            hodler2 = (ViewHolder2) view.getTag();
            zanView = (IZanView) view.getTag(R.id.hot_item_good_ll);
        }
        int flag = PostsFlagUtil.getPostFlagIco(list.get(i).getPost_flag());
        // A zero icon means "no badge". INVISIBLE rather than GONE keeps the row layout from
        // shifting.
        if (flag == 0) {
            hodler2.flagIv.setVisibility(View.INVISIBLE);
        } else {
            hodler2.flagIv.setVisibility(View.VISIBLE);
            hodler2.flagIv.setImageDrawable(mContext.getResources().getDrawable(flag));
        }
        String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, list.get(i).getTx_id());
        bitmapUtils.display(hodler2.usrHeadIv, url);
        hodler2.usrName.setText(list.get(i).getUser_name() + "");
        hodler2.kindName.setText(list.get(i).getBbs_kind() + "");
        hodler2.readNumTv.setText(list.get(i).getRead_num());
        long time = list.get(i).getCreate_time();
        // The stored create_time is scaled by 1000 before formatting, so a value of 5 reaches the
        // formatter as 5000.
        hodler2.timeTv.setText(TimeUtils.getFriedlyTimeStr(mContext, time * 1000));

        hodler2.title.setText(list.get(i).getSubject() + "");
        // A new presenter is bound on every call, pairing the recycled like view with the current
        // post and the shared flag map.
        final Social_ZanPresenter zanPresenter = new Social_ZanPresenter(mContext, zanView, list.get(i), actFlagsMap);
        zanPresenter.setZan();
        int count = list.get(i).getReply_num();
        int subCount = list.get(i).getSubr_num();
        // The integer addition happens before the string concatenation, so 3 replies and 2
        // sub-replies show "5", not "32".
        hodler2.commentTv.setText(count + subCount + "");
        PostsSimpleInfo hotInfo = list.get(i);
        Map<String, Map<String, Integer>> picFilter = PicFilterUtil.getPicFilterHashMap(hotInfo);
        // An empty map hides the whole picture area with GONE, so text-only posts take no
        // thumbnail space.
        if (picFilter.size() != 0) {
            hodler2.picContentRl.setVisibility(View.VISIBLE);
            hodler2.pics[0].setVisibility(View.VISIBLE);
            hodler2.pics[1].setVisibility(View.VISIBLE);
            hodler2.pics[2].setVisibility(View.VISIBLE);
            // One picture hides slots 1 and 2, two pictures hide slot 2, and three or more leave
            // all slots visible.
            if (picFilter.size() == 1) {
                hodler2.pics[1].setVisibility(View.INVISIBLE);
                hodler2.pics[2].setVisibility(View.INVISIBLE);
            } else if (picFilter.size() == 2) {
                hodler2.pics[2].setVisibility(View.INVISIBLE);
            }
            // num indexes pics in entrySet order, so with five entries only the first three are
            // loaded.
            int num = 0;
            // show at most three pictures
            for (Map.Entry<String, Map<String, Integer>> entry : picFilter.entrySet()) {
                String picUrl = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, entry.getKey(), 600, 1080);
                bitmapUtils.display(hodler2.pics[num], picUrl);
                num++;
                if (num == 3) {
                    break;
                }
            }
        } else {
            hodler2.picContentRl.setVisibility(View.GONE);
        }
        // Listeners are reset on every bind, so a recycled view acts on the post now at position i
        // and not on the one it showed before.
        hodler2.goodLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zanPresenter.clickZan();
            }
        });
        view.setOnClickListener(new itemClickListener(i, hotInfo));
        // The listener returns true, which consumes the long press so the row's click listener
        // does not also open the post.
        view.setOnLongClickListener( new itemLongClickListener( i, hotInfo ) );
        return view;
    }


    /**
     * action 0 collects and action 1 reports; reason is only meaningful for reports. The post is
     * looked up by position at call time.
     */
    public void jbPost(int position, int action, String reason) {
        final String post_id = list.get(position).getPost_id();
        final String owner_uid = list.get(position).getUid();
        String uid = SharedPrefUtils.getInstance().getsUdid();
        ActFlag flag = actFlagsMap.get(post_id);
        // A post already collected, or already reported, stops here with a toast and sends no
        // request.
        if (action == 0) {
            if (flag != null && flag.isCollect()) {
                Toast.makeText(mContext, mContext.getString(R.string.is_collect), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (action == 1) {
            if (flag != null && flag.isReport()) {
                Toast.makeText(mContext, mContext.getString(R.string.oc_is_report), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        // Fields go as alternating name and value pairs, with op carrying the action and act_kind
        // fixed at 1.
        params.addBodyParameter("post_id", post_id, "uid", uid, "owner_uid", owner_uid, "op", action, "reason", reason, "act_kind", 1);
        String url = UrlApi.getUrl(mContext, R.string.bbs_act_add);
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ResultApi resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                LogUtils.e(responseInfo.result);
                // Only a true ret marks the post locally, creating an ActFlag if none exists. The
                // next long press then shows the "already collected" or "already reported" label.
                if (resultApi.isRet()) {
                    ActFlag flag = actFlagsMap.get(post_id);
                    if (action == 0) {
                        if (flag == null) {
                            flag = new ActFlag();
                        }
                        flag.setPost_id(post_id);
                        flag.setCollect(true);
                        actFlagsMap.put(post_id, flag);
                    } else if (action == 1) {
                        if (flag == null) {
                            flag = new ActFlag();
                        }
                        flag.setPost_id(post_id);
                        flag.setReport(true);
                        actFlagsMap.put(post_id, flag);
                    }
                } else {
                    // Concatenating with "" turns a null message into the text "null" rather than
                    // passing null to the toast.
                    Toast.makeText(mContext, resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                Toast.makeText(mContext, msg + "", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private class itemClickListener implements View.OnClickListener {
        private int position;
        private PostsSimpleInfo hotInfo;

        public itemClickListener(int i, PostsSimpleInfo hotInfo) {
            this.position = i;
            this.hotInfo = hotInfo;
        }

        @Override
        public void onClick(View view) {
            // Navigation relies on the post's url and post_id; the stored position plays no part
            // in it.
            ActivityUtil.startToPostsDetailsOrWebView(mContext, hotInfo.getUrl(), hotInfo.getPost_id());
        }
    }

    /**
     * 长按弹出
     */
    private class itemLongClickListener implements View.OnLongClickListener {
        private PostsSimpleInfo hotInfo;
        private int position;

        public itemLongClickListener(int position, PostsSimpleInfo hotInfo) {
            this.position = position;
            this.hotInfo = hotInfo;
        }

        @Override
        public boolean onLongClick(View view) {
            ActFlag flag = actFlagsMap.get(hotInfo.getPost_id());
            // Base labels for the view, collect and report entries. Index 1 or 2 is swapped for
            // its "already done" text when the flag is set.
            String[] str = view.getResources().getStringArray(R.array.oc_posts_more);
            if (flag != null) {
                if (flag.isCollect()) {
                    str[1] = view.getResources().getString(R.string.is_collect);
                }
                if (flag.isReport()) {
                    str[2] = view.getResources().getString(R.string.oc_is_report);
                }

            }

            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            // show() runs before the window content is replaced, so the custom list ends up as the
            // dialog's only content.
            dialog.show();
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pop_list_view_layout, null);

            ListView lv = (ListView) itemView.findViewById(R.id.pop_list_view);
            lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            List<ItemEntity> lvList = new ArrayList<>();

            ItemEntity toptEntity = new ItemEntity();
            boolean isHasTop = false;
            //管理员界面加上置顶、删除意义。不能与用户的混用
            if (mContext instanceof SectionMainActivity && ((SectionMainActivity)mContext).isManager()) {
                toptEntity.setItemNameColor(mContext.getResources().getColor(R.color.black));
                // Bit 0 of post_flag marks a topped post: a post_flag of 5 (binary 101) counts as
                // topped, while 4 does not.
                isHasTop = (((list.get(position).getPost_flag() & 1) > 0) ? true : false);

                if (isHasTop) {
                    toptEntity.setItemName(mContext.getString(R.string.oc_posts_details_more_cancel_top));
                } else {
                    toptEntity.setItemName(mContext.getString(R.string.oc_posts_details_more_top));
                }
                // For managers the top and delete entries come first, giving five rows that map
                // straight onto the indices 0 to 4 handled below.
                lvList.add(toptEntity);

                ItemEntity deleteEntity = new ItemEntity();
                deleteEntity.setItemNameColor(mContext.getResources().getColor(R.color.black));
                deleteEntity.setItemName(mContext.getString(R.string.oc_delete));
                lvList.add(deleteEntity);
            }
            ItemEntity entity1 = new ItemEntity();
            entity1.setItemNameColor(mContext.getResources().getColor(R.color.black));
            entity1.setItemName(str[0]);

            lvList.add(entity1);
            ItemEntity entity2 = new ItemEntity();
            entity2.setItemNameColor(mContext.getResources().getColor(R.color.black));
            entity2.setItemName(str[1]);
            lvList.add(entity2);
            ItemEntity entity3 = new ItemEntity();
            entity3.setItemNameColor(mContext.getResources().getColor(R.color.black));
            entity3.setItemName(str[2]);
            lvList.add(entity3);
            Social_LongClickAdapter adapter = new Social_LongClickAdapter(mContext, lvList);
            lv.setAdapter(adapter);
            dialog.getWindow().setContentView(itemView);

            // A final copy is needed because the anonymous listener captures it; the menu is built
            // once per press, so the value matches what the menu showed.
            final boolean finalIsHasTop = isHasTop;
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Three rows means no manager entries, so the index is shifted by 2: tapping
                    // the first row becomes 2 (view), the second 3 (collect) and the third 4
                    // (report reasons).
                    if (adapterView.getCount() <= 3) {  //说明是普通用户。0,1特别处理。
                        i = i + 2;
                    }
                    dialog.dismiss();
                    if (i == 0) {
                        // Passing the negated state toggles it, cancelling the top if the post is
                        // already topped and setting it otherwise.
                        PostsTagAdapter.setTopPost(mContext, list.get(position).getPost_id(), !(finalIsHasTop));
                    } else if (i == 1) {
                        deletePost(position);
                    } else if (i == 2) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LbbsPostViewActivity.class);
                        intent.putExtra("page", "hotInfo_page");
                        intent.putExtra("hotInfo", hotInfo);
                        mContext.startActivity(intent);
                    } else if (i == 3) {
                        jbPost(position, 0, "");
                    } else if (i == 4) {
                        showListDialog(position);
                    }
                }
            });
            return true;
        }

    }

    /**
     * Lists the report reasons from oc_report_item; the text of the chosen entry is sent as the
     * reason with action 1.
     */
    public void showListDialog ( final int position ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
        builder.setTitle( mContext.getString(R.string.oc_report_reason) );
        final String[] str = mContext.getResources().getStringArray(R.array.oc_report_item);
        builder.setItems( str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jbPost(position, 1, str[which]);
            }
        });
        builder.create().show();
    }

    /**
     * The post is captured when the request is sent, so the callback removes that post even if
     * positions shift before the reply arrives.
     */
    public void deletePost(final int position) {
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        final PostsSimpleInfo target = list.get(position);
        params.addBodyParameter("uid", target.getUid(), "post_id", target.getPost_id());
        String url = UrlApi.getUrl(mContext, R.string.del_post_url);
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                try {
                    ResultApi resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                    if (resultApi.isRet()) {
                        // Success is shown, and the row removed, only when the context is a
                        // SectionMainActivity; otherwise a successful delete leaves the list
                        // unchanged.
                        if (mContext instanceof SectionMainActivity) {
                            ((SectionMainActivity)mContext).showCustomToast("删除成功");
                            // The post captured when the request was sent is removed, wherever
                            // it now sits in the list.
                            list.remove(target);
                            notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(mContext, resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
}
