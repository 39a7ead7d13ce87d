/*
 * Runs a dialog that collapses the visible network into meta-nodes through a MetaNodeManager,
 * grouping nodes by nodeset class, by the most recent grouping, by one chosen attribute, or
 * through EnhancedAttributeDialog for several attributes. Three radio buttons pick how links
 * between meta-nodes are weighted. Before every creation, expandAllMetaNodes undoes existing
 * meta-nodes and copies the current radio choice into the manager, so each grouping starts from
 * the expanded network with the current weighting. The attribute combo box and its checkbox come
 * from the base class hooks below; they start hidden and are shown or hidden by the By Attribute
 * button.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;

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

public class MetaNodeDialog extends AttributeMeasureDialog {
	private static final String INSTRUCTIONS = "<html>Use this dialog to create and remove meta-nodes." +
	                                           "<br><br>A meta-node contains other nodes collapsed into one." +
	                                           "  The area of a meta-node is proportional to the number of nodes it contains." +
	                                           "<br><br>You can create meta-nodes by node class, groups, or attributes.";
	public static final String EDGE_INSTRUCTIONS = "<html>Select how to create links between Meta-Nodes:<br>";

	private final MetaNodeManager metaNodeManager;
	private JRadioButton createProportionalEdgeWeights;
	private JRadioButton createAbsoluteEdgeWeights;
        private JRadioButton createBlockModelEdgeWeights;

    /**
     * Whether the attribute controls are showing; toggled by the By Attribute button together with
     * mode.
     */
    private boolean displayAtt = false;
    /**
     * Starts at 0 and is set only to 1, after the first press of By Attribute.
     */
    private int mode = 0;
    private PreferencesModel pModel;

    private JCheckBox checkbox;

	public MetaNodeDialog(VisualizerFrame parent,
	                      MetaNodeManager metaNodeManager, PreferencesModel pModel) {
		super (parent, parent.getController(), true, false);
                this.pModel = pModel;
		this.metaNodeManager = metaNodeManager;
		setTitle("Meta-Nodes");
	}

	@Override
	protected void createInstructionControls(JPanel controlBox) {
		controlBox.add(new JLabel( INSTRUCTIONS ));
	}

	@Override
	protected void initializeBeforeControls(final JPanel controlBox) {
		JButton expandAllMetaNodeButton = new JButton("Expand all meta-nodes");
		expandAllMetaNodeButton.setAlignmentX(0f);
		controlBox.add(expandAllMetaNodeButton);
		expandAllMetaNodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					expandAllMetaNodes();
			}
		});
		controlBox.add(Box.createVerticalStrut(5));
                createProportionalEdgeWeights =  new JRadioButton("Proportion of the maximum possible links");
                createAbsoluteEdgeWeights  =  new JRadioButton("Absolute count of the links");
		createBlockModelEdgeWeights = new JRadioButton("Block model links and weights");

                controlBox.add(Box.createVerticalStrut(15));
                controlBox.add(new JLabel(EDGE_INSTRUCTIONS));
                controlBox.add(createAbsoluteEdgeWeights);
                controlBox.add(createProportionalEdgeWeights);
		controlBox.add(createBlockModelEdgeWeights);
                // Proportional weighting is preselected although the absolute option is listed
                // first; the group keeps exactly one option selected.
                createProportionalEdgeWeights.setSelected(true);

                ButtonGroup bg = new ButtonGroup();
                bg.add(createProportionalEdgeWeights);
                bg.add(createAbsoluteEdgeWeights);
		bg.add(createBlockModelEdgeWeights);
        initializeMetaCreationButtons(controlBox);
	}
    /**
     * Hides the attribute label and combo box at startup; the checkbox is already hidden in
     * createPropertyControls.
     */
    protected void initializeAfterControls(Box controlBox) {
        propertiesLabel.setVisible(false);
        propertiesComboBox.setVisible(false);
    }
	
	private void initializeMetaCreationButtons(JPanel controlBox) {
		JButton byNodeClassButton = new JButton("By Node Class");
		byNodeClassButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createMetaNodesByNodeset();
			}
		});

		JButton byGroupingButton = new JButton("By Most Recent Grouping");
		byGroupingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createMetaNodesByGrouping();
			}
		});

		JButton byAttributeButton = new JButton("By Attribute...");
		byAttributeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        // first press shows the attribute controls, later presses toggle them
        displayAtt = (mode != 1) || (!displayAtt );
				propertiesLabel.setVisible(displayAtt);
				propertiesComboBox.setVisible(displayAtt);
				checkbox.setVisible(displayAtt);
				// Trace: first press with mode 0 sets displayAtt true and mode 1; the second press
				// gives !true = false; the third gives true again.
				mode = 1;

				
			}
		});
		
		JButton byManyAttributeButton = new JButton("By Multiple Attributes...");
		byManyAttributeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                            
                            // Each press opens a new dialog on the current meta-matrix with the
                            // same meta-node manager, so multi-attribute grouping is done there.
                            new EnhancedAttributeDialog(controller.getFrame(),
                            pModel,
                            controller.getCurrentMetaMatrix(),
                            controller,
                            metaNodeManager).setVisible(true);

			}
		});

		Box metaNodeCreateBox = Box.createVerticalBox();
		metaNodeCreateBox.setBorder(new TitledBorder("Meta-Node Creation"));
        metaNodeCreateBox.add(WindowUtils.alignLeft(byNodeClassButton));
        metaNodeCreateBox.add(Box.createVerticalStrut(5));

        metaNodeCreateBox.add(WindowUtils.alignLeft(byGroupingButton));
        metaNodeCreateBox.add(Box.createVerticalStrut(5));

		metaNodeCreateBox.add(WindowUtils.alignLeft(byAttributeButton));
		metaNodeCreateBox.add(Box.createVerticalStrut(5));

		metaNodeCreateBox.add(WindowUtils.alignLeft(byManyAttributeButton));
		metaNodeCreateBox.add(Box.createVerticalStrut(5));

		controlBox.add(Box.createVerticalStrut(15));
		controlBox.add(metaNodeCreateBox);
	}
	
	/**
	 * Builds the attribute controls: a combo box starting with a "<select>" entry, with this
	 * dialog as its item listener, and the funnel checkbox.
	 */
	protected void createPropertyControls(JPanel controlBox){
        controlBox.add(Box.createVerticalStrut(10));
		propertiesLabel = new JLabel("<html>Select an attribute: ");
		controlBox.add(propertiesLabel);
		propertiesComboBox = new JComboBox();
		propertiesComboBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		propertiesComboBox.setMaximumRowCount(20);
		propertiesComboBox.addItem("<select>");
		propertiesComboBox.addItemListener(this);

        checkbox = new JCheckBox("<html>Funnel nodes without this attribute <br> into a new meta-node");
		controlBox.add(propertiesComboBox);
        controlBox.add(Box.createVerticalStrut(2));
        controlBox.add(checkbox);
        checkbox.setVisible(false);
		
	}

	/**
	 * Repopulates the controls from the visible meta-matrix on every call, whether the dialog is
	 * being shown or hidden.
	 */
	public void setVisible(final boolean b) {
		super.setVisible(b);
		populate(controller.getVisibleMetaMatrix());
	}
	
	private void createMetaNodesByNodeset() {
		expandAllMetaNodes();
		metaNodeManager.createMetaNodeByNodeset();
	}
	
	private void createMetaNodesByGrouping() {
		expandAllMetaNodes();
		metaNodeManager.createMetaNodesByGrouping();
	}
	
