package com.ixmerel.tools.http.client.multipart.content;

import java.io.File;

/** A file part, named by the file's name. */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
