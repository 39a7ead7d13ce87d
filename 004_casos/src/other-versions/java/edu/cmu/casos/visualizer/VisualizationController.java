/*
 * Base class for network visualizers that turns node property values and computed measure results
 * into color and size rules on a view model. Measures are computed through the measure library on
 * either the whole current meta-matrix or its visible submatrix. Each node-level value is handed
 * to the subclass through setDrawableNodeMeasureValue, so coloring or sizing by a measure depends
 * on a successful computeMeasure call first. Colors are installed as NODE_COLOR rules on
 * viewData's view model, while sizes go through a lazily built scaler over the subclass's measure
 * container. Subclasses supply the visible nodes and links, the measure container, the frame and
 * the redraw.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.Utils.MeasureContainer;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.visualizer.touchgraph.view.MeasureContainerScaler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public abstract class VisualizationController {
    protected ViewData viewData;
    /**
     * Built lazily by getNodeScaler and cleared by resetEntityColorsAndSizes, so a reset forces a
     * fresh scaler over the current measure container.
     */
    protected MeasureContainerScaler nodeScaler;
    /**
     * Cleared on reset, and by sizeNodesByMeasure when a null id fails to compute.
     */
    protected String scaledMeasureId;
    protected OraController oraController;
    /**
     * Reapplied to the scaler on every getNodeScaler call, so a change takes effect at the next
     * sizing.
     */
    protected boolean logScaleNodes = false;
    protected boolean logScaleEdges = false;
    /**
     * Must be set through setCurrentMetaMatrix before any coloring, sizing or measure call,
     * because those methods dereference it directly.
     */
    private MetaMatrix currentMetaMatrix;
    /**
     * Replaced only when a newly set matrix carries a dynamic meta-network; otherwise the previous
     * one is kept.
     */
    protected DynamicMetaNetwork dynamicMetaNetwork;

    public abstract OraMeasuresModel getMeasuresModel();

    /**
     * Restores the default node color and size rules, drops the scaler and the remembered measure,
     * then lets the subclass clear its own extra state.
     */
    public void resetEntityColorsAndSizes() {
        viewData.viewModel.restoreDefaults(ViewProperty.NODE_COLOR);
        viewData.viewModel.restoreDefaults(ViewProperty.NODE_SIZE);
        nodeScaler = null;
        scaledMeasureId = null;
        resetNodeColorAndSizeExtra();
    }

    /**
     * Computes the measure on the visible submatrix, showing a dialog on failure, and returns the
     * container's values for that id, or null when the computation failed.
     */
    public Collection<Float> getMeasureValues(String measureId) {
        if (computeMeasure(getVisibleMetaMatrix(), measureId, true)) {
            return getMeasureContainer().getMeasureValues(measureId);
        } else {
            return null;
        }
    }

    /**
     * Adds a rule that colors only the nodes whose property equals the given value, then redraws.
     */
    public void colorNodesWithPropertyValue(String propertyName, String value, Color color) {
        viewData.getViewModel().addRule(GenericRules.createbyPropertyValueRule(value, propertyName, color), ViewProperty.NODE_COLOR);
        refreshNetwork();
    }

    /**
     * Collects the distinct values of the property across all nodes of the current matrix and
     * gives each one a color. For a property named color in any letter case, Defaults supplies a
     * color for each value itself; for any other property the values are spread across a color
     * spectrum, so values A, B and C get three different colors. The value-to-color map is
     * returned to the caller.
     */
    public Map<String, Color> colorNodesByProperty(String attributeName) {
        List<OrgNode> orgNodes = currentMetaMatrix.getAllNodesList();
        Set<String> valueSet = new HashSet<String>();
        for (OrgNode orgNode : orgNodes) {
            valueSet.add(getPropertyValue(orgNode, attributeName));
        }
        Map<String, Color> valueColorMap;

        if (attributeName.compareToIgnoreCase("color") == 0) {
            valueColorMap = new HashMap<String, Color>(valueSet.size());
            for (String propertyValue : valueSet) {
                //get default colors if that property value is used
                valueColorMap.put(propertyValue, Defaults.getColor(propertyValue));
            }

        } else {
            valueColorMap = ColorDistribution.distributedColorSpectrum(valueSet);
        }
        refreshNetwork();
        viewData.getViewModel().addRule(GenericRules.createByPropertyRule(valueColorMap, attributeName), ViewProperty.NODE_COLOR);
        return valueColorMap;
    }

    /**
     * Turns a map of value to packed RGB into a color rule, taking each Float's intValue as the
     * RGB int; for example, key 2.5 with value 16711680 gives Color 0xFF0000, pure red. When
     * keyIsTextOrNumber is true the keys are property values, parsed to floats if
     * valueIsTextOrNumber is set and kept as text otherwise, and the attributeDoesNotExist entry
     * is skipped. When it is false the keys are measure values parsed to floats.
     */
    public void colorNodes(Map<String, Float> map, String header, boolean keyIsTextOrNumber, boolean valueIsTextOrNumber) {
        currentMetaMatrix.getAllNodesList();

        if (keyIsTextOrNumber) {
            if (valueIsTextOrNumber) {
                Map<Float, Color> valueMap = new HashMap<Float, Color>();
                for (Map.Entry<String, Float> entry : map.entrySet()) {
                    if (entry.getKey() != VisualizerConstants.attributeDoesNotExist) {
                        // Float.parseFloat throws NumberFormatException for a key that is not
                        // numeric, so this mode requires every kept key to parse.
                        valueMap.put(Float.parseFloat(entry.getKey()), new Color(entry.getValue().intValue()));
                    }
                }

                viewData.getViewModel().addRule(GenericRules.createByPropertyNumericalRule(valueMap, header), ViewProperty.NODE_COLOR);
            } else { //text
                Map<String, Color> valueColorMap = new HashMap<String, Color>();
                for (Map.Entry<String, Float> entry : map.entrySet()) {
                    if (entry.getKey() != VisualizerConstants.attributeDoesNotExist) {
                        valueColorMap.put(entry.getKey(), new Color(entry.getValue().intValue()));
                    }
                }
                viewData.getViewModel().addRule(GenericRules.createByPropertyRule(valueColorMap, header), ViewProperty.NODE_COLOR);
            }
        } else {
            Map<Float, Color> valueMap = new HashMap<Float, Color>();
            for (Map.Entry<String, Float> entry : map.entrySet()) {
                if (entry.getKey() == VisualizerConstants.measureDoesNotExist) {
                    // The null key stands for nodes that have no value for the measure.
                    valueMap.put(null, new Color(entry.getValue().intValue()));
                } else {
                    valueMap.put(Float.parseFloat(entry.getKey()), new Color(entry.getValue().intValue()));

                }
            }
            viewData.getViewModel().addRule(GenericRules.createByNumericalMeasureRule(valueMap, header), ViewProperty.NODE_COLOR);
        }
        refreshNetwork();
    }

    /**
     * Computes the measure with the scope chosen by the two-argument computeMeasure, spreads its
     * distinct values from darkened red to darkened blue, and installs the rule; nothing changes
     * when the computation fails.
     */
    public void colorNodesByMeasure(String measureId) {
        Set<Float> valueSet = new HashSet<Float>();
        if (computeMeasure(measureId, true)) {
            valueSet.addAll(getMeasureContainer().getMeasureValues(measureId));
            Map<Float, Color> valueColorMap = ColorDistribution.distributedColorSpectrum(Color.RED.darker(), Color.BLUE.darker(), valueSet);
            refreshNetwork();
            viewData.getViewModel().addRule(GenericRules.createByNumericalMeasureRule(valueColorMap, measureId), ViewProperty.NODE_COLOR);
        }
    }

    /**
     * Returns the distinct values of the property over all nodes of the current matrix, in no
     * particular order.
     */
    public Set<String> getPropertiesList(String attributeName) {
        List<OrgNode> orgNodes = currentMetaMatrix.getAllNodesList();
        Set<String> result = new HashSet<String>();
        for (OrgNode orgNode : orgNodes) {
            result.add(getPropertyValue(orgNode, attributeName));
        }
        return result;

    }

    /**
     * Stores each node's property value, parsed as a float, as a measure value under the property
     * name, then sizes by that name. Every node must hold a value that Float.valueOf accepts;
     * otherwise a NumberFormatException stops the loop partway through.
     */
    public void sizeNodesByProperty(String attributeName) {
        List<OrgNode> orgNodes = currentMetaMatrix.getAllNodesList();
        for (OrgNode orgNode : orgNodes) {
            setDrawableNodeMeasureValue(attributeName, orgNode, Float.valueOf(getPropertyValue(orgNode, attributeName)));
        }
        sizeNodesByMeasureValue(attributeName);
    }

    /**
     * Picks the matrix scope from the measure's definition, then delegates to the three-argument
     * overload.
     */
    public boolean computeMeasure(String measureId, boolean showMessagePane) {
        Set<String> keys = null;
        MetaMatrix workingMetaMatrix;

        // measures without matrix parameters run on the visible part of the network only
        if (getOraController().getMeasureManagerModel().getOraMeasuresModel().getMeasureByID(measureId).getMatrixParameters().isEmpty()) {
            workingMetaMatrix = getVisibleMetaMatrix();
        } else {
            // Measures that take matrix parameters see the whole current meta-matrix, not only the
            // part that is shown.
            workingMetaMatrix = getCurrentMetaMatrix();
        }
        return computeMeasure(workingMetaMatrix, measureId, showMessagePane);
    }

    protected String getPropertyValue(OrgNode orgNode, String propertyName) {
        return orgNode.getPropertyValue(propertyName);
    }

    /**
     * Returns a sorted TreeSet of the property's values: floats if every present value parses as a
     * number, strings otherwise, and parsing stops at the first value that fails. A node without
     * the property adds the attributeDoesNotExist marker to the string set only, so missing values
     * alone keep the numeric result. For example, 3, 1 and a missing value give {1.0, 3.0}, while
     * 3 and x give the strings {3, x}. With no nodes, the result is an empty float set.
     */
    public TreeSet getPropertyValues(String attributeName) {
        // Get the values for the specified attribute
        List<OrgNode> orgNodes = getCurrentMetaMatrix().getAllNodesList();
        String defaultValue = "does not exist";

        Set<String> stringPropertyValues = new TreeSet<String>();
        Set<Float> numPropertyValues = new TreeSet<Float>();

        boolean isNumber = true;
        for (OrgNode orgNode : orgNodes) {
            String value = getPropertyValue(orgNode, attributeName);
            if (value == null) {
                value = VisualizerConstants.attributeDoesNotExist;
            }

            else {
                if (isNumber) {
                    try {
                        float temp = Float.parseFloat(value);
                        numPropertyValues.add(temp);
                    } catch (NumberFormatException e) {
                        isNumber = false;
                    }
                }
            }
            if (value == null) {
                value = defaultValue;
            }
            stringPropertyValues.add(value);
        }

        if (isNumber)
            return (TreeSet<Float>) numPropertyValues;
        else
            return (TreeSet<String>) stringPropertyValues;
    }

    public void sizeNodesByMeasure(String measureId) {
        if (computeMeasure(measureId, true))
            sizeNodesByMeasureValue(measureId);
        else if (measureId == null) {
            scaledMeasureId = null;
        }

    }

    /**
     * getNodeScaler is called for its side effect of creating the scaler and applying the
     * log-scale flag before the scaler is pointed at the measure.
     */
    protected void sizeNodesByMeasureValue(String measureId) {
        getNodeScaler();
        setMeasureToScaleTo(measureId);
        refreshNetwork();
    }

    /**
     * Creates the scaler on first use over the subclass's measure container, with a scaled range
     * of 3 to 30.
     */
    public MeasureContainerScaler getNodeScaler() {
        if (nodeScaler == null) {
            nodeScaler = new MeasureContainerScaler(getMeasureContainer());
            nodeScaler.setMinimumScaledValue(3);
            nodeScaler.setMaximumScaledValue(30);
        }
        nodeScaler.setUseLogScale(logScaleNodes);
        return nodeScaler;
    }

    private void setMeasureToScaleTo(String measureName) {
        getNodeScaler().setMeasureToScaleTo(measureName);
    }

    protected abstract void refreshNetwork();

    /**
     * Computes the measure identified by its id for the matrix passed in and stores the
     * node-level values on the drawable nodes.
     *
     * @return true if the measure values were stored, false if the computation failed.
     */

    public boolean computeMeasure(MetaMatrix workingMetaMatrix, String measureId, boolean showMessagePane) {
        Algorithms.MeasureValue m;
        // The result may be null; a non-null result that carries an errorMessage also counts as a
        // failure in the dialog check below.
        m = Measures.computeMeasure(workingMetaMatrix, measureId);

        String measureName = oraController.getOraMeasuresModel().getMeasureName(measureId);

        boolean errorOccurred = (m == null || m.errorMessage != null);
        // With the dialog enabled, any failure returns false after telling the user; with it
        // disabled, only a null result returns false here.
        if (errorOccurred && showMessagePane) {
            String s = "Could not compute " + measureName + ". This can occur if a required input network is missing.";
            JOptionPane.showMessageDialog(null, s);
            return false;
        }
        if (m == null) {
            return false;
        }
        // Node-level results hold one entry per nodeset, each with one value per node in nodeset
        // order; null entries are skipped.
        if (m.nodeLevel != null) {
            // Set the node measure values
            double maxMeasureValue = 0;
            for (int n = 0; n < m.nodeLevel.length; n++) {
                if (m.nodeLevel[n] != null) {

                    for (int i = 0; i < m.nodeLevel[n].values.length; i++) {
                        float measureValue = m.nodeLevel[n].values[i];
                        if (measureValue > maxMeasureValue)
                            maxMeasureValue = measureValue;
                    }
                }
            }

            for (int n = 0; n < m.nodeLevel.length; n++) {
                if (m.nodeLevel[n] != null) {
                    // Values are matched to nodes by their index within the nodeset named in the
                    // result, so the result must come from this same working matrix.
                    Nodeset ns = workingMetaMatrix.getNodeset(m.nodeLevel[n].name);
                    for (int i = 0; i < m.nodeLevel[n].values.length; i++) {
                        float measureValue = m.nodeLevel[n].values[i];
                        setDrawableNodeMeasureValue(measureId, ns.getNode(i), measureValue);
                    }
                }
            }
        }
        // Also returns true when the measure has no node-level values, in which case no node is
        // updated.
        return true;
    }

    protected abstract void setDrawableNodeMeasureValue(String measureId, OrgNode node, float measureValue);

    /**
     * Builds a submatrix of the current matrix that is limited to the nodes and links the subclass
     * reports as visible.
     */
    public MetaMatrix getVisibleMetaMatrix() {
        MetaMatrix currentMetaMatrix = getCurrentMetaMatrix();
        ArrayList<Edge> visibleEdgeList = getVisibleEdgeList();
        return MetaMatrix.getSubMatrix(currentMetaMatrix, getVisibleOrgNodeList(), visibleEdgeList);
    }

    public MetaMatrix getCurrentMetaMatrix() {
        return currentMetaMatrix;
    }

    public Date getCurrentTime() {
        return currentMetaMatrix.getDate();
    }

    /**
     * The argument must be non-null, since it is dereferenced before it is stored.
     */
    public void setCurrentMetaMatrix(MetaMatrix metaMatrix) {
        
        if(metaMatrix.getDynamicMetaMatrix() != null)
        {
            this.dynamicMetaNetwork = metaMatrix.getDynamicMetaMatrix();
        }
        this.currentMetaMatrix = metaMatrix;
    }

    public OraController getOraController() {
        return oraController;
    }

    public abstract ArrayList<OrgNode> getVisibleOrgNodeList();

    public abstract ArrayList<Edge> getVisibleEdgeList();

    protected abstract MeasureContainer getMeasureContainer();

    protected abstract void resetNodeColorAndSizeExtra();

    public abstract DrawableFrame getFrame();
}
