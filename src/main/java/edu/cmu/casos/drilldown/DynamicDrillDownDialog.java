/*
 * Dialog that lets the user pick a dynamic meta-network, a propagation graph and one start node
 * from three cascading combo boxes. On Okay it hands the graph id and start node id to a
 * DynamicDrillDownController, builds a time-tracker meta-matrix and opens it in a
 * TimeTrackerDiscrete view. The inner panel owns the selectors. Choosing a meta-network refills
 * the propagation graphs and then the start nodes, and choosing a graph refills only the start
 * nodes. Listeners are detached while a selector is refilled, so the cascade runs once per user
 * choice, in that order.
 */
package edu.cmu.casos.drilldown;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.timetracker.TimeTrackerDiscrete;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.jgraph.JGraph;

public class DynamicDrillDownDialog extends OkayCancelCasosDialog {

	private final OraFrame oraFrame;
	/**
	 * One controller serves the dialog for its whole life, and run() passes it a fresh graph id
	 * and start node set before each build.
	 */
	private final DynamicDrillDownController drillDownController = new DynamicDrillDownController();
	private final DynamicDrillDownPanel drillDownPanel = new DynamicDrillDownPanel();
	public DynamicDrillDownDialog(OraFrame oraFrame, PreferencesModel model) {
		super(oraFrame, model);
		this.setTitle("Dynamic Drill Down (Propagation)");
		this.oraFrame = oraFrame;
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setCloseAfterOkay(false);
		setCenterComponent(drillDownPanel);
		// Fills all three selectors once the panel is in place; until then they are empty.
		drillDownPanel.initialize();
		addOkayButtonListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				run();
			}
		});
		// Forwards wheel events over the dialog to the panel's zoom, which does nothing until a
		// JGraph has been set.
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
				drillDownPanel.zoom(1.1);
			}
		});
	}

	protected void run() {
		// All three selections are read from the panel at the moment Okay is pressed.
		drillDownController.setPropagationGraphId(drillDownPanel.getPropagationNetwork().getId());
		Set<String> startNodeIds = new HashSet<String>();
		// The start node set always holds exactly one id.
		startNodeIds.add(drillDownPanel.getStartNode().getId());
		drillDownController.setStartNodeIds(startNodeIds);
		try {
			MetaMatrix timeTrackerDrillDownMetaMatrix =
					drillDownController.buildTimeTrackerMetaMatrix(drillDownPanel.getDynamicMetaNetwork());
			// A result with no graphs is reported to the user as no movement, and no viewer is
			// opened.
			if (timeTrackerDrillDownMetaMatrix.getGraphCount() == 0) {
				JOptionPane.showMessageDialog(this, "There is no movement over time.", "No Movement", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// This dialog keeps no reference to the new viewer.
				new TimeTrackerDiscrete(timeTrackerDrillDownMetaMatrix);
				validate();
				repaint();
			}
		} catch (DuplicateNodesetException e) {
			e.printStackTrace();
		} catch (DuplicateGraphException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setDefaultBounds() {
		// Places the dialog at the screen origin with a 600 by 600 size.
		setBounds(0,0,600,600);
	}
	
	/**
	 * Holds the three selectors in a form at the top and a scrollable center area for an optional
	 * JGraph. Its getters return whatever is selected, which is null when a selector is empty.
	 */
	class DynamicDrillDownPanel extends JPanel {
		
		private JComboBox dynamicMetaNetworkSelector;
		private JComboBox startNodeSelector;
		private JComboBox propagationNetworkSelector;

		private final JPanel centerPanel = new JPanel();

		/**
		 * Kept as fields so the same listener objects can be removed and re-added around each
		 * refill.
		 */
		private ActionListener dynamicMetaNetworkSelectorActionListener;
		private ActionListener propagationNetworkSelectorActionListener;
		/**
		 * Null until setJGraph is called, and zoom checks for this.
		 */
		private JGraph jgraph;

		DynamicDrillDownPanel() {
			super(new BorderLayout());
			addMouseWheelListener(new MouseWheelListener() {
				@Override
				public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
					zoom(1.1);
				}
			});
			AbstractFormPanel formPanel = new AbstractFormPanel();
			this.dynamicMetaNetworkSelector = formPanel.addComboBox(formPanel, "Select a dynamic meta-network:");
			this.propagationNetworkSelector = formPanel.addComboBox(formPanel, "Select a propagation network:");
			this.startNodeSelector = formPanel.addComboBox(formPanel, "Select a start node:");


			// events
			dynamicMetaNetworkSelectorActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					populatePropagationNetworkIds();
					populateStartNodes();
				}
			};
			dynamicMetaNetworkSelector.addActionListener(dynamicMetaNetworkSelectorActionListener);

			propagationNetworkSelectorActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					populateStartNodes();
				}
			};
			propagationNetworkSelector.addActionListener(propagationNetworkSelectorActionListener);

			add(formPanel, BorderLayout.NORTH);
			add(new JScrollPane(centerPanel), BorderLayout.CENTER);
		}

		/**
		 * Multiplies the current scale by zoomAmount, cuts it to four decimals and clamps it at a
		 * minimum. Does nothing until setJGraph has given it a graph.
		 */
		private void zoom(double zoomAmount) {
			final double MINIMUM_ZOOM_SCALE = 0.00001;
			if (jgraph == null) {
				return;
			}
			double scaleProposed = jgraph.getScale() * zoomAmount;
			// round down to four decimal places
			double roundedScale = scaleProposed - (scaleProposed % 0.0001);
			// Any proposed scale under 0.0001 truncates to zero, so the floor of 0.00001 keeps the
			// graph at a small positive scale.
			if (roundedScale < MINIMUM_ZOOM_SCALE) {
				roundedScale = MINIMUM_ZOOM_SCALE;
			}
			jgraph.setScale(roundedScale);
			repaint();
		}

		protected void populatePropagationNetworkIds() {
			// Detaching the listener keeps selection events fired during the refill from running
			// populateStartNodes. Both callers run populateStartNodes themselves afterwards.
			propagationNetworkSelector.removeActionListener(propagationNetworkSelectorActionListener);
			ComboBoxUtils.populate(propagationNetworkSelector, DynamicDrillDownController.getGraphsAcrossTime(getDynamicMetaNetwork()));
			propagationNetworkSelector.addActionListener(propagationNetworkSelectorActionListener);
		}

		protected void populateStartNodes() {
			DynamicMetaNetwork dynamicMetaNetwork = getDynamicMetaNetwork();
			// With no graph selected there is no target nodeset to list, so the start nodes are
			// cleared.
			if (getPropagationNetwork() == null) {
				startNodeSelector.removeAllItems();
				return;
			}
			// Lists the candidates the controller finds across time for the selected graph's
			// target nodeset id. No listener is attached to this selector, so nothing needs
			// detaching.
			ComboBoxUtils.populate(startNodeSelector, DynamicDrillDownController.getNodeIdsAcrossTime(dynamicMetaNetwork, getPropagationNetwork().getTargetNodeset().getId()));
		}

		public DynamicMetaNetwork getDynamicMetaNetwork() {
			return (DynamicMetaNetwork) dynamicMetaNetworkSelector.getSelectedItem();
		}
		
		public Graph getPropagationNetwork() {
			return (Graph) propagationNetworkSelector.getSelectedItem();
		}

		public OrgNode getStartNode() {
			return (OrgNode) startNodeSelector.getSelectedItem();
		}

		/**
		 * Replaces anything shown in the center area with the given graph and makes it the one
		 * that zoom scales.
		 */
		void setJGraph(JGraph jgraph) {
			this.jgraph = jgraph;		
			centerPanel.removeAll();
			centerPanel.add(jgraph);
		}

		void populateDynamicMetaNetworks() {
			// Detached so filling the list does not run the cascade once per added item;
			// initialize runs the two lower refills explicitly afterwards.
			dynamicMetaNetworkSelector.removeActionListener(dynamicMetaNetworkSelectorActionListener);
			dynamicMetaNetworkSelector.removeAllItems();
			for (DynamicMetaNetwork listedItem : oraFrame.getController().getDatasetModel().getDynamicMetaMatrixList()) {
				dynamicMetaNetworkSelector.addItem(listedItem);
			}
			dynamicMetaNetworkSelector.addActionListener(dynamicMetaNetworkSelectorActionListener);
		}

		/**
		 * The order matters: the graph list depends on the selected meta-network, and the start
		 * nodes depend on the selected graph.
		 */
		public void initialize() {
			populateDynamicMetaNetworks();
			populatePropagationNetworkIds();
			populateStartNodes();
		}

	}


}
