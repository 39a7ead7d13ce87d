package edu.cmu.casos.wordcloud.dialogs;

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
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.components.GeodesicMeasureParametersPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * This is the base class for a dialog that has
 *  - a combobox for the selection of Properties
 *  - a combobox for the selection of Measures
 *  - a set of measure-specific parameters to set for a given measure
 * It has 2 modes:
 *  - a "normal" mode where the contents of the property combobox are the property names of the MetaMatrix
 *  - a mode where the property combobox only lists the numeric properties found in the nodesets
 */
public class WordAttributeMeasureDialog extends CasosDialog implements ItemListener {
	/**
	 * Index 0 of each combo box always holds one of these placeholders; the change handlers treat
	 * index 0 as "nothing selected".
	 */
	public static final String SELECT = "<select>";
	public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
	public static final String NO_MEASURES_AVAILABLE = "<no measures available>";

	protected JComboBox propertiesComboBox = null;
	protected JComboBox measuresComboBox = null;
	protected GeodesicMeasureParametersPanel measuresParametersCheckBox = null;
	protected JButton closeButton = null;

	protected boolean useProperties;
	protected boolean useMeasures;

	protected JPanel northPanel;
	protected JPanel trueNorthPanel;
	protected JTextField statusTextLabel;
	protected boolean showMiddleFrame = true;
	protected JScrollPane scrollPane;
	protected ToggleablePanel tPanel;
	private String[] tooltips;

	protected JLabel propertiesLabel;
	protected boolean propertiesVisible = true;
	protected CasosFrame parent;

	protected Box southbox;  // bottom box for "x" button mainly
	protected JPanel centerbox;  // again, these are need as class members, in order to add/remove components
	
	protected OraController oraController;

	/**
	 * Constructor that sets up a dialog using both properties and measures
	 * @param parent
	 * @param oraController
	 */
	public WordAttributeMeasureDialog(CasosFrame parent, OraController oraController) {
		// Delegates with both the property and the measure controls enabled.
		this(parent, true, true, oraController);
	}

	public WordAttributeMeasureDialog(CasosFrame parent, boolean useProperties, boolean useMeasures, OraController oraController) {
		super(parent, parent.getPreferencesModel());
		this.parent = parent;
		this.useProperties = useProperties;
		this.useMeasures = useMeasures;
		this.oraController = oraController;

		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		initializeControls();
	}

	/**
	 * With middleFrame false the toggleable centre panel is built but never added to the content
	 * pane.
	 */
	public WordAttributeMeasureDialog(CasosFrame parent, boolean useProperties, boolean useMeasures, boolean middleFrame,OraController oraController) {
		super(parent, parent.getPreferencesModel());
		this.parent = parent;
		this.useProperties = useProperties;
		this.useMeasures = useMeasures;
		this.showMiddleFrame = middleFrame;
		this.oraController = oraController;

		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		initializeControls();
	}


	/**
	 * This runs from the constructor, so subclass overrides of the hook methods run before the
	 * subclass's own field initializers have run.
	 */
	protected void initializeControls() {

		/////////////// 
		// NORTH PANEL
		///////////////

		northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		/////////////// 
		// SOUTH BOX
		///////////////
		southbox = new Box(BoxLayout.X_AXIS);
		southbox.setBorder(new EmptyBorder(5, 5, 5, 5));


		/////////////// 
		// CENTER PANEL
		///////////////

		centerbox = new JPanel();
		centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
		scrollPane = new JScrollPane(centerbox);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		JPanel contents = new JPanel();
		JLabel instructions = new JLabel("Expand to control individual values.");

		contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
		contents.add(instructions);

		WindowUtils.setOpaqueRecursive(scrollPane, false);

		double[][] size = {
				{ -1.0, -3.0 }, // Columns
				{ -1.0, -2.0 } // Rows
		};
		tPanel = new ToggleablePanel(15, contents, scrollPane, size);
		tPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		///////////////////////////////
		// PUT ALL THE MIDDLE STUFF TOGETHER
		//////////////////////////////

		createInstructionControls(northPanel);
		// The hooks run in this order: before-hook, property controls, measure controls,
		// after-hook. Subclasses rely on this to place extra controls around the combo boxes.
		initializeBeforeControls(northPanel); // subclasses can insert extra controls at the beginning of the north panel

		if (useProperties) {
			createPropertyControls(northPanel);
			northPanel.add(Box.createVerticalStrut(10)); // visual separator
		}
		if (useMeasures) {
			createMeasureControls(northPanel);
			northPanel.add(Box.createVerticalStrut(5)); // visual separator
		}

		initializeAfterControls(northPanel); // subclasses can insert extra controls at the end of the north panel

		// The "Close" button
		createCloseButton();

		/////////////////////////////////
		// ADD TO DIALOG
		/////////////////////////////////

		getContentPane().setLayout(new BorderLayout());
		
		trueNorthPanel = new JPanel();
		trueNorthPanel.setLayout(new BorderLayout());

		trueNorthPanel.add(northPanel, BorderLayout.CENTER);
		getContentPane().add(trueNorthPanel, BorderLayout.NORTH);
		
		// The status bar, and so statusTextLabel, exists only when createCloseButton set
		// closeButton; an override that leaves it null also leaves statusTextLabel null.
		if (closeButton != null) {
			JPanel bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			
			bottomPanel.add(southbox, BorderLayout.NORTH);
			bottomPanel.add(createStatusBar(), BorderLayout.SOUTH);

			getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		}

		if (showMiddleFrame)
			getContentPane().add(tPanel, BorderLayout.CENTER);

		/////////////////
		// set up menu bar

		initializeMenubar();
	}
	
