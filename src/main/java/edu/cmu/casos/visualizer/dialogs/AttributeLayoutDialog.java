/*
 * Places graph nodes by two chosen values, one for the x-coordinate and one for the y-coordinate,
 * each taken either from a node attribute or from a measure, and can also write the current node
 * positions back into node properties. The constructor builds the controls and lays them out, and
 * populateControls must then be called to fill the attribute and measure lists. Each axis has a
 * pair of radio buttons that chooses attribute or measure, RadioListener shows the matching combo
 * box, and getXCoordinateName and getYCoordinateName read whichever box is active. runLayout hands
 * the two names to one of four VisualizerController layout methods. saveLayout stores the visible
 * nodes' coordinates as numeric properties and records the chosen names in the preferences.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A dialog for laying out nodes by attributes or measures.
 *
 */

public class AttributeLayoutDialog extends AttributeMeasureDialog {
    /**
     * Starts as the attribute/attribute pairing, which matches the radio buttons that
     * createControls selects by default.
     */
    private Layout currentlayout = Layout.AttributeAttribute;

    /**
     * The html prefix makes the JLabel render the br tags as line breaks and the b tag as bold
     * text.
     */
    private static final String INSTRUCTIONS =
            "<html>Use this dialog to layout nodes by two attributes: one for the x-coordinate, and one for the y-coordinate." +
                    "<br><br>" +
                    "Click <b>Save Layout</b> to save the current node positions back into the specified attributes.";
    String xCoordinateName;
    String yCoordinateName;
    VisualizerController visualizerController;
    /**
     * Each axis has an attribute control and a measure control in the same titled box, and
     * RadioListener shows one and hides the other.
     */
    LabeledComponent<JComboBox> xCoordinateAttributeControl;
    LabeledComponent<JComboBox> xCoordinateMeasureControl;
    LabeledComponent<JComboBox> yCoordinateAttributeControl;
    LabeledComponent<JComboBox> yCoordinateMeasureControl;
    JButton runButton;
    JButton saveButton;
    JButton saveXYbutton;
    JButton closeButton;
    /**
     * Holds the node-set property names from the last populateControls call, plus any X-Axis and
     * Y-Axis entries that call added.
     */
    List<String> attributeList;

    /**
     * The four ways of pairing an attribute or a measure on the x-axis with an attribute or a
     * measure on the y-axis.
     */
    public enum Layout {AttributeAttribute, AttributeMeasure, MeasureAttribute, MeasureMeasure}

    protected Box xattribute;
    protected Box yattribute;
    /**
     * The two radio buttons of each axis share a ButtonGroup, so selecting one deselects the
     * other; runLayout and the coordinate-name getters read them to decide whether a name is an
     * attribute or a measure id.
     */
    protected JRadioButton xAttributeRadio;
    protected JRadioButton yAttributeRadio;
    protected JRadioButton xMeasureRadio;
    protected JRadioButton yMeasureRadio;

    /**
     * One listener serves all four radio buttons and tells them apart by action command.
     */
    protected RadioListener myListener = null;


    /**
     * Constructor.
     *
     * @param parent
     * @param modal
     * @param prefs
     */

    public AttributeLayoutDialog(final VisualizerFrame parent,
                                 final boolean modal, final PreferencesModel prefs) {
        super(parent, parent.getController());
        // Kept as its own field so the layout calls need no cast, while runLayout still checks the
        // inherited controller's type before logging events.
        this.visualizerController = parent.getController();
        setTitle("Attribute/Measure Layout Dialog");

        // Set before setup because layoutControls adds the main panel at BorderLayout.CENTER.
        setLayout(new BorderLayout());

        // Must be created before setup, because createControls attaches it to the radio buttons;
        // Swing ignores a null listener, so building the controls first would leave the
        // attribute/measure toggle inert.
        myListener = new RadioListener();

        setup();


    }

    /**
     * Creates every control before arranging them, since layoutControls adds the components that
     * createControls builds.
     */
    protected void setup() {
        createControls();
        layoutControls();
    }


