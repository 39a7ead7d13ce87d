/*
 * Holds the ego and timestamp import settings as a self-contained panel, which a caller embeds and
 * drives with its own controller and file list. initialize must run first: it wires the
 * nodeset-type listener and the radio buttons, and builds an ImportTrailsTabbedPane whose first
 * tab is a scrollable settings form. The caller fills the HeaderListModel it passed in and calls
 * refreshView to repopulate the column combos and tabs from it. It then calls validateControlState
 * and importEgoTrails, which sends each file to the controller and reports the totals or the first
 * failure.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.trails.EgoInfo;
import edu.cmu.casos.dataimport.trails.TrailDateInfo;
import edu.cmu.casos.dataimport.trails.TrailImporter;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel with the Ego and timestamp settings for importing trails.
 */
public class ImportTrailsPanel extends JPanel
{
  /**
   * Owned and filled by the caller; this panel only reads its header list when refreshView runs.
   */
  private final HeaderListModel headerListModel;

  private JComboBox<NodesetType> egoNodesetType = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes());

  private JTextField egoNodesetId = new JTextField();

  private JRadioButton egoColumnButton = new JRadioButton("Column:", true);

  private HeaderComboBox egoColumn = new HeaderComboBox();

  private JRadioButton egoFixedNameButton = new JRadioButton("Fixed name:", false);

  private JTextField egoFixedNameField = new JTextField();

  private JRadioButton dateColumnButton = new JRadioButton("Column:", true);

  private HeaderComboBox dateColumn = new HeaderComboBox();

  private DateTypeSelector dateTypeSelector = DateTypeSelector.createHorizontal();

  private JRadioButton dateFixedOrderButton = new JRadioButton("File is sorted increasing by time", false);

  private ImportTrailsTabbedPane targetPanel;

  public ImportTrailsPanel(HeaderListModel headerListModel)
  {
    // Only stores the model; every control listener and the tab pane are created later by
    // initialize.
    this.headerListModel = headerListModel;
  }

  public void initialize()
  {
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Ego nodeset
    egoNodesetType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        egoNodesetId.setText(egoNodesetType.getSelectedItem().toString());
      }
    });
    // Selecting index 0 after the listener is attached fires it, so the Nodeset ID field starts
    // out holding the first canonical type's text.
    egoNodesetType.setSelectedIndex(0);

    WindowUtils.createButtonGroup(egoColumnButton, egoFixedNameButton);

    ButtonTriggerEnable.Create(egoColumnButton, egoColumn);
    ButtonTriggerEnable.Create(egoFixedNameButton, egoFixedNameField);

    WindowUtils.createButtonGroup(dateColumnButton, dateFixedOrderButton);

    // The date radio button governs both the column combo and the format selector, since a format
    // only applies to a column.
    ButtonTriggerEnable.Create(dateColumnButton, dateColumn, dateTypeSelector);

    layoutControls();
  }

  protected void layoutControls()
  {
    setLayout(new BorderLayout());

    WindowUtils.VerticalBoxPanel settingsPanel = new WindowUtils.VerticalBoxPanel();
    settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    settingsPanel.alignLeft("Specify the Ego nodeset:");
    settingsPanel.strut(10);
    WindowUtils.VerticalFormPanel egoNodesetForm = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
    egoNodesetForm.addRow("Nodeset Class:", egoNodesetType);
    egoNodesetForm.addRow("Nodeset ID:", egoNodesetId);
    settingsPanel.alignLeft(5, egoNodesetForm);

    settingsPanel.strut(10);
    settingsPanel.alignLeft("Specify how to determine the Ego node for each row:");
    settingsPanel.strut(10);
    WindowUtils.VerticalFormPanel egoTargetForm = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
    egoTargetForm.addRow(egoColumnButton, egoColumn);
    egoTargetForm.addRow(egoFixedNameButton, egoFixedNameField);
    settingsPanel.alignLeft(egoTargetForm);

    settingsPanel.strut(20);
    settingsPanel.alignLeft("Specify how to define the Timestamp for each row:");
    settingsPanel.strut(10);
    settingsPanel.alignLeft(dateColumnButton, dateColumn, dateTypeSelector);
    settingsPanel.alignLeft(dateFixedOrderButton);

    targetPanel = new ImportTrailsTabbedPane();
    WindowUtils.setOpaqueRecursive(settingsPanel, false);
    // The settings form is wrapped in a scroll pane so it stays reachable when the tab is shorter
    // than the form.
    targetPanel.insertTab("Ego and timestamp", WindowUtils.createScrollPane(
        WindowUtils.createBorderPanel(settingsPanel, null, null)), 0);
    add(targetPanel, BorderLayout.CENTER);
  }

  /**
   * Checks run in order and stop at the first failure, each showing its own dialog parented to the
   * given component, so a false result needs no further message.
   */
  protected boolean validateControlState(Component component)
  {
    // The Ego column is checked only in column mode; fixed-name mode needs no column.
    if (egoColumnButton.isSelected() && !egoColumn
        .validateControlState(component, "Please select an Ego column.", "No Ego Column")) {
      return false;
    }

    // As with the ego, the date column is required only when dates come from a column, not in
    // fixed-order mode.
    if (dateColumnButton.isSelected() && !dateColumn.validateControlState(component,
        "Please select a Date column.", "No Date Column")) {
      return false;
    }

    if (!targetPanel.validateControlState(component)) {
      return false;
    }

    // Ego tab settings
    if (targetPanel.getEgoTargetGraphInfoList().isEmpty()) {
      // At least one state column must be chosen in the tabs, or there is nothing to import.
      JOptionPane.showMessageDialog(component, "<html>Please select at least one state column.",
          "No State Column", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  /**
   * addMissing goes to the controller in the argument slot that the page fills from its
   * create-new-nodes checkbox. The files are processed in list order.
   */
  protected void importEgoTrails(TrailsController controller, List<String> filenames, boolean addMissing)
  {
    EgoInfo egoInfo = new EgoInfo();
    egoInfo.nodesetInfo = new NodesetInfo(egoNodesetId.getText(), (NodesetType) egoNodesetType.getSelectedItem());
    if (egoColumnButton.isSelected()) {
      // The ordinal comes from the combo's selected header, which validateControlState has already
      // required in column mode.
      egoInfo.egoColumnIndex = egoColumn.getSelectedHeaderOrdinal();
    } else {
      egoInfo.fixedEgoName = egoFixedNameField.getText();
    }

    TrailDateInfo dateInfo = new TrailDateInfo();
    if (dateColumnButton.isSelected()) {
      dateInfo.dateColumnIndex = dateColumn.getSelectedHeaderOrdinal();
      dateInfo.dateInfo = dateTypeSelector.getDateInfo();
    } else {
      // In fixed-order mode only the ascending flag is set; no date column or format is sent.
      dateInfo.isOrderedAscending = true;
    }

    List egoTargetGraphInfoList = targetPanel.getEgoTargetGraphInfoList();

    TrailImporter.ImportTrailStatus finalStatus = new TrailImporter.ImportTrailStatus();
    try {
      BusyCursor.set(ImportTrailsPanel.this);
      for (String filename : filenames) {
        try {
          TrailImporter.ImportTrailStatus status =
              controller.importEgoTrails(filename, egoInfo, addMissing, dateInfo, egoTargetGraphInfoList);

          if (status.hasError()) {
            // Replacing the accumulator drops the totals from earlier files, so the dialog reports
            // only the failing file's status, and later files are not attempted.
            finalStatus = status;
            finalStatus.errorFilename = filename;
            break;
          }
          finalStatus.add(status);
        } catch (Exception e) {
          // An exception keeps the earlier totals but records a message naming the failing file,
          // then stops the loop.
          finalStatus.errorMessage = "<html>There was an error importing file: " + filename + "<br>" + e.getMessage();
          e.printStackTrace();
          break;
        }
      }
    } finally {
      BusyCursor.clear(ImportTrailsPanel.this);
    }

    if (finalStatus.hasError()) {
      // Date parsing samples take precedence over a generic error message when both are present.
      if (finalStatus.dateStringProblems.size() > 0) {
        JOptionPane.showMessageDialog(this, "<html>There were problems parsing dates from file:<br>"
            + finalStatus.errorFilename + "<br>Here are sample dates that could not be parsed:<br>"
            + finalStatus.dateStringProblems, "Date Import Problems", JOptionPane.ERROR_MESSAGE);
      } else if (finalStatus.errorMessage != null) {
        JOptionPane.showMessageDialog(this, finalStatus.errorMessage, "Import Error", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      StringBuilder temp = new StringBuilder();
      temp.append("<html>Imported trails from all files:<br><br>");
      temp.append(finalStatus.totalLines + " total lines read<br>");
      temp.append(finalStatus.ignoredLines + " lines ignored due to parsing errors");
      JOptionPane.showMessageDialog(this, temp.toString(), "Import Status", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Does not parse any files: it repopulates both combos from whatever the caller last put into
   * the shared model, then refreshes the tabs against the controller's dataset.
   */
  public void refreshView(TrailsController controller)
  {
    egoColumn.populateWithSelect(headerListModel.getHeaderList());
    dateColumn.populateWithSelect(headerListModel.getHeaderList());

    targetPanel.updateControls(controller.getDataset(), headerListModel);
  }
}
