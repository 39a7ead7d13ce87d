/*
 * A vertical panel where the user types the percentage levels of the central networks to compute
 * and chooses whether those networks go back to the main interface. The constructor builds the
 * controls first and then lays them out, and callers read the choices through getSelected and
 * isReturnCentralGraphs.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.gui.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class CentralGraphComponent extends WindowUtils.VerticalBoxPanel {
	
	private JTextField itemSelector;
	private JCheckBox returnGraphs;

	/**
	 * createComponents must run before layoutComponents, because layout adds the field and
	 * checkbox that creation assigns.
	 */
	public CentralGraphComponent() {
		createComponents();
		layoutComponents();
	}
	
	protected void createComponents() {
		itemSelector = new JTextField("25, 50, 75, 100");
		itemSelector.setToolTipText("<html>Enter a comma or space separated<br>list of integer percentage values.");
		returnGraphs = new JCheckBox("Return Central Networks to main interface", false);
	}
	
	protected void layoutComponents() {
		String s = "<html>" +
		           "Select the central networks to compute. A central " +
		           "network of level X only contains links common to X% of " +
		           "the networks. The percentages must be integral.";
		alignLeft(s);
		strut(5);
		alignLeft(itemSelector);
		strut(5);
		alignLeft(returnGraphs);
		strut(5);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		itemSelector.setEnabled(enabled);
		returnGraphs.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	public List<String> getSelected() {
		// Any run of non-digit characters acts as a separator, so the default "25, 50, 75, 100"
		// splits into "25", "", "50", "", "75", "", "100", and the empty pieces are dropped below;
		// empty text gives an empty list.
		String[] values = itemSelector.getText().split("[^0-9]");
		List<String> selected = new ArrayList<String>();
		for (String value : values) {
			if (!value.isEmpty()) {
				selected.add(value);
			}
		}
		return selected;
	}
	
	public boolean isReturnCentralGraphs() {
		return returnGraphs.isSelected();
	}
}
