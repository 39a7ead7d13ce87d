/*
 * Builds a command for each text extraction or conversion tool and runs it through
 * ScriptRunHelper. Each public method starts from a shared base classpath of three jars and adds
 * the jars its tool needs. It then fills a ScriptRunHelper.Command with a main class name, an
 * argument array and an operation label, and calls runCommand. The Apache PDF path is the one
 * exception and fills a JarCommand instead. The only shared state is jarFile, which the
 * constructor sets and no method changes, so the methods can be called in any order on one
 * instance. Extractors with optional settings put "--name=value" flags first, each only when its
 * input is non-null, and follow them with positional arguments in a fixed order.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Sets up and invokes the text extractors.
 */
public class ExtractorsUtilities {
	private static final Logger logger = Logger.getLogger(ExtractorsUtilities.class);

	/**
	 * Each method copies this into a local string before appending its own jars. Strings are
	 * immutable, so one call's extra jars never carry over into the next call.
	 */
	String jarFile;
	// Base classpath shared by all calls.
	public ExtractorsUtilities()
	{
		// Vars.lib is joined directly to each jar name with nothing between them. The result has
		// no trailing separator: if Vars.lib were "lib/" on a system whose separator is ':', this
		// gives "lib/opencsv-2.2.jar:lib/am3.jar:lib/wizard.jar". That is why every method adds
		// File.pathSeparator before its first extra jar.
		jarFile = Vars.lib + "opencsv-2.2.jar" + File.pathSeparator;
		jarFile += Vars.lib + "am3.jar" + File.pathSeparator;
		jarFile += Vars.lib + "wizard.jar";
	}
	public void blogExtractor(String feed, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "gdata-blogger-2.0.jar" + File.pathSeparator;
		libs += Vars.lib + "gdata-core-1.0.jar" + File.pathSeparator;
		libs += Vars.lib + "google-collect-1.0-rc1.jar";
		String clazz = "edu.cmu.casos.wizard.BloggerExtractor";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// There are two fixed positional arguments and nothing is filtered, so a null feed or
		// directory reaches the array as a null element.
		command.args = new String[]{feed, outputDir};
		command.libs = libs;
		command.operationName = "blogExtractor";
		// A 1024 MB maximum-heap JVM option is set only here and in facebookExtractor; every other
		// method leaves heapSize unset.
		command.heapSize = "-Xmx1024m";
		command.runCommand();
	}

	public void facebookExtractor(String key, String secret,
			String categories, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "facebook-java-api-2.1.1.jar" + File.pathSeparator;
		libs += Vars.lib + "json-20070829.jar" + File.pathSeparator;
		libs += Vars.lib + "commons-logging-1.1.1.jar";
		String clazz = "edu.cmu.casos.wizard.FacebookExtractor";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// A null categories becomes an empty string, so the receiving class always gets exactly
		// four positionals. The output directory comes third, before categories, which differs
		// from the parameter order.
		command.args = new String[]{key, secret, outputDir, categories == null ? "" : categories};
		command.libs = libs;
		command.operationName = "facebookExtractor";
		command.heapSize = "-Xmx1024m";
		command.runCommand();

	}

