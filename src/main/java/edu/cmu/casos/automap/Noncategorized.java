/*
 * Lists the concepts in a thesaurus CSV that have no meta-ontology. The header row locates the
 * first metaOntology and conceptTo columns, and each later row whose metaOntology cell is blank
 * after trimming contributes its conceptTo value. The values are printed to the console or, when a
 * second argument is given, written one per line in UTF-8 to that file.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Noncategorized 
{
	public static void main(String[] args) 
	{
		if (args.length < 1)
		{
			System.out.println("usage: <input file> [output_file]");
			
			System.exit(1);
		}
		
		File fo = null;

		// Without a second argument fo stays null, which later selects console output.
		if (args.length >= 2)
		{
			 fo = new File(args[1]);
		}
		
		try 
		{
			CSVReader reader = new CSVReader(new FileReader(args[0]));
			String[] nextLine;
			String[] nodeLine = reader.readNext();
			int metaOntologycolumn = -1, conceptTocolumn = -1;
			for(int i=0; i < nodeLine.length; i++) 
			{
				if(metaOntologycolumn < 0 && nodeLine[i].equals("metaOntology"))
				{
					metaOntologycolumn = i;
				}
				if(conceptTocolumn < 0 && nodeLine[i].equals("conceptTo"))
				{
					conceptTocolumn = i;
				}
			}
			
			// Exit code 3 marks a missing metaOntology column and 4 a missing conceptTo column;
			// either way the program stops before any data row is read.
			if(metaOntologycolumn == -1)
			{
				System.out.println("There is no metaOntology column in that file");
				System.exit(3);
			}
			if(conceptTocolumn == -1)
			{
				System.out.println("There is no conceptTo column in that file");
				System.exit(4);
			}

			ArrayList<String> ucList = new ArrayList<String>();
			
			while ((nextLine = reader.readNext()) != null)
            	{
				// Duplicates are kept, so a concept appearing in two blank rows is listed twice,
				// in file order.
				if(nextLine[metaOntologycolumn].trim().equals(""))
					ucList.add(nextLine[conceptTocolumn]);
            	}
	
			reader.close();
			
			if(ucList.isEmpty())
			{
				System.out.println("The file " + args[0] + " does not contain any noncategorized concepts.");
			}
			else if(fo == null)
			{
				System.out.println("The file " + args[0] + " contains the following noncategorized concepts:" );	
				for(int i=0; i < ucList.size(); i++)
				{
					System.out.println("\t" + ucList.get(i));
				}
			}
			else
			{
				// A write failure is reported here on its own, so it is not confused with the read
				// errors handled below.
				try 
				{
					BufferedWriter bw;
					FileOutputStream fos;
					
					fos = new FileOutputStream(fo);
					bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));

					for(int i=0; i < ucList.size(); i++)
					{
						bw.write(ucList.get(i));
						bw.newLine();
					}
					bw.close();
					System.out.println("Noncategorized concepts written to the output file " + fo.getPath());
				} 
				catch (IOException e) 
				{
					System.out.println("An error occurred while writing to the file " + fo.getPath());
				}
			}
		}
		catch(FileNotFoundException e)
		{
			System.out.println(args[0] + " was not found");
		} 
		catch(IOException e1) 
		{
			System.out.println("There was an error reading the file " + args[0]);
		}
    }
}
