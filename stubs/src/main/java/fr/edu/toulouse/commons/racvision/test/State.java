package fr.edu.toulouse.commons.racvision.test;

import fr.edu.toulouse.commons.racvision.report.TestResultStateEnum;

/**
 * Stand-in for the supervision library's test state: a state and its message.
 */
public class State {

    private final TestResultStateEnum state;
    private final String message;


    public State(TestResultStateEnum state) {
        this(state, null);
    }

    public State(TestResultStateEnum state, String message) {
        this.state = state;
        this.message = message;
    }


    public TestResultStateEnum getState() {
        return this.state;
    }

    public String getMessage() {
        return this.message;
    }

}
