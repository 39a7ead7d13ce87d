/*
 * Reads VK JSON records through the JSON importer, changing only how a record's ID is found.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.JsonUtils;

import org.json.JSONObject;

/**
 * This class is used for importing a VK JSON file.
 *
 */
public class GraphImporterTwitterVK extends GraphImporterTwitterJSON {

    @Override
    protected ITweetInfoJson createTweetInfoJson() {
        // Called by the JSON importer for each record holder it needs.
        return new TweetInfoVK();
    }

    class TweetInfoVK extends GraphImporterTwitterJSON.TweetInfo {

        @Override
        protected String getId(JSONObject json) {

            String id = null;
            String fieldName = "id";

            // Tries the "id" field first and falls back to "uid"; when JsonUtils.getSafeString
            // gives null for both, the ID is null.
            if (null != (id = JsonUtils.getSafeString(json, fieldName))) {
                return id;
            }

            fieldName = "uid";

            if (null != (id = JsonUtils.getSafeString(json, fieldName))) {
                return id;
            }

            return null;
        }
    }
}
