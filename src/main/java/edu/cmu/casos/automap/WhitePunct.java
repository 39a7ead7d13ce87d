/*
 * Copies every .txt file in an input directory to a same-named file in an output directory,
 * turning common punctuation into spaces. The main method lists the files, appends a separator to
 * both directory names if needed, and then filters each file line by line.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * replace the punctuation with spaces
 */

public class WhitePunct {

  public static void main(String[] args) {
    if (args.length != 2) {
      System.out.println("usage: input_directory output_directory");
      System.exit(1);
    }
    String inputDirName = args[0];
    String outputDirName = args[1];
    
    BufferedReader br = null;
    FileInputStream istream = null;
    BufferedWriter bw = null;
    FileOutputStream ostream = null;

    try {
      String[] files =
              Utils.getFileList(inputDirName, new FileExtensionFilter("txt"));
      
      if (!inputDirName.endsWith(File.separator)) {
        inputDirName += File.separator;
      }
      
      if (!outputDirName.endsWith(File.separator)) {
        outputDirName += File.separator;
      }
      
      // Output files take the input names, so an existing file of that name in the output
      // directory is overwritten.
      for (String file : files) {
        // open the input/output files
        istream = new FileInputStream(inputDirName + file);
        br = new BufferedReader(new InputStreamReader(istream));
        ostream = new FileOutputStream(outputDirName + file);
        bw = new BufferedWriter(new OutputStreamWriter(ostream));
        
        String line;
        
        // for each line...
        while ((line = br.readLine()) != null) {
          
          // replace the punctuation with spaces
          line = line.replaceAll("[.,:;'\"()!?-]", " ");
          
          // The replacement above covers period, comma, colon, semicolon, apostrophe, double
          // quote, parentheses, exclamation and question marks and the hyphen, one space each,
          // e.g. "don't." becomes "don t ".
          bw.write(line);
          bw.newLine();
        }
        
        bw.close();
        br.close();
      }
    }
    
    catch (Exception e) {
      // One failing file ends the loop, so the files after it get no output.
      Debug.exceptHandler(e, "WhitePunct");
    }
  }
}
