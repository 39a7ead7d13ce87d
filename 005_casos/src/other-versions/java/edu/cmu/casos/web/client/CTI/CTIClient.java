/*
 * Sends requests to a remote web API, where each method is reached by a POST to a fixed base URL
 * plus a version segment and a method name, and returns the raw response body as a string. Each
 * request method builds a list of name/value pairs, either from its own arguments or by flattening
 * a criteria object's JSON through jsonToNameVal. It then passes that list to the two-argument
 * post, which attaches the three shared static headers and delegates to APIClient.post. All state
 * is static and shared by every caller, and the API key travels in one Header object, so setAPIKey
 * has to run before a request for that request to carry the new key.
 */
package edu.cmu.casos.web.client.CTI;

import edu.cmu.casos.web.client.APIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;

public class CTIClient 
{
	/**
	 * Read only to seed headerAPIKey at class load and updated by setAPIKey; requests take the key
	 * from the header, not from this field.
	 */
	private static String apiKey = new String ("PLEASE FILL IN");

	private static String ctiBaseURL = new String ("https://api.isitoq.com/api/methods/");
	private static String ctiVersion = new String ("v1/");
	/**
	 * Built once when the class loads, so each request URL is this string with a method name
	 * appended, e.g. ctiURL + "get_all_topics"; nothing rebuilds it afterwards.
	 */
	private static String ctiURL = new String (ctiBaseURL + ctiVersion);
	
	private static Header headerContentType = new Header("Content-Type", "application/json");
	private static Header headerAccept = new Header("Accept", "text/plain");
	/**
	 * One Header instance is added to every request, so changing its value in place changes the
	 * key sent by all later calls.
	 */
	private static Header headerAPIKey = new Header("API_KEY", apiKey);
	
	/**
	 * Used by the calls that take no arguments: the method name goes out with an empty parameter
	 * list through the two-argument post, which supplies the headers.
	 */
	private static String post(String url) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		Collection<Header> headers = new ArrayList<Header>();
		headers.add(headerContentType);
		headers.add(headerAccept);
		headers.add(headerAPIKey);
		
