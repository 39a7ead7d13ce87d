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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Simple class for recombining text files that have been
 * split by TextFileSplitter
 * 
 */
public class TextFileRecombiner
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
		if(args.length < 2)
		{
			System.out.println("Usage: <input dir> <output dir>");
			System.exit(1);
		}

		// Get the text files
		String[] files = Utils.getFileList(args[0], new TXTFilter());
    	
		// Sort the files in ascending order
		ArrayList<String> filesAL = new ArrayList<String>();
		
    	for(int i = 0; i < files.length; i++)
    		filesAL.add(files[i]);
		
		
    	// Parts sort by number, not as text, so SPLIT10 follows SPLIT9 instead of SPLIT1.
    	Collections.sort(filesAL, new FileNameComparator());
    	
    	// Convert back to array
    	files = filesAL.toArray(files);
    	
		// Create output dir
		Utils.makeOutputDir(args[1]);
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		// Loop through files and recombine
		for(int i = 0; i < files.length; i++)
		{
			// The title is everything before the last '-', so a name with no '-' makes substring
			// throw.
			int idx = files[i].lastIndexOf('-');
			String title = files[i].substring(0,idx);
			
			// If this file is the first SPLIT file found (SPLIT1)...
			if(files[i].contains("SPLIT1."))
			{
				// Create output file
				bw = getWriter(args[1]+File.separator+title+".txt");
				System.out.print("Recombining " + title + ".txt...");
				
				// Get the reader
				br = getReader(args[0]+File.separator+files[i]);
				
				// Read input files and write to output
				String line;
				if(files[i].contains(title+"-SPLIT"))
				{
					while((line = br.readLine()) != null)
					{
						bw.write(line);
						bw.newLine();
					}
				}
				
				br.close();
				
				// Keep looping through until we hit another SPLIT1 file
				for(int j = i+1; j < files.length && !files[j].contains("SPLIT1."); j++)
				{
					br = getReader(args[0]+File.separator+files[j]);
					// A following file whose name lacks this title is opened and closed but its
					// lines are not copied.
					if(files[j].contains(title+"-SPLIT"))
					{
						while((line = br.readLine()) != null)
						{
							bw.write(line);
							bw.newLine();
						}
					}
					br.close();
				}
				
				// Close output file
				bw.close();
				
				System.out.println("...done");
			}
		}	
	}

	// Used to compare Strings for file names
	private static class FileNameComparator implements Comparator<String>
    {
		@Override
		public int compare(String file1, String file2)
		{
			// Find the last '-' in the file names
			int i = file1.lastIndexOf('-');
			int j = file2.lastIndexOf('-');
			
			// Return comparison if we do not have '-' in both files
			if(i == -1 || j == -1)
			{
				return file1.compareTo(file2);
			}
			
			
			int i1 = file1.lastIndexOf('.');
			int i2 = file2.lastIndexOf('.');
			
			int id1 = 0;
			int id2 = 0;
			
			// Strip the number from the file names
			String fn1 = file1.substring(i+1,i1);
			String fn2 = file2.substring(j+1,i2);
			
			// If the text in the two file names preceeding '-' is not equal
			// then we dont care about the numbering and we do a lexographic comparison
			if(!file1.substring(0,i).equals(file2.substring(0,j)))
			{
				return file1.compareTo(file2);
			}
			
			// Remove the SPLIT
			fn1 = fn1.replace("SPLIT", "");
			fn2 = fn2.replace("SPLIT", "");
			
			// Convert to integers
			try
			{
				id1 = Integer.parseInt(fn1);
				id2 = Integer.parseInt(fn2);
			}
			catch(NumberFormatException e)
			{
				// A non-numeric suffix after removing SPLIT falls back to string order.
				return file1.compareTo(file2);
			}
			
			// Compare the two numbers
			if(id1 < id2)
				return -1;
			else if(id2 < id1)
				return 1;
			
			return 0;
		}
    }
}
