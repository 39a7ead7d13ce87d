package edu.cmu.casos.script;

import edu.cmu.casos.ora.script.OraTextParserImplementation;

import java.io.File;

/**
 * Applies a thesaurus as aliases to the nodes of one node class in each meta-network (.xml) of a
 * directory: input_directory output_directory thesaurus node_class.
 */
public class ORAAddAlias {

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.out.println("usage: input_directory output_directory thesaurus node_class");
			System.exit(1);
		}
		OraTextParserImplementation parser = new OraTextParserImplementation();
		new File(args[1]).mkdirs();
		// Only files ending in .xml, in any case, are read. Each result keeps its file name in the
		// output directory.
		for (File file : new File(args[0]).listFiles())
			if (file.isFile() && file.getName().toLowerCase().endsWith(".xml"))
				parser.applyThesaurusAsAlias(file.getPath(), args[2], args[3]).writeToFile(new File(args[1], file.getName()));
	}
}
