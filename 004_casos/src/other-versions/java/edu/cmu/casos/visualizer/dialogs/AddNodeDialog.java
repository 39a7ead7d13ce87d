package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * A small dialog box to add a node nodeset, node, or both at once.
 */

public class AddNodeDialog extends CasosDialog {
	// declare the other data structures
	private VisualizerController controller;// the thing we have to talk to
	/**
	 * Dialog that creates one or more nodes, either in an existing node class or in a new node
	 * class of a chosen type.
	 */
	private PreferencesModel model; // the model to feed back to

	// instance variables for the center boxes. We use two fixed boxes for old
	// and new nodesets,
	// and a dynamic one to set which is in.
	private JRadioButton newNodeset;
	private JRadioButton oldNodeset;

	private JTextField newNodesetID;

	private JComboBox typeComboBox;

	private JComboBox oldIDBox;

	private Box centerbox;

	private Box centerOld;
	private Box centerNew;

	private JTextField IDfield;

	private LabeledSpinnerComponent spinner;

	/**
	 * The constructor. More work is done here than usual.
	 * 
	 * 
	 * @param frame
	 *            the owning GUI frame
	 * @param model
	 *            the preferences model
	 */
	public AddNodeDialog(final VisualizerFrame frame,
		final PreferencesModel model) {
		super(frame, false, model);

		controller = frame.getController();
		this.model = model;

		setTitle("Add Node(s)");
		setLayout(new BorderLayout());
		// set stuff up

		final Box north = Box.createVerticalBox();
		north.setBorder(new EmptyBorder(5, 5, 5, 5));
		initNodesetBox(north);
		final Box south = Box.createVerticalBox();
		south.setBorder(new EmptyBorder(5, 5, 5, 5));
		initNodeBox(south);
		add(north, BorderLayout.NORTH);
		add(south, BorderLayout.SOUTH);

		// The center boxes are built after NORTH and SOUTH. setupCenter must run after
		// initNodesetBox because update() reads the radio buttons created there.
		centerOld = Box.createVerticalBox();
		centerOld.setBorder(new EmptyBorder(5, 5, 5, 5));
		centerNew = Box.createVerticalBox();
		centerNew.setBorder(new EmptyBorder(5, 5, 5, 5));

		// handle the center area
		setupCenter();

	}

	private void setupCenter() {

		// put the border layout in the center, one with all the old stuff and
		// one with
		// all the new stuff
		this.setupCenterNew();
		this.setupCenterOld();
		this.update();

	}

