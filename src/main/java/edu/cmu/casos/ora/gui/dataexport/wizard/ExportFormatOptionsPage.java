/*
 * Format page of the export wizard: a combo box of DataExportFormat values sits above a
 * DataExportOptionsPanel. Each item event on the combo passes the current selection to the panel,
 * so the panel shows that format's options. The combo is filled when the page is lazily
 * initialized, and the dialog reads the chosen format and options through the two getters.
 */
package edu.cmu.casos.ora.gui.dataexport.wizard;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataexport.DataExportController;
import edu.cmu.casos.ora.gui.dataexport.DataExportFormat;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumSet;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ExportFormatOptionsPage extends MultiplePageCasosDialog.ApplyPage {
    private JComboBox<DataExportFormat> formatSelector;
    private DataExportOptionsPanel optionPanel;

    public ExportFormatOptionsPage(final DataExportDialog dialog) {
        setTitle("Export Format");
        optionPanel = new DataExportOptionsPanel();

        formatSelector = new JComboBox<DataExportFormat>();
        formatSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Item events arrive for deselection as well as selection. Each one passes the
                // current item, which is null while the combo is being emptied and clears the
                // panel.
                optionPanel.setSelectedFormat(getSelectedExportFormat());
            }
        });
    }


    public DataExportFormat getSelectedExportFormat() {
        return (DataExportFormat) formatSelector.getSelectedItem();
    }

    public EnumSet<DataExportController.Option> getSelectedOptions() {
        return optionPanel.getSelectedOptions();
    }

    @Override
    protected JPanel createContentPanel() {
        return WindowUtils.createBorderPanel(formatSelector, optionPanel, null);
    }

    @Override
    public void lazyInitialize() {
        super.lazyInitialize();
        // Filling the combo here fires item events, so the options panel follows the format that
        // the combo selects.
        populateFormats();
    }

    private void populateFormats() {
        formatSelector.removeAllItems();

        // When isEntireMetaMatrix holds, every format is listed; otherwise only formats whose
        // isAllowsNetworkOnly is true.
        if (isEntireMetaMatrix()) {
            // allows full meta-matrix export
            for (DataExportFormat format : DataExportFormat.values()) {
                formatSelector.addItem(format);
            }
        } else {
            // only allows select formats that support exporting a single network
            for (DataExportFormat format : DataExportFormat.values()) {
                if (format.isAllowsNetworkOnly()) {
                    formatSelector.addItem(format);
                }
            }
        }
    }

    private boolean isEntireMetaMatrix() {
        return true;
    }
}
