package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that adds one link between two chosen nodes, either into an existing network or into a
 * newly created one. It stays non-modal, so nodes can be clicked in the visualizer while it is
 * open.
 */
public class AddEdgeDialog extends CasosDialog {

	// the visualizer controller
	private final VisualizerController controller;

	// the model
	private final PreferencesModel model;

	// The selection panels, list of nodesets, types, etc
	protected PathFinderDialog.EndpointSelector endpointTab;

	private JTextField weightfield;
	private JTextField newNetworkID;
	private JComboBox oldNetworkID;
	private JRadioButton newNetwork;
	private JRadioButton oldNetwork;
	private JCheckBox loadFromVisualizer;

	// boxes used to hold add-old and add-new displays
	private final Box centernew;
	private final Box centerold;
	private Box centerbox;
	private JLabel network;
	private JPanel centerpanel;

	/**
	 * Constructor for the AddEdgeDialog object
	 * 
	 * @param theparent
	 *            the parent and owner frame
	 * @param model
	 *            the preferences model
	 */

	public AddEdgeDialog(final VisualizerFrame theparent,
			final PreferencesModel model) {

		super(theparent, false, model);
		controller = theparent.getController();
		this.model = model;

		PathFinderDialog pfd = new PathFinderDialog(theparent, model);
		// The endpoint selector is an inner class of PathFinderDialog, so a PathFinderDialog
		// instance has to exist to own it. That instance is not kept after this line.
		endpointTab =  pfd.new EndpointSelector();

		// Both center boxes must exist before setupNetworkSelect runs, because its call to
		// update() reads and toggles them.
		centerold = Box.createHorizontalBox();
		centernew = Box.createHorizontalBox();

		setTitle("Add a Link");
		setLayout(new BorderLayout());
		// The order matters. setupNodeSelect sets loadFromVisualizer and populates endpointTab,
		// and setupNetworkSelect's update() reads the nodeset selection from that populated
		// selector.
		setupNodeSelect(); // the new edge tab
		setupNetworkSelect(); // the id tab
		setupWeight();
	}

	/**
	 * A method to allow clicking on nodes in the viewer to automatically add
	 * them to the param add edge dialog. We collect the source and target nodes
	 * as they're clicked.
	 * 
	 */
	public void pushNode(TGNode newnode) {

		// if the user doesn't wish to load, we escape
		if (!loadFromVisualizer.isSelected())
			return;

		// Clicks fill start first, then end. Once both are set, each further click shifts end into
		// start and takes the clicked node as end. For example, clicks on A, B, C leave start B
		// and end C.
		OrgNode startNode = endpointTab.getStartNode();
		OrgNode endNode = endpointTab.getEndNode();

		// setup the values in the center display
		if (startNode == null) {
			endpointTab.setStartNode(newnode.getOrgNode());
		} else {
			if (endNode == null) {
				endpointTab.setEndNode(newnode.getOrgNode());
			} else {
				endpointTab.setStartNode(endNode);
				endpointTab.setEndNode(newnode.getOrgNode());
			}
		}
	}

