package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

/**
 * NetworkDistributionReportPanel allows a user to select options for the network distribution reports:
 * 1. Compute the lossy intersection and symmetric differences of the networks
 * 2. Compute distances between networks
 */
public class NetworkDistributionReportPanel extends RankedEntitiesReportPanel {

    private final LabeledSpinnerComponent lossyPercentageSpinner;
    private final JCheckBox computeSymmetricDifferencesCheckbox;
    private final JCheckBox returnSymmetricDifferencesCheckbox;
    private final JCheckBox saveSymmetricDifferencesCheckbox;
    private final AnchorNetworkSelector anchorNetworkSelector;
    private final JCheckBox euclideanDistanceCheckbox;
    private final JCheckBox computeAllPairsDistancesCheckbox;
    private final JCheckBox returnDistanceNetworkCheckbox;

    /**
     * Creates an instance of the NetworkDistributionReportPanel class
     *
     * @param wizard        The WizardMainPanel associated with this report
     * @param windowParent  The window that is invoking the report generation dialog
     */
    public NetworkDistributionReportPanel(final OldWizardMainPanel wizard, Window windowParent) {
        super(wizard, windowParent);

        // Default 50 percent, range 0 to 100, step 5.
        lossyPercentageSpinner = new LabeledSpinnerComponent("Specify the lossy percentage: ", new SpinnerNumberModel(50, 0, 100, 5));

        computeSymmetricDifferencesCheckbox = new JCheckBox("Compute symmetric differences", false);
        returnSymmetricDifferencesCheckbox = new JCheckBox("Add symmetric difference meta-networks to ORA-NetScenes", false);
        saveSymmetricDifferencesCheckbox = new JCheckBox("Save symmetric difference meta-networks to disk", false);

        anchorNetworkSelector = new AnchorNetworkSelector();

        euclideanDistanceCheckbox = new JCheckBox("Compare networks using Euclidean distance (for weighted networks)", false);

        computeAllPairsDistancesCheckbox = new JCheckBox("Compute distances between all pairs of networks", false);
        returnDistanceNetworkCheckbox = new JCheckBox("Add the computed distance network to ORA-NetScenes", false);

        // Lay out controls in top panel
        initUI();

        Box optionsBox = Box.createVerticalBox();

        optionsBox.add(Box.createVerticalStrut(10));
        optionsBox.add(WindowUtils.alignLeft(anchorNetworkSelector));

        optionsBox.add(Box.createVerticalStrut(10));
        optionsBox.add(WindowUtils.alignLeft(lossyPercentageSpinner));
        optionsBox.add(Box.createVerticalStrut(3));
        optionsBox.add(WindowUtils.indentLeft("<html>The lossy percentage determines the number of networks " +
            "in the lossy intersection network. A value of 50% would have only those nodes and links " +
            "that are in at least 50% of the input networks.", 25));

        optionsBox.add(Box.createVerticalStrut(10));
        // The return and save options are enabled only while symmetric differences are being
        // computed.
        ButtonTriggerEnable.Create(computeSymmetricDifferencesCheckbox, returnSymmetricDifferencesCheckbox,
            saveSymmetricDifferencesCheckbox);
        optionsBox.add(WindowUtils.alignLeft(computeSymmetricDifferencesCheckbox));
        optionsBox.add(WindowUtils.indentLeft(returnSymmetricDifferencesCheckbox, 20));
        optionsBox.add(WindowUtils.indentLeft(saveSymmetricDifferencesCheckbox, 20));

        optionsBox.add(Box.createVerticalStrut(5));
        optionsBox.add(WindowUtils.alignLeft(euclideanDistanceCheckbox));
        optionsBox.add(Box.createVerticalStrut(3));
        optionsBox.add(WindowUtils.indentLeft("<html>If your networks have link values, then Euclidean distance will use them, otherwise Hamming distance is used.", 25));


        optionsBox.add(Box.createVerticalStrut(10));
        optionsBox.add(WindowUtils.alignLeft(computeAllPairsDistancesCheckbox));
        optionsBox.add(Box.createVerticalStrut(3));
        optionsBox.add(WindowUtils.indentLeft("<html>Click to compute the distance between all pairs " +
            "of input networks. This can be time-consuming to compute.", 25));
        optionsBox.add(Box.createVerticalStrut(5));
        optionsBox.add(WindowUtils.alignLeft(returnDistanceNetworkCheckbox));
        optionsBox.add(Box.createVerticalStrut(5));

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(optionsBox, BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(topPanel), BorderLayout.CENTER);
    }

    /**
     * This panel uses information from the following function in order to render its components:
     *
     * 1. getMetaMatrixSeries()
     *
     * If a range of these functions return inconsistent/invalid results user feedback will not be guaranteed to
     * be correct.
     */
    public void updatePanel() {
        super.updatePanel();
        IMetaMatrixSeries series = getMetaMatrixSeries();
        anchorNetworkSelector.initialize(series);
        // The lossy percentage is editable only with more than two networks in the series; with
        // two or fewer it stays disabled.
        lossyPercentageSpinner.setEnabled(series.size() > 2);
    }

