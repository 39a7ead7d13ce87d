/*
 * Lays out the nodes of the visualizer's 2D canvas along one, two or three axes, using a numeric
 * node attribute or a node-level measure for each axis, then draws tick marks, gridlines and
 * optional dispersion or distance overlays. The operation combo decides how many
 * AttributeMeasureOptionPanel instances exist, and populateControls fills them with numeric
 * property names and measures the matrix can compute. The Run button sets the overlay flags from
 * the dispersion combo and calls runLayout(options, operation), which computes any chosen measures
 * on each VisualizerController and then calls run2DLayout or run3DLayout. Each axis layout stores
 * its value range in its panel through setRange, and the tick and grid code that runs afterwards
 * reads those ranges, so positions must be set before ticks are made. The static runLayout entry
 * points build a dialog without controls and feed it AutoOptionPanel instances with fixed value
 * ids.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AAMAttributePanel;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AAMComponents;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AAMMeasurePanel;
import edu.cmu.casos.visualizer.touchgraph.view.DispersionNode;
import edu.cmu.casos.visualizer.touchgraph.view.GridlineNode;
import edu.cmu.casos.visualizer.touchgraph.view.MinkowskiNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.touchgraph.view.TickNode;
import edu.cmu.casos.visualizer3d.Visualizer3DController;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.vecmath.Point3f;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/*
 Dialog box to select the measures and attributes to draw the chart based on
 their numeric values

 This can draw the chart in a 1, 2, or 3D way based on values
 */
public class MultipleDimensionalLayout extends CasosDialog {
    /**
     * When false, initializeUI removes THREE_DIM from the operation combo; it starts true and the
     * frame constructor only ever sets it to true.
     */
    private boolean threeDeeEnabled = true;
    /**
     * Set to true by runLayout() when SHOW is chosen and back to false by the dispersion combo
     * listener; run2DLayout reads it to decide whether to add a DispersionNode.
     */
    private boolean showDispersion = false;
    /**
     * Set to true by runLayout() for the three distance choices and cleared by the dispersion
     * combo listener; run2DLayout reads it to add a MinkowskiNode drawn with renderingMode.
     */
    private boolean showMinkowski = false;
    /**
     * Rendering mode handed to showMinkowski; runLayout() overwrites it from the dispersion choice
     * before each run that asks for a distance overlay.
     */
    private MinkowskiNode.RenderingMode renderingMode = MinkowskiNode.RenderingMode.CHEBYSHEV;

    /*
     * An axis can be used in both vertical and horizontal layout. Ignore
     * the name if only one axis is used.
     */
    enum Axis {
        /**
         * Constant order matters: the static runLayout assigns Axis.values()[i] to the i-th value
         * id, so the first id goes on X, the second on Y and the third on Z.
         */
        X("X-Axis"),
        Y("Y-Axis"),
        Z("Z-Axis");

        /**
         * Text shown as each option panel's TitledBorder title, returned by toString.
         */
        final String label;

        Axis(String name) {
            label = name;
        }

        public String toString() {
            return label;
        }
    }

    /*
     * Enumeration of one, two, and three dimension.
     */
    enum Operation {
        /**
         * Each constant sets how many option panels the operation listener builds and which axes
         * they use; only THREE_DIM sends the run to run3DLayout, and all others use run2DLayout.
         */
        ONE_DIM_VERTICAL("1-Dimension (Vertical)"),
        ONE_DIM_HORIZONTAL("1-Dimension (Horizontal)"),
        TWO_DIM("2-Dimensions"),
        THREE_DIM("3-Dimensions");

        final String label;

        Operation(String name) {
            label = name;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * run2DLayout switches on the selected constant to pick the tick-mark method; the dialog combo
     * drops ORIGIN, and the control-free constructor offers only MEAN_WITH_GRIDLINES or NONE.
     */
    enum Orientation {
        /*
         * Center around the mean of the measure
         */
        MEAN_WITH_GRIDLINES("Center around mean of axes (w/ gridlines)"),
        MEAN ("Center around mean of axes"),
        /*
         * Expand from the origin
         */
        ORIGIN ("Expand from origin (0,0)"),
        NONE("Don't display tickmarks");

        final String label;

        Orientation(String name) {
            label = name;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Constant positions are list indices: dispersionModel enables indices 0 and 1 (NONE, SHOW) by
     * default and all five only for a normalized TWO_DIM run. runLayout() maps the last three
     * constants to MinkowskiNode rendering modes.
     */
    enum Dispersion {
        NONE("Don't show"),
        /*
         * Show the dispersion
         */
        SHOW ("Show dispersion"),
        EUCLIDEAN("Show Euclidean distance (normalized 2D only)"),
        METROPOLIS("Show Metropolis distance (normalized 2D only)"),
        CHEBYSHEV("Show Chebyshev distance (normalized 2D only)");

        final String label;

        Dispersion(String name) {
            label = name;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Its cosine flattens screen Y in squish3DRotate and draw3DGrid, and its sine sets how far the
     * Z axis lifts nodes and grid planes.
     */
    private static final double angleRotation = 0.9075712110370513; //In radians, how much the system is tilted up
    /**
     * Operation choice; its listener rebuilds the axis panels, and getSelectedOperation reads it
     * at run time.
     */
    private JComboBox<Operation> operationCombo;
    /**
     * Read by every 2D and Z layout method as centerGraph: when selected, values are mapped into
     * the fixed plot width instead of used raw.
     */
    private JCheckBox normalizeCheck;
    private JComboBox<Orientation> orientationCombo;
    private JComboBox<Dispersion> dispersionCombo;
    private JScrollPane scrollPane;
    private JPanel scrollContents;
    /**
     * Holds the dispersion combo indices that are currently allowed; the renderer greys out the
     * others, and the listeners reset the combo to index 0 if a disallowed one is selected.
     */
    private DefaultListSelectionModel dispersionModel;
    /**
     * One panel per axis of the current operation, in axis order; it is cleared and refilled
     * whenever the operation changes.
     */
    private List<AttributeMeasureOptionPanel> currentOptions;
    /**
     * Stored by populateControls and needed by runLayout to compute measures and by the operation
     * listener to refill new panels, so populateControls must run before either.
     */
    private MetaMatrix matrix;
    /**
     * Source of the measures model in getMeasureIds and getMeasureItems, and of measure values in
     * the first pass of run3DMeasureLayout.
     */
    private VisualizationController controller;
    /**
     * Every controller the layout is applied to; runLayout(options, operation) lays out only the
     * VisualizerController entries.
     */
    private List<VisualizationController> controllers;
    private String instructions =
            "<html>" +
            "The Multi-Dimensional Layout allows you to chart nodes across one to three dimensions using either their attribute or measure values" +
            "</html>";

    /**
     * Full plot width in node coordinates: a normalized value maps from minValue to -maxX/2 and
     * from maxValue to +maxX/2, so with 10000 the span is -5000 to 5000.
     */
    private static final double maxX = 10000.0;

    /**
     * The frame constructor copies the frame's controllers and builds all controls;
     * populateControls must still be called with a matrix before the panels list any choices.
     */
    public MultipleDimensionalLayout(VisualizerFrame frame, VisualizationController controller) {
        super(frame, frame.getPreferencesModel());
        operationCombo = new JComboBox(Operation.values());
        controllers = new ArrayList<VisualizationController>();
        // The controller list is copied once here, so controllers the frame adds later are not
        // laid out by this dialog.
        controllers.addAll(frame.getVisualizationControllers());
        this.controller = controller;
        // Any 3D controller among the frame's controllers keeps the 3D operation available.
        for(VisualizationController otherController : controllers) {
            if(otherController instanceof Visualizer3DController){
                this.threeDeeEnabled = true;
            }
        }
        setTitle("Multi-Dimensional Layout");
        // initializeUI needs operationCombo and threeDeeEnabled to be set first, because it may
        // remove THREE_DIM from the combo.
        initializeUI();
    }

    /**
     * Constructor used to run the layout without building the dialog's controls.
     * 
     * @param controller the controller
     * @param includeGrid whether tickmarks with gridlines are drawn
     * @param normalize whether the axes are normalized
     */
    public MultipleDimensionalLayout(VisualizationController controller, boolean includeGrid, boolean normalize){
        // Passes no frame or preferences model and skips initializeUI, so only the controls the
        // layout code reads are created here.
        super(null, null);
        operationCombo = new JComboBox(Operation.values());
        controllers = new ArrayList<VisualizationController>();
        controllers.add(controller);
        this.controller = controller;
        // An unshown check box carries the normalize choice, because every layout method reads it
        // through normalizeCheck.isSelected().
        this.normalizeCheck = new JCheckBox();
        this.normalizeCheck.setSelected(normalize);
        // The orientation combo holds exactly one item, so getSelectedOrientation always returns
        // the grid choice that was passed in.
        orientationCombo = new JComboBox<Orientation>();
        if(includeGrid)
            orientationCombo.addItem(Orientation.MEAN_WITH_GRIDLINES);
        else
            orientationCombo.addItem(Orientation.NONE);
        // With NONE as the only dispersion item, no overlay can be chosen; the static path also
        // calls runLayout(options, operation) directly, so the overlay flags keep their false
        // defaults.
        this.dispersionCombo = new JComboBox<Dispersion>();
        this.dispersionCombo.addItem(Dispersion.NONE);
        setTitle("Multi-Dimensional Layout");
    }

    /**
     * Builds the north instructions panel, the central scroll area of axis panels and the south
     * settings form, and wires the listeners that keep them consistent.
     */
    private void initializeUI() {
        JButton runButton = new JButton("Run Layout");
        // Runs the layout with whatever the panels and combos hold at the moment of the click.
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runLayout();
            }
        });
        // The 3D option is removed before the listener below is attached, so the removal does not
        // trigger a panel rebuild.
        if( !threeDeeEnabled){
            operationCombo.removeItem(Operation.THREE_DIM);
        }
        // Rebuilds the axis panels whenever the operation changes; the new panels are empty until
        // populateControls(matrix) at the end of this listener fills them.
        operationCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs first so the allowed dispersion choices match the new operation before
                // anything else changes.
                updateDispersionModel();
                scrollContents.removeAll();
                currentOptions.clear();
                switch (getSelectedOperation()) {
                    case ONE_DIM_VERTICAL:
                        // A vertical one-dimensional chart uses a Y panel only, so run2DLayout
                        // leaves every node at x 0 and spreads them vertically.
                        AttributeMeasureOptionPanel panel1V = new AttributeMeasureOptionPanel(Axis.Y);
                        scrollContents.add(panel1V);
                        currentOptions.add(panel1V);
                        normalizeCheck.setEnabled(true);
                        orientationCombo.setEnabled(true);
                        break;
                    // A horizontal chart uses an X panel only, so every node stays at y 0.
                    case ONE_DIM_HORIZONTAL:
                        AttributeMeasureOptionPanel panel1H = new AttributeMeasureOptionPanel(Axis.X);
                        scrollContents.add(panel1H);
                        currentOptions.add(panel1H);
                        normalizeCheck.setEnabled(true);
                        orientationCombo.setEnabled(true);
                        break;
                    case TWO_DIM:
                        AttributeMeasureOptionPanel panel2HA = new AttributeMeasureOptionPanel(Axis.X);
                        AttributeMeasureOptionPanel panel2HB = new AttributeMeasureOptionPanel(Axis.Y);
                        scrollContents.add(panel2HA);
                        currentOptions.add(panel2HA);
                        scrollContents.add(panel2HB);
                        currentOptions.add(panel2HB);
                        normalizeCheck.setEnabled(true);
                        orientationCombo.setEnabled(true);
                        break;
                    // The 3D run needs normalized values and the mean-with-gridlines setting, so
                    // both controls are forced and locked; the Z pass moves nodes only when
                    // normalizeCheck is selected.
                    case THREE_DIM:
                        AttributeMeasureOptionPanel panel3HA = new AttributeMeasureOptionPanel(Axis.X);
                        AttributeMeasureOptionPanel panel3HB = new AttributeMeasureOptionPanel(Axis.Y);
                        AttributeMeasureOptionPanel panel3HC = new AttributeMeasureOptionPanel(Axis.Z);
                        scrollContents.add(panel3HA);
                        currentOptions.add(panel3HA);
                        scrollContents.add(panel3HB);
                        currentOptions.add(panel3HB);
                        scrollContents.add(panel3HC);
                        currentOptions.add(panel3HC);
                        // Leaving THREE_DIM re-enables these controls in the other branches but
                        // keeps the forced selections.
                        normalizeCheck.setEnabled(false);
                        normalizeCheck.setSelected(true);
                        orientationCombo.setSelectedItem(Orientation.MEAN_WITH_GRIDLINES);
                        orientationCombo.setEnabled(false);
                        break;
                }
                scrollContents.repaint();
                scrollPane.repaint();
                // Refills the new panels from the stored matrix, which must already have been set
                // by an earlier populateControls call.
                populateControls(matrix);
            }
        });

