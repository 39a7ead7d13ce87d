package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * SwingWorker that runs a background process to create a union 
 *  from a list of meta-matrices.
 *   
 */
public abstract class BackgroundMetaMatrixUnionTask extends UI_SimpleProgressTask<Void, Void> {
    /** Parameters that specify how to compute the union */
    private final UnionAlgorithms.UnionParameters unionParameters;

    /** Series of the selected meta-matrices used to compute the union */
    private MetaMatrixCompoundSeries unionMetaMatrixSeries;

    /** Selected meta-network file directory that defines the meta-matrices used to compute the union */
    private String unionDirectory;
    
    /** The union result */
    private UnionAlgorithms.UnionResult unionResult;
    

    public BackgroundMetaMatrixUnionTask(Component parent, UnionAlgorithms.UnionParameters unionParameters) {
        super(parent, "Union Meta-Networks", "working...");
        this.unionParameters = unionParameters;
    }

    /**
     * Wraps the list in a compound series. A later call replaces the previous series.
     */
    public void setMetaMatrixList(List<MetaMatrix> metaMatrices) { 
        unionMetaMatrixSeries = new MetaMatrixCompoundSeries(metaMatrices);
    }
    public void setUnionDirectory(String unionDirectory) { 
    	this.unionDirectory = unionDirectory;
    }
    
    @Override
    protected Void doInBackground() throws Exception {
    	// A directory, when set, takes precedence over a meta-matrix list. If neither was set,
    	// unionResult stays null.
    	if (unionDirectory != null) {	    	
    		unionResult = UnionAlgorithms.computeUnionDirectory(unionDirectory, unionParameters, workQueue);
    	} else if (unionMetaMatrixSeries != null) {
        	unionResult = UnionAlgorithms.computeUnion(unionMetaMatrixSeries, unionParameters, workQueue);	    	
    	} else {
    		new Exception("No input union data: neither a meta-network list or directory specified.");
    	}
        return null;
    }

    // Called on the Event Despatch Thread when the calculation is complete
    @Override
    protected void done() {
        // On cancel only the message is shown, and doWhenDone is not called.
        if (this.isCanceled()) {
            JOptionPane.showMessageDialog(this.getParent(), "<html>The union was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // unionResult may be null here when no input was supplied, so implementations must accept
        // a null result.
        this.doWhenDone(unionParameters, unionResult);
    }

    /**
     * Called when the background task is finished, to do work on the Event
     * Despatch thread.
     */
    public abstract void doWhenDone(UnionAlgorithms.UnionParameters unionParameters, UnionAlgorithms.UnionResult unionResult);
}
