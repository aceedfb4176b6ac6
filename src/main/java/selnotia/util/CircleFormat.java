/*
 * Static validators for circle fields. Each check returns false for null, checkId requires 1 to 15
 * decimal digits, and the name, desc and kind checks cap a weighted length.
 */
package selnotia.util;

public class CircleFormat extends MyFormat {

	public final static boolean checkId( final String id ){
	    boolean ret = false;
	    if( id != null ){
	    	ret = id.matches("\\d{1,15}");
	    }
	    return ret;
	}

	public final static boolean checkCircleName( final String name ){
	    boolean ret = false;
	    // The weighted length is length() plus MyFormat.getCountOfChineseChar(name). Example:
	    // length 60 plus a count of 60 gives 120, which is within 128; the user-name, desc and
	    // kind limits are 32, 512 and 32.
	    if( name != null && ((name.length()+MyFormat.getCountOfChineseChar(name)) <= 128) ){
	    	ret = true;
	    }
	    return ret;
	}

	public final static boolean checkUserName( final String name ) {
		boolean ret = false;
	    if( name != null && ((name.length()+MyFormat.getCountOfChineseChar(name)) <= 32) ){
	    	ret = true;
	    }
	    return ret;
	}

	public final static boolean checkCircleDesc( final String desc ){
		boolean ret = false;
	    if( desc != null && ((desc.length()+MyFormat.getCountOfChineseChar(desc)) <= 512) ){
	    	ret = true;
	    }
	    return ret;
	}

	public final static boolean checkKind( final String kind ){
		boolean ret = false;
	    if( kind != null && ((kind.length()+MyFormat.getCountOfChineseChar(kind)) <= 32) ){
	    	ret = true;
	    }
	    return ret;
	}

	/**
	 * Message and notice checks only reject null and set no length cap.
	 */
	public final static boolean checkCircleMsg( final String msg ){
		boolean ret = false;
	    if( msg != null ){
	    	ret = true;
	    }
	    return ret;
	}

	public final static boolean checkCircleNotice( final String notice ) {
		boolean ret = false;
	    if( notice != null ){
	    	ret = true;
	    }
	    return ret;
	}

}
