/*
 * Lists the messages logged during a table import and lets the user keep or ignore the parsed
 * results through the dialog's okay and cancel buttons. The constructor builds the layout once.
 * setLog later installs a table model that reads rows directly from the given log, so rows appear
 * only after a log has been set. A status-area button copies the table's contents to the
 * clipboard.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.diagnostic;

import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessage;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessageLog;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TableImportMessageDialog extends OkayCancelDialog {
    /**
     * Declaration order fixes the column order: ordinal 0 is the line number, 1 the message and 2
     * the type. Each header shows the constant's name, for example "LINE_NUMBER".
     */
    enum TableColumns {LINE_NUMBER, MESSAGE, TYPE}

    private final JTable table = new JTable();
    private JButton copyToClipboardButton = new JButton("Copy Table");
    private TableImportMessageLog log;

    public TableImportMessageDialog(Window window) {
        // Document-modal, so input to the owning window's document is blocked while the dialog is
        // open.
        super(window, Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle("Import Messages");
        super.setOkayButtonText("Keep Results");
        super.setCancelButtonText("Ignore Results");

        WindowUtils.VerticalBoxPanel verticalBoxPanel = new WindowUtils.VerticalBoxPanel();
        verticalBoxPanel.alignLeft("<html>There were messages generated during the import. " +
                "Choose whether to keep or discard the parsing results.");
        verticalBoxPanel.strut(20);

        copyToClipboardButton.setToolTipText("<html>Copy the table contents to the clipboard.");
        copyToClipboardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TableUtils.copyToClipboard(table);
            }
        });

        TableUtils.setDefaultSettings(table);

        setNorthComponent(verticalBoxPanel);
        setCenterComponent(WindowUtils.createScrollPane(table));
        setSouthStatusComponent(copyToClipboardButton);

        // The dialog is sized to 500 by 500 pixels and then centred on the owning window.
        setBounds(0, 0, 500, 500);
        setLocationRelativeTo(window);
    }

    public TableImportMessageLog getLog() {
        return log;
    }

    public void setLog(TableImportMessageLog log) {
        this.log = log;
        // The model reads the log on every call rather than copying it. The row count comes from
        // log.size(), while cell values index log.getErrorList() by row, so the two must agree in
        // length.
        TableModel model = new AbstractTableModel() {
            @Override
            public String getColumnName(int column) {
                return TableColumns.values()[column].toString();
            }

            public int getRowCount() {
                return log.size();
            }

            public int getColumnCount() {
                return TableColumns.values().length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                TableImportMessage message = log.getErrorList().get(rowIndex);
                if (TableColumns.LINE_NUMBER.ordinal() == columnIndex) {
                    return message.getLineNumber();
                }
                if (TableColumns.MESSAGE.ordinal() == columnIndex) {
                    return message.getMessage();
                }
                if (TableColumns.TYPE.ordinal() == columnIndex) {
                    return message.getType();
                }
                // Any column index outside the three enum constants yields an empty cell.
                return null;
            }
        };
        table.setModel(model);
    }
}
