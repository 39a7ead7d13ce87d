package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.orgahead.controller.DynadsController;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 <p>
 Base class for all panels displayed at the DynadsDialog that define behaviour
 for the panel.
 */
class DynadsPanel extends JPanel {
  private final WorkflowItem workflowItem;
  protected final DynadsController dynadsController;

/**
 @param workflowItem is the workflow to use to interact with simulation.
 */
public DynadsPanel(WorkflowItem workflowItem, DynadsController dynadsController){
    super(new BorderLayout());
    setDescription(workflowItem.getDescription());
    this.workflowItem = workflowItem;
    this.dynadsController = dynadsController; 
}

/**
 Sets the description (really just the label for now).
 @param description is the text to describe the panel and what it does.
 */
public void setDescription(String description){
    Box vBox = Box.createVerticalBox();
    vBox.add(new JLabel(description));
    vBox.add(Box.createVerticalStrut(10));    // add some spacing
    add(vBox, BorderLayout.NORTH);
}
/**
 @return the workflow item.
 */
public WorkflowItem getWorkflowItem(){
    return workflowItem;
}
/**
 Returns true if the content on the panel is valid; false otherwise.
 @return true if the content is valid.
 */
public boolean isValidState(){
    return true;
}
/**
 Executes the next step of the workflow.
 @return true if the execute succeeded.
 */
public boolean execute() {
    return false;
}
}
