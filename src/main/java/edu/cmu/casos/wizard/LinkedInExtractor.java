/*
 * Parses the command line into credentials, an output directory and up to four request kinds (user
 * search, profile, connections, updates), then calls the matching extractor for each requested
 * kind and writes the text it returns to a file under the output directory. Parsing is one pass
 * over args: each exact flag token consumes the bracketed tokens right after it, and any other
 * token fills the next empty positional slot in order. The parse errors it catches go through
 * usage(), which ends the process, so the request phase only runs once parsing has finished.
 * Before writing, each run deletes and recreates the body directory through Utils, and then does
 * the same for each requested subdirectory.
 */
package edu.cmu.casos.wizard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * All state is static; main keeps its parsed values in locals and hands them straight to the
 * extractor calls.
 */
public class LinkedInExtractor {
	public static final String CASOS_REFERRER = "http://www.casos.cs.cmu.edu/";
	public static final String baseAddr = "http://api.linkedin.com/v1/";
	public static final String profileAddr = "people";
	public static final String peopleSearchAddr = "people-search";
	public static final String networkSuffix = "network";
	public static final String updatesSuffix = "updates";
	public static final String connectionsSuffix = "connections";
	
	/**
	 * Flag tokens are compared with equals, so they must match exactly, including the leading
	 * dash.
	 */
	public static final String SEARCHUSERS = "-searchUsers";
	public static final String GETPROFILEINFO = "-getProfileInfo";
	public static final String GETCONNECTIONS = "-getConnections";
	public static final String GETUPDATES = "-getUpdates";
	
	/**
	 * Each directory name ends with File.separator, so the paths built below are plain
	 * concatenations such as outputDir + bodyDir + profileDir.
	 */
	private static final String bodyDir = "body" + File.separator;
	private static final String usersDir = "users" + File.separator;
	private static final String profileDir = "profile" + File.separator;
	private static final String connectionsDir = "connections" + File.separator;
	private static final String updatesDir = "updates" + File.separator;

	/**
	 * Prefixes found inside a square-bracketed reference token, for example "[mid:abc]" or
	 * "[url:...]".
	 */
	public static final String MEMBERID = "mid:";
	public static final String MEMBERURL = "url:";
	
	public static final String FIELDS = "fields:";
	public static final String PUBLIC = "public";
	public static final String PERSONAL = "personal";
	
	public static final String TYPE = "type:";
	public static final String COUNT = "count:";
	public static final String AFTER = "after:";
	public static final String BEFORE = "before:";
	
	public static final String KEYWORDS = "keywords:";
	public static final String FIRSTNAME = "fn:";
	public static final String LASTNAME = "ln:";
	public static final String COMPANYNAME = "cn:";
	public static final String CURRENTCOMPANY ="cc:";
	public static final String TITLE = "t:";
	public static final String CURRENTTITLE = "ct:";
	public static final String SCHOOLNAME = "sn:";
	public static final String CURRENTSCHOOL = "cs:";
	public static final String COUNTRYCODE = "ccode:";
	public static final String POSTALCODE = "pcode:";
	public static final String DISTANCE = "d:";
	public static final String SORT = "sort:";
	
	/**
	 * These lengths set the substring start for option values: one extra for the opening bracket,
	 * plus the prefix length. The end index length-1 drops the closing bracket. For "<fn:John>"
	 * (length 9), FIRSTNAMEL is 3, so substring(4, 8) gives "John".
	 */
	public static final int MEMBERIDL = MEMBERID.length();
	public static final int MEMBERURLL = MEMBERURL.length();
	
	public static final int FIELDSL = FIELDS.length();
	public static final int TYPEL = TYPE.length();
	public static final int COUNTL = COUNT.length();
	public static final int AFTERL = AFTER.length();
	public static final int BEFOREL = BEFORE.length();
	