	protected JPanel createStatusBar() {
		JPanel panel = new JPanel();
		statusTextLabel = new JTextField();
		statusTextLabel.setText("Select an Attribute or Measure");
		statusTextLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
		
		panel.setLayout(new BorderLayout());
		panel.add(statusTextLabel, BorderLayout.CENTER);

		BevelBorder border = new BevelBorder(BevelBorder.LOWERED);
		panel.setBorder(border);
		
		return panel;
	}
	
	/**
	 * Sets up the menu bar for this dialog
	 */
	protected void initializeMenubar() {
		JMenuBar jmb = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		
		JMenuItem item = new JMenuItem("Copy Legend to Clipboard");
		fileMenu.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveLegendKey();
				return;
			}
		});
		
		jmb.add(fileMenu);
		setJMenuBar(jmb);
	}

	/**
	 * Paints the legend into an offscreen image
	 */
	protected void saveLegendKey() {
		// A legend that has not been laid out has zero width or height, which the BufferedImage
		// constructor rejects, so nothing is painted then.
		int width = centerbox.getWidth();
		int height = centerbox.getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		
		Graphics graphics = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR).getGraphics();
		
		// Fix the background color
		graphics.setColor(Color.white);
		// A new TYPE_3BYTE_BGR image starts all black, so the white fill shows through wherever
		// the legend paints nothing.
		graphics.fillRect(0, 0, width, height);
		
		centerbox.paint(graphics);
		return;
	}

	/**
	 * @param panel
	 */
	protected void initializeBeforeControls(JPanel panel) {
		// no-op - subclass should override to add controls
	}
	
	/**
	 * This is mainly to make it easier to position extra components of the controls to be added
	 * @param panel
	 */
	protected void initializeAfterControls(JPanel panel) {
		// no-op - subclass should override to add controls
	}

	/**
	 * This is the main function that initializes the dialog with the properties and measures that are valid given a MetaMatrix-oriented dataset
	 * @param metaMatrix
	 */
	public void populate(MetaMatrix metaMatrix) {
		populate(metaMatrix, false);
	}

	public void populate(MetaMatrix mm, boolean nodeSetsOnly) {
		if (useProperties) {
			List<String> names = getPropertyNames(mm);
			// In this mode the names from getPropertyNames are thrown away. The list is rebuilt
			// from the nodesets' typed property identities, keeping only NUMBER and
			// CATEGORY_NUMBER.
			if (nodeSetsOnly) {
				// Just strip out properties that aren't NUMBER or CATEGORY_NUMBER
				//  Must be managed from the Nodesets which have property types.
				names.clear();

				// The set removes ids that appear in more than one nodeset.
				Set<String> propset = new HashSet<String>();
				Iterator<Nodeset> iter = mm.getNodesets().iterator();
				while (iter.hasNext()) {
					Nodeset ns = iter.next();
					Iterator<IPropertyIdentity> sub = ns.getPropertyIdentities().iterator();
					while (sub.hasNext()) {
						IPropertyIdentity ip = sub.next();
						
						IPropertyIdentity.Type type = ip.getType();
						if (type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER)
							propset.add(ip.getId());
					}
				}
				names = new ArrayList<String>(propset);
				// This is natural String order, not the alphanumeric order used in
				// getPropertyNames, so "a10" sorts before "a2" here.
				Collections.sort(names);
			}
			populatePropertiesComboBox(names);
		}
		if (useMeasures) {
			List<String> ids = getMeasureIds(mm);
			populateMeasuresComboBox(mm, ids);
		}
	}

	/**
	 * Get the property names from the given MetaMatrix as a sorted list of strings
	 * @param mm
	 * @return
	 */
	protected List<String> getPropertyNames(MetaMatrix mm) {
		List<String> list = mm.getNodesetPropertyNames();
		// Sorts the returned list in place. Digit runs compare as numbers, so "a2" comes before
		// "a10".
		Collections.sort(list, new AlphanumComparator());
		return list;
	}

	/**
	 * Get the computed measure ids from the given MetaMatrix
	 * @param mm
	 * @return
	 */
	protected List<String> getComputedMeasureIds(MetaMatrix mm) {
		return mm.getNodesetMeasureNames();
	}

	/**
	 * Get the node level measure ids from the measures model
	 * @param mm
	 * @return
	 */
	protected List<String> getMeasureIds(MetaMatrix mm) {
		// The MetaMatrix is not consulted here; every node-level measure is returned. Filtering by
		// what the MetaMatrix can compute happens in populateMeasuresComboBox.
		List<String> list = new ArrayList<String>();
		OraMeasuresModel mModel = getMeasuresModel();
		List<OraMeasure> measures = mModel.getNodeLevelMeasures();
		for (OraMeasure mes : measures)
			list.add(mes.getId());
		return list;
	}

	/**
	 * Get the parameters for the measure that's currently in the params box
	 * @return
	 */
	protected String[] getMeasureParameters() {
		// Only valid when the measure controls were created (useMeasures); otherwise the panel is
		// null.
		return measuresParametersCheckBox.getMeasureParameters();
	}


	/**
	 * Updates the properties combo box with items from the provided list of properties
	 * If no items exist, add the NO_PROPERTIES_AVAILABLE line
	 * @param properties
	 */
	protected void populatePropertiesComboBox(List<String> properties) {
		// The listener is detached while rebuilding, so removeAllItems, addItem and
		// setSelectedIndex fire no itemStateChanged. Otherwise they would reset the measures box.
		// Null when useProperties was false, making this a no-op.
		if (propertiesComboBox != null) {
			propertiesComboBox.removeItemListener(this);
			propertiesComboBox.removeAllItems();
			// An empty list leaves just the no-properties placeholder at index 0.
			if (properties.size() > 0) {
				propertiesComboBox.addItem(SELECT);
				for (String propertyName : properties)
					propertiesComboBox.addItem(propertyName);
			} else
				propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);

			propertiesComboBox.setSelectedIndex(0);
			propertiesComboBox.addItemListener(this);
		}
	}
	
	/**
	 * Copies the measure ids in their given order; subclasses may override to sort them
	 * @param mIds (input)
	 * @return sortedmIds (output)
	 */
	protected List<String> sortMeasures(List<String> mIds) {
		// A fresh list is returned, so a subclass that sorts it does not reorder the caller's
		// list.
		List<String> sortedmIds = new ArrayList<String>();
		sortedmIds.addAll(mIds);
		return sortedmIds;
	}

	/**
	 * Update the contents of the measuresComboBox with the given measures if they can be computed for that MetaMatrix
	 * @param mm
	 * @param mIds
	 */
	protected void populateMeasuresComboBox(MetaMatrix mm, List<String> mIds) {
		if (measuresComboBox != null) {
			List<String> mIdsToolTips = new ArrayList<String>();
			measuresComboBox.removeItemListener(this);
			measuresComboBox.removeAllItems();
			
			List<String> sortedmIds = sortMeasures(mIds);
			// If ids exist but none can be computed, the box holds only SELECT, not
			// NO_MEASURES_AVAILABLE.
			if (sortedmIds.size() > 0) {
				OraMeasuresModel mModel = getMeasuresModel();

				MeasureComboBoxItem cbi = new MeasureComboBoxItem(SELECT, SELECT);
				measuresComboBox.addItem(cbi);
				// mIdsToolTips grows only when an item is added, so tip i always belongs to combo
				// item i.
				mIdsToolTips.add(SELECT);

				for (String mId : sortedmIds) {
					// Any exception, for example from an id the model does not know, silently
					// drops that measure.
					try {
						OraMeasure mes = mModel.getMeasureByID(mId);

						if (mes.canComputeMeasure(mm)) {
							cbi = new MeasureComboBoxItem(mes);
							measuresComboBox.addItem(cbi);
							mIdsToolTips.add(mes.getDescription());
						}
					} catch (Exception e) {
						// don't do anything
					}
				}
			} else {
				measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
			}

			// Selecting index 0 here fires nothing, because the listener is re-attached only
			// afterwards.
			measuresComboBox.setSelectedIndex(0);
			measuresComboBox.addItemListener(this);
			
			// Replaces the previous tooltips with one HTML tip per combo item, in item order.
			tooltips = new String[mIdsToolTips.size()];
			for(int idx = 0; idx < mIdsToolTips.size(); ++idx) {
				String tip = mIdsToolTips.get(idx);
				tooltips[idx] = MeasureListComponent.getHtmlToolTip(tip);
			}
		}
	}

	protected void createInstructionControls(JPanel panel) {

		JLabel instructions = new JLabel("<html><instructions>");
		panel.add(instructions);		
	}
	
	protected void createPropertyControls(JPanel panel) {

		panel.add(Box.createVerticalStrut(10));
		propertiesLabel = new JLabel("<html>Select an attribute: ");
		panel.add(propertiesLabel);
		propertiesComboBox = new JComboBox();
		propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Shows up to 20 entries before the popup scrolls.
		propertiesComboBox.setMaximumRowCount(20);
		propertiesComboBox.addItem(SELECT);
		propertiesComboBox.addItemListener(this);
		panel.add(propertiesComboBox);
	}

	/**
	 * Adds the measure combo box and the measure parameters panel
	 * @param panel
	 */
	protected void createMeasureControls(JPanel panel) {

		panel.add(new JLabel("<html>Select a measure: "));
		measuresComboBox = new JComboBox();

		measuresComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		measuresComboBox.setMaximumRowCount(20);
		measuresComboBox.addItem(SELECT);
		measuresComboBox.addItemListener(this);
		panel.add(measuresComboBox);

		measuresParametersCheckBox = new GeodesicMeasureParametersPanel();
		// A parameter change re-runs the measure handler so the current measure is recomputed with
		// the new parameters.
		measuresParametersCheckBox.addParameterChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				measuresComboBoxItemChanged();
			}
		});
		panel.add(measuresParametersCheckBox);
	}

	protected void createCloseButton() {

		/////////////// 
		// Add close button
		///////////////
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
			}
		});
		southbox.add(closeButton);
	}

	/**
	 * Do something when a new property has been selected in the properties combo box
	 */
	protected void propertiesComboBoxItemChanged() {
		if (propertiesComboBox.getSelectedIndex() == 0) {
			// nothing to do in generic case
			return;
		}
	}

	/**
	 * Do something when a new measure has been selected in the measures combo box
	 */
	protected void measuresComboBoxItemChanged() {
		if (measuresComboBox.getSelectedIndex() == 0) {
			return;
		}
	}

	@Override
	protected void setDefaultBounds() {
		// Arguments are x, y, width and height in pixels.
		this.setBounds(200, 250, 300, 400);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent ie) {
		// A selection change fires DESELECTED for the old item and SELECTED for the new one.
		// Acting only on SELECTED runs the handler once per change.
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			JComboBox sourcecb = (JComboBox) ie.getSource();
			if (sourcecb != null) {
				if (sourcecb == propertiesComboBox) {
					// clear out "other" combo box on a selection
					if (measuresComboBox != null) {
						// Detaching stops the reset of the other box from firing its own SELECTED
						// event, which would in turn reset this box.
						measuresComboBox.removeItemListener(this);
						measuresComboBox.setSelectedIndex(0);
						measuresComboBox.addItemListener(this);
					}
					propertiesComboBoxItemChanged();
				}
				else if (sourcecb == measuresComboBox) {
					// clear out "other" combo box on a selection - always activate the "select" item first so that we don't erase it in the current order of execution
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
	
	public OraMeasuresModel getMeasuresModel() {
		return oraController.getOraMeasuresModel();
	}

	
	/**
	 * toString supplies the text shown in the combo box; compareTo orders by id, not by title.
	 */
	protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {
		public String measureId;
		public String measureTitle;

		public MeasureComboBoxItem(OraMeasure measure) {
			this.measureId = measure.getId();
			this.measureTitle = measure.getFormattedName();
		}

		public MeasureComboBoxItem(String measureId, String measureTitle) {
			this.measureId = measureId;
			this.measureTitle = measureTitle;
		}

		public String toString() {
			return measureTitle;
		}

		public int compareTo(MeasureComboBoxItem o) {
			return measureId.compareTo(o.measureId);
		}
	}

	/**
	 * Custom combo box renderer that will display tooltips for the selected item
	 */
	private class CustomComboBoxRenderer extends BasicComboBoxRenderer {
		/**
		 * index is -1 when painting the closed combo's display area, so no tooltip is looked up
		 * there. Otherwise it indexes the tooltips array built alongside the items.
		 */
		public Component getListCellRendererComponent(JList list, Object selectedValue, int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				if (-1 < index) {
					list.setToolTipText(tooltips[index]);
				}
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			// A null value renders as an empty cell.
			setText((selectedValue == null) ? "" : selectedValue.toString());
			return this;
		}
	}
}
