package fr.edu.toulouse.commons.racvision.test;

import java.util.List;

/**
 * Stand-in for the supervision library's test type.
 */
public interface RacVisionTest {

    List<RacVisionTestResult> run();

}
