package selnotia.http;

import org.json.JSONObject;

/**
 * Receives the reply of an HttpAsyn request on the request's own thread. The JSON is null when
 * the request failed without an error reply.
 */
public interface HttpAsynCallback {
	void dealWithData(JSONObject json);
}
