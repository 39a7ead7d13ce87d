/*
 * Merges part-of-speech tagger outputs. For every concept in any input CSV whose header reads
 * concept,pos, it collects the distinct tags seen in column 1 and writes each concept once to
 * unionPOS.csv with its tags joined by spaces. Files that cannot be read or carry another header
 * are reported and skipped.
 */
package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UnionPOS {

  final static String outFileName = "unionPOS.csv";
  
  public static void main(String[] args) {

  if ((args.length) != 2) {
    System.out.println("usage: input_directory output_directory");
    System.exit(1);
  }

  String inFolder = args[0]; // folder containing the input files
  String outFolder = args[1]; // folder for the output file

  FileOutputStream out = null;
  
  String[] inputCSVFiles = null;
  
  HashMap<String, Collection<String>> masterMap = new HashMap<String, Collection<String>>();
  String pos = null;
  
  try {
    inputCSVFiles = Utils.getFileList(inFolder, new FileExtensionFilter("csv"));
    
    if (!inFolder.endsWith(File.separator)) {
      inFolder += File.separator;
    }
    if (!outFolder.endsWith(File.separator)) {
      outFolder += File.separator;
    }
    
    /* Collect the POS tags of every concept across all input files */
    for (int file=0; file < inputCSVFiles.length; file++) {
      ArrayList<String[]> data = CSVUtils.getRows(inFolder+inputCSVFiles[file]);
      if ( data.isEmpty() ){
      	System.out.println("Warning: Could not open file " + inputCSVFiles[file] + " for reading.");
      	continue;
      }
      
      // check for column headers
      String firstLine = CSVUtils.makeHeaderRow(data.get(0));
      if (firstLine == null || !firstLine.equals("concept,pos")) {
        System.out.println("Error: "+inFolder+inputCSVFiles[file] + " is not a PosTagger output file.");
        continue;
      }
      
      // read values
      for(int i = 1; i < data.size(); i++ ){
      	
      	ArrayList<String> tmpLine = CSVUtils.getColumns( data.get( i ) );
        // Column 0 is the concept key and column 1 its tag; a row with fewer than two columns
        // throws and ends the run through the handler below.
        Collection<String> tmpPOS = masterMap.get(tmpLine.get(0)); // if not found, return null
        if (tmpPOS == null) {
          // First time seeing word
          tmpPOS = new LinkedList<String>();
          masterMap.put(tmpLine.get(0), tmpPOS);
        }
        // add POS to collection if not already present
        if (!tmpPOS.contains(tmpLine.get(1))) {
          // Tags stay unique in first-seen order, so tags VB, NN, VB for one concept across files
          // are written as VB NN.
          tmpPOS.add(tmpLine.get(1));
        }
      } // end for
      
    } // end for int file
    
  // write a file
  // concept,space-separated POS tags
    
    out = new FileOutputStream(outFolder + outFileName);
    BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
    bw.write("concept,pos");
    bw.newLine();
    
    
    // Concepts are written in HashMap order. trim drops the trailing space left by the join loop,
    // and a concept whose only tag is empty gets an empty second column.
    for (Map.Entry<String, Collection<String>> en : masterMap.entrySet()) {
      
      StringBuilder commaList = new StringBuilder();
      for (String pos1 : en.getValue()) {
        commaList.append(pos1 + " ");
      }
      bw.write(CSVUtils.makeRowFromArray(new String[]{en.getKey(),commaList.toString().trim()}));
      bw.newLine();
      
    }
    bw.close();
    

  } catch (Exception e) {
    Debug.exceptHandler(e, "UnionPOS");
  }
  
  }

}
