/*
 * Copies every CSV file from an input directory into an output directory under the same name,
 * keeping only the lines whose column 1 value reaches an integer threshold. Files are handled one
 * at a time: each is read line by line and filtered as it is written.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class Threshold {
	
	public static void main(String[] args) {

		 if(args.length != 3) {
			 System.out.println("usage: input_dir output_dir threshold");
			 System.exit(1);
		 }
		 
		 String input = null;
		 String outputDir = args[1];   
		 int threshold = Integer.parseInt(args[2]);
		 
		 try {		 
			 String[] inputFileList = Utils.getFileList(args[0], new FileExtensionFilter("csv"));
			 
		     // The separator is added so that joining a directory and a file name forms a path;
		     // "in" plus "a.csv" would otherwise give "ina.csv".
		     if(!args[0].endsWith(File.separator)) {
		       args[0] += File.separator;
		     }
		     if(!args[1].endsWith(File.separator)) {
		       args[1] += File.separator;
		     }
		     
		     for(int i=0;i<inputFileList.length;i++) {	       
		       Vector<String> tmp = new Vector<String>();	       
		       
		       FileInputStream fp = new FileInputStream(args[0]+inputFileList[i]);
		       BufferedReader reader = new BufferedReader(new InputStreamReader(fp));
		       
		       // Opening the output stream replaces any existing file of that name.
		       String outputFile = args[1]+inputFileList[i];
		       FileOutputStream fop = new FileOutputStream(outputFile);
		       BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fop));
		       
			    for(String line = reader.readLine(); line != null; line = reader.readLine()) {
			      // Lines whose column 1 does not parse as an integer, such as a header row or blank
			      // line, are kept as they are. Other lines are kept when the
			      // value is greater than or equal to the threshold.
			      int value;
			      try {
			        value = Integer.parseInt(CSVUtils.getColumn(line,1));
			      } catch(NumberFormatException nfe) {
			        value = threshold;
			      }
			      // With threshold 5, a line whose column 1 is 3 is dropped and one with 5 is
			      // kept.
			      if(value >= threshold) {
			        writer.write(line,0,line.length());
			        writer.newLine();
			      }			      			      
			    }
			    // Closing flushes the buffered writer, so the output is complete.
			    writer.close();
		     }
		 }
		 catch(Exception e) {
			 // Any exception ends the loop, so no later files are processed.
			 Debug.exceptHandler(e,"Threshold");
		 }		 
	}
}
