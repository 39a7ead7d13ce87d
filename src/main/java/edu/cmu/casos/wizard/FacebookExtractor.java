package edu.cmu.casos.wizard;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extracts Facebook posts through the Graph API: with the application's key and secret it gets an
 * access token, then saves the message of each post of each category (a page name or id; the
 * comma-separated categories, or the application itself when none are given) as a text file
 * category_n.txt in the output directory.
 */
public class FacebookExtractor {

	private static final String GRAPH = "https://graph.facebook.com/";

	public static void main(String[] args) {
		// The categories argument is optional: 3 or 4 arguments.
		if (args.length < 3 || args.length > 4) {
			System.out.println("usage: key secret output_directory [categories]");
			System.exit(1);
		}
		try {
			String token = read(GRAPH + "oauth/access_token?grant_type=client_credentials&client_id=" + enc(args[0])
					+ "&client_secret=" + enc(args[1])).getString("access_token");
			// A blank fourth argument counts as none, and then the key is the one category.
			String categories = args.length == 4 && !args[3].trim().isEmpty() ? args[3] : args[0];
			new File(args[2]).mkdirs();
			// Names are trimmed before they are used in the URL and in the file names.
			for (String category : categories.split(",")) {
				JSONArray posts = read(GRAPH + enc(category.trim()) + "/posts?access_token=" + enc(token)).optJSONArray("data");
				// A reply without a data array counts as no posts.
				for (int i = 0; posts != null && i < posts.length(); i++) {
					// Posts without a message write no file but keep their number, so numbers can
					// have gaps: the third post is always _3.
					String message = posts.getJSONObject(i).optString("message");
					if (!message.isEmpty())
						FileUtils.writeStringToFile(new File(args[2], category.trim() + "_" + (i + 1) + ".txt"), message, "utf-8");
				}
			}
		} catch (Exception e) {
			// Any failure ends the whole run; files written before it stay.
			System.out.println(Debug.exceptionMessage("FacebookExtractor"));
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static JSONObject read(String url) throws Exception {
		return new JSONObject(IOUtils.toString(new URL(url).openStream(), "utf-8"));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}
}
