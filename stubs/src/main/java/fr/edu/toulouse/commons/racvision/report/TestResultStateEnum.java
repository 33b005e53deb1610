package fr.edu.toulouse.commons.racvision.report;

/**
 * Stand-in for the supervision library's test states.
 */
public enum TestResultStateEnum {

    OK, WARN, CRIT

}
