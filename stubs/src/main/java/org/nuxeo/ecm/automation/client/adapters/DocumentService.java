/*
 * Calls the session's in-memory repository directly, unlike the Nuxeo automation client, whose
 * document service runs automation operations on a remote server.
 */
package org.nuxeo.ecm.automation.client.adapters;

import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PathRef;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Stand-in for the Nuxeo automation client's document service, over the session's in-memory repository.
 */
public class DocumentService {

    /** Session. */
    private final Session session;


    public DocumentService(Session session) {
        this.session = session;
    }


    public Document getRootDocument() throws Exception {
        return this.session.fetch("/");
    }

    public Document getDocument(PathRef ref) throws Exception {
        return this.session.fetch(ref.getPath());
    }

    public Document createDocument(Document parent, String type, String name, PropertyMap properties) throws Exception {
        return this.session.create(parent.getPath(), type, name, properties);
    }

    public Document update(Document document, PropertyMap properties) throws Exception {
        return this.session.update(document.getPath(), properties);
    }

    public Document setPermission(Document document, String user, String permission) throws Exception {
        return this.session.setPermission(document.getPath(), user, permission);
    }

}
