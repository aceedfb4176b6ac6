/*
 * Keeps a two-way, many-to-many index between image ids and the views showing them, so an image
 * can be released once no view references it. refImgAndView records a link in both maps.
 * recycleViewImgs drops a view's links and, for each image left with no views, asks the registered
 * listener to recycle it. All map access is synchronized on the instance.
 */
package com.selnotia.img;

import android.view.View;

import com.selnotia.dgc.HuashuoConfigure;

import selnotia.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class Img2ViewRefCache {
	public String tag = "Img2ViewRefCache-TAG";
	
	protected HashMap<View, ArrayList<String>> view2imgList;
	protected HashMap<String, ArrayList<View>> img2viewList;
	
	public Img2ViewRefCache() {
		view2imgList = new HashMap<View, ArrayList<String>>();
		img2viewList = new HashMap<String, ArrayList<View>>();
	}
	
	/**
	 * Returns false and changes nothing if either argument is null; adding the same pair twice
	 * stores duplicates in both lists.
	 */
	public synchronized boolean refImgAndView(String img_id, View iv) {
		if(HuashuoConfigure.DEBUG) MyLog.d(tag, "into refImgAndView!");
		boolean bResult = false;
		if(img_id != null && iv != null) {
			ArrayList<String> strs = view2imgList.get(iv);
			if(strs == null) {
				strs = new ArrayList<String>();
			}
			strs.add(img_id);
			view2imgList.put(iv, strs);
			
			ArrayList<View> views = img2viewList.get(img_id);
			if(views == null) {
				views = new ArrayList<View>();
			}
			views.add(iv);
			img2viewList.put(img_id, views);
			
			if(HuashuoConfigure.DEBUG) MyLog.d(tag, "add " + img_id + " ref view success!\n" + 
					"strs-size:" + strs.size() + " views:" + views.size());
			bResult = true;
		}
		return bResult;
	}
	
	public synchronized int recycleViewImgs(View view) {
		int iCnt = 0;
		// The count includes only images whose last view was this one and whose listener call
		// returned true; with no listener set it stays 0, though the maps are still updated.
		ArrayList<String> strs = view2imgList.remove(view);
		if(strs != null) {
			for(int i = 0; i < strs.size(); i++) {
				if(recycleImg(strs.get(i), view)) {
					if(recycleImgLisetner != null) {
						if(recycleImgLisetner.recycleImg(strs.get(i))) {
							iCnt++;
						}
					}
				}
			}
		}
		if(HuashuoConfigure.DEBUG) MyLog.d(tag, "recycleViewImgs:" + iCnt );
		return iCnt;
	}
	
	public interface RecycleImgInterface {
		public boolean recycleImg(String img_key);
	}
	
	protected RecycleImgInterface recycleImgLisetner = null; 
	public void setRecycleListener(RecycleImgInterface lisetner) {
		this.recycleImgLisetner = lisetner;
	}
	
	/**
	 * Removes one occurrence of the view from the image's list; returns true, and drops the id
	 * from the map, when the list is missing or ends up empty.
	 */
	protected synchronized boolean recycleImg(String img_id, View view) {
		boolean bResult = false;
		ArrayList<View> views = img2viewList.get(img_id);
		if(views == null || views.size()== 0) {
			bResult = true;
			img2viewList.remove(img_id);
		} else {
			views.remove(view);
			if(views.size() == 0) {
				bResult = true;
				img2viewList.remove(img_id);
			}
		}
		return bResult;
	}
	
	public synchronized void clearCache() {
		if(HuashuoConfigure.DEBUG) MyLog.d(tag, "into clearCache!");
		
		if(view2imgList != null) view2imgList.clear();
		if(img2viewList != null) img2viewList.clear();
	}
}
