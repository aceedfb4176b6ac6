/*
 * Builds an insertion-ordered map from image id to its width and height. It keeps only images
 * whose sizes, looked up in img_wh under "w"+id and "h"+id, both reach the minimum.
 */
package com.eltevio.dgc.util;

import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PicFilterUtil {

	/*
	 * 获取宽高都不小于120的图片列表
	 */
	public static Map<String,Map<String,Integer>> getPicFilterHashMap(PostsSimpleInfo simpleInfo){
		return getPicFilterHashMap(simpleInfo,120);
	}

	/**
	 * 获取宽高都不小于minPicSize的图片列表
	 */
	public static Map<String,Map<String,Integer>> getPicFilterHashMap(PostsSimpleInfo simpleInfo,int minPicSize){
		List<String> imgsList = simpleInfo.getImg_list();

		Map<String,Map<String,Integer>> hashMap = new LinkedHashMap<String, Map<String,Integer>>();
		if(imgsList!=null&&imgsList.size()>0){
			for(int j=0;j<imgsList.size();j++){
				Map<String,String> map = simpleInfo.getImg_wh();
				if(map!=null){
					String w = map.get("w"+imgsList.get(j));
					String h = map.get("h"+imgsList.get(j));
					// A missing w or h becomes 0 and is dropped. An unparsable value keeps its
					// default of 130, so with the default minimum of 120, w="x" and h="x" still
					// pass as 130×130.
					int nW=130,nH=130;
					try {
						nW=w!=null?Integer.parseInt(w):0;
						nH=h!=null?Integer.parseInt(h):0;
					}catch(Exception ex){
					}
					if(nW>=minPicSize&&nH>=minPicSize){
						Map<String,Integer> sizeMap = new HashMap<String, Integer>();
						sizeMap.put("w", nW);
						sizeMap.put("h", nH);
						hashMap.put(imgsList.get(j),sizeMap);
					}
				}
			}
			return hashMap;
		}else{
			return hashMap;
		}
	}
}
