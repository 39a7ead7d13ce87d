package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class contains various static methods for updating the nodes in a
 * metamatrix nodeclass. 
 */
public class EditorController {
	public static final IPropertyIdentity NODE_ID = KeySetNodeModel.ENTITY_ID;
	public static final IPropertyIdentity NODE_TITLE = KeySetNodeModel.ENTITY_TITLE;
 	
	
	/**
	 * Marks as selected the key set model items whose value of the supplied property
	 * identity appears as a line of the file. All other items are deselected.
	 * @param keySetModel the key set model to mark selected.
	 * @param propertyIdentity the property to match.
	 * @param file the file to use as input.
	 * @throws FileNotFoundException if the file does not exist.
	 */
	public static <ItemType> void applyNodeSelection(KeySetModel<ItemType> keySetModel, IPropertyIdentity propertyIdentity, String file) throws FileNotFoundException {
		// Every item is cleared first, so after this call only items whose value appears in the
		// file stay selected.
		keySetModel.setAllItemsSelected(false);
		
		// Lines are kept exactly as read, with no trimming, so a line with trailing spaces matches
		// no item.
		Set<String> idSet = new HashSet<String>();
		for(final FileLineIterator iter = new FileLineIterator(file); iter.hasNext(); ) {
			idSet.add(iter.next());
		}
		
		for(final ItemType item : keySetModel.getKeySetItems()) {
			// Matching uses string equality on the item's value for the given property. A
			// duplicate line in the file has no extra effect.
			if (idSet.contains(keySetModel.getPropertyValue(item, propertyIdentity))) {
				keySetModel.setSelected(item, true);
			}
		}
	}

	/**
	 * Removes from a nodeset the nodes listed in a delete list file. Each line of the
	 * file is one value to match.
	 * @param nodeset the nodeset to delete nodes from.
	 * @param propertyIdentity the property to look up for each node.
	 * @param file the file to read.
	 * @throws FileNotFoundException if the file does not exist.
	 */
	public static void applyDeleteList(Nodeset nodeset, IPropertyIdentity propertyIdentity, String file) throws FileNotFoundException {
		// Lines are compared exactly as read. An empty file yields an empty set, and no node is
		// removed.
		Set<String> idSet = new HashSet<String>();
		for(final FileLineIterator iter = new FileLineIterator(file); iter.hasNext(); ) {
			idSet.add(iter.next());
		}
		
		// Nodes to remove are collected first and removed after the scan. This keeps the node list
		// from being changed while it is being iterated.
		List<OrgNode> deleteNodes = new ArrayList<OrgNode>();
		for(OrgNode orgNode : nodeset.getNodeList()) {
			boolean delete;
			// NODE_ID and NODE_TITLE are matched by reference identity, not equals(). Only these
			// exact constants select the id or title branches.
			if (propertyIdentity == NODE_ID) {
				delete = idSet.contains(orgNode.getId());
			} else if (propertyIdentity == NODE_TITLE) {
				delete = idSet.contains(orgNode.getTitle());
			} else {
				delete = false;
				IProperty prop = orgNode.getProperty(propertyIdentity);
				if (prop != null) {
					// A multi-valued property deletes the node if any one of its values is in the
					// set. The loop stops at the first match.
					for(final Iterator<String> propIter = prop.getValues().iterator(); !delete && propIter.hasNext(); ) {
						delete = idSet.contains(propIter.next());
					}
				}
			}
			
			if (delete) {
				deleteNodes.add(orgNode);
			}
		}
		
		for(final OrgNode delete : deleteNodes) {
			nodeset.removeNode(delete);
		}
	}
	
