/*
 * Builds a toolbar of mouse modes for the visualizer. Pan, select and paint are plain toggle
 * buttons. Node creator, link creator and eraser are split buttons whose right-hand arrow opens an
 * options popup. Each button's handler sets the canvas MouseMode number, activates the matching
 * interaction UI on the layout panel, deselects every other button through turnOffAllOthers and
 * refreshes the cursor, so after any click only the clicked button stays selected. The constructor
 * wires these parts in a fixed order and then clicks pan to make it the starting mode. The creator
 * popups fill their combos from the controller's current meta-matrix and push the chosen options
 * into the creator UI objects.
 */
package edu.cmu.casos.visualizer.toolbar;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.dialogs.PainterDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.interaction.EraserUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.LinkCreatorUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.NodeCreatorUI;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MouseToolsToolBar extends CasosToolBar {

	/**
	 * Each mode handler writes this canvas's MouseMode field and cursor, and gets the mode's
	 * interaction UI from the layout panel below.
	 */
	private TouchgraphCanvas tgPanel;
	private TouchgraphLayoutPanel glPanel;

	private VisualizerController controller;

	/**
	 * Swing flips a JToggleButton's selection before its listener runs, so the listener sees an
	 * unselect when the active mode is clicked again, and selects the button again.
	 */
	private JToggleButton selectButton = new JToggleButton();
	private JToggleButton paintButton = new JToggleButton();

	// paint dialog
	private PainterDialog paintDialog;

	/**
	 * Pan is the mode the constructor starts in and the one removeCreatorTools falls back to.
	 */
	private JToggleButton panButton = new JToggleButton();

	// Creators
	private CustomButton nodesButton;
	private CustomButton linksButton;
	private CustomButton eraserButton;

	// we'll need to track which buttons were clicked
	private List<JToggleButton> buttonListA = new ArrayList<JToggleButton>();
	/**
	 * The two lists set the toolbar order and are what turnOffAllOthers clears. removeCreatorTools
	 * hides and disables the creator list.
	 */
	private List<AbstractButton> buttonListCreators = new ArrayList<AbstractButton>();

	/**
	 * Returns all mouse tool buttons
	 */
	public List<AbstractButton> getAllButtons() {
		// Builds a new list on each call, in the order pan, paint, select, then the three
		// creators.
		List<AbstractButton> list = new ArrayList<AbstractButton>();
		list.add(panButton);
		list.add(paintButton);
		list.add(selectButton);
		list.add(nodesButton);
		list.add(linksButton);
		list.add(eraserButton);
		return list;
	}

	/**
	 * Creates the node creator, link creator and eraser buttons, each with an
	 * options popup.
	 */
	private void setupButtons() {
		// The popup fields are assigned inside setupPopup, which the CustomButton constructor
		// calls before this subclass finishes constructing. Because they have no initializers,
		// those assignments are kept.
		nodesButton = new CustomButton() {
			private JCheckBox titlePromptCheck;
			private JComboBox nodesetSelectCombo;
			private NodeCreatorUI ui;

			@Override
			public void fireButtonClicked(ActionEvent e) {
				// CustomButton.actionPerformed has already flipped the selection, so false here
				// means the active tool was clicked again. It is forced back on rather than left
				// with no mode.
				if (((CustomButton) e.getSource()).isSelected()) {
					controller
							.getOraController()
							.addEventString(
									"<Visualizer:Toolbar>Nodes Creator toggled on.");
					// All three creator tools use MouseMode 3. The UI object activated next tells
					// them apart.
					tgPanel.MouseMode = 3;
					// On first activation the UI is given the popup's current nodeset and prompt
					// choice. After that the combo and checkbox listeners keep it updated, so a
					// later activation only fetches the UI again.
					if (ui == null) {
						ui = glPanel.activateNodeCreatorUI();
						ui.setCurrentlySelectedString(nodesetSelectCombo
								.getSelectedItem().toString());
						ui.setCheckInput(titlePromptCheck.isSelected());
					} else {
						ui = glPanel.activateNodeCreatorUI();
					}
					turnOffAllOthers(nodesButton);
					controller.stopLayout();
				} else {
					((CustomButton) e.getSource()).setSelected(true);
				}

				tgPanel.updateMouseCursor();
			}

			@Override
			public void setupPopup() {
				String nodesetSelect = VisualizerConstants.nodesetSelect;
				String newNodeset = VisualizerConstants.newNodeset;

				popup = new JidePopup();
				popup.setMovable(false);
				popup.getContentPane().setLayout(new BorderLayout());

				// The combo items are the prompt entry, then every nodeset id, then the
				// new-nodeset entry last, so index 1 is the first existing nodeset.
				List<String> l = new ArrayList<String>();
				l.add(nodesetSelect);
				List<String> list = controller.getCurrentMetaMatrix()
						.getNodesetIds();
				for (String s : list) { // Add exisiting nodesets to the pop
										// down menu
					l.add(s);
				}
				l.add(newNodeset);

				// add the component here
				titlePromptCheck = new JCheckBox();
				titlePromptCheck.setText("Ask for new Node ID");
				titlePromptCheck.setSelected(false);

				nodesetSelectCombo = new JComboBox(l.toArray());
				nodesetSelectCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Choosing the new-nodeset entry opens the creation dialog and returns
						// before the UI is touched, so that entry is never sent as a nodeset id.
						if ((nodesetSelectCombo.getSelectedItem().toString())
								.equalsIgnoreCase(newNodeset)) {
							// prompt and make new nodeset selected
							createNewNodeset();
							return;
						}

						if (ui != null) {
							ui.setCurrentlySelectedString(nodesetSelectCombo
									.getSelectedItem().toString());
						}

						if (ui != null)
							ui.setCheckInput(titlePromptCheck.isSelected());
					}
				});

				titlePromptCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (ui != null)
							ui.setCurrentlySelectedString(nodesetSelectCombo
									.getSelectedItem().toString());

						if (ui != null)
							ui.setCheckInput(titlePromptCheck.isSelected());
					}
				});

				// More than two items means at least one nodeset exists, so the first nodeset
				// becomes the default. With only the prompt and new-nodeset entries, the prompt
				// stays selected. The listener is already attached, so when the popup is rebuilt
				// after a nodeset is created, this selection also pushes the first nodeset into an
				// existing UI.
				if (nodesetSelectCombo.getItemCount() > 2)
					nodesetSelectCombo.setSelectedIndex(1);

				// setup panel
				JPanel jp = new JPanel();
				jp.add(nodesetSelectCombo);
				jp.add(titlePromptCheck);

				popup.getContentPane().add(new JScrollPane(jp));
				popup.setDefaultFocusComponent(jp);
			}
		};

		linksButton = new CustomButton() {
			private JCheckBox weightPromptCheck;
			private JSlider weightSlider;
			private JLabel selectedValue;
			private JComboBox networkSelectCombo;
			private LinkCreatorUI ui;

			@Override
			public void fireButtonClicked(ActionEvent e) {
				// The selection test and the forced reselect work the same way as in the node
				// creator.
				if (((CustomButton) e.getSource()).isSelected()) {
					controller
							.getOraController()
							.addEventString(
									"<Visualizer:Toolbar>Links Creator toggled on.");
					tgPanel.MouseMode = 3;

					// First activation seeds the network id and the slider weight. Later changes
					// arrive through the combo and slider listeners.
					if (ui == null) {
						ui = glPanel.activateLinkCreatorUI();
						ui.setNetworkID(networkSelectCombo.getSelectedItem()
								.toString());
						ui.setWeight((double) weightSlider.getValue());
					} else
						ui = glPanel.activateLinkCreatorUI();
					turnOffAllOthers(linksButton);
				} else {
					((CustomButton) e.getSource()).setSelected(true);
				}

				tgPanel.updateMouseCursor();
			}

			@Override
			public void setupPopup() {
				String selectNetwork = "Select a Network";
				String autoNetworkKey = VisualizerConstants.autoNetworkKey;

				popup = new JidePopup();
				popup.setMovable(false);
				popup.getContentPane().setLayout(new BorderLayout());

				List<String> l = new ArrayList<String>();
				// The combo items are a prompt, each graph id, then the auto-network key, which is
				// selected as the default further down.
				l.add(selectNetwork);
				List<String> list = controller.getCurrentMetaMatrix()
						.getGraphIds();
				for (String s : list) { // Add exisiting networks to the pop
										// down menu
					l.add(s);
				}
				l.add(autoNetworkKey);

				// add the component here
				weightPromptCheck = new JCheckBox();
				weightPromptCheck.setText("Ask for new Link weight");
				weightPromptCheck.setSelected(false);

				networkSelectCombo = new JComboBox(l.toArray());

				selectedValue = new JLabel("Selected Value: 1");

				ChangeListener sliderListener = new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						JSlider s = (JSlider) e.getSource();
						int weight = s.getValue();
						// A zero weight triggers an error dialog and returns before the label or
						// the UI weight is changed.
						if (weight == 0) {
							JOptionPane
									.showMessageDialog(
											controller
													.getFrame(),
											"Links cannot have a value of Zero(0).  Please input a non-zero value.",
											"Weight Zero",
											JOptionPane.ERROR_MESSAGE);
							return;
						}

						selectedValue.setText("Selected Weight: " + weight);
						if (ui != null)
							ui.setWeight((double) weight);
					}
				};

				// The range runs from 1 to 50 and starts at 1, matching the label's initial text.
				weightSlider = new JSlider(JSlider.HORIZONTAL, 1, 50, 1);
				weightSlider.addChangeListener(sliderListener);
				// createLabels(1, 50) places labels at 1, 25 and 49.
				weightSlider.setLabelTable(createLabels(1, 50));
				weightSlider.setPaintLabels(true);

				// listener
				networkSelectCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (ui != null)
							ui.setNetworkID(networkSelectCombo.getSelectedItem()
									.toString());

						// Changing network keeps the UI weight in step with the slider and
						// label.
						if (ui != null)
							ui.setWeight((double) weightSlider.getValue());
					}
				});

				// set default selected to autonetwork
				networkSelectCombo.setSelectedIndex((l.size() - 1));

				// setup panel
				JPanel jp = new JPanel();
				// Stacks combo, slider and weight label vertically inside the scrolling popup.
				jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
				jp.add(networkSelectCombo);
				jp.add(weightSlider);
				jp.add(selectedValue);
				jp.setBorder(new EmptyBorder(5, 5, 5, 5)); // put some padding
															// around the panel

				popup.getContentPane().add(new JScrollPane(jp));
				popup.setDefaultFocusComponent(jp);
			}
		};

		// Eraser Button
		eraserButton = new CustomButton() {
			private JCheckBox permanentlyRemoveCheck = new JCheckBox();
			private EraserUI ui;

			@Override
			public void fireButtonClicked(ActionEvent e) {
				if (((CustomButton) e.getSource()).isSelected()) {
					controller
							.getOraController()
							.addEventString(
									"<Visualizer:Toolbar>Eraser toggled on.");
					tgPanel.MouseMode = 3;
					// The eraser UI is fetched again on every activation. Its delete flag is set
					// only from the checkbox listener.
					ui = glPanel.activateEraserUI();
					turnOffAllOthers(eraserButton);
				} else {
					((CustomButton) e.getSource()).setSelected(true);
				}

				tgPanel.updateMouseCursor();
			}

			@Override
			public void setupPopup() {
				popup = new JidePopup();
				popup.setMovable(false);
				popup.getContentPane().setLayout(new BorderLayout());

				permanentlyRemoveCheck = new JCheckBox("Permantly delete Links/Nodes", false);

				permanentlyRemoveCheck.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// Only checkbox transitions reach the UI, so the delete flag follows the
						// check state from the first toggle on.
						boolean selectionState = (e.getStateChange() == ItemEvent.SELECTED);
						ui.setIsDelete(selectionState);
					}
				});

				popup.getContentPane()
						.add(new JScrollPane(permanentlyRemoveCheck));
				popup.setDefaultFocusComponent(permanentlyRemoveCheck);
			}

		};
	}

	/**
	 * Creates labels for the weight slider factor
	 * 
	 * @param min
	 * @param max
	 * @return
	 */
	private Hashtable<Integer, JLabel> createLabels(int min, int max) {
		Hashtable<Integer, JLabel> labTable = new Hashtable<Integer, JLabel>();

		int numLabels = 2;

		// With min 1, max 50 and two intervals, integer division gives space = 49 / 2 = 24, so the
		// labels are 1, 25 and 49. Max itself gets a label only when max - min divides evenly by
		// two.
		int space = ((max - min) / numLabels);

		for (int k = 0; k <= numLabels; k++) {
			int labNum = (min + (space * k));
			float colorFactor = (float) labNum / max;
			labTable.put(new Integer(labNum), new JLabel("" + (labNum)));
		}

		return labTable;
	}

	/**
	 * Opens a modeless dialog that offers the canonical nodeset types and a text field for the new
	 * id. Control returns at once, and the work happens in the button listener.
	 */
	private void createNewNodeset() {
		List<String> l = new ArrayList<String>();

		NodesetType[] types = NodesetType.getCanonicalTypes();
		for (NodesetType st : types)
			l.add(st.toString());
		final JDialog dialog = new JDialog(controller.getFrame(),
				"New Nodeset");

		JPanel jPanel = new JPanel();
		final JComboBox criteria = new JComboBox(l.toArray());

		final JTextField newID = new JTextField(13);

		JButton createNodeset = new JButton("Create New Nodeset");

		createNodeset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String name = criteria.getSelectedItem().toString();
					// The id comes straight from the text field and the type from the chosen
					// canonical name. A duplicate id throws DuplicateNodesetException, which shows
					// an error and leaves the dialog open for another try.
					controller.getCurrentMetaMatrix().createNodeset(
							newID.getText(), name);
					controller
							.getOraController()
							.addEventString(
									"<Visualizer:Toolbar>" + newID.getText()
											+ " nodeset was created.");
					// setupPopup replaces the popup and combo outright so the new id is listed.
					// The rebuilt combo selects the first nodeset, which need not be the one just
					// created.
					nodesButton.setupPopup();
					dialog.setVisible(false);
					dialog.dispose();
				} catch (DuplicateNodesetException dne) {
					JOptionPane.showMessageDialog(dialog, "Nodeset " + newID.getText()
							+ " already exists.", "Duplicate Nodeset ID",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		jPanel.add(new JLabel("Select Class:"));
		jPanel.add(criteria);
		jPanel.add(Box.createHorizontalStrut(5));
		jPanel.add(new JLabel("New Nodeset ID:"));
		jPanel.add(WindowUtils.alignLeft(newID));
		jPanel.add(Box.createHorizontalStrut(5));
		jPanel.add(createNodeset);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(jPanel, BorderLayout.NORTH);

		dialog.pack();
		dialog.setLocationRelativeTo(controller.getFrame());
		dialog.setVisible(true);
	}

	/**
	 * Creates button
	 * 
	 * @param button
	 *            -> the button to setup
	 * @param iconName
	 *            -> Icon name resource
	 * @param toolTip
	 *            -> tool tip text
	 */
	private void createButton(AbstractButton button, String iconName,
			String toolTip) {
		// For creator buttons this call reaches CustomButton.setIcon, which keeps its own image
		// copy instead of setting JButton's icon.
		button.setIcon(getIcon(iconName));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setToolTipText(toolTip);
		button.setFocusPainted(false);
	}

	private ImageIcon getIcon(String s) {
		String subdir = "";
		// With the empty subdir, for example "Pen" resolves to IMAGE_PATH followed by Pen.png.
		return new ImageIcon(VisualizerConstants.IMAGE_PATH + subdir + s
				+ ".png");
	}

	/**
	 * Hides the paint dialog and deselects all buttons in buttonListA and
	 * buttonListCreators except the 'clicked' button
	 * 
	 * @param clicked
	 */
	private void turnOffAllOthers(AbstractButton clicked) {
		// The paint dialog belongs to paint mode only, so any mode switch hides it.
		if (null != paintDialog)
			paintDialog.setVisible(false);

		for (JToggleButton b : buttonListA) { // deselect all buttons except for
												// the clicked one
			if (b != clicked)
				b.setSelected(false);
		}

		for (AbstractButton b : buttonListCreators) {
			if (b != clicked)
				b.setSelected(false);
		}

	}

	/**
	 * Adds the action listeners of the select, paint and pan buttons
	 */
	private void addButtonListeners() {

		// ----- Select button ----- //
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((JToggleButton) e.getSource()).isSelected()) {
					controller
							.getOraController()
							.addEventString(
									"<Visualizer:Toolbar>Select button toggled on.");
					// Mode 1 is paired with the multi-select UI.
					tgPanel.MouseMode = 1;
					glPanel.activateMultiSelectUI();
					turnOffAllOthers(selectButton);
				} else {
					((JToggleButton) e.getSource()).setSelected(true);
				}

				tgPanel.updateMouseCursor();
			}
		});

		// ----- Paint button ----- //
		paintButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((JToggleButton) e.getSource()).isSelected()) {
					controller
							.getOraController()
							.addEventString(
									"<Visualizer:Toolbar>Paint button toggled on.");
					tgPanel.MouseMode = 2;

					// This runs before the new dialog is assigned, because turnOffAllOthers hides
					// whatever paintDialog holds. Calling it afterwards would hide the dialog just
					// opened.
					turnOffAllOthers(paintButton);
					// A new PainterDialog is created on every paint activation. Earlier ones are
					// only hidden.
					paintDialog = new PainterDialog(controller.getFrame());
					paintDialog.setVisible(true);
					glPanel.activatePainterUI();
				} else {
					((JToggleButton) e.getSource()).setSelected(true);
				}

				tgPanel.updateMouseCursor();
			}
		});

		// ----- Pan button ----- //
		panButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((JToggleButton) e.getSource()).isSelected()) {
					controller.getOraController().addEventString(
							"<Visualizer:Toolbar>Pan button toggled on.");
					// Mode 0 is paired with the navigate UI, the same pair that removeCreatorTools
					// sets.
					tgPanel.MouseMode = 0;
					glPanel.activateNavigateUI();
					turnOffAllOthers(panButton);
				} else {
					((JToggleButton) e.getSource()).setSelected(true);
				}

				// change mouse cursor
				tgPanel.updateMouseCursor();
			}
		});
	}

	/**
	 * Hides and disables the three creator buttons and drops the canvas to mode 0. The navigate UI
	 * is reactivated only when pan is not already selected. turnOffAllOthers then clears every
	 * button except pan, but does not select pan.
	 */
	public void removeCreatorTools() {
		for (AbstractButton b : buttonListCreators) {
			b.setVisible(false);
			b.setEnabled(false);
		}

		tgPanel.MouseMode = 0;

		if (!panButton.isSelected())
			glPanel.activateNavigateUI();
		turnOffAllOthers(panButton);
	}

	public MouseToolsToolBar(VisualizerFrame frame, TouchgraphCanvas tgPanel,
			TouchgraphLayoutPanel glPanel) {
		// The base toolbar receives the ORA controller and the menu action map from the frame.
		super(frame.getController().getOraController(), frame
				.getMenuManager().getMenuActionMap());
		setName( "Mouse-Based Tools" );
		
		this.tgPanel = tgPanel;
		this.glPanel = glPanel;
		// controller must be set before setupButtons, because each CustomButton constructor calls
		// setupPopup, and the node and link popups read the meta-matrix through controller.
		this.controller = frame.getController();

		// Create the creator buttons
		setupButtons();

		// Set icons and lookee looks
		createButton(selectButton, "Marquee", "Select Nodes");
		createButton(paintButton, "Pen", "Paint");
		createButton(panButton, "Drag", "Pan Image");

		// The creator buttons exist only after setupButtons, so these calls must come after it.
		createButton(nodesButton, "NodeCreator", "Node Creator");
		createButton(linksButton, "LinkCreator", "Link Creator");
		createButton(eraserButton, "Eraser3", "Node/Link Eraser");

		// Add to lists
		buttonListA.add(panButton);
		buttonListA.add(selectButton);
		buttonListA.add(paintButton);
		buttonListCreators.add(nodesButton);
		buttonListCreators.add(linksButton);
		buttonListCreators.add(eraserButton);

		// Listeners are attached before the pan click below, so that click runs the pan handler
		// and activates navigation.
		addButtonListeners();

		// Add to Tool Bar
		for (JToggleButton b : buttonListA) {
			add(b);
		}

		addSeparator();

		for (AbstractButton b : buttonListCreators) {
			add(b);
		}

		addSeparator();

		// Set default to pan
		panButton.doClick();

		// By this point pan is selected, the navigate UI is active and every button is on the
		// toolbar.
		super.createActionControls();
	}// end of constructor

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
		return null;
	}

	@Override
	public CasosFrame getFrame() {
		// The frame is reached through the controller rather than stored in this toolbar.
		return controller.getFrame();
	}

	/**
	 * Fancy button for Creator tool bar buttons. 
	 */
	private abstract class CustomButton extends JButton implements MouseMotionListener, MouseListener, ActionListener, Serializable {

	    /**
	     * Side length in pixels of the square arrow image drawn in the split area.
	     */
	    private int arrowSize = 8;
	    private Image image;
	    private BufferedImage icon;

	    /**
	     * The rightmost splitWidth pixels of the button, recomputed on every paint and tested by
	     * mouseMoved. At the fixed width of 50 this spans x 28 to 50.
	     */
	    private Rectangle splitRectangle;
	    
	    private int separatorSpacing = 4;
	    private int splitWidth = 22;

	    /**
	     * Decides in actionPerformed whether a click toggles the popup or the tool.
	     */
	    private boolean onSplit;
	    public JidePopup popup; 

	    /**
	     * The fixed 50x24 size leaves 28 px for the icon, left of the 22 px arrow area. setupPopup
	     * is called last, while the subclass is still being constructed.
	     */
	    public CustomButton() {
	        this.setPreferredSize(new Dimension(50, 24));
	        this.setMaximumSize(new Dimension(50, 24));
	        this.setMinimumSize(new Dimension(50, 24));

	        this.addMouseMotionListener(this);
	        this.addMouseListener(this);
	        this.addActionListener(this);
	        
	        this.setupPopup(); 
	    }
	    
	    public Image getImage() {

	    	// The arrow image is built once and cached for later paints.
	    	if (image != null) {
	            return image;
	        }
	    	
	        BufferedImage buffImg = null;

	        BufferedImage img = new BufferedImage(arrowSize, arrowSize, BufferedImage.TYPE_INT_RGB);

	        Graphics2D graphics2D = img.createGraphics();
	        graphics2D.setColor(Color.WHITE);
	        graphics2D.fillRect(0, 0, img.getWidth(), img.getHeight());
	        graphics2D.setColor(Color.BLACK);
	        // The triangle with corners (0,0), (0,8) and (4,4) points right. The 90 degree
	        // rotation below turns it to point down.
	        graphics2D.fillPolygon(new int[]{0, 0, arrowSize / 2}, new int[]{0, arrowSize, arrowSize / 2}, 3);
	        graphics2D.dispose();

	        BufferedImage bufferedImage = rotate(img, 90);

	        buffImg = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
	        graphics2D = buffImg.createGraphics();
	        // The Src composite copies pixels as they are into the ARGB image, so the later
	        // per-pixel edit sees exact white values.
	        graphics2D.setComposite(AlphaComposite.Src);
	        graphics2D.drawImage(bufferedImage, null, 0, 0);

	        graphics2D.dispose();

	        // Each white background pixel is overwritten. The replacement value's top byte, the
	        // alpha channel in TYPE_INT_ARGB, is zero, so the background becomes transparent and
	        // only the triangle shows.
	        for (int i = 0; i < buffImg.getHeight(); i++) {
	            for (int j = 0; j < buffImg.getWidth(); j++) {
	                if (buffImg.getRGB(j, i) == Color.WHITE.getRGB()) {
	                    buffImg.setRGB(j, i, 0x8f1c1c);
	                }
	            }
	        }

	        image = Toolkit.getDefaultToolkit().createImage(buffImg.getSource());
	        return image;
	    }

	    /**
	     * Rotates about the image centre into an image of the same size. For a square image such
	     * as the 8x8 arrow, a 90 degree turn clips nothing.
	     */
	    private BufferedImage rotate(BufferedImage img, int angle) {
	        int w = img.getWidth();
	        int h = img.getHeight();
	        BufferedImage dimg = new BufferedImage(w, h, img.getType());
	        Graphics2D g = dimg.createGraphics();
	        g.rotate(Math.toRadians(angle), w / 2, h / 2);
	        g.drawImage(img, null, 0, 0);
	        return dimg;
	    }

	    @Override
	    protected void paintComponent(Graphics g) {
	        super.paintComponent(g);

	        Color c = g.getColor();

	        // Recomputed each paint so it follows the button's current width and height.
	        this.splitRectangle = new Rectangle(this.getWidth() - this.splitWidth, 0, this.splitWidth, this.getHeight());

	        // Draws the buffered copy made in setIcon at the top-left, because JButton's own icon
	        // is never set for these buttons.
	        g.drawImage(icon, 0, 0, null);

	        g.translate(splitRectangle.x, splitRectangle.y);

	        int height = this.getHeight() / 2;
	        int width = this.splitWidth / 2;

	        // Centres the arrow in the split area, shifted 2 px down. With height 24 and
	        // splitWidth 22 it lands at (7, 10) from the split's left edge.
	        g.drawImage(getImage(), width - arrowSize / 2, height + 2 - arrowSize / 2, null);

	        g.setColor(UIManager.getLookAndFeelDefaults().getColor("Button.background"));
	        // Two one-pixel vertical lines at x 1 and 2 form the separator, running from y 6 to
	        // height minus 6, which is 18 at height 24.
	        g.drawLine(1, this.separatorSpacing + 2, 1, this.getHeight() - this.separatorSpacing - 2);
	        g.setColor(UIManager.getLookAndFeelDefaults().getColor("Button.shadow"));
	        g.drawLine(2, this.separatorSpacing + 2, 2, this.getHeight() - this.separatorSpacing - 2);

	        g.setColor(c);
	    }

	    @Override
	    public void setIcon(Icon icon) {
	        // Paints the given icon into an ARGB buffer without calling the superclass, so
	        // paintComponent is the only place the icon appears.
	        this.icon = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
	        icon.paintIcon(null, this.icon.getGraphics(), 0, 0);
	    }

	    @Override
	    public void mouseDragged(MouseEvent e) {
	    }

	    @Override
	    public void mouseMoved(MouseEvent e) {
	        // Only the split area is repainted when the pointer moves.
	        if (this.splitRectangle.contains(e.getPoint())) {
	            this.onSplit = true;
	        } else {
	            this.onSplit = false;
	        }

	        this.repaint(splitRectangle);
	    }

	    @Override
	    public void mouseClicked(MouseEvent e) {
	    }

	    @Override
	    public void mousePressed(MouseEvent e) {
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
	    }

	    @Override
	    public void mouseEntered(MouseEvent e) {
	    }

	    @Override
	    public void mouseExited(MouseEvent e) {
	        // Clearing the flag on exit means a click that arrives while the pointer is outside is
	        // handled as a tool click, not an arrow click.
	        this.onSplit = false;
	    }

	    @Override
	    public void actionPerformed(ActionEvent e) {

	        // A click on the arrow first activates the tool if it is off, then toggles the popup.
	        // A click elsewhere flips the selection and lets fireButtonClicked decide, which keeps
	        // an already active tool on.
	        if (this.onSplit) {
	            if (!this.isSelected()) {
	                this.setSelected(true);
	                fireButtonClicked(e);
	            }

	            fireSplitbuttonClicked(e);
	        } else {
	            this.setSelected(!this.isSelected());
	            fireButtonClicked(e);
	        }
	    }

	    /**
	     * Shows or hides the options popup
	     * @param e
	     */
	    public void fireSplitbuttonClicked(ActionEvent e) {
	        // display split options as popup
	    	
	    	popup.updateUI();
	    		    	
	    	// The owner is set on every click because setupPopup may have replaced popup with a
	    	// new instance.
	    	popup.setOwner(this);
	    	popup.setResizable(false);
	    	
	    	popup.setMovable(false);
	    	
	        if (popup.isPopupVisible()){
	        	popup.hidePopup(); 
	        }else{
	        	popup.showPopup();
	        }
	    }
	    
	    /**
	     * Subclasses activate their mode in fireButtonClicked. setupPopup must assign popup,
	     * because fireSplitbuttonClicked uses it.
	     */
	    public abstract void fireButtonClicked(ActionEvent e);
	    public abstract void setupPopup(); 

	}
}
