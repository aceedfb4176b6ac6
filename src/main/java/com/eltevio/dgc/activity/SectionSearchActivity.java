package com.eltevio.dgc.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.PublicSectionAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.fragment.publicsection.CreateSectionFragment;
import com.eltevio.dgc.fragment.publicsection.PublicSectionFragment;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finding channels. Opened from the channels page, it holds three tabs: the public channels by
 * class, the newest public channels, and creating a channel; a tap on its title (set by
 * PublicSectionFragment) opens it again with pin_dao_list, the followed channels, and it then
 * searches that list by name.
 */
public class SectionSearchActivity extends BaseFragmentActivity {

	private OCTitleLayout titleLayout;
	private List<PindaoInfo> pinDaoList;
	private TextView[] tabs;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_section_search_layout);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initViews() {
		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		pinDaoList = (List<PindaoInfo>) getIntent().getSerializableExtra("pin_dao_list");
		if (pinDaoList == null) {
			initTabs();
		} else {
			initSearch();
		}
	}

	@Override
	protected void initData() {
	}

	private void initTabs() {
		titleLayout.setTitleText(getString(R.string.oc_section_find_title));
		titleLayout.getRightBtn().setText(getString(R.string.oc_section_search_btn));
		findViewById(R.id.section_search_tabs_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.section_search_container).setVisibility(View.VISIBLE);
		tabs = new TextView[] { (TextView) findViewById(R.id.section_tab_class_tv),
				(TextView) findViewById(R.id.section_tab_new_tv), (TextView) findViewById(R.id.section_tab_create_tv) };
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);
	}

	/**
	 * Each tab gets a new page: a list page reads the followed channels from the database when it
	 * is made, so it shows what was followed on another tab.
	 */
	private void showTab(int tab) {
		Fragment fragment;
		if (tab == 0) {
			fragment = PublicSectionFragment.getInstance(0);
		} else if (tab == 1) {
			fragment = PublicSectionFragment.getInstance(1);
		} else {
			fragment = new CreateSectionFragment();
			// the search that a list page set on the title goes with that page
			titleLayout.setOnClickListener(null);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.section_search_container, fragment).commit();
		titleLayout.getRightBtn().setVisibility(tab == 2 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == tab ? SkinPackageManager.getDIYColor("oc_theme_color") : getResources().getColor(R.color.oc_channel_class_item));
		}
	}

	private void initSearch() {
		titleLayout.setTitleText(getString(R.string.oc_section_search_title));
		final List<PindaoInfo> all = new ArrayList<>(pinDaoList);
		// from 3: rows show the summary, and a follow or unfollow is synced at once
		final PublicSectionAdapter adapter = new PublicSectionAdapter(this, 3,
				DBManager.createDb(this, SharedPrefUtils.getInstance().getsUdid()), pinDaoList);
		adapter.clearData(all);
		ListView listView = (ListView) findViewById(R.id.section_search_lv);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PindaoInfo info = (PindaoInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(SectionSearchActivity.this, SectionMainActivity.class);
				intent.putExtra("from", "_section_fragment");
				intent.putExtra("kind_id", info.getId());
				intent.putExtra("data", info);
				startActivity(intent);
			}
		});
		EditText searchEt = (EditText) findViewById(R.id.section_search_et);
		searchEt.setVisibility(View.VISIBLE);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim().toLowerCase();
				List<PindaoInfo> found = new ArrayList<>();
				for (PindaoInfo info : all) {
					if (String.valueOf(info.getTitle()).toLowerCase().contains(key)) {
						found.add(info);
					}
				}
				adapter.clearData(found);
			}
		});
	}
}
