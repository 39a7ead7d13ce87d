/*
 * Builds the wizard page where the user chooses which nodesets and networks a report will analyze,
 * in multi-mode, two-mode or one-mode analysis. Radio buttons in AnalysisModeButtonPanel pick the
 * mode, and a CardLayout panel keyed by the mode name shows the matching selector. All three
 * selectors share one change listener, which asks the owning GenerateReportsDialog to refresh its
 * meta-matrix selection. updatePanel loads every selector from the dialog's meta-matrix series,
 * and validateUserInput checks the selection before the wizard moves on. Callers set the filter
 * mode, which mode buttons appear and whether at least one network is required.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.BimodalSelectorPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.INodesetAndNetworkSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeclassAndNetworkSelectorPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.UnimodalNodesetAndNetworkSelectorPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DataSelectionPanel allows the user to select the nodesets and networks to analyze.
 * It handles multi-mode, two-mode and one-mode analysis with different subpanels, swapped using
 * a CardLayout.
 */
public class DataSelectionPanel extends AbstractReportPanel {
    /**
     * setDefaultFilterMode restores this value after a caller has changed it.
     */
    private final FilterMode DEFAULT_FILTER_MODE = FilterMode.FILTER_REMOVE;

    /**
     * Here the filter mode is only stored and returned; the code that reads it acts on the choice.
     */
    public enum FilterMode {
        FILTER_REMOVE,
        SELECTION_ONLY
    };

    protected FilterMode filterMode = DEFAULT_FILTER_MODE;

    /**
     * getAnalysisMode reads these buttons; the card panel below follows them only when
     * showAnalysisModePanel is called.
     */
    private final AnalysisModeButtonPanel analysisModeButtonPanel = new AnalysisModeButtonPanel();
    private final AnalysisModePanel analysisModeSelectorPanel = new AnalysisModePanel();

    protected final NodeclassAndNetworkSelectorPanel multiModeSelectorPanel = new NodeclassAndNetworkSelectorPanel();
    protected final BimodalSelectorPanel bimodalSelectorPanel = new BimodalSelectorPanel();
    protected final UnimodalNodesetAndNetworkSelectorPanel unimodalSelectorPanel = new UnimodalNodesetAndNetworkSelectorPanel();

    private final ActionListener buttonActionListener;
    private final ChangeListener changeListener;

    /**
     * Starts false, so selecting a nodeset with no network passes validation until
     * setValidateAtLeastOneNetwork(true) is called.
     */
    private boolean validateAtLeastOneNetwork;

