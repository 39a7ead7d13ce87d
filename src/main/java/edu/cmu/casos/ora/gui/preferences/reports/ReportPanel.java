package edu.cmu.casos.ora.gui.preferences.reports;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.preferences.IPreferencesPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Creates the report preferences panel, with tabs for report selection
 * and report formatting.
 */
public class ReportPanel extends JPanel implements IPreferencesPanel
{

  /** The ORA controller. */
  private final OraController oraController;

  /** The main tab holding the different sections. */
  private JTabbedPane tabbedPane;

  /** The panel for the selection of the report output. */
  private ReportSelectionPanel selectionPanel;

  /** The panel containing the number formatting and header/footer options. */
  private ReportFormattingPanel formatPanel;

  /**
   * Loads both tabs; each reads its values from the controller.
   */
  @Override
  public void load()
  {
    this.selectionPanel.load();
    this.formatPanel.load();
  }

  @Override
  public void save()
  {
    this.selectionPanel.save();
    this.formatPanel.save();
  }

  /**
   * Creates the report preferences panel and its tabs.
   *
   * @param oraController the ORA controller.
   */
  public ReportPanel(OraController oraController)
  {
    this.oraController = oraController;

    createControls();
    layoutControls();
  }

  /** Creates the reports controls. */
  private void createControls()
  {
    this.selectionPanel = new ReportSelectionPanel(this.oraController);
    this.selectionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    this.formatPanel = new ReportFormattingPanel(this.oraController);
    this.formatPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    tabbedPane = new JTabbedPane();
    tabbedPane.setOpaque(true);
    tabbedPane.addTab("Selection", selectionPanel);
    tabbedPane.addTab("Formatting", formatPanel);

  }

  /** Layout of the controls. */
  private void layoutControls()
  {
    this.setLayout(new BorderLayout());
    this.add(tabbedPane, BorderLayout.CENTER);
  }

  /** Apply the changes. */
  @Override
  public void apply()
  {
    // Applies selection then formatting; formatting applies by saving.
    this.selectionPanel.apply();
    this.formatPanel.apply();
  }

  public ReportSelectionPanel getSelectionPanel()
  {
    return selectionPanel;
  }

  /**
   * Returns the formatting panel, which holds the header and footer fields.
   */
  public ReportFormattingPanel getHeaderFooterPanel()
  {
    return formatPanel;
  }

  @Override
  public boolean isCreated()
  {
    // Always reports not created.
    return false;
  }
}
