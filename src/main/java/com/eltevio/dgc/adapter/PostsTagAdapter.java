/*
 * Supplies up to three pinned-post rows. Each row shows the post subject beside a skin-coloured
 * prefix tag. Tapping a row opens the post viewer with the post attached as an extra. A long press
 * by a manager on the section screen prepares a confirm dialog whose confirm button unpins that
 * post. The static setTopPost sends the pin or unpin request, reports the outcome in a toast and,
 * on success, updates the screen that called it.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.WAlertDialog;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.List;

public class PostsTagAdapter extends BaseAdapter {
	private Context context;
	private List<PostsSimpleInfo> list;

	public PostsTagAdapter(Context context, List<PostsSimpleInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Caps the row count at three. A list of 5 posts yields 3 rows, a list of 2 yields 2, and
		// a null list yields 0, so positions past index 2 are never requested.
		return list == null ? 0 : (list.size() > 3 ? 3 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.posts_tag_layout, null);
			holder.postsTv = (TextView) convertView.findViewById(R.id.posts_tag_tv);

			// The skin drawable and colour are applied only when a row is first inflated; recycled
			// rows keep what they were given here.
			convertView.findViewById(R.id.posts_tag_prefix_ll).setBackgroundDrawable(
					SkinPackageManager.getDIYDrawable("oc_section_main_zhi_ding_tag_frame"));
			((TextView) convertView.findViewById(R.id.posts_tag_prefix_tv)).setTextColor(SkinPackageManager
					.getDIYColor("oc_section_main_zhi_ding_tag_font"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are rebound on every call because a recycled row may have held another post,
		// and the final info captured here ties the tap to this position's post.
		if (list != null) {
			final PostsSimpleInfo info = list.get(position);
			holder.postsTv.setText(info.getSubject());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The context must be a BaseFragmentActivity, because the start call casts it.
					// The host receives request code 88 back in its result callback.
					Intent intent = new Intent();
					intent.putExtra("page", "simpleInfo_page");
					intent.putExtra("simpleInfo", info);
					intent.setClass(context, LbbsPostViewActivity.class);
					((BaseFragmentActivity) context).startActivityForResult(intent, 88);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// For non-managers or other host screens nothing happens, yet the handler
					// still returns true. The press is therefore consumed and no normal click
					// follows it.
					if (context instanceof SectionMainActivity) {
						if (((SectionMainActivity) context).isManager()) {
							final WAlertDialog dialog = new WAlertDialog(context);
							dialog.getTitle().setText(context.getString(R.string.oc_posts_cancel_top_dialog_title));
							dialog.setSureOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.getDialog().dismiss();
									// Reads the post from the list again at the captured position
									// and passes false, which picks the clear-flag URL in
									// setTopPost.
									setTopPost(context, list.get(position).getPost_id(), false);
								}
							});
						}
					}
					return true;
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView postsTv;
	}

	/**
	 * 置顶取消操作
	 * 
	 * @param context
	 * @param post_id
	 * @param setTop
	 *            true:置顶；false:取消置顶
	 */
	public static void setTopPost(final Context context,final String post_id, final boolean setTop) {
		// The body carries the uid from SharedPrefUtils, the post id and a flag of 1 in both
		// cases, so only the chosen URL resource differs between pinning and unpinning.
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "post_id", post_id, "flag", 1);
		String url = UrlApi.getUrl(context, setTop ? R.string.post_set_flag_url : R.string.post_clear_flag_url);
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Gson gson = new Gson();
				try {
					// A body Gson cannot parse, or one that parses to null so that ret.isRet()
					// throws, falls into the catch and shows the JSON error toast.
					ResultApi ret = gson.fromJson(responseInfo.result, ResultApi.class);
					if (ret.isRet()) {
						BaseFragmentActivity.showCustomToast(context,
								setTop ? context.getString(R.string.oc_posts_top_success_toast) : context
										.getString(R.string.oc_posts_cancel_top_success_toast));
						// After success the host is updated: the section screen reloads its tag
						// rows, and the post viewer stores the opposite of setTop. Any other
						// context only gets the toast.
						if (context instanceof SectionMainActivity) {
							((SectionMainActivity) context).refreshTagData();
						} else if (context instanceof LbbsPostViewActivity) {
							((LbbsPostViewActivity) context).setPdFlag(!setTop);
						}
					} else {
						// Appending an empty string turns a null message into the text null rather
						// than handing null to the toast; the failure toast below does the same
						// with msg.
						Toast.makeText(context, ret.getMsg() + "", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.oc_json_error), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				super.onFailure(error, msg);
				Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
