/*
 * Generates one academy's worth of sample data in Nuxeo and LDAP when run as a Nuxeo command, and
 * does nothing if a domain named after the academy already exists. execute drives a fixed order
 * because later steps read what earlier ones return. Pools come before institutions, which copy
 * each pool's web id. Institutions and profile groups come before users, who point at both. Users
 * come before activities, whose referrers are read back from LDAP. Every Nuxeo document goes
 * through the last createDocument overload, which reuses a document already at the target path and
 * adds each creation failure to the shared errors counter that execute reports at the end.
 */
package fr.cybero.cartoun.generator.repository;

import fr.cybero.cartoun.generator.model.Academy;
import fr.cybero.cartoun.generator.model.Configuration;
import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;

import io.codearte.jfairy.Fairy;
import io.codearte.jfairy.producer.company.Company;
import io.codearte.jfairy.producer.person.Person;
import io.codearte.jfairy.producer.text.TextProducer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.naming.NameAlreadyBoundException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapName;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.adapters.DocumentService;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.PathRef;
import org.nuxeo.ecm.automation.client.model.PropertyMap;

/**
 * Nuxeo data generation command.
 *
 */
public class GenerateCommand implements INuxeoCommand {

    /** CSV separator. */
    private static final String SEPARATOR = ",";

    /** Logger. */
    private final Log log;

    /** LDAP context. */
    private final InitialLdapContext ldapContext;
    /** Command configuration. */
    private final Configuration configuration;
    /** Academy. */
    private final Academy academy;
    /** User locale. */
    private final Locale locale;

    /** Errors count. */
    private int errors;


