package edu.cmu.casos.OraUI.preferences.reports;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.IPreferencesPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * The panel used to show the visible reports.
 *
 */
public class ReportPanel extends JPanel implements IPreferencesPanel {
	private final OraController oraController;

	private JTabbedPane tabbedPane;
	private ReportSelectionPanel selectionPanel;
	private ReportFormattingPanel formatPanel; 

	/**
	 * Default constructor. This will create the controls for this panel.
	 */
	public ReportPanel(OraController oraController) {
		this.oraController = oraController;
		createControls();
		layoutControls();
	}

	/**
	 * Always false, whatever state the two tabs are in.
	 */
	@Override
	public boolean isCreated() {
		return false;
	}

	@Override
	public void load() {
		selectionPanel.load();
		formatPanel.load();
	}

	@Override
	public void save() {
		selectionPanel.save();
		formatPanel.save();
	}

	@Override
	public void apply() {
		selectionPanel.apply();
		formatPanel.apply();
	}

	// create the controls in this panel
	private void createControls() {
		// create the selection panel
		selectionPanel = new ReportSelectionPanel(oraController);
		selectionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// create the format panel
		formatPanel = new ReportFormattingPanel(oraController);
		formatPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// create the tabbed pane and add the subpanels into it.
		tabbedPane = new JTabbedPane();
		tabbedPane.setOpaque(true);
		tabbedPane.addTab("Selection", selectionPanel);
		tabbedPane.addTab("Formatting", formatPanel);
	}

	// lay out the controls in this panel
	private void layoutControls() {
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	public ReportSelectionPanel getSelectionPanel() {
		return this.selectionPanel; 
	}
	/**
	 * Returns the formatting panel, which also holds the header and footer text.
	 */
	public ReportFormattingPanel getHeaderFooterPanel() {
		return this.formatPanel; 
	}
}
