/*
 * Shows a dialog that lists the user's stored images, fetched from the server a page at a time,
 * and passes the id of the picked image back to a caller. showUserImgsPopWin builds the list with
 * a footer status view, resets the paging state and requests the first page. As NetApiListener
 * callbacks, preLoad records the row count and shows the spinner, and processResult appends rows
 * and advances pno, or sets it to -2 once a short or empty page arrives. Scrolling to the bottom
 * asks for the next page while no request is pending. Ticking a row's checkbox closes the dialog
 * and reports that row's id.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotia.NetApi;
import com.selnotia.img.CommCutImgUtil;
import com.selnotia.img.SelnotiaLoadImageCallback;
import com.selnotia.img.MyBitmapDrawable;

import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpAsyn;
import selnotia.ixoshop.R;
import selnotia.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserImgsPopWin implements  NetApi.NetApiListener, AbsListView.OnScrollListener{
	public static  String tag = "UserImgsPopWin-TAG";

	Context context = null;
	HttpAsyn asyn = null;
	NetApi netApi = null;
	CommCutImgUtil imgUtil = null;
	SelnotiaDb db_handler = null;
	LayoutInflater layoutInflater = null;

	ListView listView = null;

	List<UserImgInfo> list = null;
	UserImgAdapter adapter = null;	

	LoadingStatusLayout loadingStatus ;

	UserImgsLisenter lisenter = null;
	public interface UserImgsLisenter{
		public void selectImgEnded(boolean is_ok, String msg, String img_id);
	}
	

	/**
	 * Page index; the request offset is pno * page_len, so pno 2 sends begin 40. The value -2
	 * means no more pages exist.
	 */
	int pno = 0;
	int page_len = 20;

	/**
	 * Row count before the current request, used to scroll to the first newly added row.
	 */
	int last_item_cnt = 0;

	/**
	 * Set when a request is sent and cleared in processResult, so onScroll does not request the
	 * same page twice.
	 */
	boolean loading = false;

	AlertDialog userImgsDialog = null;

	public UserImgsPopWin(Context context){
		db_handler = new SelnotiaDb(context);
		asyn = new HttpAsyn(db_handler);
		netApi = new NetApi(asyn);
		imgUtil = new CommCutImgUtil(context, 200, 200);

		this.context = context;
		layoutInflater = LayoutInflater.from(context);

	}

	/**
	 * Must run before getImgsList in showUserImgsPopWin, or a reopened dialog would append to the
	 * old rows and keep the old page index.
	 */
	void reInitPos(){
		list = null;
		adapter = null;
		pno = 0;
		last_item_cnt = 0;
		loading = false;
	}

	public void showUserImgsPopWin(UserImgsLisenter l){
		lisenter = l ;

		View view = layoutInflater.inflate(R.layout.user_img_list, null);
		loadingStatus = new LoadingStatusLayout(context);

		listView = (ListView) view.findViewById(R.id.list);

		listView.addFooterView(loadingStatus);
		listView.setOnScrollListener(this);	   
		// Retry and load-more both resend the current page; getImgsList returns at once when
		// paging has ended.
		loadingStatus.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImgsList();
			}
		});

		loadingStatus.setLoadingMoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImgsList();
			}
		});

		reInitPos();

		getImgsList();



		userImgsDialog = new AlertDialog.Builder(context)
			.setTitle("选择图片：")
			.setView(view)
			.create();

		userImgsDialog.show();

	}

	/**
	 * Always reports success together with the chosen id.
	 */
	void closePopwin(String id){

		userImgsDialog.dismiss();
		userImgsDialog.cancel();

		if(lisenter != null)
			lisenter.selectImgEnded(true, "success", id);

	}

	void getImgsList(){

		// -2 marks that all pages have been loaded
		if(pno == -2) return ;

		loading = true;

		netApi.setListener(this);

		String ibg_udid = db_handler.queryOnlyValue("ibg_udid");

		netApi.postApi(R.string.user_imgs_url, 
				new Object[]{
				"uid", ibg_udid,
				"begin", pno * page_len, 
				"plen", page_len

		});

	}

	@Override
	public void preLoad() {
		last_item_cnt = (list == null) ? 0 : list.size();
		loadingStatus.showLoading();
	}


	@Override
	public boolean processResult(JSONObject json) {
		// Cleared before parsing, so a failed reply or a thrown exception still lets a later
		// scroll retry.
		loading = false;
		try {
			if(json != null && json.getBoolean("ret")){

				JSONArray jarr = json.getJSONArray("list");

				if(jarr != null && jarr.length() > 0){

					if(list == null){
						list = new ArrayList<UserImgInfo>();
					}

					for(int i=0; i<jarr.length(); i++){
						JSONObject jobj = jarr.getJSONObject(i);

						UserImgInfo pi = new UserImgInfo();
						pi.img_id = jobj.getString("id");
						pi.saveTime = jobj.getLong("time");
						pi.img = null;

						list.add(pi);

					}


					// The adapter wraps this same list object, so later pages appear through
					// notifyDataSetChanged. After a first page of 20 rows, setSelection(20) lands
					// on the first new row.
					if(adapter == null){
						adapter = new UserImgAdapter(context, list);
						listView.setAdapter(adapter);
						listView.setSelection(0);
					}
					else{
						adapter.notifyDataSetChanged();
						listView.setSelection(last_item_cnt);
					}


					// A full page means more rows may exist. A shorter one, say 13 rows, ends
					// paging and hides the footer.
					if(jarr.length() >= page_len){
						pno++;
					}
					else{
						pno = -2;
						loadingStatus.hideAllView();
					}

				}
				else{
					pno = -2;
					loadingStatus.hideAllView();
				}
			}
			else if(json != null && json.optBoolean("not_have")){
				pno=-2;
				loadingStatus.hideAllView();
			}
			else{
				// Any other failure leaves pno unchanged, so a retry requests the same page; the
				// server's msg is shown when a reply exists.
				String s = (json != null) ? "原因:" + json.getString("msg") : "";
				loadingStatus.showResultView("无法获取数据！" + s );
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean updateUi(JSONObject jobj) {
		return true;
	}


	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this fires when the footer is visible. Only a
		// list holding at least one full page may request more.
		if((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0){
			if(list != null && list.size() >= page_len && !loading){
				getImgsList();
			}
		}

	}

	public void onScrollStateChanged(AbsListView view,  int scrollState)
	{
		switch(scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:{
													   showOrHideTextViewImg();
			}
			break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:{
			}
			break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:{

			}
			break;
		}
	}

	// Only items near the visible range keep their images shown
	void showOrHideTextViewImg(){
		// Keeps a margin of three rows on each side; if rows 10 to 15 are visible, rows 7 to 18
		// stay shown, clamped to 0 and size-1.
		int start = listView.getFirstVisiblePosition() - 3 ;
		int end = listView.getLastVisiblePosition() + 3;

		if(list != null && list.size() > 0){
			int size = list.size();

			start = start < 0 ? 0 : start;
			end = end >= size ? size-1 : end;

			end = end < 0 ? 0 : end;

			for(int i=0; i<start && i < list.size(); i++){
				UserImgInfo pi = list.get(i);
				pi.hideImg = true;
			}

			for(int i=start; i<= end && i < list.size(); i++){
				UserImgInfo pi = list.get(i);

				pi.hideImg = false;
			}

			for(int i=end+1; i < list.size(); i++){
				UserImgInfo pi = list.get(i);
				pi.hideImg = true;
			}

			if(adapter != null)
				adapter.notifyDataSetChanged();
		}	
	}

	/**
	 * Stores the loaded bitmap in its row and redraws the list; a null bitmap changes nothing.
	 */
	class LoadImgCallback implements SelnotiaLoadImageCallback{
		UserImgInfo info = null;

		public LoadImgCallback(UserImgInfo info){
			this.info = info;
		}

		@Override
		public void loadedImage(Bitmap tm) {
			if(info != null && tm != null){
				info.img = new MyBitmapDrawable(tm);
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}

		}

	}

	public class UserImgAdapter extends BaseAdapter {
		public String tag = "BbsKindAdapter-TAG";

		Context context = null;
		private LayoutInflater layoutInflater;
		private List<UserImgInfo> list;

		public UserImgAdapter(Context context , List<UserImgInfo> list){
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}


		/**
		 * Recycled rows keep their old checkbox state and listener, so both are reset on each
		 * bind, and a click reports this row's id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final UserImgInfo info = list.get(position);

			if(null == convertView){

				convertView = layoutInflater.inflate(R.layout.user_img_item, null);

				viewHolder = new ViewHolder();

				viewHolder.timeText = (TextView)convertView.findViewById(R.id.time);
				viewHolder.imgView = (CommTextView)convertView.findViewById(R.id.img);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);

				convertView.setTag(viewHolder);

			}
			else{

				viewHolder = (ViewHolder)convertView.getTag();

			}

			// saveTime is in seconds and is scaled to milliseconds before formatting.
			viewHolder.timeText.setText("" + TimeTool.getFriedlyTimeStr2(info.saveTime*1000l));

			viewHolder.imgView.setText("[img:" + info.img_id + "]");
			viewHolder.checkBox.setChecked(false);

			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					closePopwin(info.img_id);
				}
			});


			if(info.hideImg == true){
				viewHolder.imgView.hideTextImg();
			}

			return convertView;

		}

		private class ViewHolder{
			TextView timeText;
			CheckBox checkBox;
			CommTextView imgView = null;
		}
	}




	public class UserImgInfo{
		public String img_id;
		public Drawable img;
		public long saveTime;

		/**
		 * Set by showOrHideTextViewImg for rows outside the window around the visible range.
		 */
		public boolean hideImg = false;
	}


}
