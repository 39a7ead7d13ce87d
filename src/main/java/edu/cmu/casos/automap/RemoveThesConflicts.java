package edu.cmu.casos.automap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns thesaurus lines "from,to" into one target per source: where a source is given several
 * targets, the first one stands.
 */
public class RemoveThesConflicts {

	public HashMap<String, String> removeConflicts(ArrayList<String> thesEntries) {
		HashMap<String, String> thes = new HashMap<String, String>();
		for (String line : thesEntries) {
			ArrayList<String> columns = CSVUtils.getColumns(line);
			// Lines with fewer than two columns are skipped. A later line for a source already
			// held is ignored, so the first target stands.
			if (columns.size() >= 2 && !thes.containsKey(columns.get(0)))
				thes.put(columns.get(0), columns.get(1));
		}
		return thes;
	}
}
