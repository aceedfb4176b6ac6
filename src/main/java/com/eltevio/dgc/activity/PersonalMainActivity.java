/*
 * Shows one user's profile header above a paged list of that user's posts. initViews reads the
 * user id and any preview name and avatar from the intent, inflates the header with its letter,
 * visitors and mute buttons, and attaches the adapter over posts. initData and onRefresh fire two
 * independent requests. requestUser loads the profile and creates the GagPresenter; requestPosts
 * loads the page at pno. pno is shared: onRefresh resets it, onLoadMore advances it, and a failed
 * load steps it back.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.LastPostsAdapter;
import com.eltevio.dgc.entity.LastPosts;
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.entity.api.PersonalMainApi;
import com.eltevio.dgc.fragment.chat.FriendMsgActivity;
import com.eltevio.dgc.mvp.presenter.GagPresenter;
import com.eltevio.dgc.mvp.viewimpl.GagViewImpl;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人主页: a user's profile and posts. Callers name the user by "user_id" (or "uid") and may pass
 * "name", "tx_id" or the NearUser "user" to show before the profile arrives. From here one writes
 * the user a letter, sees the page's visitors, and a manager mutes or unmutes the user.
 */
public class PersonalMainActivity extends BaseFragmentActivity implements XListView.IXListViewListener {

