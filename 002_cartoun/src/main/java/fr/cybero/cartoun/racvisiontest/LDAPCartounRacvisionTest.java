package fr.cybero.cartoun.racvisiontest;

import fr.edu.toulouse.commons.racvision.report.TestResultStateEnum;
import fr.edu.toulouse.commons.racvision.test.AbstractRacVisionTest;
import fr.edu.toulouse.commons.racvision.test.RacVisionTestResult;
import fr.edu.toulouse.commons.racvision.test.State;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Teste la connexion à l'annuaire
 *
 */
public class LDAPCartounRacvisionTest extends AbstractRacVisionTest {

    /** Class logger. */
    private static final Log LOGGER = LogFactory.getLog(LDAPCartounRacvisionTest.class);

    // attribut liés à la servlet du ldap
    /** Ldap host. */
    private static final String RACVISION_LDAP_HOST = System.getProperty("ldap.host");
    /** Ldap port. */
    private static final String RACVISION_LDAP_PORT = System.getProperty("ldap.port");
    /** Ldap base of the users. */
    private static final String RACVISION_LDAP_DNBASE = System.getProperty("ldapAA.base");
    /** UID (uid). */
    private static final String RACVISION_LDAP_AGENT_IDNAME = "uid";

    /** Login of the ldap admin. */
    private static final String ADMIN_LOGIN = System.getProperty("ldap.manager.dn");
    /** Password of the ldap admin. */
    private static final String ADMIN_PASSWORD = System.getProperty("ldap.manager.pswd");

    /** Login of the user. */
    private String agentLogin;
    /** Password of the user. */
    private String agentPassword;

    /** Fabrique de contexte du serveur LDAP. */
    private static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    // -- Constructors --

    /**
     * Constructor.
     *
     * @param idTest id du test
     * @param required obligatoire
     * @param description description
     * @param duration durée
     */
    public LDAPCartounRacvisionTest(String idTest, boolean required, String description, boolean duration) {
        super(idTest, required, description, duration);
    }

    /** setter agentLogin et agentPass. */
    public void setAgent(String dnAgent, String password) {
        this.agentLogin = dnAgent;
        this.agentPassword = password;
    }

