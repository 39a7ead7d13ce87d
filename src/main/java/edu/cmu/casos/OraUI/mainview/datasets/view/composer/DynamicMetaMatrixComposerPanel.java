/*
 * Shows a dynamic meta-network in an editor panel: its ID, source filename, a timeline of
 * selectable marker dates, keyframe and delta counts, and buttons that launch reports, the
 * visualizer, charts and Loom trails. loadEditor stores the network and calls updateEditor, which
 * fills the labels and hands the network to the inner TimelineController. That controller loads
 * the TimelineControl with its listener detached, then reattaches it, so that later user edits of
 * the timeline become marker changes on the network. Each marker change, and each refresh, calls
 * configureButtonsFromMarkerSize, which swaps the visualize and chart buttons' actions and enables
 * them according to how many markers exist. The button handlers read the network field, so they
 * rely on loadEditor having run first.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.Charts.controller.ChartController;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeWindow;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.Utils.CasosIconManager;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.Utils.controls.TimelineControl;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.loom.gui.view.LoomFrame;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.INode;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Editor panel for a dynamic meta-network.
 */
public class DynamicMetaMatrixComposerPanel extends AbstractComposerPanel {

    /**
     * The network being edited. It is set only by loadEditor and is null until then; the
     * TimelineController keeps its own reference, passed in through initialize.
     */
    private DynamicMetaNetwork dynamicMetaMatrix;
    private BrowseField filenameControl;
    private final JButton visualizeButton = new JButton();
    /**
     * The panel's own "Visualize" action, kept so configureButtonsFromMarkerSize can switch back
     * to it when there are fewer than two markers.
     */
    private final Action visualizeAction;
    private final JButton reportsButton = new JButton();
    private final JButton chartsButton = new JButton();
    private final JButton trailsButton = new JButton();
    private final JLabel keyframeCountLabel;
    private final JLabel deltaCountLabel;
    private final TimelineControl timelineControl;
    private final TimelineController timelineController;


