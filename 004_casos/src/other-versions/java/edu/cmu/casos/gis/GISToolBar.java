/*
 * Builds the GIS window's toolbar and routes its controls into a GISController. The constructor
 * lays out an image-copy action, four toggle buttons for the mouse mode, toggle actions for
 * labels, links and arrows, and three number spinners for font size, node size and link width,
 * then wires listeners. Mode buttons set the controller's mouse mode and clear one another by
 * hand. Label and link toggles and every spinner first hand an undo step to Undo by reflection,
 * then push the new value to the controller, and for toggles also to the matching menu check box.
 * Cursor constants are built at class load from PNG icons.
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

public class GISToolBar extends CasosToolBar {
	/**
	 * Owning frame; its menu manager supplies the action map shared with the superclass, and
	 * getFrame returns it.
	 */
	private AbstractGISFrame frame;

	/**
	 * Taken from the frame in the constructor; controls read their starting state from it and
	 * write each change back to it.
	 */
	public final GISController controller;

	/** Selection mode button */
	private AbstractButton selectButton = new JToggleButton();
	/** Pan mode button */
	private AbstractButton panButton = new JToggleButton();
	/** Zoom In mode button */
	private AbstractButton zoomInButton = new JToggleButton();
	/** Zoom Out mode button */
	private AbstractButton zoomOutButton = new JToggleButton();

	/**
	 * Buttons the toolbar builds from the three show actions; the label and link buttons get
	 * undo-aware listeners in addButtonListeners.
	 */
	private AbstractButton showArrowsButton;
	private AbstractButton showEdgesButton;
	private AbstractButton showLabelsButton;

	private JLabel fontSizeLabel;

	private SpinnerNumberModel fontSizeSpinnerModel;
	private JSpinner fontSizeSpinner;

	private SpinnerNumberModel entitySizeSpinnerModel;
	/**
	 * Node size before the latest change; it is handed to Undo as the value to restore, then
	 * replaced by the new size.
	 */
	private int previousEntitySize;

	private SpinnerNumberModel edgeWidthSpinnerModel;
	/**
	 * Set to the new link width on each change and then sent to the controller.
	 */
	private int previousEdgeWidth;

	/**
	 * Built once when the class loads, each from IMAGE_PATH plus the name plus .png, with its
	 * hotspot at (12, 12).
	 */
	public static final Cursor PAN_CURSOR = GISToolBar.getCursor("Drag");
	public static final Cursor SELECT_CURSOR = GISToolBar.getCursor("Select");
	public static final Cursor ZOOMIN_CURSOR = GISToolBar.getCursor("ZoomIn");
	public static final Cursor ZOOMOUT_CURSOR = GISToolBar.getCursor("ZoomOut");

	private void addFontSizeSpinner() {
		fontSizeLabel = new JLabel(" Font Size ");
		// Starts at 10, bounded 4 to 100, stepping by 2.
		fontSizeSpinnerModel = new SpinnerNumberModel(10, 4, 100, 2);
		fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);

		fontSizeLabel.setToolTipText("Adjust the font size");

		// The default editor's text field is made editable with a white background, and the size
		// cap keeps the spinner from stretching along the toolbar.
		JFormattedTextField tf = ((JSpinner.NumberEditor) fontSizeSpinner
				.getEditor()).getTextField();
		tf.setEditable(true);
		tf.setBackground(Color.white);
		fontSizeSpinner.setMaximumSize(new Dimension(40, 25));

		add(fontSizeLabel);
		add(fontSizeSpinner);

		// The listener is attached after the model is built, so the starting value records no undo
		// step.
		fontSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fontSizeSpinnerStateChanged();
			}
		});
	}

	private void addEntitySizeSpinner() {
		JLabel entitySizeLabel = new JLabel(" Node Size ");
		// Starts at 1, bounded 1 to 100; previousEntitySize is seeded from it so the first change
		// has a value to restore.
		entitySizeSpinnerModel = new SpinnerNumberModel(1, 1, 100, 1);
		JSpinner entitySizeSpinner = new JSpinner(entitySizeSpinnerModel);

		entitySizeLabel.setToolTipText("Adjust the node size");

		previousEntitySize = (Integer) entitySizeSpinnerModel.getValue();
		JFormattedTextField tf = ((JSpinner.NumberEditor) entitySizeSpinner
				.getEditor()).getTextField();
		tf.setEditable(true);
		tf.setBackground(Color.white);
		entitySizeSpinner.setMaximumSize(new Dimension(40, 25));

		add(entitySizeLabel);
		add(entitySizeSpinner);

		entitySizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				entitySizeSpinnerStateChanged();
			}
		});
	}

	private void addEdgeWidthSpinner() {
		JLabel edgeWidthLabel = new JLabel(" Link Width ");
		// Starts at 1 and allows 0, up to 20.
		edgeWidthSpinnerModel = new SpinnerNumberModel(1, 0, 20, 1);
		JSpinner edgeWidthSpinner = new JSpinner(edgeWidthSpinnerModel);

		edgeWidthLabel.setToolTipText("Adjust the link width");

		JFormattedTextField tf = ((JSpinner.NumberEditor) edgeWidthSpinner
				.getEditor()).getTextField();
		tf.setEditable(true);
		tf.setBackground(Color.white);
		edgeWidthSpinner.setMaximumSize(new Dimension(40, 25));

		add(edgeWidthLabel);
		add(edgeWidthSpinner);

		edgeWidthSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				edgeWidthSpinnerStateChanged();
			}
		});
	}

	/**
	 * Hands Undo the SpinnerNumberModel.setValue method, found by reflection, with the width the
	 * controller held before this change as the value to restore, then stores and applies the
	 * spinner's new width. If looking up the method or recording the step throws, the trace is
	 * printed and the new width is still applied.
	 */
	protected void edgeWidthSpinnerStateChanged() {
		Class JSpinnerClass = edgeWidthSpinnerModel.getClass();
		Method mInit;
		try {
			mInit = JSpinnerClass.getMethod("setValue",
					new Class[] { Object.class });
			int max = controller.getMaximumEdgeWidth();
			Undo.push(mInit, new Object[] { max }, edgeWidthSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		previousEdgeWidth = (Integer) edgeWidthSpinnerModel.getValue();
		controller.setMaximumEdgeWidth(previousEdgeWidth);
	}

	/**
	 * Same pattern as the link width, but the value to restore is previousEntitySize, which then
	 * moves to the new value; moving from 3 to 4 records 3 and leaves previousEntitySize at 4.
	 */
	protected void entitySizeSpinnerStateChanged() {
		Class JSpinnerClass = entitySizeSpinnerModel.getClass();
		Method mInit;
		try {
			mInit = JSpinnerClass.getMethod("setValue",
					new Class[] { Object.class });
			Undo.push(mInit, new Object[] { previousEntitySize },
					entitySizeSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		previousEntitySize = (Integer) entitySizeSpinnerModel.getValue();
		controller.setMaximumNodeSize(previousEntitySize);
	}

	/**
	 * The value to restore is read from the controller before setFontSize runs, so it is the font
	 * size in effect before this change.
	 */
	protected void fontSizeSpinnerStateChanged() {
		Class JSpinnerClass = fontSizeSpinnerModel.getClass();
		Method mInit;
		try {
			mInit = JSpinnerClass.getMethod("setValue",
					new Class[] { Object.class });
			Undo.push(mInit, new Object[] { controller.getFontSize() },
					fontSizeSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		controller.setFontSize((Integer) fontSizeSpinnerModel.getValue());
	}

	/**
	 * Uses the named icon as the cursor image, with the hotspot at (12, 12) inside it rather than
	 * at its corner.
	 */
	public static Cursor getCursor(String cursorName) {
		Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				getIcon(cursorName).getImage(), new Point(12, 12), "ORA_Move");
		return cursor;
	}

	/**
	 * Order matters: the show actions take their selected state from the controller before buttons
	 * are built from them, and addButtonListeners runs only after showLabelsButton and
	 * showEdgesButton are assigned, since it dereferences both.
	 */
	public GISToolBar(AbstractGISFrame frame) {
		super(frame.getController().getOraController(), frame.getMenuManager()
				.getMenuActionMap());
		setName("OraGIS Tools");
		this.controller = frame.getController();
		this.frame = frame;

		configureButton(panButton, "Drag", "Pan Map");
		configureButton(selectButton, "Select", "Select Places");
		configureButton(zoomInButton, "ZoomIn", "Zoom In");
		configureButton(zoomOutButton, "ZoomOut", "Zoom Out");

		MenuBuilder.CasosAction showLabelsAction = getAction("showLabels");
		showLabelsAction.setSelected(controller.getShowLabels());
		MenuBuilder.CasosAction showEdgesAction = getAction("showEdges");
		showEdgesAction.setSelected(controller.getShowEdges());
		MenuBuilder.CasosAction showArrowsAction = getAction("showArrows");
		showArrowsAction.setSelected(controller.getShowArrows());

		add(getAction("copyImageToClipboard"));
		addSeparator();
		add(panButton);
		add(selectButton);
		add(zoomInButton);
		add(zoomOutButton);
		addSeparator();
		// Only the button matching the controller's current mouse mode starts selected; any other
		// mode leaves all four clear.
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
		// JToolBar.add(Action) returns the button it builds; it is kept so a listener can be
		// attached later.
		showLabelsButton = add(showLabelsAction);
		add(Box.createHorizontalStrut(3));
		addSeparator();
		showEdgesButton = add(showEdgesAction);
		add(Box.createHorizontalStrut(3));
		addSeparator();
		showArrowsButton = add(showArrowsAction);
		addSeparator();

		addFontSizeSpinner();
		add(Box.createHorizontalStrut(3));

		addEntitySizeSpinner();
		add(Box.createHorizontalStrut(3));

		addEdgeWidthSpinner();
		add(Box.createHorizontalStrut(3));

		addSeparator();
		addButtonListeners();
		this.createActionControls();
	}

	/**
	 * Looks up a named action in the frame's menu action map, the same map given to the
	 * superclass.
	 */
	private MenuBuilder.CasosAction getAction(String key) {
		return frame.getMenuManager().getMenuActionMap().getAction(key);
	}

	private void configureButton(AbstractButton button, String iconName,
			String tooltip) {
		// setFocusPainted(false) hides the focus outline around the icon.
		button.setIcon(getIcon(iconName));
		button.setToolTipText(tooltip);
		button.setFocusPainted(false);
	}

	/**
	 * Gets the icon with the specified name.
	 * 
	 * @param iconName
	 *            the name of the icon
	 * @return ImageIcon for the named icon
	 */
	private static ImageIcon getIcon(String iconName) {
		String ext = "";
		String filepath = VisualizerConstants.IMAGE_PATH + iconName + ext
				+ ".png";
		return new ImageIcon(filepath);
	}

	/**
	 * Adds listeners to the mouse mode buttons and to the label and link
	 * toggle buttons, the latter with undo handling
	 */
	private void addButtonListeners() {
		// The mode buttons share no ButtonGroup, so each listener sets the mode and clears the
		// other three to keep a single mode shown as selected.
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.SELECT);
				panButton.setSelected(false);
				zoomInButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});

		panButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.PAN);
				selectButton.setSelected(false);
				zoomInButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});

		zoomInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.ZOOM_IN);
				panButton.setSelected(false);
				selectButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});

		zoomOutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.ZOOM_OUT);
				panButton.setSelected(false);
				zoomInButton.setSelected(false);
				selectButton.setSelected(false);
			}
		});

		// Records doClick with no arguments as the undo step, so replaying it clicks the button
		// again and flips the toggle back. The controller and the showLabels menu check box are
		// then set to the button's new state, and focus returns to the toolbar.
		this.showLabelsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Class classObj = showLabelsButton.getClass();
				Method mInit;
				try {
					mInit = classObj.getMethod("doClick");
					Undo.push(mInit, new Object[] {}, showLabelsButton);
					Undo.buildIgnoreEntry();
				} catch (Exception e) {
					e.printStackTrace();
				}
				controller.setShowLabels(showLabelsButton.isSelected());
				controller.getFrame().getMenuManager()
						.getMenuCheckBox("showLabels")
						.setSelected(showLabelsButton.isSelected());
				requestFocus();
			}
		});

		// Same steps as the labels toggle, applied to links and the showEdges menu check box.
		this.showEdgesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Class classObj = showEdgesButton.getClass();
				Method mInit;
				try {
					mInit = classObj.getMethod("doClick");
					Undo.push(mInit, new Object[] {}, showEdgesButton);
					Undo.buildIgnoreEntry();
				} catch (Exception e) {
					e.printStackTrace();
				}
				controller.setShowEdges(showEdgesButton.isSelected());
				controller.getFrame().getMenuManager()
						.getMenuCheckBox("showEdges")
						.setSelected(showEdgesButton.isSelected());
				requestFocus();
			}
		});
	}

	/**
	 * The model was built with int values, so the number it returns is an Integer.
	 */
	public int getEntitySize() {
		return (Integer) entitySizeSpinnerModel.getNumber();
	}

	public JSpinner getFontSizeSpinner() {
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
