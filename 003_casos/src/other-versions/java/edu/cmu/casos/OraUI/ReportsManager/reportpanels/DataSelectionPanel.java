/*
 * Builds the wizard page where the user picks which node sets and networks of the report's
 * meta-network to analyze, under one of three analysis modes. The three selector panels are
 * stacked as cards in an inner card panel keyed by mode name, and a radio-button panel chooses
 * which card is shown, both when a button fires and when the page becomes current. All selectors
 * report edits through one shared listener that asks the owning dialog to recompute its
 * meta-matrix selection, and updatePanel hands every selector the dialog's current meta-matrix
 * series. Validation reads the chosen node sets and graphs back from the dialog rather than from
 * the selectors.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.BimodalSelectorPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.INodesetAndNetworkSelector;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeclassAndNetworkSelectorPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.UnimodalNodesetAndNetworkSelectorPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class DataSelectionPanel extends AbstractReportPanel
{
    /**
     * Value that setDefaultFilterMode restores; filterMode also starts with it.
     */
    private final FilterMode DEFAULT_FILTER_MODE = FilterMode.FILTER_REMOVE;
	protected FilterMode filterMode = DEFAULT_FILTER_MODE;

    private final AnalysisModeButtonPanel analysisModeButtonPanel = new AnalysisModeButtonPanel();
    private final AnalysisModePanel analysisModeSelectorPanel = new AnalysisModePanel();
    
    protected final NodeclassAndNetworkSelectorPanel multiModeSelectorPanel = new NodeclassAndNetworkSelectorPanel();
    protected final BimodalSelectorPanel bimodalSelectorPanel = new BimodalSelectorPanel();
    protected final UnimodalNodesetAndNetworkSelectorPanel unimodalSelectorPanel = new UnimodalNodesetAndNetworkSelectorPanel();
    
    private final ActionListener buttonActionListener;  // for AnalysisMode
    private final ChangeListener changeListener;        // for nodes or graphs
    
    private final JLabel label = new JLabel("Select the parts of the meta-network to analyze.");
    
    /**
     * When true, validateUserInput also rejects a selection with no graphs; it is false until the
     * setter is called.
     */
    private boolean validateAtLeastOneNetwork;

    public DataSelectionPanel(OldWizardMainPanel mainPanel, Window parentWindow)
    {
        super(mainPanel, parentWindow);

        // Each selector is added as a card under its mode's enum name, the same name
        // showAnalysisModePanel later uses to flip to it.
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.MULTI_MODE, multiModeSelectorPanel);
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.TWO_MODE, bimodalSelectorPanel);
        analysisModeSelectorPanel.setAnalysisModePanel(AnalysisMode.ONE_MODE, unimodalSelectorPanel);
        
        // A single listener serves all three selectors, so an edit in any mode makes the dialog
        // refresh its meta-matrix selection.
        changeListener = new ChangeListener()
        {
			public void stateChanged(ChangeEvent e) {
				getGenerateReportsDialog().updatePanelMetaMatrixSelection();
			}
        };     
         
        multiModeSelectorPanel.addChangeListener(changeListener);
        bimodalSelectorPanel.addChangeListener(changeListener);
        unimodalSelectorPanel.addChangeListener(changeListener);             
        
        // The mode is read from whichever radio button is selected when the event fires, not from
        // the event source, so the same listener works for all three buttons.
        buttonActionListener = new ActionListener()
        {
			public void actionPerformed(ActionEvent e) {
				analysisModeSelectorPanel.showAnalysisModePanel(analysisModeButtonPanel.getAnalysisMode());
			}
        };
        analysisModeButtonPanel.addActionListener(buttonActionListener);
        
        setAnalysisMode(AnalysisMode.MULTI_MODE);
        
        layoutControls();
    }
    
    /**
     * Rebuilds the content panel from scratch: the title label on top and the card panel filling
     * the center, 10 pixels apart; validate and repaint make the new layout appear at once.
     */
    private void layoutControls()
    {
        getContentPanel().removeAll();
        getContentPanel().setLayout(new BorderLayout(0, 10));
        getContentPanel().add(label, BorderLayout.NORTH);
        getContentPanel().add(analysisModeSelectorPanel, BorderLayout.CENTER);
        validate();
        repaint();
    }

    public FilterMode getFilterMode()
    {
        return this.filterMode;
    }

    public void setFilterMode(FilterMode filterMode)
    {
        this.filterMode = filterMode;
    }
    
    public void setDefaultFilterMode()
    {
    	this.filterMode = DEFAULT_FILTER_MODE;
    }

    public void setTitle(String title)
    {
    	this.label.setText(title);
    }
    
    public void setNodesetSelectorTitle(String title)
    {
    	this.multiModeSelectorPanel.setNodesetSelectorTitle(title);
    }

    public void setGraphSelectorTitle(String title)
    {
    	this.multiModeSelectorPanel.setGraphSelectorTitle(title);
    }
    
    public void setFullyIncidentGraphs(boolean fullyIncident)
    {
        multiModeSelectorPanel.setFullyIncidentGraphs(fullyIncident);
    }
    
    public void setCreateMetaMatrixVisible(boolean visible)
    {
    	this.multiModeSelectorPanel.setCreateMetaMatrixVisible(visible);
    }

	public boolean isValidateAtLeastOneNetwork()
	{
		return validateAtLeastOneNetwork;
	}

	public void setValidateAtLeastOneNetwork(boolean validateAtLeastOneNetwork)
	{
		this.validateAtLeastOneNetwork = validateAtLeastOneNetwork;
	}

    public void setOnlyShowIncidentGraphs(boolean showIncident)
    {
        multiModeSelectorPanel.setUpdateGraphsBasedOnNodesets(showIncident);
    }
    
    /**
     * Returns the card of the mode last passed to showAnalysisModePanel; before any such call the
     * stored mode is null, and HashMap.get(null) then yields null.
     */
    public INodesetAndNetworkSelector getMetaNetworkSelectorPanel()
    {
        return analysisModeSelectorPanel.getCurrentAnalysisModePanel();
    }

    @Override
    public boolean validateUserInput()
    {
    	if (getNodesetsToAnalyze().isEmpty())
    	{
    		showMessageDialog("No Data Selected", "Please select a nodeset or network to analyze.");
    		return false;
    	}
    	else if (isValidateAtLeastOneNetwork() && this.getGraphsToAnalyze().isEmpty()) 
    	{
    		showMessageDialog("No Network Selected", "Please select a network to analyze.");    		
    		return false;
    	}
    	else if (multiModeSelectorPanel.isCreateMetaMatrix() && multiModeSelectorPanel.getCreateMetaMatrixNodesetId().isEmpty()) {
    		JOptionPane.showMessageDialog
    		(
    			this, 
                "Please specify a meta-matrix nodeset name.",
                "No Nodeset Name",
                JOptionPane.ERROR_MESSAGE
    		);
    		return false;
    	}
    	return true;
    }

    /**
     * After the base class refreshes dirty data, the visible card is synced to the current radio
     * selection.
     */
    public void onSetCurrentPanel()
    {
        super.onSetCurrentPanel();
        analysisModeSelectorPanel.showAnalysisModePanel(analysisModeButtonPanel.getAnalysisMode());
    }    
    
    /**
     * All three selectors are initialized, not only the visible one, so switching modes later
     * shows data from the same series.
     */
    public void updatePanel()
    {
        AbstractMetaMatrixSeries metaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
        multiModeSelectorPanel.initialize(metaMatrixSeries);
        bimodalSelectorPanel.initialize(metaMatrixSeries);
        unimodalSelectorPanel.initialize(metaMatrixSeries);
    } 
    
    public enum FilterMode
    {
    	FILTER_REMOVE,
    	
    	SELECTION_ONLY
    }   
    
    public void setVisibleUnimodal(boolean visible){
    	analysisModeButtonPanel.setVisibleUnimodal(visible);
    }
    
    public void setVisibleBimodal(boolean visible){
    	analysisModeButtonPanel.setVisibleBimodal(visible);
    }
    
    public void setVisibleMultiModal(boolean visible){
    	analysisModeButtonPanel.setVisibleMultiModal(visible);
    }
    
    /**
     * Comes from the radio buttons, not from the card panel, so it reflects a click even before
     * the card is shown.
     */
    public AnalysisMode getAnalysisMode(){
    	return analysisModeButtonPanel.getAnalysisMode();
    }
    
    public void setAnalysisMode(AnalysisMode mode)
    {
    }
    
    public enum AnalysisMode
    {
        MULTI_MODE,
        TWO_MODE,
        ONE_MODE,
    }

    /**
     * Card container for the three selectors; mode tracks the card last shown and the map lets
     * that card be fetched back as a selector.
     */
    class AnalysisModePanel extends JPanel
    {
        AnalysisMode mode;
        Map<AnalysisMode, JPanel> modePanelMap = new HashMap<AnalysisMode, JPanel>();
        
        AnalysisModePanel()
        {
            super(new CardLayout());
        }
        
        /**
         * Narrows the return type so show can be called directly; the cast holds because the
         * constructor installs a CardLayout.
         */
        public CardLayout getLayout()
        {
            return (CardLayout) super.getLayout();
        }
        
        public void setAnalysisModePanel(AnalysisMode mode, JPanel analysisModePanel)
        {
            add(analysisModePanel, mode.name());
            modePanelMap.put(mode, analysisModePanel);
        }
        
        public void showAnalysisModePanel(AnalysisMode mode)
        {
            this.mode = mode;
            getLayout().show(this, mode.name());
        }
        
        public INodesetAndNetworkSelector getCurrentAnalysisModePanel()
        {
            // The cast requires every registered panel to implement INodesetAndNetworkSelector,
            // which all three selector classes used here must do.
            return (INodesetAndNetworkSelector)modePanelMap.get(mode);
        }
        
    }
    
    /**
     * Radio buttons for the analysis mode; the three visibility flags decide which buttons are
     * laid out, while all stay in one group.
     */
    class AnalysisModeButtonPanel extends WindowUtils.VerticalBoxPanel
    {
        private JRadioButton multiModeAnalysis = new JRadioButton("Multi-mode analysis", true);
        private JRadioButton oneModeAnalysis = new JRadioButton("One-mode analysis", false);
        private JRadioButton twoModeAnalysis = new JRadioButton("Two-mode analysis", false);
        
        private boolean unimodalVisible = true;
        private boolean bimodalVisible = true;
        private boolean multimodalVisible = true;
        
        AnalysisModeButtonPanel()
        {
            // Grouping the buttons lets only one be selected; multi-mode starts selected.
            WindowUtils.createButtonGroup(
                new JRadioButton[] { oneModeAnalysis, twoModeAnalysis, multiModeAnalysis });
        }
        
        /**
         * The same listener is attached to every button, so any mode change reaches the caller.
         */
        public void addActionListener(ActionListener listener)
        {
            multiModeAnalysis.addActionListener(listener);
            twoModeAnalysis.addActionListener(listener);
            oneModeAnalysis.addActionListener(listener);
        }
        
        /**
         * Each visibility setter rebuilds the button layout immediately.
         */
        public void setVisibleUnimodal(boolean visible){
        	unimodalVisible = visible;
        	layoutControls();
        }
        
        public void setVisibleBimodal(boolean visible){
        	bimodalVisible = visible;
        	layoutControls();
        }
        
        public void setVisibleMultiModal(boolean visible){
        	multimodalVisible = visible;
        	layoutControls();
        }
        
        public AnalysisMode getAnalysisMode()
        {
            // Falls back to ONE_MODE when neither multi-mode nor two-mode is selected.
            if (multiModeAnalysis.isSelected()) return AnalysisMode.MULTI_MODE;
            if (twoModeAnalysis.isSelected()) return AnalysisMode.TWO_MODE;
            return AnalysisMode.ONE_MODE;
        }
        
        public void setAnalysisMode(AnalysisMode mode)
        {
            // Any other value, null included, falls through to multi-mode; for example
            // setAnalysisMode(null) selects the multi-mode button.
            if (mode == AnalysisMode.ONE_MODE) oneModeAnalysis.setSelected(true);
            else if (mode == AnalysisMode.TWO_MODE) twoModeAnalysis.setSelected(true);
            else multiModeAnalysis.setSelected(true);
        }
        
        private void layoutControls()
        {
            // Rebuild order: prompt text, 5-pixel strut, then the visible buttons as multi-mode,
            // two-mode, one-mode, all with zero indent.
            super.removeAll();

            alignLeft("<html>Select the type of data analysis:");
            strut(5);

            int indent = 0;

            if(multimodalVisible)
            	indentLeft(multiModeAnalysis, indent);
    
            if(bimodalVisible)
            	indentLeft(twoModeAnalysis, indent);

            if(unimodalVisible)
            	indentLeft(oneModeAnalysis, indent);
        }
        
    }
}
