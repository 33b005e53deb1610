package org.nuxeo.ecm.automation.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Stand-in for a Nuxeo automation client session, over an in-memory document repository: a tree of documents
 * under the root "/", by path. Documents are handed out as copies, as a remote server would.
 */
public class Session {

    /** Stored documents, by path, in creation order. */
    private final Map<String, Document> documents = new LinkedHashMap<String, Document>();
    /** Identifier sequence. */
    private int sequence;


    /**
     * Constructor: an empty repository, holding only its root.
     */
    public Session() {
        super();
        this.documents.put("/", new Document(this.nextId(), "/", "Root", new PropertyMap()));
    }


    public OperationRequest newRequest(String operationId) {
        return new OperationRequest(this, operationId);
    }


    public <T> T getAdapter(Class<T> type) {
        if (DocumentService.class.equals(type)) {
            return type.cast(new DocumentService(this));
        }
        throw new IllegalArgumentException("No adapter for " + type);
    }


    /*
     * In-memory repository, used by the stand-in's own classes.
     */

    /**
     * Fetch a document by path.
     *
     * @param path document path
     * @return copy of the document
     * @throws Exception when no document has this path
     */
    public synchronized Document fetch(String path) throws Exception {
        return new Document(this.stored(path));
    }


    /**
     * Create a document.
     *
     * @param parentPath parent path
     * @param type document type
     * @param name document name
     * @param properties properties
     * @return copy of the created document
     * @throws Exception when the parent is missing or the path is taken
     */
    public synchronized Document create(String parentPath, String type, String name, PropertyMap properties) throws Exception {
        this.stored(parentPath);
        String path = StringUtils.removeEnd(parentPath, "/") + "/" + name;
        if (StringUtils.isBlank(name) || StringUtils.contains(name, "/") || this.documents.containsKey(path)) {
            throw new Exception("Cannot create document " + path);
        }
        Document document = new Document(this.nextId(), path, type, new PropertyMap(properties));
        this.documents.put(path, document);
        return new Document(document);
    }


    /**
     * Grant a permission.
     *
     * @param path document path
     * @param user user or group
     * @param permission permission
     * @return copy of the document
     * @throws Exception when no document has this path
     */
    public synchronized Document setPermission(String path, String user, String permission) throws Exception {
        Document document = this.stored(path);
        document.getPermissions().put(user, permission);
        return new Document(document);
    }


    /**
     * Put a document online.
     *
     * @param path document path
     * @return copy of the document
     * @throws Exception when no document has this path
     */
    public synchronized Document setOnline(String path) throws Exception {
        Document document = this.stored(path);
        document.setOnline(true);
        return new Document(document);
    }


    /**
     * All documents, root aside.
     *
     * @return copies of the documents, in creation order
     */
    public synchronized List<Document> all() {
        List<Document> all = new ArrayList<Document>(this.documents.size());
        for (Document document : this.documents.values()) {
            if (!"/".equals(document.getPath())) {
                all.add(new Document(document));
            }
        }
        return all;
    }


    private Document stored(String path) throws Exception {
        Document document = this.documents.get(path);
        if (document == null) {
            throw new Exception("No document at " + path);
        }
        return document;
    }


    private String nextId() {
        this.sequence++;
        return String.format("00000000-0000-0000-0000-%012d", this.sequence);
    }

}
