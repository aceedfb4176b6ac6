/*
 * Downloads an image over HTTP and decodes it into a half-size Bitmap, returning null on a non-200
 * status, an oversize declared body or any error. Each call builds its own client with the current
 * timeouts and registers it in clientList, so shutDown, called from elsewhere, can stop clients
 * still in flight. Calls remove their client when they finish, and the client's connection manager
 * is shut down in every case. All access to clientList synchronizes on the list itself.
 */
package selnotia.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import selnotia.util.MyLog;

import java.io.InputStream;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 依照配置的参数，获取远程图像内容
 */
public class HttpImage {

    public static String tag = "HttpImage-TAG";
    /**
     * In milliseconds (20000 = 20 s); initParam reads these per request, so a change only affects
     * later calls.
     */
    public int HTTP_TIMEOUT = 20000;
    public int HTTP_DATA_TIMEOUT = 30000;
    public int MAX_IMG_CACHE = 6291456;

    /**
     * Clients of requests still running; guarded by its own monitor because downloads and shutDown
     * may run on different threads.
     */
    LinkedList<DefaultHttpClient> clientList = new LinkedList<DefaultHttpClient>();

    /**
     * The client is registered before its params are set, so shutDown can already see it.
     */
    DefaultHttpClient initParam(){
        DefaultHttpClient client = new DefaultHttpClient();

        synchronized (clientList) { clientList.add(client); }

        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_DATA_TIMEOUT);

        client.setParams(params);

        return client;
    }

    private void removeClient(DefaultHttpClient client) {
        synchronized (clientList) {
            clientList.remove(client);
        }
    }

    /**
     * Blocks until the download ends; callers should keep it off the UI thread.
     */
    public Bitmap getRemoteBitmap(String url) {
        HttpGet getRequest = new HttpGet(url);

        DefaultHttpClient client = initParam();

        try {
            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            // Only exactly 200 is accepted; any other status, such as 204 or 302, gives null.
            if (statusCode != 200) {
				MyLog.d(tag, "Error " + statusCode);

                removeClient(client);
				return null;
			}

            final HttpEntity getResponseEntity = getResponse.getEntity();

            if (getResponseEntity != null) {
                InputStream inputStream = null;

                try {
                    inputStream = getResponseEntity.getContent();
                    // The declared content length is checked (-1 when the server gives none).
                    // Above 6291456 bytes (6 × 1024 × 1024) the image is skipped.
                    if (getResponseEntity.getContentLength() > MAX_IMG_CACHE) {
                        inputStream.close();
                        removeClient(client);
						return null;
					}

                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha channel.
                    op.inPreferredConfig = Bitmap.Config.RGB_565;

                    // 注意，在这里对bitmap进行了resize,否则程序可能会报错。
                    op.inSampleSize = 2;
                    // With inSampleSize 2, a 1000×800 image decodes to 500×400, a quarter of the
                    // pixels; decodeStream returns null for undecodable data.
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream, null,
							op);
					
					removeClient(client);
					return bmp;
				} finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    getResponseEntity.consumeContent();
                }
            }
        } catch (Exception e) {
			MyLog.d(tag, ""+e.getLocalizedMessage());

			e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

		removeClient(client);
		return null;
	}

	/**
	 * Drains the list one client at a time; an exception from one shutdown is printed and the loop
	 * moves on to the next.
	 */
	public void shutDown() {
		synchronized (clientList) {
		while(!clientList.isEmpty()) {
			try {
				HttpClient client = clientList.remove();
				if(client!=null) {
					client.getConnectionManager().shutdown();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		}
	}
}
