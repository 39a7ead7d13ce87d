/*
 * Lets the user pick which header columns supply each link's source, target and optional weight,
 * with a data type and nodeset type for each node column and directed/self-loop flags for the
 * links. pullState fills the controls from the controller's header list model, and any item change
 * in them marks the page dirty. validateControlState rejects differing source and target data
 * types when both nodesets share an id (compared ignoring case); otherwise, if the page is dirty,
 * it pushes the graph info, the three column infos and the edge traits to the controller. On
 * opening, the page reloads from the controller only after a FILE_INFO change has marked it stale.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.gui.util.WindowUtils.VerticalFormPanel;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleColumnType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * This panel shows the header file entries so the user may select
 * the source column, the target column and weight column. This panel
 * also allows the user to select the link traits:
 * <ul>
 * <li>Directed
 * <li>Weighted
 * <li>Allow self loops
 * </ul>
 */
public class LargeScaleColumnInfoPanel extends LargeScalePanel {
    /**
     * These four controls are built in createContentPanel; pullState, pushState and
     * validateControlState dereference them, so the content panel must exist before any of those
     * run.
     */
    private NodeControl sourceControl;
    private NodeControl targetControl;
    private WeightControl weightControl;
    private EdgeTraitsControl traitsControl;

    public LargeScaleColumnInfoPanel(LargeScaleGuiController g) {
        super(g, "Columns");
    }

