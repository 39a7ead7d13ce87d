/*
 * A dialog lets the user build a list of meta-matrix sources in DynamicMetaNetworkImporterPanel,
 * either from meta-matrices passed in or from DyNetML files picked with a chooser, and import them
 * as one dynamic meta-network. The okay button, labelled Import, starts a
 * DynamicMetaNetworkImporter behind a progress pane. A validate listener uses the panel's check of
 * its source list. When the worker finishes without being cancelled, its result is named and added
 * to the dataset model, or its failure is shown in an error dialog. A checkbox switches the panel
 * between calendar dates and time-period strings.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.dynamic;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DynamicMetaNetworkImporterDialog extends OkayCancelCasosDialog 
{
    private OraController oraController;
    private DynamicMetaNetworkImporterPanel panel;
    private JButton importButton = new JButton("Import files...");
    private JButton clearButton = new JButton("Clear");
    private JCheckBox timePeriodButton = new JCheckBox("Dates are time period strings", false);

    @Override
    protected void setDefaultBounds()
    {
        setBounds(0, 0, 500, 600);
    }

    public DynamicMetaNetworkImporterDialog(Window owner, OraController oraController)
    {
        super(owner, false, oraController.getPreferencesModel());
        this.oraController = oraController;
        this.setTitle("Dynamic Meta-Network Importer");
        setOkayButtonText("Import");

        // Controls must be created first because layoutControls places the panel that
        // createControls constructs.
        createControls();
        layoutControls();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    @Override
    public void reset()
    {
        panel.clear();
    }

    public void initialize(java.util.List<MetaMatrix> metaMatrixList)
    {
        panel.initialize(metaMatrixList);
    }

    public void initializeFromFilenames(java.util.List<String> filenameList)
    {
        panel.initializeFromFilenames(filenameList);
    }

    private void layoutControls()
    {
        JLabel timePeriodInstructionsLabel = new JLabel("<html>The date format is: yyyy-MM-ddTmm:hh:ssX. There is a UTC time offset of two digits.");
        timePeriodInstructionsLabel.setToolTipText("<html>Example dates strings are: 2001 (i.e. the year 2001)<br>2001-07 (i.e. July 2001)<br>2001-01-01T09 (i.e. January 1, 2001 at 9:00am)<br>2001-01-01T09-01 (i.e. January 1, 2001 at 9:00am offset minus one hours from UTC).");
        
        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("<html>Specify for each meta-network an id, date, and whether to import it as a keyframe or a delta.");
        northPanel.strut(15);
        northPanel.alignLeft(timePeriodInstructionsLabel);
        northPanel.strut(10);
        northPanel.alignLeft(timePeriodButton);
        
        timePeriodButton.setToolTipText("<html>Click to use time period strings in the date column below.<br>Example time period strings: A,B,C or First, Second, Third.");
        setNorthComponent(northPanel);

        setCenterComponent(WindowUtils.alignLeft(panel));

        WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();

        box.alignLeft(clearButton, importButton);
        super.setSouthStatusComponent(box);
    }

    private void createControls()
    {
        panel = new DynamicMetaNetworkImporterPanel(oraController);

        // The panel's check of its source list is used as the dialog's validation result.
        this.setValidateListener(new ValidateListener()
        {
            public boolean validate()
            {
                return panel.isValidSourceList(true);
            }
        });

        this.addOkayButtonListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae) 
            {
                runImport();
            }
        });

        // Each click pushes the checkbox state to the panel, and the checkbox starts unchecked.
        timePeriodButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                panel.setTimePeriodString(timePeriodButton.isSelected());
            }
            
        });

        importButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                importFromFiles();
            }
        });

        // Clear empties the panel exactly as reset does.
        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                panel.clear();
            }
            
        });
    }

    protected void importFromFiles()
    {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        chooser.resetChoosableFileFilters();
        chooser.setFileFilter(OraFileFormat.DYNETML.getFileFilter());
        chooser.setMultiSelectionEnabled(true);
        // Only an approved selection is loaded. The loader's current filter is captured once and
        // shared by every file source for its later full reads.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            GraphImporterFilter loadFilter = oraController.getDatasetController().getLoader().getFilter();
            File[] selectedFiles = chooser.getSelectedFiles();
            if (selectedFiles != null)
            {
                for (int i = 0; i < selectedFiles.length; i++) 
                {
                    // Each file's headers are read in the source constructor, so one unreadable
                    // file does not stop the remaining files from being added.
                    try
                    {
                        DynamicMetaNetworkImporterController.MetaMatrixFileSource metaMatrixSource =
                            new DynamicMetaNetworkImporterController.MetaMatrixFileSource(loadFilter, selectedFiles[i]);
                        panel.addMetaMatrixSource(metaMatrixSource);
                    } catch (Exception e) {
                        // Files that cannot be read are skipped.
                    }
                }
            }
        }
    }

    protected void runImport()
    {
        try 
        {
            // The worker receives the panel's list as it stands. Unlike createDynamicMetaNetwork,
            // this path does not sort the list, so the panel's order must already ascend by date.
            DynamicMetaNetworkImporter importer = 
                new DynamicMetaNetworkImporter(panel.getMetaMatrixSourceList()) {

                // SwingWorker calls done on the event thread after the background work ends, and a
                // cancelled worker's outcome is ignored.
                public void done() 
                {
                    if (!isCancelled()) {
                        try {
                            DynamicMetaNetwork dynamicMetaNetwork = get();
                            // Every network imported this way receives the same fixed id.
                            dynamicMetaNetwork.setId("Dynamic Meta-Network");
                            oraController.getDatasetModel().add(dynamicMetaNetwork);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            // The cause is shown because it carries the importer's message, such
                            // as the unsorted-list or delta error. The wrapper itself is used only
                            // when there is no cause.
                            Throwable cause = (e.getCause() != null) ? e.getCause() : e;
                            JOptionPane.showMessageDialog(null, cause.getMessage(), "Import Error",
                                                          JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };

            // Run the importer behind a progress pane.
            new SwingWorkerProgressPane(importer, this, "Importing...").execute();

        } catch (Exception e) {
            // This catch shows errors thrown while building the worker or the progress pane.
            // Errors during the import itself reach done instead.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Import Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }
}
