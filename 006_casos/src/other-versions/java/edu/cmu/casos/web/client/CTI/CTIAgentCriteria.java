/*
 * Builds the JSON criteria for an agent request. The constructor rejects a null or empty source id
 * or keyword with an Exception, and adds each optional field only when it is non-empty, so unset
 * fields are left out of the object rather than sent blank. getCriteria hands back that same
 * object, not a copy.
 */
package edu.cmu.casos.web.client.CTI;

import org.json.JSONObject;

public class CTIAgentCriteria {

	private JSONObject jsonObject = new JSONObject();

	public CTIAgentCriteria(String sourceId, String keyword, String startDate, String endDate,
			String languageCode, String countryCode) throws Exception {
		if (sourceId == null || sourceId.isEmpty()) {
			throw new Exception("source id is required");
		} else {
			jsonObject.put("source_id", sourceId);
		}
		if (keyword == null || keyword.isEmpty()) {
			throw new Exception("keyword is required");
		} else {
			jsonObject.put("keyword", keyword);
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
