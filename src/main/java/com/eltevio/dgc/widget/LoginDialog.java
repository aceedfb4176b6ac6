/*
 * Asks the user to log in using two buttons: the first cancels the dialog, and the second opens
 * LoginActivity and then cancels. Views are set up in onCreate, which runs on the first show, so
 * the width and the skinned button backgrounds are applied at that point. setFlag stores the
 * values that go into the login intent. They are read only when the second button is tapped, so
 * setting them any time before that tap is enough.
 */
package com.eltevio.dgc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.utils.ScreenUtil;

import selnotia.ixoshop.R;

public class LoginDialog extends AlertDialog {

    private Context context;
    private String flag;
    private LinearLayout ll;
    private Button btn1;
    private Button btn2;
    private String channel;
    private PindaoInfo pindaoInfo;

    public LoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_layout);

        ll = (LinearLayout) findViewById(R.id.dialog_ll);
        // The body is as wide as the screen minus 20 and as tall as its content.
        ll.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - 20, ViewGroup.LayoutParams.WRAP_CONTENT));

        btn1 = (Button) findViewById(R.id.btn1);
        // Both buttons take their background from the skin drawable named oc_common_btn_selector.
        btn1.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        btn2 = (Button) findViewById(R.id.btn2);
        btn2.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("flag", flag);
                // Only the section_main channel adds the page marker and the PindaoInfo extra;
                // other channels send just the flag.
                if (null != channel && channel.equals("section_main")){
                    intent.putExtra("page", "section_main");
                    intent.putExtra("pindao_info", pindaoInfo);
                }
                intent.setClass(getContext(), LoginActivity.class);
                context.startActivity(intent);
                cancel();
            }
        });
    }

    public void setFlag(String flag,String channel,PindaoInfo pindaoInfo) {
        this.flag = flag;
        this.channel = channel;
        this.pindaoInfo =pindaoInfo;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
