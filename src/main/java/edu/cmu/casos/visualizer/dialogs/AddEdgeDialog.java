/*
 * Swing dialog that adds one weighted link between two chosen nodes of the controller's current
 * meta-network, placing it either in an existing network or in a newly created one. The
 * constructor builds the node panel before the network panel and wires the Okay button to
 * create(), leaving the dialog open afterwards. A change to either endpoint's nodeset, or a click
 * on either radio button, runs update(), which refills the network combo with graphs incident to
 * the chosen nodesets and shows only the matching input row. Nodes clicked in the visualizer reach
 * the endpoints through pushNode while the checkbox is ticked, and showing the dialog repopulates
 * the endpoints from the current meta-network.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for creating edges in a MetaMatrix through the visualizer
 */
public class AddEdgeDialog extends OkayCancelCasosDialog {

    /**
     * Supplies the current MetaMatrix, the frame that owns the message dialogs, and the event log
     * that every user action is written to.
     */
    final private VisualizerController controller;

    /**
     * Holds the chosen start and end nodes and their nodeset selectors; create() reads the nodes,
     * while update() and createGraph read the nodesets.
     */
    protected PathFinderDialog.EndpointSelector endpointTab;
    private JTextField weightfield;
    private JTextField newNetworkID;
    private JComboBox<Graph> existingNetworkSelector;
    private JRadioButton newNetworkButton;
    private JRadioButton existingNetworkButton;
    private JCheckBox loadFromVisualizer;

    private WindowUtils.VerticalBoxPanel centerNew;
    private WindowUtils.VerticalBoxPanel centerExisting;
    /**
     * Whichever of centerExisting or centerNew was last placed in the south slot of centerpanel by
     * update().
     */
    private WindowUtils.VerticalBoxPanel newOrExistingBox;
    private JPanel centerpanel;

