/*
 * Sends POST requests and turns a 200 response body into a JSONObject, giving null for any other
 * status or any failure. getJson posts URL-encoded form fields; uploadImg and uploadImgFile post
 * multipart forms carrying a byte array or a file; uploadImg2Svr writes a single-part multipart
 * body by hand over HttpURLConnection. Extra fields arrive as alternating name/value varargs. The
 * Apache-client methods each build a fresh client from the shared static timeouts and shut it down
 * in finally. Every form also carries a fixed testcode field.
 */
package selnotia.http;

import android.util.Log;

import com.ixmerel.tools.http.client.multipart.HttpMultipartMode;
import com.ixmerel.tools.http.client.multipart.MultipartEntity;
import com.ixmerel.tools.http.client.multipart.content.ByteArrayBody;
import com.ixmerel.tools.http.client.multipart.content.FileBody;
import com.ixmerel.tools.http.client.multipart.content.StringBody;

import selnotia.util.MyLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpPostJson
{
    /**
     * Static and mutable, so a change applies to every later call of every method here.
     */
    public static int HTTP_TIMEOUT=20000;
    public static int HTTP_DATA_TIMEOUT=30000;
    public static String tag="HttpPostJson-TAG";

    /**
     * Reads value in pairs: getJson(url, "id", 5, "name", "a") sends id=5, name=a and testcode.
     * Each item goes through +"", so null becomes the text "null". An odd count makes value[i+1]
     * throw ArrayIndexOutOfBoundsException before the try, so it reaches the caller instead of
     * giving null.
     */
    public static JSONObject getJson(String url,Object ... value)
    {
        //POST的URL
        HttpPost req = new HttpPost(url);
        //建立HttpPost物件參數
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        for(int i=0;i<value.length;i+=2)
            params.add(new BasicNameValuePair(value[i]+"",value[i+1]+""));

        //测试中文编码问题
        params.add(new BasicNameValuePair("testcode", "测试内容编码"));

        // Declared outside the try so the catch can log the status line of a response that arrived
        // but failed to parse.
        HttpResponse rsp = null;
        DefaultHttpClient httpclient = null;

        try
        {
            //设定参数并且进行编码
            req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, HTTP_DATA_TIMEOUT);

            //取得HttpClient
            httpclient = new DefaultHttpClient(httpParams);

            //取得HttpResponse
            rsp = httpclient.execute(req);

            //若狀態碼為200 ok
            if(rsp.getStatusLine().getStatusCode() == 200)
            {
                //取出回應字串
                String strResult = EntityUtils.toString(rsp.getEntity());

                //記錄回應字串
                MyLog.d(tag, strResult);

                // A body that is not valid JSON throws JSONException, which the catch below turns
                // into null.
                return new JSONObject(strResult);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            MyLog.d(tag, "failed:" + (rsp!=null?rsp.getStatusLine().toString():"null"));
        }
        finally
        {
            // httpclient is null only when the failure came before the client existed; otherwise
            // its connections are released on every path.
            if(httpclient!=null)
                httpclient.getConnectionManager().shutdown();
        }

        //若有錯誤,回傳null
        return null;
    }

    /**
     * Same name/value pairing as getJson, but here an odd count throws inside the try and yields
     * null. The image bytes form one part whose part name and file name are both filen.
     */
    public static JSONObject uploadImg(String urlStr,String filen,byte[] img,String ... value)
    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        //POST的URL
        HttpPost req = new HttpPost(urlStr);
        HttpResponse rsp = null;
        DefaultHttpClient httpclient = null;

        try {
            //建立HttpPost物件參數
            for(int i=0;i<value.length;i+=2) {
                reqEntity.addPart(value[i], new StringBody(value[i+1]));
            }

            //测试中文编码问题
            reqEntity.addPart("testcode", new StringBody("测试内容编码"));

            ByteArrayBody fBody = new ByteArrayBody(img, filen);
            // The server must look the upload up by the filen value, since that is its part name.
            reqEntity.addPart(filen, fBody);

            //设定参数并且进行编码
            req.setEntity(reqEntity);

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, HTTP_DATA_TIMEOUT);

            //取得HttpClient
            httpclient = new DefaultHttpClient(httpParams);

            //取得HttpResponse
            rsp = httpclient.execute(req);

            //若狀態碼為200 ok
            if(rsp.getStatusLine().getStatusCode() == 200)
            {
                //取出回應字串
                String strResult = EntityUtils.toString(rsp.getEntity());

                //記錄回應字串
                MyLog.d(tag, strResult);

                return new JSONObject(strResult);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            MyLog.d(tag, "failed:" + (rsp!=null?rsp.getStatusLine().toString():"null"));
        }
        finally
        {
            if(httpclient!=null)
                httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Returns null before any network work when filen or img is null; urlStr is not checked.
     * Fields pair up as in uploadImg, and the file becomes the part named filen.
     */
    public static JSONObject uploadImgFile(String urlStr,String filen,File img,String ... value)
    {
        if(filen ==null || img==null)
            return null;

        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        //POST的URL
        HttpPost req = new HttpPost(urlStr);

        HttpResponse rsp = null;
        DefaultHttpClient httpclient = null;

        try {
            //建立HttpPost物件參數
            for(int i=0;i<value.length;i+=2) {
                reqEntity.addPart(value[i], new StringBody(value[i+1]));
            }

            //测试中文编码问题
            reqEntity.addPart("testcode", new StringBody("测试内容编码"));

            FileBody fBody = new FileBody(img);
            reqEntity.addPart(filen, fBody);

            //设定参数并且进行编码
            req.setEntity(reqEntity);

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, HTTP_DATA_TIMEOUT);

            //取得HttpClient
            httpclient = new DefaultHttpClient(httpParams);

            //取得HttpResponse
            rsp = httpclient.execute(req);

            //若狀態碼為200 ok
            if(rsp.getStatusLine().getStatusCode() == 200)
            {
                //取出回應字串
                String strResult = EntityUtils.toString(rsp.getEntity());

                //記錄回應字串
                MyLog.d(tag, strResult);

                return new JSONObject(strResult);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            MyLog.d(tag, "failed:" + (rsp!=null?rsp.getStatusLine().toString():"null"));
        }
        finally
        {
            if(httpclient!=null)
                httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Sends only the image, with no extra fields, in a part named upload_file typed image/jpeg
     * whatever the bytes are. The body is "--" + boundary, CRLF, the two header lines, a blank
     * line, the raw bytes, CRLF, then "--" + boundary + "--" and CRLF.
     */
    public static JSONObject uploadImg2Svr(String urlStr,String filen,byte[]img)
    {
        URL url;
        int serverResponseCode;

        new DefaultHttpClient();
        HttpURLConnection conn=null;
        DataOutputStream dos=null;
        String lineEnd="\r\n";
        String twoHyphens="--";
        String boundary="-----------------------------41184676334";

        try {
            // A malformed URL logs and returns null before any connection is opened.
            url = new URL(urlStr);
        }
        catch(MalformedURLException ex) {
            MyLog.d(tag, "" + (ex!=null?ex.getLocalizedMessage():""));
            return null;
        }

        BufferedReader reader=null;

        try {
            conn=(HttpURLConnection)url.openConnection();
            // The connect timeout is 120000 ms or 2 minutes; reads use HTTP_DATA_TIMEOUT.
            conn.setConnectTimeout(120000);
            conn.setReadTimeout(HTTP_DATA_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");

            // The header names the boundary without the leading dashes; each delimiter line in the
            // body adds twoHyphens in front.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2; zh-CN; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6 GTB6");

            conn.connect();
            dos=new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens+boundary+lineEnd);

            dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";" +
                    "filename=\""+filen+"\"" + lineEnd);

            // The blank line made by the second lineEnd ends the part headers; the image bytes
            // follow directly.
            dos.writeBytes("Content-Type: image/jpeg"+lineEnd+lineEnd);

            Log.i("info", "Headers are written");

            //附件的内容
            dos.write(img);

            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens+boundary+twoHyphens+lineEnd);

            dos.flush();
            // The request body is complete once the stream is closed; getResponseCode then waits
            // for the server's status.
            dos.close();

            //*****************服务器回应*********************
            //得到服务器返回码和返回信息
            serverResponseCode = conn.getResponseCode();

            // Any status but 200 gives null; the finally block still disconnects.
            if(serverResponseCode!=200)
            {
                MyLog.d(tag,"连接服务器失败");
                return null;
            }

            reader=new BufferedReader(
                    new InputStreamReader(
                            conn.getInputStream()
                    )
            );

            StringBuffer resultBuffer=new StringBuffer("");
            String tempLine;
            // Every line, the last included, gets the platform separator appended; the JSON parser
            // skips the trailing whitespace.
            String LINE_SEPARATOR = System.getProperty("line.separator");

            while ((tempLine = reader.readLine()) != null) {
                resultBuffer.append(tempLine+LINE_SEPARATOR);
            }

            reader.close();

            String strResult = resultBuffer.toString();
            Log.i(tag, strResult);

            try {
                return new JSONObject(strResult);
            }
            catch (Exception e)
            {
                MyLog.d(tag, "" + (e!=null?e.getLocalizedMessage():""));
                return null;
            }
        }
        catch(ClientProtocolException clientProtocolException) {
            MyLog.d(tag, "" + (clientProtocolException!=null?clientProtocolException.getLocalizedMessage():""));
            return null;
        }
        catch(IOException ioException) {
            // Covers failures in connecting, writing the body or reading the reply, all giving
            // null.
            MyLog.d(tag, "" + (ioException!=null?ioException.getLocalizedMessage():""));
            return null;
        }
        finally {
            // The reader and stream may already be closed on the success path; closing again is
            // harmless, and any error is only logged.
            if(reader!=null)
                try {
                    reader.close();
                } catch (IOException e) {
                    MyLog.d(tag, "" + (e!=null?e.getLocalizedMessage():""));
                }
            if(dos!=null)
                try {
                    dos.close();
                } catch (IOException e) {
                    MyLog.d(tag, "" + (e!=null?e.getLocalizedMessage():""));
                }
            if(conn!=null)
                conn.disconnect();
        }
    }
}
