package org.osivia.portal.core.cms;

/**
 * Stand-in for the portal's CMS service type.
 */
public interface ICMSService {

    CMSPublicationInfos getPublicationInfos(CMSServiceCtx cmsContext, String path) throws CMSException;

    String adaptWebPathToCms(CMSServiceCtx cmsContext, String webPath) throws CMSException;

}
