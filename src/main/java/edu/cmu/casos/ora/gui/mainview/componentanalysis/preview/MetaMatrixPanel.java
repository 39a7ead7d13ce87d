/*
 * Builds a Swing panel of general load options for incremental analysis. create() makes three
 * checkboxes and stacks them under a caption in a vertical box panel, which it passes to
 * setControlPanel. refresh() only clears the dirty flag. A nested form panel holds two empty
 * labels in captioned rows.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Panel of general load options. Every checkbox starts checked.
 */
public class MetaMatrixPanel extends IncrementalAnalysisPanel {
	private JCheckBox loadSources;
	private JCheckBox loadNetworks;
	private JCheckBox loadEdgeProperties;
	private JCheckBox loadProperties;
	
	/**
	 * The controller goes only to the superclass, and the checkbox fields stay null until create()
	 * runs.
	 */
	public MetaMatrixPanel(IncrementalAnalysisController controller) {
		super(controller);
	}

	@Override
	public void create() {
		loadSources = new JCheckBox("Load sources", true);
		loadProperties = new JCheckBox("Load attributes", true);
		loadEdgeProperties = new JCheckBox("Load link attributes", true);
		ButtonTriggerEnable.Create(loadProperties, loadEdgeProperties);
		
		// The caption, a strut of 3, then the three boxes are added left-aligned in this order, so
		// the call order sets the on-screen order.
		WindowUtils.VerticalBoxPanel controlPanel = new WindowUtils.VerticalBoxPanel();
		controlPanel.alignLeft("Select general load characteristics:");
		controlPanel.strut(3);
		controlPanel.alignLeft(loadSources);
		controlPanel.alignLeft(loadProperties);
		controlPanel.alignLeft(loadEdgeProperties);
		setControlPanel(controlPanel);
	}
	
	@Override
	public void refresh() {
		// Nothing here depends on the data model, so a refresh only clears the dirty flag.
		setDirty(false);
	}
	
	class EdgeStatsPanel extends WindowUtils.VerticalFormPanel {
		private JLabel offDiagonalStats;
		private JLabel diagonalStats;
		
		public EdgeStatsPanel() {
			super(5, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
			// Both labels start with no text, so only the row captions show.
			offDiagonalStats = new JLabel();
			diagonalStats = new JLabel();

			addRow("Link values:", offDiagonalStats);
			addRow("Link values:", diagonalStats);
		}
		
		public void initialize(IncrementalStatistics dataModel) {
		}
	}
}
