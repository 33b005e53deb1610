/*
 * Stores and applies the data generator's settings and runs generation and purging against LDAP
 * and Nuxeo. The constructor loads generator.properties from the classpath, adds LDAP connection
 * settings taken from JVM system properties, and opens one LDAP context that lasts as long as this
 * object. getConfiguration builds a configuration in which non-empty portal window properties
 * override the file values. setConfiguration fills missing fields with file defaults and writes
 * the editable fields back to the window. generate and purge both start from getConfiguration, so
 * they act on the values last saved to the window. generate runs one Nuxeo command per academy;
 * purge deletes matching LDAP entries under the profiles and users base DNs.
 */
package fr.cybero.cartoun.generator.repository;

import fr.cybero.cartoun.generator.model.Academy;
import fr.cybero.cartoun.generator.model.Configuration;
import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.services.NuxeoCommandContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.osivia.portal.api.cache.services.CacheInfo;
import org.osivia.portal.api.context.PortalControllerContext;
import org.osivia.portal.api.windows.PortalWindow;
import org.osivia.portal.api.windows.WindowFactory;
import org.springframework.stereotype.Repository;

/**
 * Generator repository implementation.
 * 
 */
@Repository
public class GeneratorRepositoryImpl implements GeneratorRepository {

    /** Properties file name. */
    private static final String PROPERTIES_FILE_NAME = "generator.properties";

    /** Academies property key. */
    private static final String ACADEMIES_PROPERTY = "generator.academies";
    /** Pools count property key. */
    private static final String POOLS_COUNT_PROPERTY = "generator.pools.count";
    /** Institutions count property key. */
    private static final String INSTITUTIONS_COUNT_PROPERTY = "generator.institutions.count";
    /** Profiles base DN property key. */
    private static final String PROFILES_BASE_DN_PROPERTY = "generator.profiles.baseDn";
    /** Profiles disciplines property key. */
    private static final String PROFILES_DISCIPLINES = "generator.profiles.disciplines";
    /** Profiles values property key. */
    private static final String PROFILES_VALUES = "generator.profiles.values";
    /** Users base DN property key. */
    private static final String USERS_BASE_DN_PROPERTY = "generator.users.baseDn";
    /** Users count property key. */
    private static final String USERS_COUNT_PROPERTY = "generator.users.count";
    /** Folders count property key. */
    private static final String FOLDERS_COUNT_PROPERTY = "generator.folders.count";
    /** Activities count property key. */
    private static final String ACTIVITIES_COUNT_PROPERTY = "generator.activities.count";
    /** Referrers count property key. */
    private static final String REFERRERS_COUNT_PROPERTY = "generator.referrers.count";

    /** Properties. */
    private final Properties properties;
    /** LDAP context. */
    private final InitialLdapContext ldapContext;


    /**
     * Constructor.
     * 
     * @throws IOException
     * @throws NamingException
     */
    public GeneratorRepositoryImpl() throws IOException, NamingException {
        super();

        // Properties
        this.properties = new Properties();

        // Properties input stream
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME);

