package com.eltevio.dgc.util.http;

import com.ixmerel.tools.http.WHttpUtils;

/** The app's name for the request sender; it sends as WHttpUtils does. */
public class OCHttpUtils extends WHttpUtils {
}
