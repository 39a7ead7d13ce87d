/*
 * Swing dialog for collapsing graph nodes into meta-nodes by nodeset, by the most recent grouping
 * or by an attribute, and for expanding them again. Each single-step creation path first calls
 * expandAllMetaNodes, which expands existing meta-nodes and hands the selected edge-weight option
 * to the MetaNodeManager before the manager builds new ones. The dialog overrides hooks of
 * AttributeMeasureDialog to add its own controls and registers itself as the item listener of the
 * attribute combo box. The multiple-attribute path opens a separate EnhancedAttributeDialog that
 * shares the same manager, and each showing or hiding of this dialog repopulates it from the
 * controller's visible meta-matrix.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * This dialog creates and removes meta-nodes.
 *
 */
public class MetaNodeDialog extends AttributeMeasureDialog {
  private static final String INSTRUCTIONS =
        "<html>Use this dialog to create and remove meta-nodes."+
        "<br>" +
        "<br>A meta-node contains other nodes collapsed into one." +
        "  The area of a meta-node is proportional to the number of nodes it contains." +
        "<br>"+
        "<br>You can create meta-nodes by nodeset, groups, or attributes."; 
  private final MetaNodeManager metaNodeManager;
  private JRadioButton createProportionalEdgeWeights;
  private JRadioButton createAbsoluteEdgeWeights;
  private JRadioButton createBlockModelEdgeWeights;
  private boolean displayAtt = false;
  /**
   * Stays 0 until the first press of "By Attribute...", then remains 1, so only the first press is
   * forced to show the attribute controls and later presses toggle them.
   */
  private int mode = 0; //becomes 1 once the attribute button has been pressed
  private PreferencesModel pModel;
  private JCheckBox checkbox;
  public static final String EDGE_INSTRUCTIONS = "<html>Select how to create links between Meta-Nodes:<br>";
  public MetaNodeDialog(VisualizerFrame frame, MetaNodeManager metaNodeManager, PreferencesModel pModel) {
    super(frame, frame.getController(), true, false, false);
    this.pModel = pModel;
    this.metaNodeManager = metaNodeManager;
    this.setTitle("Meta-Nodes");
  
  }
  
