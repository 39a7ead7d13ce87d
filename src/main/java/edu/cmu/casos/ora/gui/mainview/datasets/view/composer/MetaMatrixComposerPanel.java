/*
 * Shows one meta-network in a Swing form with its name, time and source file, its general, edge
 * and component statistics, and buttons for reports, charts and visualization. The constructor
 * builds the controls from top to bottom, `loadEditor` stores the element and `updateEditor` fills
 * every control from it, and `resetEditor` clears them again. The `metaMatrix` field is shared by
 * the date listener, the visualize action, the id accessors and the popup builder, and each of
 * them does nothing useful while it is null. The date listener is detached whenever the panel
 * itself sets the date control, so that only user edits are written back into the meta-network.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gui.CasosIconManager;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixTreeCellRenderer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * Panel for composing meta-network.<br>
 * <br>
 * A {@link AbstractComposerPanel} for composing meta-network, and
 * displaying meta-network information.
 *
 */
public class MetaMatrixComposerPanel extends AbstractComposerPanel {

    /**
     * Starting directory handed to the filename browse field.
     */
    protected final String DEFAULT_PATH = OraConstants.USER_HOME_DIRECTORY;

    protected DateControls.AbstractMetaDateControl dateControl;
    protected DateControls.DateControlListener dateControlListener;
    protected BrowseField filenameControl;
    protected SplitButton visualizeMetaMatrixButton;
    protected JButton reportsButton;
    protected JButton chartsButton;
    /**
     * After `loadEditor` this and `metaMatrix` refer to the same element, seen as two types;
     * `resetEditor` nulls both.
     */
    protected IDynamicMetaNetworkElement editorElement;
    protected MetaMatrix metaMatrix;
    protected JLabel sourceCountLabel;
    protected JLabel nodeCountLabel;
    protected EdgeStatisticsLabels edgeStatisticsLabels;
    protected ComponentStatisticsLabels componentStatisticsLabels;
    protected JLabel nodesetCountLabel;
    protected JLabel graphCountLabel;
    protected JLabel densityLabel;

    /**
     * Calling `setTitle(null)` first shows the no-selection title before any meta-network is
     * loaded; the controls appear in the order they are added, and `fillPanel` runs last.
     */
    public MetaMatrixComposerPanel(OraFrame oraFrame) {
        super(oraFrame.getController());
        setTitle(null);
        configureIdControl(this);
        configureDateControl(this);
        configureFilenameControl(this);
        configureButtons(this);
        addVerticalStrut(5);
        configureStatisticsPanel();
        fillPanel(this);
    }

    protected void configureIdControl(JPanel panel) {
        addLabeledComponent(panel, "Meta-Network Name",
                this.idControl);
    }


    protected void configureDateControl(JPanel panel) {
        dateControl = DateControls.MetaDateControl.createInstance();
        // Writes a date the user picks into the loaded meta-network, skipping the call when
        // nothing is loaded or the date is unchanged; the triggered-event flag is set only while
        // `setDate` runs.
        dateControlListener = new DateControls.DateControlListener() {
            @Override
            public void dateChanged(MetaDate date) {
                if (metaMatrix == null) return;
                MetaDate myDate = metaMatrix.getDate();
                if ((myDate == null) || (!myDate.equals(date))) {
                    setTriggeredEvent(true);
                    metaMatrix.setDate(date);
                    setTriggeredEvent(false);
                }
            }

            @Override
            public void dateCleared() {
                // Clearing the control resets the meta-network's date to null, but only when it
                // currently has one.
                if (metaMatrix == null) return;
                MetaDate myDate = metaMatrix.getDate();
                if (myDate != null) metaMatrix.setDate(null);
            }
        };
        // The listener is not attached here; `updateEditor` attaches it once it has loaded the
        // current date.
        addLabeledComponent(panel, "Meta-Network Time", dateControl);
    }

    protected void configureFilenameControl(JPanel panel) {
        this.filenameControl = addBrowseField(panel, "Filename",
                0, DEFAULT_PATH, OraFileFormat.DYNETML, oraController.getOraFrame(), oraController);
        filenameControl.configureBrowseButton("Load...",
                CasosIconManager.getSmallIcon(OraMenuIcons.OPEN_META_NETWORK));
    }

