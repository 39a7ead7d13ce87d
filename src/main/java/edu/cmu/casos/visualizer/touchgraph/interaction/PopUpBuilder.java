/*
 * Builds the right-click menus for the graph canvas and carries out what their items do. The
 * static setUpPopup methods lazily create one shared builder. Each call records the right-clicked
 * node (popupNode), whether the menu is for a comment, and sometimes the click position, then
 * buildPopUp or buildCommentPopUp wires each menu item to a private action method. Those action
 * methods read the builder's fields when the item is clicked, not when the menu was built. Most
 * apply their change to the right-clicked node and to every node in the controller's selection
 * list, then log an event string and repaint. reset drops the canvas, controller and menu-item
 * references held by the shared builder.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerOrgNode;
import edu.cmu.casos.visualizer.components.CommentPanel;
import edu.cmu.casos.visualizer.dialogs.IconChooser;
import edu.cmu.casos.visualizer.dialogs.NodeFormatterDialog;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import gnu.trove.set.hash.THashSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * One instance is shared through the static builder field, so every field below describes the most
 * recently built menu. A menu that is still open when another is built acts on the newer popupNode
 * and canvas, except where a listener captured a parameter.
 */
public class PopUpBuilder {
    /**
     * Re-read from the canvas on every build, so actions go to the controller of the canvas passed
     * most recently. Selection lists, the view model, dialogs' parent frame and event logging all
     * come through it.
     */
    private VisualizerController controller;
    private TouchgraphCanvas tgPanel;
    private TouchgraphLayoutPanel glPanel;
    /**
     * Refreshed from the controller on every build. deleteAction and mergeAction read and write
     * their warning flags ("NodeDeletionWarning", "MergeWarning") here.
     */
    private PreferencesModel preferencesModel;
    /**
     * False only after the four-argument setUpPopup is called with isComment true. When false, the
     * node-cleaning submenu is replaced by a comment-deletion item, and the picture, node size,
     * node color and font size items are left out of their submenus.
     */
    private boolean isNotComment = true;

    /**
     * Created by the first static setUpPopup call and never replaced afterwards; reset clears its
     * references but keeps the instance.
     */
    private static PopUpBuilder builder;

	/**
	 * The node the menu was opened on, or null when the menu belongs to empty canvas space.
	 * buildPopUp adds nearly all node items only when this is non-null, and each action applies to
	 * this node in addition to the selection list.
	 */
	private TGNode popupNode = null;
	private JCheckBoxMenuItem cbmiPinNode;
    /**
     * Rebuilt by each buildPopUp and kept in a field so the popup listener can set its check state
     * just before the menu shows.
     */
    private JCheckBoxMenuItem cbmiSelectNode;
    private JMenuItem viewMetaNodeInfo;
	/**
	 * Set only by the (x, y) overload of setUpPopup; comment() places a new comment panel at this
	 * point. Calls through the other overloads leave the previous coordinates in place.
	 */
	private int xLoc;
	private int yLoc;

    /**
     * Private, so the only instance is the one the static methods create and keep in builder.
     */
    private PopUpBuilder() {

    }

    /**
     * Clears the canvas, layout panel, controller, popup node and menu-item references of the
     * shared instance. preferencesModel, isNotComment, xLoc and yLoc keep their values. The next
     * static setUpPopup call sets popupNode, and buildPopUp reassigns the rest, so the builder is
     * usable again afterwards. Does nothing if no builder was ever created.
     */
    public static void reset() {
        if (builder != null) {
            builder.tgPanel = null;
            builder.glPanel = null;
            builder.controller = null;
            builder.popupNode = null;
            builder.viewMetaNodeInfo = null;
            builder.cbmiPinNode = null;
            builder.cbmiSelectNode = null;
        }
    }

