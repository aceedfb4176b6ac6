/*
 * Builds and posts status-bar notifications, either around a RemoteViews the caller supplies or
 * around a fixed layout filled with title, message, current time and an optional bitmap. Every
 * posting method starts from newNotification. It then sets flags, the content view and an optional
 * click PendingIntent, and hands the result to NotificationManager.notify under the caller's id.
 * cancelNotification removes the notification by that same id.
 */
package com.eltevio.dgc.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import selnotia.ixoshop.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationUtil {

	/** The app's notification channel: from Android 8 on, a notification shows only in a channel. */
	static final String CHANNEL_ID = "ixoshop";

	/**
	 * On API 26 and up the channel is created on every call, which repeats harmlessly once it
	 * exists, and the Builder attaches it. Older versions use the legacy constructor with empty
	 * ticker text.
	 */
	private static Notification newNotification(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis()).build();
		}
		return new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
	}

	public static void notification(Context context,int ico , int flags, int id, RemoteViews contentView, Intent intent ){
		// 消息通知栏  
	    Notification n = newNotification(context); 
		// Assignment replaces whatever flags the new notification had, so the caller's value is
		// the full set; unlike the other overload, auto-cancel is not added here.
		n.flags = flags;  
	    // 当我们点击通知时显示的内容  
	    n.contentView = contentView;

	    // 定义一个PendingIntent，当用户点击通知时，  
	    // 跳转到某主页面 
	    if( intent != null ){
	        // Request code 0 with FLAG_UPDATE_CURRENT makes matching intents share one
	        // PendingIntent, whose extras are overwritten by the latest call. Android 12 on asks
	        // for IMMUTABLE or MUTABLE; nothing fills it in later.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
	    	n.contentIntent = contentIntent;  
	    }
   
	    // 把通知发送到状态栏 
	    NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
	    // Posting with an id that is already showing replaces that notification.
	    mNM.notify(id, n);    
	}
	
	/**
	 * Passes a null bitmap, so the layout keeps its own icon.
	 */
	public static void notification(Context context, int flags, int id, String  title, String message, Intent intent ,boolean activity) {
		notification(context, flags, id, title, message, intent, activity,null);
	}


	public static void notification(Context context, int flags, int id, String title,
			String message, Intent intent, boolean activity, Bitmap bitmap) {

		
		//消息通知，状态栏
	    Notification n = newNotification(context); 
        n.flags |= Notification.FLAG_AUTO_CANCEL; //单击后自动取消
        n.flags |= flags;
        n.defaults |= Notification.DEFAULT_SOUND; //声音默认
        n.defaults |= Notification.DEFAULT_VIBRATE; //震动默认

	    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_comm_layout); 
	    if(bitmap != null ){
	   	    contentView.setImageViewBitmap(R.id.notification_ico,bitmap);
	    }
  	    contentView.setTextViewText(R.id.notification_title,title);
  	    contentView.setTextViewText(R.id.notification_content,message);
	    // Formats the moment of posting in the default time zone, e.g. 9:05 pm becomes 21:05.
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
	    contentView.setTextViewText(R.id.notification_time, sdf.format(new Date()));
	    n.contentView = contentView;  

	    	    //设置动作事件信息
   		if( intent!=null){
   			//如果intent 不为空，则设置点击通知有效
	    	PendingIntent contentIntent ;
	    	// activity picks the PendingIntent kind: true needs an intent that starts an Activity,
	    	// false one that starts a Service.
	    	if( activity ){
	    		contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
	    	}else{
	    		contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
	    	}
		    n.contentIntent = contentIntent;  
   		}
	    
	    NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
	    mNM.notify(id, n);   
	}

	/**
	 * Takes the same id given to notification to remove that entry.
	 */
	public static void cancelNotification(Context context,int id){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
}
