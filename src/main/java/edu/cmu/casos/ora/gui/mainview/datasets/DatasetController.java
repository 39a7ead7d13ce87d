/*
 * Connects the Swing dialogs to the DatasetModel, so that user commands load, edit, combine and
 * remove meta-networks. Most commands start by reading the model's selection list, filtered by
 * element type or reduced to the parent of its first element. They then either change the elements
 * they find in place or add a new result to the model. Destructive commands can first ask for
 * confirmation and stop at anything other than Yes. Long-running work such as conforming, dynamic
 * unions and transforms runs inside progress panes. The OraController provides the parent frame
 * for every dialog and receives event strings describing completed changes.
 */
package edu.cmu.casos.ora.gui.mainview.datasets;

import edu.cmu.casos.algorithms.metamatrix.ConformAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.ConformAlgorithm.Method;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParameters;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersBySize;
import edu.cmu.casos.algorithms.metamatrix.aggregation.DynamicMetaMatrixAggregatedTimeSeries;
import edu.cmu.casos.algorithms.metamatrix.aggregation.MetaMatrixTimeSeriesAggregatedBySize;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.UnionDynamicMetaNetworksAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.union.UnionDynamicMetaNetworksAlgorithm.KeyframeCombineMethod;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.MetaMatrixUnionTypes;
import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.dll.UnionAlgorithms.UnionParameters;
import edu.cmu.casos.dll.UnionAlgorithms.UnionResult;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.gui.worker.SwingWorkerableProgressPane;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory.ForwardDelta;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Graph.ITransformEachEdge;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.DynamicMetaNetworkDialogs.AggregateDialog;
import edu.cmu.casos.ora.gui.mainview.MetaMatrixFactoryDialogs.GraphInfoDialog;
import edu.cmu.casos.ora.gui.mainview.MetaMatrixFactoryDialogs.NodesetInfoDialog;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix.MetaMatrixFactory;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix.TaskList;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.DichotomizeCriteria;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.Operation;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.SymmetrizeMethod;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.UnionIntersectMethod;
import edu.cmu.casos.util.FileUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Controller for the DatasetModel.
 *
 */
public class DatasetController {
    /**
     * Supplies the frame that parents every dialog and the event log fed through addEventString;
     * it also handles large-scale loading of oversized files.
     */
    private OraController oraController;
    /**
     * Holds the loaded dynamic meta-networks and the current selection. Every selection getter
     * below reads from it, and additions, removals and reorder or display events go through it.
     */
    private DatasetModel model;
    /**
     * Built once in the constructor over the same model, so files it loads land in the model this
     * controller edits.
     */
    private DatasetLoader loader;

    public DatasetController(OraController oraController, DatasetModel model) {
        this.oraController = oraController;
        this.model = model;
        loader = new DatasetLoader(model);
    }

    /**
     * Uses a freshly constructed GraphImporterFilter as the default filter for the import.
     */
    public void loadMetaNetwork(File file) {
        loadMetaNetwork(file, new GraphImporterFilter());
    }

    /**
     * Wraps the file in a one-element list, so a single file goes through the same replacement
     * prompt as a batch.
     */
    public void loadMetaNetwork(File file, GraphImporterFilter defaultFilter) {
        loadMetaNetworks(Arrays.asList(file), defaultFilter);
    }

    public void loadMetaNetworks(List<File> files) {
        loadMetaNetworks(files, new GraphImporterFilter());
    }

    public void loadMetaNetworksWithLargeDataPrompt(List<File> importFiles) {
        // An empty list returns before any size check or dialog.
        if (importFiles.isEmpty()) {
            return;
        }
        // Limit in megabytes as passed to FileUtils.isLargerThan; a lone file over it triggers the
        // selective-load prompt.
        int maxLimitMB = 100;
        File firstImportFile = importFiles.get(0);
        // Only a single-file import is checked: one 150MB file prompts, while two files of any
        // size load normally without a prompt.
        boolean isLargeFile = (importFiles.size() == 1)
            &&  FileUtils.isLargerThan(firstImportFile, maxLimitMB);
        if (isLargeFile) {
            String message = "<html>The file is larger than " + maxLimitMB
                + "MB in size.<br>Would you like to select which parts of it to load?";
            String title = "Large Scale Load";
            int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
            int answer = JOptionPane.showConfirmDialog(oraController.getOraFrame(), message, title, optionType, JOptionPane.INFORMATION_MESSAGE);
            // Cancel aborts, No loads the whole file as usual, and the remaining answer hands the
            // file to the controller's large-scale loader, which lets the user pick parts.
            if (answer == JOptionPane.CANCEL_OPTION) {
                return;
            } else if (answer == JOptionPane.NO_OPTION) {
                loadMetaNetworks(importFiles);
            } else {
                oraController.loadLargeScaleMetaNetworks(firstImportFile);
            }
        } else {
            loadMetaNetworks(importFiles);
        }
    }

    public void loadMetaNetworks(List<File> files, GraphImporterFilter defaultFilter) {
        // Append is the default; the replacement question is asked only when at least one dynamic
        // meta-network is selected, because the replace choices refer to the current selection.
        DatasetLoader.ReplacementType replacementType = DatasetLoader.ReplacementType.APPEND;
        if (model.getSelectedDynamicMetaMatrixList().size() > 0) {
            replacementType = promptForDataReplacement();
            // A null answer means the user closed or cancelled the choice dialog, so nothing is
            // loaded.
            if (replacementType == null) {
                return;
            }
        }
        OraFrame frame = getOraFrame();
        loader.load(getOraFrame(), files, replacementType, defaultFilter);
    }

    public DatasetLoader getLoader() {
        return loader;
    }

    /*** Methods about singular selection ***/
    public MetaMatrix getSelectedParentMetaMatrix() {
        // Looks only at the first selected element. It returns that element's meta-matrix when it
        // is a MetaMatrixPropertyElement but not a DynamicMetaNetwork, and null otherwise,
        // including for an empty selection. The add-nodeset, add-graph and graph union/intersect
        // commands use this as their target.
        MetaMatrix parent = null;
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        if (!selectionList.isEmpty()) {
            IDynamicMetaNetworkElement firstSelectedObject = selectionList.get(0);
            if ((firstSelectedObject instanceof MetaMatrixPropertyElement)
                    && !(firstSelectedObject instanceof DynamicMetaNetwork)) {
                parent = ((MetaMatrixPropertyElement) firstSelectedObject).getMetaMatrix();
            }
        }
        return parent;
    }

