package edu.cmu.casos.wizard;

import com.google.gdata.client.blogger.BloggerService;
import com.google.gdata.data.Category;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Person;
import com.google.gdata.data.blogger.BlogPostFeed;
import com.google.gdata.data.blogger.CommentEntry;
import com.google.gdata.data.blogger.PostCommentFeed;
import com.google.gdata.data.blogger.PostEntry;
import com.google.gdata.util.ParseException;
import com.google.gdata.util.ResourceNotFoundException;
import com.google.gdata.util.ServiceException;

import edu.cmu.casos.automap.CSVUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a blog's posts feed and each post's comments feed, writes per-post concept and semantic
 * CSV files plus body text files, then builds the networks.
 */
public class BloggerExtractor
{

    /**
     * These suffixes are appended directly to the feed URL from the command line, so that URL
     * should not end with a slash.
     */
    private static String POSTS_FEED_URI_SUFFIX = "/posts/default";
    private static String COMMENTS_FEED_URI_SUFFIX = "/comments/default";
    private static String APP_NAME = "CASOS-BloggerExtractor-01";
    // Subdirectories for temporary files
    private static String semanticDir = "semantic" + File.separator;
    private static String conceptDir = "concept" + File.separator;
    private static String propertiesDir = "properties" + File.separator;
    // Subdirectories for outputs
    private static String bodyDir = "body" + File.separator;
    private static String networkDir = "networks" + File.separator;

