/*
 * Builds a dialog that generates a random network of a chosen topology and stores it in a new or
 * existing meta-network. The constructor picks default algorithm parameters for the topology, then
 * builds and lays out the meta-network selector, the source and target nodeset controls, the
 * parameter panel and the output-name field. On Create, computeButtonClicked resolves the
 * meta-network, gets or creates the nodesets, and validates the output name. It then has
 * generateBoolGraph produce a boolean graph from the panel's parameters, which GraphGeneration
 * turns into a network. The nested Topology enum says whether a target nodeset is needed, and the
 * two nested controls let the user pick an existing nodeset or define a new one.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.view.HeaderView;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.MetaMatrixSelector;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.oradll.GraphGeneration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Stays open after each Create, so several networks can be generated in a row; only the Close
 * button disposes it.
 */
public class RandomGraphDialog extends OkayCancelCasosDialog {

    OraController oraController;
    /**
     * Starts as the topology's defaults from defineParameters, and is replaced by the panel's
     * values on each generation.
     */
    GraphGeneration.GenerateGraphParameterList parameters;


    MetaMatrixSelector metaMatrixSelector;
    NewOrExistingNodesetControl sourceNodesetControl;
    NewOrExistingNodesetControl targetNodesetControl;

    /**
     * Built from the default parameters and read again on every Create.
     */
    GenerateGraphDialog.ParameterPanel parameterPanel;
    /** Identifies the type of graph the user wants to generate. */
    Topology topology;



    JTextField outputGraphId;

    public RandomGraphDialog(OraController oraController, PreferencesModel preferencesModel,
                             Topology topology) {
        super(oraController.getOraFrame(), false, preferencesModel);
        this.oraController = oraController;
        this.topology = topology;
        // Must run before createControls, because the parameter panel is built from this list.
        parameters = defineParameters();

        setTitle(topology.title);
        // Keeps the dialog open after Create so the user can generate more networks.
        setCloseAfterOkay(false);

        setResizable(true);
        createControls();
        layoutControls();
    }

    @Override
    public void setTitle(String title) {
        // The constructor calls this before createControls, so the selector is still null then;
        // later calls also rename the default id of a new meta-network.
        super.setTitle(title);
        if (metaMatrixSelector != null) {
            metaMatrixSelector.setCreateNewId(title);
        }
    }

    public GraphGeneration.GenerateGraphParameterList getParameters() {
        return parameters;
    }

    public Topology getTopology() {
        return topology;
    }

    public void setTopology(Topology topology) {
        this.topology = topology;
    }

    private void createControls() {
        metaMatrixSelector = new MetaMatrixSelector();
        metaMatrixSelector.setInstructions("<html><b>Select where to create the random network:");
        // Topology.toString returns the title, so the default id matches the dialog title, for
        // example "Scale Free".
        metaMatrixSelector.setCreateNewId(topology.toString());

        sourceNodesetControl = new NewOrExistingNodesetControl();
        targetNodesetControl = new NewOrExistingNodesetControl();

        parameterPanel =new  GenerateGraphDialog.ParameterPanel(parameters);
        // Default output name, for example "Small World network".
        outputGraphId = new JTextField(topology.toString() + " network");
    }

