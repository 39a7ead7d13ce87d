/*
 * Counts nouns in CSV files of word,tag rows, or merges such count files. Arguments give an input
 * directory, an output directory that is created when missing, and an optional third word, union.
 * Without union, rows tagged NN or NNS are tallied per word in each .csv or .CSV file, and a file
 * of the same name with word,count lines goes to the output directory. With union, each input is
 * read as a header plus word,count lines, counts are summed per lowercased word, and the totals go
 * to union.csv.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Set;

public class NounExtractor 
{
	public static void main(String[] args)
	{
		if(args == null || args.length < 2 || args.length > 3)
		{
			System.out.println("Usage: [input_directory] [output_directory] {union}");
			System.exit(0);
		}

		File input = new File(args[0]), output = new File(args[1]);
		boolean union = false;

        if(args.length == 3)
        {
        	// Any third argument other than union, in any case, leaves per-file mode on.
        	union = args[2].equalsIgnoreCase("union");
        }

        if(!input.isDirectory())
        {
        	System.out.println("Error: Specified input directory is not a valid directory.");
        	System.exit(1);
        }

        if(!output.exists())
        {
        	if(!output.mkdirs())
        	{
        		System.out.println("Error: Unable to create specified output directory.");
        		System.exit(3);
        	}
        }
        else if(!output.isDirectory())
        {
        	System.out.println("Error: Specified output directory is not a valid directory.");
        	System.exit(4);
        }

		File [] files = input.listFiles(new FilenameFilter()
        					{
        						public boolean accept(File f, String s)
        						{
        							// Only names ending in csv or CSV pass, so a mixed-case ending
        							// such as .Csv is not picked up.
        							return s.endsWith("CSV") || s.endsWith("csv");
        						}
        					});

        // listFiles returns null on an I/O error; a directory with no matching files gives an
        // empty array, which passes this check and produces no output.
        if(files == null)
        {
        	System.out.println("Error: Specified input directory does not contain any CSV files.");
        	System.exit(5);
        }

        if(union)
        {
        	HashMap<String, Integer> verbMap = new HashMap<String, Integer>();
        	BufferedReader br;
        	BufferedWriter bw;
        	FileOutputStream fos;
        	
        	for(int i=0; i < files.length; i++)
        	{
        		try
				{
        			br = new BufferedReader(new InputStreamReader(new FileInputStream(files[i]), "UTF-8"));
        			
        			String line;
        			
        			// The first line is taken as a header and discarded.
        			br.readLine();
        			
        			for(line = br.readLine(); line != null; line = br.readLine())
        			{
        				// Lines are split on plain commas and the second field must be an integer;
        				// a non-integer throws NumberFormatException, which this catch does not
        				// handle, ending the program.
        				String verb[] = line.split(",");
        				verb[0] = verb[0].toLowerCase();
        				
        				// Keys are lowercased first, so Dog,2 and dog,3 merge into dog,5.
        				if(!verbMap.containsKey(verb[0]))
        				{
        					verbMap.put(verb[0], Integer.parseInt(verb[1]));
        				}
        				else
        				{
        					verbMap.put(verb[0], verbMap.get(verb[0]) + Integer.parseInt(verb[1]));
        				}
        			}
        			
        			br.close();
        		}
        		catch(IOException e)
        		{
        			System.out.println("Error: An IO exception occurred while reading input file " + files[i].getName() + "; file will not be included in union.");
        		}
        		
        		// The union file is rewritten after each input file with the totals so far, so the
        		// copy left after the last pass holds every file that was read.
        		File outFile = new File(output, "union.csv");
        		
        		try
        		{
        			fos = new FileOutputStream(outFile);
        			bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
        			
        			bw.write("Verb, frequency");
        			bw.newLine();
        			
        			for(String verb : verbMap.keySet())
        			{
        				bw.write(verb.trim() + "," + Integer.toString(verbMap.get(verb)));
        				bw.newLine();
        			}
        			
        			bw.close();
        		}
        		catch(IOException e)
        		{
        			System.out.println("Error: An IO exception occurred while creating the union file.");
        		}
        	}
        }
        else
        {
        	for(int i=0; i < files.length; i++)
        	{
        		HashMap<String, Integer> verbMap = new HashMap<String, Integer>();
        		boolean fnf = false;
        		
        		try
        		{
        			CSVReader cr = new CSVReader(new InputStreamReader(new FileInputStream(files[i]), "UTF-8"));
        			String[] line;
        			
        			for(line = cr.readNext(); line != null; line = cr.readNext())
        			{
        				// Rows without exactly two cells are skipped, and the tag must be exactly
        				// NN or NNS, so a lowercase nn is ignored.
        				if(line.length != 2)
        				{
        					continue;
        				}

        				if(!line[1].equals("NN") && !line[1].equals("NNS"))
        					continue;

        				// Words are counted as written, so unlike union mode, Dog and dog stay
        				// separate entries.
        				if(!verbMap.containsKey(line[0]))
        				{
        					verbMap.put(line[0], 1);
        				}
        				else
        				{
        					verbMap.put(line[0], verbMap.get(line[0]) + 1);
        				}
        			}
        			
        			cr.close();
        		}
        		catch(IOException e)
        		{
        			System.out.println("Error: An IO exception occurred while reading input file " + files[i].getName() + "; file will be skipped.");
        			fnf = true;
        		}
        		
        		// fnf marks a file whose output is skipped, either after a read error or when no
        		// nouns were found.
        		if(verbMap.isEmpty())
        			fnf = true;
        		
        		if(!fnf)
        		{
        			try
        			{
        				BufferedWriter bw;
        				FileOutputStream fos;
        				
        				// The output reuses the input file name, overwriting any file of that name
        				// in the output directory.
        				File outFile = new File(output, files[i].getName());
        				fos = new FileOutputStream(outFile);
        				bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
        				
        				bw.write("Verb, frequency");
        				bw.newLine();
        				
        				for(String verb : verbMap.keySet())
        				{
        					bw.write(verb.trim() + "," + Integer.toString(verbMap.get(verb)));
        					bw.newLine();
        				}
        				
        				verbMap.clear();
        				
        				bw.close();
        			}
        			catch(IOException e)
        			{
        				System.out.println("Error: An IO exception occurred while writing output file " + files[i].getName() + ".");
        			}
        		}
        		else
        		{
        			System.out.println("The file " + files[i].getName() + " does not contain any nouns; no output file will be created.");
        		}
        	}
        }
	}
}
