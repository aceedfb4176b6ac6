/*
 * Shows the signed-in user's name, id, phone and avatar, or sign-in prompts when no user name is
 * stored, and sends taps on the menu rows to other screens. initData reads the profile values from
 * SharedPrefUtils. onCreateView runs it once with an avatar refresh, and it runs again after a
 * server profile fetch, a LoginStatusEvent or a return from the personal-info screen. getUserInfo
 * posts the stored id to the user-info URL and writes the name, phone and image id back to
 * preferences. The fragment is registered on the EventBus from onCreate to onDestroy, and
 * DynamicInfoEvent refreshes the new-version badge and the three red-dot counters.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.ActsListActivity;
import com.eltevio.dgc.activity.ChatActivity;
import com.eltevio.dgc.activity.CommListActivity;
import com.eltevio.dgc.activity.HistoryActivity;
import com.eltevio.dgc.activity.InboxMeActivity;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.PersonalInfoActivity;
import com.eltevio.dgc.activity.SettingActivity;
import com.eltevio.dgc.activity.TopicsActivity;
import com.eltevio.dgc.activity.VisitorInfoListActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.activity.wallet.WalletActivity;
import com.eltevio.dgc.entity.api.LoginAutoApi;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.mvp.presenter.ChatPresenter;
import com.eltevio.dgc.mvp.presenter.DynamicPresenter;
import com.eltevio.dgc.mvp.presenter.RedDotPresenter;
import com.eltevio.dgc.mvp.presenter.UploadPicPresenter;
import com.eltevio.dgc.mvp.presenter.WalletPresenter;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.mvp.viewimpl.DynamicRedDotView;
import com.eltevio.dgc.mvp.viewimpl.HeadPicViewImpl;
import com.eltevio.dgc.mvp.viewimpl.RedDotView;
import com.eltevio.dgc.util.format.StringUtil;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.WAlertDialog;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

/**
 * 个人中心界面
 */
public class MeFragment extends BaseFragment {

    /**
     * Index-aligned with clickId: entry i is the screen opened by the view clickId[i], so both
     * arrays must keep the same length and order; for example, index 0 pairs me_my_wallet_ll with
     * WalletActivity.
     */
    private final Class[] toCls = new Class[] { WalletActivity.class, ChatActivity.class, InboxMeActivity.class, TopicsActivity.class,
            CommListActivity.class, VisitorInfoListActivity.class, HistoryActivity.class, ActsListActivity.class, MoreInfoWebViewActivity.class,
            SettingActivity.class };
    private final int[] clickId = new int[] { R.id.me_my_wallet_ll, R.id.me_my_chat_ll, R.id.me_my_dynamic_rl, R.id.me_my_topic_rl,
            R.id.me_my_follow_rl, R.id.me_my_visitor_rl, R.id.me_my_read_rl, R.id.me_my_collect_rl, R.id.me_about_rl, R.id.me_setting_rl };
    private TextView nameText, uidText, phoneText;
    private Button logoutBtn;//exit
    /**
     * Copies of the preference values taken in initData; a non-empty name selects the logged-in
     * behaviour of the log-out button, the info row and the avatar.
     */
    private String name, ibg_udid, phone;
    private RelativeLayout userInfoBtn;
    private BitmapUtils bitmapUtils;
    private LinearLayout root;
    private ImageView headImage;
    /**
     * Created in initViews, so they stay null until onCreateView has run; the DynamicInfoEvent
     * handler checks for that before using them.
     */
    private RedDotPresenter walletPresenter,chatPresenter,dynamicPresenter;
    private ImageView newAppImg;