  @Override
  protected void createInstructionControls(final JPanel p) {
    p.add(new JLabel(INSTRUCTIONS));
  }
  @Override
  protected void initializeBeforeControls(final JPanel p) {
    final JButton expandButton = new JButton("Expand all meta-nodes");
    expandButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    p.add(expandButton);
    expandButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        expandAllMetaNodes();
      }
    });
    
    p.add(Box.createVerticalStrut(5));
    
    //Create options for multi-level edges
    createProportionalEdgeWeights = new JRadioButton("Proportion of the maximum possible links");
    createAbsoluteEdgeWeights = new JRadioButton("Absolute count of the links");
    createBlockModelEdgeWeights = new JRadioButton("Block model links and weights");
    p.add(Box.createVerticalStrut(15));
    p.add(new JLabel(EDGE_INSTRUCTIONS));
    p.add(createAbsoluteEdgeWeights);
    p.add(createProportionalEdgeWeights);
    p.add(createBlockModelEdgeWeights);
    // The ButtonGroup makes the three edge options mutually exclusive, and the proportional option
    // starts out selected.
    createProportionalEdgeWeights.setSelected(true);
    ButtonGroup bg = new ButtonGroup();
    bg.add(createProportionalEdgeWeights);
    bg.add(createAbsoluteEdgeWeights);
    bg.add(createBlockModelEdgeWeights);
    
    initializeMetaCreationButtons(p);
  }

  protected void initializeAfterControls(Box optionsBox) {
    // The attribute label and combo box stay hidden until "By Attribute..." is pressed. This
    // relies on createPropertyControls having already assigned these fields, since otherwise they
    // would be null here.
    propertiesLabel.setVisible(false);
    propertiesComboBox.setVisible(false);
  }
  private void initializeMetaCreationButtons(JPanel p) {
    JButton nodesetButton = new JButton("By Nodesets");
    nodesetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        createMetaNodesByNodeset();
      }
    });
    
    JButton groupingButton = new JButton("By Most Recent Grouping");
    groupingButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        createMetaNodesByGrouping();
      }
    });
    
    JButton attPropButton = new JButton("By Attribute...");
    attPropButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Trace: the first press sets displayAtt to true and shows the controls, the second press
        // flips it to false and hides them, and the third press shows them again.
        if(mode != 1) {        
          displayAtt = true;
          propertiesLabel.setVisible(displayAtt);
          propertiesComboBox.setVisible(displayAtt);
          checkbox.setVisible(displayAtt);
        } else {
          //if you push it again, switch views
          displayAtt = !displayAtt;
          propertiesLabel.setVisible(displayAtt);
          propertiesComboBox.setVisible(displayAtt);
          checkbox.setVisible(displayAtt);
        }
        
        
        mode = 1;
      }
    });
    JButton advancedButton = new JButton("By Multiple Attributes...");
    advancedButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        // The separate dialog gets the controller's current meta-matrix, while populate in
        // setVisible uses the visible meta-matrix.
        EnhancedAttributeDialog dialog = new EnhancedAttributeDialog(controller.getFrame(),pModel,controller.getCurrentMetaMatrix(), controller,metaNodeManager);
        dialog.setVisible(true);
      }
    });
    
    Box buttonBox = Box.createVerticalBox();
    buttonBox.setBorder(new TitledBorder("Meta-Node Creation"));
    buttonBox.add(WindowUtils.alignLeft(nodesetButton));
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(WindowUtils.alignLeft(groupingButton));
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(WindowUtils.alignLeft(attPropButton));
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(WindowUtils.alignLeft(advancedButton));
    buttonBox.add(Box.createVerticalStrut(5));
    p.add(Box.createVerticalStrut(15));
    p.add(buttonBox);
  }
  
  @Override
  protected void createPropertyControls(final JPanel p) {       
      p.add(Box.createVerticalStrut(10));       
      propertiesLabel = new JLabel("<html>Select an attribute: ");
      p.add(propertiesLabel);
      propertiesComboBox = new JComboBox<String>();
      propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
      propertiesComboBox.setMaximumRowCount(20);
      // The placeholder is the first item, so the combo box always holds at least one entry.
      propertiesComboBox.addItem("<select>");
      propertiesComboBox.addItemListener(this);
      // propertiesComboBoxItemChanged reads this box to choose between createMetaNodeByProperty,
      // when checked, and createMetaNodeByPropertyNoNull, when unchecked.
      checkbox= new JCheckBox("<html>Funnel nodes without this attribute <br> into a new meta-node");
      p.add(propertiesComboBox);     
      p.add(Box.createVerticalStrut(2));   
      p.add(checkbox);
      checkbox.setVisible(false);
  }
 public void setVisible(boolean bool) {
   super.setVisible(bool);
   // Runs after super.setVisible on both showing and hiding, so the attribute list is refreshed
   // each time the dialog is opened.
   this.populate(controller.getVisibleMetaMatrix());  
 }
  /**
   * Expanding first means the manager works without any earlier meta-nodes and already holds the
   * edge-weight option chosen at the moment of the click.
   */
  private void createMetaNodesByNodeset() {
    expandAllMetaNodes();
    metaNodeManager.createMetaNodeByNodeset();
   
  }
  
  private void createMetaNodesByGrouping() {
    expandAllMetaNodes();
    metaNodeManager.createMetaNodesByGrouping();
  }

  protected void propertiesComboBoxItemChanged() {
    
    expandAllMetaNodes();
    // The selected item is passed on unchanged, including the "<select>" placeholder if that item
    // is the one chosen.
    String attribute = (String)propertiesComboBox.getSelectedItem();
    if(checkbox.isSelected()) {
      metaNodeManager.createMetaNodeByProperty(attribute);      
    } else {
      metaNodeManager.createMetaNodeByPropertyNoNull(attribute);      
    }
  }
  
  /**
   * The edge flags are set after expansion and before any creation call, so the manager's next
   * meta-node build uses the radio choice current at that moment.
   */
  private void expandAllMetaNodes() {
    metaNodeManager.expandAllMetaNodes();
    metaNodeManager.setProportionalEdges(this.getCreateProportionalEdges());
    metaNodeManager.setAbsoluteEdges(this.getAbsolutedEdges());
    metaNodeManager.setBlockModelEdges(this.getBlockModelEdges());
  }
  
  @Override  
  protected void setDefaultBounds() {
    // Places the dialog at the screen's top-left corner with a fixed size of 350 by 550 pixels.
    this.setBounds(0, 0, 350, 550);
  }
  
  /**
   * These getters read the radio buttons live rather than caching a value, so they must not be
   * called before initializeBeforeControls has created the buttons.
   */
  public boolean getCreateProportionalEdges(){
      return this.createProportionalEdgeWeights.isSelected();
  }
  
  public boolean getAbsolutedEdges(){
      return this.createAbsoluteEdgeWeights.isSelected();
  }
  
  public boolean getBlockModelEdges(){
      return this.createBlockModelEdgeWeights.isSelected();
  }
}
