/*
 * Holds the app's custom permission name as a string constant.
 */
package selnotia.ixoshop;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="selnotia.ixoshop.permission.JPUSH_MESSAGE";
    }
}
