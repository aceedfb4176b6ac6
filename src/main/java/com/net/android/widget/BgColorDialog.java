/*
 * Shows a cancelable dialog whose content is a three-column grid of color swatches, one for each
 * drawable resource id in colorIdList. Tapping a swatch reports its position and resource id to
 * the listener and closes the dialog. getInstance assigns the list after init has already built
 * the grid. This works because the adapter reads colorIdList each time it counts or draws cells.
 */
package com.net.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import selnotia.util.MyLog;
import selnotia.util.ScreenUtil;

public class BgColorDialog extends Dialog implements AdapterView.OnItemClickListener{
	public static String tag="BgColorDialog-TAG";
	Context context = null;
	GridView gridView = null;
	int[] colorIdList = null;
	BgColorLisenter lisenter = null;
	
	public BgColorDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BgColorDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public BgColorDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		init();
	}
	
	
	public static BgColorDialog getInstance( Context c ,int [] colorList ){
		BgColorDialog dialog = new BgColorDialog(c);
		dialog.setTitle("画板颜色");
		dialog.colorIdList= colorList;
		dialog.setCancelable(true);
		
		return dialog;
	}
	
	public void setLisenter( BgColorLisenter l ){
		lisenter = l;
	}
	
	void init(){
		gridView = new GridView(context);
		gridView.setAdapter(new GridViewAdapter(context));
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setPadding(0, 0, 0, 0);
		
		gridView.setOnItemClickListener(this);
		
		
		
		setContentView(gridView);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Taps are ignored when no list is set or pos falls outside it. Otherwise the dialog
		// closes, even when no listener is set.
		if( colorIdList == null || colorIdList.length <= pos )
			return;
		
		
		MyLog.d(tag, "pos:"+pos);
		
		if( lisenter != null )
			lisenter.setBgColor(pos, colorIdList[pos]);
		
		this.dismiss();
	}
	
	
	public interface BgColorLisenter{
		public void setBgColor( int pos, int resId );  //resId 资源
	}
	
	
	
	class GridViewAdapter extends BaseAdapter {  
	    private Context mContext;  
	      
	    public GridViewAdapter(Context c) {  
	        mContext = c;  
	    }  
	      
	    public int getCount() {  
	    	// A null list yields an empty grid rather than an error.
	    	return colorIdList != null ? colorIdList.length : 0;  
	    }  
	  
	    public Object getItem(int position) {  
	        // Item and id are both just the position; the color itself is looked up in colorIdList
	        // by position in getView and onItemClick.
	        return position;  
	    }  
	  
	    public long getItemId(int position) {  
	        return position;  
	    }  
	  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        ImageView imageView;  
	        if (convertView == null) {     
	            imageView = new ImageView(mContext);    
	            // Each cell is a square of SCREEN_WIDTH/3, so three columns with zero spacing and
	            // padding span the screen width.
	            imageView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.SCREEN_WIDTH/3, ScreenUtil.SCREEN_WIDTH/3)); 
	        } else {    
	            imageView = (ImageView) convertView;  
	        }  
	  
	        imageView.setBackgroundResource(colorIdList[position]);  
	        return imageView;  
	    }  
	    
	}   //end-class
}
