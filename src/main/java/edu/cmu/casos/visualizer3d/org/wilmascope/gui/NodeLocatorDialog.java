/*
 * Builds a Swing dialog that lists the graph's visible nodes in a tree and, when an entry is
 * chosen, brings that node into view. Each constructor first calls initialize to create the root
 * with an alphabetical and a categorical branch. It then calls createNodes to fill them from the
 * controller's visible node list, then one of the two setup methods to build the JTree and its
 * listeners. The 2D setup adds a search box, whose results become a third branch, and a
 * right-click popup, and it selects and scrolls to the node on the 2D canvas. The 3D setup instead
 * reorients the 3D canvas on the matching 3D node. The disableCenter flag is shared between the
 * popup listener and the 2D selection listener, so that selecting a row to show a popup does not
 * also move the view.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import edu.cmu.casos.gis.util.LocationInformation;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.interaction.PopUpBuilder;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.vecmath.Vector3f;

public class NodeLocatorDialog extends CasosDialog {
	private VisualizerController controller;
	private JTree tree;
	private DefaultMutableTreeNode alphaorder = null;
	private DefaultMutableTreeNode cateorder = null;
	private DefaultMutableTreeNode searchResults = null;

	private DefaultMutableTreeNode top;
	private JFrame frame;
	/**
	 * Set by TreeMouseListener while it selects the row under a popup click, so the 2D selection
	 * listener skips selecting and scrolling; that handler sets it back to false on each of its
	 * return paths.
	 */
	private boolean disableCenter = false;
	private JTextField textField = new JTextField("");
	/**
	 * Created only by setupTree2D; reset and search both go through it, so both need the 2D setup
	 * to have run first.
	 */
	private DefaultTreeModel treeModel;
	private TreeMouseListener tml;
	private TreeSelectionListener tsl;

	
	public NodeLocatorDialog(VisualizerFrame frame, PreferencesModel pm,
			VisualizerController controller) {
		// The controller is taken from the frame, not from the parameter.
		super(frame, false, pm);
		this.frame = frame;
		this.controller = frame.getController();
		setTitle("Node Locator");
		// initialize(true) is needed here even in 2D, because createNodes adds category groups to
		// cateorder without checking its mode.
		this.initialize(true);
		this.createNodes(false);
		setupTree2D();
	}
	
	/**
	 * Builds a fresh root and branches from the current visible nodes and swaps it into the
	 * existing model, so the JTree and its listeners stay in place; it needs treeModel, which only
	 * setupTree2D creates.
	 */
	public void reset(VisualizerController controller) {

		this.initialize(true);
		this.createNodes(false);
		this.treeModel.setRoot(top);
	}
	
	public NodeLocatorDialog(JFrame frame) {


		// This constructor needs a ThreeDeeFrame; any other frame causes a ClassCastException
		// before anything is built.
		super(frame, false, ((ThreeDeeFrame) frame).getController()
				.getPreferencesModel());
		this.frame = frame;
		this.controller = ((ThreeDeeFrame) frame).getController();
		setTitle("Node Locator");
		this.initialize(true);
		this.createNodes(true);
		setupTree3D();
	}

	/**
	 * Replaces top and alphaorder on every call, and replaces cateorder only when partOfThree is
	 * true; every constructor and reset pass true.
	 */
	public void initialize(boolean partOfThree) {


		setSize(300,500);
		top = new DefaultMutableTreeNode("Node Locator");

		alphaorder = new DefaultMutableTreeNode("Alphabetical Order");
		top.add(alphaorder);

		if (partOfThree) {

			cateorder = new DefaultMutableTreeNode("Categorical Order");
			top.add(cateorder);
		}
	}

	/**
	 * Replaces any previous Search Results branch with a new one. The new branch holds every
	 * visible node whose label contains the text, ignoring case, sorted like the other branches
	 * and appended as the last child of top.
	 */
	private void search(String text) {       
		if (searchResults != null) {
			// Removing through the model notifies the JTree, and because the old branch is held in
			// the field, only one results branch exists at a time.
			treeModel.removeNodeFromParent(searchResults);
		}
		
		searchResults = new DefaultMutableTreeNode("Search Results");
		List<TGNode> nodes = controller.getVisibleDrawableNodeList();
		List<TreeDataNode> added = new ArrayList<TreeDataNode>();
		
		
        // Example: text "ann" matches both "Joanne" and "ANNA"; characters such as '.' or '*' in
        // the text are matched literally because of Pattern.quote.
        String regex = "(?i).*" + Pattern.quote(text) + ".*";
        for (TGNode node : nodes) {
        	if (node.getLabel().toString().matches(regex)) {
            	TreeDataNode treeNode = new TreeDataNode(node.getLabel());
        		treeNode.twonode = node;
        		added.add(treeNode);
        	}
        }
        Collections.sort(added);
		for (TreeDataNode node : added) {
        		searchResults.add(node);
        }
		// insertNodeInto, unlike top.add, notifies the model's listeners, so the visible tree
		// shows the new branch.
		this.treeModel.insertNodeInto(searchResults, top, top.getChildCount());
		if (added.size() >= 1) {
			tree.expandPath(new TreePath(searchResults));
		}
	}

	
	/**
	 * Files location entries under initial-letter groups of the alphabetical branch, using labels
	 * with the " (l) " marker removed. The first sorted label is read before the loop, so an empty
	 * list throws IndexOutOfBoundsException. Initials are not folded here, so a lowercase letter
	 * joins the current group only when that group's letter is its uppercase form.
	 */
	private void createLocationNodes(ArrayList<LocationInformation> locations) {
		Hashtable<String, DefaultMutableTreeNode> catnode = new Hashtable<String, DefaultMutableTreeNode>();
		List<TreeDataNode> threelist = new ArrayList<TreeDataNode>();
		for(LocationInformation li :  locations) {
			String stripped = li.getLabel().replace(" (l) ", "");
		    TreeDataNode twonode0 = new TreeDataNode(stripped);
			twonode0.location = li;
			threelist.add(twonode0);
		}
		Collections.sort(threelist);
		
		char mostRecent = (threelist.get(0).toString().charAt(0));
		String strDecent = mostRecent + "";
		strDecent = strDecent.toUpperCase();
		DefaultMutableTreeNode five_twenty_five = new DefaultMutableTreeNode(strDecent + "");

		// group consecutive entries by initial letter; a new letter starts a new group
		for (TreeDataNode ruindWholeData: threelist) {
			char e1 = ruindWholeData.toString().charAt(0);
			if ((e1 == mostRecent || mostRecent == (e1 - 32))) {
				              
                five_twenty_five.add(ruindWholeData); 
			} else {
				alphaorder.add(five_twenty_five);
				strDecent = e1 + "";
				strDecent = strDecent.toUpperCase();
				mostRecent = e1;
				five_twenty_five = new DefaultMutableTreeNode(strDecent);
				five_twenty_five.add(ruindWholeData);
	        }
		}
		alphaorder.add(five_twenty_five);
	}
	/**
	 * Makes two TreeDataNode objects per visible node, because a Swing tree node can have only one
	 * parent. One goes under a letter group in alphabetical order, the other under a group named
	 * by the container id of its underlying node. In 3D mode each also gets the 3D node found in
	 * the frame's lookup table by node id.
	 */
	private void createNodes(boolean partOfThree) {
		Hashtable nodeLookup = null;
		if (partOfThree) {
			nodeLookup = ((ThreeDeeFrame) frame).getNodeLookup();
		}
		Hashtable<String, DefaultMutableTreeNode> catnode = new Hashtable<String, DefaultMutableTreeNode>();
		List<TGNode> nodes = controller.getVisibleDrawableNodeList();
		List<TreeDataNode> threelist = new ArrayList<TreeDataNode>();
		List<TreeDataNode> onelist = new ArrayList<TreeDataNode>();
		for (TGNode node: nodes) {
			TreeDataNode twonode0 = new TreeDataNode(node.getLabel());
			twonode0.twonode = node;
			if (partOfThree) { 
				twonode0.threenode = (GraphControl.Node) nodeLookup.get(node.getID());
			}
			threelist.add(twonode0);
			
			TreeDataNode twonode = new TreeDataNode(node.getLabel());
			twonode.twonode = node;
			if (partOfThree) { 
				twonode.threenode = (GraphControl.Node) nodeLookup.get(node.getID());
			}
			onelist.add(twonode);
		}
		Collections.sort(threelist);
		Collections.sort(onelist);
		// The tree is built from the first sorted label; with no visible nodes the branches stay
		// empty.
		if (threelist.isEmpty()) {
			return;
		}
		// The first label's initial is used unchanged. Example: labels Alan, anna, Bob sort in
		// that order; Alan and anna (a folded to A) share group A, then Bob closes A and opens
		// group B.
		char mostRecent = (threelist.get(0).toString().charAt(0));
		String strDecent = mostRecent + "";
		strDecent = strDecent.toUpperCase();
		DefaultMutableTreeNode five_twenty_five = new DefaultMutableTreeNode(strDecent + "");

		for (TreeDataNode ruindWholeData: threelist) {
			char e1 = ruindWholeData.toString().charAt(0);
			// fold lowercase initials onto their uppercase letter
			if (e1 > 96) {
				e1 = (char) (e1 - 32);
			}
			if ((e1 == mostRecent || mostRecent == (e1 - 32))) {              
                five_twenty_five.add(ruindWholeData); 
			} else {
				alphaorder.add(five_twenty_five);
				strDecent = e1 + "";
				strDecent = strDecent.toUpperCase();
				mostRecent = e1;
				five_twenty_five = new DefaultMutableTreeNode(strDecent);
				five_twenty_five.add(ruindWholeData);
	        }
		}
		// The last group is added only here, since the loop adds a group only when a new letter
		// begins.
		alphaorder.add(five_twenty_five);
    	for (TreeDataNode twonode: onelist){
    		String category = twonode.twonode.getOrgNode().getContainer().getId();
    		DefaultMutableTreeNode small = catnode.get(category);
    		if (small == null) {
    			small = new DefaultMutableTreeNode(category);
    			catnode.put(category, small);
    		}
    		small.add(twonode);
    	}
    	// Hashtable values come in no defined order, so the category branches are not sorted,
    	// although the nodes inside each category keep the sorted order of onelist.
    	Collection<DefaultMutableTreeNode> s = catnode.values();
 
    	for (DefaultMutableTreeNode small : s) {
    		cateorder.add(small);
    	}
	}

	/**
	 * Builds the tree directly on top, without a stored model, search field or popup listener, and
	 * fills the dialog with its scroll pane. Letter and category headers are plain tree nodes, so
	 * selecting them does nothing.
	 */
	private void setupTree3D() {
		tree = new JTree(top);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
                   public void valueChanged(TreeSelectionEvent e) {



			DefaultMutableTreeNode selected = (DefaultMutableTreeNode)
			    tree.getLastSelectedPathComponent();
			if (selected == null) {
				return;
			}
			if(!(selected instanceof TreeDataNode)) {
				return;
			}
			GraphControl.Node node = ((TreeDataNode)selected).threenode;

			// The canvas reorients on the node's position, at a distance of twice the node radius.
			((ThreeDeeFrame)frame).getGraphControl().getGraphCanvas().reorient(new Vector3f(node.getPosition()), node.getRadius() * 2);
                   }
                });
		this.add(new JScrollPane(tree));


	}
	/**
	 * Keeps the model in treeModel so search and reset can change the tree later. Selecting a node
	 * entry clears the 2D selection, selects only that node and scrolls smoothly to centre it.
	 */
	private void setupTree2D() {
		treeModel = new DefaultTreeModel(top);
		tree = new JTree(treeModel);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tsl = new TreeSelectionListener() {
                   public void valueChanged(TreeSelectionEvent e) {



			DefaultMutableTreeNode selected = (DefaultMutableTreeNode)
			    tree.getLastSelectedPathComponent();
			// Checked before anything else, so a selection made by the popup handler does not move
			// the view.
			if (disableCenter) {
				return;
			}
			if (selected == null) {
				return;
			}
			if(!(selected instanceof TreeDataNode)) {
				return;
			}
			TGNode node = ((TreeDataNode)selected).twonode;
			controller.deselectAllNodes();
			controller.getTgPanel().getNodeSelectionList().addNode(node);
                   node.getTgPanel().getTouchgraphMainPanel().getHVScroll().slowScrollToCenter(node);
                   }
                };
		tree.addTreeSelectionListener(tsl);
		tml = new TreeMouseListener();
		tree.addMouseListener(tml);

		JScrollPane scroller = new JScrollPane(tree);

		JButton button = new JButton("Search");
		JPanel p = new JPanel();
		SpringLayout springLayout = new SpringLayout();
		p.setLayout(springLayout);
		p.add(textField);
		p.add(scroller);
		p.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search(textField.getText());
			}
		});


		// The button is pinned to the top-right corner, 75 pixels wide and 20 tall; the text field
		// fills the rest of that 20-pixel strip, and the scroller takes everything below it.
		springLayout.putConstraint(SpringLayout.EAST, button, 0, SpringLayout.EAST, p);
		springLayout.putConstraint(SpringLayout.WEST, button, -75, SpringLayout.EAST, button);
		springLayout.putConstraint(SpringLayout.NORTH, button, 0, SpringLayout.NORTH, p);
		springLayout.putConstraint(SpringLayout.SOUTH, button, 20, SpringLayout.NORTH, p);


		springLayout.putConstraint(SpringLayout.WEST, textField, 0, SpringLayout.WEST, p);
		springLayout.putConstraint(SpringLayout.EAST, textField, 0, SpringLayout.WEST, button);
		springLayout.putConstraint(SpringLayout.NORTH, textField, 0, SpringLayout.NORTH, p);
		springLayout.putConstraint(SpringLayout.SOUTH, textField, 20, SpringLayout.NORTH, p);
		springLayout.putConstraint(SpringLayout.WEST, scroller, 0, SpringLayout.WEST, p);
		springLayout.putConstraint(SpringLayout.EAST, scroller, 0, SpringLayout.EAST, p);
		springLayout.putConstraint(SpringLayout.NORTH, scroller, 0, SpringLayout.SOUTH, textField);
		springLayout.putConstraint(SpringLayout.SOUTH, scroller, 0, SpringLayout.SOUTH, p);
               
		this.setLayout(new BorderLayout());
		this.add(p, BorderLayout.CENTER);
	}


        /**
         * Places the dialog at 120,130 with the same 300 by 500 size that initialize sets.
         */
        protected void setDefaultBounds()
        {
                this.setBounds(120, 130, 300, 500);
        }

	

   /**
    * Shows the node popup menu on the platform's popup gesture. Both press and release go to
    * mouseReleased because Swing reports the popup trigger on press on some platforms and on
    * release on others.
    */
   class TreeMouseListener extends MouseAdapter {
	   public void mousePressed(MouseEvent me) {
		   mouseReleased(me);

	   }


	   public void mouseClicked(MouseEvent e) {
		   		   
	   }
	   public void mouseReleased(MouseEvent e) {
		   if (!e.isPopupTrigger()) {
			   return;
		   }
		   disableCenter = true;
			   // Subtracting the tree's screen position gives the click in tree coordinates;
			   // getClosestPathForLocation then returns the nearest row even when the click falls
			   // below the last row.
			   Point screenPos = e.getLocationOnScreen();
			   Point panelPos = tree.getLocationOnScreen();
			   
			   TreePath paths = tree.getClosestPathForLocation(screenPos.x - panelPos.x,
					   screenPos.y - panelPos.y);
			   DefaultMutableTreeNode item = (DefaultMutableTreeNode) paths.getPathComponent(paths.getPathCount() - 1);
				if (item == null) {
					disableCenter = false;
					return;
				}
				if(!(item instanceof TreeDataNode)) {
					disableCenter = false;
					return;
				}
			


			   TGNode tgItem = ((TreeDataNode)item).twonode;
			   TouchgraphCanvas tgPanel = tgItem.getTgPanel();


			   // Selecting the row while disableCenter is true marks which entry the popup belongs
			   // to, without changing the canvas selection.
			   tree.setSelectionPath(paths);
			   PopUpBuilder.setUpPopup(tgPanel.getTouchgraphMainPanel(), tgPanel, tgItem, false).show(tree, e.getX(), e.getY());
			   disableCenter = false;
		   
	   }
	}
   public enum TreeType {
		   TWO, THREE ;
		   
	   }

   /**
    * Tree entry carrying its label and whichever view objects its builder filled: twonode for the
    * 2D node, threenode for the 3D node in 3D mode, location for location entries.
    */
   public class TreeDataNode extends DefaultMutableTreeNode implements Comparable {
	   private TreeType type;     
	   public GraphControl.Node threenode;
	   public TGNode twonode;
	   public LocationInformation location;
		        
	   private String title;
	   public TreeDataNode(String textLabel) {
		   super(textLabel);
		   this.title = textLabel;
	   }
		        

	   /**
	    * The JTree shows this text and the letter grouping reads its first character, so an empty
	    * label would throw during grouping.
	    */
	   public String toString() {
		   return title;
	   }
	   /**
	    * Orders by uppercased label, so "Bob" and "bob" compare equal; this node sorts before any
	    * other kind of object because -1 is returned.
	    */
	   public int compareTo(Object obj) {
		   int i = -1;
		   if (obj instanceof TreeDataNode) {
			   String a2 =  ((TreeDataNode)obj).toString().toUpperCase();
			   return this.toString().toUpperCase().compareTo(a2);
		   }
		   return i;
	   }
	}
}
