/*
 * Dialog for generating a random network of a chosen topology into a new or existing MetaMatrix.
 * Choosing a topology runs configureByTopology, which loads that topology's cached parameter list,
 * rebuilds the nodeset and parameter panels, and resets the title and output names.
 * createOutputGraph takes the target MetaMatrix and graph id, resolves or creates the source
 * nodeset (and a separate target nodeset only for a bimodal topology with the checkbox ticked),
 * then generateBoolGraph runs the matching GraphGeneration factory on the panel's parameters.
 * Every failure is shown in a message dialog and stops the run without adding a graph, and the
 * dialog stays open after each creation.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.random;

import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.dll.GraphGeneration.BoolGraph;
import edu.cmu.casos.dll.GraphGeneration.GenerateGraphParameterList;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.GenerateGraphDialog.ParameterPanel;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.AbstractGraphGenerationDialog;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * A dialog for creating networks at random.
 *
 */
public class RandomGraphDialog extends AbstractGraphGenerationDialog {

    /**
     * Topology chooser; its listener is kept in the next field so initialize(Topology) can detach
     * it while changing the selection in code.
     */
    private JComboBox<Topology> topologySelector;
    private ItemListener topologySelectorItemListener;
    /**
     * Current parameter list, replaced by configureByTopology with the cached list for the
     * topology and by generateBoolGraph with the panel's edited values.
     */
    private GenerateGraphParameterList parameters = new GenerateGraphParameterList();

    /**
     * Shown only for bimodal topologies; when ticked, the target nodeset control is used
     * separately from the source one.
     */
    private JCheckBox bimodalControl;
    private NewOrExistingNodesetControl sourceNodesetControl;
    private NewOrExistingNodesetControl targetNodesetControl;
    private NodesetSelectorPanel nodesetSelectorPanel;

    private ParameterPanel parameterPanel;

    /**
     * Parameter lists per topology, filled lazily by createGraphParameters, so switching back to a
     * topology reuses the list stored for it instead of fetching defaults again.
     */
    private EnumMap<Topology, GenerateGraphParameterList> topologyGraphParametersMap =
            new EnumMap<Topology, GenerateGraphParameterList>(Topology.class);

    /**
     * Closing disposes the dialog, and setCloseAfterOkay(false) keeps it open after Create so
     * several networks can be made in a row; initialize() runs after these window settings.
     */
    public RandomGraphDialog(OraController oraController, PreferencesModel preferences) {
        super(oraController);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCloseAfterOkay(false);
        setResizable(true);
        initialize();
    }

    /**
     * Return the currently selected topology.
     * 
     * @return the selected topology
     */
    public Topology getTopology() {
        return (Topology) topologySelector.getSelectedItem();
    }

    /**
     * Initialize the dialog based on the given topology.
     * 
     * @param topology
     */
    public void initialize(Topology topology) {
        // Detaching the listener stops setSelectedItem from triggering configureByTopology; the
        // explicit call below then runs exactly once, even when the topology was already selected
        // and no item event would fire.
        topologySelector.removeItemListener(topologySelectorItemListener);
        topologySelector.setSelectedItem(topology);
        topologySelector.addItemListener(topologySelectorItemListener);
        configureByTopology();
    }

    private void configureByTopology() {
        final Topology topology = getTopology();
        // Parameters must be replaced before parameterPanel.initialize below, which is given this
        // new list.
        parameters = createGraphParameters();
        populate();
        setTitle(topology.title);
        nodesetSelectorPanel.initialize();
        parameterPanel.initialize(parameters);
        outputMetaMatrixSelector.setCreateNewId(topology.toString());
        // For example, Scale Free gives the default output id "Scale Free network".
        outputGraphId.setText(topology.toString() + " network");

        // Show/hide parameter controls for Erdos-Renyi networks based on if the nodesets are different.
        configureErdosRenyiControls(bimodalControl.isSelected());
        // Needed because the nodeset and parameter panels had their children removed and re-added.
        revalidate();
        repaint();
    }

    @Override
    public void reset() {
        // Also clears both nodeset controls, which the superclass reset does not know about.
        super.reset();
        sourceNodesetControl.reset();
        targetNodesetControl.reset();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Guards against calls made before outputMetaMatrixSelector exists; otherwise the
        // new-MetaMatrix id follows the title.
        if (outputMetaMatrixSelector != null) {
            outputMetaMatrixSelector.setCreateNewId(title);
        }
    }

