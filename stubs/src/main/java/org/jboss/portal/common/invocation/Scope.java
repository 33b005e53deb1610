package org.jboss.portal.common.invocation;

/**
 * Stand-in for the JBoss portal's attribute scopes.
 */
public final class Scope {

    /** Request scope. */
    public static final Scope REQUEST_SCOPE = new Scope("request");

    private final String name;


    public Scope(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return this.name;
    }

}
