package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.components.CommentPanel;
import edu.cmu.casos.visualizer.dialogs.LinkFormatterDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Navigation mode for the graph canvas: clicks select nodes, left-button presses drag the view or
 * a node, and popup triggers open a menu chosen by what lies under the cursor.
 */
public class GLNavigateUI extends TGUserInterface {
	TouchgraphLayoutPanel glPanel;
	TouchgraphCanvas tgPanel;
	GLNavigateMouseListener ml;

	TGAbstractDragUI hvDragUI;
	TGAbstractDragUI rotateDragUI;
	DragNodeUI dragNodeUI;

	JPopupMenu nodePopupMenu;
	JCheckBoxMenuItem cbmiPinNode;
	JMenuItem expandNode;
	JCheckBoxMenuItem cbmiSelectNode;
	JMenuItem viewMetaNodeInfo;
	JLabel lblNodeText;
	JTextArea nodeText;

	JPopupMenu edgePopupMenu;
	JTextArea edgeText;
	TGNode popupNode;
	TGNode mouseOverN;
	TGEdge popupEdge;
	CommentPanel comment;

	private VisualizerController controller;
	private PreferencesModel preferencesModel;

	public GLNavigateUI(TouchgraphLayoutPanel glPanel, VisualizerController controller) {
		this.glPanel = glPanel;
		this.tgPanel = glPanel.getTGPanel();
		this.controller = controller;
		preferencesModel = controller.getPreferencesModel();
		hvDragUI = this.glPanel.getHVScroll().getHVDragUI();
		rotateDragUI = this.glPanel.getRotateScroll().getRotateDragUI();
		dragNodeUI = new DragNodeUI(tgPanel);
		ml = new GLNavigateMouseListener();
		setUpEdgePopup();
	}

	public void activate() {
		// In this mode only the node under the cursor is dragged, not the whole selection.
		dragNodeUI.allowMultiDrag(false);
		// Removing the listener first keeps repeated activations from registering it twice, which
		// would handle every click twice.
		tgPanel.removeMouseListener(ml);
		tgPanel.addMouseListener(ml);
	}

	public void deactivate() {
		tgPanel.removeMouseListener(ml);
	}

	public void processRelease(MouseEvent e) {
		ml.mouseReleased(e);
	}

	public void showNodePopupMenu(MouseEvent evt) {
		// The node menu is rebuilt on each show so that it reflects the node that was under the
		// cursor at release time.
		nodePopupMenu = PopUpBuilder.setUpPopup(glPanel, tgPanel, popupNode, false);
		nodePopupMenu.show(tgPanel, evt.getX(), evt.getY());
	}

	public void showGenericPopupMenu(MouseEvent evt) {
		nodePopupMenu = PopUpBuilder.setUpPopup(glPanel, tgPanel, evt.getX(), evt.getY());
		nodePopupMenu.show(tgPanel, evt.getX(), evt.getY());
	}

	/**
	 * Adds the ability to create a new popup menu for when a user clicks on a
	 * comment node.
	 * 
	 * @param evt
	 * @param c
	 */
	public void showCommentPopupMenu(MouseEvent evt, CommentPanel c) {
		nodePopupMenu = PopUpBuilder.setUpPopupForComment(glPanel, tgPanel, evt.getX(), evt.getY(), c);
		// Show the popup menu at the location of the mouse.
		nodePopupMenu.show(tgPanel, evt.getX(), evt.getY());
	}

