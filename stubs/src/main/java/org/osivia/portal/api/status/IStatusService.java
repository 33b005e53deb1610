package org.osivia.portal.api.status;

/**
 * Stand-in for the portal's status service type, which keeps the availability of the back-end servers; the host
 * registers one in the Locator under "osivia:service=StatusServices".
 */
public interface IStatusService {

    boolean isReady(String url);

}