        // The instructions text and the operation combo stack in the north area of the dialog.
        WindowUtils.VerticalBoxPanel southPanel = new WindowUtils.VerticalBoxPanel();
        southPanel.alignLeft(instructions);
        southPanel.strut(15);
        southPanel.alignLeft(operationCombo);
        southPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        setLayout(new BorderLayout());

        // Panel for main drawing properties
        scrollContents = new JPanel(new GridLayout(3, 1));
        // The dialog starts with a single X panel; the operation listener replaces it the first
        // time the operation changes.
        AttributeMeasureOptionPanel panel = new AttributeMeasureOptionPanel(Axis.X);
        currentOptions = new ArrayList<AttributeMeasureOptionPanel>();
        currentOptions.add(panel);
        scrollContents.add(panel);

        scrollPane = new JScrollPane(scrollContents);

        // Normalization is on by default, which also lets the distance overlays be enabled for a
        // two-dimensional run.
        normalizeCheck = new JCheckBox("Normalize Axes");
        normalizeCheck.setSelected(true);
        // ORIGIN is removed, so the dialog offers only the mean-based tick styles and NONE.
        orientationCombo = new JComboBox<Orientation>(Orientation.values());
        orientationCombo.removeItem(Orientation.ORIGIN);

        this.dispersionCombo = new JComboBox<Dispersion>(Dispersion.values());
        // Indices 0 and 1, NONE and SHOW, start enabled; updateDispersionModel widens this to all
        // items for a normalized TWO_DIM run.
        dispersionModel = new DefaultListSelectionModel();
        dispersionModel.addSelectionInterval(0,1);

