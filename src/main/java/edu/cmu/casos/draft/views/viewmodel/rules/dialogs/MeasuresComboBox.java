/*
 * Fills a combo box with a prompt item followed by the node-level measures from an
 * OraMeasuresModel that can be computed on a given MetaMatrix.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;

public class MeasuresComboBox extends JComboBox {

	OraMeasuresModel measuresModel;

	public MeasuresComboBox(OraMeasuresModel _measuresModel) {
		super();
		measuresModel = _measuresModel;
	}

	/**
	 * Listeners stay detached for the whole rebuild, because removing all items, and adding the
	 * first item to the emptied box, change the selection and would otherwise fire item events. If
	 * the model has measures but none can be computed, only the prompt remains.
	 */
	public void refreshMeasures(MetaMatrix metaMatrix) {
		List<OraMeasure> measures = measuresModel.getNodeLevelMeasures();
		ItemListener[] listeners = this.getItemListeners();
		for (ItemListener listener : listeners) {
			this.removeItemListener(listener);
		}
		this.removeAllItems();
		if (measures.size() > 0) {
			addItem(new MeasureComboBoxItem(AttributeMeasureDialog.SELECT, AttributeMeasureDialog.SELECT));
			for (OraMeasure oraMeasure : measures) {
				try {
					if (oraMeasure.canComputeMeasure(metaMatrix)) {
						addItem(new MeasureComboBoxItem(oraMeasure));
					}
				} catch (Exception e) {
					// we just don't add it
				}
			}
		} else {
			addItem(AttributeMeasureDialog.NO_MEASURES_AVAILABLE);
		}
		// Select the first item while the listeners are detached,
		// so no combobox changed event is triggered.
		setSelectedIndex(0);
		for (ItemListener listener : listeners) {
			this.addItemListener(listener);
		}
	}
}
