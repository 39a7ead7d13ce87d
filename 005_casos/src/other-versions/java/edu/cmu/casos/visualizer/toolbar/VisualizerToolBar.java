/*
 * Builds the visualizer's Swing toolbar from the frame's menu-manager actions, adding a rotation
 * knob, spinners for font size, node size and link width, and a node-highlight button with a
 * searchable popup. Each spinner and show-labels/links/arrows handler first pushes an undo entry
 * that replays the earlier state through reflection (setValue or doClick), adds an ignore entry,
 * then logs an event string and passes the new value to the controller or canvas.
 * setLinkWidthSpinnerValue and turnOnLabelButtonWithNoChanges detach their listener while changing
 * a control, so those changes skip that handler.
 */
package edu.cmu.casos.visualizer.toolbar;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosToolBar;
import edu.cmu.casos.Utils.MenuBuilder;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.dialogs.LinkSelectorPanel;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VisualizerToolBar extends CasosToolBar {

	private TouchgraphCanvas tgPanel;
	private TouchgraphLayoutPanel glPanel;
	/**
	 * Kept in a field so setLinkWidthSpinnerValue can detach and reattach the same listener
	 * instance.
	 */
	private ChangeListener edgeWidthListener;
	/**
	 * Kept in a field so turnOnLabelButtonWithNoChanges can detach and reattach the same listener
	 * instance.
	 */
	private ActionListener labelsListener;
	private JSpinner edgeWidthSpinner;
	private JLabel fontSizeLabel;
	private SpinnerNumberModel fontSizeSpinnerModel;
	private JSpinner fontSizeSpinner;
	private VisualizerController controller;
	private SpinnerNumberModel nodeSizeSpinnerModel;
	/**
	 * Last node size the handler saw. The undo entry needs the old value, but when stateChanged
	 * runs the model already holds the new one, so the old value is tracked here. It is seeded
	 * from the model's initial 11.
	 */
	private int previousNodeSize;
	private SpinnerNumberModel edgeWidthSpinnerModel;
	private final AbstractButton showLabelsButton;
	/**
	 * Created here because createButton decorates an existing button rather than building one.
	 */
	private AbstractButton highlightNodesButton = new JButton();
	private final AbstractButton showArrowsButton;
	private final AbstractButton showEdgesButton;
	private final AbstractButton copyImageButton;
	/**
	 * Rotation knob; disableNonFunctionalIn3DStuff disables and hides it.
	 */
	private KnobPanel kp;

	public VisualizerToolBar(final VisualizerFrame frame,
	                         final TouchgraphCanvas tgPanel,
	                         final TouchgraphLayoutPanel glPanel) {
		super(frame.getController().getOraController(), frame.getMenuManager().getMenuActionMap());

		this.setName("Visualizer Tools");

		JidePopup selectNodePopup = new JidePopup();
		this.tgPanel = tgPanel;
		this.glPanel = glPanel;
		this.controller = frame.getController();
		// Hands the canvas this toolbar before any spinner or toggle below has been created.
		tgPanel.setToolbarControls(this);


		//copy to clipboard
		copyImageButton = add(frame.getMenuManager().getMenuActionMap().getAction("copyImageToClipboard"));
		addSeparator();

		//layout menu
		add(frame.getMenuManager().runActiveLayoutMenu);
		add(frame.getMenuManager().stopActiveLayoutMenu);
		addSeparator();


		add(frame.getMenuManager().autoZoomMenu);
		addRotationKnob();
		addSeparator();

		// add(Action) returns the button it creates; the toggle buttons are kept so listeners and
		// selection state can be applied later.
		showLabelsButton = add(frame.getMenuManager().showLabelsMenu);
		addSeparator();

		showEdgesButton = add(frame.getMenuManager().showLinksMenu);
		addSeparator();

		showArrowsButton = add(frame.getMenuManager().showEdgeArrowsMenu);
		addSeparator();


		// The font spinner reads its starting value from tgPanel, which was assigned above.
		addFontSizeSpinner();
		add(Box.createHorizontalStrut(3));
		addEntitySizeSpinner();
		add(Box.createHorizontalStrut(3));
		addEdgeWidthSpinner();
		add(Box.createHorizontalStrut(3));

		addSeparator();

		add(frame.getMenuManager().metaEntitiesMenu);
		add(frame.getMenuManager().toggleNodeSizeMenu);

		this.highlightNodesButton = createButton(highlightNodesButton, "NodeHighlight2", "Select a node to highlight");
		add(highlightNodesButton);

		addSeparator();

		// These selections are made before addButtonListeners runs, so the label handler is not
		// attached yet and does not run for them.
		showLabelsButton.setSelected(true);
		frame.getMenuManager().stopActiveLayoutMenu.setSelected(true);

		// Needs the toggle button fields assigned above, or adding listeners would hit null.
		addButtonListeners();

		createActionControls();
	}

	/**
	 * Disables the links toggle and the highlight button and hides the knob; the labels and arrows
	 * toggles stay enabled.
	 */
	public void disableNonFunctionalIn3DStuff() {
		showEdgesButton.setEnabled(false);
		highlightNodesButton.setEnabled(false);
		kp.setEnabled(false);
		kp.setVisible(false);
	}


	protected AbstractButton createButton(AbstractButton button, String imageName, String toolTipText) {
		button.setIcon(getIcon(imageName));
		button.setToolTipText(toolTipText);
		button.setFocusPainted(false);
		return button;
	}

	/**
	 * The icon path is VisualizerConstants.IMAGE_PATH followed by the image name and ".png";
	 * ImageIcon loads it from that path.
	 */
	protected ImageIcon getIcon(String image) {
		String extension = "";
		String iconPath = VisualizerConstants.IMAGE_PATH + image + extension + ".png";
		return new ImageIcon(iconPath);
	}

	private void addFontSizeSpinner() {
		fontSizeLabel = new JLabel(" Font Size ");
		// Range 4 to 100 in steps of 2, starting at the canvas font size; SpinnerNumberModel
		// throws IllegalArgumentException if that size lies outside the range.
		fontSizeSpinnerModel = new SpinnerNumberModel(tgPanel.getFontSize(), 4, 100, 2);
		fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);
		fontSizeLabel.setToolTipText("Adjust the font size");

		JSpinner.NumberEditor fss_editor = (JSpinner.NumberEditor) fontSizeSpinner.getEditor();
		JFormattedTextField text = fss_editor.getTextField();
		text.setEditable(true);
		text.setBackground(Color.white);
		// Height is 16, or 24 when large icons are used; width is capped at 40 so the toolbar does
		// not stretch the spinner.
		int spinnerHeight = 16;
		if (!isSmallIcons())
			spinnerHeight = 24; // make spin control bigger if using large icons option
		fontSizeSpinner.setMaximumSize(new Dimension(40, spinnerHeight));

		add(fontSizeLabel);
		add(fontSizeSpinner);

		fontSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fontSizeSpinnerStateChanged();
			}
		});
	}

	private void addEntitySizeSpinner() {
		JLabel nodeSizeLabel = new JLabel(" Node Size ");
		// Range 4 to 100 in steps of 1; the start value is fixed at 11 rather than read from
		// preferences.
		nodeSizeSpinnerModel = new SpinnerNumberModel(11, 4, 100, 1);
		JSpinner nodeSizeSpinner = new JSpinner(nodeSizeSpinnerModel);
		nodeSizeLabel.setToolTipText("Adjust the node size");
		this.previousNodeSize = (Integer) (nodeSizeSpinnerModel.getValue());

		JSpinner.NumberEditor ess_editor = (JSpinner.NumberEditor) nodeSizeSpinner.getEditor();
		JFormattedTextField text = ess_editor.getTextField();
		text.setEditable(true);
		text.setBackground(Color.white);
		int spinnerHeight = 16;
		if (!isSmallIcons())
			spinnerHeight = 24; // make spin control bigger if using large icons option
		nodeSizeSpinner.setMaximumSize(new Dimension(40, spinnerHeight));

		add(nodeSizeLabel);
		add(nodeSizeSpinner);

		nodeSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				entitySizeSpinnerStateChanged();
			}
		});
	}

	private void addEdgeWidthSpinner() {
		JLabel linkWidthLabel = new JLabel(" Link Width ");
		// Built with double arguments, so the model holds Double values: start 2.0, range 0.0 to
		// 20.0, step 0.5.
		edgeWidthSpinnerModel = new SpinnerNumberModel(2.0, 0.0, 20.0, 0.5);
		edgeWidthSpinner = new JSpinner(edgeWidthSpinnerModel);
		linkWidthLabel.setToolTipText("Adjust the link width");

		JSpinner.NumberEditor ess_editor = (JSpinner.NumberEditor) edgeWidthSpinner.getEditor();
		JFormattedTextField text = ess_editor.getTextField();
		text.setEditable(true);
		text.setBackground(Color.white);
		int spinnerHeight = 16;
		if (!isSmallIcons())
			spinnerHeight = 24; // make spin control bigger if using large icons option
		edgeWidthSpinner.setMaximumSize(new Dimension(40, spinnerHeight));

		add(linkWidthLabel);
		add(edgeWidthSpinner);

		edgeWidthListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				edgeWidthSpinnerStateChanged();
			}
		};
		edgeWidthSpinner.addChangeListener(edgeWidthListener);
	}

	protected void edgeWidthSpinnerStateChanged() {
		// The undo value comes from controller.getEdgeWidth(), which still holds the old width
		// because setEdgeWidth is called only at the end. It is widened to double so replaying
		// setValue keeps the model's Double type. Example: changing 2.0 to 2.5 pushes
		// setValue(2.0), then the controller gets 2.5f.
		Class c = edgeWidthSpinnerModel.getClass();
		try {
			Method method = c.getMethod("setValue", new Class[]{Object.class});
			Float undoValue = controller.getEdgeWidth();    //this is what we want to push for the undo
			Undo.push(method, new Object[]{((double) undoValue.floatValue())}, edgeWidthSpinnerModel);
			//adding an entry here to ignore all that the setValue touches.
			Undo.buildIgnoreEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Undo recording fails soft: an exception only prints a stack trace, and the log and
		// controller update still run.
		controller.getOraController().addEventString("<Visualizer:Toolbar>Link width changed to " + ((Double) edgeWidthSpinnerModel.getValue()).floatValue() + ".");
		controller.setEdgeWidth(((Double) edgeWidthSpinnerModel.getValue()).floatValue());
	}

	protected void entitySizeSpinnerStateChanged() {
		Class c = nodeSizeSpinnerModel.getClass();
		try {
			Method method = c.getMethod("setValue", new Class[]{Object.class});
			// Pushes the size from before this change; for example, 11 raised to 12 records
			// setValue(11).
			Undo.push(method, new Object[]{previousNodeSize}, nodeSizeSpinnerModel);
			//adding an entry here to ignore all that the setValue touches.
			Undo.buildIgnoreEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Updated only after the push, so the next change records this value as its undo target.
		previousNodeSize = (Integer) nodeSizeSpinnerModel.getValue();
		controller.getOraController().addEventString("<Visualizer:Toolbar>Node size changed to " + previousNodeSize + ".");
		// The new size is stored in preferences under "Node Size" before the controller is
		// notified.
		controller.getPreferencesModel().setIntegerValue("Node Size", previousNodeSize);
		controller.spinnerChanged();
	}

	/**
	 * The listener stays attached, so a value different from the current one runs
	 * entitySizeSpinnerStateChanged, which pushes undo, logs and updates preferences. An equal
	 * value fires no change event.
	 */
	public void setNodeSizeSpinner(int val) {
		nodeSizeSpinnerModel.setValue(val);
	}

	protected void fontSizeSpinnerStateChanged() {
		Class c = fontSizeSpinnerModel.getClass();
		try {
			Method method = c.getMethod("setValue", new Class[]{Object.class});
			// The canvas still holds the old font size here, because setFontSize runs only after
			// the push.
			Undo.push(method, new Object[]{tgPanel.getFontSize()}, fontSizeSpinnerModel);
			//adding an entry here to ignore all that the setValue touches.
			Undo.buildIgnoreEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int newSize = (Integer) fontSizeSpinnerModel.getValue();
		controller.getOraController().addEventString("<Visualizer:Toolbar>Font size changed to " + newSize + ".");
		tgPanel.setFontSize(newSize);
	}

	private void addRotationKnob() {
		JLabel label = new JLabel(" Rotate ");
		add(label);

		int rotationKnobSize = 16;
		if (!isSmallIcons())
			rotationKnobSize = 24;  // make Knob bigger if using large icons option

		kp = new KnobPanel(rotationKnobSize, 0, glPanel);
		add(kp);
	}

	private void addButtonListeners() {
		// A single popup is created and reused by every click of the highlight button. Its title
		// list is filled once, from the meta matrix current at construction.
		final JidePopup popup = new JidePopup();
		popup.setMovable(false);
		popup.getContentPane().setLayout(new BorderLayout());
		final FilterComboBox nodeTitle = new FilterComboBox<>();
		// Strict mode limits the combo box to the listed titles.
		nodeTitle.setStrict(true);
		nodeTitle.addItems(LinkSelectorPanel.getTitles(controller.getCurrentMetaMatrix()));
		nodeTitle.setMinimumSize(new Dimension(200, 20));
		nodeTitle.setPreferredSize(nodeTitle.getMinimumSize());
		popup.getContentPane().add(new JScrollPane(nodeTitle));
		popup.setDefaultFocusComponent(nodeTitle);
		nodeTitle.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Object selected = nodeTitle.getSelectedItem();
				// No selection means nothing to highlight.
				if (selected == null)
					return;
				final OrgNode n = ((LinkSelectorPanel.ComboEntry) selected).node;
				// Clears every ring first, so only the chosen node is ringed; the cast assumes the
				// drawable node is a TGNode.
				controller.clearAllRingsMenu();
				((TGNode) controller.getDrawableNode(n)).setShowRing(true);
				controller.repaint();
			}
		});

		highlightNodesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				popup.updateUI();
				popup.setOwner(highlightNodesButton);
				popup.setResizable(false);
				popup.setMovable(false);
				// Each click flips the popup between shown and hidden.
				if (popup.isPopupVisible())
					popup.hidePopup();
				else
					popup.showPopup();
			}
		});


		this.labelsListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Class c = showLabelsButton.getClass();
				try {
					// Undo replays doClick, since one more click flips the toggle back. isSelected
					// below already reflects this click.
					Method method = c.getMethod("doClick", new Class[]{});
					Undo.push(method, new Object[]{}, showLabelsButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (showLabelsButton.isSelected())
					controller.getOraController().addEventString("<Visualizer:Toolbar>Show Labels toggled on.");
				else
					controller.getOraController().addEventString("<Visualizer:Toolbar>Show Labels toggled off.");
				controller.setShowLabels(showLabelsButton.isSelected());
				// Gives focus back to the toolbar after the click.
				requestFocus();
			}
		};
		showLabelsButton.addActionListener(labelsListener);

		showArrowsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same undo, log and controller pattern as the labels handler, applied to arrows.
				Class c = showArrowsButton.getClass();
				try {
					Method method = c.getMethod("doClick", new Class[]{});
					Undo.push(method, new Object[]{}, showArrowsButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (showArrowsButton.isSelected())
					controller.getOraController().addEventString("<Visualizer>Show Arrows toggled on.");
				else
					controller.getOraController().addEventString("<Visualizer>Show Arrows toggled off.");
				controller.setShowArrows(showArrowsButton.isSelected());
				requestFocus();
			}
		});

		showEdgesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same undo, log and controller pattern, applied to link visibility.
				Class c = showEdgesButton.getClass();
				try {
					Method method = c.getMethod("doClick", new Class[]{});
					Undo.push(method, new Object[]{}, showEdgesButton);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (showEdgesButton.isSelected())
					controller.getOraController().addEventString("<Visualizer:Toolbar>Show Links toggled on.");
				else
					controller.getOraController().addEventString("<Visualizer:Toolbar>Show Links toggled off.");
				controller.setShowEdges(showEdgesButton.isSelected());
				requestFocus();
			}
		});
	}

	/**
	 * Turns on the label button without causing any undo entries.
	 */
	public void turnOnLabelButtonWithNoChanges() {
		if (showLabelsButton.isSelected())
			return; //already on, no need
		// With labelsListener detached, setSelected does not run the label handler, so there is no
		// undo push, no log entry and no controller.setShowLabels call here.
		showLabelsButton.removeActionListener(labelsListener);
		showLabelsButton.setSelected(true);
		showLabelsButton.addActionListener(labelsListener);
	}

	/**
	 * Sets run and stop to opposite states so only one appears selected.
	 */
	public void toggleStopLayoutButton(boolean selected) {
		controller.getFrame().getMenuManager().stopActiveLayoutMenu.setSelected(selected);
		controller.getFrame().getMenuManager().runActiveLayoutMenu.setSelected(!selected);
	}

	/**
	 * Mirror of toggleStopLayoutButton.
	 */
	public void toggleRunLayoutButton(boolean selected) {
		controller.getFrame().getMenuManager().stopActiveLayoutMenu.setSelected(!selected);
		controller.getFrame().getMenuManager().runActiveLayoutMenu.setSelected(selected);
	}

	/**
	 * Returns The size of nodes
	 *
	 * @return the value of the node size spinner
	 */
	public int getEntitySize() {
		// The cast assumes the model holds an Integer, which its int constructor arguments give.
		return (Integer) nodeSizeSpinnerModel.getNumber();
	}

	/**
	 * Gets the JSpinner object for the font size
	 */
	public JSpinner getFontSizeSpinner() {
		return fontSizeSpinner;
	}

	/**
	 * Do nothing for createDefaultActionList because we are using MenuManager's
	 * actions in the constructor.
	 */
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
		return null;
	}

	public CasosFrame getFrame() {
		return controller.getFrame();
	}

	public void setLinkWidthSpinnerValue(float val) {
		// Detaching the listener lets code sync the spinner to a width without pushing undo,
		// logging or calling controller.setEdgeWidth again.
		edgeWidthSpinner.removeChangeListener(edgeWidthListener);
		// the model holds Double values; the change handler casts to Double
		edgeWidthSpinnerModel.setValue((double) val);
		edgeWidthSpinner.addChangeListener(edgeWidthListener);
	}
}
