/*
 * A portlet that, once initialized, registers itself as a customization module with a repository
 * taken from the portlet context, and unregisters itself on destroy. The metadata object is built
 * when the instance is created and links this instance to its one customization ID, so the same
 * object is both registered and later unregistered. When the portal calls customize, the code
 * takes the rendered-regions object from the context attributes. It replaces several theme regions
 * with JSP pages, removes the search region and sets header and footer decorators on two portlet
 * regions.
 */
package fr.cybero.cartoun.customizer.regions;

import java.util.Arrays;
import java.util.Map;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;

import org.osivia.portal.api.customization.CustomizationContext;
import org.osivia.portal.api.customization.CustomizationModuleMetadatas;
import org.osivia.portal.api.customization.ICustomizationModule;
import org.osivia.portal.api.customization.ICustomizationModulesRepository;
import org.osivia.portal.api.theming.IRenderedRegions;

public class RegionsCustomizer extends GenericPortlet implements ICustomizationModule {
	
	/** Customizer name. */
	private static final String CUSTOMIZER_NAME = "demo.customizer.regions";
	
    /** Attribute customization module repository. */
    private static final String ATTRIBUTE_CUSTOMIZATION_MODULES_REPOSITORY = "CustomizationModulesRepository";
    
	/** Metadatas. */
	private final CustomizationModuleMetadatas metadatas = generateMetadatas();

	/** Customization modules repository. */
   private ICustomizationModulesRepository repository;
	
	   /**
	    * Runs during field initialization, so it is built once per instance; it sets the name,
	    * points the module back at this instance and gives it a single customization ID.
	    */
	   private CustomizationModuleMetadatas generateMetadatas() {
	        CustomizationModuleMetadatas metadatas = new CustomizationModuleMetadatas();
	 
	         metadatas.setName(CUSTOMIZER_NAME);
	         metadatas.setModule(this);
	         metadatas.setCustomizationIDs(Arrays.asList("osivia.customizer.regions.id"));
	         return metadatas;
	     }


	   /**
	    * super.init() runs first so the portlet context is ready; the repository is kept in a
	    * field because destroy must unregister from the same instance.
	    */
	   public void init() throws PortletException {
	        super.init();

	         /* Get customization modules repository */
	         this.repository = (ICustomizationModulesRepository) this.getPortletContext().getAttribute(ATTRIBUTE_CUSTOMIZATION_MODULES_REPOSITORY);
	         
	         repository.register(metadatas);
	    }
	   
	   
	   public void destroy() {
	        super.destroy();

	        // Passes the same metadata object that init registered, so the repository drops
	        // exactly this module.
	        this.repository.unregister(metadatas);	         
	    }
	   
	   
  	/**
  	 * Called with the customization ID declared in the metadata; it changes the rendered regions
  	 * in place through the object stored under the renderedRegions attribute.
  	 */
  	@Override
	public void customize(String customizationID, CustomizationContext context) {

  		// Informations disponibles
		    Map<String, Object> attributes = context.getAttributes();
			IRenderedRegions renderedRegion = (IRenderedRegions) attributes.get("osivia.customizer.regions.renderedRegions");

		
		/* 
		 * On customize les regions sans soucis
		 */	
        renderedRegion.customizeRenderedRegion("header-metadata", "/header/header-metadata.jsp");		 
        
        // Each call maps a region name to the JSP that renders it instead of the default.
        renderedRegion.customizeRenderedRegion("toolbar",  "/regions/toolbar.jsp");
        renderedRegion.customizeRenderedRegion("baniere", "/regions/baniere.jsp");
        renderedRegion.customizeRenderedRegion("drawer-toolbar", "/regions/drawer-toolbar.jsp");
			
        renderedRegion.customizeRenderedRegion("tabs", "/regions/tabs.jsp");
        
        // The search region is removed rather than overridden, so no JSP replaces it.
        renderedRegion.removeRenderedRegion("search");
        renderedRegion.customizeRenderedRegion("mentions", "/regions/mentions.jsp");
        

        // Surcharge de la zone Portlet
		/*
		 * On redéfinit les deux zones du décorator (en-tête et pied)
		 */
	    renderedRegion.decoratePortletsRegion("simple-search", "/decorators/simple-search-header.jsp", "/decorators/simple-search-footer.jsp");
	    // Each portlet region gets a header JSP and a footer JSP placed around its portlets; the
	    // simple and advanced search regions use separate pairs.
	    renderedRegion.decoratePortletsRegion("advanced-search", "/decorators/advanced-search-header.jsp", "/decorators/advanced-search-footer.jsp");
        
	}
	   
}
