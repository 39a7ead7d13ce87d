/*
 * Holds the JSON criteria for a feed request, keyed by topic id, query and optional date, language
 * and country fields. Topic id and query must be non-empty or the constructor throws, and the
 * optional fields are stored only when non-empty. getCriteria returns the live object, so later
 * changes to it affect later requests.
 */
package edu.cmu.casos.web.client.CTI;

import org.json.JSONObject;

public class CTIFeedCriteria {
	private JSONObject jsonObject = new JSONObject();

	public CTIFeedCriteria(String topicId, String query, String startDate, String endDate, String languageCode,
			String countryCode) throws Exception {
		if (topicId == null || topicId.isEmpty()) {
			throw new Exception("topic id is required");
		} else {
			jsonObject.put("topic_id", topicId);
		}
		if (query == null || query.isEmpty()) {
			throw new Exception("query is required");
		} else {
			jsonObject.put("query", query);
		}
		if (startDate != null && !startDate.isEmpty()) {
			jsonObject.put("start_date", startDate);
		}
		if (endDate != null && !endDate.isEmpty()) {
			jsonObject.put("end_date", endDate);
		}
		if (languageCode != null && !languageCode.isEmpty()) {
			jsonObject.put("language_code", languageCode);
		}
		if (countryCode != null && !countryCode.isEmpty()) {
			jsonObject.put("country_code", countryCode);
		}

	}

	public JSONObject getCriteria() {
		return jsonObject;
	}
}
