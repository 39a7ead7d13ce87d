/*
 * Three-page report panel for QAP settings: general options, a read-only list of extracted
 * variables, and regression models. Each page builds its widgets in lazyInitialize and stores them
 * in fields of the outer panel. The public getters therefore work only after the page owning that
 * widget has been initialized. During updatePanel the pages read the sibling extractor panel: the
 * independent network count gates Dekker and sizes the model table, and the network extractors
 * drive the variable listing. onSetCurrentPanel marks the panel dirty and refreshes it each time
 * the panel becomes current.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.ReportPagelistPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class QapReportAlgorithmPanel extends ReportPagelistPanel implements ActionListener {
	private final QapReportExtractorPanel extractorPanel;

	private AlgorithmSelector algorithmSelector;
	private SignificanceTestingParametersControl significanceTestingControl;
	private JCheckBox returnNetworkCheckbox;
	private RegressionVariablePanel regressionVariablePanel;
	private RegressionModelPanel regressionModelPanel;

	public QapReportAlgorithmPanel(final OldWizardMainPanel wizardPanelToUse,
	                               final QapReportExtractorPanel extractorPanel,
	                               final GenerateReportsDialog dialog) {
		super(wizardPanelToUse, dialog);

		this.extractorPanel = extractorPanel;

		addPage(new GeneralOptionsPage());
		addPage(new VariablesPage());
		addFinalPage(new RegressionModelPage());
	}

	@Override
	public void onSetCurrentPanel() {
		setDirty(true);
		updatePanel();
	}

	public double getRandomSeed() {
		return significanceTestingControl.getSeedValue();
	}

	public int getNumberOfPermutations() {
		// Parses the text of the field model's current value. A value whose text is not a plain
		// integer, such as 100.0, makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(significanceTestingControl.numberOfPermutationsField.getModel().getValue().toString());
	}

	public boolean getCorrelation(){
		return algorithmSelector.isCorrelation();
	}

	public boolean getDekker() {
		return algorithmSelector.isDekker();
	}

	public boolean getYPermutation() {
		return algorithmSelector.isYPermutation();
	}

	public boolean isReturnRegressionData() {
		return returnNetworkCheckbox.isSelected();
	}

	/**
	 * Reads straight from the model panel, so the Regression Models page must have been
	 * initialized first.
	 */
	public List<RegressionModelPanel.RegressionModelParameters> getRegressionModels() {
		return regressionModelPanel.getRegressionModels();
	}

	class GeneralOptionsPage extends PageListPanel.Page {
		public GeneralOptionsPage() {
			super("General Options");
		}

		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			this.setLayout(new BorderLayout(10, 10));

			algorithmSelector = new AlgorithmSelector();
			significanceTestingControl = new SignificanceTestingParametersControl();
			// Unchecked by default, so isReturnRegressionData is false unless the user opts in.
			returnNetworkCheckbox = new JCheckBox("Return networks used in the analysis to the main interface?", false);

			final WindowUtils.VerticalBoxPanel algorithmSelectorPanel = new WindowUtils.VerticalBoxPanel();
			algorithmSelectorPanel.alignLeft("<html><b>Select the analyses to run:");
			algorithmSelectorPanel.strut(10);
			algorithmSelectorPanel.alignLeft(20, algorithmSelector);

			algorithmSelectorPanel.strut(25);
			algorithmSelectorPanel.alignLeft("<html><b>Select the significance testing parameters:");
			algorithmSelectorPanel.strut(10);
			algorithmSelectorPanel.alignLeft(20, significanceTestingControl);

			this.add(algorithmSelectorPanel, BorderLayout.NORTH);
			this.add(returnNetworkCheckbox, BorderLayout.SOUTH);
		}

		@Override
		public boolean validateUserInput() {
			// If nothing selected, warn the user.
			final boolean somethingWasSelected = algorithmSelector.isCorrelation() || algorithmSelector.isYPermutation() || algorithmSelector.isDekker();
			if(!somethingWasSelected) {
				JOptionPane.showMessageDialog(parentWindow,
				                              "Please select at least one analysis to run.",
				                              "No Analysis Selected",
				                              JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}

		@Override
		public void updatePanel() {
			// Dekker needs at least two independent networks: a count of 1 disables it, and a
			// count of 2 or more enables it.
			algorithmSelector.setsEnabledDekker(extractorPanel.getIndependentNetworkCount() >= 2);
		}

		@Override
		public void release() {

		}
	}

	class VariablesPage extends PageListPanel.Page {
		public VariablesPage() {
			super("Variables");
		}

		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			this.setLayout(new BorderLayout(10, 10));

			regressionVariablePanel = new RegressionVariablePanel();

			final WindowUtils.VerticalBoxPanel descriptionPanel = new WindowUtils.VerticalBoxPanel();
			descriptionPanel.alignLeft("<html>Below is the list of independent variables extracted from each input meta-network. These can be used to create custom models.");

			this.add(descriptionPanel, BorderLayout.NORTH);
			this.add(regressionVariablePanel, BorderLayout.CENTER);
		}

		@Override
		public boolean validateUserInput() {
			// This page only displays variables, so there is nothing to reject.
			return true;
		}

		@Override
		public void updatePanel() {
			// Populate the table of variables.
			regressionVariablePanel.populate(ExtractorController.runExtraction(getMetaMatrixSeries(), extractorPanel.getNetworkExtractors()));
		}

		@Override
		public void release() {

		}
	}

	class RegressionModelPage extends PageListPanel.Page {
		/**
		 * Starts at 0, so if the first count seen is also 0, the model panel is never populated.
		 * Any other count triggers populate once, and again only when the count changes.
		 */
		int currentVarCount; // so that updatePanel() doesn't refresh every time.

		public RegressionModelPage() {
			super("Regression Models");
		}

		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			this.setLayout(new BorderLayout(10, 10));

			regressionModelPanel  = new RegressionModelPanel();
			regressionModelPanel.initialize();

			final WindowUtils.VerticalBoxPanel descriptionPanel = new WindowUtils.VerticalBoxPanel();
			descriptionPanel.alignLeft("<html>Select and define the Regression Models to analyze in the report. " +
					"A Regression Model is a sum of linear and quadratic terms of the independent variables X1, X2, etc. See the Variables page above for the names and meanings of the independent variable.");

			this.add(descriptionPanel, BorderLayout.NORTH);
			this.add(regressionModelPanel, BorderLayout.CENTER);
		}

		@Override
		public boolean validateUserInput() {
			return true;
		}

		@Override
		public void updatePanel() {
			// If the number of variables change, the synthetic table must be refreshed.

			final int variableCount = extractorPanel.getIndependentNetworkCount();
			// Example: counts of 3, 3 and 4 across three updates populate with 3, skip, then
			// populate with 4.
			if(variableCount != currentVarCount) {
				regressionModelPanel.populate(variableCount);
				currentVarCount = variableCount;
			}
		}

		@Override
		public void release() {

		}
	}
}
