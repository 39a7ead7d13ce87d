package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one meta-network (DyNetML .xml) per concept list or meta list (a .csv with a "concept"
 * column; a meta list's "meta" column names the concept's node class, others go to the "concept"
 * class), with the links of the semantic list of the same name (source,target,frequency rows) and
 * the meta-network properties of the properties file of the same name (name,value[,type] rows).
 * The list's other columns become node attributes. Links whose concepts are not listed are left
 * out. With "true" (reduced: the semantic lists hold both directions) the networks are undirected.
 * With three arguments (concept lists, properties, output) the networks have nodes but no links.
 */
public class GenerateMetaNetwork {

	public static void main(String[] args) {
		if (args.length < 3 || args.length > 5) {
			System.out.println("usage: concept_list_directory [semantic_list_directory] properties_directory output_directory [reduced]");
			System.exit(1);
		}
		// With three arguments a null semantic directory is slotted in, so a[0] to a[3] always
		// mean concept lists, semantic lists, properties and output.
		String[] a = args.length == 3 ? new String[] { args[0], null, args[1], args[2] } : args;
		// Only a fifth argument equal to "true" in any case sets reduced.
		boolean reduced = a.length == 5 && a[4].equalsIgnoreCase("true");
		try {
			new File(a[3]).mkdirs();
			for (String name : Utils.getFileList(a[0], new FileExtensionFilter("csv"))) {
				// The network id is the file name without ".csv", e.g. "doc1.csv" gives "doc1".
				MetaMatrix metaMatrix = new MetaMatrix(name.substring(0, name.length() - 4));
				Map<String, Nodeset> nodesetOf = new HashMap<String, Nodeset>();
				List<String[]> rows = CSVUtils.getRows(new File(a[0], name));
				String[] header = rows.isEmpty() ? new String[0] : rows.get(0);
				// When there is no concept column, column 0 is used.
				int concept = Math.max(0, CSVUtils.findColumnIndex(header, "concept")), meta = CSVUtils.findColumnIndex(header, "meta");
				boolean[] number = new boolean[header.length];
				// A column is typed as number only if every nonempty data cell parses as a float.
				// An all-empty column also counts as number.
				for (int i = 0; i < header.length; i++) {
					number[i] = true;
					for (String[] row : rows.subList(1, rows.size()))
						number[i] &= CSVUtils.cell(row, i).isEmpty() || isNumber(CSVUtils.cell(row, i));
				}
				// Math.min keeps subList valid for an empty file, where subList(1, 0) would throw.
				for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size())) {
					String id = CSVUtils.cell(row, concept), category = CSVUtils.cell(row, meta);
					if (id.isEmpty())
						continue;
					// Concepts with no meta value go to the "concept" nodeset of type Knowledge.
					// Otherwise the nodeset id is the lowercased meta value and its type is the
					// value as written.
					Nodeset nodeset = category.isEmpty() ? metaMatrix.getOrCreateNodeset("concept", "Knowledge")
							: metaMatrix.getOrCreateNodeset(category.toLowerCase(), category);
					if (nodeset == null || nodeset.getOrCreateNode(id) == null)
						continue;
					// Keys are the ids as written, so link rows must match them exactly, case
					// included. A concept listed twice keeps the nodeset of its last row.
					nodesetOf.put(id, nodeset);
					for (int i = 0; i < header.length; i++)
						if (i != concept && i != meta && !CSVUtils.cell(row, i).isEmpty())
							nodeset.getNode(id).addProperty(header[i].trim(), number[i] ? "number" : "text", CSVUtils.cell(row, i));
				}
				// The semantic list must carry the same file name as the concept list.
				File links = a[1] == null ? null : new File(a[1], name);
				if (links != null && links.isFile()) {
					List<String[]> linkRows = CSVUtils.getRows(links);
					for (String[] row : linkRows.subList(Math.min(1, linkRows.size()), linkRows.size())) {
						Nodeset source = nodesetOf.get(CSVUtils.cell(row, 0)), target = nodesetOf.get(CSVUtils.cell(row, 1));
						if (source == null || target == null)
							continue;
						// There is one network per ordered pair of nodesets, with the id "source x
						// target".
						Graph graph = metaMatrix.getOrCreateNetwork(source.getId() + " x " + target.getId(), source, target);
						// When reduced, only links inside a single nodeset are undirected.
						graph.setDirected(!(reduced && source == target));
						String weight = CSVUtils.cell(row, 2);
						// An empty or non-numeric weight becomes 1. isNumber accepts anything
						// Float.parseFloat does, such as "NaN" or "1.5f".
						graph.createEdge(CSVUtils.cell(row, 0), CSVUtils.cell(row, 1), isNumber(weight) ? Float.parseFloat(weight) : 1f);
					}
				}
				File properties = new File(a[2], name);
				// No header is skipped here: every row with a name and a value becomes a property,
				// and the type defaults to "text".
				if (properties.isFile())
					for (String[] row : CSVUtils.getRows(properties))
						if (!CSVUtils.cell(row, 0).isEmpty() && !CSVUtils.cell(row, 1).isEmpty())
							metaMatrix.addProperty(CSVUtils.cell(row, 0), CSVUtils.cell(row, 2).isEmpty() ? "text" : CSVUtils.cell(row, 2), CSVUtils.cell(row, 1));
				// The output is named after the network id, so "doc1.csv" is written as
				// "doc1.xml".
				metaMatrix.writeToFile(new File(a[3], metaMatrix.getId() + ".xml"));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "GenerateMetaNetwork");
		}
	}

	/**
	 * True for any string Float.parseFloat accepts. Empty strings are false.
	 */
	private static boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
