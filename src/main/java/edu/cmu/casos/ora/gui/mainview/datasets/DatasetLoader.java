/*
 * Loads network files into a DatasetModel on a SwingWorker thread. load optionally clears the
 * model, snapshots the selected networks as replacement targets, cancels any running worker and
 * starts a new Worker whose state, progress and note property changes are relayed to every
 * ProgressListener. The Worker reads each existing file with an importer from GraphImporterFactory
 * and publishes one WorkerResult per file. process then records errors or adds and replaces
 * networks in the model, and done shows the collected errors or removes the targets that were not
 * used. cancel stops the worker and its current importer.
 */
package edu.cmu.casos.ora.gui.mainview.datasets;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterFactory;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.util.FileUtils;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Load network datasets.  Run concurrently in a worker thread.
 *
 */
public class DatasetLoader
{
    /**
     * Default value of the partial load cutoff.
     */
    public static int DEFAULT_PARTIAL_LOAD_CUTOFF = 200;

    /**
     * Read by the Worker each time process runs, so setModel during a load redirects later results
     * to the new model.
     */
    private DatasetModel model;
    /**
     * At most one worker is tracked; load replaces it and the done state change clears it.
     */
    private Worker worker;
    private int partialLoadCutoff = DEFAULT_PARTIAL_LOAD_CUTOFF;
    /**
     * Set from preference defaults; load uses whichever filter its caller passes.
     */
    private GraphImporterFilter loadFilter = new GraphImporterFilter();

    private final List<ProgressListener> listenerList = new ArrayList<ProgressListener>();

    // Actions to take upon loading
    public enum ReplacementType
    {
        /**
         * Loaded networks take the places of the selected networks in selection order; extra
         * loaded networks are appended and unused selected ones are removed after a load with no
         * errors.
         */
        REPLACE_SELECTED,
        /**
         * The model is cleared before loading, so every loaded network is appended.
         */
        REPLACE_ALL,
        APPEND,
    }

    public DatasetLoader(DatasetModel model)
    {
        this.model = model;
        restoreLoadFilterPreferences();
    }

    public void addProgressListener(ProgressListener l)
    {
        listenerList.add(l);
    }

    public DatasetModel getModel()
    {
        return model;
    }


    public void setModel(DatasetModel model)
    {
        this.model = model;
    }

    public int getPartialLoadCutoff()
    {
        return partialLoadCutoff;
    }

    public void setPartialLoadCutoff(int partialLoadCutoff)
    {
        this.partialLoadCutoff = partialLoadCutoff;
    }

    public GraphImporterFilter getFilter()
    {
        return loadFilter;
    }

    public void restoreLoadFilterPreferences()
    {
        // Each preference default is cast to Boolean, so each must hold one.
        loadFilter.setAcceptSources((Boolean) OraPreference.DYNETML_LOAD_SOURCES.getDefaultValue());
        loadFilter.setAcceptProperties((Boolean) OraPreference.DYNETML_LOAD_PROPERTIES.getDefaultValue());
        loadFilter.setNetworks((Boolean) OraPreference.DYNETML_LOAD_NETWORKS.getDefaultValue());
    }

