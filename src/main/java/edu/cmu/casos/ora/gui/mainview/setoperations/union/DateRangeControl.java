package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
* Display a date range selection for any meta-network union.
*/
class DateRangeControl extends JPanel implements MetaMatrixUnionDialog.IUnionParameterComponent
{
  private JCheckBox criteriaDateRange;
  private DateControls.BasicDateControl beginDateField, endDateField;

  /**
  * Construct a new date range control for a meta-network union.
  */
  public DateRangeControl()
  {
    createControls();
    layoutControls();

    // The checkbox enables both date fields; they start disabled because the checkbox starts
    // unchecked.
    ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(criteriaDateRange);
    buttonTriggerEnable.addReceiver(beginDateField);
    buttonTriggerEnable.addReceiver(endDateField);
    buttonTriggerEnable.enableReceivers(false);
  }

  private void createControls()
  {
      criteriaDateRange = new JCheckBox("Use only meta-networks in the date range:");
      beginDateField = DateControls.BasicDateControl.createInstance();
      endDateField = DateControls.BasicDateControl.createInstance();
  }

  private void layoutControls()
  {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(WindowUtils.alignLeft(criteriaDateRange));

    VerticalFormPanel dateRangePanel = new VerticalFormPanel(3);
    dateRangePanel.setBorder(new EmptyBorder(0, 25, 0, 0));
    dateRangePanel.add("Begin", beginDateField);
    dateRangePanel.add("End", endDateField);
    add(WindowUtils.wrapLeft(dateRangePanel));
  }

  /**
  * See whether or not a date criteria is selected.
  * @return <code>true</code> if there is a date criteria, <code>false</code> otherwise.
  */
  public boolean hasDateCriteria()
  {
    return criteriaDateRange.isSelected();
  }

  /**
  * Get the selected range beginning date. This will return <code>null</code> if not
  * using a date criteria.
  * @return the beginning date, or <code>null</code>
  */
  public Date getBeginDate()
  {
    // Null whenever the checkbox is off, whatever the field shows.
    return hasDateCriteria() ? beginDateField.getMetaDate() : null;
  }

  /**
  * Get the selected range ending date. This will return <code>null</code> if not
  * using a date criteria.
  * @return the ending date, or <code>null</code>
  */
  public Date getEndDate()
  {
    return hasDateCriteria() ? endDateField.getMetaDate() : null;
  }

  /**
  * Set the parameters for the meta-network union based on the chosen
  * criteria.
  *
  * @param parameters stores the result options
  */
  public void setUnionParameters(UnionAlgorithms.UnionParameters parameters)
  {
    // With no date criteria the date fields of parameters stay untouched, not cleared.
    if (hasDateCriteria())
    {
      parameters.criteriaDateBegin = MetaDateUtils.createDateString(getBeginDate());
      parameters.criteriaDateEnd   = MetaDateUtils.createDateString(getEndDate());
    }
	}
}
