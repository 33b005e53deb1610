package fr.cybero.cartoun.portlet.detailactivite.service;

import fr.cybero.cartoun.portlet.detailactivite.bean.ActiviteBean;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

/**
 * Export service interface.
 *
 */
public interface IExportService {

    /**
     * Write activity PDF export file.
     *
     * @param request resource request
     * @param response resource response
     * @param portletContext portlet context
     * @param activity activité bean
     * @throws PortletException
     */
    void writePdf(ResourceRequest request, ResourceResponse response, PortletContext portletContext, ActiviteBean activity) throws PortletException;

}
