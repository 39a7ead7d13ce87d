/*
 * Loads dataset files and reads the current selection out of the dataset model, then creates,
 * removes, combines and transforms meta-networks, dynamic meta-networks, keyframes, deltas,
 * nodesets and graphs. Most public actions follow one pattern: collect the matching selected
 * elements, optionally confirm with a Swing dialog owned by the main frame, run the operation,
 * then either add the result to the model or fire a change event and log an event string through
 * the controller. Long-running work goes to SwingWorker subclasses wrapped in progress panes. The
 * nested workers at the end iterate a snapshot of meta-matrices, report percentage progress and
 * show per-item errors on the Swing event thread.
 */
package edu.cmu.casos.OraUI.mainview.datasets;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.MetaMatrixFactoryDialogs;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.UIelements.SwingWorkerableProgressPane;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.draft.algorithms.ConformAlgorithm;
import edu.cmu.casos.draft.algorithms.UnionDynamicMetaNetworksAlgorithm;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.draft.model.iterators.DynamicMetaMatrixAggregatedTimeSeries;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFilter;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class DatasetController {

    /**
     * Supplies the owning frame for every dialog and receives the event-log strings written after
     * each completed action.
     */
    private OraController oraController;
    /**
     * Holds the loaded dynamic meta-networks and the current selection; every selection query and
     * add or remove in this class goes through it.
     */
    private DatasetModel model;
    /**
     * Built once from the same model, so files it loads land in the model this controller edits.
     */
    private DatasetLoader loader;

    public DatasetController(OraController oraController, DatasetModel datasetModel) {
        this.oraController = oraController;
        this.model = datasetModel;
        // The loader shares the model passed here, not a copy, so loads and edits act on the same
        // dataset list.
        this.loader = new DatasetLoader(datasetModel);
    }

    /**
     * Convenience overload that uses a default import filter; it behaves like the two-argument
     * form.
     */
    public void loadMetaNetwork(File file) {
        loadMetaNetwork(file, new GraphImporterFilter());
    }

    /**
     * Client calls to import a meta-matrix or dynamic meta-network
     * @param file The meta-matrix or dynamic meta-network to import
     */
    public void loadMetaNetwork(File file, GraphImporterFilter importFilter) {
        // Wraps the single file in a one-element list so the single-file and multi-file paths
        // share the replacement prompt and the loader call.
        loadMetaNetworks(toList(file), importFilter);
    }

    public void loadMetaNetworks(List<File> fileList) {
        loadMetaNetworks(fileList, new GraphImporterFilter());
    }

    /**
     * Client calls to import a list of meta-matrices or dynamic meta-networks
     * @param fileList The files to import
     */
    public void loadMetaNetworks(List<File> fileList, GraphImporterFilter importFilter) {
        // Appending is the default. The replacement dialog only appears when at least one dynamic
        // meta-network is selected, since there is nothing to replace otherwise.
        DatasetLoader.ReplacementType replacementType = DatasetLoader.ReplacementType.APPEND;
        if ( model.getSelectedDynamicMetaMatrixList().size() > 0) {
            replacementType = promptForDataReplacement();
            // A null type means the user dismissed the dialog without choosing, so the import is
            // abandoned before any file is read.
            if (replacementType == null) {
                return;
            }
        }
        // The frame is passed so the loader can parent its own dialogs or progress display on the
        // main window.
        loader.load(getOraFrame(), fileList, replacementType);
    }

    public DatasetLoader getLoader() {
        return loader;
    }

    /**
     * @return Returns the meta-network of the first selected element; otherwise null
     */
    public MetaMatrix getSelectedParentMetaMatrix() {
        // Only the first selected element counts. A selection headed by a dynamic meta-network, or
        // by anything that is not a MetaMatrixElement, yields null.
        MetaMatrix metaMatrix = null;
        List<IDynamicMetaNetworkElement> selected = model.getSelectionList();
        if (!selected.isEmpty()) {
            IDynamicMetaNetworkElement current = selected.get(0);
            // The explicit DynamicMetaNetwork exclusion keeps a selected dynamic meta-network from
            // being treated as an ordinary meta-network.
            if ((current instanceof MetaMatrixElement) &&
                    !(current instanceof DynamicMetaNetwork)) {
                metaMatrix = ((MetaMatrixElement)current).getMetaMatrix();
            }
        }
        return metaMatrix;
    }

    /**
     * @return Returns the dynamic meta-network of the first selected element; otherwise null
     */
    public DynamicMetaNetwork getSelectedParentDynamicMetaMatrix() {
        // Asks the first selected element for its containing dynamic meta-network and casts it;
        // with an empty selection the result is null.
        IDynamicMetaNetwork metaNetwork = null;
        List<IDynamicMetaNetworkElement> selected = model.getSelectionList();
        if (!selected.isEmpty()) {
            IDynamicMetaNetworkElement current = selected.get(0);
            metaNetwork = current.getDynamicMetaNetwork();
        }
        return (DynamicMetaNetwork)metaNetwork;
    }

    /**
     * Filters the selection by type and keeps selection order; elements of other types are
     * skipped, so a selection with no graphs gives an empty list, not null.
     */
    public List<Graph> getSelectedGraphList() {
        List<Graph> graphList = new ArrayList<>();
        List<IDynamicMetaNetworkElement> selected = model.getSelectionList();
        for (IDynamicMetaNetworkElement iElement : selected) {
            if (iElement instanceof Graph) {
                graphList.add((Graph)iElement);
            }
        }
        return graphList;
    }

    public List<Nodeset> getSelectedNodesetList() {
        List<Nodeset> nodesetList = new ArrayList<>();
        List<IDynamicMetaNetworkElement> selected = model.getSelectionList();
        for (IDynamicMetaNetworkElement iElement : selected) {
            if (iElement instanceof Nodeset) {
                nodesetList.add((Nodeset)iElement);
            }
        }
        return nodesetList;
    }

    /**
     * Same type filter as the graph and nodeset lists, here keeping only deltas.
     */
    public List<DeltaMetaNetwork> getSelectedDeltaList() {
        List<DeltaMetaNetwork> deltaList = new ArrayList<>();
        List<IDynamicMetaNetworkElement> selected = model.getSelectionList();
        for (IDynamicMetaNetworkElement iElement : selected) {
            if (iElement instanceof DeltaMetaNetwork) {
                deltaList.add((DeltaMetaNetwork)iElement);
            }
        }
        return deltaList;
    }

    /**
     * Filters on the interface, so any selected element that implements IMetaNetwork is kept,
     * whatever its concrete class.
     */
    public List<IMetaNetwork> getSelectedMetaNetworkList() {
        List<IMetaNetwork> metaNetworkList = new ArrayList<>();
        List<IDynamicMetaNetworkElement> selected = model.getSelectionList();
        for (IDynamicMetaNetworkElement iElement : selected) {
            if (iElement instanceof IMetaNetwork ) {
                metaNetworkList.add((IMetaNetwork)iElement);
            }
        }
        return metaNetworkList;
    }

    public void sortMetaNetworks(Comparator<DynamicMetaNetwork> comparator) {
        // Sorts the list object the model returns, then fires a reorder event so the views redraw
        // in the new order.
        Collections.sort(model.getDynamicMetaMatrixList(), comparator);
        model.fireReorderEvent();
    }

    public void removeSelectedMetaNetworks(boolean confirm) {
        removeMetaNetworks(model.getSelectedMetaMatrixList(), confirm);
    }

    /**
     * An empty list returns before any prompt, so the user is never asked to confirm removing
     * nothing.
     */
    public void removeMetaNetworks(List<MetaMatrix> metaMatrixList, boolean confirm) {
        if (metaMatrixList.isEmpty()) {
            return;
        }
        if (confirm && !removeMetaNetworksPrompt()) {
            return;
        }

        // For each meta-matrix, its dynamic meta-network decides the removal: an emulating one (a
        // dynamic wrapper around a single meta-network) is removed from the model entirely,
        // otherwise only the keyframe at this meta-matrix's date is removed from it. Meta-matrices
        // with no dynamic container are skipped.
        for (MetaMatrix metaMatrix : metaMatrixList) {
            DynamicMetaNetwork dmn = metaMatrix.getDynamicMetaMatrix();
            if ( dmn != null ) {
                //if emulation mode
                if ( dmn.isMetaMatrixEmulation() ) {
                    //remove the dynamic meta-network
                    model.remove(dmn);
                } else {
                    //remove the keyframe from the dynamic meta-network
                    MetaMatrix removedKeyframe = dmn.removeKeyframe(metaMatrix.getDate());
                    // A null return means no keyframe matched the date. The user is told which
                    // keyframe stayed, and the loop goes on with the rest.
                    if ( removedKeyframe == null ) {
                        JOptionPane.showMessageDialog(getOraFrame(), "<html>The keyframe " + metaMatrix.getId() +
                                " could not be deleted from<br>the dynamic meta-network " +
                                metaMatrix.getDynamicMetaMatrix().getId());
                    }
                }
            }
        }
    }

    public void removeSelectedObjects(boolean confirm) {
        removeObjects(model.getSelectionList(), confirm);
    }

    /**
     * If every selected element has the same class, the matching typed remover runs with its own
     * specific prompt. A mixed selection gets one generic prompt, and each element is then removed
     * alone with its own confirmation turned off.
     */
    public void removeObjects(List<IDynamicMetaNetworkElement> selectionList, boolean confirm) {
        if ( selectionList.isEmpty() ) {
            return;
        }
        // The loop below runs over this snapshot, so it is not disturbed if a removal changes the
        // model's selection list.
        List<IDynamicMetaNetworkElement> objects = new ArrayList<>(selectionList);

        if ( isUniformSelection(selectionList) ) {
            removeUniformObjects(objects, confirm);
        } else {
            if ( confirm && !removeSelectedPrompt()) {
                return;
            }
            for( IDynamicMetaNetworkElement metaMatrixElement: objects) {
                // Confirmation was already given once above, so each single-element removal passes
                // false to avoid a prompt per item.
                removeUniformObjects(asList(metaMatrixElement), false);
            }
        }

    }

    /**
     * Dispatches on the first element's type alone; callers guarantee the list is uniform. The
     * instanceof checks run in this order, so an element matching more than one type goes to the
     * first matching branch. An element matching none of the five types is silently ignored.
     */
    private <T> void removeUniformObjects(List<T> objectList, boolean confirm) {
        if ( objectList.isEmpty() ) {
            return;
        }
        Object element = objectList.get(0);
        if ( element instanceof Nodeset) {
            // The raw List casts are unchecked; they rely on the uniform-type precondition for the
            // elements to have the type each remover expects.
            removeNodesets((List)objectList, confirm);
        } else if ( element instanceof Graph) {
            removeGraphs((List)objectList, confirm);
        } else if ( element instanceof MetaMatrix ) {
            removeMetaNetworks((List)objectList, confirm);
        } else if ( element instanceof DeltaMetaNetwork) {
            removeDeltaNetworks((List)objectList, confirm);
        } else if ( element instanceof DynamicMetaNetwork) {
            removeDynamicMetaNetworks((List)objectList, confirm);
        }
    }

    /**
     * Builds a mutable one-element list; the typed removers take lists, so single elements from a
     * mixed selection are wrapped this way.
     */
    private <T> List<T> asList(T object) {
        List<T> objectList = new ArrayList<>();
        objectList.add(object);
        return objectList;
    }

    /**
     * Proceeds only when at least one dynamic meta-network is selected, but once confirmed it
     * clears the whole model, not just the selection.
     */
    public void removeAll(boolean confirm) {
        List<DynamicMetaNetwork> dmnList = model.getSelectedDynamicMetaMatrixList();
        if ( dmnList.isEmpty() ) {
            return;
        }
        if (confirm && !removeAllPrompt()) {
            return;
        }
        model.clear();
    }

    public void removeSelectedDeltaNetworks(boolean confirm) {
        removeDeltaNetworks(getSelectedDeltaList(), confirm);
    }

    /**
     * Each delta is removed from its container by date. A delta with no container is skipped, and
     * the container is assumed to be a DynamicMetaNetwork.
     */
    public void removeDeltaNetworks(List<DeltaMetaNetwork> deltaNetworkList, boolean confirm) {
        if (deltaNetworkList.isEmpty()) {
            return;
        }
        if ( confirm && !removeDeltasPrompt() ) {
            return;
        }
        for ( DeltaMetaNetwork deltaMetaNetwork: deltaNetworkList) {
            DynamicMetaNetwork dmn = (DynamicMetaNetwork)deltaMetaNetwork.getContainer();
            if ( dmn != null ) {
                dmn.removeDelta(deltaMetaNetwork.getDate());
            }
        }
    }

    public void removeSelectedDynamicMetaNetworks(boolean confirm) {
        removeDynamicMetaNetworks(model.getSelectedDynamicMetaMatrixList(), confirm);
    }

    /**
     * Each dynamic meta-network is removed from the model as a whole, keyframes and deltas
     * included, after at most one confirmation for the entire list.
     */
    public void removeDynamicMetaNetworks(List<DynamicMetaNetwork> dmnList, boolean confirm) {
        if (dmnList.isEmpty()) {
            return;
        }
        if ( confirm && !removeDynamicMetaNetworksPrompt() ) {
            return;
        }
        for ( DynamicMetaNetwork dmn: dmnList) {
            model.remove(dmn);
        }
    }

    public void removeSelectedGraphs(boolean confirm) {
        removeGraphs(getSelectedGraphList(), confirm);
    }

    /**
     * Each graph is removed from the meta-matrix that owns it, so graphs from different
     * meta-networks can be removed in one call.
     */
    public void removeGraphs(List<Graph> graphList, boolean confirm) {
        if (graphList.isEmpty()) {
            return;
        }
        if ( confirm && !removeGraphsPrompt() ) {
            return;
        }
        for ( Graph graph: graphList) {
            graph.getMetaMatrix().removeGraph(graph);
        }
    }

    public void removeSelectedNodesets(boolean confirm) {
        removeNodesets(getSelectedNodesetList(), confirm);
    }

    /**
     * The nodeset prompt receives the list because it lists the graphs that will be removed along
     * with the nodesets.
     */
    public void removeNodesets(List<Nodeset> nodesetList, boolean confirm) {
        if (nodesetList.isEmpty()) {
            return;
        }
        if ( confirm && !removeNodesetsPrompt(nodesetList) ) {
            return;
        }
        for ( Nodeset nodeset: nodesetList) {
            // Removal goes through the owning meta-matrix. The prompt warns that incident networks
            // are removed too, so this call is expected to take them with it.
            nodeset.getMetaMatrix().removeNodeset(nodeset);
        }
    }


    /**
     * Each prompt below returns true only for an explicit Yes. No, or closing the dialog, returns
     * false, which the callers treat as cancel.
     */
    public boolean removeDynamicMetaNetworksPrompt() {
        return JOptionPane.showConfirmDialog(getOraFrame(),
                "<html>Do you want to remove the selected dynamic meta-network(s)?<br><br>" +
                        "This operation cannot be undone.",
                "Remove Dynamic Meta-Networks?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;

    }

    public boolean removeDeltasPrompt() {
        return JOptionPane.showConfirmDialog(getOraFrame(),
                "<html>Do you want to remove the selected delta(s)?<br><br>" +
                        "This operation cannot be undone.",
                "Remove Deltas?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) ==  JOptionPane.YES_OPTION;
    }

    public boolean removeMetaNetworksPrompt() {
        return JOptionPane.showConfirmDialog(getOraFrame(),
                "<html>Do you want to remove the selected meta-network(s)?<br><br>" +
                        "This operation cannot be undone.",
                "Remove Meta-Networks?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public boolean removeSelectedPrompt() {
        return JOptionPane.showConfirmDialog(getOraFrame(),
                "<html>Do you want to remove the selected item(s)?<br><br>" +
                        "This operation cannot be undone.",
                "Remove Selected?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public boolean removeAllPrompt() {
        return JOptionPane.showConfirmDialog(getOraFrame(),
                "<html>Do you want to remove all datasets?<br><br>" +
                        "This operation cannot be undone.",
                "Remove All Datasets?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public boolean removeGraphsPrompt() {
        return JOptionPane.showConfirmDialog(getOraFrame(),
                "<html>Do you want to remove the selected networks?<br><br>" +
                        "This operation cannot be undone.",
                "Remove Networks?",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Compares each element's exact runtime class with its neighbour's. Equality is transitive, so
     * adjacent checks are enough: [Graph, Graph, Nodeset] fails at the second pair. An empty list
     * counts as not uniform, and a single element counts as uniform.
     */
    public boolean isUniformSelection(List<IDynamicMetaNetworkElement> selectionList) {
        if ( selectionList.isEmpty() ) {
            return false;
        }
        for (int i = 1; i < selectionList.size(); i++) {
            if ( !areSameTypes(selectionList.get(i - 1), selectionList.get(i)) ) {
                return false;
            }
        }
        return true;
    }

    public boolean isUniformSelection() {
        return isUniformSelection(model.getSelectionList());
    }

    private boolean areSameTypes(IDynamicMetaNetworkElement element1, IDynamicMetaNetworkElement element2)  {
        // Exact class identity, not instanceof, so two subclasses of a common type count as
        // different and make the selection non-uniform.
        return element1.getClass() == element2.getClass();
    }

    /**
     * The new blank meta-network is added to the model at once and also returned, so the caller
     * can keep editing it.
     */
    public MetaMatrix createMetaMatrix(String id) {
        MetaMatrix metaMatrix = MetaMatrixFactory. createBlankMetaMatrix(id);
        model.add(metaMatrix);
        return metaMatrix;
    }

    /**
     * Targets the meta-network of the first selected element. If that element is not a plain
     * meta-network element, the overload receives null and does nothing.
     */
    public void addNewNodeset() {
        addNewNodeset(getSelectedParentMetaMatrix());
    }


    /**
     * Prompts for by nodeset id.
     * @param metaMatrix  selected metamatrix
     */
    public void  addNewNodeset(final MetaMatrix metaMatrix) {
        // Without a parent meta-network there is nowhere to put the nodeset, so no dialog is
        // shown.
        if ( metaMatrix == null ) {
            return;
        }
        final MetaMatrixFactoryDialogs.NodesetDataDialog dialog =
                new MetaMatrixFactoryDialogs.NodesetDataDialog(getOraFrame(), metaMatrix);
        // The nodeset is only created when OK fires. Cancelling the dialog leaves the meta-network
        // unchanged.
        dialog.addOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MetaMatrixFactory.NodesetData nodesetData = dialog.getNodesetData();
                try {
                    metaMatrix.createNodeset(nodesetData.id,
                            nodesetData.type.getName(), nodesetData.size);
                } catch (DuplicateNodesetException e1) {
                    e1.printStackTrace();
                }

            }
        });
        dialog.setVisible(true);
    }

    /**
     * Used by removeNodesets
     * @param nodesetList the nodesets to remove
     * @return true if the user confirmed the removal
     */
    public boolean removeNodesetsPrompt(List<Nodeset> nodesetList) {
        // Collects the graphs incident to every nodeset to be removed, so the warning names each
        // network that the removal will take with it.
        List<Graph> graphList = new ArrayList<>();
        for (Nodeset nodeset: nodesetList) {
            graphList.addAll(nodeset.getMetaMatrix().getIncidentGraphs(nodeset));
        }
        String message;
        if ( graphList.size() > 0) {
            message = "<html>Do you want to remove the nodeset(s)  <b>and the associated networks</b>?<br><br>" +
                    "This will remove the nodeset and these networks:<br><blockquote>";
            // The list is capped at ten entries. With 15 graphs, entries 1 to 10 are printed; at i
            // = 11 the line reads 15 - 11 + 1 = 5 networks more, and the loop stops.
            Integer i=0;
            for ( Graph graph: graphList) {
                i++;
                if ( i > 10 ) {
                    message += (graphList.size() - i + 1)  + " networks more...<br>";
                    break;
                } else {
                    message += graph.toString() + "<br>";
                }
            }

        } else {
            // With no incident graphs the dialog only asks about the nodeset. The closing
            // blockquote tag is still appended below, in both branches.
            message = "<html>Do you want to remove the nodeset?<br>";
        }
        message += "</blockquote><br>This operation cannot be undone.";

        return JOptionPane.showConfirmDialog(getOraFrame(),
                message,
                "Remove Nodeset?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Same parent lookup as addNewNodeset: a selection not headed by a plain meta-network element
     * makes this a no-op.
     */
    public void addNewGraph() {
        addNewGraph(getSelectedParentMetaMatrix());
    }

   /**
    * Prompts by the graph id.
    */
   public void addNewGraph(final MetaMatrix metaMatrix) {
        if ( metaMatrix == null ) {
            return;
        }
       // The dialog picks an id plus source and target nodesets; the graph is created between them
       // only when OK is pressed.
       final MetaMatrixFactoryDialogs.GraphDataDialog dialog =
               new MetaMatrixFactoryDialogs.GraphDataDialog(getOraFrame(), metaMatrix);
       dialog.addOkayButtonListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               try {
                   MetaMatrixFactory.GraphData graphData = dialog.getGraphData();
                   metaMatrix.createGraph(graphData.id, graphData.sourceNodeset, graphData.targetNodeset);
               } catch (DuplicateGraphException e1) {
                   e1.printStackTrace();
               }
           }
       });
       dialog.setVisible(true);
    }

    /**
     * @return Returns the root OraFrame.
     */
    private OraFrame getOraFrame() {
        // Every dialog in this class is parented on this frame, so each one is centered on and
        // owned by the main window.
        return oraController.getOraFrame();
    }

    /**
     * Prompts for how the loaded files should replace or extend the current meta-networks.
     * @return the chosen replacement type, or null if the dialog was cancelled
     */
    private DatasetLoader.ReplacementType promptForDataReplacement() {
        // The array order maps to the dialog's return value: showOptionDialog returns the clicked
        // option's index, and indices 0, 1 and 2 equal YES_OPTION, NO_OPTION and CANCEL_OPTION.
        String[] options = {"Replace Selected Meta-Network", "Append as Additional Meta-Network", "Replace All Meta-Networks"};
        int replaceOption = JOptionPane.showOptionDialog(getOraFrame(),
                "<html>Do you want the files you selected " +
                        " to replace only the currently selected Meta-Network, <br>to be appended " +
                        "as additional Meta-Networks, or to replace all currently loaded " +
                        "Meta-Networks?<br></html>",
                "Import Data",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        // Index 0 (Replace Selected) gives REPLACE_SELECTED, 1 (Append) gives APPEND, 2 (Replace
        // All) gives REPLACE_ALL. Closing the window returns CLOSED_OPTION, which falls to the
        // null branch.
        if ( replaceOption == JOptionPane.YES_OPTION ) {
            return DatasetLoader.ReplacementType.REPLACE_SELECTED;
        } else if ( replaceOption == JOptionPane.NO_OPTION) {
            return DatasetLoader.ReplacementType.APPEND;
        } else if ( replaceOption == JOptionPane.CANCEL_OPTION) {
            return DatasetLoader.ReplacementType.REPLACE_ALL;
        } else {
            return null;    // user closed the dialog
        }
    }

    /**
     * Prompts for the intersection method.
     * Creates a new meta-network from the selected meta-networks.
     */
    public void intersectSelectedMetaNetworks() {
        String message = "<html>This creates the intersection of the selected meta-networks.<br><br>"
                + "Select how to combine the link values:";
        String title = "Intersect Meta-Networks";
        // Every UnionIntersectMethod value is offered, with Minimum preselected. A null result
        // from the input dialog means Cancel, and nothing runs.
        TransformParameters.UnionIntersectMethod [] values = TransformParameters.UnionIntersectMethod.values();
        TransformParameters.UnionIntersectMethod defaultValue = TransformParameters.UnionIntersectMethod.Minimum;
        TransformParameters.UnionIntersectMethod selectedMethod = (TransformParameters.UnionIntersectMethod)
                JOptionPane.showInputDialog(getOraFrame(),
                        message, title, JOptionPane.QUESTION_MESSAGE,
                        null, values, defaultValue);
        if (selectedMethod != null) {
            List<MetaMatrix> parents = model.getSelectedMetaMatrixList();
            // The method is passed to the algorithm by its enum constant name, so the algorithm's
            // accepted names must match these constants.
            MetaMatrix metaMatrix = Algorithms.computeIntersect(new MetaMatrixCompoundSeries(parents), selectedMethod.name());

            // A null result adds nothing to the model, yet the event string below is logged either
            // way.
            if (metaMatrix != null) {
                // The new meta-network's id comes from the method, as in Intersect Minimum, so
                // results of different methods can be told apart.
                metaMatrix.setId("Intersect "+selectedMethod);
                model.add(metaMatrix);
            }
            oraController.addEventString("Created the intersection of meta-networks.");
        }
    }

    /**
     * Prompts for the union method.
     * Creates a new meta-network from the selected meta-networks.
     */
    public void unionSelectedMetaNetworks() {
        String message = "<html>This creates the union of the selected meta-networks.<br><br>"
                + "Select how to combine link values:";
        String title = "Union Meta-Networks";
        // Offers every EdgeValueRule, with SUM as the default. The union runs synchronously on the
        // calling thread, not in a worker.
        UnionAlgorithms.EdgeValueRule [] values = UnionAlgorithms.EdgeValueRule.values();
        UnionAlgorithms.EdgeValueRule defaultValue = UnionAlgorithms.EdgeValueRule.SUM;
        UnionAlgorithms.EdgeValueRule selectedValue = (UnionAlgorithms.EdgeValueRule)
                JOptionPane.showInputDialog(getOraFrame(),
                        message, title, JOptionPane.QUESTION_MESSAGE,
                        null, values, defaultValue);
        if (selectedValue != null) {
            List<MetaMatrix> parents = model.getSelectedMetaMatrixList();
            UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters(selectedValue);
            UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(parents), parameters, null);
            // On error the message text from the result is shown and nothing is added. On success
            // the result is renamed, for example UNION SUM, and added to the model.
            if (result.isError()) {
                JOptionPane.showMessageDialog(oraController.getOraFrame(),
                        "<html>There was a union error.<br><br>" + result.errorMessage,
                        "Union Error", JOptionPane.ERROR_MESSAGE);
            } else {
                MetaMatrix metaMatrix = result.metaMatrix;
                metaMatrix.setId("UNION "+selectedValue);
                model.add(metaMatrix);
            }
            oraController.addEventString("Created the union of meta-networks.");
        }
    }

    /**
     * Prompt for the union method.
     * Creates a new dynamic meta-network from the selected dynamic meta-networks.
     */
    public void unionSelectedDynamicMetaNetworks() {
        String message = "<html>This creates the union of the selected dynamic meta-networks.<br><br>"
                + "Select how to combine keyframes:";
        String title = "Union Dynamic Meta-Networks";
        // These methods decide how keyframes from different dynamic meta-networks are combined;
        // UNION_MAXIMUM is preselected.
        UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod [] values = UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod.values();
        UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod defaultValue = UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod.UNION_MAXIMUM;
        UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod selectedMethod = (UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod)
                JOptionPane.showInputDialog(getOraFrame(),
                        message, title, JOptionPane.QUESTION_MESSAGE,
                        null, values, defaultValue);
        if (selectedMethod != null) {
            List<DynamicMetaNetwork> parents = model.getSelectedDynamicMetaMatrixList();
            // The result is named after the chosen method, and emulation is turned off so it is
            // shown as a true dynamic meta-network, not a single meta-network.
            DynamicMetaNetwork metaNetwork = new DynamicMetaNetwork(selectedMethod.toString());
            metaNetwork.setMetaMatrixEmulation(false);
            UnionDynamicMetaNetworksAlgorithm worker =
                    new UnionDynamicMetaNetworksAlgorithm(metaNetwork, parents);
            worker.setKeyframeCombineMethod(selectedMethod);
            // The algorithm fills metaNetwork while the progress pane runs it. The result goes
            // into the model unless the pane reports cancellation, so a cancelled union never
            // appears.
            SwingWorkerableProgressPane progressDialog = new SwingWorkerableProgressPane(worker, getOraFrame(), "Creating the Union");
            progressDialog.execute();
            if ( !progressDialog.isCanceled() ) {
                model.add(metaNetwork);
            }
            oraController.addEventString("Created the union of dynamic meta-networks.");
        }
    }

    public void conformSelectedMetaNetworks() {
        // UNION is preselected. Per the prompt text, Union pads every meta-network with isolate
        // nodes and Intersect drops nodes not common to all.
        ConformAlgorithm.Method method = (ConformAlgorithm.Method) JOptionPane.showInputDialog(getOraFrame(),
                "<html>This makes the selected meta-networks all have identical nodesets.<br><br>" +
                        "There are two ways to conform: the Union method adds isolate nodes, and<br>" +
                        "the Intersect method removes nodes not common to all.<br><br>" +
                        "Select a method below:",
                "Conform Meta-Networks", JOptionPane.QUESTION_MESSAGE,
                null,
                ConformAlgorithm.Method.values(),
                ConformAlgorithm.Method.UNION);
        if ( method != null ) {
            // The selected meta-networks go to the algorithm as one compound series; no new
            // dataset is added to the model here.
            MetaMatrixCompoundSeries compoundSeries = new MetaMatrixCompoundSeries(model.getSelectedMetaMatrixList());
            ConformAlgorithm worker = new ConformAlgorithm(compoundSeries, method);
            new SwingWorkerProgressPane(worker, getOraFrame(), "Conforming").execute();
            oraController.addEventString("Conformed meta-networks.");
        }
    }


    /**
     * Calls model.update on the container of each selected meta-network that reports it is not
     * loaded. Several unloaded keyframes of one dynamic meta-network lead to one update call each.
     */
    public void reloadSelectedMetaNetworks() {
        for (MetaMatrix metaNetwork : model.getSelectedMetaMatrixList()) {
            if ( !metaNetwork.isLoaded()) {
                model.update(metaNetwork.getDynamicMetaMatrix());
            }
        }
    }

    public boolean binarizeSelectedGraphs() {
        TransformParameters parameters = new TransformParameters();
        // Only the binarize flag is set, so every other transform option keeps the default from
        // the TransformParameters constructor.
        parameters.binarize = true;

        List<Graph> graphList = getSelectedGraphList();
        // Each graph is transformed alone with a one-id array against its own meta-matrix, since
        // selected graphs may belong to different meta-networks.
        for (Graph graph : graphList) {
            String [] selectedGraphIds =  new String[] { graph.getId() };
            Algorithms.transformGraphs(graph.getMetaMatrix(), selectedGraphIds, parameters);
            oraController.addEventString("Binarized the network: " + graph.getId());
            // A change event for each graph lets open views refresh that network after its values
            // change in place.
            graph.fireChangeEvent(graph);
        }
        // The return value only says whether any graph was selected, not whether a transform
        // changed anything.
        return !graphList.isEmpty();
    }

    public boolean symmetrizeSelectedGraphs(TransformParameters.SymmetrizeMethod method) {
        TransformParameters parameters = new TransformParameters();
        parameters.symmetrize = true;
        // The method chosen by the caller travels in the parameters; the loop works like binarize,
        // one graph per transform call.
        parameters.symmetrizeMethod = method;
        List<Graph> graphList = getSelectedGraphList();
        for (Graph graph : graphList) {
            String [] selectedGraphIds =  new String[] { graph.getId() };
            Algorithms.transformGraphs(graph.getMetaMatrix(), selectedGraphIds, parameters);
            oraController.addEventString("Symmetrized the network: " + graph.getId());
            graph.fireChangeEvent(graph);
        }
        return !graphList.isEmpty();
    }

    public boolean transposeSelectedGraphs() {
        List<Graph> graphList = getSelectedGraphList();
        for (Graph graph : graphList) {
            String title = "Transpose Network";
            String message = "<html>Enter a name for the transpose of network " + graph.getId() + ":<br>";
            // The suggested name is the original id plus transposed, for example a network Friends
            // becomes Friends transposed.
            String name = (String) JOptionPane.showInputDialog(getOraFrame(), message, title,
                            JOptionPane.QUESTION_MESSAGE, null, null,
                            new String( graph.getId() + " transposed"));
            // Cancelling the name dialog for one graph skips only that graph; the loop goes on to
            // the next selected graph.
            if ( name == null ) {
                continue;
            }
            try {
                MetaMatrix metaMatrix = graph.getMetaMatrix();
                // Events stay off while the transpose builds the new graph, so listeners do not
                // react to half-built state. The finally block puts back the previous setting even
                // if the transpose throws.
                boolean eventsEnable = metaMatrix.setEnableEvents(false);
                Graph newGraph;
                try {
                    newGraph = Measures.transposeGraph(metaMatrix, graph, name);
                } finally {
                    metaMatrix.setEnableEvents(eventsEnable);
                }
                oraController.addEventString("Transposed the network: " + graph.getId());
                // A single add event announces the finished graph once events are enabled again.
                newGraph.fireAddEvent(newGraph);
            } catch (DuplicateGraphException e) {
                JOptionPane.showMessageDialog(getOraFrame(), "The transpose network name was not unique. Please try again.",
                        "Duplicate Network", JOptionPane.WARNING_MESSAGE);
                // A name clash stops the whole loop, so the remaining selected graphs are not
                // transposed in this call.
                break;
            }
        }
        // Reads the selection again, so the result only shows that graphs were selected, not how
        // many transposes succeeded.
        return !getSelectedGraphList().isEmpty();
    }

    public boolean unionSelectedGraphs(String newGraphId, Measures.CombineEdgeMethod method) throws Exception {
        // The single selected element supplies the target meta-matrix and the source and target
        // node classes. The union itself covers every selected graph, so the selected graphs are
        // expected to share these node classes.
        Graph graph = (Graph) model.getSelectedMetaMatrixElement();
        MetaMatrix metaMatrix = graph.getMetaMatrix();
        // An id that fails validation returns false before anything is created, and events stay
        // enabled.
        if ( !MetaMatrixGuiUtils.validateNetworkId(getOraFrame(), metaMatrix, newGraphId) ) {
            return false;
        }
        List<Graph> graphList = getSelectedGraphList();
        // The previous event state is kept and restored after the union fills the new graph,
        // followed by one add event for the finished graph.
        boolean eventsEnabled = metaMatrix.setEnableEvents(false);
        Graph newGraph = metaMatrix.createGraph(newGraphId, graph.getSourceNodeClass(), graph.getTargetNodeClass());
        Measures.unionGraphs(graphList, method, newGraph);
        oraController.addEventString("Created the union of the networks: " + graphList.toString());
        metaMatrix.setEnableEvents(eventsEnabled);
        newGraph.fireAddEvent(newGraph);
        return true;
    }

    public boolean intersectSelectedGraphs(String newGraphId, Measures.CombineEdgeMethod method) throws Exception {
        // Same steps as unionSelectedGraphs, with the selected graphs' links intersected instead
        // of combined into the new graph.
        Graph graph = (Graph) model.getSelectedMetaMatrixElement();
        MetaMatrix metaMatrix = graph.getMetaMatrix();
        if ( !MetaMatrixGuiUtils.validateNetworkId(getOraFrame(), metaMatrix, newGraphId) ) {
            return false;
        }
        List<Graph> graphList = getSelectedGraphList();
        boolean eventsEnabled = metaMatrix.setEnableEvents(false);
        Graph newGraph = metaMatrix.createGraph(newGraphId, graph.getSourceNodeClass(), graph.getTargetNodeClass());
        Measures.intersectGraphs(graphList, method, newGraph);
        oraController.addEventString("Created the intersection of the networks: " + graphList.toString());
        metaMatrix.setEnableEvents(eventsEnabled);
        newGraph.fireAddEvent(newGraph);
        return true;
    }

    /**
     * Links are filtered by the given criterion against the cutoff, through the shared graph
     * transform and one graph at a time.
     */
    public boolean removeEdgesFromSelectedGraphs(TransformParameters.DichotomizeCriteria criteria,
                                                              float cutoff) {
        TransformParameters parameters = new TransformParameters();
        parameters.filterEdges = true;
        parameters.filterEdgesCriteria = criteria;
        parameters.filterEdgesCutoff = cutoff;

        List<Graph> graphList = getSelectedGraphList();
        for (Graph graph : graphList) {
            String [] selectedGraphIds =  new String[] { graph.getId() };
            MetaMatrix metaMatrix = graph.getMetaMatrix();
            Algorithms.transformGraphs(metaMatrix, selectedGraphIds, parameters);
            oraController.addEventString("Filtered links from the network: " + graph.getId());
            // Unlike binarize and symmetrize, the change event here is fired on the owning
            // meta-matrix rather than on the graph.
            metaMatrix.fireChangeEvent(metaMatrix);
        }
        return !graphList.isEmpty();
    }

    /**
     * Builds a mutable list of capacity one; the single-file import path uses it to reach the
     * list-based loader.
     */
    private <T> List<T> toList(T object) {
        List<T> objectList = new ArrayList<>(1);
        objectList.add(object);
        return objectList;
    }

    /**
     * Works on the first selected delta only: it builds a keyframe at the delta's date in that
     * delta's container and then removes the delta if asked.
     */
    public void insertKeyframe(boolean removeDelta) {
        List<DeltaMetaNetwork> deltaList = getSelectedDeltaList();
        if ( deltaList.isEmpty() ) {
            return;
        }
        DeltaMetaNetwork delta = deltaList.get(0);
        DynamicMetaNetwork dmn = (DynamicMetaNetwork)delta.getContainer();
        createKeyframe(dmn, delta.getDate());
        if ( removeDelta) {
            dmn.removeDelta(delta.getDate());
        }
    }

    /**
     * A null date does nothing. Otherwise the network builds the meta-matrix state at that date,
     * and the keyframe's id becomes the formatted date string.
     */
    public void createKeyframe(DynamicMetaNetwork dynamicMetaNetwork, Date date) {
        if (date != null) {
            MetaMatrix keyframe = dynamicMetaNetwork.createMetaMatrix(date);
            keyframe.setId(MetaMatrixFactory.createDateString(keyframe.getDate()));

            if ( keyframe != null ) {
                // addKeyframe returns false when a keyframe with that date already exists; the
                // clash is only printed to the console, and the existing keyframe is kept.
                if ( !dynamicMetaNetwork.addKeyframe(keyframe) ) {
                    System.out.println("A keyframe with the date already exists: " + keyframe.getDate());
                }

            }
        }
    }
	
    /**
     * Adds every keyframe from each file to the first selected element's dynamic meta-network.
     * Nothing happens if that lookup gives null.
     */
    public void importKeyframes(File[] fileList) {
        DynamicMetaNetwork dynamicMetaNetwork = getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaNetwork == null){
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            File file = fileList[i];
            try {
                DynamicMetaNetwork importedDmn = DynamicMetaMatrixFactory.readFile(file.getAbsolutePath());
                List<MetaMatrix> keyframeList = importedDmn.getKeyframeList();
                for ( MetaMatrix metaMatrix: keyframeList) {
                    // On a date clash the exception below ends the keyframes of this file.
                    // Keyframes already added stay in place, and the remaining files are still
                    // processed.
                    boolean added = dynamicMetaNetwork.addKeyframe(metaMatrix) ;
                    if (!added) {
                        throw new Exception("A keyframe with the date already exists: "
                                + metaMatrix.getDate());
                    }
                }					
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the selected dynamic meta-network as one keyframe plus a chain of forward deltas,
     * built from the keyframes of all the given files.
     */
    public void importKeyframesAsDeltas(File[] fileList) {
        DynamicMetaNetwork dynamicMetaNetwork = getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaNetwork == null) {
            return;
        }
        List<MetaMatrix> allKeyframeList = new ArrayList<>();
        boolean readFailed = false;
        // Every file is read before anything changes, so a read failure can leave the target
        // untouched.
        for ( int i=0; i<fileList.length; i++) {
            File file = fileList[i];
            try {
                DynamicMetaNetwork importedDmn = DynamicMetaMatrixFactory.readFile(file.getAbsolutePath());
                // gather up all keyframes from all dmns
                allKeyframeList.addAll(importedDmn.getKeyframeList());
            } catch ( Exception ex) {
                ex.printStackTrace();
                readFailed = true;
            }
        }
        // One unreadable file aborts the whole import before the clear below, so the existing
        // keyframes and deltas survive.
        if ( readFailed ) {
            JOptionPane.showMessageDialog(getOraFrame(), "Some files could not be read. The dynamic meta-network was not changed.",
                    "Import Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // now clear the dynamic meta-network of keyframes and deltas.
        dynamicMetaNetwork.clear();
        // sort the keyframes by date
        DynamicMetaNetwork.sortKeyframeList(allKeyframeList);
        // go through the list of keyframes creating deltas from them.
        MetaMatrix lastKeyframe = null;
        // After the date sort, only the earliest keyframe is kept as a keyframe; each later one
        // becomes a forward delta from its predecessor. Dates A < B < C give keyframe A, delta A
        // to B, delta B to C.
        for ( MetaMatrix currentKeyframe: allKeyframeList) {
            if ( lastKeyframe == null) {  // first meta-network so add as keyframe
                if ( !dynamicMetaNetwork.addKeyframe(currentKeyframe)) {
                    System.out.println("A keyframe with the date already exists: "
                            + currentKeyframe.getDate());
                }
            } else { // create a delta from the most recent meta-network
                // A delta that fails to build is only printed. lastKeyframe still advances, so the
                // next delta starts from this keyframe and the chain has a gap.
                try {
                    DeltaMetaNetworkFactory.ForwardDelta forwardDelta = new DeltaMetaNetworkFactory.ForwardDelta(dynamicMetaNetwork,
                            lastKeyframe, currentKeyframe);
                    DeltaMetaNetwork deltaMetaNetwork = forwardDelta.getDelta();
                    dynamicMetaNetwork.addDelta(deltaMetaNetwork);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            lastKeyframe = currentKeyframe;
        }
    }

    /**
     * Adds a delta at the given date to the network, named by its formatted date string.
     */
    public void createDelta(DynamicMetaNetwork dynamicMetaNetwork, Date date) {
        String dateString = MetaMatrixFactory.createDateString(date);
        DeltaMetaNetwork deltaMetaNetwork = new DeltaMetaNetwork(dateString, dynamicMetaNetwork);
        deltaMetaNetwork.setDate(date);
        dynamicMetaNetwork.addDelta(deltaMetaNetwork);

    }
	
	
    /**
     * Emulation is turned off on the first selected element's dynamic meta-network, and the model
     * is told so that views show it with its timeline.
     */
    public void convertToDynamicMetaNetwork() {
        DynamicMetaNetwork dynamicMetaMatrix = getSelectedParentDynamicMetaMatrix();
        if ( dynamicMetaMatrix != null ) {
            dynamicMetaMatrix.setMetaMatrixEmulation(false);
            model.fireDisplayAsDynamicMetaNetwork(dynamicMetaMatrix);
        }
    }

    public void aggregateDynamicMetaNetwork() {
        final DynamicMetaNetwork dynamicMetaNetwork = getSelectedParentDynamicMetaMatrix();
        if ( dynamicMetaNetwork != null ) {
            DynamicMetaNetworkDialogs.AggregateDialog dialog =
                    new DynamicMetaNetworkDialogs.AggregateDialog(oraController.getOraFrame());
            dialog.setVisible(true);

            // The aggregate is only built and added when the dialog was not cancelled and its
            // aggregate option is chosen.
            if ( !dialog.isCancelled() && dialog.isAggregate() ) {
                DynamicMetaNetwork aggregateDynamicMetaNetwork =
                        aggregateDynamicMetaNetworkByDate(dynamicMetaNetwork, dialog.getAggregationParameters());
                oraController.getDatasetModel().add(aggregateDynamicMetaNetwork);
            }
        }
    }

    /**
     * Static, so it needs no controller instance. It returns a new dynamic meta-network with one
     * keyframe per aggregation period and leaves the input unchanged by its own code; on any
     * exception it returns null.
     */
    public static DynamicMetaNetwork aggregateDynamicMetaNetworkByDate(DynamicMetaNetwork dynamicMetaNetwork,
                                                                       AggregationAlgorithm.DateParameters parameters) {
        // The name records the settings: an input named Net aggregated by amount 2 is named Net
        // Aggregated by 2 followed by the aggregation option.
        DynamicMetaNetwork aggregateDynamicMetaNetwork = new DynamicMetaNetwork(dynamicMetaNetwork.getId() +
                " Aggregated by " + parameters.getAggregationAmount() + " " + parameters.getAggregationOption());
        aggregateDynamicMetaNetwork.setMetaMatrixEmulation(false);
        try {
            DynamicMetaMatrixAggregatedTimeSeries aggregateIterator =
                    new DynamicMetaMatrixAggregatedTimeSeries(dynamicMetaNetwork, parameters);
            // Periods whose aggregated meta-network has zero nodes are dropped, unless the
            // parameters ask to include empty periods.
            boolean filterEmpty = !parameters.isIncludeEmptyPeriods();
            for ( MetaMatrix metaMatrix: aggregateIterator) {
                // skip meta-networks with no nodes
                if (metaMatrix.getNodeCount() == 0 && filterEmpty ) {
                    continue;
                }
                aggregateDynamicMetaNetwork.addKeyframe(metaMatrix);
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
            aggregateDynamicMetaNetwork = null;
        }
        return aggregateDynamicMetaNetwork;
    }


    /**
     * Contract for per-meta-matrix work: doWork returns false on failure, and getErrorMessage must
     * then be read before the next doWork call, which overwrites it.
     */
    public static interface IMetaMatrixBackgroundWorker {
        public boolean doWork(MetaMatrix metaMatrix);
        public String getErrorMessage();
    }


    /**
     * Applies one transform task list to each meta-matrix it is given, either in place or to a
     * copy, and keeps the last error message.
     */
    public static class MetaMatrixTransformBackgroundWorker implements IMetaMatrixBackgroundWorker {
        private final TransformMetaMatrix.TaskList taskList;
        private final TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory;
        /**
         * One keyframe factory is shared by every doWork call on this worker instance.
         */
        private final KeyframeFactory keyframeFactory = new KeyframeFactory();
        /**
         * Only holds the outcome of the latest doWork call, so each call overwrites the previous
         * error or clears it to null.
         */
        private String errorMessage;

        public MetaMatrixTransformBackgroundWorker(TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory,
                                                   TransformMetaMatrix.TaskList taskList) {
            this.taskList = taskList;
            this.metaMatrixFactory = metaMatrixFactory;
        }

        @Override
        public boolean doWork(MetaMatrix metaMatrix) {
            // make a copy if applicable
            if ( metaMatrixFactory != null ) {
                metaMatrix = metaMatrixFactory.copyMetaMatrix(metaMatrix);
                metaMatrix.setId(metaMatrix.getId() + " - Transformed");
            }

            // apply the tasks in taskList; a non-null result is an error message
            errorMessage = TransformMetaMatrix.applyTransform(metaMatrix, keyframeFactory, taskList);
            return errorMessage == null;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }


    /**
     * Wraps the transform worker in a MetaMatrixSwingWorker and runs it under a progress pane
     * owned by the given window, which also parents any error prompts.
     */
    public void transformMetaNetworks(Window window, final List<MetaMatrix> metaMatrixList,
                                      TransformMetaMatrix.TaskList taskList,
                                      TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory) {
        MetaMatrixTransformBackgroundWorker transformWorker =
                new MetaMatrixTransformBackgroundWorker(metaMatrixFactory, taskList);

        SwingWorkerProgressPane progressDialog =
                new SwingWorkerProgressPane(new MetaMatrixSwingWorker(window, metaMatrixList, transformWorker), window, "Transforming...");

        progressDialog.execute();
    }

    /**
     * Template for per-meta-matrix background jobs: the base loop handles cancellation and
     * progress, and subclasses only supply the per-item step.
     */
    public abstract static class AbstractMetaMatrixSwingWorker<T,V> extends SwingWorker<T,V> {

        private final List<MetaMatrix> metaMatrixList;

        public AbstractMetaMatrixSwingWorker(Window window, Collection<MetaMatrix> metaMatrixCollection) {
            super();
            // A snapshot of the collection is taken, so later changes to the caller's collection
            // do not affect the run.
            metaMatrixList = new ArrayList<>(metaMatrixCollection);
        }

        @Override
        protected T doInBackground() throws Exception {
            int count = 0;
            for ( MetaMatrix metaMatrix: metaMatrixList) {
                if ( isCancelled() ) {
                    break;
                } else {
                    // Progress is the share of items done before this one: with 4 items it reports
                    // 0, 25, 50 and 75. An empty list never enters the loop, so nothing is divided
                    // by zero.
                    setProgress((100 * count++) / metaMatrixList.size());
                    firePropertyChange("progressNote", "",
                            metaMatrix.getId());
                    doInBackground(metaMatrix);
                }
            }

            return null;
        }

        /**
         * Runs on the background thread once per meta-matrix, in list order, unless cancellation
         * was seen first.
         */
        protected abstract void doInBackground(MetaMatrix metaMatrix);
    }

    /**
     * Runs a background worker on each meta-matrix of a list and asks whether to continue on errors.
     */
    public static class MetaMatrixSwingWorker extends SwingWorker<Void, MetaMatrixSwingWorker.Error> {

        private final IMetaMatrixBackgroundWorker backgroundWorker;
        private final List<MetaMatrix> keyframes;
        private final Window dialog;

        public MetaMatrixSwingWorker(Window window,
                                     List<MetaMatrix> metaMatrixList,
                                     IMetaMatrixBackgroundWorker backgroundWorker) {
            super();
            this.dialog = window;
            // Keeps a snapshot of the list, so the caller's list can change while the run is in
            // progress.
            this.keyframes = new ArrayList<>(metaMatrixList);
            this.backgroundWorker = backgroundWorker;
        }

        @Override
        protected Void doInBackground() throws Exception {
            int count = 0;
            // Cancellation is only checked between items, so a meta-matrix already being processed
            // is finished before the loop stops.
            for ( MetaMatrix metaMatrix: keyframes) {
                if ( isCancelled() ) {
                    break;
                } else {
                    // Same progress formula as the abstract worker: count is increased after use,
                    // so 3 items report 0, 33 and 66.
                    setProgress((100 * count++) / keyframes.size());
                    firePropertyChange("progressNote", "",
                            metaMatrix.getId());
                    if ( !backgroundWorker.doWork(metaMatrix)) {
                        // The message is read right after doWork fails, before the next call can
                        // overwrite it, and is sent to process on the event thread.
                        this.publish(new Error(metaMatrix,  backgroundWorker.getErrorMessage()));
                    }
                }
            }
            return null;
        }

        /**
         * SwingWorker may combine several published errors into one call. A No answer cancels the
         * worker, which stops the loop at its next isCancelled check, and skips the rest of this
         * batch.
         */
        @Override
        public void process(List<Error> errorList) {
            for (Error error : errorList) {
                int option = JOptionPane.showConfirmDialog(dialog,
                        "<html>There was an error.<br>" + error.message + "<br>" +
                                "Do you wish to continue?",
                        "Error Processing Meta-Network: " + error.keyframe.getId(),
                        JOptionPane.YES_NO_OPTION);
                if ( option == JOptionPane.NO_OPTION ) {
                    super.cancel(true);
                    break;
                }
            }
        }

        /**
         * Pairs a failed meta-matrix with its error message so the dialog can name it in the title
         * and show the cause in the body.
         */
        private class Error {
            final MetaMatrix keyframe;
            final String message;
            Error(MetaMatrix keyframe, String message) {
                this.keyframe = keyframe;
                this.message = message;
            }
        }
    }
}
