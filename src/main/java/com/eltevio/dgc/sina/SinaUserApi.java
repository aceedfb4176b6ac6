package com.eltevio.dgc.sina;

/**
 * <p>该类描述用户基本信息接口返回的数据类型</p>
 */
public class SinaUserApi {
	
	/** 用户UID */
	private String id;
	
	
}
