package org.nuxeo.ecm.automation.client.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Nuxeo automation client's blob: a binary content, its file name and MIME type.
 */
public class Blob {

    private final String fileName;
    private final String mimeType;
    private final byte[] content;


    public Blob(String fileName, String mimeType, byte[] content) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.content = content;
    }


    public InputStream getStream() throws IOException {
        return new ByteArrayInputStream(this.content);
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

}