	public static final int KEYWORDSL = KEYWORDS.length();
	public static final int FIRSTNAMEL = FIRSTNAME.length();
	public static final int LASTNAMEL = LASTNAME.length();
	public static final int COMPANYNAMEL = COMPANYNAME.length();
	public static final int CURRENTCOMPANYL = 	CURRENTCOMPANY.length();
	public static final int TITLEL = TITLE.length();
	public static final int CURRENTTITLEL = CURRENTTITLE.length();
	public static final int SCHOOLNAMEL = SCHOOLNAME.length();
	public static final int CURRENTSCHOOLL = 	CURRENTSCHOOL.length();
	public static final int COUNTRYCODEL = COUNTRYCODE.length();
	public static final int POSTALCODEL = POSTALCODE.length();
	public static final int DISTANCEL = DISTANCE.length();
	public static final int SORTL = SORT.length();

	/**
	 * Field names as listed in usage; main passes the fields: value to ProfileExtractor unchecked.
	 */
	public static final String BASIC_FIELD = "basic";
	public static final String LOCATION_FIELD = "location";
	public static final String CAREER_FIELD = "career";
	public static final String CONNECTIONS_FIELD = "connections";
	
	public static final String JOB ="job";
	public static final String STATUS = "status";
	public static final String PROFILE = "profile";
	
	/**
	 * The only values accepted for the sort: option, as checked during search parsing.
	 */
	public static final String SORTCONNECTIONS = "connections";
	public static final String SORTRECOMMENDERS = "recommenders";
	public static final String SORTDISTANCE = "distance";
	public static final String SORTRELEVANCE = "relevance";
	
