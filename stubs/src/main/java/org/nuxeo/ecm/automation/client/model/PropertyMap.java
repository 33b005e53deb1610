package org.nuxeo.ecm.automation.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Nuxeo automation client's property map: document properties by name.
 */
public class PropertyMap {

    /** Values, by name. */
    private final Map<String, Object> map;


    public PropertyMap() {
        this.map = new LinkedHashMap<String, Object>();
    }

    public PropertyMap(PropertyMap properties) {
        this.map = new LinkedHashMap<String, Object>(properties.map);
    }


    public PropertyMap set(String key, Object value) {
        this.map.put(key, value);
        return this;
    }

    public Object get(String key) {
        return this.map.get(key);
    }

    public String getString(String key) {
        Object value = this.map.get(key);
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean(String key) {
        Object value = this.map.get(key);
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    public Map<String, Object> map() {
        return this.map;
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

}
