/*
 * Holds a kind, id and content triple, defaulting to empty strings and an id of "0"; toString
 * prints all three.
 */
package com.eltevio.dgc.emoji;

public class PortalInfo{
	public String kind = "";
	public String id = "0";
	//需要处理或显示的内容
	public String content = "";
	
	public PortalInfo(){};
	public PortalInfo(String k,String i,String c){
		kind = k;
		id = i;
		content = c;
	}
	
	public String toString(){
		return PortalInfo.class+"[kind:"+kind
			+" id:"+id+" content:"+content+"]";
	}
	
};
