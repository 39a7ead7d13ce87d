package edu.cmu.casos.wizard;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Retrieves Dialogg information via JSON queries.
 */
public class DialoggExtractor {

	public static String getDialoggInfo() {
		String dialoggOutput = "";

		// base query address
		String baseaddr = "http://services.digg.com/1.0/endpoint";

		// the total number of dialoggs is unknown, so a dummy query first
		// reads the total and a second query then requests that many
		
		// only one result is needed, since only the total is read
		int numResults = 1;

		int totalDialoggs = -1; // total number of dialoggs
		
		String getDialoggsDummyQuery = baseaddr
				+ "?method=dialogg.getAll&count=" + numResults;
		// gather JSON response
		String dummyJSONResponse = DiggExtractor.getJSONResponse(
				getDialoggsDummyQuery, "");

		// hack JSON response down to the data and parse it
		dummyJSONResponse = dummyJSONResponse.substring(1);
		JSONObject json = (JSONObject) JSONSerializer
				.toJSON(dummyJSONResponse);

		// if total is returned, get it as an int
		if (json.containsKey("total")) {
			totalDialoggs = json.getInt("total");
		}

		else {
			System.err.println("Failed to parse total dialogg results");
			// Without a total, an empty result is returned to the caller.
			return dialoggOutput;
		}

		String getDialoggsQuery = baseaddr + "?method=dialogg.getAll";
		// The second request asks for exactly the total read from the first.
		getDialoggsQuery += "&count=" + totalDialoggs;
		dialoggOutput += DiggExtractor.getJSONResponse(getDialoggsQuery,
				"COMMENT REPLIES OUTPUT: ");
		return dialoggOutput;
	}
}
