/*
 * Builds the main GIS toolbar: four mouse-mode toggle buttons (pan, select, zoom in, zoom out),
 * toggle buttons bound to the label, link and arrow menu actions, and spinners for font size,
 * minimum and maximum node size, and link width. Each control writes its new value to the
 * GISController. Font size, link width and the label and link toggles first push an undo entry
 * that reflectively calls setValue or doClick to restore the prior state. The two node size
 * spinners keep minimum no greater than maximum by moving the other one when needed.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.util.MenuBuilder;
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
	private AbstractGISFrame frame;
	public final GISController controller;

	/**
	 * Mode buttons are created at field initialization so configureButton and the listeners in the
	 * constructor can use them.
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
	 * Written by both node size handlers, so it holds whichever node size spinner value was read
	 * last.
	 */
	private int previousNodeSize;
	private SpinnerNumberModel edgeWidthSpinnerModel;
	private int previousEdgeWidth;

	/**
	 * Cursors are built once at class load from the same icons as the mode buttons, with the
	 * hotspot at (12,12).
	 */
	public static final Cursor PAN_CURSOR = getCursor("Drag");
	public static final Cursor SELECT_CURSOR = getCursor("Select");
	public static final Cursor ZOOMIN_CURSOR = getCursor("ZoomIn");
	public static final Cursor ZOOMOUT_CURSOR = getCursor("ZoomOut");

	private void addFontSizeSpinner() {
		fontSizeLabel = new JLabel(" Font Size ");
		// Starts at 10, limited to 4 through 100, stepping by 2.
		fontSizeSpinnerModel = new SpinnerNumberModel(10, 4, 100, 2);
		fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);
		fontSizeLabel.setToolTipText("Adjust the font size");

		// The cast holds because a JSpinner over a SpinnerNumberModel uses a NumberEditor; making
		// the field editable lets the user type a size directly.
		JFormattedTextField txt = ((JSpinner.NumberEditor) fontSizeSpinner.getEditor()).getTextField();
		txt.setEditable(true);
		txt.setBackground(Color.white);

		fontSizeSpinner.setMaximumSize(new Dimension(40, 25));
		add(fontSizeLabel);
		add(fontSizeSpinner);

		fontSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				fontSizeSpinnerStateChanged();
			}
		});
	}

	private void addEntitySizeSpinner() {
		JLabel minentSizeLabel = new JLabel(" Minimum Node Size ");
		otherNodeSizeSpinnerModel = new SpinnerNumberModel(1, 1, 100, 1);
		JSpinner minentSizeSpinner = new JSpinner(otherNodeSizeSpinnerModel);
		minentSizeLabel.setToolTipText("Adjust the node size");

		JFormattedTextField txt = ((JSpinner.NumberEditor) minentSizeSpinner.getEditor()).getTextField();
		txt.setEditable(true);
		txt.setBackground(Color.white);

		minentSizeSpinner.setMaximumSize(new Dimension(40, 25));
		add(minentSizeLabel);
		add(minentSizeSpinner);

		minentSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				minimumEntitySizeSpinnerStateChanged();
			}
		});

		JLabel entSizeLabel = new JLabel(" Maximum Node Size ");
		// Same 1 to 100 range as the minimum model, but setMaxEntitySize can later move this upper
		// bound.
		nodeSizeSpinnerModel = new SpinnerNumberModel(1, 1, 100, 1);
		JSpinner entSizeSpinner = new JSpinner(nodeSizeSpinnerModel);
		entSizeLabel.setToolTipText("Adjust the node size");
		previousNodeSize = ((Integer) nodeSizeSpinnerModel.getValue()).intValue();

		txt = ((JSpinner.NumberEditor) entSizeSpinner.getEditor()).getTextField();
		txt.setEditable(true);
		txt.setBackground(Color.white);

		entSizeSpinner.setMaximumSize(new Dimension(40, 25));
		add(entSizeLabel);
		add(entSizeSpinner);

		entSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				entitySizeSpinnerStateChanged();
			}
		});

	}

	private void addEdgeWidthSpinner() {
		JLabel entSizeLabel = new JLabel(" Link Width ");
		// Link width may go down to 0, up to 20.
		edgeWidthSpinnerModel = new SpinnerNumberModel(1, 0, 20, 1);
		JSpinner entSizeSpinner = new JSpinner(edgeWidthSpinnerModel);
		entSizeLabel.setToolTipText("Adjust the link width");

		JFormattedTextField txt = ((JSpinner.NumberEditor) entSizeSpinner.getEditor()).getTextField();
		txt.setEditable(true);
		txt.setBackground(Color.white);

		entSizeSpinner.setMaximumSize(new Dimension(40, 25));
		add(entSizeLabel);
		add(entSizeSpinner);

		entSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				edgeWidthSpinnerStateChanged();
			}
		});
	}

	protected void edgeWidthSpinnerStateChanged() {
		Class cl = edgeWidthSpinnerModel.getClass();
		try {
			Method sv = cl.getMethod("setValue", new Class[] { Object.class });
			// The old width comes from the controller, not the model, because the model already
			// holds the new value when this listener runs.
			int oldEdgeWidth = controller.getMaximumEdgeWidth();

			// The undo entry replays edgeWidthSpinnerModel.setValue(oldWidth); if reflection fails
			// the trace is printed and the new width is still applied below.
			Undo.push(sv, new Object[] { Integer.valueOf(oldEdgeWidth) }, edgeWidthSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		previousEdgeWidth = ((Integer) edgeWidthSpinnerModel.getValue()).intValue();
		controller.setMaximumEdgeWidth(previousEdgeWidth);
	}

	/** Sets the largest value the node size spinner offers. */
	public void setMaxEntitySize(int maximum) {
		nodeSizeSpinnerModel.setMaximum(Integer.valueOf(maximum));
	}

	/**
	 * Sets the maximum and pulls the minimum down if it would exceed it; e.g. minimum 8, call with
	 * 5 gives maximum 5 and minimum 5. Both setValue calls fire the spinners' change listeners, so
	 * the controller is updated too.
	 */
	public void setEntitySizeSpinner(int nodeSize) {
		nodeSizeSpinnerModel.setValue(Integer.valueOf(nodeSize));
		if (nodeSize < ((Integer) otherNodeSizeSpinnerModel.getValue()).intValue()) {
			otherNodeSizeSpinnerModel.setValue(Integer.valueOf(nodeSize));
		}
	}

	/**
	 * Example: maximum lowered to 3 while minimum is 5 sets minimum to 3; that fires the minimum
	 * handler, which sees 3 not above 3 and only sets the controller minimum, so the two handlers
	 * do not loop.
	 */
	protected void entitySizeSpinnerStateChanged() {
		previousNodeSize = ((Integer) nodeSizeSpinnerModel.getValue()).intValue();

		if (previousNodeSize < ((Integer) otherNodeSizeSpinnerModel.getValue()).intValue()) {
			otherNodeSizeSpinnerModel.setValue(Integer.valueOf(previousNodeSize));
		}
		controller.setMaximumNodeSize(previousNodeSize);
	}

	/**
	 * Mirror of the maximum handler: raising the minimum to 12 while the maximum is 10 raises the
	 * maximum to 12.
	 */
	protected void minimumEntitySizeSpinnerStateChanged() {
		previousNodeSize = ((Integer) otherNodeSizeSpinnerModel.getValue()).intValue();

		if (previousNodeSize > ((Integer) nodeSizeSpinnerModel.getValue()).intValue()) {
			nodeSizeSpinnerModel.setValue(Integer.valueOf(previousNodeSize));
		}
		controller.setMinimumNodeSize(previousNodeSize);
	}

	protected void fontSizeSpinnerStateChanged() {
		Class cl = fontSizeSpinnerModel.getClass();

		try {
			// Same undo pattern as link width, taking the old size from controller.getFontSize().
			Undo.push(cl.getMethod("setValue", new Class[] { Object.class }),
					new Object[] { Integer.valueOf(controller.getFontSize()) }, fontSizeSpinnerModel);
			Undo.buildIgnoreEntry();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		controller.setFontSize(((Integer) fontSizeSpinnerModel.getValue()).intValue());
	}

	/**
	 * All cursors share the name "ORA_Move"; only the image differs.
	 */
	public static Cursor getCursor(String cursorIconName) {
		return Toolkit.getDefaultToolkit().createCustomCursor(getIcon(cursorIconName).getImage(), new Point(12, 12),
				"ORA_Move");
	}

	public GISToolBar(AbstractGISFrame frame) {
		super(frame.getController().getOraController(), frame.getMenuManager().getMenuActionMap());
		setName("OraGIS Tools");
		controller = frame.getController();
		this.frame = frame;

		configureButton(panButton, "Drag", "Pan Map");
		configureButton(selectButton, "Select", "Select Places");
		configureButton(zoomInButton, "ZoomIn", "Zoom In");
		configureButton(zoomOutButton, "ZoomOut", "Zoom Out");

		// Action selection is synced from the controller before the buttons are added, so the
		// toggles start matching current settings.
		MenuBuilder.CasosAction showLabels = getAction("showLabels");
		showLabels.setSelected(controller.getShowLabels());
		MenuBuilder.CasosAction showEdges = getAction("showEdges");
		showEdges.setSelected(controller.getShowEdges());
		MenuBuilder.CasosAction showArrows = getAction("showArrows");
		showArrows.setSelected(controller.getShowArrows());

		add(getAction("copyImageToClipboard"));
		addSeparator();
		add(panButton);
		add(selectButton);
		add(zoomInButton);
		add(zoomOutButton);
		addSeparator();
		// Preselects the button for the controller's current mouse mode; any other mode leaves all
		// four unselected.
		switch (controller.getMouseMode()) {
		case SELECT:
			selectButton.setSelected(true);
			break;
		case PAN:
			panButton.setSelected(true);
			break;
		case ZOOM_IN:
			zoomInButton.setSelected(true);
			break;
		case ZOOM_OUT:
			zoomOutButton.setSelected(true);
			break;
		}

		addSeparator();
		// add(Action) returns the created button, kept so listeners can be attached and its
		// selection read.
		showLabelsButton = add(showLabels);
		add(Box.createHorizontalStrut(3));
		addSeparator();
		showEdgesButton = add(showEdges);
		add(Box.createHorizontalStrut(3));
		addSeparator();
		showArrowsButton = add(showArrows);
		addSeparator();
		addFontSizeSpinner();
		add(Box.createHorizontalStrut(3));
		addEntitySizeSpinner();
		add(Box.createHorizontalStrut(3));
		addEdgeWidthSpinner();
		add(Box.createHorizontalStrut(3));
		addSeparator();

		// Must follow the add calls above, since the listeners use showLabelsButton and
		// showEdgesButton assigned there.
		addButtonListeners();
		createActionControls();
	}

	private MenuBuilder.CasosAction getAction(String actionName) {
		return frame.getMenuManager().getMenuActionMap().getAction(actionName);
	}

	private void configureButton(AbstractButton button, String iconName, String tooltip) {
		button.setIcon(getIcon(iconName));
		button.setToolTipText(tooltip);
		button.setFocusPainted(false);
	}

	private static ImageIcon getIcon(String baseName) {
		// Icons load from VisualizerConstants.IMAGE_PATH plus the name and ".png"; "Drag" becomes
		// IMAGE_PATH + "Drag.png".
		String dir = VisualizerConstants.IMAGE_PATH;
		String filename = baseName + ".png";
		String filePath = dir + filename;
		return new ImageIcon(filePath);
	}

	@SuppressWarnings("unchecked")
	private void addButtonListeners() {
		// Each mode listener sets the mode and clears the other three buttons, so the four act as
		// a radio group.
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.SELECT);
				panButton.setSelected(false);
				zoomInButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});
		panButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.PAN);
				selectButton.setSelected(false);
				zoomInButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});
		zoomInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.ZOOM_IN);
				panButton.setSelected(false);
				selectButton.setSelected(false);
				zoomOutButton.setSelected(false);
			}
		});
		zoomOutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.setMouseMode(GISMouseListener.GISMouseMode.ZOOM_OUT);
				panButton.setSelected(false);
				zoomInButton.setSelected(false);
				selectButton.setSelected(false);
			}
		});
		showLabelsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Class cl = showLabelsButton.getClass();

				try {
					// Undo replays doClick on the button, which toggles it back and runs this
					// listener again with the restored state.
					Undo.push(cl.getMethod("doClick", new Class[] {}), new Object[] {}, showLabelsButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The state is also mirrored onto the menu checkbox so menu and toolbar stay in
				// agreement.
				controller.setShowLabels(showLabelsButton.isSelected());
				controller.getFrame().getMenuManager().getMenuCheckBox("showLabels")
						.setSelected(showLabelsButton.isSelected());
				requestFocus();
			}
		});
		showEdgesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Class cl = showEdgesButton.getClass();

				try {
					Undo.push(cl.getMethod("doClick", new Class[] {}), new Object[] {}, showEdgesButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				controller.setShowEdges(showEdgesButton.isSelected());
				controller.getFrame().getMenuManager().getMenuCheckBox("showEdges")
						.setSelected(showEdgesButton.isSelected());
				requestFocus();
			}
		});
	}

	/**
	 * Returns the maximum node size spinner value, not the minimum.
	 */
	public int getEntitySize() {
		return nodeSizeSpinnerModel.getNumber().intValue();
	}

	public JSpinner getFontSizeSpinner() {
		return fontSizeSpinner;
	}

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
		return null; // no actions
	}

	@Override
	public CasosFrame getFrame() {
		return frame;
	}

	public AbstractButton getPanButton() {
		return panButton;
	}

}
