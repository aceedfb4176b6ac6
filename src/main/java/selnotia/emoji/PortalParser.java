/*
 * Encodes and decodes portal tokens of the form [p:kind id=N c="content" :p]. getPattern finds
 * tokens in text, parsePortalUnit splits one matched token into a PortalInfo, and parsePortalInfo
 * builds a token from a PortalInfo, then decodes it again and returns null unless the decoded
 * fields equal the input.
 */
package selnotia.emoji;

import selnotia.util.MyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalParser {
	public static final String tag = "PortalParser-TAG";
	public static final String PORTAL_PREFIX = "p:";
	public static final String PORTAL_TAILFIX = ":p";
	
	public static Pattern getPattern(){

		StringBuilder patternString = new StringBuilder(100);

		//[p:img id=33221624 c="{"result":true}" :p]
		return Pattern.compile("\\[" +  PORTAL_PREFIX + "[^\\[:#!'\\s\"?\\.]{1,20} " +
				"id=[0-9]{1,20} c=\".{0,200}?\" " + PORTAL_TAILFIX + "\\]");
	}
	
	public static boolean parsePortalUnit(String unit, PortalInfo outInfo){
		boolean ret = false;
		if(unit == null || outInfo == null){
			return ret;
		}
		// Computes to 16, the length of a token with empty kind, id and content; units not longer
		// than that are rejected.
		int min_unit_len = ("p:".length() + ":p".length() + (("[").length() + ("]").length()) +
				(" id= c=\"\" ").length());
		 MyLog.d(tag, "min-unit-len:" + min_unit_len);
		if(unit.length() <= min_unit_len){
			return ret;
		}
		// For [p:img id=123 c="abc" :p], kind runs from index 3 to the first space at 6, giving
		// "img"; id then spans 10 to the next space at 13, giving "123".
		outInfo.kind = unit.substring(("[").length() + "p:".length(), unit.indexOf(' '));
		int begin_pos = ("[").length() + "p:".length() + outInfo.kind.length();
		int end_pos = unit.indexOf(' ', (" id=").length() + begin_pos);
		outInfo.id = unit.substring((" id=").length() + begin_pos, end_pos);
		// Content ends one before the last space, so it may itself contain spaces and quotes; in
		// the example it spans indices 17 to 20, "abc".
		outInfo.content = unit.substring((" c=\"").length() + end_pos, unit.lastIndexOf(' ') - ("\"").length() );
		ret = true;
		MyLog.d(tag, "unit:" + unit);
		MyLog.d(tag, "kind:" + outInfo.kind + " id:" + outInfo.id + " context:" + outInfo.content);
		
		return ret;
	}
	//将PortalInfo编码成字串
	public static String parsePortalInfo(PortalInfo info){
		String ret;
		if(info == null){
			ret = null;
		}else if(info.kind == null || info.kind.length() <= 0 
				|| info.id == null || info.id.length() <= 0){
			ret = null;
			return ret;
		}else{
			// A null content is replaced by "" on the caller's object before encoding.
			info.content = (info.content == null ? "" : info.content); 
			ret = "[" +  PORTAL_PREFIX + info.kind + " " +
					"id=" + info.id + " c=\"" + info.content + "\" " + PORTAL_TAILFIX + "]";
			MyLog.d(tag, "encode str:" + ret);
			PortalInfo tmpinfo = new PortalInfo();
			// The round trip rejects values the decoder would split differently: a kind "a b"
			// decodes as "a", so the result is null.
			boolean parseRet = parsePortalUnit(ret, tmpinfo);
			if(!parseRet){
				ret = null;
			}else{
				 MyLog.d(tag, 
						 "tmpInfo: " + " id:" + tmpinfo.id + " kind:" + tmpinfo.kind + " c:" + info.content);
				 if(!info.id.equals(tmpinfo.id) || !info.kind.equals(tmpinfo.kind) 
						 || !info.content.equals(tmpinfo.content)){
					 ret = null;
				 }
			}
		}
		return ret;
	}
	
	/**
	 * Demo runner: prints each sample's pattern matches and the re-encoded token; the second
	 * sample has no match because "im g" breaks the kind.
	 */
	public static void main(String[] arg){
		String[] strs = {
				"[p:img id=123 c=\"图片啊\" :p]",
				"rdfas[p:dfasdf[p:im g id=000 c=\"\" :p]",
				"[p:img id=123 c=\"{\"ret\":true}\" :p]",
				"[" +  PORTAL_PREFIX + "img id=123 c=\"图片啊\" " + PORTAL_TAILFIX + "]"
		};
		Pattern pat = getPattern();
		for(int i=0; i<strs.length; i++){
			Matcher m = pat.matcher(strs[i]);
			System.out.println(strs[i] + ":");
			while(m != null && m.find()){
				String name = m.group();
				System.out.println(strs[i] + "  result:" + name + "\n\n");
				PortalInfo tmp = new PortalInfo();
				parsePortalUnit(name, tmp);
				String str =  parsePortalInfo(tmp);
				System.out.println("parsePortalInfo--->str:" + str);
			}
			System.out.println("--------------------");
		}
		
		
	}
	
	
}
