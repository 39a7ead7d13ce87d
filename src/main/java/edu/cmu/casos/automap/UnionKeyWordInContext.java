/*
 * Counts how often each identical keyword-in-context row occurs across all CSV files in the input
 * folder, then writes one row per distinct entry with its count and two ratios to
 * unionKeyWordsInContext.csv. Rows are keyed by their full list of cell values. A running total of
 * rows and the highest count seen are kept while reading, because both ratios use them as
 * divisors. Any exception stops the whole run, including the output, through the shared handler.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnionKeyWordInContext {

  final static String outFileName = "unionKeyWordsInContext.csv";
  
  public static void main(String[] args) {

    if ((args.length) != 2) {
      System.out.println("usage: input_directory output_directory");
      System.exit(1);
    }

    String inFolder = args[0]; // folder containing the input files
    String outFolder = args[1]; // folder for the output file

    FileInputStream in = null;
    FileOutputStream out = null;
    
    String[] inputCSVFiles = null;
    
    HashMap<ArrayList<String>, Integer> masterMap = new HashMap<ArrayList<String>, Integer>();
    Integer freq = null;
    ArrayList<String> keyInContext = null;
    
    // for relative frequency
    double sumOfAllConcepts = 0.0;
    double maxConceptCount = 0.0;
    double tmpDivisor;
    
    try {
      inputCSVFiles = Utils.getFileList(inFolder, new FileExtensionFilter("csv"));
      
      if (!inFolder.endsWith(File.separator)) {
        inFolder += File.separator;
      }
      if (!outFolder.endsWith(File.separator)) {
        outFolder += File.separator;
      }
      
      /* Count every keyword-in-context row across all input files */
      for (int file=0; file < inputCSVFiles.length; file++) {
        in = new FileInputStream(inFolder+inputCSVFiles[file]);
        CSVReader csvr = new CSVReader(new InputStreamReader(in, "utf-8"));
        String[] al;
        
        // check for column headers
        al = csvr.readNext();
        // Only an empty file is rejected here; the first row is read and dropped as a header
        // without checking its contents.
        if (al == null) {
          System.out.println("Warning: "+inFolder+inputCSVFiles[file] + " is not a KeyWordInContext output file.");
          csvr.close();
          continue;
        }
        
        // read values
        while ((al = csvr.readNext()) != null) {
          // A fresh list per row is required because it becomes a HashMap key, and reusing or
          // mutating one list would corrupt lookups. Empty cells are stored as a single space, so
          // an empty cell and a one-space cell count as the same entry.
          keyInContext = new ArrayList<String>();
          for (int i=0; i<al.length; i++) {
  
            String s = al[i];
            if( s.isEmpty() ) s=" ";
            keyInContext.add(s);
          }
          
          // See if we've already seen in file files something containing this already.
          // Just increment the frequency if so, put new otherwise.
          freq = masterMap.get(keyInContext); // if not found, return null
          if (freq == null) {
            // First time seeing word
            freq = new Integer(1);
          }
          else {
            // just increment frequency
            freq = freq.intValue() + 1;
          }
          masterMap.put(keyInContext, freq);
          
          // Every data row adds one to the total, duplicates included, while maxConceptCount
          // tracks the largest count any single entry has reached so far.
          ++sumOfAllConcepts;
          if (freq.intValue() > maxConceptCount) {
            maxConceptCount = freq.intValue();
          }
          
        }// end while
        csvr.close();
        
      } // end for
      
    // write one row per entry in masterMap
    // left,concept,right,frequency,relative_frequency,relative_percentage
      
      out = new FileOutputStream(outFolder + outFileName);
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
      bw.write("left,concept,right,frequency,relative_frequency,relative_percentage");
      bw.newLine();
      // Entries come out in HashMap order, so output row order is not defined. For a row seen 3
      // times with a maximum of 5 and 20 rows in all, relative_frequency is 3/5 = 0.6 and
      // relative_percentage is 3/20 = 0.15.
      for (Map.Entry<ArrayList<String>, Integer> en : masterMap.entrySet()) {
        
        // frequency ratio:
        tmpDivisor = en.getValue()/maxConceptCount;
        double relf = tmpDivisor;
        tmpDivisor = en.getValue()/sumOfAllConcepts;
        double densperc = tmpDivisor;
        
          ArrayList<String> nextLine = new ArrayList<String>();
          ArrayList<String> myLCR = new ArrayList<String>();
          myLCR.addAll(en.getKey());
          
          // Cell 1 of the stored row is written under left and cell 0 under concept; a row with
          // fewer than three cells makes get(2) throw, which ends the run in the catch below.
          nextLine.add(myLCR.get(1));         // left
          nextLine.add(myLCR.get(0));         // concept
          nextLine.add(myLCR.get(2));         // right
          
          nextLine.add(Integer.toString(en.getValue()));
          
          nextLine.add(Double.toString(relf));
          nextLine.add(Double.toString(densperc));
          
        bw.write(CSVUtils.makeRow(nextLine));
        bw.newLine();
        
      }
      bw.close();
  
    } catch (Exception e) {
      Debug.exceptHandler(e, "UnionKeyWordInContext");
    }
  }
}