	/**
	 * Sets up the pop up menu for an edge
	 */
	private void setUpEdgePopup() {
		edgePopupMenu = new JPopupMenu();

		// Adds a link editor menu option.
		JMenuItem e = new JMenuItem("Link Status");
		e.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.getFrame().getEdgeStatusWindow().displayVisualizerElement(popupEdge);

				popupMenuRepaint();
			}
		});
		edgePopupMenu.add(e);

		// Adds the menu item to hide an edge
		e = new JMenuItem("Hide Link");
		e.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				controller.getOraController().addEventString("<Visualizer>Link Hidden.");
				controller.toggleSingleEdge(popupEdge, false);
				popupMenuRepaint();
			}
		});
		edgePopupMenu.add(e);

		e = new JMenuItem("Set Value");
		e.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String value = JOptionPane.showInputDialog(controller.getFrame(),
						"Enter the weight for the link", "Link Weight Prompt", JOptionPane.QUESTION_MESSAGE);

				// Value has been cancelled
				if (value == null || value.equalsIgnoreCase(""))
					return;

				popupEdge.setEdgeValue(value);
				controller.getOraController().addEventString("<Visualizer>Link Given New Value.");
				popupMenuRepaint();
			}
		});
		edgePopupMenu.add(e);

		e = new JMenuItem("Reverse Direction");
		e.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Edge oldEdge = popupEdge.getEdge();

				Graph oldGraph = oldEdge.getContainer();

				// Same node classes: the reversed link stays in this graph
				// unless it already exists there
				if(oldGraph.getSourceNodeClass() == oldGraph.getTargetNodeClass()) {
					if(oldGraph.getLink(oldEdge.getTargetNode(), oldEdge.getSourceNode()) != null)
						return;

					oldGraph.createEdge(oldEdge.getTargetNode(), oldEdge.getSourceNode(),
							oldEdge.getValue());
					oldGraph.removeEdge(oldEdge);
				} else {
					// Check to see if the current metamatrix contains the graph
					// for this edge
					List<Graph> graphs = controller.getCurrentMetaMatrix().getIncidentGraphs(oldGraph.getTargetNodeClass(), oldGraph.getSourceNodeClass());

					// Make the new graph in the case that no graph exists with the
					// desired dimensions
					if(graphs.size() == 0) {
						try {
							controller.getCurrentMetaMatrix().createGraph(oldGraph.getId() + " inverse", oldGraph.getTargetNodeClass(), oldGraph.getSourceNodeClass());	
						} catch(Exception e) {
						}
						graphs = controller.getCurrentMetaMatrix().getIncidentGraphs(oldGraph.getTargetNodeClass(), oldGraph.getSourceNodeClass());
					}
					if(graphs.size() > 0) {
						// When several graphs match the swapped classes, the first one receives
						// the reversed edge.
						graphs.get(0).createEdge(oldEdge.getTargetNode(), oldEdge.getSourceNode(), oldEdge.getValue());
						oldGraph.removeEdge(oldEdge);
					}
				}

				popupMenuRepaint();
				controller.repaint();
			}
		});
		edgePopupMenu.add(e);

		edgePopupMenu.addSeparator();

		// Adds a link deletion menu option.
		e = new JMenuItem("Delete Link");
		e.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Tells whether we need to warn the user or not.

				boolean showDialog;
				try {
					// A missing or unreadable preference falls back to showing the warning.
					showDialog = preferencesModel.getBooleanValue("EdgeDeletionWarning");
				} catch (Exception exception) {
					showDialog = true;
				}

				if (showDialog) {
					JOptionPane pane = new JOptionPane();
					// Adds a checkbox so the user can decide to not be shown
					// this warning anymore
					JCheckBox check = new JCheckBox("Hide this message on subsequent link deletions");

					pane.setMessage(new Object[]{"Warning:  This will perminantly delete the selected link.  \nContinue?",
							check});
					pane.setMessageType(JOptionPane.WARNING_MESSAGE);
					pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);

					// The dialog must be created so we can test its value
					pane.createDialog(controller.getFrame(), "Link Deletion Warning").setVisible(true);

					boolean isChecked = check.isSelected();

					// Tells what the user pressed; closing the dialog leaves no Integer value
					Object value = pane.getValue();
					// Closing the dialog with the window control counts the same as cancelling.
					int selected = value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;

					if (selected == JOptionPane.CLOSED_OPTION) {
						return;
					}
					else if (selected == JOptionPane.OK_OPTION) {
						// The preference stores whether to warn, which is the
						// inverse of the "hide" checkbox
						preferencesModel.setBooleanValue("EdgeDeletionWarning", !isChecked);
					}

					else if (selected == JOptionPane.CANCEL_OPTION) {
						return;
					}
				}

				Edge edge = popupEdge.getEdge();
				// The edge is removed from the model graph first and then from the canvas, so the
				// view does not keep an edge the model has lost.
				edge.getGraph().removeEdge(edge);

				controller.getTgPanel().deleteEdge(popupEdge);

				controller.getOraController().addEventString("<Visualizer>Link Deleted.");

				popupMenuRepaint();
				// Repaint later on the event dispatch thread
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						controller.repaint();
					}
				});
			}
		});
		edgePopupMenu.add(e);

		// Adds a link formatting menu option.
		e = new JMenuItem("Format Link...");
		e.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LinkFormatterDialog lfd = new LinkFormatterDialog(tgPanel.getController().getFrame(),
						tgPanel.getController().getPreferencesModel()) {
					@Override
					public List<Edge> getSelectedLinks() {
						List<Edge> list = new ArrayList<Edge>();
						list.add(popupEdge.getEdge());

						return list;
					}
				};

				lfd.setVisible(true);
			}
		});
		edgePopupMenu.add(e);
	}

	/**
	 * Releases the mouse-over that was held while a popup was open.
	 */
	public void popupMenuRepaint() {
		tgPanel.setMaintainMouseOver(false);
		tgPanel.setMouseOverNode(null);
		tgPanel.repaint();
	}

	class GLNavigateMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Clears the link selection
			tgPanel.clearEdgeSelection();
			mouseOverN = tgPanel.getMouseOverNode();
			TGEdge edge = tgPanel.getMouseOverEdge();

			// This will remove the comment dialogs on the screen when the user
			// clicks away from the panel
			tgPanel.removeTextFields();
			tgPanel.repaint();

			int x = e.getX();
			int y = e.getY();

			// A double click on an edge opens its status window, and node handling then continues
			// as usual.
			if(edge!=null && e.getClickCount()>=2) {
				controller.getFrame().getEdgeStatusWindow().displayVisualizerElement(edge);
			}

			// Loops through the nodes if the mouse over is not already set
			if (mouseOverN == null) {
				// Falls back to hit-testing label boxes for nodes whose shape was not under the
				// cursor; if several labels overlap the point, the last one visited wins.
				tgPanel.getVisibleLocality().forAllNodes(new TGForEachNode() {
					public void forEachNode(TGNode n) {
						Rectangle r = n.getLabelBoundingBox();
						if (r != null && r.contains(x, y)) {
							mouseOverN = n;
						}
					}
				});

				// If a mouse over node was set then alert the tgPanel
				if (mouseOverN != null) {
					tgPanel.setMouseOverNode(mouseOverN);
				}
			}

			// A click on empty space clears the selection.
			if (mouseOverN == null) {
				tgPanel.getNodeSelectionList().clear();
				return;
			}
			// Hooks up the edge box and the node
			controller.getFrame().getEdgeDialog().pushNode(mouseOverN);

			// Opens the entity status box for the node
			if(e.getClickCount() >= 2)
				controller.getFrame().getEntityStatusWindow().displayVisualizerElement(mouseOverN);

			// Selects a node
			if (!e.isControlDown()) {
				tgPanel.getNodeSelectionList().clear();
			}

			tgPanel.getNodeSelectionList().addNode(mouseOverN);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			TGNode n = tgPanel.getMouseOverNode();

			// A plain left-button press starts a drag
			if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
				if (n == null) {
					// If the user clicked on the network allow the motion on
					// it
					hvDragUI.activate(e);
				} else {
					// If the user clicked on a node to move instead
					dragNodeUI.activate(e);
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// This is used to make a specializied pop up menu depending on the
			// object that the mouse cursor is over
			if (e.isPopupTrigger()) {
				popupNode = tgPanel.getMouseOverNode();
				popupEdge = tgPanel.getMouseOverEdge();
				comment = tgPanel.getMouseOverComment(e.getX(), e.getY());
				if (popupNode != null) {
					// Keeps the mouseover while the node is having a menu
					// issued from it
					tgPanel.setMaintainMouseOver(true);
					showNodePopupMenu(e);
				} else if (popupEdge != null) {
					tgPanel.setMaintainMouseOver(true);
					edgePopupMenu.show(tgPanel, e.getX(), e.getY());
				} else if (comment != null) {
					showCommentPopupMenu(e, comment);
				} else{
					showGenericPopupMenu(e);
				}
			}
			else {
				// Stop holding the mouse-over state
				tgPanel.setMaintainMouseOver(false);
				// The hover state is refreshed here because it may be stale after a drag or a
				// popup.
				tgPanel.mouseMovedTo(e);

				TGNode mouseO = tgPanel.getMouseOverNode();
				// Clicking a selected node opens a text field to edit it
				if (tgPanel.getNodeSelectionList().isNodeSelected(mouseO) && controller.isAllowClickToEdit()) {
					// xpos gets the draw X and ypos gets the draw Y, and both are passed to
					// addTextField in that order.
					int xpos = (int) mouseO.getDrawX();
					int ypos = (int) mouseO.getDrawY();
					tgPanel.addTextField(xpos, ypos, mouseO);
				}
			}
		}
	}
}
