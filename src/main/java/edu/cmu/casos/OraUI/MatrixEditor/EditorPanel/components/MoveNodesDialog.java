package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.mainview.RandomGraphDialog;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.MoveNodes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * User interface for specifying destination networks when moving nodes from
 * one nodeset to another.
 *
 */
public class MoveNodesDialog extends JDialog
{
	private boolean canceled = true;
	private boolean copy = false;
	private MoveNodes moveNodes;

	private DestinationNodesetControl destinationNodesetControl;
	private GraphMapContainerControl destinationGraphControl;
	private JButton moveButton;
	private JButton copyButton;
	private JButton cancelButton;

	/**
	 * Constructs move nodes user interface dialog. This dialog is displayed
	 * until the user clicks the Move, Copy or Cancel button.
	 *
	 * @param owner component this dialog is positioned relative to
	 * @param moveNodes object encapsulating the move operation
	 */
	public MoveNodesDialog(JPanel owner, MoveNodes moveNodes)
	{
		// The dialog is modal, so the setVisible(true) call at the end of this constructor blocks
		// until a button hides the dialog. Callers can read isCanceled(), isCopy() and the mapping
		// as soon as the constructor returns.
		super((JFrame) null, "Move or Copy Nodes", true /* modal */);

		// Must be set before createControls(), which reads the source nodeset from it.
		this.moveNodes = moveNodes;

		createControls();
		layoutControls();

		setSize(new Dimension(400, 600));
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * Each listener below rebuilds the graph mapping. This keeps the destination network choices
	 * in step with whichever nodeset, type or new ID is currently chosen.
	 */
	private void createControls()
	{
		// Create controls for specifying destination nodeset
		destinationNodesetControl = new DestinationNodesetControl();
		destinationNodesetControl.populate(
			moveNodes.getSourceNodeset().getMetaMatrix(),
			moveNodes.getSourceNodeset());
		destinationNodesetControl.getNewButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populateGraphs();
			}
		});
		destinationNodesetControl.getExistingButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populateGraphs();
			}
		});
		destinationNodesetControl.getExistingComboBox().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populateGraphs();
			}
		});
		// Keeps a new ID the user types from being replaced when the type selection changes.
		destinationNodesetControl.getNewNodesetControl().setChangeIdToSelectedType(false);
		destinationNodesetControl.getNewNodesetControl().getTypeComboBox().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populateGraphs();
			}
		});
		// Fires on every keystroke in the new nodeset ID. Each edit therefore rebuilds the mapping
		// controls with default network names derived from the typed ID.
		destinationNodesetControl.getNewNodesetControl().getIdField().getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e) { populateGraphs(); }
			public void insertUpdate(DocumentEvent e) { populateGraphs(); }
			public void removeUpdate(DocumentEvent e) { populateGraphs(); }
		});

		// Create controls for combining source and target graphs
		destinationGraphControl = new GraphMapContainerControl();

		// Create move, copy and cancel buttons at bottom of dialog
		moveButton = new JButton("Move");
		moveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// canceled is cleared only once validation passes. If validation fails the dialog
				// stays open, and closing it by any means leaves it canceled.
				copy = false;
				if (validateControls())
				{
					canceled = false;
					setVisible(false);
				}
			}
		});

		copyButton = new JButton("Copy");
		copyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				copy = true;
				if (validateControls())
				{
					canceled = false;
					setVisible(false);
				}
			}
		});

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				canceled = true;

				setVisible(false);
			}
		});

		// Builds the initial mapping for the destination preselected by populate() above.
		populateGraphs();
	}

	/**
	 * Validates graph mapping controls of this dialog. Displays error message
	 * and focuses problem control if a destination is not valid.
	 *
	 * @return true if graph mapping controls of this dialog is valid
	 */
	protected boolean validateControls()
	{
		return destinationGraphControl.validateControls();
	}

	private void layoutControls()
	{
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Layout controls for specifying destination nodeset
		Box nodesetControlPanel = Box.createVerticalBox();
		nodesetControlPanel.add(WindowUtils.alignLeft(
			"<html>Move or Copy the selected <b>" + moveNodes.getSourceNodeset().getId() + "</b> nodes to:"));
		nodesetControlPanel.add(Box.createVerticalStrut(5));
		destinationNodesetControl.setBorder(new EmptyBorder(0, 25, 0, 0));
		nodesetControlPanel.add(WindowUtils.alignLeft(destinationNodesetControl));
		nodesetControlPanel.add(Box.createVerticalStrut(10));
		controlPanel.add(nodesetControlPanel, BorderLayout.NORTH);

		// Layout controls for combining source and target graphs
		destinationGraphControl.setBorder(new EmptyBorder(5, 5, 5, 5));
		Box mapControlPanel = Box.createVerticalBox();
		mapControlPanel.add(WindowUtils.alignLeft("<html>Select the destination networks for links:"));
		mapControlPanel.add(Box.createVerticalStrut(5));
		mapControlPanel.add(WindowUtils.alignLeft(new JScrollPane(destinationGraphControl)));
		controlPanel.add(mapControlPanel, BorderLayout.CENTER);

		// Layout Copy, Move and Cancel buttons at bottom of dialog
		Box buttonPanel = Box.createHorizontalBox();
		buttonPanel.add(Box.createVerticalStrut(10));
		buttonPanel.add(copyButton);
		buttonPanel.add(moveButton);
		buttonPanel.add(cancelButton);
		controlPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(controlPanel, BorderLayout.CENTER);
	}

	/**
	 * A new nodeset does not exist yet, so its ID is handed over separately. In that case
	 * getDestinationNodeset() returns null, and the container falls back to this ID when it names
	 * default networks.
	 */
	private void populateGraphs()
	{
		if (isCreateDestinationNodeset())
		{
			destinationGraphControl.setTargetNodesetId(getCreateDestinationNodesetId());
		}
		destinationGraphControl.populate(moveNodes.getSourceNodeset(), getDestinationNodeset());
	}

	/**
	 * Returns true if user wishes to copy rather than move the nodes.
	 *
	 * @return true if nodes are to be copied
	 */
	public boolean isCopy()
	{
		return copy;
	}

	/**
	 * Returns true if user wishes to create a new nodeset for destination of move.
	 *
	 * @return true if nodes are to be moved to new nodeset
	 */
	public boolean isCreateDestinationNodeset()
	{
		return !destinationNodesetControl.isExisting();
	}

	/**
	 * Returns type for newly created destination nodeset, or null if none.
	 *
	 * @return type for newly created destination nodeset, or null if none
	 */
	public String getCreateDestinationNodesetType()
	{
		return destinationNodesetControl.getNewNodesetType();
	}

	/**
	 * Returns ID for newly created destination nodeset, or null if none.
	 *
	 * @return ID for newly created destination nodeset, or null if none
	 */
	public String getCreateDestinationNodesetId()
	{
		return destinationNodesetControl.getNewNodesetId();
	}

	/**
	 * Returns existing destination nodeset, or null if none.
	 *
	 * @return existing destination nodeset, or null if none
	 */
	public Nodeset getDestinationNodeset()
	{
		if (isCreateDestinationNodeset())
		{
			return null;
		}

		return destinationNodesetControl.getExistingNodeset();
	}

	/**
	 * Returns mapping from source to target graphs.
	 *
	 * @return mapping from source to target graphs
	 */
	public Map<Graph, MoveNodes.TargetGraphIds> getDestinationGraphIdMap()
	{
		return destinationGraphControl.getMapping();
	}

	/**
	 * Returns true if this dialog was canceled.
	 *
	 * @return true if this dialog was canceled
	 */
	public boolean isCanceled()
	{
		return canceled;
	}

	/**
	 * For example, source "Agent" and target "Task" give "Agent x Task".
	 */
	private static String getDefaultGraphId(String sourceId, String targetId)
	{
		return sourceId + " x " + targetId;
	}

	/**
	 * GUI control for specifying destination nodeset for node move or copy.
	 */
	public static class DestinationNodesetControl extends RandomGraphDialog.NewOrExistingNodesetControl
	{
		/**
		 * Constructs destination nodeset control.
		 */
		public DestinationNodesetControl()
		{
			super(false /* addBorder */);
		}

		/**
		 * Populates combobox with nodesets other than source
		 *
		 * @param sourceNodeset source nodeset for moved nodes
		 */
		public void populate(MetaMatrix metaMatrix, Nodeset sourceNodeset)
		{
			// Lists every nodeset except the source, compared by identity. Repeated calls replace
			// the list rather than append to it.
			existingNodesetCombobox.removeAllItems();

			for (Nodeset nodeset : metaMatrix.getNodesets())
			{
				if (nodeset != sourceNodeset)
				{
					existingNodesetCombobox.addItem(nodeset);
				}
			}

			// With no other nodeset present, the existing choice is disabled and left unselected,
			// so only creating a new nodeset remains.
			boolean enabled = (existingNodesetCombobox.getItemCount() > 0);
			existingComponent.setEnabled(enabled);
			existingButton.setSelected(enabled);
		}
	}

	/**
	 * User controls for combining source and destination graphs.
	 */
	public static class GraphMapContainerControl extends JPanel
	{
		MetaMatrix metaMatrix;
		Nodeset sourceNodeset;
		Nodeset targetNodeset;
		String targetNodesetId;
		List<GraphMapControl> graphMapControls;

		/**
		 * Populates control to map graphs for nodes moved from source nodeset.
		 *
		 * @param sourceNodeset nodeset that is source of move operation
		 * @param targetNodesetId ID for target nodeset
		 */
		public void populate(Nodeset sourceNodeset, String targetNodesetId)
		{
			// Resolves the ID against the source's meta-matrix and delegates to the nodeset
			// overload.
			populate(sourceNodeset, sourceNodeset.getMetaMatrix().getNodeset(targetNodesetId));
		}

		/**
		 * Populates control to map graphs for nodes moved from source nodeset to target nodeset.
		 *
		 * @param sourceNodeset nodeset that is source of move operation
		 * @param targetNodeset nodeset that is target of move operation
		 */
		public void populate(Nodeset sourceNodeset, Nodeset targetNodeset)
		{
			// Every call discards the previous mapping controls and builds new ones, so any
			// selections made earlier in them are lost.
			this.metaMatrix = sourceNodeset.getMetaMatrix();
			this.sourceNodeset = sourceNodeset;
			this.targetNodeset = targetNodeset;

			createControls();
			layoutControls();
		}

		/**
		 * Validates graph mapping controls of this container. Displays error
		 * message and focuses problem control if a destination is not valid.
		 *
		 * @return true if graph mapping controls of this container is valid
		 */
		public boolean validateControls()
		{
			// Stops at the first checked mapping whose target IDs are invalid. Building the IDs
			// failing and an invalid result both lead to the same error message. Unchecked
			// mappings are never validated.
			for (GraphMapControl control : graphMapControls)
			{
				if (control.isSelected())
				{
					String message = "<html>Please specify a destination for <b>" + control.sourceGraph.getId() + "</b> links.";

					try
					{
						if (!control.getTargetGraphIds().isValid())
						{
							throw new Exception();
						}
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(null, message, "Move Destination Error", JOptionPane.ERROR_MESSAGE);
						control.requestFocus();
						return false;
					}
				}
			}

			return true;
		}

		/**
		 * Returns source nodeset of move operation.
		 *
		 * @return source nodeset of move operation
		 */
		public Nodeset getSourceNodeset()
		{
			return sourceNodeset;
		}

		/**
		 * Returns target nodeset of move operation.
		 *
		 * @return target nodeset of move operation
		 */
		public Nodeset getTargetNodeset()
		{
			return targetNodeset;
		}

		/**
		 * Sets ID for target nodeset.  This nodeset may not exist until the
		 * move operation is performed.
		 *
		 * @param targetNodesetId ID for target nodeset
		 */
		public void setTargetNodesetId(String targetNodesetId)
		{
			this.targetNodesetId = targetNodesetId;
		}

		/**
		 * Returns ID of target nodeset of move operation.
		 *
		 * @return ID of target nodeset of move operation
		 */
		public String getTargetNodesetId()
		{
			// An existing target nodeset takes precedence. The stored ID is used only while the
			// destination is a nodeset still to be created.
			return (targetNodeset != null) ? targetNodeset.getId() : targetNodesetId;
		}

		/**
		 * Returns true if source of the specified graph is moved nodeset.
		 */
		public boolean isSourceMoved(Graph graph)
		{
			return (graph.getSourceNodeClass() == getSourceNodeset()) ? true : false;
		}

		/**
		 * Returns mapping from source to target graphs.
		 *
		 * @return mapping from source to target graphs
		 */
		public Map<Graph, MoveNodes.TargetGraphIds> getMapping()
		{
			// Only checked mappings are included. A graph whose box is unchecked gets no entry at
			// all.
			Map<Graph, MoveNodes.TargetGraphIds> map = new HashMap<Graph, MoveNodes.TargetGraphIds>();

			for (GraphMapControl control : graphMapControls)
			{
				if (control.isSelected())
				{
					map.put(control.getSourceGraph(), control.getTargetGraphIds());
				}
			}

			return map;
		}

		private void createControls()
		{
			graphMapControls = new ArrayList<GraphMapControl>();

			for (Graph sourceGraph : getSourceGraphs())
			{
				GraphMapControl graphMapControl;
				// A square graph links a nodeset to itself. It needs the unimodal control, which
				// offers separate destinations for source-only, target-only and both-end moves.
				// Every other graph gets a single bimodal choice.
				if (sourceGraph.isSquare())
				{
					graphMapControl = new UnimodalGraphMapControl(this, sourceGraph);
				}
				else
				{
					graphMapControl = new BimodalGraphMapControl(this, sourceGraph);
				}

				graphMapControls.add(graphMapControl);
			}
		}

		private void layoutControls()
		{
			setLayout(new BorderLayout());

			Box box = Box.createVerticalBox();
			// Clears the controls from the previous populate() before adding the new ones, so
			// repeated calls do not stack them.
			removeAll();

			for (GraphMapControl control : graphMapControls)
			{
				box.add(control);
				box.add(Box.createVerticalStrut(10));
			}

			add(box, BorderLayout.NORTH);

			// Needed because this panel's children change after it is already showing.
			revalidate();
			repaint();
		}

		private List<Graph> getSourceGraphs()
		{
			return new ArrayList<Graph>(metaMatrix.getNetworkByNodeset(sourceNodeset));
		}

		/**
		 * Replaces each end that lies in the moved nodeset with the target nodeset. The remaining
		 * end is kept, and graphs joining the resulting pair are returned.
		 */
		public List<Graph> getTargetGraphs(Graph sourceGraph)
		{
			// Determine the new source nodeset for the new graph.
			Nodeset sourceNodeClass = sourceGraph.getSourceNodeClass();
			if (sourceNodeClass == sourceNodeset) sourceNodeClass = targetNodeset;

			// Determine the new target nodeset for the new graph.
			Nodeset targetNodeClass = sourceGraph.getTargetNodeClass();
			if (targetNodeClass == sourceNodeset) targetNodeClass = targetNodeset;

			// Return graphs whose nodesets are "compatible" with the new nodesets.
			return getTargetGraphs(sourceNodeClass, targetNodeClass);
		}

		/**
		 * Returns graphs whose nodesets are "compatible" with the new nodesets
		 * when the link at source is moved. Only the source node is moved.
		 *
		 * @param sourceGraph graph whose link is at source
		 * @return graphs whose nodesets are "compatible" with the new nodesets
		 */
		public List<Graph> getSourceMovedTargetGraphs(Graph sourceGraph)
		{
			// Only the source end moves, so the new graph joins the target nodeset to the original
			// target end.
			return getTargetGraphs(targetNodeset, sourceGraph.getTargetNodeClass());
		}

		/**
		 * Returns graphs whose nodesets are "compatible" with the new nodesets
		 * when the link at source is moved. Only the target node is moved.
		 *
		 * @param sourceGraph graph whose link is at source
		 * @return graphs whose nodesets are "compatible" with the new nodesets
		 */
		public List<Graph> getTargetMovedTargetGraphs(Graph sourceGraph)
		{
			// Only the target end moves, so the new graph joins the original source end to the
			// target nodeset.
			return getTargetGraphs(sourceGraph.getSourceNodeClass(), targetNodeset);
		}

		/**
		 * Returns graphs whose nodesets are "compatible" with the new nodesets
		 * when the link at source is moved. Both the source and target nodes
		 * are moved.
		 *
		 * @param sourceGraph graph whose link is at source
		 * @return graphs whose nodesets are "compatible" with the new nodesets
		 */
		public List<Graph> getBothMovedTargetGraphs(Graph sourceGraph)
		{
			return getTargetGraphs(targetNodeset, targetNodeset);
		}

		public static List<Graph> getTargetGraphs(Nodeset sourceNodeset, Nodeset targetNodeset)
		{
			return getTargetGraphs(sourceNodeset.getMetaMatrix(), sourceNodeset.getId(), targetNodeset.getId());
		}

		public static List<Graph> getTargetGraphs(MetaMatrix metaMatrix, String sourceNodesetId, String targetNodesetId)
		{
			List<Graph> targetGraphs = new ArrayList<Graph>();

			for (Graph graph : metaMatrix.getGraphList())
			{
				if (graph.getSourceNodeClass().getId() == sourceNodesetId &&
				    graph.getTargetNodeClass().getId() == targetNodesetId)
				{
					targetGraphs.add(graph);
				}
			}

			return targetGraphs;
		}
	}

	/**
	 * Control for specifying mapping from source graph to target graph(s).
	 */
	public static abstract class GraphMapControl extends Box
	{
		protected GraphMapContainerControl container;
		protected Graph sourceGraph;

		/**
		 * Constructs graph map control.
		 *
		 * @param sourceGraph source graph for mapping
		 */
		public GraphMapControl(GraphMapContainerControl container, Graph sourceGraph)
		{
			super(BoxLayout.Y_AXIS);
			this.container = container;
			this.sourceGraph = sourceGraph;
		}

		/**
		 * Returns source graph for mapping.
		 *
		 * @return source graph for mapping
		 */
		public Graph getSourceGraph()
		{
			return sourceGraph;
		}

		/**
		 * Returns target network ids for the source network's links
		 * pertaining to the moved nodes.
		 *
		 * @return destination network ids
		 */
		public abstract MoveNodes.TargetGraphIds getTargetGraphIds();

		/**
		 * Returns true if this mapping is enabled.
		 * @return true if this mapping is enabled
		 */
		public abstract boolean isSelected();

		protected String getDestinationToolTipText(Nodeset sourceNodeset, Nodeset targetNodeset)
		{
			String toolTip = "<html>Destination type: ";
			toolTip += sourceNodeset.getId() + " x " + targetNodeset.getId();
			return toolTip;
		}
	}

	/**
	 * Mapping control for unimodal source graph.
	 */
	public static class UnimodalGraphMapControl extends GraphMapControl
	{
		/**
		 * Unimodal links split three ways. A link with only its source moved and one with only its
		 * target moved both become bimodal links. A link with both ends moved stays unimodal
		 * within the target nodeset.
		 */
		private static final String TOOL_TIP =
			"<html>Links from unimodal networks are moved into three different<br>" +
			"networks depending on whether the source and/or target<br>" +
			"node of the link is moved.";

		JCheckBox checkbox;
		BimodalGraphSelector sourceMovedBimodalLinks;
		BimodalGraphSelector targetMovedBimodalLinks;
		LabeledComponent<JComboBox> unimodalLinks;

		/**
		 * Constructs graph map control for unimodal network.
		 *
		 * @param sourceGraph source graph for mapping
		 */
		public UnimodalGraphMapControl(GraphMapContainerControl container, Graph sourceGraph)
		{
			super(container, sourceGraph);
			createControls();
			layoutControls();
		}

		void createControls()
		{
			checkbox = new JCheckBox("<html><b>" + sourceGraph.getId() + "</b> links move to:", true);

			// Controls for setting target nodesets and graphs
			sourceMovedBimodalLinks = new BimodalGraphSelector(container, sourceGraph);
			sourceMovedBimodalLinks.setBorder(new TitledBorder("If only source node moves"));
			targetMovedBimodalLinks = new BimodalGraphSelector(container, sourceGraph);
			targetMovedBimodalLinks.setBorder(new TitledBorder("If only target node moves"));
			// Sets the defaults. A source-only move keeps the forward orientation, while a
			// target-only move starts on the reversed one.
			sourceMovedBimodalLinks.first.setSelected(true);
			targetMovedBimodalLinks.second.setSelected(true);

			// Controls for setting unimodal graph for unimodal link
			String destinationNodesetId = container.getTargetNodesetId();
			// Both ends lie in the destination nodeset; for example, "Org2" gives "Org2 x Org2".
			String graphId = getDefaultGraphId(destinationNodesetId, destinationNodesetId);
			unimodalLinks = new LabeledComponent<JComboBox>(graphId,
				new JComboBox(GraphMapContainerControl.getTargetGraphs(sourceGraph.getMetaMatrix(),
					destinationNodesetId, destinationNodesetId).toArray()));
			unimodalLinks.setBorder(new TitledBorder("If both source and target nodes move"));
			// Editable, so the user may type the name of a network to be created instead of
			// picking an existing one.
			unimodalLinks.getComponent().setEditable(true);
			// No matching network exists, so the default name is proposed for a new one.
			if (unimodalLinks.getComponent().getItemCount() == 0)
			{
				unimodalLinks.getComponent().getEditor().setItem(graphId);
			}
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

			// Unchecking the box disables all three destination selectors for this graph.
			ButtonTriggerEnable trigger = new ButtonTriggerEnable(checkbox);
			trigger.addReceiver(sourceMovedBimodalLinks);
			trigger.addReceiver(targetMovedBimodalLinks);
			trigger.addReceiver(unimodalLinks.getLabel());
			trigger.addReceiver(unimodalLinks.getComponent());
		}

		@Override
		public void setEnabled(boolean enabled)
		{
			sourceMovedBimodalLinks.setEnabled(enabled);
			targetMovedBimodalLinks.setEnabled(enabled);
			unimodalLinks.setEnabled(enabled);
		}

		@Override
		public MoveNodes.TargetGraphIds getTargetGraphIds()
		{
			MoveNodes.TargetGraphIds targetIds = new MoveNodes.TargetGraphIds();

			targetIds.unimodalId = getUnimodalId();
			targetIds.sourceMovedGraphIds = sourceMovedBimodalLinks.getBimodalTargetGraphIds();
			targetIds.targetMovedGraphIds = targetMovedBimodalLinks.getBimodalTargetGraphIds();

			return targetIds;
		}

		@Override
		public boolean isSelected()
		{
			return checkbox.isSelected();
		}

		public String getUnimodalId()
		{
			// Reads the editor text rather than the selected item, so a typed name is returned as
			// entered.
			return unimodalLinks.getComponent().getEditor().getItem().toString();
		}
	}

	/**
	 * Mapping control for bimodal source graph.
	 */
	public static class BimodalGraphMapControl extends GraphMapControl
	{
		private static final String TOOL_TIP =
			"<html>Links from bimodal networks are moved to a single network.";

		JCheckBox checkbox;
		BimodalGraphSelector control;

		/**
		 * Constructs graph map control for bimodal network.
		 *
		 * @param sourceGraph source graph for mapping
		 */
		public BimodalGraphMapControl(GraphMapContainerControl container, Graph sourceGraph)
		{
			super(container, sourceGraph);

			checkbox = new JCheckBox("<html><b>" + sourceGraph.getId() + "</b> links move to:", true);

			// Controls for setting target nodesets
			control = new BimodalGraphSelector(container, sourceGraph);
			control.setBorder(new EmptyBorder(0, 25, 0, 0));

			// Unchecking the box disables the selector for this graph.
			new ButtonTriggerEnable(checkbox).addReceiver(control);

			add(WindowUtils.alignLeft(checkbox));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(control));
		}

		@Override
		public MoveNodes.TargetGraphIds getTargetGraphIds()
		{
			MoveNodes.TargetGraphIds targetIds = new MoveNodes.TargetGraphIds();

			// A bimodal link has a single destination whichever end moved, so both cases receive
			// the same selection.
			targetIds.sourceMovedGraphIds = control.getBimodalTargetGraphIds();
			targetIds.targetMovedGraphIds = control.getBimodalTargetGraphIds();

			return targetIds;
		}

		@Override
		public boolean isSelected()
		{
			return checkbox.isSelected();
		}
	}

	/**
	 * User interface control used to select moved and unmoved source nodeset
	 * for links moved to a graph
	 */
	public static class BimodalGraphSelector extends JPanel
	{
		ButtonLabeledComponent<JRadioButton, JComboBox> first;
		ButtonLabeledComponent<JRadioButton, JComboBox> second;

		String sourceNodesetId;
		String targetNodesetId;

		/**
		 * Constructs bimodal graph selector
		 */
		public BimodalGraphSelector(GraphMapContainerControl container, Graph sourceGraph)
		{
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			// The moved end is renamed to the destination nodeset ID and the other end keeps its
			// own ID. This pair defines the forward orientation, and the reverse orientation swaps
			// it.
			sourceNodesetId = container.isSourceMoved(sourceGraph) ? container.getTargetNodesetId() : sourceGraph.getSourceNodeClass().getId();
			targetNodesetId = container.isSourceMoved(sourceGraph) ? sourceGraph.getTargetNodeClass().getId() : container.getTargetNodesetId();

			String forwardGraphId = getDefaultGraphId(sourceNodesetId, targetNodesetId);
			String reverseGraphId = getDefaultGraphId(targetNodesetId, sourceNodesetId);

			MetaMatrix metaMatrix = sourceGraph.getMetaMatrix();
			// The first row offers networks in the forward orientation and the second in the
			// reversed one. Each list holds only networks already joining that pair.
			first = new ButtonLabeledComponent<JRadioButton, JComboBox>(new JRadioButton(forwardGraphId, true),
				new JComboBox(GraphMapContainerControl.getTargetGraphs(metaMatrix, sourceNodesetId, targetNodesetId).toArray()));
			second = new ButtonLabeledComponent<JRadioButton, JComboBox>(new JRadioButton(reverseGraphId),
				new JComboBox(GraphMapContainerControl.getTargetGraphs(metaMatrix, targetNodesetId, sourceNodesetId).toArray()));

			// Editable combos allow a new network name to be typed in place of an existing
			// network.
			first.getComponent().setEditable(true);
			second.getComponent().setEditable(true);

			// Use the default ID when no existing graph matches
			if (first.getComponent().getItemCount() == 0)
			{
				first.getComponent().getEditor().setItem(forwardGraphId);
			}
			if (second.getComponent().getItemCount() == 0)
			{
				second.getComponent().getEditor().setItem(reverseGraphId);
			}

			// Grouping the radio buttons makes exactly one orientation active. isTransposed()
			// relies on this.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(first.getButton());
			buttonGroup.add(second.getButton());

			add(first);
			if (sourceNodesetId != targetNodesetId)
			{
				add(Box.createVerticalStrut(3));
				add(second);
			}
		}

		public @Override void setEnabled(boolean enabled)
		{
			first.setEnabled(enabled);
			second.setEnabled(enabled);
		}

		public String getSourceNodesetId()
		{
			// When the reversed row is chosen, the source and target IDs are swapped.
			return isTransposed() ? targetNodesetId : sourceNodesetId;
		}

		public String getTargetNodesetId()
		{
			return isTransposed() ? sourceNodesetId : targetNodesetId;
		}

		public String getId()
		{
			if (!isTransposed())
			{
				// Reads the editor text of the active row, so a typed new name is returned as
				// entered.
				return first.getComponent().getEditor().getItem().toString();
			}

			return second.getComponent().getEditor().getItem().toString();
		}

		public boolean isTransposed()
		{
			return second.isSelected();
		}

		/**
		 * Collects the chosen orientation's nodeset IDs together with the network name to use for
		 * it.
		 */
		public MoveNodes.BimodalTargetGraphIds getBimodalTargetGraphIds()
		{
			MoveNodes.BimodalTargetGraphIds targetIds = new MoveNodes.BimodalTargetGraphIds();

			targetIds.sourceNodesetId = getSourceNodesetId();
			targetIds.targetNodesetId = getTargetNodesetId();
			targetIds.id = getId();

			return targetIds;
		}
	}
}
