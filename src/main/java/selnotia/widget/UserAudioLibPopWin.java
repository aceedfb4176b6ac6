/*
 * Loads the user's saved audio clips page by page through NetApi and lists them in an AlertDialog.
 * The list has a LoadingStatusLayout footer whose buttons ask for the next page.
 * showAudioLibPopWin resets the paging state and sends the first request. NetApi then calls back
 * preLoad and processResult, which append rows to the shared list and adapter and advance pno or
 * mark the end. Ticking a row's checkbox dismisses the dialog and passes that clip's id and length
 * to the caller's listener.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;
import com.selnotia.NetApi;

import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpAsyn;
import selnotia.ixoshop.R;
import selnotia.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAudioLibPopWin implements NetApi.NetApiListener {
	Context context = null;
	HttpAsyn asyn = null;
	NetApi netApi = null;
	SelnotiaDb db_handler = null;

	LayoutInflater layoutInflater = null;
	ListView listView = null;
	LoadingStatusLayout loadingStatus;
	List<UserAudioInfo> list = null;
	UserAudioAdapter adapter = null;
	UserAudioLibLisenter lisenter = null;

	/**
	 * Index of the next page to request, or -2 once the end is reached, which stops any further
	 * request.
	 */
	int pno = 0;
	int page_len = 20;
	/**
	 * The list size before a request, used to scroll to the first new row after it loads.
	 */
	int last_item_cnt = 0;

	AlertDialog audioLibDialog = null;

	public UserAudioLibPopWin(Context context) {
		db_handler = new SelnotiaDb(context);
		asyn = new HttpAsyn(db_handler);
		netApi = new NetApi(asyn);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears the list and the adapter, so a new window starts from page 0 and does not reuse the
	 * rows of an older window.
	 */
	void reInitPos() {
		list = null;
		adapter = null;
		pno = 0;
		last_item_cnt = 0;
	}

	public void showAudioLibPopWin(UserAudioLibLisenter l) {
		lisenter = l;
		View view = layoutInflater.inflate(R.layout.user_audio_list, null);
		loadingStatus = new LoadingStatusLayout(context);
		listView = (ListView) view.findViewById(R.id.list);

		listView.addFooterView(loadingStatus);
		loadingStatus.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAudioList();
			}

		});

		loadingStatus.setLoadingMoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAudioList();
			}

		});

		reInitPos();
		getAudioList();

		audioLibDialog = new AlertDialog.Builder(context).setTitle("选择语音：")
				.setView(view).create();
		audioLibDialog.show();
	}

	void closePopwin(String id, long len) {
		audioLibDialog.dismiss();
		audioLibDialog.cancel();
		if (lisenter != null) {
			lisenter.selectAudioEnded(true, "success", id, len);
		}

	}

	/**
	 * The offset is pno times page_len, so page 2 asks for items 40 to 59.
	 */
	void getAudioList() {
		if (pno == -2)
			return;

		netApi.setListener(this);
		String ibg_udid = db_handler.queryOnlyValue("ibg_udid");
		netApi.postApi(R.string.user_audios_url, new Object[] { "uid",
				ibg_udid, "begin", pno * page_len, "plen", page_len });
	}

	@Override
	public void preLoad() {
		// Called before each request, so last_item_cnt holds the size the list had before the new
		// page.
		last_item_cnt = list == null ? 0 : list.size();
		loadingStatus.showLoading();
	}

	@Override
	public boolean processResult(JSONObject json) {
		try {
			if (json != null && json.getBoolean("ret")) {
				JSONArray jarr = json.getJSONArray("list");
				// An empty list with ret true is treated as the end of the list.
				if (jarr != null && jarr.length() > 0) {
					if (list == null) {
						list = new ArrayList<UserAudioInfo>();
					}

					for (int i = 0; i < jarr.length(); i++) {
						JSONObject tmp = jarr.getJSONObject(i);
						UserAudioInfo info = new UserAudioInfo();
						info.audioId = tmp.getString("id");
						info.audioLen = tmp.getLong("len");
						info.saveTime = tmp.getLong("time");

						list.add(info);
					}

					// The first page creates the adapter. Later pages reuse it over the same list
					// and jump to the first row just added.
					if (adapter == null) {
						adapter = new UserAudioAdapter(context, list);
						listView.setAdapter(adapter);
						listView.setSelection(0);
					} else {
						adapter.notifyDataSetChanged();
						listView.setSelection(last_item_cnt);
					}

					// A full page of 20 suggests more data, so the next page is offered. A shorter
					// page marks the end.
					if (jarr.length() >= page_len) {
						pno++;
						loadingStatus.showLoadingMore();
						return true;
					} else {
						pno = -2; // for reach the end
						loadingStatus.hideAllView();
						return true;
					}

				} else {
					pno = -2; // for reach the end
					loadingStatus.hideAllView();
				}
			} else if (json != null && json.optBoolean("not_have")) {
				pno = -2; // for reach the end
				loadingStatus.hideAllView();
			} else {
				// Other failures show an error in the footer, adding the server's msg text when
				// there is a reply. JSON errors are caught below and only printed.
				String s = json != null ? "原因:" + json.getString("msg") : "";
				loadingStatus.showResultView("无法获取数据！" + s);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean updateUi(JSONObject json) {
		return true;
	}

	/**
	 * Gets the chosen clip. In this code selected is always true and status is always "success".
	 */
	public interface UserAudioLibLisenter {
		public void selectAudioEnded(boolean selected, String status,
				String audioId, long audioLen);
	}

	public class UserAudioInfo {
		public String audioId;
		public long audioLen;
		public long saveTime;
	}

	public class UserAudioAdapter extends BaseAdapter {
		public String tag = "BbsKindAdapter-TAG";
		Context context = null;
		private List<UserAudioInfo> list;
		private LayoutInflater layoutInflater;

		public UserAudioAdapter(Context context, List<UserAudioInfo> list) {
			this.context = context;
			this.list = list;
			this.layoutInflater = LayoutInflater.from(context);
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
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder. A reused row keeps its old checkbox state and
		 * listener, so both are set again on every bind.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			final UserAudioInfo info = list.get(position);

			if (view == null) {
				view = layoutInflater.inflate(R.layout.user_audio_item, null);
				viewHolder = new ViewHolder();
				viewHolder.timeText = (TextView) view.findViewById(R.id.time);
				viewHolder.audioPlay = (AudioPlayLayout) view
						.findViewById(R.id.audio_play);
				viewHolder.checkBox = (CheckBox) view
						.findViewById(R.id.check_box);
				// The share listener is set only when the context implements CSShareLinsenter.
				if (context instanceof CSShareLayout.CSShareLinsenter) {
					viewHolder.audioPlay
							.setShareFromCSListener((CSShareLayout.CSShareLinsenter) context);
				}
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			long timeTmp = info.saveTime;
			// The saved time is multiplied by 1000 before it goes to TimeTool.
			viewHolder.timeText.setText("" + TimeTool.getFriedlyTimeStr2(timeTmp * 1000L));

			viewHolder.audioPlay.setAudioInfo(info.audioId, info.audioLen);
			viewHolder.checkBox.setChecked(false);
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopwin(info.audioId, info.audioLen);
				}

			});

			return view;
		}

		private class ViewHolder {
			TextView timeText;
			CheckBox checkBox;
			AudioPlayLayout audioPlay = null;
		}

	}

}
