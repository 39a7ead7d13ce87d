package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.PreferencesModel;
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

import java.awt.Component;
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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class contains various static methods for updating the nodes in a
 * metamatrix nodeclass. 
 */
public class NodesetEditorController {
	/**
	 * These are the same identity constants used by KeySetNodeModel. applyDeleteList compares
	 * against them by reference.
	 */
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
		
		Set<String> idSet = new HashSet<String>();
		// Lines are kept untrimmed and compared exactly. Duplicate lines have no extra effect.
		for(final FileLineIterator iter = new FileLineIterator(file); iter.hasNext(); ) {
			idSet.add(iter.next());
		}
		
		for(final ItemType item : keySetModel.getKeySetItems()) {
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
		Set<String> idSet = new HashSet<String>();
		for(final FileLineIterator iter = new FileLineIterator(file); iter.hasNext(); ) {
			idSet.add(iter.next());
		}
		
		// Deletion is deferred until the scan is finished, so the node list is not changed while
		// it is being iterated.
		List<OrgNode> deleteNodes = new ArrayList<OrgNode>();
		for(OrgNode orgNode : nodeset.getNodeList()) {
			boolean delete;
			// Only these exact constant instances take the id or title branch. Any other identity
			// goes through the property lookup below.
			if (propertyIdentity == NODE_ID) {
				delete = idSet.contains(orgNode.getId());
			} else if (propertyIdentity == NODE_TITLE) {
				delete = idSet.contains(orgNode.getTitle());
			} else {
				delete = false;
				IProperty prop = orgNode.getProperty(propertyIdentity);
				if (prop != null) {
					// A node is deleted if any one of its property's values is in the set. The
					// loop stops at the first match.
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
		// Maps each target term to its nodes. The node already named with the target term, if it
		// exists, is added first when the key is created.
		final Map<String,List<OrgNode>> renamePackages = new HashMap<String,List<OrgNode>>();
		int line = 0;
		for(String[] next=null; (next=csvReader.readNext()) != null; line++) {
			// A line with fewer than two columns aborts the load before any merge has been
			// applied.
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
			// Source terms with no node are ignored. A target whose list stays empty is skipped
			// during the apply phase.
			if (otherNode != null) {
				mergeList.add(otherNode);
			}

		}
		
		// Apply the merges.
		MergeNodes mergeNodes = new MergeNodes(nodeset);
		// HashMap iteration order is unspecified, so chained mappings such as a->b and b->c may be
		// applied in either order.
		for(Map.Entry<String,List<OrgNode>> mergeLine : renamePackages.entrySet()) {
			try {
				final int matchSize = mergeLine.getValue().size(); 
				// More than one node is merged, exactly one is renamed by id, and an empty list
				// does nothing.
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
		// Uses the platform default charset. The columns array is reused for the header and for
		// every row.
		CSVWriter csvWriter = new CSVWriter(new BufferedWriter(new FileWriter(fileName)));
		// Two fixed columns plus one per property. For example, 2 properties give 4 columns.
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
				// An absent property and a null value are both treated as missing and written as
				// an empty cell.
				String value = property == null ? null : property.getValue();
				if (value == null) {
					missingValue = true;
					columns[2 + column] = null;
				} else {
					columns[2 + column] = value;
				}
			}
			
			
			// The header row is always written. With missingOnly, only rows that have a gap follow
			// it.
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

	
	/**
	 * Save a MergeList to a file.
	 * @param parent the parent component for any pop-up for error messages.
	 * @param preferencesModel the preferences model for the file chooser.
	 * @param name the name of the MergeList to persist.
	 * @param mergeList the MergeList to persist.
	 */
	public static void saveMergeList(Component parent, PreferencesModel preferencesModel, String name, MergeNodes.MergeList mergeList) {
		CasosFileChooser saveFile = new CasosFileChooser(preferencesModel);
		saveFile.setDialogTitle("Save Merge List for " + name);       
		// This is the default file name only. The user may change it in the dialog.
		saveFile.setSelectedFile(new File("merge_list_" + name));
		saveFile.setFileFilter( OraFileFormats.CSV_FORMAT.getFileFilter());
		
		int returnVal = saveFile.showSaveDialog(parent);
        // Cancelling the dialog saves nothing. A save error is shown to the user instead of being
        // thrown.
        if (returnVal == JFileChooser.APPROVE_OPTION) { 
    		try {
    			mergeList.save(saveFile.getSelectedFile());
    		} catch (IOException ioe) {
    			JOptionPane.showMessageDialog(parent, ioe.getMessage());
    		}
        }
    }

	/**
	 * Save a DeleteList to a file.
	 * @param parent the parent component for any pop-up for error messages.
	 * @param preferencesModel the preferences model for the file chooser.
	 * @param name the name of the DeleteList to persist.
	 * @param deleteList the DeleteList to persist.
	 */
	public static void saveDeleteList(Component parent, PreferencesModel preferencesModel, String name, DeleteList deleteList) {
		CasosFileChooser saveFile = new CasosFileChooser(preferencesModel);
		saveFile.setDialogTitle("Save Delete List for " + name);       
		saveFile.setSelectedFile(new File("delete_list_" + name));
		saveFile.setFileFilter( OraFileFormats.CSV_FORMAT.getFileFilter());
		
		int returnVal = saveFile.showSaveDialog(parent);
        // Cancelling the dialog saves nothing. A save error is shown in a dialog.
        if (returnVal == JFileChooser.APPROVE_OPTION) { 
    		try {
    			deleteList.save(saveFile.getSelectedFile());
    		} catch (IOException ioe) {
    			JOptionPane.showMessageDialog(parent, ioe.getMessage());
    		}
        }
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
	 * Reads ahead by one line. Calling next() without a prior hasNext() returns null. A read error
	 * ends iteration silently.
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
					// An IOException is swallowed, and iteration then ends as if the end of file
					// had been reached.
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
	 * Copies selected nodesets and graphs into a new matrix that carries the source matrix's id,
	 * date, properties and sources.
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
			Nodeset newNodeset = null;
			// A nodeset already copied is reused, so repeated calls add to the same nodeset copy.
			if (doneNodesets.contains(nodeset)) {
				newNodeset = result.getNodeClass(nodeset.getId());
			} else {
				newNodeset = result.createNodeset(nodeset.getId(), nodeset.getType());
				newNodeset.copyProperties(nodeset);
				doneNodesets.add(nodeset);
			}
			
			for(OrgNode orgNode : orgNodes) {
				// Nodes copied before a failing node stay in the result.
				if (newNodeset.copyNode(orgNode) == null) {
					throw new Exception("Could not copy the original node: " + orgNode);
				}
			}
		}
	
		public void copy(Graph graph) throws Exception {
			final Nodeset sourceNodespec = graph.getSourceNodeClass();
			final Nodeset targetNodespec = graph.getTargetNodeClass();
			
			// When an endpoint nodeset is already in the result, the graph is wired to the copies
			// there. Otherwise the graph is created with its own nodesets.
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

				// Links are added to the graph copy, whether it was just created or already
				// existed.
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
     * List of entries to delete.
     */
    public static class DeleteList {
    	private final List<String> list;
		/**
		 * Dirty means the entries have changed since the last save. A new, empty list starts
		 * clean.
		 */
		private boolean dirty;
    	
    	public DeleteList() {
    		this.list = new ArrayList<String>();
    		this.dirty = false;
    	}
    	
    	public DeleteList(DeleteList other) {
    		this.list = new ArrayList<String>();
    		this.list.addAll(other.list);
    		// A copy is marked dirty because it has never been saved.
    		this.dirty = true;
    	}
    	
    	public void add(String item) {
    		list.add(item);
    		dirty = true;
    	}

    	public void add(List<String> items) {
    		for(String item : items) {
    			add(item);
    		}
    	}

    	public List<String> getEntries() {
    		// The live backing list is returned. Changes made through it bypass the dirty flag.
    		return this.list;
    	}

    	public void clear() {
    		this.list.clear();
    		// clear() sets dirty even when the list was already empty.
    		dirty = true;
    	}

    	public int size() {
    		return list.size();
    	}

    	public boolean isDirty() {
    		return dirty;
    	}
    	
    	public void load(File file) throws IOException {
    		// Loading replaces the current contents. The list stays dirty afterwards even though
    		// it matches the file.
    		clear();
    		
    		final CSVReader csvReader = new CSVReader(new UnicodeReader(new FileInputStream(file), "UTF-8"), ',');
    		for(String[] line = csvReader.readNext(); line != null; line = csvReader.readNext()) {
    			// Only the first column is used; further columns are ignored.
    			add(line[0]);
    		}
    		
    		csvReader.close();
    		dirty = true;
    	}

    	/**
    	 * Save the delete list to a file.
    	 * @param file the file to save it to; ".csv" is appended if missing.
    	 */
    	public void save(File file) throws IOException  {
    		String fileName = file.getAbsolutePath();
    		// The ".csv" extension is appended if missing, so "x" is saved as "x.csv".
    		if (!fileName.endsWith(".csv")) {
    			fileName = fileName + ".csv";
    		}
    		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF8"));

    		for(final String entry : getEntries()) {
    			// Write the line; an entry with a comma or quote is quoted so that load reads it back whole.
    			writer.write(entry.indexOf(',') < 0 && entry.indexOf('"') < 0 ? entry : "\"" + entry.replace("\"", "\"\"") + "\"");
    			writer.newLine();
    		}
    		
    		writer.close();
    		// Reset only after all entries are written and the file is closed. A failed write
    		// leaves the list dirty.
    		dirty = false;
    	}
    }	
	
}
