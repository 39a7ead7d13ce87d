package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.List;

/**
 * Adds the attributes of a three-column file (node id, attribute, value) to the nodes of that id,
 * in any node class, of each meta-network (.xml) of the input directory, as text properties.
 */
public class AddAttribute3Col {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory attribute_file");
			System.exit(1);
		}
		try {
			// No header row is skipped: every row, the first included, is matched against node
			// ids.
			List<String[]> rows = CSVUtils.getRows(args[2]);
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(new File(args[0], name).getPath());
				for (String[] row : rows)
					for (Nodeset nodeset : metaMatrix.getNodesets()) {
						OrgNode node = nodeset.getNode(CSVUtils.cell(row, 0));
						// Rows with an empty attribute name or value are left out.
						if (node != null && !CSVUtils.cell(row, 1).isEmpty() && !CSVUtils.cell(row, 2).isEmpty())
							node.addProperty(CSVUtils.cell(row, 1), "text", CSVUtils.cell(row, 2));
					}
				metaMatrix.writeToFile(new File(args[1], name));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "AddAttribute3Col");
		}
	}
}
