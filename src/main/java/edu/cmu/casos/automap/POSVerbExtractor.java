package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.gui.CSVFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the verb forms ("action words") in POS-tagged CSV files.
 */
public class POSVerbExtractor
{
	/**
	 * 
	 * @param args The first argument (0)  meant to be the input
	 * directory name, the second argument (1) the output directory name
	 */
	public static void main(String[] args)
	{
		// Check for control line input
		if (args.length<2)
		{
			System.out.println("Usage: [input_directory] [output_directory] {output_txt}");
			// Exit codes 1 to 5 each mark a different setup failure.
			System.exit(1);
		}
		
		// Check if the user wants a TXT file output as opposed to CSV, which is the default
		// mode. If a third argument is present, and it matches the string output_txt,
		// then output a txt file instead of a CSV file.
		boolean txtPreference = false;
		
		if (args.length == 3)
		{
			// Only exactly three arguments are checked, and the match against "output_txt" is
			// case-sensitive.
			txtPreference = args[2].equals("output_txt");
		}
		// Check to see that the input file exists. If it does not, throw
		// an error.
		File in = new File(args[0]);
		File out = null;
		if (!in.isDirectory() || in.isHidden())
		{
			System.out.println("Specified input directory is not a directory.");
			System.exit(2);
		}

		// Create the output directory or throw an error if it cannot be created
		out = new File(args[1]);
		if (!out.exists())
		{
			if (!out.mkdirs())
			{
				System.out
				.println("Specified output directory could not be created.");
				System.exit(3);
			}
		}
		else if (!out.isDirectory() || out.isHidden())
		{
			System.out.println("Specified output directory is not a directory.");
			System.exit(4);
		}

		// Walk through the files in the directory and pick out only the
		// csv files
		File[] files = in.listFiles(new CSVFilter());
		if (files == null)
		{
			System.out
			.println("Specified input directory contains no CSV files.");
			System.exit(5);
		}
		// Take each file and count the verb forms in it
		for (int i = 0; i < files.length; i++)
		{
			// Generate a file name
			String fileName = files[i].getName();
			// This drops the last four characters, so names are assumed to end in a four-character
			// extension such as ".csv".
			String outputFileName = fileName.substring(0, fileName.length() - 4); // Strip out the .csv extension

			// Check if the user wants a text TXT file or CSV file as the 
			// 	output; CSV is the default
			if (!txtPreference)
			{
				outputFileName += ".csv";
			}
			else
			{
				// Only the extension changes; the content is written as CSV either way.
				outputFileName += ".txt";
			}
			// Open up new file stream to target location
			File outputFile = new File(out, outputFileName);

			try
			{
				// Create a hash map to store each word with its count
				Map<String, Integer> m = new HashMap<String, Integer>();
				// Flag if input file is empty
				boolean instructionNull = false;
				// Keep track of the index position. Start at '1'
				// to factor the header
				int j = 1;
				ArrayList<String[]> rows = CSVUtils.getRows(files[i]);

				// Row 0 is the header, so counting starts at 1.
				for (j = 1; j < rows.size(); j++)

					// Count the words that are verb forms

				{
					// Keys are the untrimmed first column, so "run" and "run " are counted apart
					// and can give two output rows with the same trimmed verb.
					String[] line = rows.get(j);
					// Check if the line is well formatted
					if (line.length < 2)
					{
						// Malformatting issue? Output an error to the user
						System.out
						.print("Warning: An incorrect number of arguments was found on line "
								+ j
								+ " of the file "
								+ files[i].getPath());
						System.out.println("  The line will be ignored.");
						continue;
					}
					// Select only the verb forms
					if (line[1].contains("VB"))
					{
						// Put value  if no matching key exists, or if it 
						// does, get the current keys mapping and increment

						if (!m.containsKey(line[0])) // If no mapped value for this key
						{
							// No previous value for the key, place 1 in
							// m mapped to this key value
							m.put(line[0], 1);
						}
						else
						{
							// We already have a value for this object! Get the
							// previous count and increment it
							m.put(line[0], m.get(line[0]) + 1);
						}
					}
				}
				// If the size of the map is zero, say so
				if (m.isEmpty())
				{
					instructionNull = true;
				}
				if (!instructionNull && m.size()!=0)
				{
					// Write the counts in CSV format
					FileOutputStream fos = new FileOutputStream(outputFile);
	        		// Output is UTF-8 whatever the platform default encoding is.
	        		CSVWriter writer = new CSVWriter(new OutputStreamWriter(fos,"utf-8"));
					
					// Write the header
					writer.writeNext(new String[]{"Verb", "frequency"});
					// HashMap order is unspecified, so rows come out in no set order.
					for (String key : m.keySet())
					{
						writer.writeNext(new String[]{key.trim(), Integer.toString(m.get(key))});
					}
					
					// Clear the old values from the map
					m.clear();
	
					writer.close();
				}
				else
				{
					// Notify the user that an empty CSV will not be generated
					System.out
					.println("Input file "
							+ files[i].getName()
							+ " contains no action words; an output file will not be created.");
				}
			}
			catch (Exception e)
			{
				// A failure on one file is reported, and the loop goes on with the next file.
				System.out.println(String.format("Error: %s\n%s", e.getClass(), e.getMessage()));
			}
		}
	}

}
