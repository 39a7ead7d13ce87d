package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Copies every .txt file from the input folder to a file of the same name in the output folder,
 * with each line uppercased.
 */
public class Uppercase {

  public static void main(String[] args) {
    
    /* local varible declaration
     * 
     */
    String inFolder;
    String outFolder;
    FileInputStream in = null;
    FileOutputStream out = null;
    String[] inputTXTFiles = null;
    String sTmp;

    if ((args.length) != 2) {
      System.out.println("usage: input_directory output_directory");
      System.exit(1);
    }

    inFolder = args[0]; // folder containing the input files
    outFolder = args[1]; // folder to output the update network

    try {
      
      /* getFileList is a utility function that retrieves
       * a list of files within the input directory, based
       * on the specified filter.  
       * 
       * getFileList: String, FileExtensionFilter --> String[]
       */
      inputTXTFiles = Utils.getFileList(inFolder, new FileExtensionFilter("txt"));

      if( !inFolder.endsWith(File.separator) ) {
        inFolder += File.separator;
      }
      if( !outFolder.endsWith(File.separator) ) {
        outFolder += File.separator;
      }

      for(String filename:inputTXTFiles) {
        
        in = new FileInputStream(inFolder + filename);
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));

        // Same-named output file: if both folders are the same, opening it for writing truncates
        // the input before it is read.
        out = new FileOutputStream(outFolder + filename);
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
        
        while ((sTmp = br.readLine()) != null) {
                   
          // Uses the default locale's case rules, so results can differ between machines.
          bw.write(sTmp.toUpperCase());
          // Line endings become the platform separator, and every output line, including the last,
          // ends with one.
          bw.newLine();
          
        }
        
        bw.close();
        br.close();
        
      }
            
    } catch (Exception e) {
      Debug.exceptHandler(e, "Uppercase");
    }
    
  }

}