    public DynamicMetaNetwork getSelectedParentDynamicMetaMatrix() {
        // Returns the dynamic meta-network of the first selected element, cast to the concrete
        // class, or null when nothing is selected. Keyframe import and aggregation act on this
        // network.
        IDynamicMetaNetwork parent = null;
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        if (!selectionList.isEmpty()) {
            IDynamicMetaNetworkElement firstSelectedObject = selectionList.get(0);
            parent = firstSelectedObject.getDynamicMetaNetwork();
        }
        return (DynamicMetaNetwork) parent;
    }

    /*** Methods about plural selection ***/

    public List<Graph> getSelectedGraphList() {
        // Builds a new list of the selected Graph elements in selection order; it is empty when no
        // graph is selected. The three getters below follow the same filtering pattern for other
        // element types.
        List<Graph> graphList = new ArrayList<Graph>();
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        for (IDynamicMetaNetworkElement element : selectionList) {
            if (element instanceof Graph) {
                graphList.add((Graph) element);
            }
        }
        return graphList;
    }

    public List<Nodeset> getSelectedNodesetList() {
        List<Nodeset> nodesetList = new ArrayList<Nodeset>();
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        for (IDynamicMetaNetworkElement element : selectionList) {
            if (element instanceof Nodeset) {
                nodesetList.add((Nodeset) element);
            }
        }
        return nodesetList;
    }

    /**
     * Deltas are later removed from, or turned into keyframes of, the dynamic meta-network that
     * contains them.
     */
    public List<DeltaMetaNetwork> getSelectedDeltaList() {
        List<DeltaMetaNetwork> deltaList = new ArrayList<DeltaMetaNetwork>();
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        for (IDynamicMetaNetworkElement element : selectionList) {
            if (element instanceof DeltaMetaNetwork) {
                deltaList.add((DeltaMetaNetwork) element);
            }
        }
        return deltaList;
    }

    public List<IMetaNetwork> getSelectedMetaNetworkList() {
        // Keeps any selected element that implements IMetaNetwork, whatever its concrete class.
        List<IMetaNetwork> list = new ArrayList<IMetaNetwork>();
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        for (IDynamicMetaNetworkElement element : selectionList) {
            if (element instanceof IMetaNetwork) {
                list.add((IMetaNetwork) element);
            }
        }
        return list;
    }

    public void sortMetaNetworks(Comparator<DynamicMetaNetwork> comparator) {
        // Sorts the list the model returns and then fires a reorder event so the model's listeners
        // pick up the new order.
        Collections.sort(model.getDynamicMetaMatrixList(), comparator);
        model.fireReorderEvent();
    }

    /*** Methods about removing ***/
    public void removeSelectedMetaNetworks(boolean prompt) {
        // Takes its list from the model's selected meta-matrices rather than from the raw
        // selection list.
        List<MetaMatrix> selectedMetaMatrixList = model.getSelectedMetaMatrixList();
        removeMetaNetworks(selectedMetaMatrixList, prompt);
    }


    public void removeMetaNetworks(List<MetaMatrix> metaMatrixList, boolean prompt) {
        // An empty list returns before the confirmation dialog, so the user is never asked about
        // nothing.
        if (metaMatrixList.isEmpty()) {
            return;
        }

        if (prompt) {
            if (!removeMetaNetworksPrompt()) {
                return;
            }
        }

        // Meta-matrices without a dynamic parent are skipped. An emulated parent, a single
        // meta-network shown as a dynamic one, is removed from the model as a whole; otherwise
        // only the keyframe at this meta-matrix's date is removed from the parent.
        for (MetaMatrix metaMatrix : metaMatrixList) {
            DynamicMetaNetwork dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
            if (dynamicMetaMatrix != null) {
                if (dynamicMetaMatrix.isMetaMatrixEmulation()) {
                    model.remove(dynamicMetaMatrix);
                } else {
                    Date date = metaMatrix.getDate();
                    IMetaNetwork removed = dynamicMetaMatrix.removeKeyframe(date);
                    // A null return means no keyframe was removed for that date; the user is told
                    // and the loop goes on with the remaining meta-matrices.
                    if (removed == null) {
                        JOptionPane.showMessageDialog(getOraFrame(), "<html>The keyframe "
                            + metaMatrix.getId() + " could not be deleted from<br>the dynamic meta-network "
                            + metaMatrix.getDynamicMetaMatrix().getId());
                    }
                }
            }
        }
    }

    public void removeSelectedObjects(boolean prompt) {
        // Passes the model's selection list straight through; removeObjects copies it before
        // removing anything.
        List<IDynamicMetaNetworkElement> selectedObjectList = model.getSelectionList();
        removeObjects(selectedObjectList, prompt);
    }

    /*
     * Remove objects regardless of whether they are Nodeset, Graph,
     * MetaMatrix, and Delta.
     */
    @SuppressWarnings("unchecked")
    public void removeObjects(List<IDynamicMetaNetworkElement> objectList, boolean prompt) {
        // Empty input returns before any prompt.
        if (objectList.isEmpty()) {
            return;
        }
        // The loop runs over this copy, so it does not depend on the passed list staying the same
        // while elements are being removed.
        List<IDynamicMetaNetworkElement> objects = new ArrayList<IDynamicMetaNetworkElement>(objectList);
        // A uniform selection goes to a single type-specific removal that can show its own
        // tailored prompt. A mixed selection gets one generic prompt and then removes each element
        // on its own with prompting turned off, so the user is asked only once.
        if (isUniformSelection(objectList)) {
            @SuppressWarnings("rawtypes")
            List objs = objects;
            removeUniformObjects(objs, prompt);
        } else {
            if (prompt) {
                if (!removeSelectedPrompt()) {
                    return;
                }
            }

            for (IDynamicMetaNetworkElement object : objects) {
                @SuppressWarnings("rawtypes")
                List objs = Arrays.asList(object);
                removeUniformObjects(objs, false);
            }
        }
    }

