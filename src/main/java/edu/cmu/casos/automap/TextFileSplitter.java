package edu.cmu.casos.automap;

import edu.cmu.casos.gui.TXTFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Scanner;

/**
 * Simple program to split up TXT files into sub files (delimited by paragraphs)
 * 
 */
public class TextFileSplitter
{
	// Get reader for specified file
	public static BufferedReader getReader(String input)
	{
		InputStreamReader isr = null;
		BufferedReader reader = null;
		
		// Get Input Stream Reader for file w/ default encoding
		try
		{
			isr = new InputStreamReader(new FileInputStream(input));
			reader = new BufferedReader(isr);
		}
		catch(Exception ex)
		{
			System.out.println("\""+input+"\"" + " not found");
			return null;
		}
		
		return reader;
	}
	
	// Get writer for specified file
	public static BufferedWriter getWriter(String output)
	{
		OutputStreamWriter oswriter = null;
		BufferedWriter bwriter = null;
		
		// Get Output Stream Writer for file w/ default encoding
		try
		{
			oswriter = new OutputStreamWriter(new FileOutputStream(output));
			bwriter = new BufferedWriter(oswriter);
		}
		catch(Exception ex)
		{
			System.out.println("Error creating file \"" + output + "\"");
			return null;
		}

		return bwriter;
	}
	
	public static void main(String[] args) throws IOException
	{
		if(args.length < 3)
		{
			System.out.println("Usage: <input dir> <output dir> <split size>");
			System.exit(1);
		}

		int splitSize = 0;
		try
		{
			splitSize = Integer.parseInt(args[2].trim());
		}
		catch(NumberFormatException ex)
		{
			System.out.println("Third argument was not a number");
			System.exit(1);
		}
			
		// Get the text files
		String[] files = Utils.getFileList(args[0], new TXTFilter());
		
		// Create output dir
		Utils.makeOutputDir(args[1]);
		
		String line;
		BufferedWriter writer = null;
		int paragraphCount = 0;
		int splitCount = 1;
		Scanner scanner = null;
		
		System.out.println("#paragraphs = " + splitSize);
		
		for(String file : files)
		{
			System.out.print("Splitting " + file + "...");
			
			// Open input and output file
			String title = file.substring(0,file.length()-4);
			// Scanner uses the platform default charset here, as do the reader and writer helpers.
			scanner = new Scanner(new File(args[0]+"/"+file));
			writer = getWriter(args[1]+"/"+title+"-SPLIT"+splitCount+".txt");
	
			// While we have a line available
			while(scanner.hasNext())
			{	
				// Get line and write out
				line = scanner.nextLine();
				writer.write(line);
				writer.newLine();
				paragraphCount++;
				
				// If there's no more lines left after we just wrote one we are done
				if (!scanner.hasNext())
					break;

				// If we hit the split size then stop writing this file
				if(paragraphCount == splitSize)
				{
					writer.close();
					splitCount++;
					writer = getWriter(args[1]+"/"+title+"-SPLIT"+splitCount+".txt");
					paragraphCount = 0;
				}
			}
			
			System.out.println("got " + splitCount + " files");
			// The counters are reset so every input file starts again at SPLIT1.
			splitCount = 1;
			paragraphCount = 0;
			
			scanner.close();
			writer.close();
		}
	}
}
