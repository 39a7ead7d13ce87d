// Stand-in for the greef date chooser (com.greef.ui.calendar.JCalendar, not served): a month view
// with previous/next buttons where a day is picked; getSelectedDate returns it (null until picked).
package com.greef.ui.calendar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class JCalendar extends JPanel {
    private final Calendar month = Calendar.getInstance();
    private Date selectedDate;
    private final JLabel title = new JLabel("", SwingConstants.CENTER);
    private final JPanel days = new JPanel(new GridLayout(0, 7, 2, 2));

    public JCalendar() {
        super(new BorderLayout());
        month.set(Calendar.DAY_OF_MONTH, 1);
        JButton previous = new JButton("<");
        JButton next = new JButton(">");
        previous.addActionListener(e -> { month.add(Calendar.MONTH, -1); showMonth(); });
        next.addActionListener(e -> { month.add(Calendar.MONTH, 1); showMonth(); });
        JPanel top = new JPanel(new BorderLayout());
        top.add(previous, BorderLayout.WEST);
        top.add(title, BorderLayout.CENTER);
        top.add(next, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(days, BorderLayout.CENTER);
        showMonth();
    }

    public Date getSelectedDate() {
        return selectedDate == null ? null : new Date(selectedDate.getTime());
    }

    public void setSelectedDate(Date date) {
        selectedDate = date == null ? null : new Date(date.getTime());
        if (date != null) {
            month.setTime(date);
            month.set(Calendar.DAY_OF_MONTH, 1);
        }
        showMonth();
    }

    private void showMonth() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        days.removeAll();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) days.add(new JLabel(names[d], SwingConstants.CENTER));
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) days.add(new JLabel());
        Calendar selected = Calendar.getInstance();
        if (selectedDate != null) selected.setTime(selectedDate);
        ButtonGroup group = new ButtonGroup();
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            JToggleButton button = new JToggleButton(Integer.toString(day));
            button.setMargin(new java.awt.Insets(1, 1, 1, 1));
            final Calendar date = (Calendar) month.clone();
            date.set(Calendar.DAY_OF_MONTH, day);
            button.setSelected(selectedDate != null && selected.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && selected.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR));
            button.addActionListener(e -> selectedDate = date.getTime());
            group.add(button);
            days.add(button);
        }
        days.revalidate();
        days.repaint();
    }
}