    /**
     * @return the parameters
     */
    public GenerateGraphParameterList getParameters() {
        return parameters;
    }

    /* --------------------- initialization --------------------- */

    @Override
    protected void createControls() {
        // Called first; the listeners below attach to outputMetaMatrixSelector, which this method
        // does not create.
        super.createControls();

        bimodalControl =
                new JCheckBox("Create bi-modal network (i.e. different source and target nodesets)", false);
        sourceNodesetControl = new NewOrExistingNodesetControl();
        targetNodesetControl = new NewOrExistingNodesetControl();
        nodesetSelectorPanel = new NodesetSelectorPanel();
        // Built with the initial empty list; configureByTopology later gives it the topology's
        // real parameters.
        parameterPanel = new ParameterPanel(parameters);
        outputGraphId = new JTextField();

        setOkayButtonText("Create");
        setCancelButtonText(" Close ");
        addCancelButtonListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Close only disposes the dialog; nothing is generated.
                closeButtonClicked();
            }

        });

        topologySelector = new JComboBox<Topology>(Topology.values());
        // Swing fires this for both the deselection and the selection of a change, so
        // configureByTopology runs twice per switch; that repeats harmlessly because the parameter
        // list comes from the cache.
        topologySelectorItemListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                configureByTopology();
            }

        };
        topologySelector.addItemListener(topologySelectorItemListener);

        // Choosing existing nodesets is only possible when using an existing MetaMatrix.
        outputMetaMatrixSelector.addCreateNewActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Existing nodesets can only be picked when the output goes into an existing
                // MetaMatrix.
                sourceNodesetControl.setChooseExistingEnabled(outputMetaMatrixSelector.isUseExistingMetaMatrix());
                targetNodesetControl.setChooseExistingEnabled(outputMetaMatrixSelector.isUseExistingMetaMatrix());
            }

        });
        outputMetaMatrixSelector.addUseExistingButtonActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                sourceNodesetControl.setChooseExistingEnabled(outputMetaMatrixSelector.isUseExistingMetaMatrix());
                targetNodesetControl.setChooseExistingEnabled(outputMetaMatrixSelector.isUseExistingMetaMatrix());
                // Refill both nodeset choices from the chosen MetaMatrix; skipped when none is
                // selected.
                MetaMatrix selectedExistingMetaMatrix = outputMetaMatrixSelector.getSelectedExistingMetaMatrix();
                if (selectedExistingMetaMatrix != null) {
                    sourceNodesetControl.populate(selectedExistingMetaMatrix);
                    targetNodesetControl.populate(selectedExistingMetaMatrix);
                }
            }

        });
        outputMetaMatrixSelector.addUseExistingActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Picking a different existing MetaMatrix refreshes both nodeset lists to that
                // MetaMatrix's nodesets.
                MetaMatrix selectedExistingMetaMatrix = outputMetaMatrixSelector.getSelectedExistingMetaMatrix();
                if (selectedExistingMetaMatrix != null) {
                    sourceNodesetControl.populate(selectedExistingMetaMatrix);
                    targetNodesetControl.populate(selectedExistingMetaMatrix);
                }
            }

        });

        bimodalControl.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Rebuilds the panel so it shows one nodeset control or separate source and target
                // controls, then re-evaluates the Erdos-Renyi rows.
                nodesetSelectorPanel.initialize();
                nodesetSelectorPanel.validate();
                configureErdosRenyiControls(bimodalControl.isSelected());
            }

        });
    }

    protected void configureErdosRenyiControls(boolean isDifferentNodesets) {
        // Only Erdos-Renyi changes its parameter rows; other topologies keep every row visible.
        if (getTopology() != Topology.ErdosRenyi) {
            return;
        }
        // Parameter rows 1 and 2 are shown only when source and target are the same nodeset.
        parameterPanel.setVisible(1, !isDifferentNodesets);
        parameterPanel.setVisible(2, !isDifferentNodesets);
    }

    @Override
    protected void layoutControls() {

        // North holds topology, output MetaMatrix and nodesets; center holds the scrollable
        // parameters; south holds the output network id.
        VerticalBoxPanel wizardPanel = new VerticalBoxPanel();
        wizardPanel.alignLeft(topologySelector);
        wizardPanel.strut(10);
        wizardPanel.alignLeft(outputMetaMatrixSelector);
        wizardPanel.strut(10);
        wizardPanel.alignLeft("<html><b>Select the nodeset for the new network:");
        wizardPanel.strut(10);
        wizardPanel.alignLeft(Integer.valueOf(5), nodesetSelectorPanel);
        wizardPanel.strut(15);
        setNorthComponent(wizardPanel);

        VerticalBoxPanel parameterGroupBoxPanel = new VerticalBoxPanel();
        parameterGroupBoxPanel.alignLeft("<html><b>Select the algorithm parameters:");
        parameterGroupBoxPanel.strut(10);
        JScrollPane parameterScrollPane = new JScrollPane(parameterPanel);
        parameterScrollPane.setBorder(null);
        parameterGroupBoxPanel.alignLeft(Integer.valueOf(5), parameterScrollPane);
        parameterGroupBoxPanel.strut(15);
        setCenterComponent(parameterGroupBoxPanel);

        VerticalBoxPanel southPanel = new VerticalBoxPanel();
        southPanel.alignLeft("Network ID for the output:");
        southPanel.strut(3);
        southPanel.alignLeft(outputGraphId);
        setSouthComponent(southPanel);

        // Fills the controls once they are placed.
        populate();
    }

    protected void closeButtonClicked() {
        this.dispose();
    }

    private Nodeset getOrCreateNodeset(MetaMatrix metaMatrix, NewOrExistingNodesetControl newOrExistingControl) throws Exception {
        Nodeset nodeset = null;
        // An existing nodeset is returned as chosen, with no size check.
        if (true == newOrExistingControl.isExisting()) {
            nodeset = newOrExistingControl.getExistingNodeset();
        } else {
            NodesetInfo newNodesetInfo = newOrExistingControl.getNewNodesetInfo();
            // Looks the requested new nodeset up in the MetaMatrix first, so a name already
            // present is reused rather than created twice.
            nodeset = newNodesetInfo.get(metaMatrix);
            if (null != nodeset) {
                // do sanity check of the size compared to what's selected in the dialog.
                if (nodeset.getSize() != newOrExistingControl.getNewNodesetSize()) {
                    throw new Exception("The nodeset with name " + nodeset.getId()
                            + " already exists and with a different size than the one requested to create.");
                }
            } else {
                // Only reached when no nodeset with that info exists; it is created with the
                // control's id, type name and requested size.
                nodeset =
                        metaMatrix.createNodeset(newNodesetInfo.id, newNodesetInfo.type.toString(),
                                newOrExistingControl.getNewNodesetSize());
            }
        }
        return nodeset;
    }

    /**
     * Create the new network.
     * 
     * @param metaMatrix
     */
    @Override
    protected void createOutputGraph(MetaMatrix metaMatrix, String graphId) {
        Nodeset sourceNodeset = null;
        Nodeset targetNodeset = null;

        // Any failure here aborts before the target nodeset or the graph is touched; a
        // DuplicateNodesetException gets a fixed message, other exceptions show their own message.
        try {
            sourceNodeset = getOrCreateNodeset(metaMatrix, sourceNodesetControl);
        } catch (DuplicateNodesetException e) {
            JOptionPane.showMessageDialog(this, "Could not get or create the source nodeset.");
            return;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Could not create the source nodeset: " + e.getMessage());
            return;
        }

        // assume this is NOT bipartite (that is, source is same as target)
        targetNodeset = sourceNodeset;
        // if bi-modal, get or create target nodeset
        if (getTopology().isBimodal() && bimodalControl.isSelected()) {
            try {
                // Note that a source nodeset created above stays in the MetaMatrix if this step
                // fails.
                targetNodeset = getOrCreateNodeset(metaMatrix, targetNodesetControl);
            } catch (DuplicateNodesetException e) {
                JOptionPane.showMessageDialog(this, "Could not get or create the target nodeset.");
                return;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Could not create the target nodeset: " + e.getMessage());
                return;
            }
        }

        BoolGraph boolGraph = generateBoolGraph(sourceNodeset, targetNodeset);
        // A null errorMessage means generation succeeded; otherwise the generator's message is
        // shown and nothing is added.
        if (null == boolGraph.errorMessage) {
            // create new MatrixGraph in MetaMatrix
            try {
                // Turns the generated graph into a network in the MetaMatrix between the two
                // nodesets under graphId.
                GraphGeneration.createGraphFromBoolGraph(boolGraph, metaMatrix, graphId, sourceNodeset, targetNodeset);
            } catch (DuplicateGraphException e) {
                JOptionPane.showMessageDialog(this, "<html>Could not create the random network: " + e.getMessage());
            }
        } else {
            JOptionPane.showMessageDialog(this, "<html>Could not create the random network: " + boolGraph.errorMessage);
        }
    }

    private GenerateGraphParameterList createGraphParameters() {
        // Each of the six topologies has a branch, so a missing cache entry is filled with that
        // topology's default list from GraphGeneration and stored for later switches.
        GenerateGraphParameterList parameters = topologyGraphParametersMap.get(getTopology());
        if (null == parameters) {
            if (getTopology() == Topology.CorePeriphery) {
                parameters = GraphGeneration.getCorePeripheryGraphParameters();
            } else if (getTopology() == Topology.ScaleFree) {
                parameters = GraphGeneration.getScaleFreeGraphParameters();
            } else if (getTopology() == Topology.Lattice) {
                parameters = GraphGeneration.getLatticeGraphParameters();
            } else if (getTopology() == Topology.ErdosRenyi) {
                parameters = GraphGeneration.getErdosGraphParameters();
            } else if (getTopology() == Topology.SmallWorld) {
                parameters = GraphGeneration.getSmallWorldGraphParameters();
            } else if (getTopology() == Topology.Cellular) {
                parameters = GraphGeneration.getCellularGraphParameters();
            }
            topologyGraphParametersMap.put(getTopology(), parameters);
        }
        return parameters;
    }

    /* --------------------- execution --------------------- */

    BoolGraph generateBoolGraph(Nodeset source, Nodeset target) {
        // Reads the edited values from the panel, so getParameters afterwards returns what the
        // last run used.
        parameters = parameterPanel.getGraphParameters();
        BoolGraph boolGraph = null;
        // Every topology except Erdos-Renyi uses only the source size as the node count.
        final int numberOfNodes = source.getSize();

        if (getTopology() == Topology.CorePeriphery) {
            boolGraph = GraphGeneration.createCorePeripheryGraph(numberOfNodes, parameters);
        } else if (getTopology() == Topology.ScaleFree) {
            boolGraph = GraphGeneration.createScaleFreeGraph(numberOfNodes, parameters);
        } else if (getTopology() == Topology.Lattice) {
            boolGraph = GraphGeneration.createLatticeGraph(numberOfNodes, parameters);
        } else if (getTopology() == Topology.ErdosRenyi) {
            // Erdos-Renyi takes both sizes and whether the nodesets are the same object; a bimodal
            // source of 30 and target of 20 gives createErdosGraph(30, 20, false, parameters).
            boolGraph =
                    GraphGeneration.createErdosGraph(source.getSize(), target.getSize(),
                            (source == target), parameters);
        } else if (getTopology() == Topology.SmallWorld) {
            boolGraph = GraphGeneration.createSmallWorldGraph(numberOfNodes, parameters);
        } else if (getTopology() == Topology.Cellular) {
            boolGraph = GraphGeneration.createCellularGraph(numberOfNodes, parameters);
        }
        return boolGraph;
    }



    /* --------------------- sub-components --------------------- */

    @Override
    protected void setDefaultBounds() {
        // Default window size in pixels: 450 wide, 600 tall.
        setSize(450, 600);
    }

    /**
     * Rebuilt from scratch on every initialize; for bimodal topologies it shows the bimodal
     * checkbox, plus titled source and target panels when ticked, otherwise only the source
     * control.
     */
    class NodesetSelectorPanel extends VerticalBoxPanel {

        public void initialize() {
            removeAll();
            final Topology topology = getTopology();
            if (topology.bimodal) {
                alignLeft(bimodalControl);
                strut(3);
            }
            if (topology.bimodal && bimodalControl.isSelected()) {
                VerticalBoxPanel sourceNodesetPanel = new VerticalBoxPanel();
                sourceNodesetPanel.setBorder(new TitledBorder("Source nodeset"));
                sourceNodesetPanel.alignLeft(sourceNodesetControl);

                VerticalBoxPanel targetNodesetPanel = new VerticalBoxPanel();
                targetNodesetPanel.setBorder(new TitledBorder("Target nodeset"));
                targetNodesetPanel.alignLeft(targetNodesetControl);

                alignLeft(sourceNodesetPanel, Integer.valueOf(5), targetNodesetPanel);
            } else {
                alignLeft(WindowUtils.wrapLeft(sourceNodesetControl));
            }
        }

    }


}
