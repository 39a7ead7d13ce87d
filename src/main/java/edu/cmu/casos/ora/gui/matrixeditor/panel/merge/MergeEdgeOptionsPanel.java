package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithmParameters;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JComboBox;

/**
 * GUI panel for specifying how link values are combined when multiple nodes
 * are merged into a single node.
 */
public class MergeEdgeOptionsPanel extends WindowUtils.VerticalBoxPanel {
	
	private JComboBox<EdgeValueRule> edgeRuleControl;

	public MergeEdgeOptionsPanel() {
		initialize();
	}

	public void initialize() {
		// The combo box holds every EdgeValueRule constant, so a new rule shows up here with no
		// change to this panel.
		edgeRuleControl = new JComboBox<EdgeValueRule>(EdgeValueRule.values());
		// SUM is the preselected rule until the user picks another one.
		edgeRuleControl.setSelectedItem(EdgeValueRule.SUM);
		
		alignLeft("Choose how to combine link values:");
		strut(3);
		alignLeft(edgeRuleControl);
	}

	/**
	 * Get parameters used to merge nodes.
	 */
	void getMergeParameters(MergeAlgorithmParameters parameters) {
		// A null parameters object is ignored rather than failing, so the caller receives nothing
		// back in that case.
		if (parameters != null) {
			parameters.edgeMergeOptions.valueRule = getEdgeValueRule();
		}
	}

	public EdgeValueRule getEdgeValueRule() {
		return (EdgeValueRule) edgeRuleControl.getSelectedItem();
	}

}