    /**
     * Used for a click on empty space: popupNode is cleared, so the menu shows the canvas-level
     * items only. The click position is stored for a later "Add Comment".
     */
    public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel,
                                                TouchgraphCanvas tgPanel,
                                                int x,
                                                int y) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
    	builder.xLoc = x;
    	builder.yLoc = y;
        builder.popupNode = null;
        builder.isNotComment = true;
        return builder.buildPopUp(glPanel, tgPanel);
    }

    /**
     * Unlike the other entry points, this one leaves popupNode, isNotComment, xLoc and yLoc as
     * earlier calls set them; the x and y arguments are not stored.
     */
    public static JPopupMenu setUpPopupForComment(TouchgraphLayoutPanel glPanel,
                                                TouchgraphCanvas tgPanel,
                                                int x,
                                                int y, CommentPanel comment) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        return builder.buildCommentPopUp(glPanel, tgPanel, comment);
    }

    /**
     * Has no click position, so a comment added from this menu uses whatever xLoc and yLoc an
     * earlier (x, y) call stored.
     */
    public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        // With no explicit node, the first selected node, if any, becomes the popup node;
        // otherwise popupNode is cleared.
        if (tgPanel.getController().getNodeSelectionList().size() > 0) {
            builder.popupNode = tgPanel.getController().getNodeSelectionList().getNode(0);
        } else {
            builder.popupNode = null;
        }
        builder.isNotComment = true;
        return builder.buildPopUp(glPanel, tgPanel);
    }

    /**
     * isComment is stored inverted in isNotComment; passing true swaps the node-cleaning submenu
     * for "Delete Selected Comment(s)" and drops the format-by-value items. The click position is
     * not updated.
     */
    public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, TGNode popupNode, boolean isComment) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        builder.popupNode = popupNode;
        builder.isNotComment = !isComment;
        return builder.buildPopUp(glPanel, tgPanel);
    }

       
    /**
     * Makes a menu with a single item that removes the given comment panel. It sets glPanel,
     * tgPanel, controller and preferencesModel just as buildPopUp does, so any later action method
     * works on this canvas.
     */
    public JPopupMenu buildCommentPopUp(TouchgraphLayoutPanel glPanel,
                                        TouchgraphCanvas tgPanel,
                                        final CommentPanel comment) {
        this.glPanel = glPanel;
        this.tgPanel = tgPanel;

        JPopupMenu popmnuPopup = new JPopupMenu("Selection Actions");

        // controller must be assigned before any listener fires, because popupMenuRepaint and the
        // node actions reach the canvas and selection list through it.
        controller=this.tgPanel.getController();
	preferencesModel = controller.getPreferencesModel();



        JMenuItem mitTestItem = new JMenuItem("Delete Comment");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              // tgPanel here is the method parameter, which
                                              // shadows the field. The click therefore removes the
                                              // comment from the canvas this menu was built for,
                                              // while popupMenuRepaint acts on whichever canvas
                                              // the shared builder holds at click time.
                                              tgPanel.remove(comment);
                                              popupMenuRepaint();
                                              tgPanel.repaint();
                                          }
                                      });
        popmnuPopup.add(mitTestItem);

        return popmnuPopup;
    }


    /**
     * Builds the main menu; which items appear is decided by popupNode, glPanel and isNotComment
     * at build time. Listeners are attached to every item whether or not it is added, and item
     * order follows the add calls. With a null popupNode the menu holds only Save Image, Copy
     * Image, the Pin submenu with its all-nodes items, a separator, Add Comment and Spread Out.
     */
    public  JPopupMenu buildPopUp(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel) {

        this.glPanel = glPanel;
        this.tgPanel = tgPanel;

        JMenuItem mitTestItem;
        JPopupMenu popmnuPopup = new JPopupMenu("Selection Actions");

        // Refreshed per build, so the listeners below, which call private methods reading these
        // fields, use the controller of this canvas.
        controller=this.tgPanel.getController();
	preferencesModel = controller.getPreferencesModel();



        // The two image items appear only on the empty-canvas menu; a menu opened on a node leaves
        // them out.
        mitTestItem = new JMenuItem("Save Image As...");
        if (popupNode == null){
            popmnuPopup.add(mitTestItem);
        }
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {

                                              controller.saveImageToFileMenu();
                                          }
                                      });


        mitTestItem = new JMenuItem("Copy Image to Clipboard");
        if (popupNode == null){
            popmnuPopup.add(mitTestItem);
        }
        mitTestItem.addActionListener(new ActionListener() {
                                          @Override
                                          public void actionPerformed(ActionEvent e) {

                                              controller.copyImageToClipboardMenu();
                                          }
                                      }
        );

        if (popupNode == null){
            popmnuPopup.addSeparator();
        }

       // The Pin submenu is added to every menu, but its selected-node entries are added inside it
       // only when popupNode is set.
       createPinSubmenu(popmnuPopup);

       // The URI, Appearance, Labels and Visibility submenus are added in this order, and only for
       // a menu opened on a node.
       if (popupNode != null) 
	   createURLSubmenu(popmnuPopup);

	if (popupNode != null)    
		  createDisplaySubmenu(popmnuPopup);
        if (popupNode != null)
       	 	 createLabelSubmenu(popmnuPopup);

        if (popupNode != null)
       	createVisibilitySubmenu(popmnuPopup);

       	// Created unconditionally but added only for a node menu; colorIncidentEdges counts and
       	// colours edges for both the clicked node and the selection.
       	mitTestItem = new JMenuItem("Color Adjacent Edges");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {

                                      colorIncidentEdges();
                                           }
                                      });
        if (popupNode != null){
        popmnuPopup.add(mitTestItem);
	}

        popmnuPopup.addSeparator();


       // Kept in a field so the popup listener can hide it at show time. It is added for any
       // clicked node but made visible only when that node is a MetaNode.
       viewMetaNodeInfo = new JMenuItem("View Meta Node Info");
       if (popupNode != null){
       popmnuPopup.add(viewMetaNodeInfo); }
        viewMetaNodeInfo.addActionListener(new java.awt.event.ActionListener() {
                                                public void actionPerformed(ActionEvent e1) {
                                                    viewMetaNodeInfo();
                                                }
                                            });

      // The check state is not set here; the popup listener copies the node's isCurrentlySelected
      // flag into it just before display.
      cbmiSelectNode = new JCheckBoxMenuItem("Select Node");
      if (popupNode != null){
      	popmnuPopup.add(cbmiSelectNode); 
	}
        cbmiSelectNode.addActionListener(new java.awt.event.ActionListener() {
                                              public void actionPerformed(ActionEvent e1) {

                                                  selectNode();
                                              }
                                          }

        );



	// centerNode calls glPanel.getHVScroll(), so the item is added only when a layout panel was
	// supplied.
	mitTestItem = new JMenuItem("Center Node");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              centerNode();
                                          }
                                      });

        if (popupNode != null && glPanel != null){
        	popmnuPopup.add(mitTestItem);
	}

	// Two items share the label "Expand Node". This one, for a MetaNode, runs expandNode; the next
	// one, for a node whose org node is a VisualizerOrgNode, runs expandCustomGroupNode. A node
	// passing both tests would show both.
	mitTestItem = new JMenuItem("Expand Node");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              expandNode();
                                          }
                                      });
        if (popupNode != null && popupNode instanceof MetaNode){
        popmnuPopup.add(mitTestItem);
	}  

	mitTestItem = new JMenuItem("Expand Node");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              expandCustomGroupNode();
                                          }
                                      });
        if (popupNode != null && popupNode.getOrgNode() != null && popupNode.getOrgNode() instanceof VisualizerOrgNode){
        popmnuPopup.add(mitTestItem);
	}  

	// As with expansion, there are separate "open in new visualizer" items for meta nodes and for
	// group nodes whose org node is a VisualizerOrgNode.
	mitTestItem = new JMenuItem("Open Meta-Node Components in New Visualizer");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              openMetaNodeComponentsInNewVisualizer();
                                          }
                                      });
        if (popupNode != null && popupNode instanceof MetaNode){
        popmnuPopup.add(mitTestItem);
	}

	mitTestItem = new JMenuItem("Open Group Components in New Visualizer");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              openGroupNodeComponentsInNewVisualizer();
                                          }
                                      });
        if (popupNode != null && popupNode.getOrgNode() != null && popupNode.getOrgNode() instanceof VisualizerOrgNode){
        popmnuPopup.add(mitTestItem);
	}


	// Shown for any clicked node, but createMetaNodes returns early when the selection list is
	// empty, so a lone right-clicked node that is not selected produces no meta node.
	mitTestItem = new JMenuItem("Combine into Meta-Node");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              createMetaNodes();
                                          }
                                      });
        if (popupNode != null){
        popmnuPopup.add(mitTestItem);
	}

        // Added to every menu; comment() places the new panel at xLoc, yLoc.
        mitTestItem = new JMenuItem("Add Comment");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              comment();
                                          }
                                      });
        popmnuPopup.add(mitTestItem);
	
        // Added to every menu; spreadOut uses the clicked node, if any, together with the
        // selection.
        mitTestItem = new JMenuItem("Spread Out");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              spreadOut();
                                          }
                                      });
        popmnuPopup.add(mitTestItem);

        if (popupNode != null){
        popmnuPopup.addSeparator(); }

        // For node menus, the comment flag chooses between the Node Cleaning submenu and a "Delete
        // Selected Comment(s)" item. That item runs the same deleteAction the cleaning submenu
        // uses. Neither appears on the empty-canvas menu.
        if (isNotComment) {
            if (popupNode != null){
            createCleaningSubmenu(popmnuPopup); }
        }
        else {
	   mitTestItem = new JMenuItem("Delete Selected Comment(s)");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {

                                              deleteAction();


                                          }
                                      });
        if (popupNode != null){
       	popmnuPopup.add(mitTestItem);
	}  }

        if (popupNode != null){
        popmnuPopup.addSeparator();
	}

       // Added only for a node menu; formatNodes hands the clicked node and the selection to the
       // formatter dialog.
       mitTestItem = new JMenuItem("Format Nodes...");
        if (popupNode != null){
        popmnuPopup.add(mitTestItem);
	}  
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              formatNodes();
                                          }
                                      });

        // Runs just before the menu shows and reads popupNode at that moment. With no clicked node
        // it falls back to the first selected node; if that is also null, both items keep their
        // default state. The fields point at the items of the most recently built menu.
        popmnuPopup.addPopupMenuListener(new PopupMenuListener() {
                                             public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                                 if(popupNode != null){
                                                     cbmiSelectNode.setSelected(popupNode.isCurrentlySelected());
                                                     viewMetaNodeInfo.setVisible(popupNode instanceof MetaNode);
                                                 }
                                                 else{
                                                     // getNode(0) is expected to return null for an empty
                                                     // selection list, which is also how showOnlyNodes
                                                     // and hideSelections detect an empty list.
                                                     TGNode temp = controller.getNodeSelectionList().getNode(0);
                                                     if(temp != null){
                                                         cbmiSelectNode.setSelected(temp.isCurrentlySelected());
                                                         viewMetaNodeInfo.setVisible(temp instanceof MetaNode);

                                                     }
                                                 }
                                             }
                                             public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
                                             public void popupMenuCanceled(PopupMenuEvent e) {}
                                         });

        return popmnuPopup;

    }

    /**
     * Turns off maintained mouse-over and clears the hovered node before repainting, so the node
     * that was under the cursor when the menu opened is not drawn as hovered afterwards. Most
     * actions end with this call.
     */
    public void popupMenuRepaint()
    {
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    }



    // Creates Visibility submenu
    private void createVisibilitySubmenu(JPopupMenu p) {

        // Built only for a node menu. Hiding, hiding neighbours and showing only a set change
        // which nodes are drawn; the last item asks for a percentage before changing visibility.
        JMenuItem mitTestItem;
        JMenu menu;

        menu = new JMenu("Visibility...");
        p.add(menu);

        mitTestItem = new JMenuItem("Hide Node(s)");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                             hideSelections();
                                          }
                                      }
        );
        menu.add(mitTestItem);

  	  mitTestItem = new JMenuItem("Hide Adjacent Node(s)");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
            			hideAdjacentNodes();
                                          }
                                      }
        );
        menu.add(mitTestItem);


        menu.addSeparator();
        mitTestItem = new JMenuItem("Show Only These Node(s)");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(ActionEvent e1) {
			showOnlyNodes();
			}});

        menu.add(mitTestItem);


         mitTestItem = new JMenuItem("Show Strongest Connections...");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(ActionEvent e1) {
			showStrongestConnections();
			}});
        menu.add(mitTestItem);

        }


