package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import selnotia.ixoshop.R;

/**
 * One way to pay in a PayListView: icon (alipay_iv), title (choice_text), hint (choice_sub_text)
 * and a radio mark that follows the list's single choice.
 */
public class ChoiceView extends FrameLayout implements Checkable {

    private RadioButton radio;
    private View line;

    public ChoiceView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pay_choice_layout, this, true);
        radio = (RadioButton) findViewById(R.id.choice_radio);
        line = findViewById(R.id.choice_line);
    }

    /** The row's place in the list: every row but the first is parted from the one above by a line. */
    public void setPosition(int position) {
        line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setChecked(boolean checked) {
        radio.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radio.isChecked();
    }

    @Override
    public void toggle() {
        radio.toggle();
    }
}
