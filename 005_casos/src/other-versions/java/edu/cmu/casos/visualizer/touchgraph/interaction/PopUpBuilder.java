package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.OraUI.controller.ApplicationLauncher;
import edu.cmu.casos.OraUI.controller.BrowserLauncher;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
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

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * PopUpBuilder creates the popUpMenu (JPopUpMenu), contains all the code to
 * setup, create, and maintain the PopUpMenu. A single shared instance is
 * reused and the menu is rebuilt whenever the right-click menu is invoked.
 */
public class PopUpBuilder {

    private static PopUpBuilder builder;
    
    private TouchgraphCanvas tgPanel;
    private TouchgraphLayoutPanel glPanel;
    private VisualizerController controller;
    private PreferencesModel preferencesModel;
    private boolean isNotComment = true;
    private TGNode popupNode = null; 
    private JCheckBoxMenuItem cbmiPinNode; 
    private JCheckBoxMenuItem cbmiSelectNode; 
    private JMenuItem viewMetaNodeInfo; 
    private Color newEdgeColor;
    private int xLoc, yLoc; 

    private PopUpBuilder() {
        // a singleton constructor 
    }

    public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, int x, int y) {

        // The shared builder is created lazily. Every entry point resets only the fields it needs,
        // so state such as xLoc and yLoc carries over from earlier calls.
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        
        builder.xLoc = x;
        builder.yLoc = y; 
        // Clicking on empty space clears the popup node, so only the node-independent items are
        // added.
        builder.popupNode = null; 
        builder.isNotComment = true;
        return builder.buildPopUp(glPanel, tgPanel); 
    }
    

    public static JPopupMenu setUpPopupForComment(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, int x, int y, CommentPanel comment ) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        // Only the comment delete menu is built here, and the builder's node fields are left
        // untouched.
        return builder.buildCommentPopUp(glPanel, tgPanel, comment);
    }

    public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        // With no explicit node, the first selected node serves as the popup node. If the
        // selection is empty, popupNode keeps its previous value.
        if (tgPanel.getController().getNodeSelectionList().size() > 0) {
        	builder.popupNode = (TGNode)tgPanel.getController().getNodeSelectionList().getNode(0);
        }
        builder.isNotComment = true;
        return builder.buildPopUp(glPanel, tgPanel);
    }
    
    public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, TGNode pNode, boolean commentNode ) {
        if (builder == null) {
            builder = new PopUpBuilder();
        }
        builder.popupNode = pNode; 
        // A comment node hides the items that apply only to real nodes, such as picture, size,
        // color and font size.
        builder.isNotComment = !commentNode;
        return builder.buildPopUp(glPanel, tgPanel);
    }    

    /**
     * Builds the popup menu shown for a comment.
     */
    public JPopupMenu buildCommentPopUp(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, final CommentPanel comment) {
        this.glPanel = glPanel;
        this.tgPanel = tgPanel;
        JPopupMenu popUpMenu = new JPopupMenu("Selection Actions");
        controller = this.tgPanel.getController();
        preferencesModel = controller.getPreferencesModel();           

        // Comment based popmenue
        JMenuItem jmiDeleteComment = new JMenuItem("Delete Comment");
        jmiDeleteComment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The comment panel is removed from the canvas container, and the canvas is
                // repainted so it disappears.
                tgPanel.remove(comment);
                popupMenuRepaint();
                tgPanel.repaint();                
            }
        });
        popUpMenu.add(jmiDeleteComment);
        return popUpMenu;
    }

    /**
     * Builds the popup menu for the popup node and the current selection.
     */
    public JPopupMenu buildPopUp(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel) {
        this.glPanel = glPanel;
        this.tgPanel = tgPanel;
        JPopupMenu popUpMenu = new JPopupMenu("Selection Actions");
        controller = this.tgPanel.getController();
        preferencesModel = controller.getPreferencesModel();           

        // Pin each of the nodes
        createPinSubmenu(popUpMenu);        
        
        // Add the url submenu
        if (popupNode != null)
        	createURLSubmenu(popUpMenu);
        
        // Create the submenu for display attributes
        if (popupNode != null)
        	createDisplaySubmenu(popUpMenu);

        // Create the submenu for labels
        if (popupNode != null)
        	createLabelSubmenu(popUpMenu);
        
        // Create the visibility submenu
        if (popupNode != null)
        	createVisibilitySubmenu(popUpMenu);

        // Edge coloring
        JMenuItem jmiColorEdges = new JMenuItem("Color Adjacent Edges"); 
        jmiColorEdges.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	colorIncidentEdges();
            }
        }); 
        if (popupNode != null) {
            popUpMenu.add(jmiColorEdges);
        }
        popUpMenu.addSeparator();

        // View meta node info
        viewMetaNodeInfo = new JMenuItem("View Meta Node Info");       
        if (popupNode != null) {
            popUpMenu.add(viewMetaNodeInfo);
        }
        viewMetaNodeInfo.addActionListener(new  java.awt.event.ActionListener() {
            // The listener is attached whether or not the item was added, and a visibility check
            // before showing refines it further.
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	viewMetaNodeInfo();
            }
        });
        
        cbmiSelectNode = new JCheckBoxMenuItem("Select Node");
        if (popupNode != null)
        	popUpMenu.add(cbmiSelectNode);
        cbmiSelectNode.addActionListener(new  java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	selectNode();
            }
        });        
        
        
        // center the selected node
        JMenuItem jmiCenterNode = new JMenuItem("Center Node");
        jmiCenterNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                centerNode();
            }
        });
        if (popupNode != null && glPanel != null)
        	popUpMenu.add(jmiCenterNode);

        // Expand Node
        JMenuItem jmiExpandNode = new JMenuItem("Expand Node");
        jmiExpandNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                expandNode();
            }
        });
        // Expand is offered only for a meta node popup, yet its action also expands the selected
        // nodes.
        if (popupNode != null && popupNode instanceof MetaNode)
        	popUpMenu.add(jmiExpandNode); 	
        
        // Expand Custom Group Node
        JMenuItem jmiExpandGroupNode = new JMenuItem("Expand Node");
        jmiExpandGroupNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                expandCustomGroupNode();
            }
        });
        if (popupNode != null && popupNode.getOrgNode() != null && popupNode.getOrgNode() instanceof VisualizerOrgNode) 
        	popUpMenu.add(jmiExpandGroupNode); 	        

        // Open Meta Node Components in New Visualizer
        JMenuItem jmiCreateMetaNode = new JMenuItem("Open Meta-Node Components in New Visualizer");
        jmiCreateMetaNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	openMetaNodeComponentsInNewVisualizer();
            }
        });
        if (popupNode != null && popupNode instanceof MetaNode)
        	popUpMenu.add(jmiCreateMetaNode);          
        
        // Open Group Node Components in New Visualizer
        JMenuItem jmiOpenGroupNode = new JMenuItem("Open Group Components in New Visualizer");
        jmiOpenGroupNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            		openGroupNodeComponentsInNewVisualizer();
            }
        });
        if (popupNode != null && popupNode.getOrgNode() != null && popupNode.getOrgNode() instanceof VisualizerOrgNode) 
        	popUpMenu.add(jmiOpenGroupNode);  

        // Meta Node creation
        JMenuItem jmiCreateMNode = new JMenuItem("Combine into Meta-Node");
        jmiCreateMNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	createMetaNodes();
            }
        });
        if (popupNode != null)
        	popUpMenu.add(jmiCreateMNode);        

        // Add a comment
        JMenuItem jmiComment = new JMenuItem("Add Comment");
        jmiComment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	comment(); 
            }
        });
        popUpMenu.add(jmiComment);

        
        // Layout methods
        JMenuItem jmiSpreadOut = new JMenuItem("Spread Out");
        jmiSpreadOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                spreadOut();
            }
        });
        popUpMenu.add(jmiSpreadOut); 
  
        
        if (popupNode != null)
            popUpMenu.addSeparator();

        // Node Deletion
        JMenuItem jmiDelNode = new JMenuItem("Delete Selected Node(s)");
        // The label changes for comment nodes, but the same delete action runs either way.
        if (!isNotComment) {
        	jmiDelNode = new JMenuItem("Delete Selected Comment(s)");
        } 
        jmiDelNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                deleteAction();
            }
        }); 
        if (popupNode != null)
            popUpMenu.add(jmiDelNode);
        popUpMenu.addSeparator();
        
        JMenuItem jmiFormatter = new JMenuItem("Format Nodes...");
        if (popupNode != null)
            popUpMenu.add(jmiFormatter);
        jmiFormatter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                formatNodes();
            }
        });       
        // The select checkbox and the meta-info item are refreshed each time the menu opens,
        // because node selection may have changed since the menu was built.
        popUpMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
            	if (popupNode != null) {                
            		cbmiSelectNode.setSelected(popupNode.isCurrentlySelected());
            		viewMetaNodeInfo.setVisible(popupNode instanceof MetaNode);
            	} else {
            		// Without a popup node, the first selected node drives the state, and nothing
            		// changes when the selection is empty.
            		TGNode node = (TGNode)controller.getNodeSelectionList().getNode(0);
            		if (node != null) {
            			cbmiSelectNode.setSelected(node.isCurrentlySelected());
            			viewMetaNodeInfo.setVisible(node instanceof MetaNode);
            		}
            	}
            }
        });        
        
        return popUpMenu;
    } 
    
    /**
     * 
     *   Clears the mouse-over state and repaints the canvas. 
     * 
     */
    public void popupMenuRepaint() {
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    } // End popupMenuRepaint
    
    
    /**
     * creates the hide visibility submenu
     * 
     * @param jpm
     */
    private void createVisibilitySubmenu(JPopupMenu jpm) {
        JMenu jVisibility = new JMenu("Visibility Submenu");
        jpm.add(jVisibility);
        
        // Hides the selected node(s)
        JMenuItem jmiHideNode = new JMenuItem("Hide Node(s)");
        jmiHideNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideSelections();
            }
        });
        jVisibility.add(jmiHideNode);        
       
        // Separator and the node and adjent node hiding 
        jVisibility.addSeparator();
               
        // Hide adjacent node
        JMenuItem jmiHideAdjacentNodes = new JMenuItem("Hide Adjacent Node(s)");
        jmiHideAdjacentNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideAdjacentNodes();
            }
        });
        jVisibility.add(jmiHideAdjacentNodes);
    } // End createVisibilitySubmenu


    /**
     *  creates the label submenu 
     *  
     * @param jpm
     */
    private void createLabelSubmenu(JPopupMenu jpm) {
        JMenu jLabels = new JMenu("Labels Submenu");
        jpm.add(jLabels);

        JMenuItem jrbm1 = new JMenuItem("Hide Labels");
        jLabels.add(jrbm1);
        jrbm1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideLabelsAction(false);
                controller.getOraController().addEventString("<Visualizer>Nodes had Labels Hidden.");
            }
        });
        JMenuItem jrbm2 = new JMenuItem("Show Labels");
        jLabels.add(jrbm2);
        jrbm2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideLabelsAction(true);
                controller.getOraController().addEventString("<Visualizer>Nodes had Labels Revealed.");
            }
        });
        
        jLabels.addSeparator();
        JMenuItem jmiOnlyThisLabel = new JMenuItem("Show Only These Labels");
        jLabels.add(jmiOnlyThisLabel);
        jmiOnlyThisLabel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideAllOtherLabelsAction();
                controller.getOraController().addEventString("<Visualizer>Show Only These Node Labels Activated");
            }
        });
        
        // Font size option
        JMenuItem jmiFontSize = new JMenuItem("Set Font Size");
        jmiFontSize.addActionListener(new java.awt.event.ActionListener() {
        		public void actionPerformed(java.awt.event.ActionEvent e) {
        			fontSize();			
        		}
        });
        // Font size is offered only for non-comment nodes.
        if (isNotComment)
        	jLabels.add(jmiFontSize);
    } // End createLabelSubmenu

    
    
    /**
     * Creates the appearance submenu
     * 
     * @param jpm
     */
    private void createDisplaySubmenu(JPopupMenu jpm) {    
        JMenu jAppearance = new JMenu("Appearance Submenu");
        jpm.add(jAppearance);
        
        // Picture setting
        JMenuItem jmiPicture = new JMenuItem("Set Picture");
        jmiPicture.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	setPicture();
            }
        });
        if (isNotComment)
        	jAppearance.add(jmiPicture);

        // Node Size setting 
        JMenuItem jmiNodeSize = new JMenuItem("Set Node Size");
        jmiNodeSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	nodeSize();
            }
        });
        if (isNotComment)
        	jAppearance.add(jmiNodeSize);

        // Node Coloring
        JMenuItem jmiNodeColor = new JMenuItem("Set Node Color");
        jmiNodeColor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	nodeColor();
            }
        });
        if (isNotComment)
        	jAppearance.add(jmiNodeColor);

        jAppearance.addSeparator();

        // Node Scalalility
        JMenuItem jmiEnlarge = new JMenuItem("Enlarge");
        jAppearance.add(jmiEnlarge);
        jmiEnlarge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                offsetSizeAction(true);
                controller.getOraController().addEventString("<Visualizer>Nodes enlarged.");
            }
        });
        JMenuItem jmiShrink = new JMenuItem("Shrink");
        jAppearance.add(jmiShrink);
        jmiShrink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                offsetSizeAction(false);
                controller.getOraController().addEventString("<Visualizer>Nodes shrunk.");
            }
        });
        jAppearance.addSeparator();
        
        // Node Brightness
        JMenuItem jmiBrighten = new JMenuItem("Brighten");
        jAppearance.add(jmiBrighten);
        jmiBrighten.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                brightenAction(true);
                controller.getOraController().addEventString("<Visualizer>Nodes brighten.");
            }
        });
        JMenuItem jmiDarken = new JMenuItem("Darken");
        jAppearance.add(jmiDarken);
        jmiDarken.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                brightenAction(false);
                controller.getOraController().addEventString("<Visualizer>Nodes darkened.");
            }
        });
        jAppearance.addSeparator();
        
        // Rings
        JMenuItem jmiShowRings = new JMenuItem("Show Ring(s)");
        jAppearance.add(jmiShowRings);
        jmiShowRings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                toggleRings(true);
                // The log text for showing rings says the rings were removed.
                controller.getOraController().addEventString("<Visualizer>Nodes had Rings removed.");
            }
        });
        JMenuItem jmiHideRings = new JMenuItem("Hide Ring(s)");
        jAppearance.add(jmiHideRings);
        jmiHideRings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                toggleRings(false);
                controller.getOraController().addEventString("<Visualizer>Nodes had Rings hidden.");
            }
        });
    } // End createDisplaySubmenue
    
    
    /**
     * Creates the uri submenu
     * 
     * @param jpm
     */    
    private void createURLSubmenu(JPopupMenu jpm) {
    	// Attach URLs to nodes
        JMenu jURLs = new JMenu("URI Submenu");
        jpm.add(jURLs);
        
        JMenuItem jmiAddURL = new JMenuItem("Attach URI");
        jURLs.add(jmiAddURL);
        jmiAddURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	attachURL();
            }
        });
        JMenuItem jmiGoToURL = new JMenuItem("Go To URI");
        jURLs.add(jmiGoToURL);
        jmiGoToURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	goToURL();
            }
        });
    } // End createURLSubmenue
    
    
    /**
     * Creates the pin submenu
     * 
     * @param jpm
     */
    private void createPinSubmenu(JPopupMenu jpm) {
        
    	// Do the pin nodes submenu
        JMenu jPins = new JMenu("Pin Submenu");
        jpm.add(jPins);
        
        JMenuItem jmiPinAll = new JMenuItem("Pin All Nodes");
        jPins.add(jmiPinAll);
        jmiPinAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doPinNodes(true, false);
                controller.getOraController().addEventString("<Visualizer>All nodes pinned.");
                popupMenuRepaint();
            }
        });
        JMenuItem jmiUnPinAll = new JMenuItem("Unpin All Nodes");
        jPins.add(jmiUnPinAll);
        jmiUnPinAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doPinNodes(false, false);
                controller.getOraController().addEventString("<Visualizer>All nodes unpinned.");
                popupMenuRepaint();
            }
        });

        // Pin or unpin the currently selected visible nodes
        JMenuItem jmiPin = new JMenuItem("Pin Selected Node(s)");
        if (popupNode != null)
            jPins.add(jmiPin);
        jmiPin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doPinNodes(true, true);
                popupMenuRepaint();
                // The count logged is the selection size and leaves out the popup node.
                int count = controller.getNodeSelectionList().size();
                controller.getOraController().addEventString("<Visualizer>"+count + " nodes pinned.");
            }
        });
        JMenuItem jmiUnPin = new JMenuItem("Unpin Selected Node(s)");
        if (popupNode != null)
            jPins.add(jmiUnPin);
        jmiUnPin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doPinNodes(false, true);
                popupMenuRepaint();
                int count = controller.getNodeSelectionList().size();
                controller.getOraController().addEventString("<Visualizer>"+count + " nodes unpinned.");
            }
        });
    } // end createPinsubmenu
    
    
    /**
     *  performs the pinning or unpinning of nodes
     *  
     * @param pinState
     * @param justSelected
     */
    private void doPinNodes(final boolean pinState, final boolean justSelected) {        
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                // Only visible nodes are considered, so hidden selected nodes keep their pin
                // state.
                if (justSelected) {
                    if (n.isCurrentlySelected())
                        n.setPinned(pinState);
                }
                else
                    n.setPinned(pinState);
            }
        };
        tgPanel.getVisibleNodes().forAllNodes(fen);
    } // end doPinNodes
    
    
    /**
     * Hides Selections of nodes from the pop up menu. 
     * 
     */
    private void hideSelections() {
    	
        int eventCount = 0;    	
    	// Create a list to store what we are hiding
        List<TGNode> hideList = new ArrayList<TGNode>();
        
        // Add node, if it exsists 
        if (popupNode != null) {
        	hideList.add(popupNode);
        	// The popup node is cleared from the selection first, so the drain loop below does not
        	// add it to hideList a second time.
        	controller.getNodeSelectionList().clearNodeSelection(popupNode);
        }
        
        // Add the remainder of the nodes
        NodeSelectionManager list = controller.getNodeSelectionList();
        
        // get the count of objects in the list
        eventCount = list.size();
        
        // Rip through the list and find our targets
        TGNode n = (TGNode)list.getNode(0);
        // Each pass clears the selection of node 0, so getNode(0) moves on to the next selected
        // node. The loop ends once getNode(0) yields null on an empty list. Indexing with a
        // counter here would skip entries because the list shrinks as it goes.
        while (n != null) {
        	hideList.add(n); 
            controller.getNodeSelectionList().clearNodeSelection(n); 
            n = (TGNode)list.getNode(0); 
        }

        // Hide'em
        controller.hideTheseNodes(hideList);
        
        // increase the event count to accommodate for the population not being dictated by the list size
        eventCount = eventCount + 1; 
        controller.getOraController().addEventString("<Visualizer>" + eventCount + " node(s) hidden.");
        
        controller.jiggle();
        
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();
    } // End hideSelections
    

    /**
     *  colors the incident edges of the popup node and the selected nodes with the color the user picks
     * 
     */
    private void colorIncidentEdges() {
    	final VisualizerController s = controller;
    	final NodeSelectionManager nsl  = s.getNodeSelectionList();

    	// Get the size of the event
    	int size = nsl.size(); 
    	// The popup node is counted on top of the selection, so a popup node that is also selected
    	// is counted twice in the event message.
    	if (popupNode != null) size +=1;
    	final int s2 = size; 
    	
        // Add all our selects if we have some
        if (size > 0 ) {
            final JColorChooser tcc = new JColorChooser();
            tcc.setPreviewPanel(new JPanel());
            ColorSelectionModel csm = tcc.getSelectionModel();
            csm.setSelectedColor(new Color(0xfe, 0xfe, 0xfe));

            // remember the chosen color
            csm.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent arg0) {
                    ColorSelectionModel csm = (ColorSelectionModel)arg0.getSource();   
                    // newEdgeColor is set only by this listener, so OK without a change applies
                    // whatever was stored before, which may be null.
                    newEdgeColor = csm.getSelectedColor(); 
                }
            });
            
            ActionListener okActionListener =
                new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    
                	// Color the popup node's edges, if it exsists
                    if (popupNode != null) {
                    	for (Edge edge : popupNode.getOrgNode().getIncidentEdges())  {
                    		// The cast assumes every incident edge has a drawable TGEdge in this
                    		// view.
                    		TGEdge e = (TGEdge) controller.getDrawableEdge(edge);
                    		e.setUseCustomColor(true);
                    		e.setColorViaLegend(newEdgeColor);
                    	} 
                    }

                    // color  the edges of all the nodes in our subset
                    for (int i = 0; i < nsl.size(); i++) {
                    	final TGNode node = (TGNode)nsl.getNode(i);
                    	for (Edge edge : node.getOrgNode().getIncidentEdges())  {
                    		TGEdge e = (TGEdge) controller.getDrawableEdge(edge);
                    		e.setUseCustomColor(true);
                    		e.setColorViaLegend(newEdgeColor);                    		
                    	} 
                    }
                    	                    
                    
                    // make the notification
                    controller.getOraController().addEventString("<Visualizer>" + s2 + "node(s) had their incident edges colored.");
                    
                    controller.jiggle();
                    tgPanel.setMaintainMouseOver(false);
                    tgPanel.setMouseOverNode(null);
                    tgPanel.repaint(); 
                }
            };

            // Cancel applies no color. It only relayouts and clears the mouse-over state.
            ActionListener synchronizeApply =
                new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    controller.jiggle();
                    tgPanel.setMaintainMouseOver(false);
                    tgPanel.setMouseOverNode(null);
                    tgPanel.repaint();                  	
                }
            };

            final JDialog dialog = JColorChooser.createDialog(controller.getFrame(),
                    "Select an Edge(s) Color",
                    true,  //modal
                    tcc,
                    okActionListener,  //OK button handler
                    synchronizeApply); //CANCEL button handler
            dialog.setVisible(true);
        }
    } // End colorIncidentEdges
    
    
    /**
     * 
     *       Hides all nodes in the vicinity of the popup selection, as well
     *       as all nodes in the selection list. 
     *
     */
    private void hideAdjacentNodes() {
    	NodeSelectionManager nsl = controller.getNodeSelectionList();
    	// get the node count
    	int nodeCount = nsl.size();
    	List<OrgNode> neighbors = new ArrayList<OrgNode>(); 
    	if (popupNode != null) nodeCount++; 
    	final int eventCount = nodeCount;

    	if (popupNode != null) {

    		// for a Meta Node, hide its component nodes
    		if (popupNode instanceof MetaNode) {
    			MetaNode mnode = (MetaNode)popupNode; 
    			// For a meta node, its components are hidden instead of graph neighbors.
    			for (TGNode node : mnode.getComponentNodesCollection()) {
    				neighbors.add(node.getOrgNode());
    			} 
    		}

    		// for a non-meta node: simply hide the node's immediate neighbors
    		else {
    			for (Edge edge : popupNode.getOrgNode().getIncidentEdges()) {
    				OrgNode other; 
    				// Each incident edge gives the endpoint other than this node, whatever the
    				// edge direction.
    				if (edge.getTargetNode() == popupNode.getOrgNode()) {
    					other = edge.getSourceNode(); 
    				} else {
    					other = edge.getTargetNode(); 
    				}
    				neighbors.add(other);
    			}
    		}
    	}
       
    	// Now loop through all the selected nodes and collect *their* neighbors
    	int i = 0; 
    	while (i < nsl.size()) {
    		TGNode node = (TGNode)nsl.getNode(i); 
    		for (Edge edge : node.getOrgNode().getIncidentEdges()) {
    			OrgNode other; 
    			if (edge.getTargetNode() == node.getOrgNode()) {
    				other = edge.getSourceNode(); 
    			} else {
    				other = edge.getTargetNode(); 
    			}
    			neighbors.add(other);
    		}
    		i++; 
    	}    	
    	
    	// Add a rule to the view model and perform a jiggle and repaint
        controller.getViewModel().addRule(GenericRules.createByElementListRule(neighbors, false), ViewProperty.NODE_VISIBILITY);
        controller.jiggle();
        controller.repaint(); 
        controller.getOraController().addEventString("Visualizer: Nodes hidden by adjacency");
        
    } // End hideAdjacentNodes
    

    /**
     * 
     * This function resizes the node or node selections when the user
     * selects Enlarge or Shrink from the popup menu 
     * 
     * @param enlarge true if enlarge, false if shrink
     */
    private void offsetSizeAction(final boolean enlarge) {
    	
        // Resize the popup node, if it exsists  
        if (popupNode != null) {
            if (enlarge) popupNode.enlarge();
            else popupNode.shrink();         
        }
        
        // Resize the remainder of the nodes
        int nodeSize = controller.getNodeSelectionList().size();
        if (nodeSize > 0) {

            // is so, get the list
        	NodeSelectionManager list = controller.getNodeSelectionList();

        	// Rip through the list and find our targets
        	for (int i = nodeSize - 1; i >= 0; i--) {
        		TGNode n = (TGNode)list.getNode(i);
        		if (enlarge) n.enlarge();
                else n.shrink(); 
        		
        	}
        }
       
        // Use the TGForEachEdge form
        final TGForEachEdge fef = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                // Only edges flagged selected among the visible locality are resized.
                if (e.selected) {
                    if (enlarge) e.enlarge();
                    else e.shrink();
                    
                }
            }
        };
        tgPanel.getVisibleLocality().forAllEdges(fef);

        // The controller repaint is deferred to the event queue, while popupMenuRepaint repaints
        // the canvas right away.
        SwingUtilities.invokeLater(new java.lang.Runnable() {
        	public void run() {
        		controller.repaint();
        	}
        });
        
        popupMenuRepaint(); 
        
    } // End offsetSizeAction 
    
    
    /**
     *       A single click option to hide all labels not tied to the popup node or
     *       the selected node. 
     * 
     * 
     */
    private void hideAllOtherLabelsAction() {
    	
	    // Create a local NodeSelecionManager
	    NodeSelectionManager nodeSelectionList = controller.getNodeSelectionList();
        
        // The label button is turned on first, so shown labels are visible without changing the
        // global label state.
        controller.turnOnLabelButtonWithNoChanges();
        
        boolean pNode, sNode; 

        // Get all the nodes
        List<TGNode> nl = controller.getAllNodesAsList();
       
        // The label of every node is reset: it is shown for the popup node and the selected nodes
        // and hidden for all others.
        for (TGNode node : nl) {
        	pNode = sNode = false; 
        	// is thi node one of the selections
        	if (node == popupNode ) pNode = true; 
        	sNode = nodeSelectionList.isNodeSelected(node); 
        	
        	// hide the node if neither of the above two are true
        	if (!pNode && !sNode) node.setShowLabel(false);
        	else node.setShowLabel(true);
        }
        
        SwingUtilities.invokeLater(new java.lang.Runnable() {
        	public void run() {
        		controller.repaint();
        	}
        }); 

        popupMenuRepaint(); 
    }
    
    /**
     * This function hides all the labels of nodes in the selection list and
     * the popup node. 
     * 
     */
    private void hideLabelsAction(boolean showOrhide) {
       
        int nodeSize = controller.getNodeSelectionList().size();
        
        controller.turnOnLabelButtonWithNoChanges();
        
        // Add node, if it exsists 
        if (popupNode != null) {
            popupNode.setShowLabel(showOrhide);
        }        

        // Add the remainder of the nodes
        if (nodeSize > 0) {

            // get the list
            NodeSelectionManager list = controller.getNodeSelectionList();

            // Rip through the list and find our targets
            for (int i = nodeSize - 1; i >= 0; i--) {                
                TGNode n = (TGNode) list.getNode(i);                
                n.setShowLabel(showOrhide);
            }
        }
        
        SwingUtilities.invokeLater(new java.lang.Runnable() {
            public void run() {
                controller.repaint();
            }
        });     

        popupMenuRepaint(); 
    }
    
    
    /**
     *  toggles the rings for the Popup and for the selectionlist
     * 
     */
    private void toggleRings(boolean showOrhide) {
        
        int nodeSize = controller.getNodeSelectionList().size();
        // This turns on the label button even though only rings are changed.
        controller.turnOnLabelButtonWithNoChanges();
        
        // Add node, if it exsists 
        if (popupNode != null) {
        	popupNode.setShowRing(showOrhide);
        }        

        // Add the remainder of the nodes
        if (nodeSize > 0) {

            // get the list
            NodeSelectionManager list = controller.getNodeSelectionList();

            // Rip through the list and find our targets
            for (int i = nodeSize - 1; i >= 0; i--) {                
                TGNode n = (TGNode) list.getNode(i);
                n.setShowRing(showOrhide);
            }
        }
        
        SwingUtilities.invokeLater(new java.lang.Runnable() {
            public void run() {
                controller.repaint();
            }
        });

        popupMenuRepaint(); 
    } // end toggleRings
    
    
    /**
     * 
     * Inclease or Decrease the brightness of selected nodes 
     * 
     * @param brighten true if brighten, false if darken 
     * 
     */
    private void brightenAction(boolean brighten) {

        // Add the remainder of the nodes
    	int nodeSize = controller.getNodeSelectionList().size();

    	// Add node, if it exsists 
    	if (popupNode != null) {
    		if (brighten) popupNode.brighten(); 
    		else popupNode.darken();         
    	}

    	
        if (nodeSize > 0) {

            // get the list
            NodeSelectionManager list = controller.getNodeSelectionList();
        	
            // Rip through the list and find our targets
            for (int i = nodeSize - 1; i >= 0; i--) {                
                TGNode n = (TGNode) list.getNode(i);
                if (brighten) n.brighten();
                else n.darken(); 
            }
        }        

        // Use this method to repaint the sceen
        SwingUtilities.invokeLater(new java.lang.Runnable() {
            public void run() {
                controller.repaint();
            }
        });

        popupMenuRepaint(); 
    } // End brightenAction
    
    
    /**
     *  prompts the user for an URL address and attaches it to the popup and all selected nodes
     *      
     */
    private void attachURL() {
        
        String z = ""; 
        int size = controller.getNodeSelectionList().size();

        if (popupNode != null || size > 0) {
            z = JOptionPane.showInputDialog(controller.getFrame(), "Enter a URL for the selected Node");
            // A cancelled dialog returns null and an empty entry is also rejected, so no node is
            // given a blank URL.
            if (z == null)
                return;
            if (z.equalsIgnoreCase(""))
                return;
        }
        
        // Attach z to the node, if it exsists 
        if (popupNode != null) {
            popupNode.addURL(z);
        }        

        // Add the remainder of the nodes
        if (size > 0) {
            
            // get the list
            NodeSelectionManager list = controller.getNodeSelectionList();

            // Rip through the list and find our targets
            for (int i = size - 1; i >= 0; i--) {                
                TGNode n = (TGNode) list.getNode(i);
                // The popup node already received the URL above, so skipping it here keeps it from
                // getting the same URL twice.
                if (n != popupNode)
                    n.addURL(z);
            }

            SwingUtilities.invokeLater(new java.lang.Runnable() {
            public void run() {
                controller.repaint();
            }
        });

        // The logged count covers only the selection, not the popup node.
        controller.getOraController().addEventString("<Visualizer>" + size + " nodes had a URI attached.");
        }

        popupMenuRepaint(); 
    } // End attachUrl
    
    
    /**
     *  goes to the URL attached to the apopup node and/or all the selections
     * 
     */
    private void goToURL() {
        
    	int nodeSize = controller.getNodeSelectionList().size();

        // If the popup is valid, go after it
        if (popupNode != null) {

            // Only the first attached URL is opened; a node with no URL gets the no-URL message.
            String s = popupNode.getURLs().isEmpty() ? null : (String) popupNode.getURLs().get(0);
            if (s != null && s.compareTo("") != 0) {
                try {
                    // The popup node goes through ApplicationLauncher with its ID, while the
                    // selection loop below uses BrowserLauncher.
                    ApplicationLauncher.openURL(s, popupNode.getID(), null);
                    controller.getOraController().addEventString("<Visualizer>Went to " + popupNode.getID() + "'s URI.");
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            else {
                JOptionPane.showMessageDialog(controller.getFrame(), "Selected node has no attached URL", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else {
        	            
	        // Add the remainder of the nodes
	        if (nodeSize > 0) {	            
	            // get the list
	            NodeSelectionManager list = controller.getNodeSelectionList();
	
	            // Rip through the list and find our targets
	            for (int i = nodeSize - 1; i >= 0; i--) {                
	                TGNode n = (TGNode) list.getNode(i);
	                String s = n.getURLs().isEmpty() ? null : (String) n.getURLs().get(0);
	                if (s != null && s.compareTo("") != 0) {
	                    try {
	                        BrowserLauncher.openURL(s);
	                        controller.getOraController().addEventString("<Visualizer>Went to " + n.getID() + "'s URL.");
	                    } catch (IOException ioe) {
	                        ioe.printStackTrace();
	                    }
	                }
	                else {
	                    JOptionPane.showMessageDialog(controller.getFrame(), "Selected node has no attached URL", "Error", JOptionPane.ERROR_MESSAGE);
	                }
	            }
	            
	            SwingUtilities.invokeLater(new java.lang.Runnable() {
	            public void run() {
	                controller.repaint();
	            }
	        });
	        }
        }

        popupMenuRepaint(); 
   } // End goToURL()
    
    

    /**
     * 
     *       This flips the pop-up or a single selections selection status. 
     *       The purpose of this function is to allow a user to easily deselect nodes
     *       in the array.
     *       
     */
    private void selectNode() {
       
        // Popup
        if (popupNode != null) {
            // get its status and flip the bit
            boolean flole = popupNode.isCurrentlySelected();
            popupNode.setCurrentlySelected(!flole);
            
            if (popupNode.isCurrentlySelected())
                tgPanel.getNodeSelectionList().addNode(popupNode);
            else {
                // Deselecting only clears the list when the popup node is the first entry. That
                // clear also drops every other selected node.
                if (popupNode == tgPanel.getNodeSelectionList().getNode(0)) {
                    tgPanel.getNodeSelectionList().clear();
                }
            }
            
            controller.getOraController().addEventString("<Visualizer>Node " + popupNode.getID() + " was (de)selected.");
        }
        popupMenuRepaint();
    } // End selectnode()

    
    
    /**
     * 
     *          Scrolls the view to center on the popup node. 
     */
    private void centerNode() {
        if (popupNode != null) {
        	// slowScroll to it
        	glPanel.getHVScroll().slowScrollToCenter(popupNode);
        	controller.getOraController().addEventString("<Visualizer>Centered around " + popupNode.getID());
        }
        popupMenuRepaint();
    } // End centerNode()
    
    private void viewMetaNodeInfo() {
    	
    	int nodeCount = controller.getNodeSelectionList().size();
    	
        if (nodeCount > 0) {
            // get the list
            NodeSelectionManager list = controller.getNodeSelectionList();

            // Rip through the list and find our targets
            for (int i = nodeCount - 1; i >= 0; i--) {                
                TGNode n = (TGNode) list.getNode(i);
                // The cast assumes every selected node is a MetaNode, so a plain selected node
                // throws ClassCastException.
                tgPanel.getMetaNodeManager().displayMetaNodeInfo((MetaNode) n);
            }
        }
    }
    
    
    /**
     * 
     *      Meta Node creation method.
     *      
     *      Basic rules: 
     *          - Selected meta nodes are dissolved and their components are added to the new meta node. 
     *          - When created it will grab panel's selected and combine them as children of the metanode. 
     * 
     */
    private void createMetaNodes() {
        
    	// before we create, check to see  of there are meta nodes selected.
    	int nodeCount = controller.getNodeSelectionList().size();
    	// bail if no nodes, bail.
    	if (nodeCount <= 0 ) return; 

    	// Initilize the array that wil hold all the objects.
    	List<TGNode> metaGrouperArray = new ArrayList<TGNode>();

    	// Add the nodes to the grouper array
    	NodeSelectionManager list = controller.getNodeSelectionList();
    	// A while loop is used here instead of a for loop, with the same effect.
    	int ncount = 0; 
    	while (ncount < nodeCount) {
    		TGNode node = (TGNode)list.getNode(ncount); 
    		// test if the current node is a MetaNode
    		if (node instanceof MetaNode) {
    			// get the node, and assimulate its children into the grouper array
    			MetaNode slave = (MetaNode)node;
    			// A selected meta node is dissolved: its components go into the new group and the
    			// old meta node is deleted. Meta nodes therefore never nest.
    			metaGrouperArray.addAll(slave.getComponentNodesCollection());
    			controller.getTgPanel().getMetaNodeManager().deleteMetanode((MetaNode)node); // delete
    		} else {
    			// otherwise just add the node and keep on moving
    			metaGrouperArray.add(node);
    		}
    		ncount++; 
    	}
    	
    	// we also add the popunode if it exsists
    	if (popupNode != null && !popupNode.isWasDeleted()) metaGrouperArray.add(popupNode);    	

    	// at this point all nodes have been put into one array 
        String s = JOptionPane.showInputDialog(controller.getFrame(), "Enter the name of the new MetaNode.");
        // If the name dialog is cancelled, s is null and that null is passed straight to the meta
        // node manager.
        controller.getTgPanel().getMetaNodeManager().createMetaNodeFromList(s, metaGrouperArray); 
        controller.getOraController().addEventString("<Visualizer>MetaNode " + s + " created with " + metaGrouperArray.size() + " nodes.");
        
        SwingUtilities.invokeLater(new java.lang.Runnable() {
        	public void run() {
        		controller.repaint();
        	}
        }); 
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint(); 
        // Once the selected nodes are grouped, the selection is cleared so later actions do not
        // target them again.
        controller.deselectAllNodes();
    } // End createMetaNodes
    
    
    
    /**
     * the deleteAction method.
     * This method performs the deletion on the knodes that are selected
     * 
     * 
     * 
     */
    private void deleteAction() {
        
        int size = controller.getNodeSelectionList().size();
        if (popupNode != null || size > 0) {
            // If we have a deletion warning
            int count; 
            boolean displayWarning;
            try {
                // If the preference cannot be read, the warning is shown by default.
                displayWarning = preferencesModel.getBooleanValue("NodeDeletionWarning");
            } catch (Exception e) {
                displayWarning = true;
            }
            if (displayWarning) {

            // Bring up the dialog
            JOptionPane pane = new JOptionPane();
            JCheckBox error = new JCheckBox("Hide this message on subsequent node deletions");

            pane.setMessage(new Object[] {
                    "Warning:  This will perminantly delete the selected nodes.  \nContinue?", error});
            pane.setMessageType(JOptionPane.WARNING_MESSAGE);
            pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = pane.createDialog(controller.getFrame(), "Node Deletion Warning");
            dialog.setVisible(true);

            // get out helpuit value
            boolean hideIt = error.isSelected();
            Object value = pane.getValue();
            // closing the dialog leaves no option value
            if (!(value instanceof Integer))
                return;
            int val = ((Integer) value).intValue();
            if (val == -1)
                return;

            // Set the new val if we should hide it
            if (val == JOptionPane.OK_OPTION) {
                // The warning preference is updated only on OK, so ticking the box and then
                // cancelling does not disable the warning.
                preferencesModel.setBooleanValue("NodeDeletionWarning", !hideIt);
            }

            // Simply return, leave
            else if (val == JOptionPane.CANCEL_OPTION)
                return;
            }

            // Count the delete checks
            count = controller.getNodeSelectionList().size();

            // Rip through the list and find our targets
            NodeSelectionManager list = controller.getNodeSelectionList();
            // Nodes are removed from their container before being deleted from the canvas, and
            // each is flagged wasDeleted so the popup node check below can skip one already
            // removed.
            for (int i = count-1; i >= 0; i--) {                
                TGNode node = (TGNode)list.getNode(i);
                OrgNode on=node.getOrgNode();
                on.getContainer().removeNode(on);
                controller.getTgPanel().deleteNode(node);            
                node.setWasDeleted(true);
            }

            // Check if its non null, is so delete it as well           
            if (popupNode != null && !popupNode.isWasDeleted()) { 
                OrgNode on=popupNode.getOrgNode(); 
                on.getContainer().removeNode(on);
                controller.getTgPanel().deleteNode(popupNode);
            }

            controller.getOraController().addEventString("<Visualizer>" + count + " node(s) deleted.");            
                        
            SwingUtilities.invokeLater(new java.lang.Runnable() {
            	public void run() {
                	
            		controller.repaint();
            	}
            });
        }
            
            // These run even when nothing was deleted, so the mouse-over state and selection are
            // always reset.
            popupMenuRepaint(); 
            // DeSelect under the covers
            controller.deselectAllNodes();
    } // End deleteAction
    
    
    /**
     * Allows for adjustment of the size of fonts. 
     * 
     */
    private void fontSize() {
    	String dialogTitle = "Set New Font Size";
    	String labelString = "Input new Font Size";
    	// The current canvas font size is used as the spinner start. It must lie between 4 and
    	// 100, or the model constructor throws IllegalArgumentException.
    	SpinnerNumberModel snModel = new SpinnerNumberModel(tgPanel.getFontSize(), 4, 100, 2); 
    	
    	// add elements to Spinner and Dialog
    	JSpinner spinner = new JSpinner(snModel);
    	Object[] constructor = new Object[] { labelString, spinner };
    	Object[] options = new Object[] { "Ok", "Cancel" };
    	
    	// Buld the options dialog here
    	JOptionPane optionPane = new JOptionPane();
    	optionPane.setMessage(constructor);
    	optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
    	optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
    	optionPane.setOptions(options);
    	optionPane.setInitialSelectionValue(options[0]);
    	
    	// Create the dialog
    	JDialog dialog = optionPane.createDialog(controller.getFrame(), dialogTitle);
    	dialog.setVisible(true); 
    	
    	// check values
    	Object retore = optionPane.getValue();
    	// The options are custom strings, so getValue returns the chosen string, or null when the
    	// dialog is closed.
    	if ((retore != null) && (retore.equals("Ok"))) {
    		if (popupNode != null) {
    			popupNode.setFontSize(Integer.parseInt(spinner.getValue().toString()));
    		}
    		NodeSelectionManager nsl = controller.getNodeSelectionList();
    		for (int i = 0 ; i < nsl.size(); i++) {
    			((TGNode)nsl.getNode(i)).setFontSize(Integer.parseInt(spinner.getValue().toString()));
    		}
         controller.getOraController().addEventString("<Visualizer>Node(s) given a font size of " + spinner.getValue().toString());
    	}
    	tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint(); 
    } // End fontSize
    
    
    /**
     * 
     *          Implements the node set resize action by adding a node size rule to the
     *          view model for the popup node and the selected nodes. 
     *          
     */
    private void nodeSize() {
        String dialogTitle = "Set New Node Size";
        String labelString = "Input new Node Size";
        
        // Use the popup node's size, else use a default of 11
        double defaultSize=-1;
        if (popupNode!=null){
            defaultSize=controller.getViewModel().getValue(ViewProperty.NODE_SIZE, popupNode.getOrgNode()).doubleValue();
        }
        // Both -1 (no popup node) and 1 are treated as missing values and replaced by 11, which
        // falls inside the spinner range of 4 to 100.
        if ((defaultSize==-1) || defaultSize==1)
            defaultSize=11;
        
        SpinnerModel snModel = new SpinnerNumberModel(Double.valueOf(defaultSize), 
                                                     Double.valueOf(4), 
                                                     Double.valueOf(100), 
                                                     Double.valueOf(1)); 

        // add elements to Spinner and Dialog
        JSpinner spinner = new JSpinner(snModel);
        Object[] constructor = new Object[] { labelString, spinner };
        Object[] options = new Object[] { "Ok", "Cancel" };
        
        // Buld the options dialog here
        JOptionPane optionPane = new JOptionPane();
        optionPane.setMessage(constructor);
        optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
        optionPane.setOptions(options);
        optionPane.setInitialSelectionValue(options[0]);
        
        // Create the dialog
        JDialog dialog = optionPane.createDialog(controller.getFrame(), dialogTitle);
        dialog.setVisible(true); 
        
        // check values
        Object retore = optionPane.getValue();
        if ((retore != null) && (retore.equals("Ok"))) {
            
        	List<OrgNode> selectedNodes=new ArrayList<OrgNode>();
            if (popupNode != null) {
                selectedNodes.add(popupNode.getOrgNode());
            }
            NodeSelectionManager nsl = controller.getNodeSelectionList();
            for (int i = 0 ; i < nsl.size(); i++) {
            	selectedNodes.add(((TGNode)nsl.getNode(i)).getOrgNode());
            }
         controller.getOraController().addEventString("<Visualizer>Node(s) given a size of " + spinner.getValue().toString());
         // The spinner model was built from Double values, so its value is a Double and the cast
         // holds.
         Double r=(Double)snModel.getValue();          
         // The size is applied as a view-model rule on the org nodes rather than set on each drawn
         // node.
         controller.getViewModel().addRule(GenericRules.createByElementListRule(selectedNodes, r.doubleValue()), ViewProperty.NODE_SIZE);
        }
               
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint();  
    } // End nodeSize

    
    /**
     *  Get a picture for the node
     * 
     */
    private void setPicture() {
        IconChooser.getAFrame(controller.getFrame(), controller.getPreferencesModel());
    }
    
    
    /**
     * 
     *      sets the nodes colors (for all nodes tagged)
     * 
     */
    private void nodeColor() {    
    	final VisualizerController s = controller;
    	final NodeSelectionManager nsl  = s.getNodeSelectionList();

    	// Get the size of the event
    	int size = nsl.size(); 
    	if (popupNode != null) size +=1;
    	final int s2 = size; 
    	
        // Add all our selects if we have some
        if (size > 0 ) {
            final JColorChooser tcc = new JColorChooser();
            tcc.setPreviewPanel(new JPanel());
            ColorSelectionModel csm = tcc.getSelectionModel();
            // The chooser starts at near-white. The stored color changes only when the user picks
            // a different one.
            csm.setSelectedColor(new Color(0xfe, 0xfe, 0xfe));

            // remember the chosen color
            csm.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent arg0) {
                    ColorSelectionModel csm = (ColorSelectionModel)arg0.getSource();   
                    // The color is stored in the field shared with edge coloring, so a dialog
                    // closed without a change uses the last stored color, or null if none was ever
                    // stored.
                    newEdgeColor = csm.getSelectedColor(); 
                }
            });
            
            ActionListener okActionListener =
                new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    
                	List<OrgNode> onodes=new ArrayList<OrgNode>();
                	// Color the node, if exsist
                    if (popupNode != null) {
                    	onodes.add(popupNode.getOrgNode()); 
                    }

                    // color all the nodes in our subset
                    for (int i = 0; i < nsl.size(); i++) 
                    	onodes.add(((TGNode)nsl.getNode(i)).getOrgNode());
                    
                    // For a meta node, its component nodes are colored along with it.
                    if (popupNode instanceof MetaNode) {
                    	for (TGNode node : ((MetaNode)popupNode).getComponentNodesCollection())
                    		onodes.add(node.getOrgNode());
                    }
                    // Coloring is applied as a NODE_COLOR view rule over the collected org nodes.
                    controller.getViewModel().addRule(GenericRules.createByElementListRule(onodes, newEdgeColor),ViewProperty.NODE_COLOR);
                    
                    controller.jiggle();
                    tgPanel.setMaintainMouseOver(false);
                    tgPanel.setMouseOverNode(null);
                    tgPanel.repaint(); 
                }
            };

            ActionListener synchronizeApply =
                new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    controller.jiggle();
                    tgPanel.setMaintainMouseOver(false);
                    tgPanel.setMouseOverNode(null);
                    tgPanel.repaint();                  	
                }
            };

            final JDialog dialog = JColorChooser.createDialog(controller.getFrame(),
                    "Select an Edge(s) Color",
                    true,  //modal
                    tcc,
                    okActionListener,  //OK button handler
                    synchronizeApply); //CANCEL button handler
            dialog.setVisible(true);
        }
    } // End nodeColor
    
    
    /**
     *  Radially pushes the popup node and the selected nodes away from their mean position
     *  by a fixed distance, using the angle of each node relative to the mean.
     * 
     */
    private void spreadOut() {
    	
        double sf = 40;

        // A TreeSet removes the duplicate when the popup node is also in the selection, so it is
        // not pushed twice. It also requires TGNode to be mutually comparable, or adding a node
        // throws ClassCastException.
        Set<TGNode> nodes = new TreeSet<TGNode>();
    	// Add all our selects if we have some
    	if (popupNode != null) nodes.add(popupNode);

    	NodeSelectionManager nsl = controller.getNodeSelectionList();
    	for (int i = 0; i < nsl.size(); i++) {
        	TGNode node = (TGNode)nsl.getNode(i);  
        	nodes.add(node); 
        }
                
        // Compute mean
        double sx = 0, sy = 0;
        double c = 0;
        for (TGNode n : nodes) {
            sx += n.getDrawX();
            sy += n.getDrawY();
            c++;
        }
        // When neither a popup node nor a selection exists, c is 0 and the mean becomes NaN. The
        // loop below then runs over an empty set, so no node is touched.
        sx /= c;
        sy /= c;
        
        // Loop through and adjust each one
        for (TGNode n : nodes) {
            boolean nullNode = false; 
            double dx = n.getDrawX() - sx;
            double dy = n.getDrawY() - sy;
            // A node within 0.01 of the mean in both axes has no usable direction, so it is left
            // where it is. When the set holds a single node, that node always sits on the mean and
            // nothing moves.
            if ((Math.abs(dx) < .01) && (Math.abs(dy) < .01))
                nullNode = true; 
            if (!nullNode) {
            	// Because atan gets the absolute values of dy and dx, theta always lies in
            	// 0..pi/2, so newX and newY are non-negative and the branches below give the
            	// direction. Each node moves exactly sf = 40 units away from the mean. For
            	// example, dx = 3 and dy = 4 give theta ≈ 0.927, which moves the node by (24, 32)
            	// toward its own quadrant. With dx = 0 and dy nonzero, the division gives
            	// infinity, atan returns pi/2, and the move is purely vertical.
            	double theta = Math.atan(Math.abs(dy)/Math.abs(dx));
            	double newX = sf * Math.cos(theta);
            	double newY = sf * Math.sin(theta); 
            	// formate-the result depending on the quadrant
            	if (n.getDrawX() > sx) n.setDrawX(n.getDrawX() + newX);
            	else n.setDrawX(n.getDrawX() - newX);
            	if (n.getDrawY() > sy) n.setDrawY(n.getDrawY() + newY);
            	else n.setDrawY(n.getDrawY() - newY);
            	// The draw coordinates were changed directly above, so the layout position has to
            	// be resynced from them or the move would not stick.
            	tgPanel.updatePosFromDraw(n);
            }
        }

        controller.jiggle();
        tgPanel.setMaintainMouseOver(false);
        tgPanel.setMouseOverNode(null);
        tgPanel.repaint(); 
    } // End spreadOut
    

    /**
     *      Opens the components of a group node in a new visualizer window.
     *      
     */
    private void openGroupNodeComponentsInNewVisualizer() {
        ArrayList<VisualizerOrgNode> groupNList = new ArrayList<VisualizerOrgNode>();
        
        if (popupNode!=null) {
            TGNode node = popupNode;
            if (node.getOrgNode() != null && node.getOrgNode() instanceof VisualizerOrgNode) {
                groupNList.add((VisualizerOrgNode)node.getOrgNode());
            }
        }
        NodeSelectionManager selectedNodes=controller.getNodeSelectionList();
        if (selectedNodes.size()>0) {
            for (int i=0;i<selectedNodes.size();i++) {
                TGNode node=(TGNode)selectedNodes.getNode(i);                
                if (node.getOrgNode() != null && node.getOrgNode() instanceof VisualizerOrgNode) {
                    groupNList.add((VisualizerOrgNode)node.getOrgNode());
                }
            }
        }
        Set<OrgNode> nodes=new HashSet<OrgNode>();
        Set<Edge> edges=new HashSet<Edge>();
        for (VisualizerOrgNode vn:groupNList) {
            nodes.addAll(vn.getContainedNodes());
            edges.addAll(vn.getContainedEdges());
        }
        // We need at least 2 group nodes
        if (groupNList.size()>1) { 
            // The first group node's source matrix is used as the template for the whole copy.
            MetaMatrix matrix=createCopyMatrix(groupNList.get(0).getSourceMatrix(), nodes, edges);
            if (matrix != null) {
                // If we couldn't create for some reason then call the gc
                if (VisualizerFactory.createVisualizer(matrix, null, controller.getOraController(), true, true) == null)
                    System.gc();
            }
        }
    } // End openGroupNodeComponentsInNewVisualizer
    

    /**
     * 
     *      Opens the components of a meta node in a new visualizer window.
     *      
     */
    private void openMetaNodeComponentsInNewVisualizer() {
        ArrayList<MetaNode> metaNList = new ArrayList<MetaNode>();
        
        if (popupNode!=null && popupNode instanceof MetaNode) {
            metaNList.add((MetaNode)popupNode);
        }
        NodeSelectionManager selectedNodes=controller.getNodeSelectionList();
        if (selectedNodes.size()>0) {
            for (int i=0;i<selectedNodes.size();i++) {
                if (selectedNodes.getNode(i) instanceof MetaNode) {
                    MetaNode node=(MetaNode)selectedNodes.getNode(i);
                    metaNList.add(node);
                }
            }
        }
        List<OrgNode> nodes=new ArrayList<OrgNode>();
        for (MetaNode mn:metaNList)
            for (TGNode child:mn.getComponentNodesCollection())
                if ((child.getOrgNode()!=null) &&
                    !nodes.contains(child.getOrgNode()))
                    nodes.add(child.getOrgNode());
        
        List<Edge> comp_edges=new ArrayList<Edge>();
        for (MetaEdge me:controller.getFrame().getMetaNodeManager().getMetaEdges())
            if (metaNList.contains(me.from) && metaNList.contains(me.to))
                for (TGEdge te: me.getContainedEdges()) {
                    Edge e=te.getAsEdge();
                     if (e!=null && !comp_edges.contains(e))
                         comp_edges.add(e);
            }
        
        MetaMatrix matrix=createCopyMatrix(controller.getCurrentMetaMatrix(),nodes, comp_edges);
        if (matrix != null) {
            // If we couldn't create for some reason then call the gc
            if (VisualizerFactory.createVisualizer(matrix, null, controller.getOraController(),
                    true, true) == null)
                System.gc();
        }
    } // End openMetaNodeComponentsInNewVisualizer
    
    
    /**
     *  Creates a copy of the source metamatrix that holds only the given nodes and edges. 
     *  
     * @param source The original metamatrix.
     * @param nodes The list of OrgNodes.
     * @param edges The list of Edges.
     * @return A copy of the passed in source metamatrix.
     */
    public static MetaMatrix createCopyMatrix(MetaMatrix source,List<OrgNode> nodes,List<Edge> edges) {
        
    	// The matrix is copied from source and then emptied of nodes, which keeps its node class
    	// and network structure while dropping content.
    	final MetaMatrix matrix = new MetaMatrix(source);
        matrix.setDynamicMetaMatrix(new DynamicMetaNetwork());

        for (OrgNode n: matrix.getAllNodesList())
            matrix.removeNode(n);
        
        Map<OrgNode, OrgNode> cNodeMap = new HashMap<OrgNode, OrgNode>();
        // now add the nodes
        for (OrgNode n:nodes) {
            // cNodeMap maps each source node to its copy, so edges can be rebuilt between the
            // copies.
            cNodeMap.put(n,matrix.getOrCreateNodeClass(n.getContainer().getId(), n.getContainer().getType()).copyNode(n));
        }
        // and lastly the edges
        for (Edge e:edges) {
            String id=e.getContainer().getId();
            Graph og=e.getContainer();
            matrix.getOrCreateNetwork(id,
                                          matrix.getNodeset(og.getSourceNodeClass().getId()),
                                          matrix.getNodeset(og.getTargetNodeClass().getId()))
                    .createEdge(cNodeMap.get(e.getSourceNode()),cNodeMap.get(e.getTargetNode()),e.getValue());
        }
        return matrix;
    } // End createCopyMatrix    
    
    
    /**
     * 
     *          Convience method that just "casts" the set into the above MetaNetwork method. 
     * 
     */
    public static MetaMatrix createCopyMatrix(MetaMatrix source, Set<OrgNode> nodes, Set<Edge> edges) {
    	// Sets are turned into lists, so the copy order follows the sets' iteration order.
    	MetaMatrix matrix =  createCopyMatrix(source,new ArrayList<OrgNode>(nodes), new ArrayList<Edge>(edges));
    	return matrix; 
    } // End createCopyMatrix
 
    
    /**
     *   Expands the currently selected TGNode, or MetaNode.
     * 
     */
    private void expandNode() {
        if (popupNode != null) {
            if (popupNode instanceof MetaNode) {
                // Meta nodes are expanded by the meta node manager and other nodes by the canvas.
                tgPanel.getMetaNodeManager().expandMetaNode((MetaNode)popupNode);
                controller.getOraController().addEventString("<Visualizer>MetaNode " + popupNode.getID() + " expanded.");
            }
            // Not a MetaNome
            else {              
                tgPanel.expandNode(popupNode);
                controller.getOraController().addEventString("<Visualizer>Node " + popupNode.getID() + " expanded.");
            }
        }
        
        // Add the remainder of the nodes
        NodeSelectionManager list = controller.getNodeSelectionList();
        if (list.size() > 0) {
            // get the list
            for (int i = 0; i < list.size(); i++) {                
                TGNode n = (TGNode) list.getNode(i);
                if (n instanceof MetaNode) {
                	tgPanel.getMetaNodeManager().expandMetaNode((MetaNode)n); 
                	controller.getOraController().addEventString("<Visualizer>MetaNode " + n.getID() + " expanded.");
                } else {
                	tgPanel.expandNode(n);
                	controller.getOraController().addEventString("<Visualizer>Node " + n.getID() + " expanded.");
                }
            }
        }
        
        popupMenuRepaint(); 
    } // End expandNode
    
    
    /**
     * 
     *          Expand a custom Group Node. 
     *          
     */
    private void expandCustomGroupNode() {
        ArrayList<VisualizerOrgNode> groupNList = new ArrayList<VisualizerOrgNode>();
        
        if (popupNode!=null) {
            TGNode node = popupNode;
            if (node.getOrgNode() != null && node.getOrgNode() instanceof VisualizerOrgNode) {
                groupNList.add((VisualizerOrgNode)node.getOrgNode());
            }
        }
        
        NodeSelectionManager selectedNodes=controller.getNodeSelectionList();
        if (selectedNodes.size()>0) {
            for (int i=0;i<selectedNodes.size();i++) {
                TGNode node=(TGNode)selectedNodes.getNode(i);                
                if (node.getOrgNode() != null && node.getOrgNode() instanceof VisualizerOrgNode) {
                    groupNList.add((VisualizerOrgNode)node.getOrgNode());
                }
            }
        }        
        
        // expand the collected group nodes on the canvas
        tgPanel.expandGroupNodes(groupNList);
        popupMenuRepaint(); 
    } // End expandCustomGroupNode 
    
    
    private void formatNodes() {
		final List<OrgNode> nodeList = new ArrayList<OrgNode>();
    	if (popupNode != null) {
			nodeList.add(popupNode.getOrgNode());
		}
		NodeSelectionManager selectedNodes=controller.getNodeSelectionList();
		for (int i = 0; i < selectedNodes.size(); i++) {
			TGNode node = (TGNode) selectedNodes.getNode(i);
			nodeList.add(node.getOrgNode());
		}
		NodeFormatterDialog formatter = new NodeFormatterDialog(controller.getFrame(), controller.getPreferencesModel()) {
			public List<OrgNode> getSelectedNodes() {
				// The dialog reads the node list captured when the action ran, not the live
				// selection.
				return nodeList;
			}
		};
		formatter.setVisible(true);
    }
    
    
    /**
     * Asks for a comment text and places a comment panel at the popup location
     */
    private void comment(){
        // A cancelled dialog returns null and adds no comment, while an empty string still creates
        // an empty comment.
        String x = JOptionPane.showInputDialog(controller.getFrame(), "Enter a Comment");
        if (x == null)
            return;

        // The return value of this call is discarded.
        controller.getCurrentCommentColor();
        CommentPanel cmp = new CommentPanel();

        cmp.setText(x);
        cmp.setTouchgraphCanvas(tgPanel);

        popupMenuRepaint(); 
        tgPanel.add(cmp);
        // The comment is placed at the right-click location stored by setUpPopup, with a fixed
        // size of 100 by 25.
        cmp.setBounds(xLoc, yLoc, 100, 25); 

        // Validation is needed after adding a child component to the canvas so the new panel is
        // laid out.
        tgPanel.validate();
        tgPanel.repaint();
    } // end comment
    
} // End PopUpBuilder
