/*
 * Lets the user pick table files and, when a picked file is an Excel workbook, settles on one
 * worksheet and reports every filename as "path:sheet". A change listener recomputes the excel
 * flag and worksheet name each time the selection changes, asking the user only when the workbook
 * has several sheets. getFilename and getFilenames pass the parent's names through
 * convertFilename, which reads that shared state, while getExtension reads the raw parent name.
 */
package edu.cmu.casos.ora.gui.mainview.database.view;

import edu.cmu.casos.dataimport.table.reader.TableReaderExcel;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A file chooser text field that supports the importing of table files, including Excel multi-worksheet files.
 */
public class TableResultsFileChooserTextField extends CasosFileChooserTextField
{
    /**
     * Owner of the worksheet selection dialog.
     */
    private final Component parent;
    /**
     * True only when a worksheet name was settled for the current file; read by convertFilename.
     */
    private boolean excel;
    private String excelWorksheetName;

    public TableResultsFileChooserTextField(Component parent, OraController controller)
    {
        // Uses no filter description and matches all files.
        this(parent, controller.getPreferencesModel(), null, true);
    }

    public TableResultsFileChooserTextField(Component parentComponent,
                                            PreferencesModel preferencesModel, String fileFilterDescription,
                                            boolean allFilesMatched)
    {
        super(preferencesModel, fileFilterDescription, allFilesMatched);
        this.parent = parentComponent;
        createChangeListener();
    }

    private void createChangeListener()
    {
        this.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // The reset must come before getFilename below, which calls the overridden method;
                // with excel false it returns the bare path rather than one carrying the previous
                // file's sheet suffix.
                excel = false;
                excelWorksheetName = null;
                final String filename = getFilename();
                if (TableReaderExcel.isMatchingFilenameExtension(filename)) {
                    excel = true;
                    String[] worksheets = TableReaderExcel.getWorksheets(filename);
                    if (worksheets.length > 1) {
                        // A cancelled dialog returns null, which leaves excel false below.
                        excelWorksheetName = (String) JOptionPane.showInputDialog(parent,
                                "Select a worksheet:", "Select Excel Worksheet", JOptionPane.PLAIN_MESSAGE,
                                null, worksheets, worksheets[0]);
                    } else if (worksheets.length > 0) {
                        // A single sheet is taken without asking; a workbook reporting no sheets
                        // leaves the name null.
                        excelWorksheetName = worksheets[0];
                    }
                    excel = excelWorksheetName != null;
                }
                // Runs last, once excel and excelWorksheetName hold their final values.
                updateFilenameText();
            }
        });
    }

    @Override
    public String getFilename()
    {
        return convertFilename(super.getFilename());
    }

    @Override
    public List<String> getFilenames()
    {
        List<String> filenames = new ArrayList<String>();
        // Every name gets the same single worksheet suffix.
        for (String filename : super.getFilenames()) {
            filenames.add(convertFilename(filename));
        }
        return filenames;
    }

    private String convertFilename(String filename)
    {
        // Appends the worksheet as "path:sheet", for example "data.xlsx" with sheet "Sheet2" gives
        // "data.xlsx:Sheet2". If no sheet was chosen, the file is not flagged as Excel and no suffix is added.
        return isExcel() ? filename + ':' + getExcelWorksheetName() : filename;
    }

    public String getExtension()
    {
        // Reads the parent's name so the ":sheet" suffix cannot end up in the extension.
        return FileUtils.getExtension(super.getFilename(), false);
    }

    public boolean isExcel()
    {
        return excel;
    }

    public String getExcelWorksheetName()
    {
        return excelWorksheetName;
    }
}
