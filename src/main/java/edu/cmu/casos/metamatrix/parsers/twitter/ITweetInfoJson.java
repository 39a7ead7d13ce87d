/*
 * Tweet info decoder that is filled from a parsed JSON object.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import net.sf.json.JSONObject;

public interface ITweetInfoJson extends ITweetInfo {

    void initialize(JSONObject tweetObject);
}
