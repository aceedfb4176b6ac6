/*
 * Base activity for the forum screens. It adds a custom toast shown at the top of the screen. It
 * also provides a share callback that turns a post into portal info for the share layout.
 */
package selnotia.lbbs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.CSShareLayout;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.emoji.CSPost;
import selnotia.emoji.PortalInfo;
import selnotia.ixoshop.R;

public class LbbsBaseActivity  extends  SelnotiaBaseActivity {

	@Override
	    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    }

	@Override
	    public void onPause() {
		super.onPause();
				}


	/**
	 * Inflates custom_toast, puts the message into its text view and shows it briefly at the top.
	 * Because of msg+"", a null message shows as the text "null" instead of throwing.
	 */
	public void showCustomToast( String msg ){
		LayoutInflater inflater=getLayoutInflater();

		View layout=inflater.inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.custom_toast_ll));
		TextView text=(TextView)layout.findViewById(R.id.custom_toast_tv);
		text.setText(msg+"");

		Toast toast=new Toast(this);
		toast.setGravity(Gravity.TOP,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	
	/**
	 * Share callback for one post. getPortalInfo hands the post's id and subject to CSPost, so
	 * info must be non-null by the time the share layout asks for it.
	 */
	public static class PostInfoShare 
	    implements CSShareLayout.CSShareLinsenter{
	    
	    LBbsPostInfo info  = null;
	    public PostInfoShare( LBbsPostInfo info ){
		this.info = info;
	    }

	    	@Override
		public PortalInfo getPortalInfo() {
		    return CSPost.getPortalInfo(info.post_id, info.subject);
	    }
	}

}
