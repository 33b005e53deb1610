/*
 * Checks the connection to Nuxeo. run executes, as superuser, a query for every Domain document,
 * through Document.QueryES or Document.Query depending on es. It reports a single result: OK if
 * the command completes, CRIT with the exception message if it throws. The query's documents are
 * never examined, so a repository with no domain still passes.
 */
package fr.cybero.cartoun.racvisiontest;

import fr.cybero.portail.cms.nuxeo.api.INuxeoCommand;
import fr.cybero.portail.cms.nuxeo.api.NuxeoController;
import fr.cybero.portail.cms.nuxeo.api.services.NuxeoCommandContext;
import fr.edu.toulouse.commons.racvision.report.TestResultStateEnum;
import fr.edu.toulouse.commons.racvision.test.AbstractRacVisionTest;
import fr.edu.toulouse.commons.racvision.test.RacVisionTestResult;
import fr.edu.toulouse.commons.racvision.test.State;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nuxeo.ecm.automation.client.OperationRequest;
import org.nuxeo.ecm.automation.client.Session;

/**
 *
 * Teste la connexion à Nuxeo par l'exécution d'une requête
 *
 */
public class NuxeoRacvisionTest extends AbstractRacVisionTest {

    /** Class logger. */
    private static final Log LOGGER = LogFactory.getLog(NuxeoRacvisionTest.class);

    /** Requête de test : les domaines. */
    private static final String QUERY = "SELECT * FROM Document WHERE ecm:primaryType = 'Domain'";

    /** Portlet context. */
    private final PortletContext portletContext;
    /** Requête Elasticsearch. */
    private final boolean es;


    /**
     * Constructor.
     *
     * @param portletContext portlet context
     * @param es requête Elasticsearch (Document.QueryES) plutôt que Document.Query
     * @param idTest id du test
     * @param required obligatoire
     * @param description description
     * @param duration durée
     */
    public NuxeoRacvisionTest(PortletContext portletContext, boolean es, String idTest, boolean required, String description, boolean duration) {
        super(idTest, required, description, duration);
        this.portletContext = portletContext;
        this.es = es;
    }


    @Override
    public List<RacVisionTestResult> run() {
        List<RacVisionTestResult> results = new ArrayList<RacVisionTestResult>();
        RacVisionTestResult result = new RacVisionTestResult(this.getId(), this.isRequired(), this.getDescription());
        // The list always holds exactly this one result; its state is set on both paths below.
        results.add(result);

        NuxeoController nuxeoController = new NuxeoController(this.portletContext);
        // With superuser authentication the check does not depend on a logged-in user's rights,
        // since the controller is built with no request.
        nuxeoController.setAuthType(NuxeoCommandContext.AUTH_TYPE_SUPERUSER);

        try {
            // The returned documents are discarded; only an exception changes the outcome.
            nuxeoController.executeNuxeoCommand(new QueryCommand(this.es));

            result.setState(new State(TestResultStateEnum.OK));
        } catch (Exception e) {
            result.setState(new State(TestResultStateEnum.CRIT, "Exécution de la requête Nuxeo impossible : " + e.getMessage()));

            // The log keeps the full stack trace, while the result carries only the message.
            LOGGER.warn(" - " + e.getMessage(), e);
        }

        return results;
    }


    /**
     * Commande de la requête de test.
     */
    private static class QueryCommand implements INuxeoCommand {

        /** Requête Elasticsearch. */
        private final boolean es;


        public QueryCommand(boolean es) {
            super();
            this.es = es;
        }


        @Override
        public Object execute(Session nuxeoSession) throws Exception {
            // es only chooses the operation; both operations receive the same query string.
            OperationRequest request = nuxeoSession.newRequest(this.es ? "Document.QueryES" : "Document.Query");
            request.set("query", QUERY);
            return request.execute();
        }

        @Override
        public String getId() {
            // The id includes es, so the two variants are distinct commands, for example
            // fr.cybero.cartoun.racvisiontest.NuxeoRacvisionTest.QueryCommand/true.
            return this.getClass().getCanonicalName() + "/" + this.es;
        }

    }

}