    /**
     * Constructor.
     *
     * @param ldapContext LDAP context
     * @param configuration command configuration
     * @param academy academy
     * @param locale user locale
     */
    public GenerateCommand(InitialLdapContext ldapContext, Configuration configuration, Academy academy, Locale locale) {
        super();

        // The logger is keyed on the runtime class, and every message is prefixed with the academy
        // label so that runs for several academies can be told apart in one log.
        this.log = LogFactory.getLog(this.getClass());

        // The LDAP context is used for profile and user creation and for the referrer lookups
        // during activity creation; this command never closes it.
        this.ldapContext = ldapContext;
        this.configuration = configuration;
        this.academy = academy;
        this.locale = locale;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(Session nuxeoSession) throws Exception {
        // Start time
        long start = System.currentTimeMillis();

        this.log.info("[" + this.academy.getLabel() + "] start");

        // The adapter is obtained once and passed to every helper, so all documents are created
        // through the same session.
        DocumentService documentService = nuxeoSession.getAdapter(DocumentService.class);

        // Vérifier si l'académie existe déjà
        String path = "/" + this.academy.getName();
        // Any exception from the lookup, not only a missing document, is read as "academy absent"
        // and starts a full generation.
        boolean exists = true;
        try {
            documentService.getDocument(new PathRef(path));
        } catch (Exception e) {
            exists = false;
        }

        // When the domain already exists, all generation is skipped, even if an earlier run
        // stopped halfway; within a run, each step still reuses documents it finds in place
        // through createDocument.
        if (!exists) {
            // Création académie
            Document academy = this.createAcademy(nuxeoSession, documentService);

            // Création bassins de formation
            Document poolsFolder = this.createStructuresFolder(nuxeoSession, documentService, academy, "Bapes");
            // Only pools that were created or found are returned, so a pool whose creation failed
            // gets no institutions.
            List<Document> pools = this.createPools(nuxeoSession, documentService, poolsFolder);

            // Création établissements
            Document institutionsFolder = this.createStructuresFolder(nuxeoSession, documentService, academy, "Etablissements");
            // Institutions need the pool documents because each one records its pool's ttc:webid.
            List<Document> institutions = this.createInstitutions(nuxeoSession, documentService, institutionsFolder, pools);

            // Création des profils
            List<String> profiles = this.createProfiles();

            // Création des utilisateurs
            List<String> users = this.createUsers(institutions, profiles);

            // Création SAP
            Document service = this.createService(nuxeoSession, documentService, academy);

            // Création DAP
            List<Document> folders = this.createFolders(nuxeoSession, documentService, service);

            // Création activités
            this.createActivities(nuxeoSession, documentService, folders, users);
        }

        // Elapsed time is measured from the start of execute, including the existence check.
        this.log.info("[" + this.academy.getLabel() + "] done (" + (System.currentTimeMillis() - start) + "ms)");

        // The counter only reflects failed Nuxeo document creations; LDAP errors for profiles and
        // users are logged where they happen but not counted here.
        if (this.errors > 0) {
            this.log.warn(String.valueOf(this.errors) + " erreurs");
        }

        // The command produces no result value; its effects are the created documents and LDAP
        // entries.
        return null;
    }


    /**
     * Create academy.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @return academy
     * @throws Exception
     */
    private Document createAcademy(Session nuxeoSession, DocumentService documentService) throws Exception {
        // Creates the top-level Domain under the repository root, named after the academy.
        this.log.info("[" + this.academy.getLabel() + "] Création de l'académie");
        // Root
        Document root = documentService.getRootDocument();

        // Properties
        PropertyMap properties = new PropertyMap();
        // With an academy code of "12", the title is "ACA-12" and the web id is "aca_12".
        properties.set("dc:title", "ACA-" + this.academy.getCode());
        properties.set("dc:description", this.academy.getLabel());
        properties.set("ttc:webid", "aca_" + this.academy.getCode());

        // The domain is created without permissions and is not published.
        return this.createDocument(nuxeoSession, documentService, root, "Domain", this.academy.getName(), properties);
    }


    /**
     * Create structures folder.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param academy academy
     * @param name folder name
     * @return structures folder
     * @throws Exception
     */
    private Document createStructuresFolder(Session nuxeoSession, DocumentService documentService, Document academy, String name)
            throws Exception {
        // The same helper builds both the "Bapes" and "Etablissements" folders.
        this.log.info("[" + this.academy.getLabel() + "] Création de la structure '" + name + "'");

        // Properties
        PropertyMap properties = new PropertyMap();
        properties.set("dc:title", name);

        // The document name is the lowercased label, so "Bapes" becomes "bapes" while the title
        // keeps its capital letter.
        return this.createDocument(nuxeoSession, documentService, academy, "Structures", StringUtils.lowerCase(name), properties);
    }


    /**
     * Create pools.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param poolsFolder pools folder
     * @return pools list
     * @throws Exception
     */
    private List<Document> createPools(Session nuxeoSession, DocumentService documentService, Document poolsFolder) throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création des bassins");

        // jFairy produces the fake names, sentences and addresses in the user's locale.
        Fairy fairy = Fairy.create(this.locale);
        TextProducer textProducer = fairy.textProducer();

        // The Random is unseeded, so every run produces different codes.
        Random random = new Random();

        // Pools are created one by one up to the configured count, with indexes starting at 1 in
        // names and titles.
        List<Document> pools = new ArrayList<Document>(this.configuration.getPoolsCount().intValue());

        for (int i = 0; i < this.configuration.getPoolsCount().intValue(); i++) {
            Person person = fairy.person();

            // For the third pool, i is 2, so the name is "bape-3" and the title is "Bassin 03";
            // padding to two digits leaves "10" and higher unchanged.
            String name = "bape-" + String.valueOf(i + 1);
            String displayName = "Bassin " + StringUtils.leftPad(String.valueOf(i + 1), 2, "0");
            // The code is 7 digits, left-padded with zeros, followed by one uppercase letter from
            // 'A' to 'Z'. Example: 42 and 'K' give "0000042K". Values are random and may repeat
            // between runs or structures.
            String rne = StringUtils.leftPad(String.valueOf(random.nextInt(9999999)), 7, "0") + String.valueOf((char) (random.nextInt(26) + 'A'));

            // Properties
            PropertyMap properties = new PropertyMap();
            properties.set("dc:title", displayName);
            properties.set("ttc:webid", "bape_" + rne);
            properties.set("bape:ENTDisplayName", displayName);
            // Line breaks are removed so the generated sentence fits on one line.
            properties.set("bape:description", textProducer.sentence().replaceAll("\\r|\\n", ""));
            // Commas and semicolons are stripped, so the value never contains the separator
            // character or a semicolon.
            properties.set("bape:ENTStructureTypeStruct", textProducer.word(1).replaceAll(SEPARATOR + "|;", ""));
            properties.set("bape:ENTCodeAcademie", "ACA-" + this.academy.getCode());
            properties.set("bape:ou", rne);
            // Only the city of the fake person's address is used.
            properties.set("bape:l", person.getAddress().getCity());

            // A failure here is swallowed because createDocument has already logged it and counted
            // it in errors; the pool is simply left out of the returned list.
            try {
                List<Permission> permissions = new ArrayList<Permission>(1);
                // Every pool grants Read to the "personnel-tous" principal, but only when the pool
                // is newly created; a pool found at the path keeps its existing permissions.
                permissions.add(new Permission("personnel-tous", "Read"));


                Document pool = this.createDocument(nuxeoSession, documentService, poolsFolder, "ENTbape", name, properties, permissions);
                pools.add(pool);
            } catch (Exception e) {
                // Ignore
            }
        }

        // The list can be shorter than the configured count, or empty, if creations failed.
        return pools;
    }


    /**
     * Create institutions.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param institutionsFolder institutions folder
     * @param pools pools list
     * @return institutions list
     * @throws Exception
     */
    private List<Document> createInstitutions(Session nuxeoSession, DocumentService documentService, Document institutionsFolder, List<Document> pools)
            throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création des établissements");

        Fairy fairy = Fairy.create(this.locale);
        TextProducer textProducer = fairy.textProducer();

        Random random = new Random();

        // Integer division spreads institutions evenly over the configured pool count. For
        // example, 25 institutions over 4 pools gives 6 per pool, so 24 in total. The actual total
        // also drops if fewer pools exist in the list.
        int count = this.configuration.getInstitutionsCount().intValue() / this.configuration.getPoolsCount().intValue();
        // progression counts attempts across all pools, starting at 1.
        int progression = 1;

        List<Document> institutions = new ArrayList<Document>(this.configuration.getInstitutionsCount().intValue());

