/*
 * Downloads articles from one NNTP newsgroup, writing each article's headers and body to separate
 * files in an output directory. main parses the flags and three positional arguments (server with
 * an optional port, group and output directory), prepares body and header subdirectories,
 * connects, and authenticates when credentials are given. It then walks the group backwards from
 * its last article. For each article it parses the header's Date and checks it against the
 * optional start and end dates; a matching article's files are named from its Message-ID. The walk
 * stops after maxCount saved articles, or when no previous article can be selected.
 */
package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MailDateFormat;

import org.apache.commons.net.nntp.NNTPClient;
import org.apache.commons.net.nntp.NewsgroupInfo;

public class NNTPExtractor {
	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: NNTPExtractor [options] server newsgroup output_dir");
			System.out.println("Server string is of the form address[:port]");
			System.out.println("Options:");
			System.out.println("--username=STRING         Username to authenticate with");
			System.out.println("--password=STRING         Password to authenticate with");
			System.out.println("--start-date=YYYY-MM-DD   Only download messages from after specified date (inclusive)");
			System.out.println("--end-date=YYYY-MM-DD     Only download messages from before specified date (exclusive)");
			System.out.println("--max-count=COUNT         Maximum number of messages to download");
			System.exit(1);
		}
		
		String server = null;
		String username = null;
		String password = null;
		String group = null;
		String outputDir = null;
		
		int port = 119;
		// Integer.MAX_VALUE acts as no limit; a --max-count below 1 exits instead.
		int maxCount = Integer.MAX_VALUE;
		
		Date start = null;
		Date end = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		// Flags may appear in any position; every other argument is positional and fills server,
		// group and output directory in that order.
		for (String s : args) {
			if (s.startsWith("--username=")) {
				username = s.substring(s.indexOf("=") + 1);
			} else if (s.startsWith("--password=")) {
				password = s.substring(s.indexOf("=") + 1);
			} else if (s.startsWith("--start-date=")) {
				s = s.substring(s.indexOf("=") + 1);
				
				try {
					start = sdf.parse(s);
				} catch (Exception e) {
					System.out.println("Invalid date format.");
					System.exit(1);
				}
			} else if (s.startsWith("--end-date=")) {
				s = s.substring(s.indexOf("=") + 1);
				
				try {
					end = sdf.parse(s);
				} catch (Exception e) {
					System.out.println("Invalid date format.");
					System.exit(1);
				}
			} else if (s.startsWith("--max-count=")) {
				maxCount = Integer.parseInt(s.substring(s.indexOf("=") + 1));
				if (maxCount < 1) {
					System.out.println("Invalid max count.");
					System.exit(1);
				}
			} else {
				if (server == null) {
					// Optional ":port" suffix on the server address
					if (s.matches(".*:\\d{1,5}$")) {
						int index = s.lastIndexOf(':');
						port = Integer.parseInt(s.substring(index + 1));
						server = s.substring(0, index);
					} else {
						server = s;
					}
				} else if (group == null) {
					group = s;
				} else if (outputDir == null) {
					outputDir = s;
				} else {
					System.out.println("Excess parameter '" + s + "' ignored.");
				}
			}
		}
		
		// Checking only the output directory is enough, because positional slots fill in order, so
		// a set output directory means server and group are set too.
		if (outputDir == null) {
			System.out.println("Too few parameters.");
			System.exit(1);
		}
		
		// A trailing separator lets subdirectory and file names be appended by plain
		// concatenation.
		if (!outputDir.endsWith(File.separator)){
			outputDir += File.separator;
		}
		String outputBody = outputDir + "body" + File.separator;
		String outputHeader = outputDir + "header" + File.separator;
		
        Utils.createDir(outputBody);
        Utils.createDir(outputHeader);
		
		// Credentials are all or nothing, and authentication runs only when both are present.
		if ( (username != null && password == null) || 
			 (username == null && password != null) ) {
			System.out.println("--username and --password must be used together.");
			System.exit(1);
		}
		
		try {
			@SuppressWarnings("deprecation")
			NNTPClient nntp = new NNTPClient();
			nntp.connect(server, port);
			if (username != null && !nntp.authenticate(username, password)) {
				System.out.println("Authentication failed.");
				nntp.logout();
				nntp.disconnect();
				System.exit(1);
			}
			
			// selectNewsgroup fills info, and its last article number is where the backward walk
			// starts.
			NewsgroupInfo info = new NewsgroupInfo();
			if (!nntp.selectNewsgroup(group, info)) {
				System.out.println("Could not select newsgroup '" + group + "'.");
				nntp.logout();
				nntp.disconnect();
				System.exit(1);
			}
			
			int count = 0;
			
			String line;
			Reader reader;
			BufferedReader article;
			FileOutputStream fos;
			BufferedWriter out;
			MailDateFormat mdf = new MailDateFormat();
			// Walk the group backwards, newest article first
			nntp.selectArticle(info.getLastArticle());
			while (count < maxCount) {
				// A null reader means this article's header could not be fetched, so the article
				// is skipped by stepping back; the loop ends if there is no previous article.
				reader = nntp.retrieveArticleHeader();
				if (reader == null) {
					if (!nntp.selectPreviousArticle()) {
						break;
					}
					continue;
				}
				article = new BufferedReader(reader);
				StringBuilder headerBuf = new StringBuilder();
				while ( (line = article.readLine()) != null) {
					headerBuf.append(line);
					headerBuf.append('\n');
				}
				// The collected header text is turned back into UTF-8 bytes so InternetHeaders can
				// parse it from a stream.
				InputStream is = new ByteArrayInputStream(headerBuf.toString().getBytes("utf-8"));
				InternetHeaders headers = new InternetHeaders(is);
				String dateStr = headers.getHeader("Date", null);
				Date date = mdf.parse(dateStr);
				// An article outside the date window is neither saved nor counted toward maxCount,
				// but the walk still moves to the previous article.
				if ( (start == null || date.after(start)) && (end == null || date.before(end)) ) {
					String filename = headers.getHeader("Message-ID", null);
					// The first and last characters (the angle brackets) are dropped, and each
					// non-alphanumeric character becomes an underscore, so "<a.b@c>" becomes
					// "a_b_c.txt"; the same name pairs the header and body files.
					filename = filename.substring(1, filename.length() - 1);
					filename = filename.replaceAll("[^A-Za-z0-9]", "_") + ".txt";
					
					fos = new FileOutputStream(outputHeader + filename);
					out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
					// Every header except Subject goes to the header file, and Subject is written
					// as the body file's first line instead.
					String[] headerFilter = {"Subject"}; 
					Enumeration<Header> itr = headers.getNonMatchingHeaders(headerFilter);
					while (itr.hasMoreElements()) {
						Header h = itr.nextElement();
						out.write(h.getName() + ": " + h.getValue());
						out.newLine();
					}
					out.close();
					
					reader = nntp.retrieveArticleBody();
					// When the body cannot be fetched, the header file already written stays on
					// disk and count is not incremented.
					if (reader == null) {
						if (!nntp.selectPreviousArticle()) {
							break;
						}
						continue;
					}
					
					article = new BufferedReader(reader);
					fos = new FileOutputStream(outputBody + filename);
					out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
					// The subject goes on the first line of the body file
					String subject = headers.getHeader("Subject", null);
					out.write(subject != null ? subject : "");
					out.newLine();
					
					while ( (line = article.readLine()) != null) {
						out.write(line);
						out.newLine();
					}
					out.close();
					
					++count;
				}
				// After a processed article the walk moves one article back; a false result from
				// the server ends the loop.
				if (!nntp.selectPreviousArticle()) {
					break;
				}
			}
			nntp.logout();
			nntp.disconnect();
			// count is the number of articles whose body file was written.
			System.out.println(count + " messages");
		} catch (Exception e) {
			// Any exception from the connection, header or date parsing, or file writing ends the
			// run with exit status 1.
			System.out.println(Debug.exceptionMessage("NNTPExtractor"));
			e.printStackTrace();
			System.exit(1);
		}
	}
}
