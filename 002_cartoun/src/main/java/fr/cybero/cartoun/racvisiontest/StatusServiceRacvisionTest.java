package fr.cybero.cartoun.racvisiontest;

import fr.edu.toulouse.commons.racvision.report.TestResultStateEnum;
import fr.edu.toulouse.commons.racvision.test.AbstractRacVisionTest;
import fr.edu.toulouse.commons.racvision.test.RacVisionTestResult;
import fr.edu.toulouse.commons.racvision.test.State;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletContext;

import org.osivia.portal.api.locator.Locator;
import org.osivia.portal.api.status.IStatusService;

/**
 *
 * Teste l'état du serveur CMS tel que le service de statut du portail le rapporte
 *
 */
public class StatusServiceRacvisionTest extends AbstractRacVisionTest {

    /**
     * Constructor.
     *
     * @param portletContext portlet context, unused: the status service is a portal service
     * @param idTest id du test
     * @param required obligatoire
     * @param description description
     * @param duration durée
     */
    public StatusServiceRacvisionTest(PortletContext portletContext, String idTest, boolean required, String description, boolean duration) {
        // The portlet context is not kept.
        super(idTest, required, description, duration);
    }


    @Override
    public List<RacVisionTestResult> run() {
        List<RacVisionTestResult> results = new ArrayList<RacVisionTestResult>();
        // Exactly one result per run.
        RacVisionTestResult result = new RacVisionTestResult(this.getId(), this.isRequired(), this.getDescription());
        results.add(result);

        // URL du serveur CMS
        String url = System.getProperty("nuxeo.url");

        // Looked up again on every run.
        IStatusService statusService = (IStatusService) Locator.findMBean(IStatusService.class, "osivia:service=StatusServices");
        // url is null when nuxeo.url is unset, and the message then reads "serveur CMS null".
        if (statusService.isReady(url)) {
            result.setState(new State(TestResultStateEnum.OK));
        } else {
            result.setState(new State(TestResultStateEnum.CRIT, "Le portail signale le serveur CMS " + url + " indisponible."));
        }

        return results;
    }

}
