/*
 * A TextView subclass that adds only a constructor taking a context.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.widget.TextView;

public class CommEditText extends TextView {

    public CommEditText(Context context) {
        super(context);
    }

}
