package edu.cmu.casos.ora.gui.mainview.datasets;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Worker thread implementing common process logic for MetaMatrix analysis worker implementations.
 *
 * The work on each MetaMatrix instance is delegated to an implementation of the
 * IMetaMatrixBackgroundWorker interface, e.g. for processing network metrics and other data.
 *
 */
public class MetaMatrixCancellableSwingWorker extends SwingWorker<Void, MetaMatrixCancellableSwingWorker.Error>
{
    private final Window dialog;
    private final List<MetaMatrix> keyframes;
    private final IMetaMatrixBackgroundWorker backgroundWorker;
    private boolean hadError;

    public MetaMatrixCancellableSwingWorker(Window dialog, List<MetaMatrix> keyframes, IMetaMatrixBackgroundWorker backgroundWorker)
    {
        this.dialog = dialog;
        // Copies the list so changes the caller makes later do not affect the background
        // iteration.
        this.keyframes = new ArrayList<MetaMatrix>(keyframes);
        this.backgroundWorker = backgroundWorker;
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        int progress = 0;
        for (MetaMatrix keyframe : keyframes) {
            if (isCancelled()) break;
            // Progress is reported before each keyframe, so it never reaches 100 within the loop.
            // With 4 keyframes it reports 0, 25, 50 and 75.
            setProgress(progress++ * 100 / keyframes.size());
            firePropertyChange("progressNote", "", keyframe.getId());
            
            // A failure only publishes an error; the loop continues until process cancels the
            // worker after the user answers No.
            if (!backgroundWorker.doWork(keyframe)) {
                publish(new Error(keyframe, backgroundWorker.getErrorMessage()));
            }
        }
        return null;
    }

    @Override
    public void process(List<Error> chunks)
    {
        // Set on the event thread while hadError() may be read elsewhere; it is reliable once the
        // worker is done.
        hadError |= chunks.size() > 0;
        for (Error chunk : chunks) {
            int choice = JOptionPane.showConfirmDialog(dialog, "<html>There was an error.<br>" + chunk.message + "<br>Do you wish to continue?",
                    "Error Processing Meta-Network: " + chunk.keyframe.getId(), JOptionPane.YES_NO_OPTION);
            // After a No, errors still queued in this batch are not shown. Keyframes already past
            // the cancellation check keep running in the background.
            if (choice == JOptionPane.NO_OPTION) {
                super.cancel(true);
                break;
            }
        }
    }

    public boolean hadError()
    {
        return hadError;
    }

    /**
     * A worker thread callback for performing simulations, processing and other workflow items
     * within the background process for calculating various metrics on each individual element
     * within a dataset of Keyframe MetaMatrix instances, or to perform other background processing
     * operations that may need to be run in the background.
     *
     */
    public static interface IMetaMatrixBackgroundWorker
    {
        public boolean doWork(MetaMatrix keyframe);
        public String getErrorMessage();
    }

    class Error
    {
        final MetaMatrix keyframe;
        final String message;

        Error(MetaMatrix keyframe, String message)
        {
            this.keyframe = keyframe;
            this.message = message;
        }
    }
}
