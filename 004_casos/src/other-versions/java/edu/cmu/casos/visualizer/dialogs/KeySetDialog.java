/*
 * Builds a node-selector dialog: a selector component created by the key set controller, above a
 * tabbed set of command panels that act on the items checked in that selector. The constructor
 * gets the selector and its controller first. It then builds the button panels and the appearance
 * panel, and only after those the tabbed pane, because the tab pane reads those panel fields when
 * it is constructed; the SpringLayout arrangement runs last. Visibility buttons push the
 * visualizer's visibility to the undo methods before asking the key set controller to change what
 * is shown. Appearance buttons walk the checked items of the key set model, look up each drawn
 * node through the visualizer controller, and either set its label flag or add a node-colour rule
 * whose colour is the swatch button's background.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.DateMarker;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KeySetDialog extends CasosDialog
{
	/**
	 * The leading <html> makes the JLabel render the text as HTML rather than as a single plain
	 * line.
	 */
	private final static String INSTRUCTIONS = "<html>Use the Node Selector to " +
			"manipulate aspects of nodes in the visualizer, including visibility " +
			"and node location.";

	/**
	 * Taken from the node selector rather than built here; every command button below delegates to
	 * it or to vizController.
	 */
	private final KeySetVisualizerController keySetController;

	private NodeSelectorTabbedComponent nodeSelector;
	private final VisualizerController vizController;

	/**
	 * Holds the four command panels as tabs, so it must be created after createButtons and
	 * initAppearancePanel have filled those fields.
	 */
	private final KeySetTabbedPane subPanel;

	private JPanel visibilityCommandsPanel;
	private JPanel locationCommandsPanel;
	private JPanel otherCommandsPanel;
	private JPanel appearancePanel;
	private JButton closeButton;
	/**
	 * Colour swatch: its background is the current node colour, and Change Color reads that
	 * background when it builds the rule; the blank text only gives the button a width.
	 */
	private final JButton colorButton = new JButton ("      ");
	private JColorChooser colorChoose;
	/**
	 * Starts as red; oldColor keeps the value from before the chooser opened so Cancel can restore
	 * it.
	 */
	private Color theColor = Color.RED;
	private Color oldColor;

	public KeySetDialog (final VisualizerFrame parent) {
		super(parent, parent.getController().getOraController().getPreferencesModel());
		try {
			// The selector is created with this dialog passed in alongside the visualizer
			// controller.
			this.nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(
					parent.getController(), this);
		} catch ( Exception ignore ) {
                    
             }

		// The selector is also cast to NodeSelectorDialogComponent so its south panel can be
		// removed before it is placed in this dialog's layout.
		this.keySetController = 
				(KeySetVisualizerController)nodeSelector.getKeySetController();
		((NodeSelectorDialogComponent)nodeSelector).removeSouthPanel();

		setTitle("Node Selector");
		this.vizController = parent.getController();
		// Order matters: both builders must run before KeySetTabbedPane is constructed, or its
		// addTab calls would receive null panel fields.
		createButtons();
        initAppearancePanel();
		this.subPanel = new KeySetTabbedPane();
		subPanel.setVisible(true);
		subPanel.setMinimumSize(new Dimension(1, 500));

		// Runs last because the layout needs closeButton from createButtons and subPanel from the
		// line above.
		initialize();
	}

	/**
	 * Stacks the content pane top to bottom: instruction box, node selector, tab pane, then the
	 * close button in the bottom-right corner, each inset 5 px from the sides.
	 */
	private void initialize () {
		final SpringLayout layout = new SpringLayout();
		final JLabel instructions = new JLabel(INSTRUCTIONS);

		final Box hBox = Box.createHorizontalBox();
		hBox.add(instructions);

		setLayout(layout);
		add(hBox);
		add(this.nodeSelector);
		add(this.subPanel);
		add(this.closeButton);

		// Save some code -- get the content pane here.
		final Container contentPane = getContentPane();

		// Do the dialog bottom stuff first (then the middle, then the top)
		layout.putConstraint(SpringLayout.EAST, this.closeButton, -5,
				SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, this.closeButton, -5,
				SpringLayout.SOUTH, contentPane);

		// INSTRUCTIONS
		layout.putConstraint(SpringLayout.WEST, hBox, 5,
				SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, hBox, -5,
				SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, hBox, 5,
				SpringLayout.NORTH, contentPane);

		// Middle panel
		layout.putConstraint(SpringLayout.WEST, this.subPanel, 5,
				SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, this.subPanel, -5,
				SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, this.subPanel, -5,
				SpringLayout.NORTH, this.closeButton);
		// Ties the tab pane's top to its own bottom, giving it a fixed height of 150 px; for
		// example, if its bottom lands at y=560, its top is at y=410.
		layout.putConstraint(SpringLayout.NORTH, this.subPanel, -150,
				SpringLayout.SOUTH, this.subPanel);

		// Top component
		layout.putConstraint(SpringLayout.WEST, this.nodeSelector, 5,
				SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, this.nodeSelector, -5,
				SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, this.nodeSelector, -5,
				SpringLayout.NORTH, this.subPanel);
		// With the tab pane's height fixed, the selector stretches to fill whatever vertical space
		// is left between the instruction box and the tab pane.
		layout.putConstraint(SpringLayout.NORTH, this.nodeSelector, 5,
				SpringLayout.SOUTH, hBox);
	}


	@Override
	public void setVisible (final boolean b) {
		// The selector grid is reset on every show, so it reflects the current visualizer state
		// each time the dialog opens; hiding skips the reset.
		if (b) {
			this.nodeSelector.resetGrid();
		}
		super.setVisible(b);
	}

	/**
	 * Lays out two rows: a label row (text, checkbox, Set Labels) and, 10 px below it, a colour
	 * row (text, swatch, Change Color).
	 */
	public void initAppearancePanel(){

	    SpringLayout layout = new SpringLayout();
	    appearancePanel = new JPanel(layout);
	    appearancePanel.setMinimumSize(new Dimension(1, 100));

	    JLabel l1 = new JLabel ("Show Label(s)");
	    final JCheckBox cb1 = new JCheckBox ();

	    JButton labels = new JButton ("Set Labels");
	    labels.addActionListener (new ActionListener () {

		public void actionPerformed(ActionEvent e) {
			// The checkbox only holds a value; nothing happens until Set Labels is clicked, and
			// its state is read at that moment.
			boolean bNewState = cb1.isSelected ();
			vizController.turnOnLabelButtonWithNoChanges();

			KeySetNodeModel model = (KeySetNodeModel)
			KeySetDialog.this.keySetController.getKeySetModel();
			// The model's selected items are filtered again by isSelected, so only items still
			// checked have their drawn node's label flag changed.
			List <KeySetNodeItem> kItems = model.getSelectedItems();

			for (KeySetNodeItem item : kItems) {
				if (item.isSelected()) {
				final OrgNode node = item.getObject();
				getTgNode(node).setShowLabel(bNewState);
			}
			}

			// Repaints once after the loop so all label changes appear together.
			vizController.repaint();
		}


	    });


	    // Starts checked, so a click on Set Labels without touching the box shows labels.
	    cb1.setSelected (true);

	    appearancePanel.add(l1);
	    appearancePanel.add(cb1);
	    appearancePanel.add(labels);

	    layout.putConstraint(SpringLayout.WEST, l1, 5, SpringLayout.WEST, appearancePanel);
	    layout.putConstraint(SpringLayout.NORTH, l1, 5, SpringLayout.NORTH, appearancePanel);

	    layout.putConstraint(SpringLayout.WEST, cb1, 5, SpringLayout.EAST, l1);
	    layout.putConstraint(SpringLayout.NORTH, cb1, +3, SpringLayout.NORTH, appearancePanel);

	    layout.putConstraint(SpringLayout.EAST, labels, -5, SpringLayout.EAST, appearancePanel);
	    layout.putConstraint(SpringLayout.NORTH, labels, +5, SpringLayout.NORTH, appearancePanel);

	    JLabel l2 = new JLabel ("Node Color");
	    JButton changeColor = new JButton ("Change Color");

	    changeColor.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {



			// Builds the list of nodes the colour rule applies to; an empty check set gives an
			// empty list.
			List <OrgNode> onlyTheseNodes = new ArrayList ();

			KeySetNodeModel model = (KeySetNodeModel)
			KeySetDialog.this.keySetController.getKeySetModel();
			List <KeySetNodeItem> kItems = model.getSelectedItems();

			for (KeySetNodeItem item : kItems) {
				if (item.isSelected()) {
					final OrgNode node = item.getObject();
					// The list stores the OrgNode obtained from the drawn node, not the model
					// item's own object.
					onlyTheseNodes.add(getTgNode(node).getOrgNode());
				}
			}

			DateMarker dm = new DateMarker (vizController.doRulesApplyToAllTimePeriods(), vizController.getCurrentTime());
			// The rule is added to the view model under NODE_COLOR with the swatch colour, which
			// is the last colour picked or the restored one after a cancel.
			vizController.getViewData().getViewModel().addRule(
			GenericRules.createByElementListRule(onlyTheseNodes,
					colorButton.getBackground()), ViewProperty.NODE_COLOR);

		}


	    });

	    // Opaque with no border and no content-area fill, the swatch paints as a flat block of its
	    // background colour.
	    colorButton.setOpaque(true); 
	    colorButton.addActionListener(new ActionListener() {

    			@Override
    			public void actionPerformed(ActionEvent arg0) {
    				colorButtonClicked();

    			}

    		});
	    colorButton.setBackground(theColor);
	    colorButton.setBorder(null);
	    colorButton.setContentAreaFilled(false);
	    colorButton.setOpaque(true);


	    appearancePanel.add(l2);
	    appearancePanel.add(changeColor);
	    appearancePanel.add(colorButton);

	    layout.putConstraint(SpringLayout.WEST, l2, 5, SpringLayout.WEST, appearancePanel);
	    layout.putConstraint(SpringLayout.NORTH, l2, 10, SpringLayout.SOUTH, l1);

	    layout.putConstraint(SpringLayout.EAST, changeColor, -5, SpringLayout.EAST, appearancePanel);
	    layout.putConstraint(SpringLayout.NORTH, changeColor, +0, SpringLayout.NORTH, l2);

	    // The swatch sits 5 px right of the "Node Color" text and shares its top edge, while
	    // Change Color is pinned to the panel's right edge.
	    layout.putConstraint(SpringLayout.WEST, colorButton, 5, SpringLayout.EAST, l2);
	    layout.putConstraint(SpringLayout.NORTH, colorButton, +0, SpringLayout.NORTH, l2);
	}

	/**
	 * Thin lookup of the drawn node for an OrgNode through the visualizer controller; both
	 * appearance buttons use it.
	 */
	private TGNode getTgNode(OrgNode _orgNode){
		TGNode tgNode = this.vizController.getTGNode(_orgNode);
        return tgNode;

	}




	/**
	 * Builds three command panels and the close button: visibility as a 2x2 grid, location as one
	 * row, and meta-node plus highlight as another row.
	 */
	public void createButtons () {
		final SpringLayout visLayout = new SpringLayout();
		final SpringLayout locLayout = new SpringLayout();
		final SpringLayout otherLayout = new SpringLayout();

		this.visibilityCommandsPanel =  new JPanel(visLayout);
		this.locationCommandsPanel = new JPanel(locLayout);
		this.otherCommandsPanel = new JPanel(otherLayout);

		final JButton showCheckedButton = new JButton("Show Only Checked Items");
		showCheckedButton.setToolTipText("Show only the currently checked " +
				"key set items in the visualizer");
		showCheckedButton.addActionListener(new ActionListener() {
			public void actionPerformed (final ActionEvent e) {
			        // The current visibility is pushed before the change so the earlier state is
			        // recorded; all four visibility buttons follow this order.
			        VisualizerUndoMethods.pushVisibility(vizController, false);
				KeySetDialog.this.keySetController.showOnlyCurrentItems();
			}
		});
		// Caps the button at its preferred size so it is not stretched beyond its text.
		showCheckedButton.setMaximumSize(showCheckedButton.getPreferredSize());

		final JButton showAllButChecked = new JButton ("Show All But Checked Items");
		showAllButChecked.setToolTipText("Show everything BUT the currently checked " +
				"key set items in the visualizer");
		showAllButChecked.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				VisualizerUndoMethods.pushVisibility(vizController, false);
				KeySetDialog.this.keySetController.showAllButCurrentItems();
			}
		});
		showAllButChecked.setMaximumSize(showAllButChecked.getPreferredSize());

		final JButton addCheckedButton = new JButton ("Add Checked Items");
		addCheckedButton.setToolTipText("Add the currently checked key set items " +
				"to the visualizer");
		addCheckedButton.addActionListener(new ActionListener() {
			public void actionPerformed (final ActionEvent e) {
			    VisualizerUndoMethods.pushVisibility(vizController, false);
				KeySetDialog.this.keySetController.addCurrentItems();
			}
		});
		addCheckedButton.setMaximumSize(addCheckedButton.getPreferredSize());

		final JButton removeCheckedButton = new JButton ("Remove Checked Items");
		removeCheckedButton.setToolTipText("Remove the currently checked key set " +
				"items from the visualizer");
		removeCheckedButton.addActionListener(new ActionListener() {
			public void actionPerformed (final ActionEvent e) {
			    VisualizerUndoMethods.pushVisibility(vizController, false);
				KeySetDialog.this.keySetController.removeCurrentItems();
			}
		});
		removeCheckedButton.setMaximumSize(removeCheckedButton.getPreferredSize());

		final JButton showCheckedButton1 = new JButton ("Highlight Checked Items");
		showCheckedButton1.setToolTipText("Highlight the currently checked items " +
				"in the visualizer");
		showCheckedButton1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Unlike the four visibility buttons, highlighting and meta-node creation push no
				// visibility state first.
				KeySetDialog.this.keySetController.highlightSelectedAndVisibleItems();
			}
		});

		final JButton metaCheckedButton = new JButton("Create Meta-Node");
		metaCheckedButton.setToolTipText("Create a meta-node using the currently " +
				"checked nodes.");
		metaCheckedButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				KeySetDialog.this.keySetController.metaNodeButtonClicked();
			}
		});

		final JButton moveNodesLeft = new JButton("Move to the Left");
		moveNodesLeft.setToolTipText("Move the selected nodes to the left of the visualization.");
		moveNodesLeft.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// moveToTheSide takes true for the left side and false for the right side.
				KeySetDialog.this.keySetController.moveToTheSide(true);
			}
		});

		final JButton moveNodesRight = new JButton("Move to the Right");
		moveNodesRight.setToolTipText("Move the selected nodes to the right of the visualization.");
		moveNodesRight.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e ) {
				KeySetDialog.this.keySetController.moveToTheSide(false);
			}
		});

		this.closeButton = new JButton("Close");
		this.closeButton.addActionListener(new ActionListener() {
			public void actionPerformed (final ActionEvent e) {
				// Close passes false to the toggle method inherited from CasosDialog.
				toggle (false);
			}
		});


		/***
		 * First, show the visibility components.
		 */
		this.visibilityCommandsPanel.add(showCheckedButton);
		this.visibilityCommandsPanel.add(showAllButChecked);
		this.visibilityCommandsPanel.add(addCheckedButton);
		this.visibilityCommandsPanel.add(removeCheckedButton);

		// NORTH_WEST: showCheckedButton
		visLayout.putConstraint(SpringLayout.WEST, showCheckedButton, 5,
				SpringLayout.WEST, this.visibilityCommandsPanel);
		visLayout.putConstraint(SpringLayout.NORTH, showCheckedButton, 5,
				SpringLayout.NORTH, this.visibilityCommandsPanel);

		// NORTH_EAST: showAllButChecked
		visLayout.putConstraint(SpringLayout.WEST, showAllButChecked, 5,
				SpringLayout.EAST, showCheckedButton);
		visLayout.putConstraint(SpringLayout.NORTH, showAllButChecked, 5,
				SpringLayout.NORTH, this.visibilityCommandsPanel);

		// SOUTH_WEST: addCheckedButton
		visLayout.putConstraint(SpringLayout.WEST, addCheckedButton, 5,
				SpringLayout.WEST, this.visibilityCommandsPanel);
		visLayout.putConstraint(SpringLayout.NORTH, addCheckedButton, 5,
				SpringLayout.SOUTH, showCheckedButton);

		// SOUTH_EAST: removeCheckedButton
		visLayout.putConstraint(SpringLayout.WEST, removeCheckedButton, 0,
				SpringLayout.WEST, showAllButChecked);
		visLayout.putConstraint(SpringLayout.NORTH, removeCheckedButton, 5,
				SpringLayout.SOUTH, showAllButChecked);

		/**
		 * Now for the other commands ...
		 */
		this.otherCommandsPanel.add(metaCheckedButton);
		this.otherCommandsPanel.add(showCheckedButton1);

		// WEST: metaCheckedButton
		otherLayout.putConstraint(SpringLayout.WEST, metaCheckedButton, 5,
				SpringLayout.WEST, this.otherCommandsPanel);
		otherLayout.putConstraint(SpringLayout.NORTH, metaCheckedButton, 5,
				SpringLayout.NORTH, this.otherCommandsPanel);

		// EAST
		otherLayout.putConstraint(SpringLayout.WEST, showCheckedButton1, 5,
				SpringLayout.EAST, metaCheckedButton);
		otherLayout.putConstraint(SpringLayout.NORTH, showCheckedButton1, 5,
				SpringLayout.NORTH, this.otherCommandsPanel);

		/**
		 * Finally, set all the commands for the different locations.
		 */
		this.locationCommandsPanel.add(moveNodesLeft);
		this.locationCommandsPanel.add(moveNodesRight);
		locLayout.putConstraint(SpringLayout.WEST, moveNodesLeft, 5,
				SpringLayout.WEST, this.locationCommandsPanel);
		locLayout.putConstraint(SpringLayout.NORTH, moveNodesLeft, 5,
				SpringLayout.NORTH, this.locationCommandsPanel);
		locLayout.putConstraint(SpringLayout.WEST, moveNodesRight, 5,
				SpringLayout.EAST, moveNodesLeft);
		locLayout.putConstraint(SpringLayout.NORTH, moveNodesRight, 5,
				SpringLayout.NORTH, this.locationCommandsPanel);

		// Left-aligns each panel on the X axis.
		visibilityCommandsPanel.setAlignmentX(0.0f);
		locationCommandsPanel.setAlignmentX(0.0f);
		otherCommandsPanel.setAlignmentX(0.0f);
	}

	@Override
	protected void setDefaultBounds () {
		// Default size is 450 by 600 at the screen origin.
		setBounds(0, 0, 450, 600);
	}



	/**
	 * Opens a modal chooser whose selection changes update theColor and the swatch live, so OK
	 * only needs to close it while Cancel rolls back.
	 */
	private void colorButtonClicked() {

		    // A new chooser is created on each click, so the listener below is attached only once
		    // per chooser.
		    colorChoose = new JColorChooser();

		    JPanel pan = new JPanel();

			// An empty panel replaces the chooser's default preview; the swatch button shows the
			// selection instead.
			colorChoose.setPreviewPanel(pan);

			// Snapshot taken before the listener is attached, because the listener overwrites
			// theColor as the user browses.
			oldColor = theColor;
			colorChoose.getSelectionModel().addChangeListener(new ChangeListener () {

					@Override
					public void stateChanged(ChangeEvent e) {
						ColorSelectionModel csm = (ColorSelectionModel)e.getSource();
						theColor = csm.getSelectedColor();

						colorButton.setBackground(theColor);
					}});

	  // On cancel, restore the color that was set before the chooser opened.
	  JDialog dialog = JColorChooser.createDialog(KeySetDialog.this,"Select a Node Color",true,colorChoose,
			    new ActionListener(){ public void actionPerformed(ActionEvent e) {} },

			    new ActionListener(){ public void actionPerformed(ActionEvent e) {
			    theColor = oldColor;
			    colorButton.setBackground(oldColor);

			    }});

	    // The dialog is modal, so this call returns only after OK or Cancel.
	    dialog.setVisible(true);

	}

	/**
	 * Its constructor reads the outer dialog's panel fields, so it must be constructed only after
	 * those panels exist.
	 */
	public class KeySetTabbedPane extends JTabbedPane {
		public KeySetTabbedPane () {
			addTab("Visibility", 	visibilityCommandsPanel);
			addTab("Node Location", locationCommandsPanel);
			addTab("Node Appearance", appearancePanel);
			addTab("Other", otherCommandsPanel);
		}

		private JScrollPane buildScrollPane (final JPanel panel) {
			final JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(panel));
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			pane.setBorder(new LineBorder(Color.gray));
			return pane;
		}
	}

}
