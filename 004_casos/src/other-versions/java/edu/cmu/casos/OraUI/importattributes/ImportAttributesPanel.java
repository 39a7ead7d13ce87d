/*
 * Builds the Swing panel for importing node attributes from a delimited file. The user chooses how
 * rows map to nodes (by a named column or by row order), which columns to import and with what
 * value types, and whether unknown IDs create new nodes. populate must run first: it loads the
 * headers into the shared HeaderListModel, fills the node ID combo box from that model and
 * refreshes the HeaderView built over the same model. Changes to the node ID controls reach the
 * HeaderView through actionPerformed. The import code reads the user's choices back through the
 * getters and getColumnList.
 */
package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/** 
 * Import node attributes from a CSV file.
 */
public class ImportAttributesPanel extends JPanel implements ActionListener {
    private final static String NODE_ID_INSTRUCTIONS = "<html><b>Step 2:</b> Select how to identify the nodes:";
    private final static String HEADER_VIEW_INSTRUCTIONS = "<html><b>Step 3:</b> Select the attributes to import and specify their value types:";

    /** Lets the user choose how the nodes are identified: by a column or by row order. */
    NodeIdsComponent nodeIdsComponent;
    /**
     * The HeaderView and the node ID combo box both read from this model, and populate refills it
     * from the file, so both show the same headers.
     */
    HeaderListModel headerListModel;
    HeaderView headerView;
    protected OraController oraController;

    /**
     * Starts checked; isCreateNewNodes reports its state.
     */
    JCheckBox createNewNodesCheckbox;
    JButton selectAll, clearAll;

    /**
     * The model must exist before createControls, because the HeaderView is built over it, and the
     * controls must exist before layoutControls places them.
     */
    public ImportAttributesPanel(OraController oraController) {
        this.oraController = oraController;
        headerListModel = new HeaderListModel();
        createControls();
        layoutControls();
    }

    /**
     * Order matters: the model is filled from the file before the combo box and the header view
     * read from it. Calling it again replaces the combo box items.
     */
    public void populate(String filename) {
        headerListModel.create(filename);
        nodeIdsComponent.populate(headerListModel);
        update();
    }

    public boolean isCreateNewNodes() {
        return createNewNodesCheckbox.isSelected();
    }

    public boolean getUseNodeColumnId() {
        return nodeIdsComponent.getUseColumn();
    }

    /**
     * Returns -1 when row order is chosen or there are no headers; otherwise it returns the
     * ordinal of the chosen header, as worked out in NodeIdsComponent.getColumnIndex.
     */
    public int getNodeColumnIndex() {
        return nodeIdsComponent.getColumnIndex();
    }

    /**
     * This is the delimiter the header model recorded when it read the file.
     */
    public char getDelimiter() {
        return headerListModel.getDelimiter();
    }

    /**
     * Rebuilds the header view, marks column 0 as the node ID column whatever the combo box shows,
     * and then validates so the new rows are laid out.
     */
    public void update() {
        headerView.update();
        headerView.setNodeIdColumn(0);
        validate();
        repaint();
    }

