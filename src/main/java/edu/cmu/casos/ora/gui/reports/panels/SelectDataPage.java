/*
 * Lets the user pick which nodesets and networks the reports analyze, with one selector per
 * analysis mode (multi-mode, two-mode, one-mode) stacked as cards in a CardLayout. A column of
 * radio buttons chooses the mode, and a shared listener swaps the visible card whenever a button
 * is clicked. updatePanel feeds the dialog's meta-matrix series to all three selectors and
 * re-syncs the card with the buttons, and getMetaNetworkSelectorPanel hands back whichever card
 * was last shown. Validation checks the dialog's chosen nodesets and, for a new meta-matrix, that
 * it has an ID. A filter mode is kept alongside as a plain setting that defaults to FILTER_REMOVE.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.INodesetAndNetworkSelector;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.BimodalSelectorPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.UnimodalNodesetAndNetworkSelectorPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;

/**
 * Provides filtering capability for the nodesets and networks to use when generating results.
 */
public class SelectDataPage extends PageListPanel.Page {
    private final GenerateReportsDialog dialog;
    /**
     * Default filter mode, used both as the initial value and by setDefaultFilterMode to restore
     * it.
     */
    private final FilterMode DEFAULT_FILTER_MODE = FilterMode.FILTER_REMOVE;
    protected FilterMode filterMode = DEFAULT_FILTER_MODE;
    private final AnalysisModeButtonPanel analysisModeButtonPanel = new AnalysisModeButtonPanel();
    private final AnalysisModePanel analysisModeSelectorPanel = new AnalysisModePanel();
    private final NodesetAndNetworkSelectorPanel multiModeSelectorPanel = new NodesetAndNetworkSelectorPanel();
    private final BimodalSelectorPanel bimodalSelectorPanel = new BimodalSelectorPanel();
    private final UnimodalNodesetAndNetworkSelectorPanel unimodalSelectorPanel = new UnimodalNodesetAndNetworkSelectorPanel();
    private final ActionListener buttonActionListener;
    private final JLabel label = new JLabel("<html><b>Filter data:</b>" +
        "Select the nodesets and networks to analyze in reports. " +
        "Processing times can be reduced by unselecting networks you do not wish to analyze.");
    private boolean validateAtLeastOneNetwork;