	public static void main(String[] args) {
		String profileID = null;
		String APIKey = null;
		String APISecret = null;
		String AccessToken = null;
		String AccessSecret = null;
		String outputDir = null;
		
		String fieldsProfileStr = null;
		
		String connectionsID = null;
		
		String updatesID = null;
		String typeUpdateStr = null;
		String countUpdateStr = null; 
		String afterUpdateStr = null;
		String beforeUpdateStr = null;
		
		String keywordsSearchStr = null;
		String firstnameSearchStr = null;
		String lastnameSearchStr = null;
		String companynameSearchStr = null;
		String currentcompanySearchStr = null;
		String titleSearchStr = null;
		String currenttitleSearchStr = null;
		String schoolnameSearchStr = null;
		String currentschoolSearchStr = null;
		String countrycodeSearchStr = null;
		String postalcodeSearchStr = null;
		String distanceSearchStr = null;
		String sortSearchStr = null;
		String countSearchStr = null;
		
		// reference types: 1 = member id, 2 = member url, 3 = personal
		int profileType = -1;
		// Same 1/2/3 encoding as profileType; -1 stays when no reference was parsed.
		int connectionsType = -1;
		int updatesType = -1;
		// Cleared only by a <public> option after -getProfileInfo, and handed to ProfileExtractor.
		boolean standard = true;
		boolean searchExist = false;
		
		//parse command line input
		for (int i=0; i<args.length; i++) {
			String val;
			//searches for linkedin users
			if (args[i].equals(SEARCHUSERS)) {
				searchExist = true;
				int numArgs = 0;
				//loop to check all possible parameters
				while(i+1<args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">") && numArgs <14) {
					i++;
					val=args[i];
					numArgs++;
					// Options are matched with contains in this order, so the first prefix found
					// anywhere in the token wins. That makes the order of these branches part of
					// the parsing rules.
					if(val.contains(KEYWORDS)) {
						keywordsSearchStr =val.substring(KEYWORDSL+1,val.length()-1);
					} else if(val.contains(FIRSTNAME)) {
						firstnameSearchStr = val.substring(FIRSTNAMEL+1,val.length()-1);
					} else if(val.contains(LASTNAME)) {
						lastnameSearchStr = val.substring(LASTNAMEL+1, val.length()-1);
					} else if(val.contains(COMPANYNAME)) {
						companynameSearchStr = val.substring(COMPANYNAMEL+1,val.length()-1);
					} else if(val.startsWith("<" + CURRENTCOMPANY)) {
						currentcompanySearchStr = val.substring(CURRENTCOMPANYL+1,val.length()-1);
						// Only the literal strings true and false are allowed; anything else
						// prints a message and exits through usage().
						if (!currentcompanySearchStr.equals("true") && !currentcompanySearchStr.equals("false")){
							System.err.println("Current company search string not true or false");
							usage();
						}
					} else if(val.startsWith("<" + TITLE)) {
						titleSearchStr = val.substring(TITLEL+1,val.length()-1);
					} else if(val.contains(CURRENTTITLE)) {
						currenttitleSearchStr = val.substring(CURRENTTITLEL+1,val.length()-1);
						if (!currenttitleSearchStr.equals("true") && !currenttitleSearchStr.equals("false")){
							System.err.println("Current title search string not true or false");
							usage();
						}
					} else if(val.contains(SCHOOLNAME)) {
						schoolnameSearchStr = val.substring(SCHOOLNAMEL+1,val.length()-1);
					} else if(val.contains(CURRENTSCHOOL)) {
						currentschoolSearchStr = val.substring(CURRENTSCHOOLL+1,val.length()-1);
						if (!currentschoolSearchStr.equals("true") && !currentschoolSearchStr.equals("false")){
							System.err.println("Current school search string not true or false");
							usage();
						}
					} else if(val.contains(COUNTRYCODE)) {
						countrycodeSearchStr = val.substring(COUNTRYCODEL+1,val.length()-1);
					} else if(val.contains(POSTALCODE)) {
						postalcodeSearchStr = val.substring(POSTALCODEL+1, val.length()-1);
					} else if(val.contains(DISTANCE)) {
						distanceSearchStr = val.substring(DISTANCEL + 1, val.length()-1);
					} else if(val.contains(SORT)) {
						sortSearchStr = val.substring(SORTL+1, val.length() - 1);
						// A sort value outside the four constants exits through usage() without a
						// message of its own.
						if (!(sortSearchStr.equals(SORTCONNECTIONS) ||
								sortSearchStr.equals(SORTRECOMMENDERS) ||
								sortSearchStr.equals(SORTDISTANCE) ||
								sortSearchStr.equals(SORTRELEVANCE))) {
							usage();
						}
					} else if(val.contains(COUNT)) {
						countSearchStr = val.substring(COUNTL+1, val.length() - 1);
					} else {
						usage();
					}
				}
			//finds linkedin user and obtains profile information
			} else if (args[i].equals(GETPROFILEINFO)) {
				int numArgs = 0;
				// The reference token must come straight after the flag and be wrapped in square
				// brackets. If it is missing, or the flag is the last argument, the program exits.
				++i;
				if(i>=args.length || !args[i].startsWith("[") || !args[i].endsWith("]")) {
					usage();
				} else {
					val = args[i];
					// "[mid:abc]" gives substring(5, 8) = "abc" with type 1. A bracketed token
					// holding none of the three prefixes leaves profileID null, so no profile
					// request is made later.
					if (val.contains(MEMBERID)) {
						profileID = val.substring(MEMBERIDL+1,val.length()-1);
						profileType = 1;
					} else if (val.contains(MEMBERURL)) {
						profileID = val.substring(MEMBERURLL+1,val.length()-1);
						profileType = 2;
					} else if (val.contains(PERSONAL)) {
						// "personal" itself becomes the id; no member value is taken from the
						// token.
						profileID = PERSONAL;
						profileType = 3;
					}
				}
				// At most two options, fields: and public, are read after the reference.
				while(i+1<args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">") && numArgs <2) {
					i++;
					val=args[i];
					numArgs ++;
					if(val.contains(FIELDS)) {
						fieldsProfileStr = val.substring(FIELDSL+1,val.length()-1);
					} else if(val.contains(PUBLIC)) {
						// Any token containing "public" that has no fields: prefix turns off the
						// standard profile flag.
						standard = false;
					}else {
						usage();
					}
				}

			//finds linkedin user and obtains connection information
			} else if (args[i].equals(GETCONNECTIONS)) {
				// Connections take only the reference token, with no optional arguments after it.
				++i;
				if(i>=args.length || !args[i].startsWith("[") || !args[i].endsWith("]")) {
					usage();
				} else {
					val = args[i];
					if (val.contains(MEMBERID)) {
						connectionsID = val.substring(MEMBERIDL+1,val.length()-1);
						connectionsType = 1;
					} else if (val.contains(MEMBERURL)) {
						connectionsID = val.substring(MEMBERURLL+1,val.length()-1);
						connectionsType = 2;
					} else if (val.contains(PERSONAL)) {
						connectionsID = PERSONAL;
						connectionsType = 3;
					}
				}
			//finds linkedin user, obtains updates information
			} else if (args[i].equals(GETUPDATES)) {
				int numArgs = 0;
				++i;
				if(i>=args.length || !args[i].startsWith("[") || !args[i].endsWith("]")) {
					usage();
				} else {
					val = args[i];
					if (val.contains(MEMBERID)) {
						updatesID = val.substring(MEMBERIDL+1,val.length()-1);
						updatesType = 1;
					} else if (val.contains(MEMBERURL)) {
						updatesID = val.substring(MEMBERURLL+1,val.length()-1);
						updatesType = 2;
					} else if (val.contains(PERSONAL)) {
						updatesID = PERSONAL;
						updatesType = 3;
					}
				}
				// At most four update options (type, count, after, before) follow the reference,
				// each stored as a raw string.
				while(i+1<args.length && args[i+1].startsWith("<") && args[i+1].endsWith(">") && numArgs <4) {
					i++;
					val=args[i];
					numArgs ++;
					if(val.contains(TYPE)) {
						typeUpdateStr = val.substring(TYPEL+1,val.length()-1);
					} else if(val.contains(COUNT)) {
						countUpdateStr = val.substring(COUNTL+1,val.length()-1);
					}else if(val.contains(AFTER)) {
						afterUpdateStr = val.substring(AFTERL+1,val.length()-1);
					}else if(val.contains(BEFORE)) {
						beforeUpdateStr = val.substring(BEFOREL+1,val.length()-1);
					}else {
						usage();
					}
				}
			}  else if (APIKey == null) {
				APIKey = args[i];
			} else if (APISecret == null) {
				APISecret = args[i];
			} else if (AccessToken == null) {
				AccessToken = args[i];
			} else if (AccessSecret == null) {
				AccessSecret = args[i];
			} else if (outputDir == null) {
				outputDir = args[i];
			} else{
				usage();
			}
		}
		// All five positional values are required, even when no request flag was given.
		if(APIKey==null || APISecret == null || AccessToken == null || AccessSecret == null || outputDir == null) {
			System.err.println("API or Access key and secret or output directory not specified");
			usage();
		}else{
			//clear relevant directories and generate relevant requests/outputs
			if (!outputDir.endsWith(File.separator)) {
				outputDir += File.separator;
			}
			// The body directory is cleared on every run, before any request is made.
			Utils.deleteDir(outputDir+bodyDir);
			Utils.createDir(outputDir+bodyDir);
			// Each request kind is handled on its own, in a fixed order: search, profile,
			// connections, updates. Every one gets a fresh subdirectory and one text file.
			if(searchExist) {
				Utils.deleteDir(outputDir+bodyDir+usersDir);
				Utils.createDir(outputDir+bodyDir+usersDir);
				String filename = outputDir+bodyDir+usersDir+"usersInfo.txt";
				// Search options that were not supplied are passed as null.
				String contents = UsersExtractor.getUsersInfo(APIKey, APISecret, AccessToken, AccessSecret, 
						keywordsSearchStr, firstnameSearchStr, lastnameSearchStr,companynameSearchStr,currentcompanySearchStr,
						titleSearchStr, currenttitleSearchStr,schoolnameSearchStr,currentschoolSearchStr,countrycodeSearchStr,
						postalcodeSearchStr,distanceSearchStr,sortSearchStr,countSearchStr);
				outputFile(filename,contents);		
			}
			if (profileID != null) {
				Utils.deleteDir(outputDir+bodyDir+profileDir);
				Utils.createDir(outputDir+bodyDir+profileDir);
				String filename = outputDir+bodyDir+profileDir+"profileInfo.txt";
				String contents = ProfileExtractor.getProfileInfo(profileID,APIKey, APISecret, AccessToken, AccessSecret, profileType, fieldsProfileStr, standard);
				outputFile(filename,contents);					
			}
			if(connectionsID != null) {
				Utils.deleteDir(outputDir+bodyDir+connectionsDir);
				Utils.createDir(outputDir+bodyDir+connectionsDir);
				String filename = outputDir+bodyDir+connectionsDir+"connectionsInfo.txt";
				String contents = ConnectionsExtractor.getConnectionsInfo(connectionsID, APIKey, APISecret, AccessToken, AccessSecret, connectionsType);
				outputFile(filename,contents);	
			}
			if(updatesID != null) {
				Utils.deleteDir(outputDir+bodyDir+updatesDir);
				Utils.createDir(outputDir+bodyDir+updatesDir);
				String filename = outputDir+bodyDir+updatesDir+"updatesInfo.txt";
				// The updates call also takes the update reference type and the four raw option
				// strings.
				String contents = UpdatesExtractor.getUpdatesInfo(updatesID,APIKey, APISecret, AccessToken, AccessSecret, updatesType, typeUpdateStr, countUpdateStr, afterUpdateStr, beforeUpdateStr);
				outputFile(filename,contents);	
			}
		}
	}
	
	//given a filename and filecontents append the contents to the filename
	public static void outputFile(String filename,String filecontents) {
	    BufferedWriter out = null;
	    try {
	        // FileWriter is opened in append mode, so any text already in the file is kept and the
	        // new contents go after it.
	        out = new BufferedWriter(new FileWriter(filename,true));
	        // A null contents string makes write throw; the catch below prints the error and the
	        // file is not written.
	        out.write(filecontents);
	    }catch(Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	// The writer is closed in finally so the file handle is released even when the write
	    	// fails; errors from close are ignored.
	    	try {
	    		if (out != null) {
	    			out.close();
	    		}
	     	} catch (Exception ex) {}
	    }
	}
	
	/**
	 * Prints the syntax help and ends the program, so callers in main never run past a call to it.
	 */
	private static void usage() {
	
		System.err.println("Usage: java LinkedInExtractor [OPTIONS] APIKey APISecret AccessToken AccessSecret Output_Directory\n" +
				"  Arguments in [] are mandatory, those in <> are optional.\n" +
				"  All option must be in either [] or <> brackets with spaces replaced by underscore.\n" +
				"  Note while there are three ways to reference a user, there is no way to get Profile and\n" +
				"  Connections information on a user who has not granted you access to the application.\n" +
				"  -searchUsers <keywords:keywords> <fn:first name> <ln:last name> <cn:company name>\n" +
				"\t\t\t\t<cc:current company (true | false)> <t:title> <ct:current title (true | false)>\n" +
				"\t\t\t\t<sn:school name> <cs:current school (true | false)> <ccode:country code>\n" +
				"\t\t\t\t<pcode:postal code> <d:distance> <start:start> <count:count>\n" +
				"\t\t\t\t<sort:connections | recommenders | distance | relevance>\n " +
				"\t\t\t\tSearch for users.  Count is between 0 and 25.\n" +
				"  -getProfileInfo [mid:member_id | url:member_url | personal]\n" +
				"\t\t\t\t   <public> <fields:basic,career,location,connections>\n " +
				"\t\t\t\tGet profile information from any user in linkedin\n" +
				"  -getConnections [mid:member_id | url:member_url | personal]\n " +
				" \t\t\t\tGet all connections of user (only from user who granted access)\n" +
				"  -getUpdates [mid:member_id | url:member_url | personal]\n" +
				"\t\t\t   <type:job,status,profile> <count:max updates> <after:timestamp> <before:timestamp>\n" +
				"\t\t\t\tGet network updates of user  (only from user who granted access)\n");
		// Exit status 1 stops the JVM right away, including in the middle of the argument parsing
		// loop.
		System.exit(1); 		
	}
}
