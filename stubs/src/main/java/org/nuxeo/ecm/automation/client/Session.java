package org.nuxeo.ecm.automation.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Stand-in for a Nuxeo automation client session, over an in-memory repository: a tree of documents under the root
 * "/", by path, and directories (vocabularies) of entries. Documents are handed out as copies, as a remote server
 * would. A session works as its user ({@link #Session(Session, String)}), or as the system user, who holds every
 * permission.
 */
public class Session {

    /** Stored documents, by path, in creation order; shared by the sessions of one repository. */
    private final Map<String, Document> documents;
    /** Directory entries, by directory name. */
    private final Map<String, JSONArray> directories;
    /** Identifier sequence. */
    private final int[] sequence;
    /** User name, null for the system user. */
    private final String login;


    /**
     * Constructor: an empty repository, holding only its root, and a session of the system user on it.
     */
    public Session() {
        super();
        this.documents = new LinkedHashMap<String, Document>();
        this.directories = new HashMap<String, JSONArray>();
        this.sequence = new int[1];
        this.login = null;
        this.documents.put("/", new Document(this.nextId(), "/", "Root", new PropertyMap()));
    }

    /**
     * Constructor: a session of another user on the same repository.
     *
     * @param session session on the repository
     * @param login user name
     */
    public Session(Session session, String login) {
        super();
        this.documents = session.documents;
        this.directories = session.directories;
        this.sequence = session.sequence;
        this.login = login;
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
     * Fetch a document by path, or by identifier.
     *
     * @param ref document path, or identifier
     * @return copy of the document
     * @throws Exception when no document has this path or identifier
     */
    public Document fetch(String ref) throws Exception {
        synchronized (this.documents) {
            return new Document(this.stored(ref));
        }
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
    public Document create(String parentPath, String type, String name, PropertyMap properties) throws Exception {
        synchronized (this.documents) {
            this.stored(parentPath);
            String path = StringUtils.removeEnd(parentPath, "/") + "/" + name;
            if (StringUtils.isBlank(name) || StringUtils.contains(name, "/") || this.documents.containsKey(path)) {
                throw new Exception("Cannot create document " + path);
            }
            Document document = new Document(this.nextId(), path, type, new PropertyMap(properties));
            this.documents.put(path, document);
            return new Document(document);
        }
    }


    /**
     * Update a document's properties.
     *
     * @param path document path
     * @param properties properties to set
     * @return copy of the document
     * @throws Exception when no document has this path
     */
    public Document update(String path, PropertyMap properties) throws Exception {
        synchronized (this.documents) {
            Document document = this.stored(path);
            document.getProperties().map().putAll(new PropertyMap(properties).map());
            return new Document(document);
        }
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
    public Document setPermission(String path, String user, String permission) throws Exception {
        synchronized (this.documents) {
            Document document = this.stored(path);
            document.getPermissions().put(user, permission);
            return new Document(document);
        }
    }


    /**
     * Get the permission that this session's user holds on a document: "Everything" for the system user.
     *
     * @param path document path
     * @return permission, null if none
     * @throws Exception when no document has this path
     */
    public String getPermission(String path) throws Exception {
        synchronized (this.documents) {
            Document document = this.stored(path);
            return this.login == null ? "Everything" : document.getPermissions().get(this.login);
        }
    }


    /**
     * Put a document online.
     *
     * @param path document path
     * @return copy of the document
     * @throws Exception when no document has this path
     */
    public Document setOnline(String path) throws Exception {
        synchronized (this.documents) {
            Document document = this.stored(path);
            document.setOnline(true);
            return new Document(document);
        }
    }


    /**
     * All documents, root aside.
     *
     * @return copies of the documents, in creation order
     */
    public List<Document> all() {
        synchronized (this.documents) {
            List<Document> all = new ArrayList<Document>(this.documents.size());
            for (Document document : this.documents.values()) {
                if (!"/".equals(document.getPath())) {
                    all.add(new Document(document));
                }
            }
            return all;
        }
    }


    /**
     * Get a directory's entries.
     *
     * @param name directory name
     * @return entries: JSON objects with id, label and, in hierarchical directories, parent
     */
    public JSONArray getDirectoryEntries(String name) {
        synchronized (this.directories) {
            JSONArray entries = this.directories.get(name);
            return entries == null ? new JSONArray() : JSONArray.fromObject(entries);
        }
    }

    /**
     * Add entries to a directory.
     *
     * @param name directory name
     * @param entries entries
     */
    public void addDirectoryEntries(String name, JSONArray entries) {
        synchronized (this.directories) {
            JSONArray all = this.getDirectoryEntries(name);
            all.addAll(entries);
            this.directories.put(name, all);
        }
    }


    private Document stored(String ref) throws Exception {
        Document document = this.documents.get(ref);
        if (document == null) {
            for (Document stored : this.documents.values()) {
                if (stored.getId().equals(ref)) {
                    document = stored;
                }
            }
        }
        if (document == null) {
            throw new Exception("No document " + ref);
        }
        return document;
    }


    private String nextId() {
        this.sequence[0]++;
        return String.format("00000000-0000-0000-0000-%012d", this.sequence[0]);
    }

}
