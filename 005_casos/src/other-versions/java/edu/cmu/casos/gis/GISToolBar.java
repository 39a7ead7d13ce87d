/*
 * Builds the GIS window's toolbar: a clipboard-copy action, four mouse-mode toggle buttons, label,
 * link and arrow toggles shared with the frame's menu actions, and spinners for font size, minimum
 * and maximum node size and link width. Each control writes its new value to the shared
 * GISController, and the font, link-width, label and link controls first push an undo entry that
 * replays the old state by reflection. The constructor's order matters: buttons are configured,
 * actions are seeded from the controller, components are added, and only then are listeners
 * attached, because the label and link buttons exist only after add(action) returns them. The two
 * node-size handlers keep minimum no greater than maximum by moving the other spinner.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosToolBar;
import edu.cmu.casos.Utils.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GISToolBar extends CasosToolBar
{

	/**
	 * The owning frame; getAction reads its menu action map and getFrame returns it.
	 */
	private AbstractGISFrame frame;
	/**
	 * Taken from the frame in the constructor; every handler in this class writes its setting
	 * here.
	 */
	public final GISController controller;

	/**
	 * The four mode buttons are not in a ButtonGroup, so only one stays selected because each
	 * listener in addButtonListeners clears the other three.
	 */
	private AbstractButton selectButton = new JToggleButton();

	private AbstractButton panButton = new JToggleButton();

	private AbstractButton zoomInButton = new JToggleButton();

	private AbstractButton zoomOutButton = new JToggleButton();

	private AbstractButton showArrowsButton;

	private AbstractButton showEdgesButton;

	private AbstractButton showLabelsButton;

	private JLabel fontSizeLabel;

	private SpinnerNumberModel fontSizeSpinnerModel;

	private JSpinner fontSizeSpinner;

	private SpinnerNumberModel nodeSizeSpinnerModel;

	private SpinnerNumberModel otherNodeSizeSpinnerModel;

	/**
	 * Written by both node-size handlers, so it holds whichever bound, minimum or maximum, was
	 * applied last.
	 */
	private int previousNodeSize;

	private SpinnerNumberModel edgeWidthSpinnerModel;

	/**
	 * The link width most recently sent to the controller.
	 */
	private int previousEdgeWidth;

	/**
	 * Built once when the class loads, from the same icon files the mode buttons use.
	 */
	public static final Cursor PAN_CURSOR = getCursor("Drag");

	public static final Cursor SELECT_CURSOR = getCursor("Select");

	public static final Cursor ZOOMIN_CURSOR = getCursor("ZoomIn");

	public static final Cursor ZOOMOUT_CURSOR = getCursor("ZoomOut");

	/**
	 * Font slider controls
	 */
	private void addFontSizeSpinner ()
	{
		fontSizeLabel = new JLabel(" Font Size ");
		// Starts at 10 within 4 to 100; each arrow click moves by 2, so 10 goes to 12, then 14,
		// while a typed odd value such as 11 steps to 13.
		fontSizeSpinnerModel = new SpinnerNumberModel(10, // current value
				4, // min
				100, // max
				2); // increment by 2

		fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);
		fontSizeLabel.setToolTipText("Adjust the font size");

		// textfield that displays the number inside the spinner
		JFormattedTextField field = ((JSpinner.NumberEditor) fontSizeSpinner.getEditor()).getTextField();

		// if you want to disable the manual input (keyboard field) into the
		// spinner combo box disable it here
		field.setEditable(true);
		field.setBackground(Color.white);
		fontSizeSpinner.setMaximumSize(new Dimension(40, 25));

		add(fontSizeLabel);
		add(fontSizeSpinner);

		// Fires on every value change, whether from arrows, a committed typed value or an undo
		// replay calling setValue.
		fontSizeSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged (ChangeEvent changeevent)
			{
				fontSizeSpinnerStateChanged();
			}
		});
	}

	/**
	 * Entity size slider controls.
	 */
	private void addEntitySizeSpinner ()
	{

		JLabel label = new JLabel(" Minimum Node Size ");
		// Both node-size models start at 1, so minimum not greater than maximum holds from the
		// start.
		otherNodeSizeSpinnerModel = new SpinnerNumberModel(1, 1, 100, 1);
		JSpinner spinner = new JSpinner(otherNodeSizeSpinnerModel);
		label.setToolTipText("Adjust the node size");

		// textfield that displays the number inside the spinner
		JFormattedTextField field = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();

		// if you want to disable the manual input (keyboard field) into the spinner combo box disable it here
		field.setEditable(true);
		field.setBackground(Color.white);
		spinner.setMaximumSize(new Dimension(40, 25));

		add(label);
		add(spinner);
		spinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged (ChangeEvent changeevent)
			{
				minimumEntitySizeSpinnerStateChanged();
			}
		});

		label = new JLabel(" Maximum Node Size ");

		nodeSizeSpinnerModel = new SpinnerNumberModel(1, 1, 100, 1);

		spinner = new JSpinner(nodeSizeSpinnerModel);
		label.setToolTipText("Adjust the node size");
		// Seeded from the maximum model, which is 1 here.
		previousNodeSize = ((Integer) nodeSizeSpinnerModel.getValue()).intValue();
		// textfield that displays the number inside the spinner
		field = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();

		// if you want to disable the manual input (keyboard field) into the spinner combo box disable it here
		field.setEditable(true);
		field.setBackground(Color.white);
		spinner.setMaximumSize(new Dimension(40, 25));

		add(label);
		add(spinner);
		spinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged (ChangeEvent changeevent)
			{
				entitySizeSpinnerStateChanged();
			}
		});
	}

	/**
	 * Edge width slider controls.
	 */
	private void addEdgeWidthSpinner ()
	{
		JLabel label = new JLabel(" Link Width ");
		// A width of 0 is allowed, with 20 as the upper bound.
		edgeWidthSpinnerModel = new SpinnerNumberModel(1, // current
				// default value
				0, // min
				20, // max
				1); // increment by 1

		JSpinner spinner = new JSpinner(edgeWidthSpinnerModel);
		label.setToolTipText("Adjust the link width");

		// textfield that displays the number inside the spinner
		JFormattedTextField field = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();

		// if you want to disable the manual input (keyboard field) into the spinner combo box disable it here
		field.setEditable(true);
		field.setBackground(Color.white);
		spinner.setMaximumSize(new Dimension(40, 25));

		add(label);
		add(spinner);

		spinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged (ChangeEvent changeevent)
			{
				edgeWidthSpinnerStateChanged();
			}
		});
	}

	/**
	 * Pushes the previous edge width onto the undo stack, then applies the new one.
	 */
	protected void edgeWidthSpinnerStateChanged ()
	{

		// Reflection fetches SpinnerNumberModel.setValue(Object) so the undo entry can later call
		// it on this model with the old width.
		Class c = edgeWidthSpinnerModel.getClass();
		try {
			Method m = c.getMethod("setValue", new Class[]
			{
					Object.class
			});
			int temp = controller.getMaximumEdgeWidth();
			Undo.push(m, new Object[]
			{
					temp
			}, edgeWidthSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The model holds Integer values because it was built from int arguments, so the cast
		// unboxes cleanly.
		previousEdgeWidth = (Integer) edgeWidthSpinnerModel.getValue();
		controller.setMaximumEdgeWidth(previousEdgeWidth);
	}

	/**
	 * Applies the maximum node size, lowering the minimum if it exceeds it.
	 */
	protected void entitySizeSpinnerStateChanged ()
	{
		// Example: minimum 5, maximum 5, user sets maximum to 3; since 3 is below 5 the minimum
		// model is set to 3, which runs minimumEntitySizeSpinnerStateChanged and sends minimum 3
		// before this method sends maximum 3.
		previousNodeSize = (Integer) nodeSizeSpinnerModel.getValue();

		if (previousNodeSize < (Integer) otherNodeSizeSpinnerModel.getValue()) {
			otherNodeSizeSpinnerModel.setValue(previousNodeSize);
		}
		controller.setMaximumNodeSize(previousNodeSize);
	}


	/**
	 * Applies the minimum node size, raising the maximum if it is below it.
	 */
	protected void minimumEntitySizeSpinnerStateChanged ()
	{
		// Example: minimum 1, maximum 4, user sets minimum to 7; 7 exceeds 4, so the maximum model
		// becomes 7, whose handler sends maximum 7 first, then this method sends minimum 7.
		previousNodeSize = (Integer) otherNodeSizeSpinnerModel.getValue();

		if (previousNodeSize > (Integer) nodeSizeSpinnerModel.getValue()) {
			nodeSizeSpinnerModel.setValue(previousNodeSize);
		}
		controller.setMinimumNodeSize(previousNodeSize);
	}


	/**
	 * Pushes the previous font size onto the undo stack, then applies the new one.
	 */
	protected void fontSizeSpinnerStateChanged ()
	{

		// Same undo pattern as the link width, but the old size is read from the controller inline
		// while building the entry.
		Class c = fontSizeSpinnerModel.getClass();
		try {
			Method m = c.getMethod("setValue", new Class[]
			{
					Object.class
			});

			Undo.push(m, new Object[]
			{
					controller.getFontSize()
			}, fontSizeSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		controller.setFontSize((Integer) fontSizeSpinnerModel.getValue());
	}

	/**
	 * Static so the cursor constants can use it at class load; the hotspot is fixed at pixel (12,
	 * 12) of the icon image.
	 */
	public static Cursor getCursor (String name)
	{

		return Toolkit.getDefaultToolkit().createCustomCursor(getIcon(name).getImage(), new Point((int) 12, (int) 12), "ORA_Move");

	}

	public GISToolBar (AbstractGISFrame frame1)
	{
		// The superclass takes the frame's menu action map, so the frame's menu manager must exist
		// before this toolbar is built.
		super(frame1.getController().getOraController(), frame1.getMenuManager().getMenuActionMap());
		setName("OraGIS Tools");
		controller = frame1.getController();
		this.frame = frame1;

		configureButton(panButton, "Drag", "Pan Map");
		configureButton(selectButton, "Select", "Select Places");
		configureButton(zoomInButton, "ZoomIn", "Zoom In");
		configureButton(zoomOutButton, "ZoomOut", "Zoom Out"); 


		// These actions are shared with the menu; seeding their selected state from the controller
		// makes toolbar and menu agree at start.
		MenuBuilder.CasosAction action = getAction("showLabels");
		action.setSelected(controller.getShowLabels());
		MenuBuilder.CasosAction action0 = getAction("showEdges");
		action0.setSelected(controller.getShowEdges());
		MenuBuilder.CasosAction action1 = getAction("showArrows");
		action1.setSelected(controller.getShowArrows());

		// Turning buttons into an action
		add(getAction("copyImageToClipboard"));
		addSeparator();
		add(panButton);
		add(selectButton);
		add(zoomInButton);
		add(zoomOutButton);

		addSeparator();

		// Preselects the button for the controller's current mode; any other mode leaves all four
		// unselected.
		if (controller.mouseMode == GISMouseListener.GISMouseMode.SELECT) {
			selectButton.setSelected(true);
		} else if (controller.mouseMode == GISMouseListener.GISMouseMode.PAN) {
			panButton.setSelected(true);
		} else if (controller.mouseMode == GISMouseListener.GISMouseMode.ZOOM_IN) {
			zoomInButton.setSelected(true);
		} else if (controller.mouseMode == GISMouseListener.GISMouseMode.ZOOM_OUT) {
			zoomOutButton.setSelected(true);
		}

		addSeparator();

		// add(Action) returns the button it creates, which is kept so listeners can be attached to
		// it later.
		showLabelsButton = add(action);
		add(Box.createHorizontalStrut(3));
		addSeparator();
		showEdgesButton = add(action0);
		add(Box.createHorizontalStrut(3));
		addSeparator();
		showArrowsButton = add(action1);
		addSeparator();
	
		addFontSizeSpinner();
		add(Box.createHorizontalStrut(3));
		addEntitySizeSpinner();
		add(Box.createHorizontalStrut(3));
		addEdgeWidthSpinner(); 

		add(Box.createHorizontalStrut(3));
		addSeparator();
		// Must run after the add(action) calls above, since it attaches listeners to the buttons
		// they returned.
		addButtonListeners();
		createActionControls();
	}

	
	private MenuBuilder.CasosAction getAction(String command){
		return frame.getMenuManager().getMenuActionMap().getAction(command);
	}

	private void configureButton (AbstractButton b, String toolTip, String description)
	{
		b.setIcon(getIcon(toolTip));
		b.setToolTipText(description);
		b.setFocusPainted(false);
	}

	/**
	 * The icon file is looked up under VisualizerConstants.IMAGE_PATH by the action name with a
	 * .png ending, for buttons and cursors alike.
	 */
	private static ImageIcon getIcon (String action)
	{
		String prefix = "";
		String name;

		name = prefix + action + ".png";

		return new ImageIcon(VisualizerConstants.IMAGE_PATH + name);
	}

	private void addButtonListeners ()
	{
		// Each mode listener sets the controller's mode first, then deselects the other three
		// buttons.
		selectButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent ae)
			{
				controller.setMouseMode(GISMouseListener.GISMouseMode.SELECT);
				panButton.setSelected(false);
				zoomInButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});

		panButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent ae)
			{
				controller.setMouseMode(GISMouseListener.GISMouseMode.PAN);
				selectButton.setSelected(false);
				zoomInButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});

		zoomInButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent ae)
			{
				controller.setMouseMode(GISMouseListener.GISMouseMode.ZOOM_IN);
				panButton.setSelected(false);
				selectButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});

		zoomOutButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent ae)
			{
				controller.setMouseMode(GISMouseListener.GISMouseMode.ZOOM_OUT);
				panButton.setSelected(false);
				zoomInButton.setSelected(false);
				selectButton.setSelected(false);
			}
		});

		showLabelsButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed (ActionEvent arg0)
			{

				// Reflection finds the no-argument doClick, so undoing clicks the button again,
				// flipping it back and rerunning this listener.
				Class classObj = showLabelsButton.getClass();

				try {
					Undo.push(classObj.getMethod("doClick", new Class[]
							{

							}), new Object[]
									{

									}, showLabelsButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// By now the click has already flipped the button, so isSelected is the new state;
				// it goes to the controller and to the matching menu checkbox so both stay in
				// step.
				controller.setShowLabels(showLabelsButton.isSelected());

				controller.getFrame().getMenuManager().getMenuCheckBox("showLabels").setSelected(showLabelsButton.isSelected());
				// Returns keyboard focus to the toolbar after the click.
				GISToolBar.this.requestFocus();
			}
		});

		showEdgesButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed (ActionEvent arg0)
			{

				Class classObj = showEdgesButton.getClass();

				try {
					Undo.push(classObj.getMethod("doClick", new Class[]
							{

							}), new Object[]
									{

									}, showEdgesButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				controller.setShowEdges(showEdgesButton.isSelected());
				controller.getFrame().getMenuManager().getMenuCheckBox("showEdges").setSelected(showEdgesButton.isSelected());

				GISToolBar.this.requestFocus();
			}
		});

	}

	public int getEntitySize ()
	{
		// Reports the maximum node size spinner, not the minimum one.
		return ((Integer) nodeSizeSpinnerModel.getNumber()).intValue();
	}

	public JSpinner getFontSizeSpinner ()
	{
		return fontSizeSpinner;
	}

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
		return null;
	}

	@Override
	public CasosFrame getFrame() {
		return frame;
	}

	public AbstractButton getPanButton() {
		return panButton;
	}

}
