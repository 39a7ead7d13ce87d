/*
 * Shows and edits one nodeset: its id, its class, the attribute used to label its nodes, its node
 * count and its attribute names, with an identity editor that the user can show or hide.
 * `loadEditor` stores the nodeset and its meta-network, and `updateEditor` copies their values
 * into the controls. Changes to the class combo and the display attribute are written straight
 * into the nodeset. Id changes go through `validateId` against the meta-network before they are
 * applied.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for composing nodeset
 */
public class NodesetComposerPanel extends AbstractComposerPanel {

    private MetaMatrix metaMatrix;
    private Nodeset currentNodeset;
    /**
     * Offers the canonical nodeset types; the maximum row count set below equals the item count,
     * so the list opens without scrolling.
     */
    private final JComboBox<NodesetType> nodesetTypeControl =
            new JComboBox<>(NodesetType.getCanonicalTypes(true));
     final DisplayAttributeSelector displayAttribute;
    private final JLabel labelNodeCount;
    private final AttributeNamesPanel labelAttributeNames;
    private final PropertyIdentityEditor attributeIdentityEditor;

    public NodesetComposerPanel(OraController oraController) {
        super(oraController);
        // Any selection, including one made by `updateEditor`, goes through `setType`, which
        // writes only when the type actually differs.
        nodesetTypeControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                setTriggeredEvent(true);
                setType();
                setTriggeredEvent(false);
            }
        });
        nodesetTypeControl.setMaximumRowCount(nodesetTypeControl.getItemCount());

        displayAttribute = new DisplayAttributeSelector(

                // When we change the displayed attribute, we need to set the
                // title attribute
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent itemEvent) {
                        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                            currentNodeset.setNodeTitlePropertyId(displayAttribute.getSelectedAttribute());
                        }
                    }
                }
        );
        addLabeledComponent(this, "Nodeset ID", idControl);
        addLabeledComponent(this, "Nodeset Class", nodesetTypeControl);
        addLabeledComponent(this, "Display nodes by ", displayAttribute);

        labelNodeCount = new JLabel();
        labelAttributeNames = new AttributeNamesPanel();
        // The listener reads the editor field when clicked, so it works even though the editor is
        // assigned after the listener is registered.
        labelAttributeNames.addToggleListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Toggle show/hide
                attributeIdentityEditor.setVisible(!attributeIdentityEditor.isVisible());
            }
        });
        attributeIdentityEditor = new PropertyIdentityEditor(NodesetComposerPanel.this);
        attributeIdentityEditor.initialize();
        // The identity editor starts hidden and is shown only through the attribute toggle.
        attributeIdentityEditor.setVisible(false);
        addVerticalStrut(5);
        addDividingLine("General statistics:");
        addVerticalStrut(3);
        addLabeledComponent(this, "Node count: ", labelNodeCount);
        addLabeledComponent(this, "Attribute count: ", labelAttributeNames);
        addUnLabeledComponent(this, attributeIdentityEditor);

        configureCopyPasteContextMenu(this, "Statistics computed on the nodeset.");
        this.fillPanel(this);
    }

    public void enableControls(boolean flag) {
        this.idControl.setEnabled(flag);
        this.nodesetTypeControl.setEnabled(flag);
    }

    @Override
    public void loadEditor(IDynamicMetaNetworkElement element) {
        super.loadEditor(element);

        Nodeset nodeset = (Nodeset) element;
        // A null element leaves both references null.
        this.metaMatrix = nodeset == null ? null : nodeset.getMetaMatrix();
        currentNodeset = nodeset;

        updateEditor();
    }

    @Override
    public void resetEditor() {
        // Only the references are dropped; the controls keep their last values.
        metaMatrix = null;
        currentNodeset = null;
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return currentNodeset;
    }

    @Override
    public void updateEditor() {
        if (!preUpdateEditor()) return;

        idControl.setText(getId());
        // Maps the stored type string to a combo item; setting it fires the action listener, but
        // `setType` skips the write because the type is unchanged.
        nodesetTypeControl.setSelectedItem(NodesetType.parse(currentNodeset.getType()));

        this.labelNodeCount.setText(Integer.toString(currentNodeset.getSize()));

        displayAttribute.populate(currentNodeset);
        displayAttribute.setSelectedAttribute(currentNodeset.getNodeTitlePropertyId());

        List<String> nodePropertyNames = currentNodeset.getNodePropertyNames();
        this.labelAttributeNames.initialize(nodePropertyNames);
        this.attributeIdentityEditor.initialize(currentNodeset);

        postUpdateEditor();
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement... dynamicMetaNetworkElements) {

        // Refreshes when any changed element is a descendant of the nodeset, as `hasDescendant`
        // decides.
        if (this.hasDescendant(dynamicMetaNetworkElements)) {
            updateEditor();
        }
    }

    /**
     * Returns true if id differs from the existing id and is accepted as a
     * nodeset id of the meta-network.
     */
    @Override
    protected boolean validateId(String id) {
        // Rejects when no meta-network is loaded, and rejects an unchanged id: renaming "agent" to
        // "agent" returns false, so `setId` leaves the nodeset untouched.
        if (metaMatrix == null) return false;
        if (id.equals(getId())) return false;

        return MetaMatrixGuiUtils.validateNodesetId(this, metaMatrix, id);
    }

    @Override
    protected String getId() {
        return (currentNodeset == null) ? null : currentNodeset.getId();
    }

    @Override
    protected void setId(String id) {
        if (!validateId(id)) return;
        currentNodeset.setId(id);
    }

    private void setType() {
        if (nodesetTypeControl != null) {
            String nodesetUITypeName = nodesetTypeControl.getSelectedItem().toString();
            // Compares the combo item's string with the stored type string and calls `setType`
            // only when they differ, which avoids redundant change events.
            if (!currentNodeset.getType().equals(nodesetUITypeName)) {
                currentNodeset.setType(nodesetTypeControl.getSelectedItem().toString());
            }
        }
    }
}