        // The combo cannot disable single items, so a selection outside dispersionModel is bounced
        // back to NONE here.
        dispersionCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int selected = dispersionCombo.getSelectedIndex();
                if(!dispersionModel.isSelectedIndex(selected))
                    dispersionCombo.setSelectedIndex(0);
                // Every selection change clears both overlay flags, because runLayout() only ever
                // sets them to true; without this reset an earlier choice would stay in effect.
                showDispersion = false;
                showMinkowski = false;
            }
        });

        // Toggling normalization can enable or disable the distance choices, so the allowed set is
        // recomputed.
        normalizeCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDispersionModel();
            }
        });

        // The renderer shares dispersionModel, so changes from updateDispersionModel appear as
        // greyed items the next time the list is drawn.
        dispersionCombo.setRenderer(new EnabledComboBoxRenderer(dispersionModel));

        // Panel for selecting layout options
        WindowUtils.VerticalFormPanel settingsPanel = new WindowUtils.VerticalFormPanel(5, 5, -2.0, -1.0, -2.0);
        settingsPanel.addRow("Tickmarks:", orientationCombo, normalizeCheck);
        settingsPanel.addRow("Distribution:", dispersionCombo, runButton);

        settingsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        add(southPanel, BorderLayout.NORTH);
        add(settingsPanel, BorderLayout.SOUTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Method to get the current operation selected
     * @return The operation that the user wants to perform
     */
    private Operation getSelectedOperation()
    {
        // The cast holds because the combo is built only from Operation values.
        return (Operation)operationCombo.getSelectedItem();
    }

    /**
     * Method to get the selected orientation
     * @return The selected orientation
     */
    private Orientation getSelectedOrientation()
    {
        return (Orientation)orientationCombo.getSelectedItem();
    }

    /**
     * Enables every dispersion choice only for a TWO_DIM operation with normalization on;
     * otherwise only indices 0 and 1. For example, with TWO_DIM, normalize checked and CHEBYSHEV
     * (index 4) selected, unchecking normalize narrows the model to 0..1, so the combo falls back
     * to index 0, NONE.
     */
    private void updateDispersionModel() {
        boolean updated = false;
        // The local named normalize is true only for the TWO_DIM operation; the check box state is
        // read on the next line.
        boolean normalize = getSelectedOperation() == Operation.TWO_DIM;
        boolean selected = normalizeCheck.isSelected();
        if(normalize && selected) {
            dispersionModel.setSelectionInterval(0, dispersionCombo.getItemCount() - 1);
            updated = true;
        }

        if(!updated)
            dispersionModel.setSelectionInterval(0, 1);

        // The current choice may have just become disallowed, so it is reset to NONE.
        int selected2 = dispersionCombo.getSelectedIndex();
        if(!dispersionModel.isSelectedIndex(selected2))
            dispersionCombo.setSelectedIndex(0);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    protected void setDefaultBounds() {
        // Fixed initial size and position of the dialog.
        setBounds(0, 0, 500, 700);
    }

    /**
     * Gathers the numeric property names and the computable measures once and gives the same lists
     * to every current axis panel.
     */
    public void populateControls(MetaMatrix matrix) {
        this.matrix = matrix;
        List<String> propertyNames = getPropertyNames(matrix);
        List<String> measureIds = getMeasureIds(matrix);
        List<AAMComponents.MeasureComboBoxItem> measureList = getMeasureItems(measureIds, matrix);

        for (AttributeMeasureOptionPanel panel : currentOptions) {
            panel.populate(propertyNames, measureList);
        }
    }

    /**
     * Keeps only properties typed NUMBER or CATEGORY_NUMBER, because positions are parsed as
     * doubles; a property with no identity is skipped.
     */
    protected List<String> getPropertyNames(MetaMatrix matrix) {
        List<String> propertyNames = matrix.getNodesetPropertyNames();

        // Filter down to numeric properties or categories with numeric values
        List<String> numericPropertyNames = new ArrayList<String>();
        for (String propertyName : propertyNames) {
            IPropertyIdentity propId = matrix.getNodesetPropertyIdentity(propertyName);
            if (propId == null) {
                continue;
            }
            IPropertyIdentity.Type type = propId.getType();
            // Properties of any other type are dropped, so they never appear in an attribute list.
            if (type == IPropertyIdentity.Type.NUMBER || type == IPropertyIdentity.Type.CATEGORY_NUMBER) {
                numericPropertyNames.add(propertyName);
            }
        }
        return numericPropertyNames;
    }

    /**
     * The matrix argument is not read: ids come from the controller's node-level measures, in the
     * order the measures model returns them.
     */
    protected List<String> getMeasureIds(MetaMatrix matrix) {
        List<String> measureIDs = new ArrayList<String>();
        for (OraMeasure measure : controller.getMeasuresModel().getNodeLevelMeasures()) {
            measureIDs.add(measure.getId());
        }
        return measureIDs;
    }

    /**
     * List maker for constructing a list of measure combo boxes to pick a
     * selection of measures to plot against each other.
     *
     * @param measureIDs List of measure IDs
     * @param matrix MetaMatrix to compute node level measure
     * @return A list of node measure combo box items.
     */
    protected List<AAMComponents.MeasureComboBoxItem>
    getMeasureItems(List<String> measureIDs, MetaMatrix matrix) {
        // The matrix decides which measures are offered: a measure is listed only if it reports it
        // can be computed on that matrix.
        List<String> labels = sortMeasures(measureIDs);

        // Get measures
        OraMeasuresModel measuresModel = controller.getMeasuresModel();
        List<AAMComponents.MeasureComboBoxItem> measureList = new ArrayList<AAMComponents.MeasureComboBoxItem>();
        for (String label : labels) {
            try {
                OraMeasure nodeLevelMeasure = measuresModel.getMeasureByID(label);
                // A lookup or check that throws, including a null measure for an unknown id, lands
                // in the empty catch, so that measure is silently left out.
                if (nodeLevelMeasure.canComputeMeasure(matrix)) {
                    AAMComponents.MeasureComboBoxItem item = new AAMComponents.MeasureComboBoxItem(nodeLevelMeasure);
                    measureList.add(item);
                }
            } catch (Exception ex) {

            }
        }
        return measureList;
    }

    /**
     * Method that returns the measures in display order
     *
     * @param measureIDs The measure ids
     * @return A copy of the measure ids, in their original order
     */
    protected List<String>
    sortMeasures(List<String> measureIDs) {
        // Being protected, a subclass can supply another order; here a new list holding the ids in
        // their given order is returned.
        List<String> sortedList = new ArrayList<String>();
        sortedList.addAll(measureIDs);
        return sortedList;
    }

    /**
     * For each 2D visualizer controller in the list, computes the selected measures
     * on it, then runs the layout on it.
     * @param options The panels holding the attribute or measure for each axis
     * @param operation The number of dimensions to lay out
     */
    private void runLayout(List<AttributeMeasureOptionPanel> options, Operation operation) {
        // Each controller of the 2D kind has the measures computed and the layout run on it.
        for(VisualizationController otherController : controllers){
            if (otherController instanceof VisualizerController) {
                for(AttributeMeasureOptionPanel option : options){
                    if(option.isMeasure()){
                        // Measures are computed before the layout, so getDrawableNodeMeasureValue
                        // can return the values when the positions are set.
                        otherController.computeMeasure(matrix, option.getMeasure(), option.getMeasureParameters(), false);
                    }
                }
                // THREE_DIM uses the VisualizerController overload of run3DLayout, which draws a
                // tilted projection on the 2D canvas; the Visualizer3DController overload is not
                // reached from this loop.
                if(operation == Operation.THREE_DIM){
                    run3DLayout((VisualizerController) otherController, options);
                }else{
                    run2DLayout((VisualizerController) otherController, options);
                }
            }else if(otherController instanceof Visualizer3DController){
                // 3D controllers are not laid out here
            }
        }
    }

    /**
     * Method that retrieves the selected dispersion
     *
     * @return The selected dispersion that the user has chosen
     */
    private Dispersion getSelectedDispersion()
    {
        return (Dispersion)dispersionCombo.getSelectedItem();
    }

    /**
     * Translates the dispersion choice into the overlay flags and rendering mode, then runs the
     * layout on the current panels.
     */
    private void runLayout() {
        // NONE falls to the default branch and sets nothing, relying on the combo listener having
        // already cleared both flags.
        switch(getSelectedDispersion()){
            case EUCLIDEAN:
                showMinkowski = true;
                renderingMode = MinkowskiNode.RenderingMode.EUCLIDEAN;
                break;
            case METROPOLIS:
                showMinkowski = true;
                renderingMode = MinkowskiNode.RenderingMode.METROPOLOIS;
                break;
            case CHEBYSHEV:
                showMinkowski = true;
                renderingMode = MinkowskiNode.RenderingMode.CHEBYSHEV;
                break;
            case SHOW:
                showDispersion = true;
                break;
            default:
                break;
        }
        // The operation is read at run time, so a run uses the operation currently selected in the
        // combo.
        runLayout(currentOptions, getSelectedOperation());
    }

    /**
     * Method that computes the dispersion according to the selected options
     * @param controller The controller to compute the dispersion for
     * @param options The options that had been selected
     * @return An array depicting the dispersion values for the selected options
     */
    private double[] computeDispersion(VisualizerController controller, List<AttributeMeasureOptionPanel> options){
        // Returns the mean position on each axis that has a panel plus the root-mean-square
        // distance of all drawable nodes from that mean. For two nodes at x 0 and x 10 with only
        // an X panel, the mean is 5, each distance is 5, and rmsd = sqrt((25 + 25) / 2) = 5.
        boolean hasX = false;
        boolean hasY = false;
        boolean hasZ = false;
        for(AttributeMeasureOptionPanel option : options){
            if(option.getAxis() == Axis.X) hasX = true;
            if(option.getAxis() == Axis.Y) hasY = true;
            if(option.getAxis() == Axis.Z) hasZ = true;
        }

        // An axis with no panel gets no values, so its DescriptiveStatistics mean is NaN;
        // showDispersion checks for NaN.
        DescriptiveStatistics statX = new DescriptiveStatistics();
        DescriptiveStatistics statY = new DescriptiveStatistics();
        DescriptiveStatistics statZ = new DescriptiveStatistics();
        for(TGNode node : controller.getAllDrawableNodeList()){
            if(hasX)
                statX.addValue(node.getX());
            // The layout stores Y as the negative of the value coordinate, so negating it here
            // works in the value direction, matching the sign the caller reverses.
            if(hasY)
                statY.addValue(0.0 - node.getY());
            if(hasZ)
                statZ.addValue(node.getZ());
        }

        //Compute the Euclidean distances from the mean to each node
        double rmsd = 0.0;
        // A missing axis contributes 0 to each distance, so the distance covers only the axes that
        // have panels.
        for(TGNode node : controller.getAllDrawableNodeList()){
            double xPos = 0.0;
            double yPos = 0.0;
            double zPos = 0.0;
            if(hasX)
                xPos = node.getX() - statX.getMean();
            if(hasY)
                yPos = 0.0 - node.getY() - statY.getMean();
            if(hasZ)
                zPos = node.getZ() - statZ.getMean();
            // The Euclidean distance is squared again on the next line, so the sum is of squared
            // distances, as the RMS needs.
            double eucDistance = Math.sqrt(Math.pow(xPos, 2.0) + Math.pow(yPos, 2.0) + Math.pow(zPos, 2.0));
            rmsd += Math.pow(eucDistance, 2.0);
        }

        // With no drawable nodes, this divides 0 by 0 and rmsd becomes NaN.
        rmsd /=  (double)controller.getAllDrawableNodeList().size();
        rmsd = Math.sqrt(rmsd);

        // The layout of out is x mean, y mean, z mean, then RMS distance; showDispersion reads
        // indices 0, 1 and 3.
        double[] out = new double[4];
        out[0] = statX.getMean();
        out[1] = statY.getMean();
        out[2] = statZ.getMean();
        out[3] = rmsd;

        return out;
    }

    /**
     * Method to run the 3D layout according to the provided information
     * @param controller The controller to send the nodes to
     * @param options The options that have been selected to perform the layout
     */
    private void run3DLayout(VisualizerController controller, List<AttributeMeasureOptionPanel> options) {
        // The automatic layout is stopped so it cannot move nodes while their coordinates are set
        // directly.
        controller.stopLayout();
        controller.getFrame().getToolBar().resetRotation();
        // X and Y are zeroed so the rotation below starts from positions set only by the options.
        for(TGNode node : controller.getAllDrawableNodeList()){
            node.setX(0);
            node.setY(0);
        }
        controller.getTgPanel().updateDrawPositions();
        // This first pass sets X and Y from their panels and Z through the setZ branch of the 2D
        // layout methods; the on-screen lift for Z comes in the later Z pass.
        for(AttributeMeasureOptionPanel option : options){
            if (option.isAttribute()) {
                run2DAttributeLayout(controller, option.getAttribute(), option.getAxis(), option);
            } else {
                run2DMeasureLayout(controller, option.getMeasure(), option.getMeasureParameters(),
                        option.useVisibleMetaNetwork(), option.getAxis(), option);
            }
        }

        double rotateStart = 2.356194490192345; // 135 degrees in radians
        // Rotates each node about the origin by rotateStart. For example, (1000, 0) has dist 1000
        // and theta 0 and moves to about (-707.1, 707.1); a node at the origin keeps dist 0 and
        // stays at (0, 0).
        for(TGNode node : controller.getAllDrawableNodeList()){
            double dist = Math.sqrt(node.getX() * node.getX() + node.getY() * node.getY());
            double theta = computeAngle(node.getX(), node.getY());
            node.setX(dist * Math.cos(theta + rotateStart));
            node.setY(dist * Math.sin(theta + rotateStart));
        }

        // The rotated floor is flattened vertically before the Z lift, so the lift measures height
        // on the tilted drawing.
        squish3DRotate(controller);

        // Called before the Z pass and the grid drawing, both of which add to the panel's tick
        // nodes.
        controller.getTgPanel().initializeTickNodes();
        // Only the Z panel is run again here; it lifts nodes from their flattened floor positions
        // and calls setRange again.
        for(AttributeMeasureOptionPanel option : options){
            if(option.getAxis() == Axis.Z){
                if(option.isAttribute()){
                    runZAttributeLayout(controller, option.getAttribute(), option);
                }else{
                    runZMeasureLayout(controller, option.getMeasure(), option.getMeasureParameters(),
                            option.useVisibleMetaNetwork(), option);
                }
            }
        }

        // The grid labels read minValue and maxValue that the axis passes above stored in each
        // panel.
        draw3DGrid(controller, options);

        controller.getTgPanel().updateDrawPositions();
        controller.repaint();
        controller.runAutoZoom();
    }

    /**
     * Distort the 3D angle to the width of the screen
     * @param controller VisualizerController with all the nodes
     */
    private void squish3DRotate(VisualizerController controller) {
        // Each node's Y is scaled by the cosine of the tilt, so the square floor is drawn as a
        // flattened diamond.
        double zAngle = Math.cos(angleRotation);
        for(TGNode node : controller.getAllDrawableNodeList()){
            node.setY(node.getY() * zAngle);
        }
    }

    /*
    * Method that computes gridlines
     *
    * @param controller The controller to compute the gridlines on
    * @param left The left node
    * @param right The right node
    * @param top The top node
    * @param option The panel object
    */
    private void computeGridLines(VisualizerController controller, GridlineNode left, GridlineNode right, GridlineNode top, AttributeMeasureOptionPanel option){
        // Measures the base line from its start (x, y) to its end (x2, y2). The absolute values
        // make the angle fall between 0 and pi/2, and the per-axis sign flips below restore the
        // direction.
        double xDist = Math.abs(left.getX() - left.getX2());
        double yDist = Math.abs(left.getY() - left.getY2());

        // A base line with no horizontal extent keeps the vertical angle pi/2 and so avoids
        // dividing by zero in atan.
        double angle = 0.5*Math.PI;
        if(xDist > 0.0){
            angle = Math.atan(yDist / xDist);
        }
        double dist = Math.sqrt((xDist * xDist) + (yDist * yDist));
        // The base is split into five equal parts, and lines are made at the four inner points,
        // indices 1 to 4.
        int numTicks = 5;
        double unitDist = dist / (double) numTicks;
        for(int index = 1; index < numTicks; index++){
            double xUnit = index * unitDist;
            double xPos = Math.cos(angle) * xUnit;
            double yPos = Math.sin(angle) * xUnit;
            // Y negates the vertical offset and X negates both offsets, so each axis's lines march
            // along its own edge of the diamond; Z keeps both signs.
            if(option.getAxis() == Axis.Y){
                yPos = 0.0 - yPos;
            }else if(option.getAxis() == Axis.X){
                xPos = 0.0 - xPos;
                yPos = 0.0 - yPos;
            }

            GridlineNode newGridLine = new GridlineNode("", false);
            newGridLine.setX(left.getX() + xPos);
            newGridLine.setY(left.getY() - yPos);
            newGridLine.setX2(right.getX() + xPos);
            newGridLine.setY2(right.getY() - yPos);

            GridlineNode newGridLine2 = new GridlineNode("", false);
            newGridLine2.setX(left.getX() + xPos);
            newGridLine2.setY(left.getY() - yPos);
            newGridLine2.setX2(top.getX() + xPos);
            newGridLine2.setY2(top.getY() - yPos);

            // The label is the value at that fraction of the panel's range, since xUnit / dist
            // equals index / 5. For min 2, max 12 and index 3: 0.6 * 10 + 2 = 8.0.
            double space = ((xUnit / dist) * (option.maxValue - option.minValue) + option.minValue);
            space = roundToSignificantFigures(space,3);
            String valueStr = "" + space;

            // Labels are placed to one side or the other by whether the line ends right of x 1.0,
            // so they sit outside the grid.
            if(option.getAxis() == Axis.X){
                if(newGridLine.getX2() > 1.0){
                    newGridLine.setLabelText(valueStr, GridlineNode.LabelPosition.southeast);
                }else{
                    newGridLine.setLabelText(valueStr, GridlineNode.LabelPosition.northwest);
                }
                if(newGridLine2.getX2() > 1.0){
                    newGridLine2.setLabelText(valueStr, GridlineNode.LabelPosition.southeast);
                }else{
                    newGridLine2.setLabelText(valueStr, GridlineNode.LabelPosition.northwest);
                }
            }else if(option.getAxis() == Axis.Y){
                if(newGridLine.getX2() > 1.0){
                    newGridLine.setLabelText(valueStr, GridlineNode.LabelPosition.northeast);
                }else{
                    newGridLine.setLabelText(valueStr, GridlineNode.LabelPosition.southwest);
                }
                if(newGridLine2.getX2() > 1.0){
                    newGridLine2.setLabelText(valueStr, GridlineNode.LabelPosition.northeast);
                }else{
                    newGridLine2.setLabelText(valueStr, GridlineNode.LabelPosition.southwest);
                }
            } else if (option.getAxis() == Axis.Z) {
                if (newGridLine.getX2() > 1.0) {
                    newGridLine.setLabelText(valueStr, GridlineNode.LabelPosition.northeast);
                } else {
                    newGridLine.setLabelText(valueStr, GridlineNode.LabelPosition.northwest);
                }
                if (newGridLine2.getX2() > 1.0) {
                    newGridLine2.setLabelText(valueStr, GridlineNode.LabelPosition.northeast);
                } else {
                    newGridLine2.setLabelText(valueStr, GridlineNode.LabelPosition.northwest);
                }
            }
            // Both lines are appended to the panel's existing tick nodes instead of replacing
            // them.
            controller.getTgPanel().getTickNodes().add(newGridLine2);
            controller.getTgPanel().getTickNodes().add(newGridLine);
        }
    }

    /**
     * Method that draws a 3D grid
     *
     * @param controller The controller to draw the grid on
     * @param options The panels to get gridline options from
     */
    private void draw3DGrid(VisualizerController controller, List<AttributeMeasureOptionPanel> options){
        // Draws three groups of four gridlines, one for each axis plane, labels their ends with
        // each panel's rounded min or max, and fills in inner lines through computeGridLines.
        List<GridlineNode> tickNodes = new ArrayList<GridlineNode>();
        // The diagonal of a maxX square; half of it, xPos, is where the rotated corners land. With
        // maxX 10000, cr is about 14142.1 and xPos about 7071.1.
        double cr = Math.sqrt(2 * maxX * maxX) ;
        double xRot = Math.cos(angleRotation);
        double xPos = cr / 2.0;
        double zPos = maxX * Math.sin(angleRotation);

        // The +/-maxX/2 square, rotated as in run3DLayout and then flattened, has corners at
        // (+/-xPos, 0) and (0, +/-xPos*xRot); these edges join those corners.
        GridlineNode fftz = new GridlineNode("",true);
        fftz.setX2(-xPos);
        fftz.setY2(0.0);
        fftz.setX(0.0);
        fftz.setY(-xPos * xRot);
        tickNodes.add(fftz);

        // Has the same endpoints as the line above and differs only in the label the loops give
        // it.
        GridlineNode zffx = new GridlineNode("",true);
        zffx.setX2(-xPos);
        zffx.setY2(0.0);
        zffx.setX(0.0);
        zffx.setY(-xPos * xRot);
        tickNodes.add(zffx);

        GridlineNode xffy = new GridlineNode("",true);
        xffy.setX2(0.0);
        xffy.setY2(xPos * xRot);
        xffy.setX(xPos);
        xffy.setY(0.0);
        tickNodes.add(xffy);

        // The same back edge, raised by zPos on screen to form the top of the Z extent.
        GridlineNode zfty = new GridlineNode("",true);
        zfty.setX2(-xPos);
        zfty.setY2(-zPos);
        zfty.setX(0.0);
        zfty.setY(-zPos - xPos * xRot);
        tickNodes.add(zfty);

        // X labels its max at two ends and fills X gridlines between them; Y and Z label only
        // their min here.
        for(AttributeMeasureOptionPanel option: options){
            if(option.getAxis() == Axis.X){
                computeGridLines(controller, fftz, xffy, zfty, option);
                double valueZ = roundToSignificantFigures(option.maxValue,3);
                String valStrZ = "" + valueZ;
                zfty.setLabelText(valStrZ, GridlineNode.LabelPosition.northwest);
                xffy.setLabelText(valStrZ, GridlineNode.LabelPosition.southeast);
            }else if(option.getAxis() == Axis.Z){
                double valueY = roundToSignificantFigures(option.minValue,3);
                zffx.setLabelText("" + valueY, GridlineNode.LabelPosition.northwest);
            }else if(option.getAxis() == Axis.Y){
                double valueZ = roundToSignificantFigures(option.minValue,3);
                fftz.setLabelText("" + valueZ, GridlineNode.LabelPosition.southwest);
            }
        }

        // The second group uses the other floor edges and the raised front edges, with Y filling
        // its gridlines.
        GridlineNode fftz2 = new GridlineNode("",true);
        fftz2.setX2(0.0);
        fftz2.setY2(xPos * xRot);
        fftz2.setX(-xPos);
        fftz2.setY(0.0);
        tickNodes.add(fftz2);

        GridlineNode zffx2 = new GridlineNode("",true);
        zffx2.setX2(xPos);
        zffx2.setY2(-zPos);
        zffx2.setX(0.0);
        zffx2.setY(-zPos - xPos * xRot);
        tickNodes.add(zffx2);

        GridlineNode xffy2 = new GridlineNode("",true);
        xffy2.setX(0.0);
        xffy2.setY(-xPos * xRot);
        xffy2.setX2(xPos);
        xffy2.setY2(0.0);
        tickNodes.add(xffy2);

        GridlineNode zfty2 = new GridlineNode("",true);
        zfty2.setX(0.0);
        zfty2.setY(-xPos * xRot);
        zfty2.setX2(xPos);
        zfty2.setY2(0.0);
        tickNodes.add(zfty2);

        // setLabelText is called on the line ends before computeGridLines reads them;
        // computeGridLines reads only coordinates.
        for(AttributeMeasureOptionPanel option: options){
            if(option.getAxis() == Axis.Y){
                double valueZ = roundToSignificantFigures(option.maxValue,3);
                String valStrZ = "" + valueZ;
                fftz2.setLabelText(valStrZ, GridlineNode.LabelPosition.southwest);
                zffx2.setLabelText(valStrZ, GridlineNode.LabelPosition.northeast);
                computeGridLines(controller, xffy2, fftz2, zffx2, option);
            }else if(option.getAxis() == Axis.X){
                double valueY = roundToSignificantFigures(option.minValue,3);
                zfty2.setLabelText("" + valueY, GridlineNode.LabelPosition.southeast);
            }else if(option.getAxis() == Axis.Z){
                double valueY = roundToSignificantFigures(option.minValue,3);
                xffy2.setLabelText("" + valueY, GridlineNode.LabelPosition.northeast);
            }
        }

        // The third group draws the vertical edges that rise zPos from the left, right and near
        // corners; the last two lines share the same endpoints.
        GridlineNode fztf = new GridlineNode("",true);
        fztf.setX(-xPos);
        fztf.setY(0.0);
        fztf.setX2(-xPos);
        fztf.setY2(-zPos);
        tickNodes.add(fztf);

        GridlineNode fztr = new GridlineNode("",true);
        fztr.setX(xPos);
        fztr.setY(0.0);
        fztr.setX2(xPos);
        fztr.setY2(-zPos);
        tickNodes.add(fztr);

        // Starts at the near corner of the diamond and rises by zPos, matching the height runZ*
        // layouts give the maximum value.
        GridlineNode fzbf = new GridlineNode("",true);
        fzbf.setX(0.0);
        fzbf.setY(-xPos * xRot);
        fzbf.setX2(0.0);
        fzbf.setY2(-xPos * xRot - zPos);
        tickNodes.add(fzbf);

        GridlineNode fzbr = new GridlineNode("",true);
        fzbr.setX(0.0);
        fzbr.setY(-xPos * xRot);
        fzbr.setX2(0.0);
        fzbr.setY2(-xPos * xRot - zPos);
        tickNodes.add(fzbr);

        // Z fills its gridlines between the vertical edges and labels its max at their tops; X and
        // Y label their min.
        for(AttributeMeasureOptionPanel option: options){
            if(option.getAxis() == Axis.Z){
                computeGridLines(controller, fzbf, fztf, fztr, option);
                double valueX = roundToSignificantFigures(option.maxValue,3);
                String valStrZ = "" + valueX;
                fztf.setLabelText(valStrZ, GridlineNode.LabelPosition.southwest);
                fztr.setLabelText(valStrZ, GridlineNode.LabelPosition.southeast);
            }else if(option.getAxis() == Axis.X){
                double valueY = roundToSignificantFigures(option.minValue,3);
                fzbr.setLabelText("" + valueY, GridlineNode.LabelPosition.northwest);
            }else if(option.getAxis() == Axis.Y){
                double valueX = roundToSignificantFigures(option.minValue,3);
                fzbf.setLabelText("" + valueX, GridlineNode.LabelPosition.northeast);
            }
        }

        // All twelve base lines are handed to the panel in one call after every label is set.
        controller.getTgPanel().addTickNodes(tickNodes);
    }

    /**
     * Method that computes the polar angle of a point
     *
     * @param x The x-coordinate
     * @param y The y-coordinate
     * @return The angle of the point (x, y) in radians
     */
    double computeAngle(double x, double y){
        // atan(y/x) alone gives angles between -pi/2 and pi/2, so x = 0 and negative x are
        // corrected below. For (-1, 1), atan(-1) = -pi/4, and adding pi gives 3pi/4.
        double angle = Math.atan(y / x);
        if(x == 0.0){
            if(y > 0.0){
                angle = 0.5*Math.PI;
            }else{
                angle = -0.5*Math.PI;
            }
        }
        // The result lies between -pi/2 and 3pi/2; for (0, 0) the x = 0 branch gives -pi/2, which
        // is harmless because dist is 0.
        if(x < 0.0){
            angle = angle + Math.PI;
        }

        return angle;
    }

    /**
     * Method to run the 3D layout based on a 3D Visualizer controller
     * @param controller The controller to run the layout on
     * @param options The options that have been selected to run the layout on
     */
    private void run3DLayout(Visualizer3DController controller, List<AttributeMeasureOptionPanel> options) {
        /* set positions to zero */
        GraphControl.Node[] nodeArray = controller.getAllNodes();
        // Works on the 3D controller's node objects: every position starts at the origin, each
        // panel then sets one coordinate, and each node's view is redrawn before a full repaint.
        for (GraphControl.Node node : nodeArray){
            node.setPosition(new Point3f(0.0f, 0.0f, 0.0f));
        }
        /* first axis -> x, second axis -> y */
        for(AttributeMeasureOptionPanel option : options){
            if (option.isAttribute()) {
                run3DAttributeLayout(controller, option.getAttribute(), option.getAxis(), option);
            } else {
                run3DMeasureLayout(controller, option.getMeasure(), option.getMeasureParameters(),
                        option.useVisibleMetaNetwork(), option.getAxis(), option);
            }
        }

        nodeArray = controller.getAllNodes();
        for (GraphControl.Node node : nodeArray){
            /* set the color, the label, and/or the size */
            node.getView().draw();
        }

        controller.repaintThorough();
    }

    /**
     * Method to run the 3D measure layout
     * @param controller The controller to send the nodes to
     * @param measure The measure that should be used
     * @param parameters Any parameters that the measure might have
     * @param visible Should the measure be computed only for the visible nodes
     * @param axis Which axis should the nodes be placed on?
     * @param option The panel object that contains options for this layout operation
     */
    private void run3DMeasureLayout(
            Visualizer3DController controller,
            String measure,
            String[] parameters,
            boolean visible,
            Axis axis,
            AttributeMeasureOptionPanel option) {
        /* find the min and max values */
        Float value;
        // The min and max start at the infinities, so the first real value replaces both.
        Double minValue, maxValue;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        for (GraphControl.Node node : controller.getAllNodes()){
            if (node.getOrgNode() == null) {
                continue;	// skip supernodes
            }
            // The extremes are read through the dialog's controller field, while positions below
            // are read through the 3D controller passed in.
            value = this.controller.getDrawableNodeMeasureValue(measure, node);
            maxValue = Math.max(value, maxValue);
            minValue = Math.min(value, minValue);
        }
        double valueRange = maxValue - minValue;
        /* set the positions */
        for (GraphControl.Node node : controller.getAllNodes()){
            OrgNode orgNode = node.getOrgNode();
            if (orgNode == null) {
                continue;	// skip supernodes
            }
            value = controller.getDrawableNodeMeasureValue(measure, node);
            float maxXf = (float)maxX;
            // Maps the value into -maxX/2..maxX/2. For min 2, max 6 and value 5: (5 - 2) / 4 =
            // 0.75, then 0.75 * 10000 - 5000 = 2500.
            float coord = (float) (maxXf * ((value - minValue) / valueRange) - (maxXf/2.0));
            Point3f pos = node.getPosition();
            // Changes only the chosen axis of the position, which is then written back to the
            // node.
            setPoint(pos, axis, coord);
            node.setPosition(pos);
        }
        option.setRange(minValue, maxValue);
    }

    /**
     * Method to run the 3D attribute layout
     * @param controller The controller to send the nodes to
     * @param property The attribute to use for layout
     * @param axis Which axis should the nodes be placed on
     * @param option The panel object that contains options for this layout operation
     */
    private void run3DAttributeLayout(Visualizer3DController controller, String property, Axis axis,
            AttributeMeasureOptionPanel option) {
        /* find the min and max values */
        Double value;
        // Nodes with no OrgNode, no value for the property or an unparsable value return null and
        // are skipped in both passes, so they stay at the origin where run3DLayout put them.
        Double minValue, maxValue;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        GraphControl.Node nodes[] = controller.getAllNodes();
        for (GraphControl.Node node : nodes) {
            value = getPropertyValueForNode(node.getOrgNode(), property, option);
            if (value != null) {
                maxValue = Math.max(value.doubleValue(), maxValue.doubleValue());
                minValue = Math.min(value.doubleValue(), minValue.doubleValue());
            }
        }

        double valueRange = maxValue - minValue;
        /* set the positions */
        for (GraphControl.Node node : controller.getAllNodes()){
            value = getPropertyValueForNode(node.getOrgNode(), property, option);
            if (value == null) {
                continue;
            }
            // The same mapping as the measure version; for min 0, max 10 and value 10 the
            // coordinate is 5000.
            double coord = (float) ((value - minValue) / valueRange * maxX - (maxX/2.0));
            Point3f pos = node.getPosition();
            setPoint(pos, axis, (float)coord);
        }
        option.setRange(minValue, maxValue);
    }

    // Modify point based on which axis value to update
    private void setPoint(Point3f pos, Axis axis, float value) {
        // Any other axis value leaves the point unchanged.
        if(axis == Axis.X)
            pos.x = value;
        else if(axis == Axis.Y)
            pos.y = value;
        else if(axis == Axis.Z)
            pos.z = value;
    }

    /**
     * Method to run the 2D layout
     * @param controller The controller to send the nodes to
     * @param options The options that have been selected to run the layout on
     */
    private void run2DLayout(VisualizerController controller, List<AttributeMeasureOptionPanel> options) {
        /* set positions to zero */
        controller.stopLayout();
        // Any rotation the toolbar applied to the view is reset before new positions are set.
        controller.getFrame().getToolBar().resetRotation();
        // Zeroing both axes means a one-dimensional run leaves its unused axis at 0; for example,
        // ONE_DIM_VERTICAL puts all nodes on the line x = 0.
        for(TGNode node : controller.getAllDrawableNodeList()){
            node.setX(0);
            node.setY(0);
        }
        controller.getTgPanel().updateDrawPositions();
        // Each panel writes one axis and calls setRange, which the tick methods below depend on.
        for(AttributeMeasureOptionPanel option : options){
            if (option.isAttribute()) {
                run2DAttributeLayout(controller, option.getAttribute(), option.getAxis(), option);
            } else {
                run2DMeasureLayout(controller, option.getMeasure(), option.getMeasureParameters(),
                        option.useVisibleMetaNetwork(), option.getAxis(), option);
            }
        }
        // Tick marks are built only after every axis has its range; createTickNodesMean also
        // replaces each panel's range with rounded bounds.
        switch(getSelectedOrientation()){
            case MEAN:
                createTickNodesMean(controller, false, options);
                break;
            case MEAN_WITH_GRIDLINES:
                createTickNodesMean(controller, true, options);
                break;
            case ORIGIN:
                createTickNodesOrigin(controller, options);
                break;
            case NONE:
                break;
        }
        // The flags come from runLayout(); the static entry path leaves both false, so no overlay
        // is drawn there.
        if(showDispersion)
            showDispersion(controller, options);
        if(showMinkowski)
            showMinkowski(controller, renderingMode);
        // Draw positions are refreshed after the coordinates change, and auto-zoom then fits the
        // view to the new spread.
        controller.getTgPanel().updateDrawPositions();
        controller.repaint();
        controller.runAutoZoom();
    }

    private void showMinkowski(VisualizerController controller, MinkowskiNode.RenderingMode mode){
        // Centred at the origin, the midpoint of the normalized plot, which is the only case where
        // the distance choices can be enabled.
        MinkowskiNode node = new MinkowskiNode(mode);
        node.setX(0.0);
        node.setY(0.0);
        // X2 is 5000, half of maxX, the reach of normalized coordinates on each side of 0.
        node.setX2(5000.0);
        controller.getTgPanel().getTickNodes().add(node);
    }

    /**
     * Places a DispersionNode at the nodes' mean position and gives it a horizontal span equal to
     * the RMS distance; for mean x 5 and rmsd 5, X is 5 and X2 is 10.
     */
    private void showDispersion(VisualizerController controller, List<AttributeMeasureOptionPanel> options){
        //This contains the x, y, z coordinates and distance (mean, mean, mean, root-mean-squared-deviation)
        double[] zero = computeDispersion(controller, options);

        DispersionNode dispNode = new DispersionNode();

        double xPlotMean = zero[0];
        double yPlotMean = zero[1];
        for(AttributeMeasureOptionPanel option : options){
            if(option.getAxis() == Axis.X) dispNode.setHasXComp(true);
            if(option.getAxis() == Axis.Y) dispNode.setHasYComp(true);
            if(option.getAxis() == Axis.Z) dispNode.setHasZComp(true);
        }

        // A NaN mean, from an axis with no panel or from no nodes, puts the node at 0 on that
        // axis.
        if(!Double.isNaN(xPlotMean)) {
            dispNode.setX(xPlotMean);
        }else{
            dispNode.setX(0.0);
        }

        if(!Double.isNaN(yPlotMean)) {
            dispNode.setY(-yPlotMean);
        }else{
            dispNode.setY(0.0);
        }

        // The span is measured from the node's final X, so the NaN fallback above is applied
        // first.
        dispNode.setX2(dispNode.getX() + zero[3]);
        controller.getTgPanel().getTickNodes().add(dispNode);
    }

    /**
     * Method to run the Z axis measure layout
     * @param controller The controller to send the nodes to
     * @param measure The measure that should be used
     * @param parameters Any parameters that the measure might have
     * @param visible Should the measure be computed only for the visible nodes
     * @param option The panel object that contains options for this layout operation
     */
    private void runZMeasureLayout(VisualizerController controller, String measure, String[] parameters,
            boolean visible, AttributeMeasureOptionPanel option) {
        /* find the min and max values */
        Float value;
        // Nodes with no OrgNode are skipped in both passes and are never lifted.
        Double minValue, maxValue;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        for (TGNode node : controller.getAllDrawableNodeList()){
            if (node.getOrgNode() == null) {
                continue;	// skip supernodes
            }
            value = getMeasureValueForNode(node, measure, option, controller);
            maxValue = Math.max(value, maxValue);
            minValue = Math.min(value, minValue);
        }

        // Without normalization no node is moved and only the range is stored; run3DLayout forces
        // the box on in the dialog so the lift happens.
        boolean centerGraph = normalizeCheck.isSelected();
        double valueRange = maxValue - minValue;
        /* set the positions */
        double cr = 10000.0* Math.sin(angleRotation);
        // The lift for the maximum value equals zPos in draw3DGrid, so the highest node reaches
        // the grid's top plane. For min 0, max 4 and value 1, the node rises cr / 4.
        for (TGNode node : controller.getAllDrawableNodeList()){
            OrgNode orgNode = node.getOrgNode();
            if (orgNode == null) {
                continue;	// skip supernodes
            }

            value = getMeasureValueForNode(node, measure, option, controller);
            // When all values are equal the range is 0 and the ratio is taken as 0, so no node is
            // lifted.
            if(centerGraph) {
                double ratio = valueRange == 0 ? 0 : (value - minValue) / valueRange;
                double zPos = cr * ratio;
                double yPos = node.getY();
                double zPos2 = yPos - zPos;

                // A vertical line is drawn from the node's floor position to its lifted position
                // so its height can be read against the grid.
                GridlineNode newGridline = new GridlineNode(node);
                newGridline.setX(node.getX());
                newGridline.setX2(node.getX());
                newGridline.setY(yPos);
                newGridline.setY2(zPos2);
                controller.getTgPanel().getTickNodes().add(newGridline);
                node.setY(zPos2);
            }
        }

        option.setRange(minValue, maxValue);
    }

    /**
     * Method to run the Z axis attribute layout
     * @param controller The controller to send the nodes to
     * @param property The attribute to use for layout
     * @param option The panel object that contains options for this layout operation
     */
    private void runZAttributeLayout(VisualizerController controller, String property, AttributeMeasureOptionPanel option) {
        /* find the min and max values */
        Double value;
        // Missing or unparsable values are skipped both when finding the range and when lifting,
        // so those nodes stay on the floor.
        Double minValue, maxValue;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        for (TGNode node : controller.getAllDrawableNodeList()){
            value = getPropertyValueForNode(node.getOrgNode(), property, option);
            if (value == null) {
                continue;
            }
            maxValue = Math.max(value.doubleValue(), maxValue.doubleValue());
            minValue = Math.min(value.doubleValue(), minValue.doubleValue());
        }

        // As in the measure version, nodes are lifted only when normalization is on.
        boolean centerGraph = normalizeCheck.isSelected();

        double valueRange = maxValue - minValue;
        /* set the positions */
        double cr = 10000.0* Math.sin(angleRotation);
        for (TGNode node : controller.getAllDrawableNodeList()){
            value = getPropertyValueForNode(node.getOrgNode(), property, option);

            // The same zero-range guard as the measure version applies, so equal values produce no
            // lift.
            if (value != null && centerGraph) {
                double ratio = valueRange == 0 ? 0 : (value - minValue) / valueRange;
                double zPos = cr * ratio;
                double yPos = node.getY();
                double yPos2 = yPos - zPos;

                GridlineNode newGridline = new GridlineNode(node);
                newGridline.setX(node.getX());
                newGridline.setX2(node.getX());
                newGridline.setY(yPos);
                newGridline.setY2(yPos2);
                controller.getTgPanel().getTickNodes().add(newGridline);
                node.setY(yPos2);
            }
        }

        option.setRange(minValue, maxValue);

        // A node-visibility rule for this property, with a threshold of negative infinity, is
        // added to the controller's view model on every run.
        controller.getViewModel().addRule(NodeVisibilityRules.createHideLessThanOrMissingProperty(property, Double.NEGATIVE_INFINITY), ViewProperty.NODE_VISIBILITY);
    }

    /**
     * Method to run the 2D measure layout
     * @param controller The controller to send the nodes to
     * @param measure The measure that should be used
     * @param parameters Any parameters that the measure might have
     * @param visible Should the measure be computed only for the visible nodes
     * @param axis Which axis should the nodes be placed on?
     * @param option The panel object that contains options for this layout operation
     */
    private void run2DMeasureLayout(VisualizerController controller, String measure, String[] parameters,
            boolean visible, Axis axis, AttributeMeasureOptionPanel option) {
        /* find the min and max values */
        Float value;
        // Measure values are Float and are widened when compared with the Double extremes.
        Double minValue, maxValue;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        for (TGNode node : controller.getAllDrawableNodeList()){
            if (node.getOrgNode() == null) {
                continue;	// skip supernodes
            }
            // Values come from the measures computed in runLayout before the layout, so the
            // computeMeasure call must come first.
            value = getMeasureValueForNode(node, measure, option, controller);
            maxValue = Math.max(value, maxValue);
            minValue = Math.min(value, minValue);
        }

        float maxXF = (float)maxX;
        // Normalized values map to -5000..5000; otherwise the raw measure value becomes the
        // coordinate. For min 10, max 30 and value 25, the ratio is 0.75 and the coordinate 2500.
        boolean centerGraph = normalizeCheck.isSelected();
        double valueRange = maxValue - minValue;
        /* set the positions */
        for (TGNode node : controller.getAllDrawableNodeList()){
            OrgNode orgNode = node.getOrgNode();
            if (orgNode == null) {
                continue;	// skip supernodes
            }
            //Get the measure from the node, which should be here
            value = getMeasureValueForNode(node, measure, option, controller);
            // The widening from float to double happens here, before the coordinate is negated or
            // stored.
            double coord = value;
            if(centerGraph) {
                double ratio = valueRange == 0 ? 0 : (value - minValue) / valueRange;
                coord = maxXF * ratio - (maxXF/2.0);
            }
            // Screen Y grows downward in Swing, so Y is negated so that larger values sit higher.
            if(axis == Axis.X)
                node.setX(coord);
            else if(axis == Axis.Y)
                node.setY(0.0 - coord);
            else if(axis == Axis.Z) {
                node.setZ(coord);
            }
        }

        option.setRange(minValue, maxValue);
    }

    /**
     * The option argument is not used; the value is whatever the controller holds for this measure
     * and node.
     */
    private static Float getMeasureValueForNode(TGNode node, String measure, AttributeMeasureOptionPanel option, VisualizationController controller) {
        return controller.getDrawableNodeMeasureValue(measure, node);
    }

    /**
     * Returns null for a node with no OrgNode, a missing value or one Double.parseDouble rejects
     * (the stack trace is printed). With log scale, a nonzero value becomes its sign times the
     * natural log of its magnitude: -100 becomes about -4.605.
     */
    private static Double getPropertyValueForNode(OrgNode orgNode, String property, AttributeMeasureOptionPanel option) {
        Double value = null;
        if (orgNode != null) {
            String str = orgNode.getPropertyValue(property);
            if (str != null) {
                try {
                    value = Double.parseDouble(str);
                    // Zero is kept as 0, because the log of 0 is negative infinity.
                    if (value != 0 && option.getIsLogScale()) {
                        value = Math.signum(value) * Math.log(Math.abs(value));
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * Method to get the attribute layout for a 2D chart
     * @param controller The controller to send the nodes to
     * @param property The attribute that should be used
     * @param axis Which axis should the nodes be placed on?
     * @param option The panel object that contains options for this layout operation
     */
    private void run2DAttributeLayout(VisualizerController controller, String property, Axis axis,
            AttributeMeasureOptionPanel option) {

        /* find the min and max values */
        Double value;
        // The min and max cover only nodes that have a parsable value.
        Double minValue, maxValue;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        for (TGNode node : controller.getAllDrawableNodeList()){
            value = getPropertyValueForNode(node.getOrgNode(), property, option);
            // Nodes without a value add nothing to the range.
            if (value == null) continue;
            maxValue = Math.max(value.doubleValue(), maxValue.doubleValue());
            minValue = Math.min(value.doubleValue(), minValue.doubleValue());
        }

        boolean centerGraph = normalizeCheck.isSelected();
        double valueRange = maxValue - minValue;
        /* set the positions */
        for (TGNode node : controller.getAllDrawableNodeList()){
            value = getPropertyValueForNode(node.getOrgNode(), property, option);
            // A node without a value keeps the zero X and Y that run2DLayout gave it, so it sits
            // on the axis origin.
            if (value == null) continue;
            Double coord = value;
            if(centerGraph) {
                double ratio = valueRange == 0 ? 0 : (value - minValue) / valueRange;
                coord = ratio * maxX - maxX/2;
            }
            if (axis == Axis.X) {
                node.setX(coord);
            }
            else if (axis == Axis.Y) {
                node.setY(0.0 - coord);
            }
            else if (axis == Axis.Z) {
                node.setZ(coord);
            }
        }

        option.setRange(minValue, maxValue);
        // The same visibility rule as runZAttributeLayout is added to the view model on every run.
        controller.getViewModel().addRule(NodeVisibilityRules.createHideLessThanOrMissingProperty(property, Double.NEGATIVE_INFINITY), ViewProperty.NODE_VISIBILITY);
    }

    /**
     * Method for tick nodes that start from the origin. It computes the ranges
     * for each panel but does not add any tick nodes.
     * @param controller The controller to add tick nodes
     * @param options The panels to use for min and max values
     */
    private void createTickNodesOrigin(VisualizerController controller, List<AttributeMeasureOptionPanel> options){
        //For each panel, get the Min and Max X and Y values for that filtered list
        List<TickNode> nodes = new ArrayList<TickNode>();

        // Half the plot width to the left of 0, matching the normalized minimum of -maxX/2.
        double minX = -5000.0;
        double minY = 0.0;
        for(AttributeMeasureOptionPanel option : options){
            double plotMaxX = maxX / 2.0;
            double absMinX = minX;
            double absMaxX = plotMaxX;
            // Value units per plot unit; for a range 0..100 over 10000 plot units this is 0.01.
            double range = (option.maxValue - option.minValue) / (absMaxX - absMinX);
            double absMinY = minY;
            // True when both ends of the range have the same sign, that is, when the range does
            // not include 0.
            if((option.maxValue > 0.0 && option.minValue > 0.0) || (option.maxValue < 0.0 && option.minValue < 0.0)){
                absMinX = minX;
                absMaxX = plotMaxX;
                range = (option.maxValue - option.minValue) / (absMaxX - absMinX);
                absMinX = minX - (option.minValue) / range;
                absMaxX = plotMaxX - (option.maxValue - option.maxValue) / range;
            }
        }

    }

    /**
     * Rounds the panel's range outward to a power-of-ten step, stores it through setRange and
     * returns the tick labels. For data 12..49 the step is 10, the range becomes 10..50, and the
     * labels are 10, 20, 30, 40, 50.
     */
    private List<Double> getTickValues(AttributeMeasureOptionPanel option){
        List<Double> ticks = new ArrayList<Double>();
        boolean centerGraph = normalizeCheck.isSelected();
        double plotMinX = -5000.0;
        double plotMaxX = maxX;
        if(!centerGraph){
            double init = option.minValue;
            plotMaxX = option.maxValue - option.minValue;
        }
        double range = option.maxValue - option.minValue;
        // The step grows by powers of ten from a very small start until range / step drops below
        // 10; for a range of 37 it ends at 10. A range of 0 leaves it at the start value.
        double modNum = 1e-70;
        while((range / modNum) >= 10.0){
            modNum = modNum * 10.0;
        }
        // Repeated multiplication by 10 is not exact in binary floating point, so the step is
        // rounded to three significant figures.
        double sigFigNum = roundToSignificantFigures(modNum, 3);
        double minVal = option.minValue;
        double maxVal = option.maxValue;
        // The ceiling minus one step is always below the data; a minimum that is already a
        // multiple, such as 20, still drops to 10.
        minVal = Math.ceil(minVal / sigFigNum);
        minVal = (minVal - 1.0) * sigFigNum;
        maxVal = Math.floor(maxVal / sigFigNum);
        maxVal = (maxVal + 1.0) * sigFigNum;
        // Later code that reads the panel's minValue and maxValue sees these rounded bounds, not
        // the data bounds.
        option.setRange(minVal, maxVal);
        double totalRange = maxVal - minVal;
        double numberTicks = totalRange / sigFigNum;
        double presentation = totalRange / numberTicks;
        double ticksRange = plotMaxX * totalRange / range / numberTicks;
        //Handle the numbers
        double displayNum = numberTicks + 1;
        for(int index = 0; index < displayNum; index++){
            double value = option.minValue + index*presentation;
            value = roundToSignificantFigures(value, 4);
            ticks.add(value);
        }
        return ticks;
    }


    /**
     * Method that creates tick nodes. This method adds them from the mean in both directions up to the max values for the panel
     *
     * @param controller The controller to add tick nodes to
     * @param showGrid Should the grid appear or not
     * @param options The panels to use for min and max values
     */
    private void createTickNodesMean(VisualizerController controller, boolean showGrid, List<AttributeMeasureOptionPanel> options){
        //For each panel, get the Min and Max X and Y values for that filtered list
        List<TickNode> nodes = new ArrayList<TickNode>();

        // With normalization, ticks start at the left plot edge -5000 and the data range spans
        // maxX plot units.
        double plotMinX = -5000.0;
        double plotMaxX = maxX;
        double meanX = 0.0;
        double meanY = 0.0;

        boolean centerGraph = normalizeCheck.isSelected();

        // Finds where the axes cross: meanX is the midpoint of the X range, and meanY is the
        // negative midpoint of the other panel's range, in screen sign; for a range of 0..10,
        // meanY is -5.
        for(AttributeMeasureOptionPanel option: options){
            if(option.getAxis() == Axis.X){
                double totalRange = (option.maxValue - option.minValue) / 2.0;
                meanX = option.minValue + totalRange;
            }else {
                // Simplifies to -(max - min) / 2 with the sign flipped, so meanY = -(max + min) /
                // 2.
                double totalRange = (0 - option.maxValue - (0 - option.minValue)) / 2.0;
                meanY = 0 - option.maxValue - totalRange;
            }
        }

        for(AttributeMeasureOptionPanel option : options){
            //If the graph isn't centered, the plot starts at the minimum value and spans the range
            if(!centerGraph){
                plotMinX = option.minValue;
                plotMaxX = option.maxValue - option.minValue;
            }

            double range = option.maxValue - option.minValue;
            // The same power-of-ten step search as getTickValues; for data 12..49 the step is 10.
            double modNum = 1e-70;
            while((range / modNum) >= 10.0){
                modNum = modNum * 10.0;
            }
            double sigFigNum = roundToSignificantFigures(modNum, 3);
            double minVal = option.minValue;
            double maxVal = option.maxValue;
            // The unrounded data bounds are kept so tick positions can be aligned with where the
            // data was drawn.
            double dataMin = minVal;
            double dataMax = maxVal;
            minVal = Math.ceil(minVal / sigFigNum);
            minVal = (minVal - 1.0) * sigFigNum;
            maxVal = Math.floor(maxVal / sigFigNum);
            maxVal = (maxVal + 1.0) * sigFigNum;
            // Replaces the panel's range with the rounded bounds, so the labels below start at the
            // rounded minimum.
            option.setRange(minVal, maxVal);
            double totalRange = maxVal - minVal;
            double numberTicks = totalRange / sigFigNum;
            double presentation = totalRange / numberTicks;
            // The rounded range is wider than the data range, so it spans more plot units. For
            // data 12..49 rounded to 10..50: ticksRange = 10000 * 40 / 37, about 10810.8, and
            // tickSpacing is about 2702.7.
            double ticksRange = plotMaxX * totalRange / range;
            double tickSpacing = ticksRange / numberTicks;
            //Handle the numbers
            double numTicks = numberTicks + 1;
            // A NaN step becomes 0, so every label equals the minimum instead of NaN.
            if(Double.isNaN(presentation))
                presentation = 0.0;
            if(option.getAxis() == Axis.X){
                double offset = 0.0;
                // Shifts the first tick left of the drawn minimum by the gap between the rounded
                // and data minimums. In the 12..49 example the offset is about 540.5, so the ticks
                // run from about -5540.5 and the tick for 50 lands at 5270.3, just past the 49
                // node at 5000.
                offset = (dataMin - minVal) / totalRange * ticksRange;

                double xPos = plotMinX - offset;

                for(int i = 0; i < numTicks; i++) {
                    double value = option.minValue + i*presentation;
                    value = roundToSignificantFigures(value, 4);
                    TickNode node = new TickNode("", "" + value, "", true, showGrid);
                    node.setY(meanY);

                    // A NaN start falls back to the plot's left edge; without normalization the
                    // tick sits at its raw value, matching the raw node coordinates.
                    if(centerGraph) {
                        if(Double.isNaN(xPos))
                            node.setX(plotMinX);
                        else
                            node.setX(xPos + tickSpacing * i);
                    }
                    else {
                        node.setX(value);
                    }

                    nodes.add(node);
                }
            }
            else if(option.getAxis() == Axis.Y){
                double offset = 0.0;

                // The offset is zero or negative, because the rounded maximum is at least the data
                // maximum. For 12..49 it is about -270.3, so the tick for 50 is at Y -5270.3,
                // above the 49 node at -5000.
                offset = (dataMax - maxVal) / totalRange * ticksRange;

                double yPos = plotMinX + offset;

                for(int i = 0; i < numTicks; i++) {
                    // Y labels count down from the rounded maximum, because tick positions grow
                    // downward on screen.
                    double value = option.maxValue - i*presentation;
                    value = roundToSignificantFigures(value, 4);
                    TickNode node = new TickNode("", "" + value, "", false, showGrid);
                    node.setX(meanX);

                    // Without normalization the tick goes at -value, matching the negated Y the
                    // layout methods store.
                    if(centerGraph) {
                        if(Double.isNaN(yPos))
                            node.setY(plotMinX);
                        else
                            node.setY((yPos + tickSpacing * i));
                    }
                    else {
                        node.setY((0.0 - value));
                    }

                    nodes.add(node);
                }
            }
        }
        // The whole tick list is replaced by the ticks from this call.
        controller.getTgPanel().setTickNodes(nodes);
    }

    /**
     * Zero is returned at once, because log10 of 0 is negative infinity.
     */
    public static double roundToSignificantFigures(double num, int n) {
        if(num == 0) {
            return 0;
        }

        // The magnitude is taken for the log only; rounding below uses the signed number, so
        // negatives keep their sign.
        final double d = num < 0 ? -num : num;
        // The shift moves the n-th significant digit to the units place. For 1234.5 with n = 3:
        // log10 is about 3.09, its ceiling is 4, so pow is -1 and the magnitude 0.1.
        final int pow = n - (int) Math.ceil(Math.log10(d));
        final double magnitude = Math.pow(10, pow);
        // Continuing the example, round(123.45) is 123, and 123 / 0.1 gives 1230.0.
        final long shifted = Math.round(num*magnitude);
        return shifted/magnitude;
    }

    /**
     * Create evenly spaced tick nodes for the chart, from the minimum to the maximum value.
     * @param controller The controller to add tick nodes
     * @param showGrid Show a grid?
     * @param options The panels to use for creating tickmarks
     */
    private void createTickNodes(VisualizerController controller, boolean showGrid, List<AttributeMeasureOptionPanel> options){
        //For each panel, get the Min and Max X and Y values for that filtered list
        List<TickNode> nodes = new ArrayList<TickNode>();
        // Seven evenly spaced ticks across a 10000-unit width, so xInterval is 10000 / 6, about
        // 1666.7.
        double numTicks = 7.0;
        double maxWidth = 10000;
        double xInterval = maxWidth / (numTicks-1);

        for(AttributeMeasureOptionPanel option : options){
            // The label step over six gaps; for a range of 0..60 the labels are 0, 10, ..., 60.
            double range = (option.maxValue - option.minValue) / (numTicks-1.0);
            if(option.getAxis() == Axis.X){
                for(int i = 0; i < numTicks; i++) {
                    double value =  option.minValue  + i*range;
                    TickNode node = new TickNode("",""+value,"",true, showGrid);
                    node.setY(0);
                    node.setX(-maxWidth / 2 + xInterval*i);

                    nodes.add(node);
                }
            }
            else if(option.getAxis() == Axis.Y){
                // Y labels run from the max at the top, y -5000, down to the min at the bottom.
                for(int i = 0; i < numTicks; i++) {
                    double value = option.maxValue - i*range;
                    TickNode node = new TickNode("",""+value,"",false, showGrid);
                    node.setX(0);
                    node.setY(-maxWidth / 2 + xInterval*i);

                    nodes.add(node);
                }
            }
        }

        controller.getTgPanel().setTickNodes(nodes);
    }

    /**
     * An axis panel whose attribute or measure id is fixed at construction, so layout code can run
     * without user choices. It still builds the base panel's tabs; the log-scale flag is read from
     * that unchanged attribute pane.
     */
    private static class AutoOptionPanel extends AttributeMeasureOptionPanel {
        String valueID;
        boolean isAttribute = true;


        public AutoOptionPanel(Axis axis, String id, boolean attribute) {
            super(axis);
            this.valueID = id;
            this.isAttribute = attribute;
        }

        public boolean isAttribute() {
            return isAttribute;
        }

        public String getAttribute() {
            return valueID;
        }

        /**
         * The same id serves as attribute or measure, and isAttribute decides which one the layout
         * uses; isMeasure in the base class negates this override.
         */
        public String getMeasure() {
            return valueID;
        }

        public String[] getMeasureParameters() {
            return new String[0];
        }

        public boolean useVisibleMetaNetwork() {
            return false;
        }
    }

    /**
     * Builds a dialog with no frame, places the i-th id on the i-th axis, and runs the layout once
     * on this controller. Ids and flags are paired only up to the shorter array.
     */
    public static void runLayout(VisualizerController controller, ImageBuilder.MultiDimensionalLayoutParams params) {
        MultipleDimensionalLayout dialog = new MultipleDimensionalLayout(controller, params.showGrid, params.normalizeValues);
        // Axis.values() has three entries, so a fourth pair would throw
        // ArrayIndexOutOfBoundsException at Axis.values()[3].
        int length = Math.min(params.valueIDs.length, params.areAttributes.length);
        List<AttributeMeasureOptionPanel> options = new ArrayList<AttributeMeasureOptionPanel>();
        for (int i = 0; i < length; i++) {
            String id = params.valueIDs[i];
            boolean isAttribute = params.areAttributes[i];
            // The first value always goes on X, even though one value picks ONE_DIM_VERTICAL
            // below; the operation only chooses between the 2D and 3D paths.
            Axis axis = Axis.values()[i];
            AttributeMeasureOptionPanel option = new AutoOptionPanel(axis, id, isAttribute);
            options.add(option);
        }
        // With zero pairs, no layout runs and the dialog is just disposed.
        if (length == 1) {
            dialog.runLayout(options, Operation.ONE_DIM_VERTICAL);
        } else if (length == 2) {
            dialog.runLayout(options, Operation.TWO_DIM);
        } else if (length == 3) {
            dialog.runLayout(options, Operation.THREE_DIM);
        }
        // The dialog was never shown; dispose releases its window resources.
        dialog.dispose();
        dialog.setVisible(false);
    }

    /**
     * Defaults both normalization and gridlines to on; the runLayout field set here is not read by
     * the method it calls.
     */
    public static void runLayout(VisualizerController controller, String[] valueIDs, boolean[] areAttributes) {
        ImageBuilder.MultiDimensionalLayoutParams params = new ImageBuilder.MultiDimensionalLayoutParams();
        params.areAttributes = areAttributes;
        params.valueIDs = valueIDs;
        params.normalizeValues = true;
        params.showGrid = true;
        params.runLayout = true;
        runLayout(controller, params);
    }

    /**
     * One axis selector with an attribute tab at index 0 and a measure tab at index 1. Its
     * minValue and maxValue are written by the layout methods and read afterwards by the tick and
     * grid code.
     */
    private static class AttributeMeasureOptionPanel extends JPanel {
        final Axis axis;
        final AAMAttributePanel attributePane;
        final AAMMeasurePanel measurePane;
        final JTabbedPane tabbedPane;
        /**
         * Both stay 0 until a layout method calls setRange; createTickNodesMean then overwrites
         * them with rounded bounds.
         */
        double minValue, maxValue;

        public AttributeMeasureOptionPanel(Axis axis) {
            this.axis = axis;
            setBorder(new TitledBorder(axis.toString()));

            tabbedPane = new JTabbedPane();
            attributePane = new AAMAttributePanel(this, true);
            measurePane = new AAMMeasurePanel(this);

            tabbedPane.addTab("by Attributes", attributePane);
            tabbedPane.addTab("by Measures", measurePane);

            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
        }

        /**
         * The last caller wins: the tick and grid methods may replace the range that the axis
         * layout stored.
         */
        public void setRange(double minValue2, double maxValue2) {
            this.minValue = minValue2;
            this.maxValue = maxValue2;
        }

        public void populate(List<String> propertyNames, List<AAMComponents.MeasureComboBoxItem> measureList) {
            attributePane.populate(propertyNames);
            measurePane.populate(measureList);
        }

        /**
         * Log scaling applies only to attribute values in getPropertyValueForNode; measure values
         * are never transformed.
         */
        public boolean getIsLogScale() {
            return attributePane.isLogarithmic();
        }

        public Axis getAxis() {
            return axis;
        }

        /**
         * This depends on the attribute tab being added first in the constructor.
         */
        public boolean isAttribute() {
            return tabbedPane.getSelectedIndex() == 0;
        }

        public boolean isMeasure() {
            return !isAttribute();
        }

        public String getAttribute() {
            return attributePane.getAttribute();
        }
        public String getMeasure() {
            return measurePane.getMeasure();
        }
        public String[] getMeasureParameters() {
            return measurePane.getMeasureParameters();
        }
        public boolean useVisibleMetaNetwork() {
            return measurePane.useVisible();
        }
    }

    /**
     * Draws combo items whose index is not selected in the shared selection model in
     * disabledColor. It only changes how items look; blocking their selection is left to the
     * dispersion combo listener.
     */
    public class EnabledComboBoxRenderer extends BasicComboBoxRenderer
    {
        /**
         * Must be set before the first render, because getListCellRendererComponent reads it
         * without a null check.
         */
        private ListSelectionModel enabledItems;
        private Color disabledColor = Color.lightGray;

        /**
         * Leaves enabledItems null, so setEnabledItems has to be called before the combo draws.
         */
        public EnabledComboBoxRenderer()
        {
        }

        public EnabledComboBoxRenderer(ListSelectionModel enabledItems)
        {
            setEnabledItems(enabledItems);
        }

        public void setEnabledItems(ListSelectionModel enabledItems) { this.enabledItems = enabledItems; }
        public void setDisabledColor(Color disabledColor) { this.disabledColor = disabledColor; }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The index is the list index, so the model must use the same order as the combo's
            // items.
            if (!enabledItems.isSelectedIndex(index))
            {
                // A disabled item under the cursor gets the plain combo background, so it does not
                // look selectable.
                if (isSelected)
                    c.setBackground(UIManager.getColor("ComboBox.background"));
                else
                    c.setBackground(super.getBackground());

                c.setForeground(disabledColor);
            }
            else // whatever is needed for the non disabled version
            {
                c.setBackground(super.getBackground());
                c.setForeground(super.getForeground());
            }

            return c;
        }
    }
}
