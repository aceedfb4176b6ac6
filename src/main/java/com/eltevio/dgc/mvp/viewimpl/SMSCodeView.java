/*
 * Binds the SMS code screen to a phone EditText and a send Button. The button's clickable state is
 * the only record of whether a code may be sent now: setCanSend writes it, and isCanSend reads it
 * back. updateViewText changes the button label.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.widget.Button;
import android.widget.EditText;

import com.eltevio.dgc.mvp.view.ISMSCodeView;
import com.eltevio.dgc.util.SkinPackageManager;

import selnotia.ixoshop.R;

/**
 * 短信认证界面
 */
public class SMSCodeView implements ISMSCodeView {

    private EditText editText;
    private Button smsButton;

    public SMSCodeView(EditText editText, Button smsButton) {
        this.editText = editText;
        this.smsButton = smsButton;
    }

    @Override
    public boolean isCanSend() {
        return smsButton.isClickable();
    }

    @Override
    public void setCanSend(boolean isCanSend) {
        smsButton.setClickable(isCanSend);
        if (isCanSend) {
            smsButton.setClickable(true);
            smsButton.setBackgroundResource(R.drawable.oc_skin_follow_btn_selector);
            smsButton.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_skin_follow_btn_selector"));
        } else {
            smsButton.setClickable(false);
            smsButton.setBackgroundResource(R.drawable.oc_corners_green_un_chose_bg);
        }
    }

    @Override
    public String phoneNum() {
        return editText.getText().toString();
    }

    @Override
    public void updateViewText(String msg) {
        smsButton.setText(msg);
    }
}
