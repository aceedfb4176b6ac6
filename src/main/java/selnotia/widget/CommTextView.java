/*
 * A TextView that runs each text it is given through the global parsers held by GlobalEmojiParser,
 * and that maps a character index to the image whose span covers it. The two string-level
 * replacers run before the text reaches the base view. The view-level parsers then run on the view
 * itself. init reads two styled attributes, starts the parsers and narrows auto-linking to web
 * URLs. Whenever auto-linking is left on, a long press opens a dialog that copies the whole text
 * to the clipboard.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import selnotia.emoji.EmojiParser;
import selnotia.emoji.GlobalEmojiParser;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;

import java.util.ArrayList;

public class CommTextView extends TextView {

    public static String tag = "CommTextView-TAG";
    private final boolean DEBUG = true;

    Context context = null;

    protected boolean mDirectVisitCS = false;
    /**
     * Both flags come from styled attribute index 1: a value of 1 (the same as SHOW_BIG) sets
     * bShowGoodImg, 2 (SHOW_MIDDLE) sets bShowMiddleImg, and any other value leaves both false.
     */
    protected boolean bShowGoodImg = false, bShowMiddleImg = false;
    protected int nowClickPos = 0;
    protected ArrayList<String> imgIds = null;
    /**
     * This list runs in parallel with imgIds: entry i holds the character range of image i.
     */
    protected ArrayList<ImgSec> imgSecs = null;

    /**
     * An inclusive character range [begin, end]: getClickImgPos matches both ends.
     */
    public static class ImgSec {
		public int begin = 0, end = 0;
		public ImgSec( int b, int e) {
			MyLog.d( tag, "ImgSec(" + b + "," + e + ")");
			begin = b;
			end = e;
		}
    }

    // auto-link mask saved before it was cleared, restored by resetAutoLink()
    int autoLinkFlag = 0;

    public static final int SHOW_BIG = 1;
    public static final int SHOW_MIDDLE = 2;

    public CommTextView( Context ctx, AttributeSet attr) {
        super( ctx, attr);

        init( ctx, attr);
    }

    public CommTextView( Context context, AttributeSet attrs, int defStyle) {
	super( context, attrs, defStyle);

        init( context, attrs);
    }

    public CommTextView( Context context) {
	this( context, null);

        init( context, null);
    }

    public void setImgSpanInfos( ArrayList<String> imgIds, ArrayList<ImgSec> imgSecs) {
        MyLog.d( tag, "into setImgSpanInfos!");
        // Both lists are replaced only when both are non-null and non-empty, so passing empty or
        // null lists keeps the previous lists rather than clearing them.
        if( imgIds != null && imgIds.size() > 0 &&
                imgSecs != null && imgSecs.size() > 0) {
            this.imgIds = imgIds;
            this.imgSecs = imgSecs;
            MyLog.d( tag, "imgIds-size:" + ( imgIds != null ? imgIds.size() : 0) +
                    " imgSecs:" + ( imgSecs != null ? imgSecs.size() : 0));
        }
    }

    //0 开始...
    public int getClickImgPos( int index) {
        MyLog.d( tag, "imgIds-size:" + ( imgIds != null ? imgIds.size() : 0) +
                " imgSecs:" + ( imgSecs != null ? imgSecs.size() : 0) + " index:" + index);
        // This returns the first section whose inclusive range holds index, scanning no further
        // than the shorter list. For example, with sections (0,3) and (5,8), index 5 gives 1 and
        // index 4 gives -1.
        if( imgIds != null && imgSecs != null && index >= 0) {
            for( int i = 0; i < imgIds.size() && i < imgSecs.size(); i++) {
                if( index >= imgSecs.get( i).begin && index <= imgSecs.get( i).end ) {
                    return i;
                }
            }
        }

        return -1;
    }

    public boolean getDirectVisitCS() {
        return mDirectVisitCS;
    }

    public boolean getImgGoodShow() {
        return bShowGoodImg;
    }

    public void setImgGoodShow( boolean bFlag) {
        bShowGoodImg = bFlag;
    }

    public boolean getImgMiddleShow() {
        return bShowMiddleImg;
    }

    public void hideTextImg() {
        if( GlobalEmojiParser.textImageParser != null )
            GlobalEmojiParser.textImageParser.hideImg( this);
    }

    public void setText( CharSequence text, BufferType type) {

        // Order matters here: emoji and csManager replace the CharSequence first, then the base
        // TextView stores it, and only then can the parsers that take the view itself act on the
        // stored text.
        EmojiParser ptr = GlobalEmojiParser.emojiParser;

        if( ptr != null ) {
            // getTextSize() is a float pixel size that is cut to an int here, so 15.75 passes as
            // 15.
            text = ptr.replace( 
                text, ( int) getTextSize());
        }

        super.setText(
            GlobalEmojiParser.csManager != null ?
                GlobalEmojiParser.csManager.replace(
                this, text) : text, type);

        if( GlobalEmojiParser.textImageParser != null )
            GlobalEmojiParser.textImageParser.replace( this);

        if( GlobalEmojiParser.yyParser != null )
            GlobalEmojiParser.yyParser.replace( this );

        // The copy listener is attached only while the mask is non-zero, and nothing removes it
        // when the mask later drops to 0.
        if( getAutoLinkMask() != 0 ) {
            setOnLongClickListener( pasteClick);
        }
    }

    public void clearAutoLink() {
        // The mask is saved only when nothing is saved yet, so a second call, which would read 0,
        // does not wipe the saved value.
        if( autoLinkFlag == 0 )
            autoLinkFlag = getAutoLinkMask();

        setAutoLinkMask( 0);
    }

    public void clearPhoneLink() {
        // The saved value keeps every bit except phone numbers, while the live mask becomes web
        // URLs alone. For example, WEB_URLS|PHONE_NUMBERS|EMAIL_ADDRESSES saves
        // WEB_URLS|EMAIL_ADDRESSES and applies WEB_URLS.
        if( autoLinkFlag == 0 )
            autoLinkFlag = getAutoLinkMask() & ~Linkify.PHONE_NUMBERS;

        setAutoLinkMask( Linkify.WEB_URLS);
    }

    public void resetAutoLink() {
        // A new auto-link mask in a TextView applies only to text set afterwards, so the caller
        // must set the text again for this to take effect.
        setAutoLinkMask( autoLinkFlag);
    }

    void init( Context ctx, AttributeSet attrs ) { 
        if( attrs != null ) {
            TypedArray a = ctx.obtainStyledAttributes(
                attrs, R.styleable.MyTextView);

            // Values are read by position in the MyTextView styleable array: index 0 is the
            // direct-visit flag and index 1 is the show flag.
            mDirectVisitCS = a.getBoolean( 0, false);
            int iShowFlag = a.getInt( 1, -1);
            bShowGoodImg = iShowFlag == 1 ? true : false;
            bShowMiddleImg = iShowFlag == 2 ? true : false;
            a.recycle();
        }

        context = ctx;
        // The parsers are not started in the layout editor preview.
        if( !isInEditMode() )
            GlobalEmojiParser.initParser( ctx);
        // Because this runs on every construction, a default mask loses phone-number links, and
        // resetAutoLink can bring back the other bits.
        this.clearPhoneLink();
    }

    /**
     * Returning true consumes the long press. The copied value is getText(), which is the text
     * after the parsers have replaced parts of it.
     */
    View.OnLongClickListener pasteClick = new View.OnLongClickListener() { 

            public boolean onLongClick( View v ) { 
                new AlertDialog.Builder( context)
                        .setMessage("是否复制该内容？")
                        .setPositiveButton("复制",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager clipboard = ( ClipboardManager) context.getApplicationContext().getSystemService(
                                         Context.CLIPBOARD_SERVICE);
                                    clipboard.setText( CommTextView.this.getText());

                                    MyLog.d( tag, "复制内容：" + CommTextView.this.getText());
                                }
                            }
                        )
                        .setNegativeButton("取消",
                            null
                        )
                        .create().show();

                return true;
            } 
        };
}
