/*
 * Builds the spectral clustering settings panel on top of the k-means control, reusing its
 * general, network, attribute and measure panels and their tabs. Its own general panel adds an
 * eigenvector count and a check box for building an affinity matrix. Only while that box is
 * checked are the network, attribute and measure tabs shown after the first tab. getParameters
 * lets the k-means control fill a KMeansParameters first, then applies the general panel's
 * affinity choices on top. Every cast to GeneralPanel relies on createGeneralPanel having produced
 * the inherited generalPanel.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for controlling spectral clustering parameters.
 */
public class SpectralAnalysisParametersControl extends KMeansParametersControl {

    public SpectralAnalysisParametersControl(OraMeasuresModel measuresModel) {
        super(measuresModel, SubgroupAlgorithm.SPECTRAL_ANALYSIS);
    }

    /**
     * Overridden so the inherited generalPanel is this file's GeneralPanel, which the casts below
     * require.
     */
    protected GeneralPanel createGeneralPanel() {
        return new GeneralPanel();
    }

    /**
     * Hides the measure panel whenever the network panel reports DIRECT_FEATURE_SET usage,
     * re-checking on each change event.
     */
    protected void configureListeners() {
        // show the measure panel only when network data is not used directly as features
	    ChangeListener listener = new ChangeListener() {
	        public void stateChanged(ChangeEvent e) {
	            measurePanel.setVisible(networkPanel.getNetworkDataUsage() != KMeansNetworkDataUsage.DIRECT_FEATURE_SET);
	        }
	    };
	    networkPanel.addChangeListener(listener);

        // listen for affinity network construction
        ((GeneralPanel) generalPanel).useAffinity.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateTabs(); // update tabs
            }
        });
        // Runs once so the initial tabs match the unchecked box, which leaves only the first tab.
        updateTabs();
    }

    /**
     * Removes every tab after index 0 and then re-adds the three panels in a fixed order, so
     * repeated toggling never duplicates tabs. With the box checked there are four tabs;
     * unchecked, there is one.
     */
    protected void updateTabs() {
        // remove all but the first tab
        while (tabbedPane.getTabCount() > 1) {
            tabbedPane.removeTabAt(1);
        }

        if (((GeneralPanel) generalPanel).useAffinity.isSelected()) {
            addTab(Tab.NETWORK, networkPanel);
            addTab(Tab.ATTRIBUTE, attributePanel);
            addTab(Tab.MEASURE, measurePanel);
        }
    }

    public boolean validateValues() {
        return super.validateValues();
    }

    public boolean isUseAffinityMatrix() {
        return ((GeneralPanel) generalPanel).useAffinity.isSelected();
    }

    /**
     * The spinner model holds Integer values from 1 to 1000, so the cast holds.
     */
    public int getNumberOfEigenvectors() {
        return (Integer)((GeneralPanel) generalPanel).numberOfEigenvectorsSpinner.getValue();
    }

    /**
     * The order matters: the superclass fills the object first, and the general panel then
     * overwrites fields. Without affinity, networkDataUsage ends as DIRECT_FEATURE_SET whatever
     * the superclass set.
     */
    public DefaultReportStyle.KMeansParameters getParameters() {
        DefaultReportStyle.KMeansParameters kmeansParameters = new DefaultReportStyle.KMeansParameters();
        super.getParameters(kmeansParameters);
        ((GeneralPanel) generalPanel).getParameters(kmeansParameters);
        return kmeansParameters;
    }

	/**
	 * Two constants whose toString gives their display title.
	 */
	public enum Algorithm {
        JORDAN_NG_WEISS("Dominant eigenvectors"),DHILLON("Sub-dominant eigenvectors");

        String title;

        Algorithm(String title) {
            this.title = title;
        }

        public String toString() {
            return title;
        }
    }

	/**
	 * Extends the k-means general panel and reuses its numberOfGroupsSpinner, initializeType and
	 * clusterMethod controls in its own layout.
	 */
	class GeneralPanel extends KMeansParametersControl.GeneralPanel {
        JCheckBox useAffinity;

        AffinityPanel affinityPanel; // implemented below

        JSpinner numberOfEigenvectorsSpinner;

        /**
         * super.createControls runs first, so the inherited controls exist before configureLayout
         * places them. The eigenvector spinner allows 1 to 1000 and starts at 1.
         */
        public void createControls() {
            super.createControls();
            useAffinity = new JCheckBox("Create an affinity matrix from the network, attribute, and measure data:", false);
            affinityPanel = new AffinityPanel();
            numberOfEigenvectorsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
        }

        /**
         * Toggles the check box, the whole affinity panel and the eigenvector spinner together,
         * whatever the check box state is.
         */
        public void setEnabled(boolean enable) {
            useAffinity.setEnabled(enable);
            affinityPanel.setEnabled(enable);
            numberOfEigenvectorsSpinner.setEnabled(enable);
        }

        public void configureLayout() {
            VerticalFormPanel formPanel = new VerticalFormPanel(5);
            formPanel.add("Groups to find:", numberOfGroupsSpinner);
            formPanel.add("Eigenvectors to compute:", numberOfEigenvectorsSpinner);
            alignLeft(formPanel);

            strut(15);
            alignLeft(useAffinity);

            strut(5);
            alignLeft(affinityPanel);
            // Keeps the affinity panel enabled only while the box is checked.
            useAffinity.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    affinityPanel.setEnabled(useAffinity.isSelected());
                }
            });
            // Starts disabled to match the box, which begins unchecked.
            affinityPanel.setEnabled(false);

            strut(15);
            alignLeft("K-means parameters:");

            strut(10);
            VerticalFormPanel formPanel2 = new VerticalFormPanel(5);
            formPanel2.add("Initialize type:", initializeType);
            formPanel2.add("Cluster method:", clusterMethod);
            alignLeft(formPanel2);
        }

        /**
         * With affinity on, this copies the dense-or-sparse choice and the neighbor count; the
         * count is copied even when dense is chosen. With affinity off, it turns nearest-neighbor
         * data off and forces DIRECT_FEATURE_SET, leaving the dense flag and neighbor count as the
         * superclass set them.
         */
        public void getParameters(DefaultReportStyle.KMeansParameters parameters) {
            if (useAffinity.isSelected()) {
                parameters.useFullyDenseNetworkData = affinityPanel.useFullyDenseAffinity.isSelected();
                parameters.useNearestNeighborNetworkData = affinityPanel.useSparseAffinity.isSelected();
                parameters.nearestNeighborCount = (Integer)affinityPanel.sparseAffinityNearestNeighborSpinner.getValue();
            } else {
                parameters.useNearestNeighborNetworkData = false;
                parameters.networkDataUsage = KMeansNetworkDataUsage.DIRECT_FEATURE_SET;
            }
        }
    }

    /**
     * Two grouped radio buttons choose between a sparse k-nearest-neighbor affinity network and a
     * dense one. Sparse is the default, with k starting at 10 in a range of 1 to 1000.
     */
    class AffinityPanel extends WindowUtils.VerticalBoxPanel {
        JRadioButton useSparseAffinity;
        JSpinner sparseAffinityNearestNeighborSpinner;
        JRadioButton useFullyDenseAffinity;

        AffinityPanel() {
            useSparseAffinity = new JRadioButton("Sparse affinity network using k-nearest neighbors:", true);
            sparseAffinityNearestNeighborSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 1000, 1));

            useFullyDenseAffinity = new JRadioButton("Dense affinity network", false);

            WindowUtils.createButtonGroup(useSparseAffinity, useFullyDenseAffinity);
            ButtonTriggerEnable.Create(useSparseAffinity, sparseAffinityNearestNeighborSpinner);

            alignLeft(15, useSparseAffinity, sparseAffinityNearestNeighborSpinner);
            alignLeft(15, useFullyDenseAffinity);

            useFullyDenseAffinity.setToolTipText("<html>Construct a fully-dense affinity matrix by computing " +
                            "row-wise affinities.");
            useSparseAffinity.setToolTipText("<html>Construct a sparse affinity matrix using the K-Nearest-Neighbor values.");
        }

        /**
         * Enables or disables the spinner along with both radio buttons, even when the dense
         * option is selected.
         */
        public void setEnabled(boolean enable) {
            useSparseAffinity.setEnabled(enable);
            sparseAffinityNearestNeighborSpinner.setEnabled(enable);
            useFullyDenseAffinity.setEnabled(enable);
        }
    }
}
