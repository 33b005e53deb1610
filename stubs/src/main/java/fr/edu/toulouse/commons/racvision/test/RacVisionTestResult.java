package fr.edu.toulouse.commons.racvision.test;

/**
 * Stand-in for the supervision library's test result.
 */
public class RacVisionTestResult {

    private final String id;
    private final boolean required;
    private final String description;
    private State state;


    public RacVisionTestResult(String id, boolean required, String description) {
        this.id = id;
        this.required = required;
        this.description = description;
    }


    public String getId() {
        return this.id;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getDescription() {
        return this.description;
    }

    public State getState() {
        return this.state;
    }

    public void setState(State state) {
        this.state = state;
    }

}
