/*
 * Fetches the connections list of one person from the people endpoint of a web API and returns the
 * raw response text. optionInt chooses how the person is addressed: by id, by profile URL, or as
 * the authenticated user. The request is signed with the given consumer key and secret plus access
 * token and secret. Any failure is logged and results in whatever text was read before it,
 * possibly an empty string.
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

/**
 * Retrieves connections information via OAuth-signed queries.
 */
public class ConnectionsExtractor {
	public static String getConnectionsInfo(String connectionsID,
			String APIKey, String APISecret, String AccessToken,
			String AccessSecret, int optionInt) {
		String connectionsOutput = "";
		
		// base query address
		String query = "http://api.linkedin.com/v1/people/";
		try {
			// The ID is URL-encoded before being added to the path. If encoding fails, the raw ID
			// is used.
			connectionsID = URLEncoder.encode(connectionsID, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		// 1 = id, 2 = url, 3 = the signed-in user ("~", with connectionsID unused). Any other
		// value returns an empty string without sending a request.
		switch (optionInt) {
			case 1:  query += "id=" + connectionsID;
								   break;
			case 2:  query += "url=" + connectionsID;
								   break;
			case 3:  query += "~";
								   break;
			default: return connectionsOutput;
		}
		query += "/connections";
		BufferedReader in = null;
		try {
			OAuthConsumer consumer = new DefaultOAuthConsumer(APIKey, APISecret);
			consumer.setTokenWithSecret(AccessToken, AccessSecret);
			URL url = new URL(query);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.addRequestProperty("Referer", "http://www.research-lab.example/");
			// Signing adds the OAuth headers, so it must come before connect.
			consumer.sign(connection);
			connection.connect();
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String inputLine;
			// Lines are joined with no separator, so any line breaks in the response are lost.
			while ((inputLine = in.readLine()) != null) {
				connectionsOutput += inputLine;
			}
		} catch (Exception ex) {
			// Errors are printed and the partial text is returned, so the caller cannot tell a
			// failure from an empty response.
			System.out.println("Connection error");
			ex.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ex) {
			}
		}

		return connectionsOutput;
	}
}
