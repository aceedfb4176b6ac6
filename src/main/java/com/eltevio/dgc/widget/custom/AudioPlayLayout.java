package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.eltevio.dgc.util.SkinPackageManager;

/**
 * The audio player of the com.eltevio lists and chat: com.selnotia.AudioPlayLayout, whose play
 * button can take the current skin's pictures.
 */
public class AudioPlayLayout extends com.selnotia.AudioPlayLayout {

    public AudioPlayLayout(Context context) {
        super(context);
    }

    public AudioPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the skin's play (or, while playing, stop) picture on the play button.
     */
    public void changeSkin() {
        playBtn.setImageDrawable(SkinPackageManager.getDIYDrawable(isPlaying() ? "oc_voice_stop" : "oc_voice_play"));
    }
}
