/*
 * Table of per-network link-value filters whose model is a new GraphFilterTableModel installed by
 * intialize for each set of networks. The criteria column gets a combo box offering every filter
 * criteria. Rendering greys out each cell of an unchecked row except its checkbox.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.dataimport.filter.EdgeWeightFilterFactory;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class GraphFilterTable extends JTable {
    public GraphFilterTable() {
        TableUtils.setDefaultSettings(this);
    }

    public void intialize(final Collection<IncrementalGraphStatistics> graphs) {
        setModel(new GraphFilterTableModel(graphs));
        // Selection colours are set equal to the normal ones, so clicking a row does not highlight
        // it.
        setSelectionBackground(getBackground());
        setSelectionForeground(getForeground());
        TableUtils.createComboBoxColumn(this, GraphFilterTableModel.Columns.CRITERIA.ordinal(),
                EdgeWeightFilterFactory.Criteria.values());
        getColumnModel().getColumn(GraphFilterTableModel.Columns.CHECKBOX.ordinal()).setMaxWidth(50);
        getColumnModel().getColumn(GraphFilterTableModel.Columns.CHECKBOX.ordinal()).setMinWidth(50);
    }

    List<GraphFilterTableModel.Item> getItemList() {
        return ((GraphFilterTableModel)getModel()).getItemList();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        // Casts the model, so rendering relies on intialize having installed a
        // GraphFilterTableModel.
        GraphFilterTableModel.Item item = getItemList().get(rowIndex);
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        c.setEnabled(vColIndex == GraphFilterTableModel.Columns.CHECKBOX.ordinal() || item.selected);

        // The statistics text can be wider than its column, so it is repeated as a tooltip.
        if (vColIndex == GraphFilterTableModel.Columns.STATS.ordinal()) {
            ((JLabel)c).setToolTipText((String) getValueAt(rowIndex, vColIndex));
        }
        return c;
    }
}
