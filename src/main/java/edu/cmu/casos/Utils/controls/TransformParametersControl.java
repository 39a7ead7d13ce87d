/*
 * Builds a panel of checkboxes and combo boxes, one per network transformation, and turns the
 * user's choices into a TransformParameters object. The TransformParameters given at construction
 * decides which controls are placed on the panel, though all of them are created and all are read
 * back later. populate(MetaMatrix) fills the partition attribute list and both graph ID lists from
 * a meta-network; until it runs those lists are empty. getParameters() copies each control's state
 * into a fresh TransformParameters(false). setEnabled(TransformParameters) enables or disables
 * controls per transform, which affects dichotomize and link filtering at read time.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 *
 * The TransformParametersControl is a GUI component to describe network transformations.
 *
 */
public class TransformParametersControl extends JComponent {

    // control for dichotomizing matrices with selection of links
    private DichotomizeControl dichotomizeControl;

    /**
     * A second DichotomizeControl with its title and tooltip replaced, read back as the link
     * filter rather than as dichotomize.
     */
    private DichotomizeControl filterEdgesControl;

    // Indicates if binarize transform is selected
    private JCheckBox binarizeCheckBox;

    private CheckComboBoxControl conformControl;

    private CheckComboBoxControl symmetrizeControl;

    // creates reduced form matrices
    private JCheckBox reducedFormCheckBox;

    // Indicates if partition transform is selected
    private CheckComboBoxControl createPartitionMatrices;

    // Indicates if union transform is selected
    private JCheckBox createUnionMatrices;

    // Indicates if meta-network transform is selected
    private JCheckBox createMetaMatrix;

    // Indicates if transpose transform is selected
    private JCheckBox transposeMatrix;

    /**
     * Checkbox paired with a graph ID combo box; its checkbox state and its selected graph ID are
     * read separately in getParameters().
     */
    private CheckBoxLabeledComponent<GraphIdComboBox> removeIsolatesCheckBox;
    private CheckBoxLabeledComponent<GraphIdComboBox> removePendantsCheckBox;

    /**
     * The first entry of each graph ID combo box. getSelectedGraphId() compares the selection
     * against this exact String object to map it to an empty ID.
     */
    private static String ENTIRE_META_NETWORK = "Entire meta-network";
    /**
     * Creates the TransformParametersControl with all transforms available.
     */
    public TransformParametersControl() {
        // Passes true, so every flag in the parameters object is treated as on and every control
        // is placed on the panel.
        this(new TransformParameters(true));
    }

    /**
     * Creates the TransformParametersControl with parameters specified.
     *
     * @param params the parameters for the control.
     */
    public TransformParametersControl(TransformParameters params) {
        createControls();
        layoutControls(params);
    }

    public void populate(MetaMatrix metaMatrix) {
        // The attribute names are sorted in place before being added, so the combo lists them
        // alphabetically.
        List<String> allNodesets = metaMatrix.getNodesetPropertyNames();
        // Clearing first means repeated populate calls replace the list rather than add
        // duplicates.
        createPartitionMatrices.removeAllItems();
        if (allNodesets.isEmpty()) {
            createPartitionMatrices.setEnabled(false);
        } else {
            createPartitionMatrices.setEnabledCheckbox(true);
            Collections.sort(allNodesets);
            for (String nodesetAttr : allNodesets) {
                createPartitionMatrices.addItem(nodesetAttr);
            }
        }
        removeIsolatesCheckBox.getComponent().populate(metaMatrix);
        removePendantsCheckBox.getComponent().populate(metaMatrix);
    }

