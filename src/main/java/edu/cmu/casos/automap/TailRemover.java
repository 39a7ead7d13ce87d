package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Uses PercentageOfFile to create a file with only the rows whose frequency
 * reaches the given proportion of the highest frequency
 * Noise proportion must be 0.00 to 1.00
 * Default is 10% of the highest frequency
 * 
 */
public class TailRemover
{
	public static void main(String[] args)
	{
		// Get arguments
		if(args.length < 2)
		{
			System.out.println("Usage: [input file] [output file] (noise proportion)");
			System.exit(1);
		}
		
		Double noise;
		
		if(args.length >= 3)
		{
			// A noise value given as the third argument must parse as a double, or the run stops
			// with a NumberFormatException.
			noise = Double.parseDouble(args[2]);
		}
		else
		{
			noise = 0.10;
		}
		
		// Initialize
		try
		{
			int i = 0;
			int max;
			
			ArrayList<String> headers = new ArrayList<String>();
			// Entries come back sorted with the highest frequency first, so entries[0] holds the
			// maximum and the loop below can stop at the first row under the cutoff.
			Entry[] entries = PercentageOfFile.sortEntries(args[0], headers);
			// The cutoff is truncated to an int: with a top frequency of 57 and noise 0.10 it is
			// 5, so rows with frequency 5 and above are kept.
			max = (int)(entries[0].getFreq()*noise);
			
			// Open new file for writing
			FileOutputStream fos = new FileOutputStream(args[1]);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
			
			// Write headers
			for(int h = 0; h < headers.size(); h++)
			{
				if(h+1 < headers.size())
					bw.write(headers.get(h)+",");
				else
					bw.write(headers.get(h));
			}
			bw.newLine();
			
			// Write noise removed file
			while(i < entries.length && entries[i].getFreq() >= max)
			{
				// Write the lines with frequency >= max to new file
				bw.write(entries[i++].getLine());
				bw.newLine();
			}
			
			// Close
			bw.close();
			
			// Print result
			System.out.println("File successfully created.");
		}
		catch(Exception e)
		{
			System.out.println("A fatal error occurred.");
			e.printStackTrace();
			System.exit(3);
		}
	}
}
