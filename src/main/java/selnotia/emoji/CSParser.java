package selnotia.emoji;

import java.util.Calendar;
import java.util.regex.Pattern;

public class CSParser {	
	/*
	 *  cs://类别/内容//
	 *  
	 *  类别：1到20个字符，不含空白及 [:#!'"?. 等字符，后可跟 .数字 形式的 id
	 *  内容：取值范围由 类别定义
	 *  类别和内容之间以分隔符 "/" 隔开     
	 */
	public static final String tag = "PortalParser-TAG";
	
	

	public static final String CS_PREFIX = "cs://";
	
	public static final String CS_END = "//";
	
	public static final char CS_SPLIT_CH = '/';
	
	public static final char CS_INFO_CH = '.';
	         	
	/**
	 * Because . does not match line breaks, the content of a link stays on one line.
	 */
	public static Pattern getPattern(){
		/*
		 * 匹配 cs://类别/内容// 的正则 
		 */
		return Pattern.compile("cs://[^\\[:#!'\\s\"?\\.]{1,20}(\\.[0-9]{1,20})*/.{1,}//");
	}
	
	/**
	 * Escaped content never holds the // end marker: "a//b" becomes "a./../.b".
	 */
	public static String safeReplace(String content){
		/*
		 * 用来解决解析时，无法区分 分隔符"/" 的问题 
		 */
		return content != null ? content.replace(CS_SPLIT_CH+"", "./.") : null;
	}
	
	public static String getOrginContent(String content){
		/*
		 * 用来解析取消转义字符
		 */
		String result = content ;
		result = result != null ? result.replace("[/]", CS_SPLIT_CH+"") : null;
		result = result != null ? result.replace("./.", CS_SPLIT_CH+"") : null;
		return result;
	}

	/*
	 * 解析正确一个 cs链接，并存储到 outInfo中
	 * 
	 * return value： 解析成功与否
	 */
	public static boolean parsePortalUnit(String unit, PortalInfo outInfo){		
		boolean ret = false;
		try{
		
			if(unit != null && outInfo != null){
				// A dot counts only when it lies before the first / after the prefix, that is, in
				// the kind part. If no / follows the prefix, substring throws and the method
				// returns false.
				int dot_pos = unit.indexOf(CS_INFO_CH, CS_PREFIX.length());
				int start = unit.indexOf(CS_SPLIT_CH, CS_PREFIX.length());
				
				String tmp = unit.substring(CS_PREFIX.length(), start);
				
				if(dot_pos > 0 && dot_pos < start){
					dot_pos = tmp.indexOf(CS_INFO_CH);
					outInfo.kind =  tmp.substring(0, dot_pos);
					outInfo.id = tmp.substring(dot_pos+1, tmp.length());
				}
				else{
					outInfo.kind = tmp;
					outInfo.id = "-1";			
				}
				start ++;
				tmp = unit.substring(start, unit.length()-CS_END.length());
				outInfo.content = tmp;
				outInfo.content = getOrginContent(outInfo.content);
				ret = true;
			}
		
		}catch(Exception ce){
			ce.printStackTrace();
		}
		return ret;
	}

	/*
	 * 根据PortalInfo 生成对应的 cs链接
	 * 
	 * return value： 链接字符串
	 */
	public static String parsePortalInfo(PortalInfo info){
		if(info == null)
			return null;
		
		if(info.kind == null || info.kind.length() <= 0
				|| info.id == null || info.id.length() <= 0)
			return null;
		
		String result = null;
		info.content = info.content != null ? info.content : "";
		if(info.id == null || info.id.equals("-1"))			
			result = CS_PREFIX + info.kind + CS_SPLIT_CH + safeReplace(info.content) + CS_END;
		else
			result = CS_PREFIX + info.kind + CS_INFO_CH + info.id + CS_SPLIT_CH + safeReplace(info.content) + CS_END;
		
		PortalInfo tmp = new PortalInfo();
		if(!parsePortalUnit(result, tmp))
			return null;
		if(info.id.equals(tmp.id) && info.kind.equals(tmp.kind) && info.content.equals(tmp.content)){
			return result;
		}
		else
			return null;
		
	}
	
	/*
	 * 正则匹配 util 工具类
	 * 
	 * 功能和使用方法类似 JAVA util包下 Pattern编译后的 Matcher
	 */
	public static class Matcher {
			boolean bFind = false;
			String originStr = null;
			String nowMatchStr = null;
			int begin = 0;
			int end = 0 ;
			Pattern pat = null;
			
			public Matcher(String str) {
				this.originStr = str;
				this.bFind = false;
				this.nowMatchStr = null;
				begin = 0;
				pat = CSParser.getPattern();
			}
			
			boolean findNextMatch() {
				if(originStr == null){
					return false;
				}
				
				if(bFind)
					begin = end;
				
				while(begin < originStr.length()) {
					int firstSec = originStr.indexOf(CS_PREFIX, begin);
					if(firstSec < 0)
						return false;
					
					int lastSec = originStr.indexOf(CS_END, firstSec+CS_PREFIX.length());
					if(lastSec < 0)
						return false;
					
					nowMatchStr = originStr.substring(firstSec, lastSec + CS_END.length());
					
					boolean bRet = nowMatchStr.matches(pat.toString());
					
					if(!bRet){
						begin = firstSec + CS_PREFIX.length();
					}
					else {
						begin = firstSec;
						end = lastSec+CS_END.length();
						break;
					}
				}
				if(begin < originStr.length())
					return true;
				else
					return false;			
			}
			
			public boolean find() {
				bFind = findNextMatch();
				return bFind;
			}
			
			/**
			 * group, start and end describe the last match and mean something only after find
			 * returned true.
			 */
			public String group() {
				return nowMatchStr;
			}		
			
			public int start() {
				return begin;
			}
			
			public int end() {
				return end;
			}
			
			static public Matcher match(String str) {
				return new  Matcher(str);
			}
	}
	
	
	public static void main(String[] arg){
		String[] strs = {"cccccccs://话说.123/客家情  dfdfdfgfkgjfghf  % 期刊akdf  fdgg [/]///", 
				"cccccccs://话说.123/cs:[/][/]客家情  dfdfdfgfkgjfghf  % 期刊akdf  fdgg [/]///",
				"cccccccs://个人中心/cs:[/][/]客家情  dfdfdfgfkgjfghf  % 期刊akdf  fdgg [/]///cs://个人中心/cs:[/][/]客家情33  dfdfdfgfkgjfghf  % 期刊akdf  fdgg [/]//cccccccs://个人中心/cs:[/][/]客家情  dfdfdfgfkgjfghf  % 期刊akdf  fdgg [/]///cs://个人中心/cs:[/][/]客家情33  dfdfdfgfkgjfghf  % 期刊akdf  fdgg [/]//"};
		Pattern get = CSParser.getPattern();
		long nowTime = Calendar.getInstance().getTimeInMillis();
		for(int k = 0 ; k < 1; k++)
		for(int i = 0 ; i < strs.length;i++){
			Matcher m = Matcher.match(strs[i]);
			System.out.println(strs[i]+":");
			while(m != null && m.find()){
				String name = m.group();
				System.out.println("-----result:"+name+"\n\n");
				PortalInfo tmp = new PortalInfo();
				parsePortalUnit(name, tmp);
				parsePortalInfo(tmp);
			}
		}
		System.out.println("user-time:"+(Calendar.getInstance().getTimeInMillis()-nowTime));
		
	}
}
