package org.nuxeo.ecm.automation.client.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Nuxeo automation client's property map: document properties by name, whose values are strings
 * and other scalars, {@link PropertyList}, nested property maps, or {@link Blob} for the "data" of a blob property.
 */
public class PropertyMap {

    /** Values, by name. */
    private final Map<String, Object> map;


    public PropertyMap() {
        this.map = new LinkedHashMap<String, Object>();
    }

    /**
     * Deep copy.
     *
     * @param properties properties
     */
    public PropertyMap(PropertyMap properties) {
        this();
        for (Map.Entry<String, Object> entry : properties.map.entrySet()) {
            this.map.put(entry.getKey(), copy(entry.getValue()));
        }
    }


    static Object copy(Object value) {
        if (value instanceof PropertyMap) {
            return new PropertyMap((PropertyMap) value);
        } else if (value instanceof PropertyList) {
            return new PropertyList((PropertyList) value);
        }
        return value;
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

    public Date getDate(String key) {
        return (Date) this.map.get(key);
    }

    public PropertyList getList(String key) {
        return (PropertyList) this.map.get(key);
    }

    public PropertyMap getMap(String key) {
        return (PropertyMap) this.map.get(key);
    }

    public Map<String, Object> map() {
        return this.map;
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

}