		try{
			return post(url, params);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private static String post(String url, Collection<NameValuePair> params) throws IOException
	{
		// A fresh list per call, but it holds the same three static Header objects, so a key set
		// through setAPIKey shows up in every later request.
		Collection<Header> headers = new ArrayList<Header>();
		headers.add(headerContentType);
		headers.add(headerAccept);
		headers.add(headerAPIKey);
		
		try{
			// Here url is only the method name, e.g. "create_topic", appended to ctiURL; APIClient
			// puts params in the query string rather than in a request body.
			return APIClient.post(ctiURL + url, params, headers);
		} catch (IOException e) {
			// The trace is printed and the same IOException is rethrown, so callers still see the
			// failure; APIClient prints its own trace first, so one failure shows up more than
			// once in the output.
			e.printStackTrace();
			throw e;
		}
	}
	
	public static void setAPIKey(String input)
	{
		apiKey = input;
		// Updating the shared Header is what makes the new key take effect, because headerAPIKey
		// copied apiKey only once, at class load.
		headerAPIKey.setValue(apiKey);
	}
	
	public static String validateAPIKey() throws IOException
	{
		return post("validate_api_key");
	}
	
	public static String getAllLanguages() throws IOException
	{
		return post("get_all_languages");
	}
	
	public static String getAllSources() throws IOException
	{
		return post("get_all_sources");
	}
	
	public static String getTopicDetails(String topicId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", topicId));
		return post("get_topic_details", params);
	}
	
	public static String createTopic(String name) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("name", name));
		return post("create_topic", params);
	}
	
	public static String getAllTopics() throws IOException
	{
		return post("get_all_topics");
	}
	
	public static String enableTopic(String topicId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", topicId));
		return post("enable_topic", params);
	}
	
	public static String disableTopic(String topicId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", topicId));
		return post("disable_topic", params);
	}
	
	public static String createAgent(String topicId, String tempSearchId, CTIAgentCriteria criteria) throws Exception
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("topic_id", topicId));
		// A non-empty temp search id takes precedence, and criteria is then ignored even when it
		// is non-null; if neither is given, the generic Exception below is thrown before any
		// request is made.
		if(tempSearchId != null && !tempSearchId.isEmpty())
		{
			params.add(new NameValuePair("temp_search_id", tempSearchId));
		}
		else if(criteria != null)
		{
			// Each top-level key of the criteria JSON, such as source_id or keyword, becomes its
			// own pair next to topic_id.
			params.addAll(jsonToNameVal(criteria.getCriteria()));
		}
		else
		{
			throw new Exception("Either a temp search id or a criteria must be specified");
		}
		return post("create_agent", params);
	}
	
	public static String getAllAgents(String topicId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", topicId));
		return post("get_all_agents", params);
	}
	
	public static String enableAgent(String agentId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", agentId));
		return post("enable_agent", params);
	}
	
	public static String disableAgent(String agentId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", agentId));
		return post("disable_agent", params);
	}
	
	/**
	 * This sends its criteria to the "get_preview_results_from_agent" method.
	 */
	public static String getPreviewResultsFromAgent(CTIAgentCriteria criteria) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null criteria fails here with a NullPointerException before any request is sent.
		params.addAll(jsonToNameVal(criteria.getCriteria()));
		return post("get_preview_results_from_agent", params);
	}
	
	public static String getFeedDetails(String feedId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", feedId));
		return post("get_feed_details", params);
	}
	
	/**
	 * The topic id is sent under the parameter name "topic_id", and the request goes to the
	 * "create_feed" method.
	 */
	public static String createFeed(String topicId, String tempSearchId, CTIFeedCriteria criteria) throws Exception
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("topic_id", topicId));
		// Same precedence as createAgent: a non-empty temp search id replaces the criteria, and
		// having neither throws.
		if(tempSearchId != null && !tempSearchId.isEmpty())
		{
			params.add(new NameValuePair("temp_search_id", tempSearchId));
		}
		else if(criteria != null)
		{
			// CTIFeedCriteria always holds its own topic_id key, so on this path the list carries
			// two topic_id pairs, one from the argument and one from the criteria.
			params.addAll(jsonToNameVal(criteria.getCriteria()));
		}
		else
		{
			throw new Exception("Either a temp search id or a criteria must be specified");
		}
		return post("create_feed", params);
	}
	
	public static String getAllFeeds(String topicId) throws IOException
	{
		// A null or empty id requests all feeds with no parameters; otherwise the id is sent under
		// the name "id".
		if(topicId == null || topicId.isEmpty())
		{
			return post("get_all_feeds");
		}
		else
		{
			Collection<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("id", topicId));
			return post("get_all_feeds", params);
		}
	}
	
	public static String enableFeed(String feedId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", feedId));
		return post("enable_feed", params);
	}
	
	public static String disableFeed(String feedId) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", feedId));
		return post("disable_feed", params);
	}
	
	public static String getResultsFromFeed(String id, String page, String num, String content) throws IOException
	{
		// All four values are added as given and in this order, with no null or empty checks, and
		// page and num travel as strings.
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("id", id));
		params.add(new NameValuePair("page", page));
		params.add(new NameValuePair("num", num));
		params.add(new NameValuePair("content", content));
		return post("get_results_from_feed", params);
	}
	
	public static String getPreviewResultsFromFeed(CTIFeedCriteria criteria) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.addAll(jsonToNameVal(criteria.getCriteria()));
		return post("get_preview_results_from_feed", params);
	}
	
	/**
	 * The four roll-up calls differ only in their method name; each sends the CTIRollUpCriteria
	 * keys, such as feed_id and limit, as separate pairs.
	 */
	public static String getTopDomains(CTIRollUpCriteria criteria) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.addAll(jsonToNameVal(criteria.getCriteria()));
		return post("get_top_domains", params);
	}
	
	public static String getTopAuthors(CTIRollUpCriteria criteria) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.addAll(jsonToNameVal(criteria.getCriteria()));
		return post("get_top_authors", params);
	}
	
	public static String getTopLanguages(CTIRollUpCriteria criteria) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.addAll(jsonToNameVal(criteria.getCriteria()));
		return post("get_top_languages", params);
	}
	
	public static String getTrends(CTIRollUpCriteria criteria) throws IOException
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		params.addAll(jsonToNameVal(criteria.getCriteria()));
		return post("get_trends", params);
	}
	
	/**
	 * Flattens one level of the JSON object into pairs, following the object's key iteration order
	 * and reading each value with getString; an empty object yields an empty list, so only the
	 * headers go out.
	 */
	private static Collection<NameValuePair> jsonToNameVal(JSONObject jsonObject)
	{
		Collection<NameValuePair> params = new ArrayList<NameValuePair>();
		for(Object key : jsonObject.keySet())
		{
			params.add(new NameValuePair(key.toString(), jsonObject.getString(key.toString())));
		}
		return params;
	}
	
	public void main(String args[])
	{
	}
}
