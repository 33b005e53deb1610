package org.osivia.portal.api.directory;

/**
 * Stand-in for the portal's directory service locator type; the host registers one in the Locator under
 * "osivia:service=DirectoryServiceLocator".
 */
public interface IDirectoryServiceLocator {

}
