/*
 * Collects roll-up criteria as JSON: a non-empty feed id is required, while limit, dates and
 * country code are added only when non-empty. Limit stays a string, as every value does.
 * getCriteria returns the stored object itself.
 */
package edu.cmu.casos.web.client.CTI;

import org.json.JSONObject;

public class CTIRollUpCriteria {

	private JSONObject jsonObject = new JSONObject();

	public CTIRollUpCriteria(String feedId, String limit, String startDate, String endDate,
			String countryCode) throws Exception {
		if (feedId == null || feedId.isEmpty()) {
			throw new Exception("feed id is required");
		} else {
			jsonObject.put("feed_id", feedId);
		}
		if (limit != null && !limit.isEmpty()) {
			jsonObject.put("limit", limit);
		}
		if (startDate != null && !startDate.isEmpty()) {
			jsonObject.put("start_date", startDate);
		}
		if (endDate != null && !endDate.isEmpty()) {
			jsonObject.put("end_date", endDate);
		}
		if (countryCode != null && !countryCode.isEmpty()) {
			jsonObject.put("country_code", countryCode);
		}
	}

	public JSONObject getCriteria() {
		return jsonObject;
	}
}
