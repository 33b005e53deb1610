package fr.cybero.portail.cms.nuxeo.api.domain;

/**
 * Stand-in for the portal's comment: identifier, author, content and creation date.
 */
public class CommentDTO {

    private final String id;
    private final String author;
    private final String content;
    private final String creationDate;


    public CommentDTO(String id, String author, String content, String creationDate) {
        this.id = id;
        this.author = author;
        this.content = content;
        this.creationDate = creationDate;
    }


    public String getId() {
        return this.id;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

}
