package com.ixmerel.tools.http.client.multipart;

import java.nio.charset.Charset;

/** A multipart/form-data body (httpmime's), part names and file names in UTF-8. */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity(HttpMultipartMode mode) {
        super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()), null, Charset.forName("UTF-8"));
    }
}
