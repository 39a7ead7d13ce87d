package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * A row of per-column controls, one per header, with an optional date control below. Nothing is
 * built until update() is called.
 */
public class HeaderView extends JPanel {
    /** List of controls. */
    private List<ColumnControl> columnControlList;

    /** Nodeset types. */
    private String[] nodesetTypes;
    
    /** Header information. */
    private HeaderListModel headerListModel;


    /** Date column controls*/
    private final DateColumn.DateColumnControl dateColumnControl = new DateColumn.DateColumnControl();
    
    /**
     * Read only while laying out, so a change takes effect at the next update().
     */
    private boolean showDateControl = true;

    /**
     * Constructor that caches header info.
     * @param headerListModel Header info.
     */
    public HeaderView(HeaderListModel headerListModel) {
        this.headerListModel = headerListModel;
        this.nodesetTypes = HeaderListModel.getNodesetTypesWithSelect();
        setLayout(new BorderLayout());
    }

    public boolean isShowDateControl() {
        return showDateControl;
    }

    public void setShowDateControl(boolean showDateControl) {
        this.showDateControl = showDateControl;
    }

    /** Updates controls. */
    public void update() {
        // Rebuilds every column control from the current headers, which discards earlier choices.
        // Call updateColumn() after this.
        createControls();
        layoutControls();
    }
    
    /**
     * Updates column.
     * @param index Index of column control.
     * @param nodeColumn True if node, false otherwise.
     * @param nodesetId Nodeset.
     * @param nodesetType Nodeset type.
     * @param makeUnique Make unique node labels.
     */
    public void updateColumn(int index, boolean nodeColumn, String nodesetId,
                             String nodesetType, boolean makeUnique) {
        // Needs update() to have run first. Indices past the last control are ignored, but a
        // negative one reaches get() and throws.
        if(index < columnControlList.size()) {
            ColumnControl columnControl = columnControlList.get(index);
            columnControl.setNode(nodeColumn);
            // For a non-node column the class, name and make-unique settings are left as they
            // were.
            if(nodeColumn) {
                // The type is set before the name because selecting a type can overwrite the name
                // through the combo listener. Setting the name last keeps the given value.
                columnControl.setNodesetType(nodesetType);
                columnControl.setNodesetId(nodesetId);
                columnControl.setMakeUnique(makeUnique);
            }
        }
    }
    
    
    /** Updates one element in the Date panel: Time Period or Date Format */
    public void updateDateColumn(int timeColumnIndex, boolean isTimePeriodSelected, String dateFormatString)
    {
        if(timeColumnIndex < columnControlList.size())
        {
            // The date control is enabled and marked selected before its header and format are
            // set.
            dateColumnControl.setEnabled(true);
            dateColumnControl.setDateSelected(true);
            dateColumnControl.setHeader(timeColumnIndex);
            if(isTimePeriodSelected)
                dateColumnControl.setTimePeriod();
            else {
               dateColumnControl.setDateFormatString(dateFormatString);
            }
        }
    }

    /** Creates controls. */
    private void createControls() {
        columnControlList = new ArrayList();
        for(Header header : headerListModel.getHeaderList())
            columnControlList.add(new ColumnControl(header));
        // The date control is given the model again on each rebuild.
        dateColumnControl.setHeaderListModel(headerListModel);
    }

    /** @return True if no columns are present in view, false otherwise. */
    public boolean isEmpty() {
        // Before the first update() the list is null; that case counts as empty instead of
        // throwing.
        return columnControlList == null || getColumnList().isEmpty();
    }
    
    public List<Column> getColumnList()
    {
        // Builds new Column objects on each call as a snapshot of the controls; changing them does
        // not change the controls.
        List<Column> columnList = new ArrayList();
        for(ColumnControl columnControl : columnControlList) {
            columnList.add(columnControl.getColumn());
        }
        return columnList;
    }

    public DateColumn.IDateControl getDateControl()
    {
        return dateColumnControl;
    }

    /** Lay out controls */
    private void layoutControls() {
        Box mainBox = Box.createVerticalBox();

        Box verticalBox = Box.createHorizontalBox();

        // Column controls sit side by side with a 3-pixel gap between neighbours and none before
        // the first.
        for(ColumnControl columnControl : columnControlList) {
            if(verticalBox.getComponentCount() > 0) verticalBox.add(Box.createHorizontalStrut(3));
            columnControl.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            verticalBox.add(columnControl);
        }

        mainBox.add(WindowUtils.alignLeft(verticalBox));
        mainBox.add(Box.createVerticalStrut(3));
        if(isShowDateControl())  mainBox.add(WindowUtils.wrapLeft(dateColumnControl));
        // The old content is removed first, so repeated update() calls replace the layout instead
        // of stacking it.
        removeAll();
        add(mainBox, BorderLayout.NORTH);
    }
    /** A column control that holds a header for that column and its nodeset controls. */
    private class ColumnControl extends Box {
        /** Header information. */
        private Header header;

        /** Button header. */
        private JCheckBox button;

        private NodesetIdControl nodeset;

        /** Make unique node labels. */
        private JCheckBox makeUnique;

