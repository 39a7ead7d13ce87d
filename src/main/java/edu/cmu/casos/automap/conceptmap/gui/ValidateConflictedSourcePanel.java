/*
 * Swing panel that lists the nodes NodeStats reports as merge-conflicted, shows the outgoing
 * targets of the chosen one, and shows every source that links into the chosen targets. populate()
 * recomputes the dialog's cached node info and fills the table. Selecting a table row fills the
 * target view, and selecting targets fills the neighbor list and sets which target buttons are
 * enabled. The commands change the concept map through removeNode, removeEdge or
 * ConceptMapValidator. They then rebuild only the views below the one acted on, so the table keeps
 * its rows until populate() or refresh() runs again.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetNodeModel;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetNodeView;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Three columns built in the constructor: the conflicted-source table, the target key-set view,
 * and the neighbor list, each feeding the next through selection listeners.
 */
@SuppressWarnings("serial")
public class ValidateConflictedSourcePanel extends AbstractConceptMapPanel
{
	// Sources 
	private VerticalBoxPanel conflictedSourcesHeader;
	/**
	 * Sortable table of conflicted sources; because sorting is on, rows are read with view indices
	 * and removed with model indices.
	 */
	private JTable conflictedSourcesView;
	/**
	 * Two columns, filled by populateConflictedSourceView: column 0 holds the OrgNode itself,
	 * column 1 its out-degree.
	 */
	private DefaultTableModel conflictedSourcesModel;

	private JLabel conflictedSourcesStatus;
	private JButton conflictedSourcesRefreshButton;
    private JButton conflictedSourcesDeleteButton;

	// Targets
	private VerticalBoxPanel targetsHeader;
	/**
	 * Key-set view of the selected source's outgoing targets; its selection drives the neighbor
	 * list and the target buttons.
	 */
	private TargetsView targetsView;
    private JPanel targetsCommandPanel;
	/**
	 * Created at field initialization so configureTargetCommandPanel can wire and place them;
	 * updateTargetCommandPanel enables them by selection count.
	 */
	private JButton resolveToSelectedTargetButton = new JButton("Link only to selected");	
    private JButton mergeTargetsButton = new JButton("Merge selected");
    private JButton mergeAllAndResolveToSelectedTargetButton = new JButton("Merge all to selected");

	// Neighbors
	private VerticalBoxPanel neighborSourcesHeader;
	/**
	 * The same object is later read back from neighborSourcesView.getModel() and cast, which holds
	 * because configureViews installs this model.
	 */
	private DefaultListModel<OrgNode> neighborSourcesModel;
	private JList<OrgNode> neighborSourcesView;
    private JButton neighborSourcesDetachButton;
	
