/*
 * Runs the data export wizard. A first page list picks meta-networks and then their nodesets and
 * networks, and a second picks the format and its options. Export asks for a target file and hands
 * the writing to DataExportController inside a MetaMatrixSwingWorker. Picks on the data page are
 * matched by id against each chosen meta-network, so one pick can cover same-id items in several
 * meta-networks. Export writes one file per meta-network, or a single file when the combine option
 * is set. Callers open the dialog through setVisible(List), which may pass graphs for dialogOpened
 * to pre-select.
 */
package edu.cmu.casos.ora.gui.dataexport.wizard;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataexport.DataExportController;
import edu.cmu.casos.ora.gui.dataexport.DataExportFormat;
import edu.cmu.casos.ora.gui.mainview.datasets.MetaMatrixSwingWorker;
import edu.cmu.casos.ora.gui.mainview.setoperations.union.MetaMatrixUnionDialog;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;

public class DataExportDialog extends MultiplePagelistCasosDialog {
    private SelectMetaMatrixPage selectMetaMatrixPage;
    private SelectDataPage selectDataPage;
    private ExportFormatOptionsPage exportFormatOptionsPage;
    private CasosFileChooser fileChooser;
    /**
     * Graphs handed to setVisible(List), or null when none were given; dialogOpened uses them to
     * pre-select data and skip ahead, and applyClicked uses a single one to suggest a file name.
     */
    private List<Graph> preSelectedGraphs;

    public DataExportDialog(OraController oraController) {
        super(oraController.getOraFrame());

        setTitle("Data Export");
        setApplyButtonText("Export");
        setCloseButtonText("Cancel");

        selectMetaMatrixPage = new SelectMetaMatrixPage(this);
        selectDataPage = new SelectDataPage(this);
        exportFormatOptionsPage = new ExportFormatOptionsPage(this);

        fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle("Export");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        addPageList("Select Data", "Select the data to export.", selectMetaMatrixPage, selectDataPage);
        addPageList("Select Format", "Select an export format and options.", exportFormatOptionsPage);
    }

    /**
     * Stores the pre-selection before showing the window, because dialogOpened reads it once the
     * window opens.
     */
    public void setVisible(List<Graph> preSelectedGraphs) {
        this.preSelectedGraphs = preSelectedGraphs;
        super.setVisible(true);
    }


    @Override
    public void release() {
        super.release();
        // Clearing the pre-selection means a later opening that passes none does not pick up
        // graphs from this one.
        preSelectedGraphs = null;

        selectMetaMatrixPage.release();
        selectDataPage.release();
    }

