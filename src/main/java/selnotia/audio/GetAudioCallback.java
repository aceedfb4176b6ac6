/*
 * Receives the result string of an asynchronous audio fetch.
 */
package selnotia.audio;

public interface GetAudioCallback {

	public void loadCompleted(String flag);
	
}
