/*
 * Builds a report wizard over a series of meta-networks, putting a Parameters page ahead of the
 * ranked-tables and measure-means pages supplied by the superclass. Each time the Parameters page
 * updates, it reads the current series, refills the anchor selector, rebuilds the lossy-count
 * spinner for the series size and fills the shared parameters panel with one of two layouts.
 * Exactly two networks get the symmetric-difference options; any other count gets the anchor,
 * lossy-count and distance options. Getters for options outside the active layout return false, so
 * a caller can read every getter whatever the mode.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NetworkDistributionReportPanel extends RankedEntitiesReportPanel {

    /**
     * Starts with a 0..0 model; ParametersPage.updatePanel installs a model sized to the number of
     * networks in the series.
     */
    private final JSpinner lossyCountSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 0, 0));
    private final JLabel lossyPercentageLabel = new JLabel();
    private final JCheckBox computeSymmetricDifferencesCheckbox = new JCheckBox("Compute symmetric differences", true);
    private final JCheckBox returnSymmetricDifferencesCheckbox = new JCheckBox("Add symmetric difference meta-networks to main interface", true);
    private final JCheckBox saveSymmetricDifferencesCheckbox = new JCheckBox("Save symmetric difference meta-networks to a file", false);
    private final AnchorNetworkSelector anchorNetworkSelector = new AnchorNetworkSelector();
    private final JCheckBox computeAllPairsDistancesCheckbox = new JCheckBox("Compute distances between all pairs of networks", true);
    private final JCheckBox returnDistanceNetworkCheckbox = new JCheckBox("Add computed distance networks to main interface", true);
    private final JCheckBox returnSpecialtyNetworksCheckbox = new JCheckBox("Add computed specialty networks to main interface", true);
    /**
     * Shared container that both layout methods clear and refill, wrapped once in a scroll pane by
     * ParametersPage.lazyInitialize.
     */
    private final WindowUtils.VerticalBoxPanel parametersPanel = new WindowUtils.VerticalBoxPanel();

    /**
     * True when the series holds exactly two networks; set in ParametersPage.updatePanel and read
     * by allParameters and comparisonParameters.
     */
    private boolean comparisonMode;
    /**
     * Divisor for the lossy percentage; stays 0 until ParametersPage.updatePanel reads the series
     * size.
     */
    private int numberOfNetworks = 0;

    public NetworkDistributionReportPanel(OldWizardMainPanel oldWizardMainPanel, Window window) {
        super(oldWizardMainPanel, window);

        // The Parameters page is passed first, so initializePages adds it before the ranked-tables
        // and measure-means pages.
        initializePages(new ParametersPage());

        // The listener is registered on the JSpinner, not on its model, so it keeps firing after
        // updatePanel replaces the model.
        lossyCountSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ev) {
                updateLossyPercentageString();
            }
        });
    }

    /**
     * Example: a lossy count of 3 out of 5 networks gives 100 * 0.6 = 60, shown as "(60% of the
     * meta-networks)"; the int cast truncates, so 2 of 3 shows 66, not 67.
     */
    protected void updateLossyPercentageString() {
        double percentage = 100 * ((double) getLossyCount() / numberOfNetworks);
        lossyPercentageLabel.setText("(" + String.valueOf((int) percentage) + "% of the meta-networks)");

    }

    private void layoutComparisonParametersPanel() {
        // Clearing first matters because updatePanel can run more than once and switch between the
        // two layouts.
        parametersPanel.removeAll();
        parametersPanel.strut(10);
        ButtonTriggerEnable.Create(computeSymmetricDifferencesCheckbox, returnSymmetricDifferencesCheckbox, saveSymmetricDifferencesCheckbox);

        parametersPanel.alignLeft(computeSymmetricDifferencesCheckbox);
        // The return and save checkboxes are indented 25 under the compute checkbox they are tied
        // to.
        parametersPanel.alignLeft(25, returnSymmetricDifferencesCheckbox);
        parametersPanel.alignLeft(25, saveSymmetricDifferencesCheckbox);
    }

    private void layoutMultiParametersPanel() {
        parametersPanel.removeAll();
        parametersPanel.strut(10);

        parametersPanel.alignLeft(anchorNetworkSelector);
        parametersPanel.strut(20);
        // Lays the label, spinner and percentage label out in one row, with 3 and 5 as the gaps
        // between them.
        parametersPanel.alignLeft("Specify the lossy count:", 3, WindowUtils.wrapLeft(lossyCountSpinner), 5, WindowUtils.wrapLeft(lossyPercentageLabel));
        parametersPanel.strut(20);
        lossyCountSpinner.setToolTipText("<html>The minimum number of times a node or link must appear in an input meta-network<br>"
                + "in order to be included in the lossy intersection of N meta-networks.<br>"
                + "A value of 1 creates the union network.<br>"
                + "A value of N creates the true intersection.");

        parametersPanel.alignLeft(computeAllPairsDistancesCheckbox);
        computeAllPairsDistancesCheckbox.setToolTipText("<html>Click to compute the distances between all pairs of meta-networks.<br>"
                + "This can be time-consuming.");

        parametersPanel.strut(5);
        parametersPanel.alignLeft(returnDistanceNetworkCheckbox);

        parametersPanel.strut(5);
        parametersPanel.alignLeft(returnSpecialtyNetworksCheckbox);
    }

    private boolean allParameters(boolean element) {
        // Passes the checkbox value through only outside comparison mode; with two networks every
        // multi-network option reads false.
        return comparisonMode ? false : element;
    }

    private boolean comparisonParameters(boolean element) {
        // The inverse of allParameters: symmetric-difference options read false unless exactly two
        // networks are loaded.
        return comparisonMode ? element : false;
    }

    public String getAnchorId() {
        // Not gated by mode; returns an empty string when no anchor is chosen.
        return anchorNetworkSelector.getAnchorNetworkId();
    }
    public boolean isUseAnchor() {
        return allParameters(anchorNetworkSelector.isAnchorNetwork());
    }
    public boolean isIncludeAnchorInUnion() {
        return anchorNetworkSelector.isIncludeAnchorInUnion();
    }
    public boolean isComputeAllPairsDistances() {
        return allParameters(computeAllPairsDistancesCheckbox.isSelected());
    }
    public boolean isReturnDistanceNetwork() {return allParameters(returnDistanceNetworkCheckbox.isSelected()); }

    public boolean isComputeSymmetricDifferences() {
        return comparisonParameters(computeSymmetricDifferencesCheckbox.isSelected());
    }
    public boolean isReturnSymmetricDifferences() {
        return comparisonParameters(returnSymmetricDifferencesCheckbox.isSelected());
    }
    public boolean isSaveSymmetricDifferences() {
        return comparisonParameters(saveSymmetricDifferencesCheckbox.isSelected());
    }

    public int getLossyCount() {
        // The cast holds because both models given to this spinner are integer
        // SpinnerNumberModels.
        return (Integer) lossyCountSpinner.getValue();

    }

    public boolean isReturnSpecialtyNetworks() {
        return allParameters(returnSpecialtyNetworksCheckbox.isSelected());
    }

    class ParametersPage extends PageListPanel.Page {
        public ParametersPage() {
            super("Parameters");
        }

        /**
         * Only wraps the shared panel; its contents are filled later by the layout methods that
         * updatePanel calls.
         */
        public void lazyInitialize() {
            super.lazyInitialize();
            setLayout(new BorderLayout());
            add(WindowUtils.createScrollPane(parametersPanel), BorderLayout.CENTER);

        }

        @Override
        public boolean validateUserInput() {
            return true;
        }

        @Override
        public void updatePanel() {
            IMetaMatrixSeries mms = getMetaMatrixSeries();
            anchorNetworkSelector.initialize(mms);
            numberOfNetworks = mms.size();
            // The default is half the network count rounded up, for example 5 networks gives
            // ceil(2.5) = 3 within 1..5, and 4 networks gives 2; 1 is the union and N the full
            // intersection.
            lossyCountSpinner.setModel(new SpinnerNumberModel((int) Math.ceil(numberOfNetworks / 2.0), 1, numberOfNetworks, 1));
            // Refreshes the label for both the new default count and the new network count.
            updateLossyPercentageString();

            // Two networks switch to pairwise comparison; any other count uses the multi-network
            // parameters.
            comparisonMode = (numberOfNetworks == 2);
            if (comparisonMode) {
                layoutComparisonParametersPanel();
            } else {
                layoutMultiParametersPanel();
            }
        }

        @Override
        public void release() {
            if (anchorNetworkSelector != null) {
                anchorNetworkSelector.reset();
            }
        }
    }

    /**
     * Combo box whose first entry is the DO_NOT_USE string, followed by each meta-network of the
     * series, plus a checkbox for including the anchor in the union.
     */
    public static class AnchorNetworkSelector extends WindowUtils.VerticalBoxPanel {
        static final String DO_NOT_USE = "Do not use an anchor network";

        private final JComboBox<Object> anchorNetworkSelector = new JComboBox<Object>();
        private final JCheckBox includeAnchorNetworkInUnion = new JCheckBox("Include anchor network in the union", false);

        public AnchorNetworkSelector() {
            alignLeft("Select an anchor meta-network:", 3, anchorNetworkSelector);
            strut(5);
            alignLeft(25, "<html>The anchor network will be compared with all other input networks.");
            strut(5);
            alignLeft(25, includeAnchorNetworkInUnion);
        }

        public void reset() {
            ComboBoxUtils.reset(anchorNetworkSelector);
        }

        public void initialize(Iterable<MetaMatrix> mms) {
            // Rebuilds the list on every call, so entries from an earlier series do not remain.
            anchorNetworkSelector.removeAllItems();
            anchorNetworkSelector.addItem(DO_NOT_USE);
            for (MetaMatrix mm : mms) {
                anchorNetworkSelector.addItem(mm);
            }
            // Index 0 is DO_NOT_USE, so the default is no anchor.
            anchorNetworkSelector.setSelectedIndex(0);
        }

        public boolean isAnchorNetwork() {
            Object item = anchorNetworkSelector.getSelectedItem();
            // Compares by reference with the DO_NOT_USE constant, which is the same instance added
            // in initialize; false when nothing is selected.
            return item != null && item != DO_NOT_USE;
        }

        public String getAnchorNetworkId() {
            if (!isAnchorNetwork()) {
                return "";
            }

            // The cast holds because every entry other than DO_NOT_USE was added as a MetaMatrix
            // in initialize.
            MetaMatrix mm = (MetaMatrix) anchorNetworkSelector.getSelectedItem();
            return mm.getId();
        }

        public boolean isIncludeAnchorInUnion() {
            return includeAnchorNetworkInUnion.isSelected();
        }
    }

}
