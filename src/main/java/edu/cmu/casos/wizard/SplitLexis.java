/*
 * Splits one LexisNexis-style text export into one file per document. main reads the input line by
 * line. A line of the form "N of M DOCUMENTS" starts a new document: it closes the previous writer
 * and opens a file named either by running number or, with -date, by the publication date read
 * from the lines that follow. Lines before the first such marker are dropped, and all later lines
 * go to the current file. containsDigits decides which line holds the date, and usage prints help
 * and exits.
 */
package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

public class SplitLexis
{
    private static final String DATE = "-date";
    private static final String NUMBER = "-number";
	public static void main(String[] args) {
        String inputFile = null;
        String outputDir = null;
        boolean dateSort = false;
        // Flags may appear anywhere on the command line, and the last of -date or -number wins.
        // The first two other arguments are the input file and the output directory, and a third
        // one calls usage, which exits.
        for (int i=0; i<args.length; i++) {
            if (args[i].equals(DATE)) {
                dateSort = true;
            } else if (args[i].equals(NUMBER)) {
                dateSort = false;
            } else if (inputFile == null) {
                inputFile = args[i];
            } else if (outputDir == null) {
                outputDir = args[i];
            } else {
                usage();
            }
        }
		
		if (inputFile == null || outputDir == null) {
			usage();
		}
		
		// A trailing separator is added so that file names can be appended directly.
		if (!outputDir.endsWith(File.separator)) outputDir += File.separator;

        try {
            Scanner sc = new Scanner( new BufferedReader(new FileReader(inputFile)) );
            // currNum is the number of the next document marker to look for. It stays 1 until the
            // first header line sets it.
            int currNum = 1;
            int numDocs = 0;
            ArrayList<String> filenames = new ArrayList<String>();
            BufferedWriter out = null;

            while (sc.hasNextLine()) {
                String nextLine = sc.nextLine();

                // get number of documents to extract and first in series
                if (currNum == 1 && nextLine.contains("of") && nextLine.contains("DOCUMENTS")) {
                    // For example, "  1 of 250 DOCUMENTS" is trimmed and split into
                    // ["1","of","250","DOCUMENTS"], giving currNum=1 and numDocs=250. The split is
                    // on single whitespace characters, so two spaces in a row would put an empty
                    // token in the array and parseInt would fail.
                    nextLine = nextLine.trim();
                    String[] firstInfo = nextLine.split("\\s");
                    currNum = Integer.parseInt(firstInfo[0]);
                    numDocs = Integer.parseInt(firstInfo[2]);
                }


                // if new text file is next
                if (nextLine.contains(currNum + " of " + numDocs + " DOCUMENTS"))
                {
                    if (out != null)
                    {
                        out.close();
                    }
                    // Moving currNum forward makes the next match look for "N+1 of M DOCUMENTS".
                    currNum += 1;
                    String ArticleName;
                    String datev=null, newspaper=null;
                    if(dateSort) {
                        // In date mode, the first non-blank line after the marker is taken as the
                        // newspaper.
                        do {
                            newspaper = sc.nextLine();
                        } while (newspaper != null && newspaper.trim().isEmpty());
                        if(newspaper == null) {
                            System.out.println("ERROR: improper format.");
                            System.exit(-1);
                        }
                        // Lines without digits are appended to the newspaper text, and datev is
                        // reset to "" so the loop continues. The first line with a digit is taken
                        // as the date line.
                        do {
                            datev = sc.nextLine();
                            datev = datev.trim();
                            if (containsDigits(datev))
                                break;
                            newspaper = newspaper + "\n" + datev;
                            datev = "";
                        } while (datev != null && datev.trim().isEmpty());
                        if(datev == null) {
                            System.out.println("ERROR: improper format.");
                            System.exit(-1);
                        }
                        // The first three tokens are parsed with the default-locale LONG date
                        // format. For example, "March 4, 2009 Wednesday" gives "March 4, 2009" and
                        // then the name "20090304" after zero-padding.
                        String[] dateSplit = datev.split("\\s");
                        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
                        Date date = format.parse(dateSplit[0] +" " +dateSplit[1] +" "+ dateSplit[2]);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int day = calendar.get(Calendar.DATE);
                        int month = 1+calendar.get(Calendar.MONTH);
                        int year = calendar.get(Calendar.YEAR);
                        String dayStr = Integer.toString(day);
                        String monthStr = Integer.toString(month);
                        String yearStr = Integer.toString(year);
                        if (dayStr.length() < 2)
                            dayStr = "0" + dayStr;
                        if (monthStr.length() < 2)
                            monthStr = "0" + monthStr;
                        ArticleName = yearStr + monthStr + dayStr;
                    } else {
                        ArticleName = "LexisNexis" + currNum;
                    }
                    // Name clashes are resolved with a letter that starts at 'z' and counts down.
                    // When it reaches 'a', 'a' is prefixed to the base name and the letter resets
                    // to 'z'. The list stores ArticleName+ext, but the file is named
                    // ext+ArticleName; for example, two articles dated 20090304 become
                    // z20090304.txt and y20090304.txt.
                    char ext = 'z';
                    while (filenames.contains( ArticleName+ ext ))
                    {
                        ext--;
                        if (ext == 'a')
                        {
                            ArticleName = ext + ArticleName;
                            ext = 'z';
                        }
                    }

                    filenames.add(ArticleName+ext);
                    // The writer opens in append mode, so running again into the same directory
                    // adds to existing files instead of replacing them.
                    FileWriter fstream = new FileWriter( outputDir+ext+ArticleName+".txt", true);
                    out = new BufferedWriter(fstream);
                    // Each file starts with the marker line and then, in date mode, the newspaper
                    // and date lines that were already read.
                    out.write(nextLine);
                    out.newLine();
                    if (newspaper != null) {
                        out.write(newspaper);
                        out.newLine();
                    }
                    if (datev != null) {
                        out.write(datev);
                        out.newLine();
                    }
                }
                else
                {
                    // currNum is above 1 only after the first marker has opened a writer, so the
                    // preamble before it is discarded and out is never null here.
                    if (currNum > 1) {
                        out.write(nextLine);
                        out.newLine();
                    }
                }
            }

            if (out != null)
            {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(-1);
        }
	}

    /**
     * Returns true at the first digit found, and false for an empty string.
     */
    public static boolean containsDigits(String str)
    {
        char[] arr = str.toCharArray();
        for (int i=0; i<arr.length; i++)
        {
            if (Character.isDigit(arr[i]))
                return true;
        }
        return false;
    }
	
	private static void usage() {
        System.err.println("Usage: java splitLexis [OPTIONS] <Input File> [Output Directory]\n -date                         Name the articles by date\n -number                       Name article by number\n  <Input File>                 The Input File to use\n  [Output Directory]           The Output Directory to write the text to\n");
		System.exit(1);
	}
}
