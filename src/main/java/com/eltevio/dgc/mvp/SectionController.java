package com.eltevio.dgc.mvp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.CloudPinDaoInfo;
import com.eltevio.dgc.entity.NativePindaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.CloudPinDaoApi;
import com.eltevio.dgc.entity.api.NativePinDaoListApi;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.db.sqlite.Selector;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the followed-channel list in step across three stores: a per-user database, a per-user
 * SharedPreferences file and the server. In that file, "ver" holds the last server version and
 * "temp" holds the JSON of local changes not yet uploaded.
 */
public class SectionController {
	private  Context mContext;
	private DbUtils dbUtils;
	private SharedPreferences sp;
	public SectionController(Context context) {
		mContext = context;
	}


	
	/**
	 * Must run before the other methods, because it creates dbUtils and sp. Both are keyed by the
	 * udid, so each user gets separate storage.
	 */
	public void preInit(boolean isNewUser) {
		dbUtils = DBManager.createDb(mContext, SharedPrefUtils.getInstance().getsUdid());
		sp = mContext.getSharedPreferences(SharedPrefUtils.getInstance().getsUdid(), Context.MODE_PRIVATE);
		boolean isTableExist = false;
		try {
			isTableExist = dbUtils.tableIsExist(PindaoInfo.class);
			// Listeners are told to load whatever is already stored before any network result
			// arrives.
			EventBus.getDefault().post(new PindaoListEvent("pin_dao_load"));
			LogUtils.i("--------表：-------" + isTableExist);
			dbUtils.createTableIfNotExist(PindaoInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// With no table yet, sync restarts from version 0 with no pending upload.
		if (!isTableExist) {// 第一次没表
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("ver", 0);
			ed.putString("temp", null);
			ed.commit();
		} else {
			// An existing table means this is not a new user, whatever the caller passed.
			isNewUser = false;
		}
		UpdateNativePindao(isNewUser);
		// Pending local edits are uploaded first. The server list is downloaded only when nothing
		// is pending, so a download never replaces unsent edits.
		if (!isNewUser) {// 非第一次唤起
			if (sp.getString("temp", null) == null) {
				requestData();
			} else {
				saveFollowListToNet();
			}
		}
	}

	/**
	 * Replaces the NativePindaoInfo table with the server's recommended channels. For a new user,
	 * it also seeds the follow table with the first five of them.
	 */
	private void UpdateNativePindao(final boolean isNewUser) {
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		final WRequestParams params = new WRequestParams();
		String s_ibg_kind = mContext.getString(R.string.ibg_kind);
		params.addBodyParameter("s_ibg_kind", s_ibg_kind);

		String url = UrlApi.getUrl(mContext, R.string.pindao_init_tj_url);
		final RequestCallBack<String> callBack = new OCRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Gson gson = new Gson();
				LogUtils.i("-update native--" + responseInfo.result);
				NativePinDaoListApi api;
				try {
					api = gson.fromJson(responseInfo.result,
							NativePinDaoListApi.class);
				} catch (Exception e) {
					// An unparseable response leaves the stored table untouched.
					return;
				}
				// 将kind替换一下

				for (int i = 0; api.getList() != null && i < api.getList().size(); i++) {
					if (!api.getList().get(i).getKind()
							.equals("huashuo_pd")) {
						api.getList()
								.get(i)
								.setTitle(api.getList().get(i).getKind());
						api.getList().get(i).setKind("huashuo_pd");
					}
				}
				try {
					// Delete-then-save makes the table mirror the response exactly. If the save
					// fails after the delete, the table stays empty until the next successful
					// fetch.
					dbUtils.deleteAll(NativePindaoInfo.class);
					dbUtils.saveOrUpdateAll(api.getList());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isNewUser) {// 新用户进入则从数据库中搜出list更新展示本地数据
					try {
						// At most five rows are copied, and only the fields set below.
						List<NativePindaoInfo> customPdList = dbUtils
								.findAll(Selector.from(NativePindaoInfo.class)
										.limit(5));
						List<PindaoInfo> pdList = new ArrayList<>();
						for (int i = 0; i < customPdList.size(); i++) {
							PindaoInfo info = new PindaoInfo();
							info.setId(customPdList.get(i).getId());
							info.setImg_id(customPdList.get(i).getImg_id());
							info.setTitle(customPdList.get(i).getTitle());
							info.setDesc(customPdList.get(i).getDesc());
							info.setUser_num(customPdList.get(i).getUser_num());
							info.setPost_num(customPdList.get(i).getPost_num());
							pdList.add(info);
						}
						dbUtils.saveOrUpdateAll(pdList);
						EventBus.getDefault().post(
								new PindaoListEvent("pin_dao_load"));
						customPdList.clear();
						pdList.clear();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				LogUtils.e("-update native--" + msg);
			}
		};
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, callBack);

	}

	/**
	 * Sends the stored "ver" to the server. On ret, the returned version is saved even when the
	 * list turns out empty.
	 */
	private void requestData() {
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		final WRequestParams params = new WRequestParams();
		LogUtils.e("request ver:" + sp.getInt("ver", 0));
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "ver",
				sp.getInt("ver", 0));

		String url = UrlApi.getUrl(mContext, R.string.pindao_get_user_list_url);
		RequestCallBack<String> callBack = new OCRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Gson gson = new Gson();
				LogUtils.e("云同步频道:" + responseInfo.result);
				CloudPinDaoApi api;
				try {
					api = gson.fromJson(responseInfo.result, CloudPinDaoApi.class);
				} catch (Exception e) {
					LogUtils.e("Cloud Sync:" + e.getMessage());
					return;
				}
				if (api.isRet()) {
					SharedPreferences.Editor ed = sp.edit();
					LogUtils.e("云同步频道网络 ver:" + api.getVer());
					ed.putInt("ver", api.getVer());
					ed.commit();
					// "list" is itself a JSON string, so it is parsed a second time into
					// CloudPinDaoInfo.
					if (api.getList() != null && !api.getList().equals("")) {
						CloudPinDaoInfo info;
						try {
							info = gson.fromJson(api.getList(), CloudPinDaoInfo.class);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
							return;
						}
						if (info.getList() != null) {
							// 过滤功能性的
							for (int i = 0; i < info.getList().size(); i++) {
								String kind = info.getList().get(i).getKind();
								if (kind != null && kind.equals("comm_fuc")) {
									info.getList().remove(i);
									i--;
								}
							}
							// 这里也要过滤
							for (int i = 0; i < info.getList().size(); i++) {
								if (info.getList().get(i).getKind() != null
										&& !info.getList().get(i).getKind()
										.equals("huashuo_pd")) {
									info.getList()
											.get(i)
											.setTitle(info.getList().get(i).getKind());
									info.getList().get(i).setKind("huashuo_pd");
								}
							}
							try {
								// The local follow table is replaced wholesale by the server copy.
								dbUtils.deleteAll(PindaoInfo.class);
								dbUtils.saveOrUpdateAll(info.getList());
							} catch (DbException e) {
								e.printStackTrace();
							}
							EventBus.getDefault().post(
									new PindaoListEvent("pin_dao_load"));
						}
					}
				}

			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				LogUtils.e("---" + msg);
			}
		};
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, callBack);
	}

	/**
	 * Stores the current follow list as the pending "temp" upload and writes the normalized rows
	 * back. When no list could be read, the table is dropped instead.
	 */
	public void saveFollowList() {
		List<PindaoInfo> hasFollowList = null;
		try {
			hasFollowList = dbUtils.findAll(PindaoInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		CloudPinDaoInfo cloudPinDaoInfo = new CloudPinDaoInfo();
		cloudPinDaoInfo.setIbg_udid(SharedPrefUtils.getInstance().getsUdid());
		for (int i = 0; hasFollowList != null && i < hasFollowList.size(); i++) {
			// Channels followed from a list (FollowPresenter) are stored without a kind.
			if (hasFollowList.get(i).getKind() == null) {
				hasFollowList.get(i).setKind("huashuo_pd");
			} else if (!hasFollowList.get(i).getKind().equals("huashuo_pd")) {
				hasFollowList.get(i).setTitle(hasFollowList.get(i).getKind());
				hasFollowList.get(i).setKind("huashuo_pd");
			}
		}
		cloudPinDaoInfo.setList(hasFollowList);
		Gson gson = new Gson();
		String newList = gson.toJson(cloudPinDaoInfo);
		// sp is null until preInit has run. In that case only the database is updated and nothing
		// is queued for upload.
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("temp", newList);
			// Rewrites "ver" with its own value, so only "temp" changes here.
			ed.putInt("ver", sp.getInt("ver", 0));
			ed.commit();
			LogUtils.i("增删 本地缓存存储" + newList);
		}
		try {
			if (hasFollowList != null) {
				LogUtils.e("--------------------" + hasFollowList.size());
				dbUtils.saveOrUpdateAll(hasFollowList);
			} else {
				dbUtils.dropTable(PindaoInfo.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when no upload is pending. On failure or ret false, "temp" is kept, so the next
	 * preInit retries the upload.
	 */
	public void saveFollowListToNet() {

		if (sp == null || sp.getString("temp", null) == null || mContext == null) {
			LogUtils.d("-30s null save follow list:--");
			return;
		}

		String uid = SharedPrefUtils.getInstance().getsUdid();
		final String newList = sp.getString("temp", null);

		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		final WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", uid, "list", newList);

		String url = UrlApi.getUrl(mContext, R.string.pindao_save_user_pindaolist_url);
		RequestCallBack<String> callBack = new OCRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				LogUtils.e("-save follow list:--" + responseInfo.result);
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					// Only a confirmed save clears "temp" and adopts the server's new version.
					if (jobj.getBoolean("ret")) {
						LogUtils.e("-save follow list:--" + sp);
						if (sp != null) {
							SharedPreferences.Editor ed = sp.edit();
							if (newList.equals(sp.getString("temp", null))) {
								ed.putString("temp", null);
							}
							ed.putInt("ver", jobj.getInt("ver"));
							ed.commit();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				LogUtils.e("save follow list:：" + msg);
			}
		};
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, callBack);
	}

}