    /**
     * The node ID controls report to this panel, so a new choice reaches the header view through
     * actionPerformed, while Select All and Clear All act on the header view directly.
     */
    protected void createControls() {
        this.nodeIdsComponent = new NodeIdsComponent();
        nodeIdsComponent.addActionListener(this);
        headerView = new HeaderView(headerListModel);
        createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized node IDs", true);
        selectAll = new JButton("Select All");
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.selectAll();
            }
        });
        clearAll = new JButton("Clear All");
        clearAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.clearAll();
            }
        });
    }

    /**
     * Stacks, top to bottom, the step 2 label, the indented node ID controls, the step 3 label,
     * the scrolling header view and the button row. Adding the box at NORTH keeps it at its
     * preferred height instead of stretching to fill the panel.
     */
    protected void layoutControls() {
        Box main = Box.createVerticalBox();
        main.add(WindowUtils.alignLeft(NODE_ID_INSTRUCTIONS));
        main.add(Box.createVerticalStrut(10));
        nodeIdsComponent.setBorder(new EmptyBorder(0, 20, 0, 0));

        main.add(WindowUtils.alignLeft(nodeIdsComponent));
        main.add(Box.createVerticalStrut(20));

        JScrollPane scrollPane = new JScrollPane(headerView);
        // A fixed preferred size keeps the scroll pane short, so a long header list scrolls
        // instead of growing the panel.
        scrollPane.setPreferredSize(new Dimension(100, 98));
        main.add(WindowUtils.alignLeft(HEADER_VIEW_INSTRUCTIONS));
        main.add(Box.createVerticalStrut(3));
        main.add(WindowUtils.alignLeft(scrollPane));

        Box hb = Box.createHorizontalBox();
        hb.add(selectAll);
        hb.add(clearAll);
        hb.add(Box.createHorizontalStrut(15));
        hb.add(createNewNodesCheckbox);
        main.add(Box.createVerticalStrut(3));
        main.add(WindowUtils.alignLeft(hb));
        main.add(Box.createVerticalStrut(20));
        setLayout(new BorderLayout());
        add(main, BorderLayout.NORTH);
    }

    public List<Column> getColumnList() {
        return headerView.getColumnList();
    }

    /**
     * Fires for combo box selections and for both radio buttons; choosing row order passes -1, so
     * the header view marks no ID column.
     */
    public void actionPerformed(ActionEvent e) {
        headerView.setNodeIdColumn(nodeIdsComponent.getColumnIndex());
    }

    /**
     * Initialize the property value type for the headers that match one of the
     * property types already used in the given nodeset.
     */
    public void initializeMatchingPropertyTypes(Nodeset nodeset) {
        headerView.initializePropertyTypes(nodeset.getNodePropertyIdentityContainer());
    }

    /**
     * The two radio buttons share one ButtonGroup, so selecting one clears the other; the combo
     * box is paired with the column button through ButtonLabeledComponent.
     */
    static public class NodeIdsComponent extends JComponent {
        private JRadioButton useNodeIdColumn = new JRadioButton("Use this column for node IDs:", true);
        private JComboBox nodeIdCombobox;
        private ButtonLabeledComponent<JRadioButton, JComboBox> nodeColumnControl;
        private JRadioButton useRowOrder;

        public NodeIdsComponent() {
            useNodeIdColumn.setSelected(true);
            nodeIdCombobox = new JComboBox();
            nodeColumnControl = new ButtonLabeledComponent<JRadioButton, JComboBox>(useNodeIdColumn, nodeIdCombobox);
            nodeColumnControl.setEnabled(true);
            useRowOrder = new JRadioButton("The rows are in the same order as the node class");
            ButtonGroup group = new ButtonGroup();
            group.add(useNodeIdColumn);
            group.add(useRowOrder);
            layoutControls();
        }

        /**
         * Registers the listener on all three controls, so any change to the node ID choice is
         * reported.
         */
        public void addActionListener(ActionListener actionListener) {
            nodeIdCombobox.addActionListener(actionListener);
            useNodeIdColumn.addActionListener(actionListener);
            useRowOrder.addActionListener(actionListener);
        }

        /**
         * Adds the Header objects themselves, so getColumnIndex can cast the selection back to
         * Header; the first header is selected when any exist.
         */
        public void populate(HeaderListModel headerListModel) {
            nodeIdCombobox.removeAllItems();
            for (int i = 0; i < headerListModel.getHeaderList().size(); i++) {
                nodeIdCombobox.addItem(headerListModel.getHeaderList().get(i));
            }
            if (nodeIdCombobox.getItemCount() > 0) {
                nodeIdCombobox.setSelectedIndex(0);
            }
        }

        public boolean getUseColumn() {
            return useNodeIdColumn.isSelected();
        }

        /**
         * Uses the header's ordinal rather than the combo box position, so the value names the
         * column in the file. If row order is selected or the list is empty, it returns -1.
         */
        public int getColumnIndex() {
            int index = -1;
            if (getUseColumn() && nodeIdCombobox.getItemCount() > 0) {
                index = ((Header) nodeIdCombobox.getSelectedItem()).getOrdinal();
            }
            return index;
        }

        public boolean getUseRowOrder() {
            return useRowOrder.isSelected();
        }

        private void layoutControls() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(WindowUtils.wrapLeft(nodeColumnControl));
            add(Box.createVerticalStrut(5));
            add(WindowUtils.alignLeft(useRowOrder));
        }
    }
}