    /*
     * The given list either consists of objects of the same type
     * or an empty list.
     */
    @SuppressWarnings("unchecked")
    private <T> void removeUniformObjects(List<T> objects, boolean prompt) {
        // Dispatches on the first element's type alone, relying on the caller's guarantee that all
        // elements share that type. The first matching instanceof branch wins, and an element
        // matching none of the branches is ignored.
        if (objects.isEmpty()) {
            return;
        }

        Object firstObject = objects.get(0);
        if (firstObject instanceof Nodeset) {
            List<Nodeset> nodesetList = (List<Nodeset>) objects;
            removeNodesets(nodesetList, prompt);
        } else if (firstObject instanceof Graph) {
            List<Graph> graphList = (List<Graph>) objects;
            removeGraphs(graphList, prompt);
        } else if (firstObject instanceof MetaMatrix) {
            List<MetaMatrix> metaMatrixList = (List<MetaMatrix>) objects;
            removeMetaNetworks(metaMatrixList, prompt);
        } else if (firstObject instanceof DeltaMetaNetwork) {
            List<DeltaMetaNetwork> deltaMetaNetworkList = (List<DeltaMetaNetwork>) objects;
            removeDeltaNetworks(deltaMetaNetworkList, prompt);
        } else if (firstObject instanceof DynamicMetaNetwork) {
            List<DynamicMetaNetwork> dynamicMetaNetworkList = (List<DynamicMetaNetwork>) objects;
            removeDynamicMetaNetworks(dynamicMetaNetworkList, prompt);
        }
    }

    public void removeAll(boolean prompt) {
        // The selection of dynamic meta-networks only gates the command; once confirmed,
        // model.clear() removes every dataset, selected or not.
        List<DynamicMetaNetwork> list = model.getSelectedDynamicMetaMatrixList();
        if (list.isEmpty()) {
            return;
        }

        if (prompt) {
            if (!removeAllPrompt()) {
                return;
            }
        }
        model.clear();
    }

    public void removeSelectedDeltaNetworks(boolean prompt) {
        List<DeltaMetaNetwork> selectedDeltaNetworks = getSelectedDeltaList();
        removeDeltaNetworks(selectedDeltaNetworks, prompt);
    }

