package com.eltevio.dgc.util.http;

/** The same download as selnotia.http.HttpDownBinFile, under the name the dgc audio code imports. */
public class HttpDownBinFile extends selnotia.http.HttpDownBinFile {
}
