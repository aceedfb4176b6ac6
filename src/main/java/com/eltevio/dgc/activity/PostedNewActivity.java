/*
 * Builds a post from a subject, text with emoji and drawings, an optional audio clip and picked
 * pictures, and sends it to the channel chosen in initData or later in a dialog. Each picture
 * starts uploading as soon as it comes back from the picker. The two static maps track uploads:
 * checkImages holds paths already started, and sendImages holds paths whose upload returned an
 * img_id. images mirrors the grid and ends with an add tile while below the picker's limit. send
 * refuses while any picture has no img_id. Otherwise it appends the ids to the text, POSTs with
 * the audio fields, and on success clears both maps and posts a refresh event.
 */
package com.eltevio.dgc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.PostedAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PostsRefreshEvent;
import com.eltevio.dgc.fragment.hot.HotFragment;
import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.activity.PhotosPreviewActivity;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.net.android.widget.PaintBoardDialog;
import com.net.android.widget.PaintBoardLayout;
import com.selnotia.AudioPlayLayout;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;
import selnotia.lbbs.LBbsPostInfo;
import selnotia.lbbs.LbbsFormat;
import selnotia.widget.AudioRecordLayout;
import selnotia.widget.EmojiInputLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发帖: a post with a subject, text (emoji, drawings as [img:ID]), an audio clip and up to nine
 * pictures, into a channel: the one of the post page (page="section_lbbs", lbbs_Info) or the
 * channel home (page="section_main", pindao_info) it was opened from, else one the user follows.
 * Pictures are uploaded as soon as they are picked.
 */
public class PostedNewActivity extends BaseFragmentActivity {

	/** Pictures uploaded: local path to img_id. */
	public static Map<String, String> sendImages = new HashMap<String, String>();
	/** Pictures picked and not removed, uploaded or not: local path to itself. */
	public static Map<String, String> checkImages = new HashMap<String, String>();

	private static final int REQUEST_PHOTOS = 0;

