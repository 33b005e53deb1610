package fr.edu.toulouse.commons.racvision.renderer;

import fr.edu.toulouse.commons.racvision.test.RacVisionTest;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the supervision library's service: the application's metadata and its tests.
 */
public interface RacVisionService {

    String getApplicationDescription();

    String getApplicationId();

    String getApplicationName();

    Date getApplicationPeriodStart();

    Date getApplicationPeriodEnd();

    String getApplicationVersion();

    String getCharsetName();

    String getJaxbHeaderPropertyName();

    List<RacVisionTest> getTests();

}
