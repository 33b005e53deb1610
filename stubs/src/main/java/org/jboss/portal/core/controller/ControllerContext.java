package org.jboss.portal.core.controller;

import java.util.HashMap;
import java.util.Map;

import org.jboss.portal.common.invocation.Scope;

/**
 * Stand-in for the JBoss portal's controller context: attributes by scope; the host puts it in the request
 * attribute "osivia.controllerContext".
 */
public class ControllerContext {

    /** Attributes, by scope and name. */
    private final Map<String, Object> attributes = new HashMap<String, Object>();


    public Object getAttribute(Scope scope, String name) {
        return this.attributes.get(scope + "/" + name);
    }

    public void setAttribute(Scope scope, String name, Object value) {
        this.attributes.put(scope + "/" + name, value);
    }

}
