/*
 * Shows, for each selected seed node, its neighboring location nodes, optionally limited to
 * locations with a chosen attribute value, and hands the seed-to-locations map to a
 * LocationNetwork. The constructor calls initialize(true), which places instructions and an
 * attribute filter above the inherited node selector, with Close and Run buttons below. The
 * attribute combo lists property ids from every location nodeset. Choosing an attribute refills
 * the value combo through getPropertyValues. Run reads the selected seeds, the checkbox and both
 * combos at click time.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.dialogs.NodesetSelectionPanel;
import edu.cmu.casos.visualizer.dialogs.SphereOfInfluenceDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SphereOfInfluencePolyDialog extends SphereOfInfluenceDialog {

	private GISController controller;
	private LocationNetwork network;

	/**
	 * First item of the attribute combo when attributes exist; both it and the no-attributes text
	 * count as "no attribute chosen" in the listener and in run.
	 */
	public static final String SELECT = "<select>";
	public static final String NoAttributesAvailable = "No Values Present";

	private JComboBox propertiesComboBox;

	private JComboBox propertyValuesComboBox;

	private ActionListener propertiesListener;

	private JCheckBox useFilterCheckBox;

	private JLabel instructions;

	/**
	 * initialize later sets the title again, so its title is the one that remains.
	 */
	public SphereOfInfluencePolyDialog(CasosFrame owner, GISController controller, LocationNetwork network) {
		super(owner, controller.getOraController(),false);
		this.setTitle("Area of Influence");
		this.controller = controller;
		this.network = network;

		initialize(true);
	}


	@Override
	protected void updateNodesetPanel() {
		Runnable onUpdate = new Runnable() {
			public void run() {
			}
		};
		// A fresh panel replaces the current nodesetSelectionPanel and is filled from the
		// controller's meta-network with a callback that does nothing.
		nodesetSelectionPanel = new NodesetSelectionPanel();
		nodesetSelectionPanel.update(controller.getMetaNetwork(), onUpdate, "<html>Use this options to show only certain nodes <br>when viewing the sphere of influence.");
	}


	protected void createButtons(Box bottomBox) {
		JButton close = new JButton("Close");

		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent close) {
				// Hides rather than disposes, so the dialog can be shown again with its
				// selections.
				setVisible(false);
			}
		});

		JButton run = new JButton("Run");

		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent run) {
				// The anonymous listener has no run method of its own, so this calls the dialog's
				// private run.
				run();
			}
		});

		bottomBox.add(close);
		bottomBox.add(run);
	}


	@Override
	protected void initialize(boolean options) {
		this.setTitle("Sphere of Influence (Ego Network)");
		keySetModel.addKeySetSelectionListener(this);

		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.setBorder(new EmptyBorder(10, 10, 10, 10));

		JPanel topPanel = new JPanel();

		createTopSubCommands(topPanel);

		content.add(topPanel,BorderLayout.NORTH);
		// The inherited node selector fills the center and supplies the seeds run reads.
		content.add(nodeSelector,BorderLayout.CENTER);

		if (options) {
			Box bottomBox = Box.createHorizontalBox();
			createButtons(bottomBox);
			content.add(WindowUtils.wrapRight(bottomBox), BorderLayout.SOUTH);
		}

		setLayout(new BorderLayout());
		this.add(content,BorderLayout.CENTER);
	}

	public void createTopSubCommands(JPanel panel) {
		panel.setBorder(new EmptyBorder(5, 5, 15, 5));
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		// A width of 1 lets the BorderLayout stretch the panel across, while its height stays at
		// 150.
		panel.setMinimumSize(new Dimension(1, 150));
		panel.setPreferredSize(new Dimension(1, 150));

		// addAlters anchors the filter panel below the instructions label, so the label must be
		// created first.
		addInstructions(panel, layout);
		addAlters(panel, layout);
	}

	private void addInstructions(JPanel panel, SpringLayout layout) {
		instructions = new JLabel(
				"<html>Use this window to view the area of influence (ego "
						+ "network) of nodes.  Select one or more nodes from the list "
						+ "below.  You can also use the filter" +
				"to only use locations with particlar attributes.");

		panel.add(instructions);
		layout.putConstraint(SpringLayout.WEST, instructions, 0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST, instructions, 0, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.NORTH, instructions, 0, SpringLayout.NORTH, panel);

	}

	protected void addAlters(JPanel panel, SpringLayout layout) {

		propertiesComboBox = new JComboBox();
		List<String> locationProps = new ArrayList<String>(this
				.getLocationAttributeTypes());
		Collections.sort(locationProps);

		// Attributes are sorted; with none, the combo holds only the no-attributes text and the
		// listener always shows the no-values entry.
		if (locationProps.size() > 0) {

			propertiesComboBox.addItem(SELECT);
			for (String prop : locationProps)
				propertiesComboBox.addItem(prop);

		} else {
			propertiesComboBox.addItem("<no attributes available>");
		}

		//Option menu
		propertyValuesComboBox = new JComboBox();
		propertyValuesComboBox.addItem(NoAttributesAvailable);

		propertiesListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String selectedProperty = propertiesComboBox
				.getSelectedItem().toString();

				// Cleared on every change so values from the previous attribute never remain.
				propertyValuesComboBox.removeAllItems();

				// Compared ignoring case against both placeholders, which offer no values.
				if (selectedProperty
						.equalsIgnoreCase("<no attributes available>")
						|| selectedProperty.equalsIgnoreCase(SELECT)) {

					propertyValuesComboBox.addItem(NoAttributesAvailable);
				} else {

					// The values include the lacks-attribute marker whenever some location node
					// has no value for the attribute.
					List<String> propertyValuesList = new ArrayList<String>(
							getPropertyValues(selectedProperty));
					Collections.sort(propertyValuesList);

					if (propertyValuesList.size() > 0) {

						for (String value : propertyValuesList)
							propertyValuesComboBox.addItem(value);

					} else {
						propertyValuesComboBox.addItem(NoAttributesAvailable);
					}
				}
			}
		};

		propertiesComboBox.addActionListener(propertiesListener);

		useFilterCheckBox = new JCheckBox("Use Filter");

		JPanel filterPanel = new JPanel();
		SpringLayout filterLayout = new SpringLayout();
		filterPanel.setLayout(filterLayout);
		filterPanel.setBorder(new TitledBorder("Attribute Filter"));

		filterPanel.add(useFilterCheckBox);
		filterPanel.add(propertiesComboBox);
		filterPanel.add(propertyValuesComboBox);

		filterLayout.putConstraint(SpringLayout.WEST, useFilterCheckBox, 0, SpringLayout.WEST, filterPanel);
		filterLayout.putConstraint(SpringLayout.NORTH, useFilterCheckBox, 0, SpringLayout.NORTH, filterPanel);

		filterLayout.putConstraint(SpringLayout.WEST, propertiesComboBox, 0, SpringLayout.WEST, filterPanel);
		filterLayout.putConstraint(SpringLayout.NORTH, propertiesComboBox, 3, SpringLayout.SOUTH, useFilterCheckBox);

		// The value combo sits right of the attribute combo, stretched to the panel's right edge,
		// both 3 pixels under the checkbox.
		filterLayout.putConstraint(SpringLayout.WEST, propertyValuesComboBox, 3, SpringLayout.EAST, propertiesComboBox);
		filterLayout.putConstraint(SpringLayout.EAST, propertyValuesComboBox, 0, SpringLayout.EAST, filterPanel);
		filterLayout.putConstraint(SpringLayout.NORTH, propertyValuesComboBox, 3, SpringLayout.SOUTH, useFilterCheckBox);

		filterPanel.setMinimumSize(new Dimension(1, 75));
		filterPanel.setPreferredSize(new Dimension(1, 75));
		panel.add(filterPanel);
		layout.putConstraint(SpringLayout.WEST, filterPanel, 0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.EAST, filterPanel, 0, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.NORTH, filterPanel, 10, SpringLayout.SOUTH, instructions);
	}

	/* Returns empty set if no nodesets containing type */
	public Set<String> getPropertyValues(String selectedProperty) {
		// The TreeSet sorts and deduplicates; a node with no values adds a marker whose leading
		// space sorts it before letters, so nodes valued "a" and "b" plus one without give {"
		// Lacks an Attribute value", "a", "b"}.
		MetaMatrix metaNetwork = controller.getMetaNetwork();

		String always = "does not exist";

		Set<String> alwaysValue = new TreeSet<String>();

		for (Nodeset nodeset : metaNetwork.getNodesets()) {
			// Only nodesets whose type matches the Location name, ignoring case, are read.
			if (nodeset.getType().equalsIgnoreCase(NodesetType.Location.getName())) {
				for (OrgNode node : nodeset.getNodes()) {
					List<String> values = node.getPropertyValues(selectedProperty);

					if (values != null && values.size() != 0) {
						alwaysValue.addAll(values);
					} else {
						alwaysValue.add(" Lacks an Attribute value");
					}
				}
			}
		}
		return alwaysValue;
	}
	private Set<String> getLocationAttributeTypes() {
		MetaMatrix metaNetwork = controller.getMetaNetwork();
		// A HashSet merges property ids shared by several location nodesets; the caller sorts
		// them.
		Set<String> propertySet = new HashSet<String>();

		for (Nodeset nodeset : metaNetwork.getNodesets()) {
			if (nodeset.getType().equalsIgnoreCase(NodesetType.Location.getName())) {

				for (IPropertyIdentity prop : nodeset.getPropertyIdentities())
					propertySet.add(prop.getId());
			}
		}
		return propertySet;
	}
	private void run() {

		System.out.println("Computing");

		Map<OrgNode,Iterable<OrgNode>> hesNodalMap = new HashMap<OrgNode,Iterable<OrgNode>>();
		// The seeds are read when Run is clicked, not when the dialog opens.
		List<OrgNode> seedNodes = oraKeySetController.getSelectedItems();
		
		MetaMatrix metaNetwork = controller.getMetaNetwork();

		for(OrgNode seedNode : seedNodes){


			List<OrgNode> hesViaLocs = new ArrayList<OrgNode>();
			// Neighbors in both directions; non-location neighbors are skipped below.
			Set<OrgNode> seedsLocsNeighbors = metaNetwork.getNeighborNodes(seedNode, MetaMatrix.Direction.BOTH);

		for (OrgNode hesViaLoc : seedsLocsNeighbors){

				//Locations only
				if (!hesViaLoc.getContainer().getType().equalsIgnoreCase(NodesetType.Location.getName())) 
					continue;

				if (useFilterCheckBox.isSelected()) {
					String property = propertiesComboBox.getSelectedItem()
					.toString();

					// A placeholder attribute means no filtering, so every location neighbor is
					// kept even with the checkbox on.
					if (property.equalsIgnoreCase("<no attributes available>") || property.equalsIgnoreCase("<select>"))
						hesViaLocs.add(hesViaLoc);
					else {
						List<String> values = hesViaLoc.getPropertyValues(property);

						// A location with no value for the property is kept only when the
						// lacks-attribute-value marker is the selected value.
						if (values == null || values.size() == 0) {
							if (propertyValuesComboBox.getSelectedItem().toString().equals(" Lacks an Attribute value"))
								hesViaLocs.add(hesViaLoc);
						} else {
							for (String value : values) {
								// A location is kept when any of its values matches the selected
								// value, ignoring case.
								if (value.equalsIgnoreCase(propertyValuesComboBox.getSelectedItem().toString())) {
									hesViaLocs.add(hesViaLoc);
								}
							}
						}
					}
				} else {
					hesViaLocs.add(hesViaLoc);
				}
			}
			// A seed with no kept locations still gets an entry, holding an empty list.
			hesNodalMap.put(seedNode, hesViaLocs);
		}

		System.out.println("Done Computing");
		// The LocationNetwork receives the whole map once every seed is processed.
		network.updateAccordingToMapModel(hesNodalMap);
	}
}
