/*
 * Builds a dialog in which the user picks a link operation (color, dash, transparency or width)
 * and a link attribute, then applies per-edge styling through the controller. The constructor
 * calls initializeControls, which stacks instructions and the two combo boxes in the north, Close
 * and Run buttons in the south, and a collapsible scroll pane over centerbox in the middle.
 * populateWithMetaMatrix must be called to fill the attribute combo box from a metaNetwork. The
 * run*Change methods map every edge of the current metaNetwork to a style value and hand that map
 * to the controller. Color swatches from generateColorComponent open a chooser that previews live
 * and restores the old color on cancel.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.controls.ToggleablePanel;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizationController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/***************************
 * Allows a user to manipulate link properties in a metaNetwork based on the link attributes
 * Subclasses of this class should be implemented as a JPanel added to 
 * the middle of the dialog.  A setDefaultBounds() function should be 
 * included to determine the initial size of the dialog.
 * 
 */
public class LinkAttributeDialog extends CasosDialog implements ItemListener{
	
	/**
	 * The operations listed in operationComboBox; toString returns the display name because
	 * JComboBox's default renderer shows each item's toString().
	 */
	public enum Operation { 
		Color("Color Links"), 
		Dash("Dash Links"), 
		Transparency("Change Link Transparency"), 
		Width("Scale Link Width");
		
		private final String displayName;
	
		Operation(String displayName) {
			this.displayName = displayName;
		}
		
		@Override
		public String toString() {
			return displayName;
		}
	}
	
	/*--- Constants ---*/
	public static final String SELECT = "<select>";
	/**
	 * Shown alone in propertiesComboBox when the metaNetwork has no link attributes; otherwise
	 * SELECT heads the list.
	 */
	public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
	
	/*--- Parent Controller ---*/
	protected VisualizationController controller;
	
	/*--- Interface Components ---*/
	protected JComboBox propertiesComboBox;//stores list of metaMatrix link properties
	protected JComboBox operationComboBox;
	protected JLabel propertiesLabel;
	protected JButton closeButton;
	protected JScrollPane scrollPane;
	protected ToggleablePanel tPanel;
	protected JPanel northPanel;
	protected JPanel trueNorthPanel;
	protected Box southbox;
	protected JPanel centerbox;
	/**
	 * Read once, inside initializeControls; when true, tPanel fills the center region of the
	 * content pane.
	 */
	protected boolean showMiddleFrame = true;
	
	public LinkAttributeDialog(JFrame parent, PreferencesModel model, VisualizationController controller) {
		super(parent, model);
		this.controller = controller;
		// Hiding rather than disposing keeps the controls and their selections, matching the Close
		// button, which also only hides.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setTitle("Link Attribute Dialog");
		// This runs from the constructor, so a subclass override executes before that subclass's
		// own field initializers have run.
		initializeControls();
	}
	
	/**
	 * initializeControls()
	 * This function initializes all of the elements of the dialog box.  
	 * Please adjust this function in all dialog derivatives accordingly.
	 * 
	 */
	protected void initializeControls() {

		/*---Construct components---*/
		northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		southbox = new Box(BoxLayout.X_AXIS);
		southbox.setBorder(new EmptyBorder(5, 5, 5, 5));
		centerbox = new JPanel();
		centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
		// centerbox is the view of this scroll pane; the run*Change methods empty centerbox and
		// put it back into this viewport afterwards.
		scrollPane = new JScrollPane(centerbox);
		JPanel sp = new JPanel();
		JLabel tl = new JLabel("Expand to control individual values.");
		sp.setLayout(new BoxLayout(sp, BoxLayout.Y_AXIS));
		sp.add(tl);

		//Make the scrollpane transparent
		WindowUtils.setOpaqueRecursive(scrollPane, false);
		// The one-label panel and the scroll pane are both handed to the ToggleablePanel, which
		// becomes the dialog's center region.
		tPanel = new ToggleablePanel(15, sp, scrollPane);
		tPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		/*--- Construct interface components ---*/
		// 1.) Build text description
		createInstructionControls(northPanel);
		
		// 2.) Build metanet property controls
		createPropertyControls(northPanel);
		// Spacing below the combo boxes, added after createPropertyControls so it sits last in the
		// north panel.
		northPanel.add(Box.createVerticalStrut(10));

		// 3.) Build close button
		createCloseButton();

		/*--- Add interface components to panel ---*/
		getContentPane().setLayout(new BorderLayout());
		trueNorthPanel = new JPanel();
		trueNorthPanel.setLayout(new BorderLayout());
		trueNorthPanel.add(northPanel, BorderLayout.CENTER);
		getContentPane().add(trueNorthPanel, BorderLayout.NORTH);

		// closeButton is set only by createCloseButton; an override that leaves it null also
		// leaves out the south box with the Run button.
		if (closeButton != null) {
			getContentPane().add(southbox, BorderLayout.SOUTH);
		}
		if (showMiddleFrame) {
			getContentPane().add(tPanel, BorderLayout.CENTER);
		}
	}

