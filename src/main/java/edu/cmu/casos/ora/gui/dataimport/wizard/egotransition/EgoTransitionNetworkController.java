/*
 * Runs the finish step of an ego-transition import wizard. It collects options from two wizard
 * pages into Parameters, picks a new or existing dynamic network, and reads a delimited table on a
 * background worker behind a progress pane, reporting the outcome in dialogs. advance filters rows
 * through the accept-only test. Each accepted row links its ego node to the node named in each
 * visit-graph column, inside a keyframe chosen by the row's date or its row number.
 * createTransitionGraphs then derives transition, duration, entry/exit, dimension and summed visit
 * graphs into a separate transitions matrix, while errors pass between methods through the shared
 * errorMessage field.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.egotransition.EgoTransitionDimensionController;
import edu.cmu.casos.dataimport.egotransition.Parameters;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.loom.algorithms.EntryExitInfo;
import edu.cmu.casos.loom.algorithms.TransitionCalculations;
import edu.cmu.casos.loom.algorithms.VisitCalculations;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;

import java.awt.Window;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Holds the wizard's page managers and the header model they share; one instance serves the whole
 * import, and each call to run resets its error state.
 */
public class EgoTransitionNetworkController {

    private final OraController oraController;
    private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
    /**
     * Set through setters after construction; fireHeaderListModelChange, clickFinish and run
     * dereference both pages, so both must be set before any of those is used.
     */
    private EgoTransitionNetworkPageOneManager egoNetworkPageOne;
    private EgoTransitionNetworkPageTwoManager egoNetworkPageTwo;
    /**
     * Rebuilt from the chosen file at the start of each run; its delimiter is what the table
     * reader splits on.
     */
    private final HeaderListModel headerListModel = new HeaderListModel();
    /**
     * Null means no error; the run methods' catch blocks set it, and any non-null value makes
     * hasError return true.
     */
    private String errorMessage;

    public EgoTransitionNetworkController(OraController oraController, SelectMetaMatrixPageManager selectMetaMatrixPageManager) {
        this.oraController = oraController;
        this.selectMetaMatrixPageManager = selectMetaMatrixPageManager;
    }

    public OraController getOraController() {
        return oraController;
    }

    public HeaderListModel getHeaderListModel() {
        return headerListModel;
    }

    public EgoTransitionNetworkPageOneManager getEgoNetworkPageOne() {
        return egoNetworkPageOne;
    }

    public void setEgoNetworkPageOne(EgoTransitionNetworkPageOneManager egoNetworkPageOne) {
        this.egoNetworkPageOne = egoNetworkPageOne;
    }

    public EgoTransitionNetworkPageTwoManager getEgoNetworkPageTwo() {
        return egoNetworkPageTwo;
    }

    public void setEgoNetworkPageTwo(EgoTransitionNetworkPageTwoManager egoNetworkPageTwo) {
        this.egoNetworkPageTwo = egoNetworkPageTwo;
    }

    /**
     * Notifies page one, then page two; if either page is unset this throws NullPointerException.
     */
    public void fireHeaderListModelChange() {
        egoNetworkPageOne.headerListModelChanged();
        egoNetworkPageTwo.headerListModelChanged();
    }

