/*
 * Plain data holder with public text fields and an array of URL strings.
 */
package com.velmerio.image;

public class MyBean {
	public String name;
	public String avator;
	public String time;
	public String content;
	public String[] urls;
	public int id;
}
