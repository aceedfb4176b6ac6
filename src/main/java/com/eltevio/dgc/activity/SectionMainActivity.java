/*
 * Shows one channel's home screen and keeps it current. initViews builds a PindaoInfo from the
 * launching intent. That is either a whole object, or an id plus loose fields. It then settles
 * kind_id, hands the follow button to FollowPresenter with the followed channels read from the
 * per-udid database, mounts the posts fragment and draws what is already known. initData then
 * sends two POSTs. requestInfo overwrites fields of the shared info and todayNum, then redraws
 * through showInfo. refreshTagData refills tagList in place behind tagAdapter. isManager stays
 * false until the first good info response, and refreshTagData also runs again on result 88.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.PostsTagAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.SectionMainApi;
import com.eltevio.dgc.fragment.CommPostsFragment;
import com.eltevio.dgc.mvp.presenter.FollowPresenter;
import com.eltevio.dgc.mvp.viewimpl.FollowViewImpl;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.LoginDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's home: its logo, name, counts and summary (new_channel_home_url), the follow button,
 * the pinned posts (new_channel_tag_url) and its posts (CommPostsFragment). The title's right
 * button writes a post into the channel. A channel row hands over its PindaoInfo ("data", or
 * "from_section_fragment"); a post or a channel link hands over only the id and what it knows
 * (kind_name or kind, kind_desc, kind_img_id, user_num), and the rest comes from the server.
 */
public class SectionMainActivity extends BaseFragmentActivity {

