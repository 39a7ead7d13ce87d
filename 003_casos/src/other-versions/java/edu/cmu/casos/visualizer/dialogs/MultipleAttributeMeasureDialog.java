/*
 * Colours each visualizer node as a pie with one slice per enabled tab, where each slice's colour
 * comes from a node attribute or from a node-level measure. Each of the four tab panels is filled
 * once, from the controller's current meta-matrix, when the dialog is built. The Run button reads
 * every panel whose Use Value box is ticked and builds a value-to-colour map from that panel's
 * distinct values. It then looks up each node's own value in those maps and gives the node the
 * resulting colour list. The same maps also fill each panel's legend.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class MultipleAttributeMeasureDialog extends CasosDialog {
	private VisualizerController controller;
	/**
	 * HTML help text for each row of a measures combo box, indexed like its items, with row 0 for
	 * "<select>". The field is shared by the dialog, so each panel's populateMeasuresComboBox
	 * overwrites it and it keeps the list built last.
	 */
	private String[] tooltips;

	/**
	 * The order A, B, C, D fixes both the order of slices in each node's pie and the slice index
	 * drawn in each legend.
	 */
	MeasureAttributePanel panelA;
	MeasureAttributePanel panelB;
	MeasureAttributePanel panelC;
	MeasureAttributePanel panelD;

	public MultipleAttributeMeasureDialog(JFrame frame, PreferencesModel prefs, VisualizerController controller) {
		super(frame, prefs);
		this.controller = controller;
		initialize();
	}

	protected void setDefaultBounds() {
		setBounds(120, 120, 260, 450);
	}

	/**
	 * All four panels are built the same way and populated from the same meta-matrix, so their
	 * attribute and measure lists start out identical.
	 */
	private void initialize() {
		this.panelA = new MeasureAttributePanel("Value A");
		this.panelA.populate(this.controller.getCurrentMetaMatrix());

		this.panelB = new MeasureAttributePanel("Value B");
		this.panelB.populate(this.controller.getCurrentMetaMatrix());

		this.panelC = new MeasureAttributePanel("Value C");
		this.panelC.populate(this.controller.getCurrentMetaMatrix());

		this.panelD = new MeasureAttributePanel("Value D");
		this.panelD.populate(this.controller.getCurrentMetaMatrix());

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Value A", this.panelA);
		tabbedPane.addTab("Value B", this.panelB);
		tabbedPane.addTab("Value C", this.panelC);
		tabbedPane.addTab("Value D", this.panelD);

		JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MultipleAttributeMeasureDialog.this.run();
			}
		});

		setLayout(new BorderLayout());

		add(tabbedPane, BorderLayout.CENTER);
		add(runButton, BorderLayout.SOUTH);
	}

	/**
	 * Builds one colour map per ticked panel, then colours every node from the maps. A panel that
	 * is not ticked leaves its map null, and null means no slice for that panel anywhere below.
	 */
	private void run() {
		Map<String, Color> colorMapA = null;
		Map<String, Color> colorMapB = null;
		Map<String, Color> colorMapC = null;
		Map<String, Color> colorMapD = null;

		if (this.panelA.isUsable()) {
			colorMapA = new HashMap<String, Color>();

			// The TreeSet sorts the values and drops duplicates, so each distinct value gets
			// exactly one colour.
			TreeSet<Object> attributeValues = new TreeSet();
			if (this.panelA.useAttribute) {
				attributeValues = this.controller.getPropertyValues(this.panelA.propertiesComboBox
						.getSelectedItem().toString());
			} else {
				attributeValues.addAll(this.controller.getMeasureValues(this.panelA.getMeasureID(),
						this.panelA.getMeasureParameters()));
			}

			// Asks for exactly as many evenly spread colours as there are distinct values, so
			// colors.get(i) below never runs past the list.
			List<Color> colors = ColorDistribution.distributedColorSpectrum(attributeValues.size());

			// Walks the values from high to low, so the largest value gets the first colour. For
			// values {1, 2, 3}, 3 takes colour 0, 2 takes colour 1 and 1 takes colour 2.
			Iterator itA = attributeValues.descendingIterator();
			int i = 0;
			while (itA.hasNext()) {
				Object attributeValue = itA.next();
				String key;
				// Both branches store the value's string form. The per-node lookup later builds
				// its key the same way, so the two strings must match or the node falls back to
				// white.
				if ((attributeValue instanceof Float)) {
					key = attributeValue + "";
				} else {
					key = attributeValue.toString();
				}
				colorMapA.put(key, colors.get(i));
				i++;
			}
		}

		// Same steps as for panel A, for the next enabled slice.
		if (this.panelB.isUsable()) {
			colorMapB = new HashMap<String, Color>();

			TreeSet<Object> attributeValues = new TreeSet();
			if (this.panelB.useAttribute) {
				attributeValues = this.controller.getPropertyValues(this.panelB.propertiesComboBox
						.getSelectedItem().toString());
			} else {
				attributeValues.addAll(this.controller.getMeasureValues(this.panelB.getMeasureID(),
						this.panelB.getMeasureParameters()));
			}

			List<Color> colors = ColorDistribution.distributedColorSpectrum(attributeValues.size());

			Iterator itB = attributeValues.descendingIterator();
			int i = 0;
			while (itB.hasNext()) {
				Object attributeValue = itB.next();
				String key;
				if ((attributeValue instanceof Float)) {
					key = attributeValue + "";
				} else {
					key = attributeValue.toString();
				}
				colorMapB.put(key, colors.get(i));
				i++;
			}
		}

		// Same steps as for panel A, for the next enabled slice.
		if (this.panelC.isUsable()) {
			colorMapC = new HashMap<String, Color>();

			TreeSet<Object> attributeValues = new TreeSet();
			if (this.panelC.useAttribute) {
				attributeValues = this.controller.getPropertyValues(this.panelC.propertiesComboBox
						.getSelectedItem().toString());
			} else {
				attributeValues.addAll(this.controller.getMeasureValues(this.panelC.getMeasureID(),
						this.panelC.getMeasureParameters()));
			}

			List<Color> colors = ColorDistribution.distributedColorSpectrum(attributeValues.size());

			Iterator itC = attributeValues.descendingIterator();
			int i = 0;
			while (itC.hasNext()) {
				Object attributeValue = itC.next();
				String key;
				if ((attributeValue instanceof Float)) {
					key = attributeValue + "";
				} else {
					key = attributeValue.toString();
				}
				colorMapC.put(key, colors.get(i));
				i++;
			}
		}

		// Same steps as for panel A, for the next enabled slice.
		if (this.panelD.isUsable()) {
			colorMapD = new HashMap<String, Color>();

			TreeSet<Object> attributeValues = new TreeSet();
			if (this.panelD.useAttribute) {
				attributeValues = this.controller.getPropertyValues(this.panelD.propertiesComboBox
						.getSelectedItem().toString());
			} else {
				attributeValues.addAll(this.controller.getMeasureValues(this.panelD.getMeasureID(),
						this.panelD.getMeasureParameters()));
			}

			List<Color> colors = ColorDistribution.distributedColorSpectrum(attributeValues.size());

			Iterator itD = attributeValues.descendingIterator();
			int i = 0;
			while (itD.hasNext()) {
				Object attributeValue = itD.next();
				String key;
				if ((attributeValue instanceof Float)) {
					key = attributeValue + "";
				} else {
					key = attributeValue.toString();
				}
				colorMapD.put(key, colors.get(i));
				i++;
			}
		}

		// For each node, the slices are added in A, B, C, D order, skipping panels whose map is
		// null.
		List<TGNode> nodes = this.controller.getAllNodesAsList();
		for (TGNode tgNode : nodes) {
			OrgNode orgNode = tgNode.getOrgNode();

			List<Color> colors = new ArrayList();

			// Counts the enabled panels. That count is the same for every node and sets the slice
			// angle in the legends.
			int size = 0;
			if (colorMapA != null) {
				String attributeValue;
				if (this.panelA.useAttribute) {
					attributeValue = orgNode.getPropertyValue(this.panelA.propertiesComboBox.getSelectedItem()
							.toString());
				} else {
					// Builds the measure key by string concatenation, so it matches a map key only
					// if the node's value prints the same way as the collected value did. For
					// example, 0.5f gives "0.5".
					attributeValue = orgNode.getNewMeasure(this.panelA.getMeasureID()).getValue() + "";
				}
				Color thisColor = (Color) colorMapA.get(attributeValue);
				// A value missing from the map, such as a null attribute, is painted white rather
				// than left out, so every node keeps one slice per enabled panel.
				if (thisColor == null) {
					thisColor = Color.white;
				}

				colors.add(thisColor);
				size++;
			}

			if (colorMapB != null) {
				String attributeValue;
				if (this.panelB.useAttribute) {
					attributeValue = orgNode.getPropertyValue(this.panelB.propertiesComboBox.getSelectedItem()
							.toString());
				} else {
					attributeValue = orgNode.getNewMeasure(this.panelB.getMeasureID()).getValue() + "";
				}
				Color thisColor = (Color) colorMapB.get(attributeValue);
				if (thisColor == null) {
					thisColor = Color.white;
				}

				colors.add(thisColor);
				size++;
			}

			if (colorMapC != null) {
				String attributeValue;
				if (this.panelC.useAttribute) {
					attributeValue = orgNode.getPropertyValue(this.panelC.propertiesComboBox.getSelectedItem()
							.toString());
				} else {
					attributeValue = orgNode.getNewMeasure(this.panelC.getMeasureID()).getValue() + "";
				}
				Color thisColor = (Color) colorMapC.get(attributeValue);
				if (thisColor == null) {
					thisColor = Color.white;
				}

				colors.add(thisColor);
				size++;
			}

			if (colorMapD != null) {
				String attributeValue;
				if (this.panelD.useAttribute) {
					attributeValue = orgNode.getPropertyValue(this.panelD.propertiesComboBox.getSelectedItem()
							.toString());
				} else {
					attributeValue = orgNode.getNewMeasure(this.panelD.getMeasureID()).getValue() + "";
				}
				Color thisColor = (Color) colorMapD.get(attributeValue);
				if (thisColor == null) {
					thisColor = Color.white;
				}

				colors.add(thisColor);
				size++;
			}

			// thisLabel advances in the same A-to-D order as the colours above, so a panel's
			// legend draws the slice at the same position that panel fills in each node's pie.
			// With B and D enabled, B draws slice 0 and D draws slice 1 of 2.
			int thisLabel = 0;
			if (colorMapA != null) {
				this.panelA.loadMap(colorMapA, thisLabel, size);
				thisLabel++;
			}
			if (colorMapB != null) {
				this.panelB.loadMap(colorMapB, thisLabel, size);
				thisLabel++;
			}
			if (colorMapC != null) {
				this.panelC.loadMap(colorMapC, thisLabel, size);
				thisLabel++;
			}
			if (colorMapD != null) {
				this.panelD.loadMap(colorMapD, thisLabel, size);
				thisLabel++;
			}

			// Hands over the colour list, then switches the node to pie drawing. The last call
			// leaves the drawing type set to "pie".
			tgNode.setPieNodeColors(colors);
			tgNode.setNodeDrawingType("small");
			tgNode.setNodeDrawingType("pie");
		}
		this.controller.repaint();
	}

	/**
	 * A measure is offered if it accepts any input or square input. Otherwise every input matrix
	 * type it declares needs a graph whose source and target nodeset types match, ignoring case.
	 * The first type with no matching graph returns false. An empty list of input types returns
	 * true.
	 */
	protected boolean canComputeMeasure(MetaMatrix metaMatrix, OraMeasure measure) {
		boolean result = false;
		if ((measure.isUnrestrictedInput()) || (measure.isSquareInput())) {
			return true;
		}
		for (MatrixType matrixType : measure.getInputMatrixTypes()) {
			String sourceType = matrixType.getSourceType();
			String targetType = matrixType.getTargetType();

			boolean found = false;
			for (Graph graph : metaMatrix.getGraphList()) {
				if ((graph.getSourceNodeClass().getType().equalsIgnoreCase(sourceType))
						&& (graph.getTargetNodeClass().getType().equalsIgnoreCase(targetType))) {
					found = true;
					break;
				}
			}
			if (!found) {
				return result;
			}

		}

		return true;
	}

	/**
	 * A combo box entry that shows the measure's formatted title but keeps its id, so getMeasureID
	 * can read the selection back.
	 */
	protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {
		public String measureId;
		public String measureTitle;

		public MeasureComboBoxItem(OraMeasure measure) {
			this.measureId = measure.getId();
			this.measureTitle = measure.getFormattedName();
		}

		public MeasureComboBoxItem(String id, String title) {
			this.measureId = id;
			this.measureTitle = title;
		}

		public String toString() {
			return this.measureTitle;
		}

		/**
		 * Orders entries by id, not by the displayed title.
		 */
		public int compareTo(MeasureComboBoxItem item) {
			return this.measureId.compareTo(item.measureId);
		}
	}

	/**
	 * Draws each row as plain text and, for the highlighted row, sets the list tooltip from the
	 * shared tooltips array at the same index.
	 */
	private class CustomComboBoxRenderer extends BasicComboBoxRenderer {
		CustomComboBoxRenderer() {
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Index -1 is the closed combo's display cell, which has no row in the tooltips
				// array.
				if (-1 < index) {
					list.setToolTipText(MultipleAttributeMeasureDialog.this.tooltips[index]);
				}
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());
			setText(value == null ? "" : value.toString());
			return this;
		}
	}

	/**
	 * One tab: a Use Value switch, an attribute chooser, a measure chooser with an invert option,
	 * and a scrolling legend filled by loadMap after a run.
	 */
	private class MeasureAttributePanel extends JPanel {
		protected JComboBox propertiesComboBox = null;
		private JComboBox measuresComboBox = null;
		private JCheckBox invertEdgeWeightsCheckBox = null;
		protected JLabel propertiesLabel;
		/**
		 * When this box is ticked, run() includes the panel. That is all isUsable checks.
		 */
		protected JCheckBox utilizeValue = new JCheckBox("Use Value");

		/**
		 * Records which chooser was picked last. It is set true by choosing an attribute and false
		 * by choosing a measure, and it starts false.
		 */
		protected boolean useAttribute = false;

		public static final String SELECT = "<select>";
		public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
		public static final String NO_MEASURES_AVAILABLE = "<no measures available>";
		public JPanel centerPanel = new JPanel();
		public JScrollPane scrollPane;
		private int buttonWidth = 20;

		/**
		 * Controls are created and added before the SpringLayout constraints refer to them.
		 */
		public MeasureAttributePanel(String title) {
			SpringLayout layout = new SpringLayout();
			setLayout(layout);
			createPropertyControls();

			add(this.utilizeValue);
			add(this.propertiesLabel);
			add(this.propertiesComboBox);

			createMeasureControls();

			JLabel measureInstructionLabel = new JLabel("<html>Select a measure: ");
			add(measureInstructionLabel);

			add(this.measuresComboBox);

			this.invertEdgeWeightsCheckBox = new JCheckBox("Invert link weights for geodesic measures");
			add(this.invertEdgeWeightsCheckBox);

			this.scrollPane = new JScrollPane(this.centerPanel);

			add(this.scrollPane);

			// Stacks the controls vertically with 5-pixel margins. The combo boxes and the legend
			// stretch to both side edges, and the legend also stretches down to the bottom edge.
			layout.putConstraint("North", this.utilizeValue, 5, "North", this);
			layout.putConstraint("West", this.utilizeValue, 5, "West", this);

			layout.putConstraint("North", this.propertiesLabel, 5, "South", this.utilizeValue);
			layout.putConstraint("West", this.propertiesLabel, 5, "West", this);
			layout.putConstraint("North", this.propertiesComboBox, 2, "South", this.propertiesLabel);
			layout.putConstraint("West", this.propertiesComboBox, 5, "West", this);
			layout.putConstraint("East", this.propertiesComboBox, -5, "East", this);

			layout.putConstraint("North", measureInstructionLabel, 5, "South", this.propertiesComboBox);
			layout.putConstraint("West", measureInstructionLabel, 5, "West", this);
			layout.putConstraint("North", this.measuresComboBox, 2, "South", measureInstructionLabel);
			layout.putConstraint("West", this.measuresComboBox, 5, "West", this);
			layout.putConstraint("East", this.measuresComboBox, -5, "East", this);
			layout.putConstraint("North", this.scrollPane, 5, "South", this.measuresComboBox);
			layout.putConstraint("West", this.scrollPane, 5, "West", this);
			layout.putConstraint("East", this.scrollPane, -5, "East", this);
			layout.putConstraint("South", this.scrollPane, -5, "South", this);
		}

		/**
		 * Casts the selected item to MeasureComboBoxItem, so it relies on the measures list
		 * holding those items.
		 */
		public String getMeasureID() {
			MeasureComboBoxItem item = (MeasureComboBoxItem) this.measuresComboBox.getSelectedItem();
			return item.measureId;
		}

		/**
		 * Returns null when the invert box is clear. Otherwise it returns the name/value pair
		 * {"invert", "1"}, which is passed on to getMeasureValues.
		 */
		public String[] getMeasureParameters() {
			List<String> params = new ArrayList();

			if (this.invertEdgeWeightsCheckBox.isSelected()) {
				params.add("invert");
				params.add("1");
			}

			return params.isEmpty() ? null : (String[]) params.toArray(new String[params.size()]);
		}

		public boolean isUsable() {
			return this.utilizeValue.isSelected();
		}

		public boolean useAttribute() {
			return this.useAttribute;
		}

		protected void createPropertyControls() {
			this.propertiesLabel = new JLabel("<html>Select an attribute: ");
			this.propertiesComboBox = new JComboBox();
			this.propertiesComboBox.setAlignmentX(0.0F);
			this.propertiesComboBox.setMaximumRowCount(20);
			// Picking any attribute row other than row 0 resets the measure chooser to its first
			// row and switches to attribute mode. This keeps at most one of the two choosers
			// active. Resetting the other box to row 0 leaves its own listener inactive, because
			// that listener ignores row 0.
			this.propertiesComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					if (MultipleAttributeMeasureDialog.MeasureAttributePanel.this.propertiesComboBox
							.getSelectedIndex() != 0) {
						MultipleAttributeMeasureDialog.MeasureAttributePanel.this.measuresComboBox
								.setSelectedIndex(0);
						MultipleAttributeMeasureDialog.MeasureAttributePanel.this.useAttribute = true;
					}
				}
			});
			// A placeholder row that populatePropertiesComboBox clears and rebuilds.
			this.propertiesComboBox.addItem("<select>");
		}

		/**
		 * Default population: every nodeset property name, plus all computable node-level
		 * measures.
		 */
		public void populate(MetaMatrix metaMatrix) {
			populate(metaMatrix, false, true, true);
		}

		protected void createMeasureControls() {
			this.measuresComboBox = new JComboBox();
			this.measuresComboBox.setAlignmentX(0.0F);
			this.measuresComboBox.setMaximumRowCount(20);
			// The mirror of the attribute listener: picking a real measure resets the attribute
			// chooser and switches to measure mode.
			this.measuresComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					if (MultipleAttributeMeasureDialog.MeasureAttributePanel.this.measuresComboBox
							.getSelectedIndex() != 0) {
						MultipleAttributeMeasureDialog.MeasureAttributePanel.this.propertiesComboBox
								.setSelectedIndex(0);
						MultipleAttributeMeasureDialog.MeasureAttributePanel.this.useAttribute = false;
					}
				}
			});
			this.measuresComboBox.addItem("<select>");
		}

		/**
		 * Either kind of list can be skipped with its flag. When nodesetOnly is set, the full
		 * property list is replaced by the ids of numeric and category-number properties only.
		 */
		public void populate(MetaMatrix metaMatrix, boolean nodesetOnly, boolean allowProperties,
				boolean allowMeasures) {
			if (allowProperties) {
				List<String> propertyNames = getPropertyNames(metaMatrix);

				// A HashSet merges ids that appear in several nodesets. The sort afterwards gives
				// the combo box a stable alphabetical order.
				if (nodesetOnly) {
					propertyNames.clear();
					Set<String> nodesetPropertyNames = new HashSet<String>();
					Iterator<Nodeset> iter_nodesets = metaMatrix.getNodesets().iterator();
					while (iter_nodesets.hasNext()) {
						List<edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity> propertyIdentities = ((Nodeset) iter_nodesets
								.next()).getPropertyIdentities();
						for (edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity propertyIdentity : propertyIdentities) {
							edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type type = propertyIdentity
									.getType();
							if ((type == IPropertyIdentity.Type.CATEGORY_NUMBER)
									|| (type == IPropertyIdentity.Type.NUMBER)) {
								nodesetPropertyNames.add(propertyIdentity.getId());
							}
						}
					}
					propertyNames = new ArrayList<String>(nodesetPropertyNames);
					Collections.sort(propertyNames);
				}
				populatePropertiesComboBox(propertyNames);
			}

			if (allowMeasures) {
				List<String> measureIds = getMeasureIds(metaMatrix);
				populateMeasuresComboBox(metaMatrix, measureIds);
			}
		}

		protected List<String> getPropertyNames(MetaMatrix metaMatrix) {
			return metaMatrix.getNodesetPropertyNames();
		}

		/**
		 * Lists every node-level measure id from the controller's model. Filtering to measures
		 * this data can compute happens later, in populateMeasuresComboBox.
		 */
		protected List<String> getMeasureIds(MetaMatrix metaMatrix) {
			List<String> result = new ArrayList<String>();
			for (OraMeasure measure : MultipleAttributeMeasureDialog.this.controller.getMeasuresModel()
					.getNodeLevelMeasures()) {
				result.add(measure.getId());
			}
			return result;
		}

		/**
		 * Row 0 is always a placeholder: "<select>" when names exist, otherwise "<no attributes
		 * available>". The listener treats row 0 as no choice.
		 */
		protected void populatePropertiesComboBox(List<String> propertyNames) {
			if (this.propertiesComboBox != null) {
				this.propertiesComboBox.removeAllItems();

				if (propertyNames.size() > 0) {
					this.propertiesComboBox.addItem("<select>");
					for (String property : propertyNames) {
						this.propertiesComboBox.addItem(property);
					}
				} else {
					this.propertiesComboBox.addItem("<no attributes available>");
				}
				this.propertiesComboBox.setSelectedIndex(0);
			}
		}

		/**
		 * Rebuilds the legend from scratch: one row per map entry, showing the value text and an
		 * icon of the slice this panel fills. Rows follow the HashMap's iteration order, not value
		 * order.
		 */
		public void loadMap(Map<String, Color> colors, int label, int size) {
			this.centerPanel.removeAll();
			this.centerPanel.setLayout(new BoxLayout(this.centerPanel, 1));

			// Integer division of the full circle by the number of slices. For example, 3 slices
			// give 120 degrees each and 4 give 90. A size of zero is never passed in, because
			// run() calls this only when at least one map exists.
			int angle = 360 / size;

			Iterator<Map.Entry<String, Color>> iterator = colors.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Color> entry = (Map.Entry) iterator.next();
				JLabel textLabel = new JLabel((String) entry.getKey());

				// draw only this panel's slice of the pie as the legend icon
				BufferedImage image = new BufferedImage(this.buttonWidth, this.buttonWidth, 1);
				// The image has no alpha channel, so the part of the icon outside the slice stays
				// black.
				Graphics2D graphics = (Graphics2D) image.getGraphics();
				graphics.setColor((Color) entry.getValue());
				// Java arcs start at 3 o'clock and run counter-clockwise, so 90 is 12 o'clock and
				// a negative extent sweeps clockwise. With angle 120 and label 1, the arc starts
				// at -30 and sweeps to -150, which is the second slice clockwise from the top.
				graphics.fillArc(0, 0, this.buttonWidth, this.buttonWidth, 90 - angle * label, -angle);
				ImageIcon colorIcon = new ImageIcon(image);

				JButton colorButton = new JButton(colorIcon);
				colorButton.setBorder(null);
				colorButton.setContentAreaFilled(false);
				colorButton.setOpaque(true);

				Box box = Box.createHorizontalBox();
				box.add(textLabel);
				box.add(Box.createHorizontalGlue());
				box.add(colorButton);
				this.centerPanel.add(box);

				this.centerPanel.add(Box.createVerticalStrut(3));
			}
			// Re-sets the viewport view so the scroll pane shows the rebuilt rows.
			this.scrollPane.getViewport().setView(this.centerPanel);
		}

		/**
		 * Rebuilds the measure chooser and, in step with it, the shared tooltip array, so that row
		 * i of the combo box has tooltips[i].
		 */
		protected void populateMeasuresComboBox(MetaMatrix metaMatrix, List<String> measureIDs) {
			if (this.measuresComboBox != null) {
				List<String> tooltipArray = new ArrayList();
				this.measuresComboBox.removeAllItems();

				if (measureIDs.size() > 0) {
					OraMeasuresModel measuresModel = MultipleAttributeMeasureDialog.this.controller
							.getMeasuresModel();
					// This placeholder is a MeasureComboBoxItem, so getMeasureID can cast
					// whichever row is selected.
					this.measuresComboBox.addItem(new MultipleAttributeMeasureDialog.MeasureComboBoxItem("<select>",
							"<select>"));
					tooltipArray.add("<select>");
					for (String measureID : measureIDs) {
						// A measure that fails to load or check is skipped in both the combo box
						// and the tooltip list, so their indices stay aligned.
						try {
							OraMeasure measure = measuresModel.getMeasureByID(measureID);
							if (MultipleAttributeMeasureDialog.this.canComputeMeasure(metaMatrix, measure)) {
								this.measuresComboBox
										.addItem(new MultipleAttributeMeasureDialog.MeasureComboBoxItem(measure));
								tooltipArray.add(measure.getHelp());
							}
						} catch (Exception localException) {
						}
					}
				} else {
					this.measuresComboBox.addItem("<no measures available>");
				}
				this.measuresComboBox.setSelectedIndex(0);
				this.measuresComboBox
						.setRenderer(new MultipleAttributeMeasureDialog.CustomComboBoxRenderer());

				// Converts each help string to HTML and replaces the dialog-wide array, so the
				// last panel populated sets the tooltips shown by every panel's renderer.
				MultipleAttributeMeasureDialog.this.tooltips = new String[tooltipArray.size()];
				for (int i = 0; i < tooltipArray.size(); i++)
					MultipleAttributeMeasureDialog.this.tooltips[i] = MeasureListComponent
							.getHtmlToolTip((String) tooltipArray.get(i));
			}
		}
	}
}
