/*
 * Pulls candidate definition sentences out of each plain-text file in an input directory.
 * sentence_split joins a file's lines, runs them through SentParDetector's markup and writes the
 * result to an intermediate file. rule_extraction then reads that file back line by line and keeps
 * only lines that contain a quote mark and a word such as "mean", "refer" or "consider". main
 * calls rule_extraction_batchmode once per regular file, and the output keeps the input's file
 * name in the output directory.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import spiaotools.SentParDetector;

public class rule_extraction_class{

	/**
	 * Joins every line of inputFile into one string, each trimmed and preceded by a space. It
	 * passes that string to SentParDetector.markupRawText with mode 2 and writes the returned text
	 * plus one newline to outputFile, replacing what was there. A read error only prints a
	 * message, so the lines read before it are still segmented and written.
	 */
	private void sentence_split(String inputFile, String outputFile)
	{
		// Read the file
		String content = "";
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			int count = 0;
			String line;
			while((line = reader.readLine()) != null)
			{
				count ++;
				content = content+" "+line.trim();
			}
			reader.close();
		}
		catch(IOException e)
		{
			System.out.println("reading input file error" + " - " + inputFile);
		}

		// Sentence Segmentation
		SentParDetector sentSplitter = new SentParDetector();
		String SentParDeli = "";
		String outputText = sentSplitter.markupRawText(2, content);

		// Writing output
		File FileOut = new File(outputFile);
		BufferedWriter writer = null;
		try 
		{
			writer = new BufferedWriter(new FileWriter(FileOut));
		}      
		catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			writer.write(outputText);
			writer.newLine();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		try {
			writer.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every line of inputFile, trimmed, into memory. It then writes a fixed header line to
	 * outputFile, followed by each line that passes the test below, in input order.
	 */
	private void rule_extraction(String inputFile, String outputFile) 
	{
		Vector<String> sentences = new Vector<String>();
		try
	    {
	      BufferedReader reader = new BufferedReader(new FileReader(inputFile));
	      String line;
	      while((line = reader.readLine()) != null)
	      { 
	    	  sentences.add(line.trim());
	      }
	      reader.close();
	    }
	    catch(IOException ie)
	    { 
	    	System.out.println("reading input file error");
	    }
		
		
		File FileOut = new File(outputFile);
		BufferedWriter writer = null;
		try 
		{
			writer = new BufferedWriter(new FileWriter(FileOut));
		}      
		catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try 
		{
			writer.write("Rule Sentence Extracted: ");
			writer.newLine();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		for(int i=0; i<sentences.size(); i++)
		{ 
			String str = sentences.get(i).toString();
			
			int flag = 0;
			// A line is kept when a straight double quote or a `` pair occurs at an index above 0
			// and one of the listed words also occurs at an index above 0. Matches are plain
			// substrings, so "meanwhile" satisfies "mean". For example, in `He said "x" means y`
			// the quote is at 8 and "means" is at 12, so the line is kept.
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("mean")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("means")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("meant")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("meaning")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("refer")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("refers")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("refering")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("referred")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("consider")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("considers")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("considering")>0)
			{
				flag = 1;
			}
			if((str.lastIndexOf("\"")>0 || str.lastIndexOf("``")>0) && str.lastIndexOf("considered")>0)
			{
				flag = 1;
			}
			
			if(flag == 1)
			{
				try 
				{
					writer.write(str);
					writer.newLine();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			writer.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void rule_extraction_batchmode(String inputFile, String outputFile) 
	{
		// Every input shares the intermediate file mid.txt in the working directory, and each call
		// overwrites it. sentence_split must finish writing it before rule_extraction reads it.
		String inputFile_SentSplit = "mid.txt";
		
		// Call the sentence_split() subfunction to split the input articles
		sentence_split(inputFile, inputFile_SentSplit);
		
		rule_extraction(inputFile_SentSplit, outputFile);
	    
	}
	
	public static void main(String[] args) 
	{
		if (args.length != 2)
		{
			System.out.println("Usage: <inputDir> <outputDir>");
			System.exit(1);
		}

		File inputDir = new File(args[0]);
		File outputDir = new File(args[1]);

		if (!inputDir.isDirectory() || !outputDir.isDirectory())
		{
			System.out.println("Usage: <inputDir> <outputDir>");
			System.exit(1);
		}

		// Subdirectories are skipped, and listFiles gives no guaranteed order. An output file with
		// the same name as an input is overwritten.
		File[] fileList = inputDir.listFiles();
		
		rule_extraction_class FC = new rule_extraction_class();

		for (int i = 0; i < fileList.length; i++)
		{
			if (!fileList[i].isDirectory())
			{
			  String outputFile = outputDir.getPath() + File.separator + fileList[i].getName();
			  
			  FC.rule_extraction_batchmode(fileList[i].getPath(), outputFile);
			  
			}
		}
	}
	
	
}
