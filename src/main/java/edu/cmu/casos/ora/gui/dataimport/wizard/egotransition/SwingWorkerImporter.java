package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.egotransition.Parameters;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import javax.swing.SwingWorker;

/**
 * Runs the controller's runDateColumn on a SwingWorker background thread, with the table reader,
 * the parameters and the two network objects given at construction. The worker returns nothing and
 * publishes no progress, so any result has to come through the objects it passes on.
 */
public class SwingWorkerImporter extends SwingWorker<Void, Void> {
    final EgoTransitionNetworkController egoNetworkController;
    final ITableReader tableResults;
    final Parameters data;
    final DynamicMetaNetwork objTrails;
    final MetaMatrix objTransitions;

    public SwingWorkerImporter(EgoTransitionNetworkController egoNetworkController,
                               ITableReader tableResults,
                               edu.cmu.casos.dataimport.egotransition.Parameters data,
                               DynamicMetaNetwork objTrails,
                               MetaMatrix objTransitions) {
        this.egoNetworkController = egoNetworkController;
        this.tableResults = tableResults;
        this.data = data;
        this.objTrails = objTrails;
        this.objTransitions = objTransitions;
    }

    /**
     * If runDateColumn throws, SwingWorker keeps the exception, and get() then throws it wrapped
     * in an ExecutionException.
     */
    protected Void doInBackground() throws Exception {
        egoNetworkController.runDateColumn(tableResults, data, objTrails, objTransitions);
        return null;
    }
}
