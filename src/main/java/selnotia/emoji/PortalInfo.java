/*
 * Plain holder for a portal's kind, id and content, which PortalParser encodes into tokens and
 * decodes back.
 */
package selnotia.emoji;

public class PortalInfo {
	public String kind = "";
	public String id = "0";
	public String content = "";
	public PortalInfo(){
		
	}
	public PortalInfo(String kind, String id, String content){
		this.kind = kind;
		this.id = id;
		this.content = content;
	}
	
	@Override 
	public String toString(){
		// Concatenating the Class object prints "class selnotia.emoji.PortalInfo" before the
		// fields.
		return PortalInfo.class + "[kind:" + kind + " id:" + id + " content:" + content + "]";
	}
}
