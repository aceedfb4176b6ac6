/*
 * Maps numeric language ids to Locales through an enum whose three entries each pair an id, a
 * short code and a Locale.
 */
package com.eltevio.dgc.util;

import com.ixmerel.tools.utils.LogUtils;

import java.util.Locale;

public class LanguageUtil {

	public static enum Language{

		简体中文(1,"zh",Locale.SIMPLIFIED_CHINESE),
		ENGLISH(2,"en",Locale.ENGLISH),

		藏文(3,"bo",new Locale("bo")),;
		private int id;
		private String name;
		private Locale locale;
		Language(int id,String name,Locale locale){
			this.id = id;
			this.name = name;
			this.locale = locale;
		}

		public int getId() {
			return id;
		}


		public Locale getLocale() {
			return locale;
		}

		public String getName() {
			return name;
		}

		/**
		 * Linear search that logs every entry it checks; an unknown id such as 0 or 4 falls back
		 * to 简体中文's locale.
		 */
		public static Locale getLocale(int id){
			for (Language l : Language.values()) {
				LogUtils.i("l.id:"+l.id+"-----"+l.locale.toString());
				if(l.id == id){
					return l.locale;
				}
			}
			return Language.简体中文.locale;
		}
	}

}
