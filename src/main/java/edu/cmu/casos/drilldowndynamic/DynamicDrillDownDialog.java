/*
 * Lets the user pick a dynamic meta-network, a propagation network and a start node from chained
 * combo boxes, then runs the propagation trace. When Okay is pressed, run copies the selections
 * into the controller, builds the time-tracker meta-matrix, and either reports that nothing moved
 * or hands the result to TimeTrackerDiscrete. The inner panel refills dependent lists whenever an
 * upstream selection changes, and it scales an optional JGraph on mouse-wheel events.
 */
package edu.cmu.casos.drilldowndynamic;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.timetracker.TimeTrackerDiscrete;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jgraph.JGraph;

public class DynamicDrillDownDialog extends OkayCancelCasosDialog {
    private final OraFrame oraFrame;
    private final DynamicDrillDownController drillDownController = new DynamicDrillDownController();
    private final DynamicDrillDownPanel drillDownPanel = new DynamicDrillDownPanel();

    public DynamicDrillDownDialog(OraFrame oraFrame, PreferencesModel preferencesModel) {
        super(oraFrame, preferencesModel);
        setTitle("Dynamic Drill Down (Propagation)");
        this.oraFrame = oraFrame;
        // Keeps the dialog open after Okay, so the user can change selections and run again.
        setCloseAfterOkay(false);
        setCenterComponent(drillDownPanel);
        drillDownPanel.initialize();
        addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel event, in either direction, multiplies the scale by 1.1. Zoom returns
                // early while no JGraph has been set.
                drillDownPanel.zoom(1.1);
            }
        });
    }

    /**
     * Reads the current selections on each call, so the latest choices are used. The controller is
     * shared across runs, and its build clears its earlier state.
     */
    protected void run() {
        // TODO: validate form fields before running
        drillDownController.setPropagationGraphId(drillDownPanel.getPropagationNetwork().getId());
        Set<String> startNodeIds = new HashSet<String>();
        // A single start node is sent, wrapped in a set because the controller accepts several.
        startNodeIds.add(drillDownPanel.getStartNode().getId());
        // Propagator ids are never set here, so the controller's set stays empty and every target
        // node counts as a propagator.
        drillDownController.setStartNodeIds(startNodeIds);

        try {
            MetaMatrix timeTrackerMetaMatrix = drillDownController.buildTimeTrackerMetaMatrix(
                    drillDownPanel.getDynamicMetaNetwork());
            // There are zero graphs when no keyframe's propagation graph has the start node among
            // its source nodes.
            if(timeTrackerMetaMatrix.getGraphCount() == 0) {
                JOptionPane.showMessageDialog(this,
                        "There is no movement over time.", "No Movement", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The controller only builds the meta-matrix; TimeTrackerDiscrete shows it.
                new TimeTrackerDiscrete(timeTrackerMetaMatrix);
                validate();
                repaint();
            }
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();  // TODO: should not happen?
        } catch (DuplicateGraphException e) {
            e.printStackTrace();  // TODO: should not happen?
        }
    }

    @Override
    protected void setDefaultBounds() {
    	
        setBounds(0, 0, 600, 600);
    }

    class DynamicDrillDownPanel extends JPanel {
        /**
         * Lower bound that keeps repeated zooming from driving the scale to zero.
         */
        private final double MINIMUM_ZOOM_SCALE = 0.00001;
        private JComboBox dynamicMetaNetworkSelector;
        private JComboBox startNodeSelector;
        private JComboBox propagationNetworkSelector;
        private final JPanel centerPanel = new JPanel();
        private ActionListener dynamicMetaNetworkSelectorActionListener;
        private ActionListener propagationNetworkSelectorActionListener;
        private JGraph jgraph;

        DynamicDrillDownPanel() {
            super(new BorderLayout());
            addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) {
                    zoom(1.1);
                }
            });
            AbstractFormPanel formPanel = new AbstractFormPanel();
            dynamicMetaNetworkSelector = formPanel.addComboBox(formPanel, "Select a dynamic meta-network:");
            propagationNetworkSelector = formPanel.addComboBox(formPanel, "Select a propagation network:");
            startNodeSelector = formPanel.addComboBox(formPanel, "Select a start node:");
            // Changing the meta-network refills the propagation networks first, then the start
            // nodes. Start nodes depend on the newly selected propagation network, so this order
            // matters.
            dynamicMetaNetworkSelectorActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    populatePropagationNetworkIds();
                    populateStartNodes();
                }
            };
            dynamicMetaNetworkSelector.addActionListener(dynamicMetaNetworkSelectorActionListener);
            propagationNetworkSelectorActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    populateStartNodes();
                }
            };
            propagationNetworkSelector.addActionListener(propagationNetworkSelectorActionListener);

            add(formPanel, BorderLayout.NORTH);
            add(new JScrollPane(centerPanel), BorderLayout.CENTER);
        }

        /**
         * Example: scale 1.0 becomes 1.1, and a further event gives 1.21. The result is truncated
         * to four decimals, up to floating-point error, then clamped to the minimum.
         */
        private void zoom(double value) {
            if(jgraph == null) {
                return;
            }
            double scale = jgraph.getScale();
            scale *= value;
            // Truncate scale to a multiple of .0001.
            scale -= (scale % 0.0001);
            if(scale < MINIMUM_ZOOM_SCALE) {
                scale =  MINIMUM_ZOOM_SCALE;
            }
            jgraph.setScale(scale);
            repaint();
        }

        protected void populatePropagationNetworkIds() {
            // removeAllItems and addItem can fire action events. Detaching the listener avoids
            // refilling start nodes once for every item added.
            propagationNetworkSelector.removeActionListener(propagationNetworkSelectorActionListener);
            propagationNetworkSelector.removeAllItems();
            if(getDynamicMetaNetwork() != null) {
                for(Graph graph : DynamicDrillDownController.getGraphsAcrossTime(getDynamicMetaNetwork())) {
                    propagationNetworkSelector.addItem(graph);
                }
            }
            // The listener is reattached after filling. Callers then call populateStartNodes
            // themselves, as initialize and the meta-network listener do.
            propagationNetworkSelector.addActionListener(propagationNetworkSelectorActionListener);
        }

        protected void populateStartNodes() {
            DynamicMetaNetwork dynamicMetaNetwork = getDynamicMetaNetwork();
            startNodeSelector.removeAllItems();
            // Leaves the start-node list empty until both a meta-network and a propagation network
            // are selected.
            if(dynamicMetaNetwork == null || getPropagationNetwork() == null) {
                return;
            }
            for(OrgNode nodeId : DynamicDrillDownController.getNodeIdsAcrossTime(
                    dynamicMetaNetwork, getPropagationNetwork().getTargetNodeClass().getId())) {
                startNodeSelector.addItem(nodeId);
            }
        }

        public DynamicMetaNetwork getDynamicMetaNetwork() {
            // Each getter casts the current selection and returns null when the combo box is
            // empty.
            return (DynamicMetaNetwork) (dynamicMetaNetworkSelector.getSelectedItem());
        }
        public Graph getPropagationNetwork() {
            return (Graph) (propagationNetworkSelector.getSelectedItem());
        }
        public OrgNode getStartNode() {
            return (OrgNode) (startNodeSelector.getSelectedItem());
        }

        void setJGraph(final JGraph jgraph) {
            // The stored graph is what zoom scales. Earlier contents of the center panel are
            // removed first, so only one graph is shown.
            this.jgraph = jgraph;
            centerPanel.removeAll();
            centerPanel.add(jgraph); // jgraph should not be null
            // TODO: add zoom MouseWheelListener to the jgraph.
        }

        void populateDynamicMetaNetworks() {
            dynamicMetaNetworkSelector.removeActionListener(dynamicMetaNetworkSelectorActionListener);
            dynamicMetaNetworkSelector.removeAllItems();
            // Lists every dynamic meta-network currently held by the frame's dataset model.
            for (DynamicMetaNetwork dynamicMetaNetwork : oraFrame.getController().getDatasetModel().getDynamicMetaMatrixList()) {
                dynamicMetaNetworkSelector.addItem(dynamicMetaNetwork);
            }
            dynamicMetaNetworkSelector.addActionListener(dynamicMetaNetworkSelectorActionListener);
        }

        /**
         * Order matters because each step reads the selection filled by the step before it.
         */
        public void initialize() {
            populateDynamicMetaNetworks();
            populatePropagationNetworkIds();
            populateStartNodes();
        }
    }

}
