/*
 * Builds the wizard page that imports trail data from one or more files into the controller's
 * dataset. lazyInitialize wires the listeners. It lays out a file chooser above an
 * ImportTrailsTabbedPane, whose first tab holds the ego and timestamp settings, with the import
 * and clear buttons below. Each change to the file selection calls refreshView, which re-parses
 * the headers of every chosen file and, when they agree, refills the column combos and the tab
 * pane from the shared HeaderListModel. Pressing Import runs validateControlState and then
 * importEgoTrails, which hands each file to the controller in turn and reports the totals or the
 * first failure in a dialog.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.dataimport.trails.EgoInfo;
import edu.cmu.casos.dataimport.trails.TrailDateInfo;
import edu.cmu.casos.dataimport.trails.TrailImporter;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.date.DateTypeSelector;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Trails import wizard control panel.
 */
public class ImportTrailsPage extends TrailsPage {

  private CasosFileChooserTextField fileChooserField;

  /**
   * Rebuilt from the agreed header row on each successful refreshView and handed to the tab pane,
   * so the column ordinals in both combos and in the tabs refer to the same header layout.
   */
  private HeaderListModel headerListModel = new HeaderListModel();

  private JComboBox<NodesetType> egoNodesetType = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes());

  private JTextField egoNodesetId = new JTextField();

  /**
   * Column mode starts selected, so the ego is read from a column unless the user switches to a
   * fixed name.
   */
  private JRadioButton egoColumnButton = new JRadioButton("Column:", true);

  private JComboBox<Header> egoColumn = new JComboBox<Header>();

  private JRadioButton egoFixedNameButton = new JRadioButton("Fixed name:", false);

  private JTextField egoFixedNameField = new JTextField();

  private JRadioButton dateColumnButton = new JRadioButton("Column:", true);

  private JComboBox<Header> dateColumn = new JComboBox<Header>();

  private DateTypeSelector dateTypeSelector = DateTypeSelector.createHorizontal();

  /**
   * Alternative to the date column: when chosen, no column or date format is sent and the rows are
   * treated as already in ascending time order.
   */
  private JRadioButton dateFixedOrderButton = new JRadioButton("File is sorted increasing by time", false);

  /**
   * Assigned by whichever layout method runs; validateControlState and refreshView dereference it,
   * so both depend on lazyInitialize having built the layout first.
   */
  private ImportTrailsTabbedPane targetPanel;

  private JButton importButton;

  private JCheckBox createNewNodesCheckbox;

  private JButton clearDatasetButton;

  /**
   * Only the file chooser is built here; listeners, defaults and layout wait for lazyInitialize.
   */
  public ImportTrailsPage(TrailsController _controller) {
    super(_controller);
    setTitle("Import Trails Files");
    fileChooserField = new CasosFileChooserTextField(getPreferencesModel(), null, true);
  }

  @Override
  public void lazyInitialize() {
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Load
    fileChooserField.setLabel("");
    fileChooserField.setMultiSelectionEnabled(true);

    // Any change to the chosen files re-reads their headers, keeping the column combos in step
    // with the current selection.
    fileChooserField.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        refreshView();
      }
    });

    // Ego nodeset
    egoNodesetType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Each class choice overwrites the ID field, including any text the user has typed there.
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
    // The date radio button governs both the column combo and the date format selector, because a
    // format only matters when dates come from a column.
    ButtonTriggerEnable.Create(dateColumnButton, dateColumn, dateTypeSelector);

    importButton = new JButton("Import Trails");
    importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each validation step shows its own dialog on failure, so a false result here needs no
        // further message.
        if (validateControlState()) {
          importEgoTrails();
        }
      }
    });

    // Checked by default; importEgoTrails reads it once and passes it for every file as the
    // createNewNodes flag.
    createNewNodesCheckbox = new JCheckBox("Create new Ego nodes during import", true);
    createNewNodesCheckbox
        .setToolTipText("<html>Check this to create new ego nodes while importing trail data.<br>Un-check to only import trails for existing ego nodes.");

    clearDatasetButton = new JButton("Clear Dataset");
    clearDatasetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int option =
            JOptionPane.showConfirmDialog(ImportTrailsPage.this, "<html>Are you sure you want to delete all trail data?",
                "Delete All Trails?", JOptionPane.YES_NO_OPTION);

        // Only an explicit Yes clears the data; No or closing the dialog leaves the dataset
        // untouched.
        if (option == JOptionPane.YES_OPTION) {
          clearDataset();
        }
      }
    });

    layoutTabControls();
  }

  /**
   * Alternate layout that puts the ego and timestamp settings straight onto the page above a fresh
   * tab pane, instead of inside a tab; it also reassigns targetPanel.
   */
  protected void layoutControls() {
    WindowUtils.VerticalBoxPanel loadPanel = new WindowUtils.VerticalBoxPanel();
    loadPanel.alignLeft("Select a format and one or more files to import:");
    loadPanel.strut(5);
    loadPanel.alignLeft(fileChooserField);
    loadPanel.strut(20);

    loadPanel.alignLeft("Specify the Ego nodeset:");
    loadPanel.strut(10);
    WindowUtils.VerticalFormPanel egoNodesetForm = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
    egoNodesetForm.addRow("Nodeset Class:", egoNodesetType);
    egoNodesetForm.addRow("Nodeset ID:", egoNodesetId);
    loadPanel.alignLeft(5, egoNodesetForm);

    loadPanel.strut(10);
    loadPanel.alignLeft("Specify how to determine the Ego node for each row:");
    loadPanel.strut(10);
    WindowUtils.VerticalFormPanel egoTargetForm = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
    egoTargetForm.addRow(egoColumnButton, egoColumn);
    egoTargetForm.addRow(egoFixedNameButton, egoFixedNameField);
    loadPanel.alignLeft(egoTargetForm);

    loadPanel.strut(20);
    loadPanel.alignLeft("Specify how to define the timestamp for each row:");
    loadPanel.strut(10);
    loadPanel.alignLeft(dateColumnButton, dateColumn, dateTypeSelector);
    loadPanel.alignLeft(dateFixedOrderButton);

    WindowUtils.VerticalBoxPanel actionPanel = new WindowUtils.VerticalBoxPanel();
    actionPanel.alignLeft(createNewNodesCheckbox, Box.createGlue(), clearDatasetButton, importButton);

    // One filling column; the rows are loader (preferred height), tab pane (takes the leftover
    // height) and actions (preferred height).
    double size[][] = {
        { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED }
    };
    TableLayout layout = new TableLayout(size);
    layout.setVGap(5);
    setLayout(layout);

    targetPanel = new ImportTrailsTabbedPane();

    // TableLayout constraints read "column,row", so these three stack top to bottom in the single
    // column.
    add(loadPanel, "0,0");
    add(targetPanel, "0,1");
    add(actionPanel, "0,2");
  }

  /**
   * Layout used by lazyInitialize: the settings move into a tab, so the tab pane is the only
   * control that grows with the page.
   */
  protected void layoutTabControls() {
    WindowUtils.VerticalBoxPanel loadPanel = new WindowUtils.VerticalBoxPanel();
    loadPanel.alignLeft("Select one or more files (all of the same column format) to import:");
    loadPanel.strut(5);
    loadPanel.alignLeft(fileChooserField);
    loadPanel.strut(20);

    WindowUtils.VerticalBoxPanel egoTargetPanel = new WindowUtils.VerticalBoxPanel();
    egoTargetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    egoTargetPanel.alignLeft("Specify the Ego nodeset:");
    egoTargetPanel.strut(10);
    WindowUtils.VerticalFormPanel egoNodesetForm = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
    egoNodesetForm.addRow("Nodeset Class:", egoNodesetType);
    egoNodesetForm.addRow("Nodeset ID:", egoNodesetId);
    egoTargetPanel.alignLeft(5, egoNodesetForm);

    egoTargetPanel.strut(10);
    egoTargetPanel.alignLeft("Specify how to determine the Ego node for each row:");
    egoTargetPanel.strut(10);
    WindowUtils.VerticalFormPanel egoColumnForm = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
    egoColumnForm.addRow(egoColumnButton, egoColumn);
    egoColumnForm.addRow(egoFixedNameButton, egoFixedNameField);
    egoTargetPanel.alignLeft(egoColumnForm);

    egoTargetPanel.strut(20);
    egoTargetPanel.alignLeft("Specify how to define the timestamp for each row:");
    egoTargetPanel.strut(10);
    egoTargetPanel.alignLeft(dateColumnButton, dateColumn, dateTypeSelector);
    egoTargetPanel.alignLeft(dateFixedOrderButton);

    targetPanel = new ImportTrailsTabbedPane();
    WindowUtils.setOpaqueRecursive(egoTargetPanel, false);
    // Index 0 places the settings tab ahead of any tabs the pane already holds.
    targetPanel.insertTab("Ego and timestamp", WindowUtils.createBorderPanel(egoTargetPanel, null, null), 0);

    WindowUtils.VerticalBoxPanel actionPanel = new WindowUtils.VerticalBoxPanel();
    actionPanel.alignLeft(createNewNodesCheckbox, Box.createGlue(), clearDatasetButton, importButton);

    double size[][] = {
        { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED }
    };
    TableLayout layout = new TableLayout(size);
    layout.setVGap(5);
    setLayout(layout);

    add(loadPanel, "0,0");
    add(targetPanel, "0,1");
    add(actionPanel, "0,2");
  }

  /**
   * Validates the control state of the import tabs. For Ego and timestamp settings, no import if no transition
   * columns selected.
   *
   * @return <tt>false</tt> if check failed or import aborted.
   */
  protected boolean validateControlState() {

    // Tab-pane checks run first; only when they pass is the transition list checked and the files
    // re-parsed.
    if (!targetPanel.validateControlState(this)) {
      return false;
    }

    // Ego tab settings
    if (targetPanel.getEgoTargetGraphInfoList().isEmpty()) {
      JOptionPane.showMessageDialog(this, "<html>Please select at least one transition column.", "No Transition Column",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Re-parses every selected file, so files that changed since the last refresh are caught. A
    // mismatch or parse failure shows its own dialog. With no files selected the result is also
    // null, and no dialog is shown.
    if (getFilenameHeaders() == null) {
      return false;
    }

    return true;
  }

  protected void clearDataset() {
    getController().clearDataset();
  }

  /**
   * Imports Ego trails for multiple files, with a status.
   */
  protected void importEgoTrails() {
    EgoInfo egoInfo = new EgoInfo();
    // The nodeset is named by the ID field's current text, which may differ from the type's name
    // if the user edited it.
    egoInfo.nodesetInfo = new NodesetInfo(egoNodesetId.getText(), (NodesetType) egoNodesetType.getSelectedItem());
    if (egoColumnButton.isSelected()) {
      // The header ordinal is the zero-based column position in the parsed header row, e.g.
      // headers "Name,Date,Place" with Date selected give 1.
      egoInfo.egoColumnIndex = ((Header) egoColumn.getSelectedItem()).getOrdinal();
    } else {
      egoInfo.fixedEgoName = egoFixedNameField.getText();
    }

    TrailDateInfo dateInfo = new TrailDateInfo();
    if (dateColumnButton.isSelected()) {
      dateInfo.dateColumnIndex = ((Header) dateColumn.getSelectedItem()).getOrdinal();
      dateInfo.dateInfo = dateTypeSelector.getDateInfo();
    } else {
      // In fixed-order mode no date column or format is set; only the ascending-order flag tells
      // the importer how to time the rows.
      dateInfo.isOrderedAscending = true;
    }

    List egoTargetGraphInfoList = targetPanel.getEgoTargetGraphInfoList();

    // Accumulates the results of successful files; it is replaced or given an error message when a
    // file fails.
    TrailImporter.ImportTrailStatus finalStatus = new TrailImporter.ImportTrailStatus();
    try {
      // The busy cursor is cleared in the finally block, so it is restored even if an unchecked
      // error escapes the loop.
      BusyCursor.set(ImportTrailsPage.this);
      boolean createNewNodes = createNewNodesCheckbox.isSelected();
      for (String filename : fileChooserField.getFilenames()) {
        try {
          TrailImporter.ImportTrailStatus status =
              getController().importEgoTrails(filename, egoInfo, createNewNodes, dateInfo, egoTargetGraphInfoList);

          if (status.hasError()) {
            // Replacing the accumulator drops the totals gathered so far, and later files are not
            // attempted. For example, if file A reads 100 lines cleanly and file B has date
            // errors, the dialog reports only B's problems.
            finalStatus = status;
            finalStatus.errorFilename = filename;
            break;
          }
          finalStatus.add(status);
        } catch (Exception e) {
          // An exception keeps the earlier totals but attaches a message naming the failing file;
          // the loop then stops.
          finalStatus.errorMessage = "<html>There was an error importing file: " + filename + "<br>" + e.getMessage();
          e.printStackTrace();
          break;
        }
      }
    } finally {
      BusyCursor.clear(ImportTrailsPage.this);
    }

    // Error dialog for either local or final status. Error options are date import problems or
    // other import errors.
    if (finalStatus.hasError()) {
      // Date parsing problems take precedence: when samples exist, they and the failing filename
      // are shown instead of any generic error message.
      if (finalStatus.dateStringProblems.size() > 0) {
        JOptionPane.showMessageDialog(
            this,
            "<html>There were problems parsing dates from file:<br>" + finalStatus.errorFilename
                + "<br>Here are sample dates that could not be parsed:<br>" + finalStatus.dateStringProblems,
            "Date Import Problems", JOptionPane.ERROR_MESSAGE);
      } else if (finalStatus.errorMessage != null) {
        JOptionPane.showMessageDialog(this, finalStatus.errorMessage, "Import Error", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      StringBuilder temp = new StringBuilder();
      temp.append("<html>Imported trails from all files:<br><br>");
      // Totals are those merged by add across every file, e.g. 120 and 80 lines from two files
      // report 200.
      temp.append(finalStatus.totalLines + " total lines read<br>");
      temp.append(finalStatus.ignoredLines + " lines ignored due to parsing errors");
      JOptionPane.showMessageDialog(this, temp.toString(), "Import Status", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Re-reads the file headers. If they are compatible, loads the header model, updates the header combo boxes, and
   * updates the import tab controls.
   */
  @Override
  public void refreshView() {
    // The dirty flag is cleared before parsing, so it stays cleared even when the headers turn out
    // to be incompatible.
    super.setDirtyView(false);
    String[] headers = getFilenameHeaders();
    // On null (a mismatch, a parse failure or no files) the combos and tabs keep their previous
    // contents.
    if (headers != null) {
      headerListModel.create(headers);
      ComboBoxUtils.populateAndReselect(egoColumn, headerListModel.getHeaderList());
      ComboBoxUtils.populateAndReselect(dateColumn, headerListModel.getHeaderList());

      targetPanel.updateControls(getController().getDataset(), headerListModel);
    }
  }

  /**
   * Parses each selected file's header row and returns the first file's headers only if every
   * other file has the same number of columns with matching names, compared case-insensitively by
   * position. Otherwise it shows an error dialog and returns null.
   */
  public String[] getFilenameHeaders() {
    String headers[] = null;
    try {
      for (String filename : fileChooserField.getFilenames()) {
        HeaderParser.Info info = HeaderParser.parse(filename);
        if (headers == null) {
          // The first file fixes the reference layout; the returned array is a copy, not the
          // parser's own array.
          headers = info.headers.clone();
        } else {
          // A differing column count fails before any name is compared, e.g. three headers against
          // four.
          if (headers.length != info.headers.length) {
            throw new Exception("Selected files have different headers.");
          }
          for (int i = 0; i < headers.length; i++) {
            // Names match ignoring case at the same position, so "Name,Date" matches "NAME,date",
            // but "Date,Name" does not match "Name,Date".
            if (!headers[i].equalsIgnoreCase(info.headers[i])) {
              throw new Exception("Selected files have different headers.");
            }
          }
        }
      }
    } catch (Exception ex) {
      // On a mismatch or parse failure the dialog is shown and null is returned, so no header
      // layout is loaded for incompatible files.
      ExceptionDialog.show(this, "Incompatible Headers", "The headers are not compatible.", ex);
      headers = null;
    }
    return headers;
  }

}
