/*
 * Shows the three chat pages as swipeable tabs and keeps two tab badges up to date. initViews
 * wires the title button, builds the three fragments, names the tabs from a string array and links
 * a ViewPager to ScrollingTabs through ChatTabAdapter. onResume then sets the badges from counts
 * kept in SharedPrefUtils. The tabAdapter field is assigned in initViews and read in onResume, so
 * the screen relies on initViews having run first.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.ChatTabAdapter;
import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.fragment.chat.AddressBookFragment;
import com.eltevio.dgc.fragment.chat.MyMsgFragment;
import com.eltevio.dgc.fragment.chat.NearUsersFragment;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.widget.ScrollingTabs;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息 (from the me page): the messages, the address book and the users nearby, in tabs;
 * the first two carry a red dot while there are unread messages or friend requests. The title's
 * right button opens the friends screen.
 */
public class ChatActivity extends BaseFragmentActivity {

	private ChatTabAdapter tabAdapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_chat));
		// the friends screen (FriendListActivity), whose title button adds a friend
		titleLayout.getRightBtn().setText(R.string.oc_friend_chat);
		titleLayout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatActivity.this, FriendListActivity.class));
			}
		});

		// The pager's page count comes from this list, but the tab labels come from
		// R.array.oc_chat_tabs. The array must keep three entries in the same order as these
		// fragments, or the tabs and pages drift apart.
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new MyMsgFragment());
		fragments.add(new AddressBookFragment());
		fragments.add(new NearUsersFragment());
		List<ScrollTabsEntity> tabs = new ArrayList<ScrollTabsEntity>();
		for (String name : getResources().getStringArray(R.array.oc_chat_tabs)) {
			ScrollTabsEntity tab = new ScrollTabsEntity();
			tab.setTab_name(name);
			tabs.add(tab);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		// getItem hands back the instances made above rather than new ones, so each page keeps the
		// fragment created here.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		ScrollingTabs scrollingTabs = (ScrollingTabs) findViewById(R.id.scrolling_tabs);
		scrollingTabs.setViewPager(viewPager);
		scrollingTabs.setEqualWidth(true);
		// The adapter keeps the tab list, so the badge calls in onResume act on these same tabs.
		tabAdapter = new ChatTabAdapter(this, tabs);
		scrollingTabs.setTabAdapter(tabAdapter);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A count above zero shows the dot, and zero or less hides it. The counts are checked on
		// every resume, so the dots follow changes made while another screen was in front.
		tabAdapter.showMsgTabRedDot(SharedPrefUtils.getInstance().getUmsgNew() > 0);
		tabAdapter.showAddressBookTabRedDot(SharedPrefUtils.getInstance().getFreqCnt() > 0);
	}
}
