/*
 * Lists this user's locally stored reading history and reopens a post on tap. onResume reloads
 * every HistoryInfo row from the database chosen by the current udid, sorts the rows newest first
 * and turns each into a subject/time row for a SimpleAdapter. When there are no rows it shows a
 * hint instead. The click listener indexes the same history list the rows were built from, so taps
 * and rows stay in the same order.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.HistoryInfo;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.TimeTool;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览记录: the posts this user opened, which the post page keeps in the user's database,
 * last read first; a row opens the post again.
 */
public class HistoryActivity extends BaseFragmentActivity {

	private XListView listView;
	/**
	 * Shared by onResume, which fills it, and the click listener, which reads it; its order
	 * matches the adapter rows.
	 */
	private List<HistoryInfo> history = new ArrayList<HistoryInfo>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_main_layout);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_history_title));
		listView = (XListView) findViewById(R.id.x_list_view);
		titleLayout.setDoubleClickListener(listView);
		// Both pull directions are off because the whole set is read from the database at once.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView positions count header views too. With one header, a tap at position 1
				// gives index 0. The bounds check ignores taps on the header and footer.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < history.size()) {
					Intent intent = new Intent(HistoryActivity.this, LbbsPostViewActivity.class);
					intent.putExtra("post_id", history.get(index).getComm_id());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
	}

	/** Read again on each return, since the post page adds to it. */
	@Override
	protected void onResume() {
		super.onResume();
		history.clear();
		try {
			// The database is picked by the current udid. A null result leaves the list empty, and
			// on DbException the error is logged and the empty hint shows.
			List<HistoryInfo> all = DBManager.createDb(this, SharedPrefUtils.getInstance().getsUdid()).findAll(HistoryInfo.class);
			if (all != null) {
				history.addAll(all);
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		Collections.sort(history, new Comparator<HistoryInfo>() {
			@Override
			public int compare(HistoryInfo a, HistoryInfo b) {
				// Comparing b to a puts the larger save time first. Long.compare avoids the
				// overflow that subtracting longs could cause.
				return Long.compare(b.getSave_time(), a.getSave_time());
			}
		});
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (HistoryInfo h : history) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("subject", h.getSubject());
			// The save time is scaled from seconds to milliseconds; for example, 90 becomes 90000.
			row.put("time", TimeTool.getFriedlyTimeStr(h.getSave_time() * 1000L));
			rows.add(row);
		}
		// A new adapter on every resume replaces the old rows wholesale, rather than updating them
		// in place.
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.history_item, new String[] { "subject", "time" },
				new int[] { R.id.history_subject, R.id.history_time }));
		if (history.isEmpty()) {
			listView.setDataError(getString(R.string.oc_history_no_hint), false);
		} else {
			listView.setPullLoadEnable(false);
		}
	}
}