    /**
     * Creates the controls of the dialog.
     */
    protected void createControls() {
        xAttributeRadio = new JRadioButton("Attribute");
        yAttributeRadio = new JRadioButton("Attribute");
        xMeasureRadio = new JRadioButton("Measure");
        yMeasureRadio = new JRadioButton("Measure");

        ButtonGroup xbg = new ButtonGroup();
        xbg.add(xAttributeRadio);
        xbg.add(xMeasureRadio);

        ButtonGroup ybg = new ButtonGroup();
        ybg.add(yAttributeRadio);
        ybg.add(yMeasureRadio);

        // Attribute mode is the default on both axes, which is why both measure controls below
        // start hidden.
        xAttributeRadio.setSelected(true);
        yAttributeRadio.setSelected(true);

        xAttributeRadio.addActionListener(myListener);
        // These action commands, xa, xm, ya and ym, are what RadioListener dispatches on.
        xAttributeRadio.setActionCommand("xa");

        yAttributeRadio.addActionListener(myListener);
        yAttributeRadio.setActionCommand("ya");

        xMeasureRadio.addActionListener(myListener);
        xMeasureRadio.setActionCommand("xm");
        yMeasureRadio.addActionListener(myListener);
        yMeasureRadio.setActionCommand("ym");

        // The inherited measuresComboBox field is reused here; the box starts with a plain
        // "<select>" string, and since that is not a MeasureComboBoxItem, the getters return null
        // for it and run and save do nothing until a real measure is chosen.
        measuresComboBox = new JComboBox<>();
        measuresComboBox.setAlignmentX(LEFT_ALIGNMENT);
        measuresComboBox.setMaximumRowCount(20);
        measuresComboBox.addItem("<select>");
        xCoordinateMeasureControl = new LabeledComponent<>("Select x-coordinate measure:", measuresComboBox);
        xCoordinateMeasureControl.setVisible(false);

        // A second, separate box for the y-axis; after createControls the field still points at
        // this one.
        measuresComboBox = new JComboBox<>();
        measuresComboBox.setAlignmentX(LEFT_ALIGNMENT);
        measuresComboBox.setMaximumRowCount(20);
        measuresComboBox.addItem("<select>");
        yCoordinateMeasureControl = new LabeledComponent<>("Select y-coordinate measure:", measuresComboBox);
        yCoordinateMeasureControl.setVisible(false);


        xCoordinateAttributeControl = new LabeledComponent<>("Select x-coordinate attribute:", new JComboBox<String>());
        yCoordinateAttributeControl = new LabeledComponent<>("Select y-coordinate attribute:", new JComboBox<String>());

        // Editable so a new attribute name can be typed; getSelectedItem then returns the typed
        // text, and saveLayout creates a property under that name.
        xCoordinateAttributeControl.getComponent().setEditable(true);
        yCoordinateAttributeControl.getComponent().setEditable(true);

        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Hides the dialog without disposing it, so its selections remain when it is shown
                // again.
                setVisible(false);
            }
        });


        runButton = new JButton("Run Layout");
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                runLayout();
            }
        });


        saveButton = new JButton("Save Coordinates");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                saveLayout();
            }
        });
    }

    /**
     * Lays out the controls in the dialog.
     */
    protected void layoutControls() {
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10,10,10,10));
        panel.setLayout(new BorderLayout());


        Box b = new Box(BoxLayout.Y_AXIS);
        b.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
        b.add(Box.createVerticalStrut(15));

        // Both controls of an axis are added here up front; switching the radio buttons only
        // changes which one is visible.
        xattribute = Box.createVerticalBox();
        xattribute.setBorder(new TitledBorder("X-Attribute"));
        Box x = Box.createHorizontalBox();
        x.add(xAttributeRadio);
        x.add(xMeasureRadio);
        xattribute.add(WindowUtils.alignLeft(x));
        xattribute.add(WindowUtils.alignLeft(xCoordinateAttributeControl));
        xattribute.add(WindowUtils.alignLeft(xCoordinateMeasureControl));

        yattribute = Box.createVerticalBox();
        yattribute.setBorder(new TitledBorder("Y-Attribute"));
        Box y = Box.createHorizontalBox();
        y.add(yAttributeRadio);
        y.add(yMeasureRadio);
        yattribute.add(WindowUtils.alignLeft(y));
        yattribute.add(WindowUtils.alignLeft(yCoordinateAttributeControl));
        yattribute.add(WindowUtils.alignLeft(yCoordinateMeasureControl));


        b.add(xattribute);
        b.add(yattribute);

        panel.add(WindowUtils.alignLeft(b), BorderLayout.NORTH);

        // The buttons sit in one row, centered at the bottom, in the order Close, Save, Run.
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(WindowUtils.alignLeft(closeButton));
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(WindowUtils.alignLeft(saveButton));
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(WindowUtils.alignLeft(runButton));
        panel.add(WindowUtils.wrapCenter(buttonBox), BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);
    }

    /**
     * Same as populateControls(matrix, true), so X-Axis and Y-Axis are offered as attribute names.
     */
    public void populateControls(final MetaMatrix matrix) {
        populateControls(matrix, true);

    }

    public void populateControls(final MetaMatrix matrix, boolean addAxes) {

        // The attribute choices are the matrix's node-set property names, while the measure lists
        // below come from the controller's current meta-matrix, not from this argument.
        this.attributeList = matrix.getNodesetPropertyNames();

        // Each axis name is appended only when it is absent, so repeated calls add no duplicates;
        // for example, [age, X-Axis] becomes [age, X-Axis, Y-Axis].
        if (!this.attributeList.contains("X-Axis") && addAxes) {
            attributeList.add("X-Axis");
        }
        if (!this.attributeList.contains("Y-Axis") && addAxes) {

            attributeList.add("Y-Axis");
        }

        ComboBoxUtils.populate(xCoordinateAttributeControl.getComponent(), attributeList);

        ComboBoxUtils.populate(yCoordinateAttributeControl.getComponent(), attributeList);

        List<String> labels = getMeasureIds(visualizerController.getCurrentMetaMatrix());

        // each combo box gets its own copy of the measure list
        List<String> xxlabels = new ArrayList<String>();
        xxlabels.addAll(labels);

        // The inherited measuresComboBox field is pointed at each axis's box in turn before
        // populateMeasuresComboBox is called: the y box first with the original list, then the x
        // box with the copy, so the field ends on the x box.
        measuresComboBox = yCoordinateMeasureControl.getComponent();
        populateMeasuresComboBox(visualizerController.getCurrentMetaMatrix(), labels);

        measuresComboBox = xCoordinateMeasureControl.getComponent();
        populateMeasuresComboBox(visualizerController.getCurrentMetaMatrix(), xxlabels);
    }


    /**
     * Places the dialog at (50, 50) with a size of 350 by 400 pixels.
     */
    protected void setDefaultBounds() {
        setBounds(50, 50, 350, 400);
    }

    /**
     * Called when the user chooses to run the layout.
     */
    protected void runLayout() {
        // True means that axis uses an attribute name; false means it uses a measure id.
        boolean xAtt = xAttributeRadio.isSelected();
        boolean yAtt = yAttributeRadio.isSelected();
        // A null name means a measure axis still shows the placeholder, so no layout runs.
        if (getXCoordinateName() == null || getYCoordinateName() == null)
            return;

        // The four branches cover every radio combination; each logs a matching event, calling
        // measures properties in the text, when the controller is a VisualizerController, then
        // calls the controller method for that pairing, so x measure with y attribute goes to
        // doMeasureAttributeLayout.
        if (xAtt == true && yAtt == true) {
            if (controller instanceof VisualizerController)
                ((VisualizerController)controller).getOraController().addEventString("<Visualizer:Layout Dialog>Nodes arranged using the " + this.getXCoordinateName() + " attribute" + " and the " + this.getYCoordinateName() + " attribute");
            this.visualizerController.doAttributeLayout(this.getXCoordinateName(), this.getYCoordinateName());
        } else if ( xAtt == false && yAtt == true ) {
            if (controller instanceof VisualizerController)
                ((VisualizerController)controller).getOraController().addEventString("<Visualizer:Layout Dialog>Nodes arranged using the " + this.getXCoordinateName() + " property" + " and the " + this.getYCoordinateName() + " attribute");
            this.visualizerController.doMeasureAttributeLayout(this.getXCoordinateName(), this.getYCoordinateName());

        } else if ( xAtt == true && yAtt == false ) {
            if (controller instanceof VisualizerController)
                ((VisualizerController)controller).getOraController().addEventString("<Visualizer:Layout Dialog>Nodes arranged using the " + this.getXCoordinateName() + " attribute" + " and the " + this.getYCoordinateName() + " property");
            this.visualizerController.doAttributeMeasureLayout(this.getXCoordinateName(), this.getYCoordinateName());

        } else if ( xAtt == false && yAtt == false ) {
            if (controller instanceof VisualizerController)
                ((VisualizerController)controller).getOraController().addEventString("<Visualizer:Layout Dialog>Nodes arranged using the " + this.getXCoordinateName() + " property" + " and the " + this.getYCoordinateName() + " property");
            this.visualizerController.doMeasuresLayout(this.getXCoordinateName(), this.getYCoordinateName());
        }
    }

    /**
     * Called when the user chooses to save the current layout.
     */
    private void saveLayout() {
        // Same placeholder check as in runLayout; when a measure is selected the name is the
        // measure id, so the coordinates are stored under that id.
        if (getXCoordinateName() == null || getYCoordinateName() == null)
            return;

        // Only nodes currently visible in the panel are written, and the result of getVisibleNodes
        // is cast to GraphEltSet to reach its node vector.
        for (TGNode element : ((GraphEltSet) visualizerController.getTgPanel().getVisibleNodes()).getNodeVector()) {

            final double x = element.getX();
            final double y = element.getY();

            OrgNode node = element.getOrgNode();

            // Existing values under both names are removed before NUMBER properties holding the
            // current position are added; a node at x 120.5 is stored as the string "120.5".
            node.removeProperty(this.getXCoordinateName());
            node.removeProperty(this.getYCoordinateName());

            node.addProperty(this.getXCoordinateName(), IPropertyIdentity.Type.NUMBER, Double.toString(x));
            node.addProperty(this.getYCoordinateName(), IPropertyIdentity.Type.NUMBER, Double.toString(y));

            //remember where the current coords are saved
            String matrixID = visualizerController.getCurrentMetaMatrix().getId();
            PreferencesModel model = visualizerController.getPreferencesModel();
            // Keys are built from the matrix id: an id m1 gives "Matrix: m1" set to true, plus "m1
            // X attribute" and "m1 Y attribute" holding the names; every node in the loop writes
            // these same values.
            model.setBooleanValue("Matrix: " + matrixID, true);

            model.setStringValue(matrixID + " X attribute", this.getXCoordinateName());
            model.setStringValue(matrixID + " Y attribute", this.getYCoordinateName());

        }



        // Logged once after the loop, and only when the inherited controller is a
        // VisualizerController.
        if (controller instanceof VisualizerController)
            ((VisualizerController)controller).getOraController().addEventString("<Visualizer:Layout Dialog>Current Layout saved" );

    }


    /**
     * Reads the live selection: the chosen or typed attribute text in attribute mode, otherwise
     * the measure id of the selected item, or null when that item is not a MeasureComboBoxItem,
     * such as the "<select>" placeholder.
     */
    public String getXCoordinateName() {
        if (this.xAttributeRadio.isSelected())
            return xCoordinateAttributeControl.getComponent().getSelectedItem().toString();
        else {
            Object item = xCoordinateMeasureControl.getComponent().getSelectedItem();
            return item instanceof MeasureComboBoxItem ? ((MeasureComboBoxItem) item).measureId : null;
        }
    }

    public void setXCoordinateName(String xCoordinateName) {
        this.xCoordinateName = xCoordinateName;
    }

    /**
     * Same rule as getXCoordinateName, applied to the y-axis controls.
     */
    public String getYCoordinateName() {

        if (this.yAttributeRadio.isSelected())
            return yCoordinateAttributeControl.getComponent().getSelectedItem().toString();
        else {
            Object item = yCoordinateMeasureControl.getComponent().getSelectedItem();
            return item instanceof MeasureComboBoxItem ? ((MeasureComboBoxItem) item).measureId : null;
        }
    }

    public void setYCoordinateName(String yCoordinateName) {
        this.yCoordinateName = yCoordinateName;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }


    /**
     * Shows the attribute or measure control of an axis depending on the selected radio button.
     */
    class RadioListener implements ActionListener {
        /**
         * Switches the visible control only for the axis named by the action command, leaves the
         * other axis as it is, and does nothing for any other command.
         */
        public void actionPerformed(ActionEvent e) {
            String menu = e.getActionCommand();
            // compareTo returns 0 only when the command exactly equals the given string.
            if (menu.compareTo("xm") == 0) {
                xCoordinateAttributeControl.setVisible(false);
                xCoordinateMeasureControl.setVisible(true);
            } else if (menu.compareTo("xa") == 0) {
                xCoordinateAttributeControl.setVisible(true);
                xCoordinateMeasureControl.setVisible(false);
            } else if (menu.compareTo("ym") == 0) {
                yCoordinateAttributeControl.setVisible(false);
                yCoordinateMeasureControl.setVisible(true);
            } else if (menu.compareTo("ya") == 0) {
                yCoordinateAttributeControl.setVisible(true);
                yCoordinateMeasureControl.setVisible(false);
            }
        }
    }

}
