/*
 * Swing panel that edits a single nodeset. A NodesetEditor grid sits below a menu bar, and the
 * panel sends menu actions to dialogs and controller helpers that change the nodeset's nodes and
 * attributes or build new networks from them. The constructor creates the editor first, then the
 * menu bar, then lays both out. When the panel itself changes the meta-network, it raises the base
 * class's triggered-event flag so that updateEditor(eventType, ...) ignores the resulting events,
 * and it updates the keyset directly instead. Most dialogs are built on first use, kept in fields
 * and re-initialized with the current nodeset each time, and node deletions are recorded in the
 * controller's change-list manager.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodes;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeStatusLog;
import edu.cmu.casos.automap.ChangeListController;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.keyset.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.gui.keyset.view.KeySetRowHeader;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.gui.dataimport.attributes.ImportAttributesDialog;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.IDatasetEditorToolPanel;
import edu.cmu.casos.ora.gui.matrixeditor.ClipboardDataArray;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.PropertyTransformDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.changelist.ApplyOptionsPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.changelist.ChangeListLoadPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.AttributeValueChartDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.ChartController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.CreateMetaNetworkDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.CreateNetworkDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.CreateNodePropertyDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.CreateNodePropertyMeasureDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.CreateNodesDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.ExportAttributesAsNetworkDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.ExportAttributesDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.NodePropertyDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.EditorController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.NodesetEditorController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.DuplicateNodesDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.MergeNodesByAttributeValueDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.MergeNodesDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.MergeValueRulesPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.MoveNodesDialog;

import gnu.trove.set.hash.THashSet;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

/** Panel that displays a nodeset.
 *
 * @see NodesetEditor
 */
public class NodesetEditorPanel extends AbstractEditorPanel implements IDatasetEditorPanel {
    /**
     * Parent tool panel; supplies the frame that owns the dialogs and is told to refresh after
     * nodes are added.
     */
    protected final IDatasetEditorToolPanel toolPanel;
    /**
     * Grid editor holding the keyset; created in createControls, and nearly every method
     * dereferences it without a null check.
     */
    protected NodesetEditor editor;
    /**
     * Created last in createControls; the selection and context-menu listeners read it only when
     * an event arrives, so it is set by the time they run.
     */
    private INodesetEditorMenuBar menuBar;
    /**
     * Import/export dialogs are created on first use and then reused, with their target nodeset
     * reset on each call.
     */
    protected ImportAttributesDialog importAttributesDialog;
    protected ExportAttributesDialog exportAttributesDialog;
    protected ExportAttributesAsNetworkDialog exportAttributesAsNetworkDialog;
    /**
     * Merge, move, duplicate and create dialogs also persist across calls so their configuration
     * is kept between uses.
     */
    private MergeNodesDialog mergeNodesDialog;
    private MoveNodesDialog moveNodesDialog;
    private MergeNodesByAttributeValueDialog mergeNodesByAttributeValueDialog;
    private DuplicateNodesDialog duplicateNodesDialog;
    private CreateMetaNetworkDialog createMetaNetworkDialog;
    private CreateNetworkDialog createNetworkDialog;
    private PropertyTransformDialog transformPropertiesDialog;

    /**
     * Field initializers run after the super constructor returns, so oraController is already set
     * here; the same merger is shared by mergeSelectedNodes and the duplicate-nodes dialog, and
     * its status log is read after a merge.
     */
    private final MergeNodes merger = new MergeNodes(oraController.getChangeListManager());

    /** Creates a NodesetEditor panel linked with the specified <code>toolPanel</code>.
     *
     * @param toolPanel Parent tool panel.
     */
    public NodesetEditorPanel(IDatasetEditorToolPanel toolPanel) {
        // The base class receives the frame's controller, which is what makes oraController usable
        // by the merger field above.
        super(toolPanel.getOraFrame().getController());
        this.toolPanel = toolPanel;

        // Controls must exist before layout because layoutControls adds both the menu bar and the
        // editor.
        createControls();
        layoutControls();
    }

    public void loadEditor(IDynamicMetaNetworkElement element) {
        // The element is cast to Nodeset, so any other element type throws ClassCastException;
        // menus are re-enabled afterwards because their state depends on the loaded nodeset.
        editor.load((Nodeset) element);
        menuBar.enableMenus();
    }

    public void resetEditor() {
        editor.reset();
    }

    public IDynamicMetaNetworkElement getEditorElement() {
        return editor.getNodeset();
    }

    public void updateEditor() {
        // Revalidates and repaints without rebuilding the keyset model.
        editor.validate();
        editor.repaint();
    }