    private void layoutControls() {
        Box panel = new Box(BoxLayout.Y_AXIS);
        panel.add(WindowUtils.alignLeft(metaMatrixSelector));
        panel.add(Box.createVerticalStrut(10));

        // Only bimodal topologies (Erdos-Renyi) show a target nodeset; unimodal ones use the
        // source nodeset alone, and the target control stays unused.
        if (getTopology().isBimodal()) {
            panel.add(WindowUtils.alignLeft("<html><b>Select the nodeset for the new network:"));
            panel.add(Box.createVerticalStrut(10));
            Box sourceBox = Box.createVerticalBox();
            sourceBox.setBorder(new TitledBorder("Source nodeset"));
            sourceBox.add(WindowUtils.alignLeft(sourceNodesetControl));

            Box targetBox = Box.createVerticalBox();
            targetBox.setBorder(new TitledBorder("Target nodeset"));
            targetBox.add(WindowUtils.alignLeft(targetNodesetControl));


            Box nodesetBox = Box.createHorizontalBox();
            nodesetBox.add(sourceBox);
            nodesetBox.add(Box.createHorizontalStrut(5));

            nodesetBox.add(targetBox);
            panel.add(WindowUtils.alignLeft(nodesetBox));

        }
        else {
            panel.add(WindowUtils.alignLeft("<html><b>Select the nodeset for the new network:"));
            // Indents the single control to line up under its heading, since there is no titled
            // box here.
            sourceNodesetControl.setBorder(new EmptyBorder(10, 25, 0, 0));
            panel.add(WindowUtils.alignLeft(sourceNodesetControl));
        }
        panel.add(Box.createVerticalStrut(10));


        parameterPanel.setBorder(new EmptyBorder(0, 20, 0, 0));
        panel.add(WindowUtils.alignLeft("<html><b>Select the algorithm parameters:"));
        panel.add(Box.createVerticalStrut(5));
        panel.add(WindowUtils.wrapLeft(parameterPanel));
        panel.add(Box.createVerticalStrut(15));




        panel.add(WindowUtils.alignLeft("<html><b>Enter an output network name:"));
        panel.add(WindowUtils.alignLeft(outputGraphId));
        panel.add(Box.createVerticalStrut(3));
        panel.add(Box.createVerticalStrut(10));

        setNorthComponent(panel);

        setOkayButtonText("Create");
        setCancelButtonText(" Close ");

        addCancelButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeButtonClicked();
            }
        });

        // The Create handler is wrapped by BusyCursor.createListener together with the main frame.
        addOkayButtonListener(BusyCursor.createListener(oraController.getOraFrame(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                computeButtonClicked();
            }
        }));

        // Runs last, after all controls exist, because the selector's listeners populate the
        // nodeset controls.
        populateOrganizations();
    }

    private void populateOrganizations() {

        // The choices are the meta-networks of the dataset model's keyframe series.
        List metaMatrices = oraController.getDatasetModel().getKeyframeSeries().asList();
        metaMatrixSelector.populateControls(metaMatrices);

        // A new meta-network has no nodesets yet, so choosing to create one turns off the
        // existing-nodeset choice on both controls.
        metaMatrixSelector.addCreateNewActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sourceNodesetControl.setChooseExistingEnabled(
                        metaMatrixSelector.isUseExistingMetaMatrix());
                targetNodesetControl.setChooseExistingEnabled(
                        metaMatrixSelector.isUseExistingMetaMatrix());
            }
        });

        metaMatrixSelector.addUseExistingButtonActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                sourceNodesetControl.setChooseExistingEnabled(
                        metaMatrixSelector.isUseExistingMetaMatrix());
                targetNodesetControl.setChooseExistingEnabled(
                        metaMatrixSelector.isUseExistingMetaMatrix());

                // Fills both nodeset lists from the selected meta-network when the user switches
                // to an existing one; with no selection the lists keep their old contents.
                MetaMatrix metaMatrix = metaMatrixSelector.getSelectedExistingMetaMatrix();
                if (metaMatrix != null) {
                    sourceNodesetControl.populate(metaMatrix);
                    targetNodesetControl.populate(metaMatrix);
                }

            }
        });

        // Refreshes both nodeset lists whenever a different existing meta-network is picked.
        metaMatrixSelector.addUseExistingActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MetaMatrix metaMatrix = metaMatrixSelector.getSelectedExistingMetaMatrix();
                if (metaMatrix != null) {
                    sourceNodesetControl.populate(metaMatrix);
                    targetNodesetControl.populate(metaMatrix);
                }
            }
        });
    }

    /**
     *  Dispose of the dialog when the close button is clicked. This ends the workflow.
     */
    protected void closeButtonClicked() {
        dispose();
    }

    /**
     * Create the nodeset or look up an existing nodeset based on user input.
     * Generate an exception if the nodeset can't be created. If the nodeset already exists
     * with the correct size, it will be returned.
     * @param metaMatrix  The meta-network that holds the nodeset.
     * @param sourceControl  The nodeset control that specifies to get or create a nodeset.
     * @return  The newly created or existing nodeset.
     * @throws Exception if the nodeset can't be created.
     */
    private Nodeset getOrCreateNodeset(MetaMatrix metaMatrix, NewOrExistingNodesetControl sourceControl)
                                       throws Exception {
        Nodeset sourceNodeset = null;
        // An existing nodeset is used as it is, whatever its size, because the size spinner
        // applies only to new nodesets.
        if (sourceControl.isExisting()) {
            sourceNodeset = sourceControl.getExistingNodeset();
        }
        else {
            // If the nodeset exists and is the correct size, generate the graph using the existing nodeset.
            sourceNodeset = metaMatrix.getNodeset(sourceControl.getNewNodesetId());
            if (sourceNodeset != null) {
                // A name match alone is not enough: asking for "Agent" with 100 nodes when "Agent"
                // already has 50 throws. computeButtonClicked shows that message and stops.
                if (sourceNodeset.getSize() != sourceControl.getNewNodesetSize()) {
                    throw new Exception("The nodeset with name " + sourceNodeset.getId() +
                        " already exists and with a different size than the one requested to create.");
                }
            }
            else {
                // Only reached when no nodeset has the requested id, so the new nodeset takes the
                // id, type and size from the control.
                sourceNodeset = metaMatrix.createNodeset(sourceControl.getNewNodesetId(),
                        sourceControl.getNewNodesetType(), sourceControl.getNewNodesetSize());
            }
        }
        return sourceNodeset;
    }

    /**
     * The compute button was clicked. Get the selected user parameters and generate
     * the graph using the selected algorithm.
     *
     * The output network name is validated against the MetaMatrix before
     * the graph is generated.
     */
    protected void computeButtonClicked() {
        MetaMatrix metaMatrix;
        if (metaMatrixSelector.isCreateNewMetaMatrix()) {
            // The new meta-network is added to the dataset model only after the graph is created,
            // so any earlier failure leaves the model unchanged.
            metaMatrix = new MetaMatrix(metaMatrixSelector.getCreateNewId());
        }
        else {
            metaMatrix = metaMatrixSelector.getSelectedExistingMetaMatrix();
        }


        Nodeset sourceNodeset = null;
        try {
            // Each failure shows a message and returns before anything else is created; an
            // existing meta-network may already hold a newly created source nodeset by then.
            sourceNodeset = getOrCreateNodeset(metaMatrix, sourceNodesetControl);
        }
        catch (DuplicateNodesetException e1) {
            JOptionPane.showMessageDialog(this, "Could not get or create the source nodeset.");
            return;
        }
        catch (Exception e1) {
            JOptionPane.showMessageDialog(this, "Could not create the source nodeset: " + e1.getMessage());
            return;
        }

        // When the network is only unimodal, set the target nodeset to be the source nodset.
        // That way, when it is passed into the graph creation method, it can be ignored.
        Nodeset targetNodeset = sourceNodeset;

        // When the network is bimodal, read the user specifications to get or create the target nodeset.
        if (getTopology().isBimodal()) {
            try {
                targetNodeset = getOrCreateNodeset(metaMatrix, targetNodesetControl);
            }
            catch (DuplicateNodesetException e1) {
                JOptionPane.showMessageDialog(this, "Could not get or create the target nodeset.");
                return;
            }
            catch (Exception e1) {
                JOptionPane.showMessageDialog(this, "Could not create the target nodeset: " + e1.getMessage());
                return;
            }
        }

        // The output name is checked against the target meta-network before generation runs, so a
        // rejected name costs no computation.
        if (validateUserInput(metaMatrix)) {
            GraphGeneration.BoolGraph boolGraph = generateBoolGraph(sourceNodeset, targetNodeset);
            // A null errorMessage is the success signal; otherwise the message is shown and
            // nothing is added.
            if (boolGraph.errorMessage == null) {
                try {
                    GraphGeneration.createGraphFromBoolGraph(boolGraph,  metaMatrix,
                    		getOutputGraphId(), sourceNodeset, targetNodeset);
                }
                catch (DuplicateGraphException e) {
                    JOptionPane.showMessageDialog(this,  "<html>Could not create the random network: " + e.getMessage());
                    return;
                }
                // Existing meta-networks are already in the dataset model, so only a newly created
                // one is added.
                if (metaMatrixSelector.isCreateNewMetaMatrix()) {
                    oraController.getDatasetModel().add(metaMatrix);
                }
                // Refreshes the selector so a newly added meta-network and its nodesets can be
                // chosen for the next Create.
                populateOrganizations();
            }
            else {
                JOptionPane.showMessageDialog(this,  "<html>Could not create the random network: " + boolGraph.errorMessage);
            }
        }
    }


    private String getOutputGraphId() {
        return outputGraphId.getText();
    }

    private boolean validateUserInput(MetaMatrix metaMatrix) {
        return MetaMatrixGuiUtils.validateNetworkId(this, metaMatrix, getOutputGraphId());
    }

    /**
     * Get the default algorithm parameters for the topology.
     * @return  The parameter list, or null for an unknown topology.
     */
    private GraphGeneration.GenerateGraphParameterList defineParameters(){
        GraphGeneration.GenerateGraphParameterList parameters = null;

        // Each topology constant has its own branch, so a new constant needs a branch here and in
        // generateBoolGraph, or parameters stays null.
        if (getTopology() == Topology.CorePeriphery) {
            // Add algorithm information for Core-Periphery
            parameters = GraphGeneration.getCorePeripheryGraphParameters();

        } else if (getTopology() == Topology.ScaleFree) {
            // Add algorithm information for Generate Scale Free graph
            parameters = GraphGeneration.getScaleFreeGraphParameters();

        } else if (getTopology() == Topology.Lattice) {
            // Add algorithm information for Generate Lattice graph
            parameters = GraphGeneration.getLatticeGraphParameters();

        } else if (getTopology() == Topology.ErdosRenyi) {
            // Add algorithm information for Generate Erdos Graph
            parameters = GraphGeneration.getErdosGraphParameters();

        }
        else if (getTopology() == Topology.SmallWorld) {
            // Add algorithm information for Generate Small World graph
            parameters = GraphGeneration.getSmallWorldGraphParameters();

        }
        else if (getTopology() == Topology.Cellular) {
            // Add algorithm information for Generate Cellular graph
            parameters = GraphGeneration.getCellularGraphParameters();

        }

        return parameters;
    }



    /**
     * Generate the graph for the topology using the parameters from the parameter panel.
     */
    GraphGeneration.BoolGraph generateBoolGraph(Nodeset sourceNodeset, Nodeset targetNodeset) {
       // Reads the panel's current values and stores them in the field, so getParameters returns
       // the last-used values after a Create.
       parameters = parameterPanel.getGraphParameters();
       GraphGeneration.BoolGraph boolGraph = null;

       // For unimodal topologies the target is the source, so only the source size matters.
       int numNodes = sourceNodeset.getSize();
       if (getTopology() == Topology.CorePeriphery) {
           // Add algorithm information for Core-Periphery
           boolGraph = GraphGeneration.createCorePeripheryGraph(numNodes,  parameters);

       } else if (getTopology() == Topology.ScaleFree) {
           // Add algorithm information for Generate Scale Free graph
           boolGraph = GraphGeneration.createScaleFreeGraph(numNodes,  parameters);

       } else if (getTopology() == Topology.Lattice) {
           // Add algorithm information for Generate Lattice graph
           boolGraph = GraphGeneration.createLatticeGraph(numNodes,  parameters);

       } else if (getTopology() == Topology.ErdosRenyi) {
           // Add algorithm information for Generate Erdos Graph
           boolGraph = GraphGeneration.createErdosGraph(sourceNodeset.getSize(), targetNodeset.getSize(),
        		   parameters);

       }
       else if (getTopology() == Topology.SmallWorld) {
           // Add algorithm information for Generate Small World graph
           boolGraph = GraphGeneration.createSmallWorldGraph(numNodes,  parameters);

       }
       else if (getTopology() == Topology.Cellular) {
           // Add algorithm information for Generate Cellular graph
           boolGraph = GraphGeneration.createCellularGraph(numNodes,  parameters);

       }
       return boolGraph;
    }



    @Override
    protected void setDefaultBounds() {
        // Default window size of 450 by 600 pixels; the dialog is resizable.
        setSize(450, 600);
    }

    /**
     * The topologies for which networks can be generated
     * and for which the user can specify parameters.
     */
    public enum Topology {

        /**
         * The flag is true only for ErdosRenyi, and it decides whether the target nodeset controls
         * are shown and read.
         */
        ErdosRenyi("Erdos-Renyi", true), ScaleFree("Scale Free", false),
        Cellular("Cellular", false), Lattice("Lattice", false),
        CorePeriphery("Core Periphery", false),
        SmallWorld("Small World", false);

        private final String title;
        private boolean bimodal;

        Topology(String title, boolean bimodal) {
            this.title = title;
            this.bimodal = bimodal;
        }
        public boolean isBimodal() {
            return bimodal;
        }

        @Override
        public String toString() {
            return title;
        }
    }


    /**
     * A nodeset control that adds the ability to specify an existing
     * nodeset from a populated list.
     *
     */

    public static class NewOrExistingNodesetControl extends WindowUtils.VerticalBoxPanel {

        /**
         * Pairs the "Existing:" radio button with the nodeset combo box.
         */
        protected ButtonLabeledComponent<JRadioButton, JComboBox> existingComponent;
        protected JRadioButton existingButton;
        protected JComboBox existingNodesetCombobox;


        /**
         * Passed on to NewNodesetControl to decide whether the size spinner appears.
         */
        protected boolean showSpinner;

        protected JRadioButton newButton;
        protected NewNodesetControl newNodesetControl;



        public NewOrExistingNodesetControl() {
            this(true);
        }

        public NewOrExistingNodesetControl(boolean showSpinner) {
            this.showSpinner = showSpinner;
            createControls();
            layoutControls();
        }

        protected void createControls() {

        	existingButton = new JRadioButton("Existing:", false);
            existingNodesetCombobox = new JComboBox();
            existingComponent = new ButtonLabeledComponent(existingButton, existingNodesetCombobox);
            // Disabled until populate finds a meta-network with at least one nodeset.
            existingComponent.setEnabled(false);


            newButton = new JRadioButton("Create the nodeset:", true);
            newNodesetControl = new NewNodesetControl(showSpinner);



        }

        protected void layoutControls() {

            add(WindowUtils.wrapLeft(existingComponent));

            strut(3);

            alignLeft(newButton);
            indentLeft(newNodesetControl, 25);

            // The group makes the existing and new choices mutually exclusive.
            ButtonGroup sourceButtonGroup = new ButtonGroup();
            sourceButtonGroup.add(existingButton);
            sourceButtonGroup.add(newButton);

            // Registers the new-nodeset fields as receivers of newButton's trigger and enables
            // them at the start, matching newButton being selected at construction.
            ButtonTriggerEnable newButtonTriggerEnable = new ButtonTriggerEnable(newButton);
            newButtonTriggerEnable.addReceiver(newNodesetControl);
            newButtonTriggerEnable.enableReceivers(true);

        }

        public void populate(MetaMatrix metaMatrix) {
            // Clears the old list first, so switching meta-networks never mixes in nodesets from
            // the previous one.
            existingNodesetCombobox.removeAllItems();
            for (Nodeset nodeset : metaMatrix.getNodesets()) {
                existingNodesetCombobox.addItem(nodeset);
            }

            // With zero nodesets the existing choice is disabled and "Create the nodeset" is
            // selected; with one or more, the existing choice is enabled and selected.
            boolean selected = metaMatrix.getNodesetCount() > 0;
            existingComponent.setEnabled(selected);
            (selected ? existingButton : newButton).setSelected(true);
        }

        public void setChooseExistingEnabled(boolean isEnabled) {
            // Turning the existing choice off selects the new-nodeset button, so the nodeset comes
            // from the new-nodeset fields.
            existingComponent.setEnabled(isEnabled);
            newButton.setSelected(! isEnabled);
        }

        public boolean isExisting() {
            return existingComponent.isSelected();
        }

        public Nodeset getExistingNodeset() {
            // The combo box holds Nodeset objects added by populate, so the cast holds; it returns
            // null if nothing is selected.
            return (Nodeset)existingNodesetCombobox.getSelectedItem();
        }

        public String getNewNodesetId() {
            return newNodesetControl.getId();
        }

        public String getNewNodesetType() {
            return newNodesetControl.getType();
        }

        public int getNewNodesetSize() {
            // Reads the spinner even when it is hidden, so the default of 100 applies then.
            return newNodesetControl.getNumberOfNodes();
        }

        public AbstractButton getNewButton() {
        	return newButton;
        }

        public NewNodesetControl getNewNodesetControl() {
        	return newNodesetControl;
        }

        public AbstractButton getExistingButton() {
        	return existingButton;
        }

        public JComboBox getExistingComboBox() {
        	return existingNodesetCombobox;
        }
    }

    public static class NewNodesetControl extends HeaderView.NodesetIdControl {
        protected JSpinner sizeSpinner;
        protected final boolean showSpinner;


        public NewNodesetControl() {
            this(true);
        }

        public NewNodesetControl(boolean showSpinner) {
            // Assigned before initialize, since layoutControls reads it when it decides whether to
            // add the spinner.
            this.showSpinner = showSpinner;
            initialize(OrganizationFactory.NodesetType.getCanonicalTypes());
            // New nodesets default to the Agent type.
            super.setType(OrganizationFactory.NodesetType.Agent);
        }

        public NewNodesetControl(String[] nodesetTypes, boolean showSpinner) {
            this.showSpinner = showSpinner;
            initialize(nodesetTypes);
            super.setType(OrganizationFactory.NodesetType.Agent);
        }


        @Override
        protected void createControls() {
            super.createControls();
            sizeSpinner = new JSpinner();
            // Starts at 100 nodes and allows 0 to 1,000,000 in steps of 1, so a size of zero can
            // be requested.
            sizeSpinner.setModel(new SpinnerNumberModel(100,
                    0, 1000000, 1));

        }

        @Override
        protected void layoutControls() {
            super.layoutControls();
            if (showSpinner) {
                // Without the spinner the size cannot be edited, but getNumberOfNodes still
                // returns the model value.
                add("size:", sizeSpinner);
            }
        }

        /** Set the text of the label to the size spinner. */
        public void setSizeLabel(String resourceId) {
            setLabel(2, resourceId);
        }

        public int getNumberOfNodes() {
            // The cast holds because createControls installs a SpinnerNumberModel.
            return ((SpinnerNumberModel)sizeSpinner.getModel()).getNumber().intValue();
        }

        public void setNumberOfNodes(int numberOfNodes) {
            ((SpinnerNumberModel)sizeSpinner.getModel()).setValue(numberOfNodes);
        }

    }
}
