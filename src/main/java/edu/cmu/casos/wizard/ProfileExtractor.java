/*
 * Fetches a profile from the LinkedIn people API and returns the raw response text. getProfileInfo
 * builds the request path from the option number and field groups, signs the HTTP connection with
 * OAuth keys and the access token, then reads the body. Failures print a stack trace and return
 * whatever was read, possibly an empty string.
 */
package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

public class ProfileExtractor {

	public ProfileExtractor()
	{
		
	}
		
	public static String getProfileInfo(String profileID, String APIKey, String APISecret, String AccessToken, String AccessSecret, int optionInt, String fieldGroups, boolean standard)
	{
		BufferedReader in = null;
		String profileOutput = "";
		
		String query = "http://api.linkedin.com/v1/people/";
		
		// XXX Unsure if this encoding works as intended!
		try {
			profileID = URLEncoder.encode(profileID, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}

		// Options 1 and 2 append the encoded ID as an id= or url= selector. Option 3 ignores
		// profileID and appends "~". Any other value returns "" without making a request.
		switch (optionInt)
		{
			case 1: query += "id=" + profileID;
			break;
			case 2: query += "url=" + profileID;
			break;
			case 3: query += "~";
			break;
			default: return profileOutput;
		}

		if(fieldGroups != null) {
			String fields = "";

			// Groups are matched by substring, so "basic,career" selects both groups. If no group
			// matches, fields stays empty and the query ends with ":()".
			if(fieldGroups.contains("basic")) {
				fields += "id,first-name,last-name,headline,current-status,current-status-timestamp,"
						+ "phone-numbers,im-accounts,twitter-accounts,date-of-birth,"
						+ "member-url-resources,picture-url,";
			}
			
			if(fieldGroups.contains("location")) {
				fields += "location,distance,relation-to-viewer,main-address,";
			}

			if(fieldGroups.contains("career")) {
				fields += "industry,specialties,summary,honors,interests,positions,educations,"
					+ "proposal-comments,three-current-positions,three-past-positions,num-recommenders,";
			}

			if(fieldGroups.contains("connections")) {
				fields += "connections,num-connections,associations,";
			}

			// Drops the trailing comma, so the connections group gives
			// "connections,num-connections,associations".
			if(fields.endsWith(",")) {
				fields = fields.substring(0,fields.length()-1);
			}
			
			query += ":("+fields+")";
		}
		try							
		{
			try							
			{
				OAuthConsumer consumer = new DefaultOAuthConsumer(APIKey,APISecret);
				consumer.setTokenWithSecret( AccessToken, AccessSecret );
				URL url = new URL( query );
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.addRequestProperty( "Referer", "http://www.extractor-site.example/" );
				// Signing has to come before connect(), because it adds headers to the request.
				consumer.sign( con );
				con.connect();
	
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
		    	
		    	// Lines are joined with no separator, so any newlines in the response are lost.
		    	while ((inputLine = in.readLine()) != null)
		    			profileOutput += inputLine;
			}
			catch (Exception ex)							
			{
				System.out.println("Connection error");
				ex.printStackTrace();
			}
		} finally {
			// in is still null if the connection failed, and the empty catch swallows the
			// resulting exception.
			try { in.close(); } catch (Exception ex) {};
		}
			
		return profileOutput;
	}
}