    public static void main(String[] args)
    {
        // Check the command arguments
        if (args.length != 3)
        {
            System.out.println("Usage: <blog feed URL> <outputDirectory> <tempDirectory>");
            System.out.println("The feed URL for a blogspot.com blog would be http://blogname.blogspot.com/feeds");
            System.exit(1);
        }
        String feedUri = args[0];
        String outputDir = args[1];
        String tempDir = args[2];

        // These integers track how many of each categories have been extracted
        int commentsProcessed = 0;
        int postsProcessed = 0;
        int eventsProcessed = 0;
        int agentsProcessed = 0;
        int resourcesProcessed = 0;
        int knowledgeProcessed = 0;

        // Object for sending requests to blogger
        BloggerService service = new BloggerService(APP_NAME);
        try
        {
            // The feed is requested before the directories are checked or created, so a bad URL
            // fails without touching the file system.
            URL feedUrl = new URL(feedUri + POSTS_FEED_URI_SUFFIX);
            // Send a feed request to Blogger and get the posts as a set of entries
            BlogPostFeed postFeed = service.getFeed(feedUrl, BlogPostFeed.class);

            // Make sure directory paths end with a separator
            if (!outputDir.endsWith(File.separator))
            {
                outputDir = outputDir + File.separator;
            }
            if (!tempDir.endsWith(File.separator))
            {
                tempDir = tempDir + File.separator;
            }
            // Create directories for temp files and outputs
            edu.cmu.casos.wizard.Utils.createDir(tempDir + semanticDir);
            edu.cmu.casos.wizard.Utils.createDir(tempDir + conceptDir);
            edu.cmu.casos.wizard.Utils.createDir(tempDir + propertiesDir);
            edu.cmu.casos.wizard.Utils.createDir(outputDir + bodyDir);
            edu.cmu.casos.wizard.Utils.createDir(outputDir + networkDir);

            // Loop over the entries
            for (int i = 0; i < postFeed.getEntries().size(); i++)
            {
                // These operations are done once for each group of posts and comments

                // Reset the sets to track which categories, dates, and authors have been met so far
                // A set is used because a term may appear multiple times, but we should only
                // add it to the network once
                Set<Category> labels = new HashSet<>();
                Set<String> dates = new HashSet<>();
                Set<String> authors = new HashSet<>();
                PostEntry entry = postFeed.getEntries().get(i);
                // Replace any non-alphanumeric character with underscore
                String name = entry.getId().replaceAll("[^A-Za-z0-9]", "_");
                // Get ready to generate temp files
                FileOutputStream conceptFos = new FileOutputStream(tempDir + conceptDir + name + ".csv");
                BufferedWriter conceptOut = new BufferedWriter(new OutputStreamWriter(conceptFos, "utf-8"));
                FileOutputStream semanticFos = new FileOutputStream(tempDir + semanticDir + name + ".csv");
                BufferedWriter semanticOut = new BufferedWriter(new OutputStreamWriter(semanticFos, "utf-8"));
                // The properties file is created and closed but nothing is written to it, so it
                // stays empty.
                FileOutputStream propertiesFos = new FileOutputStream(tempDir + propertiesDir + name + ".csv");
                BufferedWriter propertiesOut = new BufferedWriter(new OutputStreamWriter(propertiesFos, "utf-8"));
                // Write header for concept temp file
                conceptOut.write("concept,meta");
                conceptOut.newLine();
                // Write header for semantic temp file
                semanticOut.write("concept,concept,frequency");
                semanticOut.newLine();
                // Write the resource to concept temp file
                String[] concept = {entry.getId(), "resource"};
                conceptOut.write(CSVUtils.makeRowFromArray(concept));
                conceptOut.newLine();
                resourcesProcessed++;
                // Write the body (post title + post body) to a body file
                FileOutputStream fos = new FileOutputStream(outputDir + bodyDir + name + ".txt");
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                out.write(entry.getTitle().getPlainText());
                out.newLine();
                out.write(entry.getTextContent().getContent().getPlainText());
                out.newLine();
                out.close();
                // Write the event to concept temp file if it hasn't been written before
                if (entry.getPublished() != null)
                {
                    String date = formatDate(entry.getPublished());
                    if (dates.add(date))
                    {
                        String[] row = {date, "event"};
                        conceptOut.write(CSVUtils.makeRowFromArray(row));
                        conceptOut.newLine();
                        eventsProcessed++;
                    }
                    // Write the resource/event link to semantic temp file
                    String[] semantic = {entry.getId(), date, "1"};
                    semanticOut.write(CSVUtils.makeRowFromArray(semantic));
                    semanticOut.newLine();
                }
                // Write each category (knowledge) label to concept temp file if it has not been encountered yet
                for (Category c : entry.getCategories())
                {
                    // Duplicates are decided by Category equality. The concept name is the label
                    // when there is one, otherwise the term, and the link row below uses the same
                    // choice so the names match.
                    if (labels.add(c))
                    {
                        String[] row = {c.getTerm(), "knowledge"};
                        if (c.getLabel() != null)
                        {
                            row[0] = c.getLabel();
                        }
                        conceptOut.write(CSVUtils.makeRowFromArray(row));
                        conceptOut.newLine();
                        knowledgeProcessed++;
                    }
                    // Write the resource/knowledge link to semantic temp file
                    String[] semantic = {entry.getId(), c.getTerm(), "1"};
                    if (c.getLabel() != null)
                    {
                        semantic[1] = c.getLabel();
                    }
                    semanticOut.write(CSVUtils.makeRowFromArray(semantic));
                    semanticOut.newLine();
                }
                // Write each author to concept temp file if it has not been encountered yet
                List<Person> authorList = entry.getAuthors();
                if (authorList != null)
                {
                    for (Person author : authorList)
                    {
                        if (authors.add(author.getName()))
                        {
                            String[] row = {author.getName(), "agent"};
                            conceptOut.write(CSVUtils.makeRowFromArray(row));
                            conceptOut.newLine();
                            agentsProcessed++;
                        }
                        // Write the resource/agent link to semantic temp file
                        String[] semantic = {author.getName(), entry.getId(), "1"};
                        semanticOut.write(CSVUtils.makeRowFromArray(semantic));
                        semanticOut.newLine();
                    }
                }

                postsProcessed++;
                // Generate the comments feed URL from the post's self link
                String selfLinkHref = entry.getSelfLink().getHref();
                // Link format is BlogUri/posts/PostID
                String[] tokens = selfLinkHref.split("/");
                String postId = tokens[tokens.length - 1];
                // Send a request for the comments feed
                PostCommentFeed commentFeed = null;
                try
                {
                    feedUrl = new URL(feedUri + '/' + postId + COMMENTS_FEED_URI_SUFFIX);
                    commentFeed = service.getFeed(feedUrl, PostCommentFeed.class);
                }
                    // If the comments feed cannot be fetched or parsed, skip the comments
                catch (ServiceException e)
                {
                    // Close temp files and move on to the next blog post
                    conceptOut.close();
                    semanticOut.close();
                    propertiesOut.close();
                    continue;
                }

                // The operations below are done for each comment on a particular blog post
                // More or less identical to the operations performed on blog posts

                // Loop over each comment in the feed
                for (int j = 0; j < commentFeed.getEntries().size(); j++)
                {

                    CommentEntry comment = commentFeed.getEntries().get(j);
                    // The name is reused for the comment's body file, which also gets "comment"
                    // and the index j added.
                    name = comment.getId().replaceAll("[^A-Za-z0-9]", "_");
                    // Create an ID for this comment.
                    // The automap standards require that each concept is unique,
                    // so we make one by adding the index of the comment to the end.
                    String id = comment.getId() + "comment" + j;
                    // Write comment resource to concept file
                    concept = new String[]{id, "resource"};
                    conceptOut.write(CSVUtils.makeRowFromArray(concept));
                    conceptOut.newLine();
                    resourcesProcessed++;
                    // Write the body to a file
                    fos = new FileOutputStream(outputDir + bodyDir + name + "comment" + j + ".txt");
                    out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                    out.write(comment.getTextContent().getContent().getPlainText());
                    out.newLine();
                    out.close();

                    // Write the resource/resource link to semantic temp file
                    String[] semantic = {entry.getId(), id, "1"};
                    semanticOut.write(CSVUtils.makeRowFromArray(semantic));
                    semanticOut.newLine();
                    // Write the event to concept temp file if it hasn't been written before
                    if (comment.getPublished() != null)
                    {
                        String date = formatDate(comment.getPublished());
                        if (dates.add(date))
                        {
                            String[] row = {date, "event"};
                            conceptOut.write(CSVUtils.makeRowFromArray(row));
                            conceptOut.newLine();
                            eventsProcessed++;
                        }
                        // Write the resource/event link to semantic temp file
                        semantic = new String[]{id, date, "1"};
                        semanticOut.write(CSVUtils.makeRowFromArray(semantic));
                        semanticOut.newLine();
                    }

                    // Write each author to concept temp file if it has not been encountered yet
                    authorList = comment.getAuthors();
                    if (authorList != null)
                    {
                        for (Person author : authorList)
                        {
                            if (authors.add(author.getName()))
                            {
                                String[] row = {author.getName(), "agent"};
                                conceptOut.write(CSVUtils.makeRowFromArray(row));
                                conceptOut.newLine();
                                agentsProcessed++;
                            }
                            // Write the resource/agent link to semantic temp file
                            semantic = new String[]{author.getName(), id, "1"};
                            semanticOut.write(CSVUtils.makeRowFromArray(semantic));
                            semanticOut.newLine();
                        }
                    }
                    commentsProcessed++;
                }
                // Close the temp files
                conceptOut.close();
                semanticOut.close();
                propertiesOut.close();
            }
            // All temp files generated, now generate the network
            Utils.generateNetwork(tempDir + conceptDir, tempDir + semanticDir, tempDir + propertiesDir, outputDir + networkDir);
        }
        catch (ResourceNotFoundException e)
        {
            System.out.println("Could not find posts feed.  Are you sure the feed URL is correct?  For blogspot.com, the feed URL is generally http://blogname.blogspot.com/feeds.");
            System.exit(1);
        }
        catch (ParseException e)
        {
            System.out.println("Could not parse the posts feed: " + e.getMessage());
            System.exit(1);
        }
        catch (Exception e)
        {
            System.out.println(Debug.exceptionMessage("BloggerExtractor"));
            e.printStackTrace();
            System.exit(1);
        }
        // These totals are printed after a successful run. On failure the catch blocks exit first.
        System.out.println(postsProcessed + " posts, " + commentsProcessed + " comments");
        System.out.println(agentsProcessed + " agents, " + eventsProcessed + " events, " + knowledgeProcessed + " knowledge, " + resourcesProcessed + " resources");
    }

    /**
     * Formats date into Automap standard and returns as string.
     *
     * @param dt Date to be formatted
     * @return String representing date in Automap format
     */
    private static String formatDate(DateTime dt)
    {
        // DateTime.getValue is milliseconds since the epoch, which is the value Date expects.
        return edu.cmu.casos.wizard.Utils.automapDate(new Date(dt.getValue()));

    }

}
