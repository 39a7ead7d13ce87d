/*
 * Static helpers that apply bulk edits to a nodeset or graph, several of them driven by files.
 * Lists with one value per line, read from UTF-8 files, select keyset items or delete nodes. A
 * two-column CSV thesaurus merges nodes, and nodes that share an attribute value can also be
 * merged. Edges are copied into a new graph according to which endpoints belong to a set, and
 * chosen node properties can be exported. The line-based operations read through the nested
 * FileLineIterator inside try-with-resources, so the file is closed before the model is touched.
 * Every merge goes through MergeNodes.run, which takes a list of source node IDs and a target ID.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.controller;

import com.opencsv.CSVReader;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithmParameters;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodes;
import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.mainview.partition.PropertyValueUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodesetEditorController {

	/**
	 * applyDeleteList compares against this by reference, and a match switches it from matching
	 * property values to matching node IDs.
	 */
	public static final KeySetProperty NODE_ID = KeySetNodeModel.ENTITY_ID;

	/**
	 * This only adds selections. Items whose value for the property equals a file line exactly,
	 * with no trimming, are set selected, and items that were already selected stay selected.
	 */
	public static <ItemType> void applyNodeSelection(KeySetModel<ItemType> keySetModel, KeySetProperty keySetProperty, String nodeSelect) throws Exception {
		Set<String> selected = LargeScaleUtils.createStringHashSet();
		try (FileLineIterator itr = new FileLineIterator(nodeSelect)) {
			while (itr.hasNext()) {
				selected.add(itr.next());
			}
		}

		for (ItemType itemType : keySetModel.getKeySetItems()) {
			if (selected.contains(keySetModel.getPropertyValue(itemType, keySetProperty))) {
				keySetModel.setSelected(itemType, true);
			}
		}
	}

	public static void applyDeleteList(Nodeset nodeset, IPropertyIdentity property, String deleteList) throws Exception {
		Set<String> delete = LargeScaleUtils.createStringHashSet();
		try (FileLineIterator itr = new FileLineIterator(deleteList)) {
			while (itr.hasNext()) {
				delete.add(itr.next());
			}
		}

		// Matching nodes are gathered first and removed only after the scan, so the collection
		// from getNodes() is not changed while it is being iterated.
		List<OrgNode> toDelete = new ArrayList<>();
		for (OrgNode node : nodeset.getNodes()) {
			boolean found = false;
			// With NODE_ID the node ID is matched; otherwise a node matches if any one of its
			// values for the property is listed, and nodes lacking the property never match.
			if (property == NODE_ID) {
				found = delete.contains(node.getId());
			} else {
				IProperty prop = node.getProperty(property);
				if (prop != null) {
					for (String value : prop.getValues()) {
						found = delete.contains(value);
						if (found) {
							break;
						}
					}
				}
			}

			if (found) {
				toDelete.add(node);
			}
		}

		for (OrgNode node : toDelete) {
			nodeset.removeNode(node);
		}
	}

	/**
	 * hasNext reads one line ahead and caches it, so repeated hasNext calls do not skip lines.
	 * next hands back the cached line and clears it, and it returns null if hasNext was not called
	 * first.
	 */
	public static class FileLineIterator implements Iterator<String>, AutoCloseable {
		private final BufferedReader bufferedReader;
		private String next;

		public FileLineIterator(String fileName) throws FileNotFoundException {
			bufferedReader = new BufferedReader(new UnicodeReader(new FileInputStream(new File(fileName)), "UTF-8"));
		}

		public boolean hasNext() {
			if (next == null) {
				try {
					// readLine gives null at end of file; if it throws, next also stays null and
					// hasNext reports no more lines.
					next = bufferedReader.readLine();
				} catch (IOException e) {
				}
			}

			return next != null;
		}

		public String next() {
			String result = next;
			next = null;
			return result;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public void close() throws Exception {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
	}

	/**
	 * Each CSV row maps column 0, an alias, to column 1, the node it becomes, and rows are grouped
	 * by target so that each target is merged once. For example, rows "NYC,New York" and "N.Y.,New
	 * York" give {New York: [NYC, N.Y.]} and a single run call.
	 */
	public static void applyThesaurusAsMerge(Nodeset nodeset, String thesaurusFile) throws Exception {
		File thesaurus = new File(thesaurusFile);
		if (thesaurus.isFile()) {
			try (CSVReader reader = new CSVReader(new UnicodeReader(new FileInputStream(thesaurus), "UTF-8"))) {
				Map<String, List<String>> node2alias = new HashMap<>();

				String[] tokens;
				while ((tokens = reader.readNext()) != null) {
					// A short row throws before any merge happens, since merging starts only after
					// the whole file is read.
					if (tokens.length < 2) {
						throw new Exception("Thesaurus line has less than two columns.");
					}

					String original = tokens[0].trim();
					String mapped = tokens[1].trim();

					// Self-mappings and rows with a blank side after trimming are skipped
					// silently.
					if (original.equals(mapped) || original.isEmpty() || mapped.isEmpty()) {
						continue;
					}

					List<String> alias = node2alias.get(mapped);
					if (alias == null) {
						node2alias.put(mapped, alias = new ArrayList<>());
					}

					alias.add(original);
				}

				MergeNodes mergeNodes = new MergeNodes();
				for (Map.Entry<String, List<String>> entry : node2alias.entrySet()) {
					// A failing group is printed and skipped, so the remaining groups still merge.
					try {
						mergeNodes.run(nodeset, entry.getValue(), entry.getKey());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			throw new Exception("The thesaurus file does not exist.");
		}
	}

	/**
	 * An edge of graph is copied when both endpoint IDs are in nodes and include is set, when only
	 * one is and partial is set, or when neither is and exclude is set. Indices from graph are
	 * resolved through newGraph's nodesets and passed unchanged to createEdge, so both graphs must
	 * index nodes alike.
	 */
	public static void createEdges(Graph graph, Set<String> nodes, Graph newGraph, boolean include, boolean partial, boolean exclude) {
		graph.forEachEdge(new Graph.IForEachEdge() {

			@Override
			public boolean edge(int from, int to, float value) {
				boolean hasFrom = nodes.contains(newGraph.getSourceNodeset().getNodeId(from)),
					hasTo = nodes.contains(newGraph.getTargetNodeset().getNodeId(to));

				boolean create = false;
				if (hasFrom && hasTo) {
					create = include;
				} else if (hasFrom || hasTo) {
					create = partial;
				} else {
					create = exclude;
				}

				if (create) {
					newGraph.createEdge(from, to, value);
				}

				return true;
			}
		});
	}

	/**
	 * Writes a header of "Node ID" plus each property ID, then one row per node ID with its values
	 * in the same column order. With onlyMissing, a row is written only if at least one value is
	 * null.
	 */
	public static void exportNodeProperties(Nodeset nodeset, Collection<String> nodeIds, List<IPropertyIdentity> selectedProperties, boolean onlyMissing, String fileName) throws Exception {
		try (LineFileWriter writer = new LineFileWriter(fileName)) {
			// One array serves every row, and each row overwrites all of its cells before it is
			// written.
			String[] line = new String[1 + selectedProperties.size()];
			int index = 0;
			line[index++] = "Node ID";
			for (IPropertyIdentity property : selectedProperties) {
				line[index++] = property.getId();
			}
			writer.writeNext(line);
			for (String node : nodeIds) {
				index = 0;
				line[index++] = node;
				boolean missing = false;
				for (IPropertyIdentity property : selectedProperties) {
					String value = nodeset.getNodePropertyValue(node, property.getId());
					missing |= value == null;
					line[index++] = value;
				}
				if (onlyMissing) {
					if (missing) {
						writer.writeNext(line);
					}
				} else {
					writer.writeNext(line);
				}
			}
		}
	}

	/**
	 * Each node carrying a value of the property is merged into a node whose ID is that value. If
	 * any value already equals an existing node ID, the whole operation throws a listing before
	 * anything is merged.
	 */
	public static void mergeNodesByAttributeValue(Nodeset nodeset, IPropertyIdentity property, MergeAlgorithmParameters mergeParameters) throws Exception {
		List<String> values = PropertyValueUtils.getPropertyValues(Arrays.asList(nodeset), property.getId());
		List<String> conflictValues = new ArrayList<>();
		for (String value : values) {
			if (nodeset.containsNode(value)) {
				conflictValues.add(value);
			}
		}

		if (conflictValues.size() > 0) {
			String message = "<html>The following nodes have the same names as attribute values,<br>and the merge could not be performed:<br>"
				+ StringUtils.concatenate(",", 6, conflictValues);
			throw new Exception(message);
		}

		MergeNodes mergeNodes = new MergeNodes();
		mergeNodes.setMergeParameters(mergeParameters);

		// The list is reused for every value and cleared so that each merge gets only the nodes
		// holding the current value.
		List<String> nodes = new ArrayList<>();
		for (String value : values) {
			nodes.clear();
			for (String node : nodeset.getNodeIds()) {
				List<String> nodeValues = nodeset.getNodePropertyValues(node, property.getId());
				if (nodeValues != null && nodeValues.contains(value)) {
					nodes.add(node);
				}
			}

			mergeNodes.run(nodeset, nodes, value);
		}
	}
}
