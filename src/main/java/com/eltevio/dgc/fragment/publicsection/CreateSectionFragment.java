/*
 * Builds a form for creating a section: it inflates the layout, labels the fields through
 * StringUtil.formatPinDaoName, and wires the logo, location and login rows to activities whose
 * results return through onActivityResult. A logo upload leaves an image id as the tag_img_id tag
 * on pindaoLogo, and the location picker fills address and the GPS fields. createChannel validates
 * the form, then POSTs it with the saved session values. Login state is read from SharedPrefUtils
 * in userInfo and read again whenever EventBus delivers a LoginStatusEvent, which depends on the
 * register and unregister pair in onCreate and onDestroy.
 */
package com.eltevio.dgc.fragment.publicsection;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnotia.img.CommCutImgUtil;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.SelectAddressActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.mvp.viewimpl.CreateSectionViewImpl;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.format.StringUtil;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.util.LinkedHashMap;

/**
 * - create_login_info
 * - create_login_ly
 * - create_pindao_logo
 * - create_pin_dao_ico_tv
 * - create_name
 * - create_pindao_name
 * - create_set
 * - create_pindao_set2
 * - create_jj
 * - create_pindao_jj
 * - create_pindao_loc
 * - create_loc_text
 * - create_loc_text2
 */
public class CreateSectionFragment extends BaseFragment {
	public TextView pindaoLocating2;
	public TextView pindaoLocating;
	/**
	 * Request code for the location picker; onActivityResult also requires the returned result
	 * code to be the literal 88.
	 */
	public static final int LOC_REQUEST_CODE = 88;
	private EditText pindaoName;
	private EditText pindaoJJ;

	private LinearLayout loginInfoLayout;

	private TextView loginInfoTextView;

	private ImageView pindaoLogo;

	private RelativeLayout root;

	String uid;
	String session;
	String userName;
	private TextView pindaoSet;
	private LinearLayout createLogin;

	private final LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
	Drawable defaultImg = null;

	CommCutImgUtil imgUtil = null;

	private String address;

	/**
	 * kBoxIds, kStatus, kStatusFlag and kStatusVal are parallel arrays, so the same index refers
	 * to the same option in each.
	 */
	int kBoxIds[] = { R.id.nm_status, R.id.img_status, R.id.audio_status, };

	CheckBox kStatus[] = new CheckBox[kBoxIds.length];
	boolean kStatusFlag[] = new boolean[kBoxIds.length];

	/**
	 * Single-bit values that createChannel ORs together for each set flag: flags true, false, true
	 * give 1 | 4 = 5 for k_status.
	 */
	int kStatusVal[] = { 1, 2, 4 };

	/**
	 * Both coordinates stay 0.0 until a location result arrives, and createChannel sends them
	 * either way.
	 */
	private double gps_lng;

	private double gps_lat;
	private Button createBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate, not with the view, keeps login events arriving while the view
		// is torn down and rebuilt; onDestroy unregisters so the bus drops its reference.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		root = (RelativeLayout) inflater.inflate(R.layout.channel_create_pindao, container, false);

		defaultImg = getResources().getDrawable(R.drawable.shop_service_g_1);
		imgUtil = new CommCutImgUtil(getmContext(), 200, 200);
		initView();

