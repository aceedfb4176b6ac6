/*
 * Runs the settings screen. initViews wires five rows: two ClearListener instances that differ
 * only in the cache kind, the update check, the language picker and logout. initData fills the
 * version label and hides logout when no user name is stored. checkUpdate compares the server's
 * version number with the stored one. A newer number is stored and DynamicInfoEvent is posted
 * before UpdateDialog opens. Picking a language stores its id, applies it through MainApplication
 * and restarts MainActivity in a cleared task. Cache clearing and logout both act from a
 * WAlertDialog's confirm button.
 */
package com.eltevio.dgc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.util.FileIO;
import com.eltevio.dgc.util.LanguageUtil;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.UpdateDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.eltevio.dgc.widget.custom.WAlertDialog;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import org.json.JSONObject;

import java.util.Locale;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

/**
 * 设置: clears the picture or the audio cache, checks for a new version (UpdateDialog, which
 * starts UpdateService), chooses the app's language and logs out.
 */
public class SettingActivity extends BaseFragmentActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.oc_setting_title));
        // false selects the picture cache and true the audio cache; one listener class serves both
        // rows.
        findViewById(R.id.setting_clear_img_tv).setOnClickListener(new ClearListener(false));
        findViewById(R.id.setting_clear_audio_tv).setOnClickListener(new ClearListener(true));
        findViewById(R.id.setting_update_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        findViewById(R.id.setting_language_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog();
            }
        });
        findViewById(R.id.setting_logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog();
            }
        });
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.setting_ver_tv)).setText(String.format(getString(R.string.oc_setting_ver), getString(R.string.version)));
        // Log-out is offered only to a logged-in user.
        findViewById(R.id.setting_logout_btn).setVisibility(
                TextUtils.isEmpty(SharedPrefUtils.getInstance().getUserName()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks the server for the newest version; a newer one than this app is remembered (the me
     * page shows its hint) and offered in UpdateDialog.
     */
    private void checkUpdate() {
        new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("update:" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject((String) responseInfo.result);
                    // A missing "ver" reads as 0, which with a stored version of 0 or more is
                    // reported as up to date.
                    int ver = json.optInt("ver");
                    // getBoolean throws when "ret" is missing, landing in the JSON-error toast.
                    // E.g. stored 5 and server 5 reports newest; server 6 goes on.
                    if (!json.getBoolean("ret") || ver <= SharedPrefUtils.getInstance().getsIbgVer()) {
                        showCustomToast(getString(R.string.oc_update_newest));
                        return;
                    }
                    // The newer number is stored, then DynamicInfoEvent goes out on the default
                    // EventBus for its subscribers.
                    SharedPrefUtils.getInstance().putNewAppVer(ver);
                    EventBus.getDefault().post(new DynamicInfoEvent());
                    UpdateDialog dialog = new UpdateDialog(SettingActivity.this);
                    dialog.show();
                    // The dialog is given the server's version number after it is shown.
                    dialog.locVesionCode = ver;
                    // optString yields "" for a missing name or update text.
                    dialog.setUpdateInfo(json.optString("ver_name"), json.optString("update_info"));
                } catch (Exception e) {
                    showCustomToast(getString(R.string.oc_json_error));
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                showCustomToast(msg + "");
            }
        }).send(UrlApi.getUrl(this, R.string.app_update_url), false, "app_kind", getString(R.string.ibg_kind),
                "ver", SharedPrefUtils.getInstance().getsIbgVer());
    }

    /**
     * The languages, the current one checked. The one chosen is kept and set as the app's locale,
     * and the screens are made anew in it: the main screen starts over in a task of its own.
     */
    private void languageDialog() {
        final LanguageUtil.Language[] languages = LanguageUtil.Language.values();
        String[] names = new String[languages.length];
        // checked stays -1 when no Language's locale matches, so the dialog opens with nothing
        // checked.
        Locale current = LanguageUtil.Language.getLocale(SharedPrefUtils.getInstance().getAppLanguage());
        int checked = -1;
        for (int i = 0; i < languages.length; i++) {
            // The enum constant names are the labels, in declaration order, so which indexes
            // straight back into languages.
            names[i] = languages[i].name();
            if (languages[i].getLocale().equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.oc_custom_language)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The id is stored first, then MainApplication.setLanguage is called.
                        SharedPrefUtils.getInstance().putAppLanguage(languages[which].getId());
                        MainApplication.setLanguage();
                        // NEW_TASK together with CLEAR_TASK removes every existing activity, this
                        // one included, so no screen is left in the old language.
                        startActivity(new Intent(SettingActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }).show();
    }

    /** Logs out as the me page does (MeFragment.logout), back to the device's own udid. */
    private void logoutDialog() {
        final WAlertDialog dialog = new WAlertDialog(this);
        dialog.getTitle().setText(getString(R.string.dgc_user_home_logout_tips));
        dialog.setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, then dismisses the dialog and closes this screen.
                MeFragment.logout();
                dialog.getDialog().dismiss();
                finish();
            }
        });
    }

    /** Clears the picture cache or (audio) the audio cache after the user confirms. */
    private class ClearListener implements View.OnClickListener {
        /**
         * Chooses both which cache is cleared and which wording the prompt uses.
         */
        private boolean audio;

        ClearListener(boolean audio) {
            this.audio = audio;
        }

        @Override
        public void onClick(View v) {
            final WAlertDialog dialog = new WAlertDialog(SettingActivity.this);
            // The cache's name is filled into oc_clear_cache_sure.
            dialog.getTitle().setText(String.format(getString(R.string.oc_clear_cache_sure),
                    getString(audio ? R.string.oc_clear_audio_cache_tips : R.string.oc_clear_cache_tips)));
            dialog.setSureOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileIO fileIO = FileIO.getInstance(SettingActivity.this);
                    // The boolean picks the success or failure toast; the dialog is dismissed
                    // either way.
                    boolean cleared = audio ? fileIO.clearCommAudioCache() : fileIO.clearCommImageCache();
                    showCustomToast(getString(cleared ? R.string.oc_clear_cache_success : R.string.oc_clear_cache_fail));
                    dialog.getDialog().dismiss();
                }
            });
        }
    }
}
