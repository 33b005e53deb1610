package fr.cybero.portail.cms.nuxeo.api.domain;

/**
 * Stand-in for the portal's fragment type declaration: key, label and module.
 */
public class FragmentType {

    private final String key;
    private final String label;
    private final IFragmentModule module;


    public FragmentType(String key, String label, IFragmentModule module) {
        this.key = key;
        this.label = label;
        this.module = module;
    }


    public String getKey() {
        return this.key;
    }

    public String getLabel() {
        return this.label;
    }

    public IFragmentModule getModule() {
        return this.module;
    }

}
