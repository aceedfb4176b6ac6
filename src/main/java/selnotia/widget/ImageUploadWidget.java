/*
 * A clickable layout that opens a titled dialog holding an ImageUploadLayout, which is set up with
 * an identifier read from the local database and with the upload URL. setInitInfo supplies the
 * Activity and builds the dialog; a click shows it, building it first if it is still null. After a
 * successful upload the image id is stored, the dialog is dismissed, the listener is told and a
 * fresh dialog is built for the next upload. A failed upload shows a toast and leaves the dialog
 * open.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpUtil;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;

public class ImageUploadWidget extends LinearLayout { 

	public String tag = "ImageUploadWidget-TAG";

    Context context = null;
    SelnotiaDb db_handler = null;
    /**
     * This is the value stored under the database key "ibg_udid". It is passed as the upload
     * identifier and, with "_textimg" added, as the name for uploaded text images.
     */
    String ibg_udid = null;

    String img_id = null;
    Activity mActivity = null;

    /**
     * The listener is never null after init, because setListener falls back to defaultListener.
     */
    ImageUploadWidgetLinstener listener = null;

    MyAlertDialog mUploadDialog = null;
    ImageUploadLayout imgUploadLayout = null;

    public ImageUploadWidget( Context _context ) {
		super( _context);

		init( _context );
	}

	public ImageUploadWidget( Context _context, AttributeSet attr ) {
		super( _context, attr);

		init( _context);
	}

	void init( Context _context ) {

        context = _context;
        listener = defaultListener;
        db_handler = new SelnotiaDb( _context );

        LayoutInflater inflater = LayoutInflater.from( _context );
        inflater.inflate( R.layout.img_upload_widget, this, true );

        setOnClickListener( new View.OnClickListener() {

            public void onClick( View v ) {
                showUploadDialog();
            }
        } );
	}

    public void setListener( ImageUploadWidgetLinstener l ) {
        listener = l == null ? defaultListener : l;
    }

    /**
     * setInitInfo should come before the first click; otherwise showUploadDialog builds the dialog
     * while mActivity is still null.
     */
    public void setInitInfo( Activity act) {
        mActivity = act;

        initDialog();
    }

    public ImageUploadLayout getImgUploadLayout() {
        return imgUploadLayout;
    }

    void initDialog() {
        // Each rebuild creates a new dialog instance and a new ImageUploadLayout.
        // getImgUploadLayout then returns only the newest one.
        if( mUploadDialog == null || !mUploadDialog.isShowing() ) {
            ibg_udid = db_handler.queryOnlyValue( "ibg_udid" );

            mUploadDialog = MyAlertDialog.getInstance( context );

            String url = new HttpUtil( context).getUrl( R.string.comm_up_img_url);

            imgUploadLayout = new ImageUploadLayout( context);
            imgUploadLayout.setInitInfo(
                ibg_udid, ImageUploadLayout.MIDDLE_IMG,
                mActivity, url, ibg_udid + "_textimg");

            imgUploadLayout.setUploadListener( 
                new ImageUploadLayout.ImgUploadListener() {
                    public void uploadImgCompleted(
                        boolean bRet, String msg, String img_id) {
                        if( bRet ) {
                            ImageUploadWidget.this.img_id = img_id;
                            // Dismissing first means the isShowing() test in initDialog passes, so
                            // the rebuild below really happens.
                            mUploadDialog.dismiss();

                            listener.sendImgFinished( bRet, msg, img_id);

                            if( bRet )
                                ImageUploadWidget.this.initDialog();
                        } else {
                            // On failure the dialog stays open, so the user can try the upload
                            // again.
                            Toast.makeText( ImageUploadWidget.this.context, "图片上传失败！" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            );

            mUploadDialog.setTitle( "添加图片");
            mUploadDialog.setView( imgUploadLayout);
            mUploadDialog.setScrollViewCanScroll( true);
            mUploadDialog.setBtnVisibility( View.GONE);
        }
    }

    public void showUploadDialog() {
        if( mUploadDialog == null || !mUploadDialog.isShowing() ) {
            // An existing dialog that was dismissed is shown again as it is; it is rebuilt only
            // when it is null.
            if( mUploadDialog == null ) initDialog();

            mUploadDialog.show();
        }
    }

    /**
     * This default listener only logs the result.
     */
    ImageUploadWidgetLinstener defaultListener = new ImageUploadWidgetLinstener() {
        public void sendImgFinished( boolean bRet, String msg, String img_id) {
            MyLog.d( tag, "bFlag:" + bRet + " msg:" + msg +
                         " img_id:" + img_id);
        }
    };

    public interface ImageUploadWidgetLinstener {
        public void sendImgFinished( boolean bRet, String msg, String img_id);        
    }
}
