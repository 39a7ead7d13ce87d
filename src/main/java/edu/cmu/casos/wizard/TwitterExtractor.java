/*
 * Runs a command-line extraction against the Twitter REST API: it parses options, then writes
 * search results, trend lists and, optionally, a follower network into an output directory. Tweets
 * and trend lists go as plain text files into a body subdirectory. The network step writes concept
 * and semantic CSV files into their own subdirectories, then passes all four directory paths to
 * Utils.generateNetwork. Everything runs in one static main in a fixed order (searches, current
 * trends, daily trends, weekly trends, network), with usersPage and writeTrends as helpers, and
 * any exception after argument parsing exits with status 1.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.automap.CSVUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import twitter4j.GeoLocation;
import twitter4j.IDs;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Trend;
import twitter4j.Trends;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.BasicAuthorization;

public class TwitterExtractor {
    /**
     * Subdirectory names under the output directory; each ends with the platform separator, so a
     * file name can be appended directly.
     */
    private static String semanticDir = "semantic" + File.separator;
    private static String conceptDir = "concept" + File.separator;
    private static String propertiesDir = "properties" + File.separator;
    private static String networkDir = "networks" + File.separator;
    private static String bodyDir = "body" + File.separator;
    /**
     * File name used for each CSV written into the concept, semantic and properties directories
     * during network generation.
     */
    private static String tmpCSVName = "twitter.csv";

    public static void main(String []arg) {
        String outputDir = null;
        String username = null;
        String password = null;
        // Sets collapse repeated options, so the same --search string or date given twice is
        // processed once, and iteration follows hash order rather than command-line order.
        HashSet<String> queries = new HashSet<String>();
        // A null element stands for a trend option given without a date, which later selects the
        // dateless API call and the undated file name; a HashSet holds at most one such null.
        HashSet<Date> dailyTrends = new HashSet<Date>();
        HashSet<Date> weeklyTrends = new HashSet<Date>();
        boolean currentTrends = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // -1 in these three means the option was not given; parsing rejects explicit values below
        // 1, so later tests such as networkDepth > 0 tell set from unset.
        int networkDepth = -1;
        int maxResults = -1;
        int maxFollowers = -1;
        String language = null;
        Double latitude = null;
        Double longitude = null;
        Double radius = null;
        String unit = null;

        // With no arguments at all, the usage text is printed and the process exits with status 1.
        if (arg.length < 1) {
            System.out.println("Usage: TwitterExtractor [options] output_directory");
            System.out.println("Options:");
            System.out.println("--username=STRING              Specify a username to login with");
            System.out.println("--password=STRING              Specify a password to login with");
            System.out.println("--search=STRING                Search Twitter for STRING. This option can be specified multiple times");
            System.out.println("--current-trends               Get the current top 10 topics");
            System.out.println("--daily-trends[=YYYY-MM-DD]    Get the top 20 trends for each hour of the specified day. This option can");
            System.out.println("                               be specified multiple times");
            System.out.println("--weekly-trends[=YYYY-MM-DD]   Get the top 30 trends for each day of the week starting from the");
            System.out.println("                               specified day. This option can be specified multiple times");
            System.out.println("\nThe following options require authentication:");
            System.out.println("--generate-network=DEPTH       Generate a network based on following. DEPTH specifies how far to search");
            System.out.println("                               the graph. This will start from the authenticated user");
            System.out.println("--max-followers=COUNT          Limit number of followers to look at from each user in network");
            System.out.println("                               generation. This is not a hard limit");
            System.out.println("\nThe following options can be used with --search:");
            System.out.println("--results=COUNT                Set the number of results to get (must be <= 1500)");
            System.out.println("--language=LANGUAGE            Get only tweets in specified language. LANGUAGE must be an ISO 639-1 code");
            System.out.println("--latitude=LAT                 Used with --longitude, --radius, and --unit to search within a geographic");
            System.out.println("                               region");
            System.out.println("--longitude=LON");
            System.out.println("--radius=RADIUS");
            System.out.println("--unit=UNIT                    Must be either km or mi");
            System.exit(1);
        }
        else {
            // Check args
            for (String s : arg) {
                // Each argument is matched by prefix in this order. The first argument matching no
                // option becomes the output directory, and later unmatched ones are reported and
                // ignored. For "--username=a=b" the value is "a=b", since only the first '='
                // splits.
                if (s.startsWith("--username=")) {
                    username = s.substring(s.indexOf("=")+1);
                }
                else if (s.startsWith("--password=")) {
                    password = s.substring(s.indexOf("=")+1);
                }
                else if (s.startsWith("--search=")) {
                    queries.add(s.substring(s.indexOf("=")+1));
                }
                else if (s.equals("--current-trends")) {
                    currentTrends = true;
                }
                else if (s.startsWith("--daily-trends")) {
                    // "--daily-trends" with no '=' adds null for the current period; any text
                    // after '=' must parse as yyyy-MM-dd, or the program exits.
                    int index = s.indexOf("=");
                    if (index == -1) {
                        dailyTrends.add(null);
                    }
                    else {
                        try {
                            dailyTrends.add(df.parse(s.substring(index+1)));
                        }
                        catch (Exception e) {
                            System.out.println("Error: Malformatted date.");
                            System.exit(1);
                        }
                    }
                }
                else if (s.startsWith("--weekly-trends")) {
                    int index = s.indexOf("=");
                    if (index == -1) {
                        weeklyTrends.add(null);
                    }
                    else {
                        try {
                            weeklyTrends.add(df.parse(s.substring(index+1)));
                        }
                        catch (Exception e) {
                            System.out.println("Error: Malformatted date.");
                            System.exit(1);
                        }
                    }
                }
                else if (s.startsWith("--generate-network=")) {
                    // Non-numeric text makes Integer.parseInt throw NumberFormatException, which
                    // nothing in main catches at this point.
                    networkDepth = Integer.parseInt(s.substring(s.indexOf("=")+1));
                    if (networkDepth < 1) {
                        System.out.println("Network depth must be greater than 0");
                        System.exit(1);
                    }
                }
                else if (s.startsWith("--max-followers=")) {
                    maxFollowers = Integer.parseInt(s.substring(s.indexOf("=")+1));
                    if (maxFollowers < 1) {
                        System.out.println("Max followers must be greater than 0");
                        System.exit(1);
                    }
                }
                else if (s.startsWith("--results=")) {
                    maxResults = Integer.parseInt(s.substring(s.indexOf("=")+1));
                    if (maxResults < 1) {
                        System.out.println("Results must be greater than 0");
                        System.exit(1);
                    }
                }
                else if (s.startsWith("--language=")) {
                    language = s.substring(s.indexOf("=")+1);
                }
                else if (s.startsWith("--latitude=")) {
                    latitude = Double.valueOf(s.substring(s.indexOf("=")+1));
                }
                else if (s.startsWith("--longitude=")) {
                    longitude = Double.valueOf(s.substring(s.indexOf("=")+1));
                }
                else if (s.startsWith("--radius=")) {
                    radius = Double.valueOf(s.substring(s.indexOf("=")+1));
                }
                else if (s.startsWith("--unit=")) {
                    String u = s.substring(s.indexOf("=")+1);
                    // The unit is stored in lower case, so "KM" and "km" both give "km".
                    if (u.equalsIgnoreCase("km")) {
                        unit = "km";
                    }
                    else if (u.equalsIgnoreCase("mi")) {
                        unit = "mi";
                    }
                    else {
                        System.out.println("Invalid unit.");
                        System.exit(1);
                    }
                }
                else if (outputDir == null) {
                    outputDir = s;
                }
                else {
                    System.out.println("Excess parameter '" + s + "' was ignored.");
                }
            }

            if (outputDir == null) {
                System.out.println("Specify an output directory.");
                System.exit(1);
            }


            // Rejects a username without a password or the reverse; both operands of | and & are
            // evaluated because they do not short-circuit, which only costs two reference
            // comparisons here.
            if ((username != null && password == null) | (username == null & password != null)) {
                System.out.println("--username and --password must be used together.");
                System.exit(1);
            }

            // The geographic filter needs all four values; giving any one of them without the
            // others exits.
            if ((latitude != null ||
                 longitude != null ||
                 radius != null ||
                 unit != null) &&
                (latitude == null ||
                 longitude == null ||
                 radius == null ||
                 unit == null)) {
                System.out.println("--latitude, --longitude, --radius, and --unit must be used together.");
                System.exit(1);
            }

            // Network generation starts from the authenticated account, so it needs credentials.
            if (username == null && networkDepth > 0) {
                System.out.println("--generate-network requires a username and password to be specified.");
                System.exit(1);
            }

            if (networkDepth <= 0 && maxFollowers > 0) {
                System.out.println("--generate-network is required by --max-followers");
                System.exit(1);
            }
        }

        // Appending the separator lets the later code build every path by plain concatenation.
        if (!outputDir.endsWith(File.separator)) {
            outputDir += File.separator;
        }

        // The body directory is passed to Utils.deleteDir and then Utils.createDir before any
        // search or trend file is written into it.
        Utils.deleteDir(outputDir + bodyDir);
        Utils.createDir(outputDir + bodyDir);

        try {
            Twitter twitter;
            // Without credentials the factory's default instance is used; with them, basic
            // authorization wraps the username and password.
            if (username == null) {
                twitter = new TwitterFactory().getInstance();
            }
            else {
                twitter = new TwitterFactory().getInstance(new BasicAuthorization(username, password));
            }

            int queryIndex = 0;
            int tweetsProcessed = 0;
            for (String query : queries) {
                List<Tweet> tweets = null;
                // The index file is opened in append mode and reopened for every query, so each
                // query adds one line "index: query" and earlier lines stay.
                FileOutputStream queryFos = new FileOutputStream(outputDir+bodyDir+"query_index",true);
                BufferedWriter queryOut = new BufferedWriter(new OutputStreamWriter(queryFos));
                queryOut.write(queryIndex + ": " + query);
                queryOut.newLine();
                queryOut.close();

                Query q = new Query();
                q.setQuery(query);

                if (latitude != null) {
                    q.setGeoCode(new GeoLocation(latitude, longitude), radius, unit);
                }
                if (language != null) {
                    q.setLang(language);
                }

                // Without --results, one search call returns its default page. With --results, the
                // loop asks for 100 per page: for 250 it requests 100 on page 1, 100 on page 2 and
                // 50 on page 3, then remaining drops to -50 and stops. Each page is added as
                // returned, so fewer tweets than asked may come back.
                if (maxResults <= 0) {
                    tweets = twitter.search(q).getTweets();
                }
                else {
                    int page = 1;
                    tweets = new ArrayList<Tweet>(maxResults);
                    for (int remaining = maxResults; remaining > 0; remaining -= 100) {
                        q.setRpp(Math.min(100, remaining));
                        q.setPage(page);
                        tweets.addAll(twitter.search(q).getTweets());
                        page++;
                    }
                }

                for (Tweet tweet : tweets) {
                    // Each tweet gets its own file named from the query's index and the tweet id,
                    // e.g. q0t12345.txt; a tweet found by two queries is written once per query.
                    queryFos = new FileOutputStream(outputDir+bodyDir+"q"+queryIndex+"t"+tweet.getId()+".txt");
                    queryOut = new BufferedWriter(new OutputStreamWriter(queryFos));
                    queryOut.write("Created: " + Utils.automapDate(tweet.getCreatedAt()));
                    queryOut.newLine();
                    queryOut.write("Language: " + tweet.getIsoLanguageCode());
                    queryOut.newLine();
                    queryOut.write("From: " + tweet.getFromUser());
                    queryOut.newLine();
                    // The To line appears only when the tweet has a recipient; the blank line
                    // after it separates header lines from the text.
                    if (tweet.getToUser() != null) {
                        queryOut.write("To: " + tweet.getToUser());
                        queryOut.newLine();
                    }
                    queryOut.newLine();
                    queryOut.write(tweet.getText());
                    queryOut.newLine();
                    queryOut.close();
                    tweetsProcessed++;
                }
                queryIndex++;
            }
            // Counts tweets written across all queries.
            System.out.println(tweetsProcessed + " tweets");

            if (currentTrends) {
                FileOutputStream trendFos = new FileOutputStream(outputDir+bodyDir+"current_trends.txt");
                BufferedWriter trendOut = new BufferedWriter(new OutputStreamWriter(trendFos));
                Trends result = twitter.getLocationTrends(1); // 1: the worldwide trends
                writeTrends(result, trendOut);
                trendOut.close();
            }

            // Each distinct date produces one file. A null date reads the dateless daily endpoint
            // and writes daily.txt; otherwise the file name carries the date as yyyyMMdd.
            for (Date daily : dailyTrends) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                FileOutputStream trendFos;
                if (daily == null) {
                    trendFos = new FileOutputStream(outputDir+bodyDir+"daily.txt");
                }
                else {
                    trendFos = new FileOutputStream(outputDir+bodyDir+"daily"+sdf.format(daily)+".txt");
                }
                BufferedWriter trendOut = new BufferedWriter(new OutputStreamWriter(trendFos));
                List<Trends> trendList;
                if (daily == null) {
                    trendList = twitter.getDailyTrends();
                }
                else {
                    trendList = twitter.getDailyTrends(daily, false);
                }

                // Hours are numbered from 0 by position in the returned list, not read from the
                // trend data.
                int hour = 0;
                for (Trends result : trendList) {
                    trendOut.write("Hour: " + hour);
                    trendOut.newLine();
                    writeTrends(result, trendOut);
                    trendOut.newLine();
                    hour++;
                }
                trendOut.close();
            }

            for (Date weekly : weeklyTrends) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                FileOutputStream trendFos;
                if (weekly == null) {
                    trendFos = new FileOutputStream(outputDir+bodyDir+"weekly.txt");
                }
                else {
                    trendFos = new FileOutputStream(outputDir+bodyDir+"weekly"+sdf.format(weekly)+".txt");
                }
                BufferedWriter trendOut = new BufferedWriter(new OutputStreamWriter(trendFos));
                List<Trends> trendList;
                if (weekly == null) {
                    trendList = twitter.getWeeklyTrends();
                }
                else {
                    trendList = twitter.getWeeklyTrends(weekly, false);
                }

                // Days are numbered from 1 by position in the returned list.
                int day = 1;
                for (Trends result : trendList) {
                    trendOut.write("Day: " + day);
                    trendOut.newLine();
                    writeTrends(result, trendOut);
                    trendOut.newLine();
                    day++;
                }
                trendOut.close();
            }

            // Runs a breadth-first walk over followers and friends starting from the authenticated
            // user, recording each newly found user as a concept row and each relation as an edge.
            if (networkDepth > 0) {
                int agentsProcessed = 0;
                Utils.createDir(outputDir+semanticDir);
                Utils.createDir(outputDir+conceptDir);
                Utils.createDir(outputDir+propertiesDir);
                Utils.createDir(outputDir+networkDir);

                BufferedWriter conceptOut;
                BufferedWriter semanticOut;
                BufferedWriter propertiesOut;
                {
                    FileOutputStream conceptFos = new FileOutputStream(outputDir+conceptDir+tmpCSVName);
                    conceptOut = new BufferedWriter(new OutputStreamWriter(conceptFos));
                    FileOutputStream semanticFos = new FileOutputStream(outputDir+semanticDir+tmpCSVName);
                    semanticOut = new BufferedWriter(new OutputStreamWriter(semanticFos));
                    FileOutputStream propertiesFos = new FileOutputStream(outputDir+propertiesDir+tmpCSVName);
                    propertiesOut = new BufferedWriter(new OutputStreamWriter(propertiesFos));
                }

                // Header rows for the concept and semantic CSVs; each concept row written later
                // has these six columns, with "agent" as the meta value.
                conceptOut.write("concept,name,location,timezone,url,meta");
                conceptOut.newLine();
                semanticOut.write("concept,concept,frequency");
                semanticOut.newLine();

                // users holds every screen name already written as a concept, so each user gets
                // one row and is queued once. edges maps a screen name to the screen names it
                // points to. currentQueue holds the level being expanded, and nextQueue collects
                // the level after it.
                Set<String> users = new HashSet<String>();
                Map<String, Set<String>> edges = new HashMap<String, Set<String>>();
                Queue<String> currentQueue = new LinkedList<String>();
                Queue<String> nextQueue = new LinkedList<String>();

                // verifyCredentials gives the authenticated user, which becomes the level-0 root.
                User me = twitter.verifyCredentials();
                users.add(me.getScreenName());
                currentQueue.offer(me.getScreenName());
                // A missing profile URL is written as an empty string.
                String url = "";
                if (me.getURL() != null) {
                    url = me.getURL().toString();
                }
                String []row = {me.getScreenName(), me.getName(), me.getLocation(), me.getTimeZone(), url, "agent"};
                conceptOut.write(CSVUtils.makeRowFromArray(row));
                conceptOut.newLine();
                agentsProcessed++;

                // Breadth-first expansion: each iteration processes one level of followers and friends
                for (int i = 0; i < networkDepth; i++) {
                    // With networkDepth 2, the root is expanded in the first pass and its
                    // followers and friends in the second; users first found in the last pass get
                    // concept rows but are never expanded.
                    while (!currentQueue.isEmpty()) {
                        String source = currentQueue.poll();
                        
                        // sourceEdges is created on first use, so a source with no followers still
                        // has an entry in edges.
                        Set<String> sourceEdges = edges.get(source);
                        if (sourceEdges == null) {
                            sourceEdges = new HashSet<String>();
                            edges.put(source, sourceEdges);
                        }

                        // quota limits pages, not individual users. With --max-followers=250,
                        // pages of 100, 100 and 100 are read before quota reaches -50, so up to
                        // 300 followers are seen. When the option is unset quota starts at -1, so
                        // only the first page of up to 100 is read. The loop also stops at the
                        // first empty page.
                        int quota = maxFollowers;
                        Paging page = new Paging(1);
                        List<User> followers = null;
                        do {
                            // Follower ids are fetched with cursor -1 on every page, and usersPage
                            // cuts the 100-id window for the current page number from them.
                            followers = usersPage(twitter, twitter.getFollowersIDs(source, -1), page);
                            for (User u : followers) {
                                String target = u.getScreenName();

                                if (!users.contains(target)) {
                                    nextQueue.offer(target);
                                    users.add(target);
                                    url = "";
                                    if (u.getURL() != null) {
                                        url = u.getURL().toString();
                                    }
                                    row = new String[] {target, u.getName(), u.getLocation(), u.getTimeZone(), url, "agent"};
                                    conceptOut.write(CSVUtils.makeRowFromArray(row));
                                    conceptOut.newLine();
                                    agentsProcessed++;
                                }

                                // A follower edge runs from source to the follower.
                                sourceEdges.add(target);
                            }
                            page.setPage(page.getPage()+1);
                            quota -= followers.size();
                        } while (followers.size() > 0 && quota > 0);

                        // The same Paging object is reset to page 1 and the quota restored before
                        // friends are read.
                        page.setPage(1);
                        quota = maxFollowers;
                        List<User> following = null;
                        do {
                            following = usersPage(twitter, twitter.getFriendsIDs(source, -1), page);
                            for (User u : following) {
                                String target = u.getScreenName();

                                if (!users.contains(target)) {
                                    nextQueue.offer(target);
                                    users.add(target);
                                    url = "";
                                    if (u.getURL() != null) {
                                        url = u.getURL().toString();
                                    }
                                    row = new String[] {target, u.getName(), u.getLocation(), u.getTimeZone(), url, "agent"};
                                    conceptOut.write(CSVUtils.makeRowFromArray(row));
                                    conceptOut.newLine();
                                    agentsProcessed++;
                                }

                                // For a friend the edge runs from the friend to source, so in both
                                // loops an edge points from a followed user to its follower.
                                Set<String> targetEdges = edges.get(target);
                                if (targetEdges == null) {
                                    targetEdges = new HashSet<String>();
                                    edges.put(target, targetEdges);
                                }

                                targetEdges.add(source);
                            }
                            page.setPage(page.getPage()+1);
                            quota -= following.size();
                        } while (following.size() > 0 && quota > 0);
                    }
                    // The next level becomes current, and a fresh queue collects the level after
                    // it.
                    currentQueue = nextQueue;
                    nextQueue = new LinkedList<String>();
                }

                // Each edge becomes one semantic row "from,to,1"; the row array is reused, and
                // only its second field changes inside the inner loop.
                for (Map.Entry<String, Set<String>> edgeSet : edges.entrySet()) {
                    row = new String[3];
                    row[0] = edgeSet.getKey();
                    row[2] = "1";
                    for (String target : edgeSet.getValue()) {
                        row[1] = target;
                        semanticOut.write(CSVUtils.makeRowFromArray(row));
                        semanticOut.newLine();
                    }
                }

                // The writers are closed before Utils.generateNetwork receives the directories, so
                // buffered rows reach the CSV files first.
                conceptOut.close();
                semanticOut.close();
                propertiesOut.close();

                Utils.generateNetwork(outputDir+conceptDir, outputDir+semanticDir, outputDir+propertiesDir, outputDir+networkDir);
                System.out.println(agentsProcessed + " agents");
            }
        }
        catch (Exception e) {
            // Debug.exceptionMessage is given the program name; the stack trace follows, and the
            // process exits with status 1.
            System.out.println(Debug.exceptionMessage("TwitterExtractor"));
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Returns the users of one page (100 a page, the most one lookup takes) of the given ids.
     */
    private static List<User> usersPage(Twitter twitter, IDs ids, Paging page) throws TwitterException {
        // Page numbers start at 1, and from is clamped to the array length, so a page past the end
        // gives an empty slice. With 250 ids, page 3 covers indexes 200 to 249. Page 4 gives an
        // empty slice, which returns an empty list without a lookup call and ends the caller's
        // paging loop.
        long[] all = ids.getIDs();
        int from = Math.min(all.length, (page.getPage() - 1) * 100);
        long[] part = Arrays.copyOfRange(all, from, Math.min(all.length, from + 100));
        return part.length == 0 ? new ArrayList<User>() : twitter.lookupUsers(part);
    }

    private static void writeTrends(Trends trends, BufferedWriter out) throws IOException {
        // Writes one trend name per line, in the order the Trends object returns them.
        for (Trend t : trends.getTrends()) {
            out.write(t.getName());
            out.newLine();
        }
    }
}