	/**
	 * Page size, used both as "plen" and to compute the offset: pno 2 sends begin 20 and plen 10.
	 */
	private final int PAGE_LEN = 10;
	/**
	 * Zero-based page index; page 0 replaces the list, and later pages append to it.
	 */
	private int pno = 0;
	private String uid, name, txId;
	/**
	 * Held so the GagPresenter can be built from the loaded profile.
	 */
	private PersonalMainApi personalMainApi;
	/**
	 * Stays null until a profile arrives, so the mute button does nothing before then.
	 */
	private GagPresenter gagPresenter;
	private XListView listView;
	private ImageView headImage;
	private TextView nameText, descText;
	private Button letterBtn, gagBtn;
	/**
	 * The adapter reads this same list, which is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<LastPosts> posts = new ArrayList<LastPosts>();
	private LastPostsAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_personal_main);
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// "user_id" takes priority over "uid".
		uid = intent.getStringExtra("user_id") != null ? intent.getStringExtra("user_id") : intent.getStringExtra("uid");
		name = intent.getStringExtra("name");
		txId = intent.getStringExtra("tx_id");
		// A NearUser extra overrides the name and tx_id from the plain extras. The instanceof
		// check is false when the extra is absent.
		if (intent.getSerializableExtra("user") instanceof NearUser) {
			NearUser user = (NearUser) intent.getSerializableExtra("user");
			name = user.getName();
			txId = user.getTx_id();
		}

		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_personal_main_title));
		listView = (XListView) findViewById(R.id.x_list_view);
		titleLayout.setDoubleClickListener(listView);

		View head = LayoutInflater.from(this).inflate(R.layout.activity_personal_main_head, null);
		headImage = (ImageView) head.findViewById(R.id.personal_head);
		nameText = (TextView) head.findViewById(R.id.personal_name);
		descText = (TextView) head.findViewById(R.id.personal_desc);
		((TextView) head.findViewById(R.id.personal_uid)).setText(getString(R.string.oc_me_login_uid, uid));
		letterBtn = (Button) head.findViewById(R.id.personal_letter_btn);
		gagBtn = (Button) head.findViewById(R.id.personal_gag_btn);
		// Fills the header from the intent's preview values before the profile arrives.
		showUser();
		// No letters to oneself.
		letterBtn.setVisibility(uid != null && uid.equals(SharedPrefUtils.getInstance().getsUdid()) ? View.GONE : View.VISIBLE);
		letterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PersonalMainActivity.this, FriendMsgActivity.class);
				i.putExtra("uid", uid);
				i.putExtra("name", name);
				i.putExtra("tx_id", txId);
				startActivity(i);
			}
		});
		head.findViewById(R.id.personal_visitor_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PersonalMainActivity.this, VisitorInfoListActivity.class);
				i.putExtra("to_uid", uid);
				i.putExtra("from", "from_personal_main_visitor");
				startActivity(i);
			}
		});
		gagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gagPresenter != null) {
					gagPresenter.gagClick(uid);
				}
			}
		});

		// The header is added before setAdapter, because on older Android versions ListView
		// accepts header views only before an adapter is set.
		listView.addHeaderView(head);
		adapter = new LastPostsAdapter(this, posts);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Loading more stays off until a full page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		requestUser();
		requestPosts();
	}

	private void showUser() {
		nameText.setText(name != null ? name : "");
		// An empty or "0" image id loads nothing, leaving whatever image the layout gives.
		if (txId != null && txId.length() > 0 && !txId.equals("0")) {
			new BitmapUtils(this).display(headImage, UrlApi.getImgUrl(this, R.string.comm_cut_img_url, txId));
		}
	}

	/** The profile, and with it whether the user is muted. */
	private void requestUser() {
		WRequestParams params = new WRequestParams();
		// The viewer's udid goes as both uid and s_udid with the session id; the profile owner
		// goes as to_uid.
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id", SharedPrefUtils.getInstance().getsId(),
				"s_udid", SharedPrefUtils.getInstance().getsUdid(), "to_uid", uid);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.sns_get_user_info_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						PersonalMainApi api;
						try {
							api = new Gson().fromJson(responseInfo.result, PersonalMainApi.class);
						} catch (Exception e) {
							showCustomToast(getString(R.string.oc_json_error));
							return;
						}
						if (!api.isRet()) {
							showCustomToast(api.getMsg() + "");
							return;
						}
						personalMainApi = api;
						// The profile's nick replaces the preview name, so letters opened later
						// carry it.
						name = api.getNick();
						txId = api.getTx_id();
						showUser();
						descText.setText(api.getDesc());
						// A new presenter is made on each successful profile load, including after
						// a refresh.
						gagPresenter = new GagPresenter(PersonalMainActivity.this, new GagViewImpl(gagBtn), personalMainApi);
						gagPresenter.gagNormal(api.getDisabletalk());
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						showCustomToast(msg + "");
					}
				});
	}

	/** The user's posts, PAGE_LEN a page. */
	private void requestPosts() {
		WRequestParams params = new WRequestParams();
		// Here uid is the profile owner, not the viewer as in requestUser.
		params.addBodyParameter("uid", uid, "begin", pno * PAGE_LEN, "plen", PAGE_LEN);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.user_posts_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both indicators are stopped, whichever one started this request.
						listView.stopRefresh();
						listView.stopLoadMore();
						List<LastPosts> page;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (!json.getBoolean("ret")) {
								listView.setDataError(json.optString("msg"));
								return;
							}
							page = new Gson().fromJson(json.getJSONArray("list").toString(), new TypeToken<List<LastPosts>>() {
							}.getType());
						} catch (Exception e) {
							showCustomToast(getString(R.string.oc_json_error));
							return;
						}
						// Page 0 clears first, so a refresh replaces the list instead of appending
						// to it.
						if (pno == 0) {
							posts.clear();
						}
						posts.addAll(page);
						adapter.notifyDataSetChanged();
						// A short page marks the end. For example, 7 of 10 stops loading, and an
						// empty first page shows the no-posts hint. A full page of 10 enables load
						// more; if that was the last page, the next request returns 0 and ends the
						// list.
						if (page.size() < PAGE_LEN) {
							listView.setDataError(posts.isEmpty() ? getString(R.string.oc_personal_no_posts) : "", false);
						} else {
							listView.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						listView.stopErrorRefresh();
						// Steps back so the next load asks for the same page again; page 0 is
						// never made negative.
						if (pno > 0) {
							pno--;
						}
						listView.setDataError(msg + "");
					}
				});
	}

	@Override
	public void onRefresh() {
		// A refresh reloads both the profile and the first page.
		pno = 0;
		requestUser();
		requestPosts();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; a failure steps it back.
		pno++;
		requestPosts();
	}
}
