/*
 * A modal dialog shows a panel with a calendar and hour, minute and second spinners above a Cancel
 * and OK button row. The static helper builds the dialog, presets the canceled flag and blocks on
 * setVisible until a button hides the dialog. OK clears the shared flag and Cancel sets it; the
 * flag then decides whether the helper returns the panel's date, with the spinner time written
 * into it, or null.
 */
package edu.cmu.casos.gui.controls.date;

import com.greef.ui.calendar.JCalendar;

import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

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

/**
 * A modal dialog for picking a day on a calendar plus hour, minute and second.
 */
public class DateTimeSelector extends JDialog {

    DateTimeSelectorPanel panel;
    /**
     * Read only after the modal show returns; nothing here sets it when the window is closed from
     * its frame, so the value preset before showing decides that case.
     */
    boolean canceled = false;

    public DateTimeSelector(Component parent) {
        super();

        setModal(true);
        setTitle("Select a Date");
        setResizable(false);
        // Called before pack, so the position is based on the dialog's size before packing.
        setLocationRelativeTo(parent);

        panel = new DateTimeSelectorPanel();

        JPanel mainContainer = new JPanel();
        mainContainer.add(panel, BorderLayout.NORTH);

        Box buttonContainer = Box.createHorizontalBox();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is cleared before hiding, so the helper blocked in setVisible sees a
                // completed pick when it resumes.
                setCanceled(false);
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCanceled(true);
                setVisible(false);
            }
        });
        // Cancel is added first, so it sits to the left of OK with a 10 pixel strut between them.
        buttonContainer.add(cancelButton);
        buttonContainer.add(Box.createHorizontalStrut(10));
        buttonContainer.add(okButton);

        mainContainer.add(buttonContainer, BorderLayout.SOUTH);

        getContentPane().add(mainContainer, BorderLayout.CENTER);
        // Sizes the dialog to the preferred sizes of the panel and button row.
        pack();
    }

    public Date getDate() {
        return panel.getDate();
    }

    /**
     * Blocks until the modal dialog is hidden; a cancelled or closed pick returns null.
     */
    public static Date showDateTimeSelector(Component parent) {
        DateTimeSelector select = new DateTimeSelector(parent);
        // Preset to true so that a close through the window frame, which neither button listener
        // sees, yields null.
        select.setCanceled(true);
        // Because the dialog is modal, this call returns only after the dialog is hidden.
        select.setVisible(true);
        return select.isCanceled() ? null : select.getDate();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public static void main(String[] args) {
        // With a null parent the dialog is placed without reference to another window; a cancelled
        // pick prints "Date: null".
        System.out.println("Date: " + showDateTimeSelector(null));
    }


    public static class DateTimeSelectorPanel extends JPanel {

        JCalendar calendar = new JCalendar();
        LabeledSpinnerComponent hourSpinner = new LabeledSpinnerComponent("Hour:");
        LabeledSpinnerComponent minuteSpinner = new LabeledSpinnerComponent("Minute:");
        LabeledSpinnerComponent secondSpinner = new LabeledSpinnerComponent("Second:");

        public DateTimeSelectorPanel() {
            super();
            // Bounds are 0..23 for hours and 0..59 for minutes and seconds.
            hourSpinner.setModel(new SpinnerNumberModel( 0, 0, 23, 1));
            minuteSpinner.setModel(new SpinnerNumberModel( 0, 0, 59, 1));
            secondSpinner.setModel(new SpinnerNumberModel( 0, 0, 59, 1));
            calendar.setBorder(new EmptyBorder(5,5,5,5));
            setBorder(new EmptyBorder(5,5,5,5));

            setLayout(new BorderLayout());
            add(calendar, BorderLayout.CENTER);
            Box spinnerContainer = Box.createHorizontalBox();
            // The spinners read hour, minute, second from left to right, separated by 5 pixel
            // struts.
            spinnerContainer.add(hourSpinner);
            spinnerContainer.add(Box.createHorizontalStrut(5));
            spinnerContainer.add(minuteSpinner);
            spinnerContainer.add(Box.createHorizontalStrut(5));
            spinnerContainer.add(secondSpinner);
            spinnerContainer.setBorder(new EmptyBorder(5,5,5,5));
            add( spinnerContainer, BorderLayout.SOUTH);
        }

        /**
         * Returns null when no day is selected; otherwise the spinner time is written into the
         * Date returned by getSelectedDate, which is then returned.
         */
        public Date getDate() {
            Date selectedDate = calendar.getSelectedDate();
            if ( selectedDate != null ) {
                // The deprecated Date setters work in the local time zone; for example, spinner
                // values 14, 5 and 0 turn the selected day into 14:05:00 local time on that day.
                selectedDate.setHours(this.hourSpinner.getValue());
                selectedDate.setMinutes(this.minuteSpinner.getValue());
                selectedDate.setSeconds(this.secondSpinner.getValue());
            }
            return selectedDate;
        }
    }
}
