package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PositiveNegativeDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds.UnionByThirdsMarkerMethod;
import edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds.UnionByThirdsPeriodPage;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Collection;

/**
 * Panel with select measures and transform options. This panel is used in the frame for editing
 * configurations.
 */
public class MeasuresAndTransformPanel extends AbstractReportPanel {
	private UnionByThirdsPeriodPage unionByThirdsPeriodControl;
	private SelectMeasuresPage selectMeasuresComponent;
	private PositiveNegativeDataPage positiveNegativePanel;
	private TransformPage transformControl;
	
	/**
	 * These flags are only stored by their setters. They take effect on the next layoutControls,
	 * which updatePanel calls.
	 */
	private boolean showUnionByThirds = true;
	private boolean showMeasures = true;
	private boolean showTransform = true;
	
	private WindowUtils.VerticalFormPanel mainPanel;

	/**
	 * Constructor.
	 *
	 * @param parentWizardPanel parent panel that supports this panel
	 * @param window            hosting window of this panel
	 */
	public MeasuresAndTransformPanel(OldWizardMainPanel parentWizardPanel,
	                                 GenerateReportsDialog window) {
		super(parentWizardPanel, window);
		
		// Must exist before initializeControls, which adds it to the content panel.
		mainPanel = new WindowUtils.VerticalFormPanel(5, 10, TableLayout.FILL);

		// Turn off the "back" button
		getPreviousButton().setEnabled(false);
		setIsLastPanel(true);
		
		initializeControls();
	}

	/** {@inheritDoc}
	 */
	public void release() {
		// Only the union-by-thirds page is reset on release.
		if (unionByThirdsPeriodControl!=null) {
			unionByThirdsPeriodControl.reset();
		}
		
	}
	
	/** Convenience method to return the dialog hosting this panel. */
	public GenerateReportsDialog getReportsDialog() {
		// Relies on parentWindow being the GenerateReportsDialog passed to the constructor.
		return (GenerateReportsDialog)parentWindow;
	}

	
	/** Returns the measure model of the measure selection page. */
	public MeasureManagerModel getSelectedMeasures() {
		return selectMeasuresComponent.getMeasureManagerModel();
	}
	
	public Collection<DefaultReportStyle.PositiveNegativeGraphIds> getPositiveNegativeInputs() {
		return positiveNegativePanel.getPositiveNegativeInputs();
	}

	/** Returns true if the union by thirds section is shown. */
	public boolean isShowUnionByThirds() {
		return showUnionByThirds;
	}

	/** Sets whether the union by thirds section is shown. */
	public void setShowUnionByThirds(boolean visible) {
		showUnionByThirds = visible;
	}


	/** Returns true if the measures section is shown. */
	public boolean isShowMeasures() {
		return showMeasures;
	}

	/** Sets whether the measures section is shown. */
	public void setShowMeasures(boolean visible) {
		showMeasures = visible;
	}


	/** Returns true if the transform section is shown. */
	public boolean isShowTransform() {
		return showTransform;
	}

	/** Sets whether the transform section is shown. */
	public void setShowTransform(boolean visible) {
		showTransform = visible;
	}

	
	/** {@inheritDoc}
	 */
	@Override
	protected boolean validateUserInput() {
		// Only union by thirds is checked, and it is checked even when that section is hidden.
		return unionByThirdsPeriodControl.validateUserInput();
	}

	/** Returns true if the selected default transforms includes a remove transform. */
	public boolean isTransformRemoveSelected() {
		return false;
	}

	/** Returns true if the selected default transforms includes a partition transform. */
	public boolean isTransformPartitionSelected() {
		return false;
	}

	/** Returns true if the selected default transforms includes a general transform. */
	public boolean isTransformGeneralSelected() {
		return false;
	}