	ValidateConflictedSourcePanel (ConceptMapDialog dialog)
	{
		super (dialog);

		// Create a three-column view: conflicted sources, their targets, and the sources linked to the selected targets.
		this.setBorder (BorderFactory.createEmptyBorder (3,3,3,3));

		// STEP 1: CONFIGURED VIEWS
		
		conflictedSourcesHeader = new VerticalBoxPanel();
		conflictedSourcesHeader.alignLeft ("<html><b>FROM</b> nodes that link to multiple TO nodes:");
		conflictedSourcesHeader.setToolTipText ("<html>This panel shows all of FROM nodes that map to more than one TO node."
			+ "<br>These nodes are said to be merge conflicted."
			+ "<br>Select a node to view which the TO nodes to which it maps."
			);
		
		conflictedSourcesRefreshButton = new JButton ("Refresh List");
        conflictedSourcesDeleteButton = new JButton ("Delete Node");

		conflictedSourcesModel = new DefaultTableModel();
		conflictedSourcesView = new JTable();
		conflictedSourcesStatus = new JLabel ("Count:");
		
		targetsHeader = new VerticalBoxPanel();
		targetsHeader.alignLeft ("<html><b>TO</b> nodes for the selected FROM node:");
		targetsHeader.setToolTipText ("<html>This panel shows all the TO nodes to which the FROM node maps."
			+ "<br>The goal is to have it only map to one TO node."
			+ "<br>Use the buttons below to operate on the collection of TO nodes."
			);
			
		targetsView = new TargetsView();

		neighborSourcesHeader = new VerticalBoxPanel();
		neighborSourcesHeader.alignLeft ("<html><b>FROM</b> nodes for all selected TO nodes:");
		neighborSourcesHeader.setToolTipText ("<html>This panel shows all FROM nodes that map"
			+ "<br>to one or more of the selected TO nodes (in the previous panel)."
			+ "<br>The purpose is to let you see what each TO node means by looking at what maps to it."
			);
		
		neighborSourcesModel = new DefaultListModel<OrgNode>();
		neighborSourcesView = new JList<OrgNode>();
        neighborSourcesDetachButton = new JButton ("Detach Nodes");
		
		// Must run after every component above exists, since it installs models and attaches
		// listeners to the table, target view and neighbor list.
		configureViews();

        // STEP 2: CONFIGURE COMMAND PANELS
        
        // Create command panels and buttons.
		configureTargetCommandPanel();

        // STEP 3: CREATE PANEL
        
		TableLayout layout = new TableLayout (new double[][] {
			{0.25, 0.5, 0.25},
			{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}
		});
		
		layout.setHGap (10);
		layout.setVGap (5);
		
		JPanel centerPanel = new JPanel (layout);
		centerPanel.add (conflictedSourcesHeader, "0, 0");
		centerPanel.add (new JScrollPane (conflictedSourcesView), "0, 1");

		VerticalBoxPanel conflictedSourcePanel = new VerticalBoxPanel();
		ButtonPanel bp = new ButtonPanel();
		bp.addButton (conflictedSourcesDeleteButton);
		bp.addButton (conflictedSourcesRefreshButton);
        conflictedSourcePanel.alignLeft (bp);
		conflictedSourcePanel.strut (3);
		conflictedSourcePanel.alignLeft (conflictedSourcesStatus);
		centerPanel.add (conflictedSourcePanel, "0, 2");
		
		centerPanel.add (targetsHeader, "1, 0");
		centerPanel.add (targetsView, "1, 1");
		centerPanel.add (this.targetsCommandPanel, "1, 2");

		centerPanel.add (neighborSourcesHeader, "2, 0");
		centerPanel.add (new JScrollPane (neighborSourcesView), "2, 1");
		// The "l, t" alignment keeps the button at its natural size in the top-left of the cell
		// instead of stretching it.
		centerPanel.add (neighborSourcesDetachButton, "2, 2, l, t");
		
		this.add (centerPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Besides building the target command panel, this wires the refresh, delete and detach
	 * buttons, which live in other columns.
	 */
	private void configureTargetCommandPanel()
	{
        // Configure buttons
		this.targetsCommandPanel = new JPanel();

		conflictedSourcesRefreshButton.addActionListener (
	            new ActionListener()
			{
	                public void actionPerformed (ActionEvent e)
				{
                    populate();
				}
			});

        conflictedSourcesDeleteButton.addActionListener (
                new ActionListener()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        deleteSource();
                    }
                });
        conflictedSourcesDeleteButton.setToolTipText(
                    "<html>Delete the FROM node and all its links."
                    + "<br>Use this to completely remove the node from the thesaurus."
                );

		resolveToSelectedTargetButton.addActionListener (
                new ActionListener()
			{
                    public void actionPerformed (ActionEvent e)
				{
					resolveToSelectedTarget();
				}
			});
		
        mergeTargetsButton.addActionListener (
                new ActionListener()
                {
                    public void actionPerformed (ActionEvent e) {
                        mergeSelectedTargets();
                    }
                });

        mergeAllAndResolveToSelectedTargetButton.addActionListener (
                new ActionListener()
                {
                    public void actionPerformed (ActionEvent e) {
                        mergeAllAndResolveToSelectedTarget();
                    }
                });
        
        neighborSourcesDetachButton.addActionListener (
                new ActionListener()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        detachSelectedNeighbors();
                    }
                });
        neighborSourcesDetachButton.setToolTipText(
                "<html>Removes links from the neighbor to all selected TO nodes."
                + "<br>Use this if a node is incorrectly mapped to the selected TO nodes."
            );

		resolveToSelectedTargetButton.setToolTipText (
			"<html>Connect the FROM node to the selected TO node,"
			+ "<br>and remove its links to other TO nodes."
		);
		this.targetsCommandPanel.add (resolveToSelectedTargetButton);

		mergeTargetsButton.setToolTipText (
				"<html>Merge the selected TO nodes into one node."
				+ "<br>A dialog lets you select the merge node."
                );
        this.targetsCommandPanel.add (mergeTargetsButton);

		mergeAllAndResolveToSelectedTargetButton.setToolTipText (
				"<html>Merge all of the TO nodes into the selected node."
				+ "<br>The FROM node will be uniquely linked to the merge node."
                );
        this.targetsCommandPanel.add (mergeAllAndResolveToSelectedTargetButton);
    }

    /**
     * Removes the selected source from the meta matrix and deletes its table row. It then selects
     * the same view index, so the row that moved up takes the selection; with five rows and row 2
     * deleted, the former row 3 becomes selected and its targets are shown. The stats cache is not
     * recomputed here.
     */
    protected void deleteSource() {
        OrgNode source = getSelectedSourceNode();
        if (source == null)
            return;
        this.dialog.getConceptMap().getMetaMatrix().removeNode(source);
        int row = this.conflictedSourcesView.getSelectedRow();
        // The view may be sorted, so remove the row by its model index
        this.conflictedSourcesModel.removeRow(this.conflictedSourcesView.convertRowIndexToModel(row));
        this.conflictedSourcesView.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Gathers matching edges into a list first and removes them afterwards, so no edge is removed
     * from a neighbor's outgoing edges while they are being iterated. The HashSet makes each
     * target lookup constant time. Only the neighbor list is rebuilt, so the target view keeps its
     * rows.
     */
    protected void detachSelectedNeighbors() {
        List<Edge> selectedEdges = new ArrayList<Edge>();
        Set<OrgNode> selectedTargets = new HashSet<OrgNode>(getSelectedTargetNodes());
        for (OrgNode neighbor : getSelectedNeighborNodes())
            for (Edge neighborTarget : neighbor.getOutgoingEdges())
                if (selectedTargets.contains(neighborTarget.getTargetNode()))
                    selectedEdges.add(neighborTarget);
        for (Edge edge : selectedEdges)
            edge.getGraph().removeEdge(edge);
        this.populateNeighborView();
    }
    
    /**
     * Shows the modal sink chooser over the selected targets and, on OK, merges them into the
     * chosen sink with a fresh validator. Failures are only printed. Afterwards the target view is
     * rebuilt for the still-selected source.
     */
    protected void mergeSelectedTargets() {
        SinkSelectorDialog dialog = new SinkSelectorDialog(this.dialog);
        dialog.populate(this.getSelectedTargetNodes());
        dialog.setLocationRelativeTo(dialog);
        dialog.setVisible(true);
        if (dialog.isOkay()) {
            OrgNode sink = dialog.getSelectedSinkNode();
            ConceptMapValidator validator = new ConceptMapValidator();
            try {
                validator.resolveComponent(getConceptMap(),
                        getSelectedTargetNodes(), sink);
                OrgNode source = getSelectedSourceNode();
                populateTargetView(source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when exactly one target is selected, the same case in which
     * updateTargetCommandPanel enables this button. The source alone is resolved onto that target;
     * any failure is reported in a message dialog by resolveNodesToSink.
     */
    protected void resolveToSelectedTarget()
	{
		OrgNode source = this.getSelectedSourceNode();
		List<OrgNode> targets = this.getSelectedTargetNodes();
		if (targets.size() == 1)
		{
			List<OrgNode> sources = new ArrayList<OrgNode>();
			sources.add (source);
			OrgNode sink = targets.get (0);
			resolveNodesToSink (sources, sink);
			// reselect source node after resolving to ensure its target view gets updated
			populateTargetView (source);
		}
	}
	
    /**
     * Merges every target listed for the source, selected or not, into the single selected one.
     * Exceptions are printed and not shown to the user.
     */
    protected void mergeAllAndResolveToSelectedTarget()
	{
		OrgNode source = this.getSelectedSourceNode();
		List<OrgNode> targets = this.getSelectedTargetNodes();
		if (targets.size() == 1)
		{
			List<OrgNode> sources = new ArrayList<OrgNode>();
			sources.add (source);
            
            ConceptMapValidator validator = new ConceptMapValidator();
            try
            {
                validator.resolveComponent
                    (this.getConceptMap(), this.getAllTargetNodes(), targets.get(0));
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
			
            // reselect source node after resolving to ensure its target view gets updated
			this.populateTargetView (source);
		}
	}

    /**
     * Returns all items in the target key-set model, regardless of selection.
     */
    private List<OrgNode> getAllTargetNodes() {
        return this.targetsView.getKeySetModel().getKeySetItems();
    }

    private List<OrgNode> getSelectedTargetNodes() {
    	return this.targetsView.getSelectedItems();
	}

    /**
     * The bounds check returns null when nothing is selected (row -1) or the row is past the
     * model's end. Because getValueAt takes a view index, the node read is the one shown in that
     * sorted position.
     */
    private OrgNode getSelectedSourceNode()
	{
		OrgNode source = null;
		int row = this.conflictedSourcesView.getSelectedRow();
		if (row < this.conflictedSourcesModel.getRowCount() && row >= 0)
		{
			this.conflictedSourcesView.getValueAt (row, 0);
            source = (OrgNode)this.conflictedSourcesView.getValueAt(row, 0);
        }
		return source;
	}
	
	/**
	 * The neighbor list has no sorter or filter, so selected view indices can be used directly as
	 * model indices.
	 */
	private List<OrgNode> getSelectedNeighborNodes()
	{
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		int[] rows = this.neighborSourcesView.getSelectedIndices();
		for (int row : rows)
		{
			nodes.add (this.neighborSourcesModel.get (row));
		}

		return nodes;
	}
	
	/**
	 * Public entry that rebuilds the panel from freshly computed stats; the finally block clears
	 * the busy cursor even when computation throws.
	 */
	public void populate()
	{
	    try {
	        BusyCursor.set (this.dialog);
	        
	        // STEP 1: COMPUTE SOURCE NODE INFO AND CACHE
	        this.dialog.computeAllNodeInfo();
	
	        // STEP 2: POPULATE VIEWS
	        this.populateConflictedSourceView();
	    }
	    catch (Exception error) {
	        error.printStackTrace();        
	    }
        finally {
            BusyCursor.clear (this.dialog);
        }
	}

	/**
	 * Single selection on the table means there is only one source whose targets are shown. The
	 * listener ignores adjusting events so a drag selection rebuilds the views once. A null source
	 * (for example after the table is refilled) empties both downstream views.
	 */
	private void configureViews()
	{
		this.conflictedSourcesView.setModel (this.conflictedSourcesModel);
		this.conflictedSourcesView.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		this.conflictedSourcesView.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting()) {
							OrgNode source = getSelectedSourceNode();
							if (source != null)
							    populateTargetView(source);
							else {
							    clearTargetView();
							    clearNeighborView();
							}
						}
					}
				});
		this.conflictedSourcesView.setAutoCreateRowSorter (true);

		// Single-node and collection selection changes are handled identically: rebuild the
		// neighbor list and recompute button states.
		targetsView.getKeySetModel().addKeySetSelectionListener (new IKeySetSelectionListener<OrgNode>() {
				public void keySetSelectionPerformed(OrgNode node, boolean selected)
				{
					populateNeighborView();
                    updateTargetCommandPanel();
				}
				public void keySetSelectionPerformed(Collection<OrgNode> nodes, boolean selected)
				{
					populateNeighborView();
                    updateTargetCommandPanel();
                }
			});
		
		this.neighborSourcesView.setModel (this.neighborSourcesModel);
		this.neighborSourcesView.getSelectionModel().addListSelectionListener (new ListSelectionListener() {
		    @Override
            public void valueChanged (ListSelectionEvent event) {
		        updateNeighborSourcesCommandPanel();
            }
        });
	}

    /**
     * With one target selected, "Link only to selected" and "Merge all to selected" are enabled
     * and "Merge selected" is disabled. With two or more, only "Merge selected" is enabled. With
     * none, all three are disabled.
     */
    protected void updateTargetCommandPanel() {
        int numSelectedTargets = this.getSelectedTargetNodes().size();
        this.mergeAllAndResolveToSelectedTargetButton.setEnabled(numSelectedTargets == 1);
        this.mergeTargetsButton.setEnabled(numSelectedTargets > 1);
        this.resolveToSelectedTargetButton.setEnabled(numSelectedTargets == 1);
    }

    /**
     * Detach is enabled only while at least one neighbor is selected.
     */
    protected void updateNeighborSourcesCommandPanel() {
        int numSelectedNeighbors = this.getSelectedNeighborNodes().size();
        this.neighborSourcesDetachButton.setEnabled(numSelectedNeighbors > 0);
    }

    /**
     * Fills the table from the cached stats, so computeAllNodeInfo must already have run. The
     * array is sized from the conflicted-node collection and filled in its iteration order.
     * setDataVector replaces both rows and columns, after which the delete button, target view and
     * neighbor list are reset to match the new contents.
     */
    private void populateConflictedSourceView()
	{
		NodeStats info = this.dialog.getAllNodeInfo();

		Object[][] data = new Object [info.getMergeConflictedNodes().size()][2];
		int i = 0;
		for (OrgNode node : info.getMergeConflictedNodes())
		{
			data[i][0] = node;
			data[i][1] = info.getOutDegree (node);
			i++;
		}
		String[] header = {"Conflicted Node", "Out-Degree"};
		this.conflictedSourcesModel.setDataVector (data, header);
		this.conflictedSourcesStatus.setText ("Conflicted Nodes: " + data.length);

        this.conflictedSourcesDeleteButton.setEnabled(this.conflictedSourcesModel.getRowCount() > 0);
		
		// Clear downstream views
		this.clearTargetView();
		this.clearNeighborView();
	}
	
	/**
	 * The target view receives the source's outgoing neighbors together with the dialog's cached
	 * stats, merge components and duplicate ids. The neighbor list is then rebuilt from whatever
	 * targets end up selected.
	 */
	private void populateTargetView (OrgNode source)
	{
		this.targetsView.initialize
			(source.getNeighborNodesFromOutgoingEdge(), 
			this.dialog.getAllNodeInfo(), 
            this.dialog.getMergeComponents(),
			this.dialog.getDuplicatesNodeIds()
			);
		
		populateNeighborView();
	}

	/**
	 * Re-initializes the target view with an empty list rather than leaving it untouched, then
	 * recomputes the target buttons from the resulting selection.
	 */
	private void clearTargetView()
	{
		this.targetsView.initialize
			(new ArrayList<OrgNode>(), 
			this.dialog.getAllNodeInfo(), 
            this.dialog.getMergeComponents(),
			this.dialog.getDuplicatesNodeIds()
			);
        this.updateTargetCommandPanel();
	}

	/**
	 * The TreeSet removes duplicates and orders the nodes by OrgNode's natural ordering. If source
	 * A links to two selected targets, A is listed once. The conflicted source itself also
	 * appears, since it links to every one of its targets.
	 */
	private void populateNeighborView()
	{
		DefaultListModel<OrgNode> model = (DefaultListModel<OrgNode>)this.neighborSourcesView.getModel();
		model.clear();

		Set<OrgNode> neighbors = new TreeSet<OrgNode>();

		for (OrgNode target : this.getSelectedTargetNodes())
		{
			neighbors.addAll (target.getNeighborNodesFromIncomingEdge());
		}
		
		for (OrgNode neighbor : neighbors)
		{
			model.addElement (neighbor);
		}
        this.updateNeighborSourcesCommandPanel();
	}

	/**
	 * Empties the neighbor list without recomputing the detach button state.
	 */
	private void clearNeighborView()
	{
		DefaultListModel<OrgNode> model = (DefaultListModel<OrgNode>)this.neighborSourcesView.getModel();
		model.clear();		
	}
	
	/**
	 * Uses the dialog's shared validator. Any merge problem other than NONE is turned into an
	 * exception so that it reaches the same error dialog as unexpected failures. Returns true only
	 * when the merge reports NONE.
	 */
	private boolean resolveNodesToSink (Collection<OrgNode> nodes, OrgNode newNode)
	{		
		boolean status = false;
		ConceptMapValidator validator = this.dialog.getValidator();
		try
		{
			// Resolve nodes into one merged node
			ConceptMapValidator.MergeProblemType problemType = 
				validator.resolveComponent (this.dialog.getConceptMap(), nodes, newNode);
			
			if (problemType != ConceptMapValidator.MergeProblemType.NONE)
			{
				throw new Exception (problemType.toString());
			}
			
			status = true;
		}
		
		catch (Exception error)
		{
			String message = "<html>Unexpected resolve error:<br>" + error.getMessage();
			String title = "Auto Resolve Failed";
			JOptionPane.showMessageDialog (this, message, title, JOptionPane.ERROR_MESSAGE);
		}
		
		return status;
	}

	/**
	 * Variant that merges into a node described by NodeInfo. After a successful merge it looks the
	 * node up in the concept map by that info. Returns null if the merge failed.
	 */
	private OrgNode resolveNodesToSink (Collection<OrgNode> nodes, NodeInfo newNodeInfo)
	{		
		ConceptMapValidator validator = new ConceptMapValidator();
		OrgNode sink = null;
		try
		{
			ConceptMapValidator.MergeProblemType problemType = 
				validator.resolveComponent (this.dialog.getConceptMap(), nodes, newNodeInfo);
			
			if (problemType != ConceptMapValidator.MergeProblemType.NONE)
			{
				throw new Exception (problemType.toString());
			}
			
			sink = this.dialog.getConceptMap().getNode (newNodeInfo);
		}
		
		catch (Exception error)
		{		
			String message = "<html>Unexpected resolve error:<br>" + error.getMessage();
			String title = "Auto Resolve Failed";
			JOptionPane.showMessageDialog (this, message, title, JOptionPane.ERROR_MESSAGE);
		}
		
		return sink;
	}

	/**
	 * Rebuilds the table from the stats cached by the last populate() without recomputing them,
	 * then repaints.
	 */
	public void refresh()
	{
		this.populateConflictedSourceView();
		this.repaint();
	}

	/**
	 * Key-set view whose model is a TargetsModel, so the target columns are defined in this class.
	 */
	class TargetsView extends ConceptMapKeySetNodeView
	{
		TargetsView()
		{
			super (false);
		}
		
		/**
		 * Overridden so the view builds its model from TargetsModel instead of the default model.
		 */
		@Override
		public ConceptMapKeySetNodeModel createKeySetModel()
		{
			return new TargetsModel();
		}
	}
	
	/**
	 * Model for the target view that limits the shown properties to four.
	 */
	class TargetsModel extends ConceptMapKeySetNodeModel
	{
		/**
		 * Columns are entity id, class type, node type and in-degree; the in-degree shows how many
		 * sources map to each target.
		 */
		public List<IPropertyIdentity> getPropertyNames()
		{
			List<IPropertyIdentity> keys = new ArrayList<IPropertyIdentity>();
					keys.add (ENTITY_ID);
					keys.add (CLASS_TYPE);
					keys.add (NODE_TYPE);
					keys.add (IN_DEGREE);
					return keys;
		}
	}

}
