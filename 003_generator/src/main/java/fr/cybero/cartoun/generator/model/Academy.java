package fr.cybero.cartoun.generator.model;

import org.apache.commons.lang.StringUtils;

/**
 * Academy POJO.
 *
 */
public class Academy {

    /** Identifier, from 1 in the order of the generator.academies labels. */
    private final int id;
    /** Label. */
    private final String label;


    /**
     * Constructor.
     *
     * @param id identifier
     * @param label label
     */
    public Academy(int id, String label) {
        super();
        this.id = id;
        this.label = label;
    }


    /**
     * Getter for label.
     *
     * @return the label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Get code: the identifier on two digits, as the purge patterns expect it ("uid=...@01", "cn=01-...").
     *
     * @return the code
     */
    public String getCode() {
        // Pads to two digits: 1 gives "01", 12 stays "12", and 123 keeps all three digits.
        return StringUtils.leftPad(String.valueOf(this.id), 2, "0");
    }

    /**
     * Get name: the academy domain's document name, the code on three digits ("academie-001"), as the domains that
     * the portal contextualizes are named.
     *
     * @return the name
     */
    public String getName() {
        // Pads the two-digit code to three: code "01" gives "academie-001", and "12" gives
        // "academie-012".
        return "academie-" + StringUtils.leftPad(this.getCode(), 3, "0");
    }

}
