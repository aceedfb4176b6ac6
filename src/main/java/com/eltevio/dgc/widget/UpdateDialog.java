/*
 * An AlertDialog that shows a version label and update notes, and whose update button either
 * installs an APK that is already downloaded or starts UpdateService to download one. The widgets
 * are looked up in onCreate, so setUpdateInfo only works once the dialog has been shown. On click,
 * the version code of the archive at downloadDir/<app_name>.apk is compared with locVesionCode. An
 * exact match launches the system installer; any other outcome starts the service. Both buttons
 * finish by cancelling the dialog.
 */
package com.eltevio.dgc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.push.service.UpdateService;
import com.eltevio.dgc.util.FileIOUtils;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.utils.ScreenUtil;

import selnotia.ixoshop.R;

import java.io.File;

public class UpdateDialog extends AlertDialog {
    private TextView verText;
    private TextView updateInfo;
    private Button updateBtn;
    private Button cancelBtn;
    /**
     * Read only when the update button is clicked, so it may be set at any point before then. It
     * is 0 unless a caller assigns it.
     */
    public int locVesionCode = 0;
    private Context context;
    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_layout);
        LinearLayout ll = (LinearLayout) findViewById(R.id.dialog_ll);
        // The width is the screen width minus a fixed margin, and the height wraps the content.
        ll.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - 130, LinearLayout.LayoutParams.WRAP_CONTENT));
        verText = (TextView) findViewById(R.id.ver_text);
        updateInfo = (TextView) findViewById(R.id.update_info_text);
        updateBtn = (Button) findViewById(R.id.up_btn);
        updateBtn.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive is looked up only under this exact name: the download directory plus
                // the app_name string plus ".apk".
                File updateFile = new File(FileIOUtils.downloadDir(), context.getResources().getString(R.string.app_name) + ".apk");
                if (null != updateFile) {
                    PackageManager pm = context.getPackageManager();
                    // getPackageArchiveInfo reads the APK without installing it. A missing or
                    // unreadable file yields null, which falls through to starting the download
                    // service.
                    PackageInfo info = pm.getPackageArchiveInfo(updateFile.getPath(), PackageManager.GET_ACTIVITIES);
                    if (null != info) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        String appName = pm.getApplicationLabel(appInfo).toString();
                        String packageName = appInfo.packageName;
                        String versionName = info.versionName;
                        int vesionConde = info.versionCode;
                        // 已下载的安装包版本一致时直接安装
                        if (locVesionCode == vesionConde) {
                            Uri uri = Uri.fromFile(updateFile);
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            // NEW_TASK is needed because context may not be an Activity.
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setAction(Intent.ACTION_VIEW);
                            context.startActivity(installIntent);
                            UpdateDialog.this.cancel();
                            // The return keeps the install path from also starting the download
                            // service.
                            return;
                        }
                    }
                }

                Intent intent = new Intent();
                intent.setClass(context, UpdateService.class);
                context.startService(intent);
                cancel();
            }
        });

        cancelBtn = (Button) findViewById(R.id.close_btn);
        cancelBtn.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.cancel();
            }
        });
    }

    /**
     * verText and updateInfo stay null until onCreate has run, so call this after show(). The
     * version line is the oc_update_ver string followed by ver.
     */
    public void setUpdateInfo(String ver, String update_info) {
        verText.setText(context.getString(R.string.oc_update_ver) + ver);
        updateInfo.setText(update_info);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
