/*
 * Panel offering two optional date bounds for filtering emails, with each date control tied to its
 * checkbox through ButtonTriggerEnable. getOptions turns the checkboxes into a FilterOptions in
 * which a bound is null when its box is unticked. validateControlState checks those values, shows
 * an error dialog for the first rule broken, and returns false.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.email;

import edu.cmu.casos.dataimport.email.FilterOptions;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import info.clearthought.layout.TableLayout;

import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class FilterOptionsControl extends WindowUtils.VerticalBoxPanel {
    private JCheckBox filterByBeginDate;
    private DateControls.BasicDateControl beginDate;
    private JCheckBox filterByEndDate;
    private DateControls.BasicDateControl endDate;

    public FilterOptionsControl() {
        createControls();
        layoutControls();
    }

    private void createControls() {
        filterByBeginDate = new JCheckBox("Ignore emails before:");
        beginDate = DateControls.BasicDateControl.createInstance();
        // Both dates start at today, so a bound has a value as soon as it is ticked, even if the
        // user never edits the date.
        beginDate.setTodaysDate();
        ButtonTriggerEnable.Create(filterByBeginDate, beginDate);

        filterByEndDate = new JCheckBox("Ignore emails after:");
        endDate = DateControls.BasicDateControl.createInstance();
        endDate.setTodaysDate();
        ButtonTriggerEnable.Create(filterByEndDate, endDate);
    }

    private void layoutControls() {
        WindowUtils.VerticalFormPanel formPanel = new WindowUtils.VerticalFormPanel(3,5,TableLayout.PREFERRED, TableLayout.PREFERRED);

        formPanel.addRow(filterByBeginDate, beginDate);
        formPanel.addRow(filterByEndDate, endDate);

        alignLeft(formPanel);
        strut(5);
    }

    public FilterOptions getOptions() {
        FilterOptions options = new FilterOptions();
        // An unticked box yields null, which stands for no limit on that side.
        options.beginDate = (filterByBeginDate.isSelected()) ? beginDate.getMetaDate() : null;
        options.endDate = (filterByEndDate.isSelected()) ? endDate.getMetaDate() : null;
        return options;
    }

    public boolean validateControlState() {
        FilterOptions options = getOptions();
        // The begin date is compared against the current time at the moment of validation, not at
        // the moment the page was built.
        if(MetaDateUtils.METADATE_COMPARATOR.compare(options.beginDate, new Date()) > 0) {
            String message = "Begin date cannot be after the current time.";
            JOptionPane.showMessageDialog(this, message, "Invalid Begin Date", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The order check needs both bounds. Because the comparison uses >= 0, equal dates are
        // rejected too: a begin date and an end date on the same day fail.
        if(options.beginDate != null && options.endDate != null) {
            if(MetaDateUtils.METADATE_COMPARATOR.compare(options.beginDate, options.endDate) >= 0) {
                String message = "Begin date cannot be after the end date.";
                JOptionPane.showMessageDialog(this, message, "Invalid Begin and End Dates", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
}