    protected void configureButtons(JPanel panel) {
        // Buttons take their actions from the frame's shared menu action map, looked up by key.
        final CasosMenuManager.ActionMap actionMap = this.oraController.getOraFrame().getMenuManager().getMenuActionMap();

        chartsButton = createButton(actionMap.getAction("charts"));
        chartsButton.setMnemonic('m');

        reportsButton = createButton(actionMap.getAction("generateReports"));
        reportsButton.setMnemonic('r');

        visualizeMetaMatrixButton = new SplitButton("Visualize", OraConstants.VIZ_ICON);
        this.visualizeMetaMatrixButton.setMnemonic('v');
        // At this point `metaMatrix` is still null, so the geospatial entries are left out until
        // `updateEditor` rebuilds the popup.
        createVisualizePopupMenuItems();

        this.visualizeMetaMatrixButton.setMargin(new Insets(2, 10, 3, 10));
        // Clicking the main part of the split button, rather than its popup, visualizes the loaded
        // meta-network.
        this.visualizeMetaMatrixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runVisualizer();
            }
        });

        addButtonRow(panel, reportsButton, visualizeMetaMatrixButton, chartsButton);
    }

    protected void configureStatisticsPanel() {
        this.sourceCountLabel = new JLabel("");
        this.densityLabel = new JLabel("");
        this.nodeCountLabel = new JLabel("");
        this.nodesetCountLabel = new JLabel("");
        this.graphCountLabel = new JLabel("");
        this.edgeStatisticsLabels = new EdgeStatisticsLabels();
        this.componentStatisticsLabels = new ComponentStatisticsLabels();

        addDividingLine("General statistics:");
        addVerticalStrut(3);
        addLabeledComponent(this, "Source count:", this.sourceCountLabel);
        addLabeledComponent(this, "Nodeset count:", this.nodesetCountLabel);
        addLabeledComponent(this, "Node count:", this.nodeCountLabel);
        addLabeledComponent(this, "Network count:", this.graphCountLabel);
        addLabeledComponent(this, "Total density:", this.densityLabel);

        addVerticalStrut(5);
        edgeStatisticsLabels.configure(this, this);
        addVerticalStrut(5);
        componentStatisticsLabels.configure(this, this);
        configureCopyPasteContextMenu(this, "Statistics computed on the meta-network.");
    }

    /**
     * Toggles the name, date, visualize and charts controls; the reports button and filename field
     * keep their state.
     */
    private void enableControls(boolean b) {
        this.idControl.setEnabled(b);
        this.dateControl.setEnabled(b);
        this.visualizeMetaMatrixButton.setEnabled(b);
        this.chartsButton.setEnabled(b);
    }

    /**
     * With no meta-network, the wording depends on the dataset model: if 2 meta-networks are
     * loaded it reads " No Meta-Network Selected", and with 0 it reads " No Meta-Network Loaded".
     */
    protected void setTitle(MetaMatrix metaMatrix) {
        String title;

        if (metaMatrix == null) {
            //set the default title if there is no selected meta-matrix
            title = (oraController.getDatasetModel().getMetaMatrixCount() > 0) ?
                    " No Meta-Network Selected" : " No Meta-Network Loaded";
        } else {
            //set the title for the meta-matrix
            title = "Meta-Network: " + metaMatrix.getId();
        }

        oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title,
                MetaMatrixTreeCellRenderer.META_NETWORK_ICON);
    }

    @Override
    public void loadEditor(IDynamicMetaNetworkElement element) {
        // The cast requires the element to be a `MetaMatrix`; any other non-null type throws
        // `ClassCastException` here.
        super.loadEditor(element);
        editorElement = element;
        metaMatrix = (MetaMatrix) element;

        updateEditor();

        super.revalidate();
        super.repaint();
    }

    @Override
    public void resetEditor() {
        // Drops both references before clearing, so the date listener and id accessors see no
        // meta-network.
        editorElement = null;
        metaMatrix = null;
        clearPanel();
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return editorElement;
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement... dynamicMetaNetworkElements) {
        // Refreshes only when one of the changed elements is a property of the meta-network shown
        // here; `break` keeps it to at most one refresh for each event.
        if (dynamicMetaNetworkElements == null) return;

        for (IDynamicMetaNetworkElement element : dynamicMetaNetworkElements) {
            if (element instanceof MetaMatrixPropertyElement) {
                MetaMatrixPropertyElement property = (MetaMatrixPropertyElement) element;

                if (property.getMetaMatrix() == metaMatrix) {
                    updateEditor();
                    break;
                }
            }
        }
    }

    @Override
    public void updateEditor() {
        // `preUpdateEditor` decides whether a refresh may run; everything below assumes
        // `metaMatrix` is non-null.
        if (!preUpdateEditor()) return;

        setTitle(metaMatrix);
        this.idControl.setText(metaMatrix.getId());

        MetaDate metaDate = metaMatrix.getDate();
        // Detaching the listener before `setMetaDate` stops the loaded date from being echoed back
        // into the meta-network as if the user had changed it.
        this.dateControl.removeListener(dateControlListener);
        this.dateControl.setMetaDate(metaDate);

        this.sourceCountLabel.setText("" + metaMatrix.getSourceIdentityCount());
        // One statistics object supplies the edge statistics, the component statistics and the
        // density, so all three come from the same pass over the meta-network.
        ComposerPanelStatistics panelStatistics = new ComposerPanelStatistics(this, metaMatrix);
        GraphEdgeTraits traits = new GraphEdgeTraits();
        traits.allowSelfLoops = existsAllowSelfLoopsGraph(metaMatrix);
        traits.weighted = existsWeightedGraph(metaMatrix);
        this.edgeStatisticsLabels.initialize(panelStatistics.getEdgeStatistics(), true);
        this.componentStatisticsLabels.initialize(panelStatistics.getComponentStatistics());
        this.nodeCountLabel.setText("" + metaMatrix.getNodeCount());
        this.nodesetCountLabel.setText("" + metaMatrix.getNodesetCount());
        this.graphCountLabel.setText("" + metaMatrix.getGraphCount());

        // Rebuilt now that `metaMatrix` is known, so the GIS-dependent entries can appear.
        createVisualizePopupMenuItems();
        this.densityLabel.setText(CasosNumberFormat.format(
                panelStatistics.getAutoDetectDensity()));

        // An emulated meta-network reports its own file name; otherwise the name comes from the
        // dynamic meta-network that contains it.
        this.filenameControl.setFilename((metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation() ? metaMatrix.getFileName() :
                metaMatrix.getDynamicMetaMatrix().getFilename()));
        enableControls(true);
        // The listener is re-attached only after every control is filled, so the date control is
        // filled while no listener is attached.
        this.dateControl.addListener(dateControlListener);

        postUpdateEditor();
    }

    /**
     * Returns true at the first weighted graph and false for a meta-network with no graphs; the
     * raw-list cast only adapts the element type for the loop.
     */
    private boolean existsWeightedGraph(MetaMatrix metaMatrix) {
        for (Graph graph : (List<Graph>) (List) metaMatrix.getGraphs()) {
            if (graph.isWeighted()) return true;
        }
        return false;
    }

    /**
     * Same scan as above, but for graphs that allow self-loops.
     */
    private boolean existsAllowSelfLoopsGraph(MetaMatrix metaMatrix) {
        for (Graph graph : (List<Graph>) (List) metaMatrix.getGraphs()) {
            if (graph.isAllowSelfLoops()) return true;
        }
        return false;
    }

    private void clearPanel() {
        setTitle(null);
        idControl.setText("");
        // The listener stays detached after clearing until the next `updateEditor`, so an empty
        // panel writes nothing back.
        this.dateControl.removeListener(dateControlListener);
        this.dateControl.clear();
        this.dateControl.setEnabled(false);

        this.edgeStatisticsLabels.clear();
        this.sourceCountLabel.setText("");
        this.nodeCountLabel.setText("");
        this.nodesetCountLabel.setText("");
        this.graphCountLabel.setText("");
        this.densityLabel.setText("");
        this.filenameControl.setFilename("");

        this.edgeStatisticsLabels.clear();
        this.componentStatisticsLabels.clear();
        enableControls(false);
    }

    @Override
    protected String getId() {
        // Null when no meta-network is loaded.
        return (metaMatrix == null) ? null : metaMatrix.getId();
    }

    @Override
    public void setId(String newId) {
        // Renames without any validation and does nothing when no meta-network is loaded.
        if (metaMatrix != null) metaMatrix.setId(newId);
    }

    protected void runVisualizer() {
        oraController.visualizeMetaMatrix(metaMatrix, true);
    }

    private void createVisualizePopupMenuItems() {
        final CasosMenuManager.ActionMap actionMap = this.oraController.getOraFrame().getMenuManager().getMenuActionMap();
        // The menu is rebuilt from scratch on every call, so clearing first keeps items from
        // accumulating over repeated updates.
        this.visualizeMetaMatrixButton.clearMenuItems();
        // drill-down
        if (actionMap.getAction("networkDrillDown") != null)
            visualizeMetaMatrixButton.addMenuItem(actionMap.getAction("networkDrillDown"));
        // geospatial if GIS data is present in the meta-matrix
        if (metaMatrix != null && OraGIS.isGISMetaMatrix(metaMatrix) &&
                actionMap.getAction("geospatial") != null && OraConstants.getTrialLimits().isAllowGIS()) {
            // The geospatial and region items are added together, only when the meta-network holds
            // GIS data, the geospatial action exists and the trial limits allow GIS.
            visualizeMetaMatrixButton.addMenuItem(actionMap.getAction("geospatial"));
            visualizeMetaMatrixButton.addMenuItem(actionMap.getAction("regionViewer"));
        }
        // visualization menu
        final JMenu networkVisualizationMenu = new JMenu("Network Visualizer");
        // The submenu is always added, even when none of its actions exist, in which case it holds
        // only the separator.
        visualizeMetaMatrixButton.addMenuItem(networkVisualizationMenu);
        if (actionMap.getAction("visualizer3D") != null)
            networkVisualizationMenu.add(actionMap.getAction("visualizer3D"));
        if (actionMap.getAction("visualizer") != null)
            networkVisualizationMenu.add(actionMap.getAction("visualizer"));
        if (actionMap.getAction("wordCloud") != null)
            networkVisualizationMenu.add(actionMap.getAction("wordCloud"));
        networkVisualizationMenu.addSeparator();
        if (actionMap.getAction("pathFinder") != null)
            networkVisualizationMenu.add(actionMap.getAction("pathFinder"));
        if (actionMap.getAction("sphereOfInfluence") != null)
            networkVisualizationMenu.add(actionMap.getAction("sphereOfInfluence"));
        if (actionMap.getAction("keySetSelector") != null)
            networkVisualizationMenu.add(actionMap.getAction("keySetSelector"));
    }
}
