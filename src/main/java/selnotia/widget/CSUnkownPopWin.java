/*
 * Shows a dialog for a portal the app cannot handle, built from the cs_unkown layout. Its left
 * button opens the download url from UrlApi in whatever activity handles a VIEW intent for it.
 */
package selnotia.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.eltevio.dgc.UrlApi;

import selnotia.emoji.PortalInfo;
import selnotia.ixoshop.R;

public class CSUnkownPopWin {
	public static String tag = "CSUnkownPopWin-TAG";
	
	Context context = null;
	PortalInfo info = null;
	
	public CSUnkownPopWin(Context context, PortalInfo info){
		this.context = context;
		this.info = info;
	}
	
	/**
	 * Each call inflates a fresh view and builds a new dialog.
	 */
	public void showPopWin(){
    	View view = LayoutInflater.from(context).inflate(R.layout.cs_unkown, null);
    	MyAlertDialog dialog = MyAlertDialog.getInstance(context)
       		.setTitle("未知的传送门")
       		.setView(view)
       		.setBtnLisenter("升级应用", MyAlertDialog.LEFT_BTN , new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	            Intent intent = new Intent();
	            intent.setAction("android.intent.action.VIEW");
	            Uri content_url = Uri.parse(UrlApi.getUrl(context, R.string.down_app_url));
	            intent.setData(content_url);
	            context.startActivity(intent);
			}
    	});
      	dialog.show();
    }
	
}
