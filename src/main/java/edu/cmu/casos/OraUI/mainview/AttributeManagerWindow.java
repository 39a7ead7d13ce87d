/*
 * Builds a dialog that pairs a node selector with a list of nodeset names under an explanatory
 * label. The constructor lays out the window once through initUI. Each time the window is shown,
 * setVisible first re-initializes the node selector.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AttributeManagerWindow extends CasosDialog {
    private final OraController controller;
    private NodeSelectorTabbedComponent nodeSelectorComponent;

    public AttributeManagerWindow(OraController controller) {
        super(controller.getOraFrame(), controller.getPreferencesModel());
        this.controller = controller;

        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout());
        setTitle("Attribute Manager");

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JLabel infoLabel = new JLabel("<html>Use this window to define sets of nodes, and to add specific attributes to those nodes.");
        infoLabel.setBorder(new EmptyBorder(4, 4, 8, 4));

        // GridLayout places children by the order they are added, so the node selector takes the
        // left cell and the list takes the right cell of the single row.
        JPanel contentCenterPanel = new JPanel(new GridLayout(1, 2));
        nodeSelectorComponent = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(controller, this);
        contentCenterPanel.add(nodeSelectorComponent, BorderLayout.WEST);

        String[] nodesets = {"One", "Two", "Three"};
        JList nodesetsView = new JList(nodesets);
        contentCenterPanel.add(nodesetsView, BorderLayout.EAST);

        contentPanel.add(contentCenterPanel, BorderLayout.CENTER);
        contentPanel.add(infoLabel, BorderLayout.NORTH);

        add(contentPanel, BorderLayout.CENTER);
    }

    @Override
    public void setVisible(boolean visible) {
        // The reset happens only when showing, and before super.setVisible, so the selector is
        // re-initialized before it appears; hiding the window leaves it untouched.
        if (visible) {
            resetWindow();
        }

        super.setVisible(visible);
    }

    private void resetWindow() {
        nodeSelectorComponent.initialize();
    }

    @Override
    protected void setDefaultBounds() {
        // Default placement is the top-left origin, 400 wide by 500 high.
        setBounds(0, 0, 400, 500);
    }
}
