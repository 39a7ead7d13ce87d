package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel selects source networks or nodesets to be measured in a report.
 * 
 */
public class DataSelectionComponent extends JPanel {
	/**
	 * HTML text lets the label wrap within the column width.
	 */
	private final String INSTRUCTIONS = "<html>Select which nodesets and networks to analyze. Note that only nodesets and networks from keyframes are shown.";
	private final JLabel instructionLabel = new JLabel(INSTRUCTIONS);
	private final NodesetAndNetworkSelectorPanel selector = new NodesetAndNetworkSelectorPanel();

	public DataSelectionComponent() {
		layoutControls();
	}

	public void reset() {
		selector.reset();
	}

	/**
	 * Sets the instructions string. If the string is empty, no gap is left
	 * between the {@link #instructionLabel} and the selector.
	 *
	 * @param instructions
	 */
	public void setInstructions(String instructions) {
		instructionLabel.setText(instructions);
		layoutControls();
	}

	private void layoutControls() {
		// The layout is rebuilt on each call so that the gap reflects the current instruction
		// text. Components are re-added into their cells.
		super.removeAll();
		double[][] size = { { TableLayout.FILL }, {TableLayout.PREFERRED, TableLayout.FILL} };

		TableLayout layout = new TableLayout(size);
		// A gap of 0 with empty text keeps the hidden label from leaving space above the selector.
		layout.setVGap(instructionLabel.getText().isEmpty() ? 0 : 10);

		setLayout(layout);

		add(instructionLabel, "0,0");
		add(selector, "0,1");
	}

	/**
	 * Initializes the panel with a series.
	 */
	public void initialize(IMetaMatrixSeries series) {
		selector.initialize(series);
		// This is applied after initialize because the selector creates its child components
		// there.
		WindowUtils.setOpaqueRecursive(selector, false);
	}

	public boolean isCreateMetaMatrix() {
		return selector.isCreateMetaMatrix();
	}

	public NodesetInfo getCreateMetaMatrixNodesetData() {
		return selector.getCreateMetaMatrixNodesetData();
	}

	public List<Nodeset> getSelectedNodesets() {
		return selector.getSelectedNodesets();
	}

	public List<Graph> getSelectedGraphs() {
		return selector.getSelectedGraphs();
	}

}
