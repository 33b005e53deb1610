package fr.cybero.portail.cms.nuxeo.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the portal's vocabulary entry: identifier, label and child entries by identifier.
 */
public class VocabularyEntry {

    private final String id;
    private final String label;
    private final Map<String, VocabularyEntry> children = new LinkedHashMap<String, VocabularyEntry>();


    public VocabularyEntry(String id, String label) {
        this.id = id;
        this.label = label;
    }


    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public Map<String, VocabularyEntry> getChildren() {
        return this.children;
    }

    /** Entry of this identifier, among the descendants. */
    VocabularyEntry find(String key) {
        VocabularyEntry entry = this.children.get(key);
        for (VocabularyEntry child : this.children.values()) {
            if (entry == null) {
                entry = child.find(key);
            }
        }
        return entry;
    }

}
