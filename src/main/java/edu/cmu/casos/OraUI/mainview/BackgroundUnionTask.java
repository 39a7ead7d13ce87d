/*
 * Runs a meta-network union on a worker thread and hands the result back to the union dialog. The
 * caller supplies parameters at construction and then sets either a directory or a meta-network
 * list as input. doInBackground uses the directory when both are set. done shows a message on
 * cancellation, and otherwise passes the parameters and result to the dialog's
 * processUnionResults.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class is responsible for computing the union in the background.
 * <p/>
 * The union is computed via the swing worker thread doInBackground() method.
 */
class BackgroundUnionTask extends UI_SimpleProgressTask<Void, Void> {
    private final MetaMatrixUnionDialog parent;
    private final UnionAlgorithms.UnionParameters unionParameters;

    private MetaMatrixCompoundSeries unionMetaMatrixSeries;
    private String unionDirectory;

    private UnionAlgorithms.UnionResult unionResult;

    public BackgroundUnionTask(MetaMatrixUnionDialog parent, UnionAlgorithms.UnionParameters unionParameters) {
        super(parent, "Union Meta-Networks", "working...");
        this.parent = parent;
        this.unionParameters = unionParameters;
    }

    public void setMetaMatrixList(List<MetaMatrix> unionMetaMatrixList) {
        // The list is wrapped in a compound series here, which is the form computeUnion takes.
        unionMetaMatrixSeries = new MetaMatrixCompoundSeries(unionMetaMatrixList);
    }

    public void setUnionDirectory(String unionDirectory) {
        this.unionDirectory = unionDirectory;
    }

    /**
     * Uses the union parameters to compute the union.
     * @return null.
     * @throws Exception if the union computation fails.
     */
    @Override
    protected Void doInBackground() throws Exception {
        // The order of checks decides the input: a set directory wins over a set meta-network
        // list.
        if (unionDirectory != null)
            unionResult = UnionAlgorithms.computeUnionDirectory(unionDirectory, unionParameters, workQueue);
        else if (unionMetaMatrixSeries != null)
            unionResult = UnionAlgorithms.computeUnion(unionMetaMatrixSeries, unionParameters, workQueue);
        else
            new Exception("No input union data: neither a meta-network list or directory specified.");

        return null;
    }

    @Override
    protected void done() {
        if (isCanceled()) {
            JOptionPane.showMessageDialog(getParent(), "<html>The union was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Reached whenever the task was not canceled; unionResult is whatever doInBackground
            // stored.
            parent.processUnionResults(unionParameters, unionResult);
        }

    }
}
