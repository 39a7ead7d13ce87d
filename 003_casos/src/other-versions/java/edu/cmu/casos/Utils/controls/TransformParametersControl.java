/*
 * Builds one Swing selector control for each transform operation named in a TransformParameters
 * object, stacks them vertically, and reads the user's choices back into a new
 * TransformParameters. The constructor first creates the controls and records them both in typed
 * fields and in a map keyed by operation, then lays them out in the order of the operation list.
 * populate fills the attribute and graph-id combo boxes from a meta-network, and setEnabled and
 * setSelected push state from another parameter set onto the controls. getParameters walks the
 * same operation list and keeps only controls that are both enabled and selected, copying each
 * one's extra settings such as cutoff, method or graph id. The nested classes supply the checkbox,
 * dichotomize, graph-id and nodeset-creation controls the map holds.
 */
package edu.cmu.casos.Utils.controls;

import com.jidesoft.swing.Selectable;
import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters.ConformMethod;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters.DichotomizeCriteria;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters.Operation;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters.SymmetrizeMethod;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters.UnionIntersectMethod;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix.MetaMatrixUnionTypes;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This allows the transform parameters to be selected.
 *
 * @see TransformParameters
 */
@SuppressWarnings("serial")
public class TransformParametersControl extends JComponent {
    /**
     * Label placed first in every graph-id combo box; GraphIdComboBox.getSelectedGraphId reports
     * it as an empty id.
     */
    public static String ENTIRE_META_NETWORK = "Entire meta-network";
    /////////////////////////////////////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////////////////////////////////////
    private DichotomizeControl dichotomize;
    /**
     * Every control field is assigned only when its operation appears in the constructor's
     * operation list; otherwise it stays null.
     */
    private DichotomizeControl filterEdges;
    private CheckBoxControl binarize;
    private CheckComboBoxControl conform;
    private CheckComboBoxControl symmetrize;
    private CheckBoxControl createImplicitLocationGraphs;
    private CheckComboBoxControl createPartitionGraphs;
    private CheckBoxControl transposeGraphsByPrecedence;
    private CheckComboBoxControl combineUnimodalGraphsByType;
    private CheckComboBoxControl combineBimodalGraphsByType;
    private CheckBoxControl createUnionGraphs;
    private CheckBoxControl transposeGraph;
    /**
     * Generic checkbox-plus-component control whose component is a graph-id combo box, filled by
     * populate.
     */
    private CheckBoxLabeledComponent<GraphIdComboBox> removeIsolates;
    private CheckBoxLabeledComponent<GraphIdComboBox> removePendants;
    private CheckBoxControl removeSelfLoops;
    private CreateMetaMatrixControl createMetaMatrix;

    /**
     * Associates each operation with its selector control; operations without a control are absent.
     */
    private final Map<Operation, JComponent> operationComponentMap = new HashMap<Operation, JComponent>();
    /**
     * Operation list given at construction; getParameters iterates it, so only operations named
     * here can ever be returned.
     */
    private TransformParameters transformParameters;

    /////////////////////////////////////////////////////////////////////////
    // Construction and Initialization
    /////////////////////////////////////////////////////////////////////////

    public TransformParametersControl(final TransformParameters transformParameters) {
        // Order matters: layoutControls reads operationComponentMap, which createOperationControls
        // fills, so layout must come second.
        this.transformParameters = transformParameters;
        createOperationControls(transformParameters);
        layoutControls(transformParameters);
    }

    /**
     * Populate the possible attributes, graphs, and nodesets associated with
     * the specified metamatrix.
     *
     * @param metaMatrix
     */
    public void populate(MetaMatrix metaMatrix) {
        // Wraps the single meta-network so both overloads share the same population logic.
        populate(new MetaMatrixUnionTypes(metaMatrix));
    }

