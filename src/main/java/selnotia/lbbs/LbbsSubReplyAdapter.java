/*
 * Feeds a list of sub-replies to a list view, showing each as one rich-text line of author name,
 * content and relative time. Tapping the name span or the name view opens the author's personal
 * page. When a sub-reply's bManage is set, a delete control appears. Confirming the delete posts
 * it through the adapter's single NetApi and, on success, removes the item from the list and
 * refreshes the view. The list is the caller's own object, changed in place by addData and by
 * deletes.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.NetApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import selnotia.dbop.SelnotiaDb;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;
import selnotia.util.TimeTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LbbsSubReplyAdapter extends BaseAdapter {

    private List<LbbsPostSubReplyInfo> replyList;

	private LayoutInflater layoutInflater;
	public String tag="BbsKindAdapter-TAG";
	Context context = null;

	/**
	 * One NetApi serves every delete. Each confirmation installs its own listener on it just
	 * before posting.
	 */
	NetApi subNetApi  = null;

	String ibg_udid = null;
	SelnotiaDb   db = null;

	public LbbsSubReplyAdapter(Context context, List<LbbsPostSubReplyInfo> list) {
		this.context=context;
		// The local db is opened here to read ibg_udid once at construction.
		db = new SelnotiaDb( context );
		ibg_udid = db.queryOnlyValue("ibg_udid");

	    // Keeps the caller's list, not a copy, so additions and removals are visible to the
	    // caller. With a null list the adapter shows zero rows until addData creates one.
	    replyList = list;
	    subNetApi  =  new NetApi( context );
	    layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Null info is ignored. This method does not call notifyDataSetChanged, so the caller must
	 * refresh after adding.
	 */
	public void addData(LbbsPostSubReplyInfo info){
		if(info != null){
			if(replyList == null){
				replyList = new ArrayList<LbbsPostSubReplyInfo>();
			}
			replyList.add(info);
		}
	}

	@Override
	public int getCount() {
		return replyList == null ? 0 : replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position,  View widget, ViewGroup parent) {
		LbbsPostSubReplyInfo info = replyList.get(position);
		
		ViewHolder  vh = null;
		// A new row is inflated and its views cached in a ViewHolder only when there is no
		// recycled view. Otherwise the holder is taken from the tag.
		if (widget == null) {
			widget=layoutInflater.inflate(R.layout.lbbs_post_sub_reply, null);
			vh = new ViewHolder();
			vh.nameText = (TextView) widget.findViewById(R.id.name);
			vh.timeText = (TextView) widget.findViewById(R.id.time);
			vh.contentText = (TextView) widget.findViewById(R.id.content);
			vh.delText = (TextView)widget.findViewById(R.id.del_text);
			widget.setTag(vh);
		} else {
			vh=(ViewHolder)widget.getTag();
		}

        // Builds HTML from the name plus a full-width colon in one font tag, then the content,
        // four spaces, and the time in a smaller font. reply_time is multiplied by 1000, so it is
        // taken as seconds.
        String infoContent = "<font color='#3567B0' style='font-size: 22;'>" + info.user_name +"："+ "</font>"+ info.content + "    "+ "<font color='#A5A8AD' style='font-size: 8;'>"+TimeTool.getFriedlyTimeStr2( info.reply_time*1000L ) + "</font>";
        // The greedy .* runs to the last colon-and-closing-tag in the string.
        Pattern pattern = Pattern.compile("<font color='#3567B0' style='font-size: 22;'>.*："+"</font>");
        Matcher matcher = pattern.matcher(infoContent);
        SpannableString spStr = new SpannableString(Html.fromHtml(infoContent));
        ClickableSpan clickSpan = new NoLineClickSpan(info);
        String name = "";
        // Only the last match is kept. Example: user_name "Ann" gives the match "Ann：", so name
        // has length 4. The span then covers characters 0 to 4 of the rendered text, which starts
        // with the name because Html.fromHtml drops the tags. With no match, name stays empty and
        // the span has length zero.
        while (matcher.find()) {
        	name = matcher.group().replace("<font color='#3567B0' style='font-size: 22;'>", "").replace("</font>","");
        }
        spStr.setSpan(clickSpan,0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        vh.contentText.setText(spStr);
        // LinkMovementMethod is needed for taps on the ClickableSpan to reach onClick.
        vh.contentText.setMovementMethod(LinkMovementMethod.getInstance());

        if((""+info.content).equals(vh.contentText.getText().toString())){
            MyLog.d(tag,"not have img!"+info.user_name);
        }

        //添加点击用户
        UserClickLisener listener = new UserClickLisener(info);
        // The name view and the name span open the same profile page.
        vh.nameText.setOnClickListener(listener);

        // The listener and visibility are set on every call, because a recycled row keeps the
        // delete state of whatever row it showed before.
        if(info != null && info.bManage){//有管理权限时可删除
            DeleteSubReplyLisenter deleteLisenter = new DeleteSubReplyLisenter(info);
            vh.delText.setOnClickListener(deleteLisenter);
            vh.delText.setVisibility(View.VISIBLE);
        }else{
            vh.delText.setVisibility(View.GONE);
        }

		return widget;
	}

    /**
     * Span over the author name. Since updateDrawState does not call super, the default link
     * colour and underline are not applied, and the name keeps its HTML font colour.
     */
    private class NoLineClickSpan extends ClickableSpan {
    	 
        LbbsPostSubReplyInfo info = null;
        public NoLineClickSpan( LbbsPostSubReplyInfo info ){
            this.info = info;
        }
    	
        @Override
         public void updateDrawState(TextPaint ds) {
             ds.setUnderlineText(false);
         }

		@Override
		public void onClick(View widget) {
			// Opens PersonalMainActivity with the author's uid as user_id. No new-task flag is
			// added, so context must be an Activity.
			Intent intent = new Intent();
			intent.putExtra("user_id", info.uid);
            intent.setClass(context, PersonalMainActivity.class);
            context.startActivity(intent);
		}
    }

    public class DeleteSubReplyLisenter 
        implements  View.OnClickListener{

            LbbsPostSubReplyInfo info = null;

            public DeleteSubReplyLisenter( LbbsPostSubReplyInfo info ){
                this.info = info;
            }

        @Override 
            public void onClick( final View v ){
            // bManage is checked again at click time before the confirmation dialog is shown.
            if(info != null && info.bManage){
                new AlertDialog.Builder(context)
                    .setTitle(v.getResources().getString(R.string.oc_replay_delete_ensure))
                    .setPositiveButton(context.getString(R.string.oc_forget_ensure),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    subNetApi.setListener(new NetApi.NetApiListener(){
                                            @Override
                                                public boolean processResult( JSONObject ret ){
                                                boolean bRet = false;
                                                String msg ="";
                                                try {
                                                    if( ret != null && ret.getBoolean("ret")  ){
                                                        bRet = true;                          
                                                        Toast.makeText(context, context.getString(R.string.oc_posts_details_delete_success), Toast.LENGTH_SHORT)
                                                            .show();
                                                        if(replyList != null ){
                                                            replyList.remove(info);
                                                            LbbsSubReplyAdapter.this.notifyDataSetChanged();
                                                        }
                                                    }else{
                                                        // On failure, the server's msg is appended to the
                                                        // fail text. A null response shows the fail text
                                                        // alone. A missing msg key throws and lands in the
                                                        // catch below.
                                                        if( ret != null ){
                                                            msg = ret.getString("msg");
                                                        }
                                                        Toast.makeText(context, context.getString(R.string.oc_posts_details_delete_fail)+msg, Toast.LENGTH_SHORT)
                                                            .show();
                                                    }
                                                }catch(Exception e ){
                                                    e.printStackTrace();
                                                    // A parse error is reported as a failure.
                                                    Toast.makeText(context, context.getString(R.string.oc_posts_details_delete_fail), Toast.LENGTH_SHORT)
                                                        .show();
                                                    bRet = false;
                                                }
                                                return bRet;
                                            }

                                            @Override
                                                public void preLoad(){
                                                }

											@Override
											public boolean updateUi(JSONObject bean) {
												return false;
											}
                                      });
                                    
                                    // Arguments go as alternating names and values in one flat
                                    // array: the sub-reply and reply ids plus session values from
                                    // SharedPrefUtils.
                                    subNetApi.postApi(R.string.del_sub_reply_url,
                                            new Object[]{ "sub_id", info.sub_id,
                                                          "reply_id",info.reply_id,
                                                          "uid",SharedPrefUtils.getInstance().getsUdid(),
                                                          "s_id",SharedPrefUtils.getInstance().getsId(),
                                                          "s_udid",SharedPrefUtils.getInstance().getsUdid()
                                            });
                                 }

                            }
                            ).setNegativeButton(context.getString(R.string.oc_cancel),null)
                .create().show();
            }
            }       
    }

    /**
     * Opens the author's profile when the name view is tapped, in the same way as the name span.
     */
    class UserClickLisener implements View.OnClickListener{

        LbbsPostSubReplyInfo info = null;

        public UserClickLisener( LbbsPostSubReplyInfo info ){
            this.info = info;
        }

        @Override
            public void onClick(View v) {

            Intent intent = new Intent();
            
            intent.putExtra("user_id", info.uid);
            intent.setClass(context, PersonalMainActivity.class);
            context.startActivity(intent);
        }
        
    }


    /**
     * Caches the row's four text views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView delText;
    }
}