    /**
     * Creates all control components.
     */
    private void createControls() {
        dichotomizeControl = new DichotomizeControl();
        dichotomizeControl.setSelected(false);

        filterEdgesControl = new DichotomizeControl();
        filterEdgesControl.setToolTipText("<html>Remove links according to the specified criteria.");
        filterEdgesControl.setTitle("Remove links");
        filterEdgesControl.setSelected(false);

        binarizeCheckBox = new JCheckBox("Binarize (set link weights to one)", false);
        binarizeCheckBox.setToolTipText("<html>Make all existing links have a weight of one.<br>The resulting network has binary link weights.");

        removeIsolatesCheckBox = new CheckBoxLabeledComponent<GraphIdComboBox>("Remove isolates based on ", new GraphIdComboBox());
        removeIsolatesCheckBox.setToolTipText("<html>Remove nodes that do not have any links.");
        removePendantsCheckBox = new CheckBoxLabeledComponent<GraphIdComboBox>("Remove pendants based on ", new GraphIdComboBox());
        removePendantsCheckBox.setToolTipText("<html>Remove nodes are linked to exactly one other node.");

        createUnionMatrices = new JCheckBox("Create union networks", false);
        createUnionMatrices.setToolTipText("<html>Creates new networks that are the union of networks of the same type.<br>For example, if there are two Agent x Agent networks <b>communication</b> and <b>kinship</b>,<br>then a network is created that is their union.");

        createMetaMatrix = new JCheckBox("Combine into a meta-network with one nodeclass and one network", false);
        createMetaMatrix.setToolTipText("<html>Combine the networks into a single matrix with a single node class.</html>");

        transposeMatrix = new JCheckBox("Transpose the network", false);
        transposeMatrix.setToolTipText("<html>Create a new network that is the transpose.");

        createPartitionMatrices = new CheckComboBoxControl("Create partition networks by attribute:");
        createPartitionMatrices.setToolTipText("<html>Create new networks based on a node attribute partition.<br>For example, an agent node with the attribute <b>gender</b> would partition an Agent x Agent network into<br>four new Agent x Agent networks that partition the links.<br>The new networks would contains links between male/male, male/female, female/male, and female/female.</html>");

        conformControl = new CheckComboBoxControl("Conform meta-networks by method:");
        // Items are the enum constants themselves, so getParameters() can cast the selected item
        // straight back to ConformMethod; the same holds for SymmetrizeMethod below.
        conformControl.addItems(  TransformParameters.ConformMethod.values());

        symmetrizeControl  = new CheckComboBoxControl("Symmetrize by method:");
        symmetrizeControl.setToolTipText("<html>Make all links bi-directional either by adding or removing uni-directional.");
        symmetrizeControl.addItems(TransformParameters.SymmetrizeMethod.values());

        reducedFormCheckBox = new JCheckBox("Create a Reduced Form meta-network", false);
        reducedFormCheckBox.setToolTipText("<html>Combine bi-modal networks that are transposes into a single network.<br>For example, an Agent x Knowledge and a Knowledge x Agent network are combined<br>into the Agent x Knowledge network and the Knowledge x Agent network is removed.");
    }

    /**
     * Layout controls on a vertical box.  Skip controls not requested by the parameters.
     */
    private void layoutControls(TransformParameters params) {
        // Each control is added only when its flag in params is true; the order of the if
        // statements is the top-to-bottom order on screen.
        this.setLayout(new BorderLayout());
        Box verticalBox = new Box(BoxLayout.Y_AXIS);
        if(params.removeIsolates) verticalBox.add(WindowUtils.alignLeft(removeIsolatesCheckBox));
        if(params.removePendants) verticalBox.add(WindowUtils.alignLeft(removePendantsCheckBox));

        if(params.symmetrize) verticalBox.add(WindowUtils.alignLeft(symmetrizeControl));
        if(params.symmetrizeBipartite) verticalBox.add(WindowUtils.alignLeft(reducedFormCheckBox));

        if(params.dichotomize) verticalBox.add(WindowUtils.alignLeft(dichotomizeControl));
        if(params.filterEdges) verticalBox.add(WindowUtils.alignLeft(filterEdgesControl));
        
        if(params.binarize) verticalBox.add(WindowUtils.alignLeft(binarizeCheckBox));
        if(params.conform) verticalBox.add(WindowUtils.alignLeft(conformControl));

        if(params.createPartitionMatrices) verticalBox.add(WindowUtils.alignLeft(createPartitionMatrices));
        if(params.createUnionMatrices) verticalBox.add(WindowUtils.alignLeft(createUnionMatrices));
        if(params.createMetaMatrix) verticalBox.add(WindowUtils.alignLeft(createMetaMatrix));
        if(params.transpose) verticalBox.add(WindowUtils.alignLeft(transposeMatrix));

        // Placed at NORTH so the stack keeps its preferred height and extra space is left empty
        // beneath it.
        this.add(verticalBox, BorderLayout.NORTH);
    }

