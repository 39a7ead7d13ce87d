/*
 * Variant of the JSON tweet importer that plugs in its own tweet-info type, whose location parsing
 * trusts coordinates only when a geoflag is set. It also drops null input objects and objects
 * carrying a disconnect key before they are parsed as tweets.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.JsonUtils;

import org.json.JSONObject;

public class GraphImporterTwitterTweetTrackerJSON extends GraphImporterTwitterJSON {

    @Override
    protected ITweetInfoJson createTweetInfoJson() {
        return new TweetrackerTweetInfo();
    }

    class TweetrackerTweetInfo extends TweetInfo {
        @Override
        protected void parseLocation(JSONObject json) {
            // Both coordinates are cleared first, so a record without a true geoflag or without a
            // location object ends with no coordinates.
            latitude = null;
            longitude = null;

            // only trust the longitude and latitude if the geo location flag is true
            boolean geoflag = JsonUtils.getSafeBoolean(json, "geoflag", false);
            if (geoflag) {
                JSONObject location = JsonUtils.getSafeObject(json, "location");
                if (location != null) {
                    // Coordinates come from the lng and lat keys of the nested location object.
                    longitude = JsonUtils.getSafeDouble(location, "lng");
                    latitude = JsonUtils.getSafeDouble(location, "lat");

                    try {
                        // Country and state tagging follow the outer importer's auto settings. A
                        // failure in either lookup is ignored and leaves the coordinates set.
                        if (GraphImporterTwitterTweetTrackerJSON.this.isAutoCountry()) {
                            locationParser.setTweetGeotagCountry(this);
                        }
                        if (GraphImporterTwitterTweetTrackerJSON.this.isAutoState()) {
                            locationParser.setTweetGeotagState(this);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    protected JSONObject getTwitterJsonObject(JSONObject twitterJsonObject) {
        if (twitterJsonObject == null) {
            return null;
        }

        // A record with a disconnect key is skipped the same way as a null one, by returning null.
        if (twitterJsonObject.has("disconnect")) {
            return null;
        }
        return twitterJsonObject;
    }
}