	/** Returns the union by thirds parameter data from the form. */
	public DefaultReportStyle.UnionByThirdsParameters getUnionByThirdsParameters() {
		DefaultReportStyle.UnionByThirdsParameters unionByThirdsParams = new DefaultReportStyle.UnionByThirdsParameters();
		
		// Every method other than INDEX maps to "date".
		unionByThirdsParams.markerMethod = (unionByThirdsPeriodControl.getMethod() == UnionByThirdsMarkerMethod.INDEX ? "index" : "date");
		unionByThirdsParams.middleMarker = unionByThirdsPeriodControl.getMiddleMarker();
		unionByThirdsParams.endMarker = unionByThirdsPeriodControl.getEndMarker();
		
		return unionByThirdsParams;
	}
	
	/** {@inheritDoc}
	 */
	public void updatePanel() {
		layoutControls();
		getMetaMatrixSeries();
		unionByThirdsPeriodControl.updatePanel();
		positiveNegativePanel.updatePanel();
	}

	/** Creates and initializes the GUI components of this panel. */
	private void initializeControls() {
		unionByThirdsPeriodControl = new UnionByThirdsPeriodPage(getGenerateReportsDialog());
		selectMeasuresComponent = new SelectMeasuresPage(getGenerateReportsDialog());
		positiveNegativePanel = new PositiveNegativeDataPage(getGenerateReportsDialog());
		// Made transparent so the form background shows through the page and its children.
		WindowUtils.setOpaqueRecursive(positiveNegativePanel, false);
		transformControl = new TransformPage(getGenerateReportsDialog());
		
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(mainPanel, BorderLayout.CENTER);
	}

	
	/** Layout the components of this panel. */
	public void layoutControls() {
		// Both the child components and the form's row list are cleared, so each layout rebuilds
		// from scratch and repeated calls never duplicate rows.
		mainPanel.removeAll();
		mainPanel.removeAllRows();
		
		if (isShowUnionByThirds()) {
			WindowUtils.VerticalBoxPanel verticalPanelContent = new WindowUtils.VerticalBoxPanel();
			verticalPanelContent.alignLeft("<html><b>Union by thirds:</b> select how to group the meta-networks into periods for analysis");
			verticalPanelContent.strut(10);
			verticalPanelContent.indentLeft(unionByThirdsPeriodControl, 10);
			mainPanel.addRow(verticalPanelContent);
		}

		if (isShowMeasures()) {
			WindowUtils.VerticalBoxPanel verticalPanelContent = new WindowUtils.VerticalBoxPanel();
			verticalPanelContent.alignLeft("<html><b>Measures:</b> select which measures to allow the reports to use in analysis. A report does not necessarily use all measures.");
			verticalPanelContent.strut(10);
			verticalPanelContent.indentLeft(selectMeasuresComponent, 10);
			mainPanel.addRow(verticalPanelContent);
		}

		// This section has no show flag and is always laid out. It is the only row added with
		// addRowFill.
		WindowUtils.VerticalBoxPanel verticalPanelContent = new WindowUtils.VerticalBoxPanel();
		verticalPanelContent.alignLeft("<html><b>Negative/Positive data:</b> select the input to use for measures that take positive and negative links. Select either a single network that has +/- links, or two networks with positive-valued links with one network to be treated as negative links.");
		verticalPanelContent.strut(10);
		verticalPanelContent.indentLeft(positiveNegativePanel, 10);
		mainPanel.addRowFill(verticalPanelContent);

		if (isShowTransform()) {
			WindowUtils.VerticalBoxPanel verticalPanelContent2 = new WindowUtils.VerticalBoxPanel();
			verticalPanelContent2.alignLeft("<html><b>Transform:</b> select transforms to apply to the meta-networks prior to running the report.");
			verticalPanelContent2.strut(10);
			verticalPanelContent2.indentLeft(transformControl, 10);
			mainPanel.addRow(verticalPanelContent2);
		}

		// Needed after removing and adding components so Swing recomputes the layout.
		validate();
	}
}
