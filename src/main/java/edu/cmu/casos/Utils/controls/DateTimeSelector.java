/*
 * A modal dialog for choosing a date and time: a JCalendar picks the day and three spinners set
 * the hour, minute and second. The OK and Cancel buttons set the canceled flag and then hide the
 * dialog, which lets the caller blocked in setVisible(true) continue and read isCanceled and
 * getDate. Closing through the window frame does not touch the flag, so callers set it to true
 * before showing, as showDateTimeSelector does, making that case count as canceled.
 */
package edu.cmu.casos.Utils.controls;

import com.greef.ui.calendar.JCalendar;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

// Modal dialog used to choose a date and time.
public class DateTimeSelector extends JDialog {

    DateTimeSelectorPanel panel;
    boolean canceled = false;

    public DateTimeSelector(Component parent) {
        super();
        // Being modal makes setVisible(true) block the caller until one of the buttons hides the
        // dialog.
        setModal(true);
        setTitle("Select a Date");
        setResizable(false);
        // With a null parent, as main passes, the dialog is centered on the screen.
        setLocationRelativeTo(parent);
        panel = new DateTimeSelectorPanel();
        JPanel conPanel = new JPanel();
        conPanel.add(panel, BorderLayout.NORTH);
        Box box = Box.createHorizontalBox();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The flag is cleared before hiding, so the caller sees it as soon as setVisible
                // returns.
                setCanceled(false);
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                setCanceled(true);
                setVisible(false);
            }
        });
        box.add(cancelButton);
        box.add(Box.createHorizontalStrut(10));
        box.add(okButton);
        conPanel.add(box, BorderLayout.SOUTH);
        getContentPane().add(conPanel, BorderLayout.CENTER);
        pack();
    }

    // This allows external classes to get the selected date.
    public Date getDate() {
        // Delegates to the panel, so the result can be null when no day is selected.
        return panel.getDate();
    }

    // This allows classes that don't want a DateTimeSelector object to use the function.
    public static Date showDateTimeSelector(Component parent) {
        DateTimeSelector dts = new DateTimeSelector(parent);
        // The flag is preset so that closing with the window frame yields null instead of a date.
        dts.setCanceled(true);
        dts.setVisible(true);
        // Returns null on Cancel or frame close, otherwise the chosen date with its time.
        return dts.isCanceled() ? null : dts.getDate();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public static void main(String[] args) {
        System.out.println("Date: " + showDateTimeSelector(null));
    }

    // This class sets up the interface of our date selector.
    public static class DateTimeSelectorPanel extends JPanel {

        JCalendar calendar;
        LabeledSpinnerComponent hourSpinner;
        LabeledSpinnerComponent minuteSpinner;
        LabeledSpinnerComponent secondSpinner;

        public DateTimeSelectorPanel() {
            calendar = new JCalendar();
            hourSpinner = new LabeledSpinnerComponent("Hour:");
            minuteSpinner = new LabeledSpinnerComponent("Minute:");
            secondSpinner = new LabeledSpinnerComponent("Second:");

            // The hour range is 0 to 23, and minutes and seconds run 0 to 59; each starts at 0.
            hourSpinner.setModel(new SpinnerNumberModel(0, 0, 23, 1));
            minuteSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));
            secondSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));

            calendar.setBorder(new EmptyBorder(5, 5, 5, 5));
            setBorder(new EmptyBorder(5, 5, 5, 5));
            setLayout(new BorderLayout());
            add(calendar, BorderLayout.CENTER);
            Box bottom = Box.createHorizontalBox();
            bottom.add(hourSpinner);
            bottom.add(Box.createHorizontalStrut(5));
            bottom.add(minuteSpinner);
            bottom.add(Box.createHorizontalStrut(5));
            bottom.add(secondSpinner);
            bottom.setBorder(new EmptyBorder(5, 5, 5, 5));

            add(bottom, BorderLayout.SOUTH);
        }

        /**
         * Sets the spinner values on the Date returned by the calendar; for a selected day with
         * spinners 14, 30 and 0 the result is that day at 14:30:00. A null selection is returned
         * as is.
         */
        public Date getDate() {
            Date result = calendar.getSelectedDate();
            if (result != null) {
                result.setHours(hourSpinner.getValue());
                result.setMinutes(minuteSpinner.getValue());
                result.setSeconds(secondSpinner.getValue());
            }
            return result;
        }
    }
}
