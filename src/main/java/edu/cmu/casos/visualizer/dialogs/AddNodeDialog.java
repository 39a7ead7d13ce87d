package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that creates one or more nodes in a new or an existing nodeset of the current
 * meta-matrix. It stays open after creation, so several batches can be added.
 */
public class AddNodeDialog extends CasosDialog {

    private VisualizerController controller;
    private PreferencesModel model;

    //start allowing the user to select a new or existing nodeset
    private JRadioButton newNodeset;
    private JRadioButton oldNodeset;
    //nodeset inputs
    private JTextField newNodesetID;
    private JComboBox<NodesetType> typeComboBox;
    private JComboBox oldIDBox;
    //box to store the nodeset inputs
    private Box centerbox;
    private Box centerOld;
    private Box centerNew;

    //initial parameters to create nodes
    private JTextField IDfield;
    private LabeledSpinnerComponent spinner;

    public AddNodeDialog(final VisualizerFrame visframe, final PreferencesModel prefsModel) {
        super(visframe, false, prefsModel);
        controller = visframe.getController();
        this.model = prefsModel;
        setTitle("Add Node(s)");
        setLayout(new BorderLayout());
        //start the first box - radio button options
        final Box radioButtonBox = Box.createVerticalBox();
        radioButtonBox.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Must run before setupCenter(), because update() reads the oldNodeset and newNodeset
        // buttons that are created here.
        initNodesetBox(radioButtonBox);
        //create our second box for the node creation parameters
        final Box bottombox = Box.createVerticalBox();
        bottombox.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Builds the ID field and count spinner that create() reads, along with the create and
        // close buttons.
        initNodeBox(bottombox);
        // boxes for choosing an existing or a new nodeset
        centerOld = Box.createVerticalBox();
        centerOld.setBorder(new EmptyBorder(5, 5, 5, 5));
        centerNew = Box.createVerticalBox();
        centerNew.setBorder(new EmptyBorder(5, 5, 5, 5));
        //add our boxes to the panel
        this.add(radioButtonBox, BorderLayout.NORTH);
        this.add(bottombox, BorderLayout.SOUTH);
        // Runs last, because update() needs the radio buttons and both centre boxes to exist
        // already.
        setupCenter();
    }

    private void setupCenter() {
        setupCenterNew();
        setupCenterOld();
        update();
    }

