/*
 * For each .xml meta-network directly inside the input directory, reads it, adds the links
 * inferred from the belief file, and writes it under the same name to the output directory, which
 * is created if needed.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.ora.script.OraTextParserImplementation;

import java.io.File;

/**
 * Infers belief links from a belief (judgement) file in each meta-network (.xml) of a directory:
 * input_directory output_directory belief_file.
 */
public class ORAInferredBeliefs {

	public static void main(String[] args) throws Exception {
		// Any count other than three prints the usage and exits with status 1.
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory belief_file");
			System.exit(1);
		}
		OraTextParserImplementation parser = new OraTextParserImplementation();
		new File(args[1]).mkdirs();
		for (File file : new File(args[0]).listFiles())
			if (file.isFile() && file.getName().toLowerCase().endsWith(".xml")) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(file.getPath());
				// The meta-network is changed in place, so the write below saves the inferred
				// links.
				parser.inferBeliefsFromJudgementList(metaMatrix, args[2]);
				metaMatrix.writeToFile(new File(args[1], file.getName()));
			}
	}
}
