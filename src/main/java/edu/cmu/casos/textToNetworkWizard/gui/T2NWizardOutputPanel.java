/*
 * Builds the final wizard page, which chooses the output directory and sets an editable output
 * root for each input file. The constructor sets up a directory browser, three "copy input file"
 * checkboxes and the file table. In standalone mode the checkboxes are hidden and the table is
 * shown. moveTo refills the table from the current input files each time the page is entered.
 * save() writes the directory and checkbox flags to the settings, then copies the root cell of
 * each row back onto the input file at the same index.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NConstants;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class T2NWizardOutputPanel extends T2NWizardPanel {
    private static final long serialVersionUID = -3351278747507335210L;

    private NetMapperSettings ttnwSettings;
    private DirectoryBrowser browser;
    /**
     * oiFile controls the other two: oiFileDel and oiFileTrans can be used only while oiFile is
     * selected.
     */
    private JCheckBox oiFile, oiFileDel, oiFileTrans;
    private JTable outputFiles;
    private JScrollPane outputFilesPane;
    private DefaultTableModel outputFilesModel;

    WindowUtils.VerticalBoxPanel outputPanel = new WindowUtils.VerticalBoxPanel();

    public T2NWizardOutputPanel(NetMapperSettings ttnwSettings, PreferencesModel prefModel) {
        this.ttnwSettings = ttnwSettings;

        setTitle("Text to Network Output Settings");
        setDescription("Select where to place the generated networks.");

        browser = new DirectoryBrowser(prefModel);

        oiFile = new JCheckBox("Output a copy of each input file with the same name");
        oiFile.setSelected(false);

        ItemListener oiFileListener = new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // Selecting oiFile enables the two dependent boxes, and deselecting it disables
                // them. Their checked state is left as it is, so save() has to check isEnabled.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    oiFileDel.setEnabled(true);
                    oiFileTrans.setEnabled(true);
                } else if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {
                    oiFileDel.setEnabled(false);
                    oiFileTrans.setEnabled(false);
                }
            }
        };

        oiFile.addItemListener(oiFileListener);

        oiFileDel = new JCheckBox("Remove deleted terms from the copies of the input files");
        oiFileDel.setSelected(false);
        oiFileDel.setEnabled(false);

        oiFileTrans = new JCheckBox("Apply thesaurus replacements to input file copies");
        oiFileTrans.setSelected(false);
        oiFileTrans.setEnabled(false);

        // In standalone mode all three checkboxes are hidden and forced off, so save() records
        // false for all three flags.
        if (T2NConstants.mode() == T2NConstants.Mode.STANADALONE) {
            oiFile.setVisible(false);
            oiFile.setSelected(false);
            oiFileTrans.setVisible(false);
            oiFileTrans.setSelected(false);
            oiFileDel.setVisible(false);
            oiFileDel.setSelected(false);
        }
        createOutputFileTable();
    }

    protected JPanel createContentPanel() {
        outputPanel.alignLeft("Enter a directory in which to save the output:");
        outputPanel.alignLeft(browser);
        outputPanel.strut(10);
        outputPanel.alignLeft(oiFile);
        outputPanel.strut(10);
        outputPanel.alignLeft(oiFileDel);
        outputPanel.strut(10);
        outputPanel.alignLeft(oiFileTrans);
        // The output-root table is placed on the page only in standalone mode.
        if (T2NConstants.mode() == T2NConstants.Mode.STANADALONE) {
            outputPanel.strut(10);
            outputPanel.alignLeft(outputFilesPane);
        }
        return WindowUtils.createNorthPanel(outputPanel);
    }

    public void lazyInitialize() {
        super.lazyInitialize();
        // Runs the base initialization first, then removes the border from the inherited
        // contentPanel.
        contentPanel.setBorder(null);
    }

    public void save() {
        String dirName = browser.getDirectoryName();
        ttnwSettings.setOutputDirectory(dirName);

        ttnwSettings.setOutputInputFile(oiFile.isSelected());
        // A dependent option counts only if its box is both enabled and selected. A box left
        // checked after oiFile was cleared is therefore saved as false.
        ttnwSettings.setOifDeletePurgedWords(oiFileDel.isEnabled() && oiFileDel.isSelected());
        ttnwSettings.setOifUseTranslations(oiFileTrans.isEnabled() && oiFileTrans.isSelected());

        List<T2NInputFile> files = ttnwSettings.getInputFiles();
        // Any cell edit still in progress is committed into the model, so the loop below reads the
        // text the user typed and not the previous value.
        if (outputFiles.isEditing()) {
            outputFiles.getCellEditor().stopCellEditing();
        }
        int n_rows = outputFilesModel.getRowCount();
        // Row i is matched to input file i. This relies on moveTo having built the rows in the
        // same order as getInputFiles, with no files added or removed since then.
        for (int i = 0; i < n_rows; i++) {
            // Column 1 holds the output root, and its value is stored on the file as a string.
            Object root = outputFilesModel.getValueAt(i, 1);
            T2NInputFile file = files.get(i);
            file.setRoot(root.toString());
        }
    }

    private void createOutputFileTable() {
        String[] headers = new String[]{"Files", "Output Files Root"};
        outputFilesModel = new DefaultTableModel() {

            public boolean isCellEditable(final int row, final int column) {
                // Column 0 shows the input file and cannot be edited; only the output-root column
                // accepts edits.
                if (column == 0) {
                    return false;
                }
                return true;
            }
        };
        outputFilesModel.setColumnIdentifiers(headers);

        outputFiles = new JTable();
        outputFiles.setDefaultRenderer(T2NInputFileTableRenderer.class, new T2NInputFileTableRenderer());
        outputFiles.setModel(outputFilesModel);
        outputFiles.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        outputFiles.setVisible(true);
        outputFilesPane = new JScrollPane(outputFiles);
        outputFiles.setFillsViewportHeight(true);
    }

    public void moveTo() {
        List<T2NInputFile> files = ttnwSettings.getInputFiles();
        // The rows are cleared and then rebuilt from the current input file list, so each visit
        // shows the files chosen on the earlier pages, in settings order, with each row taken from
        // getTableLine.
        outputFilesModel.getDataVector().clear();
        for (T2NInputFile file : files) {
            outputFilesModel.addRow(new Vector<Object>(file.getTableLine()));
        }
    }
}