    @SuppressWarnings("deprecation")
    @Override
    public List<RacVisionTestResult> run() {

        List<RacVisionTestResult> results = new ArrayList<RacVisionTestResult>();
        RacVisionTestResult result = new RacVisionTestResult(this.getId(), this.isRequired(), this.getDescription());
        // The result starts as CRIT and is only raised as each step succeeds, so any exception
        // leaves the message of the step that failed.
        result.setState(new State(TestResultStateEnum.CRIT, "Connexion à l'annuaire avec le compte administrateur impossible."));
        results.add(result);

        // liste de paramètres obligatoires
        List<String> listParamAbsent = new ArrayList<String>();
        if (StringUtils.isBlank(RACVISION_LDAP_HOST)) {
            listParamAbsent.add("ldap.host");
        }
        if (StringUtils.isBlank(RACVISION_LDAP_PORT)) {
            listParamAbsent.add("ldap.port");
        }
        if (StringUtils.isBlank(RACVISION_LDAP_DNBASE)) {
            listParamAbsent.add("ldapAA.base");
        }
        // The attribute name is a constant, so this check never adds anything; it only guards
        // against the constant being emptied.
        if (StringUtils.isBlank(RACVISION_LDAP_AGENT_IDNAME)) {
            listParamAbsent.add(RACVISION_LDAP_AGENT_IDNAME);
        }

        // message d'erreur paramètres absents
        if ((listParamAbsent != null) && (!listParamAbsent.isEmpty())) {
            StringBuffer message = new StringBuffer(
                    "Au moins un paramètre attendu par la méthode est absent, le test n'a pu être réalisé. Paramètre(s) manquant(s) : ");
            for (String paramAbsent : listParamAbsent) {
                message.append(paramAbsent).append(", ");
            }
            // Drops the trailing ", " left by the loop, e.g. "ldap.host, ldap.port, " becomes
            // "ldap.host, ldap.port".
            String strMsg = message.substring(0, message.length() - 2);
            result.setState(new State(TestResultStateEnum.CRIT, strMsg + "."));
            return results;
        }

        try {
            /* =========================================================================
             * Test de connexion à l'annuaire LDAP et requête sur la fiche d'un utilisateur
             * ========================================================================= */

            // Se connecter à l'annuaire LDAP avec le compte administrateur
            DirContext dirContext = this.connectAdmin();

            // Récupérer la fiche d'un utilisateur à partir de son identifiant
            if ((this.agentLogin != null) && (this.agentLogin.length() > 0) && (this.agentPassword != null)) {
                // Each state set before a call is the outcome if that call fails or returns false;
                // a missing agent entry ends as WARN, not CRIT.
                result.setState(new State(TestResultStateEnum.WARN, "La fiche de l'agent n'existe pas dans l'annuaire."));
                if (this.isAgentExist(dirContext)) {
                    result.setState(new State(TestResultStateEnum.WARN, "Connexion à l'annuaire avec un compte agent impossible."));
                    // Annuler et clore le contexte de l'objet sur un utilisateur du LDAP
                    dirContext.close();

                    // Se connecter à l'annuaire LDAP avec le compte de l'agent
                    dirContext = this.connectAgent();

                    // Reached only when the agent bind succeeded; connectAgent throws otherwise.
                    result.setState(new State(TestResultStateEnum.OK));

                }
            } else {
                // Without agent credentials, a successful admin bind alone counts as OK.
                result.setState(new State(TestResultStateEnum.OK));
            }

            // Annuler et clore le contexte de l'objet sur un utilisateur du LDAP
            dirContext.close();
        } catch (CommunicationException e) {
            result.setState(new State(TestResultStateEnum.CRIT, "Impossible de se connecter à l'annuaire LDAP"));

            LOGGER.warn(" - " + e.getMessage(), e);
        } catch (NamingException e) {
            result.setState(new State(TestResultStateEnum.CRIT, "Erreur JNDI"));

            LOGGER.warn(" - " + e.getMessage(), e);
        } catch (NumberFormatException e) {
            String msg = "Le numéro de port de connexion au serveur LDAP est invalide.";
            result.setState(new State(TestResultStateEnum.CRIT, msg));
        }

        return results;
    }


    /**
     * Connexion à l'annuaire LDAP avec le compte administrateur
     */
    protected DirContext connectAdmin() throws NamingException {
        // A fresh environment per call, so admin credentials never leak into the agent bind.
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        env.put(Context.PROVIDER_URL, "ldap://" + RACVISION_LDAP_HOST + ":" + RACVISION_LDAP_PORT);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, ADMIN_LOGIN);
        env.put(Context.SECURITY_CREDENTIALS, ADMIN_PASSWORD);
        return new InitialDirContext(env);
    }

    /**
     * Requête sur la fiche d'un utilisateur à partir de son identifiant
     *
     * return boolean
     */
    protected boolean isAgentExist(DirContext dirContext) throws NamingException {
        // The login is passed as a filter argument so that it is escaped
        String filter = String.format("(%s={0})", RACVISION_LDAP_AGENT_IDNAME);
        // Subtree scope finds the agent anywhere below the base DN, not only directly under it.
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        NamingEnumeration<SearchResult> result = dirContext.search(RACVISION_LDAP_DNBASE, filter, new Object[] {this.agentLogin}, searchControls);
        // True as soon as one entry matches; the number of matches is not checked.
        return result.hasMore();
    }

    /**
     * Connexion à l'annuaire LDAP avec le compte de l'agent
     */
    protected DirContext connectAgent() throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        env.put(Context.PROVIDER_URL, "ldap://" + RACVISION_LDAP_HOST + ":" + RACVISION_LDAP_PORT);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        // The agent DN is built as uid=<login>,<base>, so the bind works only for entries directly
        // under the base, even if the subtree search found the agent deeper.
        env.put(Context.SECURITY_PRINCIPAL, RACVISION_LDAP_AGENT_IDNAME + "=" + this.agentLogin + "," + RACVISION_LDAP_DNBASE);
        env.put(Context.SECURITY_CREDENTIALS, this.agentPassword);
        return new InitialDirContext(env);
    }
}
