package org.nuxeo.ecm.automation.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Nuxeo automation client's document list, as a query returns it.
 */
public class Documents {

    /** Documents. */
    private final List<Document> documents;


    public Documents(List<Document> documents) {
        this.documents = documents;
    }


    public Document get(int index) {
        return this.documents.get(index);
    }

    public int size() {
        return this.documents.size();
    }

    public List<Document> list() {
        return new ArrayList<Document>(this.documents);
    }

}
