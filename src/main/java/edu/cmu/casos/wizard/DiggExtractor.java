package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/** 
 * Extract or retrieve all information about Digg.
 */

public class DiggExtractor {
	//Server contact information
	public static final String CASOS_REFERRER = "http://www.referrer.example/";
	public static final String baseAddr = "http://services.digg.com/1.0/endpoint";
	//Folder names
	private static final String bodyDir = "body" + File.separator;
	private static final String userDir = "user" + File.separator;
	private static final String storyDir = "story" + File.separator;
	private static final String diggDir = "digg" + File.separator;
	private static final String commentDir = "comment" + File.separator;
	private static final String dialoggDir = "dialogg" + File.separator;
	private static final String topicDir = "topic" + File.separator;
	private static final String containerDir = "container" + File.separator;
	private static final String uppopDir = "popular&upcoming" + File.separator;
	//Commands
	public static final String GETUSERINFO = "-getUserInfo";
	public static final String GETSTORYINFO = "-getStoryInfo";
	public static final String GETDIGGINFO = "-getDiggInfo";
	public static final String GETCOMMENTINFO = "-getCommentInfo";
	public static final String GETALLDIALOGGINFO = "-getAllDialoggInfo";
	public static final String GETALLTOPICINFO = "-getAllTopicInfo";
	public static final String GETALLCONTAINERINFO = "-getAllContainerInfo";
	public static final String GETUPPOPINFO = "-getUpPopInfo";
	//User
	public static final String USERNAME = "username:";	//Required
	public static final String COUNT = "count:";	//Optional
	public static final String MAXDATE = "max_date:";	//Optional, Unix Timestamp
	public static final String MINDATE = "min_date:";	//Optional, Unix Timestamp
	public static final String SORT = "sort:";	//promote_date-desc | promote_date-asc | submit_date-desc | 
					//submit_date-asc | digg_count-desc | digg_count-asc | date-desc | date-asc
	public static final String THUMBNAILSIZE = "thumbnail_size:";	//Optional - t | a | s | m | l | p
	//Story
	public static final String RELATED = "related:";	//Optional - Specify how related information is returned. Can be keywords, diggs, or source
	public static final String STORYID = "storyID:";	//Required
	//Digg of a story
	public static final String DIGGID = "diggID:";	//Digg ID
	//Comment
	public static final String COMMENTID = "commentID:";	//Required
	//Dialogg
	public static final String DIALOGGID = "dialoggID:";	//Dialogg ID
	//Container
	public static final String CONTAINER = "container:";
	//Topic
	public static final String TOPIC = "topic:";
	//Popular and Upcoming
				//count		optional
				//container	optional	Filter results by container.
				//topic		optional	Filter results by topic.
				//sort		optional	promote_date-desc | promote_date-asc | submit_date-desc | 
				//				submit_date-asc | digg_count-desc | digg_count-asc | date-desc |
				//				date-asc
	//Condition checking
	public static final int USERNAMEL = USERNAME.length();
	public static final int COUNTL = COUNT.length();
	public static final int MAXDATEL = MAXDATE.length();
	public static final int MINDATEL = MINDATE.length();
	public static final int SORTL = SORT.length();
	public static final int THUMBNAILSIZEL = THUMBNAILSIZE.length();
	public static final int RELATEDL = RELATED.length();
	public static final int STORYIDL = STORYID.length();
	public static final int DIGGIDL = DIGGID.length();
	public static final int COMMENTIDL = COMMENTID.length();
	public static final int DIALOGGIDL = DIALOGGID.length();
	public static final int CONTAINERL = CONTAINER.length();
	public static final int TOPICL = TOPIC.length();
	//Valid sort options
	public static String[] sortOptions = new String[]{"promote_date-desc","promote_date-asc","submit_date-desc",
		"submit_date-asc","digg_count-desc","digg_count-asc","date-desc","date-asc"};
	
