package edu.cmu.casos.visualizer.toolbar;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This Toolbar allows the visualizer to filter components by size. If more
 * filters are necessary they should be added here. Visualizer panel
 * specific toolbars should be added as new classes to the visualizer/toolbar
 * package and added to a panel during an initialization event
 */
public class ComponentViewToolbar extends JToolBar{
    private JLabel componentLabel;
    private SpinnerNumberModel componentSpinnerModel;
    private JSpinner componentSpinner;
    private VisualizerController controller;
    private TouchgraphCanvas tgPanel;
    private Map<Float, Integer> sizeMap;
    private MetaMatrix sizeMapMatrix;

    /**
     * Constructor for a ComponentViewToolbar. If more tools are necessary they should be put here
     *
     * @param frame   VisualizerFrame for parent of this
     * @param tgPanel Visualizer panel that displays the data
     * @param lPanel  Visualizer Panel that shows the Layouts
     */
    public ComponentViewToolbar(VisualizerFrame frame, TouchgraphCanvas tgPanel, TouchgraphLayoutPanel lPanel) {
        super("Component View", JToolBar.HORIZONTAL);
        this.setName("Component View");
        this.tgPanel = tgPanel;
        controller = frame.getController();
        addFontSizeSpinner();

    }

    /**
     * Adds the component size spinner to the component view toolbar. If other changes are needed/wanted they should
     * be added to this toolbar
     */
    private void addFontSizeSpinner() {
        componentLabel = new JLabel(" Hide Components Sized Less Than ");
        // The range is 0 to 10000 in steps of 1. The start value 0 keeps every component, since
        // every size is at least 0.
        componentSpinnerModel = new SpinnerNumberModel(0, 0, 10000, 1);
        componentSpinner = new JSpinner(componentSpinnerModel);
        componentLabel.setToolTipText("Hide Components of size less than the spinner value");
        componentSpinner.setToolTipText("Hide Components of size less than the spinner value");
        // The editor's text field is made editable with a white background so a size can be typed
        // as well as stepped.
        JFormattedTextField tf = ((JSpinner.NumberEditor)componentSpinner.getEditor()).getTextField();
        tf.setEditable(true);
        tf.setBackground(Color.white);
        // Caps the spinner's size so it does not stretch across the toolbar.
        componentSpinner.setMaximumSize(new Dimension(60, 24));
        add(componentLabel);
        add(componentSpinner);

        componentSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                componentSpinnerStateChanged();
            }
        });
    }

    /**
     * Computes the components for the current Metamatrix and then constructs the map that contains
     * the component size mapping
     * @param n Size of the smallest component not to be hidden
     * @param matrix Current loaded metamatrix
     */
    private void computeComponentMeasure(Number n, MetaMatrix matrix) {
        trace.out("Computing Components");
        Algorithms.MeasureValue mv = Algorithms.computeComponents(matrix, false);
        if (sizeMap != null)
            sizeMap.clear();
        // Rebuilt from scratch on every computation. The TreeMap keeps component ids ascending, so
        // the list handed to the rule is sorted.
        sizeMap = new TreeMap<Float, Integer>();
        // If the computation fails or is not node level, the map stays empty and the rule receives
        // no valid components.
        if (mv.success) {
            if (mv.isNodeLevel) {
                for (Algorithms.NodeSetValue nv : mv.nodeLevel) {
                    Nodeset ns = matrix.getNodeset(nv.name);
                    if (ns != null) {
                        try {
                            String catName = "Component ID";
                            // Creates the "Component ID" category property if it is missing, so
                            // each node's component id is stored as a node attribute.
                            ns.getOrCreateNodeProperty(catName, IPropertyIdentity.Type.CATEGORY_NUMBER, true);
                            for (int i = 0; i < nv.size(); i++) {

                                Float value = nv.values[i];
                                ns.setNodePropertyValue(nv.ids[i], catName, nv.values[i]);

                                // Counts nodes per component id, e.g. values 1, 1, 2 give {1=2,
                                // 2=1}. Equal ids from different nodesets add into one count.
                                Integer size = sizeMap.get(value);
                                if (size == null)
                                    sizeMap.put(value, 1);
                                else
                                    sizeMap.put(value, size + 1); //increment the size

                            }
                        } catch (Exception e) {
                            // A failing nodeset is printed and skipped, so its counts may be
                            // partial.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }




    /**
     * State change for this component view tool bar. Changes the visibility rule set by the smallest component size
     */
    private void componentSpinnerStateChanged() {
        Number n = componentSpinnerModel.getNumber();
        // Lazy evaluation of components
        MetaMatrix matrix = controller.getCurrentMetaMatrix();
        boolean needsCompute = false;
        if (sizeMap == null || matrix != sizeMapMatrix)
            needsCompute = true;
        // Components are recomputed only on first use, when another matrix is loaded or when the
        // matrix's dirty bit is set; otherwise the cached sizes are reused.
        boolean isMatrixDirty = matrix.getDirtyBit();
        if (needsCompute || isMatrixDirty) {
            computeComponentMeasure(n, matrix);
            sizeMapMatrix = matrix;
        }

        List<Float> components = new ArrayList<Float>();
        for (Map.Entry<Float, Integer> entry : sizeMap.entrySet()) {
            // The test is inclusive. With a spinner value of 3, a component of size 3 stays
            // visible and one of size 2 is hidden.
            if (entry.getValue() >= n.intValue())
                components.add(entry.getKey());
        }

        // An existing visibility rule is reused if present. It is set on the view model again
        // either way, so the change is applied.
        SuperByNodesetRule superRule = (SuperByNodesetRule) tgPanel.getController().getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
        if (superRule == null)
            superRule = new SuperByNodesetRule();
        superRule.setValidComponents(components);
        // tell controller that we have an updated rule
        controller.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superRule);

    }

    public CasosFrame getFrame() {
        return controller.getFrame();
    }
}