/**
 * Expands existing meta-nodes first, then groups by the selected attribute; with the checkbox
 * selected it calls createMetaNodeByProperty, otherwise createMetaNodeByPropertyNoNull.
 */
protected void propertiesComboBoxItemChanged() {
	expandAllMetaNodes();
        if(checkbox.isSelected()){
        String selectedProperty = (String)propertiesComboBox.getSelectedItem();
        metaNodeManager.createMetaNodeByProperty(selectedProperty);}
        else{
        String selectedProperty = (String)propertiesComboBox.getSelectedItem();
        metaNodeManager.createMetaNodeByPropertyNoNull(selectedProperty);
        }

	}
	
	/**
	 * Each creation path calls this first, so the three weighting flags the manager uses always
	 * match the radio buttons at the moment of creation.
	 */
	private void expandAllMetaNodes(){
		metaNodeManager.expandAllMetaNodes();
		metaNodeManager.setProportionalEdges(getCreateProportionalEdges());
		metaNodeManager.setAbsoluteEdges(getAbsolutedEdges());
		metaNodeManager.setBlockModelEdges(getBlockModelEdges());
	}

    @Override
    protected void setDefaultBounds() {
        setBounds(0,0,350,550);
    }

	/**
	 * These three getters read the radio group, so exactly one of them returns true at a time.
	 */
	public boolean getCreateProportionalEdges(){
		return createProportionalEdgeWeights.isSelected();
	}
	
	public boolean getAbsolutedEdges() {
		return createAbsoluteEdgeWeights.isSelected();
	}
	
	public boolean getBlockModelEdges() {
		return createBlockModelEdgeWeights.isSelected();
	}
}