        // Create institutions for each pool
        for (Document pool : pools) {
            for (int i = 0; i < count; i++) {
                // A progress line is logged on the 10th, 20th, and later attempts, against the
                // configured total rather than the reachable one.
                if ((progression % 10) == 0) {
                    this.log.info("[" + this.academy.getLabel() + "] Création des établissements (" + String.valueOf(progression) + "/"
                            + String.valueOf(this.configuration.getInstitutionsCount()) + ")");
                }
                progression++;

                Person person = fairy.person();

                // The index restarts for each pool, so the pool's last path segment keeps names
                // unique. For example, the third institution of pool "bape-2" is "etb-3-bape-2".
                String name = "etb-" + String.valueOf(i + 1) + "-" + StringUtils.substringAfterLast(pool.getPath(), "/");
                // The title combines the per-pool index with the pool title, for example
                // "Établissement 03 (Bassin 02)".
                String displayName = "Établissement " + StringUtils.leftPad(String.valueOf(i + 1), 2, "0") + " (" + pool.getTitle() + ")";
                // The structure code has the same seven-digit-plus-letter form as the pool codes
                // and is also the suffix of the "etb_" web id.
                String rne = StringUtils.leftPad(String.valueOf(random.nextInt(9999999)), 7, "0") + String.valueOf((char) (random.nextInt(26) + 'A'));

                // Properties
                PropertyMap properties = new PropertyMap();
                properties.set("dc:title", displayName);
                properties.set("ttc:webid", "etb_" + rne);
                properties.set("etb:ENTDisplayName", displayName);
                properties.set("etb:ENTStructureNomCourant", textProducer.word(1).replaceAll(SEPARATOR + "|;", ""));
                properties.set("etb:description", textProducer.sentence().replaceAll("\\r|\\n", ""));
                // This reads the web id that createDocument copied onto the returned pool object,
                // linking the institution to its pool.
                properties.set("etb:ENTEtablissementBassin", pool.getString("ttc:webid"));
                properties.set("etb:ENTEtablissementContrat", person.passportNumber());
                properties.set("etb:ENTEtablissementMinistereTutelle", textProducer.word(1).replaceAll(SEPARATOR + "|;", ""));
                properties.set("etb:ou", rne);
                properties.set("etb:ENTCodeAcademie", "ACA-" + this.academy.getCode());
                // Coordinates come from the same Random, so they differ on each run.
                properties.set("etb:ENTOrganisationGeoLoc", this.generateGeolocation(random));
                properties.set("etb:ENTStructureTypeStruct", textProducer.word(1).replaceAll(SEPARATOR + "|;", ""));
                // The phone and fax numbers are two separate draws for the same fake person.
                properties.set("etb:telephoneNumber", person.telephoneNumber());
                properties.set("etb:facsimileTelephoneNumber", person.telephoneNumber());
                properties.set("etb:street", person.getAddress().street());
                properties.set("etb:postalCode", person.getAddress().getPostalCode());
                properties.set("etb:l", person.getAddress().getCity());

                try {
                    // Institutions are created without extra permissions and are not published;
                    // failures are left out of the list after createDocument has counted them.
                    Document institution = this.createDocument(nuxeoSession, documentService, institutionsFolder, "ENTEtablissement", name, properties);
                    institutions.add(institution);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        return institutions;
    }


    /**
     * Create profiles.
     *
     * @return profiles
     * @throws Exception
     */
    private List<String> createProfiles() throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création des profils");

        // One LDAP group is made for each discipline and profile pair, so 3 disciplines and 2
        // profiles give 6 entries.
        List<String> profiles = new ArrayList<String>(this.configuration.getDisciplines().size() * this.configuration.getProfiles().size());
        for (String discipline : this.configuration.getDisciplines()) {
            for (String profile : this.configuration.getProfiles()) {
                // With code "12", discipline "MATH" and profile "IPR", the cn is "12-MATH-IPR";
                // createFolders rebuilds the same string to grant rights to this group.
                String cn = this.academy.getCode() + "-" + discipline + "-" + profile;
                String displayName = discipline + " - " + profile + " (" + this.academy.getLabel() + ")";

                // LDAP name
                LdapName ldapName = new LdapName(this.configuration.getProfilesBaseDn());
                ldapName.add("cn=" + cn);

                // LDAP attributes
                Attributes attributes = new BasicAttributes();

                // ENTProfilPeuplement
                attributes.put("ENTProfilPeuplement", "EXPLICITE");

                // ENTProfilType
                attributes.put("ENTProfilType", "space-group");

                // ENTDisplayName
                attributes.put("ENTDisplayName", displayName);

                // objectclass
                Attribute objectClass = new BasicAttribute("objectclass");
                // The entry carries three object classes as values of one multi-valued attribute.
                objectClass.add("groupOfNames");
                objectClass.add("top");
                objectClass.add("ENTProfil");
                attributes.put(objectClass);

                // The DN string is what callers keep, because users store it in ENTPersonProfils
                // and are added to it as members.
                try {
                    // LDAP creation
                    this.ldapContext.createSubcontext(ldapName, attributes);

                    profiles.add(ldapName.toString());
                } catch (NameAlreadyBoundException e) {
                    // An entry that already exists is treated as success, so a rerun still assigns
                    // users to profiles created earlier.
                    profiles.add(ldapName.toString());
                } catch (Exception e) {
                    // Other errors are only logged; that profile is missing from the list and is
                    // not counted in errors.
                    this.log.error(e.getMessage(), e);
                }
            }
        }

        return profiles;
    }


    /**
     * Create users.
     *
     * @param institutions institutions list
     * @param profiles profiles list
     * @return users
     * @throws Exception
     */
    private List<String> createUsers(List<Document> institutions, List<String> profiles) throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création des utilisateurs");

        Fairy fairy = Fairy.create(this.locale);
        TextProducer textProducer = fairy.textProducer();

        Random random = new Random();

        List<String> users = new ArrayList<String>(this.configuration.getUsersCount().intValue());
        for (int i = 0; i < this.configuration.getUsersCount().intValue(); i++) {
            Person person = fairy.person();

            // Spaces are removed from the fake username before it becomes part of the uid. The uid
            // appends "@" and the academy code, for example "jdoe@12". A repeated fake username
            // lands on an existing entry.
            String username = person.username().replaceAll(" ", "");
            String uid = username + "@" + this.academy.getCode();

            // One draw picks how many institutions the user has: above 0.9 gives 3 (about 10%),
            // above 0.75 gives 2 (about 15%), and otherwise 1 (about 75%).
            float p = random.nextFloat();
            int count;
            if (p > 0.9) {
                count = 3;
            } else if (p > 0.75) {
                count = 2;
            } else {
                count = 1;
            }

            // The set removes repeated draws, so a user drawn 2 institutions may end up with only
            // 1 if the same one comes up twice.
            Set<String> userInstitutions = new HashSet<String>(count);
            for (int j = 0; j < count; j++) {
                // This draw needs at least one institution, because Random.nextInt rejects a bound
                // of zero.
                Document institution = institutions.get(random.nextInt(institutions.size()));
                // Removing the "etb_" prefix leaves only the institution's structure code, which
                // becomes a Rne value.
                userInstitutions.add(StringUtils.removeStart(institution.getString("ttc:webid"), "etb_"));
            }

            // A second draw gives roughly 90% of users one random profile DN; the rest get none. A
            // user drawn a profile needs the profile list to be non-empty.
            p = random.nextFloat();
            String profile;
            if (p > 0.1) {
                profile = profiles.get(random.nextInt(profiles.size()));
            } else {
                profile = null;
            }

            // LDAP name
            LdapName ldapName = new LdapName(this.configuration.getUsersBaseDn());
            // The user DN is "uid=<uid>," followed by the configured users base.
            ldapName.add("uid=" + uid);

            // LDAP attributes
            Attributes attributes = new BasicAttributes();

            // cn
            attributes.put("cn", person.fullName());

            // sn
            attributes.put("sn", person.lastName());

            // givenName
            attributes.put("givenName", person.firstName());

            // displayName
            attributes.put("displayName", person.fullName());

            // userPassword
            attributes.put("userPassword", "changeme");

            // mail
            attributes.put("mail", "testuser+" + username + "@generator.example");

            // title
            attributes.put("title", person.isFemale() ? "Mme" : "M.");

            // ENTCodeAcademie
            attributes.put("ENTCodeAcademie", this.academy.getCode());

            // ENTPersonAlias
            attributes.put("ENTPersonAlias", textProducer.word(1));

            // ENTPersonDateNaissance
            attributes.put("ENTPersonDateNaissance", person.dateOfBirth().toString());

            // ENTPersonListeRouge
            attributes.put("ENTPersonListeRouge", String.valueOf(random.nextBoolean()));

            // ENTPersonProfils
            ModificationItem[] modifications = null;
            // A user with a profile gets the profile DN on their own entry, and the two prepared
            // modifications will add the user DN to that profile entry.
            if (profile != null) {
                attributes.put("ENTPersonProfils", profile);

                // Member
                Attribute members = new BasicAttribute("member");
                members.add(ldapName.toString());

                // ExplicitMember
                Attribute explicitMembers = new BasicAttribute("ExplicitMember");
                explicitMembers.add(ldapName.toString());

                // Both modifications use ADD_ATTRIBUTE, so existing member values on the profile
                // are kept and the user DN is added to them.
                modifications = new ModificationItem[2];
                modifications[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, members);
                modifications[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, explicitMembers);
            }

            // objectclass
            Attribute objectClass = new BasicAttribute("objectclass");
            objectClass.add("person");
            objectClass.add("inetOrgPerson");
            objectClass.add("organizationalPerson");
            objectClass.add("top");
            objectClass.add("ENTPerson");
            attributes.put(objectClass);

            // Rne
            Attribute rne = new BasicAttribute("Rne");
            for (String institution : userInstitutions) {
                rne.add(institution);
            }
            attributes.put(rne);

            // ENTPersonFonctions
            Attribute fonctions = new BasicAttribute("ENTPersonFonctions");
            // textProducer.word returns one to three words, and splitting on whitespace stores
            // each word as a separate value.
            for (String fonction : StringUtils.split(textProducer.word(random.nextInt(3) + 1))) {
                fonctions.add(fonction);
            }
            attributes.put(fonctions);

            // An entry that already exists is still returned, so a rerun can reuse users created
            // earlier. Other creation errors are only logged, and that user is left out of the result.
            try {
                // LDAP creation
                this.ldapContext.createSubcontext(ldapName, attributes);

                // Only a newly created user is linked to its profile; the modification is skipped
                // for an existing entry.
                users.add(ldapName.toString());

                // Adds the created user DN to both the member and ExplicitMember values of the
                // profile entry; an existing or failed user is added to no profile.
                if (modifications != null) {
                    // The profile DN string is passed directly as the target name of the
                    // modification.
                    this.ldapContext.modifyAttributes(profile, modifications);
                }
            } catch (NameAlreadyBoundException e) {
                users.add(ldapName.toString());
            } catch (Exception e) {
                this.log.error(e.getMessage(), e);
            }
        }

        // The list holds the DN strings of users created or already present, which
        // createActivities uses to pick referrers.
        return users;
    }


