package org.nuxeo.ecm.automation.client.model;

/**
 * Stand-in for the Nuxeo automation client's reference to a document by its path.
 */
public class PathRef {

    /** Path. */
    private final String path;


    public PathRef(String path) {
        this.path = path;
    }


    public String getPath() {
        return this.path;
    }

}
