/*
 * Holds the app-wide GLOBAL_DEBUG switch, a compile-time constant set to true.
 */
package selnotia.util;

public final class Constants {
	
	public final static boolean GLOBAL_DEBUG = true;

	public Constants(){
		// do nothing.
	}
}
