/*
 * A padded panel that stacks a measure combo box, a checkbox for using only the visible
 * meta-network, and the geodesic measure parameters, with 3-pixel struts between them. The combo
 * always starts with a placeholder string, and populate adds MeasureComboBoxItem entries after it.
 * When the panel is built with an AdvancedGeneralPanel, picking a measure re-enables the parent's
 * attribute combo and passes it the measure's id and title. Callers read the measure id, the
 * visibility flag and the parameters through the getters.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.visualizer.components.GeodesicMeasureParametersPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class AAMMeasurePanel extends JPanel {
	AdvancedGeneralPanel parent;
	/**
	 * A raw combo, so it can hold both the placeholder string and the measure items.
	 */
	JComboBox comboBox;
	GeodesicMeasureParametersPanel geodesicParameters;
	JCheckBox visibleCheck;
	String select = "<Select a Measure>";
	
	/**
	 * Same layout as the other constructor, but with no listener, and the given panel is not kept.
	 */
	public AAMMeasurePanel(JPanel parent) {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		int spaceSize = 3;


		comboBox = new JComboBox();
		comboBox.addItem(select);		
		geodesicParameters = new GeodesicMeasureParametersPanel();
		visibleCheck = new JCheckBox("Use only visible meta-network", false);
		
		WindowUtils.VerticalBoxPanel attributeMeasurePanel = new WindowUtils.VerticalBoxPanel();
		attributeMeasurePanel.alignLeft(comboBox);
		attributeMeasurePanel.strut(spaceSize);
		attributeMeasurePanel.alignLeft(visibleCheck);
		attributeMeasurePanel.strut(spaceSize);
		attributeMeasurePanel.alignLeft(geodesicParameters);

		
		this.add(attributeMeasurePanel, BorderLayout.NORTH);
	}
	public AAMMeasurePanel(AdvancedGeneralPanel parent) {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		
		this.parent = parent;
		int spaceSize = 3;


		comboBox = new JComboBox();
		comboBox.addItem(select);
		
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Object selected = comboBox.getSelectedItem();
				// The placeholder is a String, so choosing it reports nothing to the parent.
				if (selected instanceof AAMComponents.MeasureComboBoxItem) {
					AAMComponents.MeasureComboBoxItem item = (AAMComponents.MeasureComboBoxItem)selected;
					parent.setAttributeComboEnabled(true);
					parent.measuresChanged(item.measureId, item.measureTitle);
				}
			}
		});
		
		geodesicParameters = new GeodesicMeasureParametersPanel();
		visibleCheck = new JCheckBox("Use only visible meta-network", false);
		
		WindowUtils.VerticalBoxPanel attributeMeasurePanel = new WindowUtils.VerticalBoxPanel();
		attributeMeasurePanel.alignLeft(comboBox);
		attributeMeasurePanel.strut(spaceSize);
		attributeMeasurePanel.alignLeft(visibleCheck);
		attributeMeasurePanel.strut(spaceSize);
		attributeMeasurePanel.alignLeft(geodesicParameters);

		this.add(attributeMeasurePanel, BorderLayout.NORTH);
	}
	public String[] getMeasureParameters() {
		return geodesicParameters.getMeasureParameters();
	}
	
	public boolean useVisible() {
		return visibleCheck.isSelected();
	}
	
	public String getMeasure() {
		Object selection = comboBox.getSelectedItem(); 
		// The identity comparison works because the constructors and populate add this same select
		// instance. Any other item is a measure item.
		if (selection == select)
			return null;
		else {
			AAMComponents.MeasureComboBoxItem item = (AAMComponents.MeasureComboBoxItem)selection;
			return item.measureId;
		}
		
	}
	
	public void populate(List<AAMComponents.MeasureComboBoxItem> items) {
		// Unlike the attribute panel, an empty list still clears the combo, leaving only the
		// placeholder.
		comboBox.removeAllItems();
		comboBox.addItem(select);		
		for (AAMComponents.MeasureComboBoxItem item : items) {
			comboBox.addItem(item);		
		}
		
	}
}
