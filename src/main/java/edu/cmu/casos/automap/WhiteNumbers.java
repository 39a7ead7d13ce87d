/*
 * Rewrites every .txt file in an input directory into a same-named file in an output directory,
 * replacing each digit with a space. The main method lists the files, makes sure both directory
 * names end with a separator, then copies each file line by line through a regular-expression
 * replacement.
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
 * replace the numbers with spaces
 */

public class WhiteNumbers {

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
      // getFileList ends the process itself if the directory is missing or holds no matching
      // files, so the loop below always has at least one name.
      String[] files =
              Utils.getFileList(inputDirName, new FileExtensionFilter("txt"));
      
      if (!inputDirName.endsWith(File.separator)) {
        inputDirName += File.separator;
      }
      
      if (!outputDirName.endsWith(File.separator)) {
        outputDirName += File.separator;
      }
      
      for (String file : files) {
        istream = new FileInputStream(inputDirName + file);
        br = new BufferedReader(new InputStreamReader(istream));
        ostream = new FileOutputStream(outputDirName + file);
        bw = new BufferedWriter(new OutputStreamWriter(ostream));
        
        String line;
        
        while ((line = br.readLine()) != null) {
          // Each digit becomes exactly one space, so the line keeps its length, e.g. "a12b"
          // becomes "a  b".
          line = line.replaceAll("\\d", " ");
          bw.write(line);
          // newLine writes the platform separator, so every output line, the last included, ends
          // with it whatever the input used.
          bw.newLine();
        }
        
        bw.close();
        br.close();
      }
    }
    
    catch (Exception e) {
      // The try encloses the whole loop, so an exception on one file also skips every file after
      // it.
      Debug.exceptHandler(e, "WhiteNumbers");
    }
  }
}
