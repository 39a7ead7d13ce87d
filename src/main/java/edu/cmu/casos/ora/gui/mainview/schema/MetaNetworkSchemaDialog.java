/*
 * Runs a two-page dialog that recomputes or removes derived networks on the chosen meta-networks.
 * The inherited page picks the meta-networks, and a DatasetSchemaPage picks the format, the
 * operation and the derived graph ids. On apply, doInBackground switches on the chosen Operation,
 * and each private getter reads straight from the options page. That page therefore has to exist
 * before apply, which the base constructor ensures by calling createAndAddOptionsPage. The dialog
 * stays open after a successful run because visible-after-apply is set.
 */
package edu.cmu.casos.ora.gui.mainview.schema;

import edu.cmu.casos.dataimport.schema.IDatasetSchema;
import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.setoperations.MetaMatrixSetOperationDialog;

import java.util.function.Consumer;

import javax.swing.JOptionPane;

/**
 * Provides a dialog for recomputing meta-network derived data.
 *
 *
 */
public class MetaNetworkSchemaDialog extends MetaMatrixSetOperationDialog {

    /**
     * Static, so the overridden subtitle can use it while the base constructor is still running,
     * before this class's instance fields are set.
     */
    public static String DERIVED_NETWORKS_INSTRUCTIONS = "Derived network and attribute data is computed from other "
            + "meta-network data, and when this data changes the derived data needs to be recomputed.";

    /**
     * Has no initializer because it is assigned inside the base constructor; an initializer would
     * run afterwards and overwrite it.
     */
    private DatasetSchemaPage datasetSchemaPage;

    public MetaNetworkSchemaDialog(OraFrame frame, String title) {
        super(frame, title);
        // Keeps the dialog open after success, so BackgroundTask.done skips close.
        super.setVisibleAfterApply(true);
    }

    @Override
    protected String getSelectMetaNetworksSubTitle() {
        // The two CRLF pairs leave a blank line between the instructions and the prompt.
        return DERIVED_NETWORKS_INSTRUCTIONS
                + "\r\n\r\n"
                + "Select meta-networks with the same format:";
    }

    @Override
    public void createAndAddOptionsPage() {
        datasetSchemaPage = new DatasetSchemaPage();
        super.addPageList("Derived Data", "Select the data format of the meta-networks and the operation.",
                datasetSchemaPage);
    }

    public Object doInBackground() throws Exception {
        try {
            // RECOMPUTE_NETWORKS and REMOVE_NETWORKS are the only Operation values, so each
            // selection runs exactly one branch.
            switch (getSelectedOperation()) {
                case RECOMPUTE_NETWORKS:
                    recomputeDerivedNetworks();
                    break;
                case REMOVE_NETWORKS:
                    removeDerivedNetworks();
            }
        } catch (Exception e) {
            // A schema is always selected here, since the options page refuses to go on without one.
            if (getSelectedSchema() != null) {
                // Returning false makes processResult false, so no success message follows the
                // error.
                JOptionPane.showMessageDialog(this, "<html>There was an unexpected error:<br>" + e.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    public boolean processResult(Object result) {
        // Only Boolean.TRUE counts as success. This override does not call the base version, so a
        // false result ends the apply with no further message.
        return Boolean.TRUE.equals(result);
    }

    private Operation getSelectedOperation() {
        return datasetSchemaPage.getSelectedOperation();
    }

    /**
     * Returns true if graph attributes are to be computed.
     */
    private boolean isComputeDerivedAttributes() {
        return datasetSchemaPage.isComputeDerivedAttributes();
    }

    private String[] getSelectedDerivedGraphIds() {
        return datasetSchemaPage.getSelectedDerivedGraphIds();
    }

    private IDatasetSchema getSelectedSchema() {
        return datasetSchemaPage.getSelectedSchema();
    }

    private IMetaMatrixSeries getSelectedMetaMatrixSeries() {
        return new MetaMatrixCompoundSeries(getSelectedMetaMatrixList());
    }

    private void recomputeDerivedNetworks() {
        try {
            // Cleared in the finally block, so the cursor is restored even when the report
            // computation throws.
            BusyCursor.set(this);
            IDatasetSchema schema = getSelectedSchema();
            if (schema != null) {
                // Passes the compound series of chosen meta-networks, the schema name, the checked
                // graph ids and the attribute flag (always true); the last argument is null.
                Reports.computeReportDerivedData(
                        getSelectedMetaMatrixSeries(),
                        schema.getName(),
                        getSelectedDerivedGraphIds(),
                        isComputeDerivedAttributes(),
                        null);
            }
        } finally {
            BusyCursor.clear(this);
        }
    }

    private void removeDerivedNetworks() {
        MetaMatrixGuiUtils.foreachDisableEventsThenFireChangeEvent(getSelectedMetaMatrixSeries(),
                new Consumer<MetaMatrix>() {
                    public void accept(MetaMatrix metaMatrix) {
                        String[] graphIds = getSelectedDerivedGraphIds();
                        for (String graphId : graphIds) {
                            Graph graph = metaMatrix.getGraph(graphId);
                            // An id missing from a given meta-network gives null from getGraph and
                            // is skipped, so meta-networks that lack some derived graphs are left
                            // as they are.
                            if (graph != null) {
                                metaMatrix.removeGraph(graph);
                            }
                        }
                    }
                });
    }

}
