/*
 * A filterable combo box of measure items whose dropdown shows the highlighted item's help text as
 * a tooltip. initialize rebuilds the items and a tooltip list in the same order, so item index i
 * maps to tooltip i.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class MeasureComboBox extends FilterComboBox<MeasureItem> {
    private List<String> tooltips = new ArrayList<String>();

    public MeasureComboBox(OraMeasuresModel measuresModel) {
        setRenderer(new CustomComboBoxRenderer());
    }

    public void initialize(Collection<MeasureItem> comboItems) {
        removeAllItems();
        tooltips.clear();
        // The box starts disabled and is enabled, with the first item selected, only when at least
        // one item was added.
        setEnabled(false);
        for(MeasureItem item : comboItems) {
            addItem(item);
            // The tooltip list must stay aligned with the item order, because the renderer looks
            // tooltips up by list index.
            tooltips.add(item.getHelp());
        }
        if(getItemCount() > 0) {
            setSelectedIndex(0);
            setEnabled(true);
        }
    }

    public MeasureItem getSelectedMeasure(){
		return getSelectedItem();
	}

    private class CustomComboBoxRenderer extends BasicComboBoxRenderer {
        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if(isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // An index of -1 marks the closed box's own display rather than a dropdown row, so
                // no tooltip lookup happens there.
                if(-1 < index) {
                    list.setToolTipText(tooltips.get(index));
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // A null value renders as empty text; any other value shows its toString, which for
            // MeasureItem is its title.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }
}
