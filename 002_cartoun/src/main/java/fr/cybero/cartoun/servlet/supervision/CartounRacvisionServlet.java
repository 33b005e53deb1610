/*
 * Serves the application's Racvision supervision endpoint, and is its own RacVisionService.
 * Application id, name, description and version come from the "application" resource bundle, which
 * is loaded once with the class. getTests builds a fresh test list on every call. The Nuxeo and
 * status tests receive the static portlet context that the supervision plugin sets at portlet
 * init, so they get null if that init has not run yet. The directory service locator is looked up
 * once per instance, in the constructor.
 */
package fr.cybero.cartoun.servlet.supervision;

import fr.edu.toulouse.commons.racvision.renderer.RacVisionService;
import fr.edu.toulouse.commons.racvision.renderer.RacVisionServlet;
import fr.edu.toulouse.commons.racvision.test.RacVisionTest;
import fr.cybero.cartoun.racvisiontest.LDAPCartounRacvisionTest;
import fr.cybero.cartoun.racvisiontest.NuxeoRacvisionTest;
import fr.cybero.cartoun.racvisiontest.StatusServiceRacvisionTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.portlet.PortletContext;

import org.osivia.portal.api.directory.IDirectoryServiceLocator;
import org.osivia.portal.api.locator.Locator;

/**
 * Racvision servlet implementation
 *
 */
public class CartounRacvisionServlet extends RacVisionServlet implements RacVisionService {
    
    /** Initial date. */
    private static final Date START_DATE = new Date();
    /** Resource bundle. */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("application");
    
    
    /** The portlet context */
    private static PortletContext portletContext;
    
    
    /** Directory service locator. */
    private IDirectoryServiceLocator directoryServiceLocator;
    
   

    /**
     * Constructor.
     */
    public CartounRacvisionServlet() {
        super();
        
        // Directory service locator
        this.directoryServiceLocator = (IDirectoryServiceLocator) Locator.findMBean(IDirectoryServiceLocator.class, "osivia:service=DirectoryServiceLocator");       
    }



    @Override
    protected RacVisionService getService() {
        // The same object acts as both the servlet and the service that describes the application
        // and its tests.
        return this;
    }
    

    @Override
    public String getApplicationDescription() {
    	// ResourceBundle.getString throws MissingResourceException if the key is missing from the
    	// bundle.
    	return resourceBundle.getString("application.description");
    }


    @Override
    public String getApplicationId() {
    	return resourceBundle.getString("application.id");
    }


    @Override
    public String getApplicationName() {
    	return resourceBundle.getString("application.name");
    }


    @Override
    public Date getApplicationPeriodStart() {
        // Fixed when the class is loaded, so the period starts at class load time rather than at
        // each request.
        return START_DATE;
    }


    @Override
    public Date getApplicationPeriodEnd() {
        // No end date is given for the period.
        return null;
    }


    @Override
    public String getApplicationVersion() {
    	return resourceBundle.getString("application.version");
    }


    @Override
    public String getCharsetName() {
        return "utf-8";
    }


    @Override
    public String getJaxbHeaderPropertyName() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List<RacVisionTest> getTests() {
    	// A new list is built on each call, so every test gets the portlet context held at that
    	// moment.
    	List<RacVisionTest> list = new ArrayList<RacVisionTest>();
    	
    	// Nuxeo tests
        list.add(new NuxeoRacvisionTest(this.getPortletContext(), false, "nuxeoTest", true, "Test de connexion à Nuxeo et exécution d'une requête", true));
        // Same as the previous Nuxeo test except for the boolean second argument and the
        // "nuxeoTestES" id.
        list.add(new NuxeoRacvisionTest(this.getPortletContext(), true, "nuxeoTestES", true, "Test de connexion à Nuxeo et exécution d'une requête ES", true));

        // LDAP test
        list.add(new LDAPCartounRacvisionTest("ldapTest", true, "Connexion au serveur LDAP", true));      
        
        // Status
        list.add(new StatusServiceRacvisionTest(this.getPortletContext(), "statusService", true, "Status retourné par le portail", false));  
        
        // Four tests: two Nuxeo, one LDAP and one status test. Only the LDAP test does not depend
        // on the portlet context.
        return list;
    }
    
    
    public static PortletContext getPortletContext() {
        return portletContext;
    }


    public static void setPortletContext(PortletContext portletContext) {
        // Static and shared by all servlet instances, so the last call wins.
        CartounRacvisionServlet.portletContext = portletContext;
    }

    /**
     * @return the directoryServiceLocator
     */
    public IDirectoryServiceLocator getDirectoryServiceLocator() {
        return directoryServiceLocator;
    }


    /**
     * @param directoryServiceLocator the directoryServiceLocator to set
     */
    public void setDirectoryServiceLocator(IDirectoryServiceLocator directoryServiceLocator) {
        this.directoryServiceLocator = directoryServiceLocator;
    }



}