    public DataSelectionPanel(OldWizardMainPanel currentWizardPanel, Window parent) {
        super(currentWizardPanel, parent);
        // Each selector is registered under its mode's name. CardLayout shows the first card
        // added, the multi-mode one, but the card panel's mode field stays null until the first
        // showAnalysisModePanel call.
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.MULTI_MODE, multiModeSelectorPanel);
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.TWO_MODE, bimodalSelectorPanel);
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.ONE_MODE, unimodalSelectorPanel);

        // When any of the selectors changes, update the GenerateReportsDialog's meta-matrix
        this.changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                getGenerateReportsDialog().updatePanelMetaMatrixSelection();
            }
        };
        // One shared listener means any change in any selector triggers the same dialog refresh.
        multiModeSelectorPanel.addChangeListener(this.changeListener);
        bimodalSelectorPanel.addChangeListener(this.changeListener);
        unimodalSelectorPanel.addChangeListener(this.changeListener);

        // Change the type of data analysis our panel is using
        this.buttonActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // All three radio buttons share this listener; it reads the newly selected mode
                // and flips to that card.
                analysisModeSelectorPanel.showAnalysisModePanel(analysisModeButtonPanel.getAnalysisMode());
            }
        };
        analysisModeButtonPanel.addActionListener(this.buttonActionListener);

        // setSelected on a radio button fires no ActionEvent, so this does not switch the card;
        // onSetCurrentPanel does that when the page is shown.
        setAnalysisMode(AnalysisMode.MULTI_MODE);
        layoutControls();
    }

    private void layoutControls() {
        // Removing the children first means calling the layout again does not add the panels
        // twice.
        this.getContentPanel().removeAll();

        // The 10-pixel vertical gap separates the mode buttons from the selector below them.
        this.getContentPanel().setLayout(new BorderLayout(0, 10));
        this.getContentPanel().add(analysisModeButtonPanel, BorderLayout.NORTH);
        this.getContentPanel().add(analysisModeSelectorPanel, BorderLayout.CENTER);

        // validate and repaint are needed so the replaced children are laid out and drawn.
        this.validate();
        this.repaint();
    }

    public FilterMode getFilterMode() {
        return this.filterMode;
    }

    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }

    public void setDefaultFilterMode() {
        this.filterMode = DEFAULT_FILTER_MODE;
    }

    public void setCreateMetaMatrixVisible(boolean isVisible) {
        multiModeSelectorPanel.setCreateMetaMatrixVisible(isVisible);
    }

    public boolean isValidateAtLeastOneNetwork() {
        return validateAtLeastOneNetwork;
    }

    public void setValidateAtLeastOneNetwork(boolean validateAtLeastOneNetwork) {
        this.validateAtLeastOneNetwork = validateAtLeastOneNetwork;
    }

    /**
     * Set whether to show only networks whose source and target ids are within
     * the selected nodeset list.
     *
     * @param onlyShowIncidentGraphs true to show only the filtered networks
     */
    public void setOnlyShowIncidentGraphs(boolean onlyShowIncidentGraphs) {
        // Only the multi-mode selector supports this filter; the other two selectors are not
        // affected.
        multiModeSelectorPanel.setUpdateGraphsBasedOnNodesets(onlyShowIncidentGraphs);
    }

    public INodesetAndNetworkSelector getMetaNetworkSelectorPanel() {
        // Returns the card last shown by showAnalysisModePanel, or null if none has been shown
        // yet.
        return analysisModeSelectorPanel.getCurrentAnalysisModePanel();
    }

    @Override
    public boolean validateUserInput() {
        // The checks run in order and stop at the first failure, showing a dialog that names the
        // problem.
        if (this.getNodesetsToAnalyze().isEmpty()) {
            this.showMessageDialog("No Data Selected", "Please select a nodeset or network to analyze.");
            return false;
        }

        // Networks are required only when a caller has turned on validateAtLeastOneNetwork.
        if (this.isValidateAtLeastOneNetwork() && this.getGraphsToAnalyze().isEmpty()) {
            this.showMessageDialog("No Network Selected",
                    "Please select a network to analyze.");
            return false;
        }

        // This checks the multi-mode selector whatever mode is active. isEmpty does not trim, so a
        // name made only of spaces passes.
        if (multiModeSelectorPanel.isCreateMetaMatrix()
                && multiModeSelectorPanel.getCreateMetaMatrixNodesetId().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Please specify a meta-matrix nodeset name.",
                    "No Nodeset Name",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public void onSetCurrentPanel() {
        super.onSetCurrentPanel();
        // Brings the visible card into line with the buttons each time the page is shown, which is
        // needed because setAnalysisMode fires no event.
        analysisModeSelectorPanel.showAnalysisModePanel(analysisModeButtonPanel.getAnalysisMode());
    }

    @Override
    public void updatePanel() {
        AbstractMetaMatrixSeries metaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
        // All three selectors are loaded whatever mode is active, so switching modes later shows
        // current data without another update.
        multiModeSelectorPanel.initialize(metaMatrixSeries);
        bimodalSelectorPanel.initialize(metaMatrixSeries);
        unimodalSelectorPanel.initialize(metaMatrixSeries);
    }

    public void setVisibleUnimodal(boolean isVisible) {
        this.analysisModeButtonPanel.setVisibleUnimodal(isVisible);
    }

    public void setVisibleBimodal(boolean isVisible) {
        this.analysisModeButtonPanel.setVisibleBimodal(isVisible);
    }

    public void setVisibleMultiModal(boolean isVisible) {
        this.analysisModeButtonPanel.setVisibleMultiModal(isVisible);
    }

    public AnalysisMode getAnalysisMode() {
        return analysisModeButtonPanel.getAnalysisMode();
    }

    public void setAnalysisMode(AnalysisMode mode) {
        analysisModeButtonPanel.setAnalysisMode(mode);
    }

    /**
     * CardLayout container for the three selectors. The map keeps each panel by mode so that the
     * shown one can be returned as an INodesetAndNetworkSelector.
     */
    class AnalysisModePanel extends JPanel {
        AnalysisMode mode;
        Map<AnalysisMode, JPanel> modePanelMap = new HashMap<AnalysisMode, JPanel>();


        AnalysisModePanel() {
            super(new CardLayout());
        }

        @Override
        public CardLayout getLayout() {
            return (CardLayout) super.getLayout();
        }

        public void setAnalysisModePanel(AnalysisMode mode, JPanel analysisModePanel) {
            // mode.name() is the card key, and showAnalysisModePanel must use the same key to find
            // the card.
            add(analysisModePanel, mode.name());
            modePanelMap.put(mode, analysisModePanel);
        }

        public void showAnalysisModePanel(AnalysisMode mode) {
            this.mode = mode;
            getLayout().show(this, mode.name());
        }

        public INodesetAndNetworkSelector getCurrentAnalysisModePanel() {
            // The cast requires each registered panel to implement INodesetAndNetworkSelector; any
            // other panel would throw ClassCastException here.
            return (INodesetAndNetworkSelector) this.modePanelMap.get(this.mode);
        }
    }

    /**
     * Mode-choice panel that, unlike AnalysisModeButtonPanel, can replace the plain one-mode
     * button with a button carrying a nodeset id and type control.
     */
    class DataAnalysisPanel extends WindowUtils.VerticalBoxPanel {
        private JRadioButton multiModeAnalysis = new JRadioButton("Multi-mode analysis", true);
        private JRadioButton oneModeAnalysis = new JRadioButton("One-mode analysis", false);
        private JRadioButton twoModeAnalysis = new JRadioButton("Two-mode analysis", false);

        private ButtonLabeledComponent<JRadioButton, UnimodalNodesetControl> unimodalControl;
        private UnimodalNodesetControl unimodalNodesetControl = new UnimodalNodesetControl();

        /**
         * When true, the plain one-mode button is shown; when false, the button comes with a
         * UnimodalNodesetControl.
         */
        private boolean simpleOneModeAnalysis = true;
        private boolean unimodalVisible = true;
        private boolean bimodalVisible = true;
        private boolean multimodalVisible = true;

        /**
         * The constructor does not lay out the controls, so the panel stays empty until one of the
         * setters calls layoutControls.
         */
        DataAnalysisPanel() {
            unimodalControl = new ButtonLabeledComponent<JRadioButton, UnimodalNodesetControl>(
                    oneModeAnalysis, unimodalNodesetControl);
            // Grouping the buttons makes them mutually exclusive, so exactly one stays selected.
            WindowUtils.createButtonGroup(oneModeAnalysis, twoModeAnalysis, multiModeAnalysis);
        }

        public void addActionListener(ActionListener listener) {
            multiModeAnalysis.addActionListener(listener);
            twoModeAnalysis.addActionListener(listener);
            oneModeAnalysis.addActionListener(listener);
        }

        public void setUseSimpleOneModeAnalysis(boolean simpleOneModeAnalysis) {
            this.simpleOneModeAnalysis = simpleOneModeAnalysis;
            layoutControls();
        }

        public void setVisibleUnimodal(boolean isVisible) {
            this.unimodalVisible = isVisible;
            layoutControls();
        }
        public void setVisibleBimodal(boolean isVisible) {
            this.bimodalVisible = isVisible;
            layoutControls();
        }
        public void setVisibleMultiModal(boolean isVisible) {
            this.multimodalVisible = isVisible;
            layoutControls();
        }

        public AnalysisMode getAnalysisMode() {
            // Multi-mode is checked first, two-mode next, and one-mode is the fallback whenever
            // neither is selected.
            if (multiModeAnalysis.isSelected()) {
                return AnalysisMode.MULTI_MODE;
            } else if (twoModeAnalysis.isSelected()) {
                return AnalysisMode.TWO_MODE;
            }
            return AnalysisMode.ONE_MODE;
        }

        public void setAnalysisMode(AnalysisMode mode) {
            // Any value other than ONE_MODE or TWO_MODE, null included, selects multi-mode.
            if (mode == AnalysisMode.ONE_MODE) {
                oneModeAnalysis.setSelected(true);
            } else if (mode == AnalysisMode.TWO_MODE) {
                twoModeAnalysis.setSelected(true);
            } else {
                multiModeAnalysis.setSelected(true);
            }
        }

        public OrganizationFactory.NodesetType getUnimodalNodesetType() {
            return unimodalNodesetControl.getNodesetType();
        }

        public String getUnimodalNodesetId() {
            return unimodalNodesetControl.getNodesetId();
        }

        private void layoutControls() {
            // The panel is rebuilt from scratch, so toggling visibility repeatedly does not
            // duplicate buttons.
            super.removeAll();

            this.alignLeft("<html>Select the type of data analysis:");
            strut(5);

            int indentSize = 0;

            // A hidden button stays in its group and can remain selected, so getAnalysisMode can
            // return a mode whose button is not shown.
            if (multimodalVisible) {
                indentLeft(multiModeAnalysis, indentSize);
            }
            if (bimodalVisible) {
                indentLeft(twoModeAnalysis, indentSize);
            }
            if (unimodalVisible) {
                if (simpleOneModeAnalysis) {
                    indentLeft(oneModeAnalysis, indentSize);
                } else {
                    indentLeft(unimodalControl, indentSize);
                }
            }


        }
    }

    /**
     * Lets the user type a nodeset id next to a combo of canonical nodeset types. Both are read
     * back through the getters, and the id starts as "Agent".
     */
    public class UnimodalNodesetControl extends JPanel {
        private final JTextField nodesetIdField = new JTextField("Agent");
        private final JComboBox<OrganizationFactory.NodesetType> nodesetTypeSelector = new JComboBox<OrganizationFactory.NodesetType>(
                OrganizationFactory.NodesetType.getCanonicalTypes());

        public UnimodalNodesetControl() {
            // The first array gives two columns, the text field filling the spare width and the
            // combo at its preferred width; the second gives one row at preferred height.
            double[][] sizes = {
                    {TableLayout.FILL, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED},
            };
            TableLayout layout = new TableLayout(sizes);
            layout.setHGap(3);
            setLayout(layout);

            // TableLayout constraints are "column,row" strings, so "1,0" puts the combo to the
            // right of the field.
            add(this.nodesetIdField, "0,0");
            add(this.nodesetTypeSelector, "1,0");

            // Set default values for this control
            nodesetTypeSelector.setSelectedItem(OrganizationFactory.NodesetType.Agent);

            // When the nodeset type changes, reset the nodeset id to the type's name
            nodesetTypeSelector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The listener is added after the default selection, so only later actions
                    // replace whatever id the user typed with the type's name.
                    nodesetIdField.setText(getNodesetType().getName());
                }
            });
        }

        public OrganizationFactory.NodesetType getNodesetType() {
            // Returns the selected item cast to a nodeset type; the combo holds only canonical
            // types.
            return (OrganizationFactory.NodesetType) this.nodesetTypeSelector.getSelectedItem();
        }

        public String getNodesetId() {
            return this.nodesetIdField.getText();
        }

        @Override
        public void setEnabled(boolean enabled) {
            nodesetIdField.setEnabled(enabled);
            nodesetTypeSelector.setEnabled(enabled);
        }
    }

    /**
     * Three mutually exclusive mode buttons, each shown or hidden by its visibility flag;
     * DataSelectionPanel reads the chosen mode from here.
     */
    class AnalysisModeButtonPanel extends WindowUtils.VerticalBoxPanel {
        private JRadioButton multiModeAnalysis = new JRadioButton("Multi-mode analysis", true);
        private JRadioButton oneModeAnalysis = new JRadioButton("One-mode analysis", false);
        private JRadioButton twoModeAnalysis = new JRadioButton("Two-mode analysis", false);

        private boolean unimodalVisible = true;
        private boolean bimodalVisible = true;
        private boolean multimodalVisible = true;

        AnalysisModeButtonPanel() {
            WindowUtils.createButtonGroup(oneModeAnalysis, twoModeAnalysis, multiModeAnalysis);
            // Laying out at construction makes all three buttons appear before any visibility
            // setter is called.
            layoutControls();
        }

        public void addActionListener(ActionListener listener) {
            multiModeAnalysis.addActionListener(listener);
            twoModeAnalysis.addActionListener(listener);
            oneModeAnalysis.addActionListener(listener);
        }

        public void setVisibleUnimodal(boolean isVisible) {
            // Each visibility setter rebuilds the layout at once, so a change is seen without any
            // further call.
            this.unimodalVisible = isVisible;
            layoutControls();
        }
        public void setVisibleBimodal(boolean isVisible) {
            this.bimodalVisible = isVisible;
            layoutControls();
        }
        public void setVisibleMultiModal(boolean isVisible) {
            this.multimodalVisible = isVisible;
            layoutControls();
        }

        public AnalysisMode getAnalysisMode() {
            if (multiModeAnalysis.isSelected()) {
                return AnalysisMode.MULTI_MODE;
            } else if (twoModeAnalysis.isSelected()) {
                return AnalysisMode.TWO_MODE;
            }
            return AnalysisMode.ONE_MODE;
        }

        public void setAnalysisMode(AnalysisMode mode) {
            if (mode == AnalysisMode.ONE_MODE) {
                oneModeAnalysis.setSelected(true);
            } else if (mode == AnalysisMode.TWO_MODE) {
                twoModeAnalysis.setSelected(true);
            } else {
                multiModeAnalysis.setSelected(true);
            }
        }

        private void layoutControls() {
            super.removeAll();

            this.alignLeft("<html>Select the type of data analysis:");
            strut(5);

            int indentSize = 0;

            if (multimodalVisible) {
                indentLeft(multiModeAnalysis, indentSize);
            }
            if (bimodalVisible) {
                indentLeft(twoModeAnalysis, indentSize);
            }
            if (unimodalVisible) {
                indentLeft(oneModeAnalysis, indentSize);
            }
        }
    }

    /**
     * Each constant's name() is the key for its card in AnalysisModePanel.
     */
    public enum AnalysisMode {
        MULTI_MODE,
        TWO_MODE,
        ONE_MODE
    }
}