    /**
     * Populate the possible attributes, graphs, and nodesets associated with
     * the specified matrix set.
     *
     * @param matrixSet
     */
    public void populate(MetaMatrixUnionTypes matrixSet) {
        // Copies the attribute ids into a list so they can be sorted without touching the source
        // collection.
        ArrayList<String> attributes = new ArrayList<String>(matrixSet.getAttributeIds());
        // Each control is null-checked because it exists only if its operation was in the
        // constructor's list.
        if (createPartitionGraphs != null) {
            // Items are cleared first so repeated calls replace rather than append.
            createPartitionGraphs.removeAllItems();
            if (attributes.isEmpty()) {
                // With no attributes there is nothing to partition by, so the whole control is
                // disabled.
                createPartitionGraphs.setEnabled(false);
            } else {
                createPartitionGraphs.setEnabledCheckbox(true);
                // Sorted so attributes appear alphabetically, e.g. ids {role, gender} list as
                // gender, role.
                Collections.sort(attributes);
                for (String attribute : attributes)
                    createPartitionGraphs.addItem(attribute);
            }
        }
        if (removeIsolates != null) {
            // Each graph-id box receives the same sorted graph list headed by the
            // entire-meta-network entry.
            removeIsolates.getComponent().populate(matrixSet);
        }
        if (removePendants != null) {
            removePendants.getComponent().populate(matrixSet);
        }
    }

    /**
     * This lays out the controls for the reduced form of options, grouped into
     * unimodal and bimodal network options.
     */
    public void layoutAsReducedFormPanel() {
        // Defaults the symmetrize method to Sum for this reduced layout; this and the controls
        // placed below must have been created from the constructor's operation list.
        symmetrize.setSelectedItem(SymmetrizeMethod.Sum);
        setLayout(new BorderLayout());
        // Removes the layout built at construction so only the grouped subset of controls is
        // shown.
        removeAll();
        // Add controls
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(new TitledSeparator("Unimodal Network Options"));
        panel.strut(3);
        panel.indentLeft(removeSelfLoops, 3);
        panel.indentLeft(symmetrize, 3);
        panel.indentLeft(combineUnimodalGraphsByType, 3);
        panel.strut(3);
        panel.alignLeft(new TitledSeparator("Bimodal Network Options"));
        panel.strut(3);
        panel.indentLeft(transposeGraphsByPrecedence, 3);
        panel.indentLeft(combineBimodalGraphsByType, 3);
        add(panel, BorderLayout.NORTH);
    }

    /**
     * Enables the operation options specified.
     *
     * @param parameters
     */
    public void setEnabled(TransformParameters parameters) {
        // Each mapped control is enabled exactly when its operation is present in the given
        // parameters, so controls for absent operations become disabled and getParameters will
        // then skip them.
        for (Entry<Operation, JComponent> entry : operationComponentMap.entrySet()) {
            entry.getValue().setEnabled(parameters.isOperation(entry.getKey()));
        }
    }


    /**
     * Selects the specified options.
     *
     * @param parameters
     */
    public void setSelected(TransformParameters parameters) {
        for (Entry<Operation, JComponent> entry : operationComponentMap.entrySet()) {
            // Casts each control to Selectable, so every control placed in the map is expected to
            // implement that interface.
            Selectable selectable = (Selectable) entry.getValue();
            selectable.setSelected(parameters.isOperation(entry.getKey()));
        }
    }

