/*
 * Backs a scrolling list of forum posts: each recycled row shows a post's subject, badge, praise
 * and comment counts, age and up to three thumbnails, and offers praise, collect and report
 * actions. Callers feed pages through clearData and addData, which also load the user's ActFlag
 * records into a map keyed by post id. Tapping a row's more button opens one shared popup whose
 * labels come from that map. Its choices post to the server through zanPost or jbPost; a report
 * goes through a reason dialog first. Successful responses update the map, and for praise also the
 * post's count, so the next popup and the next bind show the new state.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.adapter.base.BasePostAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostsListAdapter extends BasePostAdapter<PostsSimpleInfo,ActFlag>{

    private Context mContext;
    /**
     * Rows in display order; every position captured by the listeners below indexes into this
     * list.
     */
    private List<PostsSimpleInfo> list;
    /**
     * The one popup currently open for any row, or null. Each dismissal path here sets it back to
     * null, so a more-button tap can tell whether to close the popup or open a new one.
     */
    private PopupWindow popupWindow;

    /**
     * Per-post action state keyed by post id; a later ActFlag with the same id replaces the
     * earlier one. It is read when a popup is built and when choosing the add or delete praise
     * endpoint, and written after successful requests.
     */
    private LinkedHashMap<String,ActFlag> actFlagsMap;

    /**
     * Ids from every ActFlag passed in, appended in arrival order with duplicates kept.
     */
    List<String> posedIdList;
    /**
     * Appends each flag's post id and stores the flag under that id; a null list changes nothing.
     */
    public void setPosedIdList(List<ActFlag> actFlags) {
        if (actFlags != null) {
            for (ActFlag actFlag : actFlags) {
                posedIdList.add(actFlag.getPost_id());
                actFlagsMap.put(actFlag.getPost_id(),actFlag);
            }
        }
    }

    private BitmapUtils bitmapUtils;

    /**
     * All collections start empty, so getCount is 0 until data is supplied.
     */
    public PostsListAdapter(Context context){
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        list = new ArrayList<>();
        posedIdList = new ArrayList<>();
        actFlagsMap = new LinkedHashMap<>();
    }

    /**
     * Replaces the rows and the flag map with a fresh page. A null or empty page is ignored
     * entirely: the previous rows and flags stay on screen rather than being cleared.
     */
    @Override
    public void clearData(List<PostsSimpleInfo> hotList,List<ActFlag> actFlags) {
        if(hotList != null && hotList.size()>0){
            list.clear();
            list.addAll(hotList);
            actFlagsMap.clear();
            setPosedIdList(actFlags);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a further page and merges its flags, overwriting flags for ids already present. A
     * null or empty page is ignored without a refresh.
     */
    @Override
    public void addData(List<PostsSimpleInfo> hotList,List<ActFlag> actFlags) {
        if(hotList != null && hotList.size()>0){
            list.addAll(hotList);
            setPosedIdList(actFlags);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as the id, so an id follows the position, not the post, after new
     * data is loaded.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row, reusing the recycled view and its ViewHolder2 when the list supplies one.
     * Each bind sets the visibility of all three content layouts, so a recycled row never keeps a
     * layout chosen for an earlier post.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ViewHolder2 holder;

        // First use of a row: inflate it, look up each child view once and keep them in the tag.
        // The three content layouts start hidden until the binding below picks one.
        if(view == null){
            holder = new ViewHolder2();
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_hot_item,null);
            holder.contentRL0 = (RelativeLayout) view.findViewById(R.id.home_item_content_0);
            holder.contentRL0.setVisibility(View.GONE);
            holder.title0 = (TextView) view.findViewById(R.id.hot_item_title_tv_0);
            holder.contentRL1 = (RelativeLayout) view.findViewById(R.id.home_item_content_1);
            holder.contentRL1.setVisibility(View.GONE);
            holder.title1 = (TextView) view.findViewById(R.id.hot_item_title_tv_1);
            holder.pic1 = (ImageView) view.findViewById(R.id.hot_item_iv_1);
            holder.contentRL2 = (RelativeLayout) view.findViewById(R.id.home_item_content_2);
            holder.contentRL2.setVisibility(View.GONE);
            holder.title2 = (TextView)view.findViewById(R.id.hot_item_title_tv_2);
            // The ids fill pics in this order, and the picture loop later fills pics in the same
            // order.
            int[] picIds = {R.id.hot_item_iv2_1,R.id.hot_item_iv2_2,R.id.hot_item_iv2_3};
            for (int i = 0;i < picIds.length; i++){
                holder.pics[i] = (ImageView) view.findViewById(picIds[i]);
            }
            holder.flagIv = (ImageView) view.findViewById(R.id.hot_item_flag);
            holder.usrName = (TextView)view.findViewById(R.id.hot_item_usr_name);
            holder.goodTv = (TextView)view.findViewById(R.id.hot_item_good);
            holder.commentTv = (TextView)view.findViewById(R.id.hot_item_comment_tv);
            holder.timeTv = (TextView)view.findViewById(R.id.hot_item_time_tv);
            holder.moreIv = (ImageView) view.findViewById(R.id.hot_item_more);
            holder.moreIvLayout = (RelativeLayout) view.findViewById(R.id.hot_item_more_rl);
            view.setTag(holder);
        }else {
            holder = (ViewHolder2) view.getTag();
        }
        // A zero icon id means the flag has no badge; INVISIBLE keeps the badge's space reserved
        // in the row.
        int iconId = PostsFlagUtil.getPostFlagIco(list.get(position).getPost_flag());
        if(iconId == 0){
            holder.flagIv.setVisibility(View.INVISIBLE);
        }else {
            holder.flagIv.setVisibility(View.VISIBLE);
            holder.flagIv.setImageDrawable(mContext.getResources().getDrawable(iconId));
        }
        holder.usrName.setText(list.get(position).getBbs_kind()+"");
        holder.goodTv.setText(mContext.getString(R.string.oc_un_zan) + list.get(position).getPraise_num());

        int reply_num =  list.get(position).getReply_num();
        int subr_num = list.get(position).getSubr_num();

        // The shown count is replies plus sub-replies; for example, 4 replies and 3 sub-replies
        // display as the comment label followed by 7.
        holder.commentTv.setText(mContext.getString(R.string.oc_comment) + (reply_num + subr_num));

        long time = list.get(position).getCreate_time();
        // create_time is multiplied by 1000 before formatting, so it is taken to be in seconds.
        holder.timeTv.setText(TimeUtils.getFriedlyTimeStr(mContext,time*1000));

        PostsSimpleInfo hotInfo = list.get(position);
        // The map keys are the picture identifiers passed to UrlApi.getImgUrl at a 300 by 300
        // size, and the map's size decides which layout is used.
        Map<String, Map<String, Integer>> finalPicHashMap = PicFilterUtil.getPicFilterHashMap(hotInfo);

        // Up to two pictures show a single image, more show up to three thumbnails
        int i = 0;
        // With three or more entries, i walks 0, 1, 2, filling pics in iteration order, and the
        // loop stops after the third; five pictures, for example, fill only the three slots. With
        // one or two entries, only the first is shown and the loop exits at once.
        for(Map.Entry<String,Map<String,Integer>> entry : finalPicHashMap.entrySet())
        {
            if(finalPicHashMap.size() <= 2) {
                holder.contentRL0.setVisibility(View.GONE);
                holder.contentRL1.setVisibility(View.VISIBLE);
                holder.pic1.setVisibility(View.VISIBLE);
                holder.contentRL2.setVisibility(View.GONE);
                holder.title1.setText(list.get(position).getSubject() + "");
                String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, entry.getKey(),300,300);
                bitmapUtils.display(holder.pic1, url);
                break;
            }
            else {
                holder.contentRL0.setVisibility(View.GONE);
                holder.contentRL1.setVisibility(View.GONE);
                holder.contentRL2.setVisibility(View.VISIBLE);
                holder.title2.setText(list.get(position).getSubject() + "");
                String url = UrlApi.getImgUrl(mContext, R.string.comm_cut_img_url, entry.getKey(),300,300);
                bitmapUtils.display(holder.pics[i], url);
                if(i == 2)
                    break;
                else
                    i++;
            }
        }

        // No pictures means the loop above never ran, so the text-only layout is chosen here.
        if(finalPicHashMap.size() == 0) {
            holder.contentRL0.setVisibility(View.VISIBLE);
            holder.contentRL1.setVisibility(View.GONE);
            holder.contentRL2.setVisibility(View.GONE);
            holder.title0.setText(list.get(position).getSubject() + "");
        }

        // Listeners are rebuilt on every bind, so a recycled row acts on the post now at this
        // position, not the one it first showed.
        holder.moreIv.setOnClickListener(new moreOnClickListener(position,holder,hotInfo));
        holder.moreIvLayout.setOnClickListener(new moreOnClickListener(position,holder,hotInfo));
        view.setOnClickListener(new itemClickListener(position,hotInfo));
        return view;
    }

    /**
     * Opens the post's detail screen or web page through ActivityUtil, using the url and id
     * captured at bind time.
     */
    private class itemClickListener implements View.OnClickListener{

        private int position;
        private PostsSimpleInfo hotInfo;
        public itemClickListener(int position,PostsSimpleInfo hotInfo){
            this.position = position;
            this.hotInfo = hotInfo;
        }
        @Override
        public void onClick(View view) {
           ActivityUtil.startToPostsDetailsOrWebView(mContext,hotInfo.getUrl(),hotInfo.getPost_id());
        }
    }

    /**
     * Toggles the shared popup. A tap while any popup is showing only closes it; otherwise a new
     * popup is built for this row, anchored on its more icon even when the surrounding layout was
     * tapped.
     */
    private class moreOnClickListener implements View.OnClickListener{
        private int position;
        private ImageView moreIv;
        private RelativeLayout moreTvRl;
        private ViewHolder2 holder2;

        private PostsSimpleInfo hotInfo;
        private moreOnClickListener(int position,ViewHolder2 holder,PostsSimpleInfo hotInfo){
            this.position = position;
            this.holder2 = holder;
            this.moreIv = holder.moreIv;
            this.moreTvRl= holder.moreIvLayout;
            this.hotInfo = hotInfo;
        }
        @Override
        public void onClick(View view) {
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
                popupWindow = null;
            }else {
                initPopupWindow(moreIv, position ,hotInfo,holder2);
            }
        }
    }

    /**
     * Builds a fresh popup on every call, so its labels reflect actFlagsMap at the moment of the
     * tap. The praise, collect and report labels switch to their already-done text only for flags
     * set to true; with no flag, the layout's defaults stay.
     */
    private void initPopupWindow(View view,int position,PostsSimpleInfo hotInfo,ViewHolder2 holder2){
        View popupLayout = LayoutInflater.from(mContext).inflate(R.layout.hot_more_popupwindow_layout,null);
        popupWindow = new PopupWindow(popupLayout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout zanLL = (LinearLayout) popupLayout.findViewById(R.id.hot_more_pop_zan_ll);
        TextView zanTextView = (TextView) zanLL.findViewById(R.id.hot_more_zan_text);
        TextView addTextView = (TextView) popupLayout.findViewById(R.id.hot_more_add_text);
        TextView warningTextView = (TextView) popupLayout.findViewById(R.id.hot_more_pop_warning);

        ActFlag actFlag = actFlagsMap.get(hotInfo.getPost_id());
        if (actFlag != null) {
            if (actFlag.isPraise()) {
                zanTextView.setText(view.getResources().getString(R.string.oc_zan));
            }
            if (actFlag.isCollect()) {
                addTextView.setText(view.getResources().getString(R.string.is_collect));
            }
            if (actFlag.isReport()) {
                warningTextView.setText(view.getResources().getString(R.string.oc_is_report));
            }
        }

        LinearLayout favoriteLL = (LinearLayout) popupLayout.findViewById(R.id.hot_more_pop_favorite_ll);
        LinearLayout warningLL = (LinearLayout) popupLayout.findViewById(R.id.hot_more_pop_warning_ll);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are enabled so the interceptor below receives ACTION_OUTSIDE.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hot_more_pop_bg));
        popupWindow.update();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The popup is closed and the shared reference cleared, so the next more tap opens
                // a new one. Returning false leaves the touch unconsumed.
                if(motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The content is measured before showing because it has not been laid out yet; its
        // measured width would otherwise be 0.
        popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Places the popup one popup-width left of the anchor and one anchor-height above its top.
        // For example, an anchor at (600, 400) with height 48 and a popup 200 wide gives (400,
        // 352).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,location[0] - popupLayout.getMeasuredWidth(),location[1]-view.getHeight());
        // Each choice gets its own listener carrying the row position, and popListener tells the
        // choices apart by view id.
        zanLL.setOnClickListener(new popListener(position,holder2));
        favoriteLL.setOnClickListener(new popListener(position,holder2));
        warningLL.setOnClickListener(new popListener(position,holder2));
    }

    /**
     * Routes a popup choice: praise toggles through zanPost, favorite is jbPost action 0 with an
     * empty reason, and warning opens the reason dialog. The popup is closed afterwards whatever
     * the choice.
     */
    private class popListener implements View.OnClickListener{
        private int position;
        private popListener(int position,ViewHolder2 holder){
            this.position = position;
            this.holder2 = holder;
        }
        private ViewHolder2 holder2;
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.hot_more_pop_zan_ll:
                    zanPost(position,holder2);
                    break;
                case R.id.hot_more_pop_favorite_ll:
                    jbPost(position,0,"");
                    break;
                case R.id.hot_more_pop_warning_ll:
                    showListDialog(position);
                    break;
            }
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Toggles praise on the post at position. The current flag picks the delete or the add
     * endpoint. The same device id is sent both as praise_uid and as s_udid, together with session
     * and location values from SharedPrefUtils.
     */
    private void zanPost(int position,ViewHolder2 holder2){
        final String support_id = list.get(position).getPost_id();
        final String be_praised_uid = list.get(position).getUid();
        final String praise_udid = SharedPrefUtils.getInstance().getsUdid();
        final String session_id = SharedPrefUtils.getInstance().getsId();
        final String addr = SharedPrefUtils.getInstance().getAddress();
        final String gps_lng = SharedPrefUtils.getInstance().getLongitude();
        final String gps_lat = SharedPrefUtils.getInstance().getLatitude();

        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        params.addBodyParameter("support_id",support_id, "be_praised_uid", be_praised_uid, "praise_uid",praise_udid,
                "s_id",session_id, "s_udid",praise_udid,
                "praise_kind", 1,"addr",addr,"gps_lng",gps_lng,"gps_lat",gps_lat);

        String url = null;

        final ActFlag actFlag = actFlagsMap.get(support_id);

        if (actFlag != null && actFlag.isPraise()) {
            url = UrlApi.getUrl(mContext, R.string.bbs_praise_del);
        } else {
            url = UrlApi.getUrl(mContext, R.string.bbs_praise_add);
        }


        // A praise count that does not parse, such as null or non-numeric text, is treated as 0.
        int goodTvNum = 0;
        try{
            goodTvNum = Integer.parseInt(list.get(position).getPraise_num());
        }catch (Exception e){
            goodTvNum = 0;
        }
        // The count, the row object and the flag are captured now, so the response is applied
        // against the state at send time.
        final int finalGoodTvNum = goodTvNum;
        final PostsSimpleInfo postInfo = list.get(position);
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url,params, new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ResultApi resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                LogUtils.e(responseInfo.result);
                if (resultApi.isRet()) {
                    // Branches on the flag captured before the request. An unpraise removes the
                    // post's map entry and decrements the count, so "12" becomes "11". A praise
                    // creates or reuses the entry, sets praise and increments "12" to "13".
                    if (actFlag != null && actFlag.isPraise()) {
                        actFlagsMap.remove(support_id);
                        postInfo.setPraise_num((finalGoodTvNum - 1) + "");
                        notifyDataSetChanged();
                    } else {

                        ActFlag mActFlag = actFlagsMap.get(support_id);
                        if (mActFlag == null) {
                            mActFlag = new ActFlag();
                            mActFlag.setPost_id(support_id);
                        }
                        mActFlag.setPraise(true);
                        actFlagsMap.put(support_id,mActFlag);
                        postInfo.setPraise_num((finalGoodTvNum + 1) + "");
                        notifyDataSetChanged();
                    }
                } else {
                    // A rejected request shows the server's message and leaves the map and the
                    // count unchanged.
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

    /**
     * Records a collect (action 0) or a report (action 1, with the chosen reason) for the post at
     * position. Repeating an action already flagged stops with a toast before any request; any
     * other action value skips that check.
     */
    public void jbPost(int position,final int  action,final String reason){
        final String post_id = list.get(position).getPost_id();
        final String owner_uid = list.get(position).getUid();
        final String uid = SharedPrefUtils.getInstance().getsUdid();

        final ActFlag actFlag = actFlagsMap.get(post_id);
        if(action == 0){
            if(actFlag != null && actFlag.isCollect()){
                Toast.makeText(mContext,mContext.getString(R.string.is_collect),Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if(action == 1){
            if(actFlag != null && actFlag.isReport()){
                Toast.makeText(mContext,mContext.getString(R.string.oc_is_report),Toast.LENGTH_SHORT).show();
                return;
            }
        }

        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        params.addBodyParameter("post_id",post_id, "uid",uid, "owner_uid",owner_uid,
                "op",action, "reason",reason, "act_kind",1);

        String url = UrlApi.getUrl(mContext, R.string.bbs_act_add);

        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST,url,params,new OCRequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ResultApi resultApi = gson.fromJson(responseInfo.result, ResultApi.class);
                LogUtils.e(responseInfo.result);
                // On a true ret, the matching flag is created if absent, set and stored back, so
                // the next popup shows the already-done label.
                if(resultApi.isRet()){
                    ActFlag mActFlag = actFlagsMap.get(post_id);
                    if(action == 0){
                        if(mActFlag == null)
                            mActFlag = new ActFlag();
                        mActFlag.setPost_id(post_id);
                        mActFlag.setCollect(true);
                        actFlagsMap.put(post_id,mActFlag);
                    }
                    else if(action == 1){
                        if(mActFlag == null)
                            mActFlag = new ActFlag();
                        mActFlag.setPost_id(post_id);
                        mActFlag.setReport(true);
                        actFlagsMap.put(post_id,mActFlag);
                    }
                }
                else{
                    Toast.makeText(mContext,resultApi.getMsg() + "",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                Toast.makeText(mContext,msg + "",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers the report reasons from the string array; picking one sends jbPost action 1 with that
     * reason's text. Nothing is sent if the dialog closes without a choice.
     */
    public void showListDialog(int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.oc_report_reason));
        final String[] reasons = mContext.getResources().getStringArray(R.array.oc_report_item);
        builder.setItems(reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                jbPost(position,1, reasons[i]);
            }
        });
        builder.create().show();
    }

    /**
     * Caches a row's child views in the row's tag. pics has three slots to match the three
     * thumbnail ids looked up in getView.
     */
    class ViewHolder2{
        public RelativeLayout contentRL0;
        public TextView title0;
        public RelativeLayout contentRL1;
        public TextView title1;
        public ImageView pic1;
        public RelativeLayout contentRL2;
        public TextView title2;
        public ImageView []pics = new ImageView[3];
        public ImageView flagIv;
        public TextView usrName;
        public TextView goodTv;
        public TextView commentTv;
        public TextView timeTv;
        public ImageView moreIv;
        public RelativeLayout moreIvLayout;
    }
}
