/*
 * Copies every file in a fixed directory to a sibling whose name has "RH.txt" appended, stripping
 * all double-quote characters from each line. When removeNone is set, lines containing a tab
 * followed by "none" are left out. Any exception is printed and ends the JVM.
 */
package edu.cmu.casos.rex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;

public class RemoveHyphens {

    public static final String baseDir = "C:/Documents and Settings/user/My Documents/rex/data/" +
    		"inference_results/filesForHyphenRemove";

    public static void main(String[] args) {
	new RemoveHyphens();
    }

    /**
     * When true, lines containing "\tnone" are not copied.
     */
    boolean removeNone = false;

    public RemoveHyphens() {
	try {
	    File directory = new File(baseDir);

	    // get all the files from a directory
	    File[] fFiles = directory.listFiles();
	    System.out.println(fFiles);
	    for (int i = 0; i < fFiles.length; i++) {
		// Outputs land in the same directory, so a later run also processes the earlier outputs.
		removeHyphensFromSingleFile(fFiles[i], new File(fFiles[i]
			.getAbsolutePath()
			+ "RH.txt"));
	    }

	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".RemoveHyphens() error: " + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    public void removeHyphensFromSingleFile(File inputF, File outputF) {
	try {

	    FileReader fr = new FileReader(inputF);
	    LineNumberReader lnr = new LineNumberReader(fr);

	    FileWriter fw = new FileWriter(outputF);
	    PrintWriter pw = new PrintWriter(fw);

	    String line = "";
	    while ((line = lnr.readLine()) != null) {

		// Removes every double quote in the line, wherever it appears.
		line = line.replace("\"", "");

		line = line.replace("\"", "");
		if (removeNone) {
		    if (line.indexOf("\tnone") == -1)
			pw.println(line);
		} else {
		    pw.println(line);
		}

	    }

	    lnr.close();
	    fr.close();

	    fw.close();
	    pw.close();
	} catch (Exception e) {
	    System.out.println(this.getClass().getName()
		    + ".RemoveHyphens() error: " + e);
	    e.printStackTrace();
	    System.exit(1);
	}
    }
}
