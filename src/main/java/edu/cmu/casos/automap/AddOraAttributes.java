package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.List;

/**
 * Adds the attributes of an attribute file (header: node id column, then one column per
 * attribute; a row per node) to the nodes of the given node class in each meta-network (.xml) of
 * the input directory, as properties of the given type (text, number, category, date, URI).
 */
public class AddOraAttributes {

	public static void main(String[] args) {
		if (args.length != 5) {
			System.out.println("usage: input_directory output_directory attribute_file node_class type");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[2]);
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(new File(args[0], name).getPath());
				// node_class is matched first as a node class id, then as a type.
				Nodeset nodeset = metaMatrix.getNodeset(args[3]) != null ? metaMatrix.getNodeset(args[3]) : metaMatrix.getNodesetByType(args[3]);
				// Row 0 is the header; with no matching node class the file is written unchanged.
				for (int r = 1; nodeset != null && r < rows.size(); r++) {
					OrgNode node = nodeset.getNode(CSVUtils.cell(rows.get(r), 0));
					// Cells past the header's length are ignored, and a row whose id is not a node
					// is skipped.
					for (int i = 1; node != null && i < rows.get(0).length; i++)
						if (!CSVUtils.cell(rows.get(r), i).isEmpty())
							node.addProperty(rows.get(0)[i].trim(), args[4], CSVUtils.cell(rows.get(r), i));
				}
				metaMatrix.writeToFile(new File(args[1], name));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "AddOraAttributes");
		}
	}
}
