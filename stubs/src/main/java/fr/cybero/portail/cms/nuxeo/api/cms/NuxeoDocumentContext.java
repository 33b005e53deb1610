package fr.cybero.portail.cms.nuxeo.api.cms;

import org.nuxeo.ecm.automation.client.model.Document;

/**
 * Stand-in for the portal's document context: the document of a path.
 */
public class NuxeoDocumentContext {

    private final Document doc;


    public NuxeoDocumentContext(Document doc) {
        this.doc = doc;
    }


    public Document getDoc() {
        return this.doc;
    }

}
