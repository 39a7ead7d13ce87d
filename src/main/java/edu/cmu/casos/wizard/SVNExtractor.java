/*
 * Reads the whole log of a Subversion repository and turns it into CSV rows, writes one text file
 * for each revision, then passes the CSV directories to Utils.generateNetwork. main checks the
 * arguments, creates five subdirectories under the output directory, opens the concept, semantic
 * and properties writers, and hands an anonymous LogMessageCallback to logMessages. That callback
 * runs once per revision it is given and appends rows to the shared writers. The sets of authors,
 * dates and paths live across callbacks, so each of these gets only one concept row. The writers
 * are closed before generateNetwork is called, which flushes every buffered row first.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.automap.CSVUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.LogMessageCallback;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.RevisionRange;
import org.tigris.subversion.javahl.SVNClient;

public class SVNExtractor {
	private static String semanticDir = "semantic" + File.separator;
	private static String conceptDir = "concept" + File.separator;
	private static String propertiesDir = "properties" + File.separator;
	private static String networkDir = "networks" + File.separator;
	private static String bodyDir = "body" + File.separator;
	private static String csvName = "svn.csv";

	public static void main(String[] args) throws Exception {
		// Only two or four arguments are accepted, so a username without a password, with three
		// arguments, prints the usage and exits.
		if (args.length != 2 && args.length != 4) {
			System.out.println("Usage: <output_dir> <server> [<username> <password>]");
			System.exit(1);
		}

		final SVNClient svn = new SVNClient();
		String repos = args[1];
		if (args.length == 4) {
			String username = args[2];
			String password = args[3];
			svn.username(username);
			svn.password(password);

		}

		final String outputDir;
		// The output directory is given a trailing separator so it can be joined directly to the
		// subdirectory names; for example "out" becomes "out/" and then "out/body/".
		if (args[0].endsWith(File.separator))
			outputDir = args[0];
		else
			outputDir = args[0] + File.separator;

		Utils.createDir(outputDir + bodyDir);
		Utils.createDir(outputDir + semanticDir);
		Utils.createDir(outputDir + conceptDir);
		Utils.createDir(outputDir + propertiesDir);
		Utils.createDir(outputDir + networkDir);

		try {

			FileOutputStream conceptFos = new FileOutputStream(outputDir + conceptDir + csvName);
			final BufferedWriter conceptOut = new BufferedWriter(new OutputStreamWriter(conceptFos));

			FileOutputStream semanticFos = new FileOutputStream(outputDir + semanticDir + csvName);
			final BufferedWriter semanticOut = new BufferedWriter(new OutputStreamWriter(semanticFos));

			FileOutputStream propertiesFos = new FileOutputStream(outputDir + propertiesDir + csvName);
			final BufferedWriter propertiesOut = new BufferedWriter(new OutputStreamWriter(propertiesFos));

			// The pattern expects exactly three fraction digits and a literal Z, so each svn:date
			// is trimmed to fit before it is parsed.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

			// write headings of csv's.
			conceptOut.write("concept,meta");
			conceptOut.newLine();
			semanticOut.write("concept,concept,frequency");
			semanticOut.newLine();
			propertiesOut.write("server," + repos);
			propertiesOut.newLine();

			// HashSet.add returns true only for a value not yet in the set, so these sets stop the
			// callback from writing a concept row twice.
			final Set<String> authors = new HashSet<String>();
			final Set<String> dates = new HashSet<String>();
			final Set<String> paths = new HashSet<String>();

			String revprops[] = {"svn:log", "svn:date", "svn:author"};
			// One range from HEAD down to revision 0 asks for the full history of the repository.
			RevisionRange[] range = {new RevisionRange(Revision.HEAD, new Revision.Number(0L))};
			// The revision properties requested here are the three that the callback reads from
			// its map.
			svn.logMessages(repos, null, range, false, true, false, revprops, 0L,
					new LogMessageCallback() {
						public void singleMessage(ChangePath[] changePaths, long revision, Map revprops, boolean hasChildren) {
							String author = (String) revprops.get("svn:author");
							String log = (String) revprops.get("svn:log");
							String date = (String) revprops.get("svn:date");
							try {
								// write the body of the revision.
								FileOutputStream bodyFos = new FileOutputStream(outputDir + bodyDir + revision + ".txt");
								BufferedWriter bodyOut = new BufferedWriter(new OutputStreamWriter(bodyFos));
								// A revision with no log message still gets a body file, and that
								// file is empty.
								if (log != null) {
									bodyOut.write(log);
									bodyOut.newLine();
								}
								bodyOut.close();
								String rev = "revision" + revision;
								// Each changed path becomes a resource concept. When the path was
								// copied, its source is also registered and a
								// source-to-destination link is written. Every path is then linked
								// from the revision node.
								for (ChangePath cp : changePaths) {
									String src = cp.getCopySrcPath();
									String dst = cp.getPath();
									if (paths.add(dst)) {
										String[] row = {dst, "resource"};
										conceptOut.write(CSVUtils.makeRowFromArray(row));
										conceptOut.newLine();
									}
									if (src != null) {
										if (paths.add(src)) {
											String[] row = {src, "resource"};
											conceptOut.write(CSVUtils.makeRowFromArray(row));
											conceptOut.newLine();
										}
										String[] semantic = {src, dst, "1"};
										semanticOut.write(CSVUtils.makeRowFromArray(semantic));
										semanticOut.newLine();
									}
									String[] semantic = {rev, dst, "1"};
									semanticOut.write(CSVUtils.makeRowFromArray(semantic));
									semanticOut.newLine();
								}

								// An author gets an agent concept row only the first time it
								// appears, but the author-to-revision link below is written for
								// every revision.
								if (authors.add(author)) {
									String[] row = {author, "agent"};
									conceptOut.write(CSVUtils.makeRowFromArray(row));
									conceptOut.newLine();
								}

								// parse the date.
								date = date.substring(0, 22) + date.substring(25);
								// For example, "2009-03-04T12:30:45.123456Z" becomes
								// "2009-03-04T12:30:45.12" + "6Z" = "2009-03-04T12:30:45.126Z",
								// which has the three fraction digits the pattern expects. A
								// shorter string throws and ends the run through the catch below.
								Date d = sdf.parse(date);
								String formattedDate = Utils.automapDate(d);

								// The event rows are deduplicated on the trimmed timestamp string,
								// not on the formatted date that is written.
								if (dates.add(date)) {
									String[] row = {formattedDate, "event"};
									conceptOut.write(CSVUtils.makeRowFromArray(row));
									conceptOut.newLine();
								}
								// The revision concept row is written without a set check.
								String[] concept = {rev, "resource"};
								conceptOut.write(CSVUtils.makeRowFromArray(concept));
								conceptOut.newLine();

								// Each revision links its author to the revision and the revision
								// to its date, and both links have a frequency of 1.
								String[] semantic = {author, rev, "1"};
								semanticOut.write(CSVUtils.makeRowFromArray(semantic));
								semanticOut.newLine();

								semantic = new String[]{rev, formattedDate, "1"};
								semanticOut.write(CSVUtils.makeRowFromArray(semantic));
								semanticOut.newLine();

							} catch (Exception e) {
								// Any failure inside one revision exits the process, and files
								// already written stay as they are.
								System.out.println(Debug.exceptionMessage("SVNExtractor"));
								e.printStackTrace();
								System.exit(1);
							}
						}
					}
			);

			// Cleanup streams and generate our network.
			conceptOut.close();
			// Closing the writers flushes their rows to disk before generateNetwork is handed
			// those directories.
			semanticOut.close();
			propertiesOut.close();

			Utils.generateNetwork(outputDir + conceptDir, outputDir + semanticDir, outputDir + propertiesDir, outputDir + networkDir);
		} catch (Exception e) {
			System.out.println(Debug.exceptionMessage("SVNExtractor"));
			e.printStackTrace();
			System.exit(1);
		}


	}
}
