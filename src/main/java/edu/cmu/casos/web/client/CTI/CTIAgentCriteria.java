/*
 * Builds the JSON criteria that CTIClient flattens into parameters for creating an agent or
 * previewing its results. The constructor rejects a null or empty source id or keyword with a
 * plain Exception. Every other field is added only when it is non-empty, so an omitted field
 * becomes a missing key rather than an empty string.
 */
package edu.cmu.casos.web.client.CTI;

import net.sf.json.JSONObject;

public class CTIAgentCriteria 
{
	private JSONObject jsonObject = new JSONObject();
	
	public CTIAgentCriteria(
			String sourceIds,
			String keyword,
			String startDate,
			String endDate,
			String languageCode,
			String countryCode
			) throws Exception
	{
		if(sourceIds == null || sourceIds.isEmpty())
		{
			throw new Exception("source id is required");
		}
		else
		{
			// On a fresh object, accumulate simply sets the key, and the sourceIds string is
			// stored as one value.
			jsonObject.accumulate("source_id", sourceIds);
		}
		if(keyword == null || keyword.isEmpty())
		{
			throw new Exception("keyword is required");
		}
		else
		{
			jsonObject.accumulate("keyword", keyword);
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
	
	/**
	 * Returns the field itself, so any change made through it reaches later requests.
	 */
	public JSONObject getCriteria()
	{
		return jsonObject;
	}
}
