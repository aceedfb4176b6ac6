/*
 * Ties CompoundButtons that are found by id under one root into a single choice. The constructor
 * makes this object each button's change listener. Checking any button unchecks the rest and
 * reports the checked button's id to the listener, if one is set.
 */
package com.eltevio.dgc.widget.custom;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes buttons that sit in different layouts behave as one radio group: checking one unchecks
 * the others and tells the listener its id.
 */
public class GRadioGroup implements CompoundButton.OnCheckedChangeListener {

    private List<CompoundButton> buttons = new ArrayList<CompoundButton>();
    private RadioGroupListener listener;

    public GRadioGroup(View root, int... ids) {
        for (int id : ids) {
            // Each id must name a CompoundButton under root; the cast and the listener call below
            // rely on it.
            CompoundButton button = (CompoundButton) root.findViewById(id);
            button.setOnCheckedChangeListener(this);
            buttons.add(button);
        }
    }

    public void setListener(RadioGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons below calls back here with isChecked false, and returning
        // keeps those calls from reporting. So the listener hears only about the button that
        // turned on.
        if (!isChecked) {
            return;
        }
        for (CompoundButton button : buttons) {
            if (button != buttonView) {
                button.setChecked(false);
            }
        }
        if (listener != null) {
            listener.checkChangeListener(buttonView.getId());
        }
    }

    public interface RadioGroupListener {
        void checkChangeListener(int checkedId);
    }
}
