/*
 * A semantic report panel that adds the tail method control to its parameters page and, for a
 * series of more than two meta-matrices, an extra page for the central network levels and hamming
 * distance option. updatePanel adds or removes that extra page each time, and the getters for its
 * options return false or an empty list when the series is too small, so they read the page's
 * controls only while the page is in use.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

public class SemanticNetworkReportPanel extends SemanticReportPanel {
	private CommunicativePowerTailMethod tailsMethod;
	private CentralGraphComponent centralGraphComponent;
	private JCheckBox hammingDistanceCheckbox;

	/**
	 * Created once at construction; updatePanel then adds it to or removes it from the page list,
	 * so its controls keep their values across updates.
	 */
	private MultiReportPage multiReportPage = new MultiReportPage();
	
	public SemanticNetworkReportPanel(OldWizardMainPanel mainPanel, Window parent) {
		super(mainPanel, parent);
		addPage(multiReportPage);
	}
	
	@Override
	protected ParametersPage createParametersPage() {
		return new ParametersPage();
	}

	@Override
	public void updatePanel() {
		// The page list is adjusted before the superclass update runs, matching the current series
		// size.
		addOrRemovePage(multiReportPage, isMultiReport());
		super.updatePanel();
	}

	private boolean isMultiReport() {
		// Strictly more than two, so a series of 3 counts as multi while a series of 2 does not.
		return getMetaMatrixSeries().size() > 2;
	}

	class MultiReportPage extends PageListPanel.Page {

		public MultiReportPage() {
			super("Output networks");
		}

		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			setLayout(new BorderLayout(15, 15));

			WindowUtils.VerticalBoxPanel vbox = new WindowUtils.VerticalBoxPanel();

			// Central graph specifier
			centralGraphComponent = new CentralGraphComponent();
			vbox.alignLeft(centralGraphComponent);
			vbox.strut(5);

			hammingDistanceCheckbox = new JCheckBox("Compute hamming distances between networks");
			hammingDistanceCheckbox.setSelected(false);
			vbox.alignLeft(hammingDistanceCheckbox);

			add(vbox, BorderLayout.NORTH);

		}

		/**
		 * Any entry is accepted here, and getSelected already drops the separators from the
		 * percentage text.
		 */
		public boolean validateUserInput() {
			return true;
		}

		public void updatePanel() {
		}

		public void release() {
		}
	}

	class ParametersPage extends SemanticReportPanel.ParametersPage {
		@Override
		public void lazyInitialize() {
			super.lazyInitialize();
			tailsMethod = new CommunicativePowerTailMethod();
			add(tailsMethod, BorderLayout.SOUTH);
		}
	}
	
	public DefaultReportStyle.DistributionTailParameters getTailsMethodParameters() {
		return tailsMethod.getTailsMethodParameters();
	}
	
	public boolean getComputeHammingDistances() {
		// The size test runs first, so for a series of 2 or fewer this returns false without
		// reading the checkbox of the extra page.
		return isMultiReport() && hammingDistanceCheckbox.isSelected();
	}
	
	public List<String> getCentralGraphValues() {
		// For a series of 2 or fewer an empty list is returned; otherwise the typed levels, for
		// example "25, 50" gives ["25", "50"].
		return isMultiReport() ? centralGraphComponent.getSelected() : new ArrayList<String>();
	}

	public boolean isReturnCentralGraphs() {
		return isMultiReport() && centralGraphComponent.isReturnCentralGraphs();
	}

}
