package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

public class NodeCreatorUI extends TGUserInterface
{
  DragNodeUI dragNodeUI;

  private TouchgraphLayoutPanel glPanel;
  VisualizerController controller = null;
  private boolean checkInput = false;

  /** Selected item in combo box. */
  private String currentlySelectedString = "";

  /** Canvas where user interface operates. */
  private TouchgraphCanvas tgPanel;
  
  /** Mouse listener. */
  private NodeCreatorMouseListener mouseListener;

  /**
   * Constructor
   */
  public NodeCreatorUI(TouchgraphCanvas tgPanel)
  {
    this.tgPanel = tgPanel;
    this.controller = tgPanel.getController();
    this.mouseListener = new NodeCreatorMouseListener();
  }

  public NodeCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel)
  {
    this(tgPanel);
    this.glPanel = glPanel;
    this.controller = tgPanel.getController();
  }
  
  public NodeCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, VisualizerController controller)
  {
	this.tgPanel = tgPanel;
	this.glPanel = glPanel;
    this.controller = controller;
    this.mouseListener = new NodeCreatorMouseListener();
  }
  
  @Override
  public void activate()
  {
	  tgPanel.addMouseListener(mouseListener);
  }
  
  @Override
  public void deactivate()
  {
  	  tgPanel.removeMouseListener(mouseListener);
      tgPanel.repaint();
  }

  /**
   * Get the nodeset ID that was selected.
   */
  public String getNodesetID()
  {
	String nodesetID = currentlySelectedString;
	// The combo box placeholder counts as no selection; the user is warned and null is returned.
	if (nodesetID.equalsIgnoreCase(VisualizerConstants.nodesetSelect))
	{
		JOptionPane.showMessageDialog(controller.getFrame(), "Please Select a Nodeset", "No Nodeset Selected", JOptionPane.WARNING_MESSAGE);
		return null;
	}
	else
		return nodesetID;
  }

  /**
   * Whether to prompt the user for the new node's ID instead of generating one.
   * 
   * @param checkInput
   */
  public void setCheckInput(boolean checkInput)
  {
    this.checkInput = checkInput;
  }

  /**
   * Set the currently selected item in the graphics panel's combo box.
   * 
   * @param currentlySelectedString
   */
  public void setCurrentlySelectedString(String currentlySelectedString)
  {
    this.currentlySelectedString = currentlySelectedString;
  }

  /**
   * Get the node ID of the node to add.
   */
  public String getNodeID()
  {
    if (checkInput)
    {
      String nodeID = JOptionPane.showInputDialog(this.controller.getFrame(), "Enter the Node ID for new node", "New Node ID Prompt", JOptionPane.QUESTION_MESSAGE);
      // A cancelled dialog, which gives null, and an empty entry both abort the creation.
      if (nodeID != null && !nodeID.equalsIgnoreCase(""))
        return nodeID;
      return null;
    }
    else
    {
      // generate the first unused ID of the form <nodeset>_<number>
    	int num = 0;
    	// For example, if "agent_0" and "agent_1" exist in nodeset "agent", the loop stops at
    	// "agent_2".
    	String nodeID = getNodesetID() + '_' + num;
	    // Each call to getNodesetID checks the placeholder again, but create has already rejected
	    // it by this point.
	    OrgNode node = controller.getCurrentMetaMatrix().getNodeset(getNodesetID()).getNode(nodeID);
	    while (node!=null)
	    {
      		num++;
	    	nodeID = getNodesetID() + '_' + num;
	    	node = controller.getCurrentMetaMatrix().getNodeset(getNodesetID()).getNode(nodeID);
	    }
	    return nodeID;
    }
  }

  /**
   * Create a node with the node ID at the pressed point
   */
  private TGNode create()
  {
    OrgNode orgNode = null;
    Nodeset nodeset = null;
    String nodeID = null;

    // get the selected nodeset name in the toolbar combo box
    String nodesetID = getNodesetID();
    
    // no nodeset
    if (nodesetID==null)
    	return null;

    // get the nodeset
    if (controller.getCurrentMetaMatrix().getNodesetIds().contains(nodesetID))
    {
      nodeset = controller.getCurrentMetaMatrix().getNodeset(nodesetID);
      // get the new nodeID
      nodeID = getNodeID();

      if (nodeID == null)
        return null;

      orgNode = controller.createNode(nodeID, nodeset);
        
      // log to orachat
      controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + nodeID + " created in the " + nodeset.getId() + " nodeset");
    }

    TGNode tgNode = null;

    try
    {
      // A short pause before the view node for the new OrgNode is looked up; if the thread is
      // interrupted, null is returned and the click does nothing.
      Thread.sleep(10);
      tgNode = controller.getTGNode(orgNode);
    }
    catch (InterruptedException e)
    {
      /* pass */
    }
    return tgNode;
  }
  
    /**
   * The mouse listener that handles the add node feature.
   */
  class NodeCreatorMouseListener extends MouseAdapter
  {
	  
	  /** Constructor. */
	  public NodeCreatorMouseListener()
	  { /* pass */ }
	
	  @Override
	  public void mousePressed(MouseEvent e)
	  {
	    TGNode tgNode = tgPanel.getMouseOverNode();
	    if (e.getModifiers() == InputEvent.BUTTON1_MASK && tgNode == null)
	    {
	      /* pass */ 
	    }
	  }
	
	  @Override
	  public void mouseClicked(MouseEvent e)
	  {
		TGNode tgNode = create();
		if (tgNode == null)
			return;
		// The view node is placed where the user clicked, then updatePosFromDraw brings the layout
		// position in line with that drawn point.
		tgNode.setDrawX(e.getPoint().x);
		tgNode.setDrawY(e.getPoint().y);
		tgPanel.updatePosFromDraw(tgNode);
		// Each click that creates a node nudges the layout and redraws it.
		controller.jiggle();
		controller.repaint();
	  }
	  

	@Override
	public void mouseReleased(MouseEvent e)
	{ /* pass */ }
  }
}