    /**
     * Fetches the profile for udid asynchronously; only a response whose ret flag is true changes
     * preferences or the screen, and a failure is only logged.
     */
    private void getUserInfo(final String udid) {
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        final WRequestParams params = new WRequestParams();
        params.addBodyParameter("phone_uid", udid,"all_info","not");
        String url = UrlApi.getUrl(MainApplication.getContext(), R.string.get_user_info_url);
        RequestCallBack<String> callBack = new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                LogUtils.e("-get user info--" + responseInfo.result);
                LoginAutoApi api;
                // A body that Gson cannot parse becomes a result with ret false, so it is ignored
                // instead of throwing inside the callback.
                try {
                    api = gson.fromJson(responseInfo.result, LoginAutoApi.class);
                } catch (Exception e) {
                    api = new LoginAutoApi();
                    api.setRet(false);
                }
                if (api.isRet()) {
                    // The id used for the request becomes the stored current id, together with the
                    // returned name and phone.
                    SharedPrefUtils.getInstance().putSUDID(udid);
                    SharedPrefUtils.getInstance().putUserName(api.getName());
                    SharedPrefUtils.getInstance().putPhoneNum(api.getPhone());
                    StringUtil.pm(api.getPm(),api.getKind_ids());
                    // If the returned image id equals the stored one, only the text is refreshed,
                    // and only while the fragment is attached. Otherwise the new id is saved and a
                    // LoginStatusEvent is posted, whose handler calls initData(true) and reloads
                    // the avatar.
                    if (api.getImg_id().equals(SharedPrefUtils.getInstance().getUserImgId())) {
                        if (isAdded()) {
                            initData(false);
                        }
                    } else {
                        SharedPrefUtils.getInstance().putUsrImgId(api.getImg_id());
                        EventBus.getDefault().post(new LoginStatusEvent());
                    }
                }

            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                LogUtils.e("get user info failure:" + msg);
            }
        };
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, callBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy means events can arrive before the view
        // exists, which is why the handlers check root, newAppImg and the presenters for null.
        EventBus.getDefault().register(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = (LinearLayout) inflater.inflate(R.layout.fragment_me_new, container, false);
        // A tap on the background posts a channel-list refresh and a LoginStatusEvent, and the
        // second makes this fragment reload its own data as well.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));
                EventBus.getDefault().post(new LoginStatusEvent());
            }
        });
        // Must be created before initViews, because initData(true) there may call getHeadImg,
        // which loads through bitmapUtils.
        bitmapUtils = new BitmapUtils(getActivity());
        initViews();
        return root;
    }

    private void initViews() {
        headImage = (ImageView) root.findViewById(R.id.touxiang);
        nameText = (TextView) root.findViewById(R.id.me_nick);
        uidText = (TextView) root.findViewById(R.id.me_uid);
        phoneText = (TextView) root.findViewById(R.id.me_phone);
        logoutBtn = (Button) root.findViewById(R.id.user_home_logout_btn);
        userInfoBtn = (RelativeLayout) root.findViewById(R.id.me_info);
        // Each menu view gets a ClickListener bound to the activity class at the same index.
        for (int i = 0; i < clickId.length; i++) {
            root.findViewById(clickId[i]).setOnClickListener(new ClickListener(toCls[i]));
        }
        ((TextView) root.findViewById(R.id.me_my_follow_tv)).setText(getString(R.string.oc_me_) + SharedPrefUtils.getInstance().getAppUnFocusBtnName());
        // Long-pressing the settings row passes the current LogUtils.allowE value to
        // LogUtils.setLogOff and returns true, which consumes the press so no click follows.
        root.findViewById(R.id.me_setting_rl).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtils.setLogOff(LogUtils.allowE);
                LogUtils.i("setting =" + LogUtils.allowE);
                return true;
            }
        });
        // Each presenter drives the hint TextView next to its row; wallet and chat share
        // RedDotView, while the dynamic row uses DynamicRedDotView.
        walletPresenter = new WalletPresenter(new RedDotView((TextView) root.findViewById(R.id.me_my_wallet_hint_tv)));
        chatPresenter = new ChatPresenter(new RedDotView((TextView) root.findViewById(R.id.me_my_chat_hint_tv)));
        dynamicPresenter = new DynamicPresenter(new DynamicRedDotView((TextView) root.findViewById(R.id.me_my_dynamic_hint_tv)));

        newAppImg= (ImageView) root.findViewById(R.id.new_ver_hint_iv);
        // Runs after the presenters and newAppImg are assigned, because initData calls the
        // DynamicInfoEvent handler, which reads them.
        initData(true);
        // A server refresh is tried only when a phone number is stored.
        if (SharedPrefUtils.getInstance().getPhoneNum() != null) {
            getUserInfo(SharedPrefUtils.getInstance().getsUdid());
        }
    }

    /**
     * updateImg decides whether the avatar is reloaded; callers pass false when only the text may
     * have changed, such as after returning from the personal-info screen.
     */
    public void initData(boolean updateImg) {
        name = SharedPrefUtils.getInstance().getUserName();
        ibg_udid = SharedPrefUtils.getInstance().getsUdid();
        phone = SharedPrefUtils.getInstance().getPhoneNum();
        // Each data reload also refreshes the version badge and the red dots.
        onEventMainThread(new DynamicInfoEvent());


        // A non-empty stored name is what counts as logged in. Inside this branch name is already
        // non-null, so only the phone fallback can change anything: a missing phone is shown as an
        // empty string.
        if(name !=null && name.length()>0){
            name=name==null ? "":name;
            phone=phone==null ? "":phone;
            nameText.setText(name);
            uidText.setText(String.format(getString(R.string.oc_me_login_uid), ibg_udid));
            phoneText.setText(String.format(getString(R.string.oc_me_login_phone), phone));
            logoutBtn.setText(getString(R.string.oc_me_logout));
            if (updateImg) {
                getHeadImg(SharedPrefUtils.getInstance().getUserImgId());
            }
        }else{
            // Logged-out state: hint texts, an empty uid, a login label on the button and the
            // default avatar.
            nameText.setText(getString(R.string.oc_me_un_login_hint_one));
            phoneText.setText(getString(R.string.oc_me_un_login_hint_two));
            uidText.setText("");
            logoutBtn.setText(getString(R.string.oc_me_login));
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
        }

    }


    /**
     * An empty id or "0" shows the default drawable; any other id is turned into an image URL and
     * loaded into headImage by bitmapUtils.
     */
    private void getHeadImg(String id) {
        if (TextUtils.isEmpty(id) || id.equals("0")) {
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
        } else {
            String url = UrlApi.getImgUrl(getmContext(), R.string.comm_cut_img_url, id);
            bitmapUtils.display(headImage, url);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a stored name the button leads to the log-out confirmation; without one it opens
        // the login screen.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(name !=null && name.length()>0) {
                    exitDialog();
                }else{
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                }
            }
        });
        // Logged-in users reach PersonalInfoActivity with request code 2, and its return reruns
        // initData(false) in onActivityResult.
        userInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(name)) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                }else {
                    Intent i = new Intent(getActivity(), PersonalInfoActivity.class);
                    startActivityForResult(i, 2);
                }
            }
        });
        // Logged-in users open the photo picker with request code 1, and its result starts the
        // avatar upload in onActivityResult.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(name)) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                }else
                    uploadAddBuilder();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rechecks the version badge and the red-dot counts.
        onEventMainThread(new DynamicInfoEvent());
    }

    /**
     * Builds a WAlertDialog whose confirm listener logs out and then dismisses the dialog.
     */
    public void exitDialog() {
        final WAlertDialog dialog = new WAlertDialog(getActivity());
        dialog.setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                dialog.getDialog().dismiss();
            }
        });
    }

    /** The log-out of exitDialog, which the settings screen's log-out also calls. */
    public static void logout() {
        // Clears the stored name, phone, safe MD5 value and session id, then puts the temporary
        // udid back as the current id.
        SharedPrefUtils.getInstance().putUserName(null);
        SharedPrefUtils.getInstance().putPhoneNum(null);
        SharedPrefUtils.getInstance().putSafeMd5(null);
        SharedPrefUtils.getInstance().putSId(null);
        SharedPrefUtils.getInstance().putSUDID(SharedPrefUtils.getInstance().getTempUdid());
        // Static, so other screens can log out without this fragment. Any registered handlers,
        // including this fragment's, then rebuild the logged-out state and refresh the channel
        // list.
        EventBus.getDefault().post(new LoginStatusEvent());
        EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));
    }

    /**
     * 头像编辑
     */
    void  uploadAddBuilder() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AddPhotosActivity.class);
        // Extra read by AddPhotosActivity; request code 1 is what onActivityResult matches to find
        // the chosen head photo.
        intent.putExtra("add_head_img_action", 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * By the EventBus naming convention, this handler runs on the main thread. It returns early
     * until onCreateView has built root, then reloads all data including the avatar and scrolls
     * the page back to the top.
     */
    public void onEventMainThread(LoginStatusEvent event) {
        LogUtils.e("-LoginStatusEvent" + event);
        if (root == null) {
            return;
        }
        initData(true);
        // A LoginStatusEvent whose action is null only reloads local data; the login_event and
        // register_event actions also fetch the profile from the server.
        if(event.action != null && (event.action.equals("login_event") ||  event.action.equals("register_event"))){
            LogUtils.e("-LoginStatusEvent" + event.action);
            getUserInfo(SharedPrefUtils.getInstance().getsUdid());
        }
        ((ScrollView)root.findViewById(R.id.me_slv)).smoothScrollTo(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:" + requestCode + "resultCode:" + resultCode);
        // Only request code 1 with RESULT_HEAD_PHOTO starts the avatar upload, using the path
        // returned under chosen_head_photo_data.
        if (requestCode ==  1 && resultCode == AddPhotosActivity.RESULT_HEAD_PHOTO) {
            // The chosen file path is uploaded as a user image, and HeadPicViewImpl updates
            // headImage with the result.
            String path = data.getStringExtra("chosen_head_photo_data");
            IUploadPicView headPicView = new HeadPicViewImpl(getmContext(), headImage);
            UploadPicPresenter uploadPicPresenter = new UploadPicPresenter(getActivity(), headPicView);
            uploadPicPresenter.upload(path, "user", false);
        }
        // Returning from the personal-info screen refreshes only the text, without reloading the
        // avatar.
        if (requestCode == 2) {
            initData(false);
        }

    }
    /**
     * The badge shows only when both stored versions are positive and the new one is larger; for
     * example, 3 and 5 shows it, while 0 and 5 or 5 and 5 hide it. Any exception here is printed
     * so that the red-dot refresh below still runs.
     */
    public void onEventMainThread(DynamicInfoEvent event) {
        try {
            int appVersion = SharedPrefUtils.getInstance().getsIbgVer();
            int newAppVersion = SharedPrefUtils.getInstance().getNewAppVer();
            LogUtils.d("接收应用版本："+newAppVersion + " 应用版本："+appVersion);
            if(appVersion > 0 && newAppVersion > 0 && newAppVersion > appVersion){
                if (newAppImg != null) {
                    newAppImg.setVisibility(View.VISIBLE);
                }
            }else{
                if(newAppImg != null) {
                    newAppImg.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Before initViews the presenters are null, so the red-dot requests are skipped.
        if (walletPresenter == null || chatPresenter == null || dynamicPresenter == null) {
            return;
        }
        walletPresenter.aGetRedDot();
        chatPresenter.aGetRedDot();
        dynamicPresenter.aGetRedDot();
    }

    /**
     * Opens the screen bound to one menu row. A logged-out user tapping the wallet, chat, dynamic
     * or topic row is sent to login instead, while the other rows still open their screen with the
     * current id as to_uid.
     */
    private class ClickListener implements View.OnClickListener {

        private Class cls;

        public ClickListener(Class cls) {
            this.cls = cls;
        }

        @Override
        public void onClick(View v) {
            // A null class makes the click do nothing.
            if (cls != null) {
                Intent i = new Intent();
                // Uses the same logged-out test as initData: a null or empty stored user name.
                if (SharedPrefUtils.getInstance().getUserName() == null || SharedPrefUtils.getInstance().getUserName().length() <= 0) {
                    if (v.getId() == R.id.me_my_wallet_ll || v.getId() == R.id.me_my_dynamic_rl || v.getId() == R.id.me_my_chat_ll || v.getId() == R.id.me_my_topic_rl) {
                        i.setClass(v.getContext(), LoginActivity.class);
                    } else {
                        i.setClass(v.getContext(), cls);
                        i.putExtra("to_uid", SharedPrefUtils.getInstance().getsUdid());
                        if (cls == VisitorInfoListActivity.class) {
                            i.putExtra("from", "from_personal_main_visitor");
                        }
                    }
                } else {
                    i.setClass(v.getContext(), cls);
                    i.putExtra("to_uid", SharedPrefUtils.getInstance().getsUdid());
                    if (cls == VisitorInfoListActivity.class) {
                        i.putExtra("from", "from_personal_main_visitor");
                    }
                    // Opening the dynamic or chat screen clears that row's red dot first.
                    if (v.getId() == R.id.me_my_dynamic_rl) {
                        dynamicPresenter.aClearRedDot();
                    } else if (v.getId() == R.id.me_my_chat_ll) {
                        chatPresenter.aClearRedDot();
                    }
                }
                startActivity(i);
            }
        }
    }
}