	public void mailExtractor(String protocol, String username, String password,
			String server, String folder, String startDate, String endDate,
			String maxCount, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "mail.jar";
		String clazz = "edu.cmu.casos.wizard.MailExtractor";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.libs = libs;
		command.operationName = "mailExtractor";
		ArrayList<String> args = new ArrayList<String>();

		// Options are added first and only when non-null. For example, folder "INBOX" with no
		// dates or count yields "--folder=INBOX" followed by protocol, username, password, server
		// and outputDir.
		if (folder != null) args.add("--folder=" + folder);
		if (startDate != null) args.add("--start-date=" + startDate);
		if (endDate != null) args.add("--end-date=" + endDate);
		if (maxCount != null) args.add("--max-count=" + maxCount);
		// These five positionals are added unconditionally and in this order, so a null here
		// becomes a null array element.
		args.add(protocol);
		args.add(username);
		args.add(password);
		args.add(server);
		args.add(outputDir);
		command.args = args.toArray(new String[0]);
		command.runCommand();

		}
	    /**
	     * Unlike mailExtractor, username and password are optional flags here, and the newsgroup
	     * is an optional positional placed between the server and the output directory.
	     */
	    public void nntpExtractor(String server, String group, String username, String password,
	            String startDate, String endDate,
	            String maxCount, String outputDir)
    	{
	    	String libs = jarFile + File.pathSeparator;
	    	ArrayList<String> args = new ArrayList<String>();
	    	libs += Vars.lib + "mail.jar" + File.pathSeparator;
	    	libs += Vars.lib + "commons-net-2.0.jar";
			String clazz = "edu.cmu.casos.wizard.NNTPExtractor";
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
		    if (username != null) args.add("--username="+username);
		    if (password != null) args.add("--password="+password);
		    if (startDate != null) args.add("--start-date="+startDate);
		    if (endDate != null) args.add("--end-date="+endDate);
		    if (maxCount != null) args.add("--max-count="+maxCount);
		    args.add(server);
		    // Skipping a null group shortens the trailing positionals from three (server, group,
		    // outputDir) to two (server, outputDir).
		    if (group != null) args.add(group);
		    args.add(outputDir);
		    command.args = args.toArray(new String[0]);
		    command.libs = libs;
		    command.operationName = "nntpExtractor";
		    command.runCommand();
		}

	public void rssExtractor(String feed, boolean fetchLinks,
			String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jdom-1.1.jar" + File.pathSeparator;
		libs += Vars.lib + "nekohtml.jar" + File.pathSeparator;
		libs += Vars.lib + "rome-1.0.jar" + File.pathSeparator;
		libs += Vars.lib + "xercesImpl-2.7.1.jar";
		ArrayList<String> args = new ArrayList<String>();
		String clazz = "edu.cmu.casos.wizard.RSSExtractor";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// "--fetch-links" is a bare flag, present only when fetchLinks is true; the feed and
		// output directory always follow it.
		if (fetchLinks) args.add("--fetch-links");
		args.add(feed);
		args.add(outputDir);
		command.args = args.toArray(new String[0]);
		command.libs = libs;
		command.operationName = "rssExtractor";
		command.runCommand();

	}
	public void twitterExtractor(String username, String password,
			String search,
			boolean currentTrends,
			String dailyTrends,
			String weeklyTrends,
			String generateNetwork,
			String maxFollowers,
			String results,
			String language,
			String lat,
			String lon,
			String radius,
			String unit,
			String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "twitter4j-2.0.9.jar";
		String clazz = "edu.cmu.casos.wizard.TwitterExtractor";
		ArrayList<String> args = new ArrayList<String>();
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.libs = libs;
		// Each non-null setting becomes a flag, currentTrends becomes a bare flag, and lat and lon
		// map to "--latitude" and "--longitude". The output directory is the only positional and
		// always comes last. For example, search "abc" with results "50" and nothing else gives
		// "--search=abc", "--results=50", outputDir.
		if (username != null) args.add("--username=" + username);
		if (password != null) args.add("--password=" + password);
		if (search != null) args.add("--search=" + search);
		if (currentTrends) args.add("--current-trends");
		if (dailyTrends != null) args.add("--daily-trends=" + dailyTrends);
		if (weeklyTrends != null) args.add("--weekly-trends=" + weeklyTrends);
		if (generateNetwork != null) args.add("--generate-network=" + generateNetwork);
		if (maxFollowers != null) args.add("--max-followers=" + maxFollowers);
		if (results != null) args.add("--results=" + results);
		if (language != null) args.add("--language=" + language);
		if (lat != null) args.add("--latitude=" + lat);
		if (lon != null) args.add("--longitude=" + lon);
		if (radius != null) args.add("--radius=" + radius);
		if (unit != null) args.add("--unit=" + unit);
		args.add(outputDir);
		command.args = args.toArray(new String[0]);
		command.operationName = "twitterExtractor";
		command.runCommand();

	}

