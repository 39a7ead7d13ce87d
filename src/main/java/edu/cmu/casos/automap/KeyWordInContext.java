/*
 * Builds keyword-in-context tables: for each .txt file in an input directory it writes a
 * same-named .csv file in an output directory, with one row per token giving that token and the
 * windowSize tokens on each side. Each line is read as UTF-8, stripped of a few characters, split
 * with the shared Vars.tokenizer delimiters, and filtered before windows are built, so context
 * never crosses a line break. A header row naming the columns comes first, then rows built by
 * CSVUtils.makeRow. Files are handled one after another, with one reader and writer pair open at a
 * time.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class KeyWordInContext {

  public static void main(String args[]) {
    if (args.length < 2 || args.length > 3) {
      System.out.println("usage: input_directory output_directory");
      System.exit(1);
    }

    int windowSize = 1;
    // The optional third argument sets the window, and values below 1 become 1; a non-numeric
    // value throws here, before the try block, so Debug never sees it.
    if (args.length == 3) windowSize = Integer.parseInt(args[2]);
    if (windowSize < 1) windowSize = 1;

    String input_dir = args[0];
    String output_dir = args[1];

    BufferedReader input = null;
    BufferedWriter output = null;

    FileInputStream fis_input = null;
    InputStreamReader isr_input = null;
    FileOutputStream fos_output = null;
    OutputStreamWriter osw_output = null;

    // Process directories of input
    try {
      String[] inputFiles = Utils.getFileList(input_dir, new FileExtensionFilter("txt"));
      // Separators are appended only after listing, so the concatenations below form full paths.
      if (!input_dir.endsWith(File.separator)) input_dir += File.separator;
      if (!output_dir.endsWith(File.separator)) output_dir += File.separator;

      for (int i = 0; i < inputFiles.length; i++) {
        String curLine = "";
        boolean empty = false;

        Vector<String> vResults = new Vector<String>();
        fis_input = new FileInputStream(input_dir + inputFiles[i]);
        isr_input = new InputStreamReader(fis_input, "utf-8");
        input = new BufferedReader(isr_input);

        // Drops the last three characters and appends csv, so notes.txt becomes notes.csv.
        String outputFilename = inputFiles[i].substring(0, inputFiles[i].length() - 3);
        outputFilename += "csv";

        fos_output = new FileOutputStream(output_dir + outputFilename);
        osw_output = new OutputStreamWriter(fos_output, "utf-8");
        output = new BufferedWriter(osw_output);

        // Write the header row
        String headerRow = "";
        // For windowSize 2 the header is left1,left0,concept,right0,right1, which matches the row
        // layout built below.
        for (int j = windowSize - 1; j >= 0; j--) {
          headerRow += "left" + j + ",";
        }

        headerRow += "concept,";

        for (int j = 0; j <= windowSize - 2; j++) {
          headerRow += "right" + j + ",";
        }
        headerRow += "right" + (windowSize - 1);

        output.write(headerRow, 0, headerRow.length());
        output.newLine();

        curLine = input.readLine();
        // Stays true only if no line yields a token; the header is written regardless, hence the
        // warning below.
        empty = true;
        while (curLine != null) {

          // Strip out unwanted characters
          char[] cleanLine = new char[curLine.length()];
          int characters = 0;
          for (int u = 0; u < curLine.length(); u++) {
            char myChar = curLine.substring(u, u + 1).toCharArray()[0];
            // Removes NUL, þ, ÿ and non-breaking space characters and keeps everything else in
            // order.
            if (myChar != '\0' && myChar != '\u00FE' && myChar != '\u00FF' && myChar != '\u00A0') {
              cleanLine[characters++] = myChar;
            }
          }
          String curLineClean = new String(cleanLine, 0, characters);

          // Tokenize
          StringTokenizer st = new StringTokenizer(curLineClean, Vars.tokenizer, false);
          ArrayList<String> arrayList = new ArrayList<String>();
          while (st.hasMoreTokens()) {
            String thisToken = st.nextToken();
            if (!thisToken.equals("_") && !thisToken.equals("xxx")) {
              arrayList.add(thisToken);
            }
          }
          String[] lineTokens = new String[arrayList.size()];
          for (int v = 0; v < arrayList.size(); v++) {
            lineTokens[v] = arrayList.get(v);
          }

          // Increment token by token
          for (int u = 0; u < lineTokens.length; u++) {
            arrayList = new ArrayList<String>();
            // Positions before the line start are padded with empty strings, as are those past its
            // end below, so every row has 2*windowSize+1 cells; with window 2 and tokens a b c,
            // the row for a is "", "", a, b, c and the row for c is a, b, c, "", "".
            for (int v = u - windowSize; v < u; v++) {
              if (v >= 0) {
                arrayList.add(lineTokens[v]);
              } else {
                arrayList.add("");
              }
            }

            arrayList.add(lineTokens[u]);

            for (int v = u + 1; v < u + windowSize + 1; v++) {
              if (v < lineTokens.length) {
                arrayList.add(lineTokens[v]);
              } else {
                arrayList.add("");
              }
            }

            output.write(CSVUtils.makeRow(arrayList));
            output.newLine();

            empty = false;
          }

          curLine = input.readLine();
        }

        output.close();
        input.close();

        if (empty) {
          System.out.println("Warning: " + outputFilename + " will be empty.");
        }
      }

    } catch (Exception ex) {
      // Any exception ends the whole run, leaving later files unprocessed.
      Debug.exceptHandler(ex, "KeyWordInContext");
    }
  }
}
