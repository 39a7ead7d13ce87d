/*
 * Builds a request for the network updates of one person, picked by member id, by profile URL or
 * by the bare "~" selector, and adds optional type, count, after and before filters. It then signs
 * the request with OAuth through Signpost, sends it as a GET and returns the response body as one
 * string. An unknown option returns "" with no request sent, and a failed request returns whatever
 * was read before the error.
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

public class UpdatesExtractor {

	public static String getUpdatesInfo(String updatesID,
			String APIKey, String APISecret, String AccessToken, String AccessSecret,
			int optionInt, String typeUpdateStr, String countUpdateStr, String afterUpdateStr, String beforeUpdateStr)
	{
		String updatesOutput = "";

		// Base address of the LinkedIn people profile API
		String query = "http://api.linkedin.com/v1/people/";

		// URL encode the people profile id
		try
		{
			// Encoding runs before the switch, so option 3 encodes an id it never uses. A profile
			// URL's colon and slashes become %3A and %2F, which keeps it inside a single path
			// segment.
			updatesID = URLEncoder.encode(updatesID, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
		}

		// 1 adds "id=", 2 adds "url=", and 3 adds "~" and ignores updatesID.
		switch (optionInt)
		{
			case 1:
				query += "id=" + updatesID;
				break;
			case 2:
				query += "url=" + updatesID;
				break;
			case 3:
				query += "~";
				break;
			default:
				return updatesOutput;
		}

		query += "/network/updates";

		// Query params to be appended
		String params = "";

		// Each keyword is found by substring and adds a fixed group of type parameters, in the
		// order job, status, profile. Only the first group opens with '?'. For "status,profile"
		// the result is "?type=STAT&type=QSTN&type=ANSW&type=PRFU&type=PICT&type=JGRP".
		if (typeUpdateStr != null)
		{
			if (typeUpdateStr.contains("job"))
			{
				params += "?type=JOBS&type=RECU&type=CONN&type=APPS";
			}

			if (typeUpdateStr.contains("status"))
			{
				if (params.isEmpty())
				{
					params += "?type=STAT&type=QSTN&type=ANSW";
				}
				else
				{
					params += "&type=STAT&type=QSTN&type=ANSW";
				}
			}

			if (typeUpdateStr.contains("profile"))
			{
				if (params.isEmpty())
				{
					params += "?type=PRFU&type=PICT&type=JGRP";
				}
				else
				{
					params += "&type=PRFU&type=PICT&type=JGRP";
				}
			}
		}

		// Count, after and before use the same rule: '?' only while params is still empty. With no
		// types and count "10" the result is "?count=10".
		if (countUpdateStr != null)
		{
			if (params.isEmpty())
			{
				params += "?count=" + countUpdateStr;
			}
			else
			{
				params += "&count=" + countUpdateStr;
			}
		}

		if (afterUpdateStr != null)
		{
			if (params.isEmpty())
			{
				params += "?after=" + afterUpdateStr;
			}
			else
			{
				params += "&after=" + afterUpdateStr;
			}
		}

		if (beforeUpdateStr != null)
		{
			if (params.isEmpty())
			{
				params += "?before=" + beforeUpdateStr;
			}
			else
			{
				params += "&before=" + beforeUpdateStr;
			}
		}

		query += params;

		BufferedReader in = null;

		try
		{
			OAuthConsumer consumer = new DefaultOAuthConsumer(APIKey,
					APISecret);
			consumer.setTokenWithSecret(AccessToken, AccessSecret);
			URL url = new URL(query);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.addRequestProperty("Referer", "http://www.wizard.example/");
			// Signing has to come after the Referer header is added and before connect(), while
			// the request can still be changed.
			consumer.sign(connection);
			connection.connect();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String inputLine;

			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((inputLine = in.readLine()) != null)
			{
				updatesOutput += inputLine;
			}
		}catch(Exception ex){
			// Any error ends the read here, and the method still returns the text gathered so far.
			System.out.println("Connection error");
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(in != null) in.close();
			}
			catch(Exception ex)
			{
			}
		}

		return updatesOutput;
	}
}
