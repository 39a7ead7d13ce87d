/*
 * Builds the JSON criteria that CTIClient flattens into parameters for creating a feed or
 * previewing its results. A null or empty topic id or query throws a plain Exception. Dates,
 * language and country are added only when they are non-empty.
 */
package edu.cmu.casos.web.client.CTI;

import net.sf.json.JSONObject;

public class CTIFeedCriteria 
{
	private JSONObject jsonObject = new JSONObject();
	
	public CTIFeedCriteria(
			String topicId,
			String query,
			String startDate,
			String endDate,
			String languageCode,
			String countryCode
			) throws Exception
	{
		if(topicId == null || topicId.isEmpty())
		{
			throw new Exception("topic id is required");
		}
		else
		{
			// createFeed also flattens this topic_id key into its parameters, next to the topic id
			// passed to it directly.
			jsonObject.accumulate("topic_id", topicId);
		}
		if(query == null || query.isEmpty())
		{
			throw new Exception("query is required");
		}
		else
		{
			jsonObject.accumulate("query", query);
		}
		if(startDate != null && !startDate.isEmpty())
		{
			jsonObject.accumulate("start_date", startDate);
		}
		if(endDate != null && !endDate.isEmpty())
		{
			jsonObject.accumulate("end_date", endDate);
		}
		if(languageCode != null && !languageCode.isEmpty())
		{
			jsonObject.accumulate("language_code", languageCode);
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
