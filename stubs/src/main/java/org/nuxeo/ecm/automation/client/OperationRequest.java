/*
 * Requests are answered locally from the session's in-memory documents, whereas the real
 * automation client sends each one to a Nuxeo server and returns what the server gives back.
 */
package org.nuxeo.ecm.automation.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.model.Blob;
import org.nuxeo.ecm.automation.client.model.Document;
import org.nuxeo.ecm.automation.client.model.Documents;
import org.nuxeo.ecm.automation.client.model.FileBlob;
import org.nuxeo.ecm.automation.client.model.PropertyList;

/**
 * Stand-in for a Nuxeo automation operation request, run on the session's in-memory repository. Operations:
 * Document.Query and Document.QueryES (a small NXQL: conditions "=" and "STARTSWITH" joined by AND, values quoted
 * or given as "?" from the "queryParams" parameter, and ORDER BY); Document.Fetch ("value": path or identifier),
 * whose document holds in its context parameter "permissions" the permission of the session's user; setOnLine;
 * Fetch.DocumentComments ("commentableDoc": identifier), a JSON file of the "Comment" documents under the document
 * (id, author, content, creationDate from the comment:* properties); Directory.Entries ("directoryName"), a JSON blob
 * of the entries, and Directory.CreateEntries ("directoryName", "entries" as a JSON array).
 */
public class OperationRequest {

    /** NXQL query pattern. */
    private static final Pattern QUERY = Pattern.compile("(?i)SELECT \\* FROM Document(?: WHERE (.+?))?(?: ORDER BY (\\S+)(?: (ASC|DESC))?)?");
    /** NXQL condition pattern, each one followed by AND or the end. */
    private static final Pattern CONDITION = Pattern.compile("(?i)\\G\\s*(\\S+)\\s+(=|STARTSWITH)\\s+('(?:[^']|'')*'|\\?|[0-9]+)\\s*(?:AND\\s+|$)");

    /** Session. */
    private final Session session;
    /** Operation identifier. */
    private final String operationId;
    /** Parameters. */
    private final Map<String, Object> parameters = new HashMap<String, Object>();
    /** Input. */
    private Object input;


    public OperationRequest(Session session, String operationId) {
        this.session = session;
        this.operationId = operationId;
    }


    public OperationRequest set(String key, Object value) {
        this.parameters.put(key, value);
        return this;
    }

    /**
     * Set a header, such as X-NXDocumentProperties: the stand-in's documents hold all their properties.
     *
     * @param key header name
     * @param value header value
     * @return this request
     */
    public OperationRequest setHeader(String key, String value) {
        // The header is dropped here, unlike the real client, which keeps it and sends it as an
        // HTTP header with the request.
        return this;
    }

    public OperationRequest setInput(Object input) {
        this.input = input;
        return this;
    }


    public Object execute() throws Exception {
        if ("Document.Query".equals(this.operationId) || "Document.QueryES".equals(this.operationId)) {
            return this.query((String) this.parameters.get("query"));
        } else if ("Document.Fetch".equals(this.operationId)) {
            Document document = this.session.fetch((String) this.parameters.get("value"));
            document.getContextParameters().set("permissions", new PropertyList().add(this.session.getPermission(document.getPath())));
            return document;
        } else if ("setOnLine".equals(this.operationId)) {
            return this.session.setOnline(((Document) this.input).getPath());
        } else if ("Fetch.DocumentComments".equals(this.operationId)) {
            return this.comments(this.session.fetch((String) this.parameters.get("commentableDoc")));
        } else if ("Directory.Entries".equals(this.operationId)) {
            String entries = this.session.getDirectoryEntries((String) this.parameters.get("directoryName")).toString();
            return new Blob("entries.json", "application/json", entries.getBytes("UTF-8"));
        } else if ("Directory.CreateEntries".equals(this.operationId)) {
            this.session.addDirectoryEntries((String) this.parameters.get("directoryName"), JSONArray.fromObject(this.parameters.get("entries")));
            return null;
        }
        // Any other identifier fails here with a plain Exception, while the real client can run
        // any operation the server exposes.
        throw new Exception("Unknown operation " + this.operationId);
    }


