/*
 * Lets the user pick pictures, write a subject and text, and publish them as one post into the
 * channel passed in. send validates the form, then uploadNext uploads the pictures one at a time,
 * each upload's success callback starting the next, and records every returned img_id in uploaded.
 * When no picture is left without an id, sendPost appends one [img:ID] line per picture to the
 * text and POSTs the post. The sending flag makes further taps on the title button do nothing from
 * the first upload until an upload fails or the server answers.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.PicSelectAdapter;
import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.activity.PhotosPreviewActivity;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;

import org.json.JSONObject;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发图片: a post of pictures into the channel kind_id (the picture wall's). On send the pictures
 * are uploaded one after another, each showing its progress, then the post is sent with them.
 * From the picture wall (activity_action 2) a post needs at least one picture.
 */
public class PicPostActivity extends BaseFragmentActivity {

	/**
	 * Request code for the picker; onActivityResult accepts only results carrying it.
	 */
	private static final int REQUEST_PHOTOS = 0;

	private EditText subjectEt;
	private EditText contentEt;
	private PicSelectAdapter adapter;
	/**
	 * Shared with the adapter by reference, so it is always refilled in place and never replaced
	 * with a new list.
	 */
	private List<ImageItem> list = new ArrayList<ImageItem>();
	/** Pictures uploaded: local path to img_id. */
	private Map<String, String> uploaded = new HashMap<String, String>();
	private String kindId;
	private int activityAction;
	/**
	 * True from the start of the upload chain until an upload fails or the post request gets any
	 * reply.
	 */
	private boolean sending;

	@Override
	protected void setContentView() {
		setContentView(R.layout.pic_post_layout);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.pic_post_title));
		titleLayout.getRightBtn().setText(R.string.lbbs_new_post_btn);
		titleLayout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		subjectEt = (EditText) findViewById(R.id.pic_post_subject_et);
		contentEt = (EditText) findViewById(R.id.pic_post_content_et);
		// The adapter keeps this list instance, so later clear/addAll calls show up after
		// notifyDataSetChanged.
		adapter = new PicSelectAdapter(this, list);
		((GridView) findViewById(R.id.pic_post_gv)).setAdapter(adapter);
	}

	@Override
	protected void initData() {
		kindId = getIntent().getStringExtra("kind_id");
		// Defaults to 0 when the extra is absent; only the value 2 makes a picture required.
		activityAction = getIntent().getIntExtra("activity_action", 0);
	}

	/** The picker, with the pictures chosen so far already chosen. */
	public void startAddPhotosActivity(List<ImageItem> chosen) {
		Intent intent = new Intent(this, AddPhotosActivity.class);
		// The picker gets a copy rather than the list itself; ArrayList is cast to Serializable so
		// it can go in the Intent.
		intent.putExtra("chosen_photos_data", (Serializable) new ArrayList<ImageItem>(chosen));
		startActivityForResult(intent, REQUEST_PHOTOS);
	}

	public void startPhotosPreviewActivity(List<ImageItem> photos, int position) {
		Intent intent = new Intent(this, PhotosPreviewActivity.class);
		intent.putExtra("from", "pic_post_action");
		intent.putExtra("photos_data", (Serializable) new ArrayList<ImageItem>(photos));
		intent.putExtra("chosen_position", position);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTOS && resultCode == AddPhotosActivity.RESULT_CHOSEN_PHOTOS && data != null) {
			// uploaded is left as is, so a picture picked again keeps its img_id and is not
			// uploaded a second time.
			list.clear();
			list.addAll((List<ImageItem>) data.getSerializableExtra("chosen_photos_data"));
			adapter.notifyDataSetChanged();
		}
	}

	private void send() {
		if (sending) {
			return;
		}
		if (!LbbsFormat.checkSubect(subjectEt.getText().toString().trim())) {
			Toast.makeText(this, R.string.posted_subject_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// With at least one picture the text is not checked at all. With none, activity_action 2
		// is always refused with the need-picture message, and any other action needs text that
		// passes checkContent.
		if (list.isEmpty() && (activityAction == 2 || !LbbsFormat.checkContent(contentEt.getText().toString().trim()))) {
			Toast.makeText(this, activityAction == 2 ? R.string.pic_post_need_pic : R.string.posted_content_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the first upload, so taps while the chain runs return at the check above.
		sending = true;
		uploadNext();
	}

	/** Uploads the first picture that has no img_id yet; when all have one, sends the post. */
	private void uploadNext() {
		// Example: pictures A, B, C with A already uploaded by an earlier try. The loop skips A,
		// starts B and returns; B's success calls this again, which starts C; after C the loop
		// finds none and falls through to sendPost.
		for (ImageItem item : list) {
			final String path = item.getOrigin_path();
			// Keyed by local path, so two items with the same path share one upload.
			if (uploaded.get(path) == null) {
				new UploadPicPresenter(this, new IUploadPicView() {
					@Override
					public void uploading(String percent) {
						adapter.updateRate(path, getString(R.string.pic_post_uploading, percent));
					}

					@Override
					public void uploadSuccess(String img_id) {
						uploaded.put(path, img_id);
						adapter.updateRate(path, getString(R.string.pic_post_upload_success));
						// Re-entering from the callback is what chains the uploads one after
						// another.
						uploadNext();
					}

					@Override
					public void uploadFail(String msg) {
						// Clearing the flag lets the user tap send again; ids already in uploaded
						// are kept, so the retry starts at this picture.
						sending = false;
						adapter.updateRate(path, getString(R.string.pic_post_upload_fail));
						Toast.makeText(PicPostActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}).upload(path, "post", false);
				// Only one upload runs at a time; the rest wait for this one's success.
				return;
			}
		}
		sendPost();
	}

	private void sendPost() {
		// The trimmed text followed by one line per picture in list order. For example, "hi" with
		// ids 7 and 9 gives "hi\n[img:7]\n[img:9]".
		StringBuilder content = new StringBuilder(contentEt.getText().toString().trim());
		for (ImageItem item : list) {
			content.append("\n[img:").append(uploaded.get(item.getOrigin_path())).append("]");
		}
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("kind_id", kindId, "subject", subjectEt.getText().toString().trim(), "content", content.toString(),
				"uid", sp.getsUdid(), "s_id", sp.getsId(), "s_udid", sp.getsUdid(),
				"gps_lng", sp.getLongitude(), "gps_lat", sp.getLatitude(), "addr", sp.getAddress());
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.new_post_plus_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared for every reply, so a failed post can be sent again without
						// uploading anything, since every path is already in uploaded.
						sending = false;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// A reply without ret makes getBoolean throw; the catch below then
							// shows the failure toast with the exception's message.
							if (json.getBoolean("ret")) {
								Toast.makeText(PicPostActivity.this, R.string.posted_success, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(PicPostActivity.this, getString(R.string.posted_fail) + json.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(PicPostActivity.this, getString(R.string.posted_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(WHttpException error, String msg) {
						sending = false;
						Toast.makeText(PicPostActivity.this, getString(R.string.posted_fail) + msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