    /**
     * Keeps the data page in step with the meta-network page: every tree selection change
     * re-initializes the data page from the meta-networks currently selected. Until this is
     * called, selection changes do not refresh the data page.
     */
    public void addMetaNetworkSelectionListener() {
        selectMetaMatrixPage.addSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                selectDataPage.initialize(getSelectedMetaMatrixList());
            }
        });
    }

    @Override
    protected void dialogOpened() {
        super.dialogOpened();
        // The meta-network page is filled before anything in it is selected.
        selectMetaMatrixPage.populate();

        // if there are preselected graphs, select them and their meta-networks
        if (preSelectedGraphs != null) {
            // Adds one entry per graph, so several graphs from the same meta-network add that
            // meta-network more than once.
            List<MetaMatrix> preSelectedMetaMatrices = new ArrayList<>();
            for (Graph graph : preSelectedGraphs) {
                preSelectedMetaMatrices.add(graph.getMetaMatrix());
            }
            // Meta-networks are selected before graphs. With the listener from
            // addMetaNetworkSelectionListener installed, this selection re-initializes the data
            // page, so the graphs are then selected on the page as it stands after that.
            selectMetaMatrixPage.select(preSelectedMetaMatrices);

            selectDataPage.select(preSelectedGraphs);

            // Moves straight to the format page list, since the data is already chosen.
            super.nextPagelist();
        }
    }

    @Override
    public boolean validateControlState() {
        if (!super.validateControlState()) {
            return false;
        }

        // verify meta-network type consistency for combined export
        if (getSelectedOptions().contains(DataExportController.Option.COMBINE_META_NETWORKS)) {
            if (!MetaMatrixUnionDialog.validateMetaMatrixTypes(this, getSelectedMetaMatrixList())) {
                return false;
            }
        } else {
            // verify meta-network names are unique
            Set<String> matrixNames = new HashSet<>();
            for (MetaMatrix metaMatrix : getSelectedMetaMatrixList()) {
                String matrixName = metaMatrix.getId();
                if (matrixNames.contains(matrixName)) {
                    JOptionPane.showMessageDialog(this,
                            "<html>Multiple meta-networks have the same name: " + matrixName + "<br>"
                                    + "Meta-networks must have unique names to save correctly.<br>"
                                    + "Names can be changed within the Meta-Network Manager.",
                            "Duplicate Meta-Network Names", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                matrixNames.add(matrixName);
            }
        }

        return true;
    }

    @Override
    protected void applyClicked() {
        // Stops before the file chooser opens if the selection fails the checks above.
        if (!validateControlState()) {
            return;
        }

        List<MetaMatrix> metaMatrixList = getSelectedMetaMatrixList();
        DataExportFormat format = getSelectedExportFormat();

        // Only the chosen format's filters are offered and the accept-all filter is switched off,
        // so the filter read back after the dialog is one that OraFileFormat.getFormat can map to
        // a format.
        fileChooser.resetChoosableFileFilters();
        for (OraFileFormat ff : format.getFileFilters()) {
            fileChooser.addChoosableFileFilter(ff.getFileFilter());
        }
        fileChooser.setAcceptAllFileFilterUsed(false);

        // determine a suggested filename
        String filename = null;
        // A single pre-selected graph names the file after that graph; otherwise a single
        // meta-network names it after itself. With several of either, no name is suggested.
        if (preSelectedGraphs != null && preSelectedGraphs.size() == 1) {
            filename = preSelectedGraphs.get(0).getId();
        } else if (metaMatrixList.size() == 1) {
            filename = metaMatrixList.get(0).getId();
        }
        fileChooser.setFilename(filename);

        int returnVal = fileChooser.showSaveDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        File file = fileChooser.getSelectedFile();
        FileFilter ff = fileChooser.getFileFilter();
        OraFileFormat fileFormat = OraFileFormat.getFormat(ff);
        String[] extensions = fileFormat.getExtensions();
        String extension = extensions[0];

        // The format's first extension is appended to the path returned by getPathNoExtension. For
        // example, report.txt saved under a filter whose first extension is csv becomes
        // report.csv.
        String fileName = FileUtils.getPathNoExtension(file.getAbsolutePath()) + "." + extension;

        DataExportController controller = new DataExportController();

        MetaMatrixSwingWorker worker;

        // Both branches return a worker for the progress pane to run; its isSuccess and
        // getErrorMessage then decide which message is shown.
        if (isSaveCombined()) {
            worker = saveCombined(controller, metaMatrixList, fileName);
        } else {
            worker = saveIndividually(controller, metaMatrixList, fileName);
        }

        new SwingWorkerProgressPane(worker, DataExportDialog.this, "Exporting...").execute();


        if (worker.isSuccess()) {
            JOptionPane.showMessageDialog(this,
                    "<html>The data export was successful.",
                    "Export Success",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            String error = worker.getErrorMessage();
            JOptionPane.showMessageDialog(this,
                    error,
                    "Export Error",
                    JOptionPane.INFORMATION_MESSAGE);
        }

        // The dialog hides after either message, whether the export succeeded or failed.
        setVisible(false);
    }

    private boolean isSaveCombined() {
        return getSelectedOptions().contains(DataExportController.Option.COMBINE_META_NETWORKS);
    }

    /**
     * Writes one export per meta-network. With more than one, each name gets a dash and the
     * meta-network id, passed through replaceIllegalChars with ' ', before the extension. For
     * example, report.csv with meta-networks A and B gives report-A and report-B, each followed by
     * what getExtension returns with true. A single meta-network keeps the chosen name.
     */
    private MetaMatrixSwingWorker<Void> saveIndividually(final DataExportController controller, final List<MetaMatrix> metaMatrixList, final String fileName) {
        return new MetaMatrixSwingWorker<Void>(metaMatrixList) {
            @Override
            protected void doInBackground(MetaMatrix metaMatrix) throws Exception {
                try {
                    String metaMatrixFilename = FileUtils.getPathNoExtension(fileName);
                    if (metaMatrixList.size() > 1) {
                        metaMatrixFilename += "-" + FileUtils.replaceIllegalChars(metaMatrix.getId(), ' ');
                    }
                    metaMatrixFilename += FileUtils.getExtension(fileName, true);
                    controller.export(metaMatrix, getSelectedNodesets(metaMatrix), getSelectedGraphs(metaMatrix), getSelectedExportFormat(), getSelectedOptions(), metaMatrixFilename);
                } catch (Exception exception) {
                    this.setError("<html>There was a problem with the export of meta-network: " + metaMatrix.getId() + "<br><br>" + exception.getMessage());
                }
            }
        };
    }

    /**
     * Collects the selected nodesets and graphs of every listed meta-network into two lists before
     * the worker is built, and then exports them together under the one chosen file name.
     */
    private MetaMatrixSwingWorker<Void> saveCombined(final DataExportController controller, final List<MetaMatrix> metaMatrixList, final String fileName) {
        final List<Nodeset> allNodesets = new ArrayList<>();
        final List<Graph> allGraphs = new ArrayList<>();
        for (MetaMatrix metaMatrix : metaMatrixList) {
            allNodesets.addAll(getSelectedNodesets(metaMatrix));
            allGraphs.addAll(getSelectedGraphs(metaMatrix));
        }
        return new MetaMatrixSwingWorker<Void>(metaMatrixList) {
            @Override
            protected void doInBackground(MetaMatrix metaMatrix) throws Exception {
                boolean success = controller.export(allNodesets, allGraphs, getSelectedExportFormat(), getSelectedOptions(), fileName);
                // export signals failure by returning false, and that is rethrown here so it
                // leaves doInBackground as an error.
                if(!success){
                    throw new Exception("The selected export option does not support combining nodesets and networks from different meta-networks.");
                }
            }
        };
    }

    public List<MetaMatrix> getSelectedMetaMatrixList() {
        return selectMetaMatrixPage.getSelectedMetaMatrixList();
    }

    private DataExportFormat getSelectedExportFormat() {
        return exportFormatOptionsPage.getSelectedExportFormat();
    }

    /**
     * Maps each nodeset picked on the data page to the nodeset with the same id in this
     * meta-network, and skips ids this meta-network lacks. A nodeset picked once is therefore
     * exported from every selected meta-network that has one with that id.
     */
    private List<Nodeset> getSelectedNodesets(MetaMatrix metaMatrix) {
        List<Nodeset> nodesets = new ArrayList<>();
        for (Nodeset selectedNodeset : selectDataPage.getSelectedNodesets()) {
            Nodeset matrixNodeset = metaMatrix.getNodeset(selectedNodeset.getId());
            if (matrixNodeset != null) {
                nodesets.add(matrixNodeset);
            }
        }

        return nodesets;
    }

    /**
     * Uses the same id matching as getSelectedNodesets, applied to networks.
     */
    private List<Graph> getSelectedGraphs(MetaMatrix metaMatrix) {
        List<Graph> graphs = new ArrayList<>();
        for (Graph selectedGraph : selectDataPage.getSelectedGraphs()) {
            Graph matrixGraph = metaMatrix.getGraph(selectedGraph.getId());
            if (matrixGraph != null) {
                graphs.add(matrixGraph);
            }
        }

        return graphs;
    }

    private EnumSet<DataExportController.Option> getSelectedOptions() {
        return exportFormatOptionsPage.getSelectedOptions();
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 450, 550);
    }

    @Override
    protected void closeClicked() {
        // Cancel releases the pages' state and the pre-selection.
        release();
    }
}
