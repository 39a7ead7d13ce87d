/*
 * Builds a modal dialog in which the user picks where nodes taken from a source nodeset should go,
 * and where each affected network's links should go, before a copy or move runs. The top panel
 * chooses an existing nodeset or describes a new one, and every change there calls populateGraphs,
 * which rebuilds one mapping row per network touching the source nodeset. Square networks get a
 * three-part unimodal row; the others get a single bimodal selector. Pressing Copy or Move
 * validates the checked rows, records the Operation and hides the dialog. The caller then reads
 * the operation, the destination choice and getDestinationGraphIdMap.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.mainview.RandomGraphDialog;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.MoveNodes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MoveNodesDialog extends OkayCancelDialog
{
	/**
	 * Supplies the source nodeset whose nodeset list and networks fill both panels.
	 */
	private MoveNodes moveNodes;
	private DestinationNodesetControl destinationNodesetControl;
	private GraphMapContainerControl destinationGraphControl;
	private GraphDestinationPanel graphDestinationPanel;

	private final JButton copyButton = new JButton("Copy");
	private final JButton moveButton = new JButton("Move");
    private final JButton mergeButton = new JButton("Merge");
	private final JCheckBox reducedFormCheckbox = new JCheckBox("Create reduced form networks", true);
	/**
	 * Stays null until a button passes validation, so it is still null after the dialog closes any
	 * other way.
	 */
	private Operation operation;

	public enum Operation { MOVE, COPY, MERGE }

	public MoveNodesDialog(Frame frame, MoveNodes moveNodes)
	{
		// The dialog is modal, so setVisible(true) blocks until an operation button or cancel
		// hides it.
		super(frame, true);
		setTitle("Move Nodes");
		this.moveNodes = moveNodes;
		// Controls must exist before layoutControls places them, and pack needs the laid-out
		// content to size the window.
		createControls();
		layoutControls();
		pack();
		setLocationRelativeTo(frame);
	}

	public boolean isCreateReducedForm()
	{	return reducedFormCheckbox.isSelected();
	}

	/** Set whether the graph destination panel should be showing a reduced form panel or not
	 * @param createReducedForm is true if the reduced form should be shown
	 */
	public void setCreateReducedForm(boolean createReducedForm)
	{	reducedFormCheckbox.setSelected(createReducedForm);
	}

	//------------------------------------------------------------------------------
	// Private
	//------------------------------------------------------------------------------

	private void createControls()
	{
		// Top: destination nodeset selection panel
		destinationNodesetControl = new DestinationNodesetControl();
		// Fills the combo box before any listener is attached. Otherwise adding items could change
		// the selection and call populateGraphs while destinationGraphControl is still null.
		destinationNodesetControl.populate(moveNodes.getSourceNodeset().getMetaMatrix(),
				moveNodes.getSourceNodeset());
		// Each of the following listeners rebuilds the network rows, because the row defaults and
		// combo choices depend on the destination nodeset id.
		destinationNodesetControl.getNewButton().addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent event)
			{	populateGraphs();
			}
		});
		destinationNodesetControl.getExistingButton().addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent event)
			{	populateGraphs();
			}
		});
		destinationNodesetControl.getExistingComboBox().addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent event)
			{	populateGraphs();
			}
		});
		destinationNodesetControl.getNewNodesetControl().getTypeComboBox().addActionListener(
				new ActionListener()
		{	public void actionPerformed(ActionEvent event)
			{	populateGraphs();
			}
		});
		// Every edit to the new nodeset id rebuilds the rows, so default names such as "<id> x
		// task" follow the typed text.
		destinationNodesetControl.getNewNodesetControl().getIdField().getDocument().
		addDocumentListener(new DocumentListener()
		{	public void changedUpdate(DocumentEvent event)
			{	populateGraphs();
			}

			public void insertUpdate(DocumentEvent event)
			{	populateGraphs();
			}

			public void removeUpdate(DocumentEvent event)
			{	populateGraphs();
			}
		});
	
		// Center: destination graph selection panel
		destinationGraphControl = new GraphMapContainerControl();
		ActionListener actionListener = new ActionListener()
		{	public void actionPerformed(ActionEvent event) 
			{
				// A failed validation shows its own error message and leaves the dialog open with
				// operation unchanged.
				if (validateControls())
				{
					// One listener serves all three buttons, and the event source decides which
					// Operation is stored.
					if(event.getSource() == mergeButton) {
						operation = Operation.MERGE;
					} else if (event.getSource() == copyButton)
                    {	operation = Operation.COPY;
                    } else if (event.getSource() == moveButton)
                    {	operation = Operation.MOVE;
				    }
					// Hiding the modal dialog returns control to the code that showed it.
					setVisible(false);
				}
			}
		};
		moveButton.addActionListener(actionListener);
		copyButton.addActionListener(actionListener);
        mergeButton.addActionListener(actionListener);
		// Must run before GraphDestinationPanel is built, because that panel wraps
		// destinationGraphControl in its scroll pane when it is constructed.
		populateGraphs();
		graphDestinationPanel = new GraphDestinationPanel();
			
		// Toggling reduced form shows or hides the network rows and passes the new flag to the
		// new-nodeset control.
		reducedFormCheckbox.addItemListener(new ItemListener()
		{	public void itemStateChanged(ItemEvent event)
			{
				layoutGraphDestinationPanel();
				destinationNodesetControl.getNewNodesetControl().setChangeIdToSelectedType(isCreateReducedForm());
			}

		});
	}

	/**
	 * Only the network rows are checked; the nodeset choice at the top is not validated here.
	 */
	protected boolean validateControls()
	{
		return destinationGraphControl.validateControls();
	}

	/**
	 * Hides the inherited okay button, because Copy and Move take its place in the south panel.
	 */
	private void layoutControls()
	{
		// Top
		super.setVisibleOkayButton(false);
		WindowUtils.VerticalBoxPanel topControl = new WindowUtils.VerticalBoxPanel();
		topControl.alignLeft("<html>Select a destination nodeset:");
		topControl.strut(5);
		topControl.indentLeft(destinationNodesetControl, 25);
		topControl.strut(10);
		topControl.alignLeft(reducedFormCheckbox);
		setNorthComponent(topControl);

		// Center
		setCenterComponent(graphDestinationPanel);
		// Applies the checkbox's starting state, so the rows are hidden from the start when
		// reduced form is selected.
		layoutGraphDestinationPanel();


		// Bottom
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.addButton(copyButton);
		buttonPanel.addButton(moveButton);

		setSouthStatusComponent(buttonPanel);
			
	}

	/**
	 * Checked reduced form leaves the center empty; pack then resizes the dialog to its new
	 * content.
	 */
	private void layoutGraphDestinationPanel()
	{
		graphDestinationPanel.showGraphMapContainerControl(!reducedFormCheckbox.isSelected());
		pack();
	}

	public boolean useReducedFormDestination()
	{	return reducedFormCheckbox.isSelected();
	}

	/**
	 * When a new nodeset is being created, no Nodeset object exists yet, so its typed id is stored
	 * first. getDestinationNodeset then returns null, and the rows fall back to that id for their
	 * defaults.
	 */
	private void populateGraphs()
	{
		if (isCreateDestinationNodeset())
			destinationGraphControl.setTargetNodesetId(getCreateDestinationNodesetId());
		destinationGraphControl.populate(moveNodes.getSourceNodeset(), getDestinationNodeset());
	}

	/**
	 * Center panel that holds the network rows and can drop them entirely.
	 */
	class GraphDestinationPanel extends JPanel
	{
        WindowUtils.VerticalBoxPanel graphDestinationCenterPanel;

		GraphDestinationPanel()
		{
			super (new BorderLayout());
			configure();
		}

		public void showGraphMapContainerControl(boolean showControl)
		{
			// Clears the panel so repeated calls never add the rows twice, then adds them back
			// only when asked.
			removeAll();
			if (showControl)
				add(graphDestinationCenterPanel, BorderLayout.CENTER);
			validate();
			repaint();
		}

		private void configure()
		{
			// Built once and kept, so hiding and reshowing reuse the same rows and their current
			// selections.
			graphDestinationCenterPanel = new WindowUtils.VerticalBoxPanel();
			graphDestinationCenterPanel .alignLeft("<html>Select the destination networks for links:");
			graphDestinationCenterPanel .strut(5);
			graphDestinationCenterPanel .alignLeft(new JScrollPane(destinationGraphControl));
			graphDestinationCenterPanel .strut(10);
		}
	}

	public Operation getOperation()
	{
		return operation;
	}

	/**
	 * True when the existing-nodeset option is not selected, meaning the new-nodeset fields apply.
	 */
	public boolean isCreateDestinationNodeset()
	{
		return !destinationNodesetControl.isExisting();
	}

	public String getCreateDestinationNodesetType()
	{
		return destinationNodesetControl.getNewNodesetType();
	}

	public String getCreateDestinationNodesetId()
	{
		return destinationNodesetControl.getNewNodesetId();
	}

	/**
	 * Null whenever a new nodeset is being created.
	 */
	public Nodeset getDestinationNodeset()
	{	
		return !isCreateDestinationNodeset() ?
				destinationNodesetControl.getExistingNodeset() : null;
	}

	/**
	 * Only checked rows appear in the map.
	 */
	public Map<Graph,MoveNodes.TargetGraphIds> getDestinationGraphIdMap()
	{
		return destinationGraphControl.getMapping();
	}

	/**
	 * Joins two ids with " x ", e.g. ("person", "task") gives "person x task".
	 */
	private static String getDefaultGraphId(String sourceId, String targetId)
	{	return sourceId + " x " + targetId;
	}

	/** Handles a map between one source graph and one or more target graphs.  A container is just
	 * a vertical box layout. */
	public abstract static class GraphMapControl extends Box
	{
		/**
		 * Owning container, queried for the destination nodeset id and for matching networks.
		 */
		protected GraphMapContainerControl container;
		protected Graph sourceGraph;

		public GraphMapControl(GraphMapContainerControl container, Graph sourceGraph)
		{
			super(BoxLayout.Y_AXIS);

			this.container = container;
			this.sourceGraph = sourceGraph;
		}

		public Graph getSourceGraph()
		{	return sourceGraph;
		}

		/**
		 * Reads the user's current choices into a fresh ids object on each call.
		 */
		public abstract MoveNodes.TargetGraphIds getTargetGraphIds();

		public abstract boolean isSelected();

		protected String getDestinationToolTipText(Nodeset sourceNodeset, Nodeset targetNodeset)
		{	return "<html>Destination type: " + sourceNodeset.getId() + " x " + targetNodeset.getId();
		}
	}

	/**
	 * Holds one row per network linked to the source nodeset and is rebuilt on every populate
	 * call. The destination comes either from targetNodeset, when an existing nodeset is chosen,
	 * or from targetNodesetId, when one is being created.
	 */
	public static class GraphMapContainerControl extends JPanel
	{
		MetaMatrix metaMatrix;
		Nodeset sourceNodeset;
		Nodeset targetNodeset;
		String targetNodesetId;
		List<GraphMapControl> graphMapControls;

		public GraphMapContainerControl()
		{
		}

		/**
		 * Looks the id up in the source nodeset's meta-matrix and delegates.
		 */
		public void populate(Nodeset sourceNodeset, String targetNodesetId)
		{
			populate(sourceNodeset, sourceNodeset.getMetaMatrix().getNodeset(targetNodesetId));
		}

		public void populate(Nodeset sourceNodeset, Nodeset targetNodeset)
		{
			// The fields must be set before createControls, which reads them through
			// getSourceGraphs and the row constructors.
			this.metaMatrix = sourceNodeset.getMetaMatrix();
			this.sourceNodeset = sourceNodeset;
			this.targetNodeset = targetNodeset;
			createControls();
			layoutControls();
		}

		/**
		 * Stops at the first checked row whose ids are invalid, shows an error and focuses that
		 * row; unchecked rows are skipped.
		 */
		public boolean validateControls()
		{
			for (GraphMapControl graphMapControl : graphMapControls)
			{
				if (graphMapControl.isSelected())
				{
					String errorMessage = "<html>Please specify a destination for <b>" + graphMapControl.sourceGraph.getId() + "</b> links.";
					try
					{
						// Any exception while building the ids, such as calling toString on a null
						// editor item, is handled the same as an invalid result.
						if (!graphMapControl.getTargetGraphIds().isValid())
							throw new Exception();
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(null, errorMessage, "Move Destination Error", JOptionPane.ERROR_MESSAGE);
						graphMapControl.requestFocus();
						return false;
					}
				}
			}
			return true;
		}

		public Nodeset getSourceNodeset()
		{	return sourceNodeset;
		}

		public Nodeset getTargetNodeset()
		{	return targetNodeset;
		}

		public void setTargetNodesetId(String targetNodesetId)
		{	this.targetNodesetId = targetNodesetId;
		}

		/**
		 * A chosen existing nodeset wins over the stored new-nodeset id, so a stale typed id is
		 * ignored after switching to an existing nodeset.
		 */
		public String getTargetNodesetId()
		{	return targetNodeset != null ? targetNodeset.getId() : targetNodesetId;
		}

		/**
		 * True when the network's source end is the nodeset being moved, compared by object
		 * identity.
		 */
		public boolean isSourceMoved(Graph graph)
		{	return graph.getSourceNodeClass() == getSourceNodeset();
		}

		public Map<Graph,MoveNodes.TargetGraphIds> getMapping()
		{
			// Keyed by the source network, so each network maps to the ids chosen in its own row.
			Map <Graph,MoveNodes.TargetGraphIds> idMap = new HashMap<Graph,MoveNodes.TargetGraphIds>();

			for (GraphMapControl graphMapControl :  graphMapControls)
				if (graphMapControl.isSelected())
					idMap.put(graphMapControl.getSourceGraph(), graphMapControl.getTargetGraphIds());

			return idMap;
		}

		private void createControls()
		{
			// Replaces the old list, so rows from an earlier destination are discarded rather than
			// added to.
			graphMapControls = new ArrayList<GraphMapControl>();
			for (Graph sourceGraph : getSourceGraphs())
				if (sourceGraph.isSquare())
					graphMapControls.add(new UnimodalGraphMapControl(this, sourceGraph));
				else
					graphMapControls.add(new BimodalGraphMapControl(this, sourceGraph));
		}

		/**
		 * Clears the panel before adding the new box, so repopulating replaces the old rows.
		 * Revalidate and repaint are needed because this runs while the dialog may already be
		 * showing.
		 */
		private void layoutControls()
		{
			setLayout(new BorderLayout());
			Box box = Box.createVerticalBox();
			removeAll();
			for (GraphMapControl graphMapControl : graphMapControls)
			{
				box.add(graphMapControl);
				box.add(Box.createVerticalStrut(10));
			}
			add(box, BorderLayout.NORTH);

			revalidate();
			repaint();
		}

		private List<Graph> getSourceGraphs()
		{	return metaMatrix.getGraphsAssociatedWithNodeset(sourceNodeset);
		}

		/** Gets the eligible set of destination graphs based on the control's source
		 * and target nodesets
		 * @param sourceGraph
		 * @return a list of possible destination graphs.
		 */
		public List<Graph> getTargetGraphs(Graph sourceGraph)
		{
			// Swaps each end equal to the source nodeset for the destination. E.g. agent x task
			// with agent moved to person looks up person x task, and agent x agent looks up person
			// x person.
			Nodeset newSource = sourceGraph.getSourceNodeClass();
			if (newSource == sourceNodeset)
				newSource = targetNodeset;
			Nodeset newTarget = sourceGraph.getTargetNodeClass();
			if (newTarget == sourceNodeset)
				newTarget = targetNodeset;
			return getTargetGraphs(newSource, newTarget);
		}

		/** Gets the eligible set of destination graphs for links from unimodal networks
		 * in which the source node is moved and the target isn't.
		 * @param graph
		 * @return a list of possible destination graphs.
		 */
		public List<Graph> getSourceMovedTargetGraphs(Graph graph)
		{	return getTargetGraphs(targetNodeset, graph.getTargetNodeClass());
		}

		/** Gets the eligible set of destination graphs for links from unimodal networks
		 * in which the source node isn't moved and the target is moved.
		 * @param graph
		 * @return a list of possible destination graphs.
		 */
		public List<Graph> getTargetMovedTargetGraphs(Graph graph)
		{	return getTargetGraphs(graph.getSourceNodeClass(), targetNodeset);
		}

		/** Gets the eligible set of destination graphs for links from unimodal networks
		 * in which both the source node and the target are both moved.
		 * @param graph
		 * @return a list of possible destination graphs.
		 */
		public List<Graph> getBothMovedTargetGraphs(Graph graph)
		{	return getTargetGraphs(targetNodeset, targetNodeset);
		}

		/**
		 * Reads both ids from the nodesets and searches the source nodeset's meta-matrix.
		 */
		public static List<Graph> getTargetGraphs(Nodeset sourceNodeset, Nodeset targetNodeset)
		{
			return getTargetGraphs(sourceNodeset.getMetaMatrix(), sourceNodeset.getId(),
					targetNodeset.getId());
		}

		public static List<Graph> getTargetGraphs(MetaMatrix metaMatrix, String sourceNodesetId,
				String targetNodesetId)
		{
			// Keeps only networks whose source and target nodeset ids are the given id objects,
			// compared with ==, in meta-matrix list order.
			List<Graph> targetGraphList = new ArrayList<Graph>();
			for (Graph graph : metaMatrix.getGraphList())
				if (graph.getSourceNodeClass().getId() == sourceNodesetId && graph.getTargetNodeClass().getId() == targetNodesetId)
					targetGraphList.add(graph);
			return targetGraphList;
		}
	}

	/** Encapsulates the control that allows the user to select either an existing nodeset as
	 * the destination for a move operation or to enter the id and type of a new
	 * nodeset that will be created as part of the move.
	 */
	public static class DestinationNodesetControl extends RandomGraphDialog.NewOrExistingNodesetControl
	{
		public DestinationNodesetControl()
		{
			super(false);
		}

		/**
		 * Lists every nodeset except the given source. If none remain, the existing option is
		 * disabled and left unselected, so only the new-nodeset path is usable.
		 */
		public void populate(MetaMatrix metaMatrix, Nodeset nodeset)
		{
			existingNodesetCombobox.removeAllItems();
			for (Nodeset newNodeset : metaMatrix.getNodesets())
				if (newNodeset != nodeset)
					existingNodesetCombobox.addItem(newNodeset);
			boolean isNodesetCombobox = existingNodesetCombobox.getItemCount() > 0;
			existingComponent.setEnabled(isNodesetCombobox);
			existingButton.setSelected(isNodesetCombobox);
		}
	}

	public static class BimodalGraphMapControl extends GraphMapControl
	{
		/**
		 * Defined on the class but never applied to a component.
		 */
		private static final String TOOL_TIP = "<html>Links from bimodal networks are moved to a single network.";
		JCheckBox checkbox;
		BimodalGraphSelector control;

		public BimodalGraphMapControl(GraphMapContainerControl container, Graph graph)
		{
			super(container, graph);
			// Checked by default, so every bimodal network is included unless the user unchecks
			// it.
			checkbox = new JCheckBox("<html><b>" + graph.getId() + "</b> links move to:", true);
			control = new BimodalGraphSelector(container, graph);
			control.setBorder(new EmptyBorder(0, 25, 0, 0));
			// Ties the selector's enabled state to the checkbox.
			new ButtonTriggerEnable(checkbox).addReceiver(control);
			add(WindowUtils.alignLeft(checkbox));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(control));
		}
		
		/**
		 * Both fields receive ids read from the same selector, because a bimodal network has one
		 * destination whichever end moves.
		 */
		public MoveNodes.TargetGraphIds getTargetGraphIds()
		{
			MoveNodes.TargetGraphIds targetGraphIds = new MoveNodes.TargetGraphIds();
			targetGraphIds.sourceMovedGraphIds = control.getBimodalTargetGraphIds();
			targetGraphIds.targetMovedGraphIds = control.getBimodalTargetGraphIds();
			return targetGraphIds;
		}

		public boolean isSelected()
		{	return checkbox.isSelected();
		}
	}

	public static class UnimodalGraphMapControl extends GraphMapControl
	{
		/**
		 * Defined on the class but never applied to a component.
		 */
		private static final String TOOL_TIP = "<html>Links from unimodal networks are moved into three different<br>networks depending on whether the source and/or target<br>node of the link is moved.";
		JCheckBox checkbox;
		BimodalGraphSelector sourceMovedBimodalLinks;
		BimodalGraphSelector targetMovedBimodalLinks;
		@SuppressWarnings("unchecked")
		LabeledComponent<JComboBox> unimodalLinks;

		public UnimodalGraphMapControl(GraphMapContainerControl container, Graph graph)
		{
			super(container, graph);
			createControls();
			layoutControls();
		}

		@SuppressWarnings("unchecked")
		void createControls()
		{
			checkbox = new JCheckBox("<html><b>" + sourceGraph.getId() + "</b> links move to:", true);
			// Both selectors are built the same way and differ only in which radio button starts
			// selected.
			sourceMovedBimodalLinks = new BimodalGraphSelector(container, sourceGraph);
			sourceMovedBimodalLinks.setBorder(new TitledBorder("If only source node moves"));
			targetMovedBimodalLinks = new BimodalGraphSelector(container, sourceGraph);
			targetMovedBimodalLinks.setBorder(new TitledBorder("If only target node moves"));
			// For an agent x agent network moved to person, the first panel defaults to "person x
			// agent", and the second, transposed, to "agent x person".
			sourceMovedBimodalLinks.first.setSelected(true);
			targetMovedBimodalLinks.second.setSelected(true);
			// For a new nodeset, this is the typed id, because getTargetNodesetId falls back to it
			// when targetNodeset is null.
			String targetNodesetId = container.getTargetNodesetId();
			String defaultId = getDefaultGraphId(targetNodesetId, targetNodesetId);
			unimodalLinks = new LabeledComponent<JComboBox>(defaultId,
					new JComboBox(GraphMapContainerControl.getTargetGraphs(sourceGraph.getMetaMatrix(),
							targetNodesetId, targetNodesetId).toArray()));
			unimodalLinks.setBorder(new TitledBorder("If both source and target nodes move"));
			// Editable, so the user can type a new network name instead of choosing an existing
			// one.
			unimodalLinks.getComponent().setEditable(true);
			// With no matching network, the editor is seeded with the default name such as "person
			// x person", so getUnimodalId never starts empty.
			if (unimodalLinks.getComponent().getItemCount() == 0)
				unimodalLinks.getComponent().getEditor().setItem(defaultId);
		}

		void layoutControls()
		{
			add(WindowUtils.alignLeft(checkbox));
			Box box = Box.createVerticalBox();
			box.add(WindowUtils.alignLeft(sourceMovedBimodalLinks));
			box.add(Box.createVerticalStrut(5));
			box.add(WindowUtils.alignLeft(targetMovedBimodalLinks));
			box.add(Box.createVerticalStrut(5));
			box.add(WindowUtils.alignLeft(unimodalLinks));

			box.setBorder(new EmptyBorder(0, 25, 0, 0));
			add(WindowUtils.alignLeft(box));

			// The checkbox drives the enabled state of the two selectors and of the unimodal label
			// and combo box separately.
			ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(checkbox);
			buttonTriggerEnable.addReceiver(sourceMovedBimodalLinks);
			buttonTriggerEnable.addReceiver(targetMovedBimodalLinks);
			buttonTriggerEnable.addReceiver(unimodalLinks.getLabel());
			buttonTriggerEnable.addReceiver(unimodalLinks.getComponent());
		}

		/**
		 * Forwards only to the three child controls. The checkbox is not touched, so it stays
		 * usable to re-enable the row.
		 */
		public void setEnabled(boolean enabled)
		{
			sourceMovedBimodalLinks.setEnabled(enabled);
			targetMovedBimodalLinks.setEnabled(enabled);
			unimodalLinks.setEnabled(enabled);
		}

		/**
		 * Combines the both-moved name with the ids of the two one-end-moved selectors.
		 */
		public MoveNodes.TargetGraphIds getTargetGraphIds()
		{

			MoveNodes.TargetGraphIds targetGraphIds = new MoveNodes.TargetGraphIds();
			targetGraphIds.unimodalId = getUnimodalId();
			targetGraphIds.sourceMovedGraphIds = sourceMovedBimodalLinks.getBimodalTargetGraphIds();
			targetGraphIds.targetMovedGraphIds = targetMovedBimodalLinks.getBimodalTargetGraphIds();
			return targetGraphIds;
		}

		public boolean isSelected()
		{	return checkbox.isSelected();
		}

		public String getUnimodalId()
		{
			// Reads the editor text, so typed names are returned as well as selected networks.
			return unimodalLinks.getComponent().getEditor().getItem().toString();
		}
	}

	/**
	 * Offers a destination network for one link direction in two orientations: first (source x
	 * target) or second (target x source). Each comes with an editable combo of existing matching
	 * networks.
	 */
	public static class BimodalGraphSelector extends JPanel
	{
		ButtonLabeledComponent<JRadioButton, JComboBox> first, second;

		String sourceNodesetId;
		String targetNodesetId;

		@SuppressWarnings("unchecked")
		public BimodalGraphSelector(GraphMapContainerControl container, Graph graph)
		{
			// The moved end is replaced by the destination id. E.g. agent x task with agent moved
			// to person gives source "person" and target "task"; if instead task is moved to
			// person, it gives "agent" and "person".
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			// Get source and target nodeset ids
			sourceNodesetId = container.isSourceMoved(graph) ? container.getTargetNodesetId() :
				graph.getSourceNodeClass().getId();
			targetNodesetId = container.isSourceMoved(graph) ? graph.getTargetNodeClass().getId() :
				container.getTargetNodesetId();

			// Get default ids
			String defaultFirstId = MoveNodesDialog.getDefaultGraphId(sourceNodesetId, targetNodesetId);
			String defaultSecondId = MoveNodesDialog.getDefaultGraphId(targetNodesetId, sourceNodesetId);
			MetaMatrix metaMatrix = graph.getMetaMatrix();
			first = new ButtonLabeledComponent<JRadioButton, JComboBox>(
					new JRadioButton(defaultFirstId, true),
					new JComboBox(GraphMapContainerControl.getTargetGraphs(metaMatrix,
							sourceNodesetId, targetNodesetId).toArray()));
			second = new ButtonLabeledComponent<JRadioButton, JComboBox>(
					new JRadioButton(defaultSecondId),
					new JComboBox(GraphMapContainerControl.getTargetGraphs(metaMatrix,
							targetNodesetId, sourceNodesetId).toArray()));
			first.getComponent().setEditable(true);
			second.getComponent().setEditable(true);
			// Empty combos are seeded with the default name, so getId returns that name unless the
			// user edits it.
			if (first.getComponent().getItemCount() == 0)
				first.getComponent().getEditor().setItem(defaultFirstId);
			if (second.getComponent().getItemCount() == 0)
				second.getComponent().getEditor().setItem(defaultSecondId);

			// The group makes the two orientations mutually exclusive.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(first.getButton());
			buttonGroup.add(second.getButton());

			add(first);
			// When both ids are the same object, the transposed option is not added, since it
			// would repeat the first one.
			if (sourceNodesetId != targetNodesetId)
			{
				add(Box.createVerticalStrut(3));
				add(second);
			}
		}

		/**
		 * Both rows are forwarded, including the second even when it is not displayed.
		 */
		public void setEnabled(boolean enabled)
		{
			first.setEnabled(enabled);
			second.setEnabled(enabled);
		}

		/**
		 * When transposed, the two ids swap places to match the second option's orientation.
		 */
		public String getSourceNodesetId()
		{	return isTransposed() ? targetNodesetId : sourceNodesetId;
		}

		public String getTargetNodesetId()
		{	return isTransposed() ? sourceNodesetId : targetNodesetId;
		}

		/**
		 * Returns the editor text of whichever option is selected.
		 */
		public String getId()
		{
			return !isTransposed() ? first.getComponent().getEditor().getItem().toString() :
				second.getComponent().getEditor().getItem().toString();
		}

		public boolean isTransposed()
		{	return second.isSelected();
		}

        /**
         * Returns a fresh object holding the selected orientation's nodeset ids and the chosen or
         * typed network name.
         */
        public MoveNodes.BimodalTargetGraphIds getBimodalTargetGraphIds() {
            MoveNodes.BimodalTargetGraphIds targetGraphIds = new MoveNodes.BimodalTargetGraphIds();
            targetGraphIds.sourceNodesetId = getSourceNodesetId();
            targetGraphIds.targetNodesetId = getTargetNodesetId();
            targetGraphIds.id = getId();
            return targetGraphIds;
        }
	}
}