    public SelectDataPage(final GenerateReportsDialog dialog) {
        super("Filter Data");
        this.dialog = dialog;
        // Each selector is registered as a card under its mode's name; TWO_MODE_ATTRIBUTES_ONLY
        // gets no card.
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.MULTI_MODE, multiModeSelectorPanel);
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.TWO_MODE, bimodalSelectorPanel);
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.ONE_MODE, unimodalSelectorPanel);
        // buttons change dynamic panel card
        buttonActionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                analysisModeSelectorPanel.showAnalysisModePanel(analysisModeButtonPanel.getAnalysisMode());
            }
        };
        analysisModeButtonPanel.addActionListener(buttonActionListener);
        // setSelected on a radio button fires no ActionEvent, so no card switch happens here; the
        // card layout already shows its first card, the multi-mode selector, and updatePanel
        // re-syncs later.
        setAnalysisMode(AnalysisMode.MULTI_MODE);
    }

    /**
     * The same listener goes to all three selectors, so a change made in whichever mode is visible
     * reaches it.
     */
    protected void addChangeListener(final ChangeListener l) {
        multiModeSelectorPanel.addChangeListener(l);
        bimodalSelectorPanel.addChangeListener(l);
        unimodalSelectorPanel.addChangeListener(l);
    }

    protected GenerateReportsDialog getGenerateReportsDialog() {
        return dialog;
    }

    public void lazyInitialize() {
        super.lazyInitialize();
        layoutControls();
    }

    @Override
    public void release() {
        // Resets all three selectors so they drop the data they were initialized with.
        if (multiModeSelectorPanel != null) {
            multiModeSelectorPanel.reset();
            bimodalSelectorPanel.reset();
            unimodalSelectorPanel.reset();
        }
    }

    private void layoutControls() {
        // Clearing first means a repeated layout replaces the components instead of adding them a
        // second time.
        removeAll();
        setLayout(new BorderLayout(0, 10));
        add(label, BorderLayout.NORTH);
        analysisModeButtonPanel.layoutControls();
        add(analysisModeButtonPanel, BorderLayout.WEST);
        add(analysisModeSelectorPanel, BorderLayout.CENTER);
        // validate and repaint are needed because children are swapped on a panel that may already
        // be on screen.
        validate();
        repaint();
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(final FilterMode filterMode) {
        this.filterMode = filterMode;
    }

    public void setDefaultFilterMode() {
        filterMode = DEFAULT_FILTER_MODE;
    }

    /**
     * Replaces the whole HTML instruction text, including the bold "Filter data:" prefix.
     */
    public void setTitle(final String title) {
        label.setText(title);
    }

    /**
     * This and the next four setters only affect the multi-mode selector; the two-mode and
     * one-mode cards are left unchanged.
     */
    public void setNodesetSelectorTitle(final String title) {
        multiModeSelectorPanel.setNodesetSelectorTitle(title);
    }

    public void setGraphSelectorTitle(final String title) {
        multiModeSelectorPanel.setGraphSelectorTitle(title);
    }

    public void setFullyIncidentGraphs(final boolean fullyIncident) {
        multiModeSelectorPanel.setFullyIncidentGraphs(fullyIncident);
    }

    public void setCreateMetaMatrixVisible(final boolean createMetaMatrixVisible) {
        multiModeSelectorPanel.setCreateMetaMatrixVisible(createMetaMatrixVisible);
    }

    public void setOnlyShowIncidentGraphs(final boolean selectIncidentGraphs) {
        // Forwards to setUpdateGraphsBasedOnNodesets on the multi-mode selector.
        multiModeSelectorPanel.setUpdateGraphsBasedOnNodesets(selectIncidentGraphs);
    }

    public INodesetAndNetworkSelector getMetaNetworkSelectorPanel() {
        // Returns the card for the mode last passed to showAnalysisModePanel, which can lag behind
        // the radio buttons after setAnalysisMode until updatePanel or a click re-syncs it.
        return analysisModeSelectorPanel.getCurrentAnalysisModePanel();
    }

    public boolean validateUserInput() {
        // The check uses the dialog's list of nodesets to analyze, not the selectors themselves;
        // an empty list blocks moving on.
        if (dialog.getNodesetsToAnalyze().isEmpty()) {
            showMessageDialog("No Data Selected", "Please select a nodeset or network to analyze.");
            return false;
        }
        // The meta-matrix ID check looks only at the multi-mode selector, whichever mode is
        // currently shown.
        if (multiModeSelectorPanel.isCreateMetaMatrix()) {
            if (multiModeSelectorPanel.getCreateMetaMatrixNodesetData().id.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please specify a meta-matrix Nodeset ID.",
                    "No Nodeset ID", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    public void updatePanel() {
        final AbstractMetaMatrixSeries nodesets = getGenerateReportsDialog().getReportMetaMatrixSeries();
        // All three selectors are initialized with the same series so switching modes later needs
        // no reload.
        multiModeSelectorPanel.initialize(nodesets);
        bimodalSelectorPanel.initialize(nodesets);
        unimodalSelectorPanel.initialize(nodesets);
        // Re-syncs the visible card with the radio buttons, covering mode changes made through
        // setAnalysisMode, which fire no action.
        analysisModeSelectorPanel.showAnalysisModePanel(analysisModeButtonPanel.getAnalysisMode());
    }

    public void setVisibleUnimodal(final boolean b) {
        analysisModeButtonPanel.setVisibleUnimodal(b);
    }

    public void setVisibleBimodal(final boolean b) {
        analysisModeButtonPanel.setVisibleBimodal(b);
    }

    public void setVisibleMultiModal(final boolean b) {
        analysisModeButtonPanel.setVisibleMultiModal(b);
    }

    public AnalysisMode getAnalysisMode() {
        return analysisModeButtonPanel.getAnalysisMode();
    }

    public void setAnalysisMode(final AnalysisMode analysisMode) {
        analysisModeButtonPanel.setAnalysisMode(analysisMode);
    }

    /**
     * TWO_MODE_ATTRIBUTES_ONLY is never returned by getAnalysisMode, and setAnalysisMode treats it
     * as MULTI_MODE.
     */
    public enum AnalysisMode {MULTI_MODE, TWO_MODE, ONE_MODE, TWO_MODE_ATTRIBUTES_ONLY}

    public enum FilterMode {FILTER_REMOVE, SELECTION_ONLY}

    class AnalysisModePanel extends JPanel {
        /**
         * Starts as MULTI_MODE to match the first card, which CardLayout shows until told
         * otherwise.
         */
        AnalysisMode mode = AnalysisMode.MULTI_MODE;
        Map<AnalysisMode, JPanel> modePanelMap = new HashMap<AnalysisMode, JPanel>();

        AnalysisModePanel() {
            super(new CardLayout());
        }

        /**
         * The cast holds because the constructor installs a CardLayout; setting another layout
         * manager later would make this throw ClassCastException.
         */
        public CardLayout getLayout() {
            return (CardLayout) super.getLayout();
        }

        public void setAnalysisModePanel(final AnalysisMode mode, final JPanel panel) {
            // The card key is the enum name, the same key showAnalysisModePanel passes to
            // CardLayout.show.
            add(panel, mode.name());
            modePanelMap.put(mode, panel);
        }

        public void showAnalysisModePanel(final AnalysisMode mode) {
            this.mode = mode;
            getLayout().show(this, mode.name());
        }

        public INodesetAndNetworkSelector getCurrentAnalysisModePanel() {
            // Each registered panel must implement INodesetAndNetworkSelector for this cast; a
            // mode with no registered panel yields null.
            return (INodesetAndNetworkSelector) modePanelMap.get(mode);
        }
    }

    class AnalysisModeButtonPanel extends WindowUtils.VerticalBoxPanel {
        private JRadioButton multiModeAnalysis = new JRadioButton("Multi-mode analysis", true);
        private JRadioButton oneModeAnalysis = new JRadioButton("One-mode analysis", false);
        private JRadioButton twoModeAnalysis = new JRadioButton("Two-mode analysis", false);

        private boolean unimodalVisible = true;
        private boolean bimodalVisible = true;
        private boolean multimodalVisible = true;

        AnalysisModeButtonPanel() {
            // Grouping makes the three radio buttons mutually exclusive, so exactly one mode is
            // selected at a time.
            WindowUtils.createButtonGroup(oneModeAnalysis, twoModeAnalysis, multiModeAnalysis);
        }

        public void addActionListener(final ActionListener l) {
            multiModeAnalysis.addActionListener(l);
            twoModeAnalysis.addActionListener(l);
            oneModeAnalysis.addActionListener(l);
        }

        /**
         * Each visibility setter rebuilds the button column at once.
         */
        public void setVisibleUnimodal(final boolean b) {
            unimodalVisible = b;
            layoutControls();
        }

        public void setVisibleBimodal(final boolean b) {
            bimodalVisible = b;
            layoutControls();
        }

        public void setVisibleMultiModal(final boolean b) {
            multimodalVisible = b;
            layoutControls();
        }

        public AnalysisMode getAnalysisMode() {
            // Checks multi-mode, then two-mode, and falls through to ONE_MODE for anything else,
            // so a selected one-mode button is reported without being tested.
            if (multiModeAnalysis.isSelected()) {
                return AnalysisMode.MULTI_MODE;
            }
            if (twoModeAnalysis.isSelected()) {
                return AnalysisMode.TWO_MODE;
            }
            return AnalysisMode.ONE_MODE;
        }

        /**
         * Any mode other than ONE_MODE or TWO_MODE, including TWO_MODE_ATTRIBUTES_ONLY, selects
         * the multi-mode button.
         */
        public void setAnalysisMode(final AnalysisMode mode) {
            if (mode == AnalysisMode.ONE_MODE) {
                oneModeAnalysis.setSelected(true);
            } else if (mode == AnalysisMode.TWO_MODE) {
                twoModeAnalysis.setSelected(true);
            } else {
                multiModeAnalysis.setSelected(true);
            }
        }

        private void layoutControls() {
            // Hiding a button only leaves it out of the layout; its selection is untouched, so a
            // hidden mode can remain the selected one.
            super.removeAll();
            alignLeft("<html>Select the type of data analysis:");
            strut(5);
            // With an indent of zero the buttons line up with the heading text.
            final int indent = 0;
            if (multimodalVisible) {
                indentLeft(multiModeAnalysis, indent);
            }
            if (bimodalVisible) {
                indentLeft(twoModeAnalysis, indent);
            }
            if (unimodalVisible) {
                indentLeft(oneModeAnalysis, indent);
            }
        }
    }
}