// Creates label submenu
    private void createLabelSubmenu(JPopupMenu p) {

        // Label items act on the clicked node plus the selection, and each click logs an event
        // string after the change.
        JMenuItem mitTestItem;
        JMenu menu;

        menu = new JMenu("Labels...");
        p.add(menu);

        mitTestItem = new JMenuItem("Hide Labels");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              hideLabelsAction(false);
                                              controller.getOraController().addEventString("<Visualizer>Nodes had Labels Hidden.");
                                          }
                                      }
        );


        mitTestItem = new JMenuItem("Show Labels");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              hideLabelsAction(true);
                                              controller.getOraController().addEventString("<Visualizer>Nodes had Labels Revealed.");
                                          }
                                      }
        );


        menu.addSeparator();

        mitTestItem = new JMenuItem("Show Only These Labels");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              hideAllOtherLabelsAction();
                                              controller.getOraController().addEventString("<Visualizer>Show Only These Node Labels Activated");
                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Set Font Size");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              fontSize();
                                          }
                                      }
        );
        // Font size is left out of comment menus along with the other value-entry items.
        if (isNotComment) {
            menu.add(mitTestItem);
        }

    }


        // Creates display submenu
    private void createDisplaySubmenu(JPopupMenu p) {

        // Picture, size and colour take user input and are omitted for comment menus. Enlarge,
        // shrink, brighten, darken and the ring items act on the clicked node and the selection
        // for every node menu.
        JMenuItem mitTestItem;
        JMenu menu;

        menu = new JMenu("Appearance...");
        p.add(menu);

        mitTestItem = new JMenuItem("Set Picture");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              setPicture();
                                          }
                                      }
        );
        if (isNotComment) {
            menu.add(mitTestItem);
        }

        mitTestItem = new JMenuItem("Set Node Size");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              nodeSize();
                                          }
                                      }
        );
        if (isNotComment) {
            menu.add(mitTestItem);
        }


        mitTestItem = new JMenuItem("Set Node Color");
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              nodeColor();
                                          }
                                      }
        );
        if (isNotComment) {
            menu.add(mitTestItem);
        }


        menu.addSeparator();

        mitTestItem = new JMenuItem("Enlarge");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              offsetSizeAction(true);
                                              controller.getOraController().addEventString("<Visualizer>Nodes enlarged.");
                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Shrink");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              offsetSizeAction(false);
                                              controller.getOraController().addEventString("<Visualizer>Nodes shrunk.");
                                          }
                                      }
        );

        menu.addSeparator();

        mitTestItem = new JMenuItem("Brighten");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              brightenAction(true);
                                              controller.getOraController().addEventString("<Visualizer>Nodes brighten.");
                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Darken");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              brightenAction(false);
                                              controller.getOraController().addEventString("<Visualizer>Nodes darkened.");
                                          }
                                      }
        );

        menu.addSeparator();

        // toggleRings(true) shows the rings and toggleRings(false) hides them; the event strings
        // are logged after each call.
        mitTestItem = new JMenuItem("Show Ring(s)");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              toggleRings(true);
                                              controller.getOraController().addEventString("<Visualizer>Nodes had Rings removed.");
                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Hide Ring(s)");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              toggleRings(false);
                                              controller.getOraController().addEventString("<Visualizer>Nodes had Rings hidden.");
                                          }
                                      }
        );
    }

        // Creates the URL (Url) submenu
    private void createURLSubmenu(JPopupMenu p) {

        // Built only for a node menu; attachURL stores the entered text on the nodes and goToURL
        // opens the first stored URL.
        JMenuItem mitTestItem;
        JMenu menu = new JMenu("URI...");
        p.add(menu);

        mitTestItem = new JMenuItem("Attach URI");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              attachURL();
                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Go To URI");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              goToURL();
                                          }
                                      }
        );

    }

    // Creates submenu with selections to delete and merge
    private void createCleaningSubmenu(JPopupMenu p) {

        // Built only when isNotComment is true and a node was clicked. Both actions ask for
        // confirmation first unless the user disabled the warning.
        JMenuItem mitTestItem;
        JMenu menu = new JMenu("Node Cleaning...");
        p.add(menu);

        mitTestItem = new JMenuItem("Delete Selected Nodes");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              deleteAction(); popupMenuRepaint();
                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Merge Selected Nodes");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              mergeAction(); popupMenuRepaint();
                                          }
                                      }
        );
    }

    // Creates submenu with selections to pin and unpin
    private void createPinSubmenu(JPopupMenu p) {

        // The all-nodes items pin or unpin every visible node. The selected-node items act only on
        // visible nodes whose isCurrentlySelected flag is set.
        JMenuItem mitTestItem;
        JMenu menu = new JMenu("Pin...");
        p.add(menu);

        mitTestItem = new JMenuItem("Pin All Nodes");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              doPinNodes(true, false);
                                              controller.getOraController().addEventString("<Visualizer>All nodes pinned.");
                                              popupMenuRepaint();

                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Unpin All Nodes");
        menu.add(mitTestItem);
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              doPinNodes(false, false);
                                              controller.getOraController().addEventString("<Visualizer>All nodes unpinned.");
                                              popupMenuRepaint();
                                          }
                                      }
        );

        // doPinNodes(true, true) tests isCurrentlySelected on each visible node, so the
        // right-clicked node is pinned only if it is itself selected.
        mitTestItem = new JMenuItem("Pin Selected Node(s)");
        if (popupNode != null){
        menu.add(mitTestItem);
	}
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              doPinNodes(true, true);
                                              popupMenuRepaint();
                                              // The logged count is read after pinning and is
                                              // simply the selection list size; nodes pinned
                                              // through the flag are not counted separately.
                                              int nodesChanged = controller.getNodeSelectionList().size();
                                              controller.getOraController().addEventString("<Visualizer>"+nodesChanged+" nodes pinned.");

                                          }
                                      }
        );

        mitTestItem = new JMenuItem("Unpin Selected Node(s)");
        if (popupNode != null){
        menu.add(mitTestItem);
	}
        mitTestItem.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(ActionEvent e1) {
                                              doPinNodes(false, true);
                                              popupMenuRepaint();
                                              int nodesChanged = controller.getNodeSelectionList().size();
                                              controller.getOraController().addEventString("<Visualizer>"+nodesChanged+" nodes unpinned.");
                                          }
                                      }
        );
    }

    /**
     * pinState is the value written; justSelected limits the change to nodes whose
     * isCurrentlySelected flag is true.
     */
    private void doPinNodes(final boolean pinState, final boolean justSelected) {
        TGForEachNode pinner = new TGForEachNode() {
                                   public void forEachNode(TGNode n) {
                                       if (justSelected) {
                                           if (n.isCurrentlySelected()) {
                                               n.setPinned(pinState);
                                           }
                                       } else {
                                           n.setPinned(pinState);
                                       }
                                   }
                               };

        // Only the canvas's visible nodes are visited, so hidden nodes keep their earlier pin
        // state.
        tgPanel.getVisibleNodes().forAllNodes(pinner);
    }
    
    /**
     * Asks for a percentage and collects, for the clicked node and for each selected node, the
     * neighbours reached through its strongest incident edges. It then adds a node-visibility rule
     * built from that neighbour set, jiggles the layout and repaints.
     */
    private void showStrongestConnections() {
    	// Range 0 to 100 in steps of 1, starting at 50. The model is built from doubles, so
    	// getValue later returns a Double and the cast below holds.
    	SpinnerNumberModel spmod = new SpinnerNumberModel(50.0, 0.0, 100.0, 1.0);
    	JSpinner percentage = new JSpinner(spmod);
    	
    	JPanel p = new JPanel();
    	p.add(new JLabel("Input a percentage. The visualizer will show the top X% neighbors based off link strength."));
    	p.add(percentage);
    	
    	// showOptionDialog with OK_CANCEL_OPTION and no custom options returns OK_OPTION,
    	// CANCEL_OPTION or CLOSED_OPTION; only OK carries on.
    	int no = JOptionPane.showOptionDialog(null, p, "Enter valid number", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
    	// An explicit Cancel or closing the dialog (CLOSED_OPTION) returns early.
    	if (no ==  JOptionPane.CANCEL_OPTION || no == JOptionPane.CLOSED_OPTION) {
    		return;
    	}
    	NodeSelectionManager selections = controller.getNodeSelectionList();
    	
    	// A set, so a neighbour reached from several nodes or edges is stored once.
    	Set<OrgNode> neighbors = new THashSet<OrgNode>();
    	// Fraction of edges kept
    	double percent = (Double) percentage.getValue() / 100.0;
    	// If a single, non-meta node was right-clicked
    	if (popupNode != null && (!(popupNode instanceof MetaNode))) {
    		// Only incident edges of the underlying org node are considered; edge direction is
    		// ignored when choosing the neighbour below.
    		Collection<Edge> links = popupNode.getOrgNode().getIncidentEdges();
    		List<Edge> neighborsSorted = new ArrayList<Edge>();
    		neighborsSorted.addAll(links);
    		neighborsSorted.sort(new Comparator<Edge>() {
    				@Override
    				public int compare(Edge o1, Edge o2) {
    					// Arguments are swapped (o2 before o1), which sorts by edge value in
    					// descending order, strongest first.
    					return Float.compare(o2.getValue(), o1.getValue());
    				}
    		});
    		// Edges are sorted strongest first, so the first ceil(percent * count) entries are
    		// kept. For example, a spinner value of 30 gives percent 0.3, and with 10 incident
    		// edges that keeps the 3 strongest. Any non-zero fraction of a non-empty list keeps at
    		// least one edge, because the count is rounded up.
    		double upperBound = Math.ceil(percent * neighborsSorted.size());
    		for (double i = 0.0; i < upperBound; i++) {
    			Edge neighborLink = neighborsSorted.get((int)i);
    			OrgNode neighbor;
    			// The neighbour is whichever end is not the clicked node; a self-loop, whose ends
    			// are both the node, yields the node itself.
    			if (neighborLink.getTargetNode() == popupNode.getOrgNode()) {
    				neighbor = neighborLink.getSourceNode();
    			}
    			else {
    				neighbor = neighborLink.getTargetNode();
    			}
    			neighbors.add(neighbor);
    		}
    	}
    	//if multiple nodes are selected
    	for (int i = 0; i < selections.size(); i++) {
    		OrgNode n = ((TGNode)selections.getNode(i)).getOrgNode();
    		Collection<Edge> links = n.getIncidentEdges();
    		List<Edge> neighborsSorted = new ArrayList<Edge>();
    		neighborsSorted.addAll(links);
    		neighborsSorted.sort(new Comparator<Edge>() {
    				@Override
    				public int compare(Edge o1, Edge o2) {
    					return Float.compare(o2.getValue(), o1.getValue());
    				}
    		});
    		// Same rounding as above; with a percentage of 0 the bound is 0, no neighbours are
    		// added, and the rule is still registered with an empty set.
    		double upperBound = Math.ceil(percent * neighborsSorted.size());
    		for (double j = 0.0; j < upperBound; j++) {
    			Edge neighborLink = neighborsSorted.get((int)j);
    			OrgNode neighbor;
    			if (neighborLink.getTargetNode() == n) {
    				neighbor = neighborLink.getSourceNode();
    			}
    			else {
    				neighbor = neighborLink.getTargetNode();
    			}
    			neighbors.add(neighbor);
    		}
    		
    	}
    
    	// The rule is built from neighbours only; the clicked and selected nodes are in the set
    	// only when they are neighbours of one another or have a self-loop.
    	controller.getViewModel().addRule(GenericRules.createByElementSetRule(neighbors, true), ViewProperty.NODE_VISIBILITY);
        controller.jiggle();
        controller.repaint();
        
        controller.getOraController().addEventString("Visualizer: Nodes hidden by adjacency");
        
        controller.jiggle();
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    }

    // Shows only the selected nodes
    private void showOnlyNodes()
    {
        List<TGNode> selectedNodes = new ArrayList<TGNode>();

        // first add the current popupNode, if there
        if(popupNode != null){
            selectedNodes.add(popupNode);
            // Cleared first, so that if the clicked node was also selected the draining loop below
            // does not add it a second time.
            controller.getNodeSelectionList().clearNodeSelection(popupNode); // remove from selection list
        }

        // add current selected nodes
        NodeSelectionManager selections = controller.getNodeSelectionList();
        // Read after the clicked node was cleared from the selection, so it counts only the other
        // selected nodes.
        int size = selections.size();
        // Takes the first entry, clears it and reads the first entry again; the loop ends when
        // getNode(0) returns null, leaving the selection list empty.
        TGNode n = (TGNode)selections.getNode(0);
        while(n != null){
            selectedNodes.add(n);
            controller.getNodeSelectionList().clearNodeSelection(n);
            n = controller.getNodeSelectionList().getNode(0);
        }

        // keep only the selected nodes visible
        Set<OrgNode> selectedItems = new THashSet<OrgNode>();
        for (TGNode selected : selectedNodes) {
        	selectedItems.add(selected.getOrgNode());
        }
    	// The org nodes of the collected nodes form the set the only-in-set visibility rule is
    	// built from.
    	controller.getViewModel().addRule(GenericRules.createByOnlyInSetRule(selectedItems, true, false), ViewProperty.NODE_VISIBILITY);
        controller.getOraController().addEventString("<Visualizer>"+String.valueOf(size+1)+" node(s) hidden.");
        controller.jiggle();
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    }

    // hide the selected nodes
    private void hideSelections()
    {

        List<TGNode> hiddenNodes = new ArrayList<TGNode>();

        // first add the current popupNode, if there
        if(popupNode != null){
            hiddenNodes.add(popupNode);
            // Clearing it from the selection first keeps the draining loop from adding it twice.
            controller.getNodeSelectionList().clearNodeSelection(popupNode); // remove from selection list
        }

        // add current selected nodes
        NodeSelectionManager selections = controller.getNodeSelectionList();
        int size = selections.size();
        // Same drain as in showOnlyNodes: repeated clear-and-reread of entry 0 until it returns
        // null.
        TGNode n = (TGNode)selections.getNode(0);
        while(n != null){
            hiddenNodes.add(n);
            controller.getNodeSelectionList().clearNodeSelection(n);
            n = controller.getNodeSelectionList().getNode(0);
        }

        // Hiding goes through the controller with the collected TGNodes, not through a view-model
        // rule as in showOnlyNodes.
        controller.hideTheseNodes(hiddenNodes);

        controller.getOraController().addEventString("<Visualizer>"+String.valueOf(size+1)+" node(s) hidden.");
        controller.jiggle();
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    }


    /**
     * Opens a modal colour chooser and, on OK, gives every drawn incident edge of the clicked node
     * and of each selected node a custom colour.
     */
    private void colorIncidentEdges(){
       final NodeSelectionManager nsl = controller.getNodeSelectionList();
       // size is used only for the dialog guard and the logged message. A clicked node that is
       // also selected is counted twice; for example, one selected node that is also the clicked
       // node gives size 2.
       int e = nsl.size();

       if (popupNode != null){
       	e++;
       }

       final int size = e;

       // With no clicked node and an empty selection there is nothing to colour, and no dialog
       // opens.
       if(size > 0){
	final JColorChooser chooser = new JColorChooser();

                JPanel p = new JPanel();
                // An empty JPanel as the preview panel replaces the chooser's default preview
                // area.
                chooser.setPreviewPanel(p);

		final ColorSelectionModel model = chooser.getSelectionModel();
		// The chooser starts at (254, 254, 254). OK reads the colour shown in the chooser.
		model.setSelectedColor (new Color (254, 254, 254));

		/* Colors the incident edges the selected color */
		ActionListener okayListener = new ActionListener() {

			public void actionPerformed(ActionEvent e1) {
				Color newEdgeColor = chooser.getColor();


				// The clicked node's edges are coloured whether or not it is selected; edges of a
				// node that is both clicked and selected are simply coloured twice with the same
				// colour.
				if (popupNode != null)
				for (Edge itemEdge : popupNode.getOrgNode().getIncidentEdges()) {
					// getDrawableEdge can return null for an edge with no drawn counterpart; such
					// edges are skipped.
					TGEdge e2 = controller.getDrawableEdge(itemEdge);
					if (e2 != null) {
						// The custom-colour flag is set before the colour itself is applied, for
						// each drawn edge.
						e2.setUseCustomColor(true);
						e2.setColorViaLegend(newEdgeColor);
					}
				}

			    // nsl is read when OK is pressed; the dialog is modal, so the selection is the one
			    // the user had when opening it.
			    for (int i = 0; i < nsl.size(); i++) {

				TGNode n = (TGNode)nsl.getNode(i);
				for (Edge itemEdge : n.getOrgNode().getIncidentEdges()) {
					TGEdge e2 = controller.getDrawableEdge(itemEdge);
					if (e2 != null) {
						e2.setUseCustomColor(true);
						e2.setColorViaLegend(newEdgeColor);
					}
				}

			    }



				controller.getOraController().addEventString("<Visualizer>"+size+"node(s) had their incident edges colored.");

				controller.jiggle();
				tgPanel.setMaintainMouseOver(false);
				tgPanel.setMouseOverNode(null);
				tgPanel.repaint();



			}
		};

		// Cancel changes no edges; it only re-runs the layout and clears the hover state.
		ActionListener cancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.jiggle();
				tgPanel.setMaintainMouseOver(false);
				tgPanel.setMouseOverNode(null);
				tgPanel.repaint();

			}
		};

		// The dialog is modal, so setVisible blocks until OK or Cancel runs its listener.
		JDialog dlg = JColorChooser.createDialog (
							  controller.getFrame(), "Select an Edge(s) Color", true, chooser,
							  okayListener, cancel);
		dlg.setVisible(true);

       }
    }

    // hides the nodes adjacent to the selected nodes
    private void hideAdjacentNodes()
    {
        // Hides neighbours of the clicked node and of each selected node by adding a
        // node-visibility rule over the collected list.
        NodeSelectionManager selections = controller.getNodeSelectionList();

        // first add the neighbors of the current popupNode (or a meta node's components), if there
	List<OrgNode> adjacentNodes = new ArrayList<OrgNode>(); 
        if(popupNode != null){
        	// For a clicked MetaNode the list receives the meta node's component org nodes, not
        	// the neighbours found through edges.
        	if (popupNode instanceof MetaNode) {
        		for (TGNode node : ((MetaNode)popupNode).getComponentNodesCollection()) {
        			adjacentNodes.add(node.getOrgNode());
        		}
        	}
        	else {
	        	for (Edge edge : popupNode.getOrgNode().getIncidentEdges()) {
                        OrgNode adjacentNode = null;

                        // Whichever end of the edge is not the clicked node is taken as the
                        // neighbour; a self-loop yields the node itself.
                        if (edge.getTargetNode() == popupNode.getOrgNode())
                            adjacentNode = edge.getSourceNode();
                        else
                            adjacentNode = edge.getTargetNode();


	        		adjacentNodes.add(adjacentNode);
	        	}
        } }

        // add the neighbors of the current selected nodes
        for (int i = 0; i < selections.size(); i++) {
        	TGNode node = (TGNode)selections.getNode(i);
        	for (Edge edge : node.getOrgNode().getIncidentEdges()) {
                 OrgNode adjacentNode = null;

                        if (edge.getTargetNode() == node.getOrgNode())
                            adjacentNode = edge.getSourceNode();
                        else
                            adjacentNode = edge.getTargetNode();

        		adjacentNodes.add(adjacentNode);
        	}
        }


    	// The list may hold the same org node several times, once per edge or selected node that
    	// reaches it; the rule receives the list as built.
    	controller.getViewModel().addRule(GenericRules.createByElementListRule(adjacentNodes, false), ViewProperty.NODE_VISIBILITY);
        controller.jiggle();
        controller.repaint();
        controller.getOraController().addEventString("Visualizer: Nodes hidden by adjacency");
    }


    /**
     * enlarge true grows and false shrinks the clicked node, every selected node and every
     * selected edge in the visible locality.
     */
    private void offsetSizeAction(final boolean enlarge) {
        int numChanged = controller.getNodeSelectionList().size();

        // A clicked node that is also selected receives the call here and again in the loop, so it
        // changes by two steps.
        if (popupNode != null) {
                if (enlarge)
            		popupNode.enlarge();
                else 
                	popupNode.shrink();
        } 


    	if (numChanged > 0) {
                NodeSelectionManager nsl = controller.getNodeSelectionList();
                // Counting down visits the same entries as counting up; the list itself is not
                // changed here.
                for (int i = numChanged-1; i >= 0; i--) {
                    TGNode n = (TGNode)nsl.getNode(i);
                    if (enlarge)
	                    n.enlarge();
                    else 
                    	n.shrink();
                    
                }
    	}
        // Edges are changed only when their selected flag is set, independent of which nodes were
        // chosen.
        TGForEachEdge setFontSize = new TGForEachEdge() {
                public void forEachEdge(TGEdge e) {
                    if(e.selected){
	                    if(enlarge)
        		            e.enlarge();
	                    else 
        	            	e.shrink();
                    }
                }
            };
        // Only edges in the visible locality are visited; selected edges outside it keep their
        // size.
        tgPanel.getVisibleLocality().forAllEdges(setFontSize);

        // repaint graph
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {

                                           controller.repaint();
                                       }
                                   });
        popupMenuRepaint();
    }

    /**
     * Shows labels on the clicked node and on every selected node and hides them on all other
     * nodes in the graph.
     */
    private void hideAllOtherLabelsAction()
    {
        // Called first so the labels setting is switched on before individual nodes are changed.
        controller.turnOnLabelButtonWithNoChanges();

        NodeSelectionManager nsl = controller.getNodeSelectionList();

        // Every node of getAllNodesAsList is set explicitly, so labels an earlier action showed on
        // other nodes are hidden too.
        for(TGNode n : controller.getAllNodesAsList()){
            boolean isPopup = false, isSelected = false;
            if(n == popupNode) isPopup = true;
            if(nsl.isNodeSelected(n)) isSelected = true;
            if(!isPopup && !isSelected){
                n.setShowLabel(false);
            }

            else{
                n.setShowLabel(true);
            }
        }

        // repaint graph
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {
                                           controller.repaint();
                                       }
                                   });

        popupMenuRepaint();

    }

    /**
     * show true reveals and false hides the label of the clicked node and of each selected node;
     * other nodes keep their label state.
     */
    private void hideLabelsAction(final boolean show)
    {
        int numChanged = controller.getNodeSelectionList().size();

        controller.turnOnLabelButtonWithNoChanges();

        if(popupNode != null){
            popupNode.setShowLabel(show);
        }

        if(numChanged > 0){
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for(int i = numChanged-1; i >= 0; i--){
                ((TGNode)nsl.getNode(i)).setShowLabel(show);
            }
        }

        // repaint graph
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {

                                           controller.repaint();
                                       }
                                   });

        popupMenuRepaint();
    }

    /**
     * show true turns rings on and false turns them off for the clicked node and each selected
     * node.
     */
    private void toggleRings(final boolean show)
    {
        int numChanged = controller.getNodeSelectionList().size();

        // The same label-button call as the label actions runs before any ring changes.
        controller.turnOnLabelButtonWithNoChanges();

        // toggle ring on right-clicked node
        if(popupNode != null){
            popupNode.setShowRing(show);
        }

        // toggle rings on selected nodes
        if(numChanged > 0){
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for(int i = numChanged-1; i >= 0; i--){
                TGNode n = (TGNode)nsl.getNode(i);
                n.setShowRing(show);
            }
        }

        // repaint graph
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {

                                           controller.repaint();
                                       }
                                   });

        popupMenuRepaint();
    }

    /**
     * enlarge true brightens and false darkens; a clicked node that is also selected is changed
     * twice.
     */
    private void brightenAction(final boolean enlarge)
    {
        int numChanged = controller.getNodeSelectionList().size();

        if (popupNode != null) {
                if (enlarge)
            		popupNode.brighten();
                else 
                	popupNode.darken();
        } 


    	if (numChanged > 0) {
                NodeSelectionManager nsl = controller.getNodeSelectionList();
                for (int i = numChanged-1; i >= 0; i--) {
                    TGNode n = (TGNode)nsl.getNode(i);
                    if (enlarge)
	                    n.brighten();
                    else 
                    	n.darken();
                    
                }
    	}
        // repaint graph
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {

                                           controller.repaint();
                                       }
                                   });

        popupMenuRepaint();
    }

    // attaches a url to the selected node(s)
    private void attachURL()
    {
        String url = "";
        int numNodesSelected = controller.getNodeSelectionList().size();
        // The dialog opens only when there is at least one node. A cancelled dialog or an empty
        // entry returns without changing anything or repainting.
        if(popupNode != null || numNodesSelected > 0){
            url = JOptionPane.showInputDialog(this.controller.getFrame(), "Enter a URL for the selected Node");
            if(url == null) return; // Cancelled
            else if(url.equalsIgnoreCase("")) return;
        }

        // With neither a clicked node nor a selection, url stays as initialised, and both blocks
        // below are skipped.
        if(popupNode != null){
            popupNode.addURL(url);
        }

        if(numNodesSelected > 0){
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for(int i = numNodesSelected-1; i >= 0; i--){
                TGNode n = (TGNode)nsl.getNode(i);
                // Skips the clicked node when it is also selected, so it receives the URL only
                // once.
                if (n == popupNode){
                    continue;
                }else
                    n.addURL(url);
            }

            // repaint graph
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run() {

                                               controller.repaint();
                                           }
                                       });
            // The logged count is the selection size, so the clicked node is not counted unless it
            // is selected.
            controller.getOraController().addEventString("<Visualizer>"+numNodesSelected+" nodes had a URI attached.");
        }
        popupMenuRepaint();
    }

    // opens the selected node URL
    private void goToURL()
    {
        int numNodesSelected = controller.getNodeSelectionList().size();

        if(popupNode != null){
        	// Only the first entry of getURLs is opened; further stored URLs are ignored.
        	List<String> urls = popupNode.getURLs();
        	if (urls.isEmpty()) {
                JOptionPane.showMessageDialog(controller.getFrame(), "Selected node has no attached URL", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
            	String url = urls.get(0);
                try {
                   BrowserLauncher.openURL(url);
                } catch (IOException e) {
                	// When openURL throws, an error dialog is shown, and the event string below is
                	// still logged.
                	JOptionPane.showMessageDialog(controller.getFrame(), "Could not find the URL: " + url, "Missing URL", JOptionPane.ERROR_MESSAGE);
                }
                controller.getOraController().addEventString("<Visualizer>Went to "+popupNode.getID()+"'s URI.");
        	}
        }

        else if(numNodesSelected > 0){
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for(int i = numNodesSelected-1; i >= 0; i--){
                TGNode n = (TGNode)nsl.getNode(i);
                List<String> urls = n.getURLs();
                // Empty lists and empty stored strings both count as no URL, and each such node
                // shows its own error dialog.
                String url = urls.isEmpty() ? null : urls.get(0);
               
		            if(url != null && url.compareTo("") != 0){
                    try {
                        BrowserLauncher.openURL(url);
                        controller.getOraController().addEventString("<Visualizer>Went to "+n.getID()+"'s URL.");
                    } catch (IOException e) {
                        // Unlike the clicked-node path, a failing openURL here is only printed,
                        // and no event string is logged for that node.
                        e.printStackTrace();
                    }
                }
                else{
                    JOptionPane.showMessageDialog(controller.getFrame(), "Selected node has no attached URL", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            // repaint graph
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run() {

                                               controller.repaint();
                                           }
                                       });
        }

        popupMenuRepaint();
    }


    //set a node to be selected or unselected, depending on its current state
    private void selectNode()
    {
        if (popupNode != null){
            // The flag is flipped first, so the test below reads the new state: a node that was
            // unselected is added to the list.
            popupNode.setCurrentlySelected(!(popupNode.isCurrentlySelected()));
            if(popupNode.isCurrentlySelected()){
                tgPanel.getNodeSelectionList().addNode(popupNode);
            }
            else {
                tgPanel.getNodeSelectionList().clearNodeSelection(popupNode);
            }

            controller.getOraController().addEventString("<Visualizer>Node "+popupNode.getID()+" was (de)selected.");

        }


        popupMenuRepaint();

    }

    //center around the popupNode
    private void centerNode() {
        if (popupNode != null) {
            glPanel.getHVScroll().slowScrollToCenter(popupNode);
            controller.getOraController().addEventString("<Visualizer>Centered around "+popupNode.getID());
        }
        popupMenuRepaint();

    }
    
    /**
     * Shows meta-node details for the clicked node, if it is a MetaNode, and then for each
     * selected meta node.
     */
    private void viewMetaNodeInfo()
    {
    	int numChanged = controller.getNodeSelectionList().size();
        if (popupNode instanceof MetaNode) {
            tgPanel.getMetaNodeManager().displayMetaNodeInfo((MetaNode)popupNode);
        }
        
        if(numChanged > 0){
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for(int i = numChanged-1; i >= 0; i--){
                TGNode n = (TGNode)nsl.getNode(i);
                // Selected nodes that are not meta nodes, and the popup node shown above, are skipped.
                if (n instanceof MetaNode && n != popupNode)
                    tgPanel.getMetaNodeManager().displayMetaNodeInfo((MetaNode)n);
            }
        } 
    }
    //create a metanode out of all currently selected nodes
    private void createMetaNodes()
    {
        int numChanged = controller.getNodeSelectionList().size();
        // Requires at least one selected node; the clicked node alone is not enough.
        if(numChanged <= 0) {
          return;
        }

        // A cancelled name dialog returns null, and no meta node is created.
        String name = JOptionPane.showInputDialog(this.controller.getFrame(), "Enter the name of the new MetaNode.");
        if (name == null) {
          return;
        }
        List<TGNode> nodesToBecomeMeta = new ArrayList<TGNode>();
        NodeSelectionManager nsl = controller.getNodeSelectionList();

        for(int i = 0; i < numChanged; i++){
            TGNode temp = (TGNode)nsl.getNode(i);
            if(temp instanceof MetaNode){ // for all meta nodes selected, grab its component nodes,
                // then get rid of it from the meta node lists
                MetaNode m = (MetaNode)temp;
                // The components are added rather than the meta node itself, and the old meta node
                // is removed. For example, selecting meta node M {a, b} and node c, then
                // right-clicking d, gives a new meta node over a, b, c and d, with M deleted.
                nodesToBecomeMeta.addAll(m.getComponentNodesCollection());
                controller.getTgPanel().getMetaNodeManager().deleteMetanode(m);
            }
            else{
                nodesToBecomeMeta.add(temp);
            }
        }

        // The popup node is skipped if it was flagged as deleted or is already in the list.
        if(popupNode != null && !(popupNode.isWasDeleted()) && !nodesToBecomeMeta.contains(popupNode)){
            nodesToBecomeMeta.add(popupNode);
        }

        // Creation happens before the log and repaint; afterwards the selection is cleared through
        // deselectAllNodes.
        controller.getTgPanel().getMetaNodeManager().createMetaNodeFromList(name, nodesToBecomeMeta);
        controller.getOraController().addEventString("<Visualizer>MetaNode "+name+" created with "+nodesToBecomeMeta.size()+" nodes.");

        // repaint graph
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {
                                           controller.repaint();
                                       }
                                   });
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
        controller.deselectAllNodes();
    }

    // merge the popupNode with all currently selected nodes
    private void mergeAction()
    {
        int numNodesSelected = controller.getNodeSelectionList().size();

        // do we have anything to merge?
        if(popupNode != null || numNodesSelected > 0){
            boolean delWarnFlag=true;
            // If the preference cannot be read, any exception falls back to showing the warning.
            try {
                delWarnFlag = preferencesModel.getBooleanValue("MergeWarning");
            } catch (Exception e) {
                delWarnFlag = true;
            }
            if(delWarnFlag){
                int choice = -1;
                //Check for mergeWarning flag
                JOptionPane pane = new JOptionPane();
                JCheckBox cb = new JCheckBox("Hide this message on subsequent node mergings.");
                // The message array puts the warning text and the checkbox in one dialog, so the
                // checkbox state can be read after it closes.
                pane.setMessage(new Object[] { "Warning:  This will perminantly merge the selected nodes.  \nContinue?", cb });
                pane.setMessageType(JOptionPane.WARNING_MESSAGE);
                pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
                JDialog dialog = pane.createDialog(controller.getFrame(), "Node Merger Warning");
                dialog.setVisible(true);
                delWarnFlag = cb.isSelected();
                Object value = pane.getValue();
                // pane.getValue() holds the chosen option as an Integer. Closing the window leaves
                // a non-Integer value, which maps to -1 and returns as closed.
                choice = value instanceof Integer ? (Integer) value : -1;

                if(choice==-1){

                    return; //Closed
                }
                else if (choice==JOptionPane.OK_OPTION){
                    // The checkbox means "do not warn again", so the stored preference is its
                    // negation.
                    preferencesModel.setBooleanValue("MergeWarning", !delWarnFlag);
                }
                else if(choice==JOptionPane.CANCEL_OPTION){
                    //Cancel
                    return;
                }

            }

            // Re-read after the dialog, because the dialog is modal and the selection list size is
            // read again.
            numNodesSelected = controller.getNodeSelectionList().size();
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            List<TGNode> nodesToDelete = new ArrayList<TGNode>();

            // Nodes are collected from the end of the list to the front; merging itself happens in
            // one controller call.
            for(int i = numNodesSelected-1; i >= 0; i--){
                TGNode temp = (TGNode)nsl.getNode(i);
                nodesToDelete.add(temp);
            }

            // The clicked node is appended unless it was flagged as deleted or is already in the
            // list from the selection.
            if (popupNode != null && !popupNode.isWasDeleted() && !nodesToDelete.contains(popupNode)) {
                nodesToDelete.add(popupNode);
            }

            controller.mergeNodes(nodesToDelete);
                
                
            // The count logged is the selection size, not including an unselected clicked node.
            controller.getOraController().addEventString("<Visualizer>"+numNodesSelected+" node(s) merged.");

            // repaint graph
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run() {

                                               controller.repaint();
                                           }
                                       });

        }
        popupMenuRepaint();
