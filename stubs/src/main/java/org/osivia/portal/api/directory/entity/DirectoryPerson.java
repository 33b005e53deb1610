package org.osivia.portal.api.directory.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a person of the portal's directory.
 */
public class DirectoryPerson {

    private final String uid;
    private final String displayName;
    private final String email;
    /** Directory attributes beside the common ones. */
    private final Map<String, Object> extraProperties = new HashMap<String, Object>();


    public DirectoryPerson(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }


    public String getUid() {
        return this.uid;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getEmail() {
        return this.email;
    }

    public Map<String, Object> getExtraProperties() {
        return this.extraProperties;
    }

}
