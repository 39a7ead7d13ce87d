package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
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
 * Dialog for adding one or more nodes to the current meta-network, either into an existing nodeset
 * or into a newly created one. It is non-modal, so the meta-network can change while it is open.
 */
public class AddNodeDialog extends CasosDialog {

	private VisualizerController m_controller;
	private PreferencesModel m_prefs;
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

	public AddNodeDialog(VisualizerFrame frame, PreferencesModel prefs) {
		super(frame, false, prefs);
		m_controller = frame.getController();
		m_prefs = prefs;
		setTitle("Add Node(s)");
		setLayout(new BorderLayout());

		// Choose new or existing nodeset; the BOX that goes in the north
		Box top = Box.createVerticalBox();
		top.setBorder(new EmptyBorder(5, 5, 5, 5));
		// initNodesetBox must run before setupCenter, because update() reads the radio buttons it
		// creates; reversing the order throws a NullPointerException.
		initNodesetBox(top);

		// Choose the number of nodes to create; the BOX that goes in the south
		Box bottom = Box.createVerticalBox();
		bottom.setBorder(new EmptyBorder(5, 5, 5, 5));
		// initNodeBox creates the spinner and name field that create() reads later.
		initNodeBox(bottom);

		// Make empty BOX's for the center part that alternates between choose
		// an old and choosing a new nodeset.
		centerOld = Box.createVerticalBox();
		centerOld.setBorder(new EmptyBorder(5, 5, 5, 5));
		centerNew = Box.createVerticalBox();
		centerNew.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Add top and bottom to the window. Add center also but centerOld and
		// centerNew (initially empty)
		// will be the ones that are updated
		this.add(top, BorderLayout.NORTH);
		this.add(bottom, BorderLayout.SOUTH);
		// This must come after centerOld and centerNew exist, since both setup methods add into
		// them.
		setupCenter();

	}

	/**
	 * Build both center variants and show the one matching the selection
	 */
	private void setupCenter() {
		// Both variants are built once; update() only swaps which one sits in the center and
		// toggles child visibility.
		setupCenterNew();
		setupCenterOld();
		update();
	}