	/**
	 * Loads a thesaurus file and applies it as a group of merges to a nodeset. Each
	 * line of a thesaurus file is of the format <from>,<to>.
	 * @param nodeset the nodeset to apply the thesaurus to.
	 * @param file the file containing the thesaurus (in CSV format in UTF-8).
	 * @throws Exception a problem occurred reading the file.
	 */
	public static void applyThesaurusAsMerge(Nodeset nodeset, String file) throws Exception {
		File thesaurusFile = new File(file);
		if (!thesaurusFile.isFile()) {
			throw new Exception("The thesaurus file does not exist.");
		}

		// Read the thesaurus file.
		final CSVReader csvReader = new CSVReader(new UnicodeReader(new FileInputStream(thesaurusFile), "UTF-8"));
		// Maps each target term to the nodes that will end up under it. The node already named
		// with the target term is always added first.
		final Map<String,List<OrgNode>> renamePackages = new HashMap<String,List<OrgNode>>();
		int line = 0;
		// The line counter is advanced but is not used in any message.
		for(String[] next=null; (next=csvReader.readNext()) != null; line++) {
			// A single-column line aborts the whole load before any merge is applied. Nothing from
			// earlier lines has been changed at that point.
			if (next.length < 2) {
				throw new Exception("Thesaurus line has less than two columns.");
			}
			
			String fromTerm = next[0].trim();
			String toTerm = next[1].trim();
			
			// Skip lines that go from a term to itself.
			if (fromTerm.equals(toTerm)) {
				continue;
			}

			List<OrgNode> mergeList = renamePackages.get(toTerm);
			// The target node is looked up only once per target term, when its list is created.
			// Later lines with the same target just append their source node.
			if (mergeList == null){
				mergeList = new ArrayList<OrgNode>();
				renamePackages.put(toTerm, mergeList);
				
				// Add the node which has the target name.
				OrgNode intoNodeAlwaysRename =nodeset.getNode(toTerm); 
				if (intoNodeAlwaysRename != null) {
					mergeList.add(intoNodeAlwaysRename);
				}
			}
			
			// Add the other node to the merge list.
			OrgNode otherNode = nodeset.getNode(fromTerm);
			// A source term with no matching node is silently ignored. For example, "x,y" with
			// neither x nor y present leaves an empty list, which later does nothing.
			if (otherNode != null) {
				mergeList.add(otherNode);
			}

		}
		
		// Apply the merges.
		MergeNodes mergeNodes = new MergeNodes(nodeset);
		// Map iteration order is unspecified, so with chained mappings (a->b, b->c) the result can
		// depend on which entry is applied first.
		for(Map.Entry<String,List<OrgNode>> mergeLine : renamePackages.entrySet()) {
			// A failure on one entry is printed and skipped, so the remaining merges still run.
			try {
				final int matchSize = mergeLine.getValue().size(); 
				// Two or more nodes are merged under the key. Exactly one node is just renamed.
				// Zero nodes means neither term existed, and nothing happens.
				if (matchSize > 1) {
					// Need to merge the nodes; they are not unique.
					mergeNodes.merge(mergeLine.getValue(), mergeLine.getKey());
				} else if (matchSize == 1) {
					// Unique, just rename the node. The getId
					// method needs to be used since realTitle may not
					// match the key.
					OrgNode node = mergeLine.getValue().get(0);
					if (!node.setId(mergeLine.getKey())) {
						System.out.println("Could not rename node: " + node.getId() + " to " + mergeLine.getKey());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Exports the properties of a collection of orgNodes.
	 * @param orgNodes the nodes to export.
	 * @param properties the property identities to include in the report.
	 * @param missingOnly if true, only nodes missing a value are included in the report.
	 * @param fileName the file name to write.
	 * @throws IOException if the file could not be created or written.
	 */
	public static void exportNodeProperties(Collection<OrgNode> orgNodes, List<IPropertyIdentity> properties, boolean missingOnly, String fileName) throws IOException {
		// The file is written with the platform default charset, not UTF-8. Nodes are written in
		// the collection's iteration order.
		CSVWriter csvWriter = new CSVWriter(new BufferedWriter(new FileWriter(fileName)));
		// Layout: two fixed columns followed by one column per property. For example, 3 properties
		// give 5 columns. The array is reused for every row.
		String[] columns = new String[2 + properties.size()];
		columns[0] = "Node ID";
		columns[1] = "Title";
		for(int column=0; column < properties.size(); column++) {
			columns[2 + column] = properties.get(column).getId();
		}
		csvWriter.writeNext(columns);
		
		for(final OrgNode orgNode : orgNodes) {
			boolean missingValue = false;
			columns[0] = orgNode.getId();
			columns[1] = orgNode.getTitle();
			for(int column=0; column < properties.size(); column++) {
				IProperty property = orgNode.getProperty(properties.get(column));
				// A property that is absent and one with a null value both count as missing and
				// are written as an empty cell.
				String value = property == null ? null : property.getValue();
				if (value == null) {
					missingValue = true;
					columns[2 + column] = null;
				} else {
					columns[2 + column] = value;
				}
			}
			
			
			// When missingOnly is set, only rows with at least one missing value are written. The
			// header row is always written.
			if (missingOnly) {
				if (missingValue) {
					csvWriter.writeNext(columns);
				}
			} else {
				csvWriter.writeNext(columns);
			}
		}

		csvWriter.close();
	}
	
	
	public static void main(String[] args) {
		try {
			final MetaMatrix matrix = MetaMatrixFactory.readFile("d:/jordan/clean/input.xml");
			System.out.println("Loaded");
			
			final Nodeset nodeClass = matrix.getNodeClass("concept");
			applyThesaurusAsMerge(nodeClass, "d:/jordan/clean/thesaurus.csv");
			System.out.println("Applied thesaurus.");
			applyDeleteList(nodeClass, NODE_ID, "d:/jordan/clean/delete.csv");
			System.out.println("Applied delete list.");

			matrix.writeToFile(new File("d:/jordan/clean/output.xml"));
			
			
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
	
	
	/**
	 * Iterates the lines of a UTF-8 file. hasNext() reads one line ahead and buffers it. next()
	 * must follow hasNext(), or it returns null.
	 */
	public static class FileLineIterator implements Iterator<String> {
		private final BufferedReader bReader;
		private String next;
		public FileLineIterator(String file) throws FileNotFoundException {
			this.bReader = new BufferedReader(new UnicodeReader(new FileInputStream(new File(file)), "UTF-8"));
		}
		
		/* @see java.util.Iterator#hasNext() */
		@Override
		public boolean hasNext() {
			if (next == null) {
				try {
					// A read error is swallowed, so iteration simply ends early as if the end of
					// file had been reached.
					next = bReader.readLine();
				} catch (IOException e) {}
			}
			return next != null;
		}

		/* @see java.util.Iterator#next() */
		@Override
		public String next() {
			String returnVar = next;
			next = null;
			return returnVar;
		}

		/* @see java.util.Iterator#remove() */
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	
	/**
	 * Builds a new MetaMatrix that holds copies of selected nodesets and graphs. The id, date,
	 * properties and sources are copied from the source matrix.
	 */
	public static class DeepSubMetaMatrix {
		// Nodesets already copied.
		private final Set<Nodeset> doneNodesets = new HashSet<Nodeset>();
		// Graphs already copied.
		private final Set<Graph> doneGraphs = new HashSet<Graph>();
		// The new MetaMatrix result.
		private MetaMatrix result;

		public DeepSubMetaMatrix(final MetaMatrix matrix) {
			this.result = new MetaMatrix(matrix.getId());
			this.result.setDate(matrix.getDate());
			this.result.copyProperties(matrix);
			for (ISource source : matrix.getSources()) {
				this.result.addSource(source);
			}
		}
		
		/**
		 * @return the resulting MetaMatrix.
		 */
		public MetaMatrix getResult() {
			return result;
		}
		
		/**
		 * Copies the full nodeset.
		 * @param nodeset the nodeset to copy.
		 * @throws Exception error processing the data.
		 */
		public void copy(Nodeset nodeset) throws Exception {
			result.getOrCopyNodeset(nodeset);
		}

		/**
		 * Copies a partial nodeset. 
		 * @param nodeset {@code Nodeset} to copy.
		 * @param orgNodes {@code OrgNodes} to copy.
		 */
		public void copy(Nodeset nodeset, List<OrgNode> orgNodes) throws Exception {
			// When the nodeset was already copied, nodes are added to the existing copy instead of
			// creating a second nodeset with the same id.
			Nodeset newNodeset = null;
			if (doneNodesets.contains(nodeset)) {
				newNodeset = result.getNodeClass(nodeset.getId());
			} else {
				newNodeset = result.createNodeset(nodeset.getId(), nodeset.getType());
				newNodeset.copyProperties(nodeset);
				doneNodesets.add(nodeset);
			}
			
			for(OrgNode orgNode : orgNodes) {
				// A null from copyNode aborts the loop. Nodes copied before the failure stay in
				// the result.
				if (newNodeset.copyNode(orgNode) == null) {
					throw new Exception("Could not copy the original node: " + orgNode);
				}
			}
		}
	
		public void copy(Graph graph) throws Exception {
			final Nodeset sourceNodespec = graph.getSourceNodeClass();
			final Nodeset targetNodespec = graph.getTargetNodeClass();
			
			// If either endpoint nodeset has already been copied, the graph is rebuilt against the
			// copies in the result. Otherwise, creating the graph brings its nodesets along.
			if (doneNodesets.contains(sourceNodespec) || doneNodesets.contains(targetNodespec)) {
				// Need to copy the nodeset first.
				if (!doneNodesets.contains(sourceNodespec)) {
					copy(sourceNodespec);
				}
				if (!doneNodesets.contains(targetNodespec)) {
					copy(targetNodespec);
				}

				Graph copy = null;
				if (doneGraphs.contains(graph)) {
					// Graph already copied.
					copy = result.getNetwork(graph.getId());
				} else {
					copy = result.createGraph(graph.getId(), result.getNodeClass(sourceNodespec.getId()), result.getNodeClass(targetNodespec.getId()));
					copy.copyProperties(graph);
					doneGraphs.add(graph);
				}

				// Edges are added to the copied graph in both branches above, whether it is new or
				// existing.
				for (Edge edge : graph.getLinks()) {
					copy.createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue());
				}
			} else {
				// Copying the graph will pull in the nodesets as well.
				result.getOrCopyGraph(graph);
			}
		}
	}
	
    /**
     * An ordered list of entries. Duplicates are allowed and kept.
     */
    public static class DeleteList {
    	private final List<String> list;
    	
    	public DeleteList() {
    		this.list = new ArrayList<String>();
    	}
    	
    	/**
    	 * The entries are copied into a new list, so later changes to either list do not affect
    	 * the other.
    	 */
    	public DeleteList(DeleteList other) {
    		this.list = new ArrayList<String>();
    		this.list.addAll(other.list);
    	}
    	
    	public void add(String item) {
    		list.add(item);
    	}

    	public void add(List<String> items) {
    		for(String item : items) {
    			add(item);
    		}
    	}

    	/**
    	 * The live backing list is returned, so callers' changes alter this list.
    	 */
    	public List<String> getEntries() {
    		return this.list;
    	}

    	public void clear() {
    		this.list.clear();
    	}

    	public void load(File file) throws IOException {
    		// Loading replaces the existing contents rather than appending to them.
    		clear();
    		
    		final CSVReader csvReader = new CSVReader(new UnicodeReader(new FileInputStream(file), "UTF-8"), ',');
    		for(String[] line = csvReader.readNext(); line != null; line = csvReader.readNext()) {
    			// Only the first column is used; further columns are ignored.
    			add(line[0]);
    		}
    	}

    	/**
    	 * Save the delete list to a file.
    	 * @param file the file to save it to; ".csv" is appended if missing.
    	 */
    	public void save(File file) throws IOException  {
    		// If the name does not end in ".csv", the extension is appended, so "list" is saved as
    		// "list.csv".
    		String fileName = file.getAbsolutePath();
    		if (!fileName.endsWith(".csv")) {
    			fileName = fileName + ".csv";
    		}
    		// Each entry is written one per line. An entry that contains a comma or quote is
    		// quoted, so that load() reads it back whole.
    		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF8"));

    		for(final String entry : getEntries()) {
    			// Write the line.
    			writer.write(entry.indexOf(',') < 0 && entry.indexOf('"') < 0 ? entry : "\"" + entry.replace("\"", "\"\"") + "\"");
    			writer.newLine();
    		}
    		
    		writer.close();
    	}
    	
    	public int size() {
    		return list.size();
    	}
    }
	
}
