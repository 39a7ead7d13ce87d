/*
 * Provides the Swing editor for one node class (a Nodeset) of a meta-network. It shows a
 * filterable node grid with stacks of Nodes, Attributes and Meta-Network command buttons to its
 * right. The constructor builds the controls, lays them out and sets the button states. loadEditor
 * then points the grid, the filters and the shared MergeNodes merger at one nodeset. Button
 * actions open dialogs, change the nodeset and refresh the grid through update, updateProperties
 * or repopulateKeyset. Deletes and merges are also recorded in per-type lists held in two maps, so
 * they can later be saved, cleared or reported as dirty.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetModelListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterViewControl;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetColumnHeader;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.CleanNodesetDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.CreateMetaNetworkDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.CreateNodePropertyDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.CreateNodePropertyMeasureDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.CreateNodesDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.DeleteNodePropertyDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.ExportAttributesDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.MergedNodesDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.MoveNodesDialog;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller.NodesetEditorController;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodesetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodesetGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Header.NodesetColumnHeader;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.importattributes.ImportAttributesDialog;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorToolPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;
import edu.cmu.casos.metamatrix.algorithms.MoveNodes;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

/**
 * Editor panel used to create and maintain nodes and their attributes in currently
 * selected node class of given Meta-Network. Wraps a {@code NodeSelectorComponent} with
 * command buttons on the right.
 *
 * @see Editor
 */
public class NodesetEditorPanel extends AbstractEditorPanel implements IDatasetEditorPanel {
	/**
	 * Fixed size of 90 by 24 pixels that CommandPanel.layoutButtons applies to every registered
	 * command button, so all buttons in the side stacks share one size.
	 */
	private static Dimension COMMAND_BUTTON_SIZE = new Dimension(90, 24);
	/**
	 * The filter control used for this editor.
	 */
	protected IKeySetFilterViewControl<OrgNode> filterControl;
	/**
	 * The node editor component.
	 */
	protected Editor editor;
	/**
	 * The panel displaying command buttons for the nodes
	 */
	protected NodeCommandPanel nodeCommandPanel;
	/**
	 * The panel displaying command buttons for the node attributes
	 */
	protected AttributeCommandPanel attributeCommandPanel;
	/**
	 * The panel displaying command buttons for the meta-network
	 */
	protected MetaNetworkCommandPanel metaNetworkCommandPanel;
	/**
	 * The panel that hosts tool buttons
	 */
	protected final IDatasetEditorToolPanel toolPanel;
	/**
	 * The lazily created import attributes dialog.
	 */
	protected ImportAttributesDialog importAttributesDialog;
	/**
	 * Export dialog, created on the first export and reused afterwards; each export re-initializes
	 * it with the current nodeset before showing it.
	 */
	protected ExportAttributesDialog exportAttributesDialog;
	/***
	 * The dialog used to find and merge duplicate nodes. Instantiated lazily in
	 * {@link #cleanNodes()}.
	 */
	private CleanNodesetDialog cleanNodesetDialog;
	/**
	 * The dialog to create a subset meta matrix by node class. Null if not created yet.
	 */
	private CreateMetaNetworkDialog createMetaNetworkDialog;

    // Maps a nodeset type to its merge list.
    private final Map<String, MergeNodes.MergeList> mergeListMap = new HashMap<>();
    // Similar to merge list map.
    private final Map<String, NodesetEditorController.DeleteList> deleteListMap = new HashMap<>();

    // Used to accumulate merge list operations.
    private final MergeNodes merger = new MergeNodes();

    /**
     * Constructs a new node editor panel.
     */
    public NodesetEditorPanel(IDatasetEditorToolPanel toolPanel) {
        // The controller comes from the tool panel's frame and is passed to the base panel; the
        // inherited controller field used throughout this class is that object.
        super(toolPanel.getOraFrame().getController());
        this.toolPanel = toolPanel;
        // Order matters here: layoutControls adds the panels made by createControls, and
        // enableBySelectedCount reads the editor's model and the node command panel, so both must
        // already exist.
        createControls();
        layoutControls();
        enableBySelectedCount();
    }

    /**
     * Loads data into this editor.
     */
    public void loadEditor(IDynamicMetaNetworkElement element) {
        // Loading replaces the grid contents with this nodeset; the filters are then initialized
        // against the reloaded editor and run, so only matching nodes are shown.
        editor.load((Nodeset) element);
        filterControl.initializeFilters(editor);
        editor.runFilters();

        // The merger works on the nodeset being edited.
        merger.setNodeset((Nodeset) element);
        // The merge list set here is the one for this nodeset's type, created empty if none exists
        // yet, so later merges are recorded against that type.
        merger.setMergeList(getMergeList());
    }

    public IDynamicMetaNetworkElement getEditorElement() {
        // Returns the nodeset the editor was last loaded with.
        return editor.getNodeset();
    }

