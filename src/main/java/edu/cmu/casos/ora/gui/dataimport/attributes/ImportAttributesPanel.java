/*
 * Panel for the attribute-import wizard that lets the user decide which nodes each line of a
 * delimited file applies to, and which of the file's columns become attribute values. One
 * HeaderListModel, filled from the file, is shared by the normal header view and used to fill the
 * node-match component's column lists. update() switches between a binary layout (a single column
 * with node-ID matching) and a normal column-selection layout. The constructor only builds and
 * fills the child controls, so a caller must run one of the two layoutControlsAs methods before
 * the panel shows anything. configureAttributeImporter then copies the delimiter, the new-node
 * flag, the existing-value policy and the chosen matching method onto an AttributeImporter.
 */
package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.header.SearchableHorizontalHeaderControlPanel;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImportAttributesPanel extends JPanel {

    private AttributeHeaderPanel headerView;
    private BinaryAttributeHeaderPanel binaryHeaderView;
    private NodeMatchMethodComponent nodeMatchMethodComponent;
    /**
     * The same instance is given to headerView at construction, so it is refilled in place by
     * populate rather than replaced; a new instance would leave headerView reading stale headers.
     */
    private HeaderListModel headerListModel = new HeaderListModel();
    private HeaderViewPanel headerViewPanel;
    private CommandPanel commandPanel;

    public ImportAttributesPanel() {
        createControls();
        update();
    }

    /**
     * Rebuilds the header model from the file, refills the node-match column combo boxes from it,
     * then re-chooses the binary or normal layout, because the column count may have changed.
     */
    public void populate(String filepath) {
        headerListModel.create(filepath);
        nodeMatchMethodComponent.populate(headerListModel);
        update();
    }

    /**
     * Only the attribute-name list of the node-match component changes here; update() runs again
     * so the layout matches the current selection.
     */
    public void populate(Collection<String> ontologyList) {
        nodeMatchMethodComponent.populate(ontologyList);
        update();
    }

    /**
     * only 1 column and nodes to be matched by node id names are involved
     */
    public boolean isBinaryAttribute() {
        // For example, a file whose single column lists node IDs, with node-ID matching selected,
        // is binary: every listed node is a member. The same file with row-order matching uses the
        // normal layout.
        return (headerListModel.getSize() == 1 && nodeMatchMethodComponent.isUseColumn());
    }

    /**
     * This getter and the three below read binaryHeaderView, which update() fills from the model
     * only in its binary branch, so use them only when isBinaryAttribute() is true.
     */
    public String getBinaryAttributeName() {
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

    public void setCreateNewNodes(boolean isEnable) {
        commandPanel.setCreateNewNodes(isEnable);
    }

    public ExistingValuePolicy getExistingValuesPolicy() {
        return commandPanel.getExistingValuePolicy();
    }

    public NodeMatchMethodComponent getNodeMatchComponent() {
        return nodeMatchMethodComponent;
    }

    //todo: ask user if it's not right?
    public char getDelimiter() {
        // The delimiter comes from the header model that parsed the file in populate(String).
        return headerListModel.getDelimiter();
    }

    //when items change in headerListModel
    public void update() {
        if (isBinaryAttribute()) {
            // The binary view is placed before it is filled from the header model.
            headerViewPanel.layoutBinary(binaryHeaderView);
            binaryHeaderView.initialize(headerListModel);
        } else {
            // headerView is refreshed before the node column is set, so the ID column is marked on
            // the current headers.
            headerView.update();
            setNodeColumnIndexToMatch();
            headerViewPanel.layoutNormal(headerView);
        }
        // Both layout branches call removeAll on the header view panel, so the container must be
        // revalidated and repainted to show the new children.
        validate();
        repaint();
    }

    public void setNodeColumnIndexToMatch() {
        Integer columnIndex = nodeMatchMethodComponent.getColumnIndexToMatch();
        // A null index (empty combo box) or -1 (row-order matching) falls back to column 0. For
        // example, choosing row order gives -1, so column 0 is marked.
        headerView.setNodeIdColumn((columnIndex == null || columnIndex == -1) ? 0 : columnIndex);
    }

    protected void createControls() {
        nodeMatchMethodComponent = new NodeMatchMethodComponent();
        // Keeps the header view's node column in step whenever the match method or a chosen column
        // changes.
        nodeMatchMethodComponent.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setNodeColumnIndexToMatch();
            }
        });

        headerView = new AttributeHeaderPanel(headerListModel);
        binaryHeaderView = new BinaryAttributeHeaderPanel();
        headerViewPanel = new HeaderViewPanel();
        commandPanel = new CommandPanel();
    }

    /**
     * Rebuilds the whole panel. The node-match component is first set back to its three-option
     * layout, because create-new mode hides its radio button.
     */
    public void layoutControlsAsMatchExisting() {
        nodeMatchMethodComponent.layoutControlsAsMatchExisting();

        this.removeAll();
        this.setLayout(new BorderLayout());

        WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
        topPanel.alignLeft("<html><b>Step 2:</b> Select how to identify the node(s) to get attribute values from a line of the file:");
        topPanel.strut(10);
        topPanel.alignLeft(20, nodeMatchMethodComponent);
        topPanel.strut(20);

        this.add(topPanel, BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
        centerPanel.alignLeft(headerViewPanel);

        // wrapTop keeps the header view at the top of the centre area instead of stretching it.
        this.add(WindowUtils.wrapTop(centerPanel), BorderLayout.CENTER);

        this.add(commandPanel, BorderLayout.SOUTH);
    }

    /**
     * Create-new mode shows only the node-ID column choice and puts the header view in the north
     * area with it. Create-new-nodes is then switched on in the command panel.
     */
    public void layoutControlsAsCreateNew() {
        this.removeAll();

        WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
        topPanel.alignLeft("<html><b>Step 2:</b> Select the column that contains the Node IDs:");
        topPanel.strut(10);
        topPanel.alignLeft(nodeMatchMethodComponent);
        topPanel.strut(20);
        nodeMatchMethodComponent.layoutControlsAsCreateNew();
        topPanel.alignLeft(headerViewPanel);

        this.setLayout(new BorderLayout());
        this.add(topPanel, BorderLayout.NORTH);
        this.add(commandPanel, BorderLayout.SOUTH);

        commandPanel.setCreateNewNodes(true);
    }

    public List<TableColumn> getSelectedAttributeColumns() {
        return headerView.getSelectedAttributeColumns();
    }

    public void initializeMatchingPropertyTypes(Nodeset nodeset) {
        // Types guessed from the file's column data are applied first. When a nodeset is given,
        // types are initialized again from it.
        headerView.initialPropertyTypes(headerListModel.getHeaderDataTypeGuessList());

        if (nodeset != null) {
            headerView.initializePropertyTypes(nodeset);
        }
    }

    public void configureAttributeImporter(AttributeImporter importer) {
        importer.setDelimiter(this.getDelimiter());
        importer.setCreateNewNodes(this.isCreateNewNodes());
        importer.setExistingValuePolicy(this.getExistingValuesPolicy());

        // The node-ID and attribute cases pass column indices that the component returns only for
        // its own selected mode; row order needs no column.
        switch (this.getNodeMatchComponent().getNodeMatchMethod()) {
            case NODE_ID:
                importer.setMatchNodesById(this.getNodeMatchComponent().getNodeIdColumnIndex());
                break;
            case NODE_INDEX:
                importer.setMatchNodesByIndex();
                break;
            case NODE_PROPERTY:
                importer.setMatchNodesByProperty(this.getNodeMatchComponent().getNodePropertyId(), this.getNodeMatchComponent().getNodePropertyColumnIndex());
                break;
        }
    }

    /**
     * Swaps its contents between the normal and binary header views, reusing one instruction label
     * whose text and tooltip change with the mode.
     */
    private class HeaderViewPanel extends WindowUtils.VerticalBoxPanel {
        private static final String HEADER_VIEW_INSTRUCTIONS = "<html><b>Step 3:</b> Select the columns of the file to import as attribute values:";
        private static final String BINARY_HEADER_VIEW_INSTRUCTIONS = "<html><b>Step 3:</b> Binary attribute:";
        private JLabel headerViewInstructionLabel = new JLabel();

        void layoutNormal(AttributeHeaderPanel comp) {

            headerViewInstructionLabel.setText(HEADER_VIEW_INSTRUCTIONS);
            String tooltip =
                    "<html><b>Tip!</b><br>Put these in your label to have the property type automatically set." +
                            "<br>Note: the type will not appear in the attribute name<br>" +
                            "<li>(text category)<li>(text)<li>(number)<li>(number category)";
            headerViewInstructionLabel.setToolTipText(tooltip);

            JScrollPane jScrollPane = new JScrollPane(comp,
                    JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            jScrollPane.setBorder(null);

            // Clears the previous view so that repeated update() calls do not stack views.
            this.removeAll();
            alignLeft(headerViewInstructionLabel);
            strut(10);
            // The header view is shown inside a searchable control panel.
            alignLeft(new SearchableHorizontalHeaderControlPanel(comp));
        }

        void layoutBinary(BinaryAttributeHeaderPanel comp) {
            headerViewInstructionLabel.setText(BINARY_HEADER_VIEW_INSTRUCTIONS);
            headerViewInstructionLabel.setToolTipText(
                    "<html>Node IDs in the first column define the set of <b>member</b> nodes." +
                            "<br>Each member node will receive the member value." +
                            "<br>And all other nodes receive the non-member value.");

            this.removeAll();
            alignLeft(headerViewInstructionLabel);
            strut(10);
            // The binary view is indented 20 beneath the instructions.
            alignLeft(20, comp);
        }
    }
}
