/*
 * Lowercases the concept column of every CSV file in an input directory and writes each result
 * under the same file name in an output directory. Each file's header line locates the column
 * named concept and is copied unchanged; every data row is then rewritten with only that column
 * changed. Values found on the optional exception list keep their case. Files that are empty or
 * lack the concept column still produce an empty output file plus a console message. Any exception
 * goes to Debug.exceptHandler and ends processing of the remaining files.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LowercaseConcepts {
    public static void main(String[] args) {
        // Two arguments are required and a third, optional one names the exception list file; any
        // other count exits with status 1.
        if ((args.length != 2) && (args.length != 3)) {
            System.out
                    .println("usage: input_directory output_directory (exception_list)");
            System.exit(1);
        }

        String inputDir = args[0];
        String outputDir = args[1];
        BufferedReader inputBuffer = null;

        try {
            // Get list of files in the input directory
            FileExtensionFilter lFilter = new FileExtensionFilter("csv");
            String[] fileList = Utils.getFileList(inputDir, lFilter);

            // Make sure we have the correct directories
            if (!inputDir.endsWith(File.separator)) {
                // The directory strings are later joined to bare file names by plain
                // concatenation, so without a trailing separator input and a.csv would become
                // inputa.csv.
                inputDir += File.separator;
            }
            if (!outputDir.endsWith(File.separator)) {
                outputDir += File.separator;
            }

            String exceptionFilename = null;
            if (args.length == 3) {
                exceptionFilename = args[2];
            }

            // Open exception list
            GeneralizationExceptionList lList = null;
            if (exceptionFilename != null) {
                lList = new GeneralizationExceptionList(exceptionFilename);
            }

            // Process each input file
            for (String file : fileList) {
                String inputFile = inputDir + file;
                String outputFile = outputDir + file;

                // Open input file
                FileInputStream inputStream = new FileInputStream(inputFile);
                inputBuffer = new BufferedReader(new InputStreamReader(
                        inputStream, "utf-8"));
                // Open output file
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                // The output file is created before the header is read, so it exists, and any
                // earlier file of that name is emptied, even when no rows follow.
                BufferedWriter outputBuffer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "utf-8"));

                // Read in header
                String line = inputBuffer.readLine();

                // Abort if empty file
                if (line == null) {
                    System.out.println("Warning: " + file
                            + " is empty; output will be empty.");
                    inputBuffer.close();
                    outputBuffer.close();
                } else {
                    // A negative index means the header has no column named concept.
                    int conceptNdx = CSVUtils.findColumnIndex(line,
                            "concept");

                    // Check if concept column exists
                    if (conceptNdx < 0) {
                        // Essential column not found
                        System.out
                                .println("'"
                                        + file
                                        + "' does not contain a concept column; output will be empty.");
                        outputBuffer.close();
                        inputBuffer.close();
                    } else {
                        // Write header to output
                        outputBuffer.write(line);
                        outputBuffer.newLine();
                        boolean isEmptyFile = true;

                        // Read in first data line
                        line = inputBuffer.readLine();
                        while (line != null) {
                            String concept = CSVUtils.getColumn(line, conceptNdx);
                            // The exception check uses the value as found in the file, so with
                            // NATO on the list a row holding NATO is written unchanged while Paris
                            // becomes paris.
                            if ((lList != null) && lList.contains(concept)) {
                                outputBuffer.write(CSVUtils.modifyColumn(line,
                                        conceptNdx, concept));
                            } else {
                                outputBuffer.write(CSVUtils.modifyColumn(line,
                                        conceptNdx, concept.toLowerCase()));
                            }
                            outputBuffer.newLine();

                            // Read in next line
                            line = inputBuffer.readLine();
                            // Cleared once any data row has been written, so the later warning
                            // appears only for a header-only file.
                            isEmptyFile = false;
                        }
                        
                        outputBuffer.close();
                        inputBuffer.close();

                        // Warn about empty output
                        if (isEmptyFile) {
                            System.out.println("Warning: " + file
                                    + " will be empty.");
                        }

                    }
                }
            }
        } catch (Exception e) {
            Debug.exceptHandler(e, "LowercaseConcepts");
        }
    }
}
