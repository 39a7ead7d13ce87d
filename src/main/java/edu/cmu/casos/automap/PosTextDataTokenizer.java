package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Part-of-speech tagger: the HMM trained data of a POS directory (transition.txt and
 * emission.txt, in the formats of getTrainedTransitionData / getTrainedEmissionData) applied
 * sentence by sentence with Viterbi.
 */
public class PosTextDataTokenizer extends HMMEngine {

	/**
	 * Transition and emission data must both be loaded before calculateProbabilities. If either
	 * read fails, the error goes to Debug.exceptHandler and no probabilities are calculated.
	 */
	public PosTextDataTokenizer(String posDirectory) {
		try {
			loadTransitionData(FileUtils.readFileToString(new File(posDirectory, "transition.txt"), "utf-8"));
			loadEmissionData(FileUtils.readFileToString(new File(posDirectory, "emission.txt"), "utf-8"));
			calculateProbabilities();
		} catch (IOException e) {
			Debug.exceptHandler(e, "PosTextDataTokenizer");
		}
	}

	/**
	 * Tags each sentence as word/TAG, one sentence a line; method 1 gives the aggregate tags (the
	 * first two letters of the Penn Treebank tag, e.g. NNS becomes NN), 0 the Penn Treebank tags.
	 */
	public String viterbiTagText(String text, int method) {
		StringBuilder b = new StringBuilder();
		// Splits after '.', '!' or '?' followed by whitespace, the mark staying with its sentence,
		// and at every newline.
		for (String sentence : text.split("(?<=[.!?])\\s+|\\n")) {
			if (sentence.trim().length() == 0)
				continue;
			String tagged = viterbiTagSentence(sentence.trim());
			// Needs at least three tag letters: "dogs/NNS" becomes "dogs/NN", "PRP$" becomes "PR",
			// and a two-letter tag like NN stays as it is.
			b.append(b.length() > 0 ? "\n" : "").append(method == 1 ? tagged.replaceAll("/([A-Z]{2})[A-Z$]+", "/$1") : tagged);
		}
		return b.toString();
	}
}