	public void wikiExtractor(String url, String article,
			boolean crawlImmediate, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "commons-httpclient-3.1.jar" + File.pathSeparator;
		libs += Vars.lib + "commons-codec-1.3.jar" + File.pathSeparator;
		libs += Vars.lib + "json-20070829.jar" + File.pathSeparator;
		libs += Vars.lib + "nekohtml.jar" + File.pathSeparator;
		libs += Vars.lib + "xercesImpl-2.7.1.jar";

		ArrayList<String> args = new ArrayList<String>();
		String clazz = "edu.cmu.casos.wizard.MediaWikiExtractor";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// "--crawl-immediate" is the only optional flag; url, article and output directory always
		// follow it in that order.
		if(crawlImmediate) args.add("--crawl-immediate");
		args.add(url);
		args.add(article);
		args.add(outputDir);
		command.args = args.toArray(new String[args.size()]);
		command.libs = libs;
		command.operationName = "wikiExtractor";
		command.runCommand();

	}

	public void yahooExtractor(String search, boolean printTotal,
			String firstIndex, String results,boolean useTitle,
			String region,String type,String language,
			String site,String format,boolean similarOk, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "json-20070829.jar" + File.pathSeparator;
		libs += Vars.lib + "xercesImpl-2.7.1.jar" + File.pathSeparator;
		libs += Vars.lib + "nekohtml.jar";
		ArrayList<String> args = new ArrayList<String>();
		String clazz = "edu.cmu.casos.wizard.YahooExtractor";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// Flag names differ from the parameter names: printTotal becomes "--printAllNumResults",
		// results becomes "--numResults" and useTitle becomes "--setTitle". The search string and
		// output directory always end the list.
		if(printTotal) args.add("--printAllNumResults");
		if(firstIndex!= null) args.add("--firstIndex="+firstIndex);
		if(results!= null) args.add("--numResults="+results);
		if(useTitle) args.add("--setTitle");
		if(region!= null) args.add("--region="+region);
		if(type!= null) args.add("--type="+type);
		if(language!= null) args.add("--language="+language);
		if(site!= null) args.add("--site="+site);
		if(format!= null) args.add("--format="+format);
		args.add(search);
		args.add(outputDir);
		command.args = args.toArray(new String[args.size()]);
		command.libs = libs;
		command.operationName = "yahooExtractor";
		command.runCommand();
	}

	public void excelConverter(String inputDir, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "poi-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-scratchpad-3.7-20101029.jar";
		String clazz = "edu.cmu.casos.automap.ExcelConverter";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[]{inputDir, outputDir};
		command.libs = libs;
		command.operationName = "excelConverter";
		// Errors are sent to conversionErrors.log inside the output directory, so outputDir "out"
		// on a Unix system gives "out/conversionErrors.log". The PowerPoint, Word and both PDF
		// paths build the same file name.
		command.errorFile = outputDir + File.separator + "conversionErrors.log";
		command.runCommand();

	}

	public void powerPointConverter(String inputDir, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "poi-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-scratchpad-3.7-20101029.jar";
		String clazz = "edu.cmu.casos.automap.PowerPointConverter";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[]{inputDir, outputDir};
		command.libs = libs;
		command.operationName = "powerPointConverter";
		command.errorFile = outputDir + File.separator + "conversionErrors.log";
		command.runCommand();

	}
	//Uses Apache PDFToText (pdfToTextProject.jar) when converter is "apache", otherwise iText
	public void pdfConverter(String inputDir, String outputDir, String converter)
	{
		// converter must be non-null because equalsIgnoreCase is called on it. "Apache", "APACHE"
		// and "apache" all select this branch, and any other string selects the iText branch.
		if (converter.equalsIgnoreCase("apache"))
		{
			String libs = jarFile + File.pathSeparator;
			libs += Vars.lib + "pdfToTextProject.jar";
			// No main class is set on this JarCommand; the whole classpath string goes into its
			// jar field, and "-a" is placed ahead of the two directories.
			ScriptRunHelper.JarCommand command = new ScriptRunHelper.JarCommand();
			command.jar = libs;
			command.args = new String[]{"-a", inputDir, outputDir};
			command.operationName = "pdfConverter";
			command.errorFile = outputDir + File.separator + "conversionErrors.log";
			command.runCommand();

		}
		else{
			// This branch adds the iText jar and three bc jars, and passes only the input and
			// output directories, without "-a".
			String libs = jarFile + File.pathSeparator;
			libs += Vars.lib + "iText-2.1.6.jar" + File.pathSeparator;
			libs += Vars.lib + "bcprov-jdk16-143.jar" + File.pathSeparator;
			libs += Vars.lib + "bcmail-jdk16-143.jar" + File.pathSeparator;
			libs += Vars.lib + "bctsp-jdk16-143.jar" + File.pathSeparator;
			String clazz = "edu.cmu.casos.automap.PdfConverter";
			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
			command.args = new String[]{inputDir, outputDir};
			command.libs = libs;
			command.operationName = "pdfConverter";
			command.errorFile = outputDir + File.separator + "conversionErrors.log";
			command.runCommand();
		}

	}