    /**
     * Controls whose flag is false are disabled. For the two DichotomizeControls this also makes
     * isSelected() false, so getParameters() reports them as off even if their checkbox is ticked.
     * The transpose checkbox is not touched here.
     */
    public void setEnabled(TransformParameters params) {
        dichotomizeControl.setEnabled(params.dichotomize);
        filterEdgesControl.setEnabled(params.filterEdges);
        binarizeCheckBox.setEnabled(params.binarize);
        conformControl.setEnabled(params.conform);
        symmetrizeControl.setEnabled(params.symmetrize);
        reducedFormCheckBox.setEnabled(params.symmetrizeBipartite);
        createPartitionMatrices.setEnabled(params.createPartitionMatrices);
        createUnionMatrices.setEnabled(params.createUnionMatrices);
        createMetaMatrix.setEnabled(params.createMetaMatrix);
        removeIsolatesCheckBox.setEnabled(params.removeIsolates);
        removePendantsCheckBox.setEnabled(params.removePendants);
    }

    /**
     * Returns a TransformParameters object with the current parameters selected on this control.
     *
     * @return the transform parameters.
     */
    public TransformParameters getParameters() {
        // Starts from TransformParameters(false) and sets each transform from its control; a
        // control left off the panel still has its default state read, which is unselected.
        TransformParameters params = new TransformParameters(false);

        params.dichotomize = dichotomizeControl.isSelected();
        // Criteria and cutoff are read only when the transform is selected; otherwise they keep
        // whatever defaults TransformParameters gives them.
        if (params.dichotomize) {
            params.dichotomizeCriteria = dichotomizeControl.getCriteria();
            params.dichotomizeCutoff = dichotomizeControl.getCutoff();
        }

        params.filterEdges = filterEdgesControl.isSelected();
        if (params.filterEdges) {
            params.filterEdgesCriteria = filterEdgesControl.getCriteria();
            params.filterEdgesCutoff = filterEdgesControl.getCutoff();
        }

        params.binarize = binarizeCheckBox.isSelected();
        params.transpose = transposeMatrix.isSelected();

        params.conform = conformControl.isChecked();
        if (params.conform)
            params.conformMethod = (TransformParameters.ConformMethod)conformControl.getSelectedItem();

        params.symmetrize = symmetrizeControl.isChecked();
        if (params.symmetrize) {
            params.symmetrizeMethod = (TransformParameters.SymmetrizeMethod)symmetrizeControl.getSelectedItem();
        }
        
        params.symmetrizeBipartite = reducedFormCheckBox.isSelected();

        params.createPartitionMatrices = createPartitionMatrices.isChecked();
        if (params.createPartitionMatrices) {
            // toString() is called on the selected item, so a checked partition control needs an
            // attribute selected, which requires populate() to have found at least one.
            params.createPartitionMatricesAttribute = createPartitionMatrices.getSelectedItem().toString();
        }
        params.createUnionMatrices = createUnionMatrices.isSelected();
        params.createMetaMatrix = createMetaMatrix.isSelected();

        params.removeIsolates = removeIsolatesCheckBox.getCheckbox().isSelected();
        // The graph ID is copied whether or not the checkbox is ticked; it is empty when nothing
        // has been populated or the whole-network entry is chosen.
        params.removeIsolatesGraphId = removeIsolatesCheckBox.getComponent().getSelectedGraphId();
        params.removePendants = removePendantsCheckBox.getCheckbox().isSelected();
        params.removePendantsGraphId = removePendantsCheckBox.getComponent().getSelectedGraphId();

        return params;
    }

    public CheckComboBoxControl getConformControl() {
        return conformControl;
    }

    public CheckComboBoxControl getPartitionControl() {
        return createPartitionMatrices;
    }

    public void setConform(boolean conform) {
        conformControl.setChecked(conform);
    }

    public void setCreateUnionMatrices(boolean createUnionMatrices) {
        this.createUnionMatrices.setSelected(createUnionMatrices);
    }