    public void updateEditor() {
        // Revalidates and repaints without reloading any data; the event handler below uses this
        // for node events other than add and remove.
        editor.validate();
        editor.repaint();
    }

    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement element) {
        // A change to the edited nodeset itself triggers a full reload, which also refreshes the
        // merger; events for other nodesets are ignored.
        if (element instanceof Nodeset) {
            Nodeset nodeset = (Nodeset) element;
            if (nodeset == getNodeset()) {
                loadEditor(nodeset);
            }
        } else if (element instanceof OrgNode) {
            // Node events are handled only for nodes whose container is the nodeset shown here;
            // nodes of other classes return at once.
            if (! (((OrgNode) element).getContainer() == getNodeset())) return;
            // Adding and removing a node both rebuild the grid rows, while any other node event
            // only revalidates and repaints.
            if ( eventType == IDynamicMetaNetworkEventSource.EventType.ADD_EVENT ) {
                editor.updateGrid();
            }else if ( eventType ==  IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT)
                editor.updateGrid();
            else
                updateEditor();
        }
    }

    private NodesetEditorController.DeleteList getDeleteList() {
        // Lists are keyed by nodeset type, not by nodeset instance, so two nodesets of the same
        // type share one delete list. A list is created empty on first use and is kept for the
        // lifetime of the panel.
        String type = getNodeset().getType();
        NodesetEditorController.DeleteList deleteList = deleteListMap.get(type);
        if (deleteList == null) {
            deleteList = new NodesetEditorController.DeleteList();
            deleteListMap.put(type, deleteList);
        }
        return deleteList;
    }

    private MergeNodes.MergeList getMergeList() {
        // Same lazy per-type creation as getDeleteList: repeated calls for one type return the
        // same MergeList object, which is the one given to the merger and saved by the Save
        // action.
        String type = getNodeset().getType();
        MergeNodes.MergeList mergeList = mergeListMap.get(type);
        if (mergeList == null) {
            mergeList = new MergeNodes.MergeList();
            mergeListMap.put(type, mergeList);
        }
        return mergeList;
    }

    public List<Map.Entry<String, MergeNodes.MergeList>> getDirtyMergeLists() {
        // Collects the entries whose list reports unsaved changes. The entries come straight from
        // the map's entry set, so their values are the live lists and not copies; the result is
        // empty when nothing is dirty.
        List<Map.Entry<String, MergeNodes.MergeList>> dirtyMergeLists = new ArrayList<>();
        for (Map.Entry<String, MergeNodes.MergeList> entry : mergeListMap.entrySet())
            if (entry.getValue().isDirty()) dirtyMergeLists.add(entry);
        return dirtyMergeLists;
    }

    public List<Map.Entry<String, NodesetEditorController.DeleteList>> getDirtyDeleteLists() {
        // Delete-list counterpart of getDirtyMergeLists, with the same live entries and an empty
        // result when no delete list is dirty.
        List<Map.Entry<String, NodesetEditorController.DeleteList>> dirtyDeleteLists = new ArrayList<>();
        for (Map.Entry<String, NodesetEditorController.DeleteList> entry : deleteListMap.entrySet())
            if (entry.getValue().isDirty()) dirtyDeleteLists.add(entry);
        return dirtyDeleteLists;
    }

    /**
     * Enables or disables node commands depending on the selected node count.
     */
    protected void enableBySelectedCount() {
        // The count is read from the key set model's current selection; the selection listener
        // installed in Editor calls back here on every selection change.
        int selectedCount = editor.getKeySetModel().getSelectedCount();
        nodeCommandPanel.enableBySelectedCount(selectedCount);
    }

    /***
     * Deletes a node property from all nodeset nodes.
     */
    protected void deleteNodeProperty() {
        // After setVisible the code checks isOkay and removes each chosen property identity in
        // turn; nothing changes when the dialog is not okayed.
        DeleteNodePropertyDialog dialog = new DeleteNodePropertyDialog(
                toolPanel.getOraFrame(), getNodeset());
        dialog.setVisible(true);
        if (dialog.isOkay()) {
            for (IPropertyIdentity identity : dialog.getIdentities()) {
                deleteNodeProperty(identity);
            }
        }
    }

    /***
     * Deletes the given property from all nodes.
     *
     * @param identity Property identity for node property to delete.
     */
    protected void deleteNodeProperty(IPropertyIdentity identity) {
        if (identity != null) {
            // Removal goes by identity id on the nodeset, so the attribute is dropped for the
            // whole node class and not for single nodes; a null identity is skipped.
            getNodeset().removePropertyIdentity(identity.getId());
        }
    }

    /**
     * Opens dialog to add nodes in nodeset.
     */
    protected void addNodes() {
        // Unlike the Create button, which creates nodes through addNodes(List) from an okay
        // listener, this path only refreshes the grid when the dialog reports okay.
        CreateNodesDialog dialog = new CreateNodesDialog(toolPanel.getOraFrame(), getNodeset());
        dialog.setVisible(true);
        if (dialog.isOkay()) {
            update();
        }
    }

    /**
     * Adds a collection of nodes to the currently selected nodeset.
     *
     * @param nodeIdList A list of node ids.
     * @return True if nodes were added false otherwise.
     */
    protected boolean addNodes(List<String> nodeIdList) {
        boolean result = false;

        /* Check if node exists */
        boolean exists = false;
        // Every id is checked before anything is added, so a single clash blocks the whole batch:
        // for ids a, b and c where b already exists, exists becomes true and no node is created.
        for (String nodeId : nodeIdList) {
            exists |= getNodeset().getNode(nodeId) != null;
        }
        // Success also requires the nodeset to report adding exactly as many nodes as were
        // requested; when the count differs, the same already-exists warning is shown.
        if (!exists && getNodeset().addNodes(nodeIdList) == nodeIdList.size()) {
            // Refreshes through the tool panel's updateEditor rather than through this panel's own
            // update method.
            toolPanel.updateEditor();
            result = true;
        } else {
            String message = "<html>The specified node ID already exists. No nodes were created." +
                    "<br><br>Please enter a new ID and try again.";
            JOptionPane.showMessageDialog(this, message, "Could Not Create Nodes", JOptionPane.WARNING_MESSAGE);
        }

        return result;
    }

    /**
     * Copies the model's selected items into a new list owned by the caller; deleteNodes and the
     * move and merge operations iterate this copy while they change the nodeset.
     */
    public List<OrgNode> getSelectedNodes() {
        List<OrgNode> nodeList = new ArrayList<OrgNode>();
        for (OrgNode item : editor.getKeySetModel().getSelectedItems()) {
            nodeList.add(item);
        }
        return nodeList;
    }

    /**
     * Same copy as getSelectedNodes, but of the rows that pass the current filters;
     * exportNodeProperty uses it when only visible nodes are exported.
     */
    public List<OrgNode> getVisibleNodes() {
        List<OrgNode> nodeList = new ArrayList<OrgNode>();
        for (OrgNode item : editor.getKeySetModel().getVisibleItems()) {
            nodeList.add(item);
        }
        return nodeList;
    }

    protected void deleteSelectedNodes() {
        deleteNodes(getSelectedNodes());
    }

    /**
     * Looks up the nodes named in the delete list and deletes those found in the nodeset.
     */
    protected void applyDeleteList(NodesetEditorController.DeleteList deleteList) {
        // Ids in the list that do not resolve to a node in this nodeset are skipped, so only nodes
        // still present are passed on for deletion.
        List<OrgNode> nodeList = new ArrayList<OrgNode>();
        for (String nodeId : deleteList.getEntries()) {
            OrgNode node = getNodeset().getNode(nodeId);
            if (node != null) nodeList.add(node);
        }
        deleteNodes(nodeList);
    }

    /**
     * Deletes a collection of nodes from the nodeset and adds them to the delete list.
     *
     * @param nodeList A list of nodes.
     */
    protected void deleteNodes(List<OrgNode> nodeList) {
        // Each removed node is recorded by id in the current type's delete list, which lets the
        // list be saved or applied again later.
        NodesetEditorController.DeleteList deleteList = getDeleteList();
        for (OrgNode node : nodeList) {
            // Removes the node through its own container rather than through getNodeset().
            node.getContainer().removeNode(node);
            deleteList.add(node.getId());
        }
        // The key set model is rebuilt once, after all removals, and not once per node.
        repopulateKeyset();
    }

    protected boolean mergeSelectedNodes() {
        List<OrgNode> orgNodeList = getSelectedNodes();
        // Returns at once with an empty selection; the menu action that calls this is enabled only
        // when two or more nodes are selected.
        if (orgNodeList.isEmpty()) return false;

        MergedNodesDialog dialog = new MergedNodesDialog(this, true);
        // The dialog is shown with the nodes to merge; cancelling returns false and leaves the
        // nodeset unchanged.
        dialog.setVisible(orgNodeList);
        if (dialog.isCancelled()) return false;

        // These settings are stored on the shared merger, the same object that the Clean dialog
        // and loaded merge lists use.
        merger.setEdgeWeightMethod(dialog.getCombineEdgeMethod());
        merger.setCreateAliasesInMergedNode(dialog.isCreateMergedNodeAliases());
        String nodeId = dialog.getNodeId();
        // The merger combines the selected nodes into one node; its id and title are then set from
        // the values entered in the dialog.
        OrgNode mergedNode = merger.merge(orgNodeList, nodeId);
        mergedNode.setId(nodeId);
        mergedNode.setTitle(dialog.getNodeTitle());
        // When aliases are created the whole grid is updated; otherwise only the key set model is
        // rebuilt.
        if (dialog.isCreateMergedNodeAliases()) {
            update();
        } else {
            repopulateKeyset();
        }
        return true;
    }

    protected void moveSelectedNodes() {
        List<OrgNode> orgNodeList = getSelectedNodes();
        // An empty selection does nothing; the Move button is disabled in that case as well.
        if (orgNodeList.isEmpty()) return;

        try {
            // Any exception from setting up the move, creating the destination node class or
            // running it is caught below and shown to the user as an error message.
            MoveNodes moveNodes = new MoveNodes(orgNodeList);
            MoveNodesDialog dialog = new MoveNodesDialog(this, moveNodes);
            // Cancelling returns before any node class is created or any node is moved.
            if (dialog.isCanceled()) return;

            Nodeset destinationNodeset = dialog.getDestinationNodeset();
            // A null destination means a new node class is wanted; it is created in the same
            // meta-network from the id and type entered in the dialog.
            if (destinationNodeset == null) {
                destinationNodeset = getNodeset().getMetaMatrix().createNodeset(
                        dialog.getCreateDestinationNodesetId(), dialog.getCreateDestinationNodesetType());
            }
            moveNodes.setTargetNodeset(destinationNodeset);
            // Each graph chosen in the dialog is registered with its target graph ids before the
            // move or copy runs.
            for (Map.Entry<Graph, MoveNodes.TargetGraphIds> dest : dialog.getDestinationGraphIdMap().entrySet()) {
                moveNodes.addGraphEntry(dest.getKey(), dest.getValue());
            }
            // The dialog's copy flag selects executeCopy instead of execute.
            if (dialog.isCopy()) {
                moveNodes.executeCopy();
            } else {
                moveNodes.execute();
            }
            // One change event is fired on the meta-network after the operation has completed.
            getNodeset().getMetaMatrix().fireChangeEvent();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Move/Copy Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Find and merge duplicate nodes in the nodeset.
     */
    protected void cleanNodes() {
        // The dialog is created once with the controller and the shared merger, then pointed at
        // the current nodeset on every call.
        if (cleanNodesetDialog == null)
            cleanNodesetDialog = new CleanNodesetDialog(controller, merger);
        cleanNodesetDialog.setNodeset(getNodeset());
        cleanNodesetDialog.setVisible(true);
        // The key set is rebuilt after setVisible returns, so the grid reflects any merges made in
        // the dialog.
        repopulateKeyset();
    }

    /**
     * Creates and initializes controls.
     */
    private void createControls() {
        // The editor must exist before the filter control is attached to it on the next lines.
        editor = createEditor();
        // createEditor and the create*CommandPanel methods are protected factories, so a subclass
        // can supply its own editor or panels here.
        filterControl = new KeySetToggleableFilterPanel<OrgNode>(true);
        editor.setGridFilterViewControl(filterControl);
        nodeCommandPanel = createNodeCommandPanel();
        attributeCommandPanel = createAttributeCommandPanel();
        // layoutControls accepts a null from createGeneralCommandPanel; in that case no
        // Meta-Network section is shown.
        metaNetworkCommandPanel = createGeneralCommandPanel();
    }

    /**
     * Creates and initializes the editor.
     */
    protected Editor createEditor() {
        return new Editor(this);
    }

    protected NodesetEditorPanel.NodeCommandPanel createNodeCommandPanel() {
        return new NodesetEditorPanel.NodeCommandPanel();
    }

    protected NodesetEditorPanel.AttributeCommandPanel createAttributeCommandPanel() {
        return new NodesetEditorPanel.AttributeCommandPanel();
    }

    protected NodesetEditorPanel.MetaNetworkCommandPanel createGeneralCommandPanel() {
        return new NodesetEditorPanel.MetaNetworkCommandPanel();
    }

    private void layoutControls() {
        setLayout(new BorderLayout());
        add(filterControl.getPanel(), BorderLayout.NORTH);

        // Two columns and one row: the grid fills the remaining width, the button column takes its
        // preferred width, and both fill the height.
        double[][] sizes = {{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.FILL}};
        JPanel noderPanel = new JPanel(new TableLayout(sizes));
        noderPanel.add(editor, "0,0");
        // add buttons to the node editor
        Box buttonPanel = Box.createVerticalBox();
        nodeCommandPanel.setBorder(BorderFactory.createTitledBorder("Nodes"));
        attributeCommandPanel.setBorder(BorderFactory.createTitledBorder("Attributes"));
        buttonPanel.add(nodeCommandPanel);
        buttonPanel.add(attributeCommandPanel);
        if (metaNetworkCommandPanel != null) {
            metaNetworkCommandPanel.setBorder(BorderFactory.createTitledBorder("Meta-Network"));
            buttonPanel.add(metaNetworkCommandPanel);
        }
        // The button stack scrolls vertically when the panel is too short; a horizontal scroll bar
        // is never shown.
        JScrollPane scrollPane = new JScrollPane(buttonPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Placed in column 1, row 0 and aligned right and top, so the button stack sits in the
        // top-right corner next to the grid.
        noderPanel.add(scrollPane, "1,0,r,t");

        add(noderPanel, BorderLayout.CENTER);
    }

    /**
     * Updates the nodeset editor keyset when nodeset data changes.
     */
    protected void repopulateKeyset() {
        // Repopulates the model from the current nodeset, repaints both the editor and the frame's
        // dataset view, and finally gives focus back to the grid.
        editor.populateKeySetModel(editor.getKeySetModel());
        editor.repaint();
        toolPanel.getOraFrame().getDatasetViewPanel().repaint();
        editor.getGrid().requestFocusInWindow();
    }

    /**
     * Pasted text is parsed as a grid of String cells, because node ids and attribute values are
     * edited as text in this editor.
     */
    protected ClipboardDataArray parseClipboardData(String clipboardText) throws NumberFormatException, ClipboardDataArray.FormatException {
        // this editor supports Strings
        return new ClipboardDataArray(clipboardText, String.class);
    }

    /**
     * A paste that overflows the selected region is never expanded: the user is told and the paste
     * is cancelled.
     */
    protected ExpandResult promptExpandPasteFromClipboard() {
        String msg = "<html>The data you are pasting exceeds the boundaries of the pasting region.<br>";
        JOptionPane.showMessageDialog(this.getParent(), msg, "Invalid Paste Region", JOptionPane.ERROR_MESSAGE);
        return ExpandResult.CANCELED;
    }

    protected Nodeset getNodeset() {
        return editor.getNodeset();
    }

    public void importNodeProperty() {
        // The import dialog is built once for the first nodeset and afterwards only pointed at the
        // current one; the attribute columns are refreshed after it closes.
        if (importAttributesDialog == null) {
            importAttributesDialog = new ImportAttributesDialog(
                    toolPanel.getOraFrame().getController(), getNodeset());
        } else {
            importAttributesDialog.setNodeset(getNodeset());
        }
        importAttributesDialog.setVisible(true);
        updateProperties();
    }

    public void exportNodeProperty() {
        if (exportAttributesDialog == null)
            exportAttributesDialog = new ExportAttributesDialog(toolPanel.getOraFrame());
        exportAttributesDialog.initialize(getNodeset());
        exportAttributesDialog.setVisible(true);
        if (exportAttributesDialog.isOkay()) {
            try {
                // The dialog chooses the nodes to write: only the rows passing the filters, or
                // every node in the nodeset.
                List <OrgNode> nodeList = exportAttributesDialog.isExportOnlyVisibleNodes() ?
                        getVisibleNodes() : getNodeset().getNodeList();
                // A write failure is reported with a generic message; the details of the
                // IOException are not shown.
                NodesetEditorController.exportNodeProperties(
                        nodeList,
                        exportAttributesDialog.getPropertyIdentityList(),
                        exportAttributesDialog.isExportOnlyNodesWithBlankValues(),
                        exportAttributesDialog.getExportFilename());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "<html>The attributes could not be exported.",
                        "Export Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Gets the editor nodes that are visible (if includeVisible) or selected (if includeSelected).
     *
     * @return The matching nodes in this editor.
     */
    private Collection<OrgNode> getEditorNodes(boolean includeVisible, boolean includeSelected) {
        // A node is included if it is visible and visible nodes were asked for, or selected and
        // selected nodes were asked for. With both flags false the result is empty, and with both
        // true a node that is both visible and selected appears once. The order follows the
        // model's key set items.
        List<OrgNode> nodes = new ArrayList<OrgNode>();
        KeySetModel<OrgNode> model = editor.getKeySetModel();
        // The visible items are copied into a HashSet, so each membership test inside the loop is
        // a hash lookup rather than a list scan.
        Set<OrgNode> visible = new HashSet<OrgNode>(model.getVisibleItems());
        for (OrgNode item : model.getKeySetItems()) {
            if (visible.contains(item) && includeVisible || model.isSelected(item) && includeSelected) {
                nodes.add(item);
            }
        }
        return nodes;
    }

    /**
     * Displays the create meta-network by node class dialog. If the dialog is dismissed, nothing happens.
     * If the dialog is completed, a new meta matrix will be created and added to the main frame model.
     */
    void createMetaNetwork() {
        // Created once and reused; initialize prepares it for the current nodeset on every call.
        if (createMetaNetworkDialog == null) {
            createMetaNetworkDialog = new CreateMetaNetworkDialog(controller.getOraFrame());
        }
        createMetaNetworkDialog.initialize(getNodeset());
        createMetaNetworkDialog.setVisible(true);
        if (createMetaNetworkDialog.isOkay()) {
            MetaMatrix metaMatrix = createMetaNetworkDialog.getMetaMatrix();
            // The deep copier builds its result from the meta-network chosen in the dialog.
            NodesetEditorController.DeepSubMetaMatrix deep = new NodesetEditorController.DeepSubMetaMatrix(metaMatrix);
            try {
                // nodeset always included
                Set<Nodeset> includeSet = new HashSet<Nodeset>();
                includeSet.addAll(createMetaNetworkDialog.getUseNodesets());
                // The edited nodeset is added even when the user did not pick it, and the set
                // removes the duplicate when they did.
                includeSet.add(getNodeset());

                Collection<OrgNode> nodesToSubset = getEditorNodes(
                        createMetaNetworkDialog.isUseVisibleNodes(), createMetaNetworkDialog.isUseSelectedNodes());

                for (Nodeset nodeset : includeSet) {
                    // Only the edited nodeset is trimmed to the visible or selected nodes; every
                    // other included node class is copied in full.
                    if (nodeset == getNodeset()) {
                        deep.copy(getNodeset(), new ArrayList<OrgNode>(nodesToSubset));
                    } else {
                        deep.copy(nodeset);
                    }
                }
                // copy and add all graphs in the editor nodesets
                for (Graph graph : metaMatrix.getGraphList()) {
                    // A graph is copied only if both its source and target node classes are
                    // included; with classes A and B included, an A-to-C graph is left out.
                    if (includeSet.contains(graph.getSourceNodeClass()) &&
                            includeSet.contains(graph.getTargetNodeClass()))
                        deep.copy(graph);
                }
                // The finished copy is added to the frame's dataset model as a new dataset.
                toolPanel.getOraFrame().getController().getDatasetModel().add(deep.getResult());
            } catch (Exception e) {
                // An error while copying only prints a stack trace; nothing is added and the user
                // sees no message.
                e.printStackTrace();
            }
        }
    }

    public void addNodeProperty() {
        final CreateNodePropertyDialog dialog = new CreateNodePropertyDialog(
                toolPanel.getOraFrame(), getNodeset());
        // The property is added from inside the okay listener, so it is created only on
        // confirmation, and the attribute columns are refreshed afterwards.
        dialog.addOkayButtonListener(new ActionListener() {
            // after being defined the dialog performs these actions when okayed.
            public void actionPerformed(ActionEvent e) {
                getNodeset().addPropertyIdentity(
                        new PropertyIdentity(
                                dialog.getName(), dialog.getType_2(), false));
                updateProperties();
            }
        });
        dialog.setVisible(true);
    }

    /**
     * Displays a dialog that allows a node property to be created from an existing OraMeasure
     * for a given meta matrix graph. Specify a name of the new node property and select a graph and measure to
     * compute using the dialog. A property value will be added to each node in the corresponding node class.
     */
    public void addNodePropertyFromMeasure() {
        CreateNodePropertyMeasureDialog dialog = new CreateNodePropertyMeasureDialog(
                toolPanel.getOraFrame(), this.controller, getNodeset());
        // Nothing happens unless the dialog reports okay.
        if (dialog.isOkay()) {
            String name = dialog.getPropertyName();
            // check if the property already exists
            if (getNodeset().getPropertyIdentity(name) != null) {
                // An existing attribute name is refused with a message, and the measure is not
                // computed.
                String message = "<html>The attribute " + name + " already exists.";
                JOptionPane.showMessageDialog(getRootPane(), message);
            } else {
                OraMeasure measure = dialog.getMeasure();
                // The measure is computed by its id on the graph chosen in the dialog.
                Algorithms.MeasureValue result = Measures.computeGraphMeasure(dialog.getGraph(), measure.getId());
                // Any error message from the computation stops the method after a generic notice.
                if (result.errorMessage != null) {
                    String message = "<html>Could not compute the measure.";
                    JOptionPane.showMessageDialog(getRootPane(), message);
                    return;
                }
                // Values are stored only when the result is node-level, has exactly one node set
                // and that set is named after this nodeset's id; any other result is dropped
                // without a message.
                if (result.isNodeLevel && result.nodeLevel.length == 1 &&
                        (result.nodeLevel[0].name.equals(getNodeset().getId()))) {
                    Algorithms.NodeSetValue nodeSetValue = result.nodeLevel[0];
                    IPropertyIdentity identity = getNodeset().addPropertyIdentity(
                            new PropertyIdentity(name, dialog.getPropertyType(), false));
                    float scaleValue = result.scale;
                    // Raw values are multiplied by the scale only when scaled values were not
                    // requested and the scale is non-zero. For example, a value of 0.25 with a
                    // scale of 40 is stored as 10.0, while with scaled values selected it stays
                    // 0.25.
                    boolean doScale = !dialog.isScaledMeasureValues() && scaleValue != 0;
                    for (int i = 0; i < nodeSetValue.values.length; ++i) {
                        // Scale the value if the option to keep the original scale is selected.
                        Float value = nodeSetValue.values[i];
                        if (doScale) {
                            value *= scaleValue;
                        }
                        // Values are matched to nodes by position: the value at index i goes to
                        // the node at index i of the nodeset and is stored as the Float's string
                        // form.
                        OrgNode node = getNodeset().getNode(i);
                        node.addProperty(identity, value.toString());
                    }
                    updateProperties();
                }
            }
        }
    }

    /**
     * Gets grid for the nodeset editor.
     */
    public JGrid getGrid() {
        return editor.getGrid();
    }

    /**
     * Gets keyset grid model for grid. Useful for updating grid.
     */
    public AbstractGridModel getGridModel() {
        return editor.getKeySetGridModel();
    }

    /**
     * Cannot expand a nodeset editor.
     */
    protected boolean expand(int rowCount, int columnCount, int rowModelCount, int columnModelCount) {
        return false;
    }

    /**
     * Updates grid items of the nodeset editor.
     */
    protected void update() {
        editor.updateGrid();
    }

    /**
     * Updates node properties.
     */
    protected void updateProperties() {
        editor.updateProperties();
    }

    public Editor getEditor() {
        return editor;
    }

    protected void configureSelectedCellContextMenu(JPopupMenu menu) {
        super.configureSelectedCellContextMenu(menu);
        // The menu depends on the first selected column: when it is not the entity-id column,
        // attribute edit actions are offered.
        AbstractEditorPanel.Region region = getSelectedRegion();
        // Set selected cells is added only for a single-column selection, while Clear selected
        // cells is added for any attribute range.
        if (editor.getKeySetColumnHeaderModel().getColumnName(region.firstCol) != KeySetNodeModel.ENTITY_ID) {
            // region contains non entity-id columns. only attributes are editable
            if (region.firstCol == region.lastCol) {
                // single cell selected. support "set selected cells"
                menu.add(SET_SELECTED_CELLS_ACTION);
            }
            menu.add(CLEAR_SELECTED_CELLS_ACTION);
        }
    }

    /**
     * Gets a new value for the selected cells. This function is only called
     * when a nodeset attribute (but not an entity-id) is selected.
     */
    public Object getNewValue() {
        // Returns the text entered, or null when the dialog is cancelled; the empty String passed
        // last is the field's initial value.
        return JOptionPane.showInputDialog(this,
                "<html>Specify a value for the selected cells:<br>",
                "Set Values", JOptionPane.QUESTION_MESSAGE, null, null, new String());
    }

    protected void loadAndApplyMergeList() {
        // The chooser is limited to CSV files and allows several files to be selected at once.
        CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
        fileChooser.setFileFilter(OraFileFormats.CSV_FORMAT.getFileFilter());
        fileChooser.setMultiSelectionEnabled(true);
        // A return value of 0 is taken as the user approving the selection.
        if (0 == fileChooser.showOpenDialog(this)) {
			/* Accumulate merge sets in a *temporary* merge list. */
            MergeNodes.MergeList mergeList = new MergeNodes.MergeList();
            for (File file : fileChooser.getSelectedFiles()) {
                try {
                    mergeList.load(file);
                    // The list is applied after each file is loaded, so a later file that fails to
                    // load does not undo merges already applied from earlier files.
                    merger.applyMergeList(mergeList);
                } catch (IOException e) {
					/* Tell the user about file that couldn't be loaded, but process the rest. */
                    JOptionPane.showMessageDialog(
                            this, e.getMessage());
                }
            }
        }
    }

    /**
     * Requests a collection of files containing node identifiers. The files are loaded
     * into a temporary DeleteList and applied, removing the nodes from the nodeset being edited.
     */
    protected void loadAndApplyDeleteList() {
        // Same flow as loadAndApplyMergeList but with no file filter set, so files of any type can
        // be chosen.
        CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
        fileChooser.setMultiSelectionEnabled(true);
        if (0 == fileChooser.showOpenDialog(this)) {
            NodesetEditorController.DeleteList deleteList = new NodesetEditorController.DeleteList();
            for (File file : fileChooser.getSelectedFiles()) {
                try {
                    deleteList.load(file);
                    // applyDeleteList goes through deleteNodes, so each removed node is also
                    // recorded in the delete list for the current type.
                    applyDeleteList(deleteList);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(
                            this, e.getMessage());
                }
            }
        }
    }

    /**
     * Panel that contains the button to create a meta-network.
     */
    public class MetaNetworkCommandPanel extends CommandPanel {
        /**
         * Its action listener calls createMetaNetwork on the outer panel.
         */
        JButton createMetaNetworkButton;

        public MetaNetworkCommandPanel() {
            // The buttons are created before layoutButtons, which places only the buttons already
            // registered through createButton.
            super();
            createControls();
            layoutButtons();
        }

        /**
         * Create the components that constitute the command pane.
         */
        protected void createControls() {
            createMetaNetworkButton = this.createButton("Create");
            createMetaNetworkButton.setToolTipText("<html>Create a meta-network based on the nodes in the editor.");
            createMetaNetworkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    createMetaNetwork();
                }
            });
        }
    }

    /**
     * Panel that contains buttons to create, delete and update node attributes.
     */
    public class AttributeCommandPanel extends CommandPanel {
        /**
         * Button for importing node attributes
         */
        protected JButton importButton;
        /**
         * Button for exporting node attributes
         */
        protected JButton exportButton;
        /**
         * Button for adding node attributes
         */
        protected JButton addButton;
        /**
         * Button for deleting node attributes
         */
        protected JButton deleteButton;
        /**
         * Button for creating node property values from computed measures
         */
        protected JButton measureButton;

        /**
         * Constructor
         */
        protected AttributeCommandPanel() {
            // createControls must run before layoutButtons; the order in which the buttons are
            // created is their top-to-bottom order on screen.
            super();
            createControls();
            layoutButtons();
        }

        /**
         * Create the components that constitute the command pane.
         */
        protected void createControls() {
            importButton = this.createButton("Import");
            importButton.setToolTipText("<html>Import node attributes from a file.");
            importButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    importNodeProperty();
                    // The node button states are refreshed after the import dialog closes.
                    enableBySelectedCount();
                }
            });
            exportButton = this.createButton("Export");
            exportButton.setToolTipText("<html>Export node attributes to a file.");
            exportButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exportNodeProperty();
                    enableBySelectedCount();
                }
            });
            addButton = this.createButton("Create");
            addButton.setToolTipText("<html>Create a new node attribute to the class.");
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addNodeProperty();
                }
            });
            deleteButton = this.createButton("Delete");
            deleteButton.setToolTipText("<html>Delete a node attribute from the class.");
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteNodeProperty();
                    enableBySelectedCount();
                }
            });
            measureButton = this.createButton("Measures");
            measureButton.setToolTipText("<html>Create a node attribute based on a measure value.");
            measureButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addNodePropertyFromMeasure();
                }
            });
        }

        /**
         * Enables or disables buttons depending on the number of attributes.
         *
         * @param selectedCount Number of attributes
         */
        public void enableByAttributeCount(int selectedCount) {
            // Create and Import are always enabled; Delete needs a count of at least one.
            addButton.setEnabled(true);
            deleteButton.setEnabled(selectedCount > 0);
            importButton.setEnabled(true);
        }
    }

    /**
     * Panel that contains buttons to create, delete and update nodes.
     */
    public class NodeCommandPanel extends CommandPanel {
        /**
         * Button for adding Nodes
         */
        protected JButton addButton;
        protected JButton moveButton;
        protected SplitButton deleteButton;
        protected SplitButton mergeButton;
        protected JButton cleanButton;

        protected AbstractAction mergeSelectedAction;
        protected AbstractAction saveMergeListAction;

        protected AbstractAction deleteSelectedAction;
        protected AbstractAction saveDeleteListAction;

        public NodeCommandPanel() {
            // Same build order as the other command panels: create and register the controls, then
            // lay them out.
            super();
            createControls();
            layoutButtons();
        }

        protected void createControls() {
            addButton = this.createButton("Create");
            addButton.setToolTipText("<html>Create new nodes and add them to the node class.");
            addButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A new dialog is built on each click; nodes are created only in its okay
                    // listener, through addNodes(List), which refuses the whole batch if any id
                    // already exists.
                    final CreateNodesDialog dlg = new CreateNodesDialog(toolPanel.getOraFrame(), getNodeset());
                    dlg.addOkayButtonListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            addNodes(dlg.getNodeIdsToCreate());
                            // NodesetEditorPanel.this is needed because the inner
                            // enableBySelectedCount(int) shadows the outer method of the same name
                            // inside this class.
                            NodesetEditorPanel.this.enableBySelectedCount();
                        }
                    });
                    dlg.setVisible(true);
                }
            });
            moveButton = this.createButton("Move");
            moveButton.setToolTipText("<html>Move or Copy the selected nodes to a new or existing node class.");
            moveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveSelectedNodes();
                    NodesetEditorPanel.this.enableBySelectedCount();
                }
            });
            deleteButton = this.createSplitButton("Delete");
            deleteButton.setToolTipText("<html>Perform delete operations");
            deleteButton.setAlwaysDropdown(true);
            deleteSelectedAction = new AbstractAction("Delete selected nodes") {
                public void actionPerformed(ActionEvent e) {
                    deleteSelectedNodes();
                    NodesetEditorPanel.this.enableBySelectedCount();
                    // Save stays enabled only while the current type's delete list has unsaved
                    // changes, so its state is checked again after every delete-list action.
                    saveDeleteListAction.setEnabled(getDeleteList().isDirty());
                }
            };
            deleteButton.addMenuItem(deleteSelectedAction);
            deleteButton.addMenuItem(new JMenuItem(new AbstractAction("Clear delete list") {
                public void actionPerformed(ActionEvent e) {
                    // Only the list for the current nodeset's type is cleared; nodes already
                    // deleted stay deleted.
                    getDeleteList().clear();
                    saveDeleteListAction.setEnabled(getDeleteList().isDirty());
                }
            }));
            deleteButton.addMenuItem(new JMenuItem(new AbstractAction("Load and apply delete list") {
                public void actionPerformed(ActionEvent e) {
                    loadAndApplyDeleteList();
                    saveDeleteListAction.setEnabled(getDeleteList().isDirty());
                }
            }));
            saveDeleteListAction = new AbstractAction("Save delete list") {
                public void actionPerformed(ActionEvent e) {
                    // Saves the current type's delete list, passing this panel, the preferences
                    // and the type; afterwards the dirty flag decides whether Save stays enabled.
                    NodesetEditorController.saveDeleteList(
                            NodesetEditorPanel.this,
                            NodesetEditorPanel.this.controller.getPreferencesModel(),
                            getNodeset().getType(),
                            getDeleteList());
                    saveDeleteListAction.setEnabled(getDeleteList().isDirty());
                }
            };
            // Save starts disabled because no delete list exists when the panel is built.
            saveDeleteListAction.setEnabled(false);
            deleteButton.addMenuItem(new JMenuItem(saveDeleteListAction));

            // Merge menu items.
            mergeButton = this.createSplitButton("Merge");
            mergeButton.setToolTipText("<html>Perform merge operations");
            mergeButton.setAlwaysDropdown(true);
            mergeSelectedAction = new AbstractAction("Merge selected nodes") {
                public void actionPerformed(ActionEvent e) {
                    mergeSelectedNodes();
                    // The return value of the merge is ignored; the state of Save is checked again
                    // either way.
                    saveMergeListAction.setEnabled(getMergeList().isDirty());
                }
            };
            mergeButton.addMenuItem(mergeSelectedAction);
            mergeButton.addMenuItem(new JMenuItem(new AbstractAction("Clear merge list") {
                public void actionPerformed(ActionEvent e) {
                    getMergeList().clear();
                    saveMergeListAction.setEnabled(getMergeList().isDirty());
                }
            }));
            mergeButton.addMenuItem(new JMenuItem(new AbstractAction("Load and apply merge list") {
                public void actionPerformed(ActionEvent e) {
                    loadAndApplyMergeList();
                    saveMergeListAction.setEnabled(getMergeList().isDirty());
                }
            }));
            saveMergeListAction = new AbstractAction("Save merge list") {
                public void actionPerformed(ActionEvent e) {
                    NodesetEditorController.saveMergeList(
                            NodesetEditorPanel.this,
                            controller.getPreferencesModel(),
                            getNodeset().getType(),
                            getMergeList());
                    saveMergeListAction.setEnabled(getMergeList().isDirty());
                }
            };
            // The merge Save action also starts disabled, since no merge list exists yet.
            saveMergeListAction.setEnabled(false);
            mergeButton.addMenuItem(new JMenuItem(saveMergeListAction));

            cleanButton = this.createButton("Clean");
            cleanButton.setToolTipText("<html>Find and merge duplicate nodes.");
            cleanButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cleanNodes();
                    NodesetEditorPanel.this.enableBySelectedCount();
                    // The state of Save merge list is checked again after cleaning as well.
                    saveMergeListAction.setEnabled(getMergeList().isDirty());
                }
            });
        }

        /**
         * Thresholds: Move and Delete need at least one selected node, Merge needs at least two,
         * and Create is always on. With exactly one node selected, Merge stays disabled.
         */
        public void enableBySelectedCount(int selectedCount) {
            addButton.setEnabled(true);
            moveButton.setEnabled(selectedCount > 0);
            deleteSelectedAction.setEnabled(selectedCount > 0);
            mergeSelectedAction.setEnabled(selectedCount > 1);
        }
    }


    /**
     * Base for the command stacks: buttons made through its factory methods are remembered in
     * creation order, and layoutButtons stacks them vertically at the fixed size with 6-pixel
     * gaps.
     */
    public class CommandPanel extends JPanel {
        private final List<JButton> buttonList = new ArrayList<JButton>();

        protected JButton createButton(String text) {
            JButton button = new JButton(text);
            buttonList.add(button);
            return button;
        }

        protected SplitButton createSplitButton(String text) {
            SplitButton button = new SplitButton(text);
            buttonList.add(button);
            return button;
        }

        protected void layoutButtons() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            for (JButton button : buttonList) {
                // Every button gets the same fixed size, whatever length its label has.
                WindowUtils.fixSize(button, COMMAND_BUTTON_SIZE);
                add(button);
                add(Box.createVerticalStrut(6));
            }
        }

        protected List<JButton> getButtonList() {
            return buttonList;
        }

        @Override
        public void setFont(Font font) {
            super.setFont(font);
            // Refits every registered button to the new font using the panel's current graphics
            // context, then repaints.
            WindowUtils.fixButtonSize((Graphics2D) getGraphics(), font, getButtonList());
            repaint();
        }
    }

    /**
     * Grid component for one nodeset. It builds the nodeset-specific grid model, grid and column
     * header through overridden factory methods, and reports selection changes back to the outer
     * panel so the buttons follow the selection.
     */
    public class Editor extends NodeSelectorComponent {
        /**
         * Back-reference used by the selection listener to update the outer panel's buttons.
         */
        NodesetEditorPanel parent;

        protected Editor(NodesetEditorPanel parent) {
            this.parent = parent;
            // The listeners must be added before load() fills the model.
            getKeySetModel().setDefaultSelectionState(false);
            addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {
                // A node selection has been made. Update buttons and redraw.
                public void keySetSelectionPerformed(OrgNode item, boolean selected) {
                    Editor.this.parent.enableBySelectedCount();
                    repaint();
                }

                public void keySetSelectionPerformed(Collection<OrgNode> items, boolean selected) {
                    Editor.this.parent.enableBySelectedCount();
                    repaint();
                }
            });
            addKeySetModelListener(new IKeySetModelListener() {
                public void createdNewItem(Object item) {
                    // A row created in the grid becomes a node: the item's string form is passed
                    // as the id to getOrCreateNode on the current nodeset.
                    getNodeset().getOrCreateNode(item.toString());
                }

                // Property value changes need no extra handling here.
                public void changedPropertyValue(Object item, IPropertyIdentity property, Object oldValue, Object newValue) {
                }
            });
        }

        /**
         * Load a Nodeset into the NodeSelectorComponent.
         */
        void load(Nodeset nodeset) {
            // The nodeset is set before initialize, so the model and grid are built from it.
            setNodeset(nodeset);
            initialize();
        }

        /**
         * Creates a NodesetGridModel.
         */
        @Override
        protected KeySetGridModel<OrgNode> createKeySetGridModel() {
            // The grid model wraps this editor's key set model.
            return new NodesetGridModel(getKeySetModel(), this);
        }

        /**
         * Create the grid where the node content will be displayed.
         */
        @Override
        protected KeySetGrid<OrgNode> createKeySetGrid() {
            // The grid is sized from keySetGridModel's current row and column counts and is given
            // the outer panel.
            NodesetGrid grid = new NodesetGrid(NodesetEditorPanel.this, keySetGridModel.getRowCount(),
                    keySetGridModel.getColumnCount());
            grid.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a click of the right mouse button (BUTTON3) opens the selected-cell
                    // context menu.
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        showSelectedCellContextMenu(e);
                    }
                }
            });
            return grid;
        }

        /**
         * Creates a customized nodeset grid column header.
         */
        @Override
        protected KeySetColumnHeader<OrgNode> createKeySetColumnHeader() {
            // The header receives the tool panel as well as this editor.
            return new NodesetColumnHeader(this, toolPanel);
        }
    }
}
