package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Infers kinship links in the meta-networks (.xml) of a directory: an agent whose name holds a
 * word of the rules file (one per line) that joins a name to the parent's name, such as "bin" in
 * "ali_bin_hassan", gets a link to the agent of the parent's name ("hassan") in the agent's
 * "kinship" network.
 */
public class InferKinship {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory rules_file");
			System.exit(1);
		}
		try {
			StringBuilder words = new StringBuilder();
			// Each rule word is quoted so that regex characters in it are taken literally. The
			// words are joined into one alternation.
			for (String word : Delete.readList(args[2]))
				words.append(words.length() == 0 ? "" : "|").append(Pattern.quote(word));
			// The word needs an underscore or space on both sides. Everything after it is captured
			// as the parent's name. find takes the first occurrence, so "a_bin_b_bin_c" yields
			// "b_bin_c".
			Pattern parent = Pattern.compile("[_ ](?:" + words + ")[_ ](.+)", Pattern.CASE_INSENSITIVE);
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(new File(args[0], name).getPath());
				for (Nodeset agents : metaMatrix.getNodesetsByType("Agent"))
					for (OrgNode node : agents.getNodeList()) {
						Matcher m = parent.matcher(node.getId());
						// An empty rules file makes the alternation empty, which would match any
						// doubled separator, hence the length check. The word match ignores case,
						// but the parent lookup is exact.
						if (words.length() > 0 && m.find() && agents.getNode(m.group(1)) != null) {
							// The kinship network is created only when a nodeset gets its first
							// inferred link.
							Graph kinship = metaMatrix.getOrCreateNetwork(agents.getId() + " kinship", agents, agents);
							kinship.createEdge(node.getId(), m.group(1), 1f);
						}
					}
				// Each file keeps its name. Files with no match are written back without new
				// links.
				metaMatrix.writeToFile(new File(args[1], name));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "InferKinship");
		}
	}
}
