/*
 * A dialog whose layout can show either a loading indicator or a result message with a refresh
 * area. init is run by every constructor and binds the views after setting the content layout.
 * Back-key release and touches outside the dialog close it. getInstance returns a new dialog with
 * the CustomProgressDialog style, optionally with one click listener shared by the root, refresh
 * and message views.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import selnotia.ixoshop.R;
import selnotia.util.MyLog;

public class LoadingDialog extends Dialog {

    public static String tag = "LoadingDialog-TAG";

    public static int sw = 0, sh = 0;
    public Context context;

    View rootView = null;
    View loading = null;
    View refreshView = null;
    TextView retText = null;

    public LoadingDialog( Context ctx) {
        super( ctx);
		init( ctx);
    }

    public LoadingDialog( Context ctx, int theme) {
        super( ctx, theme);
		init( ctx);
    }

    public LoadingDialog( Context ctx, boolean isCancel, 
                    DialogInterface.OnCancelListener cancelLis) {
        super( ctx, isCancel, cancelLis);
		init( ctx);
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * Each call returns a new dialog; no instance is reused.
     */
    public static LoadingDialog getInstance( Context ctx) {
        return new LoadingDialog( ctx, R.style.CustomProgressDialog);
    }

    public static LoadingDialog getInstance( Context ctx, View.OnClickListener l) {
        LoadingDialog dialog = new LoadingDialog( ctx, R.style.CustomProgressDialog);
        dialog.setRefreshLisenter( l);

        return dialog;
    }

    void init( Context ctx) {
        context = ctx;

        // The content must be set before the findViewById calls below, or they would return null.
        setContentView( R.layout.loading_progress );

        rootView = findViewById( R.id.loading_area);
        loading = findViewById( R.id.loading);
        retText = ( TextView) findViewById( R.id.retInfo);
        refreshView = findViewById( R.id.refresh_area);

        setCanceledOnTouchOutside( true );
        setCancelable(true);
        setOnKeyListener( new DialogInterface.OnKeyListener() {
                    public boolean onKey( DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                        boolean ret = false;
                        // Only the release of an uncancelled Back press closes the dialog. The
                        // press-down returns false, so other handlers still see it.
                        if ( keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP &&
                                !event.isCanceled()) {
                            closeDialog();
                            ret = true;
                        }
                        return ret;
                    }
                }
            );
    }

    public void setRefreshLisenter( View.OnClickListener l) {
        // Only rootView is checked; the refresh and message views are expected to exist whenever
        // rootView does.
        if( null != rootView ) {
            MyLog.d( tag, "setRefreshLisenter! ");

            rootView.setOnClickListener( l );
            refreshView.setOnClickListener( l );
            retText.setOnClickListener( l );
        }
    }

    public void showLoading() {
        super.show();

        // Visibilities are switched after show(), so a dialog reused after showRetMsg hides its
        // old message.
        loading.setVisibility( View.VISIBLE );
        retText.setVisibility( View.GONE );
        refreshView.setVisibility( View.GONE );
    }

    public void showRetMsg( String ret ) {
        // A null message leaves the dialog as it is and does not show it; an empty string is still
        // shown.
        if( ret == null ) return;

        super.show();

        loading.setVisibility( View.GONE );
        retText.setText( ret );
        retText.setVisibility( View.VISIBLE );
        refreshView.setVisibility( View.VISIBLE );
    }
}