    /**
     * Create SAP.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param academy academy
     * @return SAP
     * @throws Exception
     */
    private Document createService(Session nuxeoSession, DocumentService documentService, Document academy) throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création du SAP");

        // Name
        String name = "sap";

        // Properties
        PropertyMap properties = new PropertyMap();
        properties.set("dc:title", this.academy.getLabel());
        // With code "12", the web id is "sun_12".
        properties.set("ttc:webid", "sun_" + this.academy.getCode());
        properties.set("ttc:isPreloadedOnLogin", Boolean.TRUE);
        // NumberUtils.toInt returns 0 for a non-numeric code, so "12" gives tab order "12" and a
        // code such as "2A" gives "0".
        properties.set("ttc:tabOrder", String.valueOf(NumberUtils.toInt(this.academy.getCode())));

        // Permissions
        List<Permission> permissions = new ArrayList<Permission>(1);
        permissions.add(new Permission("personnel-tous", "Read"));

        // The service is created, given Read for "personnel-tous", and then published.
        return this.createDocument(nuxeoSession, documentService, academy, "UsageNumServiceMetier", name, properties, true, permissions);
    }


    /**
     * Create folders.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param service SAP
     * @return folders
     * @throws Exception
     */
    private List<Document> createFolders(Session nuxeoSession, DocumentService documentService, Document service) throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création des DAP");

        Fairy fairy = Fairy.create(this.locale);

        List<Document> folders = new ArrayList<Document>(this.configuration.getFoldersCount().intValue());

        for (int i = 0; i < this.configuration.getFoldersCount().intValue(); i++) {
            TextProducer textProducer = fairy.textProducer();

            // Folder names run "dap-1", "dap-2" and so on, and the folder's last path segment
            // later suffixes activity names.
            String name = "dap-" + String.valueOf(i + 1);

            // Properties
            PropertyMap properties = new PropertyMap();
            properties.set("dc:title", "DAP " + StringUtils.leftPad(String.valueOf(i + 1), 2, "0"));
            // For folder 1 of academy "12", the web id is "dun_12_dap-1".
            properties.set("ttc:webid", "dun_" + this.academy.getCode() + "_" + name);
            properties.set("dun:subtitle", textProducer.sentence().replaceAll("\\r|\\n", ""));

            try {
                List<Permission> permissions = new ArrayList<Permission>(this.configuration.getDisciplines().size()
                        * this.configuration.getProfiles().size());
                for (String discipline : this.configuration.getDisciplines()) {
                    for (String profile : this.configuration.getProfiles()) {
                        // The principal is the profile group's cn, built the same way as in
                        // createProfiles, not its full DN.
                        String user = this.academy.getCode() + "-" + discipline + "-" + profile;
                        String right;
                        // The "IPR" and "IAN" profiles get Everything on each folder; every other
                        // profile gets Write.
                        if (!"IPR".equals(profile) && !"IAN".equals(profile)) {
                            right = "Write";
                        } else {
                            right = "Everything";
                        }

                        Permission permission = new Permission(user, right);
                        permissions.add(permission);
                    }
                }

                // Each folder is published after its permissions are set; a failed folder is left
                // out of the list and receives no activities.
                Document folder = this.createDocument(nuxeoSession, documentService, service, "UsageNumDossier", name, properties, true, permissions);
                folders.add(folder);
            } catch (Exception e) {
                // Ignore
            }

        }

        return folders;
    }


    /**
     * Create activities.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param folders folders list
     * @param users users list
     * @throws Exception
     */
    private void createActivities(Session nuxeoSession, DocumentService documentService, List<Document> folders, List<String> users) throws Exception {
        this.log.info("[" + this.academy.getLabel() + "] Création des activités");

        Fairy fairy = Fairy.create(this.locale);
        TextProducer textProducer = fairy.textProducer();

        Random random = new Random();

        // Activities are split evenly per configured folder count with integer division, so 100
        // activities over 8 folders gives 12 each, 96 in total.
        int count = this.configuration.getActivitiesCount().intValue() / this.configuration.getFoldersCount().intValue();
        int progression = 1;

        // Records
        List<CSVRecord> modalitesRecords = this.getRecords("unu_modalite");
        List<CSVRecord> disciplinesRecords = this.getRecords("disciplines");
        List<CSVRecord> naturesPedagogiquesRecords = this.getRecords("unu_naturepeda");
        List<CSVRecord> niveauxEducatifsRecords = this.getRecords("niveauxEducatifs");
        List<CSVRecord> lieuxRecords = this.getRecords("unu_lieu");
        List<CSVRecord> outilsRecords = this.getRecords("unu_outils_child1");
        List<CSVRecord> transferabiliteRecords = this.getRecords("unu_transferabilite");
        List<CSVRecord> pratiquesRecords = this.getRecords("unu_pratiques");
        List<CSVRecord> axesRecords = this.getRecords("carto_axes");
        List<CSVRecord> dureesRecords = this.getRecords("unu_duree");
        List<CSVRecord> niveauxRecords = this.getRecords("unu_niveau");
        List<CSVRecord> parcoursRecords = this.getRecords("carto_parcours");
        List<CSVRecord> niveauxReferentRecords = this.getRecords("unu_niveauReferent");

        for (Document folder : folders) {
            for (int i = 0; i < count; i++) {
                if ((progression % 10) == 0) {
                    this.log.info("[" + this.academy.getLabel() + "] Création des activités (" + String.valueOf(progression) + "/"
                            + String.valueOf(this.configuration.getActivitiesCount()) + ")");
                }
                progression++;

                // The same 10%, 15% and 75% split as for users chooses between 3, 2 and 1 values
                // for each multi-valued category.
                float f = random.nextFloat();
                int valuesCount;
                if (f > 0.9) {
                    valuesCount = 3;
                } else if (f > 0.75) {
                    valuesCount = 2;
                } else {
                    valuesCount = 1;
                }

                Set<String> modalites = new HashSet<String>(valuesCount);
                Set<String> disciplines = new HashSet<String>(valuesCount);
                Set<String> naturesPedagogiques = new HashSet<String>(valuesCount);
                Set<String> niveauxEducatifs = new HashSet<String>(valuesCount);
                Set<String> lieux = new HashSet<String>(valuesCount);
                Set<String> outils = new HashSet<String>(valuesCount);
                Set<String> pratiques = new HashSet<String>(valuesCount);
                Set<String> axes = new HashSet<String>(valuesCount);
                Set<String> parcours = new HashSet<String>(valuesCount);
                // Each pass adds one random value to every set, and repeats collapse, so a set can
                // hold fewer than valuesCount entries.
                for (int j = 0; j < valuesCount; j++) {
                    // Cadres d'utilisation
                    modalites.add(modalitesRecords.get(random.nextInt(modalitesRecords.size())).get("id"));

                    // Matières ou thématiques
                    CSVRecord discipline = disciplinesRecords.get(random.nextInt(disciplinesRecords.size()));
                    // Disciplines are stored as "parent/id" from a single record, without walking
                    // further up.
                    disciplines.add(discipline.get("parent") + "/" + discipline.get("id"));

                    // Natures Pédagogiques
                    naturesPedagogiques.add(naturesPedagogiquesRecords.get(random.nextInt(naturesPedagogiquesRecords.size())).get("id"));

                    // Niveaux Educatifs
                    CSVRecord niveauEducatifRecord = niveauxEducatifsRecords.get(random.nextInt(niveauxEducatifsRecords.size()));
                    // The loop climbs the parent chain and prepends each ancestor. For example,
                    // record "c" whose parent is "b", and whose grandparent is "a" with parent
                    // "__NULL__", yields "a/b/c".
                    String niveauEducatif = niveauEducatifRecord.get("id");
                    while (niveauEducatifRecord != null) {
                        String parent = niveauEducatifRecord.get("parent");
                        // The walk ends at a record with no parent column value or with the
                        // "__NULL__" marker.
                        if ((parent == null) || "__NULL__".equals(parent)) {
                            break;
                        }

                        // The record is cleared first, so if no record has the parent id the while
                        // loop ends with the path built so far.
                        niveauEducatifRecord = null;
                        for (CSVRecord record : niveauxEducatifsRecords) {
                            String id = record.get("id");

                            if (parent.equals(id)) {
                                niveauEducatifRecord = record;
                                niveauEducatif = id + "/" + niveauEducatif;

                                break;
                            }
                        }
                    }
                    niveauxEducatifs.add(niveauEducatif);

                    // Lieu
                    lieux.add(lieuxRecords.get(random.nextInt(lieuxRecords.size())).get("id"));

                    // Outils Scolaires Complémentaires
                    CSVRecord outil = outilsRecords.get(random.nextInt(outilsRecords.size()));
                    // Tools are stored as "parent/id" from one record, like disciplines.
                    outils.add(outil.get("parent") + "/" + outil.get("id"));

                    // Pratiques
                    pratiques.add(pratiquesRecords.get(random.nextInt(pratiquesRecords.size())).get("id"));

                    // Axes
                    axes.add(axesRecords.get(random.nextInt(axesRecords.size())).get("id"));

                    // Parcours
                    parcours.add(parcoursRecords.get(random.nextInt(parcoursRecords.size())).get("id"));
                }

                // Name
                String name = "act-" + String.valueOf(i + 1) + "-" + StringUtils.substringAfterLast(folder.getPath(), "/");

                // Properties
                PropertyMap properties = new PropertyMap();
                properties.set("dc:title", "Activité " + StringUtils.leftPad(String.valueOf(i + 1), 2, "0") + " (" + folder.getTitle() + ")");
                // One to three random words have commas and semicolons stripped, are split on
                // whitespace, and are joined with commas, so "alpha beta" becomes "alpha,beta".
                // The same recipe fills the other free-word fields below.
                properties.set("acrp:activites",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                // Cadres d'utilisation
                properties.set("acrp:cadresUtilisations", StringUtils.join(modalites, SEPARATOR));
                properties.set("acrp:competences",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                // Matières ou thématiques
                properties.set("acrp:disciplines", StringUtils.join(disciplines, SEPARATOR));
                properties.set("acrp:langues",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                // Natures Pédagogiques
                properties.set("acrp:naturesPedagogiques", StringUtils.join(naturesPedagogiques, SEPARATOR));
                properties.set("acrp:niveauxCompetences", StringUtils
                        .join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                // Niveaux Educatifs
                properties.set("acrp:niveauxEducatifs", StringUtils.join(niveauxEducatifs, SEPARATOR));
                properties.set("acrp:publicsCibles",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                properties.set("acrp:sdCompetences",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                properties.set("acrp:sdNiveauxCompetences", StringUtils
                        .join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                properties.set("acrp:sdThemes",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                properties.set("acrp:sousDomaines",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                properties.set("acrp:themes",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                // Lieu
                properties.set("acrp:lieu", StringUtils.join(lieux, SEPARATOR));
                // Outils Scolaires Complémentaires
                properties.set("acrp:outils", StringUtils.join(outils, SEPARATOR));
                // Transférabilité
                properties.set("acrp:transferabilite", transferabiliteRecords.get(random.nextInt(transferabiliteRecords.size())).get("id"));
                // Pratiques
                properties.set("acrp:pratique", StringUtils.join(pratiques, SEPARATOR));
                properties.set("unum:analyse", textProducer.sentence().replaceAll("\\r|\\n", ""));
                // Axes
                properties.set("unum:axe", StringUtils.join(axes, SEPARATOR));
                // Durée
                properties.set("unum:duree", dureesRecords.get(random.nextInt(dureesRecords.size())).get("id"));
                properties.set("unum:experitheque", textProducer.sentence().replaceAll("\\r|\\n", ""));
                properties.set("unum:groupeViaeduc", textProducer.sentence().replaceAll("\\r|\\n", ""));
                properties.set("unum:logicielLocal",
                        StringUtils.join(StringUtils.split(textProducer.word(random.nextInt(3) + 1).replaceAll(SEPARATOR + "|;", "")), SEPARATOR));
                properties.set("unum:natPedaAutre", textProducer.sentence().replaceAll("\\r|\\n", ""));
                // Niveaux
                properties.set("unum:niv", niveauxRecords.get(random.nextInt(niveauxRecords.size())).get("id"));
                // Parcours
                properties.set("unum:parcours", StringUtils.join(parcours, SEPARATOR));
                properties.set("unum:piege", textProducer.sentence().replaceAll("\\r|\\n", ""));
                properties.set("unum:resume", textProducer.sentence().replaceAll("\\r|\\n", ""));
                properties.set("unum:scenario", textProducer.sentence().replaceAll("\\r|\\n", ""));
                properties.set("unum:urlExpe", fairy.company().url());
                // One to three fake companies become a JSON array of objects with name and url
                // keys.
                int p = random.nextInt(3) + 1;
                JSONArray internetSoftwares = new JSONArray();
                for (int j = 0; j < p; j++) {
                    Company company = fairy.company();

                    JSONObject software = new JSONObject();
                    software.put("name", company.name());
                    software.put("url", company.url());

                    internetSoftwares.add(software);
                }
                properties.set("unum:logicielInternet", internetSoftwares.toString());
                // Référents
                Set<String> ids = new HashSet<String>(this.configuration.getReferrersCount().intValue());
                for (int j = 0; j < this.configuration.getReferrersCount().intValue(); j++) {
                    String user = users.get(random.nextInt(users.size()));

                    Attributes userAttributes = this.ldapContext.getAttributes(user);
                    // Only the first value of the uid attribute is taken.
                    String id = (String) userAttributes.get("uid").get();

                    ids.add(id);
                }
                JSONArray referrers = new JSONArray();
                // Exactly one referrer, the first in the set's iteration order, is marked as owner
                // when the set is non-empty.
                boolean owner = true;
                for (String id : ids) {
                    JSONObject referrer = new JSONObject();
                    referrer.put("uid", id);
                    // Each referrer gets its own random level id from the referrer-level list.
                    referrer.put("niveau", niveauxReferentRecords.get(random.nextInt(niveauxReferentRecords.size())).get("id"));
                    referrer.put("owner", owner);
                    owner = false;

                    referrers.add(referrer);
                }
                properties.set("unum:referents", referrers.toString());
                // Logiciel Application
                JSONObject applicationSoftware = new JSONObject();
                JSONArray local = new JSONArray();
                local.add(fairy.company().name());
                applicationSoftware.put("local", local);
                p = random.nextInt(3) + 1;
                JSONArray links = new JSONArray();
                for (int j = 0; j < p; j++) {
                    Person person = fairy.person();

                    JSONObject link = new JSONObject();
                    link.put("nom", person.fullName());
                    link.put("adresse", person.getAddress().toString());

                    links.add(link);
                }
                applicationSoftware.put("internet", links);
                properties.set("unula:logicielAppli", applicationSoftware.toString());

                // Failures are swallowed after createDocument has logged and counted them, so
                // generation continues with the next activity.
                try {
                    // Create
                    this.createDocument(nuxeoSession, documentService, folder, "UsageNum", name, properties, true);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }


    /**
     * Utility method used to create a document.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param parent parent document
     * @param type document type
     * @param name document name
     * @param properties document properties
     * @return document
     * @throws Exception
     */
    private Document createDocument(Session nuxeoSession, DocumentService documentService, Document parent, String type, String name,
            PropertyMap properties) throws Exception {
        // Creates without publishing or setting permissions.
        return this.createDocument(nuxeoSession, documentService, parent, type, name, properties, false);
    }


    /**
     * Utility method used to create a document.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param parent parent document
     * @param type document type
     * @param name document name
     * @param properties document properties
     * @param permissions permissions
     * @return document
     * @throws Exception
     */
    private Document createDocument(Session nuxeoSession, DocumentService documentService, Document parent, String type, String name,
            PropertyMap properties, List<Permission> permissions) throws Exception {
        // Applies the given permissions but does not publish.
        return this.createDocument(nuxeoSession, documentService, parent, type, name, properties, false, permissions);
    }


    /**
     * Utility method used to create a document.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param parent parent document
     * @param type document type
     * @param name document name
     * @param properties document properties
     * @param publish if true, publish document
     * @return document
     * @throws Exception
     */
    private Document createDocument(Session nuxeoSession, DocumentService documentService, Document parent, String type, String name,
            PropertyMap properties, boolean publish) throws Exception {
        // A null permission list means no permissions are set on a newly created document.
        return this.createDocument(nuxeoSession, documentService, parent, type, name, properties, publish, null);
    }


    /**
     * Utility method used to create a document.
     *
     * @param nuxeoSession Nuxeo session
     * @param documentService Nuxeo document service
     * @param parent parent document
     * @param type document type
     * @param name document name
     * @param properties document properties
     * @param publish if true, publish document
     * @param permissions permissions
     * @return document
     * @throws Exception
     */
    private Document createDocument(Session nuxeoSession, DocumentService documentService, Document parent, String type, String name,
            PropertyMap properties, boolean publish, List<Permission> permissions) throws Exception {
        Document document;

        try {
            // Get document
            String path = StringUtils.removeEnd(parent.getPath(), "/") + "/" + name;
            // A document found at the path is returned as it is, so none of the given properties,
            // permissions or publication are applied to it. Any lookup exception leads to a
            // creation attempt.
            document = documentService.getDocument(new PathRef(path));
        } catch (Exception e1) {
            try {
                // Create document
                document = documentService.createDocument(parent, type, name, properties);

                if (permissions != null) {
                    // Set permissions
                    for (Permission permission : permissions) {
                        // setPermission returns the updated document, which replaces the reference
                        // before the next permission and the publication step.
                        document = documentService.setPermission(document, permission.user, permission.right);
                    }
                }

                if (publish) {
                    // Online publication
                    OperationRequest request = nuxeoSession.newRequest("setOnLine").setInput(document);
                    request.execute();
                }
            } catch (Exception e2) {
                // The name and properties are logged and the shared counter is incremented before
                // the exception is rethrown. The loop callers swallow it, while the callers for
                // the academy, folders and service let it stop execute.
                this.log.error("[" + this.academy.getLabel() + "] Erreur de création avec les données suivantes :");
                this.log.error("   name = '" + name + "'");
                this.log.error("   properties = '" + properties + "'");
                this.errors++;
                throw e2;
            }
        }

        // The web id is copied onto the returned Document object for both found and new documents.
        // This is what lets createInstitutions and createUsers read ttc:webid from the pools and
        // institutions they receive.
        String webId = properties.getString("ttc:webid");
        if (StringUtils.isNotEmpty(webId)) {
            document.set("ttc:webid", webId);
        }

        return document;
    }


    /**
     * Get CSV records.
     *
     * @param name records name
     * @return records
     * @throws IOException
     */
    private List<CSVRecord> getRecords(String name) throws IOException {
        CSVParser parser = null;
        List<CSVRecord> records = null;
        try {
            // Resources are read from "csv/<name>.csv" on the classpath, decoded with the platform
            // default charset because no charset is given.
            InputStream in = this.getClass().getClassLoader().getResourceAsStream("csv/" + name + ".csv");
            Reader reader = new InputStreamReader(in);
            // An empty header array makes commons-csv take column names from the first line, so
            // records can be read by "id" and "parent".
            parser = new CSVParser(reader, CSVFormat.DEFAULT.withHeader(new String[] {}));
            records = parser.getRecords();
        } finally {
            // Closing the parser also closes the underlying reader and stream; all records have
            // already been read into the list.
            parser.close();
        }

        return records;
    }


    /**
     * Generate random geolocation.
     *
     * @param random randomizer
     * @return geolocation
     */
    private String generateGeolocation(Random random) {
        // Latitude falls in [42, 51) and longitude in [-4, 8). A draw of 0.5 for both gives
        // "46.5,2.0", joined with a comma.
        double latitude = (random.nextDouble() * 9) + 42;
        double longitude = (random.nextDouble() * 12) - 4;
        return String.valueOf(latitude) + "," + String.valueOf(longitude);
    }


    @Override
    public String getId() {
        // The academy code identifies the command, the same code used in every web id and uid
        // built above.
        return this.academy.getCode();
    }


    /**
     * Permission bean.
     *
     */
    private class Permission {

        /** User. */
        private final String user;
        /** Right. */
        private final String right;


        /**
         * Constructor.
         *
         * @param user user
         * @param right right
         */
        public Permission(String user, String right) {
            super();

            // createDocument reads these fields directly. user is the principal name, a fixed
            // group or a profile cn, and right is a permission name such as Read, Write or
            // Everything.
            this.user = user;
            this.right = right;
        }

    }

}
