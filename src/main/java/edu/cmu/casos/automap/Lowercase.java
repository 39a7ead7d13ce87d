package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class Lowercase {

    public static void main(String[] args) {
        // Two or three arguments: input directory, output directory, and optionally an exception
        // list.
        if ((args.length != 2) && (args.length != 3)) {
            System.out
                    .println("usage: input_directory output_directory (exception_list)");
            System.exit(1);
        }

        String inputDir = args[0];
        String outputDir = args[1];
        BufferedReader inputBuffer = null;

        try {

            /* get and check the list of input files to process */
            FileExtensionFilter lFilter = new FileExtensionFilter(".txt"
                    .substring(1));
            String[] fileList = Utils.getFileList(inputDir, lFilter);

            /* make sure input and output directory names end with a separator */
            if (!inputDir.endsWith(File.separator)) {
                inputDir += File.separator;
            }
            if (!outputDir.endsWith(File.separator)) {
                outputDir += File.separator;
            }

            /* see if they have specified an exception list */
            String exceptionFilename = null;
            if (args.length == 3) {
                exceptionFilename = args[2];
            }

            /* try to open the exception list */
            GeneralizationExceptionList lList = null;
            if (exceptionFilename != null) {
                lList = new GeneralizationExceptionList(exceptionFilename);
            }

            /* get the set of stop characters */
            Object[] stopCharsObject = TextUtilities.getStopCharactes()
                    .toArray();
            String stopCharsStr = "";
            for (Object chunk : stopCharsObject) {
                stopCharsStr += chunk.toString();
            }

            /* add space */
            String delimiter = stopCharsStr + " ";

            /* for each input file */
            for (String file : fileList) {
                String inputFile = inputDir + file;
                String outputFile = outputDir + file;

                /* open the input file */
                FileInputStream inputStream = new FileInputStream(inputFile);
                inputBuffer = new BufferedReader(new InputStreamReader(
                        inputStream, "utf-8"));

                /* open the output file */
                FileOutputStream outputStream = new FileOutputStream(
                        outputFile);
                BufferedWriter outputBuffer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "utf-8"));

                /* read in first line */
                String line = inputBuffer.readLine();

                while (line != null) {
                    /* remove dangerous characters from the line */
                    String clean = line;
                    // A character can only be dropped, never added, so the original length is
                    // always enough for the buffer.
                    char[] buffer = new char[clean.length()]; // make buffer
                                                              // with
                    // previous line length
                    int bufferPtr = 0; // ptr into the body of the page
                    for (int i = 0; i < clean.length(); i++) {
                        char charI = clean.substring(i, i + 1).toCharArray()[0];
                        // Drops characters with code 0, 254 and 255, and keeps all others in
                        // order.
                        if ((charI != 0) && (charI != 255) && (charI != 254)) {
                            buffer[bufferPtr++] = charI;
                        }
                    }
                    clean = new String(buffer, 0, bufferPtr); // clean line
                                                              // created

                    /* tokenize the line */
                    StringTokenizer parser = new StringTokenizer(clean,
                            delimiter, true);

                    /* process each word */
                    while (parser.hasMoreTokens()) {
                        String token = parser.nextToken();

                        /* lowercase the token if it is not on the exception list */
                        if ((lList != null) && lList.contains(token)) {
                            outputBuffer.write(token);
                        } else {
                            outputBuffer.write(token.toLowerCase());
                        }
                    }

                    /* force a carriage return */
                    outputBuffer.newLine();

                    /* read in next line */
                    line = inputBuffer.readLine();
                }
                
                outputBuffer.close();
                inputBuffer.close();
            }
        } catch (Exception e) {
            // Any failure stops all remaining files. The current file's streams stay open and its
            // output may be partial.
            Debug.exceptHandler(e, "Lowercase");
        }
    }
}
