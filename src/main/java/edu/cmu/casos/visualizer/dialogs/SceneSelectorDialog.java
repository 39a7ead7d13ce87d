/*
 * Abstract dialog in which the user creates scene filters from a fixed set of kinds, sees their
 * panels stacked in a scrolling pane, and applies them in sequence to a meta-network, handing the
 * result to a subclass. Every filter works on frankenMatrix. This is the given network or, for a
 * dynamic network, the union of the snapshots at the dates chosen on the timeline. Each timeline
 * change rebuilds it and passes it to every filter through updateFilterPanel. The network must be
 * set before initialize runs, because the north panel and the dynamic check read it.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.controls.timeline.TimelineControl;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that lets the user build a list of filters and apply them to a metanetwork.
 *
 */
public abstract class SceneSelectorDialog extends CasosDialog {

    protected MetaMatrix currentMetanetwork;
    /**
     * This is the network that filters are created from and applied to. It equals
     * currentMetanetwork unless timeline dates are selected, in which case it is their union.
     */
    protected MetaMatrix frankenMatrix;
    /**
     * True when the dynamic network is more than an emulation of a single meta-matrix; only then
     * is a timeline shown.
     */
    protected boolean isDynamic;
    protected TimelineControl timelineControl;
    protected JComboBox<SceneFilter> filtersComboBox;
    protected JPanel filterPane;
    protected JScrollPane scrollPane;
    /**
     * Filters are kept in creation order, and applyFilters runs them in this order.
     */
    protected List<SceneSelectorFilter> filters;

    /**
     * Each constant supplies its combo box label through toString and a factory that builds a
     * filter over the given network.
     */
    protected enum SceneFilter {
        SphereOfInfluence {
            @Override
            public String toString() {
                return "Sphere of Influence";
            }
            public SceneSelectorFilter generateFilter(MetaMatrix currentMetaMatrix) {
                return new SceneSelectorSphereFilter(currentMetaMatrix);
            }
        },
        Motifs {
            @Override
            public String toString() {
                return "Motifs";
            }
            public SceneSelectorFilter generateFilter(MetaMatrix currentMetaMatrix) {
                return new SceneSelectorMotifsFilter(currentMetaMatrix);
            }
        };

        public abstract String toString();

        public abstract SceneSelectorFilter generateFilter(MetaMatrix currentMetaMatrix);
    }

    /**
     * Creates a dialog for a given frame without a metanetwork
     *
     * @param frame
     */
    public SceneSelectorDialog(CasosFrame frame){
        // This constructor never calls setMetaNetwork, so isDynamic stays false and no timeline is
        // built.
        super(frame, frame.getPreferencesModel());
        setTitle("Scene Selector");
        initialize();
    }
    /**
     * Creates a dialog for a given frame with a given metanetwork
     *
     * @param frame
     * @param metaMatrix
     */
    public SceneSelectorDialog(CasosFrame frame, MetaMatrix metaMatrix){
        super(frame, frame.getPreferencesModel());
        // The network is set before initialize because initialize and getNorthPanel read isDynamic
        // and currentMetanetwork.
        setMetaNetwork(metaMatrix);
        setTitle("Scene Selector");
        initialize();
    }


    private void initialize(){
        setLayout(new BorderLayout());
        add(getNorthPanel(), BorderLayout.NORTH);
        add(getCenterPanel(), BorderLayout.CENTER);
        add(getSouthPanel(), BorderLayout.SOUTH);
        if (isDynamic) {
            timeLineUpdated();
        }
    }