controller.deselectAllNodes();
    }

    // delete all selected nodes
    private void deleteAction()
    {
        int numNodesSelected = controller.getNodeSelectionList().size();

        // do we have anything to delete?
        if(popupNode != null || numNodesSelected > 0){
            boolean delWarnFlag=true;
            try {
                // A failure reading the preference falls back to showing the warning.
                delWarnFlag = preferencesModel.getBooleanValue("NodeDeletionWarning");
            } catch (Exception e) {
                delWarnFlag = true;
            }
            if(delWarnFlag){
                int choice = -1;
                //Check for NodeDeletionWarning flag
                JOptionPane pane = new JOptionPane();
                JCheckBox cb = new JCheckBox("Hide this message on subsequent node deletions");
                pane.setMessage(new Object[] { "Warning:  This will perminantly delete the selected nodes.  \nContinue?", cb });
                pane.setMessageType(JOptionPane.WARNING_MESSAGE);
                pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
                JDialog dialog = pane.createDialog(controller.getFrame(), "Node Deletion Warning");
                dialog.setVisible(true);
                delWarnFlag = cb.isSelected();
                Object value = pane.getValue();
                // A dialog closed without a button leaves a non-Integer value, which maps to -1
                // and aborts the deletion.
                choice = value instanceof Integer ? (Integer) value : -1;

                if(choice==-1){

                    return; //Closed
                }
                else if (choice==JOptionPane.OK_OPTION){
                    // The checkbox means "do not warn again", so the stored preference is its
                    // negation.
                    preferencesModel.setBooleanValue("NodeDeletionWarning", !delWarnFlag);
                }
                else if(choice==JOptionPane.CANCEL_OPTION){
                    //Cancel
                    return;
                }

            }

            // Re-read after the modal dialog before deleting.
            numNodesSelected = controller.getNodeSelectionList().size();
            NodeSelectionManager nsl = controller.getNodeSelectionList();

            // Counting down means that if deleteNode removes the entry at i from the selection
            // list, the entries still to visit do not shift.
            for(int i = numNodesSelected-1; i >= 0; i--){
                TGNode temp = (TGNode)nsl.getNode(i);
                controller.deleteNode(temp);    // deletes temp from org matrix and drawables
                // The flag is what later checks (here, in createMetaNodes and in mergeAction) use
                // to avoid handling the same node again.
                temp.setWasDeleted(true);
            }

            // A clicked node that was also selected was flagged in the loop above and is not
            // deleted a second time.
            if (popupNode != null && !popupNode.isWasDeleted()) {
                controller.deleteNode(popupNode);    // deletes popupNode from org matrix and drawables
            }

            controller.getOraController().addEventString("<Visualizer>"+numNodesSelected+" node(s) deleted.");

            // repaint graph
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run() {

                                               controller.repaint();
                                           }
                                       });

        }
        popupMenuRepaint();
