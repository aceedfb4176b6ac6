package com.eltevio.dgc.entity.api;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.viewimpl.JSUploadPicViewImpl;
import com.eltevio.dgc.util.share.ShareUtils;
import com.eltevio.superlink.SuperLinkSharePreferUtil;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages' bridge to the app, window.oc in a SuperLinkWebView: share, pay, uploadImage. A page
 * may make a call only when the super link server gave its host that call's name in its pm; each
 * call is answered through the page's oc_success, oc_fail or oc_cancel(type, json, isDone).
 */
public class SuperLinkJS {

	public static final String JS_NAME = "oc";
	/** Request code of the payment screen (RMBPayActivity), which returns its result. */
	public static final int RQ_PAY = 61;
	/** Request code of the picture picker (AddPhotosActivity), which returns the picture's path. */
	public static final int RQ_UPLOAD_IMAGE = 62;

	/** The isShowProgressTips of the upload waiting for its picture (1: the upload shows a dialog). */
	private static int uploadTips;

	private final SuperLinkWebView wv;

	public SuperLinkJS(SuperLinkWebView wv) {
		this.wv = wv;
	}

	/**
	 * A message for a page's script callback, as JSON: {"msg":text}.
	 */
	public static String getMsgJson(String text) {
		JSONObject json = new JSONObject();
		try {
			json.put("msg", text);
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return json.toString();
	}

	/** Shares a page: {"title","url","content","img_id"}; answered under "share". */
	@JavascriptInterface
	public void share(final String json) {
		onMainThread("share", new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject o = new JSONObject(json);
					ShareUtils.showOneKeyShareFromSuperWebView(wv.getContext(), o.optString("title"), o.getString("url"),
							o.optString("content"), o.has("img_id") ? o.getString("img_id") : null, null, wv, "share");
				} catch (JSONException e) {
					wv.oc_fail("share", getMsgJson("参数错误"), true);
				}
			}
		});
	}

	/**
	 * Pays for an order of the page (a PointsPayApi as JSON) in the payment screen; answered under
	 * "pay" when it returns.
	 */
	@JavascriptInterface
	public void pay(final String json) {
		onMainThread("pay", new Runnable() {
			@Override
			public void run() {
				PointsPayApi api;
				try {
					api = new Gson().fromJson(json, PointsPayApi.class);
				} catch (Exception e) {
					wv.oc_fail("pay", getMsgJson("参数错误"), true);
					return;
				}
				Intent intent = new Intent();
				intent.setClassName(wv.getContext(), "com.eltevio.dgc.activity.wallet.RMBPayActivity");
				intent.putExtra(SuperLinkJS.class.getName(), api);
				startForResult(intent, RQ_PAY);
			}
		});
	}

	/**
	 * Uploads a picture that the user picks ({"isShowProgressTips":1} shows the progress); answered
	 * under "uploadImage" with {"serverId":img_id}.
	 */
	@JavascriptInterface
	public void uploadImage(final String json) {
		onMainThread("uploadImage", new Runnable() {
			@Override
			public void run() {
				try {
					uploadTips = new JSONObject(json).optInt("isShowProgressTips");
				} catch (JSONException e) {
					uploadTips = 0;
				}
				Intent intent = new Intent(wv.getContext(), AddPhotosActivity.class);
				intent.putExtra("add_head_img_action", 1);
				startForResult(intent, RQ_UPLOAD_IMAGE);
			}
		});
	}

	/** Runs a call of type on the main thread if the page's host may make it, else fails it. */
	private void onMainThread(final String type, final Runnable call) {
		wv.post(new Runnable() {
			@Override
			public void run() {
				String domain = wv.getDomain();
				String pm = domain == null ? null : SuperLinkSharePreferUtil.getInstance().getSlPm(domain);
				if (pm != null && pm.contains(type)) {
					call.run();
				} else {
					wv.oc_fail(type, getMsgJson("没有权限"), true);
				}
			}
		});
	}

	/** Starts a screen whose result comes back to the web view's fragment or screen. */
	private void startForResult(Intent intent, int requestCode) {
		if (wv.getFragment() != null) {
			wv.getFragment().startActivityForResult(intent, requestCode);
		} else if (wv.getActivity() != null) {
			wv.getActivity().startActivityForResult(intent, requestCode);
		}
	}

	/** The results of the screens that the page's calls started, answered to the page. */
	public static void onActivityResult(SuperLinkWebView wv, int requestCode, int resultCode, Intent data) {
		if (wv == null) {
			return;
		}
		if (requestCode == RQ_PAY) {
			if (resultCode == Activity.RESULT_OK) {
				wv.oc_success("pay", getMsgJson("支付成功"), true);
			} else {
				wv.oc_cancel("pay", getMsgJson("支付已取消"), true);
			}
		} else if (requestCode == RQ_UPLOAD_IMAGE) {
			if (resultCode == AddPhotosActivity.RESULT_HEAD_PHOTO) {
				new UploadPicPresenter(wv.getContext(), new JSUploadPicViewImpl(wv, uploadTips))
						.upload(data.getStringExtra("chosen_head_photo_data"), "web", false);
			} else {
				wv.oc_cancel("uploadImage", getMsgJson("已取消"), true);
			}
		}
	}
}
