package edu.cmu.casos.ora.gui.preferences.reports;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.preferences.PreferencesPage;
import edu.cmu.casos.ora.gui.reports.CustomReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Preferences page listing custom reports as radio buttons with create, modify and delete actions.
 */
public class CustomReportPanel extends PreferencesPage
{

  private static final String INSTRUCTIONS =
      "<html>Select a report, and then use the Modify or Delete buttons. Or click the Create button for a new report.";

  private OraController controller;

  private RadioButtonSelector<CustomReport> reportSelector;
  private ModifyCustomReportComponent.ModifyCustomReportDialog modifyDialog;

  private JButton createButton;
  private JButton modifyButton;
  private JButton deleteButton;

  public CustomReportPanel(OraController controller) {
    setTitle("Custom Reports");
    this.controller = controller;
  }

  @Override
  protected JPanel createContentPanel()
  {

    reportSelector = new RadioButtonSelector<>();

    createButtons();

    WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

    panel.alignLeft(INSTRUCTIONS);

    panel.strut(10);
    panel.alignLeft(reportSelector);

    panel.alignLeft(WindowUtils.wrap(WindowUtils.Location.CENTER, createButton, 5, modifyButton, 5, deleteButton));

    return panel;
  }

  /**
   * The dialog is created once and reused; since it is modal, setVisible blocks until it closes.
   */
  private void showModifyDialog(String title, CustomReport report)
  {

    if(modifyDialog == null) {
      modifyDialog = new ModifyCustomReportComponent.ModifyCustomReportDialog(
          controller.getOraFrame(), controller,true);
    }
    modifyDialog.setTitle(title);
    modifyDialog.setCustomReport(report);
    modifyDialog.setVisible(true);
  }

  protected void createButtons(){
    createButton = new JButton("Create");
    createButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        createNewReport();
      }
    });
    modifyButton = new JButton("Modify");
    modifyButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        modifyReport();
      }
    });
    deleteButton = new JButton("Delete");
    deleteButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        deleteReport();
      }
    });
  }

  /**
   * Returns null when nothing is selected.
   */
  protected CustomReport getSelectedReport()
  {
    return reportSelector.getSelectedItem();
  }

  @Override
  public void load()
  {
    reportSelector.populate(controller.getCustomReportsModel()
        .getReportList());

    boolean enabled = false;
    // The first report is selected by default; with no reports, modify and delete are disabled, so
    // they never act on a null selection.
    if (reportSelector.getComponentCount() > 0) {
      reportSelector.setSelected(0, true);
      enabled = true;
    }
    modifyButton.setEnabled(enabled);
    deleteButton.setEnabled(enabled);
    validate();
  }

  @Override
  public void apply()
  {
    // Applying rebuilds the menu bar so it reflects the current report list.
    controller.getOraFrame().getMenuManager().updateMenuBar();
  }

  @Override
  public void save()
  {
    controller.getCustomReportsModel().saveCustomReportsFile();
  }

  /**
   * The new report is added to the model only when the dialog ends with OK; otherwise it is
   * discarded.
   */
  private void createNewReport()
  {
    CustomReport report =
        controller.getCustomReportsModel().createReport();
    showModifyDialog("Create Custom Report", report);
    if (modifyDialog.isOkay())
    {
      controller.getCustomReportsModel().addReport(report);
    }
    // Reloading rebuilds the buttons and resets the selection to the first report.
    load();
  }

  protected void deleteReport()
  {
    this.controller.getCustomReportsModel()
        .removeReport(getSelectedReport());
    load();
  }

  protected void modifyReport()
  {
    // The report is edited in place; no OK check is needed because the dialog writes into the same
    // object.
    showModifyDialog(
        "Modify Custom Report - " + getSelectedReport().toString(),
        getSelectedReport());
    load();
  }

  /**
   * The RadioButtonSelector allows one report to be selected and used
   * for operations such as modify and delete.
   * The actual report is the data for the button, and the button text
   * is the string form of the report.
   *
   * @param <T> Class type of the data associated with the button.
   */
  class RadioButtonSelector<T extends Comparable<? super T>> extends Box
  {

    public RadioButtonSelector()
    {
      super(BoxLayout.Y_AXIS);
    }

    /**
     * Populates the selector with a list of data elements.
     *
     * @param dataList A list of datum elements to add to the
     *                 selector.
     */
    public void populate(List<T> dataList)
    {
      // Old buttons are removed and a fresh group is used, so only one button is ever selected.
      removeAll();
      ButtonGroup group = new ButtonGroup();
      for (T data : dataList)
      {
        Button button = new Button(data);
        group.add(button);
        add(button);
      }
    }

    /**
     * Returns the data item associated with the selected component.
     * @return A selected data item, or null if no items are selected.
     */
    public T getSelectedItem()
    {
      T data = null;
      Button button = getSelectedButton();
      if (button != null) {
        data = button.getData();
      }
      return data;
    }

    /**
     * Returns the last selected button, or null if none.
     */
    public Button getSelectedButton() {
      Button selectedButton = null;
      for (int i = 0; i < getComponentCount(); i++) {
        if (getButton(i).isSelected()) {
          selectedButton = getButton(i);
        }
      }
      return selectedButton;
    }

    /**
     * Gets the button at the specified index.
     *
     * @param i The index of the button.
     * @return The i-th button.
     */
    public Button getButton(int i)
    {
      return (Button) getComponent(i);
    }

    /**
     * Gets the button associated with the specified report data.
     *
     * @param data Report data for the button.
     * @return The button associated with the specified data, or
     * null if no button is found.
     */
    public Button getButton(T data)
    {
      for (int i = 0; i < getComponentCount(); i++)
      {
        // Matches by reference, not equals, so only the exact stored object is found.
        if (getButton(i).getData() == data)
        {
          return getButton(i);
        }
      }
      return null;
    }

    /**
     * Sets the state of the n-th component.
     *
     * @param i        The component number to set selected.
     * @param selected True to set the component as selected,
     *                 otherwise set as deselected.
     */
    public void setSelected(int i, boolean selected)
    {
      // Indexes past the end are ignored; negative ones would throw.
      if (i < getComponentCount()) {
        getButton(i).setSelected(selected);
      }
    }

    /**
     * Sets the state of the component that has the specified
     * data associated with it with the specified selected state.
     *
     * @param data     The data of the component to set selected.
     * @param selected True to set the component as selected,
     *                 otherwise set as deselected.
     */
    public void setSelected(T data, boolean selected)
    {
      Button button = getButton(data);
      if (button != null) {
        button.setSelected(selected);
      }
    }

    /**
     * Creates a button with the specified data. The default text
     * of the button is the string representation of the data.
     */
    class Button extends JRadioButton
    {
      T data;

      public Button(T data)
      {
        // The data must not be null, as its string form is the label.
        super(data.toString());
        this.data = data;
      }

      public T getData()
      {
        return data;
      }
    }
  }
}
