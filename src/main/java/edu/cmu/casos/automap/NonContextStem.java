/*
 * Builds a thesaurus CSV from part-of-speech tagged text. Every .txt file in the input directory
 * is read line by line, and each word/TAG token is stemmed with KStemmer. Each lowercased word
 * whose lowercased stem differs is counted in a map keyed by fromTo. After all files are read, one
 * CSV row per distinct key is written with the word, the stem, blank metaOntology and metaName,
 * the count and the tag. Any exception ends processing and goes to Debug.exceptHandler.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NonContextStem
{
	private static final String header[] = {"conceptFrom,conceptTo,metaOntology,metaName, frequency"};
	
	public static void main(String[] args)
	{
		// Exactly two arguments are required, and the second is used as the output file path
		// rather than as a directory.
		if (args.length != 2)
		{
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		
		KStemmer ks = new KStemmer();
		Map<fromTo,Integer> map = new HashMap<fromTo,Integer>();
		
		
		String path = args[0];
		String outfile = args[1];
		BufferedReader br = null;
				
		try{		

			String [] list = Utils.getFileList(path, new FileExtensionFilter("txt"));

			// The separator is appended after listing so that path + file forms a full file name.
			if(!path.endsWith(File.separator)) path += File.separator;

			for (String file : list)
			{
				FileInputStream in = new FileInputStream(path + file);
				br = new BufferedReader(new InputStreamReader(in));

				String line = br.readLine();
				while (line != null)
				{
					String [] raws = line.split("\\s+");
					for (String raw : raws)
					{
						raw = raw.trim();
						// The tagged sentence period is skipped before splitting.
						if (raw.equals("./.")) continue;
						
						String [] words = raw.split("/");
						// Tokens without exactly one slash, such as a bare word or a/b/NN, are
						// skipped.
						if(words.length != 2) continue;
						
						String word = words[0];
						String pos = words[1];
						
						String check = null;
						// Stemming runs on the original casing, and only the comparison and the
						// stored key use lowercase, so Dogs stemmed to dog yields the pair dogs,
						// dog.
						String stem = ks.stem(word);
						
						word = word.toLowerCase();
						stem = stem.toLowerCase();
						
						if(!word.equals(stem))
						{
							fromTo ft = new fromTo (word, stem, pos);

							// Counting is per pair, so the same word and stem seen three times
							// gives frequency 3.
							if (!map.containsKey(ft))
							{
								map.put(ft, 1);
							}
							else
							{
								int i = map.get(ft);
								map.put(ft, i+1);
							}
						}
					}

					line = br.readLine();
				} // end while

				br.close();		
			}

			FileOutputStream out = new FileOutputStream(outfile);

			CSVWriter writer = new CSVWriter(new OutputStreamWriter(out, "utf-8"));
			
			// combined header string; it is not written to the output
			String csvHeader = new String();
			for (int i =0; i<header.length; i++)
			{
				if (i+1<header.length)
				{
					csvHeader += header[i]+",";
				}
				else
				{
					csvHeader += header[i];
				}
			}
			writer.writeNext(new String[] {"conceptFrom","conceptTo","metaOntology","metaName", "frequency", "POS"});
			
			if(map.isEmpty())
			{
				System.out.println("Warning: thesauri file will be empty.");
			}
			else
			{
				// Row order follows HashMap iteration, not input order.
				for(fromTo ft : map.keySet())
				{
					writer.writeNext(new String[] { ft.from, ft.to, "", "", Integer.toString(map.get(ft)), ft.pos});
				}
			}
			
			writer.close();
		}
		catch (Exception e){

			Debug.exceptHandler(e, "DePluralizer");

		}		
		
	}
	
	/**
	 * Keys hash and compare only on from and to, so a pair seen with tags NN and NNS is counted
	 * once, under the tag of its first occurrence.
	 */
	public static class fromTo
	{
		public String from;
		public String to;
		public String pos;
		
		public fromTo (String from, String to, String pos)
		{
			this.from = from;
			this.to = to;
			this.pos = pos;
		}
		
		public int hashCode()
		{
			return 2*(from.hashCode() + to.hashCode());
		}
		
		public boolean equals(Object that)
		{
			if (this == that)
			{
				return true;
			}
			else if (that == null)
			{
				return false;
			}
			
			if (getClass() != that.getClass())
			{
				return false;
			}
			
			final fromTo other = (fromTo)that;
			
			if (this.from.equals(other.from) && this.to.equals(other.to))
			{
				return true;
			}

			return false;
		}
	}
}
