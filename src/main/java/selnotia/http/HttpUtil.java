/*
 * Keeps the server path the app talks to in shared preferences and updates it from NetApi replies.
 * apiLisenter.processResult reads "ret", "val" and optional "refresh" from a reply, saves val as
 * the new path on success and clears the stored path otherwise; updateUi hands the same reply to
 * dnsCallback when one is set. getServerPath returns the saved path, or UrlApi's base address when
 * none is saved. getUrl resolves resource ids to URLs through UrlApi.
 */
package selnotia.http;

import android.content.Context;
import android.widget.Toast;

import com.selnotia.NetApi;
import com.eltevio.dgc.UrlApi;

import selnotia.ixoshop.R;
import selnotia.util.MyLog;
import selnotia.util.SharedSaveUtil;

import org.json.JSONObject;

public class HttpUtil {
    public static String tag = "HttpUtil-TAG";

    Context context = null;
    NetApi api = null;
    SharedSaveUtil saveUtil=null;
    DnsCallback dnsCallback = null;


    public HttpUtil(Context c)
    {
        context = c;
        // The preference file name comes from a string resource, so every HttpUtil shares one
        // store.
        saveUtil = new SharedSaveUtil(context, context.getString(R.string.remote_host_server_path_sec));
    }


    NetApi.NetApiListener apiLisenter = new NetApi.NetApiListener()
    {
        @Override
        public boolean processResult(JSONObject jsonStr)
        {
            // Missing "refresh" leaves false; a non-boolean value throws, is printed, and also
            // leaves false.
            boolean needLogin=false;

            try {
                if(jsonStr.has("refresh"))
                    needLogin = jsonStr.getBoolean("refresh");
            }
            catch(Exception rex) {
                rex.printStackTrace();
            }

            try
            {
                // A missing or non-boolean "ret" throws JSONException into the catch below, so
                // nothing is saved or cleared.
                if(jsonStr!=null && jsonStr.getBoolean("ret"))
                {
                    String servicePath = jsonStr.getString("val");
                    boolean bRet = saveServicePath(servicePath, needLogin);
                    MyLog.d(tag, "saveServicePath-ret:" + bRet);
                }
                else {
                    MyLog.d(tag, "json-str:" + jsonStr);

                    boolean bRet = saveServicePath(null, needLogin);
                    MyLog.d(tag, "saveServicePath(null)-ret:" + bRet);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                MyLog.d(tag, ex!=null?ex.getLocalizedMessage():"null");
            }

            // Always false, whatever path was taken.
            return false;
        }

        @Override
        public boolean updateUi(JSONObject jsonStr) {
            if(dnsCallback!=null)
                dnsCallback.getServerPathEnd(jsonStr);

            return false;
        }
        @Override
        public void preLoad() {}
    };

    public String getUrl(int rid)
    {
        String url=null;

        // Ids of zero or less, or a null context, give null without asking UrlApi.
        if(rid <=0 || context==null)
            return url;

        url = UrlApi.getUrl(context, rid);
        MyLog.d(tag, "url:" + url);

        return url;
    }

    public String getServerPath()
    {
        if(context==null)
            return null;

        // A saved path overrides the default, which is UrlApi's server address without "http://",
        // so both kinds of request reach the same server.
        String savePath = saveUtil.getSaveVal(context.getString(R.string.remote_service_path));

        if(savePath ==null )
            savePath = UrlApi.getBaseUrl(context).replaceFirst("^http://", "");

        return savePath;
    }

    /**
     * Example: stored "a.com", path "b.com", needLogin true: a re-login toast is posted 500 ms
     * later on api's UI handler, then "b.com" is stored. A null path removes the stored value and
     * shows no toast. Returns the store's success flag.
     */
    boolean saveServicePath(String path,boolean needLogin) {
        MyLog.d(tag,"into  saveServicePath path："+path+" needLogin:"+needLogin);

        //only notify when the path differs from the old one
        String oldPath = getServerPath();

        if(!oldPath.equals(path) && path!=null)
        {
            MyLog.d(tag, "get new-server-url:" + path + " old:" + oldPath);

            if(needLogin)
                api.updateUiHandler.postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "服务器地址变更，如已登录需要重新登录", Toast.LENGTH_LONG).show();
                    }
                }, 500);
        }

        boolean bFlag;

        if(path!=null)
            bFlag = saveUtil.setSaveVal(context.getString(R.string.remote_service_path), path);
        else
            bFlag = saveUtil.removeVal(context.getString(R.string.remote_service_path));

        MyLog.d(tag, "save new-url:" + path + " old-url:" + oldPath);
        return bFlag;
    }

    /**
     * Called from updateUi with the raw reply after processResult has handled it.
     */
    public interface DnsCallback {
        void getServerPathEnd(JSONObject jsonStr);
    }

}