controller.deselectAllNodes();
    }

    // sets the font size
    private void fontSize() {
        String menu = "Set New Font Size";
        String prompt = "Input new Font Size";
        SpinnerNumberModel spmod = new SpinnerNumberModel(tgPanel.getFontSize(), 4, 100, 2);
        JSpinner spin = new JSpinner(spmod);
        final Object[] promptAry = {prompt, spin};
        // Custom string options make getValue return the chosen string itself, so the test below
        // compares it with "Ok". A closed dialog yields no match.
        Object[] options = {"Ok", "Cancel"};
        JOptionPane pane = new JOptionPane();
        pane.setMessage(promptAry);
        pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(options);
        pane.setInitialSelectionValue(options[0]);
        JDialog dialog = pane.createDialog(controller.getFrame(), menu);
        dialog.setVisible(true);
        Object selectedValue = pane.getValue();

        if (selectedValue != null && selectedValue.equals("Ok")) {

            if (popupNode != null) {
                // The spinner value is turned into an int through its string form, and the same
                // number is applied to each node below.
                popupNode.setFontSize(Integer.parseInt((spin.getValue().toString())));
            }

            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for (int i = 0; i < nsl.size(); i++) {
                ((TGNode)nsl.getNode(i)).setFontSize(Integer.parseInt((spin.getValue().toString())));
            }
            controller.getOraController().addEventString("<Visualizer>Node(s) given a font size of "+spin.getValue().toString());
        }
        // The hover reset and repaint run whether or not Ok was chosen.
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();

    }

    /**
     * Asks for a node size between 4 and 100 and stores it as a NODE_SIZE view-model rule over the
     * clicked and selected nodes, rather than setting it on each node.
     */
    private void nodeSize() {
        String menu = "Set New Node Size";
        String prompt = "Input new Node Size";
        // -1 marks that no clicked node supplied a current value.
        double currentValue = -1;
    	if (popupNode != null) {
			currentValue = controller.getViewModel().getValue(ViewProperty.NODE_SIZE, popupNode.getOrgNode()).doubleValue();
		}
        // Both the -1 marker and a current value of 1 are replaced by 11, so, for example, a node
        // whose size reads 1 opens the spinner at 11.
        if (currentValue == -1 || currentValue == 1) {
        	currentValue = 11;
        }
        // Built with double arguments, so getValue returns a Double and the cast before the rule
        // is created holds.
        SpinnerModel spmod = new SpinnerNumberModel(currentValue, 4, 100, 1.0);
        JSpinner spin = new JSpinner(spmod);
        final Object[] promptAry = {prompt, spin};
        Object[] options = {"Ok", "Cancel"};
        JOptionPane pane = new JOptionPane();
        pane.setMessage(promptAry);
        pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(options);
        pane.setInitialSelectionValue(options[0]);
        JDialog dialog = pane.createDialog(controller.getFrame(), menu);
        dialog.setVisible(true);
        Object selectedValue = pane.getValue();

        if (selectedValue != null && selectedValue.equals("Ok")) {
        	List<OrgNode> nodes = new ArrayList<OrgNode>();
            if (popupNode != null) {
            	nodes.add(popupNode.getOrgNode());
            }

            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for (int i = 0; i < nsl.size(); i++) {
            	nodes.add(((TGNode)nsl.getNode(i)).getOrgNode());
            }
            controller.getOraController().addEventString("<Visualizer>Node(s) given a size of "+spin.getValue().toString());
            double value = (Double) spmod.getValue();
            // One rule covers the clicked node and all selected nodes with the same value; a node
            // both clicked and selected is listed twice.
            controller.getViewModel().addRule(GenericRules.createByElementListRule(nodes, value), ViewProperty.NODE_SIZE);
        }
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    }

    /**
     * Only opens the icon chooser with the frame and preferences; no node or selection is passed
     * to it here.
     */
    private void setPicture() {
        IconChooser.getAFrame(controller.getFrame(),controller.getPreferencesModel());
    }

    /**
     * Opens a modal colour chooser and, on OK, adds a NODE_COLOR view-model rule that gives the
     * chosen colour to the clicked node, the selected nodes and a clicked meta node's components.
     */
    private void nodeColor() {

    	final NodeSelectionManager nsl = controller.getNodeSelectionList();
        // As in colorIncidentEdges, this count only guards the dialog: with no clicked node and no
        // selection, nothing opens.
        int e = nsl.size();

        if (popupNode != null){
        	e++;
        }

        final int size = e;

        if(size > 0){
	final JColorChooser chooser = new JColorChooser();

                JPanel p = new JPanel();
                chooser.setPreviewPanel(p);

		ColorSelectionModel model = chooser.getSelectionModel();
		// The chooser starts at (254, 254, 254). Pressing OK reads the colour shown in the
		// chooser.
		model.setSelectedColor (new Color (254, 254, 254));

		/* Colors the nodes the selected color */
		ActionListener okayListener = new ActionListener() {

			public void actionPerformed(ActionEvent e1) {
				Color newEdgeColor = chooser.getColor();

				List<OrgNode> nodes = new ArrayList<OrgNode>();
	            if (popupNode != null) {
	            	nodes.add(popupNode.getOrgNode());
	            }

	            for (int i = 0; i < nsl.size(); i++) {
	            	nodes.add(((TGNode)nsl.getNode(i)).getOrgNode());
	            }
	            
	            // For a clicked MetaNode its component nodes join the list, so the colour reaches
	            // them as well as the meta node.
	            if (popupNode instanceof MetaNode) {
	            	for (TGNode node : ((MetaNode)popupNode).getComponentNodesCollection()) {
	            		nodes.add(node.getOrgNode());
	            	}
	            }

	            // A single rule is added for the whole list, built when OK is pressed from the
	            // selection as it stands then.
	            controller.getViewModel().addRule(GenericRules.createByElementListRule(nodes,  newEdgeColor), ViewProperty.NODE_COLOR);
				controller.jiggle();
				tgPanel.setMaintainMouseOver(false);
				tgPanel.setMouseOverNode(null);
				tgPanel.repaint();



			}
		};

		// Cancel adds no rule; it only re-runs the layout and resets the hover state.
		ActionListener cancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.jiggle();
				tgPanel.setMaintainMouseOver(false);
				tgPanel.setMouseOverNode(null);
				tgPanel.repaint();

			}
		};

		JDialog dlg = JColorChooser.createDialog (
							  controller.getFrame(), "Select an Edge(s) Color", true, chooser,
							  okayListener, cancel);
		dlg.setVisible(true);

       }
    }

    /**
     * Pushes the clicked node and the selected nodes 40 units away from their common centroid,
     * along the line from the centroid through each node, then jiggles the layout.
     */
    private void spreadOut() {
    	double step = 40;
    	// A TreeSet orders nodes by TGNode's natural ordering and keeps one entry per node that
    	// compares equal, so a clicked node that is also selected is moved once.
    	Set<TGNode> nodesToSpread = new TreeSet<TGNode>();
    	if (popupNode != null) {
    		nodesToSpread.add(popupNode);
    	}

        NodeSelectionManager nsl = controller.getNodeSelectionList();
        for (int i = 0; i < nsl.size(); i++) {
        	nodesToSpread.add((TGNode)nsl.getNode(i));
        }

        // Centroid of the drawn positions. With no nodes the move loop below has nothing to visit;
        // with one node the centroid is that node, so it is skipped and nothing moves.
        double sumX = 0;
        double sumY = 0;
        double cnt = 0;
        for (TGNode n : nodesToSpread) {
        	sumX += n.getDrawX();
        	sumY += n.getDrawY();
        	cnt++;
        }
        double centerX = sumX / cnt;
        double centerY = sumY / cnt;

        // push every node one step away from the common center
        for (TGNode n : nodesToSpread) {
        	double dx = n.getDrawX() - centerX;
        	double dy = n.getDrawY() - centerY;
        	double absX = Math.abs(dx);
        	double absY = Math.abs(dy);

        	// A node within 0.01 of the centroid on both axes has no direction to move in and
        	// stays where it is.
        	if (absX < 0.01 && absY < 0.01) {
        		continue;
        	}

        	// The angle comes from absolute offsets, so it lies between 0 and a right angle, and
        	// the signs are applied by the comparisons below. For example, with the centroid at
        	// (0, 0) and a node at (30, 40), the angle is about 0.927 rad, stepX is 24 and stepY
        	// is 32, and the node moves to (54, 72), from distance 50 to 90.
        	double tanAngle = Math.atan(absY / absX);
        	double stepX = Math.cos(tanAngle) * step;
        	double stepY = Math.sin(tanAngle) * step;

        	// When dx is exactly 0, absY / absX is infinite, the angle is a right angle, and stepX
        	// is effectively zero, so the node moves only vertically.
        	if (n.getDrawX() > centerX) {
        		n.setDrawX(n.getDrawX() + stepX);
        	}
        	else {
        		n.setDrawX(n.getDrawX() - stepX);
        	}

        	if (n.getDrawY() > centerY) {
        		n.setDrawY(n.getDrawY() + stepY);
        	}
        	else {
        		n.setDrawY(n.getDrawY() - stepY);
        	}

                // Copies the new drawn position back into the node's layout position, so the
                // jiggle starts from the moved coordinates.
                tgPanel.updatePosFromDraw(n);
        }

        controller.jiggle();
		tgPanel.setMaintainMouseOver(false);
		tgPanel.setMouseOverNode(null);
		tgPanel.repaint();

    }

    /**
     * Opens a new visualizer holding the contents of every group node among the clicked and
     * selected nodes.
     */
    private void openGroupNodeComponentsInNewVisualizer() {
    	List<VisualizerOrgNode> groupNodes = new ArrayList<VisualizerOrgNode>();
    	if (popupNode != null) {
    		// Group nodes are those whose org node is a VisualizerOrgNode; other nodes are
    		// ignored.
    		if (popupNode != null && popupNode.getOrgNode() != null && popupNode.getOrgNode() instanceof VisualizerOrgNode) {
    			groupNodes.add((VisualizerOrgNode) popupNode.getOrgNode());
    		}
    	}
    	NodeSelectionManager selectedNodeManager = controller.getNodeSelectionList();
    	if (selectedNodeManager.size() > 0) {
    		for (int i = 0; i < selectedNodeManager.size(); ++i) {
    			TGNode node = (TGNode) selectedNodeManager.getNode(i);
    	    	if (node.getOrgNode() != null && node.getOrgNode() instanceof VisualizerOrgNode) {
    	    		groupNodes.add((VisualizerOrgNode) node.getOrgNode());
    	    	}
    		}
    	}
    	
    	// Hash sets merge the contents of several groups, so a node or edge shared by two groups,
    	// or a group both clicked and selected, is copied once.
    	Set<OrgNode> nodes = new HashSet<OrgNode>();
    	Set<Edge> edges = new HashSet<Edge>();
    	for (VisualizerOrgNode groupNode : groupNodes) {
    		nodes.addAll(groupNode.getContainedNodes());
    		List<Edge> containedEdges = groupNode.getContainedEdges();
    		// getContainedEdges may return null, which contributes no edges.
    		if (containedEdges != null) {
    			edges.addAll(containedEdges);
    		}
    	}
    	
    	if (groupNodes.size() > 0) {
            // The copy is taken from the source matrix of the first group node, restricted to the
            // collected nodes and edges.
            MetaMatrix subMatrix = groupNodes.get(0).getSourceMatrix().getDeepCopy(nodes, edges);
            //Create  visualizer from the deep copy matrix
            if (subMatrix != null) {
                    // When the factory returns null, a garbage collection is requested; otherwise
                    // the new visualizer is left as created.
                    if (VisualizerFactory.createVisualizer(subMatrix, null, controller.getOraController(), true, true) == null) System.gc();
            } 
    	}
    }

    /**
     * Opens a new visualizer over the component nodes of every meta node among the clicked and
     * selected nodes, keeping edges that run between those meta nodes.
     */
    private void openMetaNodeComponentsInNewVisualizer() {
    	List<MetaNode> metaNodes = new ArrayList<MetaNode>();
    	if (popupNode != null) {
    		if (popupNode instanceof MetaNode) {
    			metaNodes.add((MetaNode) popupNode);
    		}
    	}
    	NodeSelectionManager selectedNodeManager = controller.getNodeSelectionList();
    	if (selectedNodeManager.size() > 0) {
    		for (int i = 0; i < selectedNodeManager.size(); ++i) {
    			if (selectedNodeManager.getNode(i) instanceof MetaNode) {
    				metaNodes.add((MetaNode) selectedNodeManager.getNode(i));
    			}	
    		}
    	}
    	List<OrgNode> nodes = new ArrayList<OrgNode>();    	
    	for (MetaNode metaNode : metaNodes) {
    		for (TGNode node : metaNode.getComponentNodesCollection()) {
    			// contains on the list keeps each org node once; nodes with no org node are left
    			// out.
    			if (node.getOrgNode() != null && (!nodes.contains(node.getOrgNode()))) {
    				nodes.add(node.getOrgNode());
    			}
    		}
    	}
    	List<Edge> edges = new ArrayList<Edge>();
		Collection<MetaEdge> metaEdges = controller.getFrame().getMetaNodeManager().getMetaEdges();
		for (MetaEdge metaEdge : metaEdges) {		
			// An edge is kept only when the meta edge carrying it has both endpoints among the
			// chosen meta nodes.
			if (metaNodes.contains(metaEdge.from) && metaNodes.contains(metaEdge.to)) {
				for (TGEdge edge : metaEdge.getContainedEdges()) {
					Edge e = edge.getAsEdge();
					if (e != null && (!edges.contains(e))) {
						edges.add(e);
					}
				}
			}
		}
                    // The copy is taken from the controller's current meta-matrix, restricted to
                    // the collected nodes and edges.
                    MetaMatrix subMatrix = controller.getCurrentMetaMatrix().getDeepCopy(nodes, edges);

        //Create  visualizer from the deep copy matrix
        if (subMatrix != null) {
            if (VisualizerFactory.createVisualizer(subMatrix, null, controller.getOraController(), true, true) == null) System.gc();
        }
    }
    
    /**
     * Expands the clicked node and then every selected node. Meta nodes go through the meta-node
     * manager and other nodes through the canvas. A node that is both clicked and selected is
     * expanded twice.
     */
    private void expandNode() {
    	// Expand Node
    	if (popupNode != null){
            if(popupNode instanceof MetaNode){
        	tgPanel.getMetaNodeManager().expandMetaNode((MetaNode)popupNode);
    			controller.getOraController().addEventString("<Visualizer>MetaNode "+popupNode.getID()+" expanded.");	
            }
            else{
        	tgPanel.expandNode(popupNode);
			controller.getOraController().addEventString("<Visualizer>Node "+popupNode.getID()+" expanded.");	
            }
    	}
    	NodeSelectionManager<TGNode> selectedNodes = controller.getNodeSelectionList();
    	if (selectedNodes.size() > 0) {
    		
    		for (int i = 0; i < selectedNodes.size(); ++i) {
    			if (selectedNodes.getNode(i) instanceof MetaNode) {
    				tgPanel.getMetaNodeManager().expandMetaNode((MetaNode)selectedNodes.getNode(i));
    				controller.getOraController().addEventString("<Visualizer>MetaNode "+selectedNodes.getNode(i).getID()+" expanded.");
    			}

                        
			else{
                       tgPanel.expandNode(selectedNodes.getNode(i));
			controller.getOraController().addEventString("<Visualizer>Node "+selectedNodes.getNode(i).getID()+" expanded.");	
                        }
                }
    	}
    	popupMenuRepaint();
    }

    /**
     * Collects the group nodes (org node is a VisualizerOrgNode) among the clicked and selected
     * nodes and expands them all in one canvas call.
     */
    private void expandCustomGroupNode() {
    	// Expand group node(s)
    	List<VisualizerOrgNode> groupNodes = new ArrayList<VisualizerOrgNode>();
    	if (popupNode != null) {
    		if (popupNode != null && popupNode.getOrgNode() != null && popupNode.getOrgNode() instanceof VisualizerOrgNode) {
    			groupNodes.add((VisualizerOrgNode) popupNode.getOrgNode());
    		}
    	}
    	NodeSelectionManager selectedNodeManager = controller.getNodeSelectionList();
    	if (selectedNodeManager.size() > 0) {
    		for (int i = 0; i < selectedNodeManager.size(); ++i) {
    			TGNode node = (TGNode) selectedNodeManager.getNode(i);
    	    	if (node.getOrgNode() != null && node.getOrgNode() instanceof VisualizerOrgNode) {
    	    		groupNodes.add((VisualizerOrgNode) node.getOrgNode());
    	    	}
    		}
    	}
    	
    	// A group that is both clicked and selected appears twice in the list passed here.
    	tgPanel.expandGroupNodes(groupNodes);
    	
    	popupMenuRepaint();
    }
    
    /**
     * Opens the node formatter dialog with the clicked node and the selected nodes as its targets.
     */
    private void formatNodes() {
    	// Final so the anonymous dialog subclass can return it; the list is fixed at the moment
    	// this method runs.
    	final List<OrgNode> affectedNodes = new ArrayList<OrgNode>();
    	if (popupNode != null) {
    		affectedNodes.add(popupNode.getOrgNode());
    	}
    	NodeSelectionManager nsl = controller.getNodeSelectionList();
    	for (int i = 0; i < nsl.size(); ++i) {
    		affectedNodes.add(((TGNode)nsl.getNode(i)).getOrgNode());
    	}
    	// Overriding getSelectedNodes makes the dialog act on this list rather than on its own
    	// choice of nodes.
    	NodeFormatterDialog dialog = new NodeFormatterDialog(controller.getFrame(), controller.getPreferencesModel()) {
    		@Override
    		public List<OrgNode> getSelectedNodes() {
    			return affectedNodes;
    		}
    	};
    	dialog.setVisible(true);
    }
 
    /**
     * Asks for comment text and adds a CommentPanel to the canvas at the stored click position.
     */
    private void comment() {
        String comment = "";
        comment = JOptionPane.showInputDialog(this.controller.getFrame(), "Enter a Comment");
        // A cancelled dialog returns null and adds nothing; an empty entry still produces a panel.
        if(comment == null) return; // Cancelled
        
        controller.getCurrentCommentColor();
        
        final CommentPanel commentPan = new CommentPanel();
        commentPan.setText(comment);
        // The panel is given the canvas before it is added to it.
        commentPan.setTouchgraphCanvas(tgPanel);
        
        popupMenuRepaint();
        tgPanel.add(commentPan);
        // Bounds are set after the panel is added: 100 by 25 at xLoc, yLoc. validate then lays out
        // the canvas with the new child before the repaint.
        commentPan.setBounds(xLoc, yLoc, 100, 25);
        tgPanel.validate();
        tgPanel.repaint();
        
        
    }
}