    /**
     * getAnchorId returns the id of the selected anchor network.
     *
     * @return id of the anchor network, or an empty string if no anchor network is selected.
     */
    public String getAnchorId() {
        return anchorNetworkSelector.getAnchorNetworkId();
    }

    /**
     * isUseAnchor determines whether the anchor network should be used or not.
     *
     * @return true if the anchor network should be used.
     */
    public boolean isUseAnchor() {
        return anchorNetworkSelector.isAnchorNetwork();
    }

    /**
     * isIncludeAnchorInUnion determines whether the anchor network should be included in the union or not.
     */
    public boolean isIncludeAnchorInUnion() {
        return anchorNetworkSelector.isIncludeAnchorInUnion();
    }

    /**
     * isEuclideanDistance determines whether Euclidean distance report should be run or not.
     *
     * @return true if this report should be run.
     */
    public boolean isEuclideanDistance() {
        return euclideanDistanceCheckbox.isSelected();
    }

    /**
     * isComputeAllPairsDistances determines whether the report should compute distances between all pairs of networks.
     *
     * @return true if should compute distances between all pairs of networks.
     */
    public boolean isComputeAllPairsDistances() {
        return computeAllPairsDistancesCheckbox.isSelected();
    }

    /**
     * isReturnDistanceNetwork determines whether the distance network should be given back to the user or not.
     *
     * @return true if should return the distance network.
     */
    public boolean isReturnDistanceNetwork() {
        return returnDistanceNetworkCheckbox.isSelected();
    }

    /**
     * isComputeSymmetricDifferences determines whether the report should compute the symmetric differences between all networks or not.
     *
     * @return true if should compute the symmetric differences between all networks.
     */
    public boolean isComputeSymmetricDifferences() {
        return computeSymmetricDifferencesCheckbox.isSelected();
    }

    /**
     * isReturnSymmetricDifferences determines whether the symmetric difference networks should be given back to the user or not.
     *
     * @return true if should return the symmetric difference networks.
     */
    public boolean isReturnSymmetricDifferences() {
        return returnSymmetricDifferencesCheckbox.isSelected();
    }

    /**
     * isSaveSymmetricDifferences determines whether the symmetric difference networks should be saved to disk or not.
     *
     * @return true if should save the symmetric difference networks.
     */
    public boolean isSaveSymmetricDifferences() {
        return saveSymmetricDifferencesCheckbox.isSelected();
    }

    /**
     * getLossyPercentage returns the lossy percentage to be used to create the lossy report.
     *
     * @return the lossy intersection keeps nodes and links that occur in at least this percentage of the input networks.
     */
    public double getLossyPercentage() {
        return lossyPercentageSpinner.getDoubleValue();
    }

    public static class AnchorNetworkSelector extends Box {
        /**
         * Sentinel first entry; isAnchorNetwork compares by reference, so only this constant means
         * no anchor.
         */
        static final String DO_NOT_USE = "Do not use an anchor network";

        private final JComboBox anchorNetworkSelector;
        private final JCheckBox includeAnchorNetworkInUnion;

        public AnchorNetworkSelector() {
            super(BoxLayout.Y_AXIS);

            anchorNetworkSelector = new JComboBox();
            includeAnchorNetworkInUnion = new JCheckBox("Include anchor network in the union", false);

            add(WindowUtils.alignLeft(new LabeledComponent("Select an anchor meta-network:",
                anchorNetworkSelector)));
            add(Box.createVerticalStrut(3));
            add(WindowUtils.indentLeft("<html>The anchor network will be compared with all other input networks.", 25));
            add(Box.createVerticalStrut(5));
            add(WindowUtils.indentLeft(includeAnchorNetworkInUnion, 25));

        }

        public void initialize(Iterable<MetaMatrix> networks) {
            anchorNetworkSelector.removeAllItems();
            // The sentinel always sits at index 0 and is selected after each refresh, so no anchor
            // is used by default.
            anchorNetworkSelector.addItem(DO_NOT_USE);
            for (MetaMatrix net : networks) {
                anchorNetworkSelector.addItem(net);
            }
            anchorNetworkSelector.setSelectedIndex(0);
        }

        public boolean isAnchorNetwork() {
            Object anchorNetwork = anchorNetworkSelector.getSelectedItem();
            // Every entry other than the sentinel is a MetaMatrix, which getAnchorNetworkId relies
            // on for its cast.
            return (anchorNetwork != null) && (anchorNetwork != DO_NOT_USE);
        }

        public String getAnchorNetworkId() {
            // Returns an empty string, never null, when no anchor is chosen.
            if (!isAnchorNetwork()) return "";
            return ((MetaMatrix)anchorNetworkSelector.getSelectedItem()).getId();
        }

        public boolean isIncludeAnchorInUnion() {
            return includeAnchorNetworkInUnion.isSelected();
        }
    }
}