    /**
     * Reacts to meta-network events. It does nothing when no nodeset is loaded or when the panel
     * caused the event itself. An event naming this nodeset or its meta-matrix triggers a full
     * reload. Nodes of this nodeset are added to or removed from the keyset for add and remove
     * events, and any other event type only repaints. Example: a REMOVE event carrying node "a" of
     * this nodeset and node "b" of another nodeset removes only "a" from the keyset.
     */
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement... elements) {
        if (getNodeset() == null || elements == null || isTriggeredEvent()) {
            return;
        }
        final Nodeset nodeset = getNodeset();

        final MetaMatrix metaMatrix = nodeset.getMetaMatrix();
        boolean update = false;
        boolean updateProperties = false;
        List<OrgNode> nodesToAdd = new ArrayList<OrgNode>();

        // The loop stops at the first element that forces a full reload, since loadEditor covers
        // every remaining element anyway.
        for(int i = 0; i < elements.length && !updateProperties; i++) {
            final IDynamicMetaNetworkElement element = elements[i];
            if(element instanceof MetaMatrix) {
                updateProperties = (metaMatrix == element);
            } else if(element instanceof Nodeset) {
                updateProperties = (nodeset == element);
            } else if(element instanceof OrgNode) {
                final OrgNode node = (OrgNode) element;
                // Identity comparison: only nodes whose container is this exact nodeset instance
                // are collected.
                if(nodeset == node.getContainer()) {
                    nodesToAdd.add(node);
                }
            }
        }
        if(nodesToAdd.size() > 0) {
            if(eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT) {
                editor.addItems(LargeScaleUtils.createNodeIdList(nodesToAdd));
            } else if (eventType == IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT) {
                editor.removeItems(LargeScaleUtils.createNodeIdList(nodesToAdd));
            } else {
                update = true;
            }
        }
        // A full reload takes precedence over the plain refresh, so both flags never act together.
        if(updateProperties) {
            loadEditor(nodeset);
        } else if(update) {
            updateEditor();
        }
    }

    /** Returns the number of nodes whose checkbox selector is selected. */
    public int getSelectedNodeCount() {
        return editor.getKeySetModel().getSelectedCount();
    }

    public int getNodeAttributeCount() {
        // Returns 0 when no nodeset is loaded; otherwise counts every property identity, hidden or
        // not.
        return editor.getNodeset() == null ? 0 : editor.getNodeset().getPropertyIdentities().size();
    }

    public int getHiddenNodeAttributeCount() {
        // Counts the identities the keyset model currently hides, or 0 when no nodeset is loaded.
        return editor.getNodeset() == null ? 0 : editor.getKeySetModel().getHiddenPropertyIdentities().size();
    }

    /** Returns all nodes whose checkbox selector is selected. */
    public List<String> getSelectedNodes() {
        return editor.getKeySetModel().getSelectedItems();
    }

    /** Returns all nodes that are visible in the keyset. */
    public List<String> getVisibleNodes() {
        return editor.getKeySetModel().getVisibleItems();
    }

    /** Makes all nodes visible in the keyset. */
    public void showAllNodes() {
        // Visibility is a keyset-model setting only; the nodeset itself is not changed.
        editor.getKeySetModel().setAllItemsVisible(true);
        updateEditor();
    }

    /** Hides all selected nodes in the keyset. */
    public void hideSelectedNodes() {
        editor.getKeySetModel().setVisible(getSelectedNodes(), false);
        updateEditor();
    }

    /** Hides all nodes that are not selected in the keyset. */
    public void showOnlySelectedNodes() {
        KeySetNodeModel model = editor.getKeySetModel();
        // Hides everything first and then reveals the selection, so previously visible unselected
        // nodes end up hidden.
        model.setAllItemsVisible(false);
        model.setVisible(getSelectedNodes(), true);
        updateEditor();
    }

    /** Deletes the property specified by the user through the UI. */
    protected void deleteNodeProperty() {
        // The dialog offers all of the nodeset's property identities, and its result is read after
        // setVisible returns.
        NodePropertyDialog dialog = new NodePropertyDialog(toolPanel.getOraFrame(), getNodeset().getPropertyIdentities());
        dialog.setTitle("Delete Attributes");
        dialog.setOkayButtonText("Delete");
        dialog.setVisible(true);
        if(dialog.isOkay()) {
            // Each chosen identity is removed, and the editor's property columns are refreshed
            // once after the loop.
            for(IPropertyIdentity id : dialog.getIdentities()) {
                deleteNodePropertyIdentity(id);
            }
            editor.updateProperties();
        }
    }

    /** Deletes the property specified by the identity. */
    protected void deleteNodePropertyIdentity(IPropertyIdentity id) {
        // Null identities are skipped rather than passed on by id.
        if(id != null) {
            getNodeset().removePropertyIdentity(id.getId());
        }
    }

    /** Adds specified nodes. */
    protected void addNodes() {
        CreateNodesDialog dialog = new CreateNodesDialog(toolPanel.getOraFrame(), getNodeset());
        dialog.setVisible(true);
        // The dialog does the creation; this panel only refreshes the grid when the user
        // confirmed.
        if(dialog.isOkay()) {
            update();
        }
    }

    /**
     * Creates nodes only if none of the ids already exists. Example: with ["a","b"] where "b"
     * exists, the warning names "b", nothing is added and false is returned. Otherwise, success
     * requires the nodeset to report as many additions as ids were given.
     */
    protected boolean addNodes(List<String> nodeIds) {
        // check if parameters are valid
        for(String id : nodeIds) {
            if (getNodeset().containsNode(id)) {
                JOptionPane.showMessageDialog(this,
                        "<html>The node already exists in the nodeset: " + id + ".<br>" +
                        "No new nodes were created.", "Could Not Create Nodes", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        boolean ok = false;
        // Comparing the returned count with the list size detects a partial creation, which is
        // reported as an error and returns false.
        if(getNodeset().addNodes(nodeIds) == nodeIds.size()) {
            toolPanel.updateEditor();
            ok = true;
        } else {
            JOptionPane.showMessageDialog(this,
                    "<html>Not all of the nodes were created.", "Could Not Create New Nodes", JOptionPane.ERROR_MESSAGE);
        }

        return ok;
    }

    protected void selectNodes(List<String> nodeIds) {
        // Selection is set one id at a time and is additive; earlier selections are kept.
        for(String id : nodeIds) {
            editor.getKeySetModel().setSelected(id, true);
        }
    }

    /** Deletes selected nodes. */
    protected void deleteSelectedNodes() {
        deleteNodes(getSelectedNodes());
    }

    /**
     * Deletes every keyset item that is not selected. Example: items a, b, c with b selected
     * deletes a and c. With nothing selected, every node in the keyset is deleted.
     */
    public void keepOnlySelectedNodes() {
        Set<String> nodesToDelete = new THashSet<String>();
        nodesToDelete.addAll(editor.getKeySetModel().getKeySetItems());
        nodesToDelete.removeAll(getSelectedNodes());
        deleteNodes(nodesToDelete);
    }

    /**
     * Removes the nodes from the meta-matrix while the triggered-event flag is set, so
     * updateEditor ignores the resulting event. It then removes them from the keyset directly and
     * records one change-list delete per id. Exceptions are printed, and the busy cursor is
     * cleared in the finally block.
     */
    private void deleteNodes(Collection<String> nodeIds) {
        try {
            BusyCursor.set(oraController.getOraFrame());
            setTriggeredEvent(true);
            getNodeset().getMetaMatrix().removeNodes(getNodeset().getId(), nodeIds);
            setTriggeredEvent(false);
            // The keyset is updated here by hand because the event that would normally do it was
            // suppressed above.
            editor.removeItems(nodeIds);
            for(String id : nodeIds) {
                oraController.getChangeListManager().addDelete(getNodeset(), id);
            }
        } catch (Exception ex) {
            ex.printStackTrace(); //ignore
        } finally {
            BusyCursor.clear(oraController.getOraFrame());
        }
    }

    /** Merges selected nodes into a single node.
     *
     */
    protected boolean mergeSelectedNodes() {
        // Merges the selected nodes through the merge dialog and returns true only when a merge
        // log was obtained and reports success; an empty selection returns false without showing
        // anything.
        final List<String> selectedNodeIds = getSelectedNodes();
        if(selectedNodeIds.isEmpty()) {
            return false;
        }

        // One-time setup of the cached dialog; initialize(getNodeset()) below runs on every call
        // so the dialog reflects the current nodeset.
        if (mergeNodesDialog == null) {
            mergeNodesDialog = new MergeNodesDialog(oraController.getOraFrame());
            mergeNodesDialog.initialize();
            mergeNodesDialog.setChangelistManager(oraController.getChangeListManager());
        }
        mergeNodesDialog.initialize(getNodeset());

        MergeStatusLog log = null;
        // Raised before the merge so events fired by the merger do not rebuild the keyset while it
        // is edited by hand below.
        setTriggeredEvent(true);
        try {
            BusyCursor.set(this);

            if (EditorController.mergeSelectedNodes(mergeNodesDialog, getNodeset(), selectedNodeIds, merger)) {
                log = merger.getMergeStatusLog();
                // When a source node was renamed to the target id, its keyset row is replaced in
                // place instead of repopulating the whole keyset.
                if(log.sourceRenamedToTarget != null) {
                    editor.getKeySetModel().replaceItem(log.sourceRenamedToTarget, log.targetId);
                    editor.validate();
                }
                // Source nodes the merger deleted are dropped from the keyset.
                if(log.sourcesDeleted != null) {
                    editor.removeItems(log.sourcesDeleted);
                }
                if(mergeNodesDialog.isCreateMergedNodeAliases() || mergeNodesDialog.isCreateMergedNodeCount()) {
                    updateProperties(); // so aliases are visible (if created)
                }
                // The surviving target is deselected so a repeated merge does not pick it up
                // again.
                editor.getKeySetModel().setSelected(log.targetId, false);

            }
        } finally {
            setTriggeredEvent(false);
            BusyCursor.clear(this);
        }

        return log != null && log.success;
    }

    protected boolean moveSelectedNodes() {
        // An empty selection returns immediately without opening the dialog.
        final List<String> selectedNodeIds = getSelectedNodes();
        if(selectedNodeIds.isEmpty()) {
            return false;
        }


        // The move dialog is built once; its source nodeset is reset on every call.
        if (moveNodesDialog == null) {
            moveNodesDialog = new MoveNodesDialog(oraController.getOraFrame());
            moveNodesDialog.initialize();
            moveNodesDialog.setChangelistManager(oraController.getChangeListManager());
        }
        moveNodesDialog.initializeSourceNodeset(getNodeset());
        moveNodesDialog.setVisible();
        try {
            setTriggeredEvent(true);
            // Moved nodes are removed from this keyset only when the controller reports the move
            // succeeded, and the triggered-event flag keeps the resulting events from being
            // handled twice.
            if (EditorController.moveSelectedNodes(moveNodesDialog, getNodeset(), selectedNodeIds)) {
                editor.removeItems(selectedNodeIds);
            }
        } finally {
            setTriggeredEvent(false);
        }
        
        return false;
    }

    protected void findDuplicateNodes() {
        if(duplicateNodesDialog == null) {
            // The dialog shares the panel's merger, so its merges use the same change-list manager
            // and status log.
            duplicateNodesDialog = new DuplicateNodesDialog(editor, merger);
            duplicateNodesDialog.initialize();
            duplicateNodesDialog.setChangelistManager(oraController.getChangeListManager());
        }
        duplicateNodesDialog.initialize(getNodeset());
        duplicateNodesDialog.setVisible();
        // Changes made through the dialog are not reported here item by item, so the whole keyset
        // is rebuilt from the nodeset afterwards.
        repopulateKeyset();
    }

    private void createControls() {
        // Steps run in order: create the editor, attach the filter view and selection listener,
        // initialize it, hook the row-header menu, then configure grid-dependent actions and the
        // scroll corner, and finally build the menu bar.
        editor = createEditor();
        editor.setGridFilterViewControl(new KeySetToggleableFilterPanel<String>(true));
        // Any selection change, single or bulk, re-evaluates which menu items are enabled.
        editor.addKeySetSelectionListener(new IKeySetSelectionListener<String>() {
            public void keySetSelectionPerformed(String item, boolean selected) {
                menuBar.enableMenus();
            }

            public void keySetSelectionPerformed(Collection<String> items, boolean selected) {
                menuBar.enableMenus();
            }
        });
        editor.initialize();
        editor.addRowHeaderContextMenuEventListener(
                new KeySetRowHeader.ContextMenuEventListener() {
                    public void showContextMenu(MouseEvent event) {
                        // Right-clicking a row header shows the menu bar's context menu over the
                        // grid.
                        menuBar.showContextMenu(NodesetEditorPanel.this.getGrid(), event);
                    }
                });

        // Runs only after editor.initialize, because the action map extensions work on the grid
        // that initialization creates.
        configureActionMapExtensionsAfterGridCreated();
        configureScrollGridCornerComponent(toolPanel.getOraFrame(), editor.getScrollGrid());
        menuBar = createMenuBar();
    }

    /**
     * Factory hook; a subclass can supply a different editor without changing createControls.
     */
    protected NodesetEditor createEditor() {
        return new NodesetEditor(this);
    }

    protected INodesetEditorMenuBar createMenuBar() {
        // createMenus is called before the bar is returned, so callers get a fully built menu bar.
        NodesetEditorMenuBar mb = new NodesetEditorMenuBar(this);
        mb.createMenus();
        return mb;
    }

    private void layoutControls() {
        setLayout(new BorderLayout());
        // Five-pixel padding on top, left and right, and none at the bottom.
        setBorder(new EmptyBorder(5, 5, 0, 5));
        add(menuBar.getJMenuBar(), BorderLayout.NORTH);
        add(editor, BorderLayout.CENTER);
    }

    protected void repopulateKeyset() {
        // Rebuilds the keyset model from the nodeset, repaints both the editor and the dataset
        // view, and returns keyboard focus to the grid.
        editor.populateKeySetModel(editor.getKeySetModel());
        editor.repaint();
        toolPanel.getOraFrame().getDatasetViewPanel().repaint();

        editor.getGrid().requestFocusInWindow();
    }

    @Override
    public ClipboardDataArray parseClipboardData(String s) throws NumberFormatException, ClipboardDataArray.FormatException {
        // Pasted cells are parsed as strings, because keyset cells hold node ids and attribute
        // values as text.
        return new ClipboardDataArray(s, String.class);
    }

    @Override
    protected ExpandResult promptExpandPasteFromClipboard() {
        JOptionPane.showMessageDialog(
                getParent(),
                "<html>The data you are pasting exceeds the boundaries of the pasting region.<br>",
                "Invalid Paste Region", JOptionPane.ERROR_MESSAGE);
        return ExpandResult.CANCELED;
    }

    protected Nodeset getNodeset() {
        return editor.getNodeset();
    }

    public void importNodeProperty() {
        // The import dialog is created once with the nodeset and retargeted on later calls;
        // properties are refreshed after it closes whether or not anything was imported.
        if(importAttributesDialog == null) {
            importAttributesDialog = new ImportAttributesDialog(toolPanel.getOraFrame().getController(), getNodeset());
        } else {
            importAttributesDialog.setNodeset(getNodeset());
        }

        importAttributesDialog.setVisible(true);
        updateProperties();
    }

    public void exportNodeProperty() {
        if(exportAttributesDialog == null) {
            exportAttributesDialog = new ExportAttributesDialog(toolPanel.getOraFrame());
        }
        // Initialized with the current nodeset on every call before being shown.
        exportAttributesDialog.initialize(getNodeset());
        exportAttributesDialog.setVisible(true);

        if(exportAttributesDialog.isOkay()) {
            try {
                // Exports either just the nodes visible in the keyset or every node id in the
                // nodeset, depending on the dialog option. Any exception from the export is
                // reported as a generic error dialog.
                List<String> nodesToExport = exportAttributesDialog.isExportOnlyVisibleNodes() ? getVisibleNodes() : getNodeset().getNodeIds();
                NodesetEditorController.exportNodeProperties(getNodeset(),
                        nodesToExport, exportAttributesDialog.getPropertyIdentityList(),
                        exportAttributesDialog.isExportOnlyNodesWithBlankValues(), exportAttributesDialog.getExportFilename());
                JOptionPane.showMessageDialog(exportAttributesDialog, "<html>The attribute export was successful.", "Export Success", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "<html>The attributes could not be exported.", "Export Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void exportNodePropertyAsNetwork() {
        if(exportAttributesAsNetworkDialog == null) {
            exportAttributesAsNetworkDialog = new ExportAttributesAsNetworkDialog(toolPanel.getOraFrame());
        }
        // The dialog performs the export itself; nothing is read back from it here.
        exportAttributesAsNetworkDialog.initialize(getNodeset());
        exportAttributesAsNetworkDialog.setVisible(true);
    }

    public void mergeNodesByAttributeValue() {
        if(mergeNodesByAttributeValueDialog == null) {
            mergeNodesByAttributeValueDialog = new MergeNodesByAttributeValueDialog(toolPanel.getOraFrame());
            mergeNodesByAttributeValueDialog.initialize();
        }

        // Re-initialized with the current nodeset each time, after the one-time setup above.
        mergeNodesByAttributeValueDialog.initialize(getNodeset());
        mergeNodesByAttributeValueDialog.setVisible();
        if(mergeNodesByAttributeValueDialog.isOkay()) {
            IPropertyIdentity id = mergeNodesByAttributeValueDialog.getSelectedProperty();
            try {
                BusyCursor.set(this);
                // Events are turned off during the merge so listeners do not react to each
                // intermediate change. The finally block turns them back on and fires a single
                // change event, even if the merge threw.
                getNodeset().setEnableEvents(false);
                NodesetEditorController.mergeNodesByAttributeValue(getNodeset(), id, mergeNodesByAttributeValueDialog.getMergeParameters());
                editor.updateGrid();
            } catch (Exception ex) {
                // The exception's message is shown directly to the user as the error text.
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Merge By Attribute Value Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                getNodeset().setEnableEvents(true);
                getNodeset().fireChangeEvent();
                BusyCursor.clear(this);
            }
        }
    }

    /**
     * Returns the union of visible and/or selected keyset items. Example: visible {a,b}, selected
     * {b,c}, both flags true gives {a,b,c}; both false gives an empty set.
     */
    private Set<String> getEditorNodeIds(boolean allVisibleNodes, boolean selectedNodes) {
        Set<String> nodeIds = new THashSet<String>();
        if(allVisibleNodes) {
            nodeIds.addAll(editor.getKeySetModel().getVisibleItems());
        }
        if(selectedNodes) {
            nodeIds.addAll(editor.getKeySetModel().getSelectedItems());
        }
        return nodeIds;
    }

    /**
     * Builds a new meta-network from the chosen nodes of a user-picked meta-network. Nodes are
     * marked in a bitmask that spans all of its nodesets, and links are kept according to whether
     * each endpoint is a chosen node, an adjacent node, or both. The result is added to the
     * dataset model, and any exception is only printed.
     */
    protected void createMetaNetwork() {
        if(createMetaNetworkDialog == null) {
            createMetaNetworkDialog = new CreateMetaNetworkDialog(oraController.getOraFrame());
            createMetaNetworkDialog.layoutControls();
        }

        createMetaNetworkDialog.initialize(getNodeset(), getSelectedNodes());
        createMetaNetworkDialog.setVisible(true);

        if(createMetaNetworkDialog.isOkay()) {
            final MetaMatrix originalMatrix = createMetaNetworkDialog.getMetaMatrix();
            try {
                final Set<String> nodeIds = getEditorNodeIds(createMetaNetworkDialog.isUseVisibleNodes(), createMetaNetworkDialog.isUseSelectedNodes());
                MetaMatrix newMatrix = null;
                // The offset map places every nodeset of the picked meta-network in one overall
                // index space; a node's overall index is its nodeset's offset plus its index
                // within that nodeset.
                final MetaNetworkComponentController.NodesetOffsetMap offsetMap = new MetaNetworkComponentController.NodesetOffsetMap(originalMatrix);
                final BitSet innerOverallNodeMask = new BitSet(offsetMap.getNodeCount());

                final int offset = offsetMap.get(getNodeset());
                
                for(String nodeId : nodeIds) {
                    int nodeIndex = getNodeset().getNodeIndex(nodeId);
                    // Ids not found in this nodeset (negative index) are skipped. Example: offset
                    // 10 and node index 3 set bit 13.
                    if(nodeIndex >= 0) {
                        innerOverallNodeMask.set(offset + nodeIndex, true);
                    }
                }

                final boolean internal = createMetaNetworkDialog.isUseInternalLinks();
                final boolean mixed = createMetaNetworkDialog.isUseMixedLinks();
                final boolean external = createMetaNetworkDialog.isUseExternalLinks();
                final boolean allNodes = createMetaNetworkDialog.isCopyAllNodes();
                List<Graph> graphs = originalMatrix.getGraphs();

                // With only internal links requested, no neighbours are needed, so the component
                // is built straight from the chosen-node mask.
                if(!mixed && !external) {
                    newMatrix = MetaNetworkComponentController.createMetaNetworkComponent(offsetMap, innerOverallNodeMask, allNodes, graphs);
                } else {
                    // Mixed or external links need the neighbours of the chosen nodes, so the mask
                    // is widened across all graphs first.
                    final BitSet extendedNodeMask = MetaNetworkComponentController.extendToAdjacentBitset(offsetMap, innerOverallNodeMask, graphs);

                    newMatrix = new MetaMatrix(offsetMap.getMetaMatrix(), new ArrayList<Nodeset>(), new ArrayList<Graph>());
                    if(allNodes) {
                        MetaNetworkComponentController.copyOrCreateMetaNetworkNodes(offsetMap, innerOverallNodeMask, newMatrix);
                    }
                    // nodes adjacent to the chosen nodes, but not chosen themselves
                    final BitSet outerOverallNodeMask = (BitSet) extendedNodeMask.clone();
                    // XOR clears the bits set in both masks, leaving the neighbours that were not
                    // chosen themselves.
                    outerOverallNodeMask.xor(innerOverallNodeMask);

                    MetaNetworkComponentController.populateMetaNetwork(offsetMap, newMatrix, graphs, new MetaNetworkComponentController.IPopulateFilter() {
                        public boolean accept(Graph graph) {
                            return true;
                        }

                        // Classifies each link by its endpoints. Both chosen means internal; one
                        // chosen and one neighbour means mixed; both neighbours means external.
                        // Example: a link from a chosen node to a node outside both masks scores 1
                        // and 0 and is dropped.
                        public boolean accept(int iOverallIndex, int jOverallIndex) {
                            boolean includeEdge = false;

                            int standingInCount = 0;
                            if(innerOverallNodeMask.get(iOverallIndex)) { standingInCount++; }
                            if(innerOverallNodeMask.get(jOverallIndex)) { standingInCount++; }
                            int comingFromCount = 0;
                            if(outerOverallNodeMask.get(iOverallIndex)) { comingFromCount++; }
                            if(outerOverallNodeMask.get(jOverallIndex)) { comingFromCount++; }
                            if(internal && standingInCount == 2) {
                                includeEdge = true;
                            } else if(mixed && standingInCount == 1 && comingFromCount == 1) {
                                includeEdge = true;
                            } else if(external && comingFromCount == 2) {
                                includeEdge = true;
                            }

                            return includeEdge;
                        }
                    });
                }
                // The id entered in the dialog replaces whatever id the new matrix had before it
                // is published to the dataset model.
                newMatrix.setId(createMetaNetworkDialog.getNewId());
                oraController.getDatasetModel().add(newMatrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void createNetwork() {
        if(createNetworkDialog == null) {
            createNetworkDialog = new CreateNetworkDialog(oraController.getOraFrame());
            createNetworkDialog.layoutControls();
        }

        createNetworkDialog.initialize(getNodeset(), getSelectedNodes());
        createNetworkDialog.setVisible(true);

        if(createNetworkDialog.isOkay()) {
            final MetaMatrix matrix = createNetworkDialog.getMetaMatrix();
            try {
                final Set<String> nodeIds = getEditorNodeIds(createNetworkDialog.isUseVisibleNodes(), createNetworkDialog.isUseSelectedNodes());
                // The new graph uses this nodeset as both its source and target, so it is always
                // square over these nodes.
                Graph graph = matrix.createGraph(createNetworkDialog.getNewId(), getNodeset(), getNodeset());

                boolean internal = createNetworkDialog.isUseInternalLinks();
                boolean mixed = createNetworkDialog.isUseMixedLinks();
                boolean external = createNetworkDialog.isUseExternalLinks();

                // Edges are copied from the dialog's original graph, restricted to the chosen ids
                // and filtered by the internal, mixed and external flags.
                NodesetEditorController.createEdges(createNetworkDialog.getOriginalGraph(), nodeIds,
                        graph, internal, mixed, external);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void transformNodeProperties() {
        if(transformPropertiesDialog == null) {
            transformPropertiesDialog = new PropertyTransformDialog(toolPanel.getOraFrame());
            // The listener is attached only when the dialog is first created, so repeated calls do
            // not stack listeners; properties are refreshed even after an error.
            transformPropertiesDialog.addOkayButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        transformPropertiesDialog.runOperation();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(NodesetEditorPanel.this, "<html>There was an error:<br>" + ex.getMessage(), "Transform Error", JOptionPane.ERROR_MESSAGE);
                        ex.printStackTrace();
                    }
                    updateProperties();
                }
            });
        }
        // The dialog is retargeted to the current nodeset each time, because it outlives any
        // single nodeset.
        transformPropertiesDialog.setNodeset(getNodeset());
        transformPropertiesDialog.setLocationRelativeTo(this);
        transformPropertiesDialog.setVisible(true);
    }

    public void addNodeProperty() {
        // A new dialog is built on every call; its okay listener creates the property, or reuses
        // an existing one, and then refreshes the columns.
        final CreateNodePropertyDialog dialog = new CreateNodePropertyDialog(toolPanel.getOraFrame(), getNodeset());
        dialog.addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    getNodeset().getOrCreateNodeProperty(dialog.getPropertyName(), dialog.getPropertyType(), dialog.isSingleValued());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateProperties();
            }
        });
        dialog.setVisible(true);
    }

    /**
     * Computes a node-level measure and stores it as a numeric attribute. It stops with a message
     * if the measure fails or is not node-level. The values are optionally scaled, then written to
     * this nodeset or to every nodeset the measure covers, and each existing attribute is
     * overwritten only after the user confirms.
     */
    public void addNodePropertyFromMeasure() {
        CreateNodePropertyMeasureDialog dialog = new CreateNodePropertyMeasureDialog(toolPanel.getOraFrame(), oraController, getNodeset());
        if(dialog.isCancelled()) {
            return;
        }

        String attrName = dialog.getPropertyName();
        OraMeasure oraMeasure = dialog.getMeasure();
        String[] params = null;

        // The only extra parameter pair passed to the measure; without inversion, params stays
        // null.
        if(dialog.isInvertGeodesicLinkWeights()) {
            params = new String[] {"inverted", "1"};
        }
        final Algorithms.MeasureValue measureValue;
        try {
            BusyCursor.set(oraController.getOraFrame());
            // The measure runs over the whole meta-matrix or a single chosen graph; the busy
            // cursor is cleared even if computation throws.
            if(dialog.isEntireMetaMatrix()) {
                measureValue = Measures.computeMeasure(getNodeset().getMetaMatrix(), oraMeasure.getId(), params);
            } else {
                measureValue = Measures.computeGraphMeasure(dialog.getGraph(), oraMeasure.getId(), params);
            }
        } finally {
            BusyCursor.clear(oraController.getOraFrame());
        }

        if(measureValue.errorMessage != null) {
            JOptionPane.showMessageDialog(getRootPane(), "<html>Could not compute the measure:<br><br>" + measureValue.errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if(!measureValue.isNodeLevel) {
            JOptionPane.showMessageDialog(getRootPane(), "<html>The measure is not a node-level measure.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if(dialog.isScaleMeasureValues()) {
            measureValue.scale();
        }

        MetaMatrix metaMatrix = getNodeset().getMetaMatrix();

        for(Algorithms.NodeSetValue value : measureValue.nodeLevel) {
            // Nodeset names are matched case-insensitively against this nodeset's id when values
            // are not saved into all nodesets.
            if(dialog.isSaveIntoAllNodesets() || value.name.equalsIgnoreCase(getNodeset().getId())) {
                Nodeset targetNodeset = metaMatrix.getNodeset(value.name);
                if(targetNodeset.getNodeProperty(attrName) != null) {
                    int result = JOptionPane.showConfirmDialog(getRootPane(), "<html>The property " + attrName + " already exists in the nodeset " +
                            targetNodeset.getId() + ".<br><br>Do you want to overwrite it?", "Property Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    // Answering No skips this nodeset; otherwise the old property is removed so it
                    // is recreated with the dialog's type.
                    if(result == JOptionPane.NO_OPTION) {
                        continue;
                    }
                    targetNodeset.removePropertyIdentity(attrName);
                }

                try {
                    // Created as single-valued and filled with the measure's numbers for that
                    // nodeset; failures are only printed.
                    targetNodeset.getOrCreateNodeProperty(attrName, dialog.getPropertyType(), true).setNumberValues(value.values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs once per measure value, including values that were skipped or did not belong to
            // this nodeset.
            updateProperties();
        }
    }

    /** Returns the NodesetEditor grid which contains the keyset. */
    public JGrid getGrid() {
        return editor.getGrid();
    }

    public AbstractGridModel getGridModel() {
        // Returns the keyset's grid model, which is also the source the copy actions below read
        // from.
        return editor.getKeySetGridModel();
    }

    public boolean expand(int minRow, int minCol, int incomingRowCount, int incomingColCount) {
        // The keyset grid never grows on paste; see promptExpandPasteFromClipboard.
        return false;
    }

    public void update() {
        // Refreshes the grid contents; property columns are refreshed separately by
        // updateProperties.
        editor.updateGrid();
    }

    protected void updateProperties() {
        editor.updateProperties();
    }

    public NodesetEditor getEditor() {
        return editor;
    }

    @Override
    protected void configureSelectedCellContextMenu(JPopupMenu menu) {
        // Copy actions are always offered. Set and Clear appear only when the first selected
        // column is not the entity-id column, and Set additionally needs a single-column
        // selection. Example: selecting two attribute columns offers Clear but not Set.
        menu.add(actionMapExtensions.createCopyMenuItem());
        final KeySetColumnHeaderGridModel columnHeaderModel = editor.getKeySetColumnHeaderModel();
        menu.add(new AbstractAction("Copy With Headers") {
            public void actionPerformed(ActionEvent event) {
                copySelectedRegionToClipboard(getGridModel(), null, columnHeaderModel);
            }
        });
        menu.add(new AbstractAction("Copy Headers") {
            public void actionPerformed(ActionEvent event) {
                copySelectedRegionToClipboard(null, null, columnHeaderModel);
            }
        });
        Region selectedRegion = getSelectedRegion();
        // Only the first selected column is checked, so a selection that starts on an attribute
        // column gets Clear even if it extends further.
        if(columnHeaderModel.getColumnIdentity(selectedRegion.firstCol) != KeySetNodeModel.ENTITY_ID) {
            if(selectedRegion.firstCol == selectedRegion.lastCol) { // single column
                menu.add(actionMapExtensions.SET_SELECTED_CELLS_ACTION);
            }
            menu.add(actionMapExtensions.CLEAR_SELECTED_CELLS_ACTION);
        }
        menu.add(actionMapExtensions.createPasteMenuItem());
        addFillMenuItems(menu);
    }

    public Object getNewValue() {
        // Starts with an empty string; JOptionPane returns null if the user cancels.
        return JOptionPane.showInputDialog(
                this,
                "<html>Specify a value for the selected cells:<br>",
                "Set Values", JOptionPane.QUESTION_MESSAGE, null,
                null, new String());
    }

    public void handleCreateNodesMenu() {
        final CreateNodesDialog dlg = new CreateNodesDialog(toolPanel.getOraFrame(), getNodeset());
        // Nodes are created in the okay listener through addNodes, which rejects existing ids, and
        // the menus are re-enabled afterwards.
        dlg.addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNodes(dlg.getNodeIdsToCreate());
                menuBar.enableMenus();
            }
        });
        dlg.setVisible(true);
    }

    public void handleSelectNodesMenu() {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel(), "nodes-to-select");
        chooser.setDialogTitle("Choose a file that contains Node IDs to select:");
        int option = chooser.showOpenDialog(this);
        if (option == CasosFileChooser.APPROVE_OPTION) {
            final File file = chooser.getSelectedFile();
            try {
                // Selects the nodes whose ids are listed in the chosen file; errors are printed
                // and menus are still re-enabled.
                NodesetEditorController.applyNodeSelection(editor.getKeySetModel(), NodesetEditorController.NODE_ID, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace(); //ignore
            }
            menuBar.enableMenus();
        }
    }

    public void handleExportBlankChangeListMenu() {
        // Writes a change list for this nodeset that contains no changes.
        ChangeListController.saveEmptyChangeList(oraController.getOraFrame(), oraController.getPreferencesModel(), getNodeset());
    }

    /**
     * Shows a three-tab dialog for file, options and merge rules. If not canceled, it loads the
     * file into a new ChangeListManager according to the chosen format and applies the result to
     * this nodeset's meta-matrix only, with reduced form and strict matching turned off.
     */
    public void loadAndApplyChangeList(ChangeListManager.LoadType loadType) {
        OkayCancelDialog dialog = new OkayCancelDialog(oraController.getOraFrame(), Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setTitle("Load and Apply");
        dialog.setOkayButtonText("Apply");
        final JTabbedPane tabbedPane = new JTabbedPane();
        final Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);

        final ChangeListLoadPanel loadPanel = new ChangeListLoadPanel(getOraController());
        loadPanel.setBorder(emptyBorder);
        loadPanel.setSelectedLoadType(loadType);
        tabbedPane.addTab("File ", loadPanel);

        final ApplyOptionsPanel optionsPanel = new ApplyOptionsPanel();
        tabbedPane.addTab("Options", WindowUtils.createScrollPane(optionsPanel));

        final MergeValueRulesPanel rulesPanel = new MergeValueRulesPanel();
        rulesPanel.setBorder(emptyBorder);
        rulesPanel.populate(getNodeset());
        tabbedPane.addTab("Rules", rulesPanel);

        dialog.setCenterComponent(tabbedPane);
        dialog.setValidateListener(new OkayCancelDialog.ValidateListener() {
            public boolean validate() {
                // Apply is allowed only when the load panel reports its inputs as valid.
                return loadPanel.validateControlState();
            }
        });
        dialog.setBounds(0, 0, 500, 500);
        dialog.setLocationRelativeTo(oraController.getOraFrame());
        dialog.setVisible(true);
        if(dialog.isCancelled()) {
            return;
        }

        // A fresh manager is used here, separate from the controller's manager that records edits.
        final ChangeListManager changeListManager = new ChangeListManager();
        final String filename = loadPanel.getSelectedFilename();
        // The switch has no default branch, so a format outside these three leaves the change list
        // as the new manager provides it.
        switch(loadPanel.getSelectedFormat()) {
            case CHANGE_LIST:
                changeListManager.loadChangeList(this, filename);
                break;
            case DELETE_LIST:
                changeListManager.loadThesaurusAsDeleteList(this, filename);
                break;
            case THESAURUS:
                changeListManager.loadThesaurusAsChangeList(this, filename, loadPanel.getThesaurusFileConfiguration());
        }

        ChangeListController.ApplyParameters parameters = new ChangeListController.ApplyParameters();
        parameters.metaMatrixList = Arrays.asList(getNodeset().getMetaMatrix());
        // Limits the change list to this nodeset as its single source.
        parameters.singleSourceNodeset = getNodeset().getInfo();
        parameters.applyReducedForm = false;
        parameters.applyStrictMatching = false;
        parameters.attributeValueRules = rulesPanel.getRules();

        ChangeListController.applyChangeList(this, changeListManager.getChangelist(), parameters);
    }

    public void showCharts() {
        ChartController controller = new ChartController(getOraController());
        AttributeValueChartDialog dialog = new AttributeValueChartDialog(oraController.getOraFrame(), controller);
        // The dialog is shown for the current nodeset; a new controller and dialog are built on
        // every call.
        dialog.setVisible(getNodeset());
    }

    public void filterAttributes() {
        // The dialog starts with the visible attributes checked, meaning all identities minus the
        // hidden ones.
        Set<IPropertyIdentity> selectedSet = new HashSet<IPropertyIdentity>(getNodeset().getPropertyIdentities());
        selectedSet.removeAll(editor.getKeySetModel().getHiddenPropertyIdentities());
        JCheckBox remember = new JCheckBox("Remember hidden properties", false);

        NodePropertyDialog dialog = new NodePropertyDialog(toolPanel.getOraFrame(), getNodeset().getPropertyIdentities());
        dialog.setSelected(selectedSet);
        dialog.setTitle("Select Attributes to Show");
        dialog.setSouthStatusComponent(remember);
        dialog.setVisible(true);

        if(dialog.isOkay()) {
            // Whatever the user leaves unchecked becomes hidden. Example: identities {A,B,C} with
            // A and C checked hides B.
            Set<IPropertyIdentity> hiddenSet = new HashSet<IPropertyIdentity>(getNodeset().getPropertyIdentities());
            hiddenSet.removeAll(dialog.getIdentities());
            editor.getKeySetModel().setHiddenPropertyIdentities(hiddenSet);
            editor.updateProperties();
            // Remembered settings are stored per nodeset; leaving the box unchecked clears any
            // earlier stored set.
            if(remember.isSelected()) {
                KeySetNodeModel.setHiddenPropertyIdentities(getNodeset(), hiddenSet);
            } else {
                KeySetNodeModel.clearHiddenPropertyIdentities(getNodeset());
            }
        }
    }

    public void showAllAttributes() {
        // Also clears any stored hidden set, so the nodeset opens with every attribute visible.
        editor.getKeySetModel().setHiddenPropertyIdentities(new ArrayList<IPropertyIdentity>());
        editor.updateProperties();
        KeySetNodeModel.clearHiddenPropertyIdentities(getNodeset());
    }

    public void hideAllAttributes() {
        // Hides every current identity in this view only; unlike filterAttributes, no setting is
        // stored for the nodeset.
        editor.getKeySetModel().setHiddenPropertyIdentities(getNodeset().getPropertyIdentities());
        editor.updateProperties();
    }
}
