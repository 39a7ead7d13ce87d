/*
 * Cleans and then validates every spreadsheet change list in a fixed input folder, writing each
 * cleaned copy as a CSV file in a fixed output folder. For each file, main calls clean only when
 * the CSV does not exist yet, then always runs validate on the CSV. Both steps report problems
 * through the log entry list of the reader or applicator. The first failure stops the loop, so
 * "Completed." prints only when every file passed.
 */
package edu.cmu.casos.automap.thesaurus.toolbox;

import edu.cmu.casos.automap.conceptmap.LogEntry;
import edu.cmu.casos.automap.thesaurus.ThesaurusChangeList;
import edu.cmu.casos.automap.thesaurus.ThesaurusChangeListApplicator;
import edu.cmu.casos.automap.thesaurus.ThesaurusChangeListFileReader;
import edu.cmu.casos.automap.thesaurus.ThesaurusChangeListFileWriter;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Cleans thesaurus change list files and validates the cleaned output.
 */
public class PreProcessThesaurusChangeListFile {

    public static boolean clean(String filenameIn, String filenameOut) throws Exception {
        System.out.println("Cleaning.");

        // Names that differ only in letter case also count as the same, so the input file can
        // never be overwritten.
        if (filenameIn.equalsIgnoreCase(filenameOut)) {
            throw new Exception("Input and output filenames must not be the same.");
        }

        ThesaurusChangeListFileReader reader = new ThesaurusChangeListFileReader();
        ThesaurusChangeList changeList = reader.read(filenameIn);
        // Any log entry from the reader means the input had problems, so nothing is written and
        // false makes main stop.
        if (reader.getLogEntryList().isEmpty()) {
            new ThesaurusChangeListFileWriter().write(changeList, filenameOut);
            System.out.println("Saved cleaned change list to: " + new File(filenameOut).getName());
            return true;
        }

        return false;
    }

    public static boolean validate(String filenameIn1) throws Exception {

        System.out.println("Validating.");

        ThesaurusChangeListApplicator applicator = new ThesaurusChangeListApplicator();
        applicator.read(filenameIn1);
        if (applicator.getLogEntryList().isEmpty()) {
            System.out.println("Success: validated thesaurus add/modify lines.");
            return true;
        }

        // Each problem is printed with its source line number so the cleaned file can be corrected
        // by hand.
        for (LogEntry logEntry : applicator.getLogEntryList()) {
            System.out.println("Line " + logEntry.getLine() + ": " + logEntry.getDescription());
        }

        return false;
    }

    public static void main(String[] args) {
        File dirIn  = new File("F:/automap_files/universal_master_thesaurus/change_files/");
        File dirOut = new File("F:/automap_files/universal_master_thesaurus/change_files_cleaned/");

        try {
            boolean status = true;
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Skips names containing "~$", such as the temporary lock files that
                    // spreadsheet programs create next to open workbooks.
                    return name.endsWith(".xlsx") && !name.contains("~$");
                }
            };
            for (File fileIn : dirIn.listFiles(filter)) {
                System.out.println("----------------------------------------------------------------------");
                System.out.println("Processing: " + fileIn.getAbsolutePath());

                String name = FileUtils.getFilenameNoExtension(fileIn.getAbsolutePath());
                // The output keeps the base name and switches the extension, e.g. "abc.xlsx"
                // becomes "abc.csv" in the output folder.
                File fileOut = new File(dirOut + OraConstants.FILE_SEPARATOR + name + ".csv");

                // An existing CSV counts as already cleaned, so a rerun skips cleaning for it but
                // still validates it.
                if (!fileOut.exists()) {
                    if (!clean(fileIn.getAbsolutePath(), fileOut.getAbsolutePath())) {
                        status = false;
                        break;
                    }
                }
                else {
                    System.out.println("Skipping cleaning: output file already exists.");
                }

                if (fileOut.exists()) {
                    if (!validate(fileOut.getAbsolutePath())) {
                        // A CSV that fails validation is deleted, so the next run cleans it again
                        // instead of skipping it.
                        fileOut.delete();
                        status = false;
                        break;
                    }
                }
            }

            if (status) {
                System.out.println("----------------------------------------------------------------------");
                System.out.println("Completed.");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
