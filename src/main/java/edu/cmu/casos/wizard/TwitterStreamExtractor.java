/*
 * Streams tweets from the Twitter streaming API into plain text files, one body file and one
 * header file per tweet, both named by status id. main parses options and three positional
 * arguments (username, password, output directory), resolves any --follow screen names to user ids
 * through the REST API, then opens a keyword filter, a follow filter or the sample stream. The
 * write loop pulls statuses through nextStatus, which reads the stream and returns statuses its
 * listener has put on the shared received queue. Writing stops after the --max-tweets count or
 * when the --run-for timer calls System.exit.
 */
package edu.cmu.casos.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Timer;

import twitter4j.FilterQuery;
import twitter4j.Status;
import twitter4j.StatusAdapter;
import twitter4j.StatusListener;
import twitter4j.StatusStream;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.auth.BasicAuthorization;

public class TwitterStreamExtractor {
    public static void main(String []arg) {
        String outputDir = null;
        String username = null;
        String password = null;
        // Integer.MAX_VALUE stands for no count limit.
        int maxCount = Integer.MAX_VALUE;
        Timer timer = null;
        Set<String> keywords = new HashSet<String>();
        Set<String> follows = new HashSet<String>();
        boolean spritzer = false;

        // Fewer than three arguments cannot hold a username, a password and an output directory,
        // so usage is printed and the process exits with status 1.
        if (arg.length < 3) {
            System.out.println("Usage: TwitterStreamExtractor [options] username password output_directory");
            System.out.println("Options:");
            System.out.println("--max-tweets=COUNT    Maximum number of tweets to get");
            System.out.println("--run-for=N[dhms]     Run for N days/hours/minutes/seconds.  N need not be an");
            System.out.println("                      integer, but the smallest unit is a millisecond.  Must");
            System.out.println("                      be less than 2^31 ms (~24.8 days).");
            System.out.println("Stream Selection Options (Only one stream can be enabled at a time):");
            System.out.println("--spritzer            Enable spritzer stream.  This is a stream that is");
            System.out.println("                      sampled from the set of all public tweets. This is");
            System.out.println("                      the default stream.");
            System.out.println("--keyword=KEYWORD     Enable keyword stream.  Get all tweets containing KEYWORD.");
            System.out.println("                      This will be throttled by Twitter if the keyword is too");
            System.out.println("                      general");
            System.out.println("--follow=SCREENNAME   Enable following stream.  Get all tweets from or in reply");
            System.out.println("                      to SCREENNAME.");
            System.out.println("Note: The header output is not to be used with AnalyzeHeader.");
            System.out.println("If both --max-tweets and --run-for are specified, the first limit to be reached will be used.");
            System.out.println("--keyword can be specified up to 50 times");
            System.out.println("--follow can be specified up to 200 times");
            System.exit(1);
        }
        else {
            // Check args
            for (String s : arg) {
                if (s.startsWith("--max-tweets=")) {
                    maxCount = Integer.parseInt(s.substring(s.indexOf("=")+1));
                    if (maxCount < 1) {
                        System.out.println("Invalid max count.");
                        System.exit(1);
                    }
                }
                else if (s.startsWith("--run-for=")) {
                    // The value is lower-cased, so "2H" is accepted; the pattern takes an integer
                    // or decimal number followed by one unit letter.
                    s=s.substring(s.indexOf("=")+1).toLowerCase();
                    Pattern p = Pattern.compile("^(\\d*\\.?\\d*)([dhms])$");
                    Matcher m = p.matcher(s);
                    if (!m.find()) {
                        System.out.println("Invalid argument for --run-for.");
                        System.exit(1);
                    }
                    double time = Double.parseDouble(m.group(1));
                    // Each case scales to the next smaller unit and falls through to seconds,
                    // ending in milliseconds: "1.5h" gives 1.5 × 60 × 60 × 1000 = 5,400,000 ms,
                    // and "2d" gives 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms.
                    switch (m.group(2).charAt(0)) {
                        // fall-through for scaling up the times appropriately
                        case 'd':
                            time *= 24;
                        case 'h':
                            time *= 60;
                        case 'm':
                            time *= 60;
                        case 's':
                            time *= 1000;
                            break;
                    }
                    // The double is cast to int, and Java narrows values above Integer.MAX_VALUE
                    // to Integer.MAX_VALUE. The timer's action exits with status 0 whatever the
                    // write loop is doing.
                    timer = new Timer((int)time, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            System.exit(0);
                        }
                    });
                    // The timer fires once; it is started only after the stream is opened.
                    timer.setRepeats(false);
                }
                else if (s.equals("--spritzer")) {
                    spritzer = true;
                }
                else if (s.startsWith("--keyword=")) {
                    keywords.add(s.substring(s.indexOf("=")+1));
                }
                else if (s.startsWith("--follow=")) {
                    follows.add(s.substring(s.indexOf("=")+1));
                }
                else if (username == null) {
                    username = s;
                }
                else if (password == null) {
                    password = s;
                }
                else if (outputDir == null) {
                    outputDir = s;
                }
                else {
                    System.out.println("Excess parameter '" + s + "' was ignored.");
                }
            }

