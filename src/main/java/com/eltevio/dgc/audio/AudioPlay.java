/*
 * Plays one local audio file at a time through a single MediaPlayer; each play releases the
 * previous player first, and a failed play shows a toast and leaves mMediaPlayer null.
 */
package com.eltevio.dgc.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

public class AudioPlay {
    public MediaPlayer mMediaPlayer = null;
    private Context context = null;
    public AudioPlay(Context context) {
    	this.context = context;
    }
    public void play(String filename){
           if (mMediaPlayer != null) {
                   mMediaPlayer.release();
           }
           mMediaPlayer = new MediaPlayer();     
           try{
                   mMediaPlayer.setDataSource(filename);
                   // prepare() is synchronous, so the calling thread blocks until the file is
                   // ready to play.
                   mMediaPlayer.prepare();
                   mMediaPlayer.start();           
           }catch(Exception e){
        	   Toast.makeText(this.context, "播放失败:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        	   Log.e("播放失败", "播放失败");
        	   // Setting the player to null here makes a later shop() a no-op.
        	   mMediaPlayer.release();
        	   mMediaPlayer = null;
           }
   }
    /**
     * Call only after play(); mMediaPlayer is null before play(), after a failed play() and after shop().
     */
    public void shop(){
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
   }
}