	/**
	 * create fields for the new node class and a corresponding type box
	 * 
	 */
	private void setupCenterNew() {

		final JLabel newid = new JLabel("New Node Class ID:");
		newNodesetID = new JTextField(20);
		newNodesetID.setMaximumSize(newNodesetID.getPreferredSize());
		newNodesetID.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				final String s = ((JTextField) ae.getSource()).getText();
				controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>New node class of name " + s
								+ " specified");
			}
		});

		final JLabel newtype = new JLabel("Type:");
		typeComboBox = new JComboBox(OrganizationFactory.NodesetType
				.getCanonicalTypes());
		typeComboBox.setMaximumSize(typeComboBox.getPreferredSize());
		typeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				final OrganizationFactory.NodesetType t = (OrganizationFactory.NodesetType) ((JComboBox) ae
						.getSource()).getSelectedItem();
				controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>New node class of type " + t
								+ " specified");
			}
		});

		// the boxes holding the new components.
		final Box n1 = Box.createHorizontalBox();
		final Box n2 = Box.createHorizontalBox();
		n1.add(newid);
		n1.add(Box.createHorizontalGlue());
		n1.add(newNodesetID);

		n2.add(newtype);
		n2.add(Box.createHorizontalGlue());
		n2.add(typeComboBox);

		centerNew.add(n1);
		centerNew.add(n2);
		// The new-class fields start hidden. The update() in setupCenter then shows the set that
		// matches the selected radio.
		for (Component d : centerNew.getComponents())
			d.setVisible(false);
	}

	/**
	 * the center when the user wants to add to a list of existing nodesets. create
	 * a combo-box holding the list of existing node nodeset in memory.
	 * 
	 */
	private void setupCenterOld() {

		// This initial list is immediately replaced by update(), which refills it from the same
		// meta-network.
		oldIDBox = new JComboBox(controller.getCurrentMetaMatrix()
				.getNodesetIds().toArray());
		oldIDBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				@SuppressWarnings("unused")
				final String s = (String) ((JComboBox) ae.getSource())
						.getSelectedItem();
			}
		});

		// can't forget to setMaxSize!!
		oldIDBox.setMaximumSize(oldIDBox.getPreferredSize());
		final JLabel oldid = new JLabel("Node Class:");
		final Box o1 = Box.createHorizontalBox();
		o1.add(oldid);
		o1.add(Box.createHorizontalGlue());
		o1.add(oldIDBox);

		centerOld.add(o1);
		for (Component d : centerOld.getComponents())
			d.setVisible(false);
	}

	/**
	 * Refill the node class list and show the old or new node class display.
	 */
	private void update() {
		List<String> nodesets = controller.getCurrentMetaMatrix()
				.getNodesetIds();
		// The list is refilled on every radio click, so node classes created earlier through this
		// dialog show up in it.
		oldIDBox.removeAllItems();
		for (String n : nodesets)
			oldIDBox.addItem(n);
		oldIDBox.setMaximumSize(oldIDBox.getPreferredSize());
		if (oldNodeset.isSelected()) {
			centerbox = centerOld;
		} else {
			centerbox = centerNew;
		}

		Component[] cs = centerOld.getComponents();
		for (Component c : cs)
			c.setVisible(oldNodeset.isSelected());
		for (Component c : centerNew.getComponents())
			c.setVisible(newNodeset.isSelected());
		// Adding to CENTER replaces the previously shown box. Visibility is also set on both
		// boxes, so the displaced box's components are hidden as well.
		add(centerbox, BorderLayout.CENTER);
		validate();
		repaint();

	}

	/**
	 * Setup the files for new or existing node class. This lets the user create a new
	 * node class or add to a list of existing ones.
	 * 
	 */
	private void initNodesetBox(final Box north) {

		final JLabel info = new JLabel(
				"<html>This window will allow you to create new nodes "
						+ "in a meta-network via the visualizer."
						+ "<BR><BR>Note: New nodes and node classess must have unique IDs"
						+ "<BR><BR><BR>");

		newNodeset = new JRadioButton("Use a new node class");

		newNodeset.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				update();
				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddNodeDialog>Use a new node class clicked.");
			}
		});
		oldNodeset = new JRadioButton("Use an existing node class");
		oldNodeset.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				update();
				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddNodeDialog>Use an existing node class clicked.");
			}
		});

		// Existing node class is the default choice. update() picks the center box from this
		// state.
		oldNodeset.setSelected(true);

		north.add(info);
		north.add(oldNodeset);
		north.add(newNodeset);

		final ButtonGroup bg = new ButtonGroup();
		bg.add(newNodeset);
		bg.add(oldNodeset);

	}

	private void initNodeBox(Box south) {
		south.setSize(180, 50);

		final Box n1 = Box.createHorizontalBox();
		final JLabel nameLabel = new JLabel("Node ID:");
		IDfield = new JTextField(20);
		IDfield.setMaximumSize(IDfield.getPreferredSize());
		IDfield.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				controller
						.getOraController()
						.addEventString(
								"<Visualizer:AddNodeDialog>Node ID input of"
										+ ((JTextField) ae.getSource())
												.getText() + ".");
			}
		});

		final Box n2 = Box.createHorizontalBox();
		final JLabel numberLabel = new JLabel("Number to Create:");
		spinner = new LabeledSpinnerComponent("");
		// The spinner allows 1 to 1000, starting at 1. That keeps the loop count in create()
		// bounded and never zero.
		spinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));

		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				close();
			}
		});

		JButton create = new JButton("Create Node(s)");
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				create();
			}
		});

		Box south0 = Box.createHorizontalBox(); // one level below, in the first
		// row
		south0.add(create);
		south0.add(Box.createGlue());
		south0.add(close);

		n1.add(nameLabel);
		n1.add(Box.createGlue());
		n1.add(WindowUtils.alignRight(IDfield));
		n2.add(numberLabel);
		n2.add(Box.createGlue());
		n2.add(WindowUtils.alignRight(spinner));

		south.add(n1);
		south.add(Box.createVerticalStrut(3));
		south.add(n2);
		south.add(Box.createVerticalStrut(20));

		south.add(south0);

	}

	/**
	 * closes the dialog
	 */
	private void close() {
		toggle(false);
	}

	/**
	 * Create the requested node(s), in a new or an existing node class.
	 */
	private void create() {
		// The nodes are collected here, but the list is not used after creation.
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		Nodeset ns = null;
		try {
			if (newNodeset.isSelected()) {

				// create the node nodeset based off of the type and string
				final String s = newNodesetID.getText();
				final OrganizationFactory.NodesetType t = (OrganizationFactory.NodesetType) typeComboBox
						.getSelectedItem();
				// createNodeset throws DuplicateNodesetException on a reused ID. That stops the
				// method before any nodes are created.
				ns = controller.getCurrentMetaMatrix()
						.createNodeset(s, t.getName());
				// For counts above 1, the IDs get a 1-based suffix. For example, ID "n" with count
				// 3 yields n_1, n_2, n_3. A count of 1 uses the ID unchanged.
				if (spinner.getValue() > 1) {
					for (int k = 1; k <= spinner.getValue(); k++) {
						nodes.add(ns.createNode(IDfield.getText() + "_" + k));
					}
					controller.getOraController().addEventString(
							"<Visualizer:AddNodeDialog>" + spinner.getValue()
									+ " nodes created in the " + ns.getId()
									+ " node class.");
				} else {

					// In this branch the event is logged before the node is created. The
					// existing-class branch logs after creating.
					controller.getOraController().addEventString(
							"<Visualizer:AddNodeDialog>" + IDfield.getText()
									+ " created in the " + ns.getId()
									+ " node class.");
					nodes.add(ns.createNode(IDfield.getText()));
				}

			} else { // old nodeset type

				final String s = (String) oldIDBox.getSelectedItem();
				// When no node class exists, the selection is null, getNodeset returns null and no
				// nodes are created.
				ns = controller.getCurrentMetaMatrix().getNodeset(s);
				if (ns == null) {
					return;
				}
				if (spinner.getValue() > 1) {
					for (int k = 1; k <= spinner.getValue(); k++) {
						nodes.add(ns.createNode(IDfield.getText() + "_" + k));
					}
					controller.getOraController().addEventString(
							"<Visualizer:AddNodeDialog>" + spinner.getValue()
									+ " nodes created in the " + ns.getId()
									+ " node class.");
				} else {
					nodes.add(ns.createNode(IDfield.getText()));

					controller.getOraController().addEventString(
							"<Visualizer:AddNodeDialog>" + IDfield.getText()
									+ " created in the " + ns.getId()
									+ " node class");
				}

			}

		} catch (DuplicateNodesetException e) {

			JOptionPane
					.showMessageDialog(
							controller.getFrame(),
							"A Node class with the same id already exists in this meta-network.",
							"Duplicate Node class ID",
							JOptionPane.WARNING_MESSAGE);

		}

	}

	protected void setDefaultBounds() {
		this.setBounds(120, 130, 200, 500);
	}

	@Override
	public void setVisible(boolean visible) {
		// Opening does not refresh the class list. It is refreshed only when a radio button
		// triggers update().
		super.setVisible(visible);
		if (visible) {
			controller.getOraController().addEventString(
					"<Visualizer:AddNodeDialog>AddNodeDialog opened.");
		} else {
			controller.getOraController().addEventString(
					"<Visualizer:AddNodeDialog>AddNodeDialog closed.");
		}
	}

}
