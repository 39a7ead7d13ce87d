/*
 * Shows a Swing dialog in which the user picks either a node attribute or a node-level measure of
 * a network, with the VisualizationController restoring default entity colours and sizes when the
 * placeholder row is chosen. The constructor builds the layout through initializeControls, which
 * calls overridable hooks. populate must then be called with a MetaMatrix to fill the combo boxes.
 * itemStateChanged keeps the two boxes mutually exclusive by resetting the other box to its
 * placeholder row while its listener is detached. The tooltips array is filled row by row
 * alongside the measure box.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.VisualizationController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class AttributeMeasureDialog extends CasosDialog implements ItemListener {

    /**
     * Placeholder kept at index 0 of both boxes; the change handlers treat index 0 as "nothing
     * chosen".
     */
    public static final String SELECT = "<select>";
    public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
    public static final String NO_MEASURES_AVAILABLE = "<no measures available>";
    /**
     * Stays null when properties are disabled, which is why populate and itemStateChanged test it
     * before use; the same holds for measuresComboBox.
     */
    protected JComboBox propertiesComboBox = null;
    protected JComboBox measuresComboBox = null;
    protected JButton closeButton = null;
    protected boolean useProperties;
    protected boolean useMeasures;
    protected JPanel northPanel;
    protected JPanel trueNorthPanel;
    protected JScrollPane scrollPane;
    /**
     * One HTML tooltip per measure combo row, in row order; it is assigned in the same call that
     * installs the renderer reading it.
     */
    private String[] tooltips;
    /**
     * HTML label shown above the attributes combo box
     */
    protected JLabel propertiesLabel;
    protected boolean propertiesVisible = true;
    protected VisualizationController controller;
    protected CasosFrame parent;
    protected Box southbox;
    protected JPanel centerbox;

    public AttributeMeasureDialog(CasosFrame frame, VisualizationController controller) {
        this(frame, controller, true, true);
    }

    public AttributeMeasureDialog(CasosFrame parent, VisualizationController controller,
                                  boolean propertiesVisible, boolean measuresVisible) {
        super(parent, controller.getOraController().getPreferencesModel());
        this.controller = controller;
        this.parent = parent;
        this.useProperties = propertiesVisible;
        this.useMeasures = measuresVisible;
        // Hiding rather than disposing lets the same instance be repopulated and shown again; the
        // Close button also only hides.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // Runs after useProperties and useMeasures are set, because those flags decide which combo
        // boxes exist. Subclass hook overrides run here, before the subclass's own field
        // initializers.
        initializeControls();
    }

    /**
     * Builds the dialog's controls.  Everything is established, but
     * not populated until populate() is called
     */
    protected void initializeControls() {
        northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        southbox = new Box(BoxLayout.X_AXIS);
        southbox.setBorder(new EmptyBorder(5, 5, 5, 5));
        centerbox = new JPanel();
        centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
        scrollPane = new JScrollPane(centerbox);
        scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));


        // instructions and status
        createInstructionControls(northPanel);

        // Subclass hook whose controls land between the instructions and the attribute controls;
        // initializeAfterControls places its controls after the measure controls.
        initializeBeforeControls(northPanel);

        // properties controls
        if (useProperties) {
            createPropertyControls(northPanel);
            northPanel.add(Box.createVerticalStrut(10));
        }

        // measure controls
        if (useMeasures) {
            createMeasureControls(northPanel);
            northPanel.add(Box.createVerticalStrut(5));
        }

        initializeAfterControls(northPanel);

        createCloseButton();

        getContentPane().setLayout(new BorderLayout());

        trueNorthPanel = new JPanel();

        trueNorthPanel.setLayout(new BorderLayout());
        trueNorthPanel.add(northPanel, BorderLayout.CENTER);
        getContentPane().add(trueNorthPanel, BorderLayout.NORTH);
        // createCloseButton always assigns closeButton here, so the south box is added unless an
        // override leaves it null.
        if (closeButton != null)
            getContentPane().add(southbox, BorderLayout.SOUTH);
        // centerbox is left empty in this class, so the scrolling centre area is free for
        // subclasses to fill.
        getContentPane().add(scrollPane, BorderLayout.CENTER);

    }

    protected void initializeBeforeControls(JPanel p) {
    }

    protected void initializeAfterControls(JPanel p) {
    }

    public void populate(MetaMatrix meta) {
        // Unfiltered, so nominal attributes are listed too.
        populate(meta, false);
    }

    /**
     * Generic population method populates all controls based on whether they are active
     *
     * @param meta the target network populate controls with property and measure choices
     * @param filterNominalAttributes if true, only numeric attributes are listed
     */
    public void populate(MetaMatrix meta, boolean filterNominalAttributes) {

        if (useProperties) {
            List<String> propNames = getPropertyNames(meta);
            // Filtering ignores getPropertyNames and rebuilds the list from every nodeset's
            // property identities, keeping NUMBER and CATEGORY_NUMBER types. The set removes ids
            // shared across nodesets. Example: agent has age (NUMBER) and role (text), task has
            // age (NUMBER); the result is just [age], then sorted.
            if (filterNominalAttributes) {
                propNames.clear();
                Set<String> propsToAdd = new HashSet<String>();
                for (Nodeset nodeset : meta.getNodesets()) {
                    for (IPropertyIdentity propId : nodeset.getNodePropertyIdentityContainer().getPropertyIdentities()) {
                        IPropertyIdentity.Type type = propId.getType();
                        if (type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER) {
                            propsToAdd.add(propId.getId());
                        }
                    }
                }
                propNames = new ArrayList<String>(propsToAdd);
                Collections.sort(propNames);
            }
            populatePropertiesComboBox(propNames);
        }
        if (useMeasures) {
            populateMeasuresComboBox(meta, getMeasureIds(meta));
        }
    }

    /**
     * This list is displayed in the properties combo box.
     *
     * @return a List of property names
     */
    protected List<String> getPropertyNames(MetaMatrix meta) {
        return meta.getNodesetPropertyNames();
    }

    /**
     * @return a List of the measure names computed on the nodesets
     */
    protected List<String> getComputedMeasureIds(MetaMatrix meta) {
        return meta.getNodesetMeasureNames();
    }

    /**
     * The ids of the node level measures offered in the measures combo box
     *
     * @return a List of measure ids
     */
    protected List<String> getMeasureIds(MetaMatrix meta) {
        // Lists every node-level measure in the model regardless of the network; unusable ones are
        // dropped later by canComputeMeasure.
        List<String> ids = new ArrayList<String>();
        List<OraMeasure> measuresList = controller.getMeasuresModel().getNodeLevelMeasures();
        for (OraMeasure m : measuresList) {
            ids.add(m.getId());
        }
        return ids;
    }

    protected void populatePropertiesComboBox(List<String> properties) {
        if (propertiesComboBox != null) {

            // clear the list without trigerring listener
            propertiesComboBox.removeItemListener(this);
            propertiesComboBox.removeAllItems();

            // An empty list yields a single placeholder row, so index 0 is a placeholder in both
            // branches.
            if (properties.size() > 0) {

                // tack on SELECT selection, set selected to SELECT
                propertiesComboBox.addItem(SELECT);

                // append loaded properties
                for (String str : properties) {
                    propertiesComboBox.addItem(str);
                }
            } else {
                propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);
            }

            propertiesComboBox.setSelectedIndex(0);

            // add the listener back again
            propertiesComboBox.addItemListener(this);
        }
    }

    protected void populateMeasuresComboBox(MetaMatrix meta, List<String> measures) {
        if (measuresComboBox != null) {
            // Gets one entry per row added to the box, keeping tooltip indexes aligned with row
            // indexes.
            List<String> measureHelpStrings = new ArrayList<String>();

            // clear the list without trigerring listener
            measuresComboBox.removeItemListener(this);
            measuresComboBox.removeAllItems();

            if (measures.size() > 0) {

                OraMeasuresModel measuresModel = controller.getMeasuresModel();

                // tack on SELECT selection, set selected to SELECT
                measuresComboBox.addItem(new MeasureComboBoxItem(SELECT, SELECT));
                measureHelpStrings.add(SELECT);

                // append loaded measures
                for (String id : measures) {
                    // A failed lookup or check skips only that id, and no help string is added for
                    // it. Example: ids [a, b, c] with b failing give rows SELECT, a, c and three
                    // tooltips.
                    try {

                        OraMeasure ora = measuresModel.getMeasureByID(id);

                        if (canComputeMeasure(meta, ora)) {
                            measuresComboBox.addItem(new MeasureComboBoxItem(ora));
                            measureHelpStrings.add(ora.getHelp());
                        }

                    } catch (Exception ex) {
                        // leave the measure out of the combo box list
                    }
                }
            } else {
                measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
            }

            measuresComboBox.setSelectedIndex(0);

            // add the listeners back again
            measuresComboBox.addItemListener(this);

            // set up tooltips for the measures
            measuresComboBox.setRenderer(new CustomComboBoxRenderer());
            tooltips = new String[measureHelpStrings.size()];
            for (int i = 0; i < measureHelpStrings.size(); i++) {
                // Entry i matches combo row i, as CustomComboBoxRenderer indexes it.
                tooltips[i] = MeasureListComponent.getHtmlToolTip(measureHelpStrings.get(i));
            }
        }
    }

    /**
     * Method to filter out unprocessable measures.
     *
     * @return true if measure could be computed on network data
     */
    protected boolean canComputeMeasure(MetaMatrix meta, OraMeasure ora) {
        // Never changes: the method either returns false early or returns true.
        boolean result = true;

        // If the requirements are just square and/or unrestricted
        // we'll consider these "canComputeMeasure"s
        if (!ora.isUnrestrictedInput()
                && !ora.isSquareInput()) {

            // check for all input matrices whether the network contains at least
            // one graph to match it
            for (MatrixType mt : ora.getInputMatrixTypes()) {

                String sourceType = mt.getSourceType();
                String targetType = mt.getTargetType();
                boolean researchNetworkContainsUnion = false;
                for (Graph g : meta.getGraphList()) {
                    if (g.getSourceNodeClass().getType().equalsIgnoreCase(sourceType)
                            && g.getTargetNodeClass().getType().equalsIgnoreCase(targetType)) {
                        researchNetworkContainsUnion = true;
                        break;
                    }
                }
                if (!researchNetworkContainsUnion) {
                    return false;
                }
            }

        }

        return result;
    }

    protected void createInstructionControls(JPanel p) {
        // Generic text; subclasses override this method to give real instructions.
        JLabel label = new JLabel("<html><instructions>");
        p.add(label);
    }

    protected void createPropertyControls(JPanel p) {

        // spacer, PROPERTIES label, PROPERTIES combo box
        p.add(Box.createVerticalStrut(10));
        // Kept in a field so its text can be changed after construction.
        propertiesLabel = new JLabel("<html>Select an attribute: ");
        p.add(propertiesLabel);
        propertiesComboBox = new JComboBox();
        propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        propertiesComboBox.setMaximumRowCount(20);
        // Keeps a placeholder at index 0 before populate runs. The listener is registered once
        // here, and later refills remove it and add it back as a pair.
        propertiesComboBox.addItem(SELECT);
        propertiesComboBox.addItemListener(this);
        p.add(propertiesComboBox);
    }

    protected void createMeasureControls(JPanel p) {
        p.add(new JLabel("<html>Select a measure: "));
        measuresComboBox = new JComboBox();
        measuresComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        measuresComboBox.setMaximumRowCount(20);
        measuresComboBox.addItem(SELECT);
        measuresComboBox.addItemListener(this);
        p.add(measuresComboBox);
    }

    protected void createCloseButton() {
        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only hides the dialog, matching HIDE_ON_CLOSE, so its state survives for the
                // next showing.
                setVisible(false);
            }
        });
        southbox.add(closeButton);
    }

    protected void propertiesComboBoxItemChanged() {
        // In this class only the placeholder choice has an effect, restoring default colours and
        // sizes. Other rows do nothing unless a subclass overrides this;
        // measuresComboBoxItemChanged below works the same way.
        if (propertiesComboBox.getSelectedIndex() == 0) {
            controller.resetEntityColorsAndSizes();
            return;
        }
    }

    protected void measuresComboBoxItemChanged() {
        if (measuresComboBox.getSelectedIndex() == 0) {
            controller.resetEntityColorsAndSizes();
            return;
        }
    }

    protected void setDefaultBounds() {
        // Position 200,250 with a 300 by 400 size; not called from the code shown.
        setBounds(200, 250, 300, 400);
    }

    public void itemStateChanged(ItemEvent ev) {

        // A combo box fires DESELECTED for the old item and SELECTED for the new one, so only the
        // latter is handled to avoid acting twice.
        if (ev.getStateChange() == ItemEvent.SELECTED) {
            JComboBox comboBox = (JComboBox) ev.getSource();
            if (comboBox != null) {
                // Choosing an attribute sets the measure box back to its placeholder before
                // running the attribute handler. With the listener off, that reset does not also
                // call measuresComboBoxItemChanged.
                if (comboBox == propertiesComboBox) {
                    // reset the other list without trigerring its listener
                    if (measuresComboBox != null) {
                        measuresComboBox.removeItemListener(this);
                        measuresComboBox.setSelectedIndex(0);
                        measuresComboBox.addItemListener(this);
                    }
                    propertiesComboBoxItemChanged();

                } else if (comboBox == measuresComboBox) {
                    // reset the other list without trigerring its listener
                    if (propertiesComboBox != null) {
                        propertiesComboBox.removeItemListener(this);
                        propertiesComboBox.setSelectedIndex(0);
                        propertiesComboBox.addItemListener(this);
                    }
                    measuresComboBoxItemChanged();
                }
            }
        }
    }

    /**
     * Sets the list's tooltip to the help text of whichever row is highlighted as the user moves
     * through the popup.
     */
    private class CustomComboBoxRenderer extends BasicComboBoxRenderer {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // Index -1 is the closed box's displayed value, so this bounds test also skips
                // that case.
                if (-1 < index && index < tooltips.length) {
                    // Rows without a tooltip get no lookup. The NO_MEASURES_AVAILABLE branch adds no
                    // help string, so tooltips is empty in that case.
                    list.setToolTipText(tooltips[index]);
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setFont(list.getFont());
            // Uses toString, so MeasureComboBoxItem rows show the formatted measure name and
            // String rows show themselves.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

    /**
     * Pairs a measure id with its display title; ordering compares ids, not the titles the user
     * sees.
     */
    protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {

        public String measureId;
        public String measureTitle;

        public MeasureComboBoxItem(OraMeasure ora) {
            this.measureId = ora.getId();
            this.measureTitle = ora.getFormattedName();
        }

        public MeasureComboBoxItem(String id, String title) {
            this.measureId = id;
            this.measureTitle = title;
        }

        public String toString() {
            return measureTitle;
        }


        @Override
        public int compareTo(MeasureComboBoxItem mcbi) {
            return measureId.compareTo(mcbi.measureId);
        }
    }
}
