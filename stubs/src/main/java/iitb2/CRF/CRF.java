package iitb2.CRF;

import iitb2.Model.FeatureGenImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for iitb2.CRF.CRF of the iitb2 CRF library (not served by any registry). Not a conditional
 * random field: train keeps the most frequent label of each word and of all tokens, apply gives each
 * token its word's label (or the overall one), write/read save and load that table as "word TAB label"
 * lines after a first line with the overall label.
 */
public class CRF {
	int numLabels;
	int defaultLabel = 0;
	HashMap<String, Integer> wordLabels = new HashMap<String, Integer>();

	public CRF(int numLabels, FeatureGenImpl fgen, Properties options) {
		this.numLabels = numLabels;
	}

	public double[] train(DataIter trainData) {
		HashMap<String, int[]> counts = new HashMap<String, int[]>();
		int[] all = new int[numLabels];
		trainData.startScan();
		while (trainData.hasNext()) {
			DataSequence seq = trainData.next();
			for (int i = 0; i < seq.length(); i++) {
				int y = seq.y(i);
				if (y >= 0 && y < numLabels) {
					counts.computeIfAbsent(String.valueOf(seq.x(i)), k -> new int[numLabels])[y]++;
					all[y]++;
				}
			}
		}
		defaultLabel = argMax(all);
		for (String word : counts.keySet())
			wordLabels.put(word, argMax(counts.get(word)));
		return new double[0];
	}

	static int argMax(int[] counts) {
		int best = 0;
		for (int i = 1; i < counts.length; i++)
			if (counts[i] > counts[best])
				best = i;
		return best;
	}

	public void apply(DataSequence seq) {
		for (int i = 0; i < seq.length(); i++)
			seq.set_y(i, wordLabels.getOrDefault(String.valueOf(seq.x(i)), defaultLabel));
	}

	public void write(String fileName) throws Exception {
		PrintWriter pw = new PrintWriter(new FileWriter(fileName));
		pw.println(defaultLabel);
		for (String word : wordLabels.keySet())
			pw.println(word + "\t" + wordLabels.get(word));
		pw.close();
	}

	public void read(String fileName) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		defaultLabel = Integer.parseInt(br.readLine().trim());
		String line;
		while ((line = br.readLine()) != null) {
			int tab = line.lastIndexOf('\t');
			wordLabels.put(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1)));
		}
		br.close();
	}
}