    /**
     * Load files asynchronously.
     * @param parent parent component for error dialogs
     * @param fileList file list to load
     * @param replacementType REPLACE_ALL, REPLACE_SELECTED, or APPEND
     * @param filter for DynamicMetaNetwork parser
     */
    public void load(final Component parent, final List<File> fileList,
                     final ReplacementType replacementType,
                     final GraphImporterFilter filter)
    {
        if (replacementType == ReplacementType.REPLACE_ALL) {
            model.clear();
        }
        // Taken after any clear, so for REPLACE_ALL the list is empty because clear also empties
        // the selection; the returned list is a new one, which the Worker consumes by removing
        // entries.
        final List<DynamicMetaNetwork> replacementList = model.getSelectedDynamicMetaMatrixList();
        if (worker != null) {
            // The old worker's done skips its dialogs and removals because isCancelled is true.
            worker.cancel(true);
        }

        JFrame frame;
        if (parent instanceof JFrame) {
            frame = (JFrame) parent;
        } else {
            // A parent that is not a frame uses the frame that contains it, or else a new hidden
            // frame, so dialogs have a JFrame owner.
            Window window = SwingUtilities.getWindowAncestor(parent);
            // Dialogs need a JFrame owner: the enclosing frame, or a new hidden frame when the
            // parent is not inside one.
            frame = window instanceof JFrame ? (JFrame) window : new JFrame();
        }
        worker = new Worker(frame, fileList, replacementType, replacementList, filter);
        worker.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // SwingWorker delivers these events on the event thread; the state value prints as
                // "STARTED" or "DONE", so the ignore-case compare matches it.
                if (e.getPropertyName().equalsIgnoreCase("state")) {
                    if (e.getNewValue().toString().equalsIgnoreCase("started")) fireProgressStart();
                    else if (e.getNewValue().toString().equalsIgnoreCase("done")) {
                        fireProgressStop();
                        setWorkerNull();
                    }
                } else if (e.getPropertyName().equalsIgnoreCase("progress")) {
                    fireProgress(e.getNewValue());
                } else if (e.getPropertyName().equalsIgnoreCase("progressNote")) {
                    // Custom property fired by doInBackground before each file.
                    fireProgressNote(e.getNewValue());
                }
            }
        });
        worker.execute();
    }



    protected void fireProgress(Object newValue)
    {
        // SwingWorker progress values are Integers from 0 to 100.
        int value = (Integer) newValue;
        for (ProgressListener l : listenerList) l.update(value);

    }
 protected void fireProgressNote(Object newValue)
    {
        String note = (String) newValue;
        for (ProgressListener l : listenerList) l.progressNote(note);

    }


    protected void fireProgressStop()
    {
        for (ProgressListener l : listenerList) l.stop();
    }
    protected void fireProgressStart()
        {
            for (ProgressListener l : listenerList) l.start();
        }
        public void cancel()
    {
        if (worker != null) {
            // stop also cancels the current importer, which a plain SwingWorker cancel would not
            // reach.
            worker.stop();
        }
    }


    private void setWorkerNull()
    {
        worker = null;
    }

    private class Worker extends SwingWorker<Void, WorkerResult>
    {

        private final JFrame parent;
        private final List<File> fileList;
        private final GraphImporterFilter graphImporterFilter;
        private final List<DynamicMetaNetwork> replacementList;
        private final ReplacementType replacementType;
        /**
         * Filled in process on the event thread and read in done, so no locking is needed.
         */
        private final List<String> errorList = new ArrayList<String>();
        /**
         * Set on the background thread and read by stop from the caller's thread.
         */
        private AbstractImporter<DynamicMetaNetwork> graphImporter;

        // Called by DatasetLoader
        public Worker(JFrame parent, List<File> fileList, ReplacementType replacementType,
                      List<DynamicMetaNetwork> replacementList, GraphImporterFilter graphImporterFilter)
        {
            this.parent = parent;
            this.fileList = fileList;
            this.replacementType = replacementType;
            this.replacementList = replacementList;
            this.graphImporterFilter = graphImporterFilter;
        }

        /**
         * Cancel this and current graphImporter task. Called by the method calling the swing worker (e.g., DatasetLoader).
         */
        public void stop()
        {
            boolean canceled = this.cancel(true);
            // The importer is cancelled only when this call changed the worker to cancelled.
            if (canceled && graphImporter != null) {
                graphImporter.cancel();
            }

        }

        // Called internally by SwingWorker
        @Override
        protected Void doInBackground() throws Exception
        {
            // Float counts keep the division fractional; with 3 files the progress steps are 33,
            // 66 and 100.
            float completionCount = 0;
            final float numFiles = fileList.size();
            for (File file : fileList) {
                // Cancellation is only checked between files; the file being read is stopped only
                // by graphImporter.cancel in stop.
                if (isCancelled()) return null;
                // Missing files publish nothing but still advance the progress count.
                if (file.exists()) {
                    try {
                        final String filename = file.getAbsolutePath();
                        firePropertyChange("progressNote", "", "Loading: "+ filename + " ...");
                        WorkerResult workerResult = new WorkerResult(file);
                        try {
                            graphImporter = createGraphImporter(filename);
                            graphImporter.read(filename);
                            if (graphImporter.isError()) {
                               workerResult.errorMessage = graphImporter.getErrorMessage();
                            }
                        } catch (Exception e) {
                            // Some exceptions have a null message; toString keeps errorMessage
                            // non-null so the result counts as an error.
                            workerResult.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                        } finally {
                            if (graphImporter != null)
                                workerResult.list = graphImporter.getResults();
                        }
                        publish(workerResult);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        WorkerResult errorResult = new WorkerResult(file);
                        errorResult.errorMessage = String.valueOf(e);
                        publish(errorResult);
                    }
                }
                completionCount++;
                int percentComplete = (int) (100 * (completionCount / numFiles));
                setProgress(percentComplete);

            }
            return null;
        }


        private AbstractImporter<DynamicMetaNetwork> createGraphImporter(String filename) throws IOException
        {
            AbstractImporter<DynamicMetaNetwork> graphImporter = GraphImporterFactory.createGraphImporter(filename);
            // A null from the factory means the extension is not recognised; the IOException
            // becomes that file's error message.
            if (graphImporter == null) throw new IOException("Unknown file format: " + FileUtils.getExtension(filename, false));
            graphImporter.setFilter(graphImporterFilter);
            return graphImporter;
        }

        /**
         * Runs on the event thread with one or more results batched from publish.
         */
        @Override
        protected void process(List<WorkerResult> resultList)
        {
            for (WorkerResult result : resultList) {
                if (result.isError()) {
                    errorList.add(result.file.getName() + ": " + result.errorMessage);
                } else {
                    // Results are kept by default; once the worker is cancelled the user decides
                    // for each remaining result.
                    int continueFlag = JOptionPane.YES_OPTION;

                    if (isCancelled()) {
                        continueFlag = JOptionPane.showConfirmDialog(parent,
                                "<html>Do you want to keep what was parsed?",
                                "Load Canceled", JOptionPane.YES_NO_OPTION);
                    }
                    if (continueFlag == JOptionPane.CANCEL_OPTION) {
                        cancel(true);
                        return;
                    }
                    // Answering no skips only this result; later results in the batch are still
                    // asked about.
                    if (continueFlag == JOptionPane.YES_OPTION) {
                        for (DynamicMetaNetwork dmm : result.list) {
                            boolean replaced = false;
                            // Example: with A and B selected and three single-network files, the
                            // first replaces A at A's index, the second replaces B and the third
                            // is appended; if the first remaining target is no longer in the model
                            // the network is appended instead.
                            if (replacementType == ReplacementType.REPLACE_SELECTED && replacementList.size() > 0) {
                                final int index = model.getDynamicMetaMatrixList().indexOf(replacementList.get(0));
                                if (index >= 0) {
                                    model.replace(index, dmm);
                                    // Removing the head makes the next loaded network target the
                                    // next selected one.
                                    replacementList.remove(0);
                                    replaced = true;
                                }
                            }
                            if (!replaced) model.add(dmm);
                        }
                    }
                }
            }
        }

        @Override
        protected void done()
        {
            // A cancelled load shows no error dialog and removes nothing.
            if (isCancelled()) return;

            // After any file error the unused targets are kept and only the messages are shown,
            // one per line.
            if (!errorList.isEmpty()) {
                StringBuilder buf = new StringBuilder();
                for (String msg : errorList) buf.append(msg + "\r\n");
                WindowUtils.showTextAreaDialog(parent, "Parsing Errors", "There was an error parsing one or more files.",
                        buf.toString());
            } else {

                if (replacementType == ReplacementType.REPLACE_SELECTED) {
                    // Remove any remaining networks in replacement list
                    for (DynamicMetaNetwork dmm : replacementList) {
                        model.remove(dmm);
                    }
                }
            }

        }
    }

    /**
     * A worker thread result.
     */
    private class WorkerResult
    {
        /**
         * Networks read from the file; process uses them only when errorMessage is null.
         */
        List<DynamicMetaNetwork> list;
        File file;
        String errorMessage;

        public WorkerResult(File file)
        {
            this.file = file;
        }

        boolean isError()
        {
            return errorMessage != null;
        }
    }

    /**
     * Called on the event thread: start and stop on the worker's STARTED and DONE states, update
     * with percent complete, progressNote with the current file text.
     */
    public interface ProgressListener
    {
        public void start();

        public void update(int value);

        public void progressNote(String note);

        public void stop();
    }

}
