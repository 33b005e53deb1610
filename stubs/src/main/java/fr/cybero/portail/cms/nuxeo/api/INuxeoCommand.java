package fr.cybero.portail.cms.nuxeo.api;

import org.nuxeo.ecm.automation.client.Session;

/**
 * Stand-in for the portal's Nuxeo command type: work run on a Nuxeo session by NuxeoController.
 */
public interface INuxeoCommand {

    Object execute(Session nuxeoSession) throws Exception;

    String getId();

}
