package fr.edu.toulouse.commons.racvision.test;

/**
 * Stand-in for the supervision library's base test: identifier, required flag and description.
 */
public abstract class AbstractRacVisionTest implements RacVisionTest {

    private final String id;
    private final boolean required;
    private final String description;


    /**
     * Constructor.
     *
     * @param id test identifier
     * @param required required test
     * @param description description
     * @param duration whether the library times the test (the stand-in does not)
     */
    public AbstractRacVisionTest(String id, boolean required, String description, boolean duration) {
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

}
