package edu.cmu.casos.wizard;

/**
 * Retrieves comment information via JSON queries.
 */
public class CommentExtractor
{
	/**
	 * Returns the replies query output followed by the info query output, each with its own
	 * prefix.
	 */
	public static String getCommentInfo(String commentIDStr, String countStr)
	{
		String commentOutput = "";
		// base query address
		String baseaddr = "http://services.digg.com/1.0/endpoint";

		// generate query for comment replies and gather JSON response
		String getCommentsRepliesQuery = baseaddr
				+ "?method=comment.getReplies&comment_id=" + commentIDStr;

		// With no count, the count parameter is left out and the service default applies.
		if (countStr != null)
		{
			getCommentsRepliesQuery += "&count=" + countStr;
		}
		commentOutput += DiggExtractor.getJSONResponse(
				getCommentsRepliesQuery, "COMMENT REPLIES OUTPUT: ");

		// generate query for comment ID search and gather JSON response
		String getCommentInfoQuery = baseaddr + "?method=comment.getInfo"
				+ "&comment_id=" + commentIDStr;
		commentOutput += DiggExtractor.getJSONResponse(getCommentInfoQuery,
				"COMMENT INFO OUTPUT: ");

		return commentOutput;
	}
}
