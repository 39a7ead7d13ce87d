package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;

// This program performs the unification of semantic lists by combining
// the frequencies of all entries in the semantic lists
// Input is a directory name of the files to combine and the output file

class SemanticListUnion {
	
	public static class CSVData {
		private String concept1, concept2;
		private Integer frequency;
		private Float avg_dist, short_dist;
		public CSVData(String c1, String c2, Integer freq, Float a_dist, Float s_dist) {
			concept1 = c1;
			concept2 = c2;
			frequency = freq;
			avg_dist = a_dist;
			short_dist = s_dist;
		}
		
   		public String getC1() { return concept1; }
   		public String getC2() { return concept2; }
   		public void addFreq(Integer f) { frequency += f; }
		public String[] valArray() {
			return new String[] {
				concept1, concept2, frequency.toString(),
				avg_dist.toString(), short_dist.toString()
			};
		}   		
	}

	/**
	 * Static and never cleared, so calling main twice in one JVM merges both runs.
	 */
	private static HashMap<String, CSVData> data = new HashMap<String, CSVData>(100);

	public static void main(String[] args) throws Exception {
		if (args == null || args.length != 2) {
			System.out.println("Usage: csvcombine <indir> <outfile>");
			System.exit(1);
		}
		// Null when the directory does not exist, which throws here.
		File[] listOfFiles = new File(args[0]).listFiles();
		for (int i = 0; i < listOfFiles.length; i++) {
			// Matches ".csv" anywhere in the path, not only as an extension.
			if (listOfFiles[i].toString().contains(".csv")){
				CSVReader reader = new CSVReader(new FileReader(listOfFiles[i].toString()));
				// readAll loads the whole file before the header is skipped; an empty file makes
				// next() throw.
				Iterator<String[]> it = reader.readAll().iterator();
				// Skip the title line
				it.next();
				while (it.hasNext()) {
					String n[] = it.next();
					// Keys join both concepts with no separator, so "ab"+"c" and "a"+"bc" share
					// one entry; only the frequency is summed, and the first file's distances are
					// kept.
					if (data.containsKey(n[0]+n[1])) {
						// Target entry found; add the data to the element value
						data.get(n[0]+n[1]).addFreq(Integer.parseInt(n[2]));
					} else {
						// Not found; add a new entry
						data.put(n[0]+n[1], new CSVData(n[0], n[1], 
							Integer.parseInt(n[2]), Float.parseFloat(n[3]),
							Float.parseFloat(n[4])));
					}
				}
				reader.close();
			}
		}

		// Write file
		CSVWriter writer = new CSVWriter(new FileWriter(args[1]));
		String[] titles = {"source_id", "target_id", "frequency", "average_distance", "shortest_distance"};				
		writer.writeNext(titles);		
		// HashMap order, so output rows are unsorted and may differ from run to run.
		for (CSVData d : data.values()) {
			String line[] = d.valArray();
			writer.writeNext(line);
		}
		writer.close();
	}
}
