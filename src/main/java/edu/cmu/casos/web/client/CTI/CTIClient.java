/*
 * Wraps a remote API's named methods as static calls that each return the raw response body as a
 * string. Every public method picks a method name and gathers its arguments as query parameters,
 * either one by one or by flattening a criteria object through jsonToNameVal. It then passes them
 * to post, which prefixes ctiURL and sends them through APIClient.post with the three shared
 * headers. All state is static and shared by every call; setAPIKey should run before the first
 * request, since the key header is read on each send.
 */
package edu.cmu.casos.web.client.CTI;

import edu.cmu.casos.web.client.APIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;

public class CTIClient {

	/**
	 * Read once to build headerAPIKey below; setAPIKey keeps the two in step.
	 */
	private static String apiKey = new String("PLEASE FILL IN");
	private static String ctiBaseURL = new String("https://api.isitoq.com/api/methods/");
	private static String ctiVersion = new String("v1/");
	/**
	 * Built once at class load from base and version, so a method name such as get_all_topics is
	 * appended after the version segment, giving base + "v1/get_all_topics".
	 */
	private static String ctiURL = new String(ctiBaseURL + ctiVersion);

	private static Header headerContentType = new Header("Content-Type", "application/json");
	private static Header headerAccept = new Header("Accept", "text/plain");
	/**
	 * A single Header object shared by every request; setAPIKey changes its value in place, so
	 * every later request, which adds this same object, sends the new key.
	 */
	private static Header headerAPIKey = new Header("API_KEY", apiKey);

	/**
	 * For methods that take no arguments: sends an empty parameter list through the two-argument
	 * post, which builds its own headers.
	 */
	private static String post(String uri) throws IOException {
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		Collection<Header> headers = new ArrayList<Header>();
		headers.add(headerContentType);
		headers.add(headerAccept);
		headers.add(headerAPIKey);
		try {
			return post(uri, queryParams);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Every request goes through here as a POST whose parameters ride in the URL query string with
	 * no body, carrying the content-type, accept and key headers in that order.
	 */
	private static String post(String uri, Collection<NameValuePair> queryParams) throws IOException {
		Collection<Header> headers = new ArrayList<Header>();
		headers.add(headerContentType);
		headers.add(headerAccept);
		headers.add(headerAPIKey);
		try {
			return APIClient.post(ctiURL + uri, queryParams, headers);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static void setAPIKey(String apiKey) {
		CTIClient.apiKey = apiKey;
		// Reassigning the field alone would not change the Header already built from it, so the
		// shared header is updated too.
		headerAPIKey.setValue(CTIClient.apiKey);
	}

	public static String validateAPIKey() throws IOException {
		String uri = "validate_api_key";
		return post(uri);
	}

	public static String getAllLanguages() throws IOException {
		String uri = "get_all_languages";
		return post(uri);
	}

	public static String getAllSources() throws IOException {
		String uri = "get_all_sources";
		return post(uri);
	}

	/**
	 * This and the other single-id calls below pass their id under the parameter name id; only
	 * createAgent and createFeed use topic_id.
	 */
	public static String getTopicDetails(String topicId) throws IOException {
		String uri = "get_topic_details";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", topicId));
		return post(uri, queryParams);
	}

	public static String createTopic(String topicName) throws IOException {
		String uri = "create_topic";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("name", topicName));
		return post(uri, queryParams);
	}

	public static String getAllTopics() throws IOException {
		String uri = "get_all_topics";
		return post(uri);
	}

	public static String enableTopic(String topicId) throws IOException {
		String uri = "enable_topic";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", topicId));
		return post(uri, queryParams);
	}

	public static String disableTopic(String topicId) throws IOException {
		String uri = "disable_topic";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", topicId));
		return post(uri, queryParams);
	}


	/**
	 * A non-empty tempSearchId wins, and criteria is then ignored; only when no id is given are
	 * the criteria fields flattened into parameters. For example, an empty id with criteria
	 * holding source_id and keyword sends topic_id, source_id and keyword; with neither, the
	 * method throws before any request is made.
	 */
	public static String createAgent(String topicId, String tempSearchId, CTIAgentCriteria criteria)
			throws Exception {
		String uri = "create_agent";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("topic_id", topicId));
		if (tempSearchId == null || tempSearchId.isEmpty()) {
			if (criteria == null) {
				throw new Exception("Either a temp search id or a criteria must be specified");
			} else {
				queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
			}
		} else {
			queryParams.add(new NameValuePair("temp_search_id", tempSearchId));
		}
		return post(uri, queryParams);
	}

	public static String getAllAgents(String topicId) throws IOException {
		String uri = "get_all_agents";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", topicId));
		return post(uri, queryParams);
	}

	public static String enableAgent(String agentId) throws IOException {
		String uri = "enable_agent";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", agentId));
		return post(uri, queryParams);
	}

	public static String disableAgent(String agentId) throws IOException {
		String uri = "disable_agent";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", agentId));
		return post(uri, queryParams);
	}

	/**
	 * Unlike createAgent, criteria is dereferenced without a check, so it must be non-null.
	 */
	public static String getPreviewResultsFromAgent(CTIAgentCriteria criteria) throws IOException {
		String uri = "get_preview_results_from_agent";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
		return post(uri, queryParams);
	}

	public static String getFeedDetails(String feedId) throws IOException {
		String uri = "get_feed_details";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", feedId));
		return post(uri, queryParams);
	}

	/**
	 * Chooses between tempSearchId and criteria exactly as createAgent does, but with feed
	 * criteria.
	 */
	public static String createFeed(String topicId, String tempSearchId, CTIFeedCriteria criteria)
			throws Exception {
		String uri = "create_feed";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("topic_id", topicId));
		if (tempSearchId == null || tempSearchId.isEmpty()) {
			if (criteria == null) {
				throw new Exception("Either a temp search id or a criteria must be specified");
			} else {
				queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
			}
		} else {
			queryParams.add(new NameValuePair("temp_search_id", tempSearchId));
		}
		return post(uri, queryParams);
	}

	public static String getAllFeeds(String topicId) throws IOException {
		String uri = "get_all_feeds";
		// A null or empty topic id sends the request with no parameters; otherwise the id is
		// passed as id.
		if (topicId == null || topicId.isEmpty()) {
			return post(uri);
		} else {
			Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new NameValuePair("id", topicId));
			return post(uri, queryParams);
		}
	}

