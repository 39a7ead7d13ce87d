/*
 * Checks for internet access by sending HEAD requests to two fixed URLs in turn. It reports true
 * as soon as one answers 200, and any error counts as no connection.
 */
package edu.cmu.casos.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConnectionTester {

    private static boolean testSite(String site) {
        boolean hasConnection = false;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(site).openConnection();
            // HEAD asks only for headers, so no page body is downloaded; any status other than 200
            // leaves the result false.
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200)
                hasConnection = true;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            // Releases the connection whether the request succeeded or failed.
            if (connection != null)
                connection.disconnect();
        }

        return hasConnection;
    }

    /**
     * Returns true if we have an internet connection.
     *
     * @return Returns true if we have an internet connection.
     */
    public static boolean testInternetConnection() {
        // The second URL is tried only when the first fails.
        if (testSite("http://www.google.com"))
            return true;

        if (testSite("http://www.yahoo.com"))
            return true;

        return false;
    }

    public static void main(String[] args) {
        System.out.println(testInternetConnection() + " ");
    }

}
