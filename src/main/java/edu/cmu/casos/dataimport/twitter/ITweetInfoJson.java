package edu.cmu.casos.dataimport.twitter;

import org.json.JSONObject;

/**
 * This interface is implemented by a Tweet Information JSON parser.
 *
 */
public interface ITweetInfoJson extends ITweetInfo {
    /**
     * Initializes this object with a JSON representation of a tweet.
     */
    void initialize (JSONObject jsonTweet) throws Exception;

    /**
     * Returns the JSON object passed to initialize.
     */
    JSONObject getJsonObject();
}
