package fr.cybero.portail.cms.nuxeo.api;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.nuxeo.ecm.automation.client.Session;
import org.nuxeo.ecm.automation.client.model.Blob;

/**
 * Stand-in for the portal's vocabulary helper: the entries of a Nuxeo directory (Directory.Entries), as a tree under
 * an entry named after the vocabulary; an entry whose parent is another entry is its child.
 */
public final class VocabularyHelper {

    private VocabularyHelper() {
        super();
    }


    public static VocabularyEntry getVocabularyEntry(NuxeoController nuxeoController, final String vocabularyName) {
        JSONArray entries = (JSONArray) nuxeoController.executeNuxeoCommand(new INuxeoCommand() {
            @Override
            public Object execute(Session nuxeoSession) throws Exception {
                Blob blob = (Blob) nuxeoSession.newRequest("Directory.Entries").set("directoryName", vocabularyName).execute();
                return JSONArray.fromObject(IOUtils.toString(blob.getStream(), "UTF-8"));
            }

            @Override
            public String getId() {
                return "Directory.Entries/" + vocabularyName;
            }
        });

        VocabularyEntry root = new VocabularyEntry(vocabularyName, null);
        Map<String, VocabularyEntry> byId = new HashMap<String, VocabularyEntry>();
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            byId.put(entry.getString("id"), new VocabularyEntry(entry.getString("id"), entry.getString("label")));
        }
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            VocabularyEntry parent = byId.get(entry.optString("parent"));
            (parent == null ? root : parent).getChildren().put(entry.getString("id"), byId.get(entry.getString("id")));
        }
        return root;
    }


    public static String getVocabularyLabel(NuxeoController nuxeoController, String vocabularyName, String key) {
        VocabularyEntry entry = getVocabularyEntry(nuxeoController, vocabularyName).find(StringUtils.defaultString(key));
        return entry == null ? null : entry.getLabel();
    }

}