        // The properties file is required: if it is not on the classpath, construction fails and
        // no LDAP context is opened.
        if (inputStream != null) {
            // Load properties
            try {
                this.properties.load(inputStream);
            } finally {
                // Closed in finally so the stream is released even when load throws on malformed
                // input.
                inputStream.close();
            }

            // LDAP properties
            this.properties.put(Context.PROVIDER_URL, "ldap://" + System.getProperty("ldap.host") + ":" + System.getProperty("ldap.port"));
            this.properties.put(Context.SECURITY_PRINCIPAL, System.getProperty("ldap.manager.dn"));
            this.properties.put(Context.SECURITY_CREDENTIALS, System.getProperty("ldap.manager.pswd"));

            // LDAP context
            this.ldapContext = new InitialLdapContext(this.properties, null);
        } else {
            // The missing file name is reported in the exception, and the bean is not created.
            throw new FileNotFoundException(PROPERTIES_FILE_NAME);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Configuration getConfiguration(PortalControllerContext portalControllerContext) throws PortletException {
        // Portal window
        PortalWindow window = WindowFactory.getWindow(portalControllerContext.getRequest());

        // Academies
        String[] academyLabels = StringUtils.split(this.properties.getProperty(ACADEMIES_PROPERTY), "|");
        // Academies, disciplines and profile values come only from the file; setConfiguration
        // never writes them to the window, so the admin form cannot change them.
        List<Academy> academies = new ArrayList<>(academyLabels.length);
        for (int i = 0; i < academyLabels.length; i++) {
            // Ids are 1-based positions in the pipe-separated list: for "A|B|C", academy B gets 2.
            // StringUtils.split drops empty tokens, so "A||B" gives two academies with ids 1 and
            // 2.
            Academy academy = new Academy(i + 1, academyLabels[i]);
            academies.add(academy);
        }

        // Pools count
        int poolsCount = NumberUtils.toInt(StringUtils.defaultIfEmpty(window.getProperty(POOLS_COUNT_PROPERTY), this.properties.getProperty(POOLS_COUNT_PROPERTY)));

        // Institutions count
        int institutionsCount = NumberUtils.toInt(StringUtils.defaultIfEmpty(window.getProperty(INSTITUTIONS_COUNT_PROPERTY), this.properties.getProperty(INSTITUTIONS_COUNT_PROPERTY)));

        // Profiles base DN
        String profilesBaseDn = StringUtils.defaultIfEmpty(window.getProperty(PROFILES_BASE_DN_PROPERTY), this.properties.getProperty(PROFILES_BASE_DN_PROPERTY));

        // Profiles disciplines
        List<String> disciplines = Arrays.asList(StringUtils.split(this.properties.getProperty(PROFILES_DISCIPLINES), "|"));

        // Profiles
        List<String> profiles = Arrays.asList(StringUtils.split(this.properties.getProperty(PROFILES_VALUES), "|"));

        // Users base DN
        String usersBaseDn = StringUtils.defaultIfEmpty(window.getProperty(USERS_BASE_DN_PROPERTY), this.properties.getProperty(USERS_BASE_DN_PROPERTY));

        // Users count
        int usersCount = NumberUtils.toInt(StringUtils.defaultIfEmpty(window.getProperty(USERS_COUNT_PROPERTY), this.properties.getProperty(USERS_COUNT_PROPERTY)));

        // Folders count
        int foldersCount = NumberUtils.toInt(StringUtils.defaultIfEmpty(window.getProperty(FOLDERS_COUNT_PROPERTY), this.properties.getProperty(FOLDERS_COUNT_PROPERTY)));

        // Activities count
        int activitiesCount = NumberUtils
                .toInt(StringUtils.defaultIfEmpty(window.getProperty(ACTIVITIES_COUNT_PROPERTY), this.properties.getProperty(ACTIVITIES_COUNT_PROPERTY)));

        // Referrers
        int referrersCount = NumberUtils.toInt(StringUtils.defaultIfEmpty(window.getProperty(REFERRERS_COUNT_PROPERTY), this.properties.getProperty(REFERRERS_COUNT_PROPERTY)));

        // Configuration
        Configuration configuration = new Configuration();
        // Every count above is resolved the same way: a non-empty window property wins over the
        // file value, and NumberUtils.toInt turns a missing or non-numeric string into 0. For
        // example, window "" and file "5" give 5, while window "x" gives 0.
        configuration.setAcademies(academies);
        configuration.setPoolsCount(poolsCount);
        configuration.setInstitutionsCount(institutionsCount);
        configuration.setProfilesBaseDn(profilesBaseDn);
        configuration.setDisciplines(disciplines);
        configuration.setProfiles(profiles);
        configuration.setUsersBaseDn(usersBaseDn);
        configuration.setUsersCount(usersCount);
        configuration.setFoldersCount(foldersCount);
        configuration.setActivitiesCount(activitiesCount);
        configuration.setReferrersCount(referrersCount);

        // A new object on each call; the int counts are autoboxed, so none of its Integer fields
        // is null.
        return configuration;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setConfiguration(PortalControllerContext portalControllerContext, Configuration configuration) throws PortletException {
        // Default values for missing configuration
        if (configuration.getPoolsCount() == null) {
            // A null count falls back to the file default, not to the value already stored on the
            // window, so a null here resets that window property to the file value.
            configuration.setPoolsCount(NumberUtils.toInt(this.properties.getProperty(POOLS_COUNT_PROPERTY)));
        }
        if (configuration.getInstitutionsCount() == null) {
            configuration.setInstitutionsCount(NumberUtils.toInt(this.properties.getProperty(INSTITUTIONS_COUNT_PROPERTY)));
        }
        // Base DNs use isBlank, so a whitespace-only value also falls back; counts fall back only
        // on null.
        if (StringUtils.isBlank(configuration.getProfilesBaseDn())) {
            configuration.setProfilesBaseDn(this.properties.getProperty(PROFILES_BASE_DN_PROPERTY));
        }
        if (StringUtils.isBlank(configuration.getUsersBaseDn())) {
            configuration.setUsersBaseDn(this.properties.getProperty(USERS_BASE_DN_PROPERTY));
        }
        if (configuration.getUsersCount() == null) {
            configuration.setUsersCount(NumberUtils.toInt(this.properties.getProperty(USERS_COUNT_PROPERTY)));
        }
        if (configuration.getFoldersCount() == null) {
            configuration.setFoldersCount(NumberUtils.toInt(this.properties.getProperty(FOLDERS_COUNT_PROPERTY)));
        }
        if (configuration.getActivitiesCount() == null) {
            configuration.setActivitiesCount(NumberUtils.toInt(this.properties.getProperty(ACTIVITIES_COUNT_PROPERTY)));
        }
        if (configuration.getReferrersCount() == null) {
            configuration.setReferrersCount(NumberUtils.toInt(this.properties.getProperty(REFERRERS_COUNT_PROPERTY)));
        }

        // Portal window
        PortalWindow window = WindowFactory.getWindow(portalControllerContext.getRequest());

        // Pools count
        window.setProperty(POOLS_COUNT_PROPERTY, String.valueOf(configuration.getPoolsCount()));
        // Institutions count
        window.setProperty(INSTITUTIONS_COUNT_PROPERTY, String.valueOf(configuration.getInstitutionsCount()));
        // Profiles base DN
        window.setProperty(PROFILES_BASE_DN_PROPERTY, configuration.getProfilesBaseDn());
        // Users base DN
        window.setProperty(USERS_BASE_DN_PROPERTY, configuration.getUsersBaseDn());
        // Users count
        window.setProperty(USERS_COUNT_PROPERTY, String.valueOf(configuration.getUsersCount()));
        // Folders count
        window.setProperty(FOLDERS_COUNT_PROPERTY, String.valueOf(configuration.getFoldersCount()));
        // Activities count
        window.setProperty(ACTIVITIES_COUNT_PROPERTY, String.valueOf(configuration.getActivitiesCount()));
        // Referrers count
        window.setProperty(REFERRERS_COUNT_PROPERTY, String.valueOf(configuration.getReferrersCount()));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void generate(PortalControllerContext portalControllerContext) throws PortletException {
        // Loads the window configuration as the admin form shows it, so the last saved values
        // drive generation.
        Configuration configuration = this.getConfiguration(portalControllerContext);

        NuxeoController nuxeoController = getNuxeoController(portalControllerContext);
        // These settings are applied before the loop, so every academy command below runs with
        // superuser auth, portlet-context cache scope and the asynchronous flag.
        nuxeoController.setAuthType(NuxeoCommandContext.AUTH_TYPE_SUPERUSER);
        nuxeoController.setCacheType(CacheInfo.CACHE_SCOPE_PORTLET_CONTEXT);
        nuxeoController.setAsynchronousCommand(true);

        // The current request's locale is passed unchanged to every command.
        Locale locale = nuxeoController.getRequest().getLocale();
        for (Academy academy : configuration.getAcademies()) {
            // One command per academy, all sharing the single LDAP context and the same
            // configuration; an empty academy list runs no command.
            INuxeoCommand command = new GenerateCommand(this.ldapContext, configuration, academy, locale);
            nuxeoController.executeNuxeoCommand(command);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void purge(PortalControllerContext portalControllerContext) throws PortletException {
        // The base DNs come from the window configuration, so purging targets the same subtrees
        // that generation was configured with.
        Configuration configuration = this.getConfiguration(portalControllerContext);

        // Runs in sequence; a failure in purgeProfiles throws before any user is touched.
        purgeProfiles(configuration);
        purgeUsers(configuration);
    }


    /**
     * Purge profiles.
     *
     * @param configuration configuration
     * @throws PortletException
     */
    private void purgeProfiles(Configuration configuration) throws PortletException {
        try {
            // Filter
            String filter = "cn=*";
            // Controls
            SearchControls controls = new SearchControls();
            // One-level scope limits deletion to direct children of the base DN; deeper entries
            // are never visited.
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            // Search results
            NamingEnumeration<SearchResult> searchResults = this.ldapContext.search(configuration.getProfilesBaseDn(), filter, controls);
            try {
                while (searchResults.hasMore()) {
                    // Search result
                    SearchResult searchResult = searchResults.next();

                    // If result name matches the profile pattern, unbind it
                    if (searchResult.getName().matches("cn=[0-9]{2}-.+")) {
                        // Only names of two digits, a dash and a suffix are removed: cn=07-maths
                        // matches, while cn=7-maths and cn=admin do not. getName is relative to
                        // the base DN, so unbind uses the full name in the namespace.
                        this.ldapContext.unbind(searchResult.getNameInNamespace());
                    }
                }
            } finally {
                // Closed in finally so the enumeration is released even when an unbind fails
                // partway through the loop.
                searchResults.close();
            }
        } catch (NamingException e) {
            // Any LDAP error becomes a PortletException; entries already unbound stay deleted, so
            // a purge can stop partway.
            throw new PortletException(e);
        }
    }

    /**
     * Purge users.
     *
     * @param configuration configuration
     * @throws PortletException
     */
    private void purgeUsers(Configuration configuration) throws PortletException {
        try {
            // Filter
            String filter = "uid=*";
            // Controls
            SearchControls controls = new SearchControls();
            // Same one-level rule as for profiles: only direct children of the users base DN are
            // checked.
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            // Search results
            NamingEnumeration<SearchResult> searchResults = this.ldapContext.search(configuration.getUsersBaseDn(), filter, controls);
            try {
                while (searchResults.hasMore()) {
                    // Search result
                    SearchResult searchResult = searchResults.next();

                    // If result name matches the user pattern, unbind it
                    if (searchResult.getName().matches("uid=.+@[0-9]{2}")) {
                        this.ldapContext.unbind(searchResult.getNameInNamespace());
                    }
                }
            } finally {
                searchResults.close();
            }
        } catch (NamingException e) {
            // As with profiles, a failure partway leaves the users already deleted removed.
            throw new PortletException(e);
        }
    }


    /**
     * Get NuxeoController associated to the current portal controller context.
     *
     * @param portalControllerContext portal controller context
     * @return NuxeoController
     */
    private NuxeoController getNuxeoController(PortalControllerContext portalControllerContext) {
        // A new NuxeoController is built on each call from the context's request, response and
        // portlet context, so the settings applied in generate last only for that call.
        PortletRequest request = portalControllerContext.getRequest();
        PortletResponse response = portalControllerContext.getResponse();
        PortletContext portletContext = portalControllerContext.getPortletCtx();

        // Create Nuxeo controller
        return new NuxeoController(request, response, portletContext);
    }

}
