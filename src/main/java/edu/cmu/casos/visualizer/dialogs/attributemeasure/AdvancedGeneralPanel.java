/*
 * Builds the shared Swing panel of the advanced attribute/measure dialog: tabs for picking an
 * attribute or a measure, an options area (value mode, subclass operation panel, nodeset filter)
 * and a collapsible list of value rows. Choosing an attribute or measure calls propertiesChanged
 * or measuresChanged, which load the distinct values into propertyFloat or propertyString and then
 * redraw centerbox in the mode chosen in the value combo box. setMatrix and updateForDomain
 * rebuild the nodeset check boxes that getNodesetsForModification later reads. Subclasses supply
 * generateOptionsPanel, applyClicked and usually the three-argument generateComponent and
 * flushMaps. DividerPanel is a nested alternative view that splits a numeric span at user-placed
 * slider positions.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.gui.controls.ToggleablePanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.visualizer.VisualizerUtils;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AdvancedAttributeMeasureIntroPage.Domain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;

public abstract class AdvancedGeneralPanel extends JPanel {
	/**
	 * (2 << 30) is 2^31, which overflows int to -2147483648; subtracting 5 wraps to 2147483643.
	 * This is the DividerPanel slider maximum, and slider positions are divided by it to get a
	 * fraction of the value span.
	 */
	private static final int max = (2 << 30) - 5;
	public static String TREAT_AS_DISCRETE = "View discrete values";
	public static String TREAT_AS_GROUPS = "View 10 percentage-based groups";
	public static String TREAT_AS_RELATIVE = "View relative groups";

	protected boolean applyToEverything = true;

	AAMAttributePanel attributePane;
	AAMMeasurePanel measurePane;

	MetaMatrix matrix;
	JComboBox<String> attributeType;
	JPanel centerbox;
	JScrollPane scrollPane;
	JPanel nodesetPanel;
	protected ToggleablePanel scrollToggle;
	/**
	 * Exactly one of these holds the current value set after setTreeFloats or setTreeStrings; the
	 * combo box listener redraws only when the float set is present.
	 */
	TreeSet<Float> propertyFloat;
	TreeSet<String> propertyString;
	List<JCheckBox> nodesetCheckBoxes;
	/**
	 * Set by propertiesChanged and cleared by measuresChanged, and the reverse for activeMeasure;
	 * a non-null activeAttribute makes each numeric view add a "Lacks an Attribute value" row.
	 */
	String activeAttribute;
	String activeMeasure;
	private OraMeasuresModel model;

	private JTabbedPane tabbedPane = new JTabbedPane();

	private JScrollPane nodesScrollPane;

	/**
	 * Stored by updateForDomain; the networks restrict measure values and nodeset choices only in
	 * the SELECTED_NETWORKS domain, the nodesets only in SELECTED_NODESETS.
	 */
	protected List<Graph> domainNetworks;
	protected List<Nodeset> domainNodesets;

	protected Domain domain;

	/**
	 * Builds all child panels up front. generateOptionsPanel is abstract and is called here, so a
	 * subclass implementation runs before that subclass's own field initializers. matrix is still
	 * null at this point, so the nodeset tab starts with the rows made by generateNodesetPanel
	 * until setMatrix is called.
	 */
	public AdvancedGeneralPanel(OraMeasuresModel model) {
		this.model = model;

		attributePane = new AAMAttributePanel(this);
		measurePane = new AAMMeasurePanel(this);

		tabbedPane.addTab("by Attributes", attributePane);
		tabbedPane.addTab("by Measures", measurePane);
		// generateComboPanel also creates attributeType, which getValueMode and
		// setAttributeComboEnabled need later.
		JPanel holder = generateComboPanel();

		tabbedPane.setBorder(new TitledBorder("Metric Options"));
		centerbox = new JPanel();
		centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
		scrollPane = new JScrollPane(centerbox);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		WindowUtils.setOpaqueRecursive(scrollPane, false);

		// Table layout sizes for the toggleable panel
		double[][] size = { { -1.0, -3.0 }, { -1.0, -2.0 } };
		// Construct panel
		JComponent operationPanel = generateOptionsPanel();
		holder.setBorder(new EmptyBorder(5, 5, 5, 5));
		operationPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JComponent nodesetsPanel = generateNodesetPanel();
		nodesetsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JTabbedPane optionPane = new JTabbedPane();
		optionPane.addTab("Values", holder);
		optionPane.addTab("Operation", operationPanel);
		optionPane.addTab("Nodesets", nodesetsPanel);
		optionPane.setBorder(new TitledBorder("Options"));

		JPanel holder2 = new JPanel();
		holder2.setLayout(new BoxLayout(holder2, BoxLayout.Y_AXIS));
		holder2.add(new JLabel("Expand to control individual categories or define ranges"));

		// The toggle shows the hint label while collapsed and the scrollPane of value rows when
		// expanded.
		scrollToggle = new ToggleablePanel(15, holder2, scrollPane, size);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(tabbedPane);
		add(optionPane);
		add(scrollToggle);
	}

	/**
	 * Call after the domain changes: the metric tabs offered depend on the domain, and the nodeset
	 * check boxes are rebuilt to match.
	 */
	public void updateForDomain(Domain domain, List<Nodeset> domainNodesets, List<Graph> domainNetworks) {
		this.domainNodesets = domainNodesets;
		this.domainNetworks = domainNetworks;
		this.domain = domain;

		// All tabs are removed first, so for a domain none of the branches match, the tabbed pane
		// is left empty.
		while (tabbedPane.getTabCount() > 0) {
			tabbedPane.removeTabAt(0);
		}
		if (domain == Domain.ENTIRE_META_NETWORK) {
			tabbedPane.addTab("by Attributes", attributePane);
			tabbedPane.addTab("by Measures", measurePane);
		} else if (domain == Domain.SELECTED_NETWORKS) {
			tabbedPane.addTab("by Measures", measurePane);
		} else if (domain == Domain.SELECTED_NODESETS) {
			tabbedPane.addTab("by Attributes", attributePane);
		}
		// This does nothing until setMatrix has supplied a matrix.
		updateNodesetPanel();
	}

	/**
	 * Resolves each check box back to a Nodeset by its label text and keeps only the ticked ones,
	 * in check box order. nodesetCheckBoxes is created only in updateNodesetPanel with a matrix
	 * set, so calling this earlier meets a null list. Disabled boxes are always unticked, so they
	 * never appear in the result.
	 */
	protected List<Nodeset> getNodesetsForModification() {
		List<Nodeset> nodesets = new ArrayList<Nodeset>();
		for (JCheckBox box : nodesetCheckBoxes) {
			String name = box.getText();
			Nodeset nodeset = matrix.getNodeset(name);

			if (box.isSelected()) {
				nodesets.add(nodeset);
			}
		}

		return nodesets;
	}

	/**
	 * Replaces the nodeset panel with one check box per nodeset of the matrix, styled with the
	 * tabbed pane highlight colour. Nodesets inside the domain come first and are ticked; the
	 * others are listed unticked and disabled. With the whole meta-network every nodeset is
	 * ticked. If domain is still null, only the heading label is shown.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateNodesetPanel() {
		// Without a matrix there are no nodesets to list, and the existing placeholder rows stay
		// in the view.
		if (matrix == null) {
			return;
		}

		nodesetPanel.removeAll();

		// Grey out the network ones if they're not within the network

		// Otherwise, show all the nodesets that are available
		if (nodesetCheckBoxes == null) {
			nodesetCheckBoxes = new ArrayList<JCheckBox>();
		}
		// The list is reused, so it must be emptied here or boxes from an earlier domain would
		// still be read by getNodesetsForModification.
		nodesetCheckBoxes.clear();

		// A new panel is built and swapped in at the end rather than refilling the old one.
		nodesetPanel = new JPanel();
		nodesetPanel.setLayout(new BoxLayout(nodesetPanel, BoxLayout.Y_AXIS));
		nodesetPanel.add(new JLabel("Only change the appearance of these nodesets."));
		Color color = UIManager.getColor("TabbedPane.highlight");
		nodesetPanel.setBackground(new ColorUIResource(color));
		if (domain == Domain.ENTIRE_META_NETWORK) {
			for (Nodeset nodeset : (List<Nodeset>) (List) matrix.getNodesets()) {
				JCheckBox box = new JCheckBox(nodeset.getId());
				box.setBackground(new ColorUIResource(color));
				box.setSelected(true);
				nodesetCheckBoxes.add(box);
				nodesetPanel.add(box);
			}
		} else if (domain == Domain.SELECTED_NETWORKS) {
			// Show nodesets for the networks selected, and then
			// those for the
			// networks not selected.
			List<Nodeset> selected = new ArrayList<Nodeset>();
			List<Nodeset> unselected = new ArrayList<Nodeset>();

			// Collects the source and target nodesets of every selected network once each; a
			// nodeset shared by two selected networks is added only the first time because of the
			// contains checks.
			for (Graph graph : (List<Graph>) (List) matrix.getGraphs()) {
				if (domainNetworks.contains(graph)) {
					if (!selected.contains(graph.getSourceNodeset())) {
						selected.add(graph.getSourceNodeset());
					}
					if (!selected.contains(graph.getTargetNodeset())) {
						selected.add(graph.getTargetNodeset());
					}
				}
			}

			// Every remaining nodeset of the matrix is listed afterwards as out of the domain.
			for (Nodeset nodeset : (List<Nodeset>) (List) matrix.getNodesets()) {
				if (!selected.contains(nodeset)) {
					unselected.add(nodeset);
				}
			}

			for (Nodeset nodeset : selected) {
				JCheckBox box = new JCheckBox(nodeset.getId());
				box.setSelected(true);
				box.setBackground(new ColorUIResource(color));
				nodesetCheckBoxes.add(box);
				nodesetPanel.add(box);
			}

			// These boxes are disabled so they cannot be ticked, which keeps them out of
			// getNodesetsForModification.
			for (Nodeset nodeset : unselected) {
				JCheckBox box = new JCheckBox(nodeset.getId());
				box.setSelected(false);
				box.setBackground(new ColorUIResource(color));
				box.setEnabled(false);
				nodesetCheckBoxes.add(box);
				nodesetPanel.add(box);
			}
		} else if (domain == Domain.SELECTED_NODESETS) {
			// Show just those nodesets.
			List<Nodeset> selected = new ArrayList<Nodeset>();
			List<Nodeset> unselected = new ArrayList<Nodeset>();

			// Nodesets keep the matrix order inside each group; the selected group is shown above
			// the rest.
			for (Nodeset nodeset : (List<Nodeset>) (List) matrix.getNodesets()) {
				if (domainNodesets.contains(nodeset)) {
					selected.add(nodeset);
				} else {
					unselected.add(nodeset);
				}
			}

			for (Nodeset nodeset : selected) {
				JCheckBox box = new JCheckBox(nodeset.getId());
				box.setSelected(true);
				box.setBackground(new ColorUIResource(color));
				nodesetCheckBoxes.add(box);
				nodesetPanel.add(box);
			}

			for (Nodeset nodeset : unselected) {
				JCheckBox box = new JCheckBox(nodeset.getId());
				box.setSelected(false);
				box.setEnabled(false);
				box.setBackground(new ColorUIResource(color));
				nodesetCheckBoxes.add(box);
				nodesetPanel.add(box);
			}
		}

		// nodesScrollPane is created by generateNodesetPanel in the constructor, so that call must
		// come first.
		nodesScrollPane.setViewportView(nodesetPanel);
	}

	/**
	 * Creates the scroll pane that updateNodesetPanel later fills. Any nodeset ids are only
	 * printed to standard output here; the visible rows are the generic check boxes added below.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JComponent generateNodesetPanel() {
		nodesetPanel = new JPanel();
		nodesetPanel.setLayout(new BoxLayout(nodesetPanel, BoxLayout.Y_AXIS));
		nodesetPanel.add(new JLabel("Only change the appearance of these nodesets."));
		if (matrix != null) {
			for (Nodeset nodeset : (List<Nodeset>) (List) matrix.getNodesets()) {
				System.out.println(nodeset.getId());
			}
		}
		// These 100 boxes, labelled 0 to 99, are not added to nodesetCheckBoxes, so they never
		// affect getNodesetsForModification; updateNodesetPanel replaces the whole view.
		for (int i = 0; i < 100; i++) {
			nodesetPanel.add(new JCheckBox("" + i));
		}

		// Horizontal scrolling is turned off so long nodeset names are cut off rather than
		// widening the tab.
		nodesScrollPane = new JScrollPane(nodesetPanel);
		nodesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		nodesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return nodesScrollPane;
	}

	public void populate(List<String> attributes, List<AAMComponents.MeasureComboBoxItem> measures) {
		attributePane.populate(attributes);
		measurePane.populate(measures);
	}

	/**
	 * Disabling first returns the combo to index 0, the discrete mode; this selection change fires
	 * the combo listener and redraws any numeric values as discrete rows.
	 */
	public void setAttributeComboEnabled(boolean enable) {
		if (!enable) {
			attributeType.setSelectedIndex(0);
		}
		attributeType.setEnabled(enable);
	}

	public void setMatrix(MetaMatrix meta) {
		this.matrix = meta;
		updateNodesetPanel();
	}

	public MetaMatrix getMatrix() {
		return matrix;
	}

	private void checkClicked(boolean selected) {

	}

	/**
	 * Returns the panel consisting of three options: view values, view groups
	 * or view relative groups.
	 * 
	 * @return JPanel consisting of the value options
	 */
	private JPanel generateComboPanel() {
		// The three mode strings are added in this order, so index 0 is TREAT_AS_DISCRETE, which
		// setAttributeComboEnabled relies on.
		attributeType = new JComboBox<String>();
		attributeType.addItem(TREAT_AS_DISCRETE);
		attributeType.addItem(TREAT_AS_GROUPS);
		attributeType.addItem(TREAT_AS_RELATIVE);
		// Redraws the current numeric values whenever the mode changes; any mode other than
		// discrete or groups falls through to the relative view.
		attributeType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// String values ignore the mode, so nothing is redrawn while propertyString is
				// active.
				if (propertyFloat != null) {
					if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
						treatAsValues(propertyFloat);
					} else if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
						treatAsGroups(propertyFloat);
					} else {
						treatAsRelative(propertyFloat);
					}
				}
			}

		});

		final JCheckBox check = new JCheckBox("Change individual metric values.");
		check.addChangeListener(e -> checkClicked(check.isSelected()));

		JPanel x = new JPanel();
		x.add(attributeType);
		SpringLayout spring = new SpringLayout();
		x.setLayout(spring);
		spring.putConstraint(SpringLayout.WEST, attributeType, 5, SpringLayout.WEST, x);
		spring.putConstraint(SpringLayout.NORTH, attributeType, 5, SpringLayout.NORTH, x);
		spring.putConstraint(SpringLayout.EAST, attributeType, -5, SpringLayout.EAST, x);
		spring.putConstraint(SpringLayout.WEST, check, 5, SpringLayout.WEST, x);
		spring.putConstraint(SpringLayout.NORTH, check, 5, SpringLayout.SOUTH, attributeType);

		return x;
	}

	/**
	 * Callers compare the result against the TREAT_AS constants ignoring case.
	 */
	public String getValueMode() {
		return attributeType.getSelectedItem().toString();
	}

	/**
	 * Subclasses turn the current rows and options into the rules container returned to the
	 * dialog.
	 */
	public abstract AdvancedAttributeMeasureHelper.RulesContainer applyClicked();

	// Default case
	public Component generateComponent(String text) {
		// Base row: the text on the left, glue, then an unlabelled check box pushed to the right
		// edge. Its listener does nothing, so the box state only matters to code that reads it.
		Box toReturn = new Box(BoxLayout.X_AXIS);
		JCheckBox add = new JCheckBox("");
		add.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			}

		});
		toReturn.setBorder(new EmptyBorder(2, 2, 2, 2));
		toReturn.add(new JLabel(text));
		toReturn.add(Box.createHorizontalGlue());

		toReturn.add(add);
		return toReturn;
	}

	// For the sliding scale
	public Component generateComponent(String title, float percent, float val) {
		// The base version drops percent and val; views pass a 0..1 position as percent and the
		// row's upper bound or value as val, with NaN for the missing-value row, for subclasses
		// that override this.
		return generateComponent(title);
	}

	/**
	 * Hook run before a new value set is loaded and before each group or relative redraw, so a
	 * subclass can drop state tied to the old rows.
	 */
	public void flushMaps() {
		// Default case (in case people don't use this when they overwrite)
	}

	/**
	 * Returns the bottom JComponent used as options.
	 * 
	 * @return bottom JComponent used as options
	 */
	public abstract JComponent generateOptionsPanel();

	/**
	 * The two setters keep propertyFloat and propertyString mutually exclusive.
	 */
	protected void setTreeFloats(TreeSet<Float> values) {
		flushMaps();
		propertyFloat = values;
		propertyString = null;
	}

	protected void setTreeStrings(TreeSet<String> strings) {
		flushMaps();
		propertyFloat = null;
		propertyString = strings;
	}

	/**
	 * Loads the distinct values of a measure into a sorted set and draws them in the current mode.
	 * The TreeSet removes duplicate values and sorts them, which the views depend on for first()
	 * and last().
	 */
	protected void measuresChanged(String property, String meta) {
		TreeSet<Float> treeSet = new TreeSet<Float>();

		// Measures have no missing-value row, so activeAttribute is cleared.
		activeAttribute = null;
		activeMeasure = property;

		// Only in the SELECTED_NETWORKS domain is the value lookup restricted to the chosen
		// networks; otherwise null is passed.
		List<Graph> domainGraphs = null;
		if (domain == Domain.SELECTED_NETWORKS) {
			domainGraphs = domainNetworks;
		}

		treeSet.addAll(VisualizerUtils.getMeasureValues(property, new String[2], matrix, domainGraphs, model));

		setTreeFloats(treeSet);

		if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
			treatAsValues(treeSet);
		} else if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
			treatAsGroups(treeSet);
		} else {
			treatAsRelative(treeSet);
		}
	}

	/**
	 * Same flow as measuresChanged but for a node attribute. The raw TreeSet is filled from the
	 * attribute values and passed to the string or float path depending on isString; the caller
	 * must choose isString to match what getPropertyValues returns.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void propertiesChanged(String property, boolean isString) {
		TreeSet values = new TreeSet();
		values.addAll(VisualizerUtils.getPropertyValues(property, matrix));

		activeAttribute = property;
		activeMeasure = null;
		// String attributes are always shown as categories, whatever the combo mode says.
		if (isString) {
			setTreeStrings(values);
			treatAsCategoriesString(values);
		} else {
			setTreeFloats(values);

			if (getValueMode().equalsIgnoreCase(TREAT_AS_DISCRETE)) {
				treatAsValues(values);
			} else if (getValueMode().equalsIgnoreCase(TREAT_AS_GROUPS)) {
				treatAsGroups(values);
			} else {
				treatAsRelative(values);
			}
		}
	}

	/**
	 * One row per distinct value, each positioned by linear normalisation between the smallest and
	 * largest value.
	 */
	protected void treatAsValues(TreeSet<Float> set) {
		JScrollPane scroll = scrollPane;
		JPanel box = centerbox;

		Iterator<Float> itr = set.iterator();
		// first() and last() throw NoSuchElementException on an empty set, so every numeric view
		// needs at least one value.
		float mx = set.last(), mn = set.first();

		float val;

		box.removeAll();

		if (activeAttribute != null) {
			box.add(generateComponent(" Lacks an Attribute value", Float.NaN, Float.NaN));
		}
		while (itr.hasNext()) {
			Float f = itr.next();
			// Example: values {2, 4, 10} give positions 0, 0.25 and 1. With a single value mx
			// equals mn and 0/0 makes the position NaN.
			val = (f - mn) / (mx - mn);
			box.add(generateComponent(f + "", val, f));

		}
		scroll.getViewport().setView(box);
	}

	// For string categories
	protected void treatAsCategoriesString(TreeSet<String> tempO) {
		// Strings get evenly spaced positions by sorted index divided by the count: four
		// categories give 0, 0.25, 0.5 and 0.75, so the last one never reaches 1.
		JScrollPane scroll = scrollPane;
		JPanel box = centerbox;

		Iterator<String> itrO = tempO.iterator();
		box.removeAll();
		float max = tempO.size(), temp = 0;
		while (itrO.hasNext()) {
			String s = itrO.next();
			float val = temp / max;
			box.add(generateComponent(s, val, val));
			temp++;
		}

		scroll.getViewport().setView(box);
	}

	/**
	 * Swaps the viewport to a min/max text field pair instead of rows; centerbox is emptied but
	 * not shown.
	 */
	protected void treatAsScale(TreeSet<Float> set) {
		JScrollPane scroll = scrollPane;
		JPanel box = centerbox;

		float mx = set.last(), mn = set.first();

		box.removeAll();

		ScalePanel s = new ScalePanel(mn, mx);
		scroll.getViewport().setView(s);
	}

	/**
	 * Like treatAsScale, but shows a DividerPanel for the current span that calls back into this
	 * panel for its row widgets.
	 */
	protected void treatAsRanges(TreeSet<Float> set) {
		JScrollPane scroll = scrollPane;
		JPanel box = centerbox;

		Iterator<Float> itr = set.iterator();
		float mx = set.last(), mn = set.first();

		box.removeAll();

		DividerPanel s = new DividerPanel(mn, mx, this);
		scroll.getViewport().setView(s);
	}

	/**
	 * Ten equal-width bands from min to max. Example: min 0, max 50 gives gap 5 and rows [0.0,5.0]
	 * up to [45.0,50.0], each passing its upper bound as val.
	 */
	protected void treatAsGroups(TreeSet<Float> set) {
		JScrollPane scroll = scrollPane;
		JPanel box = centerbox;

		Iterator<Float> itr = set.iterator();
		float mx = set.last(), mn = set.first();

		box.removeAll();
		flushMaps();

		// factor is 10 percentage points per band and half is 5, the midpoint offset used for each
		// row's position.
		float gap = (mx - mn) / 10.0f, factor = 100.0f / 10.0f, last = mn, half = factor / 2;
		if (activeAttribute != null) {
			box.add(generateComponent(" Lacks an Attribute value", Float.NaN, Float.NaN));
		}
		for (float x = 1; x <= 10; x++) {
			float z = mn + gap * x;
			// Position is the band midpoint as a fraction: x = 1 gives (5 + 0) / 100 = 0.05, x =
			// 10 gives 0.95.
			box.add(generateComponent("[" + last + "," + z + "]", (half + (factor) * (x - 1)) / 100.0f, z));
			last = z;
		}

		scroll.getViewport().setView(box);
	}

	/**
	 * Six bands whose edges are spaced separately below and above the median, so skewed data still
	 * gets three bands on each side.
	 */
	protected void treatAsRelative(TreeSet<Float> set) {
		JScrollPane scroll = scrollPane;
		JPanel box = centerbox;

		Iterator<Float> itr = set.iterator();
		float mx = set.last(), mn = set.first();

		box.removeAll();
		flushMaps();

		float[] values = new float[set.size()];
		int i = 0;
		while (itr.hasNext()) {
			values[i] = itr.next();
			i++;
		}
		// The TreeSet already iterates in ascending order; the sort keeps the median index valid
		// even if that changes.
		Arrays.sort(values);
		float median;
		/*
		 * Select the middle number. If length is even, pick the lower of the two.
		 */
		median = values[(values.length - 1) / 2];

		// Example: values {0, 7, 14} give median values[1] = 7, gap = 1 and gap2 = 1.
		float gap = ((median - mn) / (7.0f)), gap2 = ((mx - median) / (7.0f));

		// With the example above the edges are 2, 4, 6, 8, 10, 12 and 14, giving six intervals
		// from [2,4] to [12,14].
		float[] vals = { mn + 2 * gap, mn + 4 * gap, mn + 6 * gap, median + gap2, median + 3 * gap2, median + 5 * gap2,
				mx };

		if (activeAttribute != null) {
			box.add(generateComponent(" Lacks an Attribute value", Float.NaN, Float.NaN));
		}
		// Each row's position is its interval midpoint normalised over the whole span: [2,4] gives
		// (3 - 0) / 14, about 0.214.
		for (int x = 0; x < (vals.length - 1); x++) {
			box.add(generateComponent("[" + vals[x] + "," + vals[x + 1] + "]",
					((vals[x] + vals[x + 1]) / 2 - mn) / (mx - mn), vals[x + 1]));
		}
		scroll.getViewport().setView(box);
	}

	/*
	 * Scale panel: note that this isn't used for multi-thresholds.
	 */
	protected static class ScalePanel extends JPanel {
		private static final long serialVersionUID = 1987285155231121346L;

		/**
		 * Maximum and minimum values.
		 */
		float minF, maxF;

		JTextField min, max;
		JLabel dash = new JLabel("-");

		/**
		 * Shows the span as two editable text fields of fixed width with a dash between them.
		 */
		public ScalePanel(float minF, float maxF) {
			this.minF = minF;
			this.maxF = maxF;

			initializeComps();
			layoutComps();
		}

		private void initializeComps() {
			min = new JTextField(minF + "");
			max = new JTextField(maxF + "");
		}

		/**
		 * Each field is held at 100 pixels wide by tying its east edge to its own west edge.
		 */
		private void layoutComps() {
			SpringLayout layout = new SpringLayout();
			this.setLayout(layout);
			this.add(min);
			this.add(dash);
			this.add(max);

			layout.putConstraint(SpringLayout.WEST, min, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, min, 100, SpringLayout.WEST, min);
			layout.putConstraint(SpringLayout.NORTH, min, 5, SpringLayout.NORTH, this);

			layout.putConstraint(SpringLayout.WEST, dash, 2, SpringLayout.EAST, min);
			layout.putConstraint(SpringLayout.NORTH, dash, 5, SpringLayout.NORTH, this);

			layout.putConstraint(SpringLayout.WEST, max, 2, SpringLayout.EAST, dash);
			layout.putConstraint(SpringLayout.EAST, max, 100, SpringLayout.WEST, max);
			layout.putConstraint(SpringLayout.NORTH, max, 5, SpringLayout.NORTH, this);

		}
	}

	/**
	 * Lets the user split the value span at slider positions. Every split rebuilds the list of
	 * interval rows, each a check box, an HTML label and a widget from the owning panel's
	 * generateComponent.
	 */
	protected static class DividerPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		AdvancedGeneralPanel gen;
		// The layout of this panel.
		SpringLayout sLayout = new SpringLayout();

		float minF, maxF, middle;

		JButton dividerButton;
		JSlider dividerSlider;
		JLabel dividerLabel;

		/**
		 * Slider position to value. As a TreeMap it iterates in ascending slider order, which is
		 * ascending value order whenever maxF exceeds minF, and a second split at the same
		 * position replaces the first.
		 */
		Map<Integer, Float> currentDividers;

		// The map of branch entries currently shown.
		private Map<String, AAMComponents.MapEntry> branchMap;

		// This is where the tab branches are.
		private JScrollPane branchScroll;

		// This is the box inside of branchScroll
		private Box scrollBox;

		/**
		 * Starts with just two rows, all values and values lacking the attribute, before any split
		 * exists.
		 */
		public DividerPanel(float min, float max, AdvancedGeneralPanel gen) {
			this.minF = min;
			this.maxF = max;
			this.gen = gen;
			// middle is half the span, (max - min) / 2, and is only used as the first label text.
			this.middle = (max - min) / 2;

			currentDividers = new TreeMap<Integer, Float>();

			branchMap = new TreeMap<String, AAMComponents.MapEntry>();
			scrollBox = Box.createVerticalBox();
			branchScroll = new JScrollPane(scrollBox);

			JCheckBox add = new JCheckBox();
			List<String> strings = new ArrayList<String>();
			strings.add("All Values");

			AAMComponents.MapEntry entry = new AAMComponents.MapEntry(add, strings);
			List<AAMComponents.DualFloat> vals = new ArrayList<AAMComponents.DualFloat>();
			vals.add(new AAMComponents.DualFloat(Float.NEGATIVE_INFINITY, Float.MAX_VALUE));
			entry.values = vals;
			// branchMap sorts its String keys, so "1.01" before "1.02" fixes the row order.
			branchMap.put("1.01", entry); // So it comes first

			add = new JCheckBox();
			strings = new ArrayList<String>();
			strings.add(" Lacks an Attribute Value");

			entry = new AAMComponents.MapEntry(add, strings);
			vals = new ArrayList<AAMComponents.DualFloat>();
			vals.add(new AAMComponents.DualFloat());
			entry.values = vals;
			branchMap.put("1.02", entry); // So it comes second

			populateCenterScroll();

			initializeComps();
			layoutComps();
		}

		/**
		 * Called for the slider which is the user interface this part of the dialog
		 * works with. Objects initialized are the JSlider, Label, and button that is
		 * used to actually create dividers.
		 * 
		 */
		private void initializeComps() {
			// Slider positions run from 0 to the outer max of 2147483643 and start at half of it,
			// 1073741821.
			dividerSlider = new JSlider(JSlider.HORIZONTAL, 0, max, (max / 2));
			dividerSlider.setLabelTable(createLabels(minF, maxF));
			dividerSlider.setPaintLabels(true);

			dividerButton = new JButton("Create Split");
			dividerButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					createDivider();
				}
			});

			dividerLabel = new JLabel((middle) + "");

			// Maps the slider position linearly onto [minF, maxF]: with minF 0 and maxF 100, the
			// starting position gives a fraction of about 0.5 and a label of about 50.
			dividerSlider.addChangeListener(e -> {
				float val = ((JSlider) e.getSource()).getValue();
				float percent = (((val) / (max)));
				float range = maxF - minF;
				float toSet = minF + range * percent;
				dividerLabel.setText((toSet) + "");
			});
		}

		/**
		 * Place the components into the panel. The scrollpane will be below, the slider
		 * will be above.
		 */
		private void layoutComps() {
			// The slider is stretched to leave 110 pixels on the right, where the value label and
			// the split button sit one above the other; the row list fills the rest below.
			this.add(dividerSlider);
			this.add(dividerLabel);
			this.add(dividerButton);
			this.add(branchScroll);
			this.setLayout(sLayout);

			// Put in the slider first
			sLayout.putConstraint(SpringLayout.WEST, dividerSlider, 0, SpringLayout.WEST, this);
			sLayout.putConstraint(SpringLayout.EAST, dividerSlider, -110, SpringLayout.EAST, this);
			sLayout.putConstraint(SpringLayout.NORTH, dividerSlider, 5, SpringLayout.NORTH, this);

			// Then the label
			sLayout.putConstraint(SpringLayout.WEST, dividerLabel, 5, SpringLayout.EAST, dividerSlider);
			sLayout.putConstraint(SpringLayout.EAST, dividerLabel, -5, SpringLayout.EAST, this);
			sLayout.putConstraint(SpringLayout.NORTH, dividerLabel, 0, SpringLayout.NORTH, dividerSlider);

			sLayout.putConstraint(SpringLayout.WEST, dividerButton, 5, SpringLayout.EAST, dividerSlider);
			sLayout.putConstraint(SpringLayout.NORTH, dividerButton, 2, SpringLayout.SOUTH, dividerLabel);
			sLayout.putConstraint(SpringLayout.EAST, dividerButton, -5, SpringLayout.EAST, this);

			// Then the branches (column scrollpane).
			sLayout.putConstraint(SpringLayout.EAST, branchScroll, 0, SpringLayout.EAST, this);
			sLayout.putConstraint(SpringLayout.WEST, branchScroll, 0, SpringLayout.WEST, this);
			sLayout.putConstraint(SpringLayout.NORTH, branchScroll, 20, SpringLayout.SOUTH, dividerSlider);
			sLayout.putConstraint(SpringLayout.SOUTH, branchScroll, -10, SpringLayout.SOUTH, this);
		}

		/**
		 * Creates a divider. Updates the hashMap, the slider bar, and the table labels.
		 */
		private void createDivider() {
			// We don't allow dividers with the same value.
			int val = dividerSlider.getValue();
			// The same linear mapping as the slider listener; casting max to float keeps the
			// division from being integer division.
			float percent = (((val) / (float) (max)));
			float range = maxF - minF;
			float toSet = minF + range * percent;
			// Keyed by the integer position, so values that differ only by float rounding can
			// still be separate splits.
			currentDividers.put(val, toSet);

			dividerSlider.setLabelTable(createLabels(minF, maxF));

			// The rows are rebuilt from scratch, so the initial "All Values" row disappears once
			// any split exists.
			branchMap = new TreeMap<String, AAMComponents.MapEntry>();
			// Float.MAX_VALUE marks that no divider has been seen yet, so the first row is
			// open-ended below.
			float last = Float.MAX_VALUE;
			// Keys are the counter's String form; all of them start with "1." and grow by 0.00001,
			// so their string order follows the numeric order. Example: one split at 50 gives rows
			// "values < 50", "50 <= values" and the missing-value row, in that order.
			float counter = (float) 1.000001;

			/*
			 * At this point, I'm assuming there are no duplicates. We should correct that
			 * where the sliders are updated.
			 */
			for (Float f : currentDividers.values()) {
				float x = f;
				JCheckBox add = new JCheckBox();
				List<String> strings = new ArrayList<String>();
				String label;
				String key;

				// &#60; is the HTML entity for "<", rendered because populateCenterScroll wraps
				// each label in html tags.
				if (last == Float.MAX_VALUE) { // One-sided
					label = "values &#60; " + x;
					key = "(infinite," + x + ")";
				} else {
					label = last + " &#60;= values &#60; " + x;
					key = "[" + last + "," + x + ")";
				}

				// We make an entry for the range
				List<AAMComponents.DualFloat> valuesThere = new ArrayList<AAMComponents.DualFloat>();
				if (last == Float.MAX_VALUE) {
					AAMComponents.DualFloat df = new AAMComponents.DualFloat();
					df.setFloatB(x);
					valuesThere.add(df);
				} else {
					valuesThere.add(new AAMComponents.DualFloat(last, x));
				}
				last = x;

				strings.add(label);
				AAMComponents.MapEntry entry = new AAMComponents.MapEntry(add, strings, key);
				entry.values = valuesThere;

				branchMap.put(counter + "", entry);
				counter = counter + (float) .00001; // So they ALWAYS come in the right order.
			}

			// After the loop, last holds the largest divider, which opens the final row that
			// extends upward without limit.
			JCheckBox add = new JCheckBox();
			List<String> strings = new ArrayList<String>();
			String label = last + " &#60;= values";

			String key = "[" + last + ",infinity)";

			strings.add(label);
			AAMComponents.MapEntry entry = new AAMComponents.MapEntry(add, strings, key);
			List<AAMComponents.DualFloat> valuesThere = new ArrayList<AAMComponents.DualFloat>();
			AAMComponents.DualFloat df = new AAMComponents.DualFloat();
			df.setFloatA(last); // Up to infinity.
			valuesThere.add(df);
			entry.values = valuesThere;
			branchMap.put(counter + "", entry);

			// The missing-value row gets the next counter key, so it always sorts after every
			// range row.
			counter = counter + (float) .00001; // Gets an arbitrary amount higher.
			add = new JCheckBox();
			strings = new ArrayList<String>();
			strings.add(" Lacks an Attribute Value");

			entry = new AAMComponents.MapEntry(add, strings, " Lacks an Attribute Value");
			valuesThere = new ArrayList<>();
			valuesThere.add(new AAMComponents.DualFloat());
			entry.values = valuesThere;
			branchMap.put(counter + "", entry);

			populateCenterScroll();
		}

		/**
		 * Populates the scrollpane, using branchMap to keep track of the tabs.
		 * 
		 */
		@SuppressWarnings("rawtypes")
		private void populateCenterScroll() {
			// Rebuilds every row from branchMap in key order. Each check box comes from the map
			// entry itself, so its ticked state belongs to that entry and is lost when
			// createDivider replaces the map.
			Component x;
			scrollBox.removeAll();
			if (branchMap != null) {
				Iterator<Entry<String, AAMComponents.MapEntry>> temp = branchMap.entrySet().iterator();
				while (temp.hasNext()) {
					JPanel panel = new JPanel();
					Entry entry = temp.next();

					JCheckBox cb = ((AAMComponents.MapEntry) entry.getValue()).checkBox;
					List strings = ((AAMComponents.MapEntry) entry.getValue()).strings;
					String label = new String("<html>");
					for (Object str : strings) {
						label = label.concat(str + "<br>");
					}
					JLabel jl = new JLabel(label);
					// The right-hand widget comes from the owning panel, so a subclass overriding
					// generateComponent controls what each row shows there.
					x = gen.generateComponent("", 0, 0);
					panel.setBorder(BorderFactory.createLineBorder(Color.gray));
					panel.setLayout(new BorderLayout());
					panel.add(cb, BorderLayout.WEST);
					panel.add(jl, BorderLayout.CENTER);
					panel.add(x, BorderLayout.EAST);
					scrollBox.add(panel);
				}
			}
			// Revalidation and repaint are needed because rows were removed and added after the
			// panel was shown.
			super.validate();
			super.repaint();
			branchScroll.getViewport().setView(scrollBox);
		}

		/**
		 * Obtains a Hashtable that is used for the slider labels. Calculated locally.
		 * 
		 * @param min
		 *            The small boundary.
		 * @param max
		 *            The high boundary.
		 * @return Hashtable of integer-JLabel pairs that correspond to the slider
		 *         labels.
		 */
		private Hashtable<Integer, JLabel> createLabels(float min, float max) {
			// Five evenly spaced numeric labels along the slider plus a bullet at each divider.
			// start is 2147483643 / 4 = 536870910, so the last label sits at 2147483640, just
			// short of the slider end. A divider at the same position as a numeric label replaces
			// it, and one JLabel instance serves as every bullet.
			Hashtable<Integer, JLabel> returner = new Hashtable<>();
			int howMany = 4;
			float zoop = (max - min), step = zoop / (howMany);
			int start = AdvancedGeneralPanel.max / (howMany);
			for (int x = 0; x <= howMany; x++) {
				returner.put(new Integer(0 + (start) * x), new JLabel(String.format("%.3f", min + step * x)));
			}

			JLabel mark = new JLabel("<html>&#8226;");
			for (int val : currentDividers.keySet()) {
				returner.put(new Integer(val), mark);
			}
			return returner;
		}
	}
}
