/*
 * Acts as the controller between the ORA user interface and the dataset model, turning user
 * actions into changes to the loaded meta-networks. It loads files through a DatasetLoader bound
 * to the same model, and asks first whether to replace or append when dynamic meta-networks are
 * selected. Most operations start from the model's current selection, filter it by element type,
 * and then remove, create, combine or transform those elements, usually after a Swing dialog.
 * Graph edits turn the owning meta-matrix's events off while they build a result and then fire one
 * add or change event. Keyframe, delta, aggregation and background transform work act on the
 * dynamic meta-network that owns the first selected element.
 */
package edu.cmu.casos.OraUI.mainview.datasets;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DynamicMetaNetworkTransformDialog;
import edu.cmu.casos.OraUI.mainview.MatrixAlgebraWindow;
import edu.cmu.casos.OraUI.mainview.MatrixTransformWindow;
import edu.cmu.casos.OraUI.mainview.MetaMatrixFactoryDialogs;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.draft.algorithms.ConformAlgorithm;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs;
import edu.cmu.casos.draft.model.KeyframeFactory;
import edu.cmu.casos.draft.model.interfaces.IDynamicMetaNetwork;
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
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class DatasetController {

    /**
     * Supplies the frame that parents every dialog and receives the event-log strings written
     * after each operation.
     */
    private OraController oraController;
    /**
     * Holds the loaded datasets and the current selection, which every selection query in this
     * class reads.
     */
    private DatasetModel model;
    /**
     * Built in the constructor around the same model, so anything it loads is added to the model
     * this controller edits.
     */
    private DatasetLoader loader;

    public DatasetController(OraController oraController, DatasetModel model) {
        this.oraController = oraController;
        this.model = model;
        this.loader = new DatasetLoader(model);
    }

    public void loadMetaNetwork(File file) {
        // Wraps the single file in a one-element list so that both entry points share the same
        // replace-or-append logic.
        loadMetaNetworks(toList(file));
    }

    public void loadMetaNetworks(List<File> files) {
        // If loading data while a dynamic meta network exists, ask if we should
        // replace the selected data, or merge it in as a new set.
        DatasetLoader.ReplacementType replacementType = DatasetLoader.ReplacementType.APPEND;

        int numExistingMetaNetworks = model.getSelectedDynamicMetaMatrixList().size();
        if (numExistingMetaNetworks > 0) {
            // A null result means the user closed the option dialog without choosing, and the load
            // is abandoned.
            replacementType = promptForDataReplacement();

            // Get out if user cancelled
            if (replacementType == null) return;
        }

        loader.load(getOraFrame(), files, replacementType);
    }

    public DatasetLoader getLoader() {
        return this.loader;
    }

    /**
     * Looks only at the first selected element. It returns that element's meta-matrix only when
     * the element is a MetaMatrixElement but not a DynamicMetaNetwork. An empty selection or any
     * other kind of element gives null, which addNewNodeset and addNewGraph treat as "do nothing".
     */
    public MetaMatrix getSelectedParentMetaMatrix() {
        MetaMatrix metaMatrix = null;
        List<IDynamicMetaNetworkElement> selectedList = model.getSelectionList();
        if (!selectedList.isEmpty()) {
            IDynamicMetaNetworkElement element = selectedList.get(0);
            if (element instanceof MetaMatrixElement &&
                    !(element instanceof DynamicMetaNetwork)) {
                metaMatrix = ((MetaMatrixElement) element).getMetaMatrix();
            }
        }
        return metaMatrix;
    }

    /**
     * Uses only the first selected element and returns the dynamic meta-network that contains it,
     * cast to the concrete class. An empty selection gives null, and so does a null container,
     * because casting null is allowed.
     */
    public DynamicMetaNetwork getSelectedParentDynamicMetaMatrix() {
        IDynamicMetaNetwork container = null;
        List<IDynamicMetaNetworkElement> selectedList = model.getSelectionList();
        if (!selectedList.isEmpty()) {
            IDynamicMetaNetworkElement element = selectedList.get(0);
            container = element.getDynamicMetaNetwork();
        }
        return (DynamicMetaNetwork) container;
    }

    /**
     * Keeps the selection order and drops every element that is not a Graph, so a mixed selection
     * yields only its graphs.
     */
    public List<Graph> getSelectedGraphList() {
        List<Graph> selectedGraphList = new ArrayList<>();
        for (IDynamicMetaNetworkElement element : model.getSelectionList()) {
            if (element instanceof Graph) {
                selectedGraphList.add((Graph) element);
            }
        }
        return selectedGraphList;
    }

    /**
     * Same filtering as for graphs, keeping only Nodeset elements in selection order.
     */
    public List<Nodeset> getSelectedNodesetList() {
        List<Nodeset> selectedNodesetList = new ArrayList<>();
        for (IDynamicMetaNetworkElement element : model.getSelectionList()) {
            if (element instanceof Nodeset) {
                selectedNodesetList.add((Nodeset) element);
            }
        }
        return selectedNodesetList;
    }

    // Returns list of DeltaMetaNetworks, NOT MetaNetworks
    public List<DeltaMetaNetworkFactory.DeltaMetaNetwork> getSelectedDeltaList() {
        List<DeltaMetaNetworkFactory.DeltaMetaNetwork> selectedMetaMatrixList = new ArrayList<>();
        for (IDynamicMetaNetworkElement element : model.getSelectionList()) {
            if (element instanceof DeltaMetaNetworkFactory.DeltaMetaNetwork) {
                selectedMetaMatrixList.add((DeltaMetaNetworkFactory.DeltaMetaNetwork) element);
            }
        }
        return selectedMetaMatrixList;
    }

    // Returns list of IMetaNetwork, includes DeltaMetaNetworks.
    public List<IMetaNetwork> getSelectedMetaNetworkList() {
        List<IMetaNetwork> selectedMetaMatrixList = new ArrayList<>();
        for (IDynamicMetaNetworkElement element : model.getSelectionList()) {
            if (element instanceof IMetaNetwork) {
                selectedMetaMatrixList.add((IMetaNetwork) element);
            }
        }
        return selectedMetaMatrixList;
    }

    /**
     * Sorts the model's list in place. Meta-matrix emulations (single meta-networks) come first,
     * ordered by the date of their meta-matrix, with nulls handled by NULL_DATE_COMPARATOR. True
     * dynamic meta-networks follow, and they compare equal among themselves, so the stable
     * Collections.sort keeps their existing order. Example: [D, M(2001), M(1999)] becomes
     * [M(1999), M(2001), D].
     */
    public void sortMetaNetworks() {
        Collections.sort(model.getDynamicMetaMatrixList(), new Comparator<DynamicMetaNetwork>() {
            @Override
            public int compare(DynamicMetaNetwork o1, DynamicMetaNetwork o2) {
                // Two real dynamic networks compare equal here. This is how they keep their
                // relative order after the sort.
                if (!o1.isMetaMatrixEmulation() && !o2.isMetaMatrixEmulation())
                    return 0;
                // A positive result places the non-emulated o1 after o2, which pushes dynamic
                // networks to the end.
                if (!o1.isMetaMatrixEmulation())
                    return 1;
                if (!o2.isMetaMatrixEmulation())
                    return -1;
                Date date1 = o1.getMetaMatrix().getDate();
                Date date2 = o2.getMetaMatrix().getDate();
                return DynamicMetaMatrixFactory.NULL_DATE_COMPARATOR.compare(date1, date2);
            }
        });
        // The list was reordered in place without notification, so listeners are told explicitly
        // to refresh their views.
        model.fireReorderEvent();
    }

    public void removeSelectedMetaNetworks(boolean ask) {
        removeMetaNetworks(model.getSelectedMetaMatrixList(), ask);
    }

    /**
     * An empty list returns before any prompt. A meta-matrix with no dynamic container is skipped
     * without notice.
     */
    public void removeMetaNetworks(List<MetaMatrix> metaMatrixList, boolean ask) {
        if (metaMatrixList.isEmpty()) return;

        if (ask && !removeMetaNetworksPrompt()) return;

        for (MetaMatrix metaMatrix : metaMatrixList) {
            DynamicMetaNetwork DynamicMetaNetwork = metaMatrix.getDynamicMetaMatrix();
            if (DynamicMetaNetwork != null) {
                // A meta-matrix that stands alone inside an emulating container is removed by
                // dropping the whole container from the model.
                if (DynamicMetaNetwork.isMetaMatrixEmulation()) {
                    model.remove(DynamicMetaNetwork);
                } else {
                    // In a real dynamic network only the keyframe at this matrix's date is
                    // removed. A null return means no keyframe was found at that date, and the
                    // user sees a message.
                    MetaMatrix removed = DynamicMetaNetwork.removeKeyframe(metaMatrix.getDate());
                    if (removed == null)
                        JOptionPane.showMessageDialog(getOraFrame(), "<html>The keyframe " + metaMatrix.getId() + " could not be deleted from<br>the dynamic meta-network " +
                                metaMatrix.getDynamicMetaMatrix().getId());
                }
            }
        }
    }

    public void removeSelectedObjects(boolean ask) {
        removeObjects(model.getSelectionList(), ask);
    }

    /**
     * Uniform selections go to one type-specific removal with its own prompt. Mixed selections get
     * one generic prompt, and then each element is removed on its own with prompting turned off.
     */
    public void removeObjects(List<IDynamicMetaNetworkElement> selectionList, boolean ask) {
        if (selectionList.isEmpty()) return;
        // Works on a copy so that the loop below no longer depends on the list the caller passed,
        // even if that list changes during removal.
        selectionList = new ArrayList<>(selectionList);
        if (isUniformSelection(selectionList)) {
            removeUniformObjects(selectionList, ask);
        }
        else {
            if (ask && !removeSelectedPrompt()) return;
            for (IDynamicMetaNetworkElement element : selectionList) {
                // Wrapping each element in a one-element list makes it trivially uniform, so the
                // type dispatch in removeUniformObjects can handle it.
                List<IDynamicMetaNetworkElement> singletonList = asList(element);
                removeUniformObjects(singletonList, false);
            }
        }
    }

    /**
     * Chooses the removal method from the runtime type of the first element, and the first
     * matching branch wins. The unchecked casts are correct only when the whole list shares that
     * type, which callers ensure through isUniformSelection or one-element lists. An element that
     * matches no branch is silently ignored.
     */
    private <T extends IDynamicMetaNetworkElement> void removeUniformObjects(List<T> selectionList, boolean ask) {
        if (selectionList.isEmpty()) return;
        T object = selectionList.get(0);
        if (object instanceof Nodeset) {
            removeNodesets((List<Nodeset>) selectionList, ask);
        }
        else if (object instanceof Graph) {
            removeGraphs((List<Graph>) selectionList, ask);
        }
        else if (object instanceof MetaMatrix) {
            removeMetaNetworks((List<MetaMatrix>) selectionList, ask);
        }
        else if (object instanceof DeltaMetaNetworkFactory.DeltaMetaNetwork) {
            removeDeltaNetworks((List<DeltaMetaNetworkFactory.DeltaMetaNetwork>) selectionList, ask);
        }
        else if (object instanceof DynamicMetaNetwork) {
            removeDynamicMetaNetworks((List<DynamicMetaNetwork>) selectionList, ask);
        }
    }

    /**
     * Builds a mutable one-element list, used to pass a single element to removeUniformObjects.
     */
    private <T> List<T> asList(T object) {
        List<T> list = new ArrayList<>();
        list.add(object);
        return list;
    }

    /**
     * Does nothing unless at least one dynamic meta-network is selected. After confirmation it
     * clears the whole model, not just the selection.
     */
    public void removeAll(boolean ask) {
        if (model.getSelectedDynamicMetaMatrixList().isEmpty()) return;

        if (ask && !removeAllPrompt()) return;

        model.clear();
    }

    public void removeSelectedDeltaNetworks(boolean ask) {
        removeDeltaNetworks(getSelectedDeltaList(), ask);
    }

    /**
     * Each delta is removed from its containing dynamic network by its date. Deltas with no
     * container are skipped.
     */
    public void removeDeltaNetworks(List<DeltaMetaNetworkFactory.DeltaMetaNetwork> deltaNetworks, boolean ask) {
        if (deltaNetworks.isEmpty()) return;

        if (ask && !removeDeltasPrompt()) return;

        for (DeltaMetaNetworkFactory.DeltaMetaNetwork delta : deltaNetworks) {
            DynamicMetaNetwork container = (DynamicMetaNetwork) delta.getContainer();
            if (container != null) {
                container.removeDelta(delta.getDate());
            }
        }
    }

    public void removeSelectedDynamicMetaNetworks(boolean ask) {
        removeDynamicMetaNetworks(model.getSelectedDynamicMetaMatrixList(), ask);
    }

    /**
     * Each dynamic network is removed from the model as a whole, with all of its keyframes and
     * deltas.
     */
    public void removeDynamicMetaNetworks(List<DynamicMetaNetwork> dynamicMetaMatrixList, boolean ask) {
        if (dynamicMetaMatrixList.isEmpty()) return;

        if (ask && !removeDynamicMetaNetworksPrompt()) return;

        for (DynamicMetaNetwork metaMatrix : dynamicMetaMatrixList) {
            model.remove(metaMatrix);
        }
    }

    public void removeSelectedGraphs(boolean ask) {
        removeGraphs(getSelectedGraphList(), ask);
    }

    /**
     * Each graph is removed through the meta-matrix that owns it, so the graphs may belong to
     * different meta-matrices.
     */
    public void removeGraphs(List<Graph> graphList, boolean ask) {
        if (graphList.isEmpty()) return;

        if (ask && !removeGraphsPrompt()) return;

        for (Graph graph : graphList) {
            graph.getMetaMatrix().removeGraph(graph);
        }
    }

    public void removeSelectedNodesets(boolean ask) {
        removeNodesets(getSelectedNodesetList(), ask);
    }

    /**
     * The confirmation for node classes is built from the selected nodesets, so it can list the
     * networks that will go with them.
     */
    public void removeNodesets(List<Nodeset> nodesetList, boolean ask) {
        if (nodesetList.isEmpty()) return;

        if (ask && !removeNodesetsPrompt(nodesetList)) return;

        for (Nodeset nodeset : nodesetList) {
            nodeset.getMetaMatrix().removeNodeset(nodeset);
        }
    }

    /**
     * Like the other remove prompts, this returns true only for YES. Choosing NO or closing the
     * dialog both return false.
     */
    public boolean removeDynamicMetaNetworksPrompt() {
        String message = "<html>Do you want to remove the selected dynamic meta-network(s)?" +
                "<br><br>This operation cannot be undone.";
        String title = "Remove Dynamic Meta-Networks?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return (result == JOptionPane.YES_OPTION);
    }

    public boolean removeDeltasPrompt() {
        String message = "<html>Do you want to remove the selected delta(s)?" +
                "<br><br>This operation cannot be undone.";
        String title = "Remove Deltas?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return (result == JOptionPane.YES_OPTION);
    }

    public boolean removeMetaNetworksPrompt() {
        String message = "<html>Do you want to remove the selected meta-network(s)?" +
                "<br><br>This operation cannot be undone.";
        String title = "Remove Meta-Networks?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return (result == JOptionPane.YES_OPTION);
    }

    public boolean removeSelectedPrompt() {
        String message = "<html>Do you want to remove the selected item(s)?" +
                "<br><br>This operation cannot be undone.";
        String title = "Remove Selected?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return (result == JOptionPane.YES_OPTION);
    }

    public boolean removeAllPrompt() {
        String message = "<html>Do you want to remove all datasets?" +
                "<br><br>This operation cannot be undone.";
        String title = "Remove All Datasets?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return (result == JOptionPane.YES_OPTION);
    }

    /**
     * Unlike the other prompts, this one does not pass a message type and uses the dialog's
     * default for that overload.
     */
    public boolean removeGraphsPrompt() {
        String message = "<html>Do you want to remove the selected networks?" +
                "<br><br>This operation cannot be undone.";
        String title = "Remove Networks?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION);
        return (result == JOptionPane.YES_OPTION);
    }

    /**
     * Compares neighbours by exact runtime class, so a subclass counts as a different type. Empty
     * gives false and a single element gives true. Example: [Graph, Graph, Nodeset] fails when i
     * reaches 2.
     */
    public boolean isUniformSelection(List<IDynamicMetaNetworkElement> selectionList) {
        if (selectionList.isEmpty()) return false;

        for (int i = 1; i < selectionList.size(); i++) {
            if (!areSameTypes(selectionList.get(i - 1), selectionList.get(i))) return false;
        }
        return true;
    }

    public boolean isUniformSelection() {
        return isUniformSelection(model.getSelectionList());
    }

    private boolean areSameTypes(IDynamicMetaNetworkElement o1, IDynamicMetaNetworkElement o2) {
        return o1.getClass() == o2.getClass();
    }

    /**
     * The blank meta-matrix is added to the model before it is returned, so callers get an object
     * that is already registered.
     */
    public MetaMatrix createMetaMatrix(String id) {
        MetaMatrix metaMatrix = MetaMatrixFactory.createBlankMetaMatrix(id);
        model.add(metaMatrix);
        return metaMatrix;
    }

    /**
     * Uses the first selected element's meta-matrix. If that is null, the overload below returns
     * at once.
     */
    public void addNewNodeset() {
        MetaMatrix metaMatrix = getSelectedParentMetaMatrix();
        addNewNodeset(metaMatrix);
    }

    // Add Node Class
    public void addNewNodeset(final MetaMatrix metaMatrix) {
        // Opens the node-class dialog and creates the nodeset only when OK is pressed. A duplicate
        // id only prints a stack trace and gives the user no message.
        if (metaMatrix == null) return;

        final MetaMatrixFactoryDialogs.NodesetDataDialog dialog = new MetaMatrixFactoryDialogs.NodesetDataDialog(getOraFrame(), metaMatrix);
        dialog.addOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MetaMatrixFactory.NodesetData nodesetData = dialog.getNodesetData();
                try {
                    metaMatrix.createNodeset(nodesetData.id, nodesetData.type.getName(), nodesetData.size);
                } catch (DuplicateNodesetException ex) {
                    ex.printStackTrace();
                }
            }
        });
        dialog.setVisible(true);
    }

    /**
     * Collects the networks tied to every selected nodeset and names at most ten of them, then
     * summarises the rest. Example: with 13 networks, the 11th pass raises count to 11, the
     * pre-decrement brings it back to 10, and "3 networks more..." is appended.
     */
    public boolean removeNodesetsPrompt(List<Nodeset> nodesetList) {
        String message = "<html>Do you want to remove the node class(es)  ";
        List<Graph> graphsAssociatedWithNodeset = new ArrayList<>();
        for (Nodeset nodeset : nodesetList) {
            graphsAssociatedWithNodeset.addAll(nodeset.getMetaMatrix().getGraphsAssociatedWithNodeset(nodeset));
        }

        if (graphsAssociatedWithNodeset.size() > 0) {
            message += "<b>and the associated networks</b>?";
            message += "<br><br>This will remove the node class and these networks:<br><blockquote>";
            Integer count = 0;
            for (Graph associatedGraph : graphsAssociatedWithNodeset) {
                if (++count > 10) {
                    // The pre-decrement undoes the increment that went past ten, so the remainder
                    // is counted from exactly ten listed names.
                    message += (graphsAssociatedWithNodeset.size() - --count) + " networks more...<br>";
                    break;
                }
                message += associatedGraph.toString() + "<br>";
            }
        } else {
            // With no associated networks the message is rebuilt from scratch. The closing
            // blockquote tag below is still appended in this case.
            message = "<html>Do you want to remove the node class?<br>";
        }
        message += "</blockquote><br>This operation cannot be undone.";
        String title = "Remove Node Class?";
        int result = JOptionPane.showConfirmDialog(getOraFrame(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return (result == JOptionPane.YES_OPTION);
    }

    // Add Link Type
    public void addNewGraph() {
        MetaMatrix metaMatrix = getSelectedParentMetaMatrix();
        addNewGraph(metaMatrix);
    }

    /**
     * Same flow as addNewNodeset. On OK the dialog supplies the id and the source and target
     * nodesets, and a duplicate id only prints a stack trace.
     */
    public void addNewGraph(final MetaMatrix metaMatrix) {
        if (metaMatrix == null) return;

        final MetaMatrixFactoryDialogs.GraphDataDialog dialog = new MetaMatrixFactoryDialogs.GraphDataDialog(getOraFrame(), metaMatrix);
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

    private OraFrame getOraFrame() {
        return oraController.getOraFrame();
    }

    /**
     * Maps the chosen button index to a replacement type: 0 is REPLACE_SELECTED, 1 is APPEND and 2
     * is REPLACE_ALL. Closing the dialog returns CLOSED_OPTION (-1), which falls through to null,
     * and the caller treats null as cancel. "Replace Selected" is the highlighted default.
     */
    private DatasetLoader.ReplacementType promptForDataReplacement() {

        String[] options = {"Replace Selected Meta-Network", "Append as Additional Meta-Network", "Replace All Meta-Networks"};
        int answer = JOptionPane.showOptionDialog(getOraFrame(),
                "<html>Do you want the files you selected " +
                        " to replace only the currently selected Meta-Network, " +
                        "<br>" +
                        "to be appended as additional Meta-Networks, " +
                        "or to replace all currently loaded Meta-Networks?" +
                        "<br>" +
                        "</html>",
                "Import Data",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,  //icon
                options,
                options[0]);

        if (answer == 0) {
            return DatasetLoader.ReplacementType.REPLACE_SELECTED;
        } else if (answer == 1) {
            return DatasetLoader.ReplacementType.APPEND;
        } else if (answer == 2) {
            return DatasetLoader.ReplacementType.REPLACE_ALL;
        } else return null;
    }

    public void intersectSelectedMetaNetworks() {
        String message = "<html>This creates the intersection of the selected meta-networks." +
                "<br>" +
                "<br>Select how to combine the weights of links:";
        String title = "Intersect Meta-Networks";
        Object[] possibleValues = TransformParameters.UnionIntersectMethod.values();
        // showInputDialog returns null when cancelled. Otherwise it returns one of the enum
        // values, with Minimum preselected.
        TransformParameters.UnionIntersectMethod method = (TransformParameters.UnionIntersectMethod) JOptionPane.showInputDialog(
                getOraFrame(), message, title, JOptionPane.QUESTION_MESSAGE, null, possibleValues,
                TransformParameters.UnionIntersectMethod.Minimum
        );

        if (method != null) {
            // The selected meta-matrices become one compound series. The method's enum name is
            // passed as the string that chooses how link weights combine.
            MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(model.getSelectedMetaMatrixList());
            MetaMatrix intersectMetaMatrix = Algorithms.computeIntersect(series, method.name());
            // A null result adds nothing, but the event string below is still logged.
            if (intersectMetaMatrix != null) {
                intersectMetaMatrix.setId("INTERSECT " + method);
                model.add(intersectMetaMatrix);
            }
            oraController.addEventString("Created the intersection of meta-networks.");
        }
    }

    public void unionSelectedMetaNetworks() {
        String message = "<html>This creates the union of the selected meta-networks." +
                "<br>" +
                "<br>Select how to combine link weights:";
        String title = "Union Meta-Networks";
        Object[] possibleValues = TransformParameters.UnionIntersectMethod.values();
        TransformParameters.UnionIntersectMethod unionMethod = (TransformParameters.UnionIntersectMethod) JOptionPane.showInputDialog(
                getOraFrame(), message, title, JOptionPane.QUESTION_MESSAGE, null, possibleValues,
                TransformParameters.UnionIntersectMethod.Sum
        );
        if (unionMethod != null) {
            MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(model.getSelectedMetaMatrixList());
            // Sum is preselected here, unlike the Minimum default for intersection. The third
            // argument is passed as null.
            Algorithms.UnionResult result = Algorithms.computeUnion(series, new Algorithms.UnionParameters(unionMethod.name()), null);
            // On error only a dialog is shown. The event string after this block is logged in both
            // cases.
            if (result.isError()) {
                JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>There was a union error." +
                                "<br><br>" + result.errorMessage,
                        "Union Error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                result.metaMatrix.setId("UNION " + unionMethod);
                model.add(result.metaMatrix);
            }
            oraController.addEventString("Created the union of meta-networks.");
        }
    }

    /**
     * Conform runs in a progress pane rather than blocking the caller. It uses the same selected
     * meta-matrices as union and intersect, and UNION is the default method.
     */
    public void conformSelectedMetaNetworks() {
        String message = "<html>This makes the selected meta-networks all have identical node classes." +
                "<br>" +
                "<br>There are two ways to conform: the Union method adds isolate nodes, and" +
                "<br>the Intersect method removes nodes not common to all." +
                "<br>" +
                "<br>Select a method below:";
        String title = "Conform Meta-Networks";
        Object[] possibleValues = ConformAlgorithm.Method.values();
        ConformAlgorithm.Method method = (ConformAlgorithm.Method) JOptionPane.showInputDialog(
                getOraFrame(), message, title, JOptionPane.QUESTION_MESSAGE, null, possibleValues, ConformAlgorithm.Method.UNION);
        if (method != null) {
            MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(model.getSelectedMetaMatrixList());
            ConformAlgorithm algorithm = new ConformAlgorithm(series, method);
            (new SwingWorkerProgressPane(algorithm, getOraFrame(), "Conforming")).execute();
            oraController.addEventString("Conformed meta-networks.");
        }
    }

    /**
     * Only matrices that report themselves as not loaded trigger an update, and the update goes to
     * their dynamic container. Several unloaded keyframes of one container update it once each.
     */
    public void reloadSelectedMetaNetworks() {
        for (MetaMatrix metaMatrix : model.getSelectedMetaMatrixList()) {
            if (!metaMatrix.isLoaded()) model.update(metaMatrix.getDynamicMetaMatrix());
        }
    }

    /**
     * TransformParameters(false) is followed by turning on only binarize. The array holds just
     * this graph's id, so transformGraphs is confined to the one graph. Returns true whenever any
     * graph was selected.
     */
    public boolean binarizeSelectedGraphs() {
        TransformParameters params = new TransformParameters(false);
        params.binarize = true;
        List<Graph> selectedGraphList = getSelectedGraphList();
        for (Graph graph : selectedGraphList) {
            String[] algorithms = new String[]{graph.getId()};
            Algorithms.transformGraphs(graph.getMetaMatrix(), algorithms, params);
            oraController.addEventString("Binarized the network: " + graph.getId());
            graph.fireChangeEvent(graph);
        }
        return !selectedGraphList.isEmpty();
    }

    /**
     * Same pattern as binarize, with the symmetrize flag and the caller's chosen method.
     */
    public boolean symmetrizeSelectedGraphs(TransformParameters.SymmetrizeMethod symmetrizeMethod) {
        TransformParameters params = new TransformParameters(false);
        params.symmetrize = true;
        params.symmetrizeMethod = symmetrizeMethod;
        List<Graph> selectedGraphList = getSelectedGraphList();
        for (Graph graph : selectedGraphList) {
            String[] algorithms = new String[]{graph.getId()};
            Algorithms.transformGraphs(graph.getMetaMatrix(), algorithms, params);
            oraController.addEventString("Symmetrized the network: " + graph.getId());
            graph.fireChangeEvent(graph);
        }
        return !selectedGraphList.isEmpty();
    }

    /**
     * Asks for a new id for each selected graph, defaulting to "<id> transposed". Cancelling skips
     * that graph only, while a duplicate id shows a warning and stops the remaining graphs. The
     * return value reflects only whether graphs were selected, not how many were transposed.
     */
    public boolean transposeSelectedGraphs() {
        for (Graph graph : getSelectedGraphList()) {
            String title = "Transpose Network";
            String message = "<html>Enter an ID for the transpose of network " + graph.getId() + ":<br>";
            String newId = (String) JOptionPane.showInputDialog(
                    getOraFrame(), message, title, JOptionPane.QUESTION_MESSAGE, null, null,
                    new String(graph.getId() + " transposed"));

            if (newId == null) continue;

            try {
                MetaMatrix metaMatrix = graph.getMetaMatrix();
                // Events are turned off while the new graph is built and then restored to their
                // earlier state, so listeners see one add event instead of partial updates.
                boolean wereEventsEnabled = metaMatrix.setEnableEvents(false);
                Graph transposeGraph = Measures.transposeGraph(metaMatrix, graph, newId);
                oraController.addEventString("Transposed the network: " + graph.getId());
                metaMatrix.setEnableEvents(wereEventsEnabled);
                transposeGraph.fireAddEvent(transposeGraph);
            } catch (DuplicateGraphException ex) {
                JOptionPane.showMessageDialog(getOraFrame(), "The transpose network ID was not unique. Please try again.",
                        "Duplicate Network", JOptionPane.WARNING_MESSAGE);
                break;
            }
        }
        return !getSelectedGraphList().isEmpty();
    }

    /**
     * The source and target node classes of the new graph come from the model's selected
     * meta-matrix element, which is assumed to be a Graph. A non-unique id is rejected through a
     * dialog and returns false. The union is filled while events are off and then announced with
     * one add event.
     */
    public boolean unionSelectedGraphs(String id, Measures.CombineEdgeMethod combineEdgesMethod) throws Exception {
        Graph lastGraph = (Graph) model.getSelectedMetaMatrixElement();
        MetaMatrix metaMatrix = lastGraph.getMetaMatrix();

        if (!MetaMatrixFactoryDialogs.validateUniqueNetworkId(getOraFrame(), metaMatrix, id)) return false;

        List<Graph> selectedGraphList = getSelectedGraphList();
        boolean wasEnabled = metaMatrix.setEnableEvents(false);
        Graph unionGraph = metaMatrix.createGraph(id, lastGraph.getSourceNodeClass(), lastGraph.getTargetNodeClass());
        // Every selected graph contributes to the union, combined with the chosen edge method, and
        // the result is written into unionGraph.
        Measures.unionGraphs(selectedGraphList, combineEdgesMethod, unionGraph);

        oraController.addEventString("Created the union of the networks: " + selectedGraphList.toString());
        metaMatrix.setEnableEvents(wasEnabled);
        unionGraph.fireAddEvent(unionGraph);

        return true;
    }

    /**
     * Mirrors unionSelectedGraphs, except that the result holds only what Measures.intersectGraphs
     * keeps from all selected graphs.
     */
    public boolean intersectSelectedGraphs(String id, Measures.CombineEdgeMethod combineEdgesMethod) throws Exception {
        Graph lastGraph = (Graph) model.getSelectedMetaMatrixElement();
        MetaMatrix metaMatrix = lastGraph.getMetaMatrix();

        if (!MetaMatrixFactoryDialogs.validateUniqueNetworkId(getOraFrame(), metaMatrix, id)) return false;

        List<Graph> selectedGraphList = getSelectedGraphList();
        boolean wasEnabled = metaMatrix.setEnableEvents(false);
        Graph intersectGraph = metaMatrix.createGraph(id, lastGraph.getSourceNodeClass(), lastGraph.getTargetNodeClass());
        Measures.intersectGraphs(selectedGraphList, combineEdgesMethod, intersectGraph);

        oraController.addEventString("Created the intersection of the networks: " + selectedGraphList.toString());
        metaMatrix.setEnableEvents(wasEnabled);
        intersectGraph.fireAddEvent(intersectGraph);

        return true;
    }

    /**
     * Removes the links that meet the criteria and cutoff, one graph at a time. Unlike binarize,
     * it fires the change event on the meta-matrix rather than on the graph.
     */
    public boolean removeEdgesFromSelectedGraphs(TransformParameters.DichotomizeCriteria filterEdgesCriteria, float filterEdgesCutoff) {
        TransformParameters params = new TransformParameters(false);
        params.filterEdges = true;
        params.filterEdgesCriteria = filterEdgesCriteria;
        params.filterEdgesCutoff = filterEdgesCutoff;
        List<Graph> selectedGraphList = getSelectedGraphList();
        for (Graph graph : selectedGraphList) {
            String[] algorithms = new String[]{graph.getId()};
            MetaMatrix metaMatrix = graph.getMetaMatrix();
            Algorithms.transformGraphs(metaMatrix, algorithms, params);
            oraController.addEventString("Filtered links from the network: " + graph.getId());
            metaMatrix.fireChangeEvent(metaMatrix);
        }
        return !selectedGraphList.isEmpty();
    }

    /**
     * Creates a one-element list with capacity 1, used by loadMetaNetwork.
     */
    private <T> List<T> toList(T object) {
        List<T> list = new ArrayList<>(1);
        list.add(object);
        return list;
    }

    /**
     * Uses only the first selected delta. The keyframe is created at the delta's date before the
     * delta is optionally removed, so the container always has content at that date.
     */
    public void insertKeyframe(boolean removeDelta) {
        List<DeltaMetaNetworkFactory.DeltaMetaNetwork> deltaList = getSelectedDeltaList();
        if (deltaList.isEmpty()) return;
        DeltaMetaNetworkFactory.DeltaMetaNetwork delta = deltaList.get(0);
        DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork) delta.getContainer();
        createKeyframe(dynamicMetaMatrix, delta.getDate());
        if (removeDelta) {
            dynamicMetaMatrix.removeDelta(delta.getDate());
        }
    }

    /**
     * A null date returns at once. The new meta-matrix is named from its own date. If a keyframe
     * already exists at that date, the add fails and only a console line is printed.
     */
    public void createKeyframe(DynamicMetaNetwork container, Date date) {
        if (date == null) return;
        MetaMatrix metaMatrix = container.createMetaMatrix(date);
        metaMatrix.setId(MetaMatrixFactory.createDateString(metaMatrix.getDate()));
        if (metaMatrix != null) {
            if (!container.addKeyframe(metaMatrix)) {
                System.out.println("A keyframe with the date already exists: " + metaMatrix.getDate());
            }
        }
    }

    /**
     * Reads each file as a dynamic network and copies its keyframes into the container of the
     * current selection. A duplicate date throws, which skips the rest of that file's keyframes
     * but keeps those already added. Later files are still processed.
     */
    public void importKeyframes(File[] files) {
        DynamicMetaNetwork container = getSelectedParentDynamicMetaMatrix();
        if (container == null) return;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                DynamicMetaNetwork dynamicMetaMatrix = DynamicMetaMatrixFactory.readFile(file.getAbsolutePath());
                List<MetaMatrix> keyframeList = dynamicMetaMatrix.getKeyframeList();
                for (MetaMatrix keyframe : keyframeList) {
                    if (!container.addKeyframe(keyframe)) {
                        throw new Exception("A keyframe with the date already exists: " + keyframe.getDate());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears the selected container, gathers keyframes from every readable file, and sorts them.
     * The earliest keyframe is stored as a keyframe and each later one becomes a forward delta
     * from the one before it. Example: dates t1<t2<t3 give keyframe t1 and deltas t1→t2 and t2→t3.
     */
    public void importKeyframesAsDeltas(File[] files) {
        DynamicMetaNetwork container = getSelectedParentDynamicMetaMatrix();
        if (container == null) return;

        container.clear();
        MetaMatrix lastKeyframe = null;
        List<MetaMatrix> keyframeList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                DynamicMetaNetwork dynamicMetaMatrix = DynamicMetaMatrixFactory.readFile(file.getAbsolutePath());
                keyframeList.addAll(dynamicMetaMatrix.getKeyframeList());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        DynamicMetaNetwork.sortKeyframeList(keyframeList);
        for (MetaMatrix keyframe : keyframeList) {
            if (lastKeyframe == null) {
                if (!container.addKeyframe(keyframe)) {
                    System.out.println("A keyframe with the date already exists: " + keyframe.getDate());
                }
            } else {
                try {
                    DeltaMetaNetworkFactory.CreateForwardDelta factory = new DeltaMetaNetworkFactory.CreateForwardDelta(container, lastKeyframe, keyframe);
                    DeltaMetaNetworkFactory.DeltaMetaNetwork delta = factory.getDelta();
                    container.addDelta(delta);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Moves forward even when building a delta failed, so the next delta is always
            // computed from the previous keyframe in sorted order.
            lastKeyframe = keyframe;
        }
    }

    /**
     * Creates an empty delta named by its date string and stores it in the container at that date.
     */
    public void createDelta(DynamicMetaNetwork container, Date date) {
        DeltaMetaNetworkFactory.DeltaMetaNetwork delta = new DeltaMetaNetworkFactory.DeltaMetaNetwork(
                MetaMatrixFactory.createDateString(date), container);
        delta.setDate(date);
        container.addDelta(delta);
    }

    public void convertToDynamicMetaNetwork() {
        DynamicMetaNetwork container = getSelectedParentDynamicMetaMatrix();
        if (container != null) {
            // Turning off emulation makes the container a real dynamic network, which
            // sortMetaNetworks then orders after the emulated ones. The model is told to redisplay
            // it.
            container.setMetaMatrixEmulation(false);
            model.fireDisplayAsDynamicMetaNetwork(container);
        }
    }

    /**
     * Reads the dialog's state as soon as setVisible returns. Aggregation runs only if the dialog
     * was not cancelled and aggregation was chosen.
     */
    public void aggregateDynamicMetaNetwork() {
        DynamicMetaNetwork container = getSelectedParentDynamicMetaMatrix();
        if (container != null) {
            DynamicMetaNetworkDialogs.AggregateDialog dialog = new DynamicMetaNetworkDialogs.AggregateDialog(oraController.getOraFrame());
            dialog.setVisible(true);
            if (!dialog.isCancelled() && dialog.isAggregate()) {
                DynamicMetaNetwork dynamicMetaMatrix = aggregateDynamicMetaNetworkByDate(container, dialog.getAggregationParameters());
                oraController.getDatasetModel().add(dynamicMetaMatrix);
            }
        }
    }

    /**
     * Builds a new, non-emulated dynamic network named "<id> Aggregated by <amount> <option>".
     * Each period produced by the aggregated time series becomes one keyframe. Periods with no
     * nodes are skipped unless empty periods are requested. Any exception discards the partial
     * result and returns null.
     */
    public DynamicMetaNetwork aggregateDynamicMetaNetworkByDate(DynamicMetaNetwork container, AggregationAlgorithm.DateParameters dateParameters) {
        DynamicMetaNetwork aggregateNetwork = new DynamicMetaNetwork(container.getId()
                + " Aggregated by " + dateParameters.getAggregationAmount() + " "
                + dateParameters.getAggregationOption());
        aggregateNetwork.setMetaMatrixEmulation(false);
        try {
            DynamicMetaMatrixAggregatedTimeSeries series = new DynamicMetaMatrixAggregatedTimeSeries(container, dateParameters);
            boolean skipEmptyPeriods = !dateParameters.isIncludeEmptyPeriods();
            for (MetaMatrix metaMatrix : series) {
                if (metaMatrix.getNodeCount() == 0 && skipEmptyPeriods) continue;
                aggregateNetwork.addKeyframe(metaMatrix);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            aggregateNetwork = null;
        }
        return aggregateNetwork;
    }

    /**
     * Opens the matrix algebra window for the dynamic network that owns the first selected
     * element. Nothing opens without a selection.
     */
    public void matrixAlgebraDynamicMetaNetwork() {
        DynamicMetaNetwork container = getSelectedParentDynamicMetaMatrix();
        if (container != null) {
            MatrixAlgebraWindow window = new MatrixAlgebraWindow(oraController.getOraFrame(), container);
            window.setVisible(true);
        }
    }

    /**
     * When the dialog's OK button is pressed, the transform runs as a background worker whose
     * progress pane is parented to the dialog.
     */
    public void transformDynamicMetaNetwork() {
        DynamicMetaNetwork container = getSelectedParentDynamicMetaMatrix();
        if (container != null) {
            DynamicMetaNetworkTransformDialog dialog = new DynamicMetaNetworkTransformDialog(oraController.getOraFrame(), container);
            dialog.addOkayButtonListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    DynamicMetaNetworkTransformWorker worker = new DynamicMetaNetworkTransformWorker(dialog);
                    SwingWorkerProgressPane progress = new SwingWorkerProgressPane(worker, dialog, "Transforming...");
                    progress.execute();
                }
            });
            dialog.setVisible(true);
        }
    }

    /**
     * Transforms every keyframe of the dialog's dynamic network off the event thread. Failures are
     * published as Error values, and the user handles them in process on the event thread.
     */
    private class DynamicMetaNetworkTransformWorker extends SwingWorker<Void, DynamicMetaNetworkTransformWorker.Error> {

        private final DynamicMetaNetworkTransformDialog dialog;
        private final List<MetaMatrix> keyframes;

        DynamicMetaNetworkTransformWorker(DynamicMetaNetworkTransformDialog dialog) {
            this.dialog = dialog;
            // The keyframe list reference is taken when the worker is created, before any
            // background work starts.
            this.keyframes = dialog.getDynamicMetaNetwork().getKeyframeList();
        }

        @Override
        protected Void doInBackground() throws Exception {
            KeyframeFactory keyframeFactory = new KeyframeFactory();
            DeltaMetaNetworkFactory.DeltaMetaNetwork operationsDelta = dialog.getOperationsDelta();
            DynamicMetaNetworkTransformDialog.MiscTransform miscTransform = dialog.getMiscTransform();
            int keyframeCount = 0;
            for (MetaMatrix keyframe : keyframes) {
                // A cancel requested from process is checked here, at the start of each keyframe,
                // so a keyframe that has already started is finished first.
                if (isCancelled()) break;
                // Progress is computed before the keyframe is processed, with the multiplication
                // done first so integer division does not round it to zero. Example: 4 keyframes
                // report 0, 25, 50 and 75. An empty list never enters the loop, so there is no
                // division by zero.
                setProgress(100 * (keyframeCount++) / (keyframes.size()));
                firePropertyChange("progressNote", "", keyframe.getId());
                String transformError = "";
                boolean transformOkay = true;
                // Three modes are tried in order: the dialog's operations delta, the misc
                // transform, and the parameter pane. Only the operations delta records an error
                // message. A failure from the parameter pane publishes an empty message.
                if (dialog.isSelectedOperations()) {
                    try {
                        keyframeFactory.applyDelta(keyframe, operationsDelta);
                    } catch (Exception ex) {
                        transformOkay = false;
                        transformError = ex.getMessage();
                    }
                } else if (dialog.isSelectedMisc()) {
                    applyMiscTransform(miscTransform, keyframe);
                } else {
                    transformOkay = MatrixTransformWindow.run(dialog.getParameterPane(), keyframe);
                }
                if (!transformOkay) {
                    publish(new Error(keyframe, transformError));
                }
            }
            return null;
        }

        /**
         * Runs on the event thread with batches of published errors. Answering NO, which is option
         * 1, cancels the worker and skips the remaining errors in the batch. YES or closing the
         * dialog lets the transform continue.
         */
        @Override
        public void process(List<Error> errors) {
            for (Error error : errors) {
                int optionSelected = JOptionPane.showConfirmDialog(dialog, "<html>There was a transform error."
                                + "<br>" + error.message + "<br>Do you wish to continue?",
                        "Transform Error: " + error.keyframe.getId(),
                        JOptionPane.YES_NO_OPTION);
                if (optionSelected == 1) {
                    super.cancel(true);
                    break;
                }
            }
        }

        /**
         * Handles only the keyframeIdsToDates flag, which renames the keyframe to its date in
         * PRETTY_DATE_FORMAT.
         */
        private void applyMiscTransform(DynamicMetaNetworkTransformDialog.MiscTransform miscTransform, MetaMatrix metaMatrix) {
            if (miscTransform.keyframeIdsToDates) {
                metaMatrix.setId(MetaMatrixFactory.PRETTY_DATE_FORMAT.format(metaMatrix.getDate()));
            }
        }

        /**
         * Pairs the failed keyframe with its message for publishing. Inside the worker this name
         * hides java.lang.Error.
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