    @Override
    public JPanel createContentPanel() {
        sourceControl = new NodeControl();
        targetControl = new NodeControl();
        weightControl = new WeightControl();
        traitsControl = new EdgeTraitsControl();

        // One listener is shared by all four controls: any item change in any of them sets the
        // dirty flag, and that flag is what makes validateControlState push the selections to the
        // controller.
        ItemListener stateChangeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                LargeScaleColumnInfoPanel.this.setDirty(true);
            }
        };
        sourceControl.addListener(stateChangeListener);
        targetControl.addListener(stateChangeListener);
        weightControl.addListener(stateChangeListener);
        traitsControl.addListener(stateChangeListener);

        // the labels for the columns
        //
        VerticalFormPanel p = new VerticalFormPanel(10, 5, TableLayout.FILL, TableLayout.FILL, TableLayout.FILL);
        p.addRow("Source column:", "Target column:", "Weight column:");
        p.addRow(sourceControl, targetControl, WindowUtils.wrapTop(weightControl));

        // the entire content panel
        //
        VerticalBoxPanel panel = new VerticalBoxPanel();
        panel.alignLeft(p);
        panel.alignLeft("Specify how to create links from the file:");
        panel.strut(3);
        panel.alignLeft(traitsControl);

        this.panel.add(panel, BorderLayout.CENTER);
        return this.panel;
    }

    @Override
    public void pageOpened() {
        // Reload only when a FILE_INFO change has set the stale flag, so reopening the page at
        // other times keeps the user's current selections.
        if (isStale()) {
            pullState();
            setStale(false);
        }
    }

    @Override
    public boolean validateControlState() {
        // Rebuilt from the current nodeset type combos rather than read from the controller, so
        // the check reflects unsaved edits.
        GraphInfo graphInfo = getGraphInfo();

        // unimodal networks need the same data type for source and target
        //
        if (graphInfo.sourceNodeset.id.equalsIgnoreCase(graphInfo.targetNodeset.id) &&
            sourceControl.getColumnInfo().dataType != targetControl.getColumnInfo().dataType) {
            JOptionPane.showMessageDialog(this, "<html>Unimodal networks must have the same data type<br>for the source and target node columns.",
                "Invalid Data Types", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // write state information
        //
        if (isDirty()) {
            pushState();
        }
        return true;
    }

    private GraphInfo getGraphInfo() {
        // The graph id is always "network"; only the two nodeset infos vary with the selections.
        return new GraphInfo("network", sourceControl.getNodesetInfo(), targetControl.getNodesetInfo());
    }

    @Override
    protected void pushState() {
        getController().setGraphInfo(getGraphInfo());

        // getColumnInfo builds a new LargeScaleColumnInfo on each call, so setting the type here
        // affects only the object handed to the controller.
        LargeScaleColumnInfo temp = sourceControl.getColumnInfo();
        temp.type = LargeScaleColumnType.SOURCE_NODE_NAME;
        getController().setSourceColumn(temp);

        temp = targetControl.getColumnInfo();
        temp.type = LargeScaleColumnType.TARGET_NODE_NAME;
        getController().setTargetColumn(temp);

        // When "<None>" is chosen this passes null as the weight column.
        getController().setWeightColumn(weightControl.getColumnInfo());

        GraphEdgeTraits traits = new GraphEdgeTraits();
        // weighted depends only on whether a weight column is chosen; the traits control below
        // fills in the directed and self-loop flags and does not touch this one.
        traits.weighted = weightControl.getColumnInfo() != null;

        // traits from traits control
        //
        traitsControl.populate(traits);

        // update controller
        //
        getController().setGraphEdgeTraits(traits);

        // Cleared after the push so that a later validation with no edits does not push again.
        setDirty(false);
    }

    @Override
    void pullState() {
        HeaderListModel headerList = getController().getHeaderListModel();

        // number of columns in the header list model
        //
        int headerModelSize = headerList.getSize();

        // The source defaults to header index 0 and the target to index 1;
        // ComboBoxUtils.safeSelectIndex performs the selection.
        sourceControl.initialize(headerList, 0);
        targetControl.initialize(headerList, 1);
        // The last header is the weight default; for example, headers [from, to, count] give
        // count. An empty list passes null, and WeightControl only uses the default when there are
        // at least three headers.
        weightControl.initialize(headerList, headerList.getSize() > 0 ? headerList.getHeader(headerModelSize - 1) : null);

        // The page stays dirty when the controller lacks graph info or either node column, so the
        // next validation pushes even if the user made no edits.
        setDirty(getController().getGraphInfo() == null ||
            getController().getSourceColumn() == null ||
            getController().getTargetColumn() == null);
    }

    @Override
    void clearState() {
    }

    @Override
    void stateChanged(LargeScaleGuiController.ChangeType c) {
        // Only FILE_INFO marks the page stale; every other change type is ignored here.
        switch (c) {
            case FILE_INFO:
                setStale(true);
                break;
        }
    }

    /**
     * Both checkboxes start selected; populate copies them into a GraphEdgeTraits the caller has
     * already created.
     */
    class EdgeTraitsControl extends VerticalBoxPanel {
        JCheckBox directed = new JCheckBox("Create directed links", true);
        JCheckBox allowSelfLoops = new JCheckBox("Create self-loop links", true);

        EdgeTraitsControl() {
            alignLeft(directed, allowSelfLoops);
        }

        public void addListener(ItemListener listener) {
            directed.addItemListener(listener);
            allowSelfLoops.addItemListener(listener);
        }

        public void populate(GraphEdgeTraits traits) {
            traits.directed = directed.isSelected();
            traits.allowSelfLoops = allowSelfLoops.isSelected();
        }
    }

    /**
     * Weight column picker whose first entry is the NONE sentinel; its data type combo is disabled
     * while NONE is selected.
     */
    class WeightControl extends VerticalBoxPanel {
        private static final String NONE = "<None>";

        JComboBox<Object> headerComboBox = new JComboBox<Object>();
        JComboBox<LargeScaleDataType> dataType;

        WeightControl() {
            headerComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    // A reference comparison suffices because the same NONE constant is both added
                    // to the list and compared against.
                    boolean active = headerComboBox.getSelectedItem() != NONE;
                    dataType.setEnabled(active);
                }
            });

            dataType = new JComboBox<LargeScaleDataType>(LargeScaleDataType.getEdgeWeightTypes());

            alignLeft(headerComboBox);
            strut(3);
            alignLeft(dataType);
        }

        public void addListener(ItemListener listener) {
            headerComboBox.addItemListener(listener);
            dataType.addItemListener(listener);
        }

        void initialize(HeaderListModel headerListModel, Header defaultHeader) {
            // add none entry to header list
            //
            List<Object> headerList = new ArrayList<Object>();
            headerList.add(NONE);
            headerList.addAll(headerListModel.getHeaderList());
            ComboBoxUtils.populate(headerComboBox, headerList);

            // default to NONE unless there are at least 3 columns
            //
            if (headerListModel.getHeaderList().size() < 3) {
                headerComboBox.setSelectedItem(NONE);
            } else {
                headerComboBox.setSelectedItem(defaultHeader);
            }
        }

        LargeScaleColumnInfo getColumnInfo() {
            // NONE means there is no weight column: null is returned, and pushState then records
            // the links as unweighted.
            if (headerComboBox.getSelectedItem() == NONE) {
                return null;
            }

            LargeScaleColumnInfo info = new LargeScaleColumnInfo();
            // Uses the header's own ordinal, not its combo position, which is shifted by one by
            // the NONE entry.
            info.index = ((Header) headerComboBox.getSelectedItem()).getOrdinal();
            info.type = LargeScaleColumnType.LINK_VALUE;
            info.dataType = (LargeScaleDataType) dataType.getSelectedItem();

            return info;
        }

        public void clearState() {
        }
    }

    /**
     * Picker for one link endpoint: a header, a node-name data type, a nodeset type, and an index
     * option that is offered only for integer data types.
     */
    class NodeControl extends VerticalBoxPanel {
        JComboBox<Header> header = new JComboBox<Header>();
        JComboBox<NodesetType> nodesetType = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes());
        JComboBox<LargeScaleDataType> dataType = new JComboBox<LargeScaleDataType>(LargeScaleDataType.getNodeNameTypes());
        JCheckBox labelsAreNodeIndices;
        JFormattedTextField maxColumnValue;

        NodeControl() {
            dataType.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    enableLabelsAreNodeIndicesByDataType();
                }
            });

            labelsAreNodeIndices = new JCheckBox("Labels are node indices:", false);
            JLabel maxColumnLabel = new JLabel("Max label:");

            maxColumnValue = new JFormattedTextField(new Integer(0));

            // The label and the max column value are only enabled with the checkbox.
            //
            ButtonTriggerEnable.Create(labelsAreNodeIndices, maxColumnLabel, maxColumnValue);

            alignLeft(header);
            strut(3);
            alignLeft(dataType);
            strut(3);
            alignLeft(nodesetType);
            strut(10);
            alignLeft(labelsAreNodeIndices);
            alignLeft(2, maxColumnLabel, maxColumnValue);
        }

        public void addListener(ItemListener listener) {
            header.addItemListener(listener);
            nodesetType.addItemListener(listener);
            dataType.addItemListener(listener);
            labelsAreNodeIndices.addItemListener(listener);
        }

        protected void enableLabelsAreNodeIndicesByDataType() {
            LargeScaleDataType nodeType = (LargeScaleDataType) dataType.getSelectedItem();
            // Only INTEGER_ZERO_BASED and INTEGER_ONE_BASED enable the checkbox and the max field;
            // for any other type both are disabled, and isLabelsAreIndices then reports false even
            // if the box is still ticked.
            boolean active = nodeType == LargeScaleDataType.INTEGER_ZERO_BASED || nodeType == LargeScaleDataType.INTEGER_ONE_BASED;
            labelsAreNodeIndices.setEnabled(active);
            maxColumnValue.setEnabled(active);
        }

        void initialize(HeaderListModel headerListModel, int defaultIndex) {
            ComboBoxUtils.populate(header, headerListModel.getHeaderList());
            ComboBoxUtils.safeSelectIndex(header, defaultIndex);
        }

        LargeScaleColumnInfo getColumnInfo() {
            // no column selected
            //
            if (header.getSelectedItem() == "<Select...>") {
                return null;
            }

            LargeScaleColumnInfo info = new LargeScaleColumnInfo();
            // index is the header's ordinal in the file's header list.
            info.index = ((Header) header.getSelectedItem()).getOrdinal();
            info.dataType = (LargeScaleDataType) dataType.getSelectedItem();
            info.labelsAreIndices = isLabelsAreIndices();
            // Copied whether or not labels are indices; the field starts at 0.
            info.maximumLabelValue = (Integer) maxColumnValue.getValue();
            return info;
        }

        private boolean isLabelsAreIndices() {
            // Requires enabled as well as selected, so a ticked box left over from an integer data
            // type does not count.
            return labelsAreNodeIndices.isEnabled() && labelsAreNodeIndices.isSelected();
        }

        NodesetInfo getNodesetInfo() {
            NodesetType type = (NodesetType) nodesetType.getSelectedItem();

            return new NodesetInfo(type.getName(), type);
        }

        public void setMaxColumnValue(int maxValue) {
            // The new maximum is applied only while labels are indices; otherwise the field keeps
            // its current value.
            if (isLabelsAreIndices()) {
                maxColumnValue.setValue(maxValue);
            }
        }
    }
}
