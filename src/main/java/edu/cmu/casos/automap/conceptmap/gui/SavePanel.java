package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileWriter;
import edu.cmu.casos.automap.thesaurus.ThesaurusProblemFileWriter;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * A Panel that helps us out with saving and exporting this review session back out.
 *
 */
public class SavePanel extends AbstractConceptMapPanel
{
	/**
	 * The default ctor
	 * @param parent
	 */
	SavePanel(ConceptMapDialog parent)
	{
		super(parent);
		createControls();
	}

   /**
    * Create the controls for the panel.
    */
   public void createControls()
   {
		validateButton = new JButton("Do a Final Validation");
		validateButton.setToolTipText("<html>Run a final validation before saving.");
		validateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) { validation(); }
      });

		saveAsMetaMatrixButton = new JButton("Save As Meta-Network");
		saveAsMetaMatrixButton.setToolTipText("<html>Save the thesaurus into a meta-matrix file format.");
		saveAsMetaMatrixButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) { saveAsMetaMatrix(); }
      });

		saveAsThesaurusButton = new JButton("Save Entire Thesaurus");
		saveAsThesaurusButton.setToolTipText("<html>Save the thesaurus into the multi-column (conceptFrom, conceptTo, metaOntology, nodeType, ...)<br>thesaurus TSV format.");
		saveAsThesaurusButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) { saveAsThesaurus(); }
      });

		saveOnlyProblemLinesButton = new JButton("Save Only Problem Lines");
		saveOnlyProblemLinesButton.setToolTipText("<html>Save out only the lines from the thesaurus that have problems.");
		saveOnlyProblemLinesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) { saveAsProblemThesaurus(ThesaurusProblemFileWriter.WriteMode.ONLY_PROBLEM_LINES); }
      });

		saveOnlyCorrectLinesButton = new JButton("Save Only Correct Lines");
		saveOnlyCorrectLinesButton.setToolTipText("<html>Save out only lines with no problems.");
		saveOnlyCorrectLinesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) { saveAsProblemThesaurus(ThesaurusProblemFileWriter.WriteMode.ONLY_CORRECT_LINES); }
      });

		mergeProblems = new JCheckBox("Merge problems", true);
		mergeProblems.setToolTipText("<html>Check to include nodes that are a problem because of conflicting merges.");

		nodeTypeProblems = new JCheckBox("Node type problems", true);
		nodeTypeProblems.setToolTipText("<html>Check to include nodes that are a problem because of conflicting node types (i.e. generic and specific).");

		nodeNameProblems = new JCheckBox("Node duplicate problems", true);
		nodeNameProblems.setToolTipText("<html>Check to include nodes that are a problem because they exist in multiple nodesets.");

		saveAllProblemNodeTypes = new JButton("Save all node problem types");
		saveAllProblemNodeTypes.setToolTipText("<html>Save the different types of node problems to<br>separate files.");
		saveAllProblemNodeTypes.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) { saveAllProblemNodeTypes(); }
      });

		removeIsolateUnknownButton = new JButton("Remove Isolate Unknown");
		removeIsolateUnknownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeIsolateUnknown();
			}
		});

		addUnderscoreEdgesButton = new JButton("Add Underscore Edges");
		addUnderscoreEdgesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addMultipleWordEdges();
			}
		});

      //////////////////////////////////////////////////////////////
      // Assemble the controls
		WindowUtils.VerticalFormPanel vp = new WindowUtils.VerticalFormPanel(15, 15, -2, -2);
      vp.addRow(saveAsThesaurusButton);

      WindowUtils.VerticalFormPanel vp1 = new WindowUtils.VerticalFormPanel(3, 3, -1);
      vp1.addRow(saveOnlyCorrectLinesButton);
      vp1.addRow(saveOnlyProblemLinesButton);
      vp.addRow(vp1, WindowUtils.wrapLeft(mergeProblems, nodeTypeProblems, nodeNameProblems));
      vp.addRow(saveAllProblemNodeTypes);

		add(WindowUtils.wrapLeft(vp), BorderLayout.NORTH);
   }

	/**
	 * Remove all isolate unknown nodes.
	 */
	protected void removeIsolateUnknown()
	{
		List<OrgNode> doomedNodes = new ArrayList<OrgNode>();
		for (OrgNode n : getConceptMap().getIsolateNodes())
		{
			if (n.getContainer().getNodesetType() == NodesetType.Unknown)
				doomedNodes.add(n);
		}
		getConceptMap().getMetaMatrix().removeNodes(doomedNodes);
		// report how many deleted
		JOptionPane.showMessageDialog(this, "Number of nodes deleted: " + doomedNodes.size(),
			"Successfully Deleted Unknown Isolates", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Add edges from sink nodes with underscores to links like target.
	 */
	protected void addMultipleWordEdges()
	{
		List<OrgNode> sinks = getConceptMap().getSinkNodes();
		for (OrgNode n : sinks)
		{
			String id = n.getId();
			if (id.contains("_"))
			{
				// replace underscores with spaces
				id = id.replace("_", " ");
				// create the source node if it doesn't exist
				OrgNode source = getConceptMap().getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), id);
				// add edge from source to target node 'n'
				getConceptMap().addMergeEdge(source, n);
			}
		}
	}

	/**
	 * Perform a final check to make sure the thesaurus is validated and ready for application.
	 */
	protected void validation()
	{
		ConceptMap cm = dialog.getConceptMap();
		ConceptMapValidator validator = dialog.getValidator();

		try
		{
			if (validator.isValidated(cm))
			{
				JOptionPane.showMessageDialog(this, "<html>The changelist is validated.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "<html>The changelist is not validated.", "Failure", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "<html>There was an error validating the thesaurus.<br>" + e.getMessage(),  "Validation Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Save the concept map as a DyNetML file.
	 */
	private void saveAsMetaMatrix()
	{
		File newFile = dialog.promptForSaveFile("Save as Meta Matrix");
		if (newFile != null)
		{
			try
			{
				getConceptMap().saveToDynetml(newFile);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "<html>There was an error writing the file: " + newFile.getAbsolutePath() + "<br>" + e.getMessage(),
					"Save Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the concept map as a thesaurus file.
	 */
	private void saveAsThesaurus()
	{
		File newFile = dialog.promptForSaveFile("Save Entire Thesaurus");
		if (newFile != null)
		{
			try
			{
				new ThesaurusFileWriter().write(getConceptMap(), newFile.getAbsolutePath());
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "<html>There was an error writing the file: " + newFile.getAbsolutePath() + "<br>" + e.getMessage(),
					"Save Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the concept map as a thesaurus file holding only the problem or only the correct lines.
	 *
	 * @param mode  Whether only problem lines or only correct lines are written.
	 */
	private void saveAsProblemThesaurus(ThesaurusProblemFileWriter.WriteMode mode)
	{
		String title = mode == ThesaurusProblemFileWriter.WriteMode.ONLY_CORRECT_LINES ?
			"Save Correct Lines" : "Save Problem Lines";
		File newFile = dialog.promptForSaveFile(title);
		if (newFile != null)
		{
			try
			{
				ThesaurusProblemFileWriter writer = new ThesaurusProblemFileWriter();
				writer.setWriteMode(mode);
				// The problem set is read from the three check boxes at the moment of saving, so
				// changing them after a save has no effect on that file.
				writer.setProblemNodes(getProblemNodes());
				writer.write(getConceptMap(), newFile.getAbsolutePath());
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "<html>There was an error writing the file: " + newFile.getAbsolutePath() + "<br>" + e.getMessage(),
					"Save Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Saves the nodes of one problem type to a user-chosen file, prefixing each node with its
	 * nodeset id when the type asks for it.
	 */
	private void saveProblemNodes(ProblemType pt)
	{
		File newFile = dialog.promptForSaveFile(pt.description);
		if (newFile != null)
		{
			try
			{
				BusyCursor.set(dialog);
				Set<OrgNode> problems = getProblemNodes(pt);
				String pathAndFile = newFile.getAbsolutePath();
				saveNodes(problems, pathAndFile, pt.saveNodesetId);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "<html>There was an error writing the file: " + newFile.getAbsolutePath() + "<br>" + e.getMessage(),
					"Save Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
			finally
			{
				BusyCursor.clear(dialog);
			}
		}
	}


	/**
	 * Save all problem node types to separate files.
	 */
	private void saveAllProblemNodeTypes()
	{
		// Writes one file per problem type, named from the chosen file plus a suffix, e.g.
		// "out.tsv" gives "out-NODE_TYPE.tsv" and so on.
		File newFile = dialog.promptForSaveFile("Save All Problem Types");
		if (newFile != null)
		{
			try
			{
				String base = FileUtils.getPathNoExtension(newFile.getAbsolutePath());
				String ext = FileUtils.getExtension(newFile.getAbsolutePath(), true);
				// A chosen name with no extension still gets ".tsv" so every per-type file carries
				// one.
				if (ext.isEmpty())
					ext = ".tsv";
				// Set inside the try so the finally clears it on every path once the prompt was
				// answered.
				BusyCursor.set(dialog);
				for (ProblemType pt  : ProblemType.values())
				{
					Set<OrgNode> problems = getProblemNodes(pt);
					String f = base + "-" + pt + ext;
					// Missing multigram links are written as thesaurus lines rather than as a
					// plain node list.
					if (pt == ProblemType.MISSING_MULTIGRAM_LINK)
						saveNodesAsThesaurus(dialog.getConceptMap(), problems, f);
					else
						saveNodes(problems, f, pt.saveNodesetId);
				}
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "<html>There was an error writing the file: " + newFile.getAbsolutePath() + "<br>" + e.getMessage(),
					"Save Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
			finally
			{
				BusyCursor.clear(dialog);
			}
		}
	}

	/**
	 * Union of the problem kinds whose check boxes are selected; empty when none are checked.
	 */
	private Set<OrgNode>getProblemNodes()
	{
		Set<OrgNode> problems = new HashSet<OrgNode>();

		if (mergeProblems.isSelected())
		{
			// Node info is recomputed before it is read so the statuses reflect the current
			// concept map.
			dialog.computeAllNodeInfo();
			problems.addAll(dialog.getAllNodeInfo().getAllNodesWithStatus(NodeStatus.MERGE_CONFLICTED));
		}
		if (nodeNameProblems.isSelected())
		{
			dialog.computeDuplicateNodeIds();
			for (List<OrgNode> duplicates : dialog.getDuplicatesNodeIds().values())
			{
				problems.addAll(duplicates);
			}
		}
		if (nodeTypeProblems.isSelected())
		{
			problems.addAll(dialog.getNodeTypeProblemNodes());
		}

		return problems;
	}

	private Set<OrgNode> getProblemNodes(ProblemType pt)
	{
		// A TreeSet keeps each saved file in the nodes' natural order and drops duplicates shared
		// between groups.
		Set<OrgNode> nodes = new TreeSet<>();
		switch (pt)
		{
		case DUPLICATE_FROM:
			dialog.computeAllNodeInfo();
			nodes.addAll(dialog.getAllNodeInfo().getAllNodesWithStatus(NodeStatus.MERGE_CONFLICTED));
			break;
		case DUPLICATE_NAME_ONLY_TO:
			dialog.computeDuplicateNodeIds();
			for (List<OrgNode> duplicates : dialog.getDuplicatesNodeIds().values())
			{
				if (isNodeNameProblemOnlyTo(duplicates))
				   nodes.addAll(duplicates);
			}
			break;
		case DUPLICATE_NAME_FROM_AND_TO:
			dialog.computeDuplicateNodeIds();
			for (List<OrgNode> duplicates : dialog.getDuplicatesNodeIds().values())
			{
				if (isNodeNameProblemFromAndTo(duplicates))
				   nodes.addAll(duplicates);
			}
			break;
		case NODE_TYPE:
			nodes.addAll(dialog.getNodeTypeProblemNodes());
			break;
		case MISSING_MULTIGRAM_LINK:
			// This fills the set passed in rather than returning a new one.
			getMissingMultigramLinks(nodes);
			break;
		}
		return nodes;
	}

	/**
	 * Collects sink nodes whose multigram id has no matching source node in the thesaurus.
	 */
	private void getMissingMultigramLinks(Set<OrgNode> nodes)
	{
		nodes.clear();
		// One builder is reused for every node as the scratch buffer for the multigram id.
		StringBuilder s = new StringBuilder();
		// Reads the stored node info without recomputing it first.
		for (OrgNode n : dialog.getAllNodeInfo().getSinkNodes())
		{
			String mg_lower = ThesaurusFileReader.getMultigramId(n.getId(), s);
			// A null id means the node gives no multigram to look up, so it is skipped.
			if (mg_lower != null)
			{
				if (null == dialog.getThesaurus().getSourceNode(mg_lower))
					nodes.add(n);
			}
		}
	}

	private EnumSet<NodesetType> computeNodesetTypeSet(Collection<OrgNode> nodes)
	{
		EnumSet<NodesetType> types = EnumSet.noneOf(NodesetType.class);
		for (OrgNode n : nodes)
			types.add(n.getContainer().getNodesetType());
		return types;
	}

	/**
	 * Return true if the specified nodes are recognized as node name problems from and to.
	 * @param nodes
	 * @return true if the specified nodes are recognized as node name problems from and to.
	 */
	private boolean isNodeNameProblemFromAndTo(Collection<OrgNode> nodes)
	{
		EnumSet<NodesetType> types = computeNodesetTypeSet(nodes);
		// A group qualifies only when Unknown is one of at least two nodeset types; this test and
		// the Only To test never both match one group.
		return types.contains(NodesetType.Unknown) && types.size() > 1;
	}

	/**
	 * Return true if the specified nodes are nodes problems if they are Only To.
	 * @param nodes
	 * @return True if the specified nodes are nodes problems if they are Only To.
	 */
	private boolean isNodeNameProblemOnlyTo(Collection<OrgNode> nodes)
	{
		EnumSet<NodesetType> types = computeNodesetTypeSet(nodes);
		// At least two distinct types, none of them Unknown; a group that is all in one nodeset
		// type is not counted.
		return  !types.contains(NodesetType.Unknown) && types.size() > 1;
	}

   /** {@inheritDoc} */
	void populate()
	{
	}

   /** {@inheritDoc} */
   void refresh()
	{
	}


   /**
	 * Save the specified nodes to the specified file name.
	 *
	 * @param nodes  The nodes to save out.
	 * @param fullPathAndFiileName The full path and file name to save.
	 * @param includeNodeset True if the node's ID should be pre-pended.
	 */
	public static void saveNodes(Collection<OrgNode> nodes, String fullPathAndFiileName, boolean includeNodeset)
	{
		// The writer is closed by try-with-resources even when a row fails; errors are
		// rethrown unchecked to the caller.
		try( LineFileWriter lfw = new LineFileWriter(fullPathAndFiileName) )
		{
			// The header and every row share the same column count, set by includeNodeset.
			if (includeNodeset)
				lfw.writeNext("Nodeset ID", "Node ID");
			else
				lfw.writeNext("Node ID");
			for (OrgNode n : nodes)
			{
				if (includeNodeset)
					lfw.writeNext(n.getContainer().getId(), n.getId());
				else
					lfw.writeNext(n.getId());
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}


	/**
	 * Save the specified node into the specified filename as a thesaurus file.
	 *
	 * @param cm  The containing conceptmap of the nodes.
	 * @param nodes The nodes to write.
	 * @param fullPathAndFileName Where to save the thesaurus.
	 */
	public static void saveNodesAsThesaurus(ConceptMap cm, Collection<OrgNode> nodes, String fullPathAndFileName)
	{
		ThesaurusNodeFileWriter tfw = new ThesaurusNodeFileWriter(cm, nodes);
		try
		{
			tfw.write(fullPathAndFileName);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}


	/**
	 * Count and report the merge links where the source and target are identical.
	 * @param cm The concept map.
	 */
	public static void removeUselessEdges(ConceptMap cm)
	{
		// The comparison ignores ASCII case, so an edge whose ids differ only in case counts too.
		Comparator<String> cmp = AsciiLowercase.createStringComparator();
		int count = 0;
		// Nothing is removed here; edges are only counted and the count printed.
		for (Edge e : cm.getMergeEdges())
		{
			if (0 == cmp.compare(e.getSourceId(), e.getTargetId()))
				count++;
		}
		System.out.println("Found " + count + " edges of the type (bob,bob)");
	}


	/**
	 * A ThesaurusFileWriter that only writes out the given nodes, longest id first. Used for the UI
	 * to write out only those nodes that have problems.
	 */
	static class ThesaurusNodeFileWriter extends ThesaurusFileWriter
	{
		/**
		 * A private copy, so later changes to the caller's collection do not change what is
		 * written.
		 */
		private final List<OrgNode> seedNodes = new ArrayList<>();

		ThesaurusNodeFileWriter(ConceptMap cm, Collection<OrgNode> seedNodes)
		{
			// Stored at construction as well so the map is set even before write is called.
			this.conceptMap = cm;
			this.seedNodes.addAll(seedNodes);
		}

		public void write(ConceptMap cm, AbstractLineFileWriter.IWriteEventListener listener) throws Exception
		{
			// The map passed here replaces the one given at construction.
			this.conceptMap = cm;
			List<Object> things = new ArrayList<>();
			things.addAll(seedNodes);
			things.sort(new Comparator<Object>()
						   {
								public int compare(Object o1, Object o2)
								{
									// The list only ever holds seed nodes, but the comparator also
									// accepts edges and orders them by source id.
									String id1 = o1 instanceof OrgNode ? ((OrgNode)o1).getId() : ((Edge)o1).getSourceId();
									String id2 = o2 instanceof OrgNode ? ((OrgNode)o2).getId() : ((Edge)o2).getSourceId();
									// Negated length difference puts longer ids first, e.g.
									// "a_b_c" (5) before "a_b" (3); equal lengths keep their input
									// order since List.sort is stable.
									return - (id1.length() - id2.length());
								}
							});
			for (Object o : things)
				writeObject(o, listener);
		}
	}

	private JButton validateButton;
	private JButton saveAsMetaMatrixButton;
	private JButton saveAsThesaurusButton;
	private JButton saveOnlyProblemLinesButton;
	private JButton saveOnlyCorrectLinesButton;
	private JCheckBox mergeProblems;
	private JCheckBox nodeTypeProblems;
	private JCheckBox nodeNameProblems;
	private JButton removeIsolateUnknownButton;

	private JButton addUnderscoreEdgesButton;

	private JButton saveAllProblemNodeTypes;


	/**
	 * Each type carries the title of its save prompt and whether saved rows include the nodeset
	 * id.
	 */
	enum ProblemType
	{
		DUPLICATE_FROM("Concept-From node maps to multiple Concept-To", false),
		DUPLICATE_NAME_ONLY_TO("Node is only Concept-To but with multiple ontologies", true),
		DUPLICATE_NAME_FROM_AND_TO("Node is a Concept-From and a Concept-To", true),
		NODE_TYPE("Save Conflicting Node Type Problem Nodes", false),
		MISSING_MULTIGRAM_LINK("Save missing multigram links", false);

		final String description;
		final boolean saveNodesetId;

		ProblemType(String desc, boolean saveNodeset)
		{
			this.description = desc;
			this.saveNodesetId = saveNodeset;
		}
	}

}
