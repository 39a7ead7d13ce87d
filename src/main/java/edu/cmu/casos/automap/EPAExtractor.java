package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Evaluation, Potency and Action values of concepts, read from etc/EPA.csv (rows
 * concept,evaluation,potency,action after a header). Without that file no concept has values.
 */
public class EPAExtractor {

	private HashMap<String, String[]> epas = new HashMap<String, String[]>();

	public void readEpas() {
		// Found relative to the working directory, so running from elsewhere leaves every concept
		// without values.
		File file = new File(System.getProperty("user.dir"), "etc" + File.separator + "EPA.csv");
		if (!file.isFile())
			return;
		try {
			ArrayList<String[]> rows = CSVUtils.getRows(file);
			// Row 0 is the header. Rows with fewer than four fields are skipped, and a later row
			// for a concept replaces an earlier one.
			for (int i = 1; i < rows.size(); i++) {
				if (rows.get(i).length >= 4)
					epas.put(rows.get(i)[0], new String[] { rows.get(i)[1], rows.get(i)[2], rows.get(i)[3] });
			}
		} catch (IOException e) {
			Debug.exceptHandler(e, "EPAExtractor");
		}
	}

	public boolean contains(String concept) {
		return epas.containsKey(concept);
	}

	/**
	 * Evaluation, potency and action as text, or null for an unknown concept; case must match
	 * exactly.
	 */
	public String[] printEPA(String concept) {
		return epas.get(concept);
	}
}
