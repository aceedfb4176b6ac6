package com.eltevio.dgc.activity;

import selnotia.ixoshop.R;

/**
 * 我的跟帖: the replies of the user "to_uid", each under the subject of its post, newest first; a
 * row opens the post.
 */
public class CommListActivity extends TopicsActivity {

	@Override
	protected int getUrlId() {
		return R.string.user_replys_url;
	}

	@Override
	protected int getTitleId() {
		return R.string.oc_comm_list_title;
	}

	@Override
	protected int getNoneHintId() {
		return R.string.oc_comm_list_no_hint;
	}
}
