/*
 * Sends HTTP GET or POST requests through Apache Commons HttpClient and returns the response body
 * as a string. The public methods only build the method object, a POST optionally with a JSON
 * body, and hand it to executeMethod. executeMethod adds the headers, sets the parameters as the
 * URL query string, runs the request and reads the body. Each call uses a new HttpClient, and
 * errors are printed and then rethrown.
 */
package edu.cmu.casos.web.client;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONObject;

public class APIClient {
	public static String post(String url, Collection<NameValuePair> queryParams,
			Collection<Header> headers) throws IOException {
		PostMethod httpMeth = new PostMethod(url);
		try {
			return executeMethod(httpMeth, queryParams, headers);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static String post(String url, Collection<NameValuePair> queryParams,
			Collection<Header> headers, JSONObject jsonObject) throws IOException {
		PostMethod httpMeth = new PostMethod(url);
		String body;
		// The JSON text becomes an application/json UTF-8 body, while queryParams still go in the
		// URL.
		body = jsonObject.toString();
		StringRequestEntity requestEntity = null;
		requestEntity = new StringRequestEntity(body, "application/json", "UTF-8");
		httpMeth.setRequestEntity(requestEntity);
		try {
			return executeMethod(httpMeth, queryParams, headers);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static String get(String url, Collection<NameValuePair> queryParams,
			Collection<Header> headers) throws IOException {
		GetMethod httpMeth = new GetMethod(url);
		try {
			return executeMethod(httpMeth, queryParams, headers);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static String executeMethod(HttpMethod httpMeth, Collection<NameValuePair> queryParams,
			Collection<Header> headers) throws IOException {
		try {
			HttpClient client = new HttpClient();
			for (Header h : headers)
				httpMeth.addRequestHeader(h);
			// Both collections must be non-null; empty ones add no headers and no parameters.
			NameValuePair[] nvpArray = new NameValuePair[queryParams.size()];
			queryParams.toArray(nvpArray);
			httpMeth.setQueryString(nvpArray);



			// The status code is only printed, never checked, so an error response's body is
			// returned just like a success.
			int code = client.executeMethod(httpMeth);

			System.out.println("Status Code = " + code + "-" + HttpStatus.getStatusText(code) + " "
					+ httpMeth.getURI());

			// The body is read before releaseConnection, since releasing the connection ends
			// access to the response stream.
			String result = httpMeth.getResponseBodyAsString();

			httpMeth.releaseConnection();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
}