	private OCTitleLayout titleLayout;
	private ImageView logoIv;
	private TextView nameTv;
	private TextView numTv;
	private TextView descTv;
	private String kind_id;
	private PindaoInfo info;
	/**
	 * Starts as "0" so the counts line has a value before the server replies; requestInfo replaces
	 * it, turning null into "0".
	 */
	private String todayNum = "0";
	/** Whether the user manages this channel; the post lists offer their manager's tools then. */
	private boolean isManager;
	/**
	 * The single list the adapter is built on; refreshTagData clears and refills this same
	 * instance, so notifyDataSetChanged is enough to show the new rows.
	 */
	private List<PostsSimpleInfo> tagList = new ArrayList<>();
	private PostsTagAdapter tagAdapter;
	private DbUtils dbUtils;
	/**
	 * The PindaoInfo rows stored in the per-udid database, passed to FollowPresenter both to show
	 * and to toggle the follow state; it is non-null after initViews.
	 */
	private List<PindaoInfo> followList;
	private FollowPresenter followPresenter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_channel_home);
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// "data" takes precedence over "from_section_fragment"; either must hold a serialized
		// PindaoInfo for the fallback below to be skipped.
		info = (PindaoInfo) intent.getSerializableExtra("data");
		if (info == null) {
			info = (PindaoInfo) intent.getSerializableExtra("from_section_fragment");
		}
		// Read on its own, so when both are given the kind_id extra wins over the id inside the
		// passed PindaoInfo.
		kind_id = intent.getStringExtra("kind_id");
		if (info == null) {
			info = new PindaoInfo();
			info.setId(kind_id);
			// kind_name is preferred; without it the "kind" extra is used, and if that is null too
			// showInfo shows the unknown-name string.
			info.setTitle(intent.hasExtra("kind_name") ? intent.getStringExtra("kind_name") : intent.getStringExtra("kind"));
			info.setDesc(intent.getStringExtra("kind_desc"));
			info.setImg_id(intent.getStringExtra("kind_img_id"));
			// user_num arrives as an int extra, default 0, and is stored as text, e.g. 12 becomes
			// "12".
			info.setUser_num(String.valueOf(intent.getIntExtra("user_num", 0)));
		}
		// When only a PindaoInfo arrived, its id becomes kind_id, which both requests and the
		// posts fragment use.
		if (kind_id == null) {
			kind_id = info.getId();
		}

		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.getRightBtn().setText(getString(R.string.oc_section_main_post));
		titleLayout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				writePost();
			}
		});
		logoIv = (ImageView) findViewById(R.id.section_main_logo_iv);
		nameTv = (TextView) findViewById(R.id.section_main_name_tv);
		numTv = (TextView) findViewById(R.id.section_main_num_tv);
		descTv = (TextView) findViewById(R.id.section_main_desc_tv);

		// A read failure is only printed, and followList then falls back to an empty list so the
		// presenter always gets a list.
		dbUtils = DBManager.createDb(this, SharedPrefUtils.getInstance().getsUdid());
		try {
			followList = dbUtils.findAll(PindaoInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (followList == null) {
			followList = new ArrayList<>();
		}
		followPresenter = new FollowPresenter(this, new FollowViewImpl((ImageView) findViewById(R.id.section_main_follow_iv),
				(TextView) findViewById(R.id.section_main_follow_tv), findViewById(R.id.section_main_follow_ll)));
		// Sets the follow button's first state from the locally stored list, before any request is
		// sent.
		followPresenter.isFollow(info, followList, dbUtils);
		findViewById(R.id.section_main_follow_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followPresenter.sendFollow(info, followList, dbUtils, true);
			}
		});

		tagAdapter = new PostsTagAdapter(this, tagList);
		((ListView) findViewById(R.id.section_main_tag_lv)).setAdapter(tagAdapter);

		// CommPostsFragment lists the posts of the kind_id it is given along with a home_tab_id.
		CommPostsFragment postsFragment = new CommPostsFragment();
		Bundle args = new Bundle();
		args.putString("home_tab_id", kind_id);
		args.putString("kind_id", kind_id);
		postsFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.section_main_posts_fl, postsFragment).commit();
		// Draws from the intent's data at once; requestInfo's reply later overwrites info and
		// calls showInfo again.
		showInfo();
	}

	@Override
	protected void initData() {
		requestInfo();
		refreshTagData();
	}

	private void showInfo() {
		// The same fallback title goes to both the title bar and the name row.
		String title = info.getTitle() == null ? getString(R.string.oc_unknown_name) : info.getTitle();
		titleLayout.setTitleText(title);
		nameTv.setText(title);
		// Fills three placeholders, members, posts and today's posts, with null counts shown as
		// "0"; e.g. user_num "12", post_num null, todayNum "3" gives 12, 0, 3.
		numTv.setText(String.format(getString(R.string.oc_section_main_nums), nullToZero(info.getUser_num()),
				nullToZero(info.getPost_num()), todayNum));
		descTv.setText(info.getDesc() == null ? "" : info.getDesc());
		// The logo is loaded only for a non-empty id other than "0"; otherwise the image view is
		// left as it is.
		if (info.getImg_id() != null && info.getImg_id().length() > 0 && !info.getImg_id().equals("0")) {
			new BitmapUtils(this).display(logoIv, UrlApi.getImgUrl(this, R.string.comm_cut_img_url, info.getImg_id()));
		}
	}

	/**
	 * Only null is mapped; an empty string passes through unchanged.
	 */
	private static String nullToZero(String s) {
		return s == null ? "0" : s;
	}

	private void requestInfo() {
		WRequestParams params = new WRequestParams();
		// Name/value pairs: channel id, the stored udid, and the stored longitude and latitude.
		params.addBodyParameter("id", kind_id, "uid", SharedPrefUtils.getInstance().getsUdid(), "gps_lng",
				SharedPrefUtils.getInstance().getLongitude(), "gps_lat", SharedPrefUtils.getInstance().getLatitude());
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.new_channel_home_url), params,
				new OCRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						SectionMainApi api;
						try {
							// A body that cannot be parsed shows the JSON-error toast and leaves
							// the screen as it was.
							api = new Gson().fromJson(responseInfo.result, SectionMainApi.class);
						} catch (Exception e) {
							showCustomToast(getString(R.string.oc_json_error));
							return;
						}
						if (!api.isRet()) {
							// The + "" keeps a null message from failing, showing the text "null"
							// instead.
							showCustomToast(api.getMsg() + "");
							return;
						}
						// Until this line runs, isManager() reports false.
						isManager = api.isIs_manager();
						// Every shown field is overwritten with the server's value, nulls
						// included, so a null kind here makes showInfo fall back to the unknown
						// name.
						info.setTitle(api.getKind());
						info.setDesc(api.getDesc());
						info.setImg_id(api.getImg_id());
						info.setUser_num(api.getUser_num());
						info.setPost_num(api.getPost_num());
						todayNum = nullToZero(api.getToday_num());
						showInfo();
					}

					@Override
					public void onFailure(WHttpException error, String msg) {
						showCustomToast(msg);
					}
				});
	}

	/** Loads the pinned posts again; PostsTagAdapter calls it after a manager unpins one. */
	public void refreshTagData() {
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("id", kind_id);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.new_channel_tag_url), params,
				new OCRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						try {
							PostsCollectionApi api = new Gson().fromJson(responseInfo.result, PostsCollectionApi.class);
							// A false ret leaves the previous pinned posts in place; parse errors
							// are only logged, with no toast, unlike requestInfo.
							if (api.isRet()) {
								// A null list from the server empties the pinned list rather than
								// keeping old rows.
								tagList.clear();
								if (api.getList() != null) {
									tagList.addAll(api.getList());
								}
								tagAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

					@Override
					public void onFailure(WHttpException error, String msg) {
						// A failed request only logs, so the pinned list stays as it was.
						LogUtils.e("tag posts: " + msg);
					}
				});
	}

	/** A logged-in user writes into this channel; otherwise the login prompt keeps the channel for after login. */
	private void writePost() {
		String name = SharedPrefUtils.getInstance().getUserName();
		// Logged in here means a non-empty stored user name.
		if (name != null && name.length() > 0) {
			Intent intent = new Intent(this, PostedNewActivity.class);
			// Sends "section_main" as page and the channel's PindaoInfo as pindao_info.
			intent.putExtra("page", "section_main");
			intent.putExtra("pindao_info", info);
			startActivity(intent);
		} else {
			LoginDialog loginDialog = new LoginDialog(this);
			loginDialog.setFlag("post_page", "section_main", info);
			loginDialog.show();
		}
	}

	/**
	 * False until requestInfo's success sets it from the server.
	 */
	public boolean isManager() {
		return isManager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a pinned post opened from the tags may have been unpinned there
		if (requestCode == 88 && resultCode == RESULT_OK) {
			refreshTagData();
		}
	}
}
