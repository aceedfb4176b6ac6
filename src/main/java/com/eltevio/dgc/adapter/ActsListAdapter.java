/*
 * Shows a list of activity entries, each with the owner's avatar, name, a relative creation time
 * and subject, plus a delete button. The adapter holds the caller's list itself, not a copy, so
 * the list given to the constructor is the one read by getView and shrunk after a delete. Pressing
 * delete posts the entry's post_id and uid with op 0 and act_kind 1. Only a JSON reply whose ret
 * field is true removes the entry and redraws.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ActsInfo;
import com.eltevio.dgc.util.TimeTool;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.ixoshop.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActsListAdapter extends BaseAdapter {

	private Context context;
	private List<ActsInfo> infos;
	private LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	public ActsListAdapter(Context context, List<ActsInfo> infos) {
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView still index the list directly
		// and need it non-null.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ActsInfo info = infos.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.acts_item, null);
			holder = new ViewHolder();
			holder.imageView = (CircleImageView) convertView.findViewById(R.id.acts_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.acts_owner_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.acts_create_time);
			holder.subjectText = (TextView) convertView.findViewById(R.id.acts_subject);
			holder.delActs = (Button) convertView.findViewById(R.id.del_acts);
			holder.info = info;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, info.getImg_id());
		bitmapUtils.display(holder.imageView, url);

		holder.nameText.setText(info.getOwner_name());
		// Seconds are turned into milliseconds before formatting, with long arithmetic from the L
		// suffix.
		holder.timeText.setText("" + TimeTool.getFriedlyTimeStr(info.getCreate_time() * 1000L));

		holder.subjectText.setText(info.getSubject());

		// The listener is replaced on every bind, so a recycled row's button acts on the item now
		// shown in it.
		holder.delActs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delActs(info, position);
			}
		});

		return convertView;
	}

	public void delActs(final ActsInfo info, final int position) {

		String url = UrlApi.getUrl(context, R.string.bbs_act_del);

		OCHttpUtils httpUtils = new OCHttpUtils();
		LogUtils.e("--删除收藏--  " + info.getUid() + "    " + SharedPrefUtils.getInstance().getsUdid());
		LogUtils.e("------ post_id:" + info.getPost_id() + "  uid:" + info.getUid() + "  op:0   act_kind:1");
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("post_id", info.getPost_id(), "uid", info.getUid(), "op", 0, "act_kind", 1);

		// The list changes only inside onSuccess, so the row stays visible until a successful
		// reply arrives.
		httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				// Request failures show the reason text from the callback and leave the list
				// unchanged.
				Toast.makeText(context, "删除失败，原因：" + arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				LogUtils.e("删除收藏是否成功? json: " + arg0.result);

				try {
					JSONObject object = new JSONObject(arg0.result);

					// A body that isn't JSON, or a ret field that is missing or not a boolean,
					// throws JSONException. That lands in the catch below, which shows no message
					// and leaves the list as it is.
					if (object != null && object.getBoolean("ret")) {
						// 删除成功
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						// Removes the deleted entry itself, then redraws.
						infos.remove(info);
						notifyDataSetChanged();
					} else {
						// 删除失败
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public class ViewHolder {
		public CircleImageView imageView;
		public TextView nameText;
		public TextView timeText;
		public TextView subjectText;
		public Button delActs;

		public ActsInfo info;
	}
}
