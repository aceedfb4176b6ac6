package selnotia.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Downloads a file (an audio recording) to a local path. Blocking: call it off the UI thread.
 */
public class HttpDownBinFile {
	public static int HTTP_TIMEOUT = 20000;
	public static int HTTP_DATA_TIMEOUT = 60000;

	/**
	 * Returns "success" once the whole body is written to localPath; otherwise the reason, such
	 * as "http status:404", and no file is left behind. I/O errors are thrown.
	 */
	public static String getRemoteBinFile(String url, String localPath) throws Exception {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_DATA_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse rsp = client.execute(new HttpGet(url));
			int status = rsp.getStatusLine().getStatusCode();
			if (status != 200 || rsp.getEntity() == null) {
				return "http status:" + status;
			}
			File file = new File(localPath);
			OutputStream out = new FileOutputStream(file);
			try {
				rsp.getEntity().writeTo(out);
			} catch (Exception e) {
				out.close();
				file.delete();
				throw e;
			}
			out.close();
			return "success";
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