    public void setRemoveIsolates(boolean removeIsolates) {
        removeIsolatesCheckBox.getCheckbox().setSelected(removeIsolates);
    }

    public void setRemovePendants(boolean removePendants) {
        removePendantsCheckBox.getCheckbox().setSelected(removePendants);
    }

    /**
     * Combo box of graph IDs preceded by ENTIRE_META_NETWORK. It is inner rather than static only
     * so it can see that constant.
     */
    private class GraphIdComboBox extends JComboBox {
        
        public String getSelectedGraphId() {
            Object selectedItem = getSelectedItem();
            String graphId = "";
            // Identity comparison works because populate() inserts this same constant instance.
            // Example: with items ["Entire meta-network", "a", "b"], picking the first gives ""
            // and picking "b" gives "b".
            if(selectedItem != null && selectedItem != ENTIRE_META_NETWORK) {
                graphId = (String)selectedItem;
            }
            return graphId;
        }

        /**
         * Copies the graph IDs into a new list so they can be sorted and the whole-network entry
         * put at index 0 without touching the meta-network's collection.
         */
        private void populate(MetaMatrix metaMatrix) {
            List<String> graphIds = new ArrayList<String>();
            graphIds.addAll(metaMatrix.getGraphIds());
            Collections.sort(graphIds);
            graphIds.add(0, ENTIRE_META_NETWORK);
            setItems(graphIds);
        }
        
        private <T> void setItems(List<T> items) {
            removeAllItems();
            for(T item: items) {
                addItem(item);
            }
        }
    }

    /**
     * One row holding a checkbox, a criteria combo and a labelled value field; the combo and field
     * are registered with a ButtonTriggerEnable tied to the checkbox.
     */
    public class DichotomizeControl extends JComponent {
        JCheckBox checkbox;
        JComboBox criteria;
        LabeledComponent<JTextField> valueControl;

        /**
         * The order matters: initializeControls() and layoutControls() both use the fields that
         * createControls() assigns.
         */
        public DichotomizeControl() {
            createControls();
            initializeControls();
            layoutControls();
        }

        public boolean isSelected() {
            // Needs the checkbox both enabled and ticked, so the outer
            // setEnabled(TransformParameters) can switch this transform off without clearing the
            // tick.
            return checkbox.isEnabled() && checkbox.isSelected();
        }

        public TransformParameters.DichotomizeCriteria getCriteria() {
            return (TransformParameters.DichotomizeCriteria) criteria.getSelectedItem();
        }

        public void setSelected(boolean selected) {
            checkbox.setSelected(selected);
        }

        /**
         * Float.valueOf parses the value field's text, so text that is not a number raises
         * NumberFormatException to the caller of getParameters().
         */
        public float getCutoff() {
            float out = 0;
            Float value = Float.valueOf(valueControl.getComponent().getText());
            if (value != null) {
                out = value.floatValue();
            }
            return out;
        }

        public void setTitle(String title) {
            checkbox.setText(title);
        }

        /**
         * Sets the tooltip on the checkbox and the criteria combo only, not on this component or
         * the value field; the outer createControls() calls it again to replace the dichotomize
         * text for the link filter.
         */
        public void setToolTipText(String toolTipText) {
            checkbox.setToolTipText(toolTipText);
            criteria.setToolTipText(toolTipText);
        }

        private void createControls() {
            checkbox = new JCheckBox();
            criteria = new JComboBox();
            valueControl = new LabeledComponent<JTextField>(" value:", new JTextField());
        }

