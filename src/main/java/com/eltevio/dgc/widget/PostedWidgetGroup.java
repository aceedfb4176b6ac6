package com.eltevio.dgc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.PictureUtil;

import selnotia.ixoshop.R;
import selnotia.widget.AudioRecordLayout;
import selnotia.widget.EmojiInputLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reply bar at the bottom of a post: text with emoji, pictures picked or taken, a recording,
 * and the send button. The host starts the picking and uploading; the group keeps what is picked
 * (pictrueMap, local path to itself), what is uploaded (uploadSend, local path to image id, in
 * picking order) and shows them. A recording is uploaded by the recorder; its id and length land
 * in audio_id and xlen, and redIco marks it (a tap takes it out).
 */
public class PostedWidgetGroup extends LinearLayout {

    public Button sendBtn;
    public EditText content;
    public View picBtn, cameraBtn;
    /** The picture-count badge on picBtn and its text. */
    public View pitrueNumRl;
    public TextView pictrueNum;
    /** The row of picked pictures. */
    public View pictrueLayout;
    /** The mark of the recording sent with the reply. */
    public TextView redIco;
    public PaintBoard paintBoardView;
    public Map<String, String> pictrueMap = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, String> uploadSend = new LinkedHashMap<String, String>();
    /** The recorded audio sent with the reply, and its length in ms. */
    public String audio_id;
    public long xlen;
    public String img_dw_id;

    private LinearLayout pictrueList;
    private AudioRecordLayout audioRecord;

    /** A board the user draws on in the group; reset() clears it once the reply is sent. */
    public interface PaintBoard {
        void reset();
    }

    public PostedWidgetGroup(Context context) {
        super(context);
        init(context);
    }

    public PostedWidgetGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.posted_group_widget, this);
        sendBtn = (Button) findViewById(R.id.send_btn);
        content = (EditText) findViewById(R.id.content);
        picBtn = findViewById(R.id.pic_btn);
        cameraBtn = findViewById(R.id.camera_btn);
        pitrueNumRl = findViewById(R.id.widget_pictrue_rl);
        pictrueNum = (TextView) findViewById(R.id.widget_pictrue_num);
        pictrueLayout = findViewById(R.id.pictrue_layout);
        pictrueList = (LinearLayout) findViewById(R.id.pictrue_list);
        redIco = (TextView) findViewById(R.id.widget_red_cio);
        redIco.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setMessage("确定删除该语音吗？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                audio_id = null;
                                xlen = 0;
                                redIco.setVisibility(View.GONE);
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });
        ((EmojiInputLayout) findViewById(R.id.emoji_input)).setListener(new EmojiInputLayout.EmojiInputLayoutListener() {
            @Override
            public void onEmojiSelected(String emojiCode) {
                content.getText().insert(Math.max(0, content.getSelectionStart()), emojiCode);
            }
        });
        audioRecord = (AudioRecordLayout) findViewById(R.id.audio_record);
        audioRecord.setListener(new AudioRecordLayout.AudioRecordLayoutListener() {
            @Override
            public void onPreRecord() {
            }

            @Override
            public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path) {
                // A recording under 300 ms is not sent.
                if (len < 300) {
                    Toast.makeText(getContext(), "录制语音过短！", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }

            @Override
            public void onAudioSended(boolean bFlag, String msg, String audioId, long audioLen) {
                if (bFlag) {
                    audio_id = audioId;
                    xlen = audioLen;
                    redIco.setText("语音 " + (audioLen + 999) / 1000 + "\"");
                    redIco.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** The user who records and the kind of the post; saveUrl (null: the default) receives recordings. */
    public void setInitInfo(String uid, String kind, String saveUrl) {
        audioRecord.setInitInfo(uid, kind, saveUrl);
    }

    /** Lays the picked pictures out as thumbnails; a tap on one's mark takes it out of the reply. */
    public void llPictrue() {
        pictrueList.removeAllViews();
        for (final String path : new ArrayList<String>(pictrueMap.keySet())) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.pictrue_item, pictrueList, false);
            Bitmap thumb = PictureUtil.getSmallBitmap(path);
            if (thumb != null) {
                ((ImageView) item.findViewById(R.id.pictrue_iv)).setImageBitmap(thumb);
            }
            item.findViewById(R.id.pictrue_del).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictrueMap.remove(path);
                    uploadSend.remove(path);
                    pitrueNumRl.setVisibility(pictrueMap.isEmpty() ? View.GONE : View.VISIBLE);
                    pictrueNum.setText("" + pictrueMap.size());
                    llPictrue();
                    showPictrue();
                }
            });
            pictrueList.addView(item);
        }
    }

    /** Shows the picked pictures, when there are any. */
    public void showPictrue() {
        pictrueLayout.setVisibility(pictrueMap.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Folds the bar back to its text line. */
    public void hideWidget() {
        pictrueLayout.setVisibility(View.GONE);
    }
}
