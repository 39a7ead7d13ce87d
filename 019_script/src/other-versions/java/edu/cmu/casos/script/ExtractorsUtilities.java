package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * What: Methods used when Extractors are executed.
 * Each extractor or converter is run as a separate Java process.
 */
public class ExtractorsUtilities {
	

    /**
     * Base classpath shared by most launches: two jars under ./lib joined by the platform path
     * separator (":" or ";"). Extractor-specific jars are appended after it; the converters put it
     * last so their own jars are found first.
     */
    String jarFile = "."+File.separator+"lib"+File.separator+"am3.jar"+java.io.File.pathSeparator+"."+File.separator+"lib"+File.separator+"wizard.jar";

    /**
     * What: Initiate the Blog Extractor
     * @param feed - blog URL
     * @param outputDir - directory that output will be saved to
     **/
    public void blogExtractor(String feed, String outputDir) {
        // Execute the Blog Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            // Relative "lib" paths resolve against the working directory of this JVM, since the
            // child inherits it; launching from elsewhere leaves the child unable to find its
            // classes.
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"gdata-blogger-2.0.jar"+java.io.File.pathSeparator+"lib"+File.separator+"gdata-core-1.0.jar"+java.io.File.pathSeparator+"lib"+File.separator+"google-collect-1.0-rc1.jar";
            String[] cmd = { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.wizard.BloggerExtractor", feed, outputDir };
            // The array is passed through Main.quoteArray before exec, so each element goes in as
            // one argument even if it holds spaces.
            Process proc = rt.exec(Main.quoteArray(cmd));
            // Vars.process holds only the most recent child, so starting another extractor
            // replaces the reference to this one.
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "blogExtractor ERROR", Level.SEVERE, false);
            // Both streams of the child are drained on their own threads before waitFor(). Leaving
            // either unread can fill its buffer and block the child forever.
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "blogExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	// A failing extractor terminates the calling JVM with status 1 rather than
            	// returning, so callers never see control come back on failure.
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }

