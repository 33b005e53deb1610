package org.nuxeo.ecm.automation.client.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Nuxeo automation client's blob downloaded to a temporary file.
 */
public class FileBlob extends Blob {

    private final File file;


    public FileBlob(File file, String mimeType) {
        super(file.getName(), mimeType, null);
        this.file = file;
    }


    @Override
    public InputStream getStream() throws IOException {
        return new FileInputStream(this.file);
    }

    public File getFile() {
        return this.file;
    }

}