    private FileBlob comments(Document document) throws Exception {
        JSONArray comments = new JSONArray();
        for (Document comment : this.query("SELECT * FROM Document WHERE ecm:primaryType = 'Comment' AND ecm:path STARTSWITH ? ORDER BY comment:creationDate",
                document.getPath()).list()) {
            JSONObject json = new JSONObject();
            json.put("id", comment.getId());
            json.put("author", comment.getString("comment:author"));
            json.put("content", comment.getString("comment:text"));
            json.put("creationDate", comment.getString("comment:creationDate"));
            comments.add(json);
        }
        File file = File.createTempFile("comments", ".json");
        FileUtils.writeStringToFile(file, comments.toString(), "UTF-8");
        return new FileBlob(file, "application/json");
    }


    private Documents query(String nxql) throws Exception {
        return this.query(nxql, ObjectUtils.toString(this.parameters.get("queryParams")));
    }

    /**
     * Only the NXQL subset matched by QUERY and CONDITION is accepted here. OR, parentheses,
     * operators such as LIKE or IN, selected columns and several sort keys are all valid NXQL on a
     * real server, but they end in "Invalid query" in this stub.
     */
    private Documents query(String nxql, String params) throws Exception {
        Matcher query = QUERY.matcher(StringUtils.trimToEmpty(nxql));
        if (!query.matches()) {
            throw new Exception("Invalid query: " + nxql);
        }

        // Conditions
        List<String[]> conditions = new ArrayList<String[]>();
        String where = query.group(1);
        if (where != null) {
            String[] queryParams = StringUtils.split(params, ",");
            int param = 0;
            Matcher condition = CONDITION.matcher(where);
            int end = 0;
            while (condition.find()) {
                String value = condition.group(3);
                if ("?".equals(value)) {
                    if ((queryParams == null) || (param >= queryParams.length)) {
                        throw new Exception("Missing query parameter: " + nxql);
                    }
                    value = queryParams[param++];
                } else if (value.startsWith("'")) {
                    value = StringUtils.replace(value.substring(1, value.length() - 1), "''", "'");
                }
                conditions.add(new String[]{condition.group(1), condition.group(2).toUpperCase(), value});
                end = condition.end();
            }
            if (end != where.length()) {
                throw new Exception("Invalid query: " + nxql);
            }
        }

        // Matching documents
        List<Document> results = new ArrayList<Document>();
        for (Document document : this.session.all()) {
            boolean matches = true;
            for (String[] condition : conditions) {
                String value = field(document, condition[0]);
                if ("=".equals(condition[1])) {
                    matches &= StringUtils.equals(value, condition[2]);
                } else {
                    matches &= StringUtils.startsWith(value, StringUtils.removeEnd(condition[2], "/") + "/");
                }
            }
            if (matches) {
                results.add(document);
            }
        }

        // Order
        final String orderBy = query.group(2);
        if (orderBy != null) {
            Comparator<Document> comparator = new Comparator<Document>() {
                @Override
                public int compare(Document document1, Document document2) {
                    return ObjectUtils.compare(field(document1, orderBy), field(document2, orderBy));
                }
            };
            Collections.sort(results, "DESC".equalsIgnoreCase(query.group(3)) ? Collections.reverseOrder(comparator) : comparator);
        }

        return new Documents(results);
    }


    private static String field(Document document, String name) {
        if ("ecm:primaryType".equals(name)) {
            return document.getType();
        } else if ("ecm:path".equals(name)) {
            return document.getPath();
        } else if ("ecm:uuid".equals(name)) {
            return document.getId();
        } else if ("ecm:name".equals(name)) {
            return StringUtils.substringAfterLast(document.getPath(), "/");
        } else if ("ecm:isVersion".equals(name) || "ecm:isProxy".equals(name)) {
            return "0";
        }
        return document.getString(name);
    }

}
