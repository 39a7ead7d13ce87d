/*
 * Builds the report page where the user picks a node class, checks which of its nodes to track,
 * and picks a second node class to track them through, plus an attribute filter. Each time the
 * page becomes current, the dialog's report meta-matrix series is pushed into the inner
 * TrackingControl and the AttributeComponent. TrackingControl fills its node-class combo from the
 * first meta-matrix, then derives the node checklist and the track-through combo from the chosen
 * class. Picking another tracking class reruns that derivation through actionPerformed. The public
 * getters hand the selections back to the dialog, and validation refuses to go on with no node
 * checked.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OverTimeWindow.components.CheckboxListComponent;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TrailsReportPanel extends AbstractReportPanel {

	private TrackingControl trackingControl;
	private AttributeComponent attributeControl;
	static final int LineHeight = 22;
	/**
	 * Height in pixels of the vertical struts placed above and below the node checklist.
	 */
	static final int LineSpace = 10;

	public TrailsReportPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog dialog) {
		super(mainPanel, dialog);
		Box editPanel = new Box(BoxLayout.Y_AXIS);

		// attributeControl is added to editPanel and trackingControl to panel1. A Swing component
		// has only one parent, so each is added to one container only.
		trackingControl = new TrackingControl();
		attributeControl = new AttributeComponent();

		editPanel.add(WindowUtils.wrapLeft(attributeControl));

		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(trackingControl, BorderLayout.CENTER);
		panel1.add(editPanel, BorderLayout.SOUTH);

		JPanel contentPanel = getContentPanel();
		contentPanel.add(WindowUtils.alignLeft(panel1), BorderLayout.CENTER);
	}

	/**
	 * Pushes the dialog's current series into both child controls, then revalidates and repaints,
	 * because repopulating changes their contents and preferred sizes.
	 */
	private void populateControls() {
		AbstractMetaMatrixSeries mms = getGenerateReportsDialog().getReportMetaMatrixSeries();
		trackingControl.populateControls(mms);
		attributeControl.populateControls(mms);
		validate();
		repaint();
	}

	/**
	 * Called when the wizard shows this page, so the controls reflect the series chosen on earlier
	 * pages.
	 */
	public void onSetCurrentPanel() {
		populateControls();
	}
	
	@Override
	protected boolean validateUserInput() {
		// Passes only when at least one node is checked in the tracking list; the node class and
		// track-through choices are not checked here.
		if (getTrackingNodeIds().isEmpty()) {
			showMessageDialog("No Nodes To Track", "Please select at least one node to track.");
			return false;
		}
		return true;
	}

	public String getTrackingNodesetId() {
		return trackingControl.getTrackingNodesetId();
	}

	public List<String> getTrackingNodeIds() {
		return trackingControl.getTrackingNodeIds();
	}

	public String getTrackThroughNodesetId() {
		return trackingControl.getTrackThroughNodesetId();
	}

	public boolean getAllowMultiTracking() {
		return trackingControl.getAllowMultiTracking();
	}
	
	public String getAttributeId() {
		return attributeControl.getId();
	}
	
	public String getAttributeValue () {
		return attributeControl.getValue();
	}
	
	/**
	 * Holds three linked selections: the tracking node class combo, the checklist of that class's
	 * node ids, and the track-through combo. It listens only to the tracking combo.
	 * populateControls must run before any selection change is handled, because the handlers read
	 * metaMatrices.
	 */
	public class TrackingControl extends JComponent implements ActionListener {
		IMetaMatrixSeries metaMatrices;
		NodesetIdControl trackingNodeset;
		CheckboxListComponent<String> trackingNodes;
		NodesetIdControl trackThroughNodeset;
		JCheckBox allowMultiTracking;

		public TrackingControl() {
			trackingNodeset = new NodesetIdControl();
			trackingNodes = new CheckboxListComponent<String>();
			trackThroughNodeset = new NodesetIdControl();
			allowMultiTracking = new JCheckBox("Allow nodes to track through multiple nodes per period");
			trackingNodeset.addActionListener(this);

			layoutControls();
		}

		/**
		 * Stores the series for later selection changes, then rebuilds all three controls from it.
		 */
		public void populateControls(IMetaMatrixSeries mms) {
			this.metaMatrices = mms;
			populateNodesets();
		}

		public String getTrackingNodesetId() {
			return trackingNodeset.getSelectedNodesetId();
		}

		public List<String> getTrackingNodeIds() {
			return trackingNodes.getCheckedItems();
		}

		public String getTrackThroughNodesetId() {
			return trackThroughNodeset.getSelectedNodesetId();
		}

		public boolean getAllowMultiTracking() {
			return allowMultiTracking.isSelected();
		}

		private void layoutControls() {
			setLayout(new BorderLayout());
			
			Box topBox = new Box(BoxLayout.Y_AXIS);
			topBox.add(WindowUtils.alignLeft(new JLabel("Select a node class and then choose which nodes to track:")));
			topBox.add(WindowUtils.alignLeft(trackingNodeset));
			add(topBox, BorderLayout.NORTH);

			Box centerBox = new Box(BoxLayout.Y_AXIS);
			centerBox.add(Box.createVerticalStrut(LineSpace));
			centerBox.add(WindowUtils.alignLeft(trackingNodes));
			centerBox.add(Box.createVerticalStrut(LineSpace));
			add(centerBox, BorderLayout.CENTER);

			Box bottomBox = new Box(BoxLayout.Y_AXIS);
			bottomBox.add(WindowUtils.alignLeft(new JLabel("Select a node class to track through:")));
			bottomBox.add(WindowUtils.alignLeft(trackThroughNodeset));
			bottomBox.add(WindowUtils.alignLeft(allowMultiTracking));
			add(bottomBox, BorderLayout.SOUTH);
		}

		private void populateNodesets() {
			// The listener is detached while the combo is emptied and refilled, since
			// removeAllItems and addItem can fire action events that would run actionPerformed on
			// a half-built list. It is reattached at the end even when the series is empty.
			trackingNodeset.removeActionListener(this);
			if (metaMatrices.size() > 0) {
				trackingNodeset.removeAllItems();
				Map<String, Nodeset> map = new HashMap<String, Nodeset>();
				// Node classes come only from the first meta-matrix and are keyed by id, so a
				// class that is the source of several graphs appears once; classes that are only
				// graph targets are not offered.
				MetaMatrix metaMatrix = metaMatrices.iterator().next();
				for (Graph graph : metaMatrix.getGraphList()) {
					Nodeset sourceNodeClass = graph.getSourceNodeClass();
					map.put(sourceNodeClass.getId(), sourceNodeClass);
				}
				Collection<Nodeset> nodesets = map.values();
				for (Nodeset nodeset : nodesets) {
					trackingNodeset.addItem(nodeset);
				}
				// HashMap iteration order decides which class comes first. The combo selects the
				// first item added after being emptied, so loading the nodes of that same class
				// keeps the checklist in step with the visible selection, and the track-through
				// combo is then built from that selection.
				if (nodesets.size() > 0) {
					Nodeset firstNodeset = nodesets.iterator().next();
					populateNodes(firstNodeset.getId());
					trackThroughNodeset.populate(metaMatrices, getTrackingNodesetId());
				}
			}
			trackingNodeset.addActionListener(this);
		}

		/**
		 * Collects node ids of the given class across every meta-matrix in the series, skipping
		 * periods that lack the class. The set drops repeats: periods holding {a, b} and {b, c}
		 * give the checklist {a, b, c}.
		 */
		private void populateNodes(String nodesetId) {
			Set<String> nodeIds = new HashSet<String>();
			for (MetaMatrix mm : metaMatrices) {
				Nodeset nodeset = mm.getNodeset(nodesetId);
				if (nodeset != null) {
					for (OrgNode node : nodeset.getNodeList()) {
						nodeIds.add(node.getId());
					}
				}
			}
			trackingNodes.initialize(nodeIds);
		}

		/**
		 * Runs when the user picks another tracking class: reloads the checklist for it, rebuilds
		 * the track-through choices, and revalidates because the checklist size may change.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == trackingNodeset) {
				populateNodes(trackingNodeset.getSelectedNodesetId());
				trackThroughNodeset.populate(metaMatrices, getTrackingNodesetId());
				validate();
			}
		}
	}

	/**
	 * Combo box whose items are Nodeset objects; both getters cast the selected item back to
	 * Nodeset, so only Nodesets may be added.
	 */
	public class NodesetIdControl extends JComboBox {

		public String getSelectedNodesetId() {
			Nodeset item = (Nodeset) getSelectedItem();
			// Null when the combo is empty or nothing is selected.
			return ((item == null) ? null : item.getId());
		}

		public Nodeset getSelectedNodeset() {
			return (Nodeset) getSelectedItem();
		}

		/**
		 * Replaces the items with the distinct target node classes of the first meta-matrix's
		 * graphs whose source class id equals sourceNodesetId, ignoring case. A null id matches
		 * nothing, and an empty series leaves the combo empty.
		 */
		public void populate(IMetaMatrixSeries metaMatrices, String sourceNodesetId) {
			removeAllItems();
			Set<Nodeset> resultSet = new HashSet<Nodeset>();
			if (metaMatrices.size() > 0) {
				MetaMatrix metaMatrix = metaMatrices.iterator().next();
				for (Graph g : metaMatrix.getGraphList()) {
					if (g.getSourceNodeClass().getId().equalsIgnoreCase(sourceNodesetId)) {
						resultSet.add(g.getTargetNodeClass());
					}
				}
				for (Nodeset n : resultSet) {
					addItem(n);
				}
			}
		}
	}
}