    /**
     * Attempt to save the data imported through this dialog.
     *
     * @param parentFrame the parent window.
     * @return true if the import succeeded.
     */
    public boolean clickFinish(Window parentFrame) {
        // Declared outside the try so the finally block can reach it; it stays null only if an
        // exception occurs before a network is chosen or created.
        DynamicMetaNetwork aDynamicMetaNetwork = null;
        boolean aSuccess;
        try {
            Parameters aParameters = new Parameters();
            // Both pages write into the same Parameters object; if both set the same field, page
            // two's value wins because it runs second.
            egoNetworkPageOne.populateControls(aParameters);
            egoNetworkPageTwo.populateControls(aParameters);
            String aMetaMatrixName;
            // For a new network the name typed in the wizard is the base, e.g. "Survey" gives
            // "Survey - Trails" here and "Survey - Transitions" for the matrix below; when
            // extending, the existing network's id is the base.
            if (selectMetaMatrixPageManager.isCreateNewMetaMatrix()) {
                aDynamicMetaNetwork = new DynamicMetaNetwork();
                aDynamicMetaNetwork.setMetaMatrixEmulation(false);
                aMetaMatrixName = selectMetaMatrixPageManager.getCreateNewMetaMatrixId();
                aDynamicMetaNetwork.setId(aMetaMatrixName + " - Trails");
            } else {
                aDynamicMetaNetwork = selectMetaMatrixPageManager.getMetaMatrixToExtend();
                aDynamicMetaNetwork.setMetaMatrixEmulation(false);
                aMetaMatrixName = aDynamicMetaNetwork.getId();
            }
            MetaMatrix aTransitionNetwork = new MetaMatrix(aMetaMatrixName + " - Transitions");

            // Need to turn off events during import
            aDynamicMetaNetwork.setEnableEvents(false);
            aSuccess = run(parentFrame, aParameters, aDynamicMetaNetwork, aTransitionNetwork);
            // The trails network is added to the dataset only when it was newly created and
            // isReturnTrailsDynamicMetaNetwork is set; the transitions matrix is added on every
            // success.
            if (aSuccess) {
                if (selectMetaMatrixPageManager.isCreateNewMetaMatrix() && aParameters.isReturnTrailsDynamicMetaNetwork) {
                    oraController.getDatasetModel().add(aDynamicMetaNetwork);
                }
                oraController.getDatasetModel().add(aTransitionNetwork);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, "<html>An unexpected error occurred:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        } finally {
            // Runs after success, failure or cancel alike, so events are re-enabled and exactly
            // one change event fires once the import ends.
            if (aDynamicMetaNetwork != null) {
                aDynamicMetaNetwork.setEnableEvents(true);
                aDynamicMetaNetwork.fireChangeEvent();
            }
        }
        return aSuccess;
    }

    /**
     * Returns true on success or when the file has no rows, and false on a short first row, a
     * cancel, a recorded error or an exception.
     */
    public boolean run(Window parentFrame, Parameters parameters, DynamicMetaNetwork outputDynamicMetaNetwork, MetaMatrix outputTransitionGraphMetaMatrix) {

        // Cleared first so a message left from an earlier run cannot make this run report failure.
        clearError();
        ITableReader aTableReader = null;
        try {
            HeaderListModel aHeaderListModel = headerListModel;
            // The header model is rebuilt from the file first, and its delimiter is then used to
            // open the reader.
            aHeaderListModel.create(egoNetworkPageOne.getFilename());

            aTableReader = TableReaderFactory.create(egoNetworkPageOne.getFilename(), aHeaderListModel.getDelimiter());

            // The first row is read here and only checked for width, so the importer receives the
            // reader already past it; a row with fewer than two cells returns false without a
            // dialog.
            if (aTableReader.advance()) {
                if (aTableReader.getRow().length < 2) {
                    return false;
                }

                // The importer receives this controller together with the reader, the parameters
                // and both outputs; execute runs it behind a progress pane titled Importing.
                SwingWorkerImporter aImporter = new SwingWorkerImporter(this, aTableReader, parameters, outputDynamicMetaNetwork, outputTransitionGraphMetaMatrix);
                final SwingWorkerProgressPane aProgressPane = new SwingWorkerProgressPane(aImporter, parentFrame, "Importing...");
                aProgressPane.execute();
                // Cancel is checked before the error message, so a canceled import is reported as
                // canceled even if an error was also recorded.
                if (aProgressPane.isCanceled()) {
                    JOptionPane.showMessageDialog(parentFrame, "<html>The import has been canceled.", "Canceled", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (hasError()) {
                    JOptionPane.showMessageDialog(parentFrame, "<html>A parsing error occured. <br>" + getErrorMessage(), "Unexpected Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                JOptionPane.showMessageDialog(parentFrame, "The data imported successfully.", "Import Successful", JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parentFrame,
                    "<html>An error occurred when opening file: <br>" + egoNetworkPageOne.getFilename()
                    + "<br><br>Please check the file and try again.", "Error Opening File", JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, "<html>An unexpected error occured. <br>Some or all of the networks may not have been loaded.<br>" + e.getMessage(), "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }

        // Empty file: nothing to import.
        return true;
    }

    /**
     * Imports every row into a single keyframe and counts transitions between consecutive rows of
     * the same ego directly in that frame. It returns hasError, so true means a message was
     * recorded; input with no accepted rows returns true immediately.
     */
    @Deprecated
    public boolean runDirectNoDateColumn(ITableReader inputFile, Parameters parameters, DynamicMetaNetwork metaNets) {
        // The lookup with a null date stands for the single undated frame; when it yields null, a
        // frame named after the network id is created and added.
        MetaMatrix currentMetaNetworkGraph = metaNets.getKeyframeMetaNetwork(null);
        if (currentMetaNetworkGraph == null) {
            // No date column - the dataset will have one timeframe, so get the first one if one exists, and if not create it.
            currentMetaNetworkGraph = new MetaMatrix(metaNets.getId());
            metaNets.addKeyframe(currentMetaNetworkGraph);
        }
        try {
            String[] currentRow = advance(inputFile, parameters);
            if (currentRow == null) {
                return true;
            }
            // A copy keeps previousRow independent of the array the reader returned for this row.
            String[] previousRow = Arrays.copyOf(currentRow, currentRow.length);

            // Do the first element before the loop.
            createEgoPathLinks(currentMetaNetworkGraph, parameters, previousRow);

            // Do the rest.
            while ((currentRow = advance(inputFile, parameters)) != null) {
                OrgNode egoNode = createEgoPathLinks(currentMetaNetworkGraph, parameters, currentRow);
                if (egoNode != null) {// Ignore if the first entry is blank.
                    String currentEgoId = currentRow[parameters.egoIndex];
                    String previousEgoId = previousRow[parameters.egoIndex];
                    // A transition is counted only between consecutive accepted rows with the same
                    // ego id: rows (A, loc1) then (A, loc2) add 1 to loc1 to loc2 in column 1's
                    // transition graph, while (A, loc2) then (B, loc3) add nothing.
                    if (currentEgoId.equals(previousEgoId)) {
                        for (int i = 0; i < parameters.getSize(); i++) {
                            final GraphInfo aTransitionGraph = parameters.transitionGraphs[i];
                            if ((aTransitionGraph != null)) {
                                OrgNode previousNode = getOrCreatePathNode(currentMetaNetworkGraph, parameters, parameters.nodesets[i], previousRow[i]);
                                OrgNode currentNode = getOrCreatePathNode(currentMetaNetworkGraph, parameters, parameters.nodesets[i], currentRow[i]);
                                // A null at either end, possible when node creation is off, skips
                                // that column for this pair of rows.
                                if ((previousNode != null) && (currentNode != null)) {
                                    aTransitionGraph.getOrCreate(currentMetaNetworkGraph).incrementLinkValue(previousNode, currentNode, 1.0F);
                                }
                            }
                        }
                    }
                }
                // previousRow moves on with every accepted row, including rows whose ego node was
                // null, so the next comparison is made against this row.
                previousRow = Arrays.copyOf(currentRow, currentRow.length);
            }
        } catch (Exception e) {
            setErrorMessage("An unexpected error occurred: " + e.getMessage());
        }
        return hasError();
    }

    /**
     * Stores the row's entry and exit cells as property values on the ego node, for whichever of
     * the two has a column index; a null ego records nothing.
     */
    private void createEntryExitValues(String[] currentRow, OrgNode egoNode, Parameters parameters) {
        if (egoNode != null) {
            if (parameters.entry.columnIndex != null) {
                egoNode.getOrCreateProperty(EntryExitInfo.ENTRY_PROPERTY_ID).addValue(currentRow[parameters.entry.columnIndex]);
            }
            if (parameters.exit.columnIndex != null) {
                egoNode.getOrCreateProperty(EntryExitInfo.EXIT_PROPERTY_ID).addValue(currentRow[parameters.exit.columnIndex]);
            }
        }
    }

    /**
     * Puts each accepted row's visit links into the keyframe for its date, then builds the
     * transition graphs once after the last row. It returns hasError, so true means a message was
     * recorded.
     */
    public boolean runDateColumn(ITableReader inputFile, Parameters parameters, DynamicMetaNetwork dynamicMetaMatrix, MetaMatrix outputTransitionNetworkMetaMatrix) {
        try {
            // Counts accepted rows from 1; without a date column each row gets its own keyframe
            // named by this number, e.g. the third accepted row lands in frame "3".
            int rowNumber = 1;
            String[] currentRow;
            while ((currentRow = advance(inputFile, parameters)) != null) {
                MetaDate aFrameDate = null;
                if (parameters.useDateColumn) {
                    // Load these transitions into the date.
                    final String aDateString = currentRow[parameters.dateParameters.dateColumnIndex];
                    aFrameDate = parameters.dateParameters.dateInfo.getDate(aDateString);
                } else {
                    // There is no date column, so this is a series naturally differentiated by row number.
                    aFrameDate = new MetaDate(Integer.toString(rowNumber));
                }
                // A row whose date string yields no MetaDate adds no links, although rowNumber
                // still increments.
                if (aFrameDate != null) {
                    // Get or create the keyframe meta matrix for the date
                    MetaMatrix currentMetaMatrix = dynamicMetaMatrix.getOrCreateKeyframeMetaNetwork(aFrameDate);
                    createEgoPathLinks(currentMetaMatrix, parameters, currentRow);
                }
                ++rowNumber;
            }
            // Runs only after every row is placed, because the transitions are computed over the
            // full keyframe list.
            createTransitionGraphs(parameters, dynamicMetaMatrix, outputTransitionNetworkMetaMatrix);
        } catch (Exception e) {
            setErrorMessage("An unexpected error occurred: " + e.getMessage());
            e.printStackTrace();
        }
        return hasError();
    }

    /**
     * For each column that has both a visit graph and a transition graph, derives that column's
     * transition graphs from the per-keyframe visit graphs into the output matrix, then adds the
     * summed visit graph; with no keyframes it produces nothing.
     */
    private void createTransitionGraphs(Parameters parameters, DynamicMetaNetwork dynamicMetaMatrix, MetaMatrix outputTransitionNetworkMetaMatrix) {
        if (dynamicMetaMatrix.getKeyframeCount() == 0) {
            return;
        }

        List keyframeList = dynamicMetaMatrix.getKeyframeList();
        TransitionCalculations transitionCalculations = new TransitionCalculations();
        VisitCalculations visitCalculations = new VisitCalculations();
        // The duration increment is set once on the single TransitionCalculations object, which is
        // reused for every column.
        if (    parameters.dateParameters.isCreateTransitionDurationNetworks) {
            transitionCalculations.setDurationIncrementOption(parameters.dateParameters.transitionDurationPeriod.getDateIncrementOption());
        }
        for (int i = 0; i < parameters.getSize(); ++i) {
            final GraphInfo aVisitGraph = parameters.visitGraphs[i];
            final GraphInfo aTransitionGraph = parameters.transitionGraphs[i];
            if ((aVisitGraph != null) && (aTransitionGraph != null)) {
                transitionCalculations.setOutputTransitionCountGraphInfo(aTransitionGraph);
                if (parameters.dateParameters.isCreateTransitionDurationNetworks) {
                    // The duration graph copies the column's transition graph settings under an id
                    // with "-duration" appended, e.g. "loc" becomes "loc-duration".
                    final GraphInfo aTransitionDurationGraph = parameters.transitionGraphs[i].clone();
                    aTransitionDurationGraph.id += "-duration";
                    transitionCalculations.setOutputTransitionDurationGraphInfo(aTransitionDurationGraph);
                }
                transitionCalculations.setMultipleLocationOption(parameters.multipleLocationOption);
                // Windowing replaces the direct graph and skips the entry, exit and dimension
                // graphs; the visit union sum below is built in both cases.
                if (parameters.dateParameters.useWindowing) {
                    transitionCalculations.createWindowTransitionGraph(keyframeList, parameters.dateParameters.windowPeriod.getDateIncrementOption(), parameters.dateParameters.windowAmount, aVisitGraph, outputTransitionNetworkMetaMatrix);
                } else {
                    transitionCalculations.createDirectTransitionGraph(keyframeList, aVisitGraph, outputTransitionNetworkMetaMatrix);

                    if (parameters.entry.enabled) {
                        EntryExitInfo entryInfo = new EntryExitInfo(true);
                        // With no entry column, the fixed nodeId from parameters is passed; with a
                        // column, the per-row values were stored on ego nodes by
                        // createEntryExitValues and nodeId stays null.
                        entryInfo.nodeId = parameters.entry.columnIndex == null ? parameters.entry.nodeId : null;
                        transitionCalculations.createEntryExitTransitions(entryInfo, keyframeList, aVisitGraph, outputTransitionNetworkMetaMatrix);
                    }

                    if (parameters.exit.enabled) {
                        EntryExitInfo exitInfo = new EntryExitInfo(false);
                        exitInfo.nodeId = parameters.exit.columnIndex == null ? parameters.exit.nodeId : null;
                        transitionCalculations.createEntryExitTransitions(exitInfo, keyframeList, aVisitGraph, outputTransitionNetworkMetaMatrix);
                    }

                    // Adds one more transition graph per selected dimension column, built from the
                    // whole dynamic network with the same entry and exit settings.
                    for (Integer dimensionIndex : parameters.dimensions) {
                        EgoTransitionDimensionController.createTransitionGraph(dynamicMetaMatrix, aVisitGraph, dimensionIndex, parameters.entry, parameters.exit, outputTransitionNetworkMetaMatrix);
                    }
                }
                // Sums the visit graph across all keyframes into the output matrix, passing
                // aVisitGraph both as the source and as the output graph info.
                visitCalculations.createVisitGraphUnionSum(keyframeList, aVisitGraph, outputTransitionNetworkMetaMatrix, aVisitGraph);
            }
        }
    }

    /**
     * Create or retrieve the ego node and create or increment the link between
     * the ego node and the visited node.
     *
     * @param metaMatrix the meta matrix to add the ego+path to.
     * @param parameters import parameters.
     * @param currentRow the current row.
     * @return the ego node added.
     */
    private OrgNode createEgoPathLinks(MetaMatrix metaMatrix, Parameters parameters, String[] currentRow) {
        // A null ego node skips the whole row, both its visit links and its entry and exit values.
        OrgNode egoNode = getOrCreateEgoNode(metaMatrix, parameters, currentRow);
        if (egoNode != null) {
            createEntryExitValues(currentRow, egoNode, parameters);
            // Each column with a visit graph adds 1 to the ego-to-cell link in this matrix, so row
            // (A, loc1) appearing twice in one keyframe gives A to loc1 a value of 2.
            for (int currentPathColumn = 0; currentPathColumn < parameters.getSize(); ++currentPathColumn) {
                final GraphInfo aVisitGraph = parameters.visitGraphs[currentPathColumn];
                if (aVisitGraph != null) {
                    OrgNode pathNode = getOrCreatePathNode(metaMatrix, parameters, parameters.nodesets[currentPathColumn], currentRow[currentPathColumn]);
                    if (pathNode != null) {
                        aVisitGraph.getOrCreate(metaMatrix).incrementLinkValue(egoNode, pathNode, 1.0F);
                    }
                }
            }
        }
        return egoNode;
    }

    private void clearError() {
        errorMessage = null;
    }

    private void setErrorMessage(String aErrorMessage) {
        errorMessage = aErrorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasError() {
        return errorMessage != null;
    }

    /**
     * With isCreateNewEgoNodes set, the row's ego id is added to the ego nodeset if absent;
     * otherwise only an existing node is looked up, and a null result makes callers skip the row.
     */
    private OrgNode getOrCreateEgoNode(MetaMatrix metaMatrix, Parameters parameters, String[] currentRow) {
        OrgNode egoNode = null;
        NodesetInfo nodesetInfo = parameters.egoNodeset;
        String egoId = currentRow[parameters.egoIndex];
        if (parameters.isCreateNewEgoNodes) {
            egoNode = nodesetInfo.getOrCreate(metaMatrix).getOrCreateNode(egoId);
        } else {
            egoNode = nodesetInfo.getOrCreate(metaMatrix).getNode(egoId);
        }
        return egoNode;
    }

    /**
     * Follows the same rule as ego nodes, driven by isCreateNewPathNodes and applied in the
     * nodeset given for the column.
     */
    private OrgNode getOrCreatePathNode(MetaMatrix metaMatrix, Parameters parameters, NodesetInfo nodesetInfo, String nodeId) {
        if (parameters.isCreateNewPathNodes) {
            return nodesetInfo.getOrCreate(metaMatrix).getOrCreateNode(nodeId);
        } else {
            return nodesetInfo.getOrCreate(metaMatrix).getNode(nodeId);
        }
    }

    /**
     * The filter applies only when the column index is 0 or more and a value is set; the match
     * ignores case, so "yes" accepts "YES". A row too short for that column throws, which ends the
     * import with an error instead of skipping the row.
     */
    private boolean acceptLine(String[] row, Parameters parameters) throws Exception {
        boolean accept = true;
        if ((parameters.acceptOnlyColumn >= 0) && (parameters.acceptOnlyColumnValue != null)) {
            if (parameters.acceptOnlyColumn < row.length) {
                accept = parameters.acceptOnlyColumnValue.equalsIgnoreCase(row[parameters.acceptOnlyColumn]);
            } else {
                throw new Exception("Illegal accept only column index.");
            }
        }
        return accept;
    }

    /**
     * Reads forward until a row passes acceptLine and returns it, or null at the end of input;
     * rows that fail the test are consumed and dropped.
     */
    private String[] advance(ITableReader reader, Parameters parameters) throws Exception {
        String[] row = null;
        while (reader.advance()) {
            row = reader.getRow();
            if (acceptLine(row, parameters)) {
                break;
            }
            // Reset so that a rejected final row is not returned when the reader runs out.
            row = null;
        }
        return row;
    }
}
