/*
 * An inline layout that switches between three states: a loading indicator, a result block holding
 * a message and a refresh control, and a "load more" button. Each show method makes one state
 * visible and hides the other two, while hideAllView hides all three and also runs at
 * construction. Click listeners for refresh and load-more are passed in by the caller.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.ixoshop.R;

public class LoadingStatusLayout extends LinearLayout { 

	public static String tag = "LoadingStatusLayout-TAG";

	Context context=null;
    View loading = null;
    TextView loadText = null;
    View loadResultView = null;
    TextView retText = null;
    View refreshView = null;
    TextView loadingMoreText = null;

    public LoadingStatusLayout( Context context ) { 
		super( context);
		init( context);
	}

	public LoadingStatusLayout( Context _context, AttributeSet attr ) { 
		super( _context, attr);
		init( _context);
	}

	void init( Context _context ) { 
		context = _context;

		LayoutInflater inflater = LayoutInflater.from( _context );
        inflater.inflate( R.layout.loading_status, this, true );
        loading = findViewById( R.id.loading);
        loadText = ( TextView) findViewById( R.id.loadText);
        loadResultView = findViewById( R.id.load_result);
        retText = ( TextView) findViewById( R.id.ret_info);
		refreshView = findViewById( R.id.refresh);
		loadingMoreText = ( TextView) findViewById( R.id.read_more_btn);

		// The layout starts with every state hidden until a show method is called.
		hideAllView();
	}

	public void showLoading() {
		loading.setVisibility( View.VISIBLE );
        loadResultView.setVisibility( View.GONE);
		loadingMoreText.setVisibility( View.GONE);
	}

	public void showResultView( String msg) {
		loading.setVisibility( View.GONE );
        loadResultView.setVisibility( View.VISIBLE);

		// A null message becomes empty, so the text from an earlier result is still cleared.
		if( null == msg ) msg = "";
		retText.setText( msg);

		loadingMoreText.setVisibility( View.GONE);
	}

	public void showLoadingMore() {
		loading.setVisibility( View.GONE );
        loadResultView.setVisibility( View.GONE);
		loadingMoreText.setVisibility( View.VISIBLE);
	}

	public void hideAllView() {
		loading.setVisibility( View.GONE );
        loadResultView.setVisibility( View.GONE);
		loadingMoreText.setVisibility( View.GONE);
	}

	/**
	 * Each call replaces the previous listener, and passing null removes it.
	 */
	public void setRefreshListener( View.OnClickListener l) {
		refreshView.setOnClickListener( l );
	}

	public void setLoadingMoreListener( View.OnClickListener l) {
		loadingMoreText.setOnClickListener( l );
	}
}
