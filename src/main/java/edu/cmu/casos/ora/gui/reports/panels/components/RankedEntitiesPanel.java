/*
 * Builds the report-dialog panel of options for tables of ranked nodes: how many ranks to show,
 * how ties are ranked, the standard-deviation multiple that marks low and high values,
 * critical-node highlighting, and several display checkboxes. The controls are created once as
 * fields. layoutSimple or layoutAdvanced clears the panel and re-adds a subset of them, so values
 * survive layout switches, and the getters read them whatever is on screen. initialize takes the
 * meta-network series, populates the critical-node panel and enables the options that apply only
 * when the series holds one meta-network.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class RankedEntitiesPanel extends WindowUtils.VerticalBoxPanel {
	/**
	 * Default 100, range 1 to 500 in steps of 1. The values are Integers, which matches the cast
	 * in getNumberOfRankedEntities.
	 */
	private final JSpinner maxRankSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 500, 1));
	private final JComboBox rankMethod = new JComboBox(RankMethod.values());
	/**
	 * The c in mean ± c*stddev: default 1.0, range 0 to 100 in steps of 0.5, read back as a
	 * Double.
	 */
	private final JSpinner stddevSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100.0, 0.5));
	private CriticalNodePanel criticalNodePanel = new CriticalNodePanel();
	private final JCheckBox printUnscaledValuesButton = new JCheckBox("Print unscaled measure values", true);
	private final JCheckBox componentAnalysisButton = new JCheckBox("Create measure tables by component (component analysis)");
	/**
	 * Checked by default, but isCollateMeasures also needs it enabled, which initialize allows
	 * only for a single meta-network.
	 */
	private JCheckBox collateMeasures = new JCheckBox("Show measures from a single meta-network side-by-side", true);

	public RankedEntitiesPanel() {
		maxRankSpinner.setToolTipText("<html>Tables will display nodes that have rank up to this value.");
		rankMethod.setToolTipText("<html>Nodes are ranked by measure value and displayed by rank order in the tables.<br>When nodes have the same measure value, choose how to rank them:<ul><li>Give them the same rank<li>Give them consecutive ranks (arbitrarily)");
		stddevSpinner.setToolTipText("<html>Defines low and high valus in a table with respect to the mean and stddev.<br>A value &lt; (mean - c*stddev) is low.<br>A value &gt; (mean + c*stddev) is high.<br>This defines the value for <b>c</b>.");
		componentAnalysisButton.setToolTipText("<html>Component analysis will run measures for each component of a unimodal network.<br>A unimodal network is, for example, Agent x Agent or Location x Location.<br>Measure tables are displayed for each component.");
		collateMeasures.setToolTipText("<html>Measures with the same name but with different inputs<br>will be shown side-by-side in the same table.<br>For example, if a meta-network contains agent x agent Friendship and Kinship networks,<br>then degree centrality Friendship would be shown in a side-by-side comparison with degree centrality Kinship.");
		printUnscaledValuesButton.setToolTipText("<html>Click to show unscaled measure values beside scaled measure values.");
		layoutSimple();
	}
	public void layoutTitle() {
		alignLeft("Specify the options for displaying tables of ranked nodes.");
		strut(10);
	}
	/**
	 * Clears the panel and re-adds the basic controls. Tie method, standard-deviation multiple and
	 * critical nodes are left out, so their getters return whatever those controls last held,
	 * initially ORDINAL and 1.0.
	 */
	public void layoutSimple() {
		super.removeAll();
		layoutTitle();
		alignLeft("Display nodes up to rank:", WindowUtils.wrapLeft(maxRankSpinner));
		strut(10);
		alignLeft(printUnscaledValuesButton);
		strut(5);
		alignLeft(componentAnalysisButton);
		strut(5);
		alignLeft(collateMeasures);
	}

	/**
	 * Same rebuild, now with a form for rank, tie method and multiple, plus the critical-node
	 * panel. The collate checkbox is not shown here, but isCollateMeasures still reads its state.
	 */
	public void layoutAdvanced() {
		super.removeAll();
		layoutTitle();
		WindowUtils.VerticalFormPanel panel = new WindowUtils.VerticalFormPanel(3, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
		panel.addRow("Display nodes up to rank:", maxRankSpinner);
		panel.addRow("Nodes of equal value get:", rankMethod);
		panel.addRow("Standard deviation multiple:", stddevSpinner);
		alignLeft(panel);
		strut(10);
		alignLeft(criticalNodePanel);
		strut(10);
		alignLeft(printUnscaledValuesButton);
		strut(5);
		alignLeft(componentAnalysisButton);
	}

	public void reset() {
		criticalNodePanel.reset();
	}

	public int getNumberOfRankedEntities() {
		return (Integer) maxRankSpinner.getValue();
	}

	public void setAttributeComponentVisible(boolean visible) {
		criticalNodePanel.setVisible(visible);
	}

	public String getAttributeId() {
		return criticalNodePanel.getAttributeId();
	}

	public String getAttributeValue() {
		return criticalNodePanel.getAttributeValue();
	}

	/**
	 * True only for DENSE, labelled Equal rank, where nodes with equal values share a rank instead
	 * of getting consecutive ones.
	 */
	public boolean isRankTiesMinimum() {
		return rankMethod.getSelectedItem() == RankMethod.DENSE;
	}

	public double getStddevMultiple() {
		return (Double) stddevSpinner.getValue();
	}

	public boolean isPrintUnscaledValues() {
		return printUnscaledValuesButton.isSelected();
	}

	public boolean isComponentAnalysis() {
		return componentAnalysisButton.isSelected();
	}

	public boolean isCollateMeasures() {
		// Example: a series of three meta-networks disables the checkbox in initialize, so this
		// returns false even though the box is checked by default.
		return collateMeasures.isEnabled() && collateMeasures.isSelected();
	}

	/**
	 * Component analysis and collation are offered only when the series holds exactly one
	 * meta-network. With two or more, both checkboxes are disabled.
	 */
	public void initialize(IMetaMatrixSeries series, List<String> nodeSetNames) {
		int size = series.size();
		criticalNodePanel.initialize(series, nodeSetNames);
		componentAnalysisButton.setEnabled(size == 1);
		collateMeasures.setEnabled(size == 1);
	}


	/** Allow critical nodes to be selected using an AttributeComponent */
	class CriticalNodePanel extends WindowUtils.VerticalBoxPanel {
		private final AttributeComponent attributeComponent = new AttributeComponent();
		private final JCheckBox attributeCheckbox = new JCheckBox("Highlight critical nodes as those having the attribute:", false);

		CriticalNodePanel() {
			this.attributeComponent.setEmptyBorder();
			attributeCheckbox.setToolTipText("<html>A set of critical nodes can be defined that have a particular attribute and value.<br>Critical nodes are displayed in <i><span style='font-weight:bold;color:red'>italic bold</span></i> in the tables.");
			// The checkbox drives the enabled state of attributeComponent, so attribute choices
			// are editable only while it is checked.
			ButtonTriggerEnable.Create(attributeCheckbox, attributeComponent);
			alignLeft(attributeCheckbox);
			strut(3);
			alignLeft(Integer.valueOf(23), attributeComponent);
		}
		public String getAttributeId() {
			return attributeComponent.getId();
		}
		public String getAttributeValue() {
			return attributeComponent.getValue();
		}
		public void reset() {
			attributeComponent.reset();
		}
		/**
		 * The boolean from populateControls gates both controls. When it is false, the checkbox
		 * and the component are disabled. When it is true, the component follows the checkbox's
		 * current state.
		 */
		public void initialize(IMetaMatrixSeries series, List<String> nodeSetNames) {
			boolean enabled = attributeComponent.populateControls(series, nodeSetNames);
			attributeCheckbox.setEnabled(enabled);
			attributeComponent.setEnabled(enabled && attributeCheckbox.isSelected());
		}
	}

	 /**
	  * toString returns the label shown in the tie-method combo.
	  */
	 enum RankMethod {
		ORDINAL("Consecutive rank"),
		DENSE("Equal rank");

		String label;
		RankMethod(String label) {
			this.label = label;
		}
		public String toString() {
			return label;
		}
	}
}
