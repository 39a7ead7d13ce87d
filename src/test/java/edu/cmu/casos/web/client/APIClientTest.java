/*
 * Starts a JDK HttpServer on loopback and echoes each request back as one line. The line holds the
 * method, the query string, the API_KEY header, the Content-Type header and the body, separated by
 * spaces. Each test can therefore compare the client's whole request in a single string. The
 * server is stopped after each test.
 */
package edu.cmu.casos.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.cmu.casos.web.client.CTI.CTIAgentCriteria;
import edu.cmu.casos.web.client.CTI.CTIRollUpCriteria;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web client against a local server that answers with what it was sent: the search criteria go
 * as a JSON body, the parameters on the query string, and every header along.
 */
public class APIClientTest {

	private HttpServer server;
	private String url;

	@Before
	public void start() throws Exception {
		// Port 0 lets the operating system pick a free port, and backlog 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// getFirst returns null for an absent header, which prints as "null", as the GET
			// expectation shows.
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst("API_KEY") + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes(StandardCharsets.UTF_8);
			// The body's length is known up front, so it is passed to sendResponseHeaders.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		// The URL uses the port the server actually bound.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postsTheCriteriaAsJsonAndTheParametersOnTheQuery() throws Exception {
		JSONObject criteria = new CTIAgentCriteria("7", "flood", "", null, "en", "").getCriteria();
		String answer = APIClient.post(url + "create_agent", params("topic_id", "3"), headers(), criteria);
		// The expected JSON has only source_id, keyword and language_code, so the empty and null
		// arguments are left out of the body.
		assertEquals("POST topic_id=3 key application/json; charset=UTF-8 "
				+ "{\"source_id\":\"7\",\"keyword\":\"flood\",\"language_code\":\"en\"}", answer);
	}

	@Test
	public void getsWithTheParameters() throws Exception {
		JSONObject criteria = new CTIRollUpCriteria("9", "10", null, null, "").getCriteria();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each criteria entry becomes a query parameter.
		for (Object key : criteria.keySet()) {
			params.add(new NameValuePair(key.toString(), criteria.getString(key.toString())));
		}
		// The expected "null" is the absent Content-Type, and the trailing space is the empty
		// body.
		assertEquals("GET feed_id=9&limit=10 key null ", APIClient.get(url + "get_top_domains", params, headers()));
	}

	@Test
	public void criteriaWithoutAKeywordAreRefused() {
		try {
			// An empty keyword makes the constructor throw.
			new CTIAgentCriteria("7", "", null, null, null, null);
			fail("criteria without a keyword");
		} catch (Exception e) {
			assertEquals("keyword is required", e.getMessage());
		}
	}

	private static List<NameValuePair> params(String name, String value) {
		return Arrays.asList(new NameValuePair(name, value));
	}

	private static List<Header> headers() {
		return Arrays.asList(new Header("API_KEY", "key"));
	}
}