    /**
     * Get the transform parameters from the control.
     *
     * @return The selected parameters.
     */
    public TransformParameters getParameters() {
        // Starts from a fresh parameter object and adds only the operations the user has chosen.
        TransformParameters result = new TransformParameters(false);

        for (Operation operation : transformParameters.getOperationList()) {

            // Operations with no control return null here and are skipped.
            JComponent component = operationComponentMap.get(operation);
            Selectable selectable = (component != null) ? (Selectable) component : null;
            if (selectable != null) { // May be not present
                // Both checks are required: a control disabled by setEnabled still reports its
                // selection, and must not contribute an operation.
                if (selectable.isEnabled() && selectable.isSelected()) {
                    result.addOperation(operation);
                    // Operations with extra settings copy them from their control; plain checkbox
                    // operations need only the addOperation call.
                    if (Operation.DICHOTOMIZE == operation) {
                        result.setDichotomizeCriteria(dichotomize.getCriteria());
                        // The cutoff comes from parsing the text field, e.g. text "2.5" yields
                        // 2.5; non-numeric text makes Float.valueOf throw NumberFormatException
                        // out of this method.
                        result.setDichotomizeCutoff(dichotomize.getCutoff());
                    } else if (Operation.FILTER_EDGES == operation) {
                        result.setFilterEdgesCriteria(filterEdges.getCriteria());
                        result.setFilterEdgesCutoff(filterEdges.getCutoff());
                    } else if (Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE == operation) {
                        result.setCombineBimodalGraphsByTypeMethod((UnionIntersectMethod) combineBimodalGraphsByType.getSelectedItem());
                    } else if (Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE == operation) {
                        result.setCombineUnimodalGraphsByTypeMethod((UnionIntersectMethod) combineUnimodalGraphsByType.getSelectedItem());
                    } else if (Operation.CONFORM == operation) {
                        result.setConformMethod((ConformMethod) conform.getSelectedItem());
                    } else if (Operation.SYMMETRIZE == operation) {
                        result.setSymmetrizeMethod((SymmetrizeMethod) symmetrize.getSelectedItem());
                    } else if (Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS == operation) {
                        // Stores the chosen attribute as a string; this reads the combo box's
                        // current item, so an item must be selected when the operation is
                        // selected.
                        result.setCreatePartitionGraphsAttribute(createPartitionGraphs.getSelectedItem().toString());
                    } else if (Operation.CREATE_METAMATRIX == operation) {
                        result.setCreateMetaMatrixNodesetId(createMetaMatrix.getNodesetId());
                        // The nodeset type is stored by its name string rather than as the type
                        // object.
                        result.setCreateMetaMatrixNodesetType(createMetaMatrix.getNodesetType().getName());
                    } else if (Operation.REMOVE_ISOLATES == operation) {
                        // Yields an empty string when the entire meta-network entry or nothing is
                        // selected.
                        result.setRemoveIsolatesGraphId(removeIsolates.getComponent().getSelectedGraphId());
                    } else if (Operation.REMOVE_PENDANTS == operation) {
                        result.setRemovePendantsGraphId(removePendants.getComponent().getSelectedGraphId());
                    }
                }
            }
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    // Private
    /////////////////////////////////////////////////////////////////////////

    private void createOperationControls(TransformParameters parameters) {
        // Walks the operation list once; each match also assigns the corresponding typed field
        // used later by populate and getParameters.
        for (Operation operation : parameters.getOperationList()) {
            JComponent component = createOperationControl(operation);
            if (component != null) {
                // Only operations with a control enter the map, so the map's key set is the set of
                // user-selectable operations.
                operationComponentMap.put(operation, component);
            }
        }
    }

    /**
     * Creates the control for one operation, initialises its label, tooltip, items and initial
     * selection, and returns null for any operation not matched below.
     */
    private JComponent createOperationControl(Operation operation) {
        if (Operation.DICHOTOMIZE == operation) {
            // Dichotomize and filter-edges share DichotomizeControl; this one keeps the control's
            // default title and tooltip.
            dichotomize = new DichotomizeControl();
            dichotomize.setSelected(false);
            return dichotomize;
        } else if (Operation.FILTER_EDGES == operation) {
            // Same control type as dichotomize, retitled and re-tooltipped so it reads as link
            // removal.
            filterEdges = new DichotomizeControl();
            filterEdges.setToolTipText("<html>Remove links according to the specified criteria.");
            filterEdges.setTitle("Remove links");
            filterEdges.setSelected(false);
            return filterEdges;
        } else if (Operation.BINARIZE == operation) {
            binarize = new CheckBoxControl("Binarize (set link values to one)", false);
            binarize.setToolTipText("<html>Make all existing links have a value of one.<br>" +
                    "The resulting network has binary link values.");
            return binarize;
        } else if (Operation.REMOVE_ISOLATES == operation) {
            // The combo box starts empty until populate supplies graph ids.
            removeIsolates = new CheckBoxLabeledComponent<GraphIdComboBox>("Remove isolates based on ", new GraphIdComboBox());
            removeIsolates.setToolTipText("<html>Remove nodes that do not have any links.");
            return removeIsolates;
        } else if (Operation.REMOVE_PENDANTS == operation) {
            removePendants = new CheckBoxLabeledComponent<GraphIdComboBox>("Remove pendants based on ", new GraphIdComboBox());
            removePendants.setToolTipText("<html>Remove nodes are linked to exactly one other node.");
            return removePendants;
        } else if (Operation.REMOVE_SELF_LOOPS == operation) {
            // Uses the one-argument constructor, so it starts unselected like the others.
            removeSelfLoops = new CheckBoxControl("Remove self loops");
            removeSelfLoops.setToolTipText("<html>Remove self-loops (links on the diagonal) in networks.");
            return removeSelfLoops;
        } else if (Operation.CREATE_UNION_GRAPHS == operation) {
            createUnionGraphs = new CheckBoxControl("Create union networks", false);
            createUnionGraphs.setToolTipText("<html>Creates new networks that are the union of networks of the same type.<br>" +
                    "For example, if there are two Agent x Agent networks <b>communication</b> and <b>kinship</b>," +
                    "<br>then a network is created that is their union.<br>The input networks to the union are <b>" +
                    "not</b> deleted.");
            return createUnionGraphs;
        } else if (Operation.CREATE_METAMATRIX == operation) {
            createMetaMatrix = new CreateMetaMatrixControl();
            createMetaMatrix.setToolTipText("<html>Combine the networks into a single matrix with a single nodeset.</html>");
            return createMetaMatrix;
        } else if (Operation.TRANSPOSE == operation) {
            transposeGraph = new CheckBoxControl("Transpose the network", false);
            transposeGraph.setToolTipText("<html>Create a new network that is the transpose.");
            return transposeGraph;
        } else if (Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS == operation) {
            // Starts empty; populate supplies the attribute items or disables the control.
            createPartitionGraphs = new CheckComboBoxControl("Create partition networks by attribute:");
            createPartitionGraphs.setToolTipText("<html>Create new networks based on a node attribute partition.<br>" +
                    "For example, an agent node with the attribute <b>gender</b> would partition an Agent x Agent network into" +
                    "<br>four new Agent x Agent networks that partition the links.<br>" +
                    "The new networks would contains links between male/male, male/female, female/male, and female/female.</html>");
            return createPartitionGraphs;
        } else if (Operation.CONFORM == operation) {
            conform = new CheckComboBoxControl("Conform meta-networks by method:");
            conform.setToolTipText("<html>This makes each meta-network have the same nodes. The Union method adds nodes and the Intersect method removes nodes to achieve the same sets of node.");
            // The combo box is seeded with every ConformMethod value.
            conform.addItems(ConformMethod.values());
            return conform;
        } else if (Operation.SYMMETRIZE == operation) {
            symmetrize = new CheckComboBoxControl("Symmetrize by method:");
            symmetrize.setToolTipText("<html>Make all links bi-directional either by adding or removing uni-directional links.");
            // Seeded with every SymmetrizeMethod value; layoutAsReducedFormPanel later selects
            // Sum.
            symmetrize.addItems(SymmetrizeMethod.values());
            return symmetrize;
        } else if (Operation.CREATE_IMPLICIT_LOCATION_GRAPHS == operation) {
            createImplicitLocationGraphs = new CheckBoxControl("Create implicit locations and networks", false);
            createImplicitLocationGraphs.setToolTipText("<html>For a meta-network without a locations nodeset but with Agents or Organizations" +
                    "<br>having latitude and longitude attributes, this does the following:<br>" +
                    "<ul><li>Creates a location nodeset populated with the agent and organization locations" +
                    "<li>Creates networks linking each agent and organization to its location");
            return createImplicitLocationGraphs;
        } else if (Operation.TRANSPOSE_BY_NODESET_ORDER == operation) {
            transposeGraphsByPrecedence = new CheckBoxControl("Transpose networks according to node precedence", false);
            transposeGraphsByPrecedence.setToolTipText("<html>This transposes bi-modal networks to ensure that certain nodesets appear first." +
                    "<br>The nodeset class order, from first to last, is:" +
                    "<ul><li>Agent" +
                    "<li>Organization" +
                    "<li>Knowledge" +
                    "<li>Resource" +
                    "<li>Belief" +
                    "<li>Event" +
                    "<li>Task" +
                    "<li>Location</ul>" +
                    "For example: the Knowledge x Agent network would be transposed<br>to an Agent x Knowledge network so that the Agent nodeset is first.");
            return transposeGraphsByPrecedence;
        } else if (Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE == operation) {
            combineUnimodalGraphsByType = new CheckComboBoxControl("Combine networks of the same type using method: ");
            combineUnimodalGraphsByType.setToolTipText("<html>This combines (unions) all uni-modal networks of the same type." +
                    "<br>Specifically, the following operations are done:" +
                    "<ul><li>Bi-modal networks of the same source and target nodeset class are combined using the selected method." +
                    "<li>The new union network is called &lt;Nodeset Class&gt; x &lt;Nodeset Class&gt;" +
                    "<li>The input networks to the union are deleted.</ul>" +
                    "For example: the Agent x Agent networks called Friendship, Work Colleagues, and Family" +
                    "<br>would be combined into one Agent x Agent network.");
            // Both combine controls offer the same UnionIntersectMethod choices.
            combineUnimodalGraphsByType.addItems(UnionIntersectMethod.values());
            return combineUnimodalGraphsByType;
        } else if (Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE == operation) {
            combineBimodalGraphsByType = new CheckComboBoxControl("Combine networks of the same type using method: ");
            combineBimodalGraphsByType.setToolTipText("<html>This combines (unions) all bi-modal networks of the same type." +
                    "<br>Specifically, the following operations are done:" +
                    "<ul><li>Uni-modal networks of the same source and target nodeset class are combined using the selected method." +
                    "<li>The new union network is called &lt;Source Class&gt; x &lt;Target Class&gt;" +
                    "<li>The input networks to the union are deleted.</ul>" +
                    "For example: the Agent x Knowledge networks called Skills, Cognitive Skills, and Special Skills" +
                    "<br>would be combined into one Agent x Knowledge network.");
            combineBimodalGraphsByType.addItems(UnionIntersectMethod.values());
            return combineBimodalGraphsByType;
        }
        // Unmatched operations get no control and are left out of the map and the layout.
        return null;
    }

    @SuppressWarnings("unchecked")
    private void layoutControls(TransformParameters parameters) {
        // Controls are placed at the top of a BorderLayout so they keep their preferred heights.
        setLayout(new BorderLayout());
        // Add controls
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        // Layout order follows the operation list, not the order of the branches in
        // createOperationControl.
        for (Operation operation : parameters.getOperationList()) {
            JComponent component = operationComponentMap.get(operation);
            if (component != null) {
                panel.alignLeft(component);
            }
        }
        add(panel, BorderLayout.NORTH);
    }

    /**
     * Combo box of graph ids, headed by an entry for the entire meta-network.
     */
    public static class GraphIdComboBox extends JComboBox {
        /**
         * Returns the selected graph id, or an empty string when nothing is selected or the
         * entire-meta-network entry is chosen.
         */
        public String getSelectedGraphId() {
            Object selectedItem = getSelectedItem();
            if (null != selectedItem) {
                // Reference comparison works because populate inserts that very String object, so
                // only the header entry matches.
                if (selectedItem != ENTIRE_META_NETWORK) {
                    return (String) selectedItem;
                }
            }
            return "";
        }

        /**
         * Builds the item list: graph ids sorted, then the header entry inserted at index 0 so it
         * always comes first, e.g. ids [kin, comm] become [Entire meta-network, comm, kin].
         */
        private void populate(MetaMatrixUnionTypes matrixSet) {
            List<String> ids = new ArrayList<String>();
            ids.addAll(matrixSet.getGraphIds());
            Collections.sort(ids);
            ids.add(0, ENTIRE_META_NETWORK);
            setItems(ids);
        }

        private <T> void setItems(List<T> items) {
            // Clears old items so a second populate call replaces the list.
            removeAllItems();
            for (T item : items) addItem(item);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Inner Classes
    /////////////////////////////////////////////////////////////////////////


    /**
     * Implements a simple selectable control.
     */
    public static class CheckBoxControl extends JCheckBox implements Selectable {
        /**
         * Creates a checkbox with the given label and initial selection state.
         */
        public CheckBoxControl(String name, boolean selected) {
            super(name, selected);
        }

        public CheckBoxControl(String name) {
            super(name);
        }

        /**
         * Flips the current selection state.
         */
        public void invertSelected() {
            setSelected(!isSelected());
        }
    }


    /**
     * Checkbox that enables a criteria combo box and a cutoff text field; used for both
     * dichotomize and link-removal operations.
     */
    public static class DichotomizeControl extends JComponent implements Selectable {
        final JCheckBox checkbox = new JCheckBox();
        final JComboBox criteria = new JComboBox(DichotomizeCriteria.values());
        /**
         * Default cutoff text, parsed by getCutoff.
         */
        final JTextField value = new JTextField("0.0");

        public DichotomizeControl() {
            setToolTipText("<html>&nbsp;Create a binary network with links that satisfy the criteria.");
            setTitle("Dichotomize with links ");
            // Ties the enabled state of the criteria box and cutoff field to the checkbox, and
            // starts them disabled so they only become editable once the box is ticked.
            ButtonTriggerEnable bte = new ButtonTriggerEnable(checkbox);
            bte.addReceiver(criteria);
            bte.addReceiver(value);
            bte.enableReceivers(false);
            Box box = new Box(BoxLayout.X_AXIS);
            // Checkbox, criteria and value sit in a single horizontal row.
            WindowUtils.alignLeft(box, checkbox, criteria, value);
            setLayout(new BorderLayout());
            // The row is placed at the top of a BorderLayout so it keeps its preferred height.
            add(box, BorderLayout.NORTH);
        }

        public boolean isSelected() {
            // Counts as selected only if the checkbox itself is enabled and ticked.
            return checkbox.isEnabled() && checkbox.isSelected();
        }

        public DichotomizeCriteria getCriteria() {
            // Returns the criterion chosen in the combo box, drawn from the DichotomizeCriteria
            // values.
            return (DichotomizeCriteria) criteria.getSelectedItem();
        }

        public void setSelected(boolean v) {
            checkbox.setSelected(v);
        }

        public float getCutoff() {
            // Parses the cutoff text field; text that is not a number makes Float.valueOf throw
            // NumberFormatException.
            float result = 0f;
            Float f = Float.valueOf(value.getText());
            if (f != null) {
                result = f.floatValue();
            }
            return result;
        }

        public void setTitle(String title) {
            // The title is the checkbox's own label text.
            checkbox.setText(title);
        }

        /**
         * Routes the tooltip to the checkbox and criteria box instead of this container; the
         * cutoff field receives none.
         */
        @Override
        public void setToolTipText(String text) {
            checkbox.setToolTipText(text);
            criteria.setToolTipText(text);
        }

        public void invertSelected() {
            // Uses this control's isSelected, which also requires the checkbox to be enabled.
            setSelected(!isSelected());
        }
    }


    /**
     * Implements a selectable control that lets the user combine the selected nodesets into one
     * with a chosen id and type.
     */
    public static class CreateMetaMatrixControl extends WindowUtils.VerticalBoxPanel implements Selectable {
        /**
         * Checkbox label, marked as HTML.
         */
        private final String instructions = "<html>Combine all selected nodesets into one:";
        private final JCheckBox createMetaMatrixSelector = new JCheckBox(instructions, false);
        /**
         * Initial id text; changing the type selector overwrites it with that type's name.
         */
        private final JTextField nodesetIdField = new JTextField("Unknown");
        /**
         * Offers the canonical nodeset types.
         */
        private final JComboBox nodesetTypeSelector = new JComboBox(NodesetType.getCanonicalTypes());

        public CreateMetaMatrixControl() {
            alignLeft(createMetaMatrixSelector);
            // Default type is set before the listener is added, so this initial selection leaves
            // the id field unchanged.
            nodesetTypeSelector.setSelectedItem(NodesetType.Unknown);
            nodesetTypeSelector.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // Picking a type replaces any typed id with that type's name, so a custom id
                    // must be entered after choosing the type.
                    nodesetIdField.setText(getNodesetType().getName());
                }
            });
            // Two used columns separated by a 3-pixel gap: the labelled id field fills the width
            // and the type selector takes its preferred size.
            JPanel panel = new JPanel(new TableLayout(new double[][]{
                    {TableLayout.FILL, 3, TableLayout.PREFERRED}, // columns
                    {TableLayout.PREFERRED} // rows
            }));
            panel.add(new LabeledComponent("Nodeset:", nodesetIdField), "0, 0");
            panel.add(nodesetTypeSelector, "2, 0");
            // The id and type row is indented 25 pixels beneath the checkbox.
            indentLeft(panel, 25);
            // Links the checkbox to the id field and type selector through ButtonTriggerEnable.
            ButtonTriggerEnable.Create(createMetaMatrixSelector, nodesetIdField, nodesetTypeSelector);
        }

        public boolean isSelected() {
            // Unlike DichotomizeControl, this ignores the checkbox's enabled state; getParameters
            // checks enablement separately.
            return createMetaMatrixSelector.isSelected();
        }

        public NodesetType getNodesetType() {
            // Returns the type chosen in the selector, which starts as NodesetType.Unknown.
            return (NodesetType) nodesetTypeSelector.getSelectedItem();
        }

        public String getNodesetId() {
            // Returns the text currently in the id field, which may have been overwritten by a
            // type choice.
            return nodesetIdField.getText();
        }

        public void setSelected(boolean value) {
            createMetaMatrixSelector.setSelected(value);
        }

        public void invertSelected() {
            createMetaMatrixSelector.setSelected(!isSelected());
        }
    }
}
