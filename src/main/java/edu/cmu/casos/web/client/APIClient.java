/*
 * Static helpers that send a GET or POST with Apache Commons HttpClient and return the response
 * body as a string. Each public method creates the HTTP method object, and the JSON variant also
 * attaches a body, before handing off to executeMethod. executeMethod adds the headers, turns the
 * parameters into the query string, runs the request on a new HttpClient, prints the status line
 * to standard output and reads the body. The status code is only printed, so error responses come
 * back to callers as ordinary strings.
 */
package edu.cmu.casos.web.client;

import java.io.IOException;
import java.util.Collection;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class APIClient 
{	
	public static String post(String url, Collection<NameValuePair> params, Collection<Header> headers) throws IOException
	{
		PostMethod method = new PostMethod(url);
		try
		{
			return APIClient.executeMethod(method, params, headers);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public static String post(String url, Collection<NameValuePair> params, Collection<Header> headers, JSONObject jsonObject) throws IOException
	{
		PostMethod method = new PostMethod(url);
		String contents = jsonObject.toString();
		// The body is the JSON text, declared as application/json and encoded in UTF-8.
		StringRequestEntity requestEntity = new StringRequestEntity(contents, "application/json", "UTF-8");
		method.setRequestEntity(requestEntity);
		try
		{
			return APIClient.executeMethod(method, params, headers);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public static String get(String url, Collection<NameValuePair> params, Collection<Header> headers) throws IOException
	{
		GetMethod method = new GetMethod(url);
		try
		{
			return APIClient.executeMethod(method, params, headers);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private static String executeMethod(HttpMethod method, Collection<NameValuePair> params, Collection<Header> headers) throws IOException
	{
		try
		{
			HttpClient client = new HttpClient();
			for(Header header : headers)
			{
				method.addRequestHeader(header);
			}
			// Parameters always go into the query string, even for POST, so the JSON variant sends
			// them alongside its body.
			NameValuePair[] paramsArray = new NameValuePair[params.size()];
			params.toArray(paramsArray);
			method.setQueryString(paramsArray);
			
			int statusCode = client.executeMethod(method);
			System.out.println("Status Code = " + statusCode + "-" + HttpStatus.getStatusText(statusCode) + " " + method.getURI());
			
			String response = method.getResponseBodyAsString();
			// The body is read before the connection is released, because releasing it frees the
			// response stream.
			method.releaseConnection();
			return response;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
}
