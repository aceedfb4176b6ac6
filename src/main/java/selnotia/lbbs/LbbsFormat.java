/*
 * Static checks of forum form input, each returning false for null. The upper limits add the
 * result of MyFormat.getCountOfChineseChar to the string length, so those characters count toward
 * the limit twice.
 */
package selnotia.lbbs;

import selnotia.util.MyFormat;

/**
 * 判断 表单数据格式是否正确
 *
 */
public class LbbsFormat extends MyFormat {

    public static final boolean checkId( String id ){
	boolean bRet = false;
	if( id != null ) {
	    // Accepts only one to fifteen digits. For example, "0123" passes, while "" and "12a" fail.
	    bRet = id.matches("\\d{1,15}");
	}

	return bRet;
    }

    public static final boolean checkBbsKind( String kind ){
	boolean bRet = false;

	// Example: a kind of 30 characters, all counted by getCountOfChineseChar, weighs 60 and passes
	// the 64 limit. A one-character kind fails the minimum of two.
	if( kind != null &&
	    (kind.length()+MyFormat.getCountOfChineseChar(kind))<=64 
	    && kind.length()>=2   ){
	    bRet = true;
	}

	return bRet;
    }

    public static final boolean checkBbsKindDesc( String desc ){
	boolean bRet = false;

	if( desc != null &&
	    (desc.length()+MyFormat.getCountOfChineseChar(desc))<=512 ){
	    bRet = true;
	}

	return bRet;
    }

    // param:  subject
    public static final boolean checkSubect( String subject ){
	boolean bRet = false;

	if( subject != null && 
	    (subject.length()+MyFormat.getCountOfChineseChar(subject))<=128
		&&   subject.length()>=2  ){
	    bRet = true;
	}

	return bRet;
    }

    public static final boolean checkContentSimple( String content ){
	boolean bRet = false;

	if( content != null && 
	    (content.length()+MyFormat.getCountOfChineseChar(content))<=128 
		&& content.length()>=2  ){
	    bRet = true;
	}

	return bRet;
    }

    /**
     * Only a minimum of two characters is checked, with no upper limit.
     */
    public static final boolean checkContent( String content ){
	boolean bRet = false;

	if( content != null && 
		content.length()>=2  ){
	    bRet = true;
	}

	return bRet;
    }

}
