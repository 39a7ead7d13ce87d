/*
 * Gathers per-text property files into one table. For every CSV in the input folder it reads all
 * lines, keeps the second column of each, and writes those values as one row of union.csv beneath
 * a fixed six-column header. The output file is created and its header written before any input is
 * read.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.gui.CSVFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

class UnionTextProperties {

  public static void main(String [] args) {

    if((args.length) != 2) {

      System.out.println("usage: input_directory output_adress");
      System.exit(1);

    }

    String inFolder = args[0]; // folder containing the input files
    String outFolder = args[1]; // folder for the output file

    FileInputStream in = null;
    FileOutputStream out = null;
    String[] inputCSVFiles = null;

    try
    {
      inputCSVFiles = Utils.getFileList(inFolder, new CSVFilter());

      if (!inFolder.endsWith(File.separator)) {
        inFolder += File.separator;
      }
      if (!outFolder.endsWith(File.separator)) {
        outFolder += File.separator;
      }

      out = new FileOutputStream(outFolder + "union.csv");
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));

      List<String> features = new ArrayList<String>();
      features.add("URI");
      features.add("Number of Characters");
      features.add("Number of Clauses");
      features.add("Number of Sentences");
      features.add("Number of Words");
      features.add("Average Number of Words Per Sentence");

      bw.write(CSVUtils.makeRow(features));
      bw.newLine();

      for(int file = 0; file < inputCSVFiles.length; file++) {

        List<ArrayList<String>> nextLine = new ArrayList<ArrayList<String>>();

        in = new FileInputStream(inFolder + inputCSVFiles[file] );
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));

        String stmp = br.readLine();
        while( stmp != null ) {

          nextLine.add(CSVUtils.getColumns(stmp));
          stmp = br.readLine();

         }

         br.close();

         // Values are placed by position only, since the header is not matched against property
         // names. Each input file must list its properties in the header's order for the columns
         // to line up, and a file with more or fewer lines yields a longer or shorter row.
         List<String> toBeWritten = new ArrayList<String>();

         // each input line holds a property name and its value; keep the value
         for(int i = 0; i < nextLine.size(); i++) {

           ArrayList<String> tmpAr = nextLine.get(i);
           // A line with fewer than two columns makes get(1) throw an unchecked exception, which
           // the IOException handler below does not catch.
           toBeWritten.add(tmpAr.get(1));

         }

         bw.write(CSVUtils.makeRow(toBeWritten));
         bw.newLine();

      }

      bw.close();

    }
    catch (IOException e) {
        System.out.println("EXCEPTION " + e);
        e.printStackTrace();
        System.exit(1);
    }

  }//end main

}//end class UnionTextProperties
