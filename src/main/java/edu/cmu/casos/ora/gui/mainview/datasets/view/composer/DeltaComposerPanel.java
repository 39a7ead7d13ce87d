/*
 * Editor panel in the dataset view that shows one delta of a dynamic meta-network: its ID, its
 * read-only date, counts of added, modified and removed items per kind, and buttons for reports,
 * charts and visualization. loadEditor stores the element and either blanks the fields or calls
 * updateEditor, which fills the title, ID, date and statistics grid. The chart, visualize and
 * rename paths read the stored delta without a null check, so they assume loadEditor was given a
 * non-null delta. OperationStatistics tallies elements by operation, and
 * OperationStatisticsControl renders those tallies as HTML rows.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.charts.controller.ChartController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DeltaComposerPanel extends AbstractComposerPanel {
	/**
	 * Null after resetEditor or after loadEditor receives null; the panel's actions assume it is
	 * set.
	 */
	private DeltaMetaNetwork delta;
	private final JTextField deltaDate;
	private final SplitButton visualizeButton;
	private final JButton reportsButton;
	private final JButton chartsButton;
	private final JLabel entityCountLabel;
	private final JLabel edgeCountLabel;
	private final JLabel entitySetCountLabel;
	private final JLabel graphCountLabel;
	private final OperationStatisticsControl operationStatisticsControl;
	/**
	 * Used by createDeltaMetaMatrix to apply only this delta onto an empty MetaMatrix.
	 */
	private final KeyframeFactory keyframeFactory = new KeyframeFactory();

	public DeltaComposerPanel(OraFrame parent) {
		super(parent.getController());

		setTitle(" Delta-Meta-Network");

		// FIRST ROW IS THE ID
		addLabeledComponent(this, "Delta-Network ID", idControl);

		// SECOND ROW IS THE DATE
		deltaDate = addTextField(this, "Delta-Network Date");
		// The date comes from the delta and is only displayed, never written back.
		deltaDate.setEditable(false);

		// THIRD ROW IS BUTTONS
		//// Get the map of Actions (so we can get the menu items...)
		CasosMenuManager.ActionMap am =
		    oraController.getOraFrame().getMenuManager()
		    .getMenuActionMap();
		// The charts and reports buttons are created from actions looked up by key in the frame's
		// menu action map.
		this.chartsButton = createButton(am.getAction("charts"));
		this.chartsButton.setMnemonic('m');
		this.reportsButton = createButton(am.getAction("generateReports"));
		this.reportsButton.setMnemonic('r');
		this.visualizeButton = new SplitButton("Visualize", OraConstants.VIZ_ICON);
		// The primary click and the first menu entry show the whole meta-network, and the second
		// entry shows only the delta.
		configureVisualizeButton();
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(reportsButton);
		buttonPanel.add(visualizeButton);
		buttonPanel.add(chartsButton);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		addLabeledComponent(this, "", buttonPanel);

		// FOURTH ROW IS STATISTICS
		this.edgeCountLabel = new JLabel("");
		this.entityCountLabel = new JLabel("");
		this.entitySetCountLabel = new JLabel("");
		this.graphCountLabel = new JLabel("");
		this.operationStatisticsControl = new OperationStatisticsControl();

		addVerticalStrut(2);
		// The empty label fills the component column, so "Statistics:" stands as its own heading
		// row.
		addLabeledComponent(this, "Statistics:", new JLabel());
		addLabeledComponent(this, "", operationStatisticsControl);
		fillPanel(this);

		// ACTION LISTENERS
		this.reportsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				oraController.generateReportsMenu();
			}
		});

		this.chartsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Charts always open on the full meta-network at the delta's date, not on the
				// delta alone.
				runCharts();
			}
		});
	}

	private void configureVisualizeButton() {
		// Clearing first means a repeat call would not duplicate the menu entries.
		this.visualizeButton.clearMenuItems();
		AbstractAction action = new AbstractAction( "Meta-network at this date") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				visualizeEntire();
			}
		};
		// One action serves both as the main click and as a menu item, so both run
		// visualizeEntire.
		this.visualizeButton.addActionListener(action);
		this.visualizeButton.addMenuItem(action);

		JMenuItem menuItem = new JMenuItem("Only this delta");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				visualizeOnlyDelta();
			}
		});
		this.visualizeButton.addMenuItem(menuItem);
	}

	public void loadEditor(IDynamicMetaNetworkElement element) {
		super.loadEditor(element);
		// The cast requires a DeltaMetaNetwork or null; any other element type throws
		// ClassCastException.
		this.delta = (DeltaMetaNetwork) element;
		if (this.delta == null) {
			clearOrganizationParameters();
		} else {
			updateEditor();
		}
	}

	public void resetEditor() {
		// Only the reference is dropped; the fields keep whatever they last showed.
		this.delta = null;
	}

	public IDynamicMetaNetworkElement getEditorElement() {
		return this.delta;
	}

	@Override
	public void updateEditor() {
		// preUpdateEditor can veto the refresh, which leaves every field unchanged.
		if (!preUpdateEditor()) {
			return;
		}
		setTitle(" Delta-Meta-Network: " + this.delta.getId());
		// FIRST ROW IS THE ID
		idControl.setText(this.delta.getId());

		this.deltaDate.setText(MetaDateUtils.createDateString(this.delta.getDate()));

		// STATISTICS
		entitySetCountLabel.setText(getNodesetStatistics(this.delta).toTable());
		entityCountLabel.setText(getNodeStatistics(this.delta).toTable());
		edgeCountLabel.setText(getLinkStatistics(this.delta).toTable());
		graphCountLabel.setText(getNetworkStatistics(this.delta).toTable());

		// The order matters: clear resets to the header, each add appends one row, close ends the
		// table, and display pushes the HTML to the label. Without clear, rows from the previous
		// delta would pile up.
		this.operationStatisticsControl.clear();
		this.operationStatisticsControl.add("Nodesets:", getNodesetStatistics(this.delta));
		this.operationStatisticsControl.add("Nodes:", getNodeStatistics(this.delta));
		this.operationStatisticsControl.add("Links:", getLinkStatistics(this.delta));
		this.operationStatisticsControl.add("Networks:", getNetworkStatistics(this.delta));

		this.operationStatisticsControl.close();
		this.operationStatisticsControl.display();

		enableControls(true);

		postUpdateEditor();
	}

	@Override
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType changeType, IDynamicMetaNetworkElement... sources) {
		// Every change event causes a full refresh, whatever its type or sources.
		updateEditor();
	}

	private void enableControls(boolean enabled) {
		idControl.setEnabled(enabled);
		deltaDate.setEnabled(enabled);
		visualizeButton.setEnabled(enabled);
		chartsButton.setEnabled(enabled);
		reportsButton.setEnabled(enabled);
	}
	private void setTitle(String s) {
		oraController.getOraFrame().setChildViewTitleBar(
				OraFrame.ChildView.DATASET_EDITOR, s, MetaMatrixTreeCellRenderer.DELTA_ICON);
	}

	private void clearOrganizationParameters() {
		// The title separates having no meta-networks loaded from having some loaded but none
		// selected.
		setTitle((oraController.getDatasetModel().getMetaMatrixCount() > 0) ? " No Meta-Network Selected" : " No Meta-Network Loaded");
		idControl.setText("");
		deltaDate.setText("");
		edgeCountLabel.setText("");
		entityCountLabel.setText("");
		entitySetCountLabel.setText("");
		graphCountLabel.setText("");
		enableControls(false);
	}

	/**
	 * Counts the networks themselves by operation; getLinkStatistics counts the links inside them
	 * instead. The cast assumes every network in a delta is a DeltaNetwork.
	 */
	private OperationStatistics getNetworkStatistics(DeltaMetaNetwork delta) {
		OperationStatistics s = new OperationStatistics();
		for (INetwork n : delta.getNetworks()) {
			s.count((DeltaNetwork)n);
		}
		return s;
	}

	private OperationStatistics getNodesetStatistics(DeltaMetaNetwork delta) {
		OperationStatistics s = new OperationStatistics();
		for (INodeset n : delta.getNodesets()) {
			s.count((DeltaNodeset)n);
		}
		return s;
	}

	/**
	 * Sums the nodes across all nodesets. Example: nodeset A has 2 added nodes and nodeset B has 1
	 * added and 1 removed, which gives added 3, modified 0, removed 1.
	 */
	private OperationStatistics getNodeStatistics(DeltaMetaNetwork delta) {
		OperationStatistics s = new OperationStatistics();
		for (INodeset n : delta.getNodesets()) {
			s.count(n.getNodes());
		}
		return s;
	}

	private OperationStatistics getLinkStatistics(DeltaMetaNetwork delta) {
		OperationStatistics s = new OperationStatistics();
		for (INetwork n : delta.getNetworks()) {
			s.count(n.getLinks());
		}
		return s;
	}

	@Override
	protected String getId() {
		return this.delta == null ? null : this.delta.getId();
	}

	public void setId(String id) {
		// An unchanged ID returns early, so no change event fires; a null id throws
		// NullPointerException here.
		if (id.equals(this.delta.getId())) {
			return;
		}
		this.delta.setId(id);
		// Notifying the owning dynamic meta-network lets its listeners react to the rename.
		this.delta.getDynamicMetaNetwork().fireChangeEvent(delta);
	}


	protected void visualizeOnlyDelta() {
		MetaMatrix m = createDeltaMetaMatrix();
		runVisualizer(m);
	}
	protected void visualizeEntire() {
		MetaMatrix m = createMetaMatrix();
		runVisualizer(m);

	}

	private void runVisualizer(MetaMatrix m) {
		VisualizerController vc = VisualizerFactory.createVisualizer(m,
				null, // TODO: is the selection null or empty?
				oraController, true, true);
		// A null controller means no visualizer was created; the panel then only requests garbage
		// collection and shows nothing.
		if (vc == null) {
			System.gc();

		} else {
			vc.getFrame().setVisible(true);

		}
	}

	/**
	 * Starts from an empty MetaMatrix and applies just this delta, so only the items it touches
	 * appear. Any exception is printed, and the possibly partial matrix is still returned.
	 */
	private MetaMatrix createDeltaMetaMatrix() {
		MetaMatrix m = new MetaMatrix();
		try {
			// The cast runs before applyDelta, so a container of another type leaves m empty.
			DynamicMetaNetwork d = (DynamicMetaNetwork)delta.getContainer();
			keyframeFactory.applyDelta(m, delta);
			m.setDynamicMetaMatrix(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	private MetaMatrix createMetaMatrix() {
		DynamicMetaNetwork d = (DynamicMetaNetwork)delta.getContainer();
		// Unlike the delta-only view, this asks the container for the whole state as of the
		// delta's date.
		MetaMatrix m = d.createMetaMatrix(delta.getDate());
		m.setDynamicMetaMatrix(d);
		return m;
	}

	private void runCharts() {
		new ChartController(oraController).showChartWindow(createMetaMatrix());
	}

	/**
	 * Tallies elements by operation; any operation other than ADD, MODIFY or REMOVE is not
	 * counted.
	 */
	private static class OperationStatistics {
		int added = 0;
		int removed = 0;
		int modified = 0;

		/**
		 * The generic overload lets node and link collections of any element subtype be counted
		 * directly.
		 */
		public <T extends IDynamicMetaNetworkElement> void count(Iterable<T> elements) {
			for (IDynamicMetaNetworkElement element : elements) {
				count(element);
			}
		}
		public void count(IDynamicMetaNetworkElement element) {
			if (element.getOperation() == DynamicOperation.ADD) {
				added++;
			} else if (element.getOperation() == DynamicOperation.MODIFY) {
				modified++;
			} else if (element.getOperation() == DynamicOperation.REMOVE) {
				removed++;
			}
		}

		@Override
		public String toString() {
			return "Added: " + added + ", Modified: " + modified + ", Removed: " + removed;
		}

		// Doesn't output <table> and <tr>, tables and rows.
		public String toTableData() {
			// Always in the order added, modified, removed, which matches the column headers in
			// OperationStatisticsControl.
			return "<td>" + added + "</td><td>" + modified + "</td><td>" + removed + "</td>";
		}

		// Put the table and tr.
		public String toTable() {
			// For example, 2 added, 0 modified and 1 removed become one row of three 60-pixel
			// cells showing 2, 0 and 1.
			return "<html><table cellspacing='0' cellpadding='0' border='0'>" +
				"<th width='60'/><th width='60'/><th width='60'/>" +
				"<tr>" + toTableData();
		}
	}

/**
 * A JLabel that shows the statistics as an HTML table built up in a string: a blank label column,
 * then Added, Modified and Removed columns.
 */
private static class OperationStatisticsControl extends JLabel {
		static final String HEADER_HTML = "<html><table>" +
			"<th width='100'/>" +
			"<th width='60' align='left'>Added</th><th width='60'>Modified</th><th width='60'>Removed</th>";
		/**
		 * Starts as the header and grows with each add; the label changes only when display is
		 * called.
		 */
		String html = HEADER_HTML;
		OperationStatisticsControl() {
		}

		public void clear() {
			html = HEADER_HTML;
		}
		public void add(String label, OperationStatistics stats) {
			// Each row is the label cell followed by the three count cells from toTableData.
			html += "<tr><td>" + label + "</td>" +
			stats.toTableData() + "</tr>";
		}
		public void close() {
			html += "</table></html>";
		}

		public void display() {
			this.setText(html);
		}
	}
}
