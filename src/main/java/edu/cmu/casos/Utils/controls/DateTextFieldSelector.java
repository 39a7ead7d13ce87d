package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Read-only text field showing a date, with a button that opens a modal DateTimeSelector.
 */
public class DateTextFieldSelector extends Box {

    Component parent;
    JTextField field;
    JButton button;
    DateTimeSelector calendar;
    Date date;

    public DateTextFieldSelector(Component parent) {
        super(BoxLayout.X_AXIS);
        this.parent = parent;
        calendar = new DateTimeSelector(parent);
        field = new JTextField();
        field.setEditable(false);
        button = new JButton("Set Date");
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                calendar.setLocationRelativeTo(DateTextFieldSelector.this.parent);
                // Blocks until the modal dialog closes; the date is only taken when it was closed
                // with OK, as closing with the window frame leaves it canceled.
                calendar.setCanceled(true);
                calendar.setVisible(true);
                if (!calendar.isCanceled()) {
                    setDate(calendar.getDate());
                }
            }
        });
        add(field);
        add(Box.createHorizontalStrut(5));
        add(button);
    }

    public JButton getButton() {
        return button;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        field.setText(text);
    }

    /**
     * Clears only the text; the stored date is kept and getDate still returns it.
     */
    public void clear() {
        field.setText("");
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.date = date;
        // Shows the stored date through the field formatter, so setText and this method both write
        // the same field.
        field.setText(MetaMatrixFactory.createDateString(getDate()));
    }

    @Override
    public void setEnabled(boolean value) {
        button.setEnabled(value);
    }
}
