/*
 * Builds a meta-network from a directory of CSV query outputs. main counts how often each
 * unordered concept pair appears in rows whose first column is "similar". It also collects every
 * concept named in any row. These are written as CSV files into three temporary subdirectories of
 * the output directory. GenerateMetaNetwork.main is then run on those subdirectories with the
 * output directory as its target, and the subdirectories are deleted afterwards.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Accepts a directory of CSV files of OraText query outputs in the format: "mode",
 * "conceptA", "conceptB", "weight". Outputs a .dyNet and a .dyCon with the
 * relations between the concepts.
 * 
 */
public class PilesToNetwork {
	
	/**
	 * Names of the temporary subdirectories and of the single CSV file written into each.
	 */
	private static String semanticDir = "semantic" + File.separator;
	private static String conceptDir = "concept" + File.separator;
	private static String propertiesDir = "properties" + File.separator;
	private static String tmpCSVName = "piles.csv";

	public static void main(String[] args) {
		if(args.length != 2){
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		String inDir = args[0];
		String outDir = args[1];
		if(!inDir.endsWith(File.separator)){
			inDir += File.separator;
		}
		if(!outDir.endsWith(File.separator)){
			outDir += File.separator;
		}
		// createDir uses mkdir, which creates only the last path level, so the output directory
		// itself must already exist.
		createDir(outDir + semanticDir);
		createDir(outDir + conceptDir);
		createDir(outDir + propertiesDir);
		TreeMap<UnorderedConceptPair, Integer> pairFreqs = new TreeMap<UnorderedConceptPair, Integer>();
		HashSet<String> concepts = new HashSet<String>();
		try{
			String[] fileList = Utils.getFileList(inDir, new FileExtensionFilter("csv"));
			for(String fileName : fileList){
				FileInputStream fis = new FileInputStream(inDir + fileName);
				// The reader here and the writers below use the platform's default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String line;
				while((line = br.readLine()) != null){
					ArrayList<String> row = CSVUtils.getColumns(line);
					// Only "similar" rows are counted, but both concepts of every row, whatever
					// its mode, go into the concept set.
					if(row.get(0).equals("similar")){
						UnorderedConceptPair pair = new UnorderedConceptPair(row.get(1), row.get(2));
						Integer freq = pairFreqs.get(pair);
						int val;
						// The first sighting of a pair gives 1; rows "similar,b,a" and
						// "similar,a,b" map to the same pair and end with a count of 2.
						if(freq == null){
							val = 1;
						}else{
							val = freq + 1;
						}
						pairFreqs.put(pair, val);
					}
					concepts.add(row.get(1));
					concepts.add(row.get(2));
				}
				br.close();
			}
			FileOutputStream fos = new FileOutputStream(outDir + semanticDir + tmpCSVName);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write("concept,concept,frequency");
			bw.newLine();
			// The TreeMap yields pairs sorted by first and then second concept, and each pair is
			// written in both directions with the same count, such as "a,b,2" and "b,a,2".
			for(Map.Entry<UnorderedConceptPair, Integer> entry : pairFreqs.entrySet()){
				String[] concepts2 = entry.getKey().getConcepts();
				String[] output = new String[3];
				output[0] = concepts2[0];
				output[1] = concepts2[1];
				output[2] = entry.getValue().toString();
				bw.write(CSVUtils.makeRowFromArray(output));
				bw.newLine();
				output[0] = concepts2[1];
				output[1] = concepts2[0];
				bw.write(CSVUtils.makeRowFromArray(output));
				bw.newLine();
			}
			bw.close();
			fos = new FileOutputStream(outDir + conceptDir + tmpCSVName);
			bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write("concept");
			bw.newLine();
			for(String concept : concepts){
				bw.write(CSVUtils.makeRowFromArray(new String[]{concept}));
				bw.newLine();
			}
			bw.close();
			// The properties file is created with no content.
			fos = new FileOutputStream(outDir + propertiesDir + tmpCSVName);
			bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.close();
			// The temporary directories are removed only after GenerateMetaNetwork.main returns,
			// so an exception skips the deletion.
			GenerateMetaNetwork.main(new String[]{outDir + conceptDir, outDir + semanticDir, outDir + propertiesDir, outDir, "false"});
			deleteDir(outDir + conceptDir);
			deleteDir(outDir + semanticDir);
			deleteDir(outDir + propertiesDir);
		}catch(Exception e){
			Debug.exceptHandler(e, "PilesToNetwork");
		}
	}
	
	private static void createDir(String dirStr){
		File temp = new File(dirStr);
		if(!temp.isDirectory()){
			if(!temp.mkdir()){
				System.out.println("Could not create output directory " + dirStr + ".");
				System.exit(1);
			}
		}
	}
	
	/**
	 * Deletes the tree depth-first, because a directory can only be removed once it is empty;
	 * failed deletes are not reported.
	 */
	private static void deleteDir(String dirStr){
		try{
			File temp = new File(dirStr);
			if(!temp.isDirectory()){
				return;
			}
			for(File file : temp.listFiles()){
				if(file.isDirectory()){
					deleteDir(file.getAbsolutePath());
				}else{
					file.delete();
				}
			}
			temp.delete();
		}catch(Exception e){
			System.out.println("Could not delete temporary output directory.");
		}
	}
	
	private static class UnorderedConceptPair implements Comparable<UnorderedConceptPair>{
		
		private String[] concepts;
		
		/**
		 * Stores the lesser string first, so both argument orders give the same pair; equals and
		 * compareTo then compare the two slots in turn.
		 */
		public UnorderedConceptPair(String cA, String cB){
			concepts = new String[2];
			if(cA.compareTo(cB) < 0){
				concepts[0] = cA;
				concepts[1] = cB;
			}else{
				concepts[0] = cB;
				concepts[1] = cA;
			}
		}
		
		public String[] getConcepts(){
			return concepts;
		}
		
		@Override
		public boolean equals(Object o){
			if((o == null) || !(o instanceof UnorderedConceptPair)){
				return false;
			}
			UnorderedConceptPair temp = (UnorderedConceptPair)o;
			return concepts[0].equals(temp.concepts[0]) && concepts[1].equals(temp.concepts[1]);
		}

		@Override
		public int compareTo(UnorderedConceptPair o) {
			int comp = concepts[0].compareTo(o.concepts[0]);
			if(comp != 0){
				return comp;
			}
			else{
				return concepts[1].compareTo(o.concepts[1]);
			}
		}
		
		
	}

}
