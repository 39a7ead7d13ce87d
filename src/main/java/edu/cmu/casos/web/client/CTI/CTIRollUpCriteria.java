/*
 * Holds the JSON criteria for the CTIClient roll-up calls: the feed id is required, and limit,
 * dates and country code are kept only when they are non-empty.
 */
package edu.cmu.casos.web.client.CTI;

import net.sf.json.JSONObject;

public class CTIRollUpCriteria 
{
	private JSONObject jsonObject = new JSONObject();
	
	public CTIRollUpCriteria(
			String feedId,
			String limit,
			String startDate,
			String endDate,
			String countryCode
			) throws Exception
	{
		if(feedId == null || feedId.isEmpty())
		{
			throw new Exception("feed id is required");
		}
		else
		{
			jsonObject.accumulate("feed_id", feedId);
		}
		// The limit is stored as the given string, with no numeric or range check.
		if(limit != null && !limit.isEmpty())
		{
			jsonObject.accumulate("limit", limit);
		}
		if(startDate != null && !startDate.isEmpty())
		{
			jsonObject.accumulate("start_date", startDate);
		}
		if(endDate != null && !endDate.isEmpty())
		{
			jsonObject.accumulate("end_date", endDate);
		}
		if(countryCode != null && !countryCode.isEmpty())
		{
			jsonObject.accumulate("country_code", countryCode);
		}
	}
	
	public JSONObject getCriteria()
	{
		return jsonObject;
	}
}
