/*
 * Fetches GET URLs built from query parameters m and v on a new thread per request and passes the
 * response text to an optional Handler.
 */
package com.eltevio.dgc.util;

import android.os.Handler;

public class CommitMessage {

	public CommitMessage(){
		
	}
	public void getSMSMessage(String m){
		if( m!=null){
			String url = UrlUtils.getSMS + "?m="+m;
			req(null, url, -1);
		}
	} 

	public void SMSIsOk(String m,String v,Handler handler,int msgType){
		if( m!= null && v!=null){
			String url = UrlUtils.SMSIsOk + "?m="+m+"&v="+v;
			req(handler, url,msgType);
		}
	}

	public void req( final Handler handler ,final String url ,final int msgType){
		new Thread(){
			public void run(){
				String ret = "";
				try {
					debug.out("http retencode="+url);
					ret = Http.http_get(url);
					debug.out("http res="+ret);
				} catch (Exception e) {
					e.printStackTrace();
					// One retry after an exception; if both attempts fail, ret stays empty and the
					// finally block still delivers "" to the handler.
					try {
						ret = Http.http_get(url);
						debug.out("http res="+ret);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} finally {
					if( handler != null ){
						MessageHandle.sendMessageToUpdateUI(handler, msgType,ret);
					}
				}

			}
		}.start();

	}
}
