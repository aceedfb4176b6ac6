/*
 * Turns share-library callbacks into Handler messages and reports each outcome either as a toast
 * or as a callback into a SuperLinkWebView. Each callback puts the outcome in arg1 (1 complete, 2
 * error, 3 cancel), the action in arg2 and the platform or throwable in obj, and the handler
 * picked by the constructor reads them. Both handlers hold their target through a weak reference
 * and drop the message once it has been collected. Since the handlers use the default Handler
 * constructor, messages are handled on the looper of the thread that built the listener.
 */
package com.eltevio.dgc.util.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SharePlatformActionListener implements PlatformActionListener {
	/**
	 * Set once by whichever constructor ran, and it decides whether results become toasts or
	 * web-view callbacks.
	 */
	private Handler listenerHandler;

	public SharePlatformActionListener(Context context) {
		listenerHandler = new ShareListenerHandler(context);
	}

	public SharePlatformActionListener(SuperLinkWebView wv,String wvCallBackType) {
		listenerHandler = new ShareWebViewCallBackListenerHandler(wv,wvCallBackType);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
		LogUtils.e("--------onComplete--------------------");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		listenerHandler.sendMessage(msg);

	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		LogUtils.e("----------onError------------------");
		throwable.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors obj holds the throwable rather than the platform, because the handlers choose
		// their message from its class.
		msg.obj = throwable;
		listenerHandler.sendMessage(msg);

	}

	@Override
	public void onCancel(Platform platform, int action) {
		LogUtils.e("----------onCancel------------------");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		listenerHandler.sendMessage(msg);

	}

	/**
	 * Shows a toast for each outcome, and it only needs a Context.
	 */
	static class ShareListenerHandler extends Handler{
		WeakReference<Context> weakReference;

		public ShareListenerHandler(Context context){
			weakReference=new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context=weakReference.get();

			if(context!=null){
				String text ="";

				switch(msg.arg1){
					case 1:
						text=context.getResources().getString(R.string.oc_me_share_success);
						break;
					case 2:

						// Errors are matched by simple class name only, so a same-named class from
						// any package matches, and both WeChat cases share one message.
						if("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())){
							text=context.getResources().getString(R.string.wechat_client_inavailable);
						}else if("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())){
							text=context.getResources().getString(R.string.wechat_client_inavailable);
						}else if("QQClientNotExistException".equals(msg.obj.getClass().getSimpleName())){
							text=context.getResources().getString(R.string.qq_client_inavailable);
						}else{
							// Any other error appends the throwable's toString to the failure
							// text.
							text=context.getResources().getString(R.string.oc_me_share_fail)+ msg.obj.toString();
						}

						break;
					case 3:
						text=context.getResources().getString(R.string.oc_me_share_cancel);
						break;
				}
				// An arg1 outside 1 to 3 leaves text empty, so an empty toast is shown.
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reports each outcome to the web view through oc_success, oc_fail or oc_cancel, passing the
	 * stored callback type and a JSON message.
	 */
	static class ShareWebViewCallBackListenerHandler extends Handler{
		WeakReference<SuperLinkWebView> weakReference;
		private String wvCallBackType;

		public ShareWebViewCallBackListenerHandler(SuperLinkWebView wv, String wvCallBackType){
			weakReference=new WeakReference<SuperLinkWebView>(wv);
			this.wvCallBackType=wvCallBackType;
		}

		@Override
		public void handleMessage(Message msg) {
			SuperLinkWebView wv=weakReference.get();

			if(wv!=null){
				String text ="";
				switch(msg.arg1){
					case 1:
						text = wv.getResources().getString(R.string.oc_me_share_success);
						wv.oc_success(wvCallBackType, SuperLinkJS.getMsgJson(text), true);
						break;
					case 2:
						if("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())){
							text=wv.getResources().getString(R.string.wechat_client_inavailable);
						}else if("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())){
							text=wv.getResources().getString(R.string.wechat_client_inavailable);
						}else if("QQClientNotExistException".equals(msg.obj.getClass().getSimpleName())){
							text=wv.getResources().getString(R.string.qq_client_inavailable);
						}else{
							// Unlike the toast handler, no throwable detail is added here.
							text=wv.getResources().getString(R.string.oc_me_share_fail);
						}
						wv.oc_fail(wvCallBackType, SuperLinkJS.getMsgJson(text), true);
						break;
					case 3:
						text = wv.getResources().getString(R.string.oc_me_share_cancel);
						wv.oc_cancel(wvCallBackType, SuperLinkJS.getMsgJson(text), true);
						break;
				}

			}
		}
	}
}
