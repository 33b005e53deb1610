package org.nuxeo.ecm.automation.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Nuxeo automation client's property list: the values of a list property, strings or property
 * maps.
 */
public class PropertyList {

    /** Values. */
    private final List<Object> list;


    public PropertyList() {
        this.list = new ArrayList<Object>();
    }

    /**
     * Deep copy.
     *
     * @param properties properties
     */
    public PropertyList(PropertyList properties) {
        this();
        for (Object value : properties.list) {
            this.list.add(PropertyMap.copy(value));
        }
    }


    public PropertyList add(Object value) {
        this.list.add(value);
        return this;
    }

    public PropertyMap getMap(int index) {
        return (PropertyMap) this.list.get(index);
    }

    public int size() {
        return this.list.size();
    }

    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    public List<Object> list() {
        return this.list;
    }

    @Override
    public String toString() {
        return this.list.toString();
    }

}
