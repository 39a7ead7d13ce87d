/*
 * Trains a small part-of-speech model by handing word/TAG text to the inherited HMM trainer, then
 * writes its transition and emission tables into the given folder, which is returned so callers
 * can pass its path on.
 */
package edu.cmu.casos.automap;

import java.io.File;

/** Trains a tiny POS model (transition.txt, emission.txt) from a tagged sentence. */
class PosModel extends HMMEngine {

	static File make(File dir) throws Exception {
		// The default training text is a tagged copy of the two sentences used by the stemming and
		// pronoun tests, with NNP names and a PRP pronoun.
		return make(dir, "The/DT cats/NNS were/VBD running/VBG ./. John/NNP met/VBD Mary/NNP and/CC he/PRP smiled/VBD !/.");
	}

	static File make(File dir, String tagged) throws Exception {
		PosModel m = new PosModel();
		m.parseText(tagged);
		m.calculateProbabilities();
		Tools.write(dir, "transition.txt", m.getTrainedTransitionData());
		Tools.write(dir, "emission.txt", m.getTrainedEmissionData());
		return dir;
	}
}
