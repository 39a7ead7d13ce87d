/*
 * A dialog that lets the user choose either a node attribute or a node-level measure from two
 * combo boxes and passes that choice to the visualization controller. The constructors store their
 * flags and then call initializeControls. That method builds three areas: a top panel with the
 * instructions, the hooks and the two selectors; a bottom strip with the Close button and a status
 * bar; and an optional collapsible middle panel around centerbox. populate refills the combo boxes
 * from a MetaMatrix while their listener is detached. itemStateChanged keeps the two choices
 * exclusive by returning the other combo box to index 0. The File menu copies whatever centerbox
 * paints to the clipboard as an image.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.controls.ToggleablePanel;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureListComponent;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.components.GeodesicMeasureParametersPanel;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class AttributeMeasureDialog extends CasosDialog implements ItemListener {
	/**
	 * Placeholder kept at index 0 whenever a list is non-empty; picking index 0 makes the handlers
	 * reset entity colors and sizes.
	 */
	public static final String SELECT = "<select>";

	/**
	 * Sole entry, at index 0, when populate finds no attribute names.
	 */
	public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";

	public static final String NO_MEASURES_AVAILABLE = "<no measures available>";

	protected JComboBox propertiesComboBox = null;

	protected JComboBox measuresComboBox = null;

	protected GeodesicMeasureParametersPanel measuresParametersPanel = null;

	protected JButton closeButton = null;

	/**
	 * When false the matching combo box is never created and stays null, and populate,
	 * itemStateChanged and the selection handlers skip or guard it.
	 */
	protected boolean useProperties;

	protected boolean useMeasures;

	protected JPanel northPanel;
	protected JPanel trueNorthPanel;
	protected JTextField statusTextLabel;

	/**
	 * Decides only whether tPanel is added to the content pane; tPanel and centerbox are built
	 * either way.
	 */
	protected boolean showMiddleFrame = true;
	protected JScrollPane scrollPane;
	protected ToggleablePanel tPanel;
	/**
	 * One HTML tooltip per measures combo item, in the same order, rebuilt by
	 * populateMeasuresComboBox; the renderer is installed there only after this array is assigned.
	 */
	private String[] tooltips;

	protected JLabel propertiesLabel;

	protected boolean propertiesVisible = true;

	protected VisualizationController controller;
	protected CasosFrame parent;

	public AttributeMeasureDialog(CasosFrame parent,
			VisualizationController controller) {
		this(parent, controller, true, true);
	}

	public AttributeMeasureDialog(CasosFrame parent,
			VisualizationController controller, boolean useProperties,
			boolean useMeasures) {
		// The superclass needs the preferences model reached through the controller, so controller
		// must not be null.
		super(parent, controller
				.getOraController().getPreferencesModel());
		this.controller = controller;
		this.parent = parent;
		this.useProperties = useProperties;
		this.useMeasures = useMeasures;
		// Hiding rather than disposing keeps the controls and their current selections for the
		// next time the dialog is shown.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// Runs after the flags are set because initializeControls reads them; being called from
		// the constructor, any override runs before a subclass's own field initializers.
		initializeControls();
	}

	public AttributeMeasureDialog(
			CasosFrame parent,
			VisualizationController controller,
			boolean useProperties,
			boolean useMeasures,
			boolean showMiddleFrame) {
		super(parent, controller
				.getOraController().getPreferencesModel());
		this.controller = controller;
		this.parent = parent;
		this.useProperties = useProperties;
		this.useMeasures = useMeasures;
		this.showMiddleFrame = showMiddleFrame;
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		initializeControls();
	}

	protected void initializeControls() {

		northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// southbox must exist before createCloseButton adds the button to it.
		southbox = new Box(BoxLayout.X_AXIS);
		southbox.setBorder(new EmptyBorder(5, 5, 5, 5));

		centerbox = new JPanel();
		centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
		scrollPane = new JScrollPane(centerbox);
		scrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		final JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
		titlePanel.add(new JLabel("Expand to control individual values."));
		WindowUtils.setOpaqueRecursive(scrollPane, false);

		final double[][] size = {{-1.0, -3.0}, {-1.0, -2.0}};

		tPanel = new ToggleablePanel(15, titlePanel, scrollPane, size);
		tPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// The call order fixes the vertical order in northPanel: instructions, before-hook,
		// attributes, measures, after-hook.
		createInstructionControls(northPanel);
		initializeBeforeControls(northPanel);
		if (useProperties) {
			createPropertyControls(northPanel);
			northPanel.add(Box.createVerticalStrut(10));
		}
		if (useMeasures) {
			createMeasureControls(northPanel);
			northPanel.add(Box.createVerticalStrut(5));
		}
		initializeAfterControls(northPanel);

		createCloseButton();

		getContentPane().setLayout(new BorderLayout());

		trueNorthPanel = new JPanel();
		trueNorthPanel.setLayout(new BorderLayout());
		trueNorthPanel.add(northPanel, BorderLayout.CENTER);

		getContentPane().add(trueNorthPanel, BorderLayout.NORTH);
		// The status bar is only built here, so if closeButton is null, statusTextLabel stays
		// null.
		if (closeButton != null) {
			final JPanel p = new JPanel();
			p.setLayout(new BorderLayout());

			p.add(southbox, BorderLayout.NORTH);
			p.add(createStatusBar(), BorderLayout.SOUTH);
			getContentPane().add(p, BorderLayout.SOUTH);

		}
		if (showMiddleFrame)
			getContentPane().add(tPanel, BorderLayout.CENTER);

		initializeMenubar();
	}

	protected JPanel createStatusBar() {
		final JPanel p = new JPanel();
		statusTextLabel = new JTextField();
		statusTextLabel.setText("Select an Attribute or Measure");
		statusTextLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
		p.setLayout(new BorderLayout());
		p.add(statusTextLabel, BorderLayout.CENTER);
		p.setBorder(new BevelBorder(BevelBorder.LOWERED));
		return p;
	}

	protected void initializeMenubar() {
		final JMenuBar menuBar = new JMenuBar();
		final JMenu fileMenu = new JMenu("File");
		final JMenuItem snapShotItem = new JMenuItem(
				"Copy Legend to Clipboard");
		fileMenu.add(snapShotItem);

		snapShotItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveLegendKey();
			}
		});
		menuBar.add(fileMenu);

		this.setJMenuBar(menuBar);
	}

	/**
	 * If centerbox has never been laid out, for example when the middle frame is hidden or the
	 * dialog was never shown, it is sized to its preferred size and its whole subtree is laid out
	 * so paint has real geometry. An empty centerbox can still measure zero, and then nothing is
	 * copied.
	 */
	protected void saveLegendKey() {
		if (centerbox.getWidth() <= 0 || centerbox.getHeight() <= 0) {
			centerbox.setSize(centerbox.getPreferredSize());
			layoutTree(centerbox);
		}
		final int imageWidth = centerbox.getWidth();
		final int imageHeight = centerbox.getHeight();
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		// The image is 3-byte BGR with no alpha, so the white fill becomes the background behind
		// anything centerbox leaves unpainted.
		final Image image = new BufferedImage(
				imageWidth, imageHeight, BufferedImage.TYPE_3BYTE_BGR);

		final Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, imageWidth, imageHeight);

		centerbox.paint(g);
		TouchgraphCanvas.setClipboard(image);
	}

	/**
	 * Lays out the parent before recursing into its children, because the parent's layout sets the
	 * child sizes each child then lays out within.
	 */
	private static void layoutTree(Component c) {
		if (c instanceof Container) {
			final Container container = (Container) c;
			container.doLayout();
			for (final Component child : container.getComponents()) {
				layoutTree(child);
			}
		}
	}

	protected void initializeBeforeControls(JPanel northPanel) {

	}

	protected void initializeAfterControls(JPanel northPanel) {

	}

	/**
	 * Populates properties and measures combo boxes.
	 *
	 * @param metaMatrix
	 */

	public void populate(MetaMatrix metaMatrix) {
		populate(metaMatrix, false);
	}

	/**
	 * Attributes and measures are filled independently, each only when its flag is set.
	 */
	public void populate(
			MetaMatrix metaMatrix,
			boolean numericPropertiesOnly) {
		// Populate properties.
		if (useProperties) {
			List<String> propertyNames = getPropertyNames(metaMatrix);

			// Numeric properties only.
			if (numericPropertiesOnly) {
				// The alphanumerically sorted names are discarded. Instead, ids of NUMBER and
				// CATEGORY_NUMBER attributes are collected from every nodeset, and the set merges
				// an id shared by several nodesets into one entry. The final sort is plain String
				// order, so "a10" comes before "a2".
				propertyNames.clear();
				final Set<String> numAttrs = new HashSet<String>();
				for (final Nodeset nodeset : metaMatrix.getNodesets()) {

					for (final IPropertyIdentity propertyIdentity : nodeset
							.getPropertyIdentities()) {
						final IPropertyIdentity.Type type = propertyIdentity.getType();
						if ((type == IPropertyIdentity.Type.CATEGORY_NUMBER) || (type == IPropertyIdentity.Type.NUMBER)) {
							numAttrs.add(propertyIdentity.getId());
						}
					}

				}
				propertyNames = new ArrayList<String>(numAttrs);
				Collections.sort(propertyNames);
			}

			populatePropertiesComboBox(propertyNames);
		}
		// Populate measures.
		if (useMeasures) {
			final List<String> measureIds = getMeasureIds(metaMatrix);

			populateMeasuresComboBox(metaMatrix, measureIds);
		}
	}

	/**
	 * Sorts the returned list in place; AlphanumComparator compares digit runs by value, so "x2"
	 * comes before "x10".
	 */
	protected List<String> getPropertyNames(MetaMatrix metaMatrix) {
		final List<String> propertyNames = metaMatrix
				.getNodesetPropertyNames();
		Collections.sort(propertyNames, new AlphanumComparator());
		return propertyNames;
	}

	protected List<String> getComputedMeasureIds(MetaMatrix metaMatrix) {
		return metaMatrix.getNodesetMeasureNames();
	}

	/**
	 * metaMatrix is not used here: the result is the id of every node-level measure in model
	 * order, and populateMeasuresComboBox drops those that cannot be computed.
	 */
	protected List<String> getMeasureIds(MetaMatrix metaMatrix) {
		final List<String> ids = new ArrayList<String>();
		final OraMeasuresModel measuresModel = controller.getMeasuresModel();
		final List<OraMeasure> measures = measuresModel.getNodeLevelMeasures();
		for (final OraMeasure measure : measures) {
			ids.add(measure.getId());
		}
		return ids;
	}

	/**
	 * Needs createMeasureControls to have run (useMeasures true), otherwise
	 * measuresParametersPanel is null.
	 */
	protected String[] getMeasureParameters() {
		return measuresParametersPanel.getMeasureParameters();
	}

	/**
	 * The listener is removed while rebuilding so removeAllItems, addItem and setSelectedIndex
	 * fire no itemStateChanged, which would otherwise reset the graph's colors; it is re-added
	 * only after index 0 is selected.
	 */
	protected void populatePropertiesComboBox(List<String> propertyNames) {
		if (propertiesComboBox != null) {
			propertiesComboBox.removeItemListener(this);
			propertiesComboBox.removeAllItems();
			if (propertyNames.size() > 0) {
				propertiesComboBox.addItem(SELECT);
				for (final String propertyName : propertyNames) {
					propertiesComboBox.addItem(propertyName);
				}
			} else {
				propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);
			}
			propertiesComboBox.setSelectedIndex(0);
			propertiesComboBox.addItemListener(this);
		}
	}

	/**
	 * Returns a copy in the input order without reordering it, so the caller's list is never
	 * changed.
	 */
	protected List<String> sortMeasures(List<String> measureIds) {
		List<String> sortedMeasureIds = new ArrayList<String>();
		sortedMeasureIds.addAll(measureIds);
		return sortedMeasureIds;
	}

	protected void populateMeasuresComboBox(MetaMatrix metaMatrix,
			List<String> measureIds) {
		if (measuresComboBox != null) {
			// Descriptions of the listed measures, used for tooltips
			final List<String> realmeasureIds = new ArrayList<String>();

			measuresComboBox.removeItemListener(this);
			measuresComboBox.removeAllItems();
			final List<String> sortedMeasureIds = sortMeasures(measureIds);
			if (sortedMeasureIds.size() > 0) {

				final OraMeasuresModel measuresModel = controller.getMeasuresModel();

				measuresComboBox.addItem(new MeasureComboBoxItem(
						SELECT, SELECT));
				// realmeasureIds grows in step with the combo items, so tooltips[i] belongs to
				// item i; the placeholder's tooltip is built from the SELECT text itself.
				realmeasureIds.add(SELECT);
				for (final String measureId : sortedMeasureIds) {
					// An exception from the lookup or the computability check drops only that
					// measure; the loop continues with the next id.
					try {

						final OraMeasure measure = measuresModel
								.getMeasureByID(measureId);
						// Only list measures that can be computed on this matrix.
						if (measure.canComputeMeasure(metaMatrix)) {
							measuresComboBox
							.addItem(new MeasureComboBoxItem(
									measure));
							realmeasureIds.add(measure
									.getDescription());
						}
					} catch (final Exception e) {
					}
				}
			} else {
				// In this branch realmeasureIds stays empty, so tooltips gets length 0 and the
				// renderer's bounds check never sets a tooltip.
				measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
			}
			measuresComboBox.setSelectedIndex(0);
			measuresComboBox.addItemListener(this);
			measuresComboBox.setRenderer(new CustomComboBoxRenderer());

			tooltips = new String[realmeasureIds.size()];
			for (int i = 0; i < realmeasureIds.size(); i++)
				tooltips[i] = MeasureListComponent
				.getHtmlToolTip(realmeasureIds.get(i));
		}
	}

	protected Box southbox;
	protected JPanel centerbox;

	protected void createInstructionControls(JPanel parent) {
		parent.add(new JLabel("<html><instructions>"));
	}

	/**
	 * The combo box holds only SELECT until populate fills it.
	 */
	protected void createPropertyControls(JPanel parent) {
		parent.add(Box.createVerticalStrut(10));
		propertiesLabel = new JLabel("<html>Select an attribute: ");
		parent.add(propertiesLabel);

		propertiesComboBox = new JComboBox();
		propertiesComboBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		propertiesComboBox.setMaximumRowCount(20);
		propertiesComboBox.addItem(SELECT);
		propertiesComboBox.addItemListener(this);
		parent.add(propertiesComboBox);
	}

	protected void createMeasureControls(JPanel parent) {
		parent.add(new JLabel("<html>Select a measure: "));

		measuresComboBox = new JComboBox();
		measuresComboBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		measuresComboBox.setMaximumRowCount(20);
		measuresComboBox.addItem(SELECT);
		measuresComboBox.addItemListener(this);
		parent.add(measuresComboBox);

		// A parameter change goes through the same handler as picking a measure, so subclasses see
		// both through one method.
		measuresParametersPanel = new GeodesicMeasureParametersPanel();
		measuresParametersPanel
		.addParameterChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				measuresComboBoxItemChanged();
			}
		});
		parent.add(measuresParametersPanel);
	}

	protected void createCloseButton() {
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		southbox.add(closeButton);
	}

	/**
	 * In this class only the placeholder at index 0 does anything, restoring the controller's
	 * default colors and sizes; other indexes do nothing here.
	 */
	protected void propertiesComboBoxItemChanged() {
		if (propertiesComboBox.getSelectedIndex() == 0) {
			controller.resetEntityColorsAndSizes();
		}
	}

	protected void measuresComboBoxItemChanged() {
		if (measuresComboBox.getSelectedIndex() == 0) {
			controller.resetEntityColorsAndSizes();
		}
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(200, 250, 300, 400);
	}

	// *******************************
	// Listener Methods
	// *******************************

	public void itemStateChanged(ItemEvent e) {
		// A JComboBox fires DESELECTED for the old item as well, so only SELECTED is handled to
		// react once per choice. The other combo box is returned to index 0 with its listener
		// removed, so no second event or extra reset follows. For example, choosing a measure
		// while an attribute is shown sets the attribute box back to "<select>" and then handles
		// only the measure.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			JComboBox selectedComboBox = (JComboBox) e.getSource();
			if (selectedComboBox != null) {
				if (selectedComboBox == propertiesComboBox) {
					if (measuresComboBox != null) {
						measuresComboBox.removeItemListener(this);
						measuresComboBox.setSelectedIndex(0);
						measuresComboBox.addItemListener(this);
					}
					propertiesComboBoxItemChanged();
				} else if (selectedComboBox == measuresComboBox) {
					if (propertiesComboBox != null) {
						propertiesComboBox.removeItemListener(this);
						propertiesComboBox.setSelectedIndex(0);
						propertiesComboBox.addItemListener(this);
					}
					measuresComboBoxItemChanged();
				}
			}
		}
	}

	/**
	 * Shows measureTitle in the combo box but carries measureId for lookups; the placeholder uses
	 * SELECT for both.
	 */
	protected class MeasureComboBoxItem
	implements Comparable<MeasureComboBoxItem> {
		public String measureId;
		public String measureTitle;

		public MeasureComboBoxItem(OraMeasure measure) {
			measureId = measure.getId();
			measureTitle = measure.getFormattedName();
		}

		public MeasureComboBoxItem(String measureId, String measureTitle) {
			this.measureId = measureId;
			this.measureTitle = measureTitle;
		}

		public String toString() {
			return measureTitle;
		}

		/**
		 * Orders by id, not by the displayed title, so a sort of these items need not match their
		 * alphabetical appearance.
		 */
		public int compareTo(MeasureComboBoxItem measureComboBoxItem) {
			return measureId.compareTo(measureComboBoxItem.measureId);
		}
	}

	// Renderer that shows the measure tooltip of the selected item
	private class CustomComboBoxRenderer extends BasicComboBoxRenderer {

		/**
		 * index is -1 when painting the closed combo box's shown value, so the bounds check sets a
		 * tooltip only for real list rows. The tooltip is put on the list itself while a row is
		 * highlighted, so it follows the highlighted row.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				if (-1 < index && index < tooltips.length) {
					list.setToolTipText(tooltips[index]);
				}
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			// A null value is shown as empty text instead of failing on toString.
			setText((value == null) ? "" : value.toString());

			return this;
		}

	}
}
