/*
 * Wraps httpmime's text part so callers pass only the text; the charset is always UTF-8.
 */
package com.ixmerel.tools.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/** A text part, sent as UTF-8. */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    public StringBody(String text) throws UnsupportedEncodingException {
        super(text, Charset.forName("UTF-8"));
    }
}