            // Reached only on exit code zero, because a non-zero code ends the whole JVM first.
            // destroy() on a process that waitFor() has already seen finish just releases its
            // handles.
            proc.destroy();
        } catch (Exception e) {
    		// Any exception, including a failed exec or an interrupted wait, is reported on stderr
    		// and in the log, and the method returns normally without a result.
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.blogExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }
    
    /**
     * What: Initiate the Facebook Extractor
     * @param key - facebook API key
     * @param secret - facebook API secret
     * @param categories - facebook categories to scrape
     * @param outputDir - directory that output will be saved to
     */
    public void facebookExtractor(String key, String secret, String categories, String outputDir) {
        // Execute the Facebook Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"facebook-java-api-2.1.1.jar"+java.io.File.pathSeparator+"lib"+File.separator+"json-20070829.jar"+java.io.File.pathSeparator+"lib"+File.separator+"commons-logging-1.1.1.jar";
            String[] cmd = null;
            // A null categories drops the last argument entirely, so the extractor receives three
            // positional arguments instead of four.
            if(categories == null)
                cmd = new String[] { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.wizard.FacebookExtractor", key, secret, outputDir };
            else
                cmd = new String[] { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.wizard.FacebookExtractor", key, secret, outputDir, categories };

            // key and secret go to the child on its command line.
            Process proc = rt.exec(Main.quoteArray(cmd));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "facebookExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "facebookExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }


            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.facebookExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * What: Initiate the Mailbox Extractor
     * @param protocol - mail protocol
     * @param username - mailbox username
     * @param password - mailbox password
     * @param server - mailbox server
     * @param folder - folder to scrape, may be null
     * @param startDate - date to start scraping at
     * @param endDate - date to stop scraping at
     * @param maxCount - maximum number of emails to scrape
     * @param outputDir - directory that output will be saved to
      */
    public void mailExtractor(String protocol, String username, String password, String server, String folder, String startDate, String endDate, String maxCount, String outputDir) {
        // Execute the Mailbox Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"mail.jar";

            // Options starting with "--" are placed before the positional arguments, and each null
            // parameter simply leaves its option out. Example: folder "INBOX" and a null endDate
            // give "--folder=INBOX" and no end-date option.
            List<String> args = new ArrayList<String>();
            args.add("java");
            args.add("-Xmx1024m");
            args.add("-cp");
            args.add(libs);
            args.add("edu.cmu.casos.wizard.MailExtractor");
            if(folder != null)
            	args.add("--folder=" + folder);
            if(startDate != null)
            	args.add("--start-date=" + startDate);
            if(endDate != null)
                args.add("--end-date=" + endDate);
            if(maxCount != null)
            	args.add("--max-count=" + maxCount);
            // The positional order protocol, username, password, server, outputDir is what the
            // child receives; reordering these lines changes what each value means to it.
            args.add(protocol);
            args.add(username);
            args.add(password);
            args.add(server);
            args.add(outputDir);

            Process proc = rt.exec(Main.quoteArray(args.toArray(new String[0])));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "mailExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "mailExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }

            // The directory trailing-separator fix above is never used after the process finishes,
            // so it has no effect on the child's arguments.
            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.mailExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }
    
    /**
     * What: Initiate the Usenet Extractor
     * @param server - server address
     * @param group - newsgroup to scrape, may be null
     * @param username - user's login
     * @param password - user's password
     * @param startDate - date to start scraping at
     * @param endDate - date to stop scraping at
     * @param maxCount - maximum number of articles to scrape
     * @param outputDir - directory that output will be saved to
     **/
    public void nntpExtractor(String server, String group, String username, String password, String startDate, String endDate, String maxCount, String outputDir) {
        // Execute the NNTP Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"mail.jar"+java.io.File.pathSeparator+"lib"+File.separator+"commons-net-2.0.jar";

            List<String> args = new ArrayList<String>();
            args.add("java");
            args.add("-Xmx1024m");
            args.add("-cp");
            args.add(libs);
            args.add("edu.cmu.casos.wizard.NNTPExtractor");
            // Unlike the mail extractor, username and password here are optional flags rather than
            // positional arguments.
            if(username != null)
            	args.add("--username=" + username);
            if(password != null)
            	args.add("--password=" + password);
            if(startDate != null)
                args.add("--start-date=" + startDate);
            if(endDate != null)
                args.add("--end-date=" + endDate);
            if(maxCount != null)
            	args.add("--max-count=" + maxCount);
            args.add(server);
            // group is optional and sits between server and outputDir, so the child sees either
            // two or three positional arguments depending on whether it is null.
            if(group != null)
            	args.add(group);
            args.add(outputDir);

            Process proc = rt.exec(Main.quoteArray(args.toArray(new String[0])));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "nntpExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "nntpExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }

            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.nntpExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }
    
    /**
     * What: Initiate the RSS Feed Extractor
     * @param feed - RSS URL
     * @param fetchLinks - if webpages need to be retrieved, boolean
     * @param outputDir - directory that output will be saved to
     **/
    public void rssExtractor(String feed, boolean fetchLinks, String outputDir) {
        // Execute the RSS Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"jdom-1.1.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"nekohtml.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"rome-1.0.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"xercesImpl-2.7.1.jar";

            List<String> args = new ArrayList<String>();
            args.add("java");
            args.add("-Xmx1024m");
            args.add("-cp");
            args.add(libs);
            args.add("edu.cmu.casos.wizard.RSSExtractor");
            // fetchLinks only adds a bare flag; false passes nothing.
            if(fetchLinks)
            	args.add("--fetch-links");
            args.add(feed);
            args.add(outputDir);

            Process proc = rt.exec(Main.quoteArray(args.toArray(new String[0])));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "rssExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "rssExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }

            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.rssExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }
    
    /**
     * What: Initiate the Twitter Extractor
     * @param username - Twitter username
     * @param password - Twitter password
     * @param search - if String passed in, search Twitter
     * @param currentTrends - if true, scrape current trending topics
     * @param dailyTrends - if String passed in, scrape daily trends for provided date
     * @param weeklyTrends - if String passed in, scrape weekly trends for provided date
     * @param generateNetwork - if username provided, scrape list of followers/followees for provided user
     * @param maxFollowers - max number of follower/followees to scrape
     * @param results - maximum number of results to show from search
     * @param language - language code
     * @param lat - latitude coordinate
     * @param lon - longitude coordinate
     * @param radius - radius
     * @param unit - unit of radius
     * @param outputDir - directory that output will be saved to
     */
    public void twitterExtractor(String username, String password, String search, boolean currentTrends, String dailyTrends, String weeklyTrends, String generateNetwork, String maxFollowers, String results, String language, String lat, String lon, String radius, String unit, String outputDir) {
        // Execute the Twitter Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"twitter4j-2.0.9.jar";

            List<String> args = new ArrayList<String>();
            args.add("java");
            args.add("-Xmx1024m");
            args.add("-cp");
            args.add(libs);
            args.add("edu.cmu.casos.wizard.TwitterExtractor");

            // Every Twitter option is independent and optional; only outputDir is always passed,
            // as the single positional argument at the end.
            if(username != null)
            	args.add("--username="+username);
            if(password != null)
            	args.add("--password="+password);
            if(search != null)
            	args.add("--search="+search);
            // currentTrends is a boolean, so it maps to a flag with no value.
            if(currentTrends)
            	args.add("--current-trends");
            if(dailyTrends != null)
            	args.add("--daily-trends="+dailyTrends);
            if(weeklyTrends != null)
            	args.add("--weekly-trends="+weeklyTrends);
            if(generateNetwork != null)
            	args.add("--generate-network="+generateNetwork);
            if(maxFollowers != null)
            	args.add("--max-followers="+maxFollowers);
            if(results != null)
            	args.add("--results="+results);
            if(language != null)
            	args.add("--language="+language);
            if(lat != null)
            	args.add("--latitude="+lat);
            if(lon != null)
            	args.add("--longitude="+lon);
            if(radius != null)
            	args.add("--radius="+radius);
            if(unit != null)
            	args.add("--unit="+unit);
            args.add(outputDir);

            Process proc = rt.exec(Main.quoteArray(args.toArray(new String[0])));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "twitterExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "twitterExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }

            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.twitterExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }
    
    /**
     * What: Initiate the Wiki Extractor
     * @param url - hostname
     * @param article - article name
     * @param crawlImmediate - if crawl set to immediate, else search
     * @param outputDir - directory that output will be saved to
     **/
    public void wikiExtractor(String url, String article, boolean crawlImmediate, String outputDir) {
        // Execute the Wiki Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"commons-httpclient-3.1.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"commons-logging-1.1.1.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"commons-codec-1.3.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"json-20070829.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"nekohtml.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"xercesImpl.jar";

            List<String> args = new ArrayList<String>();
            args.add("java");
            args.add("-Xmx1024m");
            args.add("-cp");
            args.add(libs);
            args.add("edu.cmu.casos.wizard.MediaWikiExtractor");
            // crawlImmediate adds a flag only when true; article is always passed and must not be
            // null, since ArrayList accepts null but the exec step cannot.
            if(crawlImmediate)
                args.add("--crawl-immediate");
            args.add(url);
            args.add(article);
            args.add(outputDir);

            Process proc = rt.exec(Main.quoteArray(args.toArray(new String[0])));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "wikiExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "wikiExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }


            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.wikiExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * What: Initiate the Yahoo Web Search Extractor
     * @param search - search query
     * @param printTotal - if should print total number of results
     * @param firstIndex - index of first result returned
     * @param results - maximum number of results to show from search
     * @param useTitle - if should print search title or not
     * @param region - country code
     * @param type - type of search
     * @param language - language code
     * @param site - domain to search
     * @param format - format of file to return
     * @param similarOk - not passed on to the extractor
     * @param outputDir - directory that output will be saved to
     **/
    public void yahooExtractor(String search, boolean printTotal, String firstIndex, String results, boolean useTitle, String region, String type, String language, String site, String format, boolean similarOk, String outputDir) {
        // Execute the Yahoo Web Search Extractor
        try {
            Runtime rt = Runtime.getRuntime();
            String libs = jarFile+java.io.File.pathSeparator+"lib"+File.separator+"json-20070829.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"xercesImpl.jar"
            								+java.io.File.pathSeparator+"lib"+File.separator+"nekohtml.jar";

            List<String> args = new ArrayList<String>();
            args.add("java");
            args.add("-Xmx1024m");
            args.add("-cp");
            args.add(libs);
            args.add("edu.cmu.casos.wizard.YahooExtractor");
            // similarOk is accepted but never added to the arguments, so it has no effect on the
            // child.
            if(printTotal)
	            args.add("--printAllNumResults");
            if(firstIndex != null)
	            args.add("--firstIndex="+firstIndex);
            if(results != null)
            	args.add("--numResults="+results);
            if(useTitle)
            	args.add("--setTitle");
            if(region != null)
	            args.add("--region=" + region);
            if(type != null)
	            args.add("--type=" + type);
            if(language != null)
            	args.add("--language=" + language);
            if(site != null)
	            args.add("--site=" + site);
            if(format != null)
            	args.add("--format=" + format);
            // search and outputDir are the two positional arguments and must come after all
            // options.
            args.add(search);
            args.add(outputDir);

            Process proc = rt.exec(Main.quoteArray(args.toArray(new String[0])));
            Vars.process = proc;

            // Write any error or output to the error or output console
            StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "yahooExtractor ERROR", Level.SEVERE, false);
            StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "yahooExtractor OUTPUT", Level.INFO, false);
            outputLog.start();
            errorLog.start();
            
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

            // Wait for program to finish
            int exitVal = proc.waitFor();
            
            // Check exit code
            if(exitVal != 0) {
            	System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
            	// Exit with error code
            	System.exit(1);
            }

            proc.destroy();
        } catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.yahooExtractor()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * What: Initiate the Excel converter
     * @param inputDir - directory of files to convert
     * @param outputDir - directory that output will be saved to
     */
    public void excelConverter(String inputDir, String outputDir) {
    	// Execute the Excel converter
    	try {
    		Runtime rt = Runtime.getRuntime();
    		// Here the POI jars precede the shared base classpath, reversing the extractors'
    		// order.
    		String libs = "."+File.separator+"lib"+File.separator+"poi-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+"lib"+File.separator+"poi-scratchpad-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+jarFile;
    		String[] cmd = { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.automap.ExcelConverter", inputDir, outputDir };

    		Process proc = rt.exec(Main.quoteArray(cmd));
    		Vars.process = proc;

    		// Pipe the converter's output so it can also be written to the log file
    		PipedInputStream pipeIn = new PipedInputStream();
    		
    		// Write any error or output to the error or output console
    		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "excelConverter ERROR", Level.SEVERE, false);
    		// Besides logging, the converter's stdout is copied into a pipe read by the gobbler
    		// below. Piped streams block the writer once the pipe's buffer fills, so the gobbler
    		// must be started before waiting on the process or the logging thread stalls and the
    		// child can hang on a full stdout.
    		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "excelConverter OUTPUT", Level.INFO, new PipedOutputStream(pipeIn), false);
    		outputLog.start();
    		errorLog.start();
    		
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

    		// Write pipe to logs
    		FileOutputStream fos = new FileOutputStream(outputDir+"conversionErrors.log");
    		// Drains the pipe into conversionErrors.log inside the output directory, so that
    		// directory must already exist; FileOutputStream throws otherwise and the catch below
    		// only logs it, after the child has already been launched.
    		StreamGobbler outputGobbler = new StreamGobbler(pipeIn, "", fos);
    		outputGobbler.start();

    		// Wait for program to finish
    		int exitVal = proc.waitFor();

    		// Check exit code and display error, if appropriate
    		if(exitVal != 0) {
    			System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
    			// Exit with error code
            	System.exit(1);
    		}

    		proc.destroy();
            // The log stream is closed only on the success path; an exception thrown earlier skips
            // this line and leaves it open.
            fos.close();
    	} catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.excelConverter()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
    	}
    }
    
    /**
     * What: Initiate the PowerPoint converter
     * @param inputDir - directory of files to convert
     * @param outputDir - directory that output will be saved to
     */
    public void powerPointConverter(String inputDir, String outputDir) {
    	// Execute the PowerPoint converter
    	try {
    		Runtime rt = Runtime.getRuntime();
    		String libs = "."+File.separator+"lib"+File.separator+"poi-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+"lib"+File.separator+"poi-scratchpad-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+jarFile;
    		String[] cmd = { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.automap.PowerPointConverter", inputDir, outputDir };

    		Process proc = rt.exec(Main.quoteArray(cmd));
    		Vars.process = proc;

    		// Pipe the converter's output so it can also be written to the log file
    		PipedInputStream pipeIn = new PipedInputStream();

    		// Write any error or output to the error or output console
    		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "powerPointConverter ERROR", Level.SEVERE, false);
    		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "powerPointConverter OUTPUT", Level.INFO, new PipedOutputStream(pipeIn), false);
    		outputLog.start();
    		errorLog.start();
    		
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

    		// Write pipe to logs
    		FileOutputStream fos = new FileOutputStream(outputDir+"conversionErrors.log");
    		StreamGobbler outputGobbler = new StreamGobbler(pipeIn, "", fos);
    		outputGobbler.start();

    		// Wait for program to finish
    		int exitVal = proc.waitFor();

    		// Check exit code and display error, if appropriate
    		if(exitVal != 0) {
    			System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
    			// Exit with error code
            	System.exit(1);
    		}

    		proc.destroy();
            fos.close();
    	} catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.powerPointConverter()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
    	}
    }
    
    /**
     * What: Initiate the PDF converter
     * @param inputDir - directory of files to convert
     * @param outputDir - directory that output will be saved to
     * @param converter - "apache" runs the standalone pdfToText jar, anything else the iText based converter
     */
    public void pdfConverter(String inputDir, String outputDir, String converter) {
    	// Execute the PDF converter
    	try {
    		Runtime rt = Runtime.getRuntime();
    		String[] cmd = null;

    		// equalsIgnoreCase means "Apache" or "APACHE" also select the standalone jar; a null
    		// converter throws here and is logged by the catch.
    		if(converter.equalsIgnoreCase("apache")) {
    			String libs = "lib"+File.separator+"pdfToTextProject.jar";
    			// With -jar, the child ignores any classpath, so the jar's own manifest must
    			// supply its dependencies.
    			cmd = new String[] { "java", "-Xmx1024m", "-jar", libs, "-a", inputDir, outputDir };
    		}
    		else {
    			// This branch lists am3.jar directly rather than using jarFile, so wizard.jar is
    			// not on this classpath.
    			String libs = "lib"+File.separator+"am3.jar"+java.io.File.pathSeparator+"lib"+File.separator+"iText-2.1.6.jar"+java.io.File.pathSeparator+"lib"+File.separator+"bcprov-jdk16-143.jar"+java.io.File.pathSeparator+"lib"+File.separator+"bcmail-jdk16-143.jar"+java.io.File.pathSeparator+"lib"+File.separator+"bctsp-jdk16-143.jar";
    			cmd = new String[] { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.automap.PdfConverter", inputDir, outputDir };
    		}
    		Process proc = rt.exec(Main.quoteArray(cmd));
    		Vars.process = proc;

    		// Pipe the converter's output so it can also be written to the log file
    		PipedInputStream pipeIn = new PipedInputStream();

    		// Write any error or output to the error or output console
    		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "pdfConverter ERROR", Level.SEVERE, false);
    		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "pdfConverter OUTPUT", Level.INFO, new PipedOutputStream(pipeIn), false);
    		outputLog.start();
    		errorLog.start();
    		
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

    		// Write pipe to logs
    		FileOutputStream fos = new FileOutputStream(outputDir+"conversionErrors.log");
    		StreamGobbler outputGobbler = new StreamGobbler(pipeIn, "", fos);
    		outputGobbler.start();

    		// Wait for program to finish
    		int exitVal = proc.waitFor();

    		// Check exit code and display error, if appropriate
    		if(exitVal != 0) {
    			System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
    			// Exit with error code
            	System.exit(1);
    		}

    		proc.destroy();
            fos.close();
    	} catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.pdfConverter()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
    	}
    }

    /**
     * What: Initiate a web scraper
     * @param outputDir - directory where output is saved
     * @param url - where the scraper should begin
     */
    public void webScraper(String outputDir, String url) {
    	// Execute the webScraper
    	try {
    		Runtime rt = Runtime.getRuntime();
    		// The web scraper takes outputDir first and url second, the reverse of most other
    		// launchers.
    		String libs = "lib"+File.separator+"websphinx.jar"+java.io.File.pathSeparator+"lib"+File.separator+"poi-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+"lib"+File.separator+"poi-scratchpad-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+"lib"+File.separator+"iText-2.1.6.jar"+java.io.File.pathSeparator+"lib"+File.separator+"bcprov-jdk16-143.jar"+java.io.File.pathSeparator+"lib"+File.separator+"bcmail-jdk16-143.jar"+java.io.File.pathSeparator+"lib"+File.separator+"bctsp-jdk16-143.jar"+java.io.File.pathSeparator+jarFile;
    		String[] cmd = { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.automap.SpiderDriver", outputDir, url };
    		Process proc = rt.exec(Main.quoteArray(cmd));
    		Vars.process = proc;

    		// Write any error or output to the error or output console
    		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "webScraper ERROR", Level.SEVERE, true);
    		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "webScraper OUTPUT", Level.INFO, true);
    		outputLog.start();
    		errorLog.start();

    		// Wait for program to finish
    		int exitVal = proc.waitFor();

    		// Check exit code and display error, if appropriate
    		if(exitVal != 0) {
    			System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
    			// Exit with error code
            	System.exit(1);
    		}

    		proc.destroy();
    	} catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.webScraper()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
    	}
    }

    /**
     * What: Initiate the .doc files converter
     * @param inputDir - directory of files to convert
     * @param outputDir - directory that output will be saved to
     */
    public void wordDocConverter(String inputDir, String outputDir) {
    	// Execute the .doc converter
    	try {
    		Runtime rt = Runtime.getRuntime();
    		// Same classpath as the Excel and PowerPoint converters; only the main class differs.
    		String libs = "."+File.separator+"lib"+File.separator+"poi-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+"lib"+File.separator+"poi-scratchpad-3.2-FINAL-20081019.jar"+java.io.File.pathSeparator+jarFile;
    		String[] cmd = { "java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.automap.WordDocConverter", inputDir, outputDir };

    		Process proc = rt.exec(Main.quoteArray(cmd));
    		Vars.process = proc;

    		// Pipe the converter's output so it can also be written to the log file
    		PipedInputStream pipeIn = new PipedInputStream();

    		// Write any error or output to the error or output console
    		StreamToLog errorLog = new StreamToLog(proc.getErrorStream(), "wordDocConverter ERROR", Level.SEVERE, false);
    		StreamToLog outputLog = new StreamToLog(proc.getInputStream(), "wordDocConverter OUTPUT", Level.INFO, new PipedOutputStream(pipeIn), false);
    		outputLog.start();
    		errorLog.start();
    		
    		// Ensure the outputDir ends with a slash
    		if(!outputDir.endsWith(File.separator))
    			outputDir += File.separator;

    		// Write pipe to logs
    		FileOutputStream fos = new FileOutputStream(outputDir+"conversionErrors.log");
    		// As in the other converters, the gobbler has to keep reading the pipe until the child
    		// finishes, or the stdout logging thread blocks.
    		StreamGobbler outputGobbler = new StreamGobbler(pipeIn, "", fos);
    		outputGobbler.start();

    		// Wait for program to finish
    		int exitVal = proc.waitFor();

    		// Check exit code and display error, if appropriate
    		if(exitVal != 0) {
    			System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
    			// Exit with error code
            	System.exit(1);
    		}

    		proc.destroy();
            fos.close();
    	} catch (Exception e) {
    		System.err.println(Debug.exceptionMessage("ExtractorsUtilities.wordDocConverter()"));
    		e.printStackTrace();
    		Debug.logger.log(Level.SEVERE, "", e);
    	}
    }

}
