/*
 * Callback taking a flag, a message string and a result object when loading ends.
 */
package selnotia.emoji;

public interface PortalAsynCallback {
	public void loadNetworkInfoFinished(boolean kind_correct, String toastStr, Object obj);
}
