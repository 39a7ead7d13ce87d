/*
 * For each .xml file in the directory, takes the first date-like number in its name, parses it
 * with MetaMatrixFactory.parseDate, sets that date on the meta-network and writes the file back
 * over itself. Files whose names yield no date are skipped with a warning.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates each meta-network (.xml) of a directory, in place, by the date in its file name: year,
 * month and day (2010-03-15, 20100315, 2010_03_15...), or a year alone.
 */
public class AddTimeFileName {

	/**
	 * The lookarounds stop a year from being cut out of a longer digit run, and month and day must
	 * appear together. Example: "net_2010-03-15.xml" yields 2010, 03 and 15, passed as "20100315",
	 * while "net_2010.xml" passes "2010" alone.
	 */
	static final Pattern DATE = Pattern.compile("(?<!\\d)((?:19|20)\\d{2})(?:[-_.]?(\\d{2})[-_.]?(\\d{2}))?(?!\\d)");

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: input_directory");
			System.exit(1);
		}
		try {
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				Matcher m = DATE.matcher(name);
				MetaDate date = m.find() ? MetaMatrixFactory.parseDate(m.group(1) + (m.group(2) == null ? "" : m.group(2) + m.group(3))) : null;
				if (date == null) {
					System.out.println("Warning: no date in the file name " + name);
					continue;
				}
				File file = new File(args[0], name);
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(file.getPath());
				metaMatrix.setDate(date);
				metaMatrix.writeToFile(file);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "AddTimeFileName");
		}
	}
}