	/**
	 * Initializes and sets up the node nodeset and edge nodeset display.
	 */
	private void setupNodeSelect() {

		// the main box holding the description at the top
		final Box b = new Box(BoxLayout.Y_AXIS);
		final JLabel info = new JLabel(
				"<html>This window will allow you to create new links "
						+ "in a meta-network via the visualizer."
						+ "<BR><BR>Select the source and target nodes, "
						+ "then select the network "
						+ "(or create a new one)"
						+ "<BR><BR>Note: New networks must have unique IDs"
						+ "<BR><BR>");

		final JCheckBox clickselect = new JCheckBox(
				"Insert Nodes as they're clicked");
		clickselect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddEdgeDialog>'Insert Nodes as they're clicked' toggled.");
			}
		});
		this.loadFromVisualizer = clickselect;

		// add the description and node/node panel
		endpointTab.populate(controller.getCurrentMetaMatrix());

		b.add(info);
		b.setBorder(new EmptyBorder(5, 5, 5, 5));
		b.add(WindowUtils.alignLeft(endpointTab));
		b.add(clickselect);

		add(b, BorderLayout.NORTH);

		ActionListener a = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		};
		
		// Changing either nodeset refills the existing-network list, so it only offers networks
		// between the currently selected nodesets.
		this.endpointTab.getEndSelector().addNodesetChangeListener(a);
		this.endpointTab.getStartSelector().addNodesetChangeListener(a);
	}

	/**
	 * Set up the "edge nodeset" select and "id" enter
	 */
	private void setupNetworkSelect() {

		centerpanel = new JPanel();
		centerpanel.setLayout(new BorderLayout());
		centerpanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// centerdisplay
		final Box selectMain = new Box(BoxLayout.Y_AXIS);

		// radio buttons to select old network vs new network
		newNetwork = new JRadioButton("Use a new network");
		newNetwork.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				update();

				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddLinkDialog>Use a new network clicked.");
			}
		});

		oldNetwork = new JRadioButton("Use an existing network");
		oldNetwork.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				update();

				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddLinkDialog>Use an existing network clicked.");
			}
		});
		// Existing network is the default choice. The update() below relies on one of the two
		// radios being selected.
		oldNetwork.setSelected(true);

		selectMain.add(oldNetwork);
		// rig the radios to select a network based on ID or creating a new
		// network
		selectMain.add(newNetwork);
		final ButtonGroup group = new ButtonGroup();
		group.add(oldNetwork);
		group.add(newNetwork);

		// now, setup the two boxes at the center
		this.setupOldNetwork();
		this.setupNewNetwork();
		// update() needs centerpanel, oldNetworkID and both radios, so it has to run after the two
		// setup calls above.
		update();

		// add the selectMain radiobuttons and the currently selected network
		// display
		centerpanel.add(selectMain, BorderLayout.NORTH);
		add(centerpanel, BorderLayout.CENTER); // the center display (selected
		// items)
	}

	/**
	 * setup the display to show a list of currenty networks
	 */
	private void setupOldNetwork() {

		oldNetworkID = new JComboBox();
		// The maximum is pinned to the preferred size so the box layout does not stretch the combo
		// box. update() resets it each time the items change.
		oldNetworkID.setMaximumSize(oldNetworkID.getPreferredSize());

		network = new JLabel("Network:");

		centerold.add(network);
		centerold.add(Box.createHorizontalGlue());
		centerold.add(oldNetworkID);
	}

	/**
	 * Setup the display to have an id for a new network
	 */
	private void setupNewNetwork() {
		JLabel idlabel = new JLabel("New Network ID:");
		newNetworkID = new JTextField(20);
		newNetworkID.setMaximumSize(newNetworkID.getPreferredSize());
		centernew.add(idlabel);
		centernew.add(Box.createGlue());
		centernew.add(WindowUtils.alignRight(newNetworkID));
	}

	/**
	 * Setup the display with a field for weight, the create button, etc
	 */
	private void setupWeight() {

		Box height = Box.createHorizontalBox();
		JLabel weight = new JLabel("Link Weight:");
		// the weight field
		weightfield = new JTextField(5);
		weightfield.setMaximumSize(weightfield.getPreferredSize());
		// The weight goes to createEdge as raw text and is never parsed here.
		weightfield.setText("1.0");
		height.add(weight);
		height.add(Box.createGlue());
		height.add(WindowUtils.alignRight(weightfield));

		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				close();
			}
		});

		JButton create = new JButton("Create Link");
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				create();
			}
		});

		Box foot = Box.createHorizontalBox();
		foot.add(create);
		foot.add(Box.createGlue());
		foot.add(close);

		Box south = Box.createVerticalBox();
		south.add(height);
		south.add(Box.createVerticalStrut(20));
		south.add(foot);
		south.setBorder(new EmptyBorder(5, 5, 5, 5));
		add(south, BorderLayout.SOUTH);
	}

	/**
	 * close the dialog
	 */
	private void close() {
		toggle(false);
	}

	/**
	 * attempt to create a new edge based on the parameters that are set
	 */
	private void create() {


		final MetaMatrix ont = controller.getCurrentMetaMatrix();
		// A null graph, for example when the combo box is empty, or a null start or end node,
		// surfaces as a NullPointerException. That is reported as having no compatible network.
		if (oldNetwork.isSelected()) {
			try {
				final Graph graph = ont
						.getGraph((String) oldNetworkID.getSelectedItem());
				final OrgNode o = endpointTab.getStartNode();
				final OrgNode t = endpointTab.getEndNode();
				// The existence check short-circuits, so createEdge is only tried when no link
				// joins o and t yet. Either failure shows the same error message.
				if (graph.getLink(o, t) != null
						|| graph.createEdge(o, t, weightfield.getText()) == null)
					JOptionPane
							.showMessageDialog(
									controller.getFrame(),
									"Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
									"Could Not Create Link",
									JOptionPane.ERROR_MESSAGE);

				// This event is logged even when the error dialog above was shown.
				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddLinkDialog>Link created from "
										+ o.getTitle() + " to " + t.getTitle()
										+ " with weight "
										+ weightfield.getText() + " in graph "
										+ graph.getId() + ".");
			} catch (NullPointerException npe) {
				JOptionPane
						.showMessageDialog(
								controller.getFrame(),
								"No Networks compatible.  Please create a new one",
								"No Network ID", JOptionPane.WARNING_MESSAGE);
			}
		} else {
			try {
				// The new network is created before the endpoints are checked. If the link then
				// fails, the new network still remains in the meta-network.
				final Graph graph = ont.createGraph(newNetworkID.getText(),
						endpointTab.getStartSelector().getSelectedNodeset(),
						endpointTab.getEndSelector().getSelectedNodeset());
				final OrgNode o = endpointTab.getStartNode(); // behavior
				// undefined on
				// null
				final OrgNode t = endpointTab.getEndNode();

				if (graph.getLink(o, t) != null
						|| graph.createEdge(o, t, weightfield.getText()) == null)
					JOptionPane
							.showMessageDialog(
									controller.getFrame(),
									"Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
									"Could Not Create Link",
									JOptionPane.ERROR_MESSAGE);

				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddLinkDialog>Edge created from "
										+ o.getTitle() + " to " + t.getTitle()
										+ " with weight "
										+ weightfield.getText() + " in graph "
										+ graph.getId() + ".");
			} catch (DuplicateGraphException dne) {
				JOptionPane
						.showMessageDialog(
								controller.getFrame(),
								"A network with the same id already exists in this meta-network.",
								"Duplicate Network ID",
								JOptionPane.WARNING_MESSAGE);
			}
		}

	}

	protected void setDefaultBounds() {
		this.setBounds(120, 130, 350, 600);
	}

	/**
	 * repopulate the endpoint selectors from the current meta-network
	 * 
	 */
	public void reload() {
		endpointTab.populate(controller.getCurrentMetaMatrix());
		
	}

	/**
	 * Refill the network list for the selected nodesets and show the old or
	 * new network display.
	 */
	private void update() {
		List<Graph> gs = controller.getCurrentMetaMatrix().getGraphs(
				endpointTab.getStartSelector().getSelectedNodeset(),
				endpointTab.getEndSelector().getSelectedNodeset());
		// The items are rebuilt from scratch on every call, so the list always matches the current
		// nodeset pair. If no network matches, it ends up empty.
		oldNetworkID.removeAllItems();
		for (Graph g : gs)
			oldNetworkID.addItem(g.getId());
		oldNetworkID.setMaximumSize(oldNetworkID.getPreferredSize());
		if (oldNetwork.isSelected()) {
			centerbox = centerold;
		} else {
			centerbox = centernew;
		}

		// Both boxes are hidden or shown explicitly, because the box that gets replaced in the
		// CENTER slot is not removed, only displaced.
		Component[] cs = centerold.getComponents();
		for (Component c : cs)
			c.setVisible(oldNetwork.isSelected());
		for (Component c : centernew.getComponents())
			c.setVisible(newNetwork.isSelected());
		// BorderLayout keeps one component per region, so adding here replaces whichever box was
		// there. validate() is needed to lay out the change.
		centerpanel.add(centerbox, BorderLayout.CENTER);
		validate();
		repaint();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			controller.getOraController().addEventString(
					"<Visualizer:AddLinkDialog>AddLinkDialog opened.");
			// The selectors are refilled on every open, so nodes and nodesets added while the
			// dialog was hidden become selectable.
			this.reload();
		} else {
			controller.getOraController().addEventString(
					"<Visualizer:AddLinkDialog>AddLinkDialog closed.");
		}
	}

}
