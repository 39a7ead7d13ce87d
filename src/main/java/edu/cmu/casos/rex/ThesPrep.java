/*
 * Counts how often each term from the first column of a CSV dictionary occurs in a corpus and
 * writes one term,count line per term. main runs only the folder-of-texts variant, which reads
 * each file, spaces out punctuation and counts whole-token matches. The other variant hands the
 * term table to RexTextDataIter.countOccurances over the raw subdirectories. Terms start at zero,
 * so unmatched terms are written with 0, and lines come out in hash-table order.
 */
package edu.cmu.casos.rex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class ThesPrep {

	public static void main(String[] args) {
		ThesPrep t = new ThesPrep();
		t.analyzeThesUseInferredSet();
	}
	
	/**
	 * Each immediate subdirectory of the base folder becomes an input directory for the iterator,
	 * which is built with an empty table.
	 */
	public void analyzeThesUseTrainingSet() {

		try {
			Hashtable<String, String> htThes = new Hashtable<String, String>();
			Vector<String> vDirs = new Vector<String>();
			
			File baseDir = new File("C:\\Documents and Settings\\someuser\\My Documents\\sudan\\data\\raw\\");
			File[] dirs = baseDir.listFiles();
			for (File d : dirs) {
				if (d.isDirectory()) {
					vDirs.add(d.getAbsolutePath());
				}
			}
			
			Hashtable<String, Integer> htOccurances = new Hashtable<String, Integer>();
			FileReader fr = new FileReader("C:/Documents and Settings/someuser/workspace/rex/data/dicts/REROnlyMaster.csv");
			LineNumberReader lnr = new LineNumberReader(fr);
			String line = "";
			while ((line = lnr.readLine()) != null) {
				line = line.trim();
				String[] sa = line.split(",");
				// Blank first columns are skipped, and a repeated term keeps a single zero entry.
				if (sa[0].length() > 0) {
					htOccurances.put(sa[0], new Integer(0));
				}
			}
			lnr.close();
			fr.close();
			
			RexTextDataIter iter = new RexTextDataIter(vDirs, htThes, 0);
			
			iter.countOccurances(htOccurances);
			
			FileWriter fw = new FileWriter("C:/Documents and Settings/someuser/workspace/rex/data/dicts/thes count results.csv");
			PrintWriter pw = new PrintWriter(fw);
			
			for (String s : htOccurances.keySet()) {
				pw.println(s + "," + htOccurances.get(s));
			}
			
			pw.close();
			fw.close();
			
			
		} catch (Exception e) {
			// Any failure lands here and is only printed, so the results file may be missing or
			// unfinished.
			System.out.println(this.getClass().getName() + ".analyzeThesUse() error: " + e );
			e.printStackTrace();
		}
	}
	
	public void analyzeThesUseInferredSet() {

		try {
			Hashtable<String, Integer> htOccurances = new Hashtable<String, Integer>();
			FileReader fr = new FileReader("C:/Documents and Settings/someuser/workspace/rex/data/dicts/REROnlyMaster.csv");
			LineNumberReader lnr = new LineNumberReader(fr);
			String line = "";
			while ((line = lnr.readLine()) != null) {
				line = line.trim();
				String[] sa = line.split(",");
				if (sa[0].length() > 0) {
					htOccurances.put(sa[0], new Integer(0));
				}
			}
			lnr.close();
			fr.close();
			
			
			File dir = new File("C:\\Documents and Settings\\someuser\\My Documents\\sudan\\data\\raw\\sudanRefinedTextsRaw");
			// A missing folder is skipped, and the output file then lists every term with count 0.
			if (dir.exists() && dir.isDirectory()) {
				File[] fs = dir.listFiles();
				for (int i =0; i < fs.length;i++) {
					System.out.println(this.getClass().getName() + ".analyzeThesUseInferredSet() " + i + "/" + fs.length + " f:" + fs[i].getName());
					String s = getTextFromFile(fs[i]);
					s = isolatePunctuation(s);
					// Every term is searched in every file, so the work grows with the number of
					// terms times the text length.
					for (String sTest : htOccurances.keySet()) {
						int count = getNumberOfOccurances(s, sTest);
						if (count > 0) {
							Integer iPreviousCount = htOccurances.get(sTest);
							if (iPreviousCount == null) iPreviousCount = new Integer(0); 
							int newCount = iPreviousCount + count;
							htOccurances.put(sTest, new Integer(newCount));
						}
					}
				}
			}
				
			
			FileWriter fw = new FileWriter("C:/Documents and Settings/someuser/workspace/rex/data/dicts/thes count results inferred set.csv");
			PrintWriter pw = new PrintWriter(fw);
			
			for (String s : htOccurances.keySet()) {
				pw.println(s + "," + htOccurances.get(s));
			}
			
			pw.close();
			fw.close();
			
			
		} catch (Exception e) {
			System.out.println(this.getClass().getName() + ".analyzeThesUseInferredSet() error: " + e );
			e.printStackTrace();
		}
	}
	
	/**
	 * Each line is re-ended with "\n"; on a read error, the text read so far is returned.
	 */
	public String getTextFromFile(File f) {
		StringBuffer sb = new StringBuffer();
		try {
			FileReader fr = new FileReader(f);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line = "";
			while ((line = lnr.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			lnr.close();
			fr.close();
		} catch (Exception e) {
			System.out.println(this.getClass().getName() + ".analyzeThesUseInferredSet() error: " + e );
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Surrounds . , ! ? with spaces so that a term beside punctuation still matches whole.
	 * Splitting on single spaces and rejoining keeps runs of spaces and adds one trailing space,
	 * so "Hi, you." becomes "Hi ,  you . ".
	 */
	private String isolatePunctuation(String s) {
		StringBuffer sb = new StringBuffer();
		char[] cs = s.toCharArray();
		for (int i =0; i < cs.length; i++) {
			char c = cs[i];
			if (c == '.' || c == ',' || c == '!' || c == '?') {
				sb.append(" ");
				sb.append(c);
				sb.append(" ");
			} else {
				sb.append(c);
			}
		}
		String[] sa = sb.toString().split(" ");
		StringBuffer sb2 = new StringBuffer();
		for (String s2 : sa) {
			sb2.append(s2);
			sb2.append(" ");
		}
		
		return sb2.toString();
	}
	
	
	/** counts occurrences of partToLookFor bounded by spaces or the text edges */
	protected static int getNumberOfOccurances(String text, String partToLookFor) {
		// Advances one character after every hit so that overlapping matches are tried. Only a
		// space or a text edge bounds a match, so "a" counts 2 in "a b a" but 0 in "ab", and a
		// term beside a newline is not counted.
		int pos = 0;
		int count = 0;
		boolean run = true;
		while (run) {
			pos = text.indexOf(partToLookFor, pos);
			if (pos != -1) {
				int end = pos + partToLookFor.length();
				if ((pos == 0 || text.charAt(pos-1) == ' ') &&
						(end == text.length() || text.charAt(end) == ' ')) {
					count++;
				}
				pos++;
			} else {
				run = false;
			}
		}
		return count;
	}
}
