/*
 * Combines a text box, an emoji picker, a voice recorder and player, an optional image uploader
 * and a paint-board button into one input widget. Callers configure it through setInitInfo, which
 * stores the uid and kind, toggles the text views and then calls setContent to fill the text and
 * the player. Recorder, emoji, upload and paint callbacks all put text into the box through
 * insertEditTextVal. The audio id and length live in mAudioId and mPlayTimeMs: setContent and a
 * successful upload set them, the delete confirmation clears them, and getText, getAudioId and
 * getAudioLen read the result back.
 */
package selnotia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;
import com.net.android.widget.PaintBoardDialog;
import com.net.android.widget.PaintBoardLayout;

import selnotia.emoji.EmojiParser;
import selnotia.emoji.GlobalEmojiParser;
import selnotia.emoji.TextImageParser;
import selnotia.emoji.YYImageParser;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;

public class AudioTextRecord extends LinearLayout 
    implements PaintBoardLayout.PaintBoardLisenter
{
	public static String tag = "AudioTextRecord-TAG";
	
	/**
	 * Parameter bundle for setInitInfo(InitParamInfo). The four-argument constructor leaves
	 * audioId and text null and len 0, so setContent gets an empty text and a null audio id.
	 */
	public static class InitParamInfo{
		public String audioId = null;
		public String text = null;
		public String uid = null;
		public String kind = null;
		public long len = 0;
		public boolean bShowPlayArea = false;
		public boolean bShowText = true;
		
		public InitParamInfo() {}
		public InitParamInfo(String uid, String kind, boolean bShowText, boolean bShowPlayArea){
			this.uid = uid;
			this.kind = kind;
			this.bShowPlayArea = bShowPlayArea; 
			this.bShowText = bShowText;
		}
	}
	
	long mPlayTimeMs;
    EditText mEditText = null;
    View textArea = null;
    AudioRecordLayout mAudioRecord = null;
    AudioPlayLayout mAudioPlay = null;
    EmojiInputLayout mEmojiInput = null;
    EmojiParser emojiParser = null;
    ImageUploadWidget imgUploadWidget = null;
    PaintBoardDialog tuyaDialog = null;
    
    View tuyaBtn = null;
    View mDelAudioView = null;
    View mPlayAudioArea = null;
    
    Context context = null;

    String mAudioId = null;
    String mText = null;
    String mUid = null;
    String mKind = null;
    
    boolean bShowText = true;
    boolean bShowPlayArea = false;
    boolean bAutoFixLine = false;
    boolean bShowAudioUrl = false;
    
    int MIN_LINE = 6;
    int HINT_LINE = 2;
    
    CSShareLayout.CSShareLinsenter shareLisenter = null;
    
    public AudioTextRecord(Context context) {
        super(context);
        init(context, null);
    }

    public AudioTextRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public void setShowAudioUrl(boolean bShowAudioUrl, CSShareLayout.CSShareLinsenter l){
    	this.bShowAudioUrl = bShowAudioUrl;
    	shareLisenter = l;
    }
    
    public void setRecordVisiable(boolean b){
		if(b){
			mAudioRecord.setVisibility(View.VISIBLE);
		}else{
			mAudioRecord.setVisibility(View.GONE);
		}
    }
    
    /**
     * The emoji picker, text area and paint button all follow bShowText together. The recorder
     * receives the new uid and kind with a null upload url, so call setRecordUploadUrl after this
     * method when a url is wanted.
     */
    public void setInitInfo(String audioId, long len, String text, String uid, String kind, boolean bShowText, boolean bShowPlayArea){
    	mUid = uid;
    	mKind = kind;
    	mAudioRecord.setInitInfo(mUid, mKind, null);
    	this.bShowText = bShowText;
    	this.bShowPlayArea = bShowPlayArea;
    	if( bShowText ){
    		mEmojiInput.setVisibility(View.VISIBLE);
    		textArea.setVisibility(View.VISIBLE);
    		if( tuyaBtn != null )
    			tuyaBtn.setVisibility(View.VISIBLE);
    	}else{
    		mEmojiInput.setVisibility(View.GONE);
    		textArea.setVisibility(View.GONE);
    		if( tuyaBtn != null )
    			tuyaBtn.setVisibility(View.GONE);
    	}
    	setContent(text, audioId, len);
    }
    
    public void setInitInfo( InitParamInfo info ){
    	setInitInfo(info.audioId, info.len, info.text, info.uid, info.kind, info.bShowText, info.bShowPlayArea);
    }
    
    /**
     * A null text becomes "". The play area is shown when the player reports isInit after
     * receiving the id, or when bShowPlayArea forces it; otherwise it is hidden.
     */
    public void setContent(String text, String audioId, long len){
    	mAudioId = audioId;
    	mPlayTimeMs = len;
    	mText = text;
    	mText = (mText == null ? "" : mText);
    	mEditText.setText(mText);
    	mAudioPlay.setAudioInfo(mAudioId, mPlayTimeMs);
    	if( mAudioPlay.isInit() || bShowPlayArea )
    		mPlayAudioArea.setVisibility(View.VISIBLE);
    	else
    		mPlayAudioArea.setVisibility(View.GONE);
    }
    
    public AudioPlayLayout getAudioPlay(){ return mAudioPlay; }
    
    @Override
	public void onPaintCompleted(boolean bFlag, String msg) {
		if(bFlag){
            String code = " "+TextImageParser.parseImgId2Text(msg)+" ";
            insertEditTextVal(code);
		}else{
			MyLog.d(tag, "bFlag:"+bFlag+" msg:"+msg);
		}
	}
    
    void init(Context context, AttributeSet attrs ){
    	this.context = context;
    	emojiParser = new EmojiParser(context);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.audio_text_record, this, true);
        // Attributes are read by index from the AudioTextRecord styleable: 0 is the auto-fix flag
        // (default true), 1 the minimum lines and 2 the hint lines, each defaulting to the field's
        // value. When the view is built from code without attrs, bAutoFixLine stays false.
        if( attrs != null ){
        	TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AudioTextRecord);
        	bAutoFixLine = arr.getBoolean(0, true);
        	MIN_LINE = arr.getInt(1, MIN_LINE);
        	HINT_LINE = arr.getInt(2, HINT_LINE);
        	arr.recycle();
        }
        mEditText = (EditText)findViewById(R.id.text);
        textArea = findViewById(R.id.textArea);
        if( bAutoFixLine ){
	        mEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
	        });
        }
        mAudioRecord = (AudioRecordLayout)findViewById(R.id.audio_record);
        mAudioPlay = (AudioPlayLayout)findViewById(R.id.audio_play);
        mEmojiInput = (EmojiInputLayout)findViewById(R.id.emoji_input);
        imgUploadWidget = (ImageUploadWidget)findViewById(R.id.img_upload);
        // The uploader stays hidden until initImgUploadWidget supplies an Activity.
        imgUploadWidget.setVisibility(View.GONE);
        mDelAudioView = findViewById(R.id.del);
        mPlayAudioArea = findViewById(R.id.audio_play_area);
        if( mPlayAudioArea != null )
        	mPlayAudioArea.setVisibility(View.GONE);
        // Deleting asks for confirmation first. Confirming clears the stored id and length, resets
        // the player with them, and hides the play area unless bShowPlayArea keeps it shown.
        mDelAudioView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			     new AlertDialog.Builder(context)
                 .setMessage("确定删除该语音吗？")
                 .setPositiveButton("删除", 
                         new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAudioId = null;
								mPlayTimeMs = 0;
								mAudioPlay.setAudioInfo(mAudioId, mPlayTimeMs);
								if(!bShowPlayArea)
								    mPlayAudioArea.setVisibility(View.GONE);
							}
                 })
                 .setNegativeButton("取消", null)
                 .create().show();
			}
	    });
        
        View rootView = findViewById(R.id.root_view);
        mAudioRecord.initPopupWin(rootView);
        // mUid and mKind are still null here; setInitInfo later sends the real values.
        mAudioRecord.setInitInfo(mUid, mKind, null);
        mAudioRecord.setListener(new AudioRecordLayout.AudioRecordLayoutListener(){
			@Override
			public boolean onRecordCompleted(boolean bFlag, String msg, long len,
					String path) {
				// Returning true intercepts the recording. Any len under 300 (for example 250)
				// shows a toast and returns true; a len of 300 or more returns false and leaves
				// the event to the recorder.
				boolean bInterceptEvt = false;
				if( len < 300 ){
					bInterceptEvt = true;
					Toast.makeText(context, "录制语音过短！", Toast.LENGTH_SHORT).show();
				}
				return bInterceptEvt;
			}
			@Override
			public void onPreRecord() {
			}
			@Override
			public void onAudioSended(boolean bFlag, String msg, String audioId,
					long len) {
				// Only successful sends change state. With bShowAudioUrl set, the audio goes into
				// the text as a YYImageParser code followed by a newline, and the play area is
				// hidden; otherwise the play area is shown for the player.
				if( bFlag ){
					if(mAudioPlay != null){
					    mAudioPlay.setAudioInfo(audioId, len);
					}
					mAudioId = audioId;
					mPlayTimeMs = len;
					if( bShowAudioUrl ){
						String url = YYImageParser.parseAudioInfo2Text(audioId, len);
						insertEditTextVal(url+"\n");
						mPlayAudioArea.setVisibility(View.GONE);
					}else{
					    mPlayAudioArea.setVisibility(View.VISIBLE);
					}
				}
			}
        });
        
        mEmojiInput.setListener(new EmojiInputLayout.EmojiInputLayoutListener(){
			@Override
			public void onEmojiSelected(String emoji) {	
				insertEditTextVal(emoji);
			}
        });
        
        imgUploadWidget.setListener(new ImageUploadWidget.ImageUploadWidgetLinstener(){
			@Override
			public void sendImgFinished(boolean bFlag, String msg, String img_id) {
				// A successful upload inserts the image code padded with spaces, then hands the
				// box to the global text image parser's replace.
				if(bFlag){
					String code = " "+TextImageParser.parseImgId2Text(img_id)+" ";
					insertEditTextVal(code);
					GlobalEmojiParser.textImageParser.replace(mEditText);
				}else{
					MyLog.d(tag, "send img failed:"+msg);
				}
			}
        });
        
        //init paint board
        tuyaBtn = findViewById(R.id.paint_board_btn);
        // The paint-board button may be absent from the layout, so it is wired only when found;
        // setInitInfo checks it for null as well.
        if( tuyaBtn != null ){
        	tuyaBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showTuyaDialog();
				}
         	});
        }
    }
    
    void showTuyaDialog(){
    	tuyaDialog = PaintBoardDialog.getIntance(context);
    	// The dialog reports back through onPaintCompleted, because this widget registers itself
    	// as the dialog's listener.
    	tuyaDialog.setLisenter(this);
    	tuyaDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                boolean bProcessed = true;
                // Only a back-key release that was not cancelled is handled: the dialog is
                // recycled and the key is consumed. Every other key returns false, leaving the
                // dialog's default handling in place.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
                {
                    tuyaDialog.recycle();
                }else{
                	bProcessed = false;
                }
				return bProcessed;
			}
    	});
    	tuyaDialog.show();
    }

    void insertEditTextVal(String code){
        // A null code is ignored.
        if( code != null ){
             int index = mEditText.getSelectionStart();  
             Editable edit = mEditText.getEditableText();//获取EditText的文字  
             // A negative cursor, or one at or past the end, appends the code; any other cursor
             // inserts it at that position. Example: text "abc" with the cursor at 1 and code "x"
             // gives "axbc".
             if (index < 0 || index >= edit.length()) { 
                 edit.append(code);  
             } else {  
                 edit.insert(index, code);//光标所在位置插入文字  
             }
             // Setting the text to itself runs setText again over the whole content, so the
             // inserted code passes through the box's setText.
             mEditText.setText(mEditText.getText());
             
             //adjust cursor
             index += code.length();
             // The cursor moves to the end of the text, not to just after the inserted code: in
             // the example above it lands at 4.
             if( mEditText.getText() != null ) 
            	 mEditText.setSelection(mEditText.getText().length());
        }
    }
    
    /**
     * Requires an Activity and makes the uploader visible.
     */
    public void initImgUploadWidget(Activity act){
    	imgUploadWidget.setInitInfo(act);
    	imgUploadWidget.setVisibility(View.VISIBLE);
    }
    
    public ImageUploadWidget getImgUploadWidget(){ return imgUploadWidget; }
    
    /**
     * Reuses the current uid and kind, so values are only passed on once setInitInfo has set them.
     */
    public void setRecordUploadUrl(String url){
    	mAudioRecord.setInitInfo(mUid, mKind, url);
    }
    
    public String getText(){ 
    	// Refreshes mText from the box, so the returned text includes the user's edits.
    	mText = mEditText.getText().toString();
    	return mText;
    }
    
    /**
     * Unlike setContent, this leaves the audio state untouched; a null text becomes "".
     */
    public void setText(String text){
    	mText = text;
    	mText = (mText == null ? "" : mText);
    	mEditText.setText(mText);
    }
    
    public String getAudioId(){ return mAudioId; }
    public long getAudioLen(){ return mPlayTimeMs; }
}