    private void timeLineUpdated() {
        if (timelineControl.getSelectedDateList().size() > 0) {
            List<Date> dates = timelineControl.getSelectedDateList();
            List<MetaMatrix> matrices = new ArrayList<MetaMatrix>();
            for (Date d : dates) {
                // Takes one snapshot of the dynamic network per selected date.
                matrices.add(currentMetanetwork.getDynamicMetaMatrix().createMetaMatrix(d));
            }
            // The snapshots are merged with default union parameters, so a node or edge present at
            // any selected date appears in frankenMatrix.
            frankenMatrix = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(matrices), new UnionAlgorithms.UnionParameters(), null).metaMatrix;
            // The original dynamic network is attached to the union result, so the filtered scene
            // still carries the full date series.
            frankenMatrix.setDynamicMetaMatrix(currentMetanetwork.getDynamicMetaMatrix());
        } else {
            // With no dates selected, the filters work on the whole current network.
            frankenMatrix = currentMetanetwork;
        }
        // The rebuild hands the new matrix to every existing filter, so filters created earlier
        // follow the timeline.
        updateFilterPanel();
    }

    private JPanel getNorthPanel(){
        JPanel panel = new JPanel();
        JLabel label = new JLabel(getInstructions());

        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);

        if (isDynamic) {
            JPanel temporalPanel = new JPanel();
            timelineControl = new TimelineControl();
            timelineControl.setInstructions("<html>Select the dates to analyze:");
            timelineControl.initialize(currentMetanetwork.getDynamicMetaMatrix());
            timelineControl.clear();
            // This selects the marker dates before the listener is attached, so the selection does
            // not trigger timeLineUpdated. initialize calls it once the filter pane exists, so
            // frankenMatrix matches the marker dates selected here.
            timelineControl.selectDates(currentMetanetwork.getDynamicMetaMatrix().getMarkerDates());

            // All five callbacks ignore their arguments and recompute from the timeline's full
            // current selection.
            timelineControl.addEventListener(new TimelineControl.TimelineEventListener() {

                public void addTimelineDate(Date date) {
                    timeLineUpdated();
                }

                public void removeTimelineDate(Date date) {
                    timeLineUpdated();
                }

                public void clearTimeline() {
                    timeLineUpdated();
                }

                public void addTimelineDates(List<Date> dates) {
                    timeLineUpdated();
                }

                public void aggregate(boolean isAggregate, AggregationParametersByDate parameterSet) {
                    timeLineUpdated();
                }
            });
            temporalPanel.setBorder(new EmptyBorder(0,15,0,15));

            temporalPanel.add(timelineControl);
            panel.add(timelineControl, BorderLayout.CENTER);
        }

        filtersComboBox = new JComboBox<SceneFilter>(SceneFilter.values());
        JButton addButton = new JButton("Create Filter");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Object selectedItem = ((JComboBox)(filtersComboBox)).getSelectedItem();
                // The new filter is built over the current frankenMatrix and appended last, so it
                // is applied after all existing filters.
                SceneSelectorFilter filter = ((SceneFilter)selectedItem).generateFilter(frankenMatrix);
                filter.getPanel();
                filters.add(filter);
                updateFilterPanel();
            }

        });

        Box box = Box.createHorizontalBox();
        box.add(filtersComboBox);
        box.add(Box.createHorizontalGlue());
        box.add(addButton);

        box.setBorder(new EmptyBorder(5,5,5,5));

        panel.add(box, BorderLayout.SOUTH);
        panel.setBorder(new EmptyBorder(5,5,5,5));
        return panel;
    }

    private JPanel getSouthPanel(){
        JPanel panel = new JPanel();
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                toggle();
            }
        });
        JButton applyButton = new JButton("Apply Filters");
        applyButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                applyFilters();
            }
        });
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(closeButton);
        panel.add(Box.createHorizontalGlue());
        panel.add(applyButton);
        panel.setBorder(new EmptyBorder(5,5,5,5));
        return panel;
    }

    /**
     * Applies the filters
     */
    public void applyFilters(){
        // The chain starts from a submatrix holding all nodes and edges of frankenMatrix. Each
        // filter gets frankenMatrix plus the running result, so the filters narrow the scene step
        // by step. With no filters, the submatrix is passed on unchanged.
        MetaMatrix mm = MetaMatrix.getSubMatrix(frankenMatrix, frankenMatrix.getAllNodes(), frankenMatrix.getAllEdges());
        for(SceneSelectorFilter e : filters){
            mm = e.applyFilter(frankenMatrix, mm);
            // Processing stops at the first filter that leaves zero nodes; the message names that
            // filter and the subclass handler is not called.
            if(mm.getNodeCount() == 0) {
                JOptionPane.showMessageDialog(this, "<html>Upon application the <br><br>" + e.getFilterString() +
                        "<BR><BR>" +
                        "filter, no nodes would be available.  Please check your filters and try again.",
                        "Empty Filters", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        handleFilteredMetanetwork(frankenMatrix, mm);
    }

    /**
     * Handles the filtered metanetwork from the scene selector.  This will be different depending on
     * the application, so it's left abstract.
     *
     * @param original the metanetwork the filters were applied to
     * @param filtered the new metanetwork after the filters have been applied
     */
    protected abstract void handleFilteredMetanetwork(MetaMatrix original, MetaMatrix filtered);

    /**
     * Removes a filter and also updates the GUI elements accordingly
     *
     * @param toRemove
     */
    public void removeFilter(SceneSelectorFilter toRemove){
        // List.remove drops the first element equal to toRemove and leaves the rest in their
        // order.
        filters.remove(toRemove);
        try {
            // Blocks the calling thread for 40 ms before the rebuild; an interruption is only
            // printed, and the rebuild still runs.
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        updateFilterPanel();
    }

    /**
     * Updates the filter panel
     */
    public void updateFilterPanel(){
        // The pane is rebuilt from scratch on each call, so the panel order always matches the
        // filters list.
        filterPane.removeAll();
        SpringLayout layout = new SpringLayout();
        filterPane.setLayout(layout);

        JPanel lastPanel = null;
        int lastHeight = 0;

        for(SceneSelectorFilter e : filters){
            JPanel filterPanel = e.getPanel();
            e.updateMetaNetwork(frankenMatrix);
            e.setParentDialog(this);
            filterPane.add(filterPanel);
            if (lastPanel==null){
                // The first panel sits 5 px below the pane's top and each later panel 5 px below
                // the previous one; the next two constraints stretch each panel to the pane's
                // width.
                layout.putConstraint(SpringLayout.NORTH, filterPanel, 5, SpringLayout.NORTH, filterPane);
            } else {
                layout.putConstraint(SpringLayout.NORTH, filterPanel, 5, SpringLayout.SOUTH, lastPanel);
            }
            layout.putConstraint(SpringLayout.WEST, filterPanel, 0, SpringLayout.WEST, filterPane);
            layout.putConstraint(SpringLayout.EAST, filterPanel, 0, SpringLayout.EAST, filterPane);
            // The pane is validated before getHeight is read, so the panel has a laid-out height
            // to add.
            filterPane.validate();

            lastPanel = filterPanel;

            // The total is the sum of each panel's height plus 5 px per panel; panels 100 and 60
            // high give 105 and then 170.
            lastHeight += lastPanel.getHeight();
            lastHeight += 5;
            System.out.println(lastHeight);
        }

        // Minimum and preferred size are set to the stacked height so the scroll pane can scroll
        // over all the panels; the width is the dialog width minus 35.
        filterPane.setMinimumSize(new Dimension(getWidth()-35,lastHeight));
        filterPane.setPreferredSize(filterPane.getMinimumSize());
        filterPane.validate();
        scrollPane.validate();
        scrollPane.setViewportView(filterPane);
    }

    private JScrollPane getCenterPanel(){
        filterPane = new JPanel();
        scrollPane = new JScrollPane(filterPane);
        // With no horizontal scroll bar, the filter panels are laid out at the width set in
        // updateFilterPanel.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(new EmptyBorder(5,5,5,5));
        return scrollPane;
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 450, 600);
    }

    /**
     * Sets the metanetwork
     *
     * @param metaNetwork
     */
    protected void setMetaNetwork(MetaMatrix metaNetwork){
        frankenMatrix = metaNetwork;
        currentMetanetwork = metaNetwork;
        // The dialog is dynamic only when the attached dynamic network is not just emulating a
        // single meta-matrix.
        isDynamic = !currentMetanetwork.getDynamicMetaMatrix().isMetaMatrixEmulation();
        // Setting a network starts a new, empty filter list.
        filters = new ArrayList<SceneSelectorFilter>();
    }

    /**
     * Gets the instructions for the display panel.
     * @return the instructions
     */
    protected abstract String getInstructions();
}