            if (outputDir == null) {
                System.out.println("Too few parameters.");
                System.exit(1);
            }

            // At most one stream choice is allowed; --spritzer alone selects the same sample
            // stream used when nothing is chosen.
            if ((!keywords.isEmpty() && !follows.isEmpty()) ||
                (!keywords.isEmpty() && spritzer) ||
                (!follows.isEmpty() && spritzer)) {
                System.out.println("Too many streams specified.");
                System.exit(1);
            }
        }

        if (!outputDir.endsWith(File.separator)) {
            outputDir += File.separator;
        }
        String bodyDir = outputDir + "body" + File.separator;
        String headerDir = outputDir + "header" + File.separator;

        Utils.createDir(bodyDir);
        Utils.createDir(headerDir);

        try {
            long []followIds = null;
            if (!follows.isEmpty()) {
                // The array is sized to the set and filled in order; any failed lookup exits or
                // rethrows, so no slot is left unfilled when the loop ends.
                followIds = new long[follows.size()];
                Twitter twitter = new TwitterFactory().getInstance(new BasicAuthorization(username, password));
                int index=0;
                for (String screenName : follows) {
                    try {
                        User u = twitter.showUser(screenName);
                        followIds[index] = u.getId();
                        index++;
                    }
                    catch (TwitterException e) {
                        // A 404 means the screen name was not found and exits with status 1; any
                        // other error is rethrown to the outer handler.
                        if (e.getStatusCode() == 404) {
                            System.out.println("Specified screen name '" + screenName + "' does not exist.");
                            System.exit(1);
                        }
                        throw e;
                    }
                }
            }

            TwitterStream twitter = new TwitterStreamFactory().getInstance(new BasicAuthorization(username, password));
            StatusStream stream;
            // Keywords take precedence, then follow ids, then the sample stream; the check above
            // ensures only one was requested.
            if (!keywords.isEmpty()) {
                stream = twitter.getFilterStream(new FilterQuery().track(keywords.toArray(new String[0])));
            }
            else if (followIds != null) {
                stream = twitter.getFilterStream(new FilterQuery(followIds));
            }
            else {
                stream = twitter.getSampleStream();
            }

            if (timer != null) {
                timer.start();
            }

            // Each status writes its text to body/<id>.txt, and From, an optional To and Date to
            // header/<id>.txt, both in UTF-8. A status id seen twice overwrites its files.
            for (int i=0; i < maxCount; i++) {
                Status status = nextStatus(stream);
                String filename = status.getId()+".txt";
                FileOutputStream fos = new FileOutputStream(bodyDir+filename);
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                out.write(status.getText());
                out.newLine();
                out.close();

                fos = new FileOutputStream(headerDir+filename);
                out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                out.write("From: " + status.getUser().getScreenName());
                out.newLine();
                String to = status.getInReplyToScreenName();
                if (to != null) {
                    out.write("To: " + to);
                    out.newLine();
                }
                out.write("Date: " + Utils.automapDate(status.getCreatedAt()));
                out.newLine();
                out.close();
            }

            // Reached only once maxCount statuses are written; a timer exit skips it.
            twitter.cleanUp();
        }
        catch (Exception e) {
            // Any exception from the lookup, the stream or file writing ends the process with
            // status 1 after the message and stack trace.
            System.out.println(Debug.exceptionMessage("TwitterStreamExtractor"));
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Statuses the stream's listener has been given and the loop has not yet written.
     */
    private static final BlockingQueue<Status> received = new LinkedBlockingQueue<Status>();

    /**
     * Reads messages from the stream until one is a status, and returns it. The library hands each
     * message to the listener on its own thread, so a status may arrive a little after the read
     * that brought it.
     */
    private static Status nextStatus(StatusStream stream) throws Exception {
        // A new listener is made on every call. It only queues statuses, so any other message type
        // read by stream.next adds nothing and the loop reads again.
        StatusListener listener = new StatusAdapter() {
            @Override
            public void onStatus(Status status) {
                received.add(status);
            }
        };
        Status status;
        // The queue is polled before any read, so a status that arrived after an earlier call
        // returned is handed out before the stream is read again; each empty 100 ms poll is
        // followed by one more read.
        while ((status = received.poll(100, TimeUnit.MILLISECONDS)) == null) {
            stream.next(listener);
        }
        return status;
    }
}
