/*
 * Builds steps 2 and 3 of the attribute import: a choice of how nodes are identified, a view of
 * the file's columns, and the import options. populate loads a file into the shared
 * HeaderListModel, refills the node-id choices from it, and then calls update. update switches
 * between a normal multi-column layout and a binary layout, based on the node-id choice and the
 * column count. The owning dialog reads the user's settings back through the getters, so they
 * reflect whatever layout update last built.
 */
package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class ImportAttributesPanel extends JPanel {

    private static final String NODE_ID_INSTRUCTIONS = "<html><b>Step 2:</b> Select how to identify the nodes:";
    
    private static final String HEADER_VIEW_INSTRUCTIONS =
            "<html><b>Step 3:</b> Select the attributes to import and specify their value types:";

    private static final String BINARY_HEADER_VIEW_INSTRUCTIONS =
            "<html><b>Step 3:</b> Binary attribute:";

    HeaderView headerView;
    BinaryHeaderView binaryHeaderView;
    NodeIdsComponent nodeIdsComponent;
    HeaderListModel headerListModel;
    HeaderViewPanel headerViewPanel;

    CommandPanel commandPanel;

   protected OraController oraController;

    public ImportAttributesPanel(OraController oraController) {
        this.oraController = oraController;
        // Must exist before createControls, which passes this same instance to the HeaderView;
        // populate later refills it in place rather than replacing it.
        headerListModel = new HeaderListModel();

        createControls();
        layoutControls();
        update();
    }

    /**
     * Order matters: the model is rebuilt from the file first, so the node-id list and the
     * following update both read the new headers, and any update fired by the combo box during
     * refilling sees them too.
     */
    public void populate(String filename) {
        headerListModel.create(filename);
        nodeIdsComponent.populate(headerListModel);
        update();
    }

    /**
     * Whether the file describes a binary attribute, where the
     * listed nodes are the members.
     *
     * Determined by:
     * 1. only one column
     * 2. node names are read from a column
     *
     * @return boolean
     */
    public boolean isBinaryAttribute() {
        // A one-column file counts as binary only while names come from a column; the same file
        // with row order selected stays in the normal layout.
        return (headerListModel.getSize() == 1) && nodeIdsComponent.isUseColumn();
    }

    /**
     * Only apply to binary attributes.
     */
    public String getBinaryAttributeName() {
        // Meaningful only after update has taken the binary branch, since that is the only place
        // binaryHeaderView is initialized from the model.
        return binaryHeaderView.getPropertyName();
    }

    public IPropertyIdentity.Type getBinaryAttributeType() {
        return binaryHeaderView.getPropertyType();
    }

    public String getBinaryMemberValue() {
        return binaryHeaderView.getMemberValue();
    }

    public String getBinaryNonMemberValue() {
        return binaryHeaderView.getNonMemberValue();
    }

    public boolean isCreateNewNodes() {
        return commandPanel.isCreateNewNodes();
    }

    public boolean isOverwriteExistingValues() {
        return commandPanel.isOverwriteExisting();
    }

    public boolean isKeepExistingValues() {
        return commandPanel.isKeepExisting();
    }

    public boolean getUseNodeColumnId() {
        return nodeIdsComponent.isUseColumn();
    }

    /**
     * Returns -1 when row order is selected or no headers are loaded (see
     * NodeIdsComponent.getColumnIndex).
     */
    public int getNodeColumnIndex() {
        return nodeIdsComponent.getColumnIndex();
    }

    public char getDelimiter() {
        return headerListModel.getDelimiter();
    }

    /**
     * Runs after every file load and every node-id change; both layout branches clear and rebuild
     * the contents of headerViewPanel and commandPanel.
     */
    public void update() {
        if (isBinaryAttribute()) {
            headerViewPanel.layoutBinary(binaryHeaderView);
            binaryHeaderView.initialize(headerListModel);
            commandPanel.displayOnlyCreateNewNodes();
        } else {
            // The chosen node-id column is set only for this refresh and then set back to 0; with
            // row order selected, the refresh sees -1.
            headerView.setNodeIdColumn(nodeIdsComponent.getColumnIndex());
            headerView.update();
            headerView.setNodeIdColumn(0);
            headerViewPanel.layoutNormal(headerView);
            commandPanel.displayAll();
        }

        // Needed because children were just removed and re-added, so the container must lay out
        // and redraw its new contents.
        validate();
        repaint();
    }

    protected void createControls() {
        nodeIdsComponent = new NodeIdsComponent();
        // Any radio change or column change re-runs update, which can switch between the binary
        // and normal layouts.
        nodeIdsComponent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });

        headerView = new HeaderView(headerListModel);
        binaryHeaderView = new BinaryHeaderView();
        headerViewPanel = new HeaderViewPanel();

        commandPanel = new CommandPanel();
        commandPanel.addSelectAllListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.selectAll();
            }
        });
        commandPanel.addClearAllListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.clearAll();
            }
        });
    }

    protected void layoutControls() {
        WindowUtils.VerticalBoxPanel contentHolder = new WindowUtils.VerticalBoxPanel();

        contentHolder.alignLeft(NODE_ID_INSTRUCTIONS);
        contentHolder.strut(10);
        contentHolder.indentLeft(nodeIdsComponent, 20);
        contentHolder.strut(20);
        // Starts empty; update fills it with one of the two layouts.
        contentHolder.alignLeft(headerViewPanel);

        contentHolder.strut(3);
        contentHolder.alignLeft(WindowUtils.wrapLeft(commandPanel));

        setLayout(new BorderLayout());
        add(contentHolder, BorderLayout.NORTH);
    }

    /**
     * Taken from headerView even in the binary layout; the dialog treats an empty list as no file
     * chosen and refuses to import.
     */
    public List<Column> getColumnList() {
        return headerView.getColumnList();
    }

    /**
     * The dialog calls this right after populate when it targets one nodeset, so the freshly built
     * columns can take property types from that nodeset.
     */
    public void initializeMatchingPropertyTypes(Nodeset nodeset) {
        headerView.initializePropertyTypes(nodeset);
    }

    /**
     * Holds the import options; each update rebuilds its contents through one of the two display
     * methods.
     */
    private class CommandPanel extends JPanel {

        private JCheckBox createNewNodesCheckbox;
        private JButton selectAll;
        private JButton clearAll;
        private JRadioButton keepExistingButton;
        private JRadioButton overwriteExistingButton;

        CommandPanel() {
            createNewNodesCheckbox = new JCheckBox("Create nodes for new names", false);

            selectAll = new JButton("Select All");
            clearAll = new JButton("Clear All");

            // Keep is selected by default and is grouped with the overwrite radio.
            keepExistingButton = new JRadioButton("Keep existing values", true /*default*/);
            overwriteExistingButton = new JRadioButton("Overwrite existing values");
            WindowUtils.createButtonGroup(keepExistingButton, overwriteExistingButton);

            createNewNodesCheckbox.setToolTipText(
                    "<html>Create new nodes for unrecognized node names read from the file." +
                            "<br>Uncheck to not create any new nodes.");
            keepExistingButton.setToolTipText(
                    "<html>Keep existing attribute values for the nodes while they are imported.");
            overwriteExistingButton.setToolTipText(
                    "<html>Overwrite any existing attribute values for the nodes while they are imported.");
        }

        void addSelectAllListener(ActionListener listener) {
            selectAll.addActionListener(listener);
        }

        void addClearAllListener(ActionListener listener) {
            clearAll.addActionListener(listener);
        }

        boolean isCreateNewNodes() {
            return createNewNodesCheckbox.isSelected();
        }

        boolean isOverwriteExisting() {
            return overwriteExistingButton.isSelected();
        }

        boolean isKeepExisting() {
            return keepExistingButton.isSelected();
        }

        /**
         * removeAll first, so repeated update calls do not stack copies of the same rows.
         */
        void displayAll() {
            removeAll();
            WindowUtils.VerticalBoxPanel contentHolder = new WindowUtils.VerticalBoxPanel();
            contentHolder.alignLeft(selectAll, Integer.valueOf(3), clearAll);
            contentHolder.strut(5);
            contentHolder.alignLeft(createNewNodesCheckbox, Integer.valueOf(10), keepExistingButton,
                    Integer.valueOf(5), overwriteExistingButton);

            add(contentHolder, BorderLayout.NORTH);
        }

        /**
         * Used for the binary layout: Select All and Clear All are left out, while the
         * create-nodes checkbox and both value radios remain.
         */
        void displayOnlyCreateNewNodes() {
            removeAll();
            add(WindowUtils.alignLeft(this, createNewNodesCheckbox, Integer.valueOf(10), keepExistingButton,
                    Integer.valueOf(5), overwriteExistingButton));
        }
    }

    private class HeaderViewPanel extends WindowUtils.VerticalBoxPanel {
        JLabel headerViewInstructionLabel = new JLabel();

        void layoutNormal(HeaderView headerView) {
            headerViewInstructionLabel.setText(HEADER_VIEW_INSTRUCTIONS);
            headerViewInstructionLabel.setToolTipText("<html><b>Tip!</b><br>" +
                    "Put these in your label to have the property type automatically set.<br>" +
                    "Note: the type will not appear in the attribute name" +
                    "<br><li>(text category)<li>(text)<li>(number)<li>(number category)");

            // A new scroll pane is made on each call; removeAll below drops the previous one, and
            // headerView moves into the new pane.
            JScrollPane scrollPane = new JScrollPane(headerView);
            scrollPane.setBorder(null);
            // A fixed preferred size keeps the column list a short scrolling strip, whatever the
            // file's column count.
            scrollPane.setPreferredSize(new Dimension(100, 90));

            removeAll();
            alignLeft(headerViewInstructionLabel);
            strut(3);
            alignLeft(scrollPane);
        }

        void layoutBinary(BinaryHeaderView binaryHeaderView) {
            headerViewInstructionLabel.setText(BINARY_HEADER_VIEW_INSTRUCTIONS);
            headerViewInstructionLabel.setToolTipText("<html>The node names in the first column define the set of <b>member</b> nodes." +
                    "<br>Each member node will receive the member value.<br>And all other nodes receive the non-member value.");

            removeAll();
            alignLeft(headerViewInstructionLabel);
            strut(3);
            // Indented like the node-id controls and not wrapped in a scroll pane, unlike the
            // normal layout.
            indentLeft(binaryHeaderView, 20);
        }
    }
}
