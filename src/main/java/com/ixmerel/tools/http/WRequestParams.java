/*
 * Collects the parameters of one request and turns them into a body. Text values go into an
 * ordered list that may repeat names, while File values go into a map keyed by name. getEntity
 * builds a URL-encoded UTF-8 form while no file has been added, and a browser-compatible multipart
 * body once one has. Priority is read by WHttpUtils.send to place the request in the queue.
 */
package com.ixmerel.tools.http;

import com.ixmerel.tools.core.task.Priority;
import com.ixmerel.tools.http.client.multipart.HttpMultipartMode;
import com.ixmerel.tools.http.client.multipart.MultipartEntity;
import com.ixmerel.tools.http.client.multipart.content.FileBody;
import com.ixmerel.tools.http.client.multipart.content.StringBody;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a request. A File value makes the body multipart; anything else is sent as
 * its text, a null value as a name without a value.
 */
public class WRequestParams {

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private Priority priority = Priority.DEFAULT;

    /** Names and values in turn: name1, value1, name2, value2, ... */
    public void addBodyParameter(Object... nameValuePairs) {
        // Reads the array two entries at a time, so it must have an even length; a name that is
        // not a String is turned into text.
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            String name = String.valueOf(nameValuePairs[i]);
            Object value = nameValuePairs[i + 1];
            if (value instanceof File) {
                // Adding a second file under the same name replaces the first; the map keeps
                // insertion order.
                fileParams.put(name, (File) value);
            } else {
                // Text parameters are kept in a list, so repeated names are all sent.
                bodyParams.add(new BasicNameValuePair(name, value == null ? null : String.valueOf(value)));
            }
        }
    }

    public void addBodyParameter(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            bodyParams.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /** A UTF-8 form body, or a multipart one when a file was added. */
    public HttpEntity getEntity() {
        try {
            if (fileParams.isEmpty()) {
                // A body with no parameters at all is an empty form.
                return new UrlEncodedFormEntity(bodyParams, "UTF-8");
            }
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (NameValuePair p : bodyParams) {
                // A null value becomes an empty text part; text parts are added before file parts.
                entity.addPart(p.getName(), new StringBody(p.getValue() == null ? "" : p.getValue()));
            }
            for (Map.Entry<String, File> e : fileParams.entrySet()) {
                entity.addPart(e.getKey(), new FileBody(e.getValue()));
            }
            return entity;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
