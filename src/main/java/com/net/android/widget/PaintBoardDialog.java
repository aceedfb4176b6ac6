/*
 * Hosts a PaintBoardLayout as the content of a dialog and forwards the board's completion event to
 * a listener. Only the theme constructor, which getIntance uses, builds the board and intercepts
 * Back. That interception makes Back show the board's exit prompt instead of closing the dialog.
 * When painting completes, the dialog dismisses itself, notifies the listener and recycles the
 * board.
 */
package com.net.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import selnotia.ixoshop.R;
import selnotia.util.MyLog;

public class PaintBoardDialog extends Dialog implements PaintBoardLayout.PaintBoardLisenter{
	public static String tag="PaintBoardDialog-TAG";
	public Context context;
	public static int sw=0,sh=0;
	PaintBoardLayout.PaintBoardLisenter lisenter = null;
	PaintBoardLayout paintView = null;
	
	public PaintBoardDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PaintBoardDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

		paintView = new PaintBoardLayout(context);
		paintView.setLisenter(this);
		setContentView( paintView );
		
		setOnKeyListener(new DialogInterface.OnKeyListener() {  
	        @Override  
	        public boolean onKey(DialogInterface dialog, int keyCode,  
	                KeyEvent event) {   
	        	
	        	boolean flag = false;
	        	// Reacts only to a key release that was not canceled, so one Back press shows the
	        	// prompt once. Returning true stops the dialog's default cancel.
	        	if (keyCode == KeyEvent.KEYCODE_BACK  
	                    && event.getAction() == KeyEvent.ACTION_UP  
	                    && !event.isCanceled()) {   
	                MyLog.d(tag, "into dialog onbackPressed!");
	                
	                paintView.showExitDialog();
	                flag = true;                  // already handled the key.
	        	}
	   
	            return flag;  
	        }  
	    });
	}

	public PaintBoardDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	
	public void setLisenter(PaintBoardLayout.PaintBoardLisenter l) {
		lisenter = l;
	}
	
	
	public void recycle() {
		// Does nothing when paintView is null, as it is after the one- and three-argument
		// constructors.
		if( paintView != null )
			paintView.recycle();
	}
	
	public static PaintBoardDialog getIntance(Context c) {
		PaintBoardDialog dialog = new PaintBoardDialog(c, R.style.CustomProgressDialog );
		dialog.setCancelable(true);
		
		return dialog;
	}

	/**
	 * Called by the board when painting ends. The dialog is dismissed before the listener is
	 * notified, and the board is recycled only after the callback returns.
	 */
	public void onPaintCompleted(boolean bFlag, String msg) {
		super.dismiss();
		if( lisenter != null )
			lisenter.onPaintCompleted(bFlag, msg);
		
		if( paintView != null )
			paintView.recycle();  //回收
	}
	
	@Override
	public void show() {
		super.show();
	}
	
}
