package com.eltevio.dgc.mvp.presenter;

import android.content.Context;
import android.widget.Toast;

import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.mvp.view.IFollowView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowPresenter {
	private Context mContext;
	private IFollowView iFollowView;

	public FollowPresenter(Context context, IFollowView iFollowView) {
		this.mContext = context;
		this.iFollowView = iFollowView;
	}

	/**
	 * The view is updated only when both the view and the list are non-null. Membership depends on
	 * PindaoInfo.equals.
	 */
	public void isFollow(PindaoInfo obj, List<PindaoInfo> hasFollowList, DbUtils dbUtils) {
		if (iFollowView != null && hasFollowList != null) {
			if (hasFollowList.contains(obj)) {
				iFollowView.follow();
			} else {
				iFollowView.unFollow();
			}
		}
	}

	public void sendFollow(PindaoInfo obj, List<PindaoInfo> hasFollowList, DbUtils dbUtils) {
		sendFollow(obj, hasFollowList, dbUtils, false);// 默认不立即同步
	}

	/**
	 * Toggles follow state. When offline, it only shows a toast and changes nothing.
	 */
	public void sendFollow(PindaoInfo obj, List<PindaoInfo> hasFollowList, DbUtils dbUtils, boolean syncNow) {
		if (SharedPrefUtils.getInstance().getsNetStatus().equals("UnKnown")
				|| SharedPrefUtils.getInstance().getsNetStatus().equals("No")) {
			Toast.makeText(mContext, "无法连接到网络，请先连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

		if (hasFollowList == null) {
			hasFollowList = new ArrayList<>();
		}
		// Only these fields are copied. Title and desc go through + "", so a null becomes the text
		// "null".
		PindaoInfo pd = new PindaoInfo();

		pd.setId(obj.getId());
		pd.setImg_id(obj.getImg_id());
		pd.setTitle(obj.getTitle() + "");
		pd.setPost_num(obj.getPost_num());
		pd.setUser_num(obj.getUser_num());
		pd.setDesc(obj.getDesc() + "");

		// The caller's list is changed in place. If null was passed, the new list is not visible
		// to the caller.
		if (hasFollowList.contains(pd)) {
			hasFollowList.remove(pd);
			try {
				dbUtils.delete(pd);
			} catch (DbException e) {
				e.printStackTrace();
				hasFollowList.add(pd);
				return;
			}
			iFollowView.unFollow();
		} else {
			hasFollowList.add(pd);
			try {
				LogUtils.e("getTitle:" + dbUtils.findAll(PindaoInfo.class).size());
				dbUtils.saveOrUpdate(pd);
				LogUtils.e("getTitle:" + dbUtils.findAll(PindaoInfo.class).size());
			} catch (DbException e) {
				e.printStackTrace();
				hasFollowList.remove(pd);
				return;
			}
			iFollowView.follow();
		}
		// Without syncNow, the change stays local until an upload is triggered elsewhere.
		if (syncNow) {// 需要立即同步
			EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload"));
		}
	}
}