	private TextView channelTv;
	private EditText subjectEt;
	private EditText contentEt;
	private View audioArea;
	private AudioPlayLayout audioPlay;
	/**
	 * Built over images, and handed images again through setImageUrl after every change to the
	 * list.
	 */
	private PostedAdapter adapter;
	/** The pictures, then the add tile (an item with an empty path) while there are fewer than nine. */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	private String kindId;
	private String audioId;
	private long audioLen;
	/**
	 * Blocks repeated taps on the send button while the post request is out.
	 */
	private boolean sending;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_posted_new);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.new_post_title));
		titleLayout.getRightBtn().setText(R.string.lbbs_new_post_btn);
		titleLayout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		channelTv = (TextView) findViewById(R.id.posted_channel_tv);
		subjectEt = (EditText) findViewById(R.id.posted_subject_et);
		contentEt = (EditText) findViewById(R.id.posted_content_et);

		GridView gridView = (GridView) findViewById(R.id.posted_gv);
		adapter = new PostedAdapter(this, images);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tile is the only item with an empty path. It is always last, so a picture's
				// grid position equals its index in pictures(), which is what the preview
				// receives.
				if (images.get(position).getOrigin_path().length() == 0) {
					Intent intent = new Intent(PostedNewActivity.this, AddPhotosActivity.class);
					// pictures() leaves out the tile, so the picker only gets real pictures.
					intent.putExtra("chosen_photos_data", (Serializable) pictures());
					startActivityForResult(intent, REQUEST_PHOTOS);
				} else {
					Intent intent = new Intent(PostedNewActivity.this, PhotosPreviewActivity.class);
					intent.putExtra("from", "posted_new_action");
					intent.putExtra("photos_data", (Serializable) pictures());
					intent.putExtra("chosen_position", position);
					startActivity(intent);
				}
			}
		});

		((EmojiInputLayout) findViewById(R.id.posted_emoji_input)).setListener(new EmojiInputLayout.EmojiInputLayoutListener() {
			@Override
			public void onEmojiSelected(String emojiCode) {
				insertContent(emojiCode);
			}
		});

		findViewById(R.id.posted_paint_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaintBoardDialog dialog = PaintBoardDialog.getIntance(PostedNewActivity.this);
				dialog.setLisenter(new PaintBoardLayout.PaintBoardLisenter() {
					@Override
					public void onPaintCompleted(boolean bFlag, String msg) {
						if (bFlag) {
							// A finished drawing's id goes in at the cursor as [img:ID], with a
							// space on each side.
							insertContent(" [img:" + msg + "] ");
						}
					}
				});
				dialog.show();
			}
		});

		audioArea = findViewById(R.id.posted_audio_area);
		audioPlay = (AudioPlayLayout) findViewById(R.id.posted_audio_play);
		findViewById(R.id.posted_audio_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAudio(null, 0);
			}
		});
		AudioRecordLayout audioRecord = (AudioRecordLayout) findViewById(R.id.posted_audio_record);
		audioRecord.setInitInfo(SharedPrefUtils.getInstance().getsUdid(), "post", null);
		audioRecord.initPopupWin(findViewById(R.id.posted_root));
		audioRecord.setListener(new AudioRecordLayout.AudioRecordLayoutListener() {
			@Override
			public void onPreRecord() {
			}

			@Override
			public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path) {
				// a clip under 300 ms is not sent
				if (len < 300) {
					Toast.makeText(PostedNewActivity.this, R.string.posted_audio_short, Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}

			@Override
			public void onAudioSended(boolean bFlag, String msg, String audio_id, long len) {
				// Only a successful send replaces the clip; a failure keeps whatever clip was set
				// before.
				if (bFlag) {
					setAudio(audio_id, len);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The maps are static and outlive earlier screens, so they are emptied here. Otherwise a
		// path uploaded before would count as started and never be uploaded for this post.
		sendImages.clear();
		checkImages.clear();
		// The grid starts with just the add tile.
		addTile();
		adapter.setImageUrl(images);
		String page = getIntent().getStringExtra("page");
		// Only the page values section_lbbs and section_main fix the channel; any other value
		// leaves kindId null until the dialog sets it.
		if ("section_lbbs".equals(page)) {
			LBbsPostInfo info = (LBbsPostInfo) getIntent().getSerializableExtra("lbbs_Info");
			kindId = info.kind_id;
			channelTv.setText(getString(R.string.dfmh_new_post_channel, info.kind));
		} else if ("section_main".equals(page)) {
			PindaoInfo info = (PindaoInfo) getIntent().getSerializableExtra("pindao_info");
			kindId = info.getId();
			channelTv.setText(getString(R.string.dfmh_new_post_channel, info.getTitle()));
		} else {
			channelTv.setText(R.string.dfmh_new_post_chose_channel_hint);
			channelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choseChannel();
				}
			});
		}
	}

	/** The followed channels (kept in the user's database) to write into. */
	private void choseChannel() {
		final List<PindaoInfo> list;
		try {
			list = DBManager.createDb(this, SharedPrefUtils.getInstance().getsUdid()).findAll(PindaoInfo.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
			return;
		}
		if (list == null || list.isEmpty()) {
			Toast.makeText(this, R.string.posted_no_channel, Toast.LENGTH_SHORT).show();
			return;
		}
		// Titles keep the list's order, so the dialog's which index points straight back into
		// list.
		String[] titles = new String[list.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = list.get(i).getTitle();
		}
		new AlertDialog.Builder(this).setTitle(R.string.post_chose_channel)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						kindId = list.get(which).getId();
						channelTv.setText(getString(R.string.dfmh_new_post_channel, list.get(which).getTitle()));
					}
				}).show();
	}

	private void insertContent(String code) {
		Editable edit = contentEt.getEditableText();
		// getSelectionStart is -1 without a cursor; that case and a cursor at or past the end both
		// append. For example, "abc" with the cursor at 1 and code "[e]" gives "a[e]bc" and end 4.
		int index = contentEt.getSelectionStart();
		// end is worked out before the edit, because the edit changes edit.length().
		int end = index < 0 || index >= edit.length() ? edit.length() + code.length() : index + code.length();
		if (index < 0 || index >= edit.length()) {
			edit.append(code);
		} else {
			edit.insert(index, code);
		}
		// set again so that CommEditText shows the code as its picture, as the reply box does
		contentEt.setText(contentEt.getText());
		// The cursor goes back to just after the inserted code, because setText above moves it.
		contentEt.setSelection(end);
	}

	/**
	 * Called with (null, 0) by the delete button, which hides the area and makes send treat the
	 * post as having no audio.
	 */
	private void setAudio(String id, long len) {
		audioId = id;
		audioLen = len;
		audioPlay.setAudioInfo(id, len);
		audioArea.setVisibility(id != null ? View.VISIBLE : View.GONE);
	}

	/** The pictures, without the add tile. */
	private ArrayList<ImageItem> pictures() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		for (ImageItem item : images) {
			if (item.getOrigin_path().length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	private void addTile() {
		// At the limit no tile is added, so a full grid has no add button.
		if (images.size() < AddPhotosActivity.LIMIT_NUM) {
			ImageItem item = new ImageItem();
			item.setOrigin_path("");
			item.setId("");
			images.add(item);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PHOTOS || resultCode != AddPhotosActivity.RESULT_CHOSEN_PHOTOS || data == null) {
			return;
		}
		// The chosen list replaces the grid's contents, in the order the picker returns them.
		List<ImageItem> chosen = (List<ImageItem>) data.getSerializableExtra("chosen_photos_data");
		images.clear();
		images.addAll(chosen);
		Map<String, String> kept = new HashMap<String, String>();
		for (ImageItem item : chosen) {
			kept.put(item.getOrigin_path(), item.getOrigin_path());
			// Only paths never started are uploaded; pictures kept from before keep their running
			// or finished upload.
			if (checkImages.get(item.getOrigin_path()) == null) {
				upload(item.getOrigin_path());
			}
		}
		// Drops pictures the user unpicked, so picking one again later starts a fresh upload.
		// sendImages keeps their ids, but send looks up only paths still in images.
		checkImages.keySet().retainAll(kept.keySet());
		addTile();
		adapter.setImageUrl(images);
		adapter.notifyDataSetChanged();
	}

	/** Uploads a picked picture; the grid shows its progress until it has an img_id. */
	private void upload(final String path) {
		// Marked before the upload starts, so another picker result arriving meanwhile does not
		// start a second upload of the same path.
		checkImages.put(path, path);
		new UploadPicPresenter(this, new IUploadPicView() {
			@Override
			public void uploading(String percent) {
			}

			@Override
			public void uploadSuccess(String img_id) {
				// The grid is refreshed here, but images does not change.
				sendImages.put(path, img_id);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void uploadFail(String msg) {
				// Removing the path lets the same picture be picked and uploaded again.
				checkImages.remove(path);
				for (int i = 0; i < images.size(); i++) {
					if (images.get(i).getOrigin_path().equals(path)) {
						images.remove(i);
						break;
					}
				}
				// Puts the tile back when it is missing. For example, [A, B, tile] with B failing
				// leaves [A, tile] unchanged. A full grid without a tile that loses a picture ends
				// in a picture, so a tile is appended.
				if (images.isEmpty() || images.get(images.size() - 1).getOrigin_path().length() > 0) {
					addTile();
				}
				adapter.setImageUrl(images);
				adapter.notifyDataSetChanged();
				Toast.makeText(PostedNewActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}).upload(path, "post", false);
	}

	/** Checks the post and sends it to new_post_plus_url: the text, then each picture as [img:ID]. */
	private void send() {
		if (sending) {
			return;
		}
		// kindId is null only when the channel still has to be picked from the dialog.
		if (kindId == null) {
			Toast.makeText(this, R.string.dfmh_new_post_chose_channel_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String subject = subjectEt.getText().toString().trim();
		if (!LbbsFormat.checkSubect(subject)) {
			Toast.makeText(this, R.string.posted_subject_error, Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder content = new StringBuilder(contentEt.getText().toString().trim());
		List<ImageItem> pictures = pictures();
		// One picture still uploading stops the whole send with a toast; the user taps send again
		// once it is done.
		for (ImageItem item : pictures) {
			String imgId = sendImages.get(item.getOrigin_path());
			if (imgId == null) {
				Toast.makeText(this, R.string.posted_uploading, Toast.LENGTH_SHORT).show();
				return;
			}
			content.append("\n[img:").append(imgId).append("]");
		}
		// The text is checked only when there is neither a picture nor a clip. A post with a
		// picture or audio may have empty text.
		if (pictures.isEmpty() && audioId == null && !LbbsFormat.checkContent(content.toString())) {
			Toast.makeText(this, R.string.posted_content_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set only after every check passes, so a refused send leaves the button usable.
		sending = true;
		showCustomToast(getString(R.string.posted_sending));
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		WRequestParams params = new WRequestParams();
		// Without a clip, xid is null and xlen is 0, from setAudio(null, 0) or the field's
		// default.
		params.addBodyParameter("kind_id", kindId, "subject", subject, "content", content.toString(),
				"uid", sp.getsUdid(), "s_id", sp.getsId(), "s_udid", sp.getsUdid(),
				"gps_lng", sp.getLongitude(), "gps_lat", sp.getLatitude(), "addr", sp.getAddress(),
				"xid", audioId, "xlen", audioLen, "xkind", "audio");
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.new_post_plus_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared for every reply, so a failed post can be sent again with the
						// same uploads.
						sending = false;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.getBoolean("ret")) {
								Toast.makeText(PostedNewActivity.this, R.string.posted_success, Toast.LENGTH_SHORT).show();
								// The maps are emptied only after a successful post; a failed one
								// keeps the uploads for the next try.
								sendImages.clear();
								checkImages.clear();
								finish();
								// the home list reloads from its first page, where the new post is
								EventBus.getDefault().post(new PostsRefreshEvent(HotFragment.class.getName()));
							} else {
								Toast.makeText(PostedNewActivity.this, getString(R.string.posted_fail) + json.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(PostedNewActivity.this, getString(R.string.posted_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(WHttpException error, String msg) {
						sending = false;
						Toast.makeText(PostedNewActivity.this, getString(R.string.posted_fail) + msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