	/**
	 * Setup the center for when a new nodeset is being used; not set visible
	 * initially
	 */
	private void setupCenterNew() {
		JLabel nodesetID = new JLabel("New Nodeset ID:");
		newNodesetID = new JTextField(20);
		newNodesetID.setMaximumSize(newNodesetID.getPreferredSize());
		newNodesetID.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				final String val = ((JTextField) arg0.getSource()).getText();
				m_controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>New nodeset of name " + val
								+ " specified");
			}
		});

		JLabel nodesetType = new JLabel("Type:");
		// Items are NodesetType objects, not strings; create() and the listener below cast the
		// selection back to that type.
		typeComboBox = new JComboBox(
				OrganizationFactory.NodesetType.getCanonicalTypes());
		typeComboBox.setMaximumSize(typeComboBox.getPreferredSize());
		typeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {

				final OrganizationFactory.NodesetType nodesetType = (OrganizationFactory.NodesetType) (((JComboBox) arg0
						.getSource()).getSelectedItem());
				m_controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>New nodeset of class "
								+ nodesetType + " specified");
			}
		});

		// The choose ID label and field should go horizontally
		Box nodesetIDHorizontal = Box.createHorizontalBox();

		Box nodesetTypeHorizontal = Box.createHorizontalBox();
		nodesetIDHorizontal.add(nodesetID);
		nodesetIDHorizontal.add(Box.createHorizontalGlue());
		nodesetIDHorizontal.add(newNodesetID);

		nodesetTypeHorizontal.add(nodesetType);
		nodesetTypeHorizontal.add(Box.createHorizontalGlue());
		nodesetTypeHorizontal.add(typeComboBox);

		// The horizontal groups should go vertically
		centerNew.add(nodesetIDHorizontal);
		centerNew.add(nodesetTypeHorizontal);

		// Set the box not visible initially.
		Component[] components = centerNew.getComponents();
		for (Component component : components) {
			component.setVisible(false);
		}

	}

	/**
	 * Setup the center for when a old nodeset is being used; not set visible
	 * initially
	 */
	private void setupCenterOld() {
		// This initial item list is replaced right away by update(), which refills it from the
		// current meta-network.
		oldIDBox = new JComboBox(m_controller.getCurrentMetaMatrix()
				.getNodesetIds().toArray());
		oldIDBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				final String val = (String) ((JComboBox) arg0.getSource())
						.getSelectedItem();
			}
		});
		oldIDBox.setMaximumSize(oldIDBox.getPreferredSize());
		JLabel nodesetID = new JLabel("Nodeset:");

		// The comboBox and label should go horizontally
		Box nodesetIDHorizontal = Box.createHorizontalBox();
		nodesetIDHorizontal.add(nodesetID);
		nodesetIDHorizontal.add(Box.createHorizontalGlue());
		nodesetIDHorizontal.add(oldIDBox);

		centerOld.add(nodesetIDHorizontal);

		// Set the box not visible initially.
		Component[] components = centerOld.getComponents();
		for (Component component : components) {
			component.setVisible(false);
		}

	}

	/**
	 * Update the center BOX; should be called when switching to/from a new/old
	 * nodeset
	 */
	private void update() {
		// The list is rebuilt on every switch, since the dialog is non-modal and nodesets may have
		// been added or removed while it was open.
		List<String> nodesets = m_controller.getCurrentMetaMatrix()
				.getNodesetIds();
		oldIDBox.removeAllItems();
		for (String thisNodeset : nodesets) {
			oldIDBox.addItem(thisNodeset);
		}
		// Re-cap the maximum size so the box width follows the new, possibly longer, item list.
		oldIDBox.setMaximumSize(oldIDBox.getPreferredSize());

		// Pick the center box matching the selection
		if (oldNodeset.isSelected()) {
			centerbox = centerOld;
		} else {
			centerbox = centerNew;
		}

		// Decide which to set visible
		Component[] components = centerOld.getComponents();
		for (Component component : components) {
			component.setVisible(oldNodeset.isSelected());
		}
		components = centerNew.getComponents();
		for (Component component : components) {
			component.setVisible(newNodeset.isSelected());
		}
		// Repaint
		this.add(centerbox, BorderLayout.CENTER);
		this.validate();
		this.repaint();
	}

	/**
	 * Initialize the box that allows you to decide if you use a new nodeset or
	 * a old nodeset
	 */
	private void initNodesetBox(final Box box) {
		JLabel label = new JLabel(
				"<html>This window will allow you to create new nodes in a meta-network"
						+ " via the visualizer.<BR><BR>Note: New nodes and nodesets must"
						+ " have unique names<BR><BR><BR>");

		newNodeset = new JRadioButton("Use a new nodeset");
		newNodeset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// update() is called before logging so the center is correct even if logging
				// fails.
				update();
				m_controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>Use a new nodeset clicked.");
			}
		});
		oldNodeset = new JRadioButton("Use an existing nodeset");
		oldNodeset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				update();
				m_controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>Use an existing nodeset clicked.");

			}
		});

		// Old chosen by default
		oldNodeset.setSelected(true);

		// add them to the box
		box.add(label);
		box.add(oldNodeset);
		box.add(newNodeset);

		// The group keeps exactly one of the two buttons selected, so create() has only two
		// branches to handle.
		final ButtonGroup group = new ButtonGroup();
		group.add(newNodeset);
		group.add(oldNodeset);

	}

	/**
	 * Initialize the box that allows you to put in a node or multiple nodes
	 */
	private void initNodeBox(final Box box) {
		box.setSize(180, 50);
		Box top = Box.createHorizontalBox();
		JLabel label = new JLabel("Node Name:");
		IDfield = new JTextField(20);
		IDfield.setMaximumSize(IDfield.getPreferredSize());
		IDfield.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				m_controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>Node Name input of"
								+ ((JTextField) arg0.getSource()).getText()
								+ ".");
			}
		});
		Box center = Box.createHorizontalBox();
		JLabel label2 = new JLabel("Number to Create:");
		spinner = new LabeledSpinnerComponent("");
		// Starts at 1, ranges from 1 to 1000, and steps by 1. The value 0 can never be chosen, so
		// create() always makes at least one node.
		spinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));

		top.add(label);
		top.add(Box.createGlue());
		top.add(WindowUtils.alignRight(IDfield));
		center.add(label2);
		center.add(Box.createGlue());

		center.add(WindowUtils.alignRight(spinner));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				close();
			}
		});
		JButton createButton = new JButton("Create Node(s)");
		createButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				create();

			}
		});
		Box bottom = Box.createHorizontalBox();
		bottom.add(createButton);
		bottom.add(Box.createGlue());
		bottom.add(closeButton);

		box.add(top);
		box.add(Box.createVerticalStrut(3));
		box.add(center);
		box.add(Box.createVerticalStrut(20));
		box.add(bottom);

	}

	private void close() {
		toggle(false); // Close the window
	}

	/**
	 * Builds the nodes from the dialog state. With a count above 1, names get suffixes _1 through
	 * _N; for example, name "a" with count 3 gives a_1, a_2, a_3. With count 1 the name is used
	 * unchanged. The collected list is not used after this method.
	 */
	private void create() {

		List<Object> nodes = new ArrayList<Object>();
		Nodeset nodeset = null;
		if (newNodeset.isSelected()) {
			try {
				final String nodesetName = newNodesetID.getText();
				
				// The cast holds because typeComboBox is filled only with NodesetType values.
				final OrganizationFactory.NodesetType nodesetType = (OrganizationFactory.NodesetType) typeComboBox.getSelectedItem();
				nodeset = m_controller.getCurrentMetaMatrix().createNodeset(
						nodesetName,nodesetType.getName());
				// The nodeset is created before any nodes, so a DuplicateNodesetException means no
				// nodes are created.
				if (spinner.getValue() > 1) {
					for (int i = 1; i <= spinner.getValue(); i++) {
						nodes.add(nodeset.createNode(IDfield.getText() + "_"
								+ i));
					}
					m_controller.getOraController().addEventString(
							"<Visualizer:AddNodeDialog>" + spinner.getValue()
									+ " nodes created in the "
									+ nodeset.getId() + " nodeset.");
				} else {
					m_controller.getOraController().addEventString(
							"<Visualizer:AddNodeDialog>" + IDfield.getText()
									+ " created in the " + nodeset.getId()
									+ " nodeset.");
					nodes.add(nodeset.createNode(IDfield.getText()));
				}
			} catch (DuplicateNodesetException e) {
				JOptionPane
						.showMessageDialog(
								m_controller.getFrame(), // component
								"A Nodeset with the same name already exists in this meta-network.",
								"Duplicate Nodeset Name",
								JOptionPane.WARNING_MESSAGE);
			}
		} else {// its an old nodeset
			// If the meta-network has no nodesets, this is null, getNodeset's result is null, and
			// no nodes are created.
			final String oldNodesetName = (String) oldIDBox.getSelectedItem();
			nodeset = m_controller.getCurrentMetaMatrix().getNodeset(oldNodesetName);
			if (nodeset == null) {
				return;
			}
			// The loop bound is re-read from the spinner on each pass; the value does not change
			// during the loop because this runs on the event thread.
			if (spinner.getValue() > 1) {
				for (int i = 1; i <= spinner.getValue(); i++) {
					nodes.add(nodeset.createNode(IDfield.getText() + "_" + i));
				}
				m_controller.getOraController()
						.addEventString(
								"<Visualizer:AddNodeDialog>"
										+ spinner.getValue()
										+ " nodes created in the "
										+ nodeset.getId() + " nodeset.");
			} else {
				nodes.add(nodeset.createNode(IDfield.getText()));
				m_controller.getOraController().addEventString(
						"<Visualizer:AddNodeDialog>" + IDfield.getText()
								+ " created in the " + nodeset.getId()
								+ " nodeset");
			}

		}

	}

	/**
	 * Set default bounds
	 */
	@Override
	protected void setDefaultBounds() {
		// Arguments are x, y, width and height: the dialog opens at (120, 130) with size 200 by
		// 500.
		setBounds(120, 130, 200, 500);
	}

	/**
	 * Shows or hides the dialog and logs the change
	 */
	@Override
	public void setVisible(boolean isVisible) {
		// The super call comes first so the log reflects a change that has already been applied.
		super.setVisible(isVisible);
		if (isVisible) { // if is opening
			m_controller.getOraController().addEventString(
					"<Visualizer:AddNodeDialog>AddNodeDialog opened.");
		} else {
			m_controller.getOraController().addEventString(
					"<Visualizer:AddNodeDialog>AddNodeDialog closed.");
		}
	}
}