    private void setupCenterNew() {
        final JLabel newLabel = new JLabel("New Nodeset ID:");
        newNodesetID = new JTextField(20);
        // Capping the maximum at the preferred size keeps the field from stretching across the
        // whole horizontal box.
        newNodesetID.setMaximumSize(newNodesetID.getPreferredSize());
        newNodesetID.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent evt) {
                final String text = ((JTextField) evt.getSource()).getText();
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>New nodeset of name " + text + " specified");
            }
        });

        final JLabel comboLabel = new JLabel("Nodeset Class:");
        typeComboBox = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes());
        typeComboBox.setMaximumSize(typeComboBox.getPreferredSize());
        typeComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent evt) {
                final NodesetType nodeset = (NodesetType) ((JComboBox) evt.getSource()).getSelectedItem();
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>New nodeset of class " + nodeset + " specified");
            }
        });

        final Box newBox = Box.createHorizontalBox();
        final Box comboBox = Box.createHorizontalBox();
        newBox.add(newLabel);
        newBox.add(Box.createHorizontalGlue());
        newBox.add(newNodesetID);
        comboBox.add(comboLabel);
        comboBox.add(Box.createHorizontalGlue());
        comboBox.add(typeComboBox);
        centerNew.add(newBox);
        centerNew.add(comboBox);
    	/* Silly situation handling.  best to set everything
    	 * within the box to not be visible.  this allows us to
    	 * toggle visibilities with relative ease
    	 */
        final Component[] c_n = centerNew.getComponents();
        for (final Component element : c_n) {
            element.setVisible(false);
        }
    }

    private void setupCenterOld() {
        // The initial contents come from the current meta-matrix. update() refills the list on
        // every mode switch, so new nodesets appear there too.
        oldIDBox = new JComboBox(controller.getCurrentMetaMatrix().getNodesetIds().toArray());
        oldIDBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                final String id = (String) ((JComboBox) evt.getSource()).getSelectedItem();
            }
        });
        oldIDBox.setMaximumSize(oldIDBox.getPreferredSize());
        final JLabel oldLabel = new JLabel("Nodeset:");
        final Box oldBox = Box.createHorizontalBox();
        oldBox.add(oldLabel);
        oldBox.add(Box.createHorizontalGlue());
        oldBox.add(oldIDBox);
        centerOld.add(oldBox);
    	/* Silly situation handling.  best to set everything
    	 * within the box to not be visible.  this allows us to 
    	 * toggle visibilities with relative ease
    	 */
        final Component[] c_o = centerOld.getComponents();
        for (final Component element : c_o) {
            element.setVisible(false);
        }
    }

    private void update() {
        //we're going to want to populate the box of nodesets...
        final List<String> idBoxArray = controller.getCurrentMetaMatrix().getNodesetIds();
        ComboBoxUtils.populate(oldIDBox, idBoxArray);
        //otherwise the combo box don't look good
        oldIDBox.setMaximumSize(oldIDBox.getPreferredSize());
        if (oldNodeset.isSelected()) {
            centerbox = centerOld;
        }
        else {
            centerbox = centerNew;
        }
        final Component[] c_o = centerOld.getComponents();
        for (final Component element : c_o) {
            element.setVisible(oldNodeset.isSelected());
        }
        final Component[] c_n = centerNew.getComponents();
        for (final Component element : c_n) {
            element.setVisible(newNodeset.isSelected());
        }
        // Adding to CENTER replaces the box that was there before. validate() and repaint() are
        // needed because the layout changed after the dialog was built.
        this.add(centerbox, BorderLayout.CENTER);
        this.validate();
        this.repaint();
    }

    private void initNodesetBox(final Box radioButtonBox) {
        final JLabel newIntials = new JLabel("<html>" + "This window will allow you to create new nodes in a meta-network via the visualizer.<BR>" + "<BR>" + "Note: New nodes and nodesets must have unique names<BR>" + "<BR>" + "<BR>");
        newNodeset = new JRadioButton("Use a new nodeset");
        newNodeset.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                update();
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>Use a new nodeset clicked.");
            }

        });
        oldNodeset = new JRadioButton("Use an existing nodeset");
        oldNodeset.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                update();
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>Use an existing nodeset clicked.");
            }

        });
        //set it to retrieve old nodesets by default
        oldNodeset.setSelected(true);
        //add these to the top box
        radioButtonBox.add(newIntials);
        radioButtonBox.add(oldNodeset);
        radioButtonBox.add(newNodeset);
    	/* create our button group to allow selection of one 
    	 * radio button at a time
    	 */
        final ButtonGroup group = new ButtonGroup();
        group.add(newNodeset);
        group.add(oldNodeset);
    }

    private void initNodeBox(final Box bottombox) {
        bottombox.setSize(180, 50);
        final Box nodeIDBox = Box.createHorizontalBox();
        //create a new jlabel
        final JLabel nodeID = new JLabel("Node ID:");
        //create an accompanying textfield so the user can enter the name of the new node
        IDfield = new JTextField(20);
        IDfield.setMaximumSize(IDfield.getPreferredSize());
        IDfield.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>Node ID input of" + ((JTextField) e.getSource()).getText() + ".");

            }

        });
        //create another horizontal box for adding the number of nodes
        final Box numNodesBox = Box.createHorizontalBox();
        final JLabel createNumNodes = new JLabel("Number to Create:");
        spinner = new LabeledSpinnerComponent("");
        // The count runs from 1 to 1000 in steps of 1, so create() never sees zero or a negative
        // count.
        spinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));
        //add these to their respective horizontal boxes
        nodeIDBox.add(nodeID);
        nodeIDBox.add(Box.createGlue());
        nodeIDBox.add(WindowUtils.alignRight(IDfield));
        numNodesBox.add(createNumNodes);
        numNodesBox.add(Box.createGlue());
        numNodesBox.add(WindowUtils.alignRight(spinner));
        //create buttons to close or actually save your changes to the nodeset(s)
        final JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                close();
            }

        });
        final JButton create = new JButton("Create Node(s)");
        create.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                create();
            }
        });
        //create a new box for these buttons
        final Box buttonBox = Box.createHorizontalBox();
        //add the buttons
        buttonBox.add(create);
        buttonBox.add(Box.createGlue());
        buttonBox.add(close);
        //put all of the other boxes inside the bottombox
        bottombox.add(nodeIDBox);
        bottombox.add(Box.createVerticalStrut(3));
        bottombox.add(numNodesBox);
        bottombox.add(Box.createVerticalStrut(20));
        bottombox.add(buttonBox);

    }

    private void create() {
        final List<OrgNode> nodelist = new ArrayList<OrgNode>();
        Nodeset nodeset = null;
        // Either grab an existing Nodeset, or create a new one
        if (newNodeset.isSelected()) {
            final String nodesetID = newNodesetID.getText();
            final NodesetType type = (NodesetType) typeComboBox.getSelectedItem();
            try {

                // The new nodeset is created before any node. If it throws
                // DuplicateNodesetException, no node is created and only the warning is shown.
                nodeset = controller.getCurrentMetaMatrix().createNodeset(nodesetID, type.getName());
                // check if we need to insert lots of nodes at a time    
                if (spinner.getValue() > 1) {
                    // if so, then add the suffixes   
                    for (int i = 1; i <= spinner.getValue(); i++) {
                        nodelist.add(nodeset.createNode(IDfield.getText() + "_" + i));
                    }
                    controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + spinner.getValue() + " nodes created in the " + nodeset.getId() + " nodeset.");
                }
                // otherwise, just add the node
                else {
                    // In this branch the log entry is written before createNode runs. In the
                    // existing-nodeset branch it is written after.
                    controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + IDfield.getText() + " created in the " + nodeset.getId() + " nodeset.");
                    nodelist.add(nodeset.createNode(IDfield.getText()));
                }
            }
            catch (final DuplicateNodesetException e1) {
                JOptionPane.showMessageDialog(controller.getFrame(), "The nodeset " + nodesetID + " already exists in this meta-network.", "Duplicate Nodeset ID", JOptionPane.WARNING_MESSAGE);
            }
        }

        else {
            final String theID = (String) oldIDBox.getSelectedItem();
            // The nodeset is looked up by the ID currently shown in the combo box.
            nodeset = controller.getCurrentMetaMatrix().getNodeset(theID);
            if (nodeset == null) {
                return;
            }
            // check if we need to insert lots of nodes at a time   
            if (spinner.getValue() > 1) {
                // if so, then add the suffixes    
                for (int i = 1; i <= spinner.getValue(); i++) {
                    nodelist.add(nodeset.createNode(IDfield.getText() + "_" + i));
                }
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + spinner.getValue() + " nodes created in the " + nodeset.getId() + " nodeset.");
            }
            // otherwise, just add the node
            else {
                nodelist.add(nodeset.createNode(IDfield.getText()));
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + IDfield.getText() + " created in the " + nodeset.getId() + " nodeset");
            }
        }

    }

    /**
     * The position and size come from fixed values and do not depend on the screen.
     */
    @Override
    protected void setDefaultBounds() {
        setBounds(120, 130, 200, 500);
    }


    @Override
    public void setVisible(final boolean b) {
        // Logs every show and hide. Unlike AddEdgeDialog, showing the dialog does not reload the
        // nodeset list; the list is refreshed only when the mode changes.
        super.setVisible(b);
        if (b)
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>AddNodeDialog opened.");
        else
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>AddNodeDialog closed.");
    }
}
