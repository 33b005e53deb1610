package org.osivia.portal.api.cache.services;

/**
 * Stand-in for the portal's cache settings: the stand-in portal caches nothing.
 */
public class CacheInfo {

    /** Cache shared by the portlet context. */
    public static final int CACHE_SCOPE_PORTLET_CONTEXT = 3;

}