        private void initializeControls() {
            setToolTipText("<html>&nbsp;Create a binary network with links that satisfy the criteria.");
            setTitle("Dichotomize with links ");

            checkbox.setSelected(false);
            // Receivers are the criteria combo and the value field; enableReceivers(false) sets
            // their starting state to match the unticked checkbox.
            ButtonTriggerEnable bte = new ButtonTriggerEnable(checkbox);
            bte.addReceiver(criteria);
            bte.addReceiver(valueControl);
            bte.enableReceivers(false);

            // Capping the height at 21 pixels keeps the combo and the value field from growing
            // taller than one row inside the horizontal box.
            criteria.setMaximumSize(new Dimension(criteria.getMaximumSize().width,21));
            // The first item added becomes the combo's selection, so lessThan is the default
            // criteria.
            criteria.addItem(TransformParameters.DichotomizeCriteria.lessThan);
            criteria.addItem(TransformParameters.DichotomizeCriteria.lessThanEquals);
            criteria.addItem(TransformParameters.DichotomizeCriteria.equals);
            criteria.addItem(TransformParameters.DichotomizeCriteria.notEquals);
            criteria.addItem(TransformParameters.DichotomizeCriteria.greaterThanEquals);
            criteria.addItem(TransformParameters.DichotomizeCriteria.greaterThan);

            valueControl.setMaximumSize(new Dimension(valueControl.getMaximumSize().width,21));
            // Starts the field at a value that parses, so getCutoff() works if the user never
            // types a cutoff.
            valueControl.getComponent().setText("0.0");
        }

        private void layoutControls() {
            Box box = new Box(BoxLayout.X_AXIS);

            box.add(WindowUtils.alignLeft(checkbox));
            box.add(WindowUtils.alignLeft(criteria));
            box.add(WindowUtils.alignLeft(valueControl));

            this.setLayout(new BorderLayout());
            this.add(box, BorderLayout.NORTH);
        }
    }

    /**
     * Check box with a nodeset id and type, for combining the selected nodesets into one
     * (used by the report panels' nodeset and network selector).
     */
    public static class CreateMetaMatrixControl extends WindowUtils.VerticalBoxPanel implements com.jidesoft.swing.Selectable {
        /**
         * Checkbox with an ID field and a nodeset type combo on an indented row below it. Choosing
         * a type copies its name into the ID field, and isSelected(), getNodesetId() and
         * getNodesetType() read the three inputs back.
         */
        private final String instructions = "<html>Combine all selected nodesets into one:";
        private final JCheckBox createMetaMatrixSelector = new JCheckBox(instructions, false);
        private final JTextField nodesetIdField = new JTextField("Unknown");
        private final JComboBox nodesetTypeSelector = new JComboBox(OrganizationFactory.NodesetType.getCanonicalTypes());

        public CreateMetaMatrixControl() {
            alignLeft(createMetaMatrixSelector);
            // The initial type is set before the listener is added, so this selection does not
            // fire it and the ID field keeps "Unknown".
            nodesetTypeSelector.setSelectedItem(OrganizationFactory.NodesetType.Unknown);
            nodesetTypeSelector.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    nodesetIdField.setText(getNodesetType().getName());
                }
            });
            // Column 0 fills the width with the label and ID field, column 1 is a 3 pixel gap, and
            // column 2 takes the type combo at its preferred width.
            javax.swing.JPanel panel = new javax.swing.JPanel(new info.clearthought.layout.TableLayout(new double[][]{
                    {info.clearthought.layout.TableLayout.FILL, 3, info.clearthought.layout.TableLayout.PREFERRED}, // columns
                    {info.clearthought.layout.TableLayout.PREFERRED} // rows
            }));
            panel.add(new LabeledComponent("Nodeset:", nodesetIdField), "0, 0");
            panel.add(nodesetTypeSelector, "2, 0");
            indentLeft(panel, 25);
            // Links the ID field and type combo to the checkbox through ButtonTriggerEnable.
            ButtonTriggerEnable.Create(createMetaMatrixSelector, nodesetIdField, nodesetTypeSelector);
        }

        public boolean isSelected() {
            return createMetaMatrixSelector.isSelected();
        }

        public OrganizationFactory.NodesetType getNodesetType() {
            return (OrganizationFactory.NodesetType) nodesetTypeSelector.getSelectedItem();
        }

        public String getNodesetId() {
            return nodesetIdField.getText();
        }

        public void setSelected(boolean value) {
            createMetaMatrixSelector.setSelected(value);
        }

        /**
         * Flips the checkbox's current state; used through the Selectable interface that this
         * class implements.
         */
        public void invertSelected() {
            createMetaMatrixSelector.setSelected(!isSelected());
        }
    }
}