        /** Constructor that take information about the column being created. */
        ColumnControl(Header header) {
            super(BoxLayout.Y_AXIS);
            this.header = header;
            createControls();
            layoutControls();
        }

        /** Creates objects. */
        private void createControls() {
            button = new JCheckBox("<html><b>" + header.getName().toUpperCase());
            nodeset = new NodesetIdControl(nodesetTypes);
            makeUnique = new JCheckBox("Make unique");
        }

        /** Lay out sub-controls. */
        private void layoutControls() {
            nodeset.setBorder(new EmptyBorder(2, 2, 2, 2));
            nodeset.setTypeLabel("Class:");
            nodeset.setIdLabel("Name:");
            add(WindowUtils.alignLeft(button));
            add(WindowUtils.wrapLeft(nodeset));
            add(WindowUtils.alignLeft(makeUnique));

            // Enable the nodeset controls only while the column is marked as a node
            ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(button);
            buttonTriggerEnable.addReceiver(nodeset);
            buttonTriggerEnable.addReceiver(makeUnique);
            // The receivers start disabled to match the initially unchecked box.
            buttonTriggerEnable.enableReceivers(false);
        }

        /** @return True if column is node, false if it is attribute */
        boolean isNode() {
            return button.isSelected();
        }

        /** Sets whether column is node. */
        void setNode(boolean node) {
            button.setSelected(node);
        }

        /** @return Nodeset type. */
        String getNodesetType() {
            return nodeset.getType();
        }

        /** Sets the nodeset type. For Combo Box. */
        void setNodesetType(String nodesetType) {
            nodeset.setType(nodesetType);
        }

        /** @return Nodeset. */
        String getNodesetId() {
            return nodeset.getId();
        }

        /** Sets the nodeset ID. */
        void setNodesetId(String nodesetId) {
            nodeset.setId(nodesetId);
        }

        /**
         * @return True if we are making unique node labels, false otherwise.
         */
        boolean isMakeUnique() {
            return makeUnique.isSelected();
        }

        /**
         * Sets whether we make unique node labels or not.
         * @param makeUnique True if we do, false otherwise.
         */
        void setMakeUnique(boolean makeUnique) {
            this.makeUnique.setSelected(makeUnique);
        }

        Column getColumn()
        {
            Column column = new Column();
            column.setHeader(header);
            column.setNode(isNode());
            // Attribute columns carry no nodeset name, class or make-unique value.
            if(isNode())
            {
                column.setNodesetName(getNodesetId());
                column.setNodesetType(getNodesetType());
                column.setMakeUnique(isMakeUnique());
            }
            return column;
        }
    }
    
    /** A nodeset name field. */
    public static class NodesetIdControl extends VerticalFormPanel {
        private JComboBox type;
        private JTextField id;
        private Object[] types;

        private boolean changeIdToSelectedType = true;

        /** Constructor that leaves initialization to a later call of initialize. */
        public NodesetIdControl() {
            super(BoxLayout.PAGE_AXIS);
        }

        /**
         * Constructor that takes the nodeset types.
         * @param nodesetTypeList Nodeset type list.
         */
        public NodesetIdControl(Object[] nodesetTypeList) {
            super(BoxLayout.PAGE_AXIS);
            initialize(nodesetTypeList);
        }

        /**
         * Initializes the control based on nodesets types specified.
         * @param nodesetTypes Nodeset type to build list from.
         */
        public void initialize(Object[] nodesetTypes) {
            this.types = nodesetTypes;
            createControls();
            layoutControls();
        }

        /** Creates objects. */
        protected void createControls() {
            type = new JComboBox(this.types);
            // Shows every type without a scrollbar.
            type.setMaximumRowCount(types.length);
            type.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Picking a type copies its text into the name field, overwriting anything
                    // typed there, unless this is switched off.
                    if(isChangeIdToSelectedType())
                        id.setText(getType());
                }
            });
            id = new JTextField();
        }

        /** Lay out sub-controls. */
        protected void layoutControls() {
            add("Class:", type);
            add("Name:", id);
        }

        public void setChangeIdToSelectedType(boolean enabled)
        {
            changeIdToSelectedType = enabled;
        }

        public boolean isChangeIdToSelectedType()
        {
            return changeIdToSelectedType;
        }

        public void setTypeLabel(String typeLabel)
        {
            // Labels 0 and 1 follow the add order in layoutControls(): class first, then name.
            setLabel(0, typeLabel);
        }

        public void setIdLabel(String idLabel)
        {
            setLabel(1, idLabel);
        }
        
        public String getType()
        {
            return type.getSelectedItem().toString();
        }
        public void setType(Object type)
        {
            // A value not in the list leaves the selection unchanged. A real change fires the
            // action listener, which may reset the name.
            this.type.setSelectedItem(type);
        }
        
        public String getId()
        {
            return id.getText();
        }

        public void setId(String id)
        {
            this.id.setText(id);
        }

        public JComboBox getTypeComboBox()
        {
            return type;
        }

        public JTextField getIdField()
        {
            return id;
        }
    }
}
