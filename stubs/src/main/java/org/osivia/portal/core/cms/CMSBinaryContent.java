package org.osivia.portal.core.cms;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the portal's CMS binary content, which the stand-in streams.
 */
public class CMSBinaryContent {

    private final String name;
    private final String mimeType;
    private final InputStream stream;


    public CMSBinaryContent(String name, String mimeType, InputStream stream) {
        this.name = name;
        this.mimeType = mimeType;
        this.stream = stream;
    }


    public String getName() {
        return this.name;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public InputStream getStream() {
        return this.stream;
    }

    /**
     * Get the file of a content that the portal did not stream: never, in the stand-in.
     *
     * @return null
     */
    public File getFile() {
        return null;
    }

}
