/*
 * Clusters the trails of a trail set by the locations they visit and lets the user show only the
 * trails of one cluster. The Compute button reads depth and quality from the nested options panel
 * and calls populateGroups. populateGroups runs compute and then refills the group selector with
 * the cluster names in alphanumeric order. compute builds or reuses a MarkovTrailClustering,
 * passes its Markov data to the native clusterTrails call and stores the resulting name-to-members
 * map in clusters. Choosing a name in the selector calls showGroup, which makes each trail model
 * visible exactly when its subject belongs to that cluster.
 */
package edu.cmu.casos.loom.gui.view;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

 class ClusterDialog extends JDialog {
    private final TrailListModel trailListModel;
    private final TrailSet trailSet;
    /**
     * Created on the first compute run and reused afterwards, so later runs only change its depth
     * instead of rebuilding it from the trail set.
     */
    private MarkovTrailClustering algorithm = null;
    /**
     * Depth used by the last compute run; null until then, and compared with the requested depth
     * to decide whether setDepth is needed.
     */
    private Integer depth = null;
    private List<MarkovTrailClustering.Similarity> similarityList;
    /**
     * Map from cluster name to member nodes, replaced by each compute run; showGroup reads it and
     * its sorted key set fills the group selector.
     */
    private Map<String, List<OrgNode>> clusters;

    private SimilarityOptionsPanel similarityOptionsPanel = new SimilarityOptionsPanel();
    private LabeledComponent<JComboBox> groupSelector =
            new LabeledComponent<JComboBox>("Select a group:", new JComboBox());

    public ClusterDialog(TrailListModel trailListModel, TrailSet trailSet) {
        super();
        setTitle("Trail Clustering");
        this.trailListModel = trailListModel;
        this.trailSet = trailSet;

        //-----------------------------------------------------------------------------
        // setup GUI
        //-----------------------------------------------------------------------------

        Box box = Box.createVerticalBox();
        box.setBorder(new EmptyBorder(5, 5, 5, 5));

        box.add(WindowUtils.alignLeft(similarityOptionsPanel));
        JButton computeButton = new JButton("Compute");
        computeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If clustering throws, the exception is printed and populateGroups stops before
                // clearing the selector, so the previous groups stay listed.
                try {
                    populateGroups(
                            similarityOptionsPanel.getDepth(),
                            similarityOptionsPanel.getQuality());
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });
        box.add(WindowUtils.alignLeft(computeButton));
        box.add(Box.createVerticalStrut(10));

        box.add(WindowUtils.alignLeft(groupSelector));
        groupSelector.getComponent().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showGroup();
            }
        });

        // create buttons
        JButton cancel = new JButton("Close");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the computed clusters and chosen settings are
                // still there if the dialog is shown again.
                setVisible(false);
            }
        });

        // add buttons
        box.add(WindowUtils.wrapRight(cancel));

        // done
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(WindowUtils.alignLeft(box), BorderLayout.CENTER);
        pack();
    }

    protected void showGroup() {
        String group = (String) groupSelector.getComponent().getSelectedItem();
        List<OrgNode> groupMembers = clusters.get(group);
        // A selection with no entry in clusters leaves trail visibility unchanged.
        if (groupMembers == null) {
            return;
        }
        // Copied into a set so each trail's membership test is a hash lookup instead of a list
        // scan.
        Set<OrgNode> groupSet = new HashSet<OrgNode>(groupMembers);

        for (TrailVisModel model : trailListModel.getModels()) {
            // Every trail model is updated, so trails whose subject is outside the group are
            // hidden and members hidden by an earlier choice are shown again.
            model.setVisible(groupSet.contains(model.getTrail().getSubject()));
        }
    }

    private void compute(int depth, float quality) throws Exception {
        if (algorithm == null) {
            algorithm = new MarkovTrailClustering(trailSet, depth);
        } else {
            // this.depth is non-null here because it is assigned in the same call that created the
            // algorithm; for example, depths 2 then 2 skip setDepth, while 2 then 3 call
            // setDepth(3).
            if (depth != this.depth) {
                algorithm.setDepth(depth);
            }
        }
        this.depth = depth;

        // The adaptor supplies the Markov data arrays for the native clusterTrails call and then
        // turns that call's result back into named groups of OrgNodes.
        MarkovTrailClustering.JniAdaptor jniAdaptor = algorithm.createJniAdaptor();
        MarkovTrailClustering.JniMarkovData markov = jniAdaptor.getJniMarkovData();
        clusters = jniAdaptor.computeClusterMembership(
                Algorithms.clusterTrails(markov.locations, markov.frequencies, markov.totalLocations, markov.depth, quality));
    }

    private void populateGroups(int depth, float quality) throws Exception {
        compute(depth, quality);

        List<String> clusterNames = new ArrayList<String>(clusters.keySet());
        // AlphanumComparator compares embedded numbers by value, so a name ending in 2 sorts
        // before one ending in 10.
        Collections.sort(clusterNames, new AlphanumComparator());

        // Old entries are removed only after compute succeeds; adding the first item can select it
        // and fire the selector's listener, which calls showGroup on the new clusters.
        groupSelector.getComponent().removeAllItems();
        for (String group : clusterNames) {
            groupSelector.getComponent().addItem(group);
        }
    }

    public static class SimilarityOptionsPanel extends Box {
        /**
         * Depth starts at 1 and is limited to 1 through 10 in steps of 1.
         */
        private JSpinner depthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
        /**
         * Slider runs from 0 to 100 and starts at 100; getQuality scales it to 0.0 through 1.0, so
         * a slider value of 75 yields 0.75.
         */
        private JSlider qualitySlider = new JSlider(0, 100, 100);
        private JLabel qualityValue = new JLabel();

        SimilarityOptionsPanel() {
            super(BoxLayout.Y_AXIS);
            add(WindowUtils.alignLeft(new LabeledComponent("Trail pattern depth:", depthSpinner)));
            add(Box.createVerticalStrut(3));
            add(WindowUtils.alignLeft(new LabeledComponent("Cluster quality:", qualityValue)));
            add(WindowUtils.alignLeft(qualitySlider));
            // Called once before the listener is attached so the label shows the initial 1.0
            // instead of staying empty.
            setQualityValue();
            qualitySlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setQualityValue();
                }
            });
            qualitySlider.setToolTipText("<html>" +
                    "A quality of 100 means to only put trails in the<br>" +
                    "same cluster if they<br>" +
                    "visit the exact same set of locations. As the quality moves towards zero, the<br>" +
                    "trails can be grouped less strictly.");
        }

        public int getDepth() {
            // The cast holds because the spinner's SpinnerNumberModel was built from int values
            // and so holds Integer.
            return ((Integer) depthSpinner.getValue());
        }

        public float getQuality() {
            return qualitySlider.getValue() / 100f;
        }

        private void setQualityValue() {
            qualityValue.setText(Float.toString(getQuality()));
        }
    }
}