	/**
	 * createInstructionControls() provides text explanation of the widget usuage
	 * @param ipanel - the JPanel to add the text instructions to
	 */
	protected void createInstructionControls(JPanel ipanel){
		// The opening html tag lets the label wrap its text instead of clipping it.
		JLabel instructionsLabel = new JLabel(
		"<html>Use this window to manipulate links by attribute value.");
		ipanel.add(instructionsLabel);
		
	}
	
	
	/**
	 * createCloseButton() creates the close and run buttons
	 */
	protected void createCloseButton(){
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// Captures this instance so the Run button dispatches to whatever run() override the
		// subclass supplies.
		final LinkAttributeDialog dialog = this;
		JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.run();
			}
		});

		southbox.add(closeButton);
		southbox.add(runButton);
	}

	/**
	 * run() is overridden by subclass. Please include functions to execute the
	 * statistic or inference.
	 */
	public void run() {
	}

	/**
	 * Populates the link property combo box from the metaNetwork and sets the
	 * Select entry as selected.
	 * 
	 * @param mm  the metaNetwork
	 */
	@SuppressWarnings({"unchecked"})
	public void populateWithMetaMatrix(MetaMatrix mm) {
		// Get link property names from the metaNetwork
		List<String> properties = controller.getGraphPropertyNames(mm, true);
		// Sorts the list in place, so the controller must return a modifiable list; an
		// unmodifiable one makes Collections.sort throw UnsupportedOperationException.
		Collections.sort(properties);// make the list presentable sorted

		if (propertiesComboBox != null) {
			// Detaching the listener first keeps removeAllItems, addItem and setSelectedIndex from
			// firing itemStateChanged while the list is half rebuilt; it is reattached once index
			// 0 is selected.
			propertiesComboBox.removeItemListener(this);
			propertiesComboBox.removeAllItems();
			if (properties.size() > 0) {
				propertiesComboBox.addItem(SELECT);
				for (String property : properties) {
					propertiesComboBox.addItem(property);
				}
			} else {
				propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);
			}
			// Index 0 is SELECT when attributes exist, or NO_PROPERTIES_AVAILABLE when the list is
			// empty, so the combo box never starts on a real attribute.
			propertiesComboBox.setSelectedIndex(0);
			propertiesComboBox.addItemListener(this);
		}
	}

	/**
	 * Sets up the labels and the two combo boxes.
	 * 
	 * @param panel the panel to setup the two comboboxes
	 */
	protected void createPropertyControls(JPanel panel) {
		// Starts with only SELECT; the attribute names arrive later through
		// populateWithMetaMatrix.
		propertiesComboBox = new JComboBox();
		propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		propertiesComboBox.setMaximumRowCount(20);
		propertiesComboBox.addItem(SELECT);
		propertiesComboBox.addItemListener(this);
	
		operationComboBox = new JComboBox();
		operationComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		operationComboBox.setMaximumRowCount(20);
		// One item per Operation constant, in declaration order, so Color is selected by default.
		for(Operation operation : Operation.values()) {
			operationComboBox.addItem(operation);
		}
		panel.add(Box.createVerticalStrut(10));
		panel.add(new JLabel("<html>Select an Operation: "));
		panel.add(operationComboBox);
		
		panel.add(Box.createVerticalStrut(10));
		propertiesLabel = new JLabel("<html>Select an attribute: ");
		panel.add(propertiesLabel);
		panel.add(propertiesComboBox);
	
	}

	
	/**
	 * Sets the size and global placement of the Dialog.
	 */
	protected void setDefaultBounds() {
		setBounds(200, 250, 300, 400);
	}


	/**
	 * Generates Color Chooser Component for Link propertiess
	 * 
	 * @param linkPropertiesValue
	 */
	public Component generateColorComponent(final String linkPropertiesValue,
			List<Color> colorList, int i) {
		
		// Builds one row: the attribute value as a label, glue, then a 30 by 12 swatch button
		// filled with colorList.get(i); i must be a valid index into colorList.
		Box colorBox = new Box(BoxLayout.X_AXIS);
		final Color color = colorList.get(i);
		final int width = 30;
		final int height = 12;

		BufferedImage bi = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = (Graphics2D) bi.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		ImageIcon icon = new ImageIcon(bi);

		// Color Button
		final JButton button = new JButton(icon);
		// The button carries the value as its name and its current color as its background;
		// colorChooser reads that background as the color to restore on cancel.
		button.setName(linkPropertiesValue);
		button.setBackground(color);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				final JButton source = (JButton) e.getSource();

				colorChooser(source);
			}

		});

		// With no border, no filled content area and opacity on, the button looks like a plain
		// swatch of its background color.
		button.setBorder(null);
		button.setContentAreaFilled(false);
		button.setOpaque(true);
		
		colorBox.setBorder(new EmptyBorder(2, 2, 2, 2));
		colorBox.add(new JLabel(linkPropertiesValue));
		colorBox.add(Box.createHorizontalGlue());
		colorBox.add(button);
		
		return colorBox;
	}

	

	/**
	 * Launches Color Chooser
	 * 
	 * @param source
	 */
	private void colorChooser(final JButton source) {

		JColorChooser colorChooser = new JColorChooser();
		colorChooser.setPreviewPanel(new JPanel()); // remove
													// preview
													// panel
		ColorSelectionModel model = colorChooser.getSelectionModel();
		// Captured before the chooser opens, because the change listener below overwrites the
		// button's background on every pick.
		final Color oldColor = source.getBackground();

		// Each change in the chooser's selection model repaints the swatch at once, giving a live
		// preview in place of the removed preview panel.
		model.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				ColorSelectionModel model2 = (ColorSelectionModel) e
						.getSource();
				Color newColor = model2.getSelectedColor();

				source.setBackground(newColor);
				int width = 30;
				int height = 12;

				BufferedImage bi2 = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics2 = (Graphics2D) bi2.getGraphics();
				graphics2.setColor(newColor);
				graphics2.fillRect(0, 0, width, height);
				ImageIcon icon2 = new ImageIcon(bi2);

				source.setIcon(icon2);

				LinkAttributeDialog.this.repaint();
			}
		});

		// The chooser is modal; OK only repaints since the swatch already shows the pick, while
		// Cancel rebuilds the icon from oldColor and restores the background.
		JColorChooser.createDialog(LinkAttributeDialog.this,
				"Select an Entity Color", true, colorChooser,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						LinkAttributeDialog.this.repaint();
					}
				}, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						source.setBackground(oldColor);
						int width = 30;
						int height = 12;

						BufferedImage bi2 = new BufferedImage(width,
								height, BufferedImage.TYPE_INT_RGB);
						Graphics2D graphics2 = (Graphics2D) bi2.getGraphics();
						graphics2.setColor(oldColor);
						graphics2.fillRect(0, 0, width, height);
						ImageIcon icon = new ImageIcon(bi2);

						source.setIcon(icon);

						LinkAttributeDialog.this.repaint();
					}
				}).setVisible(true);

	}
	
	/**
	 * Widths span 0.5 to 10. Each edge of the current metaNetwork is mapped to a width and the map
	 * goes to scaleLinkWeightsByAttribute; because link stays null, every edge is mapped to
	 * MINWIDTH, 0.5.
	 */
	protected void runWidthChange(String selectedProperty) {
		final float MAXWIDTH = 10.0f;
		final float MINWIDTH = 0.5f;
		final float DIFWIDTH = MAXWIDTH - MINWIDTH;
		TreeSet<?> propertySet = controller.getLinkPropertyValues(selectedProperty);
		Iterable<Edge> edges = controller.getCurrentMetaMatrix().getAllEdges();

		// centerbox is emptied here and set back as the scroll pane's view after the controller
		// call.
		centerbox.removeAll();
		Object first = propertySet.first();
		// When the smallest value in the sorted set is this marker string, the second element
		// becomes the lower bound instead.
		if (first == " Lacks an Attribute value") {
			Iterator<?> itr = propertySet.iterator();
			itr.next();
			first = itr.next();
		}
		Object last = propertySet.last();

		if (first == null) {
			return;
		}
		// The bounds come from the set's two ends, so those values must parse as floats; otherwise
		// Float.parseFloat throws NumberFormatException.
		float min = Float.parseFloat(first.toString());
		float max = Float.parseFloat(last.toString());
		float dif = max - min;
		Map<Edge, Float> edgeWidthMap = new HashMap<Edge, Float>();

		for (Edge edge : edges) {
			IProperty link = null;
			if (link == null) {// no attribute is looked up, so every edge gets the minimum
				edgeWidthMap.put(edge, MINWIDTH);
				continue;
			}
			float osValue = Float.valueOf(link.getValue());
			float value = (MINWIDTH + (DIFWIDTH * ((osValue - min) / dif)));
			edgeWidthMap.put(edge, value);

		}
		// The controller receives the attribute name together with the width for each edge.
		controller.scaleLinkWeightsByAttribute(selectedProperty, edgeWidthMap);
		
		super.validate();
		super.repaint();
		scrollPane.getViewport().setView(centerbox);

	}

	@SuppressWarnings("null")
	protected void runTransparencyChange(String selectedProperty) {
		final int MAXALPHA = 255;
		final int MINALPHA = 50;
		final int DIFALPHA = MAXALPHA - MINALPHA;
		TreeSet<?> propertySet = controller.getLinkPropertyValues(selectedProperty);
		Iterable<Edge> edges = controller.getCurrentMetaMatrix().getAllEdges();

		centerbox.removeAll();
		Object first = propertySet.first();
		// Same marker skip as in runWidthChange: the second sorted value becomes the lower bound.
		if (first == " Lacks an Attribute value") {
			Iterator<?> itr = propertySet.iterator();
			itr.next();
			first = itr.next();
		}
		Object last = propertySet.last();

		if (first == null) {
			return;
		}
		float min = Float.parseFloat(first.toString());
		float max = Float.parseFloat(last.toString());
		float dif = max - min;
		Map<Edge, Integer> edgeTransparencyMap = new HashMap<Edge, Integer>();

		for (Edge edge : edges) {
			IProperty link = null;
			if (link == null) {// no attribute is looked up, so every edge gets the minimum
				edgeTransparencyMap.put(edge, MINALPHA);
				continue;
			}
			float osValue = Float.valueOf(link.getValue());
			int value = (int) (MINALPHA + (DIFALPHA * ((osValue - min) / dif)));
			edgeTransparencyMap.put(edge, value);

		}
		// The controller receives the attribute name and an alpha for each edge.
		controller.transparentLinkWeightsByAttribute(selectedProperty, edgeTransparencyMap);

		super.validate();
		super.repaint();
		scrollPane.getViewport().setView(centerbox);
	}
	
	/**
	 * Each edge maps to a two-element array whose first entry spans 5 to 50 and whose second is
	 * fixed at 10; because link stays null, every edge gets {5, 10}.
	 */
	protected void runDashChange(String selectedProperty) {
		final float MAXDASH = 50.0f;
		final float MINDASH = 5.0f;
		final float DIFDASH = MAXDASH - MINDASH;
		TreeSet<?> propertySet = controller.getLinkPropertyValues(selectedProperty);
		Iterable<Edge> edges = controller.getCurrentMetaMatrix().getAllEdges();

		centerbox.removeAll();
		Object first = propertySet.first();
		// Same marker skip as in runWidthChange: the second sorted value becomes the lower bound.
		if (first == " Lacks an Attribute value") {
			Iterator<?> itr = propertySet.iterator();
			itr.next();
			first = itr.next();
		}
		Object last = propertySet.last();

		if (first == null) {
			return;
		}
		float min = Float.parseFloat(first.toString());
		float max = Float.parseFloat(last.toString());
		float dif = max - min;
		Map<Edge, Float[]> edgeDashMap = new HashMap<Edge, Float[]>();

		for (Edge edge : edges) {
			IProperty link = null;
			if (link == null) {// no attribute is looked up, so every edge gets the minimum
				edgeDashMap.put(edge, new Float[] { MINDASH, 10.0f });
				continue;
			}
			float osValue = Float.valueOf(link.getValue());
			float value = (MINDASH + (DIFDASH * ((osValue - min) / dif)));
			edgeDashMap.put(edge, new Float[] { value, 10.0f });

		}
		// The controller receives the attribute name and the two-value array for each edge.
		controller.dashLinkWeightsByAttribute(selectedProperty, edgeDashMap);

		super.validate();
		super.repaint();
		scrollPane.getViewport().setView(centerbox);
	}
	/**
	 * Handles a change of the selected entry in the propertiesComboBox.
	 */
	protected void propertiesComboBoxItemChanged(){
		// Reached only through itemStateChanged, after a SELECTED event from propertiesComboBox.
		String selectedProperty = (String)propertiesComboBox.getSelectedItem();
	
	}

	/**
	 * A JComboBox fires DESELECTED for the old item and SELECTED for the new one; handling only
	 * SELECTED means choosing "weight" over "<select>" triggers propertiesComboBoxItemChanged
	 * once, not twice.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object o;
		int state;
		// e is the event that triggered this method
		state = e.getStateChange();
		if (state == ItemEvent.SELECTED) {
			o = e.getSource();
			JComboBox combobox = (JComboBox) o;
			// Only propertiesComboBox registers this listener here, but the check keeps other
			// components that a subclass registers from reaching the handler.
			if (combobox != null && combobox == propertiesComboBox) {
				propertiesComboBoxItemChanged();
			}
		}
	}
	
	
}