    public void removeDeltaNetworks(List<DeltaMetaNetwork> selectedDeltaNetworks, boolean prompt) {
        // An empty list returns before the prompt.
        if (selectedDeltaNetworks.isEmpty()) {
            return;
        }

        if (prompt) {
            if (!removeDeltasPrompt()) {
                return;
            }
        }

        // Each delta is removed from its containing dynamic meta-network by its date; deltas with
        // no container are skipped.
        for (DeltaMetaNetwork delta : selectedDeltaNetworks) {
            // The cast assumes any non-null container is a DynamicMetaNetwork.
            DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork)delta.getContainer();
            if (dynamicMetaMatrix != null) {
                dynamicMetaMatrix.removeDelta(delta.getDate());
            }
        }
    }

    public void removeSelectedDynamicMetaNetworks(boolean prompt) {
        List<DynamicMetaNetwork> list = model.getSelectedDynamicMetaMatrixList();
        removeDynamicMetaNetworks(list, prompt);
    }

    /**
     * Removes each dynamic meta-network from the model after an optional single confirmation for
     * the whole list.
     */
    public void removeDynamicMetaNetworks(List<DynamicMetaNetwork> list, boolean prompt) {
        if (list.isEmpty()) {
            return;
        }

        if (prompt) {
            if (!removeDynamicMetaNetworksPrompt()) {
                return;
            }
        }

        for (DynamicMetaNetwork dynamicMetaMatrix : list) {
            model.remove(dynamicMetaMatrix);
        }
    }

    public void removeSelectedGraphs(boolean prompt) {
        List<Graph> graphList = getSelectedGraphList();
        removeGraphs(graphList, prompt);
    }

    public void removeGraphs(List<Graph> graphList, boolean prompt) {
        if (graphList.isEmpty()) {
            return;
        }

        if (prompt) {
            if (!removeGraphsPrompt()) {
                return;
            }
        }

        // Each graph is removed from its own meta-matrix, so a selection that spans several
        // meta-networks is handled correctly.
        for (Graph graph : graphList) {
            graph.getMetaMatrix().removeGraph(graph);
        }
    }

    public void removeSelectedNodesets(boolean prompt) {
        List<Nodeset> nodesetList = getSelectedNodesetList();
        removeNodesets(nodesetList, prompt);
    }

    /**
     * Unlike the other removals, the prompt here receives the list, because it names the networks
     * that go away along with the nodesets.
     */
    public void removeNodesets(List<Nodeset> nodesetList, boolean prompt) {
        if (nodesetList.isEmpty()) {
            return;
        }

        if (prompt) {
            if (!removeNodesetsPrompt(nodesetList)) {
                return;
            }
        }

        for (Nodeset nodeset : nodesetList) {
            // Nodesets are removed through their own meta-matrix; the prompt wording says their
            // incident networks go with them.
            nodeset.getMetaMatrix().removeNodeset(nodeset);
        }
    }

    /*** Removing Prompts ***/
    public boolean removeDynamicMetaNetworksPrompt() {
        String message = "<html>Do you want to remove the selected dynamic meta-network(s)?<br><br>This operation cannot be undone.";
        String title = "Remove Dynamic Meta-Networks?";

        int optionType = JOptionPane.YES_NO_OPTION;
        int answer = JOptionPane.showConfirmDialog(getOraFrame(), message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog returns CLOSED_OPTION, so only an explicit Yes confirms; the prompts
        // below follow the same rule.
        return (answer == JOptionPane.YES_OPTION);
    }

    public boolean removeDeltasPrompt() {
        String message = "<html>Do you want to remove the selected delta(s)?<br><br>This operation cannot be undone.";
        String title = "Remove Deltas?";

        int optionType = JOptionPane.YES_NO_OPTION;
        int answer = JOptionPane.showConfirmDialog(getOraFrame(), message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
        return (answer == JOptionPane.YES_OPTION);
    }

    public boolean removeMetaNetworksPrompt() {
        String message = "<html>Do you want to remove the selected meta-network(s)?<br><br>This operation cannot be undone.";
        String title = "Remove Meta-Networks?";
        int optionType = JOptionPane.YES_NO_OPTION;
        int answer = JOptionPane.showConfirmDialog(getOraFrame(), message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
        return (answer == JOptionPane.YES_OPTION);
    }

    public boolean removeSelectedPrompt() {
        String message = "<html>Do you want to remove the selected item(s)?<br><br>This operation cannot be undone.";
        String title = "Remove Selected?";
        int optionType = JOptionPane.YES_NO_OPTION;
        int answer = JOptionPane.showConfirmDialog(getOraFrame(), message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
        return (answer == JOptionPane.YES_OPTION);
    }

    public boolean removeAllPrompt() {
        String message = "<html>Do you want to remove all datasets?<br><br>This operation cannot be undone.";
        String title = "Remove All Datasets?";
        int optionType = JOptionPane.YES_NO_OPTION;
        int answer = JOptionPane.showConfirmDialog(getOraFrame(), message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
        return (answer == JOptionPane.YES_OPTION);
    }

    public boolean removeGraphsPrompt() {
        String message = "<html>Do you want to remove the selected networks?<br><br>This operation cannot be undone.";
        String title = "Remove Networks?";
        // The four-argument showConfirmDialog overload shows the default question icon; as with
        // the others, only Yes returns true.
        return (JOptionPane.showConfirmDialog(getOraFrame(), message, title, JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION);
    }

    public boolean isUniformSelection(List<IDynamicMetaNetworkElement> selectionList) {
        // An empty list is not uniform; a single element is.
        if (selectionList.isEmpty()) {
            return false;
        }

        // Comparing neighbours is enough because equality of exact classes is transitive. For
        // example, [Graph, Graph, Nodeset] passes at i=1 and fails at i=2.
        for (int i = 1; i < selectionList.size(); i++) {
            if (!areSameTypes(selectionList.get(i - 1), selectionList.get(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean isUniformSelection() {
        List<IDynamicMetaNetworkElement> selectionList = model.getSelectionList();
        return isUniformSelection(selectionList);
    }

    /** True iff the two objects are of the same type. */
    private boolean areSameTypes(IDynamicMetaNetworkElement o1, IDynamicMetaNetworkElement o2) {
        // Compares exact runtime classes, so a subclass instance and a parent-class instance count
        // as different types.
        return o1.getClass() == o2.getClass();
    }

    public MetaMatrix createMetaMatrix(String id) {
        // The new meta-matrix is added to the model before it is returned, so callers receive an
        // already registered instance.
        MetaMatrix metaMatrix = new MetaMatrix(id);
        model.add(metaMatrix);
        return metaMatrix;
    }

    public void addNewNodeset() {
        // Uses the first selected element's parent; when it yields null, the overload below does
        // nothing.
        MetaMatrix metaMatrix = getSelectedParentMetaMatrix();
        addNewNodeset(metaMatrix);
    }

    public void addNewNodeset(final MetaMatrix metaMatrix) {
        // A null meta-matrix, for example when nothing suitable is selected, returns without
        // showing a dialog.
        if (metaMatrix == null) return;

        final NodesetInfoDialog dialog = new NodesetInfoDialog(getOraFrame(), metaMatrix);
        // The nodeset is created only in the OK handler, from whatever the dialog holds at that
        // moment.
        dialog.addOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NodesetInfo nodesetData = dialog.getNodesetData();
                try {
                    // The nodeset type is passed by its name. A duplicate id prints a stack trace
                    // and creates nothing, with no message to the user.
                    metaMatrix.createNodeset(nodesetData.id, nodesetData.type.getName(), nodesetData.size);
                } catch (DuplicateNodesetException e1) {
                    e1.printStackTrace();
                }
            }
        });

        dialog.setVisible(true);
        dialog.dispose();
    }

    public boolean removeNodesetsPrompt(List<Nodeset> nodesetList) {
        // Collects the networks incident to every nodeset being removed, so the prompt can warn
        // that they are removed too.
        List<Graph> graphList = new ArrayList<Graph>();
        for (Nodeset nodeset : nodesetList) {
            graphList.addAll(nodeset.getMetaMatrix().getIncidentGraphs(nodeset));
        }

        String message;
        if (graphList.size() > 0) {
            message = "<html>Do you want to remove the nodeset(s)  <b>and the associated networks</b>?<br><br>" +
                    "This will remove the nodeset and these networks:<br><blockquote>";
            // At most ten network names are listed. With 13 networks, count reaches 11 on the
            // eleventh, and 13-11+1 gives "3 networks more...", covering networks 11 to 13.
            Integer count = 0;
            for (Graph graph : graphList) {
                count++;
                if (count > 10) {
                    message += (graphList.size()-count+1) + " networks more...<br>";
                    break;
                }
                message += graph.toString() + "<br>";
            }
        } else {
            // Without incident networks the prompt asks only about the nodeset.
            message = "<html>Do you want to remove the nodeset?<br>";
        }


        message += "</blockquote><br>This operation cannot be undone.";
        String title = "Remove Nodeset?";

        int optionType = JOptionPane.YES_NO_OPTION;
        int answer = JOptionPane.showConfirmDialog(getOraFrame(), message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
        return (answer == JOptionPane.YES_OPTION);
    }

    public void addNewGraph() {
        // Targets the first selected element's parent meta-matrix, the same way as addNewNodeset.
        MetaMatrix metaMatrix = getSelectedParentMetaMatrix();
        addNewGraph(metaMatrix);
    }

    public void addNewGraph(final MetaMatrix metaMatrix) {
        if (metaMatrix == null) return;

        final GraphInfoDialog dialog = new GraphInfoDialog(getOraFrame(), metaMatrix);
        dialog.addOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    GraphInfo graphInfo = dialog.getGraphInfo();
                    // The source and target nodesets are fetched or created in this meta-matrix,
                    // so adding a graph may also add nodesets. A duplicate graph id prints a stack
                    // trace and adds nothing.
                    metaMatrix.createGraph(graphInfo.id, graphInfo.sourceNodeset.getOrCreate(metaMatrix), graphInfo.targetNodeset.getOrCreate(metaMatrix));
                } catch (DuplicateGraphException e1) {
                    e1.printStackTrace();
                }
            }
        });

        dialog.setVisible(true);
        dialog.dispose();
    }

    /*** Private methods ***/

    private OraFrame getOraFrame() {
        return oraController.getOraFrame();
    }

    private DatasetLoader.ReplacementType promptForDataReplacement() {
        String title = "Import Data";
        String message = "<html>Do you want the files you selected  to replace only the currently selected Meta-Network, <br>" +
                "to be appended as additional Meta-Networks, or to replace all currently loaded Meta-Networks?<br></html>";
        Object[] options = { "Replace Selected Meta-Network",
                "Append as Additional Meta-Network",
                "Replace All Meta-Networks" };

        Object defaultSelected = options[0];
        // The option index maps to a ReplacementType: 0 replaces the selected network, 1 appends,
        // and 2 replaces all. Closing the window returns CLOSED_OPTION (-1), which falls through
        // to null, the cancel signal loadMetaNetworks checks.
        int choice = JOptionPane.showOptionDialog(getOraFrame(), message, title,
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, defaultSelected);
        if (choice == 0) {
            return DatasetLoader.ReplacementType.REPLACE_SELECTED;
        } else if (choice == 1) {
            return DatasetLoader.ReplacementType.APPEND;
        } else if (choice == 2) {
            return DatasetLoader.ReplacementType.REPLACE_ALL;
        } else {
            return null; // this indicates cancel
        }
    }

    public void intersectSelectedMetaNetworks() {
        String message = "<html>This creates the intersection of the selected meta-networks.<br><br>" +
                "Select how to combine the link values:";
        String title = "Intersect Meta-Networks";

        UnionIntersectMethod[] possibilities = UnionIntersectMethod.values();
        UnionIntersectMethod initialSelection = UnionIntersectMethod.Minimum;
        // showInputDialog returns null when the user cancels, and then nothing is done; Minimum is
        // preselected.
        UnionIntersectMethod selectedMethod = (UnionIntersectMethod) JOptionPane.showInputDialog(getOraFrame(),
                message, title, JOptionPane.QUESTION_MESSAGE, null, possibilities, initialSelection);

        if (selectedMethod != null) {
            List<MetaMatrix> inputMetaMatrices = model.getSelectedMetaMatrixList();
            MetaMatrixUnionTypes unionTypes = new MetaMatrixUnionTypes();
            // MetaMatrixUnionTypes checks the selected meta-matrices before intersecting; when
            // addAll reports failure, its error message is shown and no intersection is computed.
            if (!unionTypes.addAll(inputMetaMatrices)) {
                JOptionPane.showMessageDialog(getOraFrame(), unionTypes.getErrorMessage(), "Intersect Error", JOptionPane.ERROR_MESSAGE);
            } else {
                MetaMatrixCompoundSeries metaMatricesContainer = new MetaMatrixCompoundSeries(inputMetaMatrices);
                // The method is passed by enum constant name. A non-null result gets an id such as
                // "Intersect Minimum" and is added to the model as a new meta-network.
                MetaMatrix intersected = Algorithms.computeIntersect(metaMatricesContainer, selectedMethod.name());
                if(intersected != null){
                    intersected.setId("Intersect " +selectedMethod);
                    model.add(intersected);
                }
                oraController.addEventString("Created the intersection of meta-networks.");
            }
        }
    }

    public void unionSelectedMetaNetworks() {
        String message = "<html>This creates the union of the selected meta-networks.<br><br>Select how to combine link values:";
        String title = "Union Meta-Networks";
        EdgeValueRule[] possibilities = EdgeValueRule.values();
        EdgeValueRule initialSelection = EdgeValueRule.SUM;
        EdgeValueRule selectedMethod = (EdgeValueRule) JOptionPane.showInputDialog(getOraFrame(), message, title,
                JOptionPane.QUESTION_MESSAGE, null, possibilities, initialSelection);

        if (selectedMethod != null) {
            List<MetaMatrix> metaMatrices = model.getSelectedMetaMatrixList();
            MetaMatrixCompoundSeries metaMatricesContainer = new MetaMatrixCompoundSeries(metaMatrices);
            UnionParameters parameters = new UnionParameters(selectedMethod);
            // The union takes the chosen edge-value rule and a null third argument. Errors come
            // back in the result rather than as exceptions.
            UnionResult unionResult = UnionAlgorithms.computeUnion(metaMatricesContainer, parameters, null);
            if (unionResult.isError()) {
                String msg = "<html>There was a union error.<br><br>" + unionResult.errorMessage;
                JOptionPane.showMessageDialog(oraController.getOraFrame(), msg, "Union Error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                MetaMatrix unionedMetaMatrix = unionResult.metaMatrix;
                // A SUM union, for example, is named "UNION SUM".
                unionedMetaMatrix.setId("UNION " + selectedMethod);
                model.add(unionedMetaMatrix);
            }
            oraController.addEventString("Created the union of meta-networks.");
        }
    }

    public void unionSelectedDynamicMetaNetworks() {
        String message = "<html>This creates the union of the selected dynamic meta-networks.<br><br>Select how to combine keyframes:";
        String title = "Union Dynamic Meta-Networks";
        KeyframeCombineMethod[] possibilities = KeyframeCombineMethod.values();
        KeyframeCombineMethod initialSelection = KeyframeCombineMethod.UNION_MAXIMUM;
        // Cancelling the choice returns null and skips the union; UNION_MAXIMUM is preselected.
        KeyframeCombineMethod selectedMethod = (KeyframeCombineMethod) JOptionPane.showInputDialog(getOraFrame(), message, title,
                JOptionPane.QUESTION_MESSAGE, null, possibilities, initialSelection);

        if (selectedMethod != null) {
            List<DynamicMetaNetwork> inputNetworks = model.getSelectedDynamicMetaMatrixList();
            // The empty output network is created first, with emulation off so it shows as a
            // dynamic meta-network. The algorithm then fills it with the combined keyframes of the
            // selected networks.
            DynamicMetaNetwork unionResult = new DynamicMetaNetwork(selectedMethod.toString());
            unionResult.setMetaMatrixEmulation(false);
            UnionDynamicMetaNetworksAlgorithm algo = new UnionDynamicMetaNetworksAlgorithm(unionResult, inputNetworks);
            algo.setKeyframeCombineMethod(selectedMethod);
            SwingWorkerableProgressPane<DynamicMetaNetwork> pane = new SwingWorkerableProgressPane<DynamicMetaNetwork>(algo, getOraFrame(), "Creating the Union");
            pane.execute();
            // The output is added to the model only when the progress pane reports it was not
            // cancelled.
            if (!pane.isCanceled()) {
                model.add(unionResult);
            }
            oraController.addEventString("Created the union of dynamic meta-networks.");
        }
    }

    /*
        Allow user to choose a conforming method
        Create a worker that conforms the meta-networks
     */
    public void conformSelectedMetaNetworks() {
        String message = "<html>This makes the selected meta-networks all have identical nodesets.<br><br>"
                + "There are two ways to conform: the Union method adds isolate nodes, and<br>"
                + "the Intersect method removes nodes not common to all.<br><br>Select a method below:";
        String title = "Conform Meta-Networks";
        Method[] options = ConformAlgorithm.Method.values();
        Method defaultSelection = ConformAlgorithm.Method.UNION;
        Method selectedMethod = (Method) JOptionPane.showInputDialog(
                getOraFrame(), message, title, JOptionPane.QUESTION_MESSAGE,
                null, options, defaultSelection);
        if (selectedMethod != null) {
            // Conforming changes the selected meta-matrices themselves, giving them identical
            // nodesets; nothing new is added to the model.
            List<MetaMatrix> metaMatrices = model.getSelectedMetaMatrixList();
            MetaMatrixCompoundSeries metaMatrixContainer = new MetaMatrixCompoundSeries(metaMatrices);
            try {
                // Building the algorithm can throw for unsuitable input; any exception raised in
                // this try block is shown as a Conform Error.
                final ConformAlgorithm conformAlgorithm = new ConformAlgorithm(metaMatrixContainer, selectedMethod);
                SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                    @Override
                    protected Void doInBackground() throws Exception {
                        // run() executes in the SwingWorker's background thread, while the
                        // progress pane shows the "Conforming" dialog.
                        conformAlgorithm.run();
                        return null;
                    }
                };
                SwingWorkerProgressPane swingWorkerProgressPane = new SwingWorkerProgressPane(worker, getOraFrame(), "Conforming");
                swingWorkerProgressPane.execute();
                oraController.addEventString("Conformed meta-networks.");
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(getOraFrame(), ex.getMessage(), "Conform Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void reloadSelectedMetaNetworks() {
        // Only meta-matrices that are not fully loaded trigger an update of their dynamic parent,
        // so a parent with several such keyframes is updated once for each of them.
        List<MetaMatrix> metaMatrixList = model.getSelectedMetaMatrixList();
        for (MetaMatrix metaMatrix : metaMatrixList) {
            if (!metaMatrix.isFullyLoaded()) {
                model.update(metaMatrix.getDynamicMetaMatrix());
            }

        }
    }

    public boolean binarizeSelectedGraphs() {
        // Each selected graph is binarized in place and logged. The return value tells the caller
        // whether any graph was selected.
        List<Graph> graphs = getSelectedGraphList();
        for (Graph g : graphs) {
            EdgeTransformations.binarize(g);
            oraController.addEventString("Binarized the network: " + g.getId());
        }
        return (!graphs.isEmpty());
    }

    public void symmetrizeSelectedGraphs(SymmetrizeMethod symmetrizeMethod) {
        // One parameter set is built for the symmetrize operation and reused for every selected
        // graph.
        TransformParameters params = new TransformParameters();
        params.addOperation(Operation.SYMMETRIZE);
        params.setSymmetrizeMethod(symmetrizeMethod);

        List<Graph> graphs = getSelectedGraphList();
        for (Graph graph : graphs) {
            // The transform is applied to the graph's own meta-matrix and limited to this graph by
            // passing only its id.
            TransformMetaMatrix.applyGraphTransform(params, graph.getMetaMatrix(), Arrays.asList(graph.getId()));
            oraController.addEventString("Symmetrized the network: " + graph.getId());
        }
    }

    public boolean transposeSelectedGraphs() {
        List<Graph> graphs = getSelectedGraphList();
        // Each graph gets its own id prompt with "<id> transposed" offered. Cancelling a prompt
        // skips that graph and moves on to the next.
        for (Graph g : graphs) {
            String message = "<html>Enter a Network ID for the transpose of network " + g.getId() + ":<br>";
            String title = "Transpose Network";
            int messageType = JOptionPane.QUESTION_MESSAGE;
            Object initialSelectionValue = g.getId() + " transposed";
            String newId = (String) JOptionPane.showInputDialog(getOraFrame(), message, title, messageType, null, null, initialSelectionValue);
            if (newId != null) {
                try {
                    GraphMeasures.transposeGraph(g.getMetaMatrix(), g, newId);
                    oraController.addEventString("Transposed the network: " + g.getId());
                } catch (DuplicateGraphException e) {
                    JOptionPane.showMessageDialog(getOraFrame(), "The network " + newId
                            + " already exists. Please enter another "
                            + "Network ID" + ".", "Duplicate Network", JOptionPane.WARNING_MESSAGE);
                    break;
                }
            }
        }
        return (!getSelectedGraphList().isEmpty());
    }

    public boolean unionSelectedGraphs(String unionGraphId, EdgeValueRule edgeValueRule) throws Exception {
        // The union graph is created in the first selected element's parent meta-matrix, and its
        // id is validated there first; an invalid id returns false without computing anything.
        MetaMatrix metaMatrix = getSelectedParentMetaMatrix();
        if (!MetaMatrixGuiUtils.validateNetworkId(getOraFrame(), metaMatrix, unionGraphId))
            return false;

        List<Graph> graphs = getSelectedGraphList();
        // A null result from unionGraphs is reported to the caller as false, and no event is
        // logged.
        if (null == GraphMeasures.unionGraphs(metaMatrix, graphs, edgeValueRule, unionGraphId)) {
            return false;
        }
        oraController.addEventString("Created the union of the networks: " + graphs);
        return true;
    }

    public boolean intersectSelectedGraphs(String graphId, EdgeValueRule edgeValueRule) throws Exception {
        // Mirrors unionSelectedGraphs, with intersectGraphs building the new graph in the same
        // parent meta-matrix.
        MetaMatrix metaMatrix = getSelectedParentMetaMatrix();
        if (!MetaMatrixGuiUtils.validateNetworkId(getOraFrame(), metaMatrix, graphId))
            return false;

        List<Graph> graphs = getSelectedGraphList();
        if (null == GraphMeasures.intersectGraphs(metaMatrix, graphs, edgeValueRule, graphId)) {
            return false;
        }
        oraController.addEventString("Created the intersection of the networks: " + graphs.toString());
        return true;
    }

    public ITransformEachEdge createGraphTransformListener(final DichotomizeCriteria criteria, final float cutoff) {
        // Returns a per-edge function that sets edges matching the criterion to 0 and leaves all
        // others unchanged. For greaterThan with cutoff 2, an edge of 3 becomes 0 and an edge of 2
        // stays 2. Any criterion without a case leaves the result null, and a null criteria throws
        // NullPointerException at the switch.
        ITransformEachEdge graphTransformListener = null;
        switch (criteria) {
            case equals:
                graphTransformListener = new ITransformEachEdge() {
                    public float edge(int i, int j, float edgeValue) {
                        // Float spacing near 1.0 is about 1.2e-7, so at that magnitude and above
                        // this tolerance acts as exact equality. With cutoff 1, only edges stored
                        // as exactly 1.0f are zeroed.
                        return (Math.abs(edgeValue - cutoff) < 0.00000001f) ? 0.0f : edgeValue;
                    }
                };
                break;
            case notEquals:
                graphTransformListener = new ITransformEachEdge() {
                    public float edge(int i, int j, float edgeValue) {
                        // The reverse of equals: every edge is zeroed except those within the
                        // tolerance of the cutoff.
                        return (Math.abs(cutoff - edgeValue) > 0.00000001f) ? 0.0f : edgeValue;
                    }
                };
                break;
            case greaterThan:
                graphTransformListener = new ITransformEachEdge() {
                    public float edge(int i, int j, float edgeValue) {
                        return (edgeValue > cutoff) ? 0.0f : edgeValue;
                    }
                };
                break;
            case greaterThanEquals:
                graphTransformListener = new ITransformEachEdge() {
                    public float edge(int i, int j, float edgeValue) {
                        return (edgeValue >= cutoff) ? 0.0f : edgeValue;
                    }
                };
                break;
            case lessThan:
                graphTransformListener = new ITransformEachEdge() {
                    public float edge(int i, int j, float edgeValue) {
                        return (edgeValue < cutoff) ? 0.0f : edgeValue;
                    }
                };
                break;
            case lessThanEquals:
                graphTransformListener = new ITransformEachEdge() {
                    public float edge(int i, int j, float edgeValue) {
                        return (edgeValue <= cutoff) ? 0.0f : edgeValue;
                    }
                };
                break;
        }
        return graphTransformListener;
    }

    public void removeEdgesFromSelectedGraphs(final DichotomizeCriteria criteria, final float cutoff) {
        // One transform function is built up front and shared by every selected graph.
        final ITransformEachEdge graphTransformListener = createGraphTransformListener(criteria, cutoff);

        // The helper receives the whole selected graph list together with the per-graph action
        // below.
        MetaMatrixGuiUtils.foreachDisableEventsThenFireChangeEvent(getSelectedGraphList(), new Consumer<Graph>() {
            @Override
            public void accept(Graph graph) {
                // Edges are changed in place, and each filtered graph is logged by id.
                graph.transformEachEdge(graphTransformListener);
                oraController.addEventString("Filtered links from the network: " + graph.getId());
            }
        });
    }

    public void insertKeyframe(boolean removeDelta) throws Exception {
        // For each selected delta, a keyframe is built at the delta's date in its containing
        // network. The delta is removed only after its keyframe exists, and only when removeDelta
        // is set. An exception stops the loop, leaving deltas handled earlier already converted.
        List<DeltaMetaNetwork> deltaList = getSelectedDeltaList();
        for (DeltaMetaNetwork delta : deltaList) {
            DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork) delta.getContainer();
            createKeyframe(dynamicMetaMatrix, delta.getDate());
            if (removeDelta) {
                dynamicMetaMatrix.removeDelta(delta.getDate());
            }
        }
    }

    public void createKeyframe(DynamicMetaNetwork dynamicMetaMatrix, Date date) throws Exception {
        // A null date does nothing.
        if (date != null) {
            MetaMatrix mm = dynamicMetaMatrix.createMetaMatrix(date);
            // The new keyframe is named by the date string its date produces.
            mm.setId(MetaDateUtils.createDateString(mm.getDate()));
            // addKeyframe returning false means a keyframe with that date already exists, and that
            // is thrown as an exception carrying the date.
            if (mm != null && !dynamicMetaMatrix.addKeyframe(mm)) {
                throw new Exception("A keyframe with the date already exists: "
                        + mm.getDate());
            }
        }
    }

    public static MetaMatrix createKeyframeCopy(DeltaMetaNetwork delta) {
        // Builds a meta-matrix for the delta's date and gives it the delta's id. The copy is
        // returned without being added to the network.
        DynamicMetaNetwork dyn = (DynamicMetaNetwork) delta.getDynamicMetaNetwork();
        MetaMatrix copy = dyn.createMetaMatrix(delta.getDate());
        copy.setId(delta.getId());
        return copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void importKeyframes(File[] files) throws Exception {
        // Does nothing when the selection has no parent dynamic meta-network.
        DynamicMetaNetwork dynamicMetaMatrix = getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaMatrix == null) return;
        for (File file : files) {
            DynamicMetaNetwork loaded = DynetmlImporter.readFile(file.getAbsolutePath());
            // The keyframe list is viewed through a raw cast as MetaMatrix elements so that each
            // one can be passed to addKeyframe.
            List<MetaMatrix> keyframeList = (List<MetaMatrix>) (List) loaded.getKeyframeList();
            for (MetaMatrix metaMatrix : keyframeList) {
                // Keyframes from each file are appended. A duplicate date throws, while keyframes
                // added before it stay in the network.
                if (!dynamicMetaMatrix.addKeyframe(metaMatrix)) {
                    throw new Exception("A keyframe with the date already exists: "
                            + metaMatrix.getDate());
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void importKeyframesAsDeltas(File[] files) throws Exception {
        // Does nothing when the selection has no parent dynamic meta-network.
        DynamicMetaNetwork dynamicMetaMatrix = getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaMatrix == null) return;
        List<MetaMatrix> keyframeList = new ArrayList<MetaMatrix>();
        for (File file : files) {
            DynamicMetaNetwork loaded = DynetmlImporter.readFile(file.getAbsolutePath());
            keyframeList.addAll(loaded.getKeyframeList());
        }
        // Cleared only once every file was read, so a read error leaves the network unchanged.
        dynamicMetaMatrix.clear();

        // Keyframes from all files are put in date order before the delta chain is built.
        MetaDateUtils.sortKeyframeList(keyframeList);
        // The first keyframe is kept; each later one is stored as a delta from its predecessor
        MetaMatrix prev = null;
        for (MetaMatrix currentKeyframe : (List<MetaMatrix>) (List) keyframeList) {
            if (prev == null) {
                if (!dynamicMetaMatrix.addKeyframe(currentKeyframe)) {
                    throw new Exception("A keyframe with the date already exists: "
                            + currentKeyframe.getDate());
                }
            } else {
                // Each delta holds the change from the previous keyframe to the current one.
                // Keyframes dated t1<t2<t3 become keyframe t1 plus deltas t1→t2 and t2→t3.
                ForwardDelta forwardDelta = new ForwardDelta(dynamicMetaMatrix,
                        prev, currentKeyframe);
                DeltaMetaNetwork delta = forwardDelta.getDelta();
                dynamicMetaMatrix.addDelta(delta);
            }
            prev = currentKeyframe;
        }
    }

    public void createDelta(DynamicMetaNetwork dynamicMetaNetwork, Date date) {
        // Creates an empty delta whose id is the date string and adds it to the network at that
        // date.
        String id = MetaDateUtils.createDateString(date);
        DeltaMetaNetwork delta = new DeltaMetaNetwork(id, dynamicMetaNetwork);
        delta.setDate(date);
        dynamicMetaNetwork.addDelta(delta);
    }

    /*** DynamicMetaNetwork Operations ***/
    public void convertToDynamicMetaNetwork() {
        // Switches off emulation on the selected element's dynamic meta-network, then fires an
        // event so the model's listeners show it as a true dynamic meta-network.
        DynamicMetaNetwork dynamicMetaNetwork = getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaNetwork != null) {
            dynamicMetaNetwork.setMetaMatrixEmulation(false);
            model.fireDisplayAsDynamicMetaNetwork(dynamicMetaNetwork);
        }
    }

    public void aggregateDynamicMetaNetwork() {
        DynamicMetaNetwork dynamicMetaNetwork = getSelectedParentDynamicMetaMatrix();
        if (dynamicMetaNetwork != null) {
            OraFrame frame = oraController.getOraFrame();
            AggregateDialog dialog = new AggregateDialog(frame);
            dialog.initialize(dynamicMetaNetwork);
            dialog.setVisible(true);
            // The dialog's cancel state is checked as soon as setVisible returns.
            if (dialog.isCancelled()) {
                return;
            }
            try {
                DynamicMetaNetwork results = null;
                String name = null;
                AggregationAlgorithm algorithm = null;
                // The dialog decides between aggregating by date period and aggregating by a fixed
                // count of keyframes; each choice casts its parameters to the matching subclass
                // and builds the matching algorithm.
                if (dialog.isDateAggregate()) {
                    AggregationParametersByDate params = (AggregationParametersByDate) dialog
                            .getAggregationParameters();
                    name = dynamicMetaNetwork.getId() + " Aggregated by "
                            + params.getAggregationAmount() + " "
                            + params.getAggregationOption();
                    algorithm = new DynamicMetaMatrixAggregatedTimeSeries(
                            dynamicMetaNetwork, params);
                } else {
                    AggregationParametersBySize params = (AggregationParametersBySize) dialog
                            .getAggregationParameters();
                    // For network "net" with size 5, the result is named "net Aggregated by Count
                    // 5".
                    name = dynamicMetaNetwork.getId() + " Aggregated by Count "
                            + params.getSize();
                    algorithm = new MetaMatrixTimeSeriesAggregatedBySize(
                            dynamicMetaNetwork, params);
                }

                results = aggregateDynamicMetaNetwork(oraController.getOraFrame(), dialog.getAggregationParameters(), algorithm);
                results.setId(name);

                if (results != null) {
                    oraController.getDatasetModel().add(results);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(frame,
                        "<html>There was an aggregation error:<br>"
                                + ex.getMessage(), "Aggregation Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public static DynamicMetaNetwork aggregateDynamicMetaNetwork(Window window, AggregationParameters parameters, AggregationAlgorithm algorithm) throws Exception {
        // Builds a new non-emulated dynamic meta-network from the aggregated meta-matrices the
        // algorithm yields when iterated. The caller supplies the id.
        DynamicMetaNetwork results;
        results = new DynamicMetaNetwork();
        results.setMetaMatrixEmulation(false);
        boolean skipEmpty = !parameters.isIncludeEmptyPeriods();
        for (MetaMatrix next : algorithm) {
            // A null item signals that aggregation failed, and the algorithm's error message
            // becomes the exception text.
            if (next == null) {
                throw new Exception(algorithm.getErrorMessage());
            }
            // Periods with no nodes are dropped unless empty periods are included. With three
            // periods where the middle one is empty and the option off, the result has two
            // keyframes.
            if (next.getNodeCount() == 0) {
                if (skipEmpty) {
                    continue;
                }
            }
            results.addKeyframe(next);
        }
        return results;
    }

    public void transformMetaNetworks(Window window, List<MetaMatrix> metaMatrices, TaskList taskList,
                                             MetaMatrixFactory metaMatrixFactory) {
        // One background worker, holding the factory and the task list, is applied to every
        // meta-matrix by the cancellable SwingWorker.
        MetaMatrixTransformBackgroundWorker metaMatrixWorker = new MetaMatrixTransformBackgroundWorker(metaMatrixFactory, taskList);
        MetaMatrixCancellableSwingWorker swingWorker =
                new MetaMatrixCancellableSwingWorker(window, metaMatrices, metaMatrixWorker);

        final String progressDialogTitle = "Transforming...";
        SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(swingWorker, window, progressDialogTitle);
        progressPane.execute();
        // The success message appears only when the worker reports no error.
        if (!swingWorker.hadError()) {
            final String successMessage = "Transform was successful.";
            final String successTitle = "Success";
            JOptionPane.showMessageDialog(window, successMessage, successTitle, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Applies a transform task list to one meta-matrix at a time. With a factory, the transform is
     * applied to a copy named "<id> - Transformed"; without one, the given meta-matrix is
     * transformed in place.
     */
    public static class MetaMatrixTransformBackgroundWorker implements MetaMatrixCancellableSwingWorker.IMetaMatrixBackgroundWorker {
        private final TaskList taskList;
        private final MetaMatrixFactory metaMatrixFactory;
        /**
         * One KeyframeFactory instance is reused for every meta-matrix this worker transforms.
         */
        private final KeyframeFactory keyframeFactory = new KeyframeFactory();
        /**
         * Overwritten on each doWork call, so it holds the message from the most recent transform
         * only, or null if that transform succeeded.
         */
        private String errorMessage;

        public MetaMatrixTransformBackgroundWorker(MetaMatrixFactory metaMatrixFactory, TaskList taskList) {
            this.taskList = taskList;
            this.metaMatrixFactory = metaMatrixFactory;
        }

        @Override
        public boolean doWork(MetaMatrix metaMatrix) {
            if (metaMatrixFactory != null) {
                // For id "A", the copy is named "A - Transformed", and the transform below then
                // works on the copy.
                metaMatrix = metaMatrixFactory.copyMetaMatrix(metaMatrix, metaMatrix.getId() + " - Transformed");
            }
            TransformMetaMatrix.TransformResult transformResult = TransformMetaMatrix.applyTransform(metaMatrix, keyframeFactory, taskList);
            this.errorMessage = transformResult.errorMessage;
            // Success means the transform reported no error message.
            return (transformResult.errorMessage == null);
        }

        @Override
        public String getErrorMessage() {
            return this.errorMessage;
        }
    }
}