	public void webScraper(String outputDir, String url)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "websphinx.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-scratchpad-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "iText-2.1.6.jar" + File.pathSeparator;
		libs += Vars.lib + "bcprov-jdk16-143.jar" + File.pathSeparator;
		libs += Vars.lib + "bcmail-jdk16-143.jar" + File.pathSeparator;
		libs += Vars.lib + "bctsp-jdk16-143.jar";
		String clazz = "edu.cmu.casos.automap.SpiderDriver";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The output directory comes first and the URL second, the reverse of the converters'
		// input-then-output layout.
		command.args = new String[]{outputDir, url};
		command.libs = libs;
		command.operationName = "webScraper";
		command.runCommand();

	}

	public void wordDocConverter(String inputDir, String outputDir)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "poi-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-scratchpad-3.7-20101029.jar";
		String clazz = "edu.cmu.casos.automap.WordDocConverter";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[]{inputDir, outputDir};
		command.libs = libs;
		command.operationName = "wordDocConverter";
		command.errorFile = outputDir + File.separator + "conversionErrors.log";
		command.runCommand();

	}
	/**
	 * Only the jsoup jar is added, and no error file is set, unlike the Office and PDF converters.
	 */
	public void extractTextFromHTML(String inputDir, String outputDir)
	{

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "jsoup-1.5.2.jar";

		String clazz = "edu.cmu.casos.automap.ExtractTextFromHTML";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[]{inputDir, outputDir};
		command.libs = libs;
		command.operationName = "ExtractTextFromHTML";

		command.runCommand();
	}

	public void mergeHyphenWords(String inputDir, String outputDir)
	{

		// The base classpath is used as it is, with no separator appended, because this method
		// adds no extra jars.
		String libs = jarFile;
		String clazz = "edu.cmu.casos.automap.OCRHelper";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[]{inputDir, outputDir};
		command.libs = libs;
		command.operationName = "MergeHyphenWords";
		command.runCommand();
	}


	public void rtfConverter(String inputDir, String outputDir)
	{

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "wizard.jar";
		String clazz = "edu.cmu.casos.wizard.RTFToTxtConverter";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = new String[]{inputDir, outputDir};
		command.libs = libs;
		command.operationName = "ConvertRTFToTXT";
		command.runCommand();
	}

	public void splitLexisNexis(String inputDir, String outputDir, String optionFlag)
	{

		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "wizard.jar";
		String clazz = "edu.cmu.casos.wizard.SplitLexis";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// optionFlag is passed first, ahead of the directories, and as given; a null flag would
		// become a null array element.
		command.args = new String[]{optionFlag, inputDir, outputDir};
		command.libs = libs;
		command.operationName = "SplitLexisNexis";
		command.runCommand();
	}


	public void officeConverter(String inputDir, String outputDir, String extension)
	{
		String libs = jarFile + File.pathSeparator;
		libs += Vars.lib + "poi-ooxml-schemas-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-ooxml-3.7-20101029.jar" + File.pathSeparator;
		libs += Vars.lib + "xmlbeans-2.3.0.jar" + File.pathSeparator;
		libs += Vars.lib + "dom4j-1.6.1.jar" + File.pathSeparator;
		libs += Vars.lib + "poi-scratchpad-3.7-20101029.jar";
		String clazz = "edu.cmu.casos.automap.Office2010Converter";
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		// The extension is forwarded as the third positional after the two directories. This
		// converter adds the ooxml, xmlbeans and dom4j jars to the POI jars and sets no error
		// file.
		command.args = new String[]{inputDir, outputDir, extension};
		command.libs = libs;
		command.operationName = "ConvertOfficeFiles";
		command.runCommand();

	}

}
