package com.ixmerel.tools.http.entity;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;

/** Unpacks a gzip-encoded reply body as it is read. */
public class GZipDecompressingEntity extends GzipDecompressingEntity {

    public GZipDecompressingEntity(HttpEntity entity) {
        super(entity);
    }
}
