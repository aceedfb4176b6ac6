package com.ixmerel.tools.http.client.multipart.content;

/** A file part from bytes in memory. */
public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {

    public ByteArrayBody(byte[] data, String filename) {
        super(data, filename);
    }
}
