/*
 * Loads every plain file of the given directories into a segment sequence up front, then hands the
 * sequences out in order through the DataIter scan. startScan restarts the scan from the first
 * sequence.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataIter;
import iitb2.CRF.DataSequence;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Iterates the segment sequences of every file in the given directories, as RexTextDataIter does for
 * token sequences.
 */
public class RexTextSegmentDataIter implements DataIter {
	Vector<RexTextSegmentDataSequence> vds = new Vector<RexTextSegmentDataSequence>();
	Iterator<RexTextSegmentDataSequence> it;

	public RexTextSegmentDataIter(Vector<String> vDirectories, Hashtable<String, String> htLabelThesaurus) {
		for (String sDirectory : vDirectories) {
			File[] fs = new File(sDirectory).listFiles();
			// listFiles returns null when the path is missing or is not a directory, so that
			// directory is reported and skipped.
			if (fs == null) {
				System.out.println(this.getClass().getName()+".RexTextSegmentDataIter() error: directory "+sDirectory+" does not exist.");
				continue;
			}
			for (File f : fs) {
				// Subdirectories are not descended into.
				if (f.isFile()) {
					vds.add(new RexTextSegmentDataSequence(f, htLabelThesaurus));
				}
			}
		}
		// Without this call the iterator stays null and hasNext would fail, so the scan is ready
		// once construction ends.
		startScan();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public DataSequence next() {
		return it.next();
	}

	public void startScan() {
		it = vds.iterator();
	}
}