    /**
     * Builds the panel's controls and wires up the buttons.
     *
     * @param oraFrame
     */
    public DynamicMetaMatrixComposerPanel(OraFrame oraFrame) {
        super(oraFrame.getController());

        setTitle("Dynamic Meta-Network");

        JPanel inputsPanel = this.addSubPanel("");
        this.addLabeledComponent(inputsPanel, "ID", idControl);
        // Browse field restricted to the DyNetML format, starting in the user's home directory.
        this.filenameControl = this.addBrowseField(inputsPanel, "Filename", 0, OraConstants.USER_HOME_DIRECTORY, OraFileFormats.DYNETML_FORMAT, oraFrame, oraFrame.getController());
        this.filenameControl.configureBrowseButton("Load...", CasosIconManager.getSmallIcon(OraMenuIcons.OPEN_META_NETWORK));

        // The charts, reports and trails buttons borrow their text and icon from the frame's menu
        // actions; a key missing from the map leaves that button blank, because configureButton
        // ignores a null action.
        final CasosMenuManager.ActionMap menuActionMap = oraController.getOraFrame().getMenuManager().getMenuActionMap();
        configureButton(this.chartsButton, menuActionMap.getAction("viewMeasuresOverTime"));
        configureButton(this.reportsButton, menuActionMap.getAction("generateReports"));
        configureButton(this.trailsButton, menuActionMap.getAction("viewTrails"));

        this.visualizeAction = new MenuBuilder.CasosAction("Visualize", OraConstants.VIZ_ICON);
        configureButton(this.visualizeButton, this.visualizeAction);

        keyframeCountLabel = new JLabel("");
        deltaCountLabel = new JLabel("");

        timelineControl = new TimelineControl();
        timelineControl.setInstructions("<html>Select the dates to analyze:");
        // The controller registers its timeline listener as soon as it is constructed.
        timelineController = new TimelineController(timelineControl);

        addLabeledComponent(inputsPanel, "Timeline", timelineControl);
        this.addButtonRow(inputsPanel, this.reportsButton,
                this.visualizeButton,
                this.chartsButton,
                this.trailsButton);

        skipRows(2);

        JPanel metricsPanel = addSubPanel("Statistics");
        addLabeledComponent(metricsPanel, "Keyframe Count:", keyframeCountLabel);
        addLabeledComponent(metricsPanel, "Delta Count:", deltaCountLabel);

        fillPanel(this);

        // These listeners only launch work; which buttons are enabled is decided separately by
        // configureButtonsFromMarkerSize and enableButtons.
        this.reportsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                oraController.generateReportsMenu();
            }
        });

        this.visualizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runVisualizer();
            }
        });

        this.chartsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runCharts();
            }
        });

        this.trailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runTrails();
            }
        });
    }

    /**
     * Copies the action's name and small icon onto the button.
     *
     * @param button
     * @param action
     */
    private void configureButton(JButton button, Action action) {
        // A null action leaves the button's text, icon and margin unchanged rather than clearing
        // them.
        if (action != null) {
            button.setText((String) action.getValue(Action.NAME));
            button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
            button.setMargin(new Insets(2, 8, 2, 8));
        }
    }

    void runCharts() {
        // The series is built from the dates selected in the timeline, with isForecast false,
        // unlike runVisualizer. With one selected date a single chart window opens for that
        // meta-matrix; with, say, three dates the over-time window receives the whole series.
        IMetaMatrixTimeSeries timeSeries = getMetaMatrixTimeSeries(false);
        int numberOfMatrix = timeSeries.size();
        //if only one meta-matrix, create Chart Window instead of Chart Series Window
        if (numberOfMatrix == 1) {
            new ChartController(this.oraController).showChartWindow(timeSeries.iterator().next());
        } else {
            new OverTimeWindow(this.oraController, timeSeries);
        }
    }

    /**
     * Opens a Loom view of a trail set built from a graph of the first meta-network.
     */
    void runTrails() {
        // With no dates at all there is no meta-network to take graphs from, so the user is told
        // and nothing opens.
        if (this.dynamicMetaMatrix.getAllDatesList().isEmpty()) {
            JOptionPane.showMessageDialog(oraController.getOraFrame(),
                    "<html>The dynamic meta-network is empty.<br>" +
                    "There are no trails.",
                    "No Trails",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Date firstDate = dynamicMetaMatrix.getFirstDate();
        // Only the first date's meta-network is built, but it is linked back to the dynamic
        // network so the trail set can span all dates, as the dialog below says.
        MetaMatrix firstMetaNetwork = dynamicMetaMatrix.createMetaMatrix(firstDate);
        firstMetaNetwork.setDynamicMetaMatrix(this.dynamicMetaMatrix);
        List<Graph> graphList = new ArrayList<Graph>();
        // The graphs are copied into a new list so that the chooser array and the default choice
        // come from a stable snapshot.
        graphList.addAll(firstMetaNetwork.getGraphList());
        if (graphList.isEmpty()) {
            JOptionPane.showMessageDialog(oraController.getOraFrame(),
                    "<html>The first meta-network in the timeline<br>" +
                    "does not have a NodeClass x Location network.",
                    "Missing Input Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        Graph trailSetGraph = graphList.get(0);
        // With a single graph it is used directly; with several the user picks one, the first is
        // preselected, and cancelling the dialog (a null result) aborts without opening Loom.
        if (graphList.size() > 1) {
            Object inputNetwork = JOptionPane.showInputDialog(oraController.getOraFrame(),
                    "<html>A trail set will be created using all dates<br>" +
                    "for the network selected below.<br><br>" +
                    "Select an input network:",
                    "Input Network",
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    graphList.toArray(),
                    trailSetGraph);
            if (inputNetwork == null) {
                return;
            }
            trailSetGraph = (Graph) inputNetwork;
        }
        // the Loom frame is still opened, without a trail set, if the graph is rejected
        TrailSet ts = null;
        try {
            // The TrailSet constructor signals an unsuitable graph with IllegalArgumentException;
            // ts then stays null and the message dialog is parented to this panel rather than the
            // frame.
            ts = new TrailSet(Collections.singletonList(trailSetGraph));
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "You must select a network where 'From' nodes have only one " +
                    "connection at a time if you wish to use it in Loom");
        }

        LoomFrame visualizer = new LoomFrame(oraController.getOraGuiController().getOraFrame());
        visualizer.initDisplay();

        if (ts != null) {
            visualizer.setTrailSet(ts);
        }
        visualizer.setVisible(true);
    }

    public void enableButtons(final boolean state) {
        // The change is queued on the Swing event thread, so it can be called from any thread; the
        // trails button is not touched here.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                visualizeButton.setEnabled(state);
                chartsButton.setEnabled(state);
                reportsButton.setEnabled(state);
            }
        });
    }

    private void setTitle(String name) {
        oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, name, MetaMatrixTreeCellRenderer.DYNAMIC_META_NETWORK_ICON);
    }

    public void loadEditor(final IDynamicMetaNetworkElement element) {
        // The cast requires a DynamicMetaNetwork; any other element type throws ClassCastException
        // before the title or ID change.
        dynamicMetaMatrix = (DynamicMetaNetwork) element;

        setTitle(" Dynamic-Meta-Network: " + dynamicMetaMatrix.getId());

        idControl.setText(dynamicMetaMatrix.getId());
        idControl.setEnabled(true);

        updateEditor();
    }

    public IDynamicMetaNetworkElement getEditorElement() {
        return dynamicMetaMatrix;
    }

    /**
     * Refreshes the displayed fields from the dynamic meta-network.
     */
    public void updateEditor() {
        // When preUpdateEditor returns false nothing is refreshed, and postUpdateEditor runs only
        // if a network has been loaded.
        if (!preUpdateEditor()) {
            return;
        }
        if (dynamicMetaMatrix != null) {
            filenameControl.setFilename(dynamicMetaMatrix.getFilename());

            keyframeCountLabel.setText("" + dynamicMetaMatrix.getKeyframeCount());
            deltaCountLabel.setText("" + dynamicMetaMatrix.getDeltaCount());

            // Reloads the timeline from the network's dates and stored markers, so a refresh
            // discards any selection not saved as a marker.
            timelineController.initialize(this.dynamicMetaMatrix);
            // auto-enable/disable the various function buttons
            configureButtonsFromMarkerSize();
            postUpdateEditor();
        }
    }

    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement element) {
        // Events about a single node or link skip the refresh; any other element type triggers a
        // full updateEditor.
        if ((element instanceof ILink) || (element instanceof INode)) {
            return;
        }
        updateEditor();
    }

    protected void setId(String id) {
        // Setting the same ID again is a no-op, so the network is not changed when the text is
        // unchanged.
        if (id.equals(dynamicMetaMatrix.getId())) {
            return;
        }
        dynamicMetaMatrix.setId(id);
    }

    private IMetaMatrixTimeSeries getMetaMatrixTimeSeries(boolean isForecast) {
        // The flag differs by caller: runCharts passes false and runVisualizer passes true.
        return TimelineControl.createMetaMatrixTimeSeries(this.dynamicMetaMatrix, this.timelineControl, isForecast);
    }

    private void runVisualizer() {
        //if no dates are selected in the timeline, open Graph Visualizer
        if (this.dynamicMetaMatrix.getMarkerDates().size() > 0) {
            // Any stored marker, even one, sends the selected series to the over-time viewer; zero
            // markers falls back to the plain visualizer menu.
            this.oraController.viewTheseMetasOverTime(AbstractMetaMatrixSeries.asList(getMetaMatrixTimeSeries(true)));
        } else {
            this.oraController.visualizerMenu();
        }
    }

    /**
     * Configure buttons depending on how many dates have been selected
     */
    private void configureButtonsFromMarkerSize() {
        CasosMenuManager.ActionMap menuActionMap = oraController.getOraFrame().getMenuManager().getMenuActionMap();
        // The marker count drives every choice below. With 0 markers the visualize, reports and
        // charts buttons are disabled; with 1 they are enabled and use the panel's own visualize
        // action and the "charts" menu action; with 3 they switch to the networks-over-time and
        // measures-over-time actions.
        int timeSteps = this.dynamicMetaMatrix.getMarkerDates().size();
        // Visualize / Visualize Over Time
        Action vizAction;
        if (timeSteps > 1) {
            vizAction = menuActionMap.getAction("viewNetworksOverTime");
        } else {
            vizAction = this.visualizeAction;
        }
        configureButton(this.visualizeButton, vizAction);
        // The trails button is left alone here; runTrails does its own empty check.
        this.visualizeButton.setEnabled(timeSteps > 0);
        this.reportsButton.setEnabled(timeSteps > 0);
        // Charts / Measures Over Time
        Action chartAction;
        if (timeSteps >= 2) {
            chartAction = menuActionMap.getAction("viewMeasuresOverTime");
        } else {
            chartAction = menuActionMap.getAction("charts");
        }
        configureButton(this.chartsButton, chartAction);
        this.chartsButton.setEnabled(timeSteps > 0);
    }

    /**
     * Keeps the timeline widget and the network's marker dates in step: user edits in the widget
     * are written to the network, and initialize pushes the network's markers into the widget.
     */
    class TimelineController {
        private final TimelineControl timelineControl;
        private DynamicMetaNetwork dynamicMetaMatrix;
        private final TimelineControl.TimelineEventListener timelineControlEventListener;

        public TimelineController(final TimelineControl timelineControl) {
            this.timelineControl = timelineControl;
            // Each add, remove or clear writes through to the network's markers and then
            // reconfigures the buttons, because their labels and enabled state depend on the
            // marker count.
            this.timelineControlEventListener = new TimelineControl.TimelineEventListener() {
                public void addTimelineDate(Date addDate) {
                    dynamicMetaMatrix.addMarker(addDate);
                    configureButtonsFromMarkerSize();
                }

                public void addTimelineDates(List<Date> dateList) {
                    for (Date markerDate : dateList) {
                        dynamicMetaMatrix.addMarker(markerDate);
                    }
                    configureButtonsFromMarkerSize();
                }

                public void clearTimeline() {
                    dynamicMetaMatrix.clearMarkers();
                    configureButtonsFromMarkerSize();
                }

                public void removeTimelineDate(Date removeDate) {
                    dynamicMetaMatrix.removeMarker(removeDate);
                    configureButtonsFromMarkerSize();
                }

                public void aggregate(boolean isAggregate, AggregationAlgorithm.DateParameters dateParameters) {
                    // Only the aggregate flag is stored on the network; the buttons are not
                    // reconfigured here.
                    dynamicMetaMatrix.setAggregate(isAggregate);
                }
            };
            this.timelineControl.addEventListener(this.timelineControlEventListener);
        }

        public void initialize(DynamicMetaNetwork dynamicMetaMatrix) {
            // The network must be set before the listener can be reattached, since every listener
            // method dereferences this field.
            this.dynamicMetaMatrix = dynamicMetaMatrix;
            //unregister TimelineControlEventListener while timelineControl is initialized
            this.timelineControl.removeEventListener(this.timelineControlEventListener);
            this.timelineControl.initialize(this.dynamicMetaMatrix);
            this.timelineControl.clear();
            // The markers are read from the network after the widget is cleared, so the restored
            // selection matches the stored markers.
            this.timelineControl.selectDates(this.dynamicMetaMatrix.getMarkerDates());
            //register back TimelineControlEventListener
            this.timelineControl.addEventListener(this.timelineControlEventListener);
        }
    }

}
