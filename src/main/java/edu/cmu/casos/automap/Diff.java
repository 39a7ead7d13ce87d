package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Line diff of two files: the share of lines in their longest common subsequence.
 */
public class Diff {

	public static ArrayList createList(File file) throws IOException {
		return new ArrayList<String>(FileUtils.readLines(file, "utf-8"));
	}

	/**
	 * Returns 2 * common lines / all lines, 1.0 for identical lists.
	 */
	public static double compare(ArrayList a, ArrayList b) {
		// Two empty lists count as identical, which also avoids dividing by zero.
		if (a.size() + b.size() == 0)
			return 1.0;
		// lcs[i][j] is the common-subsequence length of the suffixes from i and j; the table takes
		// (a+1)*(b+1) ints.
		int[][] lcs = new int[a.size() + 1][b.size() + 1];
		for (int i = a.size() - 1; i >= 0; i--)
			for (int j = b.size() - 1; j >= 0; j--)
				lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
		// For 3 and 5 lines with 3 in common, 6 / 8 = 0.75.
		return 2.0 * lcs[0][0] / (a.size() + b.size());
	}
}
