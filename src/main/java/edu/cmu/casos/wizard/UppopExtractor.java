/*
 * Sends seven requests to the Digg endpoint through DiggExtractor.getJSONResponse, in a fixed
 * order: popular comments, popular diggs, upcoming diggs, hot stories, popular stories, upcoming
 * stories and top stories. Each call gets its own label, and each result is appended to one output
 * string in that order. The optional sort, container and topic values are added only when
 * non-null, and each method takes only some of them.
 */
package edu.cmu.casos.wizard;

public class UppopExtractor {

	public static String getUppopInfo(String countStr,
			String containerStr, String topicStr, String sortStr)
	{

		String uppopOutput = "";

		// Base address of the Digg 1.0 API
		String baseaddr = "http://services.digg.com/1.0/endpoint";

		// Extract all popular comments
		String getPopularCommentsQuery = baseaddr + "?method=comment.getPopular";

		// The popular-comments query takes sort only; container and topic are never added to it.
		if (sortStr != null)
		{
			getPopularCommentsQuery += "&sort=" + sortStr;
		}

		// Because of the append order, a caller can read the sections in the sequence the calls
		// are made.
		uppopOutput += DiggExtractor.getJSONResponse(getPopularCommentsQuery, "ALL POPULAR COMMENTS: ");

		// Extract all popular diggs
		String getPopularDiggsQuery = baseaddr + "?method=digg.getPopular";

		if (sortStr != null)
		{
			getPopularDiggsQuery += "&sort=" + sortStr;
		}

		// With sortStr "x" and topicStr "t", this query ends
		// "?method=digg.getPopular&sort=x&topic=t".
		if (containerStr != null)
		{
			getPopularDiggsQuery += "&container=" + containerStr;
		}

		if (topicStr != null)
		{
			getPopularDiggsQuery += "&topic=" + topicStr;
		}

		uppopOutput += DiggExtractor.getJSONResponse(getPopularDiggsQuery, "ALL POPULAR DIGGS: ");

		// Extract all upcoming diggs
		String getUpcomingDiggsQuery = baseaddr + "?method=digg.getUpcoming";

		if (sortStr != null)
		{
			getUpcomingDiggsQuery += "&sort=" + sortStr;
		}

		if (containerStr != null)
		{
			getUpcomingDiggsQuery += "&container=" + containerStr;
		}

		if (topicStr != null)
		{
			getUpcomingDiggsQuery += "&topic=" + topicStr;
		}

		uppopOutput += DiggExtractor.getJSONResponse(getUpcomingDiggsQuery, "ALL UPCOMING DIGGS: ");

		// Extract all hot stories
		String getHotStoriesQuery = baseaddr + "?method=story.getHot";

		// Hot stories take container and topic but no sort, even when sortStr is set.
		if (containerStr != null)
		{
			getHotStoriesQuery += "&container=" + containerStr;
		}

		if (topicStr != null)
		{
			getHotStoriesQuery += "&topic=" + topicStr;
		}

		uppopOutput += DiggExtractor.getJSONResponse(getHotStoriesQuery, "ALL HOT STORIES: ");

		// Extract all popular stories
		String getPopularStoriesQuery = baseaddr + "?method=story.getPopular";

		// Popular and upcoming stories take all three filters, in the order sort, container,
		// topic.
		if (sortStr != null)
		{
			getPopularStoriesQuery += "&sort=" + sortStr;
		}

		if (containerStr != null)
		{
			getPopularStoriesQuery += "&container=" + containerStr;
		}

		if (topicStr != null)
		{
			getPopularStoriesQuery += "&topic=" + topicStr;
		}

		uppopOutput += DiggExtractor.getJSONResponse(getPopularStoriesQuery, "ALL POPULAR STORIES: ");

		// Extract all upcoming stories
		String getUpcomingStoriesQuery = baseaddr + "?method=story.getUpcoming";

		if (sortStr != null)
		{
			getUpcomingStoriesQuery += "&sort=" + sortStr;
		}

		if (containerStr != null)
		{
			getUpcomingStoriesQuery += "&container=" + containerStr;
		}

		if (topicStr != null)
		{
			getUpcomingStoriesQuery += "&topic=" + topicStr;
		}

		uppopOutput += DiggExtractor.getJSONResponse(getUpcomingStoriesQuery, "ALL UPCOMING STORIES: ");

		// Extract all top stories
		String getTopStoriesQuery = baseaddr + "?method=story.getTop";

		// Top stories, like hot stories, skip sort.
		if (containerStr != null)
		{
			getTopStoriesQuery += "&container=" + containerStr;
		}

		if (topicStr != null)
		{
			getTopStoriesQuery += "&topic=" + topicStr;
		}

		uppopOutput += DiggExtractor.getJSONResponse(getTopStoriesQuery, "ALL TOP STORIES: ");

		// If no filters are given, every query is just the method name after the base address.
		return uppopOutput;
	}
}
