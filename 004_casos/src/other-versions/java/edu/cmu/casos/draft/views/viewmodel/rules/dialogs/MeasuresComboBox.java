/*
 * A combo box of the node-level measures from the shared measures model, kept only when they can
 * be computed on the MetaMatrix passed to refreshMeasures.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;

public class MeasuresComboBox extends JComboBox {
    OraMeasuresModel measuresModel;

    public MeasuresComboBox(OraMeasuresModel measuresModel) {
        this.measuresModel = measuresModel;
    }

    public void refreshMeasures(MetaMatrix currentMetaMatrix) {
        java.util.List measureList = measuresModel.getNodeLevelMeasures();

        // Listeners are detached while the items are rebuilt and reselected, so removeAllItems and
        // setSelectedIndex(0) send them no item events. The same array is reattached at the end.
        ItemListener itemListeners[] = this.getItemListeners();
        for (ItemListener listener : itemListeners) {
            this.removeItemListener(listener);
        }

        this.removeAllItems();
        // Only an empty model list shows the no-measures message. If measures exist but none can
        // be computed, the box holds just the <select> item.
        if (measureList.size() > 0) {
            this.addItem(new MeasureComboBoxItem("<select>", "<select>"));
                for (OraMeasure m : (List<OraMeasure>)measureList) {
                    try {
                        if (m.canComputeMeasure(currentMetaMatrix)){
                            this.addItem(new MeasureComboBoxItem(m));
                        }
                    } catch (Exception e) {
                        //do nothing, just skip this measure if there is an error.
                    }
                }
            }
        else {
            this.addItem(AttributeMeasureDialog.NO_MEASURES_AVAILABLE);
        }

        // Index 0 always exists, because exactly one of the two branches above adds a first item.
        this.setSelectedIndex(0);

        for (ItemListener listener : itemListeners) {
            this.addItemListener(listener);
        }
    }
}
