package edu.cmu.casos.wizard;

public class UserExtractor {
	
	/**
	 * Sends eight Digg requests about one user and joins each labelled response in this order.
	 * usernameStr goes verbatim into every query; a null becomes the text "username=null".
	 */
	public static String getUserInfo(String usernameStr, 
			String countStr, String maxdateStr, String mindateStr, 
			String sortStr, String thumbnailsizeStr)
	{
		
		String userOutput = "";
		
		// Base address of the Digg 1.0 API
		String baseaddr = "http://services.digg.com/1.0/endpoint";
		
		// Extract all the fans of a Digg user
		String getAllFansQuery = baseaddr + "?method=fan.getAll&username=" + usernameStr;
		
		// Not every parameter goes to every method. count goes to all but user.getInfo. max_date
		// and min_date go only to comments and diggs. sort goes only to comments. size goes to
		// dugg, info, submissions and friends.
		if (countStr != null)
		{
			getAllFansQuery += "&count=" + countStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getAllFansQuery, "ALL USER FANS OUTPUT: ");
		
		// Extracts all the comments made by a Digg user
		String getUserCommentsQuery = baseaddr + "?method=user.getComments&username=" 
			+ usernameStr;
		
		// Request comments on all media
		getUserCommentsQuery += "&media=all";
		
		if (countStr != null)
		{
			getUserCommentsQuery += "&count=" + countStr;
		}
		
		// The date bounds are appended verbatim, so any format checking is left to the service.
		if (maxdateStr != null)
		{
			getUserCommentsQuery += "&max_date=" + maxdateStr;
		}
		
		if (mindateStr != null)
		{
			getUserCommentsQuery += "&min_date=" + mindateStr;
		}
		
		// sort applies to the comments request only; later requests ignore sortStr.
		if (sortStr != null)
		{
			getUserCommentsQuery += "&sort=" + sortStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserCommentsQuery, "ALL USER COMMENTS OUTPUT: ");
		
		// Extract all the diggs of a Digg user
		String getUserDiggsQuery = baseaddr + "?method=user.getDiggs&username=" + usernameStr;
		
		if (countStr != null)
		{
			getUserDiggsQuery += "&count=" + countStr;
		}
		
		if (maxdateStr != null)
		{
			getUserDiggsQuery += "&max_date=" + maxdateStr;
		}
		
		if (mindateStr != null)
		{
			getUserDiggsQuery += "&min_date=" + mindateStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserDiggsQuery, "ALL USER DIGGS OUTPUT: ");
		
		// Extract all the stories dugg by a Digg user
		String getUserDuggQuery = baseaddr + "?method=user.getDugg&username=" + usernameStr;
		
		if (countStr != null)
		{
			getUserDuggQuery += "&count=" + countStr;
		}
		
		// size is the thumbnail size argument and is passed on as given.
		if (thumbnailsizeStr != null)
		{
			getUserDuggQuery += "&size=" + thumbnailsizeStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserDuggQuery, "ALL USER STORIES OUTPUT: ");
		
		// Extract favorite stories of a Digg user
		String getUserFavoritesQuery = baseaddr + "?method=user.getFavorites&username=" + usernameStr;
		
		if (countStr != null)
		{
			getUserFavoritesQuery += "&count=" + countStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserFavoritesQuery, "ALL FAV USER STORIES OUTPUT: ");
		
		// Extract all the basic user info
		String getUserInfoQuery = baseaddr + "?method=user.getInfo&username=" + usernameStr;
		
		// user.getInfo takes no count, only the optional size.
		if (thumbnailsizeStr != null)
		{
			getUserInfoQuery += "&size=" + thumbnailsizeStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserInfoQuery, "ALL BASIC USER INFO OUTPUT: ");
		
		// Extract all the submissions by a Digg user
		String getUserSubmissionsQuery = baseaddr + "?method=user.getSubmissions&username=" + usernameStr;
		
		if (countStr != null)
		{
			getUserSubmissionsQuery += "&count=" + countStr;
		}
		
		if (thumbnailsizeStr != null)
		{
			getUserSubmissionsQuery += "&size=" + thumbnailsizeStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserSubmissionsQuery, "ALL USER SUBMISSIONS OUTPUT: ");
		
		// Extract all the friends of a Digg user
		String getUserFriendsQuery = baseaddr + "?method=friend.getAll&username=" + usernameStr;
		
		if (countStr != null)
		{
			getUserFriendsQuery += "&count=" + countStr;
		}
		
		if (thumbnailsizeStr != null)
		{
			getUserFriendsQuery += "&size=" + thumbnailsizeStr;
		}
		
		userOutput += DiggExtractor.getJSONResponse(getUserFriendsQuery, "ALL USER FRIENDS OUTPUT: ");
		
		return userOutput;
	}
}
