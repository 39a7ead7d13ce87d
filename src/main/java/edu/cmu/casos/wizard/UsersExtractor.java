/*
 * Builds a people-search URL from up to fourteen optional criteria and includes each one only when
 * it is non-null. It then sends the URL as an OAuth-signed GET through Signpost and returns the
 * response body joined into one string. Criteria follow the fixed order of the checks below, so a
 * given set of inputs always produces the same URL.
 */
package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

public class UsersExtractor {
	
	public static String getUsersInfo(String APIKey, String APISecret, 
			String AccessToken, String AccessSecret,
			String keywordsStr, String firstnameStr, String lastnameStr,
			String companynameStr, String currentcompanyStr, 
			String titleStr, String currenttitleStr, String schoolnameStr,
			String currentschoolStr, String countrycodeStr,
			String postalcodeStr, String distanceStr, String sortStr, String countStr)
	{
		
		String usersOutput = "";
		
		// Base address of the LinkedIn people search API
		String query = "http://api.linkedin.com/v1/people-search";
		
		// Holds name=value pairs in a list so the join below can put '?' before the first pair and
		// '&' before the rest, with no emptiness checks per field.
		ArrayList<String> paramsList = new ArrayList<String>();
		
		if (keywordsStr != null)
		{
			paramsList.add("keywords=" + keywordsStr);
		}
		
		if (firstnameStr != null)
		{
			paramsList.add("first-name=" + firstnameStr);
		}
		
		if (lastnameStr != null)
		{
			paramsList.add("last-name=" + lastnameStr);
		}
		
		if (companynameStr != null)
		{
			paramsList.add("company=" + companynameStr);
		}
		
		if (currentcompanyStr != null)
		{
			paramsList.add("current-company=" + currentcompanyStr);
		}
		
		if (titleStr != null)
		{
			paramsList.add("title=" + titleStr);
		}
		
		if (currenttitleStr != null)
		{
			paramsList.add("current-title=" + currenttitleStr);
		}
		
		if (schoolnameStr != null)
		{
			paramsList.add("school-name=" + schoolnameStr);
		}
		
		if (currentschoolStr != null)
		{
			paramsList.add("current-school=" + currentschoolStr);
		}
		
		if (countrycodeStr != null)
		{
			paramsList.add("country-code=" + countrycodeStr);
		}
		
		if (postalcodeStr != null)
		{
			paramsList.add("postal-code=" + postalcodeStr);
		}
		
		if (distanceStr != null)
		{
			paramsList.add("distance=" + distanceStr);
		}
		
		if (sortStr != null)
		{
			paramsList.add("sort-criteria=" + sortStr);
		}
		
		if (countStr != null)
		{
			paramsList.add("count=" + countStr);
		}
		
		// If firstnameStr is "A" and countStr is "5", the query ends "?first-name=A&count=5". An
		// empty list leaves the bare search address, and the loop below then does not run.
		if (paramsList.size() > 0)
		{
			query += "?" + paramsList.get(0);
		}
		
		for (int i = 1; i < paramsList.size(); i++)
		{
			query += "&" + paramsList.get(i);
		}
		
		BufferedReader in = null;

		try
		{
			OAuthConsumer consumer = new DefaultOAuthConsumer(APIKey,
					APISecret);
			consumer.setTokenWithSecret(AccessToken, AccessSecret);
			URL url = new URL(query);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.addRequestProperty("Referer", "http://www.wizard.example/");
			// Signing comes after the Referer header and before connect(), so the signature is
			// attached to the request that is actually sent.
			consumer.sign(connection);
			connection.connect();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String inputLine;

			// Lines are joined without separators, so the body comes back as a single line.
			while ((inputLine = in.readLine()) != null)
			{
				usersOutput += inputLine;
			}
		}catch(Exception ex){
			// Any failure while signing, connecting or reading ends up here, and the partial or
			// empty output is still returned.
			System.out.println("Connection error");
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				// An error on close is ignored.
				if(in != null) in.close();
			}
			catch(Exception ex)
			{
			}
		}
		
		return usersOutput;
	}
}
