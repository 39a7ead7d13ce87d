/*
 * Builds the "Input" page of the similarity dialog, where the user picks a meta-network and a data
 * type, and a sub-panel then chooses either a nodeset with attributes or a network used as a
 * feature matrix. Both combo boxes share one listener that rebuilds the center panel whenever
 * either changes. Each sub-panel is created lazily and reinitialized for the current meta-network
 * every time it is shown. createContentPanel must run before initialize, because initialize fills
 * the combo box it creates. Later pages read the choice through the getters, which branch on the
 * selected data type and delegate to that type's sub-panel.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.util.ParametersMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SimilarityInputPage extends MultiplePageCasosDialog.Page {
    /**
     * Dialog that supplies the preselected parent meta-network and element when the page is
     * initialized.
     */
    private final SimilarityDialog controller;
    private JComboBox<MetaMatrix> metaMatrixSelector;
    private JComboBox<SimilarityInput> inputSelector;
    /**
     * Holder whose center slot is swapped between the attribute and feature-matrix sub-panels.
     */
    private JPanel centerPanel;

    /**
     * Each sub-panel stays null until its data type is first shown, then is reused; the getters
     * for a type dereference that type's panel.
     */
    private SimilarityInputAttributePanel inputAttributePanel;
    private SimilarityInputFeatureMatrixPanel inputFeatureMatrixPanel;

    SimilarityInputPage(SimilarityDialog controller) {
        setTitle("Input");
        this.controller = controller;
    }

    /**
     * Fills the meta-network list and selects either the dialog's parent meta-network or, when
     * there is none, the first entry. A selection change fires the shared listener, which rebuilds
     * the center panel with no element selected. The closing call then rebuilds it again with the
     * dialog's selected element, so that element is preselected and its kind picks the data type.
     */
    public void initialize(List<MetaMatrix> metaMatrixList) {
        ComboBoxUtils.populate(metaMatrixSelector, metaMatrixList);

        MetaMatrix metaMatrix = controller.getSelectedParentMetaMatrix();
        if (metaMatrix == null) {
            // First: select the first meta network and populate element selection
            ComboBoxUtils.safeSelectIndex(metaMatrixSelector, 0);
        }
        else {
            // Select meta-network
            metaMatrixSelector.setSelectedItem(metaMatrix);
        }
        // Explicitly populate so the center panel reflects the selected element
        populateCenterPanel(controller.getSelectedMetaMatrixElement());
    }

    @Override
    protected JPanel createContentPanel() {
        metaMatrixSelector = new JComboBox<MetaMatrix>();
        inputSelector = ComboBoxUtils.createToolTipComboBox(SimilarityInput.values());

        centerPanel = new JPanel(new BorderLayout());

        // One listener serves both combo boxes and passes null, so a user change rebuilds the
        // sub-panel without this page preselecting any element.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                populateCenterPanel(null);
            }
        };
        metaMatrixSelector.addActionListener(actionListener);
        inputSelector.addActionListener(actionListener);

        // Set the layout
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        WindowUtils.VerticalBoxPanel leftPanel = new WindowUtils.VerticalBoxPanel();
        leftPanel.alignLeft("<html>Select a meta-network:");
        leftPanel.strut(3);
        leftPanel.alignLeft(metaMatrixSelector);
        leftPanel.strut(5);
        leftPanel.alignLeft("<html>Data type:");
        leftPanel.strut(3);
        leftPanel.alignLeft(inputSelector);


        panel.add(leftPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public boolean validateControlState() {
        // Validate the operation type and the input
        switch (getSelectedInputMethod()) {
            case NODESET_ATTRIBUTES:
                if (inputAttributePanel.validateControlState() == false) {
                    return false;
                }
                break;
            case NETWORK:
                if (inputFeatureMatrixPanel.validateControlState() == false) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) metaMatrixSelector.getSelectedItem();
    }

    public SimilarityInput getSelectedInputMethod() {
        return (SimilarityInput) inputSelector.getSelectedItem();
    }

    /**
     * Returns the chosen nodeset for attribute input or the chosen graph for network input, both
     * typed as property elements; any other data type yields null.
     */
    public Object getSelectedInputObject() {
        MetaMatrixPropertyElement element = null;
        switch (getSelectedInputMethod()) {
            case NODESET_ATTRIBUTES:
                element = inputAttributePanel.getSelectedNodeset();
                break;
            case NETWORK:
                element = inputFeatureMatrixPanel.getSelectedGraph();
                break;
            default:
                break;
        }
        return element;
    }

    /**
     * Called when the meta-network or attribute type changes.
     *
     * @param selection The initial selection
     */
    protected void populateCenterPanel(Object selection) {
        centerPanel.removeAll();
        MetaMatrix metaMatrix = getSelectedMetaMatrix();
        // Returns before any sub-panel is touched, since the sub-panels are initialized from the
        // selected meta-network.
        if (metaMatrix == null) {
            return;
        }

        // If a selection is given, set the input type from its kind
        if (selection != null) {
            // A Nodeset selection switches to attribute input and a Graph selection to network
            // input; other objects leave the type unchanged. setSelectedItem notifies the shared
            // listener, so this method runs once more with null before this call continues.
            if (selection instanceof Nodeset) {
                inputSelector.setSelectedItem(SimilarityInput.NODESET_ATTRIBUTES);
            } else if (selection instanceof Graph) {
                inputSelector.setSelectedItem(SimilarityInput.NETWORK);
            }
        }

        switch (getSelectedInputMethod()) {
            case NODESET_ATTRIBUTES:
                if (inputAttributePanel == null) {
                    inputAttributePanel = new SimilarityInputAttributePanel();
                }
                inputAttributePanel.initialize(metaMatrix);
                inputAttributePanel.setSelectedNodeset(selection);
                centerPanel.add(inputAttributePanel, BorderLayout.CENTER);
                break;
            case NETWORK:
                if (inputFeatureMatrixPanel == null) {
                    inputFeatureMatrixPanel = new SimilarityInputFeatureMatrixPanel();
                }
                inputFeatureMatrixPanel.initialize(metaMatrix);
                inputFeatureMatrixPanel.setSelectedGraph(selection);
                centerPanel.add(inputFeatureMatrixPanel, BorderLayout.CENTER);
                break;
            default:
                break;
        }
        revalidate();
        repaint();
    }

    /**
     * For network input, returns the selected graph itself. For attribute input, builds a new
     * graph from a copy of the selected nodeset with the same node ids and fills it from the
     * original nodeset's selected attributes. Exceptions are printed, and the method returns
     * whatever graph had been assigned by then, which is null if creation itself threw.
     */
    public Graph getSelectedGraph() {
        Graph graph = null;
        switch (getSelectedInputMethod()) {
            case NODESET_ATTRIBUTES:
                Nodeset nodeset = inputAttributePanel.getSelectedNodeset();
                List attributes = inputAttributePanel.getSelectedAttributes();
                // Create the graph using a copy of the nodeset as the source
                try {
                    // The copy is created in a new MetaMatrix instance rather than the selected
                    // one, while the original nodeset is still the one read for attribute values.
                    Nodeset targetNodeset = new MetaMatrix().createNodeset(nodeset.getId(), nodeset.getType());
                    targetNodeset.addNodes(nodeset.getNodeIds());
                    graph = SCMController.createAttributeGraph(targetNodeset, attributes, new NodesetInfo("Attribute Values", NodesetType.Unknown), "Attribute Graph");
                    SCMController.populateAttributeGraph(nodeset, attributes, graph);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NETWORK:
                graph = inputFeatureMatrixPanel.getSelectedGraph();
                break;
            default:
                break;
        }
        return graph;
    }

    /**
     * Describes the nodes being compared. For attribute input this is the selected nodeset. For
     * network input it is the feature matrix's source nodeset, or its target nodeset when
     * transposed. Any other data type gives null.
     */
    public NodesetInfo getNodesetInfo() {
        NodesetInfo nodesetInfo = null;
        switch (getSelectedInputMethod()) {
            case NODESET_ATTRIBUTES:
                Nodeset selectedNodeset = inputAttributePanel.getSelectedNodeset();
                nodesetInfo = new NodesetInfo(selectedNodeset);

                break;
            case NETWORK:
                // When transposed, the compared nodes are in the target nodeset
                Graph featureMatrix = inputFeatureMatrixPanel.getSelectedGraph();

                nodesetInfo = new NodesetInfo(
                        inputFeatureMatrixPanel.isTranspose() ?
                                featureMatrix.getTargetNodeset() :
                                featureMatrix.getSourceNodeset());
                break;
            default:
                break;
        }
        return nodesetInfo;
    }


    /**
     * Worked case: network input with transpose on gives false, so columns are compared; attribute
     * input always gives true.
     */
    public boolean isCompareRows() {
        // Default is true; network input compares columns when transposed.
        boolean isCompareRows = true;
        switch (getSelectedInputMethod()) {
            case NETWORK:
                isCompareRows = !inputFeatureMatrixPanel.isTranspose();
                break;
            default:
                break;
        }
        return isCompareRows;
    }

    /**
     * Records only the row/column choice under "isCompareRows"; the other selections are read
     * through the getters.
     */
    public void getParameters(ParametersMap<String> map) {
        map.put("isCompareRows", isCompareRows());
    }

}
