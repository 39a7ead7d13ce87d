/*
 * Holds the import wizard's shared inputs: file, header names, source, target and weight columns,
 * edge traits and graph info. It computes and caches analysis results lazily, running each
 * LargeScaleController job in a LargeScaleWorker behind a progress pane. Setters for file, columns
 * and edge traits clear every cached result, then fire a ChangeType event to registered listeners;
 * setGraphInfo fires without clearing. Labels come first: the degree, summary, component and
 * k-core methods obtain them through getLabels, and return null or record nothing when labels
 * can't be computed. Source and target columns and graph info must be set before any analysis is
 * requested.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.measures.largescale.DegreeType;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.measures.largescale.LargeScaleController;
import edu.cmu.casos.measures.largescale.LargeScaleDegreeInfo;
import edu.cmu.casos.measures.largescale.LargeScaleSummaryInfo;
import edu.cmu.casos.measures.largescale.LargeScaleUnimodalGraph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabels;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EventListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

public class LargeScaleGuiController  {
    /**
     * Owner for progress panes and error dialogs; null when the dialog has no owner frame.
     */
    private Component parentWindow;
    private final PreferencesModel preferencesModel;
    /**
     * Its work queue is replaced by runWithProgressPane for each job and set to null by
     * clearStatistics.
     */
    private final LargeScaleController largeScaleController = new LargeScaleController();

    private FileInfo fileInfo;
    private final HeaderListModel headerListModel = new HeaderListModel();
    /**
     * Starts non-null; isSymmetric still treats a null value as not symmetric.
     */
    private GraphEdgeTraits graphEdgeTraits = new GraphEdgeTraits();
    private LargeScaleColumnInfo sourceColumn;
    private LargeScaleColumnInfo targetColumn;
    private LargeScaleColumnInfo weightColumn;
    private GraphInfo graphInfo;

    // Computed results are cached here until the inputs change
    private LargeScaleLabels labels;
    private LargeScaleDegreeInfo degreeInfo;
    private LargeScaleSummaryInfo summaryInfo;
    private LargeScaleComponentInfo componentInfo;
    /**
     * Final and filled in place, so any holder of getKcoreInfo's reference sees new results.
     */
    private final KCoreInfo kcoreInfo = new KCoreInfo();

    /**
     * Keyed by the nested ChangeListener interface, not Swing's ChangeListener.
     */
    private final EventListenerList listenerlist = new EventListenerList();
    private OraController oraController;

    public OraController getOraController() {
        return oraController;
    }

    public void setOraController(OraController oraController) {
        this.oraController = oraController;
    }

    public Component getParentWindow() {
        return parentWindow;
    }

    public void setParentWindow(Component parentWindow) {
        this.parentWindow = parentWindow;
    }

    public LargeScaleGuiController(PreferencesModel preferencesModel) {
        this.preferencesModel = preferencesModel;
    }

    public LargeScaleController getLargeScaleController() {
        return largeScaleController;
    }

    public PreferencesModel getPreferencesModel() {
        return preferencesModel;
    }

    public LargeScaleController.ParseErrorHandler getParseErrorHandler() {
        return largeScaleController.getParseErrorHandler();
    }

    public void setParseErrorHandler(LargeScaleController.ParseErrorHandler parseErrorHandler) {
        largeScaleController.setParseErrorHandler(parseErrorHandler);
    }

    public void addListener(ChangeListener listener) {
        listenerlist.add(ChangeListener.class, listener);
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Any failure to read the file is printed and leaves the header list empty. Cached results are
     * still cleared and FILE_INFO is still fired.
     */
    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;

        // Update the header list: note that on files with no header row
        // this model will assign labels starting at 1.
        headerListModel.clear();
        // With skipHeaderRows at 0, the loop after the first advance never runs, so the first row
        // read is row one of the file.
        int skipHeaderRows = 0;
        try (ITableReader reader = TableReaderFactory.create(fileInfo.filename)) {
            reader.advance();
            while (skipHeaderRows-- > 0)
                reader.advance();
            String[] row = reader.getRow();
            for(int i = 0, n = row.length; i < n; i++)
                headerListModel.add(fileInfo.hasHeaderRow ? row[i] : String.valueOf(i + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearStatistics();
        fireChangeEvent(ChangeType.FILE_INFO);
    }

    public HeaderListModel getHeaderListModel() {
        return headerListModel;
    }

    public GraphEdgeTraits getGraphEdgeTraits() {
        return graphEdgeTraits;
    }

    public void setGraphEdgeTraits(GraphEdgeTraits graphEdgeTraits) {
        this.graphEdgeTraits = graphEdgeTraits;
        clearStatistics();
        fireChangeEvent(ChangeType.GRAPH_EDGE_TRAITS);
    }

    public LargeScaleColumnInfo getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(LargeScaleColumnInfo sourceColumn) {
        this.sourceColumn = sourceColumn;
        clearStatistics();
        fireChangeEvent(ChangeType.COLUMN_INFO);
    }

    public LargeScaleColumnInfo getTargetColumn() {
        return targetColumn;
    }

    public void setTargetColumn(LargeScaleColumnInfo targetColumn) {
        this.targetColumn = targetColumn;
        clearStatistics();
        fireChangeEvent(ChangeType.COLUMN_INFO);
    }

    public LargeScaleColumnInfo getWeightColumn() {
        return weightColumn;
    }

    public void setWeightColumn(LargeScaleColumnInfo weightColumn) {
        this.weightColumn = weightColumn;
        clearStatistics();
        fireChangeEvent(ChangeType.COLUMN_INFO);
    }


    public GraphInfo getGraphInfo() {
        return graphInfo;
    }

    /**
     * Unlike the other setters, this keeps cached results.
     */
    public void setGraphInfo(GraphInfo graphInfo) {
        this.graphInfo = graphInfo;
        fireChangeEvent(ChangeType.GRAPH_INFO);
    }

    /**
     * Unimodal when source and target nodesets match in both type and id; graphInfo must be
     * non-null.
     */
    public boolean isUnimodal() {
        return graphInfo.sourceNodeset.type == graphInfo.targetNodeset.type &&
                graphInfo.sourceNodeset.id == graphInfo.targetNodeset.id;
    }

    public boolean isBimodal() {
        return !isUnimodal();
    }

    public boolean isSymmetric() {
        return graphEdgeTraits == null ? false : graphEdgeTraits.isSymmetric();
    }

    /**
     * getLabels may run the label job first; the field is read only after that call has filled it.
     */
    public int getUnimodalSize() {
        return getLabels() == null ? 0 : labels.getUnimodalSize();
    }

    /**
     * Yields {source, target, weight}, or {source, target} when there is no weight column, by
     * trimming index 2 with copyOf.
     */
    public LargeScaleColumnInfo[] getLargeScaleColumnInfoArray() throws Exception {
        if (sourceColumn == null || targetColumn == null)
            throw new Exception("Source and target columns must be defined before computing column info array");

        LargeScaleColumnInfo[] array = new LargeScaleColumnInfo[3];
        array[0] = sourceColumn;
        array[1] = targetColumn;
        array[2] = weightColumn;

        if (weightColumn == null)
            array = Arrays.copyOf(array, 2);

        return array;
    }

    public LargeScaleLabels getLabels() {
        if (labels == null) {
            // If the worker sets an error, runWithProgressPane shows it and returns null. Labels
            // then stay null, and the next call tries again.
            labels = runWithProgressPane("Collecting labels...", new LargeScaleWorker<LargeScaleLabels>() {
                @Override
                protected LargeScaleLabels doInBackground() throws Exception {
                    LargeScaleLabels labels = null;
                    try {
                        labels = largeScaleController.getLargeScaleLabels(getFileInfo(), sourceColumn, targetColumn,
                                isUnimodal());
                    } catch (Exception e) {
                        setErrorMessage("<html>Error computing labels: perhaps the file has row headers?<br>" +
                            e.getMessage());
                    }

                    return labels;
                }
            });

            // Fires only when labels were freshly computed, not on cached reads.
            if (labels!= null)
                fireChangeEvent(ChangeType.lABELS);
        }

        return labels;
    }


    public void computeKCoreStatistics(
            final DegreeType degreeType,
            final boolean useEdgeWeights,
            final int k_start,
            final int k_increment,
            final boolean computeKcoreComponentCount) throws Exception {
        // Old results are cleared first, so a bimodal graph or a label failure leaves kcoreInfo
        // empty.
        kcoreInfo.clear();
        if (!isUnimodal())
            return;

        // Nothing can be computed without labels.
        if (getLabels() == null)
            return;

        // The worker returns nothing; results go into kcoreInfo. Exceptions here are not turned
        // into an error message and surface only as a printed ExecutionException.
        runWithProgressPane("Computing k-cores", new LargeScaleWorker<Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                LargeScaleLabels labels = getLabels();
                if (labels == null)
                    return null;

                // The graph is loaded once; createKCore prunes it in place at each k, so each core
                // is built from the previous one.
                LargeScaleUnimodalGraph graph = largeScaleController.loadUnimodalGraph(
                        getFileInfo(), getGraphEdgeTraits(), getLargeScaleColumnInfoArray(), labels);

                int prevDegreeSize = 0;
                // Runs until the graph is empty or the job is cancelled. With k_start 1 and
                // k_increment 1, sizes 100, 100, 60 and 0 record k=1 and k=3, skip k=2, and stop
                // after k=4.
                for(int k = k_start;
                    graph.size() > 0 && !largeScaleController.getWorkQueue().isCancelled();
                    k+= k_increment) {
                    largeScaleController.getWorkQueue().setProgress("Computing " + k + "-core...");

                    largeScaleController.createKCore(graph, degreeType, useEdgeWeights, k);
                    // Only record a k-core when it differs in size from the previous one
                    if (graph.size() == prevDegreeSize)
                        continue;

                    prevDegreeSize = graph.size();
                    // The bitset is sized by the unimodal label count, so node indices line up
                    // with the labels.
                    BitSet nodeSet = graph.getNodeset().createBitSet(getUnimodalSize());

                    if (graph.size() > 0) {
                        // A component count of -1 means it was not requested.
                        kcoreInfo.add(k, graph.size(),
                                computeKcoreComponentCount ?
                                        graph.getComponentCount() : -1,
                                graph.getGraph().getEdgeCount(),
                                graph.getGraph().getEdgeSum(),
                                graph.density(),
                                nodeSet);
                    }
                }

                graph.clear();

                return null;
            }
        });
    }

    public LargeScaleDegreeInfo getDegreeInfo() {
        // Computed once per set of inputs, then returned from the cache until clearStatistics
        // resets it.
        if (degreeInfo == null) {
            if (getLabels() == null)
                return null;

            degreeInfo = runWithProgressPane("Computing node degree...", new LargeScaleWorker<LargeScaleDegreeInfo>() {
                @Override
                protected LargeScaleDegreeInfo doInBackground() throws Exception {
                    LargeScaleDegreeInfo degreeInfo = null;
                    try {
                        LargeScaleLabels labels = getLabels();
                        if (labels != null) {
                            degreeInfo = largeScaleController.getDegreeInfo(getFileInfo(),
                                    getLargeScaleColumnInfoArray(), labels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setErrorMessage("Error computing degree info.");
                    }

                    return degreeInfo;
                }
            });
        }

        return degreeInfo;
    }

    public LargeScaleSummaryInfo getSummaryInfo() {
        if (summaryInfo == null) {
            if (getLabels() == null)
                return null;

            summaryInfo = runWithProgressPane("Computing node degree and link weights...", new LargeScaleWorker<LargeScaleSummaryInfo>() {
                @Override
                protected LargeScaleSummaryInfo doInBackground() throws Exception {
                    LargeScaleSummaryInfo summaryInfo = null;
                    try {
                        LargeScaleLabels labels = getLabels();
                        if (labels != null) {
                            summaryInfo = largeScaleController.getSummaryInfo(getFileInfo(),
                                    getLargeScaleColumnInfoArray(), labels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setErrorMessage("Error computing summary info.");
                    }

                    return summaryInfo;
                }
            });
        }

        return summaryInfo;
    }

    public LargeScaleComponentInfo getComponentInfo() {
        // Bimodal graphs return null without running a job.
        if (componentInfo == null && isUnimodal()) {
            if (getLabels() == null)
                return null;

            componentInfo = runWithProgressPane("Computing components and statistics...", new LargeScaleWorker<LargeScaleComponentInfo>() {
                @Override
                protected LargeScaleComponentInfo doInBackground() throws Exception {
                    LargeScaleComponentInfo componentInfo = null;
                    try {
                        LargeScaleLabels labels = getLabels();
                        if (labels != null) {
                            // Component membership is found first; populateComponentInfo then
                            // fills statistics into the same object using the edge traits.
                            componentInfo = largeScaleController.getComponentInfo(getFileInfo(),
                                    getLargeScaleColumnInfoArray(), labels);

                            if (componentInfo != null) {
                                largeScaleController.populateComponentInfo(getFileInfo(),
                                        getGraphEdgeTraits(),
                                        getLargeScaleColumnInfoArray(), labels, componentInfo);
                            }
                        }
                    } catch (Exception e) {
                        setErrorMessage("Error computing component info.");
                    }

                    return componentInfo;
                }
            });
        }

        return componentInfo;
    }

    public KCoreInfo getKcoreInfo() {
        return kcoreInfo;
    }

    /**
     * An error is signalled by setting a message rather than throwing; a null message means
     * success, and runWithProgressPane checks this after the run.
     */
    abstract class LargeScaleWorker<T> extends SwingWorker<T, Void> {
        private String errorMessage;

        public boolean isSuccess() {
            return errorMessage == null;
        }

        public boolean isError() {
            return !isSuccess();
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        };
    }

    /**
     * Drops every cached result and detaches the work queue; the inputs (file, columns, traits,
     * graph info) are kept.
     */
    private void clearStatistics() {
        labels = null;
        componentInfo = null;
        degreeInfo = null;
        summaryInfo = null;
        kcoreInfo.clear();
        largeScaleController.setWorkQueue(null);
    }

    private void fireChangeEvent(ChangeType type) {
        // Listeners run synchronously on the calling thread, in the order getListeners returns
        // them.
        ChangeListener[] array = listenerlist.getListeners(ChangeListener.class);
        for(ChangeListener listener : array)
            listener.stateChanged(type);
    }

    /**
     * Renders a progress pane on top of the GUI and runs a worker in the
     * background until completion or cancellation.
     *
     * @param title the text shown in the progress pane
     * @param worker the worker to run
     * @return the object returned by the worker's {@link SwingWorker#get()} method,
     *      or <code>null</code> if the operation was cancelled via the progress pane
     *      or the worker reported an error.
     */
    private <T> T runWithProgressPane(String title, LargeScaleWorker<T> worker) {
        SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(worker,
                getParentWindow(), title);
        // Installed before execute, so progress text and cancellation from LargeScaleController
        // code reach this pane.
        largeScaleController.setWorkQueue(progressPane.getWorkQueue());

        progressPane.execute();
        if (progressPane.isCanceled())
            return null;

        // If the operation didn't explicitly cancel check for other errors
        if (worker.isError()) {
            JOptionPane.showMessageDialog(getParentWindow(),
                    worker.getErrorMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Get the actual value from the worker
        T value = null;
        try {
            value = worker.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return value;
    }

    public interface ChangeListener extends EventListener {
        public void stateChanged(ChangeType type);
    }

    public enum ChangeType { FILE_INFO, COLUMN_INFO, lABELS, GRAPH_EDGE_TRAITS, GRAPH_INFO };
}
