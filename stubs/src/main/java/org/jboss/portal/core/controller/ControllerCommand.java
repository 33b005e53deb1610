package org.jboss.portal.core.controller;

import org.jboss.portal.common.invocation.Scope;

/**
 * Stand-in for the JBoss portal's controller command: its principal scope, which lasts as the user's session.
 */
public abstract class ControllerCommand {

    /** Principal scope. */
    public static final Scope PRINCIPAL_SCOPE = new Scope("principal");

}