		return root;
	}

	private void initView() {
		map.put("匿名", 1);
		map.put("管理员", 4);
		loginInfoLayout = (LinearLayout) root.findViewById(R.id.create_login_ly);
		loginInfoTextView = (TextView) root.findViewById(R.id.create_login_info);
		pindaoLogo = (ImageView) root.findViewById(R.id.create_pindao_logo);
		pindaoLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddPhotosActivity.class);
				intent.putExtra("add_head_img_action", 1);
				// Request code 1 is matched in onActivityResult to start the logo upload.
				startActivityForResult(intent, 1);
			}
		});

		((TextView) root.findViewById(R.id.create_pin_dao_ico_tv)).setText(StringUtil.formatPinDaoName(getActivity(), R.string.oc_create_channel_icon) + "");
		((TextView) root.findViewById(R.id.create_name)).setText(StringUtil.formatPinDaoName(getActivity(), R.string.oc_create_channel_name) + "");
		((TextView) root.findViewById(R.id.create_set)).setText(StringUtil.formatPinDaoName(getActivity(), R.string.oc_create_channel_setting) + "");
		((TextView) root.findViewById(R.id.create_jj)).setText(StringUtil.formatPinDaoName(getActivity(), R.string.oc_create_channel_summary) + "");

		pindaoName = (EditText) root.findViewById(R.id.create_pindao_name);
		pindaoName.setHint(StringUtil.formatPinDaoName(getActivity(), R.string.oc_create_channel_input_name) + "");
		pindaoJJ = (EditText) root.findViewById(R.id.create_pindao_jj);
		pindaoJJ.setHint(StringUtil.formatPinDaoName(getActivity(), R.string.oc_channel_input_summary) + "");
		pindaoSet = (TextView) root.findViewById(R.id.create_pindao_set2);
		RelativeLayout locLayout = (RelativeLayout) root.findViewById(R.id.create_pindao_loc);
		pindaoLocating = (TextView) root.findViewById(R.id.create_loc_text);
		pindaoLocating2 = (TextView) root.findViewById(R.id.create_loc_text2);

		locLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.putExtra("activity", "channel");
				intent.setClass(getActivity(), SelectAddressActivity.class);
				startActivityForResult(intent, LOC_REQUEST_CODE);
			}
		});

		createBtn = (Button) root.findViewById(R.id.create_btn);
		createBtn.setText(StringUtil.formatPinDaoName(getActivity(), R.string.oc_create_channel_btn_text));
		createBtn.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));

		// userInfo sets the visibility of loginInfoLayout, so it must run after that view is
		// looked up above.
		userInfo();

		// Uses the same view id as loginInfoLayout, so the row shown while logged out is the one
		// that opens the login screen.
		createLogin = (LinearLayout) root.findViewById(R.id.create_login_ly);
		createLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getmContext(), LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView returns, so createBtn has already been found by initView.
		initData();
	}

	private void initData() {
		createBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// userName is the cached value from userInfo, refreshed on each LoginStatusEvent;
				// null or empty sends the user to log in instead of submitting.
				if (userName == null || userName.length() <= 0) {
					Intent intent = new Intent();
					intent.setClass(getmContext(), LoginActivity.class);
					startActivity(intent);
				} else {
					createChannel();
				}
			}
		});
	}

	/**
	 * Reads the user name, device id and session id that createChannel later sends; an empty name
	 * counts as logged out.
	 */
	private void userInfo() {
		userName = SharedPrefUtils.getInstance().getUserName();
		uid = SharedPrefUtils.getInstance().getsUdid();
		session = SharedPrefUtils.getInstance().getsId();

		if (userName == null || userName.length() <= 0) {
			loginInfoLayout.setVisibility(View.VISIBLE);
		} else {
			loginInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and returns without a request: a
	 * name shorter than 2 characters, a summary shorter than 10, or a logo with no uploaded image
	 * id. For example, name "A" stops at the name check even if the summary is also short.
	 */
	public void createChannel() {
		String url = UrlApi.getUrl(getmContext(), R.string.create_huashuo_pd_url);
		String app_kind = getString(R.string.ibg_kind);

		String pdName = pindaoName.getText().toString();
		String pdJJ = pindaoJJ.getText().toString();
		int k_status = 0;

		for (int i = 0; i < kStatusVal.length; i++) {
			if (kStatusFlag[i]) {
				k_status |= kStatusVal[i];
			}
		}

		if (pdName == null || pdName.length() < 2) {
			Toast.makeText(getmContext(), getString(R.string.oc_create_channel_check_name), Toast.LENGTH_SHORT).show();
			return;
		}
		if (pdJJ == null || pdJJ.length() < 10) {
			Toast.makeText(getmContext(), getString(R.string.oc_create_channel_check_summary), Toast.LENGTH_SHORT).show();
			return;
		}
		if (pindaoLogo == null || pindaoLogo.getTag(R.id.tag_img_id) == null) {
			Toast.makeText(getmContext(), getString(R.string.oc_create_channel_check_icon), Toast.LENGTH_SHORT).show();
			return;
		}

		if (address != null) {
			if (address.length() > 0) {

			}
		}

		LogUtils.d("img_id:" + pindaoLogo.getTag(R.id.tag_img_id));
		OCHttpUtils ocHttpUtils = new OCHttpUtils();
		WRequestParams params = new WRequestParams();
		// Arguments alternate key and value; uid is sent both as uid and as s_udid, and address
		// may still be null when no location was picked.
		params.addBodyParameter("uid", uid, "s_id", session, "s_udid", uid, "name", pdName, "desc", pdJJ, "app_kind", app_kind, "k_status", k_status, "gps_lng",
				gps_lng, "gps_lat", gps_lat, "loc_addr", address, "img_id", pindaoLogo.getTag(R.id.tag_img_id));

		// The request is asynchronous, so the log line after this call runs before either
		// callback.
		ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				Toast.makeText(getmContext(), getString(R.string.oc_create_channel_error) + arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e("频道创建是否成功？？？" + arg0.result);
				Gson gson = new Gson();
				ResultApi resultApi;
				// Unparseable JSON shows the JSON error toast and ends the callback.
				try {
					resultApi = gson.fromJson(arg0.result, ResultApi.class);
				} catch (Exception e) {
					Toast.makeText(getmContext(), getString(R.string.oc_json_error), Toast.LENGTH_SHORT).show();
					return;
				}
				// On success the form is reset, including the image tag, so the next submission
				// needs a new logo upload; address and the GPS fields are not reset and are sent
				// again unless a new location is picked.
				if (resultApi.isRet()) {
					pindaoLogo.setTag(R.id.tag_img_id, null);
					pindaoName.setText("");
					pindaoLocating2.setText("");
					pindaoJJ.setText("");
					pindaoLogo.setImageDrawable(getResources().getDrawable(R.drawable.section_channel_logo));
					Toast.makeText(getmContext(), resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getmContext(), resultApi.getMsg() + "", Toast.LENGTH_SHORT).show();
				}
			}
		});

		LogUtils.e("频道信息  ------- 名称:" + pdName + "   简介:" + pdJJ);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is the photo picker opened from the logo. Only RESULT_HEAD_PHOTO carries a
		// chosen path, which is uploaded under the "pindao" kind and shown in pindaoLogo.
		if (requestCode == 1) {
			if (resultCode == AddPhotosActivity.RESULT_HEAD_PHOTO) {
				String path = data.getStringExtra("chosen_head_photo_data");
				// The view implementation is handed pindaoLogo, the view whose tag_img_id tag
				// createChannel checks before submitting.
				IUploadPicView headPicView = new CreateSectionViewImpl(getActivity(), pindaoLogo);
				UploadPicPresenter uploadPicPresenter = new UploadPicPresenter(getActivity(), headPicView);
				uploadPicPresenter.upload(path, "pindao", false);
			}
		}

		// The picker returns the coordinates as strings; Double.parseDouble turns "31.2" into 31.2
		// and throws NumberFormatException on text that is not a number.
		if (requestCode == LOC_REQUEST_CODE && resultCode == 88) {
			address = data.getStringExtra("address");
			pindaoLocating2.setText("" + address);
			gps_lat = Double.parseDouble(data.getStringExtra("gps_lat"));
			gps_lng = Double.parseDouble(data.getStringExtra("gps_lng"));
		}
	}

	/**
	 * EventBus finds this handler by its method name and calls it on the main thread, so userInfo
	 * can update the view and the cached user name that the create button checks.
	 */
	public void onEventMainThread(LoginStatusEvent statusEvent) {
		userInfo();
	}
}
