package org.nuxeo.ecm.automation.client.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.osivia.portal.api.cms.EcmDocument;

/**
 * Stand-in for the Nuxeo automation client's document: id, path, type, properties, and the permissions and online
 * flag that the in-memory repository of {@link org.nuxeo.ecm.automation.client.Session} keeps.
 */
public class Document implements EcmDocument {

    /** Identifier. */
    private final String id;
    /** Path. */
    private final String path;
    /** Type. */
    private final String type;
    /** Properties. */
    private final PropertyMap properties;
    /** Permissions: right by user or group. */
    private final Map<String, String> permissions;
    /** Online indicator. */
    private boolean online;
    /** Context parameters, which an operation adds for its caller. */
    private final PropertyMap contextParameters = new PropertyMap();


    public Document(String id, String path, String type, PropertyMap properties) {
        this.id = id;
        this.path = path;
        this.type = type;
        this.properties = properties;
        this.permissions = new LinkedHashMap<String, String>();
    }

    /**
     * Copy constructor: the repository hands out copies, as a remote server does.
     *
     * @param document document
     */
    public Document(Document document) {
        this(document.id, document.path, document.type, new PropertyMap(document.properties));
        this.permissions.putAll(document.permissions);
        this.online = document.online;
    }


    public String getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public String getType() {
        return this.type;
    }

    public String getTitle() {
        return this.properties.getString("dc:title");
    }

    public PropertyMap getProperties() {
        return this.properties;
    }

    public String getString(String key) {
        return this.properties.getString(key);
    }

    public Date getDate(String key) {
        return this.properties.getDate(key);
    }

    public PropertyMap getContextParameters() {
        return this.contextParameters;
    }

    public void set(String key, Object value) {
        this.properties.set(key, value);
    }

    public Map<String, String> getPermissions() {
        return this.permissions;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return this.type + " " + this.path;
    }

}
