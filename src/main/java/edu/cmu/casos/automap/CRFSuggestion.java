package edu.cmu.casos.automap;

import edu.cmu.casos.rex.InferenceEngine;

/**
 * Suggests a meta-network thesaurus for the texts of a directory with the CRF category model of
 * the model directory; writes metaNetworkThes_suggestion.csv to the output directory.
 */
public class CRFSuggestion {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory crf_model_directory");
			System.exit(1);
		}
		// The suggestion file goes into args[1], which is not created here.
		new InferenceEngine().doInferenceForBoundaryAndCategoryCombined(false, args[2], args[0],
				args[1] + "/metaNetworkThes_suggestion.csv", InferenceEngine.CAT_ONLY);
	}
}