    public AddEdgeDialog(final VisualizerFrame parent, final PreferencesModel prefsModel) {
        super(parent, false, prefsModel);

        setTitle("Add a Link");
        this.controller = parent.getController();

        // The selector must exist before setupNodeSelect populates it, and setupNetworkSelect must
        // come after that because its update() call reads the selected nodesets.
        endpointTab = new PathFinderDialog.EndpointSelector();
        setupNodeSelect();
        setupNetworkSelect();

        super.setOkayButtonListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                create();
            }
        });
        super.setOkayButtonText("Create Link");
        // The dialog stays open after a link is created, so several links can be added in a row.
        super.setCloseAfterOkay(false);
    }

    /**
     * Inserts the given node as an endpoint when inserting clicked nodes is enabled
     */
    public void pushNode(final TGNode node) {
        // Clicks are ignored unless "Insert Nodes as they're clicked" is ticked.
        if (! loadFromVisualizer.isSelected()) return;
        final OrgNode start = endpointTab.getStartNode();
        final OrgNode end = endpointTab.getEndNode();

        // Fills start first, then end; once both are set, the old end becomes the start and the
        // clicked node becomes the end, so clicks A, B, C give A to B, then B to C.
        if(start == null) {
            endpointTab.setStartNode(node.getOrgNode());
        }
        else if(end == null) {
            endpointTab.setEndNode(node.getOrgNode());
        }
        else {
            endpointTab.setStartNode(end);
            endpointTab.setEndNode(node.getOrgNode());
        }
    }

    private void setupNodeSelect() {
        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        panel.alignLeft("<html>This window will allow you to create new links in a meta-network via the visualizer.");
        panel.strut(5);
        panel.alignLeft("<html>Select the source and target nodes, then select an existing network or create a new one.");
        panel.strut(5);
        panel.alignLeft("<html>Note: New networks must have unique IDs");
        panel.strut(10);

        loadFromVisualizer = new JCheckBox("Insert Nodes as they're clicked");
        loadFromVisualizer.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                controller.getOraController().addEventString("<Visualizer:AddEdgeDialog>'Insert Nodes as they're clicked' toggled.");
            }
        });

        // Fills the selector from the meta-network that is current while the dialog is being
        // built; reload() repeats this each time the dialog is shown.
        endpointTab.populate(controller.getCurrentMetaMatrix());
        panel.alignLeft(endpointTab);
        panel.alignLeft(loadFromVisualizer);
        panel.strut(10);

        setNorthComponent(panel);

        // attach action listener to the nodeset selectors, so we can populate
        // the graph selector combo on-the-fly
        final ActionListener nodesetListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                update();
            }
        };
        // The same listener goes on both selectors, so the network combo follows a change to
        // either endpoint's nodeset.
        endpointTab.getEndSelector().addNodesetChangeListener(nodesetListener);
        endpointTab.getStartSelector().addNodesetChangeListener(nodesetListener);
    }

	/*Second panel in the dialog: 
	 * allows the user to specify a new or existing network to hold the edges
	 * gives the user a place to enter the actual edge weight and a place to 
	 * enter the new network id
	 */

    private void setupNetworkSelect() {
        centerpanel = new JPanel(new BorderLayout());
        centerExisting = new WindowUtils.VerticalBoxPanel();
        centerNew = new WindowUtils.VerticalBoxPanel();

        newNetworkButton = new JRadioButton("Use a new network");

        newNetworkButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                update();
                controller.getOraController().addEventString("<Visualizer:AddLinkDialog>Use a new network clicked.");
            }

        });

        existingNetworkButton = new JRadioButton("Use an existing network");

        existingNetworkButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                update();
                controller.getOraController().addEventString("<Visualizer:AddLinkDialog>Use an existing network clicked.");
            }
        });

        // Existing network is the default, so the first update() shows the combo row and hides the
        // ID row.
        existingNetworkButton.setSelected(true);

        WindowUtils.createButtonGroup(existingNetworkButton, newNetworkButton);

        existingNetworkSelector = new JComboBox<Graph>();

        centerExisting.alignLeft("Network:", Box.createHorizontalGlue(), existingNetworkSelector);

        newNetworkID = new JTextField(20);

        centerNew.alignLeft("New Network ID:", Box.createHorizontalGlue(), newNetworkID);

        weightfield = new JTextField(5);
        // The weight stays text and is handed to createEdge unparsed.
        weightfield.setText("1.0");

        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        panel.alignLeft(existingNetworkButton);
        panel.strut(3);
        panel.alignLeft(newNetworkButton);
        panel.strut(5);
        panel.alignLeft(centerpanel);
        panel.strut(5);
        panel.alignLeft("Link Weight:", WindowUtils.wrapRight(weightfield));

        // Runs during construction so the combo is already filled and only one input row is
        // visible when the dialog first appears.
        update();

        setCenterComponent(WindowUtils.createBorderPanel(panel, null, null));
    }

    private void create() {

        final MetaMatrix metamatrix = controller.getCurrentMetaMatrix();

        Graph graph = null;
        // Either grab an existing Graph or create a new one
        if (existingNetworkButton.isSelected()) {
            graph = (Graph) existingNetworkSelector.getSelectedItem();
        }
        else {
            try {
                // The new graph is built from the typed ID and the two selected nodesets; a
                // duplicate ID shows a warning and stops before any link is made.
                graph = metamatrix.createGraph(newNetworkID.getText(), endpointTab.getStartSelector().getSelectedNodeset(), endpointTab.getEndSelector().getSelectedNodeset());
            }
            catch (final DuplicateGraphException ex) {
                JOptionPane.showMessageDialog(controller.getFrame(), "A network with the same id already exists in this meta-network.", "Duplicate Network ID", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        // no existing network to hold the link
        if (graph == null) {
            return;
        }

        final OrgNode start = endpointTab.getStartNode();
        final OrgNode end = endpointTab.getEndNode();

        boolean succeeded = false;
        // An existing link is left untouched, including its weight; the user is only told it
        // already exists.
        if (graph.getLink(start, end) != null) {
            JOptionPane.showMessageDialog(controller.getFrame(), "The link already exists.", "Could Not Create Link", JOptionPane.INFORMATION_MESSAGE);
        }
        else if (DynamicOperation.ADD != graph.createEdge(start, end, weightfield.getText())) {
            JOptionPane.showMessageDialog(controller.getFrame(), "Error creating link. Source/Target nodes could be of wrong type.", "Could Not Create Link", JOptionPane.ERROR_MESSAGE);

        }
        else {
            succeeded = true;
        }

        // Only a successful creation is written to the event log.
        if (succeeded)
            controller.getOraController().addEventString("<Visualizer:AddLinkDialog>Link created from " + start.getTitle() + " to " + end.getTitle() + " with weight " + weightfield.getText() + " in graph " + graph.getId() + ".");
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(120, 130, 350, 600);
    }

    public void reload() {
        // Refreshes the endpoint choices so that nodes added to the meta-network while the dialog
        // was hidden show up.
        endpointTab.populate(controller.getCurrentMetaMatrix());
    }

    private void update() {
        // resolve the set of incident graphs given the selected nodesets
        final List<Graph> graphList = controller.getCurrentMetaMatrix().getIncidentGraphs(endpointTab.getStartSelector().getSelectedNodeset(), endpointTab.getEndSelector().getSelectedNodeset());
        // Refilled on every update, so a nodeset change discards the previous network choice.
        ComboBoxUtils.populate(existingNetworkSelector, graphList);

        if (existingNetworkButton.isSelected()) {
            newOrExistingBox = centerExisting;
        }
        else {
            newOrExistingBox = centerNew;
        }

        // The unselected box is hidden component by component instead of being removed, so both
        // boxes keep their contents between toggles.
        final Component[] c_e = centerExisting.getComponents();
        for (final Component component : c_e) {
            component.setVisible(existingNetworkButton.isSelected());
        }

        final Component[] c_n = centerNew.getComponents();
        for (final Component component : c_n) {
            component.setVisible(newNetworkButton.isSelected());
        }

        // BorderLayout keeps one component per region, so adding at "South" puts this box in the
        // place of the one added before; validate and repaint make the swap visible.
        centerpanel.add(newOrExistingBox, "South");
        validate();
        repaint();
    }

    @Override
    public void setVisible(final boolean b) {
        // The base class shows or hides the dialog first; only on showing are the endpoints
        // reloaded.
        super.setVisible(b);
        if (b) {
            controller.getOraController().addEventString("<Visualizer:AddLinkDialog>AddLinkDialog opened.");
            reload();
        }
        else
            controller.getOraController().addEventString("<Visualizer:AddLinkDialog>AddLinkDialog closed.");

    }
}
