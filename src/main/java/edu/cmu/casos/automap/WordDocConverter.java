/*
 * Extracts the text of every .doc file in an input directory with Apache POI's WordExtractor and
 * writes it to a .txt file of the same base name in an output directory. Each file has its own
 * try, so a file that fails is reported and the rest are still converted.
 */
package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.poi.hwpf.extractor.WordExtractor;

public class WordDocConverter {

  public static void main (String[] args) {
    if (args.length != 2) {
      System.out.println("Usage: <input directory> <outputDirectory>");
      System.exit(1);
    }
    String inputDir = args[0];
    String outputDir = args[1];

    FileInputStream fis = null;

    // getFileList ends the process if the directory is missing or has no matching files.
    String[] list = Utils.getFileList(inputDir, new FileExtensionFilter("doc"));

    if (!inputDir.endsWith(File.separator)) {
      inputDir += File.separator;
    }

    if (!outputDir.endsWith(File.separator)) {
      outputDir += File.separator;
    }

    for (String fName : list) {
      try {
        fis = new FileInputStream(inputDir + fName);
        // The last three characters are dropped and "txt" appended, e.g. "report.doc" becomes
        // "report.txt".
        fName = fName.substring(0, fName.length() - 3) + "txt";
        FileOutputStream fos = new FileOutputStream(outputDir + fName);
        // No charset is given, so the text is written in the platform default encoding.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
        WordExtractor we = new WordExtractor(fis);
        String data = we.getText();
        bw.write(data);
        bw.close();
        fis.close();
      } // try
      catch (Exception e) {
        Debug.exceptHandler(e, "WordDocConverter");
      }
    } // for
  } // main
} // WordDocConverter
