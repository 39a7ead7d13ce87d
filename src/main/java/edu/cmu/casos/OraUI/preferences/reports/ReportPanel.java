package edu.cmu.casos.OraUI.preferences.reports;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.IPreferencesPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Report panel with formatting and selection tabs.
 */
public class ReportPanel extends JPanel implements IPreferencesPanel {
	// Oracontroller object that interacts with the entire Ora Workflow
    private final OraController oraController;

    // Uses JTabbedPane to create tabs in the panel
    private JTabbedPane tabbedPane;

    // selectionPanel and formatPanel are panels that are added to a tab in the JTabbedPane
    private SelectionPanel selectionPanel;
    /**
     * Holds the HeaderFooterPanel shown under the "Formatting" tab.
     */
    private HeaderFooterPanel formatPanel;

    public ReportPanel(OraController oraController) {
        this.oraController = oraController;
        createControls();
        layoutControls();
    }
    /**
     * Gets the component to be displayed in the window.
     *
     * @return the component.
     */
    public JComponent getComponent() {
        return this;
    }
    
    /**
     * Each call is passed to both tabs, Selection first, so one preferences action covers the
     * whole page.
     */
    public void load() {
        selectionPanel.load();
        formatPanel.load();
    }
    
    public void save() {
        selectionPanel.save();
        formatPanel.save();
    }
    
    public void apply() {
        selectionPanel.apply();
        formatPanel.apply();
    }
    
    /**
     * The two tabs get the same ten pixel margin, which lines their contents up.
     */
    private void createControls() {
        selectionPanel = new SelectionPanel( oraController );
        selectionPanel.setBorder( new EmptyBorder(10,10,10,10));
        
        formatPanel = new HeaderFooterPanel( oraController );
        formatPanel.setBorder( new EmptyBorder(10,10,10,10));
        
        tabbedPane = new JTabbedPane();
        // Opaque makes the tabbed pane paint its own background and not show what lies behind it.
        tabbedPane.setOpaque( true );
        
        tabbedPane.addTab("Selection", selectionPanel);
        tabbedPane.addTab("Formatting", formatPanel);
        
    }

    private void layoutControls() {
        setLayout( new BorderLayout());
        add( tabbedPane, BorderLayout.CENTER );
    }
    
    public SelectionPanel getSelectionPanel() {
        return selectionPanel;
    }
    
    public HeaderFooterPanel getHeaderFooterPanel() {
        return formatPanel;
    }
}
