/*
 * Reply dialog whose content is an AudioTextRecord set up with kind "reply" and the value stored
 * as ibg_udid in SelnotiaDb. The base dialog's left and right buttons serve as OK and cancel.
 * Callers attach handlers with setButtonLisenter, may preset audio and text with setInitInfo, and
 * read the result through getReplyWidget. Releasing the back key dismisses the dialog.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import selnotia.dbop.SelnotiaDb;

public class CommReplyDialog extends MyAlertDialog {
	public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
    public static String tag = "CommReplyDialog-TAG";
	View contentView = null;
    TextView titleText = null;
    AudioTextRecord textRecord = null;
    TextView okBtn = null;
    TextView cancelBtn = null;
    
    String ibg_udid = null;
    
    public CommReplyDialog(Context context) {
    	super(context);
    	init(context);
    }
    
    public CommReplyDialog(Context context, int theme) {
    	super(context, theme);
    	init(context);
    }
    
    public CommReplyDialog(Context context, boolean cancelable,
    		DialogInterface.OnCancelListener cancelListener) {
    	super(context, cancelable, cancelListener);
    	init(context);
    }
    
    @Override
    public void closeDialog(){
    	dismiss();
    }
    
    @Override
    void init(Context c){
    	// initWidget reads the inherited title view and button fields, so it runs after
    	// super.init. The image uploader is enabled only when the context is an Activity.
    	super.init(c);
    	context = c;
        textRecord = new AudioTextRecord(context);
        super.setContentView(textRecord);
        
        ibg_udid = (new SelnotiaDb(context)).queryOnlyValue("ibg_udid");
        
    	initWidget();
    	setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                boolean bProcessed = true;
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
                {
                    closeDialog();
                }else{
                	bProcessed = false;
                }
				return bProcessed;
			}
    	});
    }
    
    void initWidget(){
    	titleText = getTitleView();
    	okBtn = leftBtn;
    	cancelBtn = rightBtn;
    	textRecord.setInitInfo( new AudioTextRecord.InitParamInfo(ibg_udid, "reply", true, false));
    	if( context instanceof Activity ){
    		textRecord.initImgUploadWidget((Activity)context);
    	}
    }
    
    /**
     * An unknown flag or a null listener leaves the buttons unchanged; this is returned either way
     * for chaining.
     */
    public CommReplyDialog setButtonLisenter(int flag, String tips, android.view.View.OnClickListener l){
		TextView btn = null;
		if( flag == BUTTON_OK ){
			btn = okBtn;
		}else if( flag == BUTTON_CANCEL ){
			btn = cancelBtn;
		}
		if( btn != null && l != null){
			setBtnLisenter(btn, l);
		}
		return this;
    }
    
    public CommReplyDialog setInitInfo(String audioKind, String audioId, long audioLen, String content){
    	// Always shows the text box and never forces the play area, whatever was set before.
    	textRecord.setInitInfo(audioId, audioLen, content, ibg_udid, audioKind, true, false);
    	return this;
    }

	@Override
	public CommReplyDialog setTitle(String title) {
		titleText.setText(title);
		return this;
	}
    
	public AudioTextRecord getReplyWidget(){ 
		return textRecord;
	}
}
