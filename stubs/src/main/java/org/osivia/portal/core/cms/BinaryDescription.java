package org.osivia.portal.core.cms;

/**
 * Stand-in for the portal's binary description: the kinds of CMS binaries.
 */
public class BinaryDescription {

    /** Binary types. */
    public enum Type {
        /** Picture attached to a document, by index. */
        ATTACHED_PICTURE,
        /** View of a picture document, by name. */
        PICTURE,
        /** Blob property, by field name. */
        FILE,
        /** Attached file of a document, by index. */
        BLOB
    }

}
