/*
 * Runs one piece of background work per meta-matrix on a SwingWorker thread, over a copy of the
 * collection made in the constructor. The loop reports percentage progress, plus the current
 * item's id as a "progressNote" property change. Subclasses do the work in
 * doInBackground(MetaMatrix) and call setError to flag a failure. Each flagged item is kept with
 * its message, and by default the run cancels after the first one. The worker's result is true
 * only when no error was recorded.
 */
package edu.cmu.casos.ora.gui.mainview.datasets;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingWorker;

public abstract class MetaMatrixSwingWorker<V> extends SwingWorker<Boolean, V> {
    private final List<MetaMatrix> metaMatrixList;
    private final List<Pair<MetaMatrix, String>> errorList = new ArrayList<>();
    private boolean stopAfterFirstError = true;
    private String currentErrorMessage;

    public MetaMatrixSwingWorker(Collection<MetaMatrix> metaMatrixList) {
        this.metaMatrixList = new ArrayList<MetaMatrix>(metaMatrixList);
    }

    public boolean isStopAfterFirstError() {
        return stopAfterFirstError;
    }

    public void setStopAfterFirstError(boolean stopAfterFirstError) {
        this.stopAfterFirstError = stopAfterFirstError;
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        int i= 0;
        for (MetaMatrix metaMatrix : metaMatrixList) {
            if (isCancelled()) {
                break;
            }
            // Progress is computed before the item runs, so with 4 items it reports 0, 25, 50 and
            // 75 and never reaches 100 inside the loop.
            setProgress(100 * i++ / metaMatrixList.size());

            firePropertyChange("progressNote", "", metaMatrix.getId());

            // Cleared per item so that an error set while handling an earlier item is not recorded
            // a second time.
            this.currentErrorMessage = null;
            doInBackground(metaMatrix);
            if (currentErrorMessage != null) {
                errorList.add(new Pair<MetaMatrix, String>(metaMatrix, currentErrorMessage));
                if (stopAfterFirstError) {
                    // Cancelling makes isCancelled() true, so the check at the top of the next
                    // iteration ends the loop.
                    super.cancel(true);
                }
            }
        }
        return getErrors().isEmpty();
    }

    protected abstract void doInBackground(MetaMatrix metaMatrix) throws Exception;

    protected void setError(String errorMessage) {
        this.currentErrorMessage = errorMessage;
    }

    public List<Pair<MetaMatrix, String>> getErrors() {
        return errorList;
    }

    public boolean isSuccess() {
        return errorList.isEmpty();
    }

    public String getErrorMessage() {
        // Only the first recorded error's message is returned, or null when none was recorded.
        return errorList.isEmpty() ? null : errorList.get(0).getSecond();
    }
}
