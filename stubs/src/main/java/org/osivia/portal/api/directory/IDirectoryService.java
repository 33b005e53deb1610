package org.osivia.portal.api.directory;

import org.osivia.portal.api.directory.entity.DirectoryPerson;

/**
 * Stand-in for the portal's directory service type; the host registers one in the Locator under
 * "osivia:service=DirectoryService".
 */
public interface IDirectoryService {

    DirectoryPerson getPerson(String uid);

}