	public static String enableFeed(String feedId) throws IOException {
		String uri = "enable_feed";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", feedId));
		return post(uri, queryParams);
	}

	public static String disableFeed(String feedId) throws IOException {
		String uri = "disable_feed";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", feedId));
		return post(uri, queryParams);
	}

	/**
	 * All four values are sent as given, with no checks for null or empty, unlike the criteria
	 * classes.
	 */
	public static String getResultsFromFeed(String feedId, String page, String num, String content)
			throws IOException {
		String uri = "get_results_from_feed";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("id", feedId));
		queryParams.add(new NameValuePair("page", page));
		queryParams.add(new NameValuePair("num", num));
		queryParams.add(new NameValuePair("content", content));
		return post(uri, queryParams);
	}

	public static String getPreviewResultsFromFeed(CTIFeedCriteria criteria) throws IOException {
		String uri = "get_preview_results_from_feed";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
		return post(uri, queryParams);
	}

	/**
	 * The four roll-up calls below share this shape and differ only in method name; each takes a
	 * CTIRollUpCriteria, whose feed_id is required.
	 */
	public static String getTopDomains(CTIRollUpCriteria criteria) throws IOException {
		String uri = "get_top_domains";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
		return post(uri, queryParams);
	}

	public static String getTopAuthors(CTIRollUpCriteria criteria) throws IOException {
		String uri = "get_top_authors";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
		return post(uri, queryParams);
	}

	public static String getTopLanguages(CTIRollUpCriteria criteria) throws IOException {
		String uri = "get_top_languages";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
		return post(uri, queryParams);
	}

	public static String getTrends(CTIRollUpCriteria criteria) throws IOException {
		String uri = "get_trends";
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.addAll(jsonToNameVal(criteria.getCriteria()));
		return post(uri, queryParams);
	}

	// Turns every key of the object into a query parameter carrying that key's value.
	private static Collection<NameValuePair> jsonToNameVal(JSONObject jsonObject) {
		Collection<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		String keyName;
		Iterator it;
		// Each value is read with getString, so every parameter is sent as text.
		it = jsonObject.keys();
		while (it.hasNext()) {
			keyName = it.next().toString();
			try {
				queryParams.add(new NameValuePair(keyName, jsonObject.getString(keyName)));
			} catch (JSONException e) {
				e.printStackTrace();
				// A single unreadable value abandons the whole conversion and returns null instead
				// of a partial list.
				return null;
			}
		}
		return queryParams;
	}

	public void main(String[] argv) {
	}
}