	public static void main(String[] args) {
		String outputDir = null;
		//PARAMS
		//User
		String usernameUserStr = null, countUserStr = null, maxdateUserStr = null, mindateUserStr = null,
			sortUserStr = null, thumbnailsizeUserStr = null;
		//Story
		String storyIDStoryStr = null, countStoryStr = null, maxdateStoryStr = null, mindateStoryStr = null,
			sortStoryStr = null, thumbnailsizeStoryStr = null, relatedStoryStr = null;
		//Digg
		String diggIDDiggStr = null;
		//Comment
		String commentIDCommentStr = null, countCommentStr = null;
		//Popular and upcoming
		String countUppopStr = null, containerUppopStr = null, topicUppopStr = null, sortUppopStr = null;
		boolean dialoggExtract = false, topicExtract = false, containerExtract = false, uppopExtract = false;
	
		ArrayList<String> sortlist = new ArrayList<String>();
		sortlist.addAll(Arrays.asList(sortOptions));
		//Process the arguments
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(GETUSERINFO)) {
				//Get the user information
				//Next one "[]" must be contained
				i++;
				// usage() calls System.exit(1), so nothing after a failed check runs. A bracketed
				// argument is one shell token, so spaces inside it must be replaced by
				// underscores.
				if (i >= args.length || !args[i].startsWith("[") || !args[i].endsWith("]"))
					usage();
				String arg = args[i];
				//First one must contain username:
				if (arg.contains(USERNAME))
					usernameUserStr = arg.substring(USERNAMEL+1, arg.length()-1);
				else
					usage();
				//Next five can be optional
				int numArgs = 0;
				// Only consecutive "<...>" tokens are taken, at most five, one per optional key.
				// The first token that is not angle-bracketed ends the list and is handled by the
				// outer loop.
				while (i+1 < args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">")
						&& numArgs < 5){
					i++;
					arg = args[i];
					numArgs++;
					// Each optional key is matched by contains(), and the first match in this
					// order wins. A repeated key overwrites the earlier value and still counts
					// toward the limit.
					if (arg.contains(COUNT))
						countUserStr = arg.substring(COUNTL+1, arg.length()-1);
					else if (arg.contains(MAXDATE))
						maxdateUserStr = arg.substring(MAXDATEL+1, arg.length()-1);
					else if (arg.contains(MINDATE))
						mindateUserStr = arg.substring(MINDATEL+1, arg.length()-1);
					else if (arg.contains(SORT)){
						// The value must match one of sortOptions exactly; the check is
						// case-sensitive.
						sortUserStr = arg.substring(SORTL+1, arg.length()-1);
						//Check to see if it is a valid option
						if (!sortlist.contains(sortUserStr)){
							System.err.println("Sort option invalid error.");
							usage();
						}
					}
					else if (arg.contains(THUMBNAILSIZE))
						thumbnailsizeUserStr = arg.substring(THUMBNAILSIZEL+1, arg.length()-1);
					else
						usage();
				}
			}
			else if (args[i].equals(GETSTORYINFO)) {
				//Get story information
				//Next one "[]" must be contained
				i++;
				// The same bracket rule applies as for -getUserInfo: "[storyID:...]" must come
				// directly after the command.
				if (i >= args.length || !args[i].startsWith("[") || !args[i].endsWith("]"))
					usage();
				String arg = args[i];
				//First one must contain storyID:
				if (arg.contains(STORYID))
					storyIDStoryStr = arg.substring(STORYIDL+1, arg.length()-1);
				else
					usage();
				//Next six can be optional
				int numArgs = 0;
				// This allows up to six optional tokens, one for each story key including
				// related:.
				while (i+1 < args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">")
						&& numArgs < 6){
					i++;
					arg = args[i];
					numArgs++;
					if (arg.contains(COUNT))
						countStoryStr = arg.substring(COUNTL+1, arg.length()-1);
					else if (arg.contains(MAXDATE))
						maxdateStoryStr = arg.substring(MAXDATEL+1, arg.length()-1);
					else if (arg.contains(MINDATE))
						mindateStoryStr = arg.substring(MINDATEL+1, arg.length()-1);
					else if (arg.contains(SORT)){
						sortStoryStr = arg.substring(SORTL+1, arg.length()-1);
						//Check to see if it is a valid option
						if (!sortlist.contains(sortStoryStr)){
							System.err.println("Sort option invalid error.");
							usage();
						}
					}
					else if (arg.contains(THUMBNAILSIZE))
						thumbnailsizeStoryStr = arg.substring(THUMBNAILSIZEL+1, arg.length()-1);
					else if (arg.contains(RELATED))
						relatedStoryStr = arg.substring(RELATEDL+1, arg.length()-1);
					else
						usage();
				}
			}
			else if (args[i].equals(GETDIGGINFO)) {
				//Next one "[]" must be contained
				i++;
				// A digg takes only its mandatory ID, so any following "<...>" token is treated as
				// the output directory.
				if (i >= args.length || !args[i].startsWith("[") || !args[i].endsWith("]"))
					usage();
				String arg = args[i];
				//First one must contain diggID:
				if (arg.contains(DIGGID))
					diggIDDiggStr = arg.substring(DIGGIDL+1, arg.length()-1);
				else
					usage();
			}
			else if (args[i].equals(GETCOMMENTINFO)) {
				//Next one "[]" must be contained
				i++;
				// The comment ID is mandatory; at most one optional "<count:...>" may follow it.
				if (i >= args.length || !args[i].startsWith("[") || !args[i].endsWith("]"))
					usage();
				String arg = args[i];
				//First one must contain commentID:
				if (arg.contains(COMMENTID))
					commentIDCommentStr = arg.substring(COMMENTIDL+1, arg.length()-1);
				else
					usage();
				//Next can be optional
				if (i+1 < args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">")){
					i++;
					arg = args[i];
					if (arg.contains(COUNT))
						countCommentStr = arg.substring(COUNTL+1, arg.length()-1);
					else
						usage();
				}
			}
			else if (args[i].equals(GETALLDIALOGGINFO)) {
				//Get all digg dialogg information
				dialoggExtract = true;
			}
			else if (args[i].equals(GETALLTOPICINFO)) {
				//Get all topic information
				topicExtract = true;
			}
			else if (args[i].equals(GETALLCONTAINERINFO)) {
				//Get all container information
				containerExtract = true;
			}
			else if (args[i].equals(GETUPPOPINFO)) {
				//Get all popular and upcoming information
				uppopExtract = true;
				//Next 4 optional can be contained
				int numArgs = 0;
				// No mandatory argument is needed. Up to four optional tokens are read, and the
				// flag is set even when none are given.
				while (i+1 < args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">")
						&& numArgs < 4){
					i++;
					String arg = args[i];
					numArgs++;
					if (arg.contains(COUNT))
						countUppopStr = arg.substring(COUNTL+1, arg.length()-1);
					else if (arg.contains(CONTAINER))
						containerUppopStr = arg.substring(CONTAINERL+1, arg.length()-1);
					else if (arg.contains(TOPIC))
						topicUppopStr = arg.substring(TOPICL+1, arg.length()-1);
					else if (arg.contains(SORT)){
						sortUppopStr = arg.substring(SORTL+1, arg.length()-1);
						//Check to see if it is a valid option
						if (!sortlist.contains(sortUppopStr)){
							System.err.println("Sort option invalid error.");
							usage();
						}
					}
					else
						usage();
				}
			}
			else {
				//Output directory
				if (outputDir == null)
					outputDir = args[i];
				else {
					// Any token that is not a recognised command or one of its bracketed arguments
					// is taken as the output directory. A second such token is an error.
					System.err.println("Extra arguments present.");
					usage();
				}
			}
		}
		//Downloading all the information
		if (outputDir == null) {
			System.err.println("Output directory null.");
			usage();
		}
		else {
			// Subfolder names are appended directly, so the directory must end in a separator.
			if (!outputDir.endsWith(File.separator))
				outputDir = outputDir + File.separator;
			//Delete the body folder if any and create a new one
			Utils.deleteDir(outputDir + bodyDir);
			Utils.createDir(outputDir + bodyDir);
			//User
			if (usernameUserStr != null) {
				Utils.deleteDir(outputDir + bodyDir + userDir);
				Utils.createDir(outputDir + bodyDir + userDir);
				String filename = outputDir + bodyDir + userDir + "userInfo.txt";
				String contents = UserExtractor.getUserInfo(usernameUserStr, countUserStr, maxdateUserStr, 
						mindateUserStr, sortUserStr, thumbnailsizeUserStr);
				outputFile(filename, contents);
			}
			//Story
			if (storyIDStoryStr != null){
				Utils.deleteDir(outputDir + bodyDir + storyDir);
				Utils.createDir(outputDir + bodyDir + storyDir);
				String filename = outputDir + bodyDir + storyDir + "storyInfo.txt";
				String contents = StoryExtractor.getStoryInfo(storyIDStoryStr, countStoryStr, maxdateStoryStr, 
						mindateStoryStr, sortStoryStr, thumbnailsizeStoryStr, relatedStoryStr);
				outputFile(filename, contents);
			}
			//Digg
			if (diggIDDiggStr != null){
				Utils.deleteDir(outputDir + bodyDir + diggDir);
				Utils.createDir(outputDir + bodyDir + diggDir);
				String filename = outputDir + bodyDir + diggDir + "diggInfo.txt";
				String contents = DiggOfStoryExtractor.getDiggInfo(diggIDDiggStr);
				outputFile(filename, contents);
			}
			//Comment
			if (commentIDCommentStr != null){
				Utils.deleteDir(outputDir + bodyDir + commentDir);
				Utils.createDir(outputDir + bodyDir + commentDir);
				String filename = outputDir + bodyDir + commentDir + "commentInfo.txt";
				String contents = CommentExtractor.getCommentInfo(commentIDCommentStr, countCommentStr);
				outputFile(filename, contents);
			}
			//Dialogg
			if (dialoggExtract){
				Utils.deleteDir(outputDir + bodyDir + dialoggDir);
				Utils.createDir(outputDir + bodyDir + dialoggDir);
				String filename = outputDir + bodyDir + dialoggDir + "dialoggInfo.txt";
				String contents = DialoggExtractor.getDialoggInfo();
				outputFile(filename, contents);
			}
			//Topic
			if (topicExtract){
				Utils.deleteDir(outputDir + bodyDir + topicDir);
				Utils.createDir(outputDir + bodyDir + topicDir);
				String filename = outputDir + bodyDir + topicDir + "topicInfo.txt";
				String contents = TopicExtractor.getTopicInfo();
				outputFile(filename, contents);
			}
			//Container
			if (containerExtract){
				Utils.deleteDir(outputDir + bodyDir + containerDir);
				Utils.createDir(outputDir + bodyDir + containerDir);
				String filename = outputDir + bodyDir + containerDir + "containerInfo.txt";
				// The contents come from ContainerExtractor.getTopicInfo().
				String contents = ContainerExtractor.getTopicInfo();
				outputFile(filename, contents);
			}
			//Upcoming and popular
			if (uppopExtract){
				Utils.deleteDir(outputDir + bodyDir + uppopDir);
				Utils.createDir(outputDir + bodyDir + uppopDir);
				String filename = outputDir + bodyDir + uppopDir + "popular&upcoming.txt";
				String contents = UppopExtractor.getUppopInfo(countUppopStr, containerUppopStr, topicUppopStr, sortUppopStr);
				outputFile(filename, contents);
			}
		}
	}//main
	
	/**
	 * Append the contents to the file
	 * @param filename file to write to
	 * @param filecontents text to append
	 */
	public static void outputFile(String filename, String filecontents) {
		BufferedWriter out = null;
		try {
			// The true argument opens in append mode, so repeated calls add to the file rather
			// than replacing it.
			out = new BufferedWriter(new FileWriter(filename,true));
			out.write(filecontents);
		} catch (Exception ex) {
			// A write failure is only printed, and extraction continues with the next kind.
			ex.printStackTrace();
		} finally {
			try {
				// out stays null if the FileWriter could not be opened, so closing is skipped.
				if (out != null)
					out.close();
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Get the contents of the Digg JSON response
	 * @param query request URL
	 * @param outputType header placed before the response
	 * @return the header and response, or an empty string if nothing was read
	 */
	public static String getJSONResponse(String query, String outputType) {
		//Request JSON output
		query += "&type=json";
		String output = "";
		
		BufferedReader in = null;
		try {
			URL url = new URL(query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// A Referer header is sent with every request.
			connection.addRequestProperty("Referer", CASOS_REFERRER);
			connection.connect();
			
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;
			// readLine() strips line breaks, so a multi-line response is joined into one line.
			while ((inputLine = in.readLine()) != null) {
				output += inputLine;
			}
		} catch (Exception ex) {
			// Any failure, whether a bad URL, a connection error or an HTTP error status, is
			// printed and leaves output as whatever was read before the failure.
			System.out.println("Connection error");
			ex.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ex) {}
		}
		// The header is added only when something was read. A failed or empty request returns "",
		// so the caller writes nothing.
		if (!output.isEmpty())
			output = outputType + "\n" + output + "\n";
		
		return output;
	}
	
	/**
	 * Usage of Digg extractor
	 */
	private static void usage(){
		System.err.println("Usage: java DiggExtractor [OPTIONS] Output_Directory\n"
				+"  Arguments in [] are mandatory, those in <> are optional.\n"
				+"  All option must be in either [] or <> brackets with spaces replaced by underscore.\n"
				+"  Sort options include: promote_date-desc | promote_date-asc | submit_date-desc | \n"
				+"  \t\t| submit_date-asc | digg_count-desc | digg_count-asc | date-desc | date-asc\n"
				+"  -getUserInfo [username:usernameStr] <count:num items> <max_date:unix timestamp> <min_date:unix timestamp>\n"
				+"\t\t\t\t\t\t\t\t\t   <sort:sort options> <thumbnail_size:t | a | s | m | l | p>\n"
				+"\t\t\t\t\t\t\t\t\tGet all user information.\n"
				+"  -getStoryInfo [storyID:storyID] <count:count> <max_date:unix timestamp> <min_date:unix timestamp>\n"
				+"  \t\t\t\t\t\t\t\t   <sort:sort options> <thumbnail_size:t | a | s | m | l | p>\n"
				+"\t\t\t\t\t\t\t\t   <related:keywords, diggs or source>\n"
				+"\t\t\t\t\t\t\t\t\tGet all story information.\n"
				+"  -getDiggInfo [diggID:diggID]\t\tGet all information about specific diggs.\n"
				+"  -getCommentInfo [commentID:commentID] <count:count>\n"
				+"\t\t\t\t\t\t\t\t\tGet all comment information.\n"
				+"  -getUpPopInfo <container:container> <topic:topic> <count:count> <sort:sort options>"
				+"\t\t\t\t\t\t\t\t\tGet all upcoming and popular information.\n"
				+"  -getAllDialoggInfo"
				+"\t\t\t\tGet all dialogg information.\n"
				+"  -getAllTopicInfo"
				+"\t\t\t\t\tGet all topic information.\n"
				+"  -getAllContainerInfo"
				+"\t\t\t\tGet all container information.\n");
		// A non-zero exit code marks failure for callers. Every invalid-argument path ends the
		// process here.
		System.exit(1);
	}
}
